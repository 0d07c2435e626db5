/*
 * Holds the settings for the certificate that the SSL client trusts: its path, the alias for its
 * keystore entry, and the trust manager factory algorithm, keystore type and the providers for
 * each. SecuritySSLParam creates and fills it, and verifyParams reads the path, loading the file
 * or classpath: resource and parsing it as an X.509 certificate.
 */
package cn.com.brivotia.netsign.base.gmssl;

public class TrustCertParam {
    private String x509Provider;
    private String trustCertPath;
    /**
     * default: PKIX
     */
    private String trustManagerFactoryAlg = "PKIX";
    /**
     * default: null
     */
    private String trustManagerFactoryProvider;
    /**
     * default: PKCS12
     */
    private String keyStoreType = "PKCS12";
    /**
     * default: null
     */
    private String keyStoreProvider;
    /**
     * default: my-ca
     */
    private String entryAlias = "my-ca";

    public TrustCertParam() {
    }



    public String getTrustCertPath() {
        return trustCertPath;
    }

    /**
     * A value starting with classpath: is looked up through the class loader; other non-empty
     * values are opened as files; null or empty skips the check in verifyParams.
     */
    public void setTrustCertPath(String trustCertPath) {
        this.trustCertPath = trustCertPath;
    }

    public String getTrustManagerFactoryAlg() {
        return trustManagerFactoryAlg;
    }

    public void setTrustManagerFactoryAlg(String trustManagerFactoryAlg) {
        this.trustManagerFactoryAlg = trustManagerFactoryAlg;
    }

    public String getTrustManagerFactoryProvider() {
        return trustManagerFactoryProvider;
    }

    public void setTrustManagerFactoryProvider(String trustManagerFactoryProvider) {
        this.trustManagerFactoryProvider = trustManagerFactoryProvider;
    }

    public String getKeyStoreType() {
        return keyStoreType;
    }

    public void setKeyStoreType(String keyStoreType) {
        this.keyStoreType = keyStoreType;
    }

    public String getKeyStoreProvider() {
        return keyStoreProvider;
    }

    public void setKeyStoreProvider(String keyStoreProvider) {
        this.keyStoreProvider = keyStoreProvider;
    }

    public String getEntryAlias() {
        return entryAlias;
    }

    public void setEntryAlias(String entryAlias) {
        this.entryAlias = entryAlias;
    }

    public String getX509Provider() {
        return x509Provider;
    }

    public void setX509Provider(String x509Provider) {
        this.x509Provider = x509Provider;
    }
}
