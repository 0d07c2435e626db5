/*
 * Splits a server-supplied random-number block into its parts and exposes them as raw bytes, hex
 * or Base64. parse must run before any getter. When the flag byte is not 1, the first part is kept
 * as the plain random value instead of a cipher.
 */
package cn.com.brivotia.netsign.agent.service;

import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;

public class SecurityRandom {
    private byte[] randomData;
    private byte[] envelopeRan;
    private byte[] cipherRan;

    private byte isCipher;

    /**
     * The layout is one flag byte, a 4-byte length and that many cipher bytes, then a 4-byte
     * length and that many envelope bytes; for example, lengths 16 and 32 need 1+4+16+4+32 = 57
     * bytes.
     */
    public void parse(byte[] ranText){
        isCipher = ranText[0];
        //解析随机数密文
        byte[] lengthBs = new byte[4];
        System.arraycopy(ranText, 1, lengthBs, 0, 4);
        int length = Utils.generateInt(lengthBs);
        cipherRan = new byte[length];
        System.arraycopy(ranText, 5, cipherRan, 0, cipherRan.length);

        //解析随机数信封
        lengthBs = new byte[4];
        System.arraycopy(ranText, 5+cipherRan.length, lengthBs, 0, 4);
        length = Utils.generateInt(lengthBs);
        envelopeRan = new byte[length];
        System.arraycopy(ranText, 9+cipherRan.length, envelopeRan, 0, envelopeRan.length);

        if(!isCipher()){
            randomData = cipherRan;
            cipherRan = null;
        }
    }

    public boolean isCipher(){
        return isCipher==1;
    }

    /**
     * 获取随机数
     */
    public byte[] getRandom(){
        return randomData;
    }

    public String getHexRandom(){
        return Utils.toHexString(randomData);
    }

    /**
     * 获取随机数密文
     */
    public byte[] getRandomCipher(){
        return cipherRan;
    }

    /**
     * 获取随机数信封
     */
    public byte[] getRandomEnvelope(){
        return envelopeRan;
    }

    /**
     * 获取Base64编码后的密文
     */
    public String getRandomCipherB64(){
        return Base64.encode(cipherRan);
    }

    /**
     * 获取Base64编码后的信封
     */
    public String getRandomEnvelopeB64(){
        return Base64.encode(envelopeRan);
    }
}
