/*
 * Stand-in for the maker's cn.com.brivotia.jca.security.KeyPairGenerator (the maker's copy of the
 * JCA API): a java.security.KeyPairGenerator from the named provider.
 */
package cn.com.brivotia.jca.security;

import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

public class KeyPairGenerator {

    private final java.security.KeyPairGenerator gen;

    private KeyPairGenerator(java.security.KeyPairGenerator gen) {
        this.gen = gen;
    }

    public static KeyPairGenerator getInstance(String algorithm, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        return new KeyPairGenerator(java.security.KeyPairGenerator.getInstance(algorithm, provider));
    }

    public void initialize(int keysize, SecureRandom random) {
        gen.initialize(keysize, random);
    }

    public KeyPair generateKeyPair() {
        return gen.generateKeyPair();
    }
}
