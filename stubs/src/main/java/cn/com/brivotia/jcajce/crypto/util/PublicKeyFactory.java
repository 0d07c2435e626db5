/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.crypto.util.PublicKeyFactory: key parameters from
 * SubjectPublicKeyInfo DER through BouncyCastle 1.78's PublicKeyFactory; RSA keys come back as this
 * package family's RSAKeyParameters.
 */
package cn.com.brivotia.jcajce.crypto.util;

import java.io.IOException;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

import cn.com.brivotia.jcajce.crypto.params.RSAKeyParameters;

public class PublicKeyFactory {

    public static AsymmetricKeyParameter createKey(byte[] keyInfoData) throws IOException {
        AsymmetricKeyParameter k = org.bouncycastle.crypto.util.PublicKeyFactory.createKey(keyInfoData);
        if (k instanceof org.bouncycastle.crypto.params.RSAKeyParameters) {
            org.bouncycastle.crypto.params.RSAKeyParameters r = (org.bouncycastle.crypto.params.RSAKeyParameters) k;
            return new RSAKeyParameters(r.isPrivate(), r.getModulus(), r.getExponent());
        }
        return k;
    }
}
