/*
 * Stand-in for the maker's cn.com.brivotia.asn1.DERConstructedSet (old BouncyCastle-style API):
 * the type parsed sets come back as.
 */
package cn.com.brivotia.asn1;

public class DERConstructedSet extends DERSet {

    DERConstructedSet(org.bouncycastle.asn1.ASN1Set set) {
        super(set);
    }
}
