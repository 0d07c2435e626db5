/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DERBitString (old BouncyCastle-style API):
 * BouncyCastle 1.78's DERBitString under the old package.
 */
package cn.com.brivotia.jcajce.asn1;

import org.bouncycastle.asn1.ASN1BitString;

public class DERBitString extends org.bouncycastle.asn1.DERBitString implements DERObject {

    DERBitString(byte[] data, int padBits) {
        super(data, padBits);
    }

    public static DERBitString getInstance(Object obj) {
        if (obj == null || obj instanceof DERBitString) {
            return (DERBitString) obj;
        }
        ASN1BitString b = ASN1BitString.getInstance(obj);
        return new DERBitString(b.getBytes(), b.getPadBits());
    }
}
