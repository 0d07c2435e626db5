/*
 * Stand-in for the maker's cn.com.brivotia.asn1.x509.DigestInfo (old BouncyCastle-style API):
 * SEQUENCE { digestAlgorithm, digest OCTET STRING }, on BouncyCastle 1.78's DigestInfo.
 */
package cn.com.brivotia.asn1.x509;

import org.bouncycastle.asn1.ASN1Primitive;

import cn.com.brivotia.asn1.ASN1Object;
import cn.com.brivotia.asn1.ASN1Sequence;

public class DigestInfo extends ASN1Object {

    private final org.bouncycastle.asn1.x509.DigestInfo info;

    public DigestInfo(ASN1Sequence seq) {
        info = org.bouncycastle.asn1.x509.DigestInfo.getInstance(seq);
    }

    public byte[] getDigest() {
        return info.getDigest();
    }

    public ASN1Primitive toASN1Primitive() {
        return info.toASN1Primitive();
    }
}
