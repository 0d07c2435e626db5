/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.ASN1Object (old BouncyCastle-style ASN.1 API):
 * base of this package's constructed values, on BouncyCastle 1.78's ASN1Object.
 */
package cn.com.brivotia.jcajce.asn1;

import java.io.IOException;

public abstract class ASN1Object extends org.bouncycastle.asn1.ASN1Object implements DERObject {

    /** Parses one DER value into this package's types. */
    public static DERObject fromByteArray(byte[] data) throws IOException {
        return ASN1Bridge.toDER(org.bouncycastle.asn1.ASN1Primitive.fromByteArray(data));
    }
}
