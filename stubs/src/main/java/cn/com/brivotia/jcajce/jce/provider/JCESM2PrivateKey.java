/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.jce.provider.JCESM2PrivateKey: an SM2 private key
 * (curve sm2p256v1) as a java.security key, held as the raw 32-byte D. It is a
 * java.security.interfaces.ECPrivateKey, so BouncyCastle 1.78's SM2 signatures and ciphers take it.
 */
package cn.com.brivotia.jcajce.jce.provider;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

import cn.com.brivotia.jce.provider.SM2KeyUtil;

public class JCESM2PrivateKey implements ECPrivateKey {

    private static final long serialVersionUID = 1L;

    private byte[] d;

    public JCESM2PrivateKey() {
    }

    /** From the raw D, PKCS#8 PrivateKeyInfo DER or SEC1 ECPrivateKey DER. */
    public JCESM2PrivateKey(byte[] encoded) throws InvalidKeyException {
        try {
            d = SM2KeyUtil.parsePrivate(encoded);
        } catch (RuntimeException e) {
            throw new InvalidKeyException("bad SM2 private key: " + e.getMessage());
        }
    }

    public byte[] getD() {
        return d;
    }

    public void setD(byte[] d) {
        this.d = SM2KeyUtil.to32(d);
    }

    public int getBits() {
        return 256;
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
