/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.ASN1Sequence (old BouncyCastle-style API): a
 * SEQUENCE whose elements come back as this package's types; encodes through BouncyCastle 1.78's
 * DERSequence.
 */
package cn.com.brivotia.jcajce.asn1;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

public abstract class ASN1Sequence extends ASN1Object {

    protected final List<ASN1Encodable> elements = new ArrayList<ASN1Encodable>();

    protected ASN1Sequence() {
    }

    protected ASN1Sequence(org.bouncycastle.asn1.ASN1Sequence seq) {
        for (int i = 0; i < seq.size(); i++) {
            elements.add(seq.getObjectAt(i));
        }
    }

    public DEREncodable getObjectAt(int index) {
        ASN1Encodable e = elements.get(index);
        DEREncodable d = ASN1Bridge.toEncodable(e);
        if (d != e) {
            elements.set(index, d);
        }
        return d;
    }

    public int size() {
        return elements.size();
    }

    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (ASN1Encodable e : elements) {
            v.add(e);
        }
        return new DERSequence(v);
    }

    public static ASN1Sequence getInstance(Object obj) {
        if (obj == null || obj instanceof ASN1Sequence) {
            return (ASN1Sequence) obj;
        }
        return new DERConstructedSequence(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
    }
}
