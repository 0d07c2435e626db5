/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.DERConstructedSequence (BouncyCastle-style
 * API): the type parsed sequences come back as.
 */
package cn.com.brivotia.jcajce.asn1;

public class DERConstructedSequence extends DERSequence {

    DERConstructedSequence(org.bouncycastle.asn1.ASN1Sequence seq) {
        super(seq);
    }
}
