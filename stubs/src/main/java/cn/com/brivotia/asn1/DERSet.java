/*
 * Stand-in for the maker's cn.com.brivotia.asn1.DERSet (old BouncyCastle-style API): a DER SET,
 * encoded through BouncyCastle 1.78's DERSet.
 */
package cn.com.brivotia.asn1;

import org.bouncycastle.asn1.ASN1Encodable;

public class DERSet extends ASN1Set {

    /** A set of one element. */
    public DERSet(ASN1Encodable obj) {
        elements.add(obj);
    }

    DERSet(org.bouncycastle.asn1.ASN1Set set) {
        super(set);
    }
}
