/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DERSequence (BouncyCastle-style API): a
 * DER SEQUENCE; parsed sequences come back as its subclass DERConstructedSequence.
 */
package cn.com.brivotia.jcajce.asn1;

public class DERSequence extends ASN1Sequence {

    DERSequence(org.bouncycastle.asn1.ASN1Sequence seq) {
        super(seq);
    }
}
