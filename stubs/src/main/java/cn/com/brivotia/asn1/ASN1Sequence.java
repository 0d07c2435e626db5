/*
 * Stand-in for the maker's cn.com.brivotia.asn1.ASN1Sequence (old BouncyCastle-style API): a
 * SEQUENCE whose elements come back as this package's types; encodes through BouncyCastle 1.78's
 * DERSequence.
 */
package cn.com.brivotia.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

public abstract class ASN1Sequence extends ASN1Elements {

    protected ASN1Sequence() {
    }

    protected ASN1Sequence(org.bouncycastle.asn1.ASN1Sequence seq) {
        super(seq);
    }

    public ASN1Primitive toASN1Primitive() {
        return new DERSequence(vector());
    }

    public static ASN1Sequence getInstance(Object obj) {
        if (obj == null || obj instanceof ASN1Sequence) {
            return (ASN1Sequence) obj;
        }
        return new DERConstructedSequence(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
    }

    /** The SEQUENCE inside a tagged value, explicitly or implicitly tagged. */
    public static ASN1Sequence getInstance(ASN1TaggedObject obj, boolean explicit) {
        return new DERConstructedSequence(
                org.bouncycastle.asn1.ASN1Sequence.getInstance(obj.getBCTagged(), explicit));
    }
}
