/*
 * Holds the four parts of an SM2 ciphertext: the x and y values, a hash, and the encrypted data.
 * It converts them to a DER SEQUENCE of two INTEGERs and two OCTET STRINGs through DERUtil, and
 * reads them back through DERSegment. Both directions use the fixed order x, y, hash, enct. All
 * four setters should be called before getEncoded.
 */
package cn.com.brivotia.oscca.sm2;

import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.der.util.DERUtil;
import cn.com.brivotia.util.ConsoleLogger;

/**
 * 
 * @ClassName: SM2Cipher
 * @Description: SM2加密值的封装
 * 
 */
public class SM2Cipher {

	/*
	 * SM2加密值cipher:=SEQUENCE { x INTEGER, --椭圆曲线点X，明文的临时密钥加密的值 y INTEGER,
	 * --椭圆曲线点Y，明文的临时密钥加密的值 hash OCTET STRING,--明文和椭圆曲线点X做sm3哈希的值 enct
	 * OCTET STRING ,--明文被临时密钥加密后的值 }
	 */
	private byte[] x;

	private byte[] y;

	private byte[] hash;

	private byte[] enct;

	public SM2Cipher() {
		super();
	}

	public byte[] getEncoded() {

		// Tag 2 is INTEGER, 4 is OCTET STRING and 48 (0x30) is SEQUENCE. Each field's bytes are
		// passed to DERUtil as they are.
		byte[] ex = DERUtil.generateDERCode(2, x);
		byte[] ey = DERUtil.generateDERCode(2, y);
		byte[] ehash = DERUtil.generateDERCode(4, hash);
		byte[] eenct = DERUtil.generateDERCode(4, enct);

		byte[] all = DERUtil.connect(new byte[][] { ex, ey, ehash, eenct });

		byte[] result = DERUtil.generateDERCode(48, all);
		return result;

	}

	public static SM2Cipher parse(byte[] der) {
		DERSegment ders = new DERSegment(der).getInnerDERSegment();
		// The cursor is moved with subDERSegment(0) only when the first inner element is an
		// INTEGER. After that, exactly four elements are read in encoding order, and each keeps
		// only its content bytes.
		if (ders.getType() == 2) {
			ders = ders.subDERSegment(0);
		}

		SM2Cipher cipher = new SM2Cipher();

		DERSegment ds = ders.nextDERSegment();
		cipher.setX(ds.getInnerData());

		ds = ders.nextDERSegment();
		cipher.setY(ds.getInnerData());

		ds = ders.nextDERSegment();
		cipher.setHash(ds.getInnerData());

		ds = ders.nextDERSegment();
		cipher.setEnct(ds.getInnerData());

		return cipher;
	}

	public byte[] getX() {
		return x;
	}

	public byte[] getY() {
		return y;
	}

	public byte[] getHash() {
		return hash;
	}

	public byte[] getEnct() {
		return enct;
	}

	public void setX(byte[] x) {
		this.x = x;
	}

	public void setY(byte[] y) {
		this.y = y;
	}

	public void setHash(byte[] hash) {
		this.hash = hash;
	}

	public void setEnct(byte[] enct) {
		this.enct = enct;
	}

	/**
	 * Encodes fixed byte strings and parses them back; the parsed result is not used.
	 */
	public static void main(String[] args) {
		ConsoleLogger.isDebug = true;

		SM2Cipher cipher = new SM2Cipher();

		cipher.setX("1234".getBytes());
		cipher.setY("5678".getBytes());
		cipher.setHash("Uw7nLp7Q6AEl9KnGzi2xBhUCuc52DaV4t5Vm2K4ogW8=".getBytes());
		cipher.setEnct("NDU2Nw==".getBytes());

		byte[] encData = cipher.getEncoded();

		parse(encData);
	}

}
