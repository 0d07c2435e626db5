/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.ASN1TaggedObject (BouncyCastle-style API):
 * the cn.com.brivotia.asn1 tagged value, in this package's types.
 */
package cn.com.brivotia.jcajce.asn1;

public abstract class ASN1TaggedObject extends cn.com.brivotia.asn1.ASN1TaggedObject implements DERObject {

    ASN1TaggedObject(org.bouncycastle.asn1.ASN1TaggedObject tagged) {
        super(tagged);
    }
}
