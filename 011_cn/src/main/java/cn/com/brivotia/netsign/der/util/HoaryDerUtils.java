/*
 * Walks DER bytes by hand with a cursor to pull the certificate serial number of the first
 * recipient out of a PKCS#7 enveloped-data message. skipHead reads a header and leaves the cursor
 * at the start of the value, which is how the walk descends into a constructed element. skipTlv
 * moves past the whole element and can copy its value. Each read assumes a one-byte tag and checks
 * bounds with checkRange. Private index-based twins return positions in arrays instead and drive a
 * printing form of the same walk.
 */
package cn.com.brivotia.netsign.der.util;

import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;

public class HoaryDerUtils {
	/**
	 * A cursor shared across calls: pos is the next offset to read, itemLen is the last length
	 * read, and v is the last value copied. v keeps its old content when a step does not copy.
	 */
	public static class DerObject {
		private byte[] v;
		private int pos;
		private int itemLen;

		public int getItemLen() {
			return itemLen;
		}

		public void setItemLen(int itemLen) {
			this.itemLen = itemLen;
		}

		public int getPos() {
			return pos;
		}

		public void setPos(int pos) {
			this.pos = pos;
		}

		public byte[] getV() {
			return v;
		}

		public void setV(byte[] v) {
			this.v = v;
		}

	}

	public static void skipHead(byte[] der, DerObject obj) {
		int from = obj.getPos();
		checkRange(der, from, 2);
		// The tag byte at from is never examined; the length byte is always taken at from + 1.
		int lenByte = der[from + 1] & 0xff;
		int width = lenByte - 0x80;
		// In the long form, lenByte minus 0x80 gives the count of length bytes. For 30 82 01 27,
		// width is 2, bytes 01 27 go to DERUtil.generateInt, and pos becomes from + 4. A length
		// byte of 0x80 gives width 0 and an empty array.
		if (lenByte < 0x80) {
			// length small than 128
			obj.setPos(from + 2);
			obj.setItemLen(lenByte);
			return;
		}

		checkRange(der, from + 2, width);
		byte[] lenBs = new byte[width];
		System.arraycopy(der, from + 2, lenBs, 0, width);
		obj.setPos(from + 2 + width);

		obj.setItemLen(DERUtil.generateInt(lenBs));
	}
	
	public static void skipTlv(byte[] seg, DerObject obj,boolean returnItem) {
		int from = obj.getPos();
		int[] posAndLen = skipHead(seg, from);
		int vs = posAndLen[0];
		int vLen = posAndLen[1];
		// The cursor moves past the value first. The value's range is checked only when returnItem
		// is true and the bytes are copied.
		obj.setPos(vs + vLen);
		obj.setItemLen(vLen);
		if(returnItem){
			checkRange(seg, vs, vLen);
			byte[] v = new byte[vLen];
			System.arraycopy(seg, vs, v, 0, vLen);
			obj.setV(v);
		}
	}
	
	public static void main(String[] args) {
		// Decodes the embedded sample envelope and extracts its serial; the result is not printed.
		String b64Env = "MIIBJwYJKoZIhvcNAQcDoIIBGDCCARQCAQAxgdIwgc8CAQAwPjA1MQswCQYDVQQGEwJDTjEQMA4GA1UECgwHVG9iYWNjbzEUMBIGA1UEAwwL5Zu95a625bGAQ0ECBW94rYyGMA0GCSqBHM9VAYItAwUABHsweQIhAN4PjSZNHXmWaUFYuAaF40S/uIfXi/jCxhsGHKP+hdL2AiAsSvg/Ao0e5RDaEgg5YuuM02YfxprHZ5g8OWOz4w3D/AQgpJLm/TKQHQ2lOz76bbo6Pi+CUdNdoJRRsJeIrqfsKDAEEN7arbbltfOFNQ8OmPMwEWMwOgYJKoZIhvcNAQcBMBsGByqBHM9VAWgEEKARkHW+caCW/q6l686XdLeAEN/76R2ZCm89gkLlqRNhCi0=";
		byte[] env = Base64.decode(b64Env);
		parseSnFromEnvelope(env);
	}
	
