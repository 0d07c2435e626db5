/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.cms.IssuerAndSerialNumber (BouncyCastle-style
 * API): the cn.com.brivotia.asn1 one, giving this package family's types.
 */
package cn.com.brivotia.jcajce.asn1.cms;

import org.bouncycastle.asn1.ASN1Sequence;

import cn.com.brivotia.jcajce.asn1.DERInteger;
import cn.com.brivotia.jcajce.asn1.x509.X509Name;

public class IssuerAndSerialNumber extends cn.com.brivotia.asn1.cms.IssuerAndSerialNumber {

    private IssuerAndSerialNumber(X509Name name, DERInteger serialNumber) {
        super(name, serialNumber);
    }

    public static IssuerAndSerialNumber getInstance(Object obj) {
        if (obj == null || obj instanceof IssuerAndSerialNumber) {
            return (IssuerAndSerialNumber) obj;
        }
        ASN1Sequence seq = ASN1Sequence.getInstance(obj);
        return new IssuerAndSerialNumber(X509Name.getInstance(seq.getObjectAt(0)),
                new DERInteger(org.bouncycastle.asn1.ASN1Integer.getInstance(seq.getObjectAt(1)).getValue()));
    }

    public X509Name getName() {
        return (X509Name) super.getName();
    }

    public DERInteger getSerialNumber() {
        return (DERInteger) super.getSerialNumber();
    }
}
