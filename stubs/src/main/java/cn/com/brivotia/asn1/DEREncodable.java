/*
 * Stand-in for the maker's cn.com.brivotia.asn1.DEREncodable (old BouncyCastle-style ASN.1 API,
 * not served by any registry). Every ASN.1 value of this package family is a BouncyCastle 1.78
 * ASN1Encodable; the old method names are default methods handing on to BouncyCastle.
 */
package cn.com.brivotia.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;

public interface DEREncodable extends ASN1Encodable {

    /** The value as one of this package's DERObjects. */
    default DERObject getDERObject() {
        return ASN1Bridge.toDER(toASN1Primitive());
    }

    /** DER encoding, or null when the value cannot be encoded (as the old API did). */
    default byte[] getDEREncoded() {
        try {
            return toASN1Primitive().getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            return null;
        }
    }
}
