package cn.com.brivotia.netsign.frame.util;

/**
 * Plain DER walking on byte arrays (definite lengths only).
 */
public class ASN1Util {

	// offset of the contents of the TLV that starts at off
	private static int contentStart(byte[] der, int off) {
		// Assumes one-byte tags. Below 0x80 the second byte is the length itself; otherwise its
		// low 7 bits count the length bytes. For example, 30 82 01 0A has contents at off+4.
		int l = der[off + 1] & 0xff;
		return (l & 0x80) == 0 ? off + 2 : off + 2 + (l & 0x7f);
	}

	private static int contentLength(byte[] der, int off) {
		int l = der[off + 1] & 0xff;
		if ((l & 0x80) == 0)
			return l;
		int n = l & 0x7f, len = 0;
		for (int i = 0; i < n; i++)
			len = (len << 8) | (der[off + 2 + i] & 0xff);
		return len;
	}

	/**
	 * The contents octets of the TLV at the start of der.
	 */
	public static byte[] getValue(byte[] der) {
		int s = contentStart(der, 0);
		byte[] v = new byte[contentLength(der, 0)];
		System.arraycopy(der, s, v, 0, v.length);
		return v;
	}

	/**
	 * The whole TLV of the index-th (from 0) element in a run of TLVs, e.g. the contents of a SEQUENCE.
	 */
	public static byte[] getObject(byte[] ders, int index) {
		int off = 0;
		for (int i = 0; i < index; i++)
			off = contentStart(ders, off) + contentLength(ders, off);
		int end = contentStart(ders, off) + contentLength(ders, off);
		byte[] v = new byte[end - off];
		System.arraycopy(ders, off, v, 0, v.length);
		return v;
	}
}
