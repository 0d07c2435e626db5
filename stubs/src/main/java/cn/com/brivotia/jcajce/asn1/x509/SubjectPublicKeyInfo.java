/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.x509.SubjectPublicKeyInfo (BouncyCastle-style
 * API): SEQUENCE { algorithm, subjectPublicKey BIT STRING }, on BouncyCastle 1.78's SubjectPublicKeyInfo.
 */
package cn.com.brivotia.jcajce.asn1.x509;

import org.bouncycastle.asn1.ASN1Primitive;

import cn.com.brivotia.jcajce.asn1.ASN1Object;
import cn.com.brivotia.jcajce.asn1.ASN1Sequence;

public class SubjectPublicKeyInfo extends ASN1Object {

    private final org.bouncycastle.asn1.x509.SubjectPublicKeyInfo info;

    public SubjectPublicKeyInfo(ASN1Sequence seq) {
        info = org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(seq);
    }

    public AlgorithmIdentifier getAlgorithmId() {
        return AlgorithmIdentifier.getInstance(info.getAlgorithm());
    }

    public ASN1Primitive toASN1Primitive() {
        return info.toASN1Primitive();
    }
}
