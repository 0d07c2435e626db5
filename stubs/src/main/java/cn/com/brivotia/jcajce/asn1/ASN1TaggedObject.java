/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.ASN1TaggedObject (old BouncyCastle-style API): a
 * context-tagged value, held as BouncyCastle 1.78's ASN1TaggedObject.
 */
package cn.com.brivotia.jcajce.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

public abstract class ASN1TaggedObject extends ASN1Object {

    private final org.bouncycastle.asn1.ASN1TaggedObject tagged;

    ASN1TaggedObject(org.bouncycastle.asn1.ASN1TaggedObject tagged) {
        this.tagged = tagged;
    }

    public ASN1Primitive toASN1Primitive() {
        return tagged;
    }

    public String toString() {
        return tagged.toString();
    }
}
