/*
 * Holds only public string constants naming elements and attributes of an XML configuration,
 * grouped by banner comments into channels, external and CRL download servers, crypto, logs, trust
 * lists, OCSP, CRL, TSA, envelope certificates and key stores. There is no behaviour and no state:
 * callers compare or look up these strings, so a changed value must still match every
 * configuration file that uses it. Several constants share one value, so a value alone does not
 * tell which constant produced it.
 */
package cn.com.brivotia.netsign.base.config.parser;

public class XMLIdentifies {

	/**
	 * A fixed LF rather than the platform's line.separator property, so text joined with it is the
	 * same on every platform.
	 */
	public static final String LINE_SEPARATOR = "\n";

	public static final String ADMIN_SERVER = "admin-server";

	public static final String SERVER_GROUP = "server-group";

	public static final String CHANNEL = "channel";

	/**
	 * Constants with _A_ in their names hold short words such as id, name, type, enabled or value,
	 * reused under many parents; the parent element is given by the constant's prefix, not by the
	 * string.
	 */
	public static final String CHANNEL_A_ID = "id";

	public static final String CHANNEL_A_NAME = "name";

	public static final String CHANNEL_IP = "ip";

	public static final String CHANNEL_PORT = "port";

        public static final String CHANNEL_TIMEOUT = "timeout";

	public static final String CHANNEL_PROCESSORS = "processors";

	public static final String CHANNEL_PROCESSOR = "processor";

	public static final String PROCESSOR_A_NAME = "name";
        
        public static final String DOWNLOAD_CRL_SERVERS = "download-crl-servers";

        public static final String EXTERNAL_SERVER = "external-server";
        public static final String EXTERNAL_SERVER_A_NAME = "name";
        /**
         * Each child of the external-server group here (path, check-time-interval,
         * check-totle-time, check-file) is paired with an _A_VALUE constant whose string is always
         * 'value', so every one of these children keeps its setting under the same key.
         */
        public static final String EXTERNAL_SERVER_PATH = "path";
        public static final String EXTERNAL_SERVER_PATH_A_VALUE = "value";
        public static final String EXTERNAL_SERVER_INTERVAL = "check-time-interval";
        public static final String EXTERNAL_SERVER_INTERVAL_A_VALUE = "value";
        /**
         * Matched as the exact string 'check-totle-time', which differs from the wording of the
         * constant name; search by value when tracing it in configuration files.
         */
        public static final String EXTERNAL_SERVER_CHECK_TIME = "check-totle-time";
        public static final String EXTERNAL_SERVER_CHECK_TIME_A_VALUE = "value";
        public static final String EXTERNAL_SERVER_CHECK_FILE = "check-file";
        public static final String EXTERNAL_SERVER_CHECK_FILE_A_VALUE = "value";
        
        
        
        public static final String DOWNLOAD_CRL_SERVER = "download-crl-server";
        public static final String DOWNLOAD_CRL_SERVER_A_NAME = "name";
        /**
         * Same string as AUTO_STARTUP further down, so either constant matches this name.
         */
        public static final String DOWNLOAD_CRL_SERVER_A_AUTO_STARTUP = "auto-startup";
        public static final String DOWNLOAD_CRL_SERVER_CONFIG_FILE = "config-file";
        public static final String DOWNLOAD_CRL_SERVER_CONFIG_FILE_A_NAME = "name";
        


	/************* Crypto Config******************/

	public static final String CRYPTO_CONFIG = "crypto-config";

	public static final String CRYPTO_CONFIG_A_MODE = "mode";

	public static final String CRYPTO_CONFIG_DEVICE = "device";

	public static final String CRYPTO_CONFIG_DEVICE_LIB_NAME = "lib-name";

        public static final String CRYPTO_CONFIG_DEVICE_TOKEN_NAME = "token-name";

	public static final String CRYPTO_CONFIG_DEVICE_PASSWORD = "password";

	/**
	 * 'store' is also the value of STORE, and CRYPTO_CONFIG_DEVICE_PASSWORD and
	 * CRYPTO_CONFIG_STORE_PASSWORD are both 'password', so these pairs cannot be told apart by
	 * value.
	 */
	public static final String CRYPTO_CONFIG_STORE_CONTENT = "store";

	public static final String CRYPTO_CONFIG_STORE_CONTENT_A_TYPE = "type";

	/**
	 * 'store-path', 'store-name' and 'password' are also the literal map keys that the JKS
	 * processors in this document read from a store's content map; if one side changes, the other
	 * must change with it.
	 */
	public static final String CRYPTO_CONFIG_STORE_PATH = "store-path";

	public static final String CRYPTO_CONFIG_STORE_NAME = "store-name";

	public static final String CRYPTO_CONFIG_STORE_PASSWORD = "password";
        

	public static final String ALG_CONFIG = "algorithm-config";

	public static final String ALG_CONFIG_A_FILE = "file";