	/**
	 * Follows a fixed path: ContentInfo, OID, [0], EnvelopedData, version, RecipientInfos, first
	 * recipient, its version, IssuerAndSerialNumber, then issuer. It returns the raw serialNumber
	 * INTEGER content, so any leading 00 sign byte stays in.
	 */
	public static byte[] parseSnFromEnvelope(byte[] env){
		DerObject obj = new DerObject();
		skipHead(env,obj);//SEQUENCE
		skipTlv(env, obj, false);//Oid
		skipHead(env,obj);//context [0]
		skipHead(env,obj);//SEQUENCE
		skipTlv(env, obj, false);//Version
		skipHead(env,obj);//set
		skipHead(env,obj);//sequence
		skipTlv(env, obj, false);//Version
		skipHead(env,obj);//sequence
		skipTlv(env, obj, false);//Issuer
		skipTlv(env, obj, true);//Sn
		return obj.getV();
	}

	private static void checkRange(byte[] der, int from, int len) {
		// Written as len > der.length - from so that a large len cannot overflow int and slip past
		// the test.
		if (from < 0 || len < 0 || from > der.length || len > der.length - from) {
			throw new IllegalArgumentException("DER length out of range");
		}
	}

	private static int[] skipHead(byte[] der, int from) {
		checkRange(der, from, 2);
		int lenByte = der[from + 1] & 0xff;
		int width = lenByte - 0x80;
		if (lenByte < 0x80) {
			// length small than 128
			return new int[] { from + 2, lenByte };
		}

		checkRange(der, from + 2, width);
		byte[] lenBs = new byte[width];
		System.arraycopy(der, from + 2, lenBs, 0, width);

		// Returns {value start, value length}, where the start skips the tag, the length byte and
		// width extra length bytes.
		return new int[] { 2 + width + from, DERUtil.generateInt(lenBs) };
	}

	private static Object[] skipTlv(byte[] seg, int from) {
		int[] posAndLen = skipHead(seg, from);
		int vs = posAndLen[0];
		int vLen = posAndLen[1];

		checkRange(seg, vs, vLen);
		byte[] v = new byte[vLen];
		System.arraycopy(seg, vs, v, 0, vLen);

		// The next position travels as a String inside an Object array, so callers parse it back
		// with Integer.parseInt.
		return new Object[] { "" + (vs + vLen), v };
	}

	/**
	 * The same walk as parseSnFromEnvelope, printing each offset and the hex of each skipped
	 * element.
	 */
	private static byte[] parseSnFromEnvelope2(byte[] env) {
		int[] ret = skipHead(env, 0);
		System.out.println("from = " + ret[0] + ", length = " + ret[1]);
		Object[] s = skipTlv(env, ret[0]);
		int from = Integer.parseInt((String) s[0]);
		byte[] item = (byte[]) s[1];
		System.out.println("oid from = " + from);
		System.out.println(Utils.toHexString(item));
		ret = skipHead(env, from);
		System.out.println("context[0] from = " + ret[0] + ", length = " + ret[1]);
		// second is CMSVersion
		from = ret[0];
		ret = skipHead(env, from);
		System.out.println("context[0] -> sequence  from = " + ret[0] + ", length = " + ret[1]);
		s = skipTlv(env, ret[0]);
		from = Integer.parseInt((String) s[0]);
		item = (byte[]) s[1];
		System.out.println("version from = " + from);
		System.out.println(Utils.toHexString(item));
		// third is RecipientInfos -> SET
		ret = skipHead(env, from);
		System.out.println("set from = " + ret[0] + ", length = " + ret[1]);
		// fourth is sequence
		from = ret[0];
		ret = skipHead(env, from);
		System.out.println("sequence from = " + ret[0] + ", length = " + ret[1]);
		s = skipTlv(env, ret[0]);
		from = Integer.parseInt((String) s[0]);
		item = (byte[]) s[1];
		System.out.println("version from = " + from);
		System.out.println(Utils.toHexString(item));
		// 5
		ret = skipHead(env, from);
		System.out.println("sequence from = " + ret[0] + ", length = " + ret[1]);
		s = skipTlv(env, ret[0]);
		from = Integer.parseInt((String) s[0]);
		item = (byte[]) s[1];
		System.out.println("sequence from = " + from);
		System.out.println(Utils.toHexString(item));
		// 6
		s = skipTlv(env, from);
		from = Integer.parseInt((String) s[0]);
		item = (byte[]) s[1];
		System.out.println("from = " + from);
		System.out.println(Utils.toHexString(item));
		return item;
	}
}
