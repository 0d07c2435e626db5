/*
 * Carries the id of one certificate; the no-argument constructor leaves it null until setCertId.
 */
package cn.com.brivotia.netsign.agent.mof;

/**
 * Names a certificate by its id.
 */
public class CertParams {
    private String certId;

    public CertParams() {
    }

    public CertParams(String certId) {
        this.certId = certId;
    }

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }
}
