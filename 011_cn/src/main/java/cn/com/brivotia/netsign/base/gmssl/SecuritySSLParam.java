/*
 * Collects the settings for an SSL connection (provider, protocol, cipher suites, a client
 * certificate and a trusted certificate) and checks them once when an instance is made. Three
 * static factories (parameter objects, plain strings, or a ResourceBundle read through the ssl.*
 * keys) and a Builder all end in verifyParams. verifyParams parses the trust certificate and loads
 * the client PFX keystore, from a file or a classpath: resource, and throws NetSignAgentException
 * on the first failure. Instances come only from these factories and the builder, since both
 * constructors are private, and outside code then reads the values through getters.
 */
package cn.com.brivotia.netsign.base.gmssl;

import cn.com.brivotia.jca.security.KeyStore;
import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.util.DataUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ResourceBundle;

public class SecuritySSLParam {

    /**
     * Resource configuration parameters
     * default TLSv1.2
     */
    public static final String DEFAULT_PROTOCOL = "TLSv1.2";
    public static final String USE_SSL = "useSSL";

    /*
    Use resources to pass parameters
   ssl.provider                           -- ssl provider , default: null
   ssl.protocol                           -- ssl secure protocol，default: TLSv1.2
   ssl.cipherSuites                       -- CipherSuites, comma separated，default: NULL

   -------------Configure ssl client ---------
   ssl.client.cert                        -- Configure ssl client certificate xxx.pfx
   ssl.client.code                        -- Operation code of xxx.pfx
   ssl.client.keyManager.alg              -- KeyManagerFactory algorithm，default: "SunX509"
   ssl.client.keyManager.provider         -- KeyManagerFactory provider，default: null
   ssl.client.keyStore.type               -- Type of KeyStore, 证书存储类型，default: PKCS12
   ssl.client.keyStore.provider           -- KeyStore provider，default: null


   -------------Trust ssl server certificate---------
   ssl.trust.cert                         --  Certificate path
   ssl.trust.alias                        -- alias of certificate，default: my-ca
   ssl.trust.trustManager.alg             -- Passed to TrustManagerFactory，default: 'PKIX'
   ssl.trust.trustManager.provider        -- TrustManagerFactory provider，default: none
   ssl.trust.keyStore.type                -- Trusted certificate storage type, 默认:PKCS12
   ssl.trust.keyStore.provider            -- KeyStore provider，default: none
   ssl.trust.X509.provider                -- X509 provider, default: none
*/
    public static final String SSL_PREFIX = "ssl.";
    /**
     * Each key is the prefix joined with a suffix, so SSL_CLIENT_CERT is ssl.client.cert and
     * SSL_TRUST_ALIAS is ssl.trust.alias; these are the names the ResourceBundle factory looks up.
     */
    public static final String SSL_PROVIDER = SSL_PREFIX + "provider";
    public static final String SSL_PROTOCOL = SSL_PREFIX + "protocol";
    public static final String SSL_CIPHER_SUITES = SSL_PREFIX + "cipherSuites";

    public static final String SSL_CLIENT = SSL_PREFIX + "client.";
    public static final String SSL_CLIENT_CODE = SSL_CLIENT + "code";
    public static final String SSL_CLIENT_CERT = SSL_CLIENT + "cert";
    public static final String SSL_CLIENT_KEY_MANAGER_ALG = SSL_CLIENT + "keyManager.alg";
    public static final String SSL_CLIENT_KEY_MANAGER_PROVIDER = SSL_CLIENT + "keyManager.provider";
    public static final String SSL_CLIENT_KEY_STORE_TYPE = SSL_CLIENT + "keyStore.type";
    public static final String SSL_CLIENT_KEY_STORE_PROVIDER = SSL_CLIENT + "keyStore.provider";

