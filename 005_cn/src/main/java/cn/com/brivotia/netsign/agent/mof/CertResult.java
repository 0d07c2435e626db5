/*
 * Result bean for certificate queries. It extends MOFResult with six string fields that describe a
 * certificate, each with a plain getter and setter, and a toString that prints them.
 */
package cn.com.brivotia.netsign.agent.mof;

public class CertResult extends MOFResult {

    private String sn;
    private String subjectdn;
    /**
     * Holds the issuer; the spelling matches the getter and setter names.
     */
    private String issure;
    /**
     * The validity bounds are plain strings, and no date format is checked here.
     */
    private String notBefore;
    private String notAfter;
    /**
     * The field name starts with a capital letter while the setter parameter is dsCert, so the
     * setter assigns through this.
     */
    private String DsCert;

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
        return DsCert;
    }

    public void setDsCert(String dsCert) {
        this.DsCert = dsCert;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("CertResult{");
        sb.append("sn='").append(sn).append('\'');
        sb.append(", subjectdn='").append(subjectdn).append('\'');
        sb.append(", issure='").append(issure).append('\'');
        sb.append(", notBefore='").append(notBefore).append('\'');
        sb.append(", notAfter='").append(notAfter).append('\'');
        sb.append(", DsCert='").append(DsCert).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
