/*
 * Stand-in for the maker's cn.com.brivotia.asn1.DERTaggedObject (old BouncyCastle-style API):
 * BouncyCastle 1.78's DERTaggedObject behind the old type.
 */
package cn.com.brivotia.asn1;

import org.bouncycastle.asn1.ASN1Encodable;

public class DERTaggedObject extends ASN1TaggedObject {

    public DERTaggedObject(boolean explicit, int tagNo, ASN1Encodable obj) {
        super(new org.bouncycastle.asn1.DERTaggedObject(explicit, tagNo, obj));
    }

    public DERTaggedObject(int tagNo, ASN1Encodable obj) {
        this(true, tagNo, obj);
    }

    DERTaggedObject(org.bouncycastle.asn1.ASN1TaggedObject tagged) {
        super(tagged);
    }
}
