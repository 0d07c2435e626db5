/*
 * Converts ASN.1-encoded public keys into raw big-endian byte forms, with helpers for fixed-width
 * copying, sign-byte stripping and concatenation. The SM2 path builds 04 || x || y from the parsed
 * key coordinates, while the RSA path parses out the modulus and exponent.
 */
package cn.com.brivotia.netsign.util;

import cn.com.brivotia.jcajce.asn1.ASN1Object;
import cn.com.brivotia.jcajce.asn1.ASN1Sequence;
import cn.com.brivotia.jcajce.asn1.DERBitString;
import cn.com.brivotia.jcajce.asn1.DERSequence;
import cn.com.brivotia.jcajce.asn1.x509.RSAPublicKeyStructure;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;

import java.io.IOException;
import java.math.BigInteger;

public class AsymmKeyConvertor {
    /**
     * ASN1格式公钥转成04|32byte|32byte形式
     * 公钥 = 04 + x + y
     */
    public static byte[] SM2PublicKeyAsn12Raw(byte[] SM2PublicKey) {
        byte[] x = new byte[32];
        byte[] y = new byte[32];
        JCESM2PublicKey jcesm2PublicKey = new JCESM2PublicKey(SM2PublicKey);
        byte[] xtmp = jcesm2PublicKey.getX();
        byte[] ytmp = jcesm2PublicKey.getY();
        // dataCopy right-aligns each coordinate into 32 bytes: a 33-byte value loses its leading
        // byte and a 31-byte one gets a zero byte in front, giving a 65-byte result.
        dataCopy(xtmp, x);
        dataCopy(ytmp, y);
        byte[] raw = connectByteArray(new byte[][]{{0x04}, x, y});
        return raw;
    }

    /**
     * 解析ASN1格式公钥，取出modulus和publicExponent
     */
    public static void RSAPublicKeyAsn12Raw(byte[] RSAPublicKey) throws IOException {
        // Element 1 of the outer sequence is taken as the bit string whose bytes hold the inner
        // modulus and exponent sequence; a different structure raises ClassCastException.
        DERSequence derPrikInfoEcparms = (DERSequence) ASN1Object.fromByteArray(RSAPublicKey);
        byte[] data = ((DERBitString) derPrikInfoEcparms.getObjectAt(1)).getBytes();
        RSAPublicKeyStructure rsaPublicKeyStructure = new RSAPublicKeyStructure((ASN1Sequence) ASN1Object.fromByteArray(data));
        BigInteger module = rsaPublicKeyStructure.getModulus();
        BigInteger exponent = rsaPublicKeyStructure.getPublicExponent();

        // A 2048-bit modulus gives a 256-byte n, while toByteArray returns 257 bytes with a
        // leading zero sign byte, which dataCopy drops.
        byte[] n = new byte[(module.bitLength() >> 3)];
        dataCopy(module.toByteArray(), n);
        byte[] e = asUnsignedByteArray(exponent);
    }

    /**
     * 数据拷贝，数据拷贝到byte[] to中，数据以byte[] from的尾部开始截取
     */
    public static void dataCopy(byte[] from, byte[] to) {
        if (from.length >= to.length) {
            // Positions not written keep their old contents, so to should be fresh or zeroed when
            // from is shorter.
            System.arraycopy(from, from.length - to.length, to, 0, to.length);
        } else {
            System.arraycopy(from, 0, to, to.length - from.length, from.length);
        }
    }


    public static byte[] asUnsignedByteArray(BigInteger value) {
        byte[] bytes = value.toByteArray();
        // Removes one leading zero sign byte: 128 encodes as 00 80 and returns 80, while 65537 (01
        // 00 01) comes back unchanged; zero yields an empty array.
        if (bytes[0] == 0) {
            byte[] tmp = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, tmp, 0, tmp.length);
            return tmp;
        }
        return bytes;
    }

    public static byte[] connectByteArray(byte[][] data) {
        int len = 0;
        // The first pass sizes the output and the second copies each part at its running offset; a
        // null part throws NullPointerException.
        for (int i = 0; i < data.length; i++) {
            len += data[i].length;
        }
        byte[] tmp = new byte[len];
        int off = 0;
        for (int i = 0; i < data.length; i++) {
            System.arraycopy(data[i], 0, tmp, off, data[i].length);
            off += data[i].length;
        }
        return tmp;
    }
}
