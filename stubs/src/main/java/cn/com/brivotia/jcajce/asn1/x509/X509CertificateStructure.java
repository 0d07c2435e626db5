/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.x509.X509CertificateStructure
 * (BouncyCastle-style API): the cn.com.brivotia.asn1 one (BouncyCastle 1.78's Certificate).
 */
package cn.com.brivotia.jcajce.asn1.x509;

import org.bouncycastle.asn1.x509.Certificate;

public class X509CertificateStructure extends cn.com.brivotia.asn1.x509.X509CertificateStructure {

    private X509CertificateStructure(Certificate cert) {
        super(cert);
    }

    public static X509CertificateStructure getInstance(Object obj) {
        if (obj == null || obj instanceof X509CertificateStructure) {
            return (X509CertificateStructure) obj;
        }
        return new X509CertificateStructure(Certificate.getInstance(obj));
    }
}
