/*
 * Stand-in for the maker's cn.com.brivotia.asn1.ASN1Set (old BouncyCastle-style API): a SET whose
 * elements come back as this package's types; a parsed set keeps BouncyCastle 1.78's value (and
 * so its order), a built one encodes as BouncyCastle's DERSet.
 */
package cn.com.brivotia.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

public abstract class ASN1Set extends ASN1Elements {

    private org.bouncycastle.asn1.ASN1Set parsed;

    protected ASN1Set() {
    }

    protected ASN1Set(org.bouncycastle.asn1.ASN1Set set) {
        super(set);
        parsed = set;
    }

    public ASN1Primitive toASN1Primitive() {
        if (parsed != null) {
            return parsed;
        }
        return new org.bouncycastle.asn1.DERSet(vector());
    }

    public static ASN1Set getInstance(Object obj) {
        if (obj == null || obj instanceof ASN1Set) {
            return (ASN1Set) obj;
        }
        return new DERConstructedSet(org.bouncycastle.asn1.ASN1Set.getInstance(obj));
    }

    /** The SET inside a tagged value, explicitly or implicitly tagged. */
    public static ASN1Set getInstance(ASN1TaggedObject obj, boolean explicit) {
        return new DERConstructedSet(org.bouncycastle.asn1.ASN1Set.getInstance(obj.getBCTagged(), explicit));
    }
}
