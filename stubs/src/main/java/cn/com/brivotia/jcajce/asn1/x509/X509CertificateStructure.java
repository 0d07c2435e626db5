/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.x509.X509CertificateStructure (old
 * BouncyCastle-style API): a certificate's ASN.1 structure, on BouncyCastle 1.78's Certificate.
 */
package cn.com.brivotia.jcajce.asn1.x509;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.Certificate;

import cn.com.brivotia.jcajce.asn1.ASN1Object;

public class X509CertificateStructure extends ASN1Object {

    private final Certificate cert;

    public X509CertificateStructure(Certificate cert) {
        this.cert = cert;
    }

    public static X509CertificateStructure getInstance(Object obj) {
        if (obj == null || obj instanceof X509CertificateStructure) {
            return (X509CertificateStructure) obj;
        }
        return new X509CertificateStructure(Certificate.getInstance(obj));
    }

    public ASN1Primitive toASN1Primitive() {
        return cert.toASN1Primitive();
    }
}
