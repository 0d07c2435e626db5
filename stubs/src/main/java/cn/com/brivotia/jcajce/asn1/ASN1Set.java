/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.ASN1Set (BouncyCastle-style API): the
 * cn.com.brivotia.asn1 SET whose elements come back as this package's types.
 */
package cn.com.brivotia.jcajce.asn1;

import java.util.Enumeration;
import java.util.Vector;

public abstract class ASN1Set extends cn.com.brivotia.asn1.ASN1Set implements DERObject {

    ASN1Set(org.bouncycastle.asn1.ASN1Set set) {
        super(set);
    }

    protected cn.com.brivotia.asn1.ASN1Bridge bridge() {
        return ASN1Bridge.JCAJCE;
    }

    public DEREncodable getObjectAt(int index) {
        return (DEREncodable) super.getObjectAt(index);
    }

    public Enumeration getObjects() {
        Vector<DEREncodable> v = new Vector<DEREncodable>();
        for (int i = 0; i < size(); i++) {
            v.add(getObjectAt(i));
        }
        return v.elements();
    }

    public static ASN1Set getInstance(Object obj) {
        if (obj == null || obj instanceof ASN1Set) {
            return (ASN1Set) obj;
        }
        return new DERSet(org.bouncycastle.asn1.ASN1Set.getInstance(obj));
    }
}
