/*
 * Symmetric ECB encryption and decryption used to unwrap the BJCP key chain. An algorithm name
 * equal to "SM4" in any case goes to the SM4 class, with the key first cut to exactly 16 bytes by
 * formatSymmKey. Any other name goes to a JCE Cipher from the "INFOSEC" provider, and the raw key
 * bytes are wrapped in a SecretKeySpec with no length adjustment. Encryption and decryption follow
 * the same branch rules, so they pair up for the same name and key.
 */
package cn.com.brivotia.netsign.base.pbc.bjcp;

import cn.com.brivotia.oscca.encryption.SM4;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class BJCPUtil {

    public static byte[] symmEncryptECB(byte[] plain,byte[] key,String alg) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        if (!alg.toUpperCase().equals("SM4")){
            // The name is used both as the Cipher transformation and as the key algorithm, so it
            // must be accepted in both places. Mode and padding come from that string or from the
            // provider's defaults.
            Cipher c =  Cipher.getInstance(alg, "INFOSEC");
            SecretKey basekey = new SecretKeySpec(key,alg);
            c.init(Cipher.ENCRYPT_MODE,basekey);
            return c.doFinal(plain);
        }else {
            return SM4.sm4_ecb_encrypt(plain,formatSymmKey(key,alg));
        }

    }

    public static byte[] symmDecryptECB(byte[] enced,byte[] key,String alg) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        if (!alg.toUpperCase().equals("SM4")){
            // Uses the same transformation and key handling as encryption, so data encrypted by
            // symmEncryptECB with the same name and key decrypts here.
            Cipher c =  Cipher.getInstance(alg, "INFOSEC");
            SecretKey basekey = new SecretKeySpec(key,alg);
            c.init(Cipher.DECRYPT_MODE,basekey);
            return c.doFinal(enced);
        }else {
            return SM4.sm4_ecb_decrypt(enced,formatSymmKey(key,alg));
        }

    }
    /**
     * formatSymmKey matches "SM4" regardless of case, as its callers do; other names are
     * compared with exact case.
     */
    private static byte[] formatSymmKey(byte[] key, String alg) {
        byte[] keydata = null;
        // For a 16-byte key, the first 8 bytes are repeated to fill 24. For example, key bytes
        // 0..15 become 0..15 followed by 0..7. Keys longer than 24 bytes are truncated.
        if (alg.equals("3DES")) {
            keydata = new byte[24];
            if (key.length >= 24) {
                System.arraycopy(key, 0, keydata, 0, 24);
            } else if (key.length >= 16) {
                System.arraycopy(key, 0, keydata, 0, 16);
                System.arraycopy(key, 0, keydata, 16, 8);
            } else {
                throw new SecurityException("wrong key size for 3DES:"
                        + key.length);
            }
        } else if (alg.toUpperCase().equals("SM4")) {
            keydata = new byte[16];
            // Longer keys are truncated. The 28-byte base key from BJCPManager, for example, uses
            // bytes 0..15.
            if (key.length < 16) {
                throw new SecurityException("wrong key size for SM4:"
                        + key.length);
            } else {
                System.arraycopy(key, 0, keydata, 0, 16);
            }
        } else {
            // Other names get the caller's array itself, not a copy or a resized key.
            keydata = key;
        }
        return keydata;
    }
}
