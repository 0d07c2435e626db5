/*
 * Extends the verification result with the decrypted plaintext; the setter stores the array
 * reference and the getter returns that same array, with no copy.
 */
package cn.com.brivotia.netsign.agent.projects.nhsa.bean;

/**
 * 解密后的数据
 */
public class DecryptResult extends VerifyResult {
    
    /**
     * 解密后的数据
     */
    private byte[] plainData;

    public byte[] getPlainData() {
        return plainData;
    }

    public void setPlainData(byte[] plainData) {
        this.plainData = plainData;
    }
}
