/*
 * Stand-in for the maker's cn.com.brivotia.asn1.DERInteger (old BouncyCastle-style API):
 * BouncyCastle 1.78's ASN1Integer under the old name.
 */
package cn.com.brivotia.asn1;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;

public class DERInteger extends ASN1Integer implements DERObject {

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
        return new DERInteger(ASN1Integer.getInstance(obj).getValue());
    }
}
