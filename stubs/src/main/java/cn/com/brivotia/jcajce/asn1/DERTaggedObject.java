/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DERTaggedObject (old BouncyCastle-style API):
 * BouncyCastle 1.78's DERTaggedObject behind the old type.
 */
package cn.com.brivotia.jcajce.asn1;

public class DERTaggedObject extends ASN1TaggedObject {

    DERTaggedObject(org.bouncycastle.asn1.ASN1TaggedObject tagged) {
        super(tagged);
    }
}
