/*
 * Stand-in for the maker's cn.com.brivotia.jce.provider.JDKKeyFactory: builds a public key from
 * SubjectPublicKeyInfo DER through BouncyCastle 1.78 (SM2 and RSA keys come back as the "INFOSEC"
 * key types).
 */
package cn.com.brivotia.jce.provider;

import java.io.IOException;
import java.security.PublicKey;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public abstract class JDKKeyFactory {

    public static PublicKey createPublicKeyFromDERStream(byte[] in) throws IOException {
        // the key converters are registered when the BouncyCastle provider instance is set up
        if (InfosecProvider.BC == null) {
            throw new IOException("no BouncyCastle provider");
        }
        PublicKey k = BouncyCastleProvider.getPublicKey(SubjectPublicKeyInfo.getInstance(in));
        if (k == null) {
            throw new IOException("algorithm identifier in key not recognised");
        }
        return SM2KeyUtil.toInfosec(k);
    }
}
