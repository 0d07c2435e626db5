/*
 * Stand-in for the maker's cn.com.brivotia.jca.security.KeyStore (the maker's copy of the JCA
 * API): a java.security.KeyStore from the named provider.
 */
package cn.com.brivotia.jca.security;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

public class KeyStore {

    private final java.security.KeyStore ks;

    private KeyStore(java.security.KeyStore ks) {
        this.ks = ks;
    }

    public static KeyStore getInstance(String type, String provider) throws KeyStoreException, NoSuchProviderException {
        return new KeyStore(java.security.KeyStore.getInstance(type, provider));
    }

    public void load(InputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        ks.load(stream, password);
    }
}
