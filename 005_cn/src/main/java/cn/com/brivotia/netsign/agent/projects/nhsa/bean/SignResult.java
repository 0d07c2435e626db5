/*
 * Adds the signature bytes to BaseResult's return code and success flag, storing the array
 * uncopied.
 */
package cn.com.brivotia.netsign.agent.projects.nhsa.bean;

/**
 * 签名后返回的结果
 */
public class SignResult extends BaseResult {
    private byte[] signData;

    public byte[] getSignData() {
        return signData;
    }

    public void setSignData(byte[] signData) {
        this.signData = signData;
    }
}
