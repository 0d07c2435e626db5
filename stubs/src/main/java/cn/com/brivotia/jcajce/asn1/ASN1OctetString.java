/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.ASN1OctetString (BouncyCastle-style API):
 * the cn.com.brivotia.asn1 OCTET STRING in this package's types.
 */
package cn.com.brivotia.jcajce.asn1;

public class ASN1OctetString extends cn.com.brivotia.asn1.ASN1OctetString implements DERObject {

    ASN1OctetString(byte[] octets) {
        super(octets);
    }

    public static ASN1OctetString getInstance(Object obj) {
        if (obj == null || obj instanceof ASN1OctetString) {
            return (ASN1OctetString) obj;
        }
        return new DEROctetString(org.bouncycastle.asn1.ASN1OctetString.getInstance(obj).getOctets());
    }
}
