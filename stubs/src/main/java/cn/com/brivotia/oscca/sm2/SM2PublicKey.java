/*
 * Stand-in for the maker's cn.com.brivotia.oscca.sm2.SM2PublicKey: an SM2 public key (curve
 * sm2p256v1) held as the raw 32-byte X and Y; reads SubjectPublicKeyInfo DER, 04||X||Y or X||Y,
 * writes SubjectPublicKeyInfo (getEncoded) or 04||X||Y (getEncoded4ex). A
 * java.security.interfaces.ECPublicKey, so it can go wherever a PublicKey goes (BouncyCastle 1.78).
 */
package cn.com.brivotia.oscca.sm2;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import cn.com.brivotia.jce.provider.SM2KeyUtil;

public class SM2PublicKey implements ECPublicKey {

    private static final long serialVersionUID = 1L;

    private byte[] x;
    private byte[] y;

    public SM2PublicKey() {
    }

    /** From SubjectPublicKeyInfo DER, 04||X||Y or X||Y. */
    public SM2PublicKey(byte[] encoded) {
        byte[][] xy = SM2KeyUtil.parsePublic(encoded);
        x = xy[0];
        y = xy[1];
    }

    public byte[] getX() {
        return x;
    }

    public void setX(byte[] x) {
        this.x = SM2KeyUtil.to32(x);
    }

    public byte[] getY() {
        return y;
    }

    public void setY(byte[] y) {
        this.y = SM2KeyUtil.to32(y);
    }

    /** SubjectPublicKeyInfo DER. */
    public byte[] getEncoded() {
        return SM2KeyUtil.encodePublic(x, y);
    }

    /** 04||X||Y. */
    public byte[] getEncoded4ex() {
        return SM2KeyUtil.uncompressed(x, y);
    }

    public String getAlgorithm() {
        return "SM2";
    }

    public String getFormat() {
        return "X.509";
    }

    public ECPoint getW() {
        return new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
    }

    public ECParameterSpec getParams() {
        return SM2KeyUtil.SPEC;
    }
}
