/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey: an SM2 public key
 * (curve sm2p256v1) as a java.security key, held as the raw 32-byte X and Y. It is a
 * java.security.interfaces.ECPublicKey, so BouncyCastle 1.78's SM2 signatures and ciphers take it.
 */
package cn.com.brivotia.jcajce.jce.provider;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import cn.com.brivotia.jce.provider.SM2KeyUtil;

public class JCESM2PublicKey implements ECPublicKey {

    private static final long serialVersionUID = 1L;

    private byte[] x;
    private byte[] y;

    public JCESM2PublicKey() {
    }

    /** From SubjectPublicKeyInfo DER, 04||X||Y or X||Y. */
    public JCESM2PublicKey(byte[] encoded) {
        byte[][] xy = SM2KeyUtil.parsePublic(encoded);
        x = xy[0];
        y = xy[1];
    }

    public JCESM2PublicKey(byte[] x, byte[] y) {
        setX(x);
        setY(y);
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

    public int getBits() {
        return 256;
    }

    public String getAlgorithm() {
        return "SM2";
    }

    public String getFormat() {
        return "X.509";
    }

    /** SubjectPublicKeyInfo DER. */
    public byte[] getEncoded() {
        return SM2KeyUtil.encodePublic(x, y);
    }

    public ECPoint getW() {
        return new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
    }

    public ECParameterSpec getParams() {
        return SM2KeyUtil.SPEC;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ECPublicKey)) {
            return false;
        }
        return getW().equals(((ECPublicKey) o).getW());
    }

    public int hashCode() {
        return getW().hashCode();
    }
}
