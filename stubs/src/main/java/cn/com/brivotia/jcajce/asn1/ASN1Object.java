/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.ASN1Object (BouncyCastle-style API):
 * fromByteArray parses one DER value (BouncyCastle 1.78) into this package's types, reading
 * INTEGERs padded with leading zeros as the project's encoders write them (SM2Util.derEncode).
 */
package cn.com.brivotia.jcajce.asn1;

import java.io.IOException;

import org.bouncycastle.util.Properties;

public abstract class ASN1Object extends cn.com.brivotia.asn1.ASN1Object implements DERObject {

    public static DERObject fromByteArray(byte[] data) throws IOException {
        Properties.setThreadOverride("org.bouncycastle.asn1.allow_unsafe_integer", true);
        try {
            return ASN1Bridge.toDER(org.bouncycastle.asn1.ASN1Primitive.fromByteArray(data));
        } finally {
            Properties.removeThreadOverride("org.bouncycastle.asn1.allow_unsafe_integer");
        }
    }
}
