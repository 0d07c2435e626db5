/*
 * Helper of the stand-ins for the maker's cn.com.brivotia.jcajce.asn1 package (not a maker class):
 * the conversion of cn.com.brivotia.asn1.ASN1Bridge, giving this package's types.
 */
package cn.com.brivotia.jcajce.asn1;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;

public final class ASN1Bridge extends cn.com.brivotia.asn1.ASN1Bridge {

    /** The conversion to this package's types. */
    public static final ASN1Bridge JCAJCE = new ASN1Bridge();

    private ASN1Bridge() {
    }

    protected boolean isTarget(Object e) {
        return e instanceof DEREncodable;
    }

    protected DERObject sequence(org.bouncycastle.asn1.ASN1Sequence s) {
        return new DERConstructedSequence(s);
    }

    protected DERObject set(org.bouncycastle.asn1.ASN1Set s) {
        return new DERSet(s);
    }

    protected DERObject tagged(org.bouncycastle.asn1.ASN1TaggedObject t) {
        return new DERTaggedObject(t);
    }

    protected DERObject oid(String id) {
        return new DERObjectIdentifier(id);
    }

    protected DERObject integer(BigInteger value) {
        return new DERInteger(value);
    }

    protected DERObject octets(byte[] octets) {
        return new DEROctetString(octets);
    }

    protected DERObject bits(byte[] bytes, int padBits) {
        return new DERBitString(bytes, padBits);
    }

    protected DERObject time(String time) {
        return new DERGeneralizedTime(time);
    }

    protected DERObject other(ASN1Primitive p) {
        return new Other(p);
    }

    public static DERObject toDER(ASN1Encodable e) {
        return (DERObject) JCAJCE.der(e);
    }

    public static DEREncodable toEncodable(ASN1Encodable e) {
        return (DEREncodable) JCAJCE.encodable(e);
    }

    private static final class Other extends cn.com.brivotia.asn1.ASN1Bridge.Other implements DERObject {
        Other(ASN1Primitive value) {
            super(value);
        }
    }
}
