/*
 * Reads the agent's settings once from the netsignagent resource bundle and keeps them in static
 * fields for package code to read through getters. initialize runs the steps in order: load the
 * bundle, build the connection properties and pass them to APIToServer, then read the client id,
 * communication mode and zip settings. Only when the communication mode is 0 does it also create
 * the session key material from the server's certificate. Most required keys throw
 * NetSignAgentException when missing, while timeout, pooling and client id fall back to default
 * values.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.communication.APIToServer;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.crypto.util.SoftCryptoImpl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public class NetSignAgentRes {
	/**
	 * Set by initialize before any init helper runs; every helper dereferences it.
	 */
	private static ResourceBundle resBundle = null;

	/**
	 * Set to true only after every initialization step succeeds. If any step throws, a later call
	 * redoes all of them, including initConnections.
	 */
	private static boolean hasDone = false;

	private static int communicateMode = 1; // 缺省通讯模式

	private static boolean zipMode = false; // 缺省为不压缩模式

	private static int minZipSize = 200; // 缺省压缩最小值

	private static byte[] secKey = null; // 用来加密通讯数据的对称密钥(加密通讯模式)

	private static byte[] keyHash = null; // 对称密钥的信息摘要。(加密通讯模式)

	private static byte[] encSecKey = null; // 用服务器公钥加密的对称密钥。(加密通讯模式)

	/**
	 * Null when ClientID is absent from the bundle.
	 */
	private static String clientId = null;

	private static ResourceBundle getResourceBundle() throws NetSignAgentException {
		ResourceBundle r = null;
		try {
			// The base name is resolved through ResourceBundle, so a netsignagent.properties file
			// on the classpath satisfies this lookup.
			r = ResourceBundle.getBundle("netsignagent");
		} catch (MissingResourceException e) {
			throw new NetSignAgentException("Can not Found Config File netsignagent.properties");
		}
		return r;
	}

	private static String initServerIP() throws NetSignAgentException {
		String serverIP = null;
		try {
			serverIP = resBundle.getString("ServerIP").trim();
		} catch (MissingResourceException e) {
			throw new NetSignAgentException("ServerIP can not be null");
		}
		return serverIP;
	}

	private static String initServerPort() throws NetSignAgentException {
		String serverPort = null;
		try {
			serverPort = resBundle.getString("ServerPort").trim();
		} catch (MissingResourceException e) {
			throw new NetSignAgentException("ServerPort can not be null");
		}
		return serverPort;
	}

	private static String initTimeout() throws NetSignAgentException {
		String tcpTimeout = null;
		try {
			tcpTimeout = resBundle.getString("ServerTimeout").trim();
		} catch (MissingResourceException e) {
			// A missing timeout becomes "0" rather than an error.
			tcpTimeout = "0";
		}
		return tcpTimeout;
	}

	private static int initCommunicateMode() throws NetSignAgentException {
		int mode = 0;
		try {
			// Required. A missing key and a non-numeric value produce different messages. Whatever
			// is read replaces the field default of 1.
			mode = Integer.parseInt(resBundle.getString(
					"CommunicateMode").trim());
		} catch (MissingResourceException e) {
			throw new NetSignAgentException(
					"CommunicateMode can not be null");
		} catch (NumberFormatException e) {
			throw new NetSignAgentException(
					"Invalid CommunicateMode value");
		}
		return mode;
	}

	private static String initMaxConnections() throws NetSignAgentException {
		String maxConnections = null;
		try {
			maxConnections = resBundle.getString(
					"MaxConnections").trim();
		} catch (MissingResourceException e) {
			throw new NetSignAgentException(
					"MaxConnections can not be null");
		}
		return maxConnections;
	}

	private static boolean initZipMode() throws NetSignAgentException {
		boolean mode = false;
		try {
			// Boolean.valueOf returns true only for "true", ignoring case; any other text, such as
			// "yes", means false.
			mode = Boolean.valueOf(resBundle.getString("ZipMode").trim()).booleanValue();
		} catch (MissingResourceException e) {
			throw new NetSignAgentException("ZipMode can not be null");
		}
		return mode;
	}

	private static int initMinZipSize() throws NetSignAgentException {
		int size = 200;
		try {
			// The configured value is in kilobytes. For example, MinZipSize=2 gives 2048 bytes,
			// and a value of 2097152 overflows int to a negative number.
			size = 1024 * Integer.parseInt(resBundle.getString(
					"MinZipSize").trim());
		} catch (MissingResourceException e) {
			throw new NetSignAgentException("MinZipSize can not be null");
		} catch (NumberFormatException e) {
			throw new NetSignAgentException("Invalid MinZipSize value");
		}
		return size;
	}

	private static void initSecKey() throws NetSignAgentException {
		X509Certificate encCert = null;
		String file = null;
		FileInputStream in = null;
		try {
			file = resBundle.getString("ServerEncCert").trim();
		} catch (MissingResourceException e) {
			throw new NetSignAgentException("ServerEncCert can not be null");
		}

		try {
			// The provider is requested by the name INFOSEC, so the lookup succeeds only if a
			// registered provider has that name.
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "INFOSEC");
			in = new FileInputStream(file);
			encCert = (X509Certificate) cf.generateCertificate(in);
			// The RC4 key, its SHA1 hash and the RSA-encrypted copy are all created once per
			// successful initialize and are kept for the life of the process.
			secKey = SoftCryptoImpl.genSecretKey(SoftCryptoImpl.RC4, 128);
			keyHash = SoftCryptoImpl.hash("SHA1", secKey);
			encSecKey = SoftCryptoImpl.encryptWithRSAPubkey(encCert.getPublicKey(), secKey);
		} catch (FileNotFoundException e) {
			throw new NetSignAgentException("Can not found cert file: "+ file);
		} catch (Exception e) {
			throw new NetSignAgentException("Generate SecKey Error: "+ e.getMessage());
		}
	}

	private static String initClientId() {
		String clientId = null;
		try {
			clientId = resBundle.getString("ClientID").trim();
		} catch (MissingResourceException e) {
			clientId = null;
		}
		return clientId;
	}

	private static String initPooledFlag() {
		String pooledFlag = null;
		try {
			pooledFlag = resBundle.getString("UsedConnectionPool").trim();
		} catch (MissingResourceException e) {
			// A missing flag defaults to pooled connections, and in that case MaxConnections
			// becomes required.
			pooledFlag = "true";
		}
		return pooledFlag;
	}

	private static Properties initConnections() throws NetSignAgentException {
		Properties props = new Properties();

		props.setProperty("ip", initServerIP());
		props.setProperty("port", initServerPort());
		props.setProperty("timeout", initTimeout());

		String pooledFlag = initPooledFlag();
		props.setProperty("pooled", pooledFlag);
		// The comparison ignores case, so "TRUE" also demands maxconn.
		if ("true".equalsIgnoreCase(pooledFlag)) {
			props.setProperty("maxconn", initMaxConnections());
		}

		return props;
	}

	/**
	 * Synchronized, so concurrent first calls cannot both run the setup. The connections are set
	 * up before the communication and zip settings are read.
	 */
	static synchronized void initialize() throws NetSignAgentException {
		if (!hasDone) {
			resBundle = getResourceBundle();
			APIToServer.initConnections(initConnections());
			clientId = initClientId();
			communicateMode = initCommunicateMode();
			zipMode = initZipMode();
			if (zipMode) {
				minZipSize = initMinZipSize();
			}
			// 加密通讯模式下生成对称密钥
			if (communicateMode == 0) {
				initSecKey();
			}
			hasDone = true;
		}
	}

	static String getClientId() {
		return clientId;
	}

	static int getCommunicateMode() {
		return communicateMode;
	}

	static boolean isZipMode() {
		return zipMode;
	}

	static int getMinZipSize() {
		return minZipSize;
	}

	static byte[] getSecKey() {
		return secKey;
	}

	static byte[] getKeyHash() {
		return keyHash;
	}

	static byte[] getEncSecKey() {
		return encSecKey;
	}
}
