/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.ASN1ObjectIdentifier (BouncyCastle-style
 * API): the cn.com.brivotia.asn1 OID in this package's types.
 */
package cn.com.brivotia.jcajce.asn1;

public class ASN1ObjectIdentifier extends cn.com.brivotia.asn1.DERObjectIdentifier implements DERObject {

    public ASN1ObjectIdentifier(String identifier) {
        super(identifier);
    }
}
