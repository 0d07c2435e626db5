/*
 * Stand-in for the maker's cn.com.brivotia.oscca.sm2.SM2PrivateKey: an SM2 private key (curve
 * sm2p256v1) held as the raw 32-byte D; reads raw D, PKCS#8 or SEC1 DER. A
 * java.security.interfaces.ECPrivateKey, so it can go wherever a PrivateKey goes (BouncyCastle 1.78).
 */
package cn.com.brivotia.oscca.sm2;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

import cn.com.brivotia.jce.provider.SM2KeyUtil;

public class SM2PrivateKey implements ECPrivateKey {

    private static final long serialVersionUID = 1L;

    private byte[] d;

    public SM2PrivateKey() {
    }

    /** From the raw D, PKCS#8 PrivateKeyInfo DER or SEC1 ECPrivateKey DER. */
    public SM2PrivateKey(byte[] encoded) {
        d = SM2KeyUtil.parsePrivate(encoded);
    }

    public byte[] getD() {
        return d;
    }

    public void setD(byte[] d) {
        this.d = SM2KeyUtil.to32(d);
    }

    public String getAlgorithm() {
        return "SM2";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    /** PKCS#8 PrivateKeyInfo DER. */
    public byte[] getEncoded() {
        return SM2KeyUtil.encodePrivate(d);
    }

    public BigInteger getS() {
        return new BigInteger(1, d);
    }

    public ECParameterSpec getParams() {
        return SM2KeyUtil.SPEC;
    }
}
