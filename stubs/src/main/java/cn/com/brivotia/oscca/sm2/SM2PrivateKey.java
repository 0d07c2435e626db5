/*
 * Stand-in for the maker's cn.com.brivotia.oscca.sm2.SM2PrivateKey: an SM2 private key (curve
 * sm2p256v1) held as the raw 32-byte D; reads raw D, PKCS#8 or SEC1 DER. The same key as
 * cn.com.brivotia.jcajce.jce.provider.JCESM2PrivateKey (a java.security EC key), which it extends.
 */
package cn.com.brivotia.oscca.sm2;

import cn.com.brivotia.jce.provider.SM2KeyUtil;

public class SM2PrivateKey extends cn.com.brivotia.jcajce.jce.provider.JCESM2PrivateKey {

    private static final long serialVersionUID = 1L;

    public SM2PrivateKey() {
    }

    /** From the raw D, PKCS#8 PrivateKeyInfo DER or SEC1 ECPrivateKey DER. */
    public SM2PrivateKey(byte[] encoded) {
        setD(SM2KeyUtil.parsePrivate(encoded));
    }
}
