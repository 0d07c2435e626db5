/*
 * Static helpers shared across the signing code: big-endian int/byte conversion, hex and Base64
 * decoding, byte-array concatenation, random alphanumeric strings, and sorting certificates and
 * encoded public keys into SM2 or other. The methods do not depend on one another; the only shared
 * state is the single Date reused by getNow and the SecureRandom behind getRandomString.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class Utils {
    /**
     * One instance shared by all callers; getNow resets it and returns it instead of creating a
     * new Date.
     */
    private static Date now = new Date();

    public static final int CERTIFICATE_TYPE_SM2 = 1;
    public static final int CERTIFICATE_TYPE_OTHER = 99;

    /**
     * Splits i big-endian, most significant byte first; for example 258 becomes {0, 0, 1, 2}, and
     * -1 becomes four 0xFF bytes.
     */
    public static byte[] generateBytes(int i) {
        byte[] r = new byte[4];
        r[0] = (byte) (i >> 24);
        r[1] = (byte) (i >> 16);
        r[2] = (byte) (i >> 8);
        r[3] = (byte) (i >> 0);
        return r;
    }

    public static int generateInt(byte[] bytes){
        // Masking with 0xff stops sign extension, so a byte of 0xFF counts as 255; only the first
        // four bytes are read and a shorter array throws. This reverses generateBytes, so {0, 0,
        // 1, 2} gives 258.
        int b0 = bytes[0] & 0xff;
        int b1 = bytes[1] & 0xff;
        int b2 = bytes[2] & 0xff;
        int b3 = bytes[3] & 0xff;
        return (b0 << 24) + (b1 << 16) + (b2 << 8) + (b3 << 0);
    }

    public static Date getNow(){
        // Every call changes and returns the same object, so a Date kept from an earlier call
        // shows the latest time.
        now.setTime(System.currentTimeMillis());
        return now;
    }

	public static byte[] getOSCCApucID(int type, Object[] paras) {
		// The type argument is not read; a null paras yields the configured SM3 ID, and any
		// non-null array yields null.
		if(paras == null)//TODO 其他ID
				return ExtendedConfig.getSM3pucID();
		return null;
	}

    /**
     * 获取证书类型。
     * @param cert X509Certificate
     * @return int 1表示SM2证书（取公钥出错时也返回1），99表示其他证书。
     */
    public static int getCertType(X509Certificate cert){
		try {
			PublicKey pubk = cert.getPublicKey();
			if (!(pubk instanceof JCESM2PublicKey)) {
				return Utils.CERTIFICATE_TYPE_OTHER;
			}
			return Utils.CERTIFICATE_TYPE_SM2;
		} catch (Exception ex) {
		}
		return Utils.CERTIFICATE_TYPE_SM2;
    }

    public static String toHexString(byte[] b) {
        return toUpperCaseHex(b);
    }

    public static String toUpperCaseHex(byte[] b) {
        return Hex.toHexString(b).toUpperCase();
    }

    public static String toLowerCaseHex(byte[] b) {
        return Hex.toHexString(b);
    }

    public static byte[] hexString2ByteArray(String hex) {
        return Hex.decode(hex);
    }

    public static byte[] hex2byte(String hex) {
        return Hex.decode(hex);
    }

    public static byte[] connectByteArray(byte[][] arrays) {
        int len = 0;
        // The first pass sizes the result so one copy pass can fill it; null entries add nothing
        // and are skipped, so {{1,2}, null, {3}} gives {1,2,3}.
        for (int i = 0; i < arrays.length; i++)
            len += arrays[i] == null ? 0 : arrays[i].length;
        byte[] r = new byte[len];
        int pos = 0;
        for (int i = 0; i < arrays.length; i++) {
            if (arrays[i] == null)
                continue;
            System.arraycopy(arrays[i], 0, r, pos, arrays[i].length);
            pos += arrays[i].length;
        }
        return r;
    }

    private static final String RANDOM_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();

    public static String getRandomString(int len) {
        StringBuffer sb = new StringBuffer(len);
        for (int i = 0; i < len; i++)
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        return sb.toString();
    }

    /**
     * Hex text when every character is a hex digit (and the length is even), else Base64.
     */
    public static byte[] b64orHex2Binary(String text) {
        String t = text.trim();
        // Text that is valid in both encodings is read as hex: "abcd" gives the two bytes 0xAB
        // 0xCD, not Base64; odd-length hex falls through to Base64.
        if (t.length() % 2 == 0 && t.matches("[0-9a-fA-F]+"))
            return Hex.decode(t);
        return Base64.decode(t);
    }

    /**
     * CERTIFICATE_TYPE_SM2 for an SM2 public key (a bare 64/65-byte point, or a SubjectPublicKeyInfo
     * naming the SM2 curve), else CERTIFICATE_TYPE_OTHER.
     */
    public static int getPublicKeyType(byte[] encodedPublicKey) {
        // A 64-byte array is taken as a raw X||Y point, and a 65-byte one starting with 0x04 as an
        // uncompressed point; no curve check is made for these.
        if (encodedPublicKey.length == 64 || (encodedPublicKey.length == 65 && encodedPublicKey[0] == 4))
            return CERTIFICATE_TYPE_SM2;
        try {
            AlgorithmIdentifier alg = SubjectPublicKeyInfo.getInstance(encodedPublicKey).getAlgorithm();
            String oid = alg.getAlgorithm().getId();
            if (SM2_CURVE.equals(oid))
                return CERTIFICATE_TYPE_SM2;
            // Also accepts a generic algorithm OID whose parameters name the SM2 curve.
            if (alg.getParameters() instanceof ASN1ObjectIdentifier && SM2_CURVE.equals(((ASN1ObjectIdentifier) alg.getParameters()).getId()))
                return CERTIFICATE_TYPE_SM2;
        } catch (Exception e) {
        }
        // Bytes that do not parse as a SubjectPublicKeyInfo also end here.
        return CERTIFICATE_TYPE_OTHER;
    }

    private static final String SM2_CURVE = "1.2.156.10197.1.301";

    public static void main(String[] args){
        byte[] bs = generateBytes(1921394728);
        BigInteger bi = new BigInteger(bs);
        System.out.println(bi);
    }
}
