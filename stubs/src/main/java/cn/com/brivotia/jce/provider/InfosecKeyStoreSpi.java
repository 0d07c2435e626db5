/*
 * Helper of the stand-in for the maker's "INFOSEC" provider (not a maker class): its PKCS12 key
 * and JKS stores. BouncyCastle 1.78's PKCS12 store / the JDK's JKS store do the work; keys and certificates come back as the
 * "INFOSEC" types (JCESM2PrivateKey, X509CertificateObject ...).
 */
package cn.com.brivotia.jce.provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * Delegates every operation to one inner KeyStore and converts on the way. Private keys read out
 * go through SM2KeyUtil.toInfosec, and X.509 certificates read out become X509CertificateObject.
 * Certificates passed in are unwrapped to their BouncyCastle form before the inner store sees
 * them. The SPI getters cannot throw KeyStoreException, so one from the inner store becomes an
 * IllegalStateException there, and an IOException in engineStore.
 */
public abstract class InfosecKeyStoreSpi extends KeyStoreSpi {

    private final KeyStore store;

    InfosecKeyStoreSpi(KeyStore store) {
        this.store = store;
    }

    private static Certificate wrap(Certificate c) {
        if (c instanceof X509Certificate && !(c instanceof X509CertificateObject)) {
            return new X509CertificateObject((X509Certificate) c);
        }
        return c;
    }

    private static Certificate unwrap(Certificate c) {
        // Only X509CertificateObject is unwrapped, so a certificate of any other class reaches the
        // inner store as it is.
        return c instanceof X509CertificateObject ? ((X509CertificateObject) c).getBCCertificate() : c;
    }

    private static Certificate[] unwrap(Certificate[] chain) {
        if (chain == null) {
            return null;
        }
        Certificate[] out = new Certificate[chain.length];
        for (int i = 0; i < chain.length; i++) {
            out[i] = unwrap(chain[i]);
        }
        return out;
    }

    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        try {
            Key k = store.getKey(alias, password);
            return k instanceof PrivateKey ? SM2KeyUtil.toInfosec((PrivateKey) k) : k;
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    public Certificate[] engineGetCertificateChain(String alias) {
        try {
            Certificate[] chain = store.getCertificateChain(alias);
            if (chain == null) {
                return null;
            }
            Certificate[] out = new Certificate[chain.length];
            for (int i = 0; i < chain.length; i++) {
                out[i] = wrap(chain[i]);
            }
            return out;
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    public Certificate engineGetCertificate(String alias) {
        try {
            Certificate c = store.getCertificate(alias);
            return c == null ? null : wrap(c);
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    public Date engineGetCreationDate(String alias) {
        try {
            return store.getCreationDate(alias);
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        store.setKeyEntry(alias, key, password, unwrap(chain));
    }

    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        store.setKeyEntry(alias, key, unwrap(chain));
    }

    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        store.setCertificateEntry(alias, unwrap(cert));
    }

    public void engineDeleteEntry(String alias) throws KeyStoreException {
        store.deleteEntry(alias);
    }

    public Enumeration<String> engineAliases() {
        try {
            return store.aliases();
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean engineContainsAlias(String alias) {
        try {
            return store.containsAlias(alias);
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    public int engineSize() {
        try {
            return store.size();
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean engineIsKeyEntry(String alias) {
        try {
            return store.isKeyEntry(alias);
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean engineIsCertificateEntry(String alias) {
        try {
            return store.isCertificateEntry(alias);
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    public String engineGetCertificateAlias(Certificate cert) {
        try {
            return store.getCertificateAlias(unwrap(cert));
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    public void engineStore(OutputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        try {
            store.store(stream, password);
        } catch (KeyStoreException e) {
            throw new IOException(e);
        }
    }

    public void engineLoad(InputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        store.load(stream, password);
    }

    /** KeyStore "PKCS12" of the "INFOSEC" provider. */
    public static final class PKCS12 extends InfosecKeyStoreSpi {
        public PKCS12() throws KeyStoreException {
            super(KeyStore.getInstance("PKCS12", InfosecProvider.BC));
        }
    }

    /** KeyStore "JKS" of the "INFOSEC" provider (the JDK's JKS store behind it). */
    public static final class JKS extends InfosecKeyStoreSpi {
        public JKS() throws KeyStoreException, java.security.NoSuchProviderException {
            super(KeyStore.getInstance("JKS", "SUN"));
        }
    }
}
