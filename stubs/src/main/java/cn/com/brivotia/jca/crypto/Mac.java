/*
 * Stand-in for the maker's cn.com.brivotia.jca.crypto.Mac (the maker's copy of the JCA API): a
 * javax.crypto.Mac from the named provider.
 */
package cn.com.brivotia.jca.crypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class Mac {

    private final javax.crypto.Mac m;

    private Mac(javax.crypto.Mac m) {
        this.m = m;
    }

    public static Mac getInstance(String algorithm, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        return new Mac(javax.crypto.Mac.getInstance(algorithm, provider));
    }

    public void init(Key key) throws InvalidKeyException {
        m.init(key);
    }

    public void update(byte[] input, int offset, int len) {
        m.update(input, offset, len);
    }

    public byte[] doFinal() {
        return m.doFinal();
    }
}
