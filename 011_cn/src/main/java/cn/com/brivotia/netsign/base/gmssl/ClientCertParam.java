/*
 * Holds the settings for the client certificate used in the SSL handshake: where the PFX keystore
 * is, the password that opens it, and the keystore type and key manager factory algorithm with a
 * provider for each. SecuritySSLParam fills it from its factories or builder and reads it in
 * verifyParams, which loads the keystore from the path with the password.
 */
package cn.com.brivotia.netsign.base.gmssl;

public class ClientCertParam {

    /**
     * default SunX509
     */
    private String keyManagerFactoryAlg = "SunX509";
    /**
     * default null
     */
    private String keyManagerFactoryProvider;
/**
     * default PKCS12
     */
    private String keyStoreType = "PKCS12";
    /**
     * default null
     */
    private String keyStoreProvider;

    /**
     * 用户证书，PFX格式
     */
    private String clientCertPath;
    /**
     * 证书使用密码
     */
    private String code;


    public String getKeyManagerFactoryAlg() {
        return keyManagerFactoryAlg;
    }

    public void setKeyManagerFactoryAlg(String keyManagerFactoryAlg) {
        this.keyManagerFactoryAlg = keyManagerFactoryAlg;
    }

    public String getKeyStoreType() {
        return keyStoreType;
    }

    /**
     * A null type is allowed: verifyParams then loads the keystore as PKCS12, and the
     * ResourceBundle factory never stores null here.
     */
    public void setKeyStoreType(String keyStoreType) {
        this.keyStoreType = keyStoreType;
    }

    public String getClientCertPath() {
        return clientCertPath;
    }

    public void setClientCertPath(String clientCertPath) {
        this.clientCertPath = clientCertPath;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getKeyManagerFactoryProvider() {
        return keyManagerFactoryProvider;
    }

    public void setKeyManagerFactoryProvider(String keyManagerFactoryProvider) {
        this.keyManagerFactoryProvider = keyManagerFactoryProvider;
    }

    public String getKeyStoreProvider() {
        return keyStoreProvider;
    }

    public void setKeyStoreProvider(String keyStoreProvider) {
        this.keyStoreProvider = keyStoreProvider;
    }
}