    public static final String SSL_TRUST = SSL_PREFIX + "trust.";
    public static final String SSL_TRUST_CERT = SSL_TRUST + "cert";
    public static final String SSL_TRUST_ALIAS = SSL_TRUST + "alias";
    public static final String SSL_TRUST_MANAGER_ALG = SSL_TRUST + "trustManager.alg";
    public static final String SSL_TRUST_MANAGER_PROVIDER = SSL_TRUST + "trustManager.provider";
    public static final String SSL_TRUST_KEY_STORE_TYPE = SSL_TRUST + "keyStore.type";
    public static final String SSL_TRUST_KEY_STORE_PROVIDER = SSL_TRUST + "keyStore.provider";
    public static final String SSL_TRUST_X509_PROVIDER = SSL_TRUST + "X509.provider";

    /**
     * sslProvider and cipherSuites are stored as given; verifyParams checks neither of them, only
     * the two certificates and the protocol.
     */
    private String sslProvider;
    private String protocol;
    private String[] cipherSuites;
    private TrustCertParam trustCertParam;
    private ClientCertParam clientCertParam;

    /**
     * Used by all three factories; a null protocol is replaced by TLSv1.2 here, then every
     * parameter is checked before the object is returned, so a failed check leaves no instance
     * behind.
     */
    private SecuritySSLParam(String sslProvider,
                             String protocol, String[] cipherSuites, ClientCertParam clientCertParam,
                             TrustCertParam trustCertParam) throws NetSignAgentException {
        this.sslProvider = sslProvider;
        this.protocol = protocol != null ? protocol : DEFAULT_PROTOCOL;
        this.cipherSuites = cipherSuites;
        this.clientCertParam = clientCertParam;
        this.trustCertParam = trustCertParam;
        verifyParams();
    }

    /**
     * Used only by the Builder, which then sets fields directly; unlike the other constructor it
     * runs no check, so build must call verifyParams itself.
     */
    private SecuritySSLParam() {
        this.protocol = DEFAULT_PROTOCOL;
    }

    /**
     * Runs three checks in order: the trust certificate if it has a non-empty path, then the
     * client keystore if it has a non-empty path, then the protocol. Each failure is logged and
     * thrown as NetSignAgentException, so the first failing check hides later ones; for example a
     * missing trust file is reported even if the protocol is empty too.
     */
    private void verifyParams() throws NetSignAgentException {
        if (trustCertParam != null &&
                DataUtils.isNotEmpty(trustCertParam.getTrustCertPath())) {
            // The stream is opened inside the try and closed in the finally below whatever the
            // outcome; an error while closing is ignored so it cannot replace the exception being
            // thrown.
            InputStream in = null;
            try {
                if (trustCertParam.getTrustCertPath().startsWith(
                        "classpath:")) {
                    // getResource returns null for a missing resource, so url.openStream() throws and
                    // the generic catch reports it, not the FileNotFoundException branch.
                    URL url = this.getClass().getClassLoader().getResource(
                            trustCertParam.getTrustCertPath().substring("classpath:".length()));
                    in = url.openStream();
                } else {
                    in = new FileInputStream(trustCertParam.getTrustCertPath());
                }
                // Reads the whole stream; available() does not give the size of a resource in a jar.
                byte[] trustCertByte = in.readAllBytes();
                X509Certificate x509Cert = NetSignAgent.generateCertificate(trustCertByte);
                x509Cert.getSubjectDN().getName();
            } catch (FileNotFoundException fileNotFoundException) {
                // A FileNotFoundException, as FileInputStream throws for a plain path that cannot
                // be opened, is reported with the configured path rather than the exception
                // message.
                ConsoleLogger.logException(fileNotFoundException);
                throw new NetSignAgentException(
                        "SecuritySSLParam verify [Parse ProtocolTrustCert] failed, Can not found cert file: " +
                                trustCertParam.getTrustCertPath());
            } catch (Exception e) {
                // Any other failure, including a certificate that NetSignAgent.generateCertificate
                // cannot parse, is rewrapped with the original message; the original exception
                // itself is only logged here.
                ConsoleLogger.logException(e);
                throw new NetSignAgentException("SecuritySSLParam verify [Parse ProtocolTrustCert] Failed: " + e.getMessage());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                }
            }
        }

