/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DERSet (old BouncyCastle-style API): the type parsed SETs
 * come back as (BouncyCastle 1.78's value behind it).
 */
package cn.com.brivotia.jcajce.asn1;

public class DERSet extends ASN1Set {

    DERSet(org.bouncycastle.asn1.ASN1Set set) {
        super(set);
    }
}
