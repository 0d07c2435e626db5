/*
 * Helper of the stand-ins for the maker's cn.com.brivotia.asn1 package (not a maker class): the
 * element list that ASN1Sequence and ASN1Set share; elements come back converted by bridge().
 */
package cn.com.brivotia.asn1;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;

public abstract class ASN1Elements extends ASN1Object {

    protected final List<ASN1Encodable> elements = new ArrayList<ASN1Encodable>();

    protected ASN1Elements() {
    }

    protected ASN1Elements(Iterable<ASN1Encodable> values) {
        for (ASN1Encodable e : values) {
            elements.add(e);
        }
    }

    public DEREncodable getObjectAt(int index) {
        ASN1Encodable e = elements.get(index);
        DEREncodable d = bridge().encodable(e);
        if (d != e) {
            elements.set(index, d);
        }
        return d;
    }

    /** The conversion the elements go through (cn.com.brivotia.jcajce.asn1 uses its own). */
    protected ASN1Bridge bridge() {
        return ASN1Bridge.ASN1;
    }

    public int size() {
        return elements.size();
    }

    protected ASN1EncodableVector vector() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (ASN1Encodable e : elements) {
            v.add(e);
        }
        return v;
    }
}
