/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DERSet (BouncyCastle-style API): the type
 * parsed SETs come back as.
 */
package cn.com.brivotia.jcajce.asn1;

public class DERSet extends ASN1Set {

    DERSet(org.bouncycastle.asn1.ASN1Set set) {
        super(set);
    }
}
