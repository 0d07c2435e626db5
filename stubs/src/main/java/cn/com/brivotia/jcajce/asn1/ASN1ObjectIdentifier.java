/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.ASN1ObjectIdentifier (BouncyCastle-style
 * API): BouncyCastle 1.78's ASN1ObjectIdentifier in this package family.
 */
package cn.com.brivotia.jcajce.asn1;

public class ASN1ObjectIdentifier extends org.bouncycastle.asn1.ASN1ObjectIdentifier implements DERObject {

    public ASN1ObjectIdentifier(String identifier) {
        super(identifier);
    }
}
