/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.ASN1Object (BouncyCastle-style API):
 * fromByteArray parses one DER value (BouncyCastle 1.78) into this package's types.
 */
package cn.com.brivotia.jcajce.asn1;

import java.io.IOException;

public abstract class ASN1Object extends cn.com.brivotia.asn1.ASN1Object implements DERObject {

    public static DERObject fromByteArray(byte[] data) throws IOException {
        return ASN1Bridge.toDER(org.bouncycastle.asn1.ASN1Primitive.fromByteArray(data));
    }
}
