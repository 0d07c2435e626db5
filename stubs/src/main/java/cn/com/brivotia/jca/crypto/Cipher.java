/*
 * Stand-in for the maker's cn.com.brivotia.jca.crypto.Cipher (the maker's copy of the JCA API): a
 * javax.crypto.Cipher from the named provider.
 */
package cn.com.brivotia.jca.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Cipher {

    public static final int ENCRYPT_MODE = javax.crypto.Cipher.ENCRYPT_MODE;
    public static final int DECRYPT_MODE = javax.crypto.Cipher.DECRYPT_MODE;

    private final javax.crypto.Cipher c;

    private Cipher(javax.crypto.Cipher c) {
        this.c = c;
    }

    public static Cipher getInstance(String transformation, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        return new Cipher(javax.crypto.Cipher.getInstance(transformation, provider));
    }

    public void init(int opmode, Key key) throws InvalidKeyException {
        c.init(opmode, key);
    }

    public void init(int opmode, Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        c.init(opmode, key, params);
    }

    public byte[] doFinal(byte[] input) throws IllegalBlockSizeException, BadPaddingException {
        return c.doFinal(input);
    }

    public byte[] doFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
        return c.doFinal(input, offset, len);
    }
}
