/*
 * Helper of the stand-ins for the maker's cn.com.brivotia.asn1 package (not a maker class): turns
 * BouncyCastle 1.78 ASN.1 values into this package's old-style types (DERConstructedSequence,
 * DERObjectIdentifier ...) so that callers' casts hold. cn.com.brivotia.jcajce.asn1 uses the same
 * conversion with its own types (it overrides the factory methods).
 */
package cn.com.brivotia.asn1;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

public class ASN1Bridge {

    /** The conversion to this package's types. */
    public static final ASN1Bridge ASN1 = new ASN1Bridge();

    protected ASN1Bridge() {
    }

    /** True when the value already is one of the target types. */
    protected boolean isTarget(Object e) {
        return e instanceof DEREncodable;
    }

    protected DERObject sequence(org.bouncycastle.asn1.ASN1Sequence s) {
        return new DERConstructedSequence(s);
    }

    protected DERObject set(org.bouncycastle.asn1.ASN1Set s) {
        return new DERConstructedSet(s);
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

    /** The value as a target DERObject (null stays null). */
    public DERObject der(ASN1Encodable e) {
        if (e == null) {
            return null;
        }
        if (e instanceof DERObject && isTarget(e)) {
            return (DERObject) e;
        }
        ASN1Primitive p = e.toASN1Primitive();
        if (p instanceof DERObject && isTarget(p)) {
            return (DERObject) p;
        }
        if (p instanceof org.bouncycastle.asn1.ASN1Sequence) {
            return sequence((org.bouncycastle.asn1.ASN1Sequence) p);
        }
        if (p instanceof org.bouncycastle.asn1.ASN1Set) {
            return set((org.bouncycastle.asn1.ASN1Set) p);
        }
        if (p instanceof org.bouncycastle.asn1.ASN1TaggedObject) {
            return tagged((org.bouncycastle.asn1.ASN1TaggedObject) p);
        }
        if (p instanceof ASN1ObjectIdentifier) {
            return oid(((ASN1ObjectIdentifier) p).getId());
        }
        if (p instanceof ASN1Integer) {
            return integer(((ASN1Integer) p).getValue());
        }
        if (p instanceof org.bouncycastle.asn1.ASN1OctetString) {
            return octets(((org.bouncycastle.asn1.ASN1OctetString) p).getOctets());
        }
        if (p instanceof ASN1BitString) {
            ASN1BitString b = (ASN1BitString) p;
            return bits(b.getBytes(), b.getPadBits());
        }
        if (p instanceof ASN1GeneralizedTime) {
            return time(((ASN1GeneralizedTime) p).getTimeString());
        }
        return other(p);
    }

    /** The value as a target DEREncodable: values that already are one pass through unchanged. */
    public DEREncodable encodable(ASN1Encodable e) {
        if (e == null || isTarget(e)) {
            return (DEREncodable) e;
        }
        return der(e);
    }

    public static DERObject toDER(ASN1Encodable e) {
        return ASN1.der(e);
    }

    public static DEREncodable toEncodable(ASN1Encodable e) {
        return ASN1.encodable(e);
    }

    /** Any other universal value (NULL, BOOLEAN, strings, UTCTime ...), kept as BouncyCastle parsed it. */
    public static class Other extends ASN1Object {
        private final ASN1Primitive value;

        protected Other(ASN1Primitive value) {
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
