/*
 * Stand-in for the maker's cn.com.brivotia.jca.security.MessageDigest (the maker's copy of the JCA
 * API): a java.security.MessageDigest from the named provider.
 */
package cn.com.brivotia.jca.security;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class MessageDigest {

    private final java.security.MessageDigest md;

    private MessageDigest(java.security.MessageDigest md) {
        this.md = md;
    }

    public static MessageDigest getInstance(String algorithm, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        return new MessageDigest(java.security.MessageDigest.getInstance(algorithm, provider));
    }

    public void update(byte[] input, int offset, int len) {
        md.update(input, offset, len);
    }

    public byte[] digest() {
        return md.digest();
    }

    public byte[] digest(byte[] input) {
        return md.digest(input);
    }
}
