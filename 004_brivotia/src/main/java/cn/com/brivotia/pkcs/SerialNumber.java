/*
 * Holds a serial number as raw bytes and converts them to a BigInteger. The copying constructor
 * falls back to an empty array when the range does not fit, while the no-argument constructor
 * allocates a MAXLENGTH buffer for setSn.
 */
package cn.com.brivotia.pkcs;

import java.math.BigInteger;

public class SerialNumber {

	public static final int MAXLENGTH = 32;

	private byte[] sn = null;
	private int length;

	public SerialNumber(byte[] source, int offset, int length) {
		this.length = length;

		if (length >= 0 && offset >= 0 && offset <= source.length
				&& length <= source.length - offset) {
			sn = new byte[length];
			if (length > 0) {
				System.arraycopy(source, offset, this.sn, 0, length);
			}
		} else {
			sn = new byte[0];
		}
	}

	public SerialNumber(byte[] source, Item item) {
		this(source, item.offset, item.length);
	}

	public byte[] getSn() {
		return sn;
	}
	public BigInteger getSerialNumber(){
		if(sn!=null && sn.length>0){
			// BigInteger(byte[]) reads big-endian two's complement, so a leading byte of 0x80 or
			// above gives a negative value.
			return new BigInteger(sn);
		}else{
			return BigInteger.ZERO;
		}
	}

	public void setSn(byte[] source) {
		if (source != null && source.length > 0) System.arraycopy(source, 0, sn, 0, source.length);
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public SerialNumber() {
		sn = new byte[SerialNumber.MAXLENGTH];
		length = 0;
	}
}
