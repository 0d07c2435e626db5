/*
 * Stand-in for the maker's cn.com.brivotia.jce.provider.JCESM2PublicKey: an SM2 public key
 * (curve sm2p256v1) as a java.security key, held as the raw 32-byte X and Y. The same key as
 * cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey (which it extends, so keys of the "INFOSEC"
 * provider pass both type checks); BouncyCastle 1.78's SM2 signatures and ciphers take it.
 */
package cn.com.brivotia.jce.provider;

public class JCESM2PublicKey extends cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey {

    private static final long serialVersionUID = 1L;

    public JCESM2PublicKey() {
    }

    /** From SubjectPublicKeyInfo DER, 04||X||Y or X||Y. */
    public JCESM2PublicKey(byte[] encoded) {
        super(encoded);
    }

    public JCESM2PublicKey(byte[] x, byte[] y) {
        super(x, y);
    }
}
