/*
 * Stand-in for the maker's cn.com.brivotia.oscca.sm2.SM2PublicKey: an SM2 public key (curve
 * sm2p256v1) held as the raw 32-byte X and Y; reads SubjectPublicKeyInfo DER, 04||X||Y or X||Y,
 * writes SubjectPublicKeyInfo (getEncoded) or 04||X||Y (getEncoded4ex). The same key as
 * cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey (a java.security EC key), which it extends.
 */
package cn.com.brivotia.oscca.sm2;

import cn.com.brivotia.jce.provider.SM2KeyUtil;

public class SM2PublicKey extends cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey {

    private static final long serialVersionUID = 1L;

    public SM2PublicKey() {
    }

    /** From SubjectPublicKeyInfo DER, 04||X||Y or X||Y. */
    public SM2PublicKey(byte[] encoded) {
        super(encoded);
    }

    /** 04||X||Y. */
    public byte[] getEncoded4ex() {
        return SM2KeyUtil.uncompressed(getX(), getY());
    }
}
