/*
 * Stand-in for the maker's cn.com.brivotia.jce.provider.X509CertificateObjectFX: the certificate
 * type of the "INFOSEC" provider's "X.509FX" factory; an X509CertificateObject (BouncyCastle 1.78
 * parsing) that also gives its ASN.1 structure.
 */
package cn.com.brivotia.jce.provider;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import cn.com.brivotia.asn1.x509.X509CertificateStructure;

public class X509CertificateObjectFX extends X509CertificateObject {

    private static final long serialVersionUID = 1L;

    public X509CertificateObjectFX(X509Certificate cert) {
        super(cert);
    }

    /** Parses one DER certificate. */
    public X509CertificateObjectFX(byte[] encoded) throws CertificateException {
        super(encoded);
    }

    public X509CertificateStructure getX509CertificateStructure() {
        try {
            return X509CertificateStructure.getInstance(getEncoded());
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
