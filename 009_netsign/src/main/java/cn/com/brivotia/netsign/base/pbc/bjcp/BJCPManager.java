/*
 * Builds a single static BJCPKey from the BJCP key configuration as a chain. The base key is
 * derived from the configured value. The master key is decrypted with the base key, and the
 * working key is decrypted with the master key. loadKey must run before getKey returns anything
 * other than null, and the three private loaders must run in that order, because each one reads
 * the key the one before it stored. Exceptions from Base64 decoding or from BJCPUtil are not
 * caught here and reach the caller of loadKey.
 */
package cn.com.brivotia.netsign.base.pbc.bjcp;

import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.pbc.bjcp.BJCPKeyConfig;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class BJCPManager {
    private static BJCPKey key;
    private static byte[] tmpMasterKey;


    public static BJCPKey getKey() {
        return key;
    }
    private static void loadBaseKey() throws NoSuchAlgorithmException {
        BJCPKeyConfig config = ConfigManager.getBJCPKeyConfig();
        if(config.getBaseKey() != null){
            byte[] basekey = Base64.decode(config.getBaseKey());
            // The 20-byte SHA-1 digest encodes to 28 Base64 characters, so the stored base key is
            // those 28 ASCII bytes and not the digest itself. When the SM4 branch of BJCPUtil uses
            // it, only the first 16 bytes are taken.
            key.setBaseKey(Base64.encode(MessageDigest.getInstance("SHA1").digest(basekey)).getBytes());
        }
    }
    private static void loadMasterKey() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
        BJCPKeyConfig config = ConfigManager.getBJCPKeyConfig();
        // Called only after loadKey has seen a non-null configured master key. The Base64-decoded
        // bytes are ciphertext, which is decrypted under the base key with the base-key algorithm.
        byte[] masterkey = Base64.decode(config.getMasterKey());
        key.setMasterKey(BJCPUtil.symmDecryptECB(masterkey, key.getBaseKey(), config.getBaseKeyAlg()));
    }
    private static void loadWorkingKey() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        BJCPKeyConfig config = ConfigManager.getBJCPKeyConfig();
        byte[] workingkey = Base64.decode(config.getWorkingKey());
        // Decrypted under the master key loaded just before, using the master-key algorithm rather
        // than the base-key one.
        workingkey = BJCPUtil.symmDecryptECB(workingkey, key.getMasterKey(), config.getMasterKeyAlg());
        key.setWorkingKey(workingkey);
    }
    public static void loadKey() throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
        BJCPKeyConfig config = ConfigManager.getBJCPKeyConfig();
        // A fresh key replaces the previous one before loading starts. If a loader throws, the new
        // key remains in place with only the fields loaded so far.
        key = new BJCPKey();
        //加载基础密钥
        //基础密钥为配置值SHA1摘要的Base64编码
        loadBaseKey();
        if(config.getMasterKey() != null){
            //加载主密钥
            loadMasterKey();
            // Stops before the working key when master-key decryption yields null, which leaves
            // the working key null.
            if(key.getMasterKey() == null){//加载主密钥失败
                return;
            }
            //加载工作密钥
            if(config.getWorkingKey() != null){
                loadWorkingKey();
            }
        }
    }
}
