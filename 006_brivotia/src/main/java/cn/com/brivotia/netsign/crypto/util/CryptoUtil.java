package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.jcajce.jce.provider.JCESM2PrivateKey;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.der.util.DERUtil;
import cn.com.brivotia.oscca.sm2.SM2;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * Helpers shared by the crypto classes: debug dumps, DN comparison, integer/byte conversion and
 * the tagged blocks exchanged with the ICK hard crypto library.
 */
public class CryptoUtil {

    /**
     * When true, the debug methods print to standard output.
     */
    public static boolean debug = false;

    /**
     * Tags of the blocks passed to and returned by ICKCryptImpl. A block is the tag (4 bytes,
     * big-endian), the data length (4 bytes, big-endian), then the data.
     */
    public static final int JNI_RSA_KEY_NAME = 1;
    public static final int JNI_RSA_PLAIN_DATA = 2;
    public static final int JNI_RSA_SIGNATURE = 3;
    public static final int JNI_RSA_ENCHASH = 4;
    public static final int JNI_SYM_ALG_IV = 5;
    public static final int JNI_SYM_ENC_DATA = 6;
    public static final int JNI_SYM_ENCSECKEY = 7;

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static void debug(String msg) {
        if (debug) {
            System.out.println(msg);
        }
    }

    public static void debug(byte[] data) {
        if (debug) {
            System.out.println(toHex(data));
        }
    }

    public static void debug(String title, byte[] data) {
        if (debug) {
            // A null array prints as length 0 and "null".
            System.out.println(title + "[" + (data == null ? 0 : data.length) + "]: " + toHex(data));
        }
    }

    public static void debug(String title, Object value) {
        if (debug) {
            System.out.println(title + ": " + value);
        }
    }

