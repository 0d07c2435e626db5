/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DERTaggedObject (BouncyCastle-style API):
 * the type parsed tagged values come back as.
 */
package cn.com.brivotia.jcajce.asn1;

public class DERTaggedObject extends ASN1TaggedObject {

    DERTaggedObject(org.bouncycastle.asn1.ASN1TaggedObject tagged) {
        super(tagged);
    }
}
