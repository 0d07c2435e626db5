/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.v160.asn1.ASN1Integer (BouncyCastle 1.60-style
 * API): an INTEGER; parsed INTEGERs of cn.com.brivotia.jcajce.asn1 are of this type.
 */
package cn.com.brivotia.jcajce.v160.asn1;

import java.math.BigInteger;

public interface ASN1Integer {

    BigInteger getValue();
}
