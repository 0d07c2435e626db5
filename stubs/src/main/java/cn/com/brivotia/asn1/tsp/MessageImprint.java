/*
 * Stand-in for the maker's cn.com.brivotia.asn1.tsp.MessageImprint (old BouncyCastle-style API):
 * RFC 3161 SEQUENCE { hashAlgorithm, hashedMessage OCTET STRING }, on BouncyCastle 1.78.
 */
package cn.com.brivotia.asn1.tsp;

import org.bouncycastle.asn1.ASN1Primitive;

import cn.com.brivotia.asn1.ASN1Object;
import cn.com.brivotia.asn1.x509.AlgorithmIdentifier;

public class MessageImprint extends ASN1Object {

    private final org.bouncycastle.asn1.tsp.MessageImprint imprint;

    protected MessageImprint(org.bouncycastle.asn1.tsp.MessageImprint imprint) {
        this.imprint = imprint;
    }

    public static MessageImprint getInstance(Object obj) {
        if (obj == null || obj instanceof MessageImprint) {
            return (MessageImprint) obj;
        }
        return new MessageImprint(org.bouncycastle.asn1.tsp.MessageImprint.getInstance(obj));
    }

    public AlgorithmIdentifier getHashAlgorithm() {
        return AlgorithmIdentifier.getInstance(imprint.getHashAlgorithm());
    }

    public byte[] getHashedMessage() {
        return imprint.getHashedMessage();
    }

    public ASN1Primitive toASN1Primitive() {
        return imprint.toASN1Primitive();
    }
}
