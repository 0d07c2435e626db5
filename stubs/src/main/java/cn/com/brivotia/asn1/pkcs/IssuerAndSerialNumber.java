/*
 * Stand-in for the maker's cn.com.brivotia.asn1.pkcs.IssuerAndSerialNumber (old BouncyCastle-style
 * API): PKCS#7 SEQUENCE { issuer Name, serialNumber INTEGER }, the same structure as
 * cn.com.brivotia.asn1.cms.IssuerAndSerialNumber (which it extends), with the PKCS#7 getter name.
 */
package cn.com.brivotia.asn1.pkcs;

import cn.com.brivotia.asn1.DERInteger;
import cn.com.brivotia.asn1.x509.X509Name;

public class IssuerAndSerialNumber extends cn.com.brivotia.asn1.cms.IssuerAndSerialNumber {

    public IssuerAndSerialNumber(X509Name name, DERInteger certSerialNumber) {
        super(name, certSerialNumber);
    }

    public static IssuerAndSerialNumber getInstance(Object obj) {
        if (obj == null || obj instanceof IssuerAndSerialNumber) {
            return (IssuerAndSerialNumber) obj;
        }
        cn.com.brivotia.asn1.cms.IssuerAndSerialNumber i = cn.com.brivotia.asn1.cms.IssuerAndSerialNumber.getInstance(obj);
        return new IssuerAndSerialNumber(i.getName(), i.getSerialNumber());
    }

    public DERInteger getCertificateSerialNumber() {
        return getSerialNumber();
    }
}
