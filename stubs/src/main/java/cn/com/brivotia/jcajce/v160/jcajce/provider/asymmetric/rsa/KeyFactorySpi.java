/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.v160.jcajce.provider.asymmetric.rsa.KeyFactorySpi
 * (BouncyCastle 1.60-style API): RSA private keys from PKCS#8, BouncyCastle 1.78's RSA KeyFactorySpi.
 */
package cn.com.brivotia.jcajce.v160.jcajce.provider.asymmetric.rsa;

import java.io.IOException;
import java.security.PrivateKey;

import cn.com.brivotia.jcajce.v160.asn1.pkcs.PrivateKeyInfo;

public class KeyFactorySpi {

    private final org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyFactorySpi spi =
            new org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyFactorySpi();

    public PrivateKey generatePrivate(PrivateKeyInfo keyInfo) throws IOException {
        return spi.generatePrivate(keyInfo.getBCInfo());
    }
}
