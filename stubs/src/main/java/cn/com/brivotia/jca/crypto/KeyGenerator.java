/*
 * Stand-in for the maker's cn.com.brivotia.jca.crypto.KeyGenerator (the maker's copy of the JCA
 * API): a javax.crypto.KeyGenerator from the named provider.
 */
package cn.com.brivotia.jca.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.SecretKey;

public class KeyGenerator {

    private final javax.crypto.KeyGenerator g;

    private KeyGenerator(javax.crypto.KeyGenerator g) {
        this.g = g;
    }

    public static KeyGenerator getInstance(String algorithm, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        return new KeyGenerator(javax.crypto.KeyGenerator.getInstance(algorithm, provider));
    }

    public void init(int keysize, SecureRandom random) {
        g.init(keysize, random);
    }

    public SecretKey generateKey() {
        return g.generateKey();
    }
}
