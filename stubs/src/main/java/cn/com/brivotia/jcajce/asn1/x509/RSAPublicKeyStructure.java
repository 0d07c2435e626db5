/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.x509.RSAPublicKeyStructure (BouncyCastle-style
 * API): SEQUENCE { modulus INTEGER, publicExponent INTEGER }, on BouncyCastle 1.78's RSAPublicKey.
 */
package cn.com.brivotia.jcajce.asn1.x509;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;

import cn.com.brivotia.jcajce.asn1.ASN1Object;
import cn.com.brivotia.jcajce.asn1.ASN1Sequence;

public class RSAPublicKeyStructure extends ASN1Object {

    private final RSAPublicKey key;

    public RSAPublicKeyStructure(ASN1Sequence seq) {
        key = RSAPublicKey.getInstance(seq);
    }

    public BigInteger getModulus() {
        return key.getModulus();
    }

    public BigInteger getPublicExponent() {
        return key.getPublicExponent();
    }

    public ASN1Primitive toASN1Primitive() {
        return key.toASN1Primitive();
    }
}
