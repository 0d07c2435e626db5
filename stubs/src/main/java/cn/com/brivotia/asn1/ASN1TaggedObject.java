/*
 * Stand-in for the maker's cn.com.brivotia.asn1.ASN1TaggedObject (old BouncyCastle-style API): a
 * context-tagged value held as BouncyCastle 1.78's ASN1TaggedObject (so explicit/implicit reading
 * follows BouncyCastle's rules).
 */
package cn.com.brivotia.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.BERTags;

public abstract class ASN1TaggedObject extends ASN1Object {

    private final org.bouncycastle.asn1.ASN1TaggedObject tagged;

    protected ASN1TaggedObject(org.bouncycastle.asn1.ASN1TaggedObject tagged) {
        this.tagged = tagged;
    }

    /** The BouncyCastle value behind this one. */
    public org.bouncycastle.asn1.ASN1TaggedObject getBCTagged() {
        return tagged;
    }

    public ASN1Primitive toASN1Primitive() {
        return tagged;
    }

    /** The tagged value itself. */
    public DERObject getObject() {
        return ASN1Bridge.toDER(tagged.getBaseObject());
    }

    /**
     * The content read as the universal type {@code tag} (SEQUENCE, SET, OCTET STRING); any other
     * tag gives the explicitly tagged value itself.
     */
    public DEREncodable getObjectParser(int tag, boolean isExplicit) {
        switch (tag) {
        case BERTags.SET:
            return ASN1Set.getInstance(this, isExplicit);
        case BERTags.SEQUENCE:
            return ASN1Sequence.getInstance(this, isExplicit);
        case BERTags.OCTET_STRING:
            return ASN1OctetString.getInstance(this, isExplicit);
        default:
            if (isExplicit) {
                return getObject();
            }
            throw new RuntimeException("implicit tagging not implemented for tag: " + tag);
        }
    }

    public static ASN1TaggedObject getInstance(Object obj) {
        if (obj == null || obj instanceof ASN1TaggedObject) {
            return (ASN1TaggedObject) obj;
        }
        return new DERTaggedObject(org.bouncycastle.asn1.ASN1TaggedObject.getInstance(obj));
    }

    public String toString() {
        return tagged.toString();
    }
}
