/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.v160.asn1.ASN1Integer (BouncyCastle 1.60-style
 * API): BouncyCastle 1.78's ASN1Integer under the maker's package.
 */
package cn.com.brivotia.jcajce.v160.asn1;

import java.math.BigInteger;

public class ASN1Integer extends org.bouncycastle.asn1.ASN1Integer {

    public ASN1Integer(long value) {
        super(value);
    }

    public ASN1Integer(BigInteger value) {
        super(value);
    }
}
