/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DERObjectIdentifier (BouncyCastle-style
 * API): the OID type parsed values come back as.
 */
package cn.com.brivotia.jcajce.asn1;

public class DERObjectIdentifier extends ASN1ObjectIdentifier {

    public DERObjectIdentifier(String identifier) {
        super(identifier);
    }
}
