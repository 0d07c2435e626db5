/*
 * Stand-in for the maker's cn.com.brivotia.asn1.x509.X509Extension (old BouncyCastle-style API):
 * one extension (critical flag, OCTET STRING value).
 */
package cn.com.brivotia.asn1.x509;

import java.io.IOException;

import cn.com.brivotia.asn1.ASN1Bridge;
import cn.com.brivotia.asn1.ASN1OctetString;
import cn.com.brivotia.asn1.DERObject;

public class X509Extension {

    private final boolean critical;
    private final ASN1OctetString value;

    public X509Extension(boolean critical, ASN1OctetString value) {
        this.critical = critical;
        this.value = value;
    }

    public ASN1OctetString getValue() {
        return value;
    }

    /** The extension value parsed as one ASN.1 value. */
    public static DERObject convertValueToObject(X509Extension ext) throws IllegalArgumentException {
        try {
            return ASN1Bridge.toDER(org.bouncycastle.asn1.ASN1Primitive.fromByteArray(ext.getValue().getOctets()));
        } catch (IOException e) {
            throw new IllegalArgumentException("can't convert extension: " + e);
        }
    }
}