    private static String toHex(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign extension of negative bytes. For example, 0xFF gives "FF",
            // not an index of -1.
            sb.append(HEX[(data[i] >> 4) & 0x0f]).append(HEX[data[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Removes the blanks around the separators, e.g. "CN=a, O=b" becomes "CN=a,O=b".
     */
    public static String trimDN(String dn) {
        if (dn == null) {
            return null;
        }
        List rdns = splitDN(dn);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rdns.size(); i++) {
            String rdn = (String) rdns.get(i);
            int eq = rdn.indexOf('=');
            // Only a part with a type before '=' is split. Other parts stay as splitDN trimmed
            // them.
            if (eq > 0) {
                rdn = rdn.substring(0, eq).trim() + "=" + rdn.substring(eq + 1).trim();
            }
            if (i > 0) {
                sb.append(',');
            }
            sb.append(rdn);
        }
        return sb.toString();
    }

    /**
     * Reverses the order of the parts, e.g. "CN=a,O=b,C=cn" becomes "C=cn,O=b,CN=a". The result
     * is trimmed as by trimDN.
     */
    public static String turnDN(String dn) {
        if (dn == null) {
            return null;
        }
        // Trimmed first so that splitDN sees parts without blanks.
        List rdns = splitDN(trimDN(dn));
        StringBuilder sb = new StringBuilder();
        for (int i = rdns.size() - 1; i >= 0; i--) {
            sb.append((String) rdns.get(i));
            if (i > 0) {
                sb.append(',');
            }
        }
        return sb.toString();
    }

    /**
     * Splits on commas outside quotes and not escaped with a backslash.
     */
    private static List splitDN(String dn) {
        List parts = new ArrayList();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < dn.length(); i++) {
            char c = dn.charAt(i);
            // The backslash and the next character stay together, so "\," never splits. A lone
            // trailing backslash is kept as it is.
            if (c == '\\' && i + 1 < dn.length()) {
                cur.append(c).append(dn.charAt(++i));
                continue;
            }
            // The quote character itself is kept in the part.
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == ',' && !quoted) {
                parts.add(cur.toString().trim());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        // The last part is always added, so "" gives one empty part and "a," gives "a" and "".
        parts.add(cur.toString().trim());
        return parts;
    }

    /**
     * Same DN when equal ignoring case and blanks around separators, in either order of the parts.
     */
    public static boolean compereDN(String dn1, String dn2) {
        if (dn1 == null || dn2 == null) {
            // Two nulls match, and one null never matches.
            return dn1 == dn2;
        }
        String a = trimDN(dn1);
        String b = trimDN(dn2);
        // Only b is reversed; reversing a as well would add nothing. Values are compared ignoring
        // case too.
        return a.equalsIgnoreCase(b) || a.equalsIgnoreCase(turnDN(b));
    }

    /**
     * Big-endian unless littleEndian is true; at most the last four bytes count.
     */
    public static int bytes2Int(byte[] bs, boolean littleEndian) {
        int result = 0;
        for (int i = 0; i < bs.length; i++) {
            int b = littleEndian ? bs[bs.length - 1 - i] : bs[i];
            // Earlier bytes shift out past four: {1,2,3,4,5} gives 0x02030405. Little-endian
            // {0x2C,0x01} gives 300. An empty array gives 0.
            result = (result << 8) | (b & 0xff);
        }
        return result;
    }

    /**
     * Big-endian bytes without leading zero bytes, at least one byte: 300 gives 01 2C.
     */
    public static byte[] int2Bytes(int i) {
        byte[] full = int2Bytes(i, 4);
        int start = 0;
        // Stopping at 3 keeps one byte, so 0 gives {00}. Negative values have a nonzero top byte
        // and keep all four.
        while (start < 3 && full[start] == 0) {
            start++;
        }
        byte[] bs = new byte[4 - start];
        System.arraycopy(full, start, bs, 0, bs.length);
        return bs;
    }

    /**
     * Big-endian in exactly length bytes; higher bytes of i are dropped.
     */
    public static byte[] int2Bytes(int i, int length) {
        byte[] bs = new byte[length];
        for (int j = length - 1; j >= 0; j--) {
            bs[j] = (byte) i;
            // The unsigned shift fills with zeros, so -1 in 5 bytes gives 00 FF FF FF FF.
            i >>>= 8;
        }
        return bs;
    }

    /**
     * Big-endian int of up to four bytes.
     */
    public static int generateInt(byte[] bs) {
        return bytes2Int(bs, false);
    }

    /**
     * Tag 2 with 3 data bytes gives 00000002, 00000003, then the data: 11 bytes in all. A null
     * data array throws.
     */
    public static byte[] constructHardData(int tag, byte[] data) {
        byte[] bs = new byte[8 + data.length];
        System.arraycopy(int2Bytes(tag, 4), 0, bs, 0, 4);
        System.arraycopy(int2Bytes(data.length, 4), 0, bs, 4, 4);
        System.arraycopy(data, 0, bs, 8, data.length);
        return bs;
    }

    /**
     * The data of a block made as by constructHardData; null stays null.
     */
    public static byte[] clearHardData(byte[] block) {
        if (block == null) {
            return null;
        }
        byte[] lbs = new byte[4];
        System.arraycopy(block, 4, lbs, 0, 4);
        // The tag is not checked. The block must hold at least 8 plus the length bytes, or
        // arraycopy throws.
        byte[] data = new byte[bytes2Int(lbs, false)];
        System.arraycopy(block, 8, data, 0, data.length);
        return data;
    }

    /**
     * An RSA public key as two length-prefixed fields: 4-byte length and modulus, 4-byte length
     * and public exponent (unsigned big-endian).
     */
    public static byte[] constructHardPublicKey(PublicKey pk) {
        // A key that is not an RSAPublicKey throws ClassCastException. Exponent 65537 is stored as
        // 00000003 010001.
        RSAPublicKey rsa = (RSAPublicKey) pk;
        byte[] n = unsigned(rsa.getModulus());
        byte[] e = unsigned(rsa.getPublicExponent());
        byte[] bs = new byte[8 + n.length + e.length];
        System.arraycopy(int2Bytes(n.length, 4), 0, bs, 0, 4);
        System.arraycopy(n, 0, bs, 4, n.length);
        System.arraycopy(int2Bytes(e.length, 4), 0, bs, 4 + n.length, 4);
        System.arraycopy(e, 0, bs, 8 + n.length, e.length);
        return bs;
    }

    /**
     * Inverse of constructHardPublicKey: {modulus, exponent}.
     */
    public static byte[][] splitHardPublicKey(byte[] bs) {
        byte[] lbs = new byte[4];
        System.arraycopy(bs, 0, lbs, 0, 4);
        byte[] n = new byte[bytes2Int(lbs, false)];
        System.arraycopy(bs, 4, n, 0, n.length);
        System.arraycopy(bs, 4 + n.length, lbs, 0, 4);
        byte[] e = new byte[bytes2Int(lbs, false)];
        System.arraycopy(bs, 8 + n.length, e, 0, e.length);
        return new byte[][] { n, e };
    }

    private static byte[] unsigned(BigInteger v) {
        byte[] bs = v.toByteArray();
        // toByteArray puts a 00 sign byte before a value whose top bit is set. A 2048-bit modulus
        // gives 257 bytes, trimmed to 256. Zero stays {00}.
        if (bs.length > 1 && bs[0] == 0) {
            byte[] tmp = new byte[bs.length - 1];
            System.arraycopy(bs, 1, tmp, 0, tmp.length);
            return tmp;
        }
        return bs;
    }

    /**
     * RSA public key from the unsigned modulus and exponent.
     */
    public static PublicKey getPublicKey(byte[] modulus, byte[] exponent) throws
            cn.com.brivotia.netsign.crypto.exception.CryptoException {
        try {
            // Signum 1 reads the bytes as unsigned, so a leading byte of 0x80 or more stays
            // positive.
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, exponent));
            return KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (Exception e) {
            throw new cn.com.brivotia.netsign.crypto.exception.CryptoException("Construct RSA public key failed", e);
        }
    }

    /**
     * The DER request in Base64 without line breaks.
     */
    public static String createbase64csr(PKCS10CertificationRequest csr) throws IOException {
        return Base64.encode(csr.getEncoded());
    }

    /**
     * The value bytes of the first DER element in der.
     */
    public static byte[] getDERInnerData(byte[] der) {
        return DERUtil.getDERInnerData(der);
    }

    /**
     * Every full name of every distribution point of a CRLDistributionPoints extension value (as
     * returned by X509Certificate.getExtensionValue), as text: the URI for a URI, the DN for a
     * directory name. Null when the value is null.
     */
    public static ArrayList getcrldp(byte[] extensionValue) throws IOException {
        if (extensionValue == null) {
            return null;
        }
        ArrayList result = new ArrayList();
        // getExtensionValue wraps the DER in an OCTET STRING, which is unwrapped first.
        CRLDistPoint points = CRLDistPoint.getInstance(ASN1OctetString.getInstance(extensionValue).getOctets());
        DistributionPoint[] dps = points.getDistributionPoints();
        for (int i = 0; i < dps.length; i++) {
            DistributionPointName dpn = dps[i].getDistributionPoint();
            // Points without a name and relative names are skipped. With no full name the list is
            // empty, not null.
            if (dpn != null && dpn.getType() == DistributionPointName.FULL_NAME) {
                GeneralName[] names = GeneralNames.getInstance(dpn.getName()).getNames();
                for (int k = 0; k < names.length; k++) {
                    result.add(names[k].getName().toString());
                }
            }
        }
        return result;
    }

    /**
     * Compares two certificate serial numbers given in hex: 0 when they are the same number.
     */
    public static int compareSN(String sn1, String sn2) {
        // Hex is read ignoring case and leading zeros, so "00ff" equals "FF". Null or non-hex text
        // throws.
        return new BigInteger(sn1.trim(), 16).compareTo(new BigInteger(sn2.trim(), 16));
    }

    /**
     * A random key for the symmetrical algorithm named first in alg (e.g. "SM4" or
     * "SM4/CBC/PKCS5Padding"): 16 bytes for SM4, SM1, AES and RC4, 24 for DESede/3DES, 8 for DES.
     */
    public static byte[] genSymmKey(String alg) {
        // Trimmed and upper-cased, so " sm4/cbc/pkcs5padding" picks SM4.
        String name = alg.trim().toUpperCase();
        int slash = name.indexOf('/');
        if (slash >= 0) {
            name = name.substring(0, slash);
        }
        int length;
        if (name.equals("SM4") || name.equals("SM1") || name.equals("AES") || name.equals("RC4")) {
            length = 16;
        } else if (name.equals("DESEDE") || name.equals("3DES") || name.equals("TRIPLEDES")) {
            length = 24;
        } else if (name.equals("DES")) {
            length = 8;
        } else {
            throw new IllegalArgumentException("Unsupported symmetrical algorithm: " + alg);
        }
        byte[] key = new byte[length];
        // Each call makes its own SecureRandom.
        new SecureRandom().nextBytes(key);
        return key;
    }

    /**
     * A new SM2 key pair (pure Java), as JCESM2PublicKey / JCESM2PrivateKey.
     */
    public static KeyPair genSm2KeyPair() throws InvalidKeyException {
        byte[] d = new byte[32];
        byte[] x = new byte[32];
        byte[] y = new byte[32];
        SM2.genKeyPair(d, x, y);
        // Uncompressed point form: 04, x (32 bytes), y (32 bytes), 65 bytes in all.
        byte[] xy = new byte[65];
        xy[0] = 4;
        System.arraycopy(x, 0, xy, 1, 32);
        System.arraycopy(y, 0, xy, 33, 32);
        return new KeyPair(new JCESM2PublicKey(xy), new JCESM2PrivateKey(d));
    }

    /**
     * A new key pair: "SM2" (length is then 256 by definition) or "RSA" of length bits.
     */
    public static KeyPair generateKeyPair(String alg, int length) throws Exception {
        // The SM2 name matches in any case and ignores length. Other names go to the JCA
        // generator, with length in bits.
        if ("SM2".equalsIgnoreCase(alg)) {
            return genSm2KeyPair();
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg);
        kpg.initialize(length);
        return kpg.generateKeyPair();
    }
}
