/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DEROctetString (BouncyCastle-style API):
 * the type parsed OCTET STRINGs come back as.
 */
package cn.com.brivotia.jcajce.asn1;

public class DEROctetString extends ASN1OctetString {

    DEROctetString(byte[] octets) {
        super(octets);
    }
}
