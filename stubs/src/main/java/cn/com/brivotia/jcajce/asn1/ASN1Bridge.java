/*
 * Helper of the stand-ins for the maker's cn.com.brivotia.jcajce.asn1 package (not a maker class): turns
 * BouncyCastle 1.78 ASN.1 values into this package's old-style types (DERConstructedSequence,
 * DERObjectIdentifier ...) so that callers' casts hold.
 */
package cn.com.brivotia.jcajce.asn1;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

public final class ASN1Bridge {

    private ASN1Bridge() {
    }

    /** The value as one of this package's DERObjects (null stays null). */
    public static DERObject toDER(ASN1Encodable e) {
        if (e == null) {
            return null;
        }
        if (e instanceof DERObject) {
            return (DERObject) e;
        }
        ASN1Primitive p = e.toASN1Primitive();
        if (p instanceof DERObject) {
            return (DERObject) p;
        }
        if (p instanceof org.bouncycastle.asn1.ASN1Sequence) {
            return new DERConstructedSequence((org.bouncycastle.asn1.ASN1Sequence) p);
        }
        if (p instanceof org.bouncycastle.asn1.ASN1Set) {
            return new DERSet((org.bouncycastle.asn1.ASN1Set) p);
        }
        if (p instanceof org.bouncycastle.asn1.ASN1TaggedObject) {
            return new DERTaggedObject((org.bouncycastle.asn1.ASN1TaggedObject) p);
        }
        if (p instanceof ASN1ObjectIdentifier) {
            return new DERObjectIdentifier(((ASN1ObjectIdentifier) p).getId());
        }
        if (p instanceof ASN1Integer) {
            return new DERInteger(((ASN1Integer) p).getValue());
        }
        if (p instanceof org.bouncycastle.asn1.ASN1OctetString) {
            return new DEROctetString(((org.bouncycastle.asn1.ASN1OctetString) p).getOctets());
        }
        if (p instanceof ASN1BitString) {
            ASN1BitString b = (ASN1BitString) p;
            return new DERBitString(b.getBytes(), b.getPadBits());
        }
        if (p instanceof ASN1GeneralizedTime) {
            return new DERGeneralizedTime(((ASN1GeneralizedTime) p).getTimeString());
        }
        return new Other(p);
    }

    /** The value as a DEREncodable: values that already are one pass through unchanged. */
    public static DEREncodable toEncodable(ASN1Encodable e) {
        if (e == null || e instanceof DEREncodable) {
            return (DEREncodable) e;
        }
        return toDER(e);
    }

    /** Any other universal value (NULL, BOOLEAN, strings, UTCTime ...), kept as BouncyCastle parsed it. */
    public static final class Other extends ASN1Object {
        private final ASN1Primitive value;

        Other(ASN1Primitive value) {
            this.value = value;
        }

        public ASN1Primitive toASN1Primitive() {
            return value;
        }

        public String toString() {
            return value.toString();
        }
    }
}
