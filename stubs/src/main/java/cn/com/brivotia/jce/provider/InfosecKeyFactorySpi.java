/*
 * Helper of the stand-in for the maker's "INFOSEC" provider (not a maker class): its RSA and
 * EC/SM2 key factories. BouncyCastle 1.78 does the work; keys come back as JCERSAPublicKey,
 * JCESM2PublicKey and JCESM2PrivateKey.
 */
package cn.com.brivotia.jce.provider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public abstract class InfosecKeyFactorySpi extends KeyFactorySpi {

    private final KeyFactory bc;

    InfosecKeyFactorySpi(String algorithm) {
        try {
            bc = KeyFactory.getInstance(algorithm, InfosecProvider.BC);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        return SM2KeyUtil.toInfosec(bc.generatePublic(keySpec));
    }

    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        return SM2KeyUtil.toInfosec(bc.generatePrivate(keySpec));
    }

    protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
        return bc.getKeySpec(key, keySpec);
    }

    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        Key k = bc.translateKey(key);
        if (k instanceof PublicKey) {
            return SM2KeyUtil.toInfosec((PublicKey) k);
        }
        if (k instanceof PrivateKey) {
            return SM2KeyUtil.toInfosec((PrivateKey) k);
        }
        return k;
    }

    /** KeyFactory "RSA" of the "INFOSEC" provider. */
    public static final class RSA extends InfosecKeyFactorySpi {
        public RSA() {
            super("RSA");
        }
    }

    /** KeyFactory "EC" / "SM2" of the "INFOSEC" provider. */
    public static final class EC extends InfosecKeyFactorySpi {
        public EC() {
            super("EC");
        }
    }
}
