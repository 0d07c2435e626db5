/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DERInteger (old BouncyCastle-style API):
 * BouncyCastle 1.78's ASN1Integer under the old name (also the
 * v160 ASN1Integer, so both casts hold on a parsed INTEGER).
 */
package cn.com.brivotia.jcajce.asn1;

import java.math.BigInteger;


public class DERInteger extends cn.com.brivotia.jcajce.v160.asn1.ASN1Integer implements DERObject {

    public DERInteger(int value) {
        super(value);
    }

    public DERInteger(BigInteger value) {
        super(value);
    }

    public static DERInteger getInstance(Object obj) {
        if (obj == null || obj instanceof DERInteger) {
            return (DERInteger) obj;
        }
        return new DERInteger(org.bouncycastle.asn1.ASN1Integer.getInstance(obj).getValue());
    }
}
