/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DERInteger (BouncyCastle-style API): the
 * cn.com.brivotia.asn1 INTEGER in this package's types (also the v160 ASN1Integer, so both casts
 * hold on a parsed INTEGER).
 */
package cn.com.brivotia.jcajce.asn1;

import java.math.BigInteger;

public class DERInteger extends cn.com.brivotia.asn1.DERInteger
        implements DERObject, cn.com.brivotia.jcajce.v160.asn1.ASN1Integer {

    public DERInteger(BigInteger value) {
        super(value);
    }
}
