/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.ASN1Set (old BouncyCastle-style API): a SET whose
 * elements come back as this package's types; a parsed set keeps BouncyCastle 1.78's value (and
 * so its order), a built one encodes as BouncyCastle's DERSet.
 */
package cn.com.brivotia.jcajce.asn1;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;

public abstract class ASN1Set extends ASN1Object {

    protected final List<ASN1Encodable> elements = new ArrayList<ASN1Encodable>();
    private org.bouncycastle.asn1.ASN1Set parsed;

    protected ASN1Set() {
    }

    protected ASN1Set(org.bouncycastle.asn1.ASN1Set set) {
        parsed = set;
        for (int i = 0; i < set.size(); i++) {
            elements.add(set.getObjectAt(i));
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

    public java.util.Enumeration getObjects() {
        java.util.Vector<DEREncodable> v = new java.util.Vector<DEREncodable>();
        for (int i = 0; i < elements.size(); i++) {
            v.add(getObjectAt(i));
        }
        return v.elements();
    }

    public int size() {
        return elements.size();
    }

    public ASN1Primitive toASN1Primitive() {
        if (parsed != null) {
            return parsed;
        }
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (ASN1Encodable e : elements) {
            v.add(e);
        }
        return new org.bouncycastle.asn1.DERSet(v);
    }

    public static ASN1Set getInstance(Object obj) {
        if (obj == null || obj instanceof ASN1Set) {
            return (ASN1Set) obj;
        }
        return new DERSet(org.bouncycastle.asn1.ASN1Set.getInstance(obj));
    }
}
