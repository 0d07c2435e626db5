/*
 * Adds the signature bytes to MOFResult's return code and success flag, storing the array
 * uncopied.
 */
package cn.com.brivotia.netsign.agent.mof;

/**
 * 签名结果
 */
public class MOFSignResult extends MOFResult {
    private byte[] signData;

    public byte[] getSignData() {
        return signData;
    }

    public void setSignData(byte[] signData) {
        this.signData = signData;
    }
}
