/*
 * Builds and reads a key envelope and uses it to encrypt messages. A plain envelope is an
 * algorithm id, a "|" separator and the raw key. generatePlainEnv writes it, and getSymmAlg,
 * parsePscsAlg and getKeyInPlainEnv read it back. encryptKey wraps the envelope with a
 * certificate's public key and decryptKey unwraps it. The key inside drives encryptMsg and
 * decryptMsg. splitText cuts request data into blocks by a list of lengths, and
 * catText4ReturnValue joins result blocks with length prefixes. Every method is static and no
 * state is shared.
 */
package cn.com.brivotia.netsign.base.wanglian;

import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.NSRandom;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class WangLianUtil {

    /**
     * Accepts two layouts. In the first, one id byte is followed by "|" at index 1. In the second,
     * "|" is at index 2 and only the second byte is the id, as in "01|" from generatePlainEnv. Ids
     * 1 or 49 (ASCII '1') give AES, and 2 or 50 (ASCII '2') give SM4. If index 1 is "|" but its id
     * is unknown, index 2 is still tried. Anything else returns null, and env must have at least 3
     * bytes.
     */
    public static String getSymmAlg(byte[] env) {
        byte split = "|".getBytes()[0];
        if (env[1] == split) {
            if (env[0] == 1 || env[0] == 49) {
                return "AES";
            } else if (env[0] == 2 || env[0] == 50) {
                return "SM4";
            }
        }
        if (env[2] == split) {
            if (env[1] == 49) {
                return "AES";
            } else if (env[1] == 50) {
                return "SM4";
            }
        }
        return null;
    }

    /**
     * The key is 32 bytes for AES and 16 for anything else, including a null from getSymmAlg. For
     * example, "02|" plus 16 bytes with alg null gives SM4, offset 3, and copies bytes 3 to 18.
     * Offset 3 is assumed whenever index 1 is not "|". env must hold offset + keyLength bytes or
     * the copy throws.
     */
    public static byte[] getKeyInPlainEnv(byte[] env, String alg) {
        byte[] algBs = new byte[2];
        System.arraycopy(env, 0, algBs, 0, 2);
        if (alg == null)
            alg = getSymmAlg(env);
        int keyLength;
        if ("AES".equalsIgnoreCase(alg))
            keyLength = 32;
        else
            keyLength = 16;
        byte[] key = new byte[keyLength];
        // 跳过算法标识和1字节分隔符
        int offset = env[1] == "|".getBytes()[0] ? 2 : 3;
        System.arraycopy(env, offset, key, 0, keyLength);
        return key;
    }

    /**
     * 对于WL的Hex编码的密钥信封，获取其中"|"之后的密钥部分
     */
    public static byte[] getKeyInHexPlainEnv(byte[] env) {
        byte[] algBs = new byte[2];
        System.arraycopy(env, 0, algBs, 0, 2);
        String envKeyHex = new String(env);
        // When env has no "|", indexOf returns -1, so the whole string is hex-decoded.
        int index = envKeyHex.indexOf("|");
        byte[] realKey = Utils.hex2byte(new String(env).substring(index + 1));
        return realKey;
    }

    /**
     * Uses the same two layouts as getSymmAlg but maps the id through parseAlg, which also knows
     * SM4/CBC. With no separator or an unknown id it keeps SM4/ECB, and PKCS7Padding is always
     * appended. For example, "3|" gives "SM4/CBC/PKCS7Padding".
     */
    public static String parsePscsAlg(byte[] env) {
        byte split = "|".getBytes()[0];
        String alg = "SM4/ECB";
        String padding = "/PKCS7Padding";
        if (env[1] == split) {
            alg = parseAlg(alg, env[0]);
            return alg + padding;
        }
        if (env[2] == split) {
            alg = parseAlg(alg, env[1]);
        }
        return alg + padding;
    }

    /**
     * Returns the passed-in default unchanged when b matches no case.
     */
    private static String parseAlg(String alg, byte b) {
        switch (b) {
            case 1:
            case 49:
                alg = "AES/ECB";
                break;
            case 2:
            case 50:
                alg = "SM4/ECB";
                break;
            case 3:
            case 51:
                alg = "SM4/CBC";
                break;
        }
        return alg;
    }

    /** A random key for the envelope: 32 bytes for "AES", 16 for "SM4". */
    public static byte[] generateKey(String algName) throws NoSuchAlgorithmException {
        if ("AES".equalsIgnoreCase(algName)) {
            return generateKey(32);
        }
        if ("SM4".equalsIgnoreCase(algName)) {
            return generateKey(16);
        }
        throw new NoSuchAlgorithmException(algName);
    }

    /**
     * Each call makes a new NSRandom and fills all len bytes from it.
     */
    private static byte[] generateKey(int len) {
        byte[] key = new byte[len];
        new NSRandom().nextBytes(key);
        return key;
    }

    /** The plain key envelope: "01|" + key for AES, "02|" + key for SM4 (what getSymmAlg and getKeyInPlainEnv read). */
    public static byte[] generatePlainEnv(String alg, byte[] key) {
        // Any alg other than SM4, including null, gets the "01|" header. An SM4 key of 16 bytes
        // gives a 19-byte envelope with the key at offset 3, where getKeyInPlainEnv looks for it.
        byte[] head = ("SM4".equalsIgnoreCase(alg) ? "02|" : "01|").getBytes();
        byte[] env = new byte[head.length + key.length];
        System.arraycopy(head, 0, env, 0, head.length);
        System.arraycopy(key, 0, env, head.length, key.length);
        return env;
    }

    /** The plain envelope encrypted with the certificate's public key: RSA/ECB/PKCS1Padding, SM2 for an SM2 key. */
    public static byte[] encryptKey(byte[] inData, X509Certificate cert, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Key key = cert.getPublicKey();
        Cipher cipher = Cipher.getInstance(asymmTransformation(key), provider);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(inData);
    }

    public static byte[] decryptKey(byte[] content, PrivateKey rsaPrivateKey, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(asymmTransformation(rsaPrivateKey), provider);
        cipher.init(Cipher.DECRYPT_MODE, rsaPrivateKey);
        return cipher.doFinal(content);
    }

    private static String asymmTransformation(Key key) {
        // Any key algorithm name other than RSA selects the "SM2" transformation.
        return "RSA".equalsIgnoreCase(key.getAlgorithm()) ? "RSA/ECB/PKCS1Padding" : "SM2";
    }

    /** The message encrypted with the envelope key: "AES" AES/ECB/PKCS5Padding, "SM4" SM4/ECB/PKCS5Padding. */
    public static byte[] encryptMsg(byte[] plain, byte[] key, String alg, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        return symm(Cipher.ENCRYPT_MODE, plain, key, alg, provider);
    }

    public static byte[] decryptMsg(byte[] msg, byte[] key, String alg, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        return symm(Cipher.DECRYPT_MODE, msg, key, alg, provider);
    }

    private static byte[] symm(int mode, byte[] data, byte[] key, String alg, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // Any alg other than SM4, null included, selects AES. ECB takes no IV, so the key must
        // suit the cipher: 16 bytes for SM4, and 16, 24 or 32 for AES.
        String name = "SM4".equalsIgnoreCase(alg) ? "SM4" : "AES";
        Cipher cipher = Cipher.getInstance(name + "/ECB/PKCS5Padding", provider);
        cipher.init(mode, new SecretKeySpec(key, name));
        return cipher.doFinal(data);
    }

    /**
     * The blocks of data by the lengths text of the client: "N" for one block, else "n1,n2,...," (trailing comma).
     */
    public static byte[][] splitText(byte[] data, String signType) {
        // Blank pieces are skipped, so "3,5," on 10 bytes gives blocks of bytes 0 to 2 and 3 to 7,
        // and the last 2 bytes are ignored. Lengths summing past data.length make the copy throw,
        // and a non-numeric piece throws NumberFormatException.
        String[] lengths = signType.split(",");
        List blocks = new ArrayList();
        int pos = 0;
        for (int i = 0; i < lengths.length; i++) {
            if (lengths[i].trim().length() == 0) {
                continue;
            }
            int len = Integer.parseInt(lengths[i].trim());
            byte[] block = new byte[len];
            System.arraycopy(data, pos, block, 0, len);
            blocks.add(block);
            pos += len;
        }
        return (byte[][]) blocks.toArray(new byte[blocks.size()][]);
    }

    /** The blocks joined for the reply: the count (4 bytes, big-endian), then each block's length (4 bytes) and bytes. */
    public static byte[] catText4ReturnValue(byte[][] segments) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Utils.generateBytes(segments.length), 0, 4);
        for (int i = 0; i < segments.length; i++) {
            // A null block is written as length 0 with no bytes. For example, blocks of 2 bytes
            // and null give 4 + 4 + 2 + 4 = 14 bytes.
            byte[] seg = segments[i] == null ? new byte[0] : segments[i];
            out.write(Utils.generateBytes(seg.length), 0, 4);
            out.write(seg, 0, seg.length);
        }
        return out.toByteArray();
    }
}
