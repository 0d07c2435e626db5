/*
 * Converts ASN.1-encoded public keys to raw byte forms. The SM2 key becomes 0x04 followed by
 * fixed-width X and Y. For the RSA key, the modulus and exponent are extracted from the nested DER
 * structure. dataCopy right-aligns a value into a fixed-width buffer, asUnsignedByteArray drops
 * BigInteger's sign byte, and connectByteArray joins the parts.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.jcajce.asn1.ASN1Object;
import cn.com.brivotia.jcajce.asn1.ASN1Sequence;
import cn.com.brivotia.jcajce.asn1.DERBitString;
import cn.com.brivotia.jcajce.asn1.DERSequence;
import cn.com.brivotia.jcajce.asn1.x509.RSAPublicKeyStructure;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;

import java.io.IOException;
import java.math.BigInteger;

/**
 * 关于SM2和RSA的公钥格式转换工具类
 */
public class AsymmKeyConvertor {

    /**
     * 规范化 SM2 EC 密钥ASN1解码
     *
     * @param SM2PublicKey
     */
    public static byte[] SM2PublicKeyAsn12Raw(byte[] SM2PublicKey) {
        // Each coordinate is forced to exactly 32 bytes. dataCopy left-pads a shorter value with
        // zeros or drops extra leading bytes, such as a 33-byte value with a sign byte.
        byte[] x = new byte[32], y = new byte[32];// 64
        JCESM2PublicKey jcesm2PublicKey = new JCESM2PublicKey(SM2PublicKey);
        byte[] xtmp = jcesm2PublicKey.getX();
        byte[] ytmp = jcesm2PublicKey.getY();
        dataCopy(xtmp, x);
        dataCopy(ytmp, y);
        // The result is 1 + 32 + 32 = 65 bytes.
        byte[] raw = connectByteArray(new byte[][]{
                new byte[]{0x04}, // ANSI X9.63 中的非压缩格式标识
                x,
                y
        });
        return raw;
    }

    /**
     * 规范化 RSA 密钥ASN1解码
     *
     * @param RSAPublicKey 这里需要注意一下模长，因为java这边如果需要得到公钥的长度和e，需要去掉前面多余的零
     * @throws IOException
     */
    public static void RSAPublicKeyAsn12Raw(byte[] RSAPublicKey) throws IOException {
        // 进行公钥的 ASN1 解码，以得到公钥的模长和e
        DERSequence derPrikInfoEcparms = (DERSequence) ASN1Object.fromByteArray(RSAPublicKey);
        // Element 1 of the outer sequence must be a bit string whose bytes are a DER sequence
        // holding the modulus and exponent. Any other shape fails with a ClassCastException.
        final byte[] data = ((DERBitString) derPrikInfoEcparms.getObjectAt(1)).getBytes();
        final RSAPublicKeyStructure rsaPublicKeyStructure = new RSAPublicKeyStructure(
                (ASN1Sequence) ASN1Object.fromByteArray(data));
        BigInteger module = rsaPublicKeyStructure.getModulus();
        BigInteger exponent = rsaPublicKeyStructure.getPublicExponent();
        // For a 2048-bit modulus this gives 256 bytes. toByteArray returns 257 bytes with a
        // leading zero, and dataCopy drops that zero.
        byte[] n = new byte[(module.bitLength() >> 3)];
        dataCopy(module.toByteArray(), n);
        // An exponent of 65537 gives {0x01, 0x00, 0x01}, which has no leading zero and so is
        // returned unchanged.
        byte[] e = asUnsignedByteArray(exponent);
    }


    /**
     * 将src中的值右对齐复制到dst中，如果dst的长度超过src，则前面补零，否则src前面多出的部分就不用了。
     *
     * @param src
     * @param dst
     */
    public static void dataCopy(byte[] src, byte[] dst) {
        // With a 33-byte src and a 32-byte dst, src[1..33) is copied.
        if (src.length >= dst.length) {
            System.arraycopy(src, src.length - dst.length, dst, 0, dst.length);
        } else {
            // With a 31-byte src, dst[1..32) is filled, and dst[0] keeps its prior value, which is
            // zero for a new array.
            System.arraycopy(src, 0, dst, dst.length - src.length, src.length);
        }
    }


    /**
     * 剔除toByteArray为符号位而在byte前面多加的那一位零
     *
     * @param value
     */
    public static byte[] asUnsignedByteArray(BigInteger value) {
        byte[] bytes = value.toByteArray();
        // Only one leading zero byte is stripped. Zero itself encodes as {0}, so it yields an
        // empty array.
        if (bytes[0] == 0) {
            byte[] tmp = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, tmp, 0, tmp.length);
            return tmp;
        }
        return bytes;
    }


    /**
     * 连接所有的byte
     *
     * @param data
     */
    public static byte[] connectByteArray(byte[][] data) {
        // Summing the lengths first lets the method allocate a single output array and fill it at
        // running offsets.
        int len = 0;
        for (int i = 0; i < data.length; i++) {
            len += data[i].length;
        }
        byte[] tmp = new byte[len];
        int off = 0;
        for (int i = 0; i < data.length; i++) {
            System.arraycopy(data[i], 0, tmp, off, data[i].length);
            off = off + data[i].length;
        }
        return tmp;
    }

}
