/*
 * Adds the digest bytes to MOFResult's return code and success flag, storing the array uncopied.
 */
package cn.com.brivotia.netsign.agent.mof;

/**
 * 摘要结果
 */
public class MOFDigestResult extends MOFResult {
    private byte[] digest;

    public byte[] getDigest() {
        return digest;
    }

    public void setDigest(byte[] digest) {
        this.digest = digest;
    }
}
