/*
 * Stand-in for the maker's cn.com.brivotia.jca.security.cert.CertificateFactory (the maker's copy
 * of the JCA API): a java.security.cert.CertificateFactory from the named provider.
 */
package cn.com.brivotia.jca.security.cert;

import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

public class CertificateFactory {

    private final java.security.cert.CertificateFactory cf;

    private CertificateFactory(java.security.cert.CertificateFactory cf) {
        this.cf = cf;
    }

    public static CertificateFactory getInstance(String type, String provider)
            throws CertificateException, NoSuchProviderException {
        return new CertificateFactory(java.security.cert.CertificateFactory.getInstance(type, provider));
    }

    public Certificate generateCertificate(InputStream in) throws CertificateException {
        return cf.generateCertificate(in);
    }
}
