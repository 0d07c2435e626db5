/*
 * Stand-in for the maker's cn.com.brivotia.asn1.x509.TBSCertificateStructure (old
 * BouncyCastle-style API, reached through X509CertificateStructure.getTBSCertificate()): the
 * to-be-signed part of a certificate, on BouncyCastle 1.78's TBSCertificate.
 */
package cn.com.brivotia.asn1.x509;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.TBSCertificate;

import cn.com.brivotia.asn1.ASN1Object;

public class TBSCertificateStructure extends ASN1Object {

    private final TBSCertificate tbs;

    public TBSCertificateStructure(TBSCertificate tbs) {
        this.tbs = tbs;
    }

    /** The extensions, or null when the certificate has none. */
    public X509Extensions getExtensions() {
        return tbs.getExtensions() == null ? null : new X509Extensions(tbs.getExtensions());
    }

    public ASN1Primitive toASN1Primitive() {
        return tbs.toASN1Primitive();
    }
}