        // Client check: a param whose path is null or empty is skipped entirely, even if other
        // client fields were set; for example the ResourceBundle factory creates a param when only
        // ssl.client.keyStore.type is given, and that param passes here untouched.
        if (clientCertParam != null &&
                DataUtils.isNotEmpty(clientCertParam.getClientCertPath())) {
            // The password is required only when a path is set, and is checked before any keystore
            // or stream is created, so a null password fails fast with its own message. An empty
            // password passes this test.
            if (clientCertParam.getCode() == null) {
                throw new NetSignAgentException("SecuritySSLParam [ClientCertParam] verify failed: Password is null");
            }
            InputStream inputStream = null;
            try {
                // Loads with the configured keyStoreType and keyStoreProvider, falling back to
                // PKCS12 from the INFOSEC provider when they are not set.
                KeyStore keyStore = KeyStore.getInstance(
                        clientCertParam.getKeyStoreType() != null ? clientCertParam.getKeyStoreType() : "PKCS12",
                        clientCertParam.getKeyStoreProvider() != null ? clientCertParam.getKeyStoreProvider() : "INFOSEC");
                // Same path rule as the trust certificate: classpath: names a class loader
                // resource, anything else is a file path; a missing resource makes openStream fail
                // and is reported by the catch below.
                if (clientCertParam.getClientCertPath().startsWith("classpath:")) {
                    URL url = this.getClass().getClassLoader().getResource(
                            clientCertParam.getClientCertPath().substring("classpath:".length()));
                    inputStream = url.openStream();
                } else {
                    inputStream = new FileInputStream(clientCertParam.getClientCertPath());
                }
                // The password is turned into a char array for the load; any exception from
                // getInstance, opening the stream or load is logged and rethrown with the PFX
                // failure message. The loaded keystore serves only as a check and is not kept.
                keyStore.load(inputStream, clientCertParam.getCode().toCharArray());
            } catch (Exception e) {
                ConsoleLogger.logException(e);
                throw new NetSignAgentException(
                        "SecuritySSLParam[ClientCertParam] verify [Parse ProtocolClientCert (PFX)] Failed:" + e.getMessage());
            } finally {
                // Closed here whether loading succeeded or failed; close errors are ignored.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }

        }
        // Runs last, so certificate errors are reported first. The constructor turns null into
        // TLSv1.2, so on that path this catches an empty string, such as an empty ssl.protocol
        // value in a bundle; on the builder path it also catches null passed to setProtocol.
        if (protocol == null || protocol.isEmpty()) {
            throw new NetSignAgentException("SecuritySSLParam verify failed: protocol is null");
        }

    }

    /**
     * @param sslProvider      default: null
     * @param protocol         default: TLSv1.2
     * @param cipherSuites     TLSv1.2 -> ["TLS_RSA_WITH_AES_128_CBC_SHA"] ...
     * @param clientCertParam  SSL handshake client certificate parameter
     * @param trustCertParam   Trusted certificate parameters
     */
    public static SecuritySSLParam createSecuritySSLParam(String sslProvider, String protocol, String[] cipherSuites,
                                                          ClientCertParam clientCertParam, TrustCertParam trustCertParam) throws NetSignAgentException {
        // Passes the objects on as given; they are not copied, so later changes through the
        // caller's references reach this instance without being checked again.
        return new SecuritySSLParam(sslProvider, protocol, cipherSuites,clientCertParam, trustCertParam);
    }

