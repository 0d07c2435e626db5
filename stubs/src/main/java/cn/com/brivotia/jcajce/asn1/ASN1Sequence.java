/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.ASN1Sequence (BouncyCastle-style API): the
 * cn.com.brivotia.asn1 SEQUENCE whose elements come back as this package's types.
 */
package cn.com.brivotia.jcajce.asn1;

public abstract class ASN1Sequence extends cn.com.brivotia.asn1.ASN1Sequence implements DERObject {

    ASN1Sequence(org.bouncycastle.asn1.ASN1Sequence seq) {
        super(seq);
    }

    protected cn.com.brivotia.asn1.ASN1Bridge bridge() {
        return ASN1Bridge.JCAJCE;
    }

    public DEREncodable getObjectAt(int index) {
        return (DEREncodable) super.getObjectAt(index);
    }

    public static ASN1Sequence getInstance(Object obj) {
        if (obj == null || obj instanceof ASN1Sequence) {
            return (ASN1Sequence) obj;
        }
        return new DERConstructedSequence(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
    }
}
