/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.asn1.tsp.MessageImprint (BouncyCastle-style API):
 * the cn.com.brivotia.asn1 one, giving this package family's types.
 */
package cn.com.brivotia.jcajce.asn1.tsp;

import cn.com.brivotia.jcajce.asn1.x509.AlgorithmIdentifier;

public class MessageImprint extends cn.com.brivotia.asn1.tsp.MessageImprint {

    MessageImprint(org.bouncycastle.asn1.tsp.MessageImprint imprint) {
        super(imprint);
    }

    public AlgorithmIdentifier getHashAlgorithm() {
        return AlgorithmIdentifier.getInstance(super.getHashAlgorithm());
    }
}
