/*
 * Extends VerifyResult with the original content bytes; the getter and setter share one array
 * reference.
 */
package cn.com.brivotia.netsign.agent.projects.nhsa.bean;

/**
 * 验证带原文签名后返回的结果：证书信息和签名中的原文
 */
public class AttachVerifyResult extends VerifyResult {
    private byte[] plain;

    public byte[] getPlain() {
        return plain;
    }

    public void setPlain(byte[] plain) {
        this.plain = plain;
    }
}
