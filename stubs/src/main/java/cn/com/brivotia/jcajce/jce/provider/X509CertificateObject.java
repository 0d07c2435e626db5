/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.jce.provider.X509CertificateObject: the
 * "INFOSEC" certificate type built from a certificate structure (same class as
 * cn.com.brivotia.jce.provider.X509CertificateObject, BouncyCastle 1.78 parsing).
 */
package cn.com.brivotia.jcajce.jce.provider;

import java.security.cert.CertificateParsingException;

import cn.com.brivotia.jcajce.asn1.x509.X509CertificateStructure;

public class X509CertificateObject extends cn.com.brivotia.jce.provider.X509CertificateObject {

    private static final long serialVersionUID = 1L;

    public X509CertificateObject(X509CertificateStructure c) throws CertificateParsingException {
        super(org.bouncycastle.asn1.x509.Certificate.getInstance(c));
    }
}
