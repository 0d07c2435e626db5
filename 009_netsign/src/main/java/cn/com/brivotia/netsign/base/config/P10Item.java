/*
 * Carries the settings for a certificate request: a hardware flag, key algorithm, key size,
 * subject DN, signing alias, protection password and a certificate.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;
import java.security.cert.X509Certificate;

public class P10Item implements Serializable {

    //是否使用硬体
    private boolean usedHadrware;

    //使用密钥算法，默认是RSA
    private String algId = "RSA";

    //密钥长度
    private int keySize;

    //申请者DN信息
    private String subject;

    //用于签名的别名
    private String alias;

    //证书保护口令
    private String password;

    //待定证书
    private X509Certificate cert = null;

    public P10Item() {
    }

    public boolean isUsedHardware() {
        return usedHadrware;
    }

    public void setUsedHardware(boolean aHardware) {
        this.usedHadrware = aHardware;
    }

    public void setKeySize(int aKeySize) {
        this.keySize = aKeySize;
    }

    public int getKeySize() {
        return this.keySize;
    }

    public void setSubject(String aSubject) {
        this.subject = aSubject;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setAlias(String aAlias) {
        this.alias = aAlias;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setPassword(String aPassword) {
        this.password = aPassword;
    }

    public String getPassword() {
        return this.password;
    }

    public X509Certificate getCert() {
        return cert;
    }

    public void setCert(X509Certificate cert) {
        this.cert = cert;
    }
}
