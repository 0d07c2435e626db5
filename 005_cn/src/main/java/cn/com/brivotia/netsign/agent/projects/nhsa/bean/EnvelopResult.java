/*
 * Result holder built on BaseResult for enveloped output bytes; the array is stored and returned
 * by reference, without copying or checks.
 */
package cn.com.brivotia.netsign.agent.projects.nhsa.bean;

/**
 * 电子封装后的数据
 */
public class EnvelopResult extends BaseResult {
    
    /**
     * 电子封装后的数据
     */
    private byte[] envelopData;

    public byte[] getEnvelopData() {
        return envelopData;
    }

    public void setEnvelopData(byte[] envelopData) {
        this.envelopData = envelopData;
    }
}
