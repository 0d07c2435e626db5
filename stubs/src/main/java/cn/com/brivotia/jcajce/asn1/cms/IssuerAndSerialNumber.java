/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.cms.IssuerAndSerialNumber (old BouncyCastle-style
 * API): CMS SEQUENCE { issuer Name, serialNumber INTEGER }.
 */
package cn.com.brivotia.jcajce.asn1.cms;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

import cn.com.brivotia.jcajce.asn1.ASN1Object;
import cn.com.brivotia.jcajce.asn1.DERInteger;
import cn.com.brivotia.jcajce.asn1.x509.X509Name;

public class IssuerAndSerialNumber extends ASN1Object {

    private final X509Name name;
    private final DERInteger serialNumber;

    public IssuerAndSerialNumber(X509Name name, DERInteger serialNumber) {
        this.name = name;
        this.serialNumber = serialNumber;
    }

    public static IssuerAndSerialNumber getInstance(Object obj) {
        if (obj == null || obj instanceof IssuerAndSerialNumber) {
            return (IssuerAndSerialNumber) obj;
        }
        ASN1Sequence seq = ASN1Sequence.getInstance(obj);
        return new IssuerAndSerialNumber(X509Name.getInstance(seq.getObjectAt(0)),
                DERInteger.getInstance(seq.getObjectAt(1)));
    }

    public X509Name getName() {
        return name;
    }

    public DERInteger getSerialNumber() {
        return serialNumber;
    }

    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(name);
        v.add(serialNumber);
        return new DERSequence(v);
    }
}
