/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DEROctetString (old BouncyCastle-style API):
 * BouncyCastle 1.78's DEROctetString under the old hierarchy (extends ASN1OctetString).
 */
package cn.com.brivotia.jcajce.asn1;

public class DEROctetString extends ASN1OctetString {

    public DEROctetString(byte[] octets) {
        super(octets);
    }
}
