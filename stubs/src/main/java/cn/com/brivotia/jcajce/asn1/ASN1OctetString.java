/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.ASN1OctetString (old BouncyCastle-style API):
 * an OCTET STRING on BouncyCastle 1.78's DEROctetString.
 */
package cn.com.brivotia.jcajce.asn1;

public class ASN1OctetString extends org.bouncycastle.asn1.DEROctetString implements DERObject {

    public ASN1OctetString(byte[] octets) {
        super(octets);
    }

    public static ASN1OctetString getInstance(Object obj) {
        if (obj == null || obj instanceof ASN1OctetString) {
            return (ASN1OctetString) obj;
        }
        return new DEROctetString(org.bouncycastle.asn1.ASN1OctetString.getInstance(obj).getOctets());
    }
}