    /**
     * @param sslProvider default: null
     * @param protocol    default: TLSv1.2
     * @param cipherSuites
     * @param clientCert  null: no client certificate
     * @param certCode    client certificate code
     * @param trustCert   null: no trust certificate
     */
    public static SecuritySSLParam createSecuritySSLParam(String sslProvider, String protocol, String[] cipherSuites,
                                                          String clientCert, String certCode, String trustCert) throws NetSignAgentException {
        // A client param is made only when both clientCert and certCode are non-null, so a
        // certificate with a null code is dropped rather than rejected. The trust param keeps the
        // TrustCertParam defaults: alias my-ca, PKIX and PKCS12.
        ClientCertParam clientCertParam = null;
        TrustCertParam trustCertParam = null;
        if (clientCert != null && certCode != null) {
            clientCertParam = new ClientCertParam();
            clientCertParam.setClientCertPath(clientCert);
            clientCertParam.setCode(certCode);
        }
        if (trustCert != null) {
            trustCertParam = new TrustCertParam();
            trustCertParam.setTrustCertPath(trustCert);
        }
        return new SecuritySSLParam(sslProvider, protocol, cipherSuites, clientCertParam,trustCertParam);
    }

    /**
     * Reads every ssl.* key through getResourceValue, so a missing key, or a null bundle, yields
     * the default instead of an exception; with a null bundle the result has protocol TLSv1.2 and
     * no client or trust param.
     */
    public static SecuritySSLParam createSecuritySSLParam(ResourceBundle resBundle) throws NetSignAgentException {
        String sslProvider = getResourceValue(resBundle, SSL_PROVIDER, null);
        String protocol = getResourceValue(resBundle, SSL_PROTOCOL, DEFAULT_PROTOCOL);
        String cipherSuitesStr = getResourceValue(resBundle, SSL_CIPHER_SUITES, null);
        String[] cipherSuites = null;
        // The list is split on commas without trimming, so a value of A, B gives the two entries A
        // and ' B' with its leading space.
        if (cipherSuitesStr != null) {
            cipherSuites = cipherSuitesStr.split(",");
        }

        ClientCertParam clientCertParam = null;
        TrustCertParam trustCertParam = null;

        String clientCert = getResourceValue(resBundle, SSL_CLIENT_CERT, null);
        String clientKey = getResourceValue(resBundle, SSL_CLIENT_CODE, null);
        String clientKeyManagerFactoryAlg = getResourceValue(resBundle,
                SSL_CLIENT_KEY_MANAGER_ALG, null);
        String clientKeyManagerFactoryProvider = getResourceValue(resBundle,
                SSL_CLIENT_KEY_MANAGER_PROVIDER, null);
        String clientKeyStoreType = getResourceValue(resBundle, SSL_CLIENT_KEY_STORE_TYPE, null);
        String clientKeyStoreProvider = getResourceValue(resBundle, SSL_CLIENT_KEY_STORE_PROVIDER, null);

        // A client param is created as soon as any one of the six client keys is present, not only
        // the certificate path; verifyParams then skips it if the path is missing.
        if(clientCert != null || clientKey != null || clientKeyManagerFactoryAlg != null ||
                clientKeyManagerFactoryProvider != null || clientKeyStoreType != null ||
                clientKeyStoreProvider != null) {
            clientCertParam = new ClientCertParam();
            clientCertParam.setClientCertPath(clientCert);
            clientCertParam.setCode(clientKey);
            // The setters would overwrite the field initializers with null, so the defaults
            // SunX509 and PKCS12 are reapplied here when the key is absent; the two providers stay
            // null.
            clientCertParam.setKeyManagerFactoryAlg(clientKeyManagerFactoryAlg == null ?
                    "SunX509" : clientKeyManagerFactoryAlg);
            clientCertParam.setKeyManagerFactoryProvider(clientKeyManagerFactoryProvider);
            clientCertParam.setKeyStoreType(clientKeyStoreType == null ?
                    "PKCS12" : clientKeyStoreType);
            clientCertParam.setKeyStoreProvider(clientKeyStoreProvider);
        }

        String trustCert = getResourceValue(resBundle, SSL_TRUST_CERT, null);
        String trustAlias = getResourceValue(resBundle, SSL_TRUST_ALIAS, null);
        String trustManagerFactoryAlg = getResourceValue(resBundle,
                SSL_TRUST_MANAGER_ALG, null);
        String trustManagerFactoryProvider = getResourceValue(resBundle,
                SSL_TRUST_MANAGER_PROVIDER, null);
        String trustKeyStoreType = getResourceValue(resBundle, SSL_TRUST_KEY_STORE_TYPE, null);
        String trustKeyStoreProvider = getResourceValue(resBundle, SSL_TRUST_KEY_STORE_PROVIDER, null);
        String trustX509Provider = getResourceValue(resBundle, SSL_TRUST_X509_PROVIDER, null);
        // Same rule for the trust side: any of the seven trust keys creates the param, and alias
        // my-ca, algorithm PKIX and type PKCS12 are filled in when absent.
        if(trustCert != null || trustAlias != null || trustKeyStoreProvider != null ||
                trustManagerFactoryAlg != null || trustKeyStoreType != null ||
                trustManagerFactoryProvider != null || trustX509Provider != null) {
            trustCertParam = new TrustCertParam();
            trustCertParam.setTrustCertPath(trustCert);
            trustCertParam.setEntryAlias(trustAlias == null ? "my-ca" : trustAlias);
            trustCertParam.setTrustManagerFactoryAlg(
                    trustManagerFactoryAlg == null ? "PKIX" : trustManagerFactoryAlg);
            trustCertParam.setTrustManagerFactoryProvider(trustManagerFactoryProvider);
            trustCertParam.setKeyStoreType(
                    trustKeyStoreType == null ? "PKCS12" : trustKeyStoreType);
            trustCertParam.setKeyStoreProvider(trustKeyStoreProvider);
            trustCertParam.setX509Provider(trustX509Provider);
        }
        return new SecuritySSLParam(sslProvider, protocol,
                cipherSuites, clientCertParam, trustCertParam);
    }

