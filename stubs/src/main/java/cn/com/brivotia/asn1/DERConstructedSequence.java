/*
 * Stand-in for the maker's cn.com.brivotia.asn1.DERConstructedSequence (old BouncyCastle-style
 * API): a SEQUENCE built with addObject, and the type parsed sequences come back as.
 */
package cn.com.brivotia.asn1;

import org.bouncycastle.asn1.ASN1Encodable;

public class DERConstructedSequence extends ASN1Sequence {

    public DERConstructedSequence() {
    }

    DERConstructedSequence(org.bouncycastle.asn1.ASN1Sequence seq) {
        super(seq);
    }

    public void addObject(ASN1Encodable obj) {
        elements.add(obj);
    }

    public int getSize() {
        return size();
    }
}
