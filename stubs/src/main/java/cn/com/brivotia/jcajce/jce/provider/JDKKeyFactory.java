/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.jce.provider.JDKKeyFactory: RSA public keys from
 * a SubjectPublicKeyInfo, through BouncyCastle 1.78 (the key comes back as JCERSAPublicKey).
 */
package cn.com.brivotia.jcajce.jce.provider;

import java.io.IOException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import cn.com.brivotia.jcajce.asn1.x509.SubjectPublicKeyInfo;

public abstract class JDKKeyFactory {

    public static class RSA {

        /** The RSA key; InvalidKeySpecException when the info cannot be read or holds no RSA key. */
        public static PublicKey createPublicKeyFromPublicKeyInfo(SubjectPublicKeyInfo info)
                throws InvalidKeySpecException {
            PublicKey k;
            try {
                k = cn.com.brivotia.jce.provider.JDKKeyFactory.createPublicKeyFromDERStream(info.getEncoded());
            } catch (IOException e) {
                throw new InvalidKeySpecException(e.getMessage());
            }
            if (!(k instanceof java.security.interfaces.RSAPublicKey)) {
                throw new InvalidKeySpecException("not an RSA public key: " + k.getAlgorithm());
            }
            return k;
        }
    }
}