    /**
     * ResourceBundle.getString throws MissingResourceException for an absent key; catching every
     * Exception also covers a null bundle and a value that is not a String, and all of them return
     * defaultVal. A key present with an empty value returns the empty string, not the default.
     */
    private static String getResourceValue(ResourceBundle resBundle, String key, String defaultVal) {
        try {
            return resBundle.getString(key);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public String getSslProvider() {
        return sslProvider;
    }

    public String getProtocol() {
        return protocol;
    }

    public String[] getCipherSuites() {
        return cipherSuites;
    }

    public TrustCertParam getTrustCertParam() {
        return trustCertParam;
    }

    public ClientCertParam getClientCertParam() {
        return clientCertParam;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The builder owns one SecuritySSLParam from the start and writes provider, protocol and
     * cipher suites straight into it, while the client and trust params are held aside and
     * attached in build. Each build call returns that same instance after checking it again.
     */
    public static class Builder {
        private final SecuritySSLParam securitySSLParam;
        private ClientCertParam clientCertParam;
        private TrustCertParam trustCertParam;
        Builder() {
            this.securitySSLParam = new SecuritySSLParam();
        }

        public Builder setSSLProvider(final String sslProvider) {
            this.securitySSLParam.sslProvider = sslProvider;
            return this;
        }

        /**
         * No null fallback here: passing null replaces the TLSv1.2 default and build then fails
         * the protocol check.
         */
        public Builder setProtocol(final String protocol) {
            this.securitySSLParam.protocol = protocol;
            return this;
        }

        public Builder setCipherSuites(final String[] cipherSuites) {
            this.securitySSLParam.cipherSuites = cipherSuites;
            return this;
        }

        /**
         * Every client setter creates the ClientCertParam on first use, so its field defaults
         * apply to anything not set; any one client setter is enough to attach a client param at
         * build time.
         */
        public Builder setClientCertPath(final String clientCertPath) {
            if(clientCertParam == null) {
                clientCertParam = new ClientCertParam();
            }
            this.clientCertParam.setClientCertPath(clientCertPath);
            return this;
        }

        public Builder setClientCertCode(final String code) {
            if(clientCertParam == null) {
                clientCertParam = new ClientCertParam();
            }
            this.clientCertParam.setCode(code);
            return this;
        }

        public Builder setClientKeyStoreProvider(final String keyStoreProvider) {
            if(clientCertParam == null) {
                clientCertParam = new ClientCertParam();
            }
            this.clientCertParam.setKeyStoreProvider(keyStoreProvider);
            return this;
        }

        /**
         * A null type is accepted; verifyParams then loads the keystore as PKCS12.
         */
        public Builder setClientKeyStoreType(final String keyStoreType) {
            if(clientCertParam == null) {
                clientCertParam = new ClientCertParam();
            }
            this.clientCertParam.setKeyStoreType(keyStoreType);
            return this;
        }

        public Builder setClientKeyManagerFactoryProvider(final String keyManagerFactoryProvider) {
            if(clientCertParam == null) {
                clientCertParam = new ClientCertParam();
            }
            this.clientCertParam.setKeyManagerFactoryProvider(keyManagerFactoryProvider);
            return this;
        }

        public Builder setClientKeyManagerFactoryAlg(final String keyManagerFactoryAlg) {
            if(clientCertParam == null) {
                clientCertParam = new ClientCertParam();
            }
            this.clientCertParam.setKeyManagerFactoryAlg(keyManagerFactoryAlg);
            return this;
        }

        /**
         * Trust setters follow the same lazy pattern, creating a TrustCertParam with its defaults
         * on the first call.
         */
        public Builder setTrustKeyStoreProvider(final String keyStoreProvider) {
            if(trustCertParam == null) {
                trustCertParam = new TrustCertParam();
            }
            this.trustCertParam.setKeyStoreProvider(keyStoreProvider);
            return this;
        }

        public Builder setTrustKeyStoreType(final String keyStoreType) {
            if(trustCertParam == null) {
                trustCertParam = new TrustCertParam();
            }
            this.trustCertParam.setKeyStoreType(keyStoreType);
            return this;
        }

        public Builder setTrustCertPath(final String trustCertPath) {
            if(trustCertParam == null) {
                trustCertParam = new TrustCertParam();
            }
            this.trustCertParam.setTrustCertPath(trustCertPath);
            return this;
        }

        public Builder setTrustManagerFactoryProvider(final String trustManagerFactoryProvider) {
            if(trustCertParam == null) {
                trustCertParam = new TrustCertParam();
            }
            this.trustCertParam.setTrustManagerFactoryProvider(trustManagerFactoryProvider);
            return this;
        }

        public Builder setTrustManagerFactoryAlg(final String trustManagerFactoryAlg) {
            if(trustCertParam == null) {
                trustCertParam = new TrustCertParam();
            }
            this.trustCertParam.setTrustManagerFactoryAlg(trustManagerFactoryAlg);
            return this;
        }

        public Builder setTrustX509Provider(final String x509Provider) {
            if(trustCertParam == null) {
                trustCertParam = new TrustCertParam();
            }
            this.trustCertParam.setX509Provider(x509Provider);
            return this;
        }

        public Builder setTrustEntryAlias(final String entryAlias) {
            if(trustCertParam == null) {
                trustCertParam = new TrustCertParam();
            }
            this.trustCertParam.setEntryAlias(entryAlias);
            return this;
        }

        /**
         * Attaches the params before verifying, since verifyParams reads them from the instance;
         * if the check throws, no instance is returned, though the builder keeps its state and
         * build can be called again after changing values.
         */
        public SecuritySSLParam build() throws NetSignAgentException {
            this.securitySSLParam.clientCertParam = this.clientCertParam;
            this.securitySSLParam.trustCertParam = this.trustCertParam;
            this.securitySSLParam.verifyParams();
            return this.securitySSLParam;
        }

    }

}