	public static final String CLIENT_AUTH = "client-auth-policy";

	public static final String CLIENT_AUTH_A_TYPE = "type";

	public static final String CLIENT_AUTH_A_ENABLED = "enabled";

	public static final String CLIENT = "client";

	public static final String CLIENT_A_VALUE = "value";

	/************ Logs*************/

	public static final String LOGS = "logs";

	/**
	 * 'path' here is the same string as EXTERNAL_SERVER_PATH; only the enclosing element tells
	 * them apart.
	 */
	public static final String LOGS_A_GLOBAL = "global";

	public static final String LOGS_A_PATH = "path";

	public static final String LOCAL_LOG = "local-log";

	public static final String LOCAL_LOGGER = "logger";

	public static final String LOCAL_LOGGER_A_NAME = "name";

	public static final String LOCAL_LOGGER_A_CLASS = "class";

	public static final String LOCAL_LOGGER_ENTRY = "entry";

	public static final String LOCAL_LOGGER_ENTRY_A_NAME = "name";

	public static final String LOCAL_LOGGER_ENTRY_A_VALUE = "value";

	public static final String REMOTE_LOG = "remote-log";

	public static final String REMOTE_LOG_A_ENABLED = "enabled";

	public static final String REMOTE_LOG_SERVER_IP = "log-server-ip";

	public static final String REMOTE_LOG_SERVER_PORT = "log-server-port";

	public static final String REMOTE_LOG_RECONNECT_TIME = "reconnect-time";



	/************ Trust-referNCE LIST *************/

	public static final String ROOT_CERTIFICATE_LIST = "root-certificate-list";

	public static final String ROOT_CERTIFICATE = "root-certificate";

	public static final String ROOT_CERTIFICATE_A_NAME = "name";

        public static final String TRUST_STORE_LIST = "trust-store-list";

	public static final String TRUST_STORE = "trust-store";
            
	/************ OCSP Config *************/

	public static final String OCSP_CONFIG = "ocsp-config";

	public static final String OCSP_CONFIG_A_ENABLED = "enabled";

	public static final String OCSP_CONFIG_IP = "ocsp-ip";

	public static final String OCSP_CONFIG_PORT = "ocsp-port";

	public static final String OCSP_CONFIG_CERT = "ocsp-cert";

	/************ CRL Config *************/

	public static final String CRL_CONFIG = "crl-config";

	public static final String CRL_CONFIG_A_ENABLED = "enabled";

	public static final String CRL_CONFIG_DIR = "crl-dir";

    public static final String CRL_CONFIG_DP_FLAG = "crl-dp-flag";
	
    public static final String CRL_CONFIG_DOWNLAD_INTERVAL = "crl-download-interval";
	
	/************ TSA Config *************/
	
	public static final String TSA = "tsa";

	public static final String TSA_A_ENABLED = "enabled";

	public static final String TSA_IP = "tsa-ip";
	
	public static final String TSA_PORT = "tsa-port";

        public static final String TSA_CERT = "tsa-cert";

	/************ Envelope Certificate List ******************/
	
        public static final String COMMUNICATE_STORE = "communicate-store";

        public static final String ENVELOPE_CERT_LIST = "envelope-certificate-list";

	public static final String ENVELOPE_CERT = "envelope-certificate";
	
	public static final String ENVELOPE_CERT_A_VALUE = "value";

        /*********** key id pairs ***************/
	public static final String KEY_STORE = "key-store";

	public static final String STORE = "store";

	public static final String STORE_A_NAME = "name";

        public static final String STORE_A_MODE = "mode";

        public static final String STORE_A_ENABLED = "enabled";

        /**
         * The key-store block uses store-content, store-file and store-password, names distinct
         * from the crypto-config store strings above, so the two blocks are matched under
         * different names.
         */
        public static final String STORE_CONTENT = "store-content";

        public static final String STORE_CONTENT_A_TYPE = "type";

        public static final String STORE_FILE = "store-file";

        public static final String STORE_PASSWORD = "store-password";

        public static final String ALIAS = "alias";

        public static final String ALIAS_PASSWORD = "alias-password";

	public static final String LABEL = "label";

        public static final String CERT = "cert";

	public static final String AUTO_STARTUP = "auto-startup";
	
	public static final String DEFAULT_CRYPTO_ALGORITHM = "default-crypto-algorithm";
	
	/**
	 * Unlike DEFAULT_CRYPTO_ALGORITHM, the three constants from here on have no 'default-' in
	 * their values: the names matched are digest-algorithm, symmetrical-algorithm and
	 * asymmetrical-algorithm.
	 */
	public static final String DEFAULT_DIGEST_ALGORITHM = "digest-algorithm";
	
	public static final String DEFAULT_SYMMETRICAL_ALGORITHM = "symmetrical-algorithm";
	
	public static final String DEFAULT_ASYMMETRICAL_ALGORITHM = "asymmetrical-algorithm";

    
}
