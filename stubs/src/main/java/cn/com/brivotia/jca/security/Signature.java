/*
 * Stand-in for the maker's cn.com.brivotia.jca.security.Signature (the maker's copy of the JCA
 * API): a java.security.Signature from the named provider.
 */
package cn.com.brivotia.jca.security;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;

public class Signature {

    private final java.security.Signature sig;

    private Signature(java.security.Signature sig) {
        this.sig = sig;
    }

    public static Signature getInstance(String algorithm, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        return new Signature(java.security.Signature.getInstance(algorithm, provider));
    }

    public void initSign(PrivateKey key) throws InvalidKeyException {
        sig.initSign(key);
    }

    public void update(byte[] data, int off, int len) throws SignatureException {
        sig.update(data, off, len);
    }

    public byte[] sign() throws SignatureException {
        return sig.sign();
    }
}
