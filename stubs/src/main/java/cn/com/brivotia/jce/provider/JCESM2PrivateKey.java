/*
 * Stand-in for the maker's cn.com.brivotia.jce.provider.JCESM2PrivateKey: an SM2 private key
 * (curve sm2p256v1) as a java.security key, held as the raw 32-byte D. The same key as
 * cn.com.brivotia.jcajce.jce.provider.JCESM2PrivateKey (which it extends, so keys of the "INFOSEC"
 * provider pass both type checks); BouncyCastle 1.78's SM2 signatures and ciphers take it.
 */
package cn.com.brivotia.jce.provider;

public class JCESM2PrivateKey extends cn.com.brivotia.jcajce.jce.provider.JCESM2PrivateKey {

    private static final long serialVersionUID = 1L;

    public JCESM2PrivateKey() {
    }

    /** From the raw D, PKCS#8 PrivateKeyInfo DER or SEC1 ECPrivateKey DER. */
    public JCESM2PrivateKey(byte[] encoded) {
        setD(SM2KeyUtil.parsePrivate(encoded));
    }
}
