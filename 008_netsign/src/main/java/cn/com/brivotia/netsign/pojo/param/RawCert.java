/*
 * A mutable bean carrying an X.509 certificate with a list name, bank code, raw attribute map and
 * cover flag, which also fills the Resource setters.
 */
package cn.com.brivotia.netsign.pojo.param;

import java.security.cert.X509Certificate;
import java.util.Map;

public class RawCert implements Resource{

    private boolean isCover;

    private Map attributes;

    private String listName;

    private String bankCode;

    private X509Certificate x509Cert;

    /**
     * The flag is read through isCover and written through setCover, so under bean naming the
     * property is cover.
     */
    public boolean isCover() {
        return isCover;
    }

    public void setCover(boolean cover) {
        isCover = cover;
    }

    public Map getAttributes() {
        return attributes;
    }

    /**
     * Stores the given map itself, so the caller's later changes show through.
     */
    public void setAttributes(Map attributes) {
        this.attributes = attributes;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public X509Certificate getX509Cert() {
        return x509Cert;
    }

    public void setX509Cert(X509Certificate x509Cert) {
        this.x509Cert = x509Cert;
    }
}
