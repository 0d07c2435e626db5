/*
 * Result of a signature check that carries the signer certificate's details as strings: serial
 * number, subject DN, issuer DN, validity start and end, and the certificate in Base64. Each
 * getter and setter passes its value through unchanged, with no parsing or checks, so the format
 * of dates and DNs is whatever the caller sets.
 */
package cn.com.brivotia.netsign.agent.projects.nhsa.bean;

/**
 * 验证签名后返回的结果
 */
public class VerifyResult extends BaseResult {
    
    /**
     * 证书序列号
     */
    private String sn;
    
    /**
     * 证书主题项DN
     */
    private String subjectdn;
    
    /**
     * 证书颁发者DN
     */
    private String issure;
    
    /**
     * 证书生效时间
     */
    private String notBefore;
    
    /**
     * 证书失效时间
     */
    private String notAfter;
    
    /**
     * 签名证书（base64编码）
     */
    private String dsCert;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSubjectdn() {
        return subjectdn;
    }

    public void setSubjectdn(String subjectdn) {
        this.subjectdn = subjectdn;
    }

    public String getIssure() {
        return issure;
    }

    public void setIssure(String issure) {
        this.issure = issure;
    }

    public String getNotBefore() {
        return notBefore;
    }

    /**
     * Kept as a plain string, so no date parsing or range check happens here.
     */
    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    public String getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    public String getDsCert() {
        return dsCert;
    }

    /**
     * Stores the Base64 text as given; nothing here decodes or validates it.
     */
    public void setDsCert(String dsCert) {
        this.dsCert = dsCert;
    }
    
}
