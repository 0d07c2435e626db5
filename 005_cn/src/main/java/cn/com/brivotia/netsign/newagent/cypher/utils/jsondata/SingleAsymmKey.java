/*
 * Mutable holder pairing a key label with a cert string and a certDN string; each field stays null
 * until its own setter is called.
 */
package cn.com.brivotia.netsign.newagent.cypher.utils.jsondata;

public class SingleAsymmKey {
    private String keyLabel;
    private String cert;
    private String certDN;

    public String getKeyLabel() {
        return keyLabel;
    }

    public void setKeyLabel(String keyLabel) {
        this.keyLabel = keyLabel;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getCertDN() {
        return certDN;
    }

    public void setCertDN(String certDN) {
        this.certDN = certDN;
    }

}
