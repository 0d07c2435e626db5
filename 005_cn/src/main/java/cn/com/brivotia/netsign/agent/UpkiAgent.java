/*
 * Client-side agent that turns each signing, verification, encryption, envelope or
 * certificate-management request into an NSMessage naming a server processor, sends it through a
 * CommunitorManager, and wraps the reply in an UpkiResult keyed map. openSignServer has to run
 * first: it creates the manager and registers one NSPSService per ip/port pair, and the pool flag
 * it stores decides whether sendMsgAndCheck uses long or short connections. Most public methods
 * catch agent, server and other exceptions and turn them into a failed result through
 * createUpkiResultByError, so callers read bool_result and return_code instead of catching. Shared
 * helpers such as signatureResult, envelopeResult and the three verify-result builders undo the
 * transport's optional encryption and gzip compression and fill fixed map keys. The static
 * timeout, encoding and log timestamp objects, and the INFOSEC provider registration in the static
 * block, are shared by every instance.
 */
package cn.com.brivotia.netsign.agent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import cn.com.brivotia.netsign.der.util.PKCS7SignedData;
import cn.com.brivotia.netsign.der.util.PKCS7SignedDataParser;
import java.text.DateFormat;
import cn.com.brivotia.jcajce.crypto.params.RSAKeyParameters;
import cn.com.brivotia.jcajce.crypto.util.PublicKeyFactory;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.processors.util.GZipUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.oscca.OSCCAMessageDigest;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import cn.com.brivotia.netsign.crypto.util.NSRandom;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import java.io.UnsupportedEncodingException;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.json.JsonValueArray;
import cn.com.brivotia.jca.security.Security;
import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.json.JsonValueString;
import cn.com.brivotia.netsign.util.DataUtils;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Iterator;

public class UpkiAgent {
	/**
	 * Socket used only by the reachability probe in openConnection; closeSignServer closes it when
	 * it is not null. Requests to the server do not use it, because they go through the
	 * CommunitorManager.
	 */
	private Socket connection;
	/**
	 * Passed to the CommunitorManager constructor in openSignServer, so it must be set through
	 * setShareServiceConfig before that call to affect the manager being built.
	 */
	private boolean isShareServiceConfig = false;
	/**
	 * Copied from the openSignServer argument. sendMsgAndCheck reads it on every request to choose
	 * sendMessageUsingLongConnection when true and sendMessageUsingShrotConnection when false.
	 */
	private boolean isUseConnectionPool = false;
	/**
	 * Built by openSignServer and used by sendMsgAndCheck and closeSignServer. Until
	 * openSignServer has run it is null, and a request fails inside sendMsgAndCheck, where the
	 * resulting exception is wrapped as error -1006.
	 */
	private CommunitorManager cm = null;
	/**
	 * When true, openConnection makes a TCP connection to each server before registering it and
	 * reports false if that fails. When false, servers are registered without any network contact.
	 */
	private boolean checkIPAddress = false;
	/**
	 * Provider name used for the provider-specific MessageDigest lookups in digest, CUPNCPRawSign
	 * and CUPNCPRawVerify; the static block registers a provider under the same literal if none is
	 * present.
	 */
	private static final String INFOSEC = "INFOSEC";
	private static final String EMPTY = "";
	/**
	 * Mode and padding suffix sent in the symmetrical-algorithm field by the asymmetric encrypt
	 * and decrypt overloads that take no modAndPadding argument.
	 */
	private static final String UNSYM_MODE = "/ECB/PKCS1Padding";
	/**
	 * PEM marker pair; getBase64Cert removes the same literal strings from certificate text before
	 * it is decoded.
	 */
	private static final String head = "-----BEGIN CERTIFICATE-----";
	private static final String tail = "-----END CERTIFICATE-----";

	public boolean isDebug() {
		return isDebug;
	}

	/**
	 * Turns on console output from logString and logException. The flag is the public instance
	 * field declared further down, so it can also be assigned directly.
	 */
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public boolean isShareServiceConfig() {
		return isShareServiceConfig;
	}

	/**
	 * Only the CommunitorManager created by the next openSignServer call sees the new value; a
	 * manager that already exists keeps the setting it was built with.
	 */
	public void setShareServiceConfig(boolean isShareServiceConfig) {
		this.isShareServiceConfig = isShareServiceConfig;
	}

	public boolean isCheckIPAddress() {
		return checkIPAddress;
	}

	public void setCheckIPAddress(boolean checkIPAddress) {
		this.checkIPAddress = checkIPAddress;
	}

	/**
	 * These static setters delegate to NetSignAgentRes through static calls, so the settings are
	 * held at class level and apply to every UpkiAgent, not only to the instance used to call
	 * them.
	 */
	public static void setConnectionMode(int mode) {
		NetSignAgentRes.setConnectionMode(mode);
	}

	public static void setIsAutoTestServices(boolean on) {
		NetSignAgentRes.setAutoTest(on);
	}

	public static void setServiceTestInterval(long interval) {
		NetSignAgentRes.setTestInterval(interval);
	}

	/**
	 * Stores the pool settings and the encoding, creates a new manager, then registers the
	 * servers. For ip "hostA,hostB" with port "4000,4001" it registers hostA:4000 and then
	 * hostB:4001 and throws -1002, quoting both full lists, at the first one that fails.
	 */
	public void openSignServer(String ip, String port, String password,
			boolean isUseConnectionPool, int maxPoolSize)
			throws NetSignAgentException {
		logString("openSignServer{\nip:" + ip + "\nport:" + port
				+ "\nisUseConnectionPool:" + isUseConnectionPool
				+ "\nmaxPoolSize:" + maxPoolSize + "\n}");
		// Integer.toString yields digits and at most a leading minus sign, so the numeric test is
		// true for any value that is not negative. The pool size only changes when maxPoolSize is
		// 1 or more; 0 or below leaves the earlier setting in place.
		if (isNumeric(Integer.toString(maxPoolSize)) && maxPoolSize > 0) {
			NetSignAgentRes.setMaxPoolSize(maxPoolSize);
		}
		NetSignAgentRes.setUseConnectionPool(isUseConnectionPool);

		this.isUseConnectionPool = isUseConnectionPool;
		// ExtendedConfig receives the static encoding field, which is "GBK" as declared further
		// down.
		ExtendedConfig.setEncoding(encoding);

		// The manager is replaced before the ip/port check below, so even a call rejected with
		// -1025 discards the previous manager reference.
		cm = new CommunitorManager(isShareServiceConfig);
		// Only null and empty strings are rejected here. A port that is not a number is not
		// checked and makes Integer.parseInt throw NumberFormatException, which is unchecked and
		// leaves this method uncaught.
		if (ip == null || "".equals(ip) || port == null || "".equals(port)) {
			throw new NetSignAgentException(-1025, "PARAMETER IS NULL");
		}

		// Without a comma the whole ip and port strings describe one server; with a comma both are
		// split and matched by position.
		if (ip.indexOf(",") < 0) {
			boolean result = openSignServer(ip, Integer.parseInt(port),
					password);

			if (result) {
				return;
			} else {
				throw new NetSignAgentException(-1002, "OpenSignServer{ip:"
						+ ip + ";port:" + port + "} Failed");
			}
		} else {
			String[] ips = ip.split(",");
			String[] ports = port.split(",");
			// Passwords are split like ips and ports and indexed by the same position, so each
			// comma list needs at least as many entries as ips; a null password opens every server
			// with no password, as in the single-server path.
			String[] passwords = password == null ? null : password.split(",");
			boolean results[] = new boolean[ips.length];
			for (int i = 0, length = ips.length; i < length; i++) {
				// ports[i] is indexed for every ip, so a port list shorter than the ip list throws
				// ArrayIndexOutOfBoundsException here instead of a NetSignAgentException.
				boolean result = openSignServer(ips[i],
						Integer.parseInt(ports[i]), passwords == null ? null : passwords[i]);
				// The loop stops at the first false result. When that false came from the
				// reachability probe, openConnection has already added the failing server to the
				// manager, so it stays registered together with all the servers before it.
				if (result) {
					results[i] = result;
				} else {
					throw new NetSignAgentException(-1002, "OpenSignServer{ip:"
							+ ip + ";port:" + port + "} Failed");
				}
			}
		}
	}

	/**
	 * Checks the address and hashes the password, then delegates to openConnection. Problems found
	 * here are logged and returned as false, and the public overload turns that false into -1002.
	 */
	private boolean openSignServer(String ip, int port, String password) {
		logString("openSignServer{ip:" + ip + ";port:" + port + "}");
		byte[] pwd = null;
		try {
			// Port 0 passes; only negative ports and a null or empty ip are rejected. The
			// exception thrown here is caught a few lines below and becomes a false return.
			if (ip == null || "".equals(ip) || port < 0) {
				throw new NetSignAgentException(-1025, "PARAMETER IS NULL");
			}
			MessageDigest md = MessageDigest.getInstance("SHA1");
			if (password != null) {
				// The password is encoded as GBK and reduced to its 20-byte SHA-1 digest, and only
				// that digest is passed on as the API password. A null password leaves pwd null.
				pwd = md.digest(password.getBytes("GBK"));
			}
		} catch (Exception e) {
			logException(e);
			return false;
		}
		// Reached only when the checks and the digest succeed; the probe result from
		// openConnection becomes this method's return value.
		return openConnection(ip, port, pwd);
	}

	/**
	 * Optionally probes the server, then registers an NSPSService holding the ip, port, shared
	 * timeout and hashed password. The registration happens whatever the probe result, and the
	 * return value reports only the probe.
	 */
	private boolean openConnection(String ip, int port, byte[] pwd) {
		logString("openConnection{}");
		boolean connectionok = true;
		InetSocketAddress socketAddress;
		if (this.checkIPAddress == true) {
			// only probes reachability; the socket is always closed afterwards
			try {
				socketAddress = new InetSocketAddress(ip, port);
				this.connection = new Socket();
				// connect waits at most timeout milliseconds, 60 × 1000 = 60 000 by default, so
				// each unreachable server can delay openSignServer by up to one minute when
				// probing is on.
				connection.connect(socketAddress, timeout);
				this.connection.setTcpNoDelay(true);
				this.connection.setSoTimeout(timeout);
				this.connection.setSoLinger(true, 0);
			} catch (Exception e) {
				logException(e);
				connectionok = false;
			} finally {
				try {
					connection.close();
				} catch (Exception e) {
				}
			}
		}

		// The service is built and added after the optional probe, with no early return before it,
		// so every call to openConnection registers exactly one service.
		NSPSService s = new NSPSService();
		s.setIp(ip);
		s.setPort(port);
		s.setTimeout(timeout);
		s.setApiPasswd(pwd);
		cm.addService(s);
		return connectionok;
	}

	/**
	 * Closes the probe socket if there is one and shuts down the manager. Success gives
	 * bool_result TRUE and return_code 0; any exception, including one from a missing manager,
	 * gives return_code -1 with the exception's message.
	 */
	public UpkiResult closeSignServer() {
		logString("closeSignServer{}");
		try {
			if (connection != null) {
				connection.close();
			}
			cm.closeCommunitor();
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
		Map map = new HashMap();
		map.put("bool_result", Boolean.TRUE);
		map.put("return_code", new Integer(0));
		return new UpkiResult(map);
	}

	/**
	 * Computes the digest locally, with no server call. The result text comes from
	 * NetSignAgentUtil.encode and is stored under str_content.
	 */
	public UpkiResult digest(byte[] pMsg, String sDigestAlg) {
		logString("digestL{\npMsg:" + pMsg + "\nsDigestAlg:" + sDigestAlg
				+ "\n}");
		String result = null;
		try {
			// The name match is case-sensitive: only "SM3" uses the local SM3 class, and "sm3"
			// goes to the provider lookup. A null algorithm throws NullPointerException here,
			// which the catch reports as -1023.
			if (sDigestAlg.equals("SM3")) {
				result = NetSignAgentUtil.encode(SM3.SM3Digest(pMsg));
			} else {
				// Every other name is looked up in the INFOSEC provider; an unknown name makes
				// getInstance throw, which is also reported as -1023 with the provider's message.
				cn.com.brivotia.jca.security.MessageDigest md;
				md = cn.com.brivotia.jca.security.MessageDigest.getInstance(
						sDigestAlg, INFOSEC);
				result = NetSignAgentUtil.encode(md.digest(pMsg));
			}
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1023, "Digest failed:"
					+ e.getMessage());
		}
		Map map = new HashMap();
		map.put("bool_result", Boolean.TRUE);
		map.put("return_code", new Integer(0));
		map.put("str_content", result);
		return new UpkiResult(map);
	}

	/**
	 * Streaming form of digest: reads the input in chunks and feeds each chunk to the chosen
	 * digest, so memory use does not depend on the input size. The stream is read to its end but
	 * not closed here, so closing it is left to the caller.
	 */
	public UpkiResult digest(InputStream pMsg, String sDigestAlg) {
		logString("digestL{\npMsg:" + pMsg + "\nsDigestAlg:" + sDigestAlg
				+ "\n}");
		String resultStr = null;
		try {
			if (sDigestAlg.equals("SM3")) {
				SM3 sm3 = new SM3();
				// The 100 × 1024 = 102 400-byte buffer bounds each read; a 250 KiB input takes
				// three reads of 100, 100 and 50 KiB before read returns -1.
				byte[] bs = new byte[100 * 1024];
				int readed = 0;
				while ((readed = pMsg.read(bs)) > 0) {
					sm3.update(bs, 0, readed);
				}
				// The output array is sized from getDigestLength so that digest(result) can write
				// the whole value into it.
				byte[] result = new byte[sm3.getDigestLength()];
				sm3.digest(result);
				resultStr = NetSignAgentUtil.encode(result);
			} else {
				cn.com.brivotia.jca.security.MessageDigest dig = cn.com.brivotia.jca.security.MessageDigest
						.getInstance(sDigestAlg, INFOSEC);
				byte[] bs = new byte[100 * 1024];
				int readed = 0;
				while ((readed = pMsg.read(bs)) > 0) {
					dig.update(bs, 0, readed);
				}
				resultStr = NetSignAgentUtil.encode(dig.digest());
			}
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1023, "Digest failed:"
					+ e.getMessage());
		}
		Map map = new HashMap();
		map.put("bool_result", Boolean.TRUE);
		map.put("return_code", new Integer(0));
		map.put("str_content", resultStr);
		return new UpkiResult(map);
	}

	/**
	 * Sends the data to UnSymmEncryptionProcessor for asymmetric encryption with the fixed
	 * /ECB/PKCS1Padding suffix. The key comes from a certificate DN that the request names, from a
	 * public key taken from a caller-supplied certificate, or from both when both are given. The
	 * plaintext is sent unchanged, without the zip and transport-encrypt steps used by the signing
	 * methods.
	 */
	public UpkiResult unsymmEncrypt(String sCertDN, byte[] pOrgData,
			String sPublickey) {
		logString("unsymmEncrypt{\nsCertDN:" + sCertDN + "\npOrgData:"
				+ pOrgData + "\nsPublickey:" + sPublickey + "\n}");
		String result = null;
		X509Certificate certificate = null;
		String base64Cert;
		try {
			if (pOrgData == null) {
				return createUpkiResultByError(-1027, "The plaintext is null");
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("UnSymmEncryptionProcessor");

			// For this processor the bankID field carries the direction: "enc" here, and "dec" in
			// unsymmDecrypt and asymmDecrypt.
			req.setBankID("enc");
			req.setPlainText(pOrgData);
			req.setSymmetricalAlg(UNSYM_MODE);
			if (sCertDN != null && !"".equals(sCertDN)) {
				req.setEncCertDN(sCertDN);
			}
			if (sPublickey != null && !"".equals(sPublickey)) {
				// sPublickey is read as a certificate in PEM or bare encoded form; getBase64Cert
				// removes the markers and outer whitespace before NetSignAgentUtil.decode and
				// generateCertificate run.
				base64Cert = getBase64Cert(sPublickey);
				certificate = NetSignAgent.generateCertificate(NetSignAgentUtil
						.decode(base64Cert));
				// A certificate that cannot be parsed returns -1026 at once and nothing is sent to
				// the server.
				if (certificate == null) {
					return createUpkiResultByError(-1026,
							"parsing certificate failure from sPublickey");
				}
				// Only the certificate's public key, converted by transpublickey, goes into the
				// request; the certificate itself is not sent.
				req.setPublicKey(NetSignAgentUtil.transpublickey(certificate
						.getPublicKey()));
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			// checkAndUnzip inflates the ciphertext only when the reply's zip flag is set;
			// otherwise it returns the same array. The result is then encoded into the String
			// stored under str_content.
			byte[] cryptoText = checkAndUnzip(res.getCryptoText(),
					res.isZipMode());
			result = NetSignAgentUtil.encode(cryptoText);
			freeObjects(req, res);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
		Map map = new HashMap();
		map.put("bool_result", Boolean.TRUE);
		map.put("return_code", new Integer(0));
		map.put("str_content", result);
		return new UpkiResult(map);
	}

	/**
	 * Same flow as the three-argument overload, except that the mode and padding come from the
	 * caller. A null or empty value is rejected with -1026 before any message is built.
	 */
	public UpkiResult unsymmEncrypt(String sCertDN, byte[] pOrgData,
			String sPublickey, String modAndPadding) {
		logString("unsymmEncrypt{\nsCertDN:" + sCertDN + "\npOrgData:"
				+ pOrgData + "\nsPublickey:" + sPublickey + "\n}");
		String result = null;
		X509Certificate certificate = null;
		String base64Cert;
		try {
			if (pOrgData == null) {
				return createUpkiResultByError(-1027, "The plaintext is null");
			}
			if (modAndPadding == null || "".equals(modAndPadding)) {
				return createUpkiResultByError(-1026,
						"modAndPadding is empty");
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("UnSymmEncryptionProcessor");

			req.setBankID("enc");
			req.setPlainText(pOrgData);
			req.setSymmetricalAlg(modAndPadding);
			if (sCertDN != null && !"".equals(sCertDN)) {
				req.setEncCertDN(sCertDN);
			}
			if (sPublickey != null && !"".equals(sPublickey)) {
				base64Cert = getBase64Cert(sPublickey);
				certificate = NetSignAgent.generateCertificate(NetSignAgentUtil
						.decode(base64Cert));
				if (certificate == null) {
					return createUpkiResultByError(-1026,
							"parsing certificate failure from sPublickey");
				}
				req.setPublicKey(NetSignAgentUtil.transpublickey(certificate
						.getPublicKey()));
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			byte[] cryptoText = checkAndUnzip(res.getCryptoText(),
					res.isZipMode());
			result = NetSignAgentUtil.encode(cryptoText);
			freeObjects(req, res);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
		Map map = new HashMap();
		map.put("bool_result", Boolean.TRUE);
		map.put("return_code", new Integer(0));
		map.put("str_content", result);
		return new UpkiResult(map);
	}

	/**
	 * Decodes the ciphertext text with NetSignAgentUtil.decode and sends it with direction "dec".
	 * The plaintext comes back as raw bytes under str_content, so this key holds a byte[] here but
	 * a String in the encrypt overloads.
	 */
	public UpkiResult unsymmDecrypt(String sCertDN, String pEnData,
			String modAndPadding) {
		logString("unsymmDecrypt{\nsCertDN:" + sCertDN + "\npEnData:" + pEnData
				+ "}");
		byte[] result = null;
		try {
			if (pEnData == null) {
				return createUpkiResultByError(-1022, "The ciphertext is null");
			}
			if (modAndPadding == null || "".equals(modAndPadding)) {
				return createUpkiResultByError(-1026,
						"modAndPadding is empty");
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("UnSymmEncryptionProcessor");

			req.setBankID("dec");
			// A ciphertext that cannot be decoded makes decode throw; the exception reaches one of
			// the catches below and no request is sent.
			req.setCryptoText(NetSignAgentUtil.decode(pEnData));
			req.setSymmetricalAlg(modAndPadding);

			if (sCertDN != null && !"".equals(sCertDN)) {
				req.setEncCertDN(sCertDN);
			}
			NSMessage res = sendMsgAndCheck(req);
			result = res.getPlainText();
			// A successful reply with no plaintext is still treated as an error, -1026, so callers
			// do not get a null content with a true bool_result.
			if (result == null) {
				return createUpkiResultByError(-1026,
						"The return result of the server is empty");
			}
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
		Map map = new HashMap();
		map.put("bool_result", Boolean.TRUE);
		map.put("return_code", new Integer(0));
		map.put("str_content", result);
		return new UpkiResult(map);
	}

	/**
	 * Default-mode decryption, using the /ECB/PKCS1Padding suffix from UNSYM_MODE; otherwise the
	 * same as the overload that takes modAndPadding.
	 */
	public UpkiResult unsymmDecrypt(String sCertDN, String pEnData) {
		logString("unsymmDecrypt{\nsCertDN:" + sCertDN + "\npEnData:" + pEnData
				+ "}");
		byte[] result = null;
		try {
			if (pEnData == null) {
				return createUpkiResultByError(-1022, "The ciphertext is null");
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("UnSymmEncryptionProcessor");

			req.setBankID("dec");
			req.setCryptoText(NetSignAgentUtil.decode(pEnData));
			req.setSymmetricalAlg(UNSYM_MODE);

			if (sCertDN != null && !"".equals(sCertDN)) {
				req.setEncCertDN(sCertDN);
			}
			NSMessage res = sendMsgAndCheck(req);
			result = res.getPlainText();
			if (result == null) {
				return createUpkiResultByError(-1026,
						"The return result of the server is empty");
			}
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
		Map map = new HashMap();
		map.put("bool_result", Boolean.TRUE);
		map.put("return_code", new Integer(0));
		map.put("str_content", result);
		return new UpkiResult(map);
	}

	/**
	 * Asks RAWSignProcessor for a raw signature over the data and returns it through
	 * signatureResult as encoded text under sign_text. Null or empty data returns -1027 before a
	 * message is built.
	 */
	public UpkiResult rawSign(byte[] pOrgData, String sCertDN, String sDigestAlg) {
		logString("rawSign{\nsCertDN:" + sCertDN + "\npOrgData:" + pOrgData
				+ "\nsDigestAlg:" + sDigestAlg + "\n}");
		try {
			if ((pOrgData == null) || (pOrgData.length == 0)) {
				return createUpkiResultByError(-1027, "The plaintext is null");
			}
			NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
			byte[] plainBytes = pOrgData;
			// The data is zipped and then transport-encrypted, as the message settings require.
			// signatureResult reverses these steps on the reply in the opposite order: decrypt
			// first, then unzip.
			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
			req.setPlainText(plainBytes);
			// The digest algorithm and the signer DN are copied into the request only when
			// non-empty, so empty strings and nulls leave those request fields unset.
			if (sDigestAlg != null && !"".equals(sDigestAlg)) {
				req.setDigestAlg(sDigestAlg);
			}
			if (sCertDN != null && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
			}
			NSMessage res = sendMsgAndCheck(req);
			UpkiResult result = signatureResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * Verifies a raw signature with PBCRAWVerifyProcessor. When sPublickey holds a certificate,
	 * only its subject DN is sent and it replaces any sCertDN set earlier, so the certificate's
	 * key itself does not reach the server.
	 */
	public UpkiResult rawVerify(byte[] pOrgData, String sCertDN,
			String sDigestAlg, String pSignData, String sPublickey) {
		logString("rawVerify {\nsCertDN:" + sCertDN + "\npOrgData:" + pOrgData
				+ "\nsDigestAlg:" + sDigestAlg + "\npSignData:" + pSignData
				+ "\nsPublickey:" + sPublickey + "\n}");
		try {
			// Only null is rejected; an empty data array passes and is zipped and sent like any
			// other.
			if ((pOrgData == null) || (pSignData == null)) {
				return createUpkiResultByError(-1027,
						"The plaintext is null" + "or"
								+ "The ciphertext is null");
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("PBCRAWVerifyProcessor");

			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			// The signature text is decoded before it is set, so a malformed signature fails
			// inside the outer try and is reported by one of the catches below.
			req.setCryptoText(NetSignAgentUtil.decode(pSignData));
			if (sDigestAlg != null && !"".equals(sDigestAlg)) {
				req.setDigestAlg(sDigestAlg);
			}
			req.setPlainText(pOrgData);
			if (sCertDN != null && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
			}

			if (sPublickey != null && !"".equals(sPublickey)) {
				String base64Cert;
				X509Certificate certificate;
				try {
					base64Cert = getBase64Cert(sPublickey);
					certificate = NetSignAgent
							.generateCertificate(NetSignAgentUtil
									.decode(base64Cert));
					// A failure anywhere in parsing, including a null certificate, is caught just
					// below and reported as -1026 with a fixed parse-failure message.
					req.setSignCertDN(certificate.getSubjectDN().toString());
				} catch (Exception e) {
					logException(e);
					return createUpkiResultByError(-1026,
							"parsing certificate failure from sPublickey");
				}
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			UpkiResult result = rawVerifyResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

    /**
     * 
     * 带原文签名
     * @param pOrgData 原始待签名数据
     * @param sCertDN 签名证书DN信息
     * @param sDigestAlg 签名摘要算法
     * @return  UpkiResult
    **/
    public UpkiResult attachedSign(byte[] pOrgData, String sCertDN, String sDigestAlg)
    {
        // The array is logged by its default toString, so the log shows an identity string, not
        // the data.
        logString("attachedSign{\n"+
                "pOrgData:"+pOrgData+"\n"+
                "sCertDN:"+sCertDN+"\n"+
                "sDigestAlg:"+sDigestAlg+"\n"+
                "}");
        try {
            if( pOrgData == null || pOrgData.length == 0 )
                return createUpkiResultByError(-1027,"input parameter is null");

            // Follows the same steps as rawSign: zip, transport-encrypt, optional DN and digest
            // algorithm, then signatureResult. The processor name AttachedSignProcessor is the
            // only difference in the request.
            NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");

            pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);
            pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData,req);
            req.setPlainText(pOrgData);

            if( sCertDN != null && !"".equals(sCertDN)) {
                req.setSignCertDN( sCertDN );
            }
            if( sDigestAlg != null && !"".equals(sDigestAlg)) {
                req.setDigestAlg( sDigestAlg );
            }

            // sendMsgAndCheck throws ServerProcessException for a negative server result, so
            // signatureResult only runs on replies that report success.
            NSMessage res = sendMsgAndCheck( req );

            UpkiResult result = signatureResult(res);

            freeObjects(req,res);

            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 
     * 验证带原文的签名
     * @param pSignData 签名数据的BASE64编码
     * @return  UpkiResult
    **/
    public UpkiResult attachedVerify(String pSignData)
    {
        // Decodes the signature text and prepares it with checkOrZip and checkAndEncrypt before
        // sending it as cryptoText. attachedVerifyResult then returns the recovered plaintext and
        // the signer fields.
        logString("attachedVerify {\n"+
                "pSignData: "+pSignData+" \n"+
                "}");
        try {
            NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");

            // pSignData is not checked for null beforehand; whatever decode does with it decides
            // which error the catches below report.
            byte[] buf = NetSignAgentUtil.decode(pSignData);
            buf = NetSignAgentUtil.checkOrZip(buf,req);
            buf = NetSignAgentUtil.checkAndEncrypt(buf,req);
            req.setCryptoText(buf);

            NSMessageOpt res = sendMsgAndCheck( req );

            UpkiResult result = attachedVerifyResult(res);

            freeObjects(req,res);

            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 
     * 不带原文签名
     * @param pOrgData 原始待签名数据
     * @param sCertDN 签名证书DN信息
     * @param sDigestAlg 签名摘要算法
     * @return  UpkiResult
    **/
    public UpkiResult detachedSign(byte[] pOrgData, String sCertDN, String sDigestAlg)
    {
        // The data check wraps the whole body instead of returning early, so null or empty data
        // skips the request and falls through to the -1027 result after the if block.
        logString("detachedSign{\n"+
                "pOrgData:"+pOrgData+"\n"+
                "sCertDN:"+sCertDN+"\n"+
                "sDigestAlg:"+sDigestAlg+"\n"+
                "}");
        if( pOrgData != null && pOrgData.length != 0 ) {
            try {
                // Same request shape as attachedSign, sent to DetachedSignProcessor.
                NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");

                pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);
                pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData,req);
                req.setPlainText(pOrgData);

                if( sCertDN != null && !"".equals(sCertDN)) {
                    req.setSignCertDN( sCertDN );
                }
                if( sDigestAlg != null && !"".equals(sDigestAlg)) {
                    req.setDigestAlg( sDigestAlg );
                }

                NSMessage res = sendMsgAndCheck( req );

                UpkiResult result = signatureResult(res);

                freeObjects(req,res);

                return result;
            } catch (NetSignAgentException e){
                logException(e);
                return createUpkiResultByError(e.getErrorCode(), e.getMessage());
            } catch (ServerProcessException e){
                logException(e);
                return createUpkiResultByError(e.getErrorCode(), e.getMessage());
            } catch (Exception e){
                logException(e);
                return createUpkiResultByError(-1, e.getMessage());
            }
        }
        return createUpkiResultByError(-1027,"input parameter is null");
    }

    /**
     * 
     * 验证不带原文的签名
     * @param pOrgData 原始数据
     * @param pSignData 签名数据的BASE64编码
     * @return  UpkiResult
    **/
    public UpkiResult detachedVerify(byte[] pOrgData, String pSignData)
    {
        // The original data goes through the same zip and transport-encrypt steps as on the
        // signing side and is sent as plaintext, with the decoded signature as cryptoText.
        // detachedVerifyResult returns the plaintext after reversing those steps, together with
        // the signer fields.
        logString("detachedVerify{\n"+
                "pOrgData: "+pOrgData+"\n"+
                "pSignData: "+pSignData+"\n"+
                "}");
        try {
            // Nothing is checked for null here; null inputs reach decode and the zip and encrypt
            // helpers, and any exception they throw becomes the result of the catches below.
            NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");

            byte[] buf = NetSignAgentUtil.decode(pSignData);
            pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);
            pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData,req);
            req.setCryptoText(buf);
            req.setPlainText(pOrgData);

            NSMessageOpt res = sendMsgAndCheck( req );

            UpkiResult result = detachedVerifyResult(res);

            freeObjects(req,res);

            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 
     * 网联签名验证
     * @param pOrgData 原始数据（可为空）
     * @param pSignData 签名数据的BASE64编码
     * @return  UpkiResult
    **/
    public UpkiResult detachedVerifyWangLian(byte[] pOrgData, String pSignData)
    {
        // Same as detachedVerify but sent to PBCSHLCDetachedVerifyProcessor.
        // attachedVerifyWangLian calls it with a null pOrgData, so the zip and encrypt helpers
        // below receive null in that case.
        logString("detachedVerifyWangLian {\n"+
                "pOrgData:"+pOrgData+"\n"+
                "pSignData: "+pSignData+
                "}");
        try {
            NSMessage req = NetSignAgentUtil.createMessage("PBCSHLCDetachedVerifyProcessor");

            byte[] buf = NetSignAgentUtil.decode(pSignData);
            pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);
            pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData,req);
            req.setCryptoText(buf);
            req.setPlainText(pOrgData);

            NSMessageOpt res = sendMsgAndCheck( req );

            UpkiResult result = detachedVerifyResult(res);

            freeObjects(req,res);

            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 网联签名验证，不传原文
    **/
    public UpkiResult attachedVerifyWangLian(String b64SignedData)
    {
        // Passes null as the data, so only the signature is sent and the result comes from
        // detachedVerifyResult as in the two-argument form.
        return detachedVerifyWangLian(null, b64SignedData);
    }

	/**
     * 
     * 生成数字信封
     * @param pOrgData 原始待加密数据
     * @param sCertDN 加密证书DN信息
     * @param sAlg 加密算法
     * @param sPublicKey X509Certificate的BASE64编码
    **/
    public UpkiResult encryptEnvelope(byte[] pOrgData, String sCertDN, String sAlg, String sPublicKey) 
    {
        // Builds a digital envelope with MakeEnvelopedMSGProcessor. A certificate given in
        // sPublicKey is sent whole with the transCert flag, unlike unsymmEncrypt, which sends only
        // its public key. The encrypted envelope comes back from envelopeResult under enc_text.
        logString("encryptEnvelope{\n"+
                "pOrgData:"+pOrgData+"\n"+
                "sCertDN:"+sCertDN+"\n"+
                "sAlg:"+sAlg+"\n"+
                "sPublicKey:"+sPublicKey+"\n"+
                "}");
        try {
        	// Only null is rejected here; an empty array continues and is zipped and sent.
        	if( pOrgData == null )
        	    return createUpkiResultByError(-1026,"The plaintext is null");        	

        	//init message
            NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");            
            
            //process zip/encrypt
          	pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);
            pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData,req);
            req.setPlainText(pOrgData);
            
            //set encryt certificate
            if( sCertDN != null || !"".equals(sCertDN)) {
                req.setEncCertDN( sCertDN );        
            }
            //set encryt publickey
            if( sPublicKey != null && !"".equals(sPublicKey)) {   
            	try{
                    // The parameter is reused to hold the stripped text, so from here on
                    // sPublicKey contains only the encoded certificate body.
                    sPublicKey = getBase64Cert(sPublicKey);
                    X509Certificate wudaoCert = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(sPublicKey));
                    req.setTransCert(true);
                    req.setCert(NetSignAgentUtil.transcertificate(wudaoCert));
            	}catch( Exception e) {
            		logException(e);
            		return createUpkiResultByError(-1026,"parsing certificate failure from sPublickey");
            	}            
            }
                        
            // set algorithm
            if( sAlg != null && !"".equals(sAlg)) {
                // Without a non-empty algorithm the symmetrical-algorithm field is left unset.
                req.setSymmetricalAlg( sAlg );
            }
            
            //send message
            NSMessage res = sendMsgAndCheck( req );
            
            // result
            UpkiResult result = envelopeResult(res);
            
            freeObjects(req,res);
            
            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }
    
    /**
     * 
     * 生成数字信封
     * @param plain 原始数据
     * @param alg 加密算法
     * @param certId 证书DN
     * @param base64Cert 证书base64编码字符串（可选）
     * @param cert 加密证书（可选）
     * @param listPriority 列表优先标识
     * @return  UpkiResult
    **/
    public UpkiResult encryptEnvelope(byte[] plain, String alg, String certId, String base64Cert, X509Certificate cert, boolean listPriority)
    {
        // Builds an envelope with MakeEnvelopeProcessor, zipping and transport-encrypting in one
        // helper call. listPriority is carried in the message's usedTSA field, and alg and certId
        // are copied into the request even when they are null or empty.
        try {
        	if(plain == null || plain.length==0) 
            	return createUpkiResultByError(-1026,"param is null or empty");
	        
            NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopeProcessor");
            plain = NetSignAgentUtil.checkZipAndEncrypt(plain,req);//压缩加密
            req.setPlainText(plain);
            req.setSymmetricalAlg(alg);
            req.setEncCertDN(certId);
            req.setUsedTSA(listPriority);

            X509Certificate encCert = cert;
            try {
            	// Only a non-blank base64Cert is stripped of PEM markers;
            	// NetSignAgent.generateX509 then combines that text and the cert argument into the
            	// certificate to send, which may be null.
            	if(base64Cert!=null && base64Cert.trim().length()!=0){
            		base64Cert = getBase64Cert(base64Cert);        		
            	}
            	encCert= NetSignAgent.generateX509(base64Cert, encCert);
            } catch (Exception e) {
            	// A failure while parsing the certificate gives -100118, the same code used when
            	// attaching it below.
            	return createUpkiResultByError(-100118,"cert encoding error");
			}

            try {
            	// With no certificate, the request is sent with certId alone and transCert stays
            	// unset.
            	if((encCert != null)){
            		req.setCert(encCert);
            		req.setTransCert(true);
            	}
            } catch (Exception e) {
            	return createUpkiResultByError(-100118,"cert encoding error");
            }
            
            NSMessage res = sendMsgAndCheck( req );
            
            UpkiResult result = envelopeResult(res);
            
            freeObjects(req,res);        
            
            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
        	logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 
     * 生成数字信封，未给出证书时按证书DN查询证书
     * @param plain 原始数据
     * @param alg 加密算法
     * @param certId 证书DN
     * @param base64Cert 证书base64编码字符串（可选）
     * @param cert 加密证书（可选）
     * @return  UpkiResult
    **/
    public UpkiResult encryptEnvelope(byte[] plain, String alg, String certId, String base64Cert, X509Certificate cert)
    {
        // Works out the encryption certificate before the message is built: first from the text or
        // the given object, then, if neither gives one, from getCertInfo(certId) on the server.
        try {
            if(plain == null || plain.length==0) 
                return createUpkiResultByError(-1026,"param is null or empty");

            X509Certificate encCert = cert;
            try {
                if(base64Cert!=null && base64Cert.trim().length()!=0){
                    base64Cert = getBase64Cert(base64Cert);
                }
                encCert= NetSignAgent.generateX509(base64Cert, encCert);
                if(encCert == null){
                    UpkiResult certRes = getCertInfo(certId);
                    // getCertInfo reports failures with a negative return code instead of
                    // throwing, so a failed lookup leaves encCert null and the envelope is
                    // requested by certId alone.
                    if(certRes.getReturnCode() >= 0){
                        encCert = certRes.getSignCert();
                    }
                }
            } catch (Exception e) {
                return createUpkiResultByError(-100118,"cert encoding error");
            }

            NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");
            plain = NetSignAgentUtil.checkZipAndEncrypt(plain,req);//压缩加密
            req.setPlainText(plain);
            req.setSymmetricalAlg(alg);
            req.setEncCertDN(certId);
            // The certificate is set even when it is null; transCert is raised only in the
            // non-null case below.
            req.setCert(encCert);

            try {
                if((encCert != null)){
                    // getSubjectDN is called inside the try so that a certificate that throws
                    // there returns -100118 instead of reaching the server.
                    encCert.getSubjectDN();
                    req.setTransCert(true);
                }
            } catch (Exception e) {
                return createUpkiResultByError(-100118,"cert encoding error");
            }

            NSMessage res = sendMsgAndCheck( req );

            UpkiResult result = envelopeResult(res);

            freeObjects(req,res);

            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }
    
    /**
     * 
     * 解密数字信封
     * @param pEnvlopedData 数字信封字符串
     * @param sCertDN 解密证书DN信息
     * @return  UpkiResult
    **/
    public UpkiResult decryptEnvelope(String pEnvlopedData, String sCertDN)
    {
        // Opens an envelope. The decoded data only goes through checkAndZip, with no
        // transport-encrypt step, and decryptEnvelopeResult returns the plaintext together with
        // the encryption certificate fields.
        logString("decryptEnvelope {\n"+
                "sCertDN:"+sCertDN+"\n"+
                "pEnvelopData:"+pEnvlopedData+"\n"+
                "}");
        try {
            NSMessage req = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");            
            
            byte[] buf = NetSignAgentUtil.decode(pEnvlopedData);
            buf = NetSignAgentUtil.checkAndZip(buf,req);
            
            req.setCryptoText(buf);
            // Without a DN the request names no decryption certificate.
            if(sCertDN!=null && !"".equals(sCertDN)) {
                req.setEncCertDN(sCertDN);
            }
            
            NSMessageOpt res = (NSMessageOpt)sendMsgAndCheck( req );
                    
            UpkiResult result = decryptEnvelopeResult(res);
            
            freeObjects(req,res);
            
            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }
    
    /**
     * 生成网联数字信封，多段原文拼接后加密，各段长度以逗号分隔传递
    **/
    public UpkiResult encryptWangLianEnvelope(byte data[][], String s_enc_cert_dn, String sAlg){
        // Joins the segments into one plaintext and sends their lengths as a comma-separated
        // string in the bankName field, which is the only record of where each segment starts.
        // Segments of 3, 5 and 2 bytes give a 10-byte buffer and "3,5,2,"; a single 4-byte segment
        // gives "4" with no trailing comma.
        logString("encryptWangLianEnvelope {\n"+
                "pOrgData:"+data+"\n"+
                "sCertDN:"+s_enc_cert_dn+"\n"+
                "sAlg:"+sAlg+"\n"+
                "}");
        try {
            NSMessage req = NetSignAgentUtil.createMessage("MakeWangLianEnvelopedProcessor");
            byte data_1[] = null;
            String pdata_1 = "";
            if(data == null || data.length==0){
                return createUpkiResultByError(-1026,"The plaintext is null");
            }else if( data.length == 1 ){
                data_1 = data[0];
                pdata_1 = data[0].length + "";
            }else{
                // On the first pass data_1 is null and segment 0 is copied; each later pass
                // allocates a larger array and copies the buffer so far plus the next segment. A
                // null segment throws NullPointerException, which the catch-all reports as -1.
                for (int i = 0; i < data.length; i++) {
                    if( data_1 == null ){
                        data_1 = new byte[ data[0].length ];
                        System.arraycopy( data[0],0,data_1,0,data[0].length );
                    }else{
                        byte old[] = data_1;
                        data_1 = new byte[old.length+data[i].length];
                        System.arraycopy( old,0,data_1,0,old.length );
                        System.arraycopy( data[i],0,data_1,old.length,data[i].length );
                    }
                    pdata_1 += data[i].length + ",";
                }
            }
            req.setPlainText( data_1 );
            req.setBankName( pdata_1 );
            if( s_enc_cert_dn != null && !"".equals(s_enc_cert_dn) )
                req.setEncCertDN( s_enc_cert_dn );
            if( sAlg != null || !"".equals(sAlg) ){
                req.setSymmetricalAlg( sAlg );
            }
            NSMessageOpt res = sendMsgAndCheck( req );
            // The reply is split into its parts and each part is encoded separately, so the caller
            // gets a String[] under enc_wanglian_envelope.
            byte enc_bytes[][] = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
            String result[] = new String[enc_bytes.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = NetSignAgentUtil.encode(enc_bytes[i]);
            }
            Map map = new HashMap<>();
            map.put("bool_result",Boolean.TRUE);
            map.put("return_code",new Integer(0));
            map.put("enc_wanglian_envelope", result);
            freeObjects(req,res);
            return new UpkiResult(map);
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 解密网联数字信封，首段为信封，其余各段为密文
    **/
    public UpkiResult decryptWangLianEnvelope(String enc_wanglian_envelope[], String s_enc_cert_dn){
        // Element 0 is decoded and sent as cryptoText. Elements 1 and onward are decoded, joined
        // and sent in hashValue, with their lengths in bankName, following the same length-list
        // convention as encryptWangLianEnvelope.
        logString("decryptWangLianEnvelope {\n"+
                "cryptoText: "+enc_wanglian_envelope+"\n"+
                "sCertDN: "+s_enc_cert_dn+"\n"+
                "}");
        try {
            // 创建消息
            NSMessage req = NetSignAgentUtil.createMessage("DecryptWangLianEnvelopeProcessor");
            StringBuffer pdata_1 = new StringBuffer();
            byte data_1[] = null;
            // A null array throws NullPointerException on length and is reported as -1; one
            // element returns -1022.
            if( enc_wanglian_envelope.length < 2 ){
                return createUpkiResultByError(-1022,"The cryptText is null");
            }else if( enc_wanglian_envelope.length == 2 ){
                data_1 = NetSignAgentUtil.decode( enc_wanglian_envelope[1] );
                // With exactly two elements the length string has no trailing comma, for example
                // "16"; with three elements of 16 and 32 bytes it is "16,32,".
                pdata_1 = new StringBuffer(data_1.length + "");
            }else{
            	byte[] cryptbs;
                for (int i = 1; i < enc_wanglian_envelope.length; i++) {
                    cryptbs = NetSignAgentUtil.decode( enc_wanglian_envelope[i] );
                    if( data_1 == null ){
                        data_1 = new byte[ cryptbs.length ];
                        System.arraycopy( cryptbs,0,data_1,0,cryptbs.length );
                    }else{
                        byte old[] = data_1;
                        data_1 = new byte[old.length+cryptbs.length];
                        System.arraycopy( old,0,data_1,0,old.length );
                        System.arraycopy( cryptbs,0,data_1,old.length,cryptbs.length );
                    }
                    pdata_1.append(cryptbs.length).append(",");
                }
            }
            if(s_enc_cert_dn!=null && !"".equals(s_enc_cert_dn)) {
                req.setEncCertDN(s_enc_cert_dn);
            }
            req.setCryptoText( NetSignAgentUtil.decode(enc_wanglian_envelope[0]));
            req.setHashValue( data_1 );
            req.setBankName( pdata_1.toString() );
            NSMessage res = (NSMessage) sendMsgAndCheck( req );
            // The plaintext is split by the same helper used on the encrypt side, and the parts
            // are returned as raw byte arrays under dec_wanglian_envelope.
            byte plaintext[][] = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
            Map map = new HashMap<>();
            map.put("bool_result",Boolean.TRUE);
            map.put("return_code",new Integer(0));
            map.put("dec_wanglian_envelope", plaintext );
            freeObjects(req,res);
            return new UpkiResult(map);
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }
    
    /**
     * 
     * 生成带数字签名的数字信封
     * @param pOrgData 原始待签名数据
     * @param sSignCertDN 签名证书DN信息
     * @param sEncryCertDN 加密证书DN信息
     * @param digestAlg 签名摘要算法
     * @param sAlg 加密算法
     * @return  UpkiResult
    **/
    public UpkiResult encryptAndSignEnvelope(byte[] pOrgData, String sSignCertDN, String sEncryCertDN, String digestAlg, String sAlg)
    {
        // Signs and envelopes in one server call with MakeMSEnvelopedMSGProcessor. Both DNs and
        // both algorithms are optional and left unset when empty, and the reply is formatted by
        // envelopeResult like an ordinary envelope under enc_text.
        logString("encryptAndSignEnvelope{\n"+
                "pOrgData:"+pOrgData+"\n"+
                "sSignCertDN:"+sSignCertDN+"\n"+
                "sEncryCertDN:"+sEncryCertDN+"\n"+
                "digestAlg:"+digestAlg+"\n"+
                "sAlg:"+sAlg+"\n"+
                "}");
        try {
            NSMessage req = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");
            
            // No null check precedes this, so null data goes straight into the zip helper.
            pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);            
            pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData,req);            
            req.setPlainText(pOrgData);
            
            if( sEncryCertDN != null && !"".equals(sEncryCertDN)) {
                req.setEncCertDN( sEncryCertDN  );
            }
            if( sSignCertDN != null && !"".equals(sSignCertDN)) {
                req.setSignCertDN( sSignCertDN );
            }
            if( sAlg != null && !"".equals(sAlg)) {
                req.setSymmetricalAlg( sAlg );
            }
            
            if( digestAlg != null && !"".equals(digestAlg) ) {
                req.setDigestAlg( digestAlg );
            }
            
            NSMessage res = sendMsgAndCheck( req );

            UpkiResult result = envelopeResult(res);
            
            freeObjects(req,res);

            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }


    /**
     * debug开关
     */
    public boolean isDebug = false;

    /**
     * 数字信封解密并验证
     *
     * @param pEnvelopData 数字信封
     * @param sCertDN      证书ID/用户ID/证书序列号/证书主题
     * @param digestAlg    摘要算法
     * @return UpkiResult
     */
    public UpkiResult decryptAndVerifyEnvelop(String pEnvelopData, String sCertDN, String digestAlg) {
        // Opens an envelope that is both signed and encrypted. The reply goes through
        // decryptEnvelopeResult, which adds the sign_* entries only when the reply carries a
        // signer subject.
        logString(new StringBuffer().append("decryptAndVerifyEnvelop {\n").append("pEnvelopData:").append(pEnvelopData)
                .append("\nsCertDN:").append(sCertDN).append("\ndigestAlg:").append(digestAlg).append("\n}").toString());
        try {
            NSMessage req = NetSignAgentUtil.createMessage("DecryptoMSEnvelopedMSGProcessor");
            // 设置密文
            byte[] encBytes = NetSignAgentUtil.decode(pEnvelopData);
            // As in decryptEnvelope, only the zip step is applied to the incoming data.
            encBytes = NetSignAgentUtil.checkAndZip(encBytes, req);
            req.setCryptoText(encBytes);
            if (sCertDN != null && !"".equals(sCertDN)) {
                req.setEncCertDN(sCertDN);
            }
            if (digestAlg != null && !"".equals(digestAlg)) {
                req.setDigestAlg(digestAlg);
            }

            NSMessageOpt res = sendMsgAndCheck(req);

            UpkiResult result = decryptEnvelopeResult(res);

            freeObjects(req, res);
            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 摘要签名
     *
     * @param digestData 原文摘要
     * @param sCertDN    证书ID/用户ID/证书序列号/证书主题
     * @param sDigestAlg 摘要算法
     * @return UpkiResult
     */
    public UpkiResult rawSignHash(String digestData, String sCertDN, String sDigestAlg) {
        // Sends an existing digest, decoded from text, as the plaintext to RAWSignHashProcessor.
        // Unlike rawSign, the value goes out without the zip and transport-encrypt steps.
        logString(new StringBuffer().append("rawSignHash{\n").append("digestData:").append(digestData).append("\nsCertDN:").append(sCertDN)
                .append("\nsDigestAlg:").append(sDigestAlg).append("\n}").toString());
        try {
            NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");

            req.setPlainText(NetSignAgentUtil.decode(digestData));
            if (sCertDN != null && !"".equals(sCertDN)) {
                req.setSignCertDN(sCertDN);
            }
            if (sDigestAlg != null && !"".equals(sDigestAlg)) {
                req.setDigestAlg(sDigestAlg);
            }

            NSMessage res = sendMsgAndCheck(req);

            // The result is formatted by signatureResult, so the signature comes back as encoded
            // text under sign_text.
            return signatureResult(res);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 摘要签名
     *
     * @param digestData 原文摘要
     * @param sCertDN    证书ID/用户ID/证书序列号/证书主题
     * @param sDigestAlg 摘要算法
     * @return UpkiResult
     */
    public UpkiResult rawSignHash(byte[] digestData, String sCertDN, String sDigestAlg) {

        // Byte-array form of the method above; the digest bytes are sent exactly as given, with no
        // decoding.
        logString(new StringBuffer().append("rawSignHash{\n").append("digestData:").append(digestData).append("\nsCertDN:").append(sCertDN)
                .append("\nsDigestAlg:").append(sDigestAlg).append("}").toString());
        try {
            NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");

            req.setPlainText(digestData);
            if (sCertDN != null && !"".equals(sCertDN)) {
                req.setSignCertDN(sCertDN);
            }
            if (sDigestAlg != null && !"".equals(sDigestAlg)) {
                req.setDigestAlg(sDigestAlg);
            }

            NSMessage res = sendMsgAndCheck(req);

            return signatureResult(res);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * @param digestData 原文摘要
     * @param sCertDN    验签证书DN
     * @param sDigestAlg 摘要算法
     * @param pSignData  数字签名
     * @param sPublickey 证书公钥
     * @return UpkiResult
     */
    public UpkiResult rawVerifyHash(String digestData, String sCertDN, String sDigestAlg, String pSignData, String sPublickey) {
        // Verifies a signature over an existing digest with RAWVerifyHashProcessor. Unlike
        // rawVerify, a certificate in sPublickey is sent whole with transCert set instead of being
        // reduced to its subject DN.
        logString(new StringBuffer().append("rawVerifyHash{\n").append("digestData:").append(digestData).append("\nsCertDN:").append(sCertDN)
                .append("\nsDigestAlg:").append(sDigestAlg).append("\nsPublickey :").append(sPublickey).append("\n}").toString());
        try {
            NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyHashProcessor");
            // 设置签名值
            req.setCryptoText(NetSignAgentUtil.decode(pSignData));
            // 设置原文摘要
            req.setPlainText(NetSignAgentUtil.decode(digestData));

            if (sCertDN != null && !"".equals(sCertDN)) {
                req.setSignCertDN(sCertDN);
            }
            if (sPublickey != null && !"".equals(sPublickey)) {
                String base64Cert = getBase64Cert(sPublickey);
                // There is no local try here, so a parse failure is reported by the outer catches,
                // with -1 or the agent exception's own code, not the -1026 used by rawVerify.
                X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
                req.setTransCert(true);
                req.setCert(certificate);
            }

            if (sDigestAlg != null && !"".equals(sDigestAlg)) {
                req.setDigestAlg(sDigestAlg);
            }

            NSMessageOpt res = sendMsgAndCheck(req);

            UpkiResult result = rawVerifyResult(res);

            freeObjects(req, res);

            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 生成原文摘要P7签名
     *
     * @param digestData 原文摘要
     * @param sCertDN    证书ID/用户ID/证书序列号/证书主题
     * @param sDigestAlg 摘要方法
     * @return UpkiResult
     */

    public UpkiResult detatchedSignHash(String digestData, String sCertDN, String sDigestAlg) {

        // Same request shape as rawSignHash, sent to DetachedSignHashProcessor; the digest is
        // decoded from text and sent unchanged.
        logString(new StringBuffer().append("detatchedSignHash {\n").append("digestData: ").append(digestData).append("\nsCertDN: ")
                .append(sCertDN).append("\nsDigestAlg: ").append(sDigestAlg).append("\n}").toString());
        try {
            NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");

            // 添加待签名原文摘要
            req.setPlainText(NetSignAgentUtil.decode(digestData));

            if (sCertDN != null && !"".equals(sCertDN)) {
                req.setSignCertDN(sCertDN);
            }
            if (sDigestAlg != null && !"".equals(sDigestAlg)) {
                req.setDigestAlg(sDigestAlg);
            }
            NSMessageOpt res = sendMsgAndCheck(req);

            return signatureResult(res);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 摘要值验签
     *
     * @param digestData 原文摘要
     * @param pSignData  原文摘要P7签名
     * @return UpkiResult
     */
    public UpkiResult detachedVerifyHash(String digestData, String pSignData) {

        // Parses the PKCS#7 signature locally to find its digest algorithm OID and looks the name
        // up in NetSignAgentUtil.digestOIDName. An OID that is missing from that table leaves
        // digestAlg null, and the request then carries no algorithm name.
        logString(new StringBuffer().append("detachedVerifyHash{\n").append("digestData: ").append(digestData).append("\npSignData: ").append(pSignData).append("}").toString());
        String digestAlg = null;
        X509Certificate cert = null;
        byte[] cryptoBytes = null;
        try {
            try {
                cryptoBytes = NetSignAgentUtil.decode(pSignData);
                PKCS7SignedData p7 = PKCS7SignedDataParser.parse(cryptoBytes, "INFOSEC");
                String digestAlgOID = p7.getDigestAlgOid();
                digestAlg = (String) NetSignAgentUtil.digestOIDName.get(digestAlgOID);
                cert = p7.getSignCert();
            } catch (Exception e) {
                logException(e);
                // A signature that cannot be decoded or parsed returns -1011 here, while the
                // private three-argument detachedVerifyHash throws -1026 for the same case.
                return createUpkiResultByError(-1011, new StringBuffer().append("Decode signedtext failed:").append(e.getMessage()).toString());
            }
            NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyHashProcessor");
            req.setPlainText(NetSignAgentUtil.decode(digestData));
            // pSignData is decoded a second time for the request, separately from the copy given
            // to the parser above.
            req.setCryptoText(NetSignAgentUtil.decode(pSignData));
            req.setDigestAlg(digestAlg);

            NSMessageOpt res = sendMsgAndCheck(req);

            UpkiResult result = detachedVerifyResult(res);

            freeObjects(req, res);

            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 证书信息获取
     *
     * @param certID 证书ID/用户ID/证书序列号/证书主题
     * @return UpkiResult
     */
    public UpkiResult getCertInfo(String certID) {

        // Downloads a certificate by ID with transCert set. The subject, serial, issuer and
        // validity dates are read from it, and the certificate is returned both encoded as
        // base64_cert and as the X509Certificate object under sign_cert.
        logString(new StringBuffer().append("getCertInfo{certID:").append(certID).append("}").toString());
        try {
            NSMessage req = NetSignAgentUtil.createMessage("DownloadRAWCertProcessor");
            req.setSignCertDN(certID);
            req.setTransCert(true);
            NSMessageOpt res = sendMsgAndCheck(req);

            Map map = new HashMap();
            if (res.getCert() != null) {
                X509Certificate pCertificate = res.getCert();
                map.put("sign_subject", pCertificate.getSubjectDN().toString());
                // The serial number is written in lowercase hexadecimal by
                // BigInteger.toString(16); a serial of 255 becomes "ff".
                map.put("sign_ser_number", pCertificate.getSerialNumber().toString(16));
                map.put("sign_issuer", pCertificate.getIssuerDN().toString());
                // formatDate writes the dates as fourteen digits, year first, with no separators.
                map.put("sign_start_time", formatDate(pCertificate.getNotBefore()));
                map.put("sign_end_time", formatDate(pCertificate.getNotAfter()));
            }

            X509Certificate cert = res.getCert();
            map.put("base64_cert", NetSignAgentUtil.encode(cert.getEncoded()));
            map.put("sign_cert", res.getCert());
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(0));
            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            // A server error without a message gets a fixed not-found text, so the caller still
            // receives content with the error code.
            if (e.getMessage() == null) {
                return createUpkiResultByError(e.getErrorCode(), "No matching certificate was found");
            }
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 证书上传
     *
     * @param pOrgData  签名原文
     * @param pSignData 原文签名
     * @param bankName  机构名称
     * @return UpkiResult
     */
    public UpkiResult uploadCert(byte[] pOrgData, String pSignData, String bankName) {

        // Finds the certificate to upload by verifying a detached signature. The private
        // detachedVerify is called with bRetCert 1 so the signer certificate comes back, and that
        // certificate is then sent to UploadRAWCertProcessor with the optional bank name.
        logString(new StringBuffer().append("uploadCert{\n").append("pOrgData:").append(pOrgData).append("\npSignData:").append(pSignData).append("\nbankName:").append(bankName).append("\n}").toString());
        NSMessage req = null;
        Map map = new HashMap();
        try {
            // A failed verification throws from the private detachedVerify and ends in the catches
            // below, so nothing is uploaded in that case.
            UpkiResult armorResult = detachedVerify(pOrgData, pSignData, null, 1);
            X509Certificate cert = (X509Certificate) armorResult.getResults().get("sign_cert");
            map.put("sign_subject", cert.getSubjectDN().getName());

            req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            if (bankName != null && !"".equals(bankName)) {
                req.setBankName(bankName);
            }

            // The reply is not read; success only means that sendMsgAndCheck did not throw, so the
            // result holds sign_subject and the success flags.
            sendMsgAndCheck(req);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }

        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));
        return new UpkiResult(map);
    }

    /**
     * 证书上传
     *
     * @param pOrgData  签名原文
     * @param pSignData 原文签名
     * @param bankName  机构名称
     * @param bankCode  机构代码
     * @return UpkiResult
     */
    public UpkiResult uploadCert(byte[] pOrgData, String pSignData, String bankName, String bankCode) {

        // Same as the three-argument upload, plus bankCode, which is carried in the bankID field.
        logString(new StringBuffer().append("uploadCert{\n").append("pOrgData:").append(pOrgData).append("\npSignData:").append(pSignData).append("\nbankName:").append(bankName).append("\nbankCode:").append(bankCode).append("\n}").toString());
        NSMessage req = null;
        Map map = new HashMap();
        try {
            UpkiResult armorResult = detachedVerify(pOrgData, pSignData, null, 1);
            X509Certificate cert = (X509Certificate) armorResult.getResults().get("sign_cert");
            map.put("sign_subject", cert.getSubjectDN().getName());

            req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            if (bankName != null && !"".equals(bankName)) {
                req.setBankName(bankName);
            }
            if (bankCode != null && !"".equals(bankCode)) {
                req.setBankID(bankCode);
            }
            sendMsgAndCheck(req);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }

        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));
        return new UpkiResult(map);
    }

    /**
     * 证书上传
     *
     * @param base64Cert base64编码证书
     * @param bankName   机构名称
     * @return UpkiResult
     */
    public UpkiResult uploadCert(String base64Cert, String bankName) {

        // Parses the certificate from the string's own bytes in the platform default charset, with
        // no getBase64Cert or decode step, so the text must be in a form generateCertificate reads
        // directly.
        logString(new StringBuffer().append("uploadCert{\n").append("base64Cert:").append(base64Cert).append("\nbankName:").append(bankName).append("\n}").toString());
        NSMessage req = null;
        X509Certificate cert = null;
        Map map = new HashMap();
        try {
            req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
            cert = NetSignAgent.generateCertificate(base64Cert.getBytes());
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            req.setCert(cert);
            if (bankName != null && !"".equals(bankName)) {
                req.setBankName(bankName);
            }
            sendMsgAndCheck(req);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }

        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));
        return new UpkiResult(map);
    }

    /**
     * 证书上传
     *
     * @param base64Cert base64编码证书
     * @param bankName   机构名称
     * @param bankCode   机构代码
     * @return UpkiResult
     */
    public UpkiResult uploadCert(String base64Cert, String bankName, String bankCode) {

        // Same as the two-argument upload, with bankCode placed in the bankID field before the
        // bank name.
        logString(new StringBuffer().append("uploadCert{\n").append("base64Cert:").append(base64Cert).append("\nbankName:").append(bankName).append("\nbankCode:").append(bankCode).append("\n}").toString());
        NSMessage req = null;
        X509Certificate cert = null;
        Map map = new HashMap();
        try {
            req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
            cert = NetSignAgent.generateCertificate(base64Cert.getBytes());
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            req.setCert(cert);
            if (bankCode != null && !"".equals(bankCode)) {
                req.setBankID(bankCode);
            }
            if (bankName != null && !"".equals(bankName)) {
                req.setBankName(bankName);
            }
            sendMsgAndCheck(req);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }

        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));
        return new UpkiResult(map);
    }

    /**
     * 删除证书
     *
     * @param certID 证书ID/用户ID/证书序列号/证书主题
     * @return UpkiResult
     */
    public UpkiResult deleteCert(String certID) {

        // The message is built before the ID check, but nothing is sent for a null or empty ID:
        // the exception thrown there is caught below and reported as -1025.
        logString(new StringBuffer().append("deleteCert{\n").append("certID:").append(certID).append("\n}").toString());
        Map map = new HashMap();
        try {
            NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
            String dn = null;
            if (certID == null || "".equals(certID)) {
                throw new NetSignAgentException(-1025, "PARAMETER IS NULL");
            }

            req.setSignCertDN(certID);
            sendMsgAndCheck(req);
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(0));
            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 删除证书
     *
     * @param pOrgData  签名原文
     * @param pSignData 原文签名
     * @return UpkiResult
     */
    public UpkiResult deleteCert(byte[] pOrgData, String pSignData) {

        // Finds the certificate to delete by verifying a detached signature and sends both the
        // certificate and its subject DN. If both inputs are null, no verification runs and the
        // request goes out with a null DN and no certificate.
        logString(new StringBuffer().append("deleteCert{\n").append("pOrgData:").append(pOrgData).append("\npSignData:").append(pSignData).append("\n}").toString());
        Map map = new HashMap();
        try {
            NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
            String dn = null;
            if (pSignData != null || pOrgData != null) {
                UpkiResult armorResult = detachedVerify(pOrgData, pSignData, null, 1);
                X509Certificate cert = (X509Certificate) armorResult.getResults().get("sign_cert");
                req.setCert(NetSignAgentUtil.transcertificate(cert));
                dn = cert.getSubjectDN().toString();
                map.put("sign_subject", cert.getSubjectDN().getName());
            }

            req.setSignCertDN(dn);
            sendMsgAndCheck(req);
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(0));
            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * A heartbeat test to get the netsign server status
     *
     * @return UpkiResult
     */
    public UpkiResult heartBeat() {

        // Sends an empty HeartbeatProcessor request. Success means the round trip finished and the
        // server's result was not negative; nothing from the reply is returned.
        logString("heartBeat{}");
        try {
            NSMessage req = NetSignAgentUtil.createMessage("HeartbeatProcessor");
            sendMsgAndCheck(req);
            Map map = new HashMap();
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(0));
            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }


    /**
     * 生成错误信息提示对象
     *
     * @param code      错误代码
     * @param errMsgStr 错误信息
     * @return UpkiResult
     */
    private UpkiResult createUpkiResultByError(int code, String errMsgStr) {

        // Failure results carry bool_result FALSE, the given code under return_code and the
        // message under return_content, which is the key callers use through getReturnContent.
        Map map = new HashMap();
        map.put("bool_result", Boolean.FALSE);
        map.put("return_code", new Integer(code));
        map.put("return_content", errMsgStr);
        return new UpkiResult(map);

    }


    /**
     * 调试模式下输出日志
     *
     * @param msg 日志内容
     */
    private void logString(String msg) {
        // With debug off, the method returns before building any text, so logging costs nothing
        // beyond the caller's string concatenation.
        if (!isDebug) {
            return;
        }

        // The timestamp reuses the shared static Date and the yyyy-MM-dd HH:mm:ss formatter set up
        // in the static block.
        now.setTime(System.currentTimeMillis());
        String time = format.format(now);

        StringBuffer buf = new StringBuffer();
        buf.append("---------------NetSign(").append(time).append(")----------------\n");
        buf.append(msg).append("\n");
        buf.append("----------------------------------------------------------\n");

        System.out.print(buf.toString());
    }

    /**
     * 调试模式下打印异常
     *
     * @param e 异常信息
     */
    private void logException(Throwable e) {
        // Same debug gate as logString; when on, it prints the exception's toString and full stack
        // trace to System.out between separator lines.
        if (!isDebug) {
            return;
        }

        now.setTime(System.currentTimeMillis());
        String time = format.format(now);

        System.out.println(new StringBuffer().append("---------------NetSign(").append(time).append(")----------------")
                .toString());
        System.out.println(new StringBuffer().append("An Exception catched:").append(e.toString()).toString());
        System.out.println("Full stacktrace as below:");
        e.printStackTrace(System.out);
        System.out.flush();
        System.out.println("----------------------------------------------------------");
    }

    /**
     * 时间格式转换
     *
     * @param date 日期
     * @return yyyyMMddHHmmss 格式的时间字符串
     */
    private String formatDate(Date date) {
        // A new formatter is created on each call and uses the default time zone. The output is
        // fourteen digits: four for the year, then two each for month, day, hour, minute and
        // second.
        DateFormat defaultFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = defaultFormatter.format(date);
        return dateStr;
    }
/**
 * Reverses the transport steps on a decrypted reply's plaintext, first checkAndDecrypt with the
 * reply's communicate mode and then unzip, and copies the encryption certificate fields. The
 * sign_* entries are added only when the reply has a signer subject, which happens for
 * signed-and-enveloped messages.
 */
public static UpkiResult decryptEnvelopeResult(
		                                NSMessageOpt res) throws NetSignAgentException{
	Map map = new HashMap();
	// 效验和解密明文
	byte[] plainByte = NetSignAgentUtil.checkAndDecrypt(
	                          res.getPlainText(), res.getCommunicateMode());
	// 效验和解压明文
	plainByte = checkAndUnzip(plainByte, res.isZipMode());
	
	map.put("plain_text", plainByte);
	map.put("enc_subject",res.getEncSubject());
	map.put("enc_ser_number",res.getEncSerNumber());
	map.put("enc_issuer",res.getEncIssuerSubject());
	map.put("enc_start_time",res.getEncStartTime());
	map.put("enc_end_time",res.getEncEndtime());
	if(res.getSignSubject()!=null){
		map.put("sign_subject",res.getSignSubject());
		map.put("sign_ser_number",res.getSignSerNumber());
		map.put("sign_issuer",res.getSignIssuerSubject());
		map.put("sign_start_time",res.getSignStartTime());
		map.put("sign_end_time",res.getSignEndtime());
	}
	map.put("bool_result", Boolean.TRUE);
	map.put("return_code", new Integer(0));
	return new UpkiResult(map);
}
/**
 * Envelope replies are only unzipped; unlike signature replies they are not passed through
 * checkAndDecrypt. The ciphertext is returned encoded under enc_text.
 */
public static UpkiResult envelopeResult(NSMessage res) throws NetSignAgentException{
	Map map = new HashMap();
	byte[] tmpCryptoTxt = res.getCryptoText();
	// 效验和解压密文
	tmpCryptoTxt = checkAndUnzip(tmpCryptoTxt, res.isZipMode());
	map.put("enc_text", NetSignAgentUtil.encode(tmpCryptoTxt));
	map.put("bool_result", Boolean.TRUE);
	map.put("return_code", new Integer(0));
	return new UpkiResult(map);
}
/**
 * Uses NetSignAgentUtil.checkAndUnzip, not this class's method of the same name. sign_cert is
 * included only when the reply's transCert flag is set, and the time-stamp time is stored under
 * the upper-case key TSA_Gen_Time, unlike tsa_gen_time in attachedVerifyResult and
 * rawVerifyResult.
 */
private static UpkiResult detachedVerifyResult(
			         NSMessageOpt res) throws NetSignAgentException{
	Map map = new HashMap();
	// 效验和解密明文
	byte[] plainByte = NetSignAgentUtil.checkAndDecrypt(
	                            res.getPlainText(), res.getCommunicateMode());
	// 效验和解压明文
	plainByte = NetSignAgentUtil.checkAndUnzip(plainByte, res.isZipMode());
	
	map.put("plain_text", plainByte);
	if(res.isTransCert())
	map.put("sign_cert", res.getCert());
	map.put("sign_subject",res.getSignSubject());
	map.put("sign_ser_number",res.getSignSerNumber());
	map.put("sign_issuer",res.getSignIssuerSubject());
	map.put("sign_start_time",res.getSignStartTime());
	map.put("sign_end_time",res.getSignEndtime());
	if(res.getUsedTSA()){
		map.put("TSA_Gen_Time",res.getTSAGenerateTime());
	}
	map.put("bool_result", Boolean.TRUE);
	map.put("return_code", new Integer(0));
	return new UpkiResult(map);
}
/**
 * Same fields and steps as detachedVerifyResult, except that the time-stamp time is stored under
 * the lower-case key tsa_gen_time.
 */
private static UpkiResult attachedVerifyResult(
		    NSMessageOpt res) throws NetSignAgentException{
	Map map = new HashMap();
	// 效验和解密明文
	byte[] plainByte = NetSignAgentUtil.checkAndDecrypt(
	                          res.getPlainText(), res.getCommunicateMode());
	// 效验和解压明文
	plainByte = NetSignAgentUtil.checkAndUnzip(
	                                  plainByte, res.isZipMode());
	map.put("plain_text", plainByte);
	if(res.isTransCert())
	map.put("sign_cert", res.getCert());
	map.put("sign_subject",res.getSignSubject());
	map.put("sign_ser_number",res.getSignSerNumber());
	map.put("sign_issuer",res.getSignIssuerSubject());
	map.put("sign_start_time",res.getSignStartTime());
	map.put("sign_end_time",res.getSignEndtime());
	if(res.getUsedTSA()){
		map.put("tsa_gen_time",res.getTSAGenerateTime());
	}
	map.put("bool_result", Boolean.TRUE);
	map.put("return_code", new Integer(0));
	
	return new UpkiResult(map);
}
/**
 * Raw verify replies carry no plaintext, so no decrypt or unzip step runs. The signer fields are
 * copied only when the reply holds a certificate, and sign_cert only when transCert is also set.
 */
private static UpkiResult rawVerifyResult(	
		           NSMessageOpt res){
	Map map = new HashMap();
	if(res.getUsedTSA()){
		map.put("tsa_gen_time",res.getTSAGenerateTime());
	}
	if(res.getCert()!=null){
		map.put("sign_subject",res.getSignSubject());
		map.put("sign_ser_number",res.getSignSerNumber());
		map.put("sign_issuer",res.getSignIssuerSubject());
		map.put("sign_start_time",res.getSignStartTime());
		map.put("sign_end_time",res.getSignEndtime());
	}
	if(res.isTransCert())
	map.put("sign_cert", res.getCert());
	map.put("bool_result", Boolean.TRUE);
	map.put("return_code", new Integer(0));
	
	return new UpkiResult(map);
}

/**
 * Tries RSA first: the decoded bytes are parsed by PublicKeyFactory, cast to RSAKeyParameters and
 * rebuilt as a JCA key from the modulus and exponent. Any failure there, including a
 * ClassCastException for a non-RSA key, falls through to building an SM2PublicKey from the same
 * bytes, and null is returned if that fails too.
 */
private PublicKey getPublicKey(String pubkeyBase64) throws NetSignAgentException {
	//-----解析Base64公钥为PublicKey------
    byte[] pubKey = NetSignAgentUtil.decode(pubkeyBase64);
    boolean isRSA=true;
    
	
    //先按RSA公钥解析，失败再按SM2公钥解析
	try{
        	RSAKeyParameters kp = (RSAKeyParameters)PublicKeyFactory.createKey(pubKey);
            RSAPublicKeySpec pks = new RSAPublicKeySpec(kp.getModulus(),
                     kp.getExponent());
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey publicKey = kf.generatePublic(pks);
            return publicKey;
	}catch(Exception e){
		isRSA=false;
	}
	
	try{
    	if(isRSA) {
    		
    	} else {
    		SM2PublicKey publicKey = new SM2PublicKey(pubKey);
    		return publicKey;
    	}
	}catch(Exception e1){
		e1.printStackTrace();
	}	
	return null;
}
/**
 * Decrypts and then unzips the reply's crypto text and returns it encoded under sign_text.
 * tsa_text is added only when the reply says a time stamp was used.
 */
private static UpkiResult signatureResult(NSMessage res) throws NetSignAgentException{
	Map map = new HashMap();
	// 效验和解密密文
	byte[] cryptoTxt = NetSignAgentUtil.checkAndDecrypt(
	                    res.getCryptoText(), res.getCommunicateMode());
	// 效验和解压缩密文
	cryptoTxt = checkAndUnzip(cryptoTxt, res.isZipMode());
	
	map.put("sign_text", NetSignAgentUtil.encode(cryptoTxt));
	if(res.getUsedTSA())
	   map.put("tsa_text", res.getTSAText());
	map.put("bool_result", Boolean.TRUE);
	map.put("return_code", new Integer(0));
	return new UpkiResult(map);
}
private static void freeObjects(AbstractMessage req,AbstractMessage resp){
	req=null;
	resp=null;
}
/**
 * When isZipped is false the same array is returned unchanged. Unzip failures are written to
 * NetSignAgent's debug writer, if one is set, and rethrown as -1013 with the I/O message.
 */
public static byte[] checkAndUnzip(byte[] bytes, boolean isZipped) throws NetSignAgentException{
	// 不需要解压缩
	if(!isZipped) return bytes;
	byte[] resultBytes = bytes;
	// 解压缩
	try{
		resultBytes = GZipUtil.unzip(resultBytes);
	}catch(IOException ex){
		if(NetSignAgent.getDebugWriter()!=null)
		NetSignAgent.getDebugWriter().println(
			new StringBuffer().append(new Date())
			.append(" Unzip message failed, the error code is ")
			.append(-1013)
			.append(", the error is ")
			.append(ex.getMessage()).toString()
		);
		throw new NetSignAgentException(
			          -1013, ex.getMessage());
	}
	return resultBytes;
}
/**
 * Sends the request through the manager over a long or short connection, as chosen by
 * isUseConnectionPool. A NetSignAgentException passes through unchanged; any other exception,
 * including a NullPointerException from a missing manager, becomes -1006 carrying the exception's
 * toString.
 */
private NSMessageOpt sendMsgAndCheck(NSMessage req) 
	throws NetSignAgentException,ServerProcessException{
	NSMessageOpt resp = null;
	try {
		// 由网络通讯管理器用请求消息获得响应消息
        if(isUseConnectionPool){
			resp = cm.sendMessageUsingLongConnection(req);
		}else{
			resp = cm.sendMessageUsingShrotConnection(req);
		}
    }catch (Exception e) {
        // 记录日志
        logException(e);
        // 通讯的所有异常都当作是通讯异常抛出
        if (e instanceof NetSignAgentException) {
        	throw ((NetSignAgentException)e);
        }
        NetSignAgentException nsae = new NetSignAgentException(
        		     -1006,e.toString());
        
        throw nsae;
    }
	// 服务器端处理失败，将异常抛到上一层处理
    checkResult(resp);
	return resp;
}
/**
 * A result of -1 becomes ServerProcessException(-1, errMsg); zero and positive values pass. The
 * CUPCQP JSON helpers require a strictly positive result on top of this.
 */
private void checkResult(AbstractMessage res) throws ServerProcessException{
	if(res.getResult()<0){
		ServerProcessException exception =
	              new ServerProcessException(res.getResult(), res.getErrMsg());
		throw exception;
	}
}
/**
 * Hands the reply's hash value, or an empty array if it is null, together with the stream to
 * OSCCAMessageDigest. SM3 is chosen by an exact name match and every other name goes to SHADigest;
 * read errors and digest errors are both reported as -1023 with different message prefixes.
 */
private byte[] computeStreamDigest(	NSMessageOpt resp,
		                            InputStream plainText) throws NetSignAgentException{
	String digestAlg=resp.getDigestAlg();
	byte[] digestValue=null;
	byte[] hashValue=resp.getHashValue();
	
	if(hashValue==null){
		hashValue=new byte[0];
	}
	try{
       if(digestAlg.equals("SM3")) {
    	   digestValue=OSCCAMessageDigest.SM3Digest(hashValue, plainText);
       } else {
            digestValue = OSCCAMessageDigest.SHADigest(hashValue, 
                                                       plainText, digestAlg);        	   
       }
	}catch(IOException ex){
		logException(ex);
		throw new NetSignAgentException(
		          -1023,
		           "Read plaintext failed:"+ex.toString());
	}catch(Exception ex1){
		logException(ex1);
		throw new NetSignAgentException(
		          -1023,
		          "Digest failed:"+ex1.toString());
	}
	return digestValue;
	}
/**
 * <p>判断字符串是否由数字构成
 * @param str
 */
private boolean isNumeric(String str) {
	// An empty string makes the loop run zero times and returns true.
	for (int i = 0; i < str.length(); i++) {
		if (!Character.isDigit(str.charAt(i))) {
			return false;
		}
	}
	return true;
}
/**
 * Variant of attachedSign that sets the time-stamp flag on the request, so signatureResult adds
 * tsa_text when the reply reports a time stamp. Unlike the public overload it lets agent and
 * server exceptions reach the caller.
 */
private UpkiResult attachedSign(byte[] pOrgData,String sCertDN,
		                        String sDigestAlg,boolean useTSA) 
	throws NetSignAgentException,ServerProcessException{
	
	logString("attachedSign{"
			+"\npOrgData:"+pOrgData
			+"\nsCertDN:"+sCertDN
			+"\nsDigestAlg:"+sDigestAlg
			+"\nuseTSA:"+useTSA
			+"\n}");
	
	if(null == pOrgData || pOrgData.length == 0) {
		return createUpkiResultByError(-1027,"input parameter is null");
	}
	// 选择处理器名为"AttachedSignProcessor"的请求消息
	NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");
	//设置明文
	pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
	pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
	req.setPlainText(pOrgData);
	req.setUsedTSA(useTSA);					 
			
	// 设置签名证书DN
	if(sCertDN!=null&&!"".equals(sCertDN))
		req.setSignCertDN(sCertDN);
	
	// 设置签名使用摘要算法
	if(sDigestAlg!=null&&!"".equals(sDigestAlg)){
		req.setDigestAlg(sDigestAlg);
	}
	
	//和服务器交互并解析结果，封装成一个“resp”响应消息
	NSMessage res = sendMsgAndCheck(req);
	
	UpkiResult result = signatureResult(res);
	freeObjects(req, res);
	
	return result;
}
/**
 * Private attached verify with an optional time-stamp text, applied through checkAndSetTSA, and a
 * certificate-return switch. Agent and server exceptions propagate to the caller.
 */
private UpkiResult attachedVerify(String pSignData,
		                          String tsaText,int bRetCert) throws NetSignAgentException,ServerProcessException{
	logString("attachedVerify{"
			+"\npSignData:"+pSignData
			+"\ntsaText:"+tsaText
			+"\nbRetCert:"+bRetCert
			+"\n}");
	NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
	byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
	//设置签名数据
	signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req);
	signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
	//设置tsa证书和时间相关信息
	if(tsaText != null &&  !"".equals(tsaText)){
		NetSignAgentUtil.checkAndSetTSA(tsaText, req);
	}
	req.setCryptoText(signedBytes);
	//设置是否传输证书
	boolean transCert=false;
	// Only exactly 1 asks for the certificate; 0, 2 or any other value leaves transCert false, so
	// attachedVerifyResult omits sign_cert.
	if(bRetCert==1)
	transCert=true;
	req.setTransCert(transCert);
	NSMessageOpt res = sendMsgAndCheck(req);
	
	UpkiResult result = attachedVerifyResult(res);
	
	freeObjects(req, res);	
	return result;
}
/**
 * Private detached sign with the time-stamp flag; null or empty data returns -1027, and other
 * failures are thrown to the caller.
 */
private UpkiResult detachedSign(byte[] pOrgData,
                                String sCertDN,
                                String sDigestAlg,
                                boolean useTSA)throws NetSignAgentException,ServerProcessException{

	logString("detachedSign{"
			+"\npOrgData:"+pOrgData
			+"\nsCertDN:"+sCertDN
			+"\nsDigestAlg:"+sDigestAlg
			+"\nuseTSA:"+useTSA
			+"}");
	if(null == pOrgData || pOrgData.length==0) {
		return createUpkiResultByError(-1027,"input parameter is null");
	}
	NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
	
	//设置明文
	pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
	pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
	
	req.setUsedTSA(useTSA);
	
	req.setPlainText(pOrgData);

	
	// 设置签名证书DN
	if(sCertDN!=null&&!"".equals(sCertDN))
		req.setSignCertDN(sCertDN);
	
	// 设置签名使用摘要算法
	if(sDigestAlg!=null&&!"".equals(sDigestAlg)){
		req.setDigestAlg(sDigestAlg);
	}
	
	NSMessage res = sendMsgAndCheck(req);

	
	UpkiResult result = signatureResult(res);
	freeObjects(req, res);
	return result;
}
/**
 * Used by uploadCert and deleteCert with tsaText null and bRetCert 1, so the reply includes the
 * signer certificate. There is no logging or null check here, and failures are thrown.
 */
private UpkiResult detachedVerify(byte[] pOrgData,
		                          String pSignData,
		                          String tsaText,
		                          int bRetCert) throws NetSignAgentException,ServerProcessException{
	NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
	byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
	
	
	//设置明文
	pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
	pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
	
	req.setCryptoText(signedBytes);
	req.setPlainText(pOrgData);
	
	if(tsaText != null &&  !"".equals(tsaText)){
		NetSignAgentUtil.checkAndSetTSA(tsaText, req);
	}
	
	boolean transCert=false;
	if(bRetCert==1)
	transCert=true;
	

	req.setTransCert(transCert);
	

	NSMessageOpt res = sendMsgAndCheck(req);
	
	UpkiResult result = detachedVerifyResult(res);
	freeObjects(req, res);
	return result;
}

/**
 * Asks the server to verify without returning a certificate, then, when bRetCert is 1, places the
 * certificate parsed locally from the PKCS#7 data into the reply, so detachedVerifyResult reports
 * it as sign_cert.
 */
private UpkiResult detachedVerifyHash(String digestData, String pSignData, int bRetCert)
																	throws NetSignAgentException,ServerProcessException{
	logString("detachedVerifyHash{"
			+"\ndigestData:"+digestData
			+"\npSignData:"+pSignData
			+"\nbRetCert:"+bRetCert
			+"\n}");
	//get digest algorithm and cert from p7 signed data
	String digestAlg = null;
	X509Certificate cert = null;
	byte[] cryptoBytes = null;
	try{
		cryptoBytes = NetSignAgentUtil.decode(pSignData);
		//parse p7 signed data
		PKCS7SignedData p7 = PKCS7SignedDataParser.parse(cryptoBytes, "INFOSEC");
		String digestAlgOID = p7.getDigestAlgOid();
		digestAlg = (String)NetSignAgentUtil.digestOIDName.get(digestAlgOID);
		cert = p7.getSignCert();					
	}catch(Exception ex){
		logException(ex);
		// Decode or parse failures are thrown as -1026, where the public two-argument overload
		// returns -1011 for the same case.
		throw new NetSignAgentException(
				-1026,
		        "Decode signedtext failed:"+ex.toString());
	}
	
	NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyHashProcessor");
	req.setPlainText(NetSignAgentUtil.decode(digestData));
	req.setCryptoText(NetSignAgentUtil.decode(pSignData));
	req.setDigestAlg(digestAlg);
	req.setTransCert(false);
	
	NSMessageOpt res = sendMsgAndCheck(req);
	
	//解析结果
	if(bRetCert == 1) {	
		res.setTransCert(true);
		res.setCert(cert);
	}
	UpkiResult result = detachedVerifyResult(res);
	freeObjects(req, res);
	return result;
	}

/**
 * Raw verify that can take a certificate object, a certificate text or both: the object is sent as
 * a certificate, and the text contributes only its public key. The signature is decoded with
 * Base64.decode directly, and the data is sent unchanged, without the zip and transport-encrypt
 * steps.
 */
public UpkiResult rawVerify(byte[] pOrgData,String sCertDN,String sDigestAlg,
		                          String pSignData,X509Certificate cert,String sBase64Cert){
	
	logString("rawVerify{"
			+"\nsCertDN:"+sCertDN	
			+"\npOrgData:"+pOrgData
			+"\nsDigestAlg:"+sDigestAlg
			+"\npSignData:"+pSignData
			+"\ncert:"+cert
			+"\nsPublicKey :"+sBase64Cert+"\n}");
	// The argument checks and the request building are not inside a catch-all, so an unchecked
	// exception raised before the send reaches the caller instead of becoming a result.
	if(null == pOrgData || null == pSignData) {
		return createUpkiResultByError(-1026,"pOrgData or pSignData is null");
	}
	NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
	
	byte[] signedBytes = Base64.decode(pSignData);
	req.setCryptoText(signedBytes);
	
	// 设置签名使用摘要算法
	if(sDigestAlg!=null&&!"".equals(sDigestAlg)){
		req.setDigestAlg(sDigestAlg);
	}

	//设置明文
	req.setPlainText(pOrgData);
	
	//设置证书
	if(cert != null) {
		try {
			req.setCert(NetSignAgentUtil.transcertificate(cert));
		}catch(NetSignAgentException ex) {	
			return createUpkiResultByError(-1050,"invalid x509 cert");
		}
	}
	
	//设置公钥
	if(sBase64Cert != null && !"".equals(sBase64Cert)){
		try{
			String base64Cert = getBase64Cert(sBase64Cert);
            X509Certificate certificate = 
              NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
            // This -1026 is caught by the enclosing catch just below and reported as -1026 with
            // the text "invalid cert data".
            if(certificate==null)
        		throw new NetSignAgentException(
                    		    -1026, 
    							      "Parsing certificate failure from sPublickey");
            PublicKey publicKey = certificate.getPublicKey();
            req.setPublicKey(NetSignAgentUtil.transpublickey(publicKey));
		}catch(Exception ex){
			logException(ex);
			return createUpkiResultByError(-1026,"invalid cert data");
		}
	}
	
	// 设置签名证书DN
	if(sCertDN!=null&&!"".equals(sCertDN))
		req.setSignCertDN(sCertDN);
	
	NSMessageOpt res;
	// Only the two checked exception types are turned into results here.
	try {
		res = sendMsgAndCheck(req);
	}catch(NetSignAgentException ex) {
		return createUpkiResultByError(ex.getErrorCode(),ex.getMessage());
	}catch(ServerProcessException ex) {
		return createUpkiResultByError(ex.getErrorCode(),ex.getMessage());
	}
	
	UpkiResult result = rawVerifyResult(res);
	freeObjects(req, res);
	return result;
}
/**
 * Removes only the first BEGIN and the first END marker, and only when a BEGIN marker is present,
 * then trims the outer whitespace. Line breaks inside the body are kept for
 * NetSignAgentUtil.decode to handle, and null or empty input returns null.
 */
private String getBase64Cert(String content){
	if(content == null || "".equals(content))
		return null;
	if(content.indexOf("-----BEGIN CERTIFICATE-----")>-1){
		content=content.replaceFirst("-----BEGIN CERTIFICATE-----", "");
		content=content.replaceFirst("-----END CERTIFICATE-----", "");
	}
	return content.trim();
}

	/**
	 * Prepares a JSON request. It signs the string PBCAgent2GUtil.getCUPCQSignString builds from
	 * the object unless signCertID is "NoSign". When cardNo, mobile, realNm and certifId are all
	 * present it then encrypts six fields locally with a fresh 3DES key, whose server-encrypted
	 * form is stored in symmetricKey.
	 */
	public UpkiResult CUPCQPEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID) {
		logString("CUPCQPEncryptAndSign{\n" +
				"jsonMessage:" + jsonMessage + "\n" +
				"encryptCertID:" + encryptCertID + "\n" +
				"signCertID:" + signCertID + "\n" +
				"}");
		try {
			//validate parameters
			if (jsonMessage == null || "".equals(jsonMessage)){
				return createUpkiResultByError(-1026, "jsonMessage is null or empty");
			}
			if(encryptCertID == null || encryptCertID.length() ==0){
				return createUpkiResultByError(-1026, "param encryptCertID is null.");
			}
			JsonObject jsonObject = null;
			JsonParser jsonParser = new JsonParser("utf-8");
			try {
				// The parser works on the characters of the string; a parse failure gives -1060
				// and a null parse result gives -1062.
				jsonObject = jsonParser.parse(jsonMessage.toCharArray());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1060, "attached2Detached json failed");
			}
	    	if(jsonObject == null){
	    		return createUpkiResultByError(-1062, "attached2Detached json result null");
	    	}
			boolean needSign = false;
			boolean needEnc = false;
			UpkiResult tempUpkiResult = null;
			
			String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
			String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
			String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
			String certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
			String accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");
			String certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");
			//check needEnc
			if (PBCAgent2GUtil.notEmpty(cardNo) && PBCAgent2GUtil.notEmpty(mobile) && PBCAgent2GUtil.notEmpty(realNm) && PBCAgent2GUtil.notEmpty(certifId) ) {
				needEnc = true;
				if(!PBCAgent2GUtil.notEmpty(accType)){
					accType = "01";
					PBCAgent2GUtil.putStringToJson(jsonObject, "accType", accType);
				}
				if(!PBCAgent2GUtil.notEmpty(certType)){
					certType = "01";
					PBCAgent2GUtil.putStringToJson(jsonObject, "certType", certType);
				}
			}
			//check needSign
			if(!"NoSign".equals(signCertID)){
				needSign = true;
			}
			// sign
			String signature = null;
			if(needSign){
				// The five fields are checked in order, and the first missing one is named in a
				// -1061 result before anything is signed.
				String appId = PBCAgent2GUtil.getValueByKey(jsonObject, "appId");
				if(appId==null||"".equals(appId)){
					return createUpkiResultByError(-1061, "appId is null or empty");
				}
				String indUsrId = PBCAgent2GUtil.getValueByKey(jsonObject, "indUsrId");
				if(indUsrId==null||"".equals(indUsrId)){
					return createUpkiResultByError(-1061, "indUsrId is null or empty");
				}
				String nonceStr = PBCAgent2GUtil.getValueByKey(jsonObject, "nonceStr");
				if(nonceStr==null||"".equals(nonceStr)){
					return createUpkiResultByError(-1061, "nonceStr is null or empty");
				}
				String timestamp = PBCAgent2GUtil.getValueByKey(jsonObject, "timestamp");
				if(timestamp==null||"".equals(timestamp)){
					return createUpkiResultByError(-1061, "timestamp is null or empty");
				}
				String chnl = PBCAgent2GUtil.getValueByKey(jsonObject, "chnl");
				if(chnl==null||"".equals(chnl)){
					return createUpkiResultByError(-1061, "chnl is null or empty");
				}
				try{
					String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
					// The sign string is encoded as UTF-8 and signed with SHA256 through the
					// public rawSign, so zip and transport encryption apply as for any raw
					// signature.
					tempUpkiResult = rawSign(signString.getBytes("utf-8"), signCertID, "SHA256");
					if(!tempUpkiResult.getBoolResult()){
						return tempUpkiResult;
					} 
					signature = tempUpkiResult.getStringResult("sign_text");
					if("".equals(signature) || signature == null){
						return createUpkiResultByError(-1100, "signature is null or empty");
					}
					//put signature to json
					PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
				
				}catch(Exception e){
					logException(e);
					return createUpkiResultByError(-1, e.getMessage());
				}
			}
			//enc
			if(needEnc){
				byte[] tempKey = new byte[16];
				byte[] symmKey = new byte[24];
				// The first 16 random bytes fill key positions 0–15 and their first 8 bytes fill
				// positions 16–23.
				NSRandom random = new NSRandom();
				random.nextBytes(tempKey);
				// 24-byte 3DES key: the 16 random bytes followed by their first 8 bytes again
				System.arraycopy(tempKey, 0, symmKey, 0, 16);
				System.arraycopy(tempKey, 0, symmKey, 16, 8);
				// The 3DES key itself is encrypted on the server under encryptCertID with PKCS1
				// padding, and the result comes back as raw bytes under asymm_encrypt.
				tempUpkiResult = asymmEncrypt(symmKey, "/ECB/PKCS1Padding", encryptCertID);
				byte[] result = tempUpkiResult.getByteArrayResult("asymm_encrypt");
				if(!tempUpkiResult.getBoolResult()){
					return tempUpkiResult;
				}else{
					if(result != null){
						//put encryptedSymmetricKey to json
						PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey", Base64.encode(result));
						
						// HashMap iteration order is not fixed, but each field is encrypted and
						// written back under its own key, so the order does not change the output.
						HashMap<String, String> needEncMap = new HashMap<String, String>();
						needEncMap.put("cardNo", cardNo);
						needEncMap.put("mobile", mobile);
						needEncMap.put("realNm", realNm);
						needEncMap.put("certifId", certifId);
						needEncMap.put("accType", accType);
						needEncMap.put("certType", certType);
						for (Map.Entry<String, String> entry : needEncMap.entrySet()) {
							String keyTem = entry.getKey();
							String valueTem = entry.getValue();
							// Each value is encrypted locally with 3DES in ECB mode with PKCS5
							// padding under the same symmKey; an empty result stops the whole
							// operation with -1015.
							String Tem = PBCAgent2GUtil.symmEncryptLocal(valueTem,symmKey,"DESEde","/ECB/PKCS5Padding");//enc with 3des-ecb-pkcs5
							if(!PBCAgent2GUtil.notEmpty(Tem)){
								return createUpkiResultByError(-1015, "encrypt msg error");
							}
							PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, Tem);
						}
						
					}else{
						return createUpkiResultByError(-1080, "encrypt dataresult null");
					}
				}
			}else{
				// Without all four identity fields, any one of the six being present is rejected
				// with -1061 and an empty message, instead of being sent unencrypted.
				if(PBCAgent2GUtil.notEmpty(cardNo) || PBCAgent2GUtil.notEmpty(mobile) || PBCAgent2GUtil.notEmpty(realNm) ||  PBCAgent2GUtil.notEmpty(certifId) || PBCAgent2GUtil.notEmpty(accType) || PBCAgent2GUtil.notEmpty(certType)){
					return createUpkiResultByError(-1061, "");
				}
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("bool_result", Boolean.TRUE);
			// The changed JSON object is written back to text under enc_text.
			map.put("enc_text", jsonObject.toJson());
			map.put("return_code", new Integer(0));
			return new UpkiResult(map);
		} catch (NetSignAgentException nsae) {
			logException(nsae);
			return createUpkiResultByError(nsae.getErrorCode(), nsae.getMessage());
		} catch (Exception e) {
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * Asymmetric encryption by certificate ID, returning the raw ciphertext bytes under
	 * asymm_encrypt. The check rejects an empty certID but not a null one, which is sent as a null
	 * DN.
	 */
	public UpkiResult asymmEncrypt(byte[] plain, String modAndPadding, String certID) {
		NSMessage req = null;
		NSMessageOpt res = null;
		logString("asymmEncrypt {\n" +
				"plain:" + plain + "\n" +
				"modAndPadding:" + modAndPadding + "\n" +
				"certID:" + certID + "\n" +
				"}");
		try {
			if (plain == null || plain.length == 0 || "".equals(certID) || modAndPadding == null || "".equals(modAndPadding)) {
				return createUpkiResultByError(-1026, "param is null or empty");
			}
			req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
			req.setBankID("enc");
			req.setSymmetricalAlg(modAndPadding);
			req.setPlainText(plain);
			req.setEncCertDN(certID);
			res = sendMsgAndCheck(req);
			int errorCode = res.getResult();
			byte[] cryptoText = res.getCryptoText();
			Map<String, Object> map = new HashMap<String, Object>();
			// sendMsgAndCheck has already thrown for negative results, so when this line is
			// reached errorCode is zero or positive and bool_result is TRUE.
			if (errorCode >= 0) {
				map.put("bool_result", Boolean.TRUE);
			} else {
				map.put("bool_result", Boolean.FALSE);
			}
			map.put("asymm_encrypt", cryptoText);
			map.put("return_code", new Integer(errorCode));
			UpkiResult upkiResult = new UpkiResult(map);
			freeObjects(req, res);
			return upkiResult;
		} catch (NetSignAgentException nsae) {
			logException(nsae);
			return createUpkiResultByError(nsae.getErrorCode(), nsae.getMessage());
		} catch (ServerProcessException spe) {
			logException(spe);
			return createUpkiResultByError(spe.getErrorCode(), spe.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * Reverses CUPCQPEncryptAndSign. If symmetricKey is present, the server decrypts it under
	 * encryptCertID and the six fields are decrypted locally with 3DES ECB. A signature, if
	 * present, is then checked with rawVerify over the sign string built from the decrypted
	 * object.
	 */
	public UpkiResult CUPCQPDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
		logString("CUPCQPDecryptAndVerify{\n" +
				"jsonMessage:" + jsonMessage + "\n" +
				"encryptCertID:" + encryptCertID + "  \n" +
				"signCertID:" + signCertID + "\n" +
				"}");
		try {
			//check param
			if(jsonMessage == null || "".equals(jsonMessage)){
				return createUpkiResultByError(-1026, "jsonMessage is null or empty");
			}
			if(encryptCertID == null || encryptCertID.length() ==0){
				return createUpkiResultByError(-1026, "param encryptCertID is null.");
			}
			JsonObject jsonObject = null;
			JsonParser jsonParser = new JsonParser("utf-8");
			try {
				jsonObject = jsonParser.parse(jsonMessage.toCharArray());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1060, "attached2Detached json failed");
			}
	    	if(jsonObject == null){
	    		return createUpkiResultByError(-1062, "attached2Detached json result null");
	    	}
			boolean needDec = false;
			boolean needVerify = false;
			UpkiResult tempUpkiResult = null;
			String encryptedSymmetricKeyBase = PBCAgent2GUtil.getValueByKey(jsonObject, "symmetricKey");
			String cardNo = null;
			String mobile = null;
			String realNm = null;
			String certifId = null;
			String certType = null;
			String accType = null;
			//check needDec
			if(PBCAgent2GUtil.notEmpty(encryptedSymmetricKeyBase)){
				needDec = true;
			}
			//decAtt
			byte[] symmKey = null;
			if(needDec){
				// The key text is decoded with Base64.decode and decrypted on the server with
				// PKCS1 padding; the raw key bytes come back under plain_text.
				tempUpkiResult = asymmDecrypt(Base64.decode(encryptedSymmetricKeyBase), "/ECB/PKCS1Padding", encryptCertID);
				symmKey = tempUpkiResult.getByteArrayResult("plain_text");
				if(!tempUpkiResult.getBoolResult()){
					return tempUpkiResult;
				}else{
					if(symmKey != null){
						
						cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
						mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
						realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
						certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
						certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");
						accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");
						// Decryption needs all six fields; if any one is missing the call returns
						// -1061 without changing the object.
						if(PBCAgent2GUtil.notEmpty(cardNo) && PBCAgent2GUtil.notEmpty(mobile) && PBCAgent2GUtil.notEmpty(realNm) &&  PBCAgent2GUtil.notEmpty(certifId) && PBCAgent2GUtil.notEmpty(accType) && PBCAgent2GUtil.notEmpty(certType)){
							
							HashMap<String, String> needDecMap = new HashMap<String, String>();
							needDecMap.put("cardNo", cardNo);
							needDecMap.put("mobile", mobile);
							needDecMap.put("realNm", realNm);
							needDecMap.put("certifId", certifId);
							needDecMap.put("certType", certType);
							needDecMap.put("accType", accType);
							for (Map.Entry<String, String> entry : needDecMap.entrySet()) {
								String keyTem = entry.getKey();
								String valueTem = entry.getValue();
								// Each field is decrypted locally with the recovered key and the
								// same 3DES ECB PKCS5 settings used when encrypting; an empty
								// result returns -1016.
								String Tem = PBCAgent2GUtil.symmDecryptLocal(valueTem,symmKey,"DESEde","/ECB/PKCS5Padding");//dec with 3des-ecb-pkcs5
								if(!PBCAgent2GUtil.notEmpty(Tem)){
									return createUpkiResultByError(-1016, "decrypt msg error");
								}
								PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, Tem);
							}
						}else{
							return createUpkiResultByError(-1061, "attached2Detached json attr absent");
						}
					}else{
						return createUpkiResultByError(-1110, "decrypt result null");
						
					}
				}
			}
			//checkNeedVerify
			String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
			// A missing signature is accepted only when signCertID is empty or "NoSign"; otherwise
			// the call returns -1061.
			if(PBCAgent2GUtil.notEmpty(signature)){
				needVerify = true;
			}else if(PBCAgent2GUtil.notEmpty(signCertID) && !"NoSign".equals(signCertID)){
				return createUpkiResultByError(-1061, "signature empty");
			}
			//otherVerify
			if(needVerify){
				tempUpkiResult = null;
				try{
					String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
					// Verification uses the five-argument rawVerify with no certificate text, so
					// the signer is found by signCertID alone.
					tempUpkiResult = rawVerify(signString.getBytes("utf-8"), signCertID, "SHA256",signature, null);
				}catch(UnsupportedEncodingException e) {
					logException(e);
				}
				if(!tempUpkiResult.getBoolResult()){
					return tempUpkiResult;
				}
			}
			//putValueAndReturn
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("bool_result", Boolean.TRUE);
			map.put("plain_text", jsonObject.toJson());
			map.put("return_code", new Integer(0));
			return new UpkiResult(map);
		}catch (NetSignAgentException nsae) {
			logException(nsae);
			return createUpkiResultByError(nsae.getErrorCode(), nsae.getMessage());
		} catch (Exception e) {
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * Asymmetric decryption by certificate ID, the counterpart of asymmEncrypt, returning the raw
	 * plaintext bytes under plain_text. As there, bool_result is TRUE whenever the reply reaches
	 * this method.
	 */
	public UpkiResult asymmDecrypt(byte[] cryptoText, String modAndPadding, String certID) {
		NSMessage req = null;
		NSMessageOpt res = null;
		logString("asymmDecrypt {\n" +
				"cryptoText:" + cryptoText + "\n" +
				"modAndPadding:" + modAndPadding + "\n" +
				"certID:" + certID + "\n" +
				"}");
		try {
			if (cryptoText == null || cryptoText.length == 0 || "".equals(certID) || modAndPadding == null || "".equals(modAndPadding)) {
				return createUpkiResultByError(-1026, "param is null or empty");
			}
			req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
			req.setBankID("dec");
			req.setSymmetricalAlg(modAndPadding);
			req.setCryptoText(cryptoText);
			req.setEncCertDN(certID);
			res = sendMsgAndCheck(req);
			int errorCode = res.getResult();
			byte[] plain = res.getPlainText();
			Map<String, Object> map = new HashMap<String, Object>();
			if (errorCode >= 0) {
				map.put("bool_result", Boolean.TRUE);
			} else {
				map.put("bool_result", Boolean.FALSE);
			}
			map.put("plain_text", plain);
			map.put("return_code", new Integer(errorCode));
			UpkiResult upkiResult = new UpkiResult(map);
			freeObjects(req, res);
			return upkiResult;
		} catch (NetSignAgentException nsae) {
			logException(nsae);
			return createUpkiResultByError(nsae.getErrorCode(), nsae.getMessage());
		} catch (ServerProcessException spe) {
			logException(spe);
			return createUpkiResultByError(spe.getErrorCode(), spe.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}
	
	/**
	 * Hashes locally and sends only the digest to CUPNCPRawSignProcessor. After upper-casing, "0"
	 * and "SHA-256" map to SHA256 and "1" maps to SM3, so "sha-256" becomes "SHA-256" and then
	 * "SHA256".
	 */
	public UpkiResult CUPNCPRawSign(byte[] plain, String certID, String digestAlg) {
		logString("CUPNCPRawSign {\n" +
				"plain:" + plain + "\n" +
				"certID :" + certID + "\n" +
				"digestAlg:" + digestAlg + "\n" +
				"}");
		NSMessage req = null;
		NSMessageOpt res = null;
		// certID is not checked, so a null ID is sent as a null DN.
		if (plain == null  || digestAlg == null || "".equals(digestAlg)) {
			return createUpkiResultByError(-1026, "param is null or empty");
		}
		try {
			digestAlg = digestAlg.toUpperCase();
			if (digestAlg.equals("0")) {
				digestAlg = "SHA256";
			}else if(digestAlg.equals("1")){
				digestAlg = "SM3";
			}else if(digestAlg.equals("SHA-256")){
				digestAlg = "SHA256";
			}
			byte[] digest = null;
			// Every name other than SM3 gets a SHA256 digest here; the mapped name is what goes
			// into the request's digest field.
			if(digestAlg.equals("SM3")){
				digest = SM3.SM3Digest(plain);
			}else{
				try {
					cn.com.brivotia.jca.security.MessageDigest md = cn.com.brivotia.jca.security.MessageDigest.getInstance("SHA256", "INFOSEC");
					digest = md.digest(plain);
				} catch (Exception e) {
					logException(e);
					return createUpkiResultByError(-100101, "crypto exception error");
				}
			}
			req = NetSignAgentUtil.createMessage("CUPNCPRawSignProcessor");
			req.setPlainText(digest);
			req.setSignCertDN(certID);
			req.setDigestAlg(digestAlg);
			res = sendMsgAndCheck(req);
			byte[] signed = res.getCryptoText();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("sign_text", NetSignAgentUtil.encode(signed));
			return new UpkiResult(map);
		} catch (NetSignAgentException nsae) {
			logException(nsae);
			return createUpkiResultByError(nsae.getErrorCode(), nsae.getMessage());
		} catch (ServerProcessException spe) {
			logException(spe);
			return createUpkiResultByError(spe.getErrorCode(), spe.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * Uses the same algorithm mapping and local hashing as CUPNCPRawSign and sends the decoded
	 * signature with the digest. Success only means that sendMsgAndCheck did not throw, and no
	 * signer fields are returned.
	 */
	public UpkiResult CUPNCPRawVerify(byte[] plain, String signature, String certID, String digestAlg) {
		logString("CUPNCPRawVerify {\n" +
				"plain:" + plain + "\n" +
				"signature:" + signature + "\n" +
				"certID :" + certID + "\n" +
				"digestAlg:" + digestAlg + "\n" +
				"}");
		NSMessage req = null;
		if (plain == null  || digestAlg == null || "".equals(digestAlg) || signature == null ||  "".equals(signature)) {
			return createUpkiResultByError(-1026, "param is null or empty");
		}
		try {
			digestAlg = digestAlg.toUpperCase();
			if (digestAlg.equals("0")) {
				digestAlg = "SHA256";
			}else if(digestAlg.equals("1")){
				digestAlg = "SM3";
			}else if(digestAlg.equals("SHA-256")){
				digestAlg = "SHA256";
			}
			byte[] digest = null;
			if(digestAlg.equals("SM3")){
				digest = SM3.SM3Digest(plain);
			}else{
				try {
					cn.com.brivotia.jca.security.MessageDigest md = cn.com.brivotia.jca.security.MessageDigest.getInstance("SHA256", "INFOSEC");
					digest = md.digest(plain);
				} catch (Exception e) {
					logException(e);
					return createUpkiResultByError(-100101, "crypto exception error");
				}
			}
			req = NetSignAgentUtil.createMessage("CUPNCPRawVerifyProcessor");
			req.setCryptoText(NetSignAgentUtil.decode(signature));
			req.setPlainText(digest);
			req.setSignCertDN(certID);
			req.setDigestAlg(digestAlg);
			sendMsgAndCheck(req);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			return new UpkiResult(map);
		} catch (NetSignAgentException nsae) {
			logException(nsae);
			return createUpkiResultByError(nsae.getErrorCode(), nsae.getMessage());
		} catch (ServerProcessException spe) {
			logException(spe);
			return createUpkiResultByError(spe.getErrorCode(), spe.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}


/**
 * 客户端SDK API类<p>
 * @see UpkiResult
 */

	/**
	 * 银联信息加密接口<p>
	 * 
	 * 对敏感信息进行加密。<p>
	 * 
	 * @param plain 加密对象
	 * @param subject 加密证书所有者主题
	 * @param encAlg 加密算法<br>
	 * 对称密钥加密算法，限定值为0-3DES;1-SM4，默认值为0
	 * @return 加密结果集
	 */
	@SuppressWarnings("unchecked")
	public UpkiResult CUPNCPEncrypt(byte[] plain, String subject, String encAlg) {
		// The log text is built before the argument check, so even a rejected call logs its inputs
		// when debug is on.
		logString(new StringBuffer().append("CUPNCPEncrypt {\n").
				append("plain:").append(plain).append("\n").
				append("subject:").append(subject).append("\n").
				append("encAlg:").append(encAlg).append("\n").
				append("}").toString());
		if (plain == null || subject == null || "".equals(subject))
			return createUpkiResultByError(-1026, "param is null or empty");
		try {
			// "0" maps to 3DES and "1" to SM4, and anything else, including null, becomes 3DES, so
			// the request always names one of these two.
			if("0".equals(encAlg))
				encAlg = "3DES";
			if("1".equals(encAlg))
				encAlg = "SM4";
			if(!"3DES".equals(encAlg) && !"SM4".equals(encAlg))
				encAlg = "3DES";					

			NSMessage req = NetSignAgentUtil.createMessage("CUPNCPEncryptProcessor");
			req.setPlainText(plain);
			req.setEncCertDN(subject);
			req.setSymmetricalAlg(encAlg);
			NSMessageOpt res = sendMsgAndCheck(req);
			//construct return

			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			// The reply is split into its parts and each part is Base64-encoded, giving the
			// String[] that CUPNCPDecrypt expects as its first argument.
			byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
			String[] ret = new String[cryptoText.length];
			for(int i=0; i<ret.length; i++) {
				ret[i] = Base64.encode(cryptoText[i]);
			}
			map.put("enc_text", ret);
			return new UpkiResult(map);				
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,e.getMessage());
		}
	}

	/**
	 * 银联信息解密接口<p>
	 * 
	 * 对CUPNCPEncrypt方法加密得到的密文进行解密<p>
	 * 
	 * @param cryptoText 密文对象<br>
	 * 包括两项密文，CUPNCPEncrypt方法的返回结果
	 * @param subject 加密证书所有者主题
	 * @param encAlg 加密算法<br>
	 * 对称密钥加密算法，0-3DES, 1-SM4
	 * @return 解密结果集
	 */
	@SuppressWarnings("unchecked")
	public UpkiResult CUPNCPDecrypt(String[] cryptoText, String subject, String encAlg) {
		logString(new StringBuffer().append("CUPNCPEncrypt {\n").
				append("cryptoText:").append(cryptoText).append("\n").
				append("subject:").append(subject).append("\n").
				append("encAlg:").append(encAlg).append("\n").
				append("}").toString());
		// At least two elements are needed: element 0 goes in cryptoText and element 1 in
		// hashValue. A shorter array throws ArrayIndexOutOfBoundsException, reported as -1.
		if (cryptoText == null || subject == null || "".equals(subject))
			return createUpkiResultByError(-1026, "param is null or empty");
		try {
			// Only "0" and "1" are mapped; unlike CUPNCPEncrypt, any other value is passed through
			// unchanged.
			if("0".equals(encAlg))
				encAlg = "3DES";
			if("1".equals(encAlg))
				encAlg = "SM4";
			NSMessage req = NetSignAgentUtil.createMessage("CUPNCPDecryptProcessor");
			req.setEncCertDN(subject);
			req.setCryptoText(Base64.decode(cryptoText[0]));
			req.setHashValue(Base64.decode(cryptoText[1]));			
			req.setSymmetricalAlg(encAlg);				

			NSMessageOpt res = sendMsgAndCheck(req);
			//construct return
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("plain_text", res.getPlainText());				

			return new UpkiResult(map);				
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,e.getMessage());
		}
	}
	/**
	 * 标准接口<p>
	 * 利用数字信封方式将信息加密<p>
	 * @param iv 加密向量
	 * @param plainText 明文数据<br>
	 * 第一个元素是要加密的数据，后面元素为需要加密的附加数据。没有附加数据时，数组中只有第一个元素即可。
	 * @param dn 接受对方证书主题
	 * @param encAlg 加密算法
	 * @return 加密结果 
	 */
	@SuppressWarnings("unchecked")
	public UpkiResult makeWangLianEnvelope(byte[][] plainText, String encAlg, byte[] iv, String dn) {
		// Like encryptWangLianEnvelope, but with null segments replaced by empty arrays, the IV
		// carried in hashValue and the request sent to MakeGeneralWLEnvelopeProcessor. The parts
		// of the reply are returned Base64-encoded.
		logString(new StringBuffer().append("encryptWangLianEnvelope {\n").
				append("plainText:").append(plainText).append("\n").
				append("encAlg:").append(encAlg).append("\n").
				append("iv:").append(iv).append("\n").
				append("dn:").append(dn).append("\n").
				append("}").toString());
		String plainLength = "";
		byte[] allPlain = null;
		try {
			// The null replacement in the loop below writes into the caller's array. Segments of 3
			// bytes, null and 2 bytes give the length string "3,0,2,".
			if(plainText == null || plainText.length == 0)
				return createUpkiResultByError(-1026, "The plaintext is null");
			// 将null值置换成长度为0的byte数组
			for(int i=0; i<plainText.length; i++)
				if(plainText[i] == null)
					plainText[i] = new byte[0];
			
			if(plainText.length == 1)
			{
				allPlain = plainText[0];
				plainLength = plainText[0].length+"";
			}else{				
				for(int i=0; i<plainText.length; i++)
				{					
					if(allPlain == null)
					{
						allPlain = new byte[plainText[0].length];
						System.arraycopy(plainText[0], 0, allPlain, 0, plainText[0].length);
					} else {
						byte[] tmp = allPlain;
						allPlain = new byte[tmp.length + plainText[i].length];
						System.arraycopy(tmp, 0, allPlain, 0, tmp.length);
						System.arraycopy(plainText[i], 0, allPlain, tmp.length, plainText[i].length);
					}
					plainLength = new StringBuffer().append(plainLength).append(plainText[i].length).append(",").toString();
				}
			}				
			
			// The joined plaintext, the length list, the recipient DN, the algorithm and the IV
			// each take a separate message field.
			NSMessage req = NetSignAgentUtil.createMessage("MakeGeneralWLEnvelopeProcessor");
			req.setPlainText(allPlain);
			req.setBankName(plainLength);
			req.setEncCertDN(dn);
			req.setSymmetricalAlg(encAlg);
			req.setHashValue(iv);
			NSMessage res = sendMsgAndCheck(req);				
			//构造返回值
			byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
			String[] ret = new String[cryptoText.length];
			for(int i=0; i<ret.length; i++) {
				ret[i] = Base64.encode(cryptoText[i]);
			}
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("enc_wanglian_envelope", ret);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,e.getMessage());
		}
	}

	/**
	 * 标准接口<p>
	 * 解开数字信封获得明文<p>
	 * @param cryptoText 密文数据<br>
	 * 第一个元素是对称密钥；第二个元素是要解密的数据；其余元素为附加数据
	 * @param algorithm 数字信封中加密算法
	 * @param iv 加密向量
	 * @param dn 己方证书主题
	 * @return 明文数据
	 */
	@SuppressWarnings("unchecked")
	public UpkiResult decryptWangLianEnvelope(String[] cryptoText, String algorithm, byte[] iv, String dn) {
		// Null elements are replaced with "" in the caller's array. Element 0 is the encrypted
		// key; the rest are joined into hashValue with their lengths in bankName, and the IV goes
		// in keyHash, not in hashValue as in makeWangLianEnvelope.
		logString(new StringBuffer().append("decryptWangLianEnvelope {\n").
				append("cryptoText:").append(cryptoText).append("\n").
				append("algorithm:").append(algorithm).append("\n").
				append("iv:").append(iv).append("\n").
				append("dn:").append(dn).append("\n").
				append("}").toString());
		try {
			String cryptoLength = "";
			byte[] allCrypto = null;
			// Fewer than two elements cannot hold both a key and data, so that case returns -1022.
			if(cryptoText == null || cryptoText.length < 2)
				return createUpkiResultByError(-1022, "The cryptText is null");
			// 将null值置换成长度为0的string
			for(int i=0; i<cryptoText.length; i++)
				if(cryptoText[i] == null)
					cryptoText[i] = "";
			
			if(cryptoText.length == 2)
			{
				allCrypto = Base64.decode(cryptoText[1]);
				cryptoLength = allCrypto.length+"";
			}else{				
				for(int i=1; i<cryptoText.length; i++)
				{		
					byte[] cryptbs = Base64.decode(cryptoText[i]);
					if(allCrypto == null)
					{
						allCrypto = new byte[cryptbs.length];
						System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
					} else {
						byte[] tmp = allCrypto;
						allCrypto = new byte[tmp.length + cryptbs.length];
						System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
						System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
					}
					cryptoLength = new StringBuffer().append(cryptoLength).append(cryptbs.length).append(",").toString();
				}
			}				
			
			NSMessage req = NetSignAgentUtil.createMessage("DecryptGeneralWLEnvelopeProcessor");
			req.setEncCertDN(dn);
			req.setCryptoText(Base64.decode(cryptoText[0]));
			req.setHashValue(allCrypto);
			req.setSymmetricalAlg(algorithm);
			req.setKeyHash(iv);
			req.setBankName(cryptoLength);
			NSMessage res = sendMsgAndCheck(req);				
			//构造返回值
			byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());			
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("dec_wanglian_envelope", plainText);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,e.getMessage());
		}
	}
	
	/**
	 * 银联特定处理函数接口1<p>
	 * @param pinModeAndPadding 加密个人信息的算法和填充方式如：DES/ECB/NoPadding
	 * @param keyLabel 保护内容加密密钥的KeyLabel
	 * @param iv 加密内容的IV向量
	 * @param paddingSecret 经pad后的待加密私有信息
	 * @param modeAndPadding 加密私有信息的算法和填充方式如：DES/CBC/PKCS5Padding
	 * @param pinCrypto 附加加密的个人信息
	 * @param encDn 内容加密证书所有者主题
	 * @param pinIv 加密个人信息的IV向量
	 * @param noPaddingSecret 加密个人信息
	 * @return 返回结果
	 */
	@SuppressWarnings("unchecked")
	public UpkiResult makeSpecialWLEnvelope(byte[] pinCrypto, String keyLabel, String pinModeAndPadding, byte[] pinIv, byte[][] noPaddingSecret, byte[][] paddingSecret, String modeAndPadding, byte[] iv, String encDn) {
		// Sends up to three kinds of secret in one request: a PIN ciphertext with its key label, a
		// list of noPaddingSecret parts and a list of paddingSecret parts. Modes are joined as
		// "pinMode&mode" in bankName and IVs as hex "pinIv&iv" text in keyHash; the server's JSON
		// reply is split into a four-row String array.
		logString(new StringBuffer().append("makeSpecialWLEnvelope {\n").
				append("pinCrypto:").append(pinCrypto).append("\n").
				append("keyLabel:").append(keyLabel).append("\n").
				append("pinModeAndPadding:").append(pinModeAndPadding).append("\n").
				append("pinIv:").append(pinIv).append("\n").
				append("noPaddingSecret:").append(noPaddingSecret).append("\n").
				append("iv:").append(iv).append("\n").
				append("encDn:").append(encDn).append("\n").
				append("}").toString());
		// pinCrypto，noPaddingSecret，paddingSecret全部为空则返回错误
		if(pinCrypto==null || pinCrypto.length==0)
			if(noPaddingSecret==null || noPaddingSecret.length==0)
				if(paddingSecret==null || paddingSecret.length==0)
					return createUpkiResultByError(-1022, "The pinCrypto and  noPaddingSecret and paddingSecret are null");
		// The content IV is always required here, even for ECB content modes, unlike the FacePay
		// variant.
		if(iv == null || iv.length == 0)
			return createUpkiResultByError(-1022, "The iv is null");
		boolean pinIvIsEmpty = true; //为true时不使用pin的向量
		String allModeAndPadding = null;
		// pinCrypto不为空则校验keyLabel,pinModeAndPadding和pinIv
		if(pinCrypto!=null && pinCrypto.length>0)
		{
			// With a PIN present, a key label is required and the PIN mode defaults to
			// /ECB/NoPadding. A mode without "ECB" requires pinIv and includes it in the IV text.
			if("".equals(keyLabel) || keyLabel==null)
				return createUpkiResultByError(-1022, "The keyLabel is null");
			if("".equals(pinModeAndPadding) || pinModeAndPadding==null)
				pinModeAndPadding = "/ECB/NoPadding";
			if(pinModeAndPadding.indexOf("ECB")==-1)
				if(pinIv==null || pinIv.length==0)
					return createUpkiResultByError(-1022, "pinModeAndPadding is not ECB ,The pinIv is null");
				else pinIvIsEmpty = false;
			// With PIN mode "/CBC/NoPadding" and content mode "DESEde/CBC/PKCS5Padding", bankName
			// becomes "/CBC/NoPadding&DESEde/CBC/PKCS5Padding".
			allModeAndPadding = new StringBuffer().append(pinModeAndPadding).append("&").append(modeAndPadding).toString();
		}else{
			// Without a PIN, the "&mode" form is built only when pinModeAndPadding is empty; a
			// non-empty value leaves allModeAndPadding null, and bankName is sent as null.
			if("".equals(pinModeAndPadding) || pinModeAndPadding==null)
				allModeAndPadding = new StringBuffer().append("&").append(modeAndPadding).toString();
		}
		byte[] noPaddingSec = null;
		byte[] paddingSec = null;
		// paddingSecret 校验
		if((paddingSecret!=null && paddingSecret.length>0) && !(paddingSecret.length==1 && paddingSecret[0].length==0))
		{
			if("".equals(modeAndPadding) || modeAndPadding==null)
				return createUpkiResultByError(-1022, "paddingSecret is not null ,The paddingSecret is null");
			paddingSec = NetSignAgentUtil.catText4TransValue(paddingSecret);
		}		
		// The encryption certificate DN is required in every case and is checked only after the
		// secret lists have been examined.
		if("".equals(encDn) || encDn==null)
			return createUpkiResultByError(-1022, "paddingSecret is not null ,The encDn is null");
		// noPaddingSecret 不为空则拼接后下送
		if((noPaddingSecret!=null && noPaddingSecret.length>0) && !(noPaddingSecret.length==1 && noPaddingSecret[0].length==0)){
			noPaddingSec = NetSignAgentUtil.catText4TransValue(noPaddingSecret);
		}
		byte[] IV = null;
		// The IV text is the hex forms joined by "&", or "&" plus the content IV alone when no PIN
		// IV is used, converted to bytes in the platform default charset.
		if(!pinIvIsEmpty)
			IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").append(Utils.toHexString(iv)).toString().getBytes();
		else
			IV = new StringBuffer().append("&").append(Utils.toHexString(iv)).toString().getBytes();
		String[][] result = new String[4][];
		try {
			NSMessage req = NetSignAgentUtil.createMessage("MakeSpecialWLEnvelopeProcessor");
			req.setCryptoText(pinCrypto);
			req.setDigestAlg(keyLabel);
			req.setBankName(allModeAndPadding);
			req.setKeyHash(IV);
			req.setPlainText(noPaddingSec);
			req.setHashValue(paddingSec);
			req.setEncCertDN(encDn);
			NSMessage res = sendMsgAndCheck(req);				
			//构造返回值
			String crypto = res.getDigestAlg();
			JsonParser jsonParser = new JsonParser("GBK");
			JsonObject jsonObject = jsonParser.parse(crypto.toCharArray());
			result[0] = new String[1];
			result[0][0] = (String)jsonObject.getValue("encKey").getValue();
			result[1] = new String[1];
			result[1][0] = (String)jsonObject.getValue("encPin").getValue();
			JsonValueArray noPaddingList = (JsonValueArray) jsonObject.getValue("noPaddingData");
			result[2] = new String[noPaddingList.size()];
			for(int i=0; i<noPaddingList.size(); i++)
				result[2][i] = (String)noPaddingList.get(i).getValue();
			JsonValueArray paddingList = (JsonValueArray) jsonObject.getValue("paddingData");
			result[3] = new String[paddingList.size()];
			for(int i=0; i<paddingList.size(); i++)
				result[3][i] = (String)paddingList.get(i).getValue();
			
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("enc_wanglian_envelope", result);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,e.getMessage());
		}
	}

	/**
	 * 银联特定处理函数接口2<p>
	 * @param crypto 密文数据<br>
	 * crypto[0][0]中保存加密后的对称密钥；crypto[1]中保存加密的pin；crypto[2]中保存无填充的密文；crypto[3]中保存有填充的密文<p>
	 * @param encPinKeyLabel 加密pin使用对称密钥的KeyLabel<p>
	 * @param pinModeAndPadding 加密pin时的算法和填充方式<p>
	 * @param pinIv 加密pin时的向量<p>
	 * @param modeAndPadding 加密内容时的算法和填充方式<p>
	 * @param iv 加密内容时的向量<p>
	 * @param decDn 解密内容的证书主题<p>
	 * @return 返回结果
	 */
	@SuppressWarnings("unchecked")
	public UpkiResult decryptSpecialWLEnvelope(String[][] crypto, String encPinKeyLabel, String pinModeAndPadding, byte[] pinIv, String modeAndPadding, byte[] iv, String decDn) {
		// Takes the layout produced by makeSpecialWLEnvelope: crypto[0][0] is the encrypted key,
		// crypto[1] the PIN, crypto[2] the no-padding list and crypto[3] the padding list. Each
		// list is decoded and packed with catText4TransValue before sending, and the reply is
		// split into raw byte arrays.
		logString(new StringBuffer().append("decryptSpecialWLEnvelope {\n").
				append("crypto:").append(crypto).append("\n").
				append("encPinKeyLabel:").append(encPinKeyLabel).append("\n").
				append("pinModeAndPadding:").append(pinModeAndPadding).append("\n").
				append("pinIv:").append(pinIv).append("\n").
				append("modeAndPadding:").append(modeAndPadding).append("\n").
				append("iv:").append(iv).append("\n").
				append("decDn:").append(decDn).append("\n").
				append("}").toString());
		// crypto为空或crypto[0][0]为空则返回错误
		if(crypto==null || crypto[0][0].length()==0)
			return createUpkiResultByError(-1022, "The crypto is null");
		boolean pinIvIsEmpty = true; //为true时不使用pin的向量
		String allModeAndPadding = null;
		// crypto[1]不为空则校验encPinKeyLabel,pinModeAndPadding和pinIv
		if(crypto[1]!=null && crypto[1].length>0)
		{
			if("".equals(encPinKeyLabel) || encPinKeyLabel==null)
				return createUpkiResultByError(-1027, "The pinCrypeo is not null. Param encPinKeyLabel   are not null");
			if("".equals(pinModeAndPadding) || pinModeAndPadding==null)
				pinModeAndPadding = "/ECB/NoPadding";
			if(pinModeAndPadding.indexOf("ECB")==-1)
				if(pinIv==null || pinIv.length==0)
					return createUpkiResultByError(-1027, "The pinModeAndPadding is not /ECB/NoPadding. Param iv is not null");
				else pinIvIsEmpty = false;
			allModeAndPadding = new StringBuffer().append(pinModeAndPadding).append("&").append(modeAndPadding).toString();
		}else{
			if("".equals(pinModeAndPadding) || pinModeAndPadding==null)
				allModeAndPadding = new StringBuffer().append("&").append(modeAndPadding).toString();
		}
		// crypto[2]和crypto[3]都不为空时必须提供modeAndPadding和iv
		if(crypto[3]!=null && crypto[3].length>0)
			if(crypto[2]!=null && crypto[2].length>0)
				if(modeAndPadding==null || "".equals(modeAndPadding) || iv==null || iv.length==0)
					return createUpkiResultByError(-1027, "The paddeingSec is not null,The modeAndPadding iv  are not null");
		if(decDn==null || "".equals(decDn))
			return createUpkiResultByError(-1027, "The decDn is not null");
		byte[][] result = null;
		// 加密后的对称密钥
		byte[] encedKey = Base64.decode(crypto[0][0]);
		byte[] pinCrypto = null;
		// Only the first PIN element is decoded and sent, in the encKey field.
		if(crypto[1]!=null && crypto[1].length>0 && crypto[1][0]!=null && crypto[1][0].length()!=0)
			pinCrypto = Base64.decode(crypto[1][0]);
		byte[] noPaddingSecret = null;
		byte[] paddingSecret = null;
		if(crypto[2].length>0) {
			byte[][] noPaddingSec = new byte[crypto[2].length][];
			for(int i=0; i<crypto[2].length; i++)
				noPaddingSec[i] = Base64.decode(crypto[2][i]);
			noPaddingSecret = NetSignAgentUtil.catText4TransValue(noPaddingSec);
		}
		if(crypto[3].length>0) {
			byte[][] paddingSec = new byte[crypto[3].length][];
			for(int i=0; i<crypto[3].length; i++)
				paddingSec[i] = Base64.decode(crypto[3][i]);
			paddingSecret = NetSignAgentUtil.catText4TransValue(paddingSec);
		}
		byte[] IV = null;
		if(!pinIvIsEmpty)
			IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").append(Utils.toHexString(iv)).toString().getBytes();
		else
			IV = new StringBuffer().append("&").append(Utils.toHexString(iv)).toString().getBytes();
		try {
			NSMessage req = NetSignAgentUtil.createMessage("DecryptSpecialWLEnvelopeProcessor");
			req.setCryptoText(encedKey);
			req.setEncKey(pinCrypto);
			req.setPlainText(noPaddingSecret);
			req.setHashValue(paddingSecret);
			req.setDigestAlg(encPinKeyLabel);
			req.setBankName(allModeAndPadding);
			req.setKeyHash(IV);
			req.setEncCertDN(decDn);
			NSMessage res = sendMsgAndCheck(req);				
			//构造返回值
			byte[] cryptoText = res.getCryptoText();
			result = NetSignAgentUtil.splitTextFromTransValue(cryptoText);				
			
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("dec_wanglian_envelope", result);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,e.getMessage());
		}
	}
	
	/**
	 * Shared by every log call in every instance; logString and logException reset it to the
	 * current time before formatting.
	 */
	private static Date now = null;

	private static SimpleDateFormat format = null;

	/**
	 * Connect and read timeout in milliseconds, 60 × 1000 = 60 000, used for probe sockets and
	 * copied into every registered NSPSService.
	 */
	private static int timeout = 60 * 1000;

	/**
	 * Handed to ExtendedConfig.setEncoding by openSignServer; it is static, so all instances share
	 * one value.
	 */
	private static String encoding = "GBK";

	static {
		now = new java.util.Date();
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Adds the INFOSEC provider once per class load when no provider of that name exists, so
		// the provider-specific MessageDigest lookups can find it.
		if (Security.getProvider("INFOSEC") == null) {
			Security.addProvider(new InfosecProvider());
		}
	}

	/*
	 * pinCrypto 加密的pin pinIv pin的初始向量 noPaddingSecret 密钥密文，数字信封秘钥密文
	 * modeAndPadding 加密模式和加密填充方式， 如 3des/CBC/PKCS1Padding
	 * iv 初始向量 encDn 加密证书主题 keyLabel 密钥名称
	 */
	public UpkiResult makeCUPFacePayWLEnvelope(byte[][] pinCrypto, String keyLabel,
			String pinModeAndPadding, byte[] pinIv, byte[][] noPaddingSecret,
			byte[][] paddingSecret, String modeAndPadding, byte[] iv,
			String encDn) {
		// Variant of makeSpecialWLEnvelope in which the PIN part is a list and modeAndPadding is
		// required. A leading "3des" algorithm name is rewritten to DESEde, the PIN mode defaults
		// to /CBC/PKCS7, and either IV may be absent.
		logString(new StringBuffer()
				.append("makeCUPFacePayWLEnvelope {\n")
				.append("pinCrypto:")
				.append(pinCrypto)
				.append("\nkeyLabel:")
				.append(keyLabel)
				.append("\npinModeAndPadding:")
				.append(pinModeAndPadding)
				.append("\npinIv:")
				.append(pinIv)
				.append("\nnoPaddingSecret:")
				.append(noPaddingSecret)
				.append("\npaddingSecret:")
				.append(paddingSecret)
				.append("\nmodeAndPadding:")
				.append(modeAndPadding)
				.append("\niv:")
				.append(iv)
				.append("\nencDn:")
				.append(encDn).append("\n}").toString());
		// pinCrypto 与 数字信封密钥密文不能全为空。
		if (isEmpty(pinCrypto) && isEmpty(noPaddingSecret)
				&& isEmpty(paddingSecret)) {
			return createUpkiResultByError(-1022,
					"The pinCrypto and  noPaddingSecret and paddingSecret are null");

		}
		// modeandpadding 不能为空。
		if (modeAndPadding == null || "".equals(modeAndPadding)) {
			return createUpkiResultByError(-1022,
					"The modeAndPadding is not allowed null.");
		}
		// 模式不为ECB 加密时，初始化向量不能为空。
		if (modeAndPadding.indexOf("ECB") < 0 && (isEmpty(iv))) {
			return createUpkiResultByError(-1022,
					"The iv is not allowed null.");
		}
	
		if (!isEmpty(modeAndPadding)) {
			String[] split = modeAndPadding.split("/");
			// The part before the first "/" is compared case-insensitively, so
			// "3des/CBC/PKCS5Padding" becomes "DESEde/CBC/PKCS5Padding" and other algorithms stay
			// as given.
			if ("3des".equalsIgnoreCase(split[0])) {
				StringBuffer modeAndPaddingBuilder = new StringBuffer("DESEde");
				for (int i = 1; i < split.length; i++) {
					modeAndPaddingBuilder.append("/").append(split[i]);
				}
				modeAndPadding = modeAndPaddingBuilder.toString();
			}
		}
		// 拼接模式与填充方式，以 & 相隔，前为pin的，后为其他密文的。
		boolean pinIvIsEmpty = true;
		String allModeAndPadding = null;
		// 当pinCrypto 不空的时候，密钥名不能为空
		if (!isEmpty(pinCrypto)) {
			if (isEmpty(keyLabel)) { // 密钥名不能为空。
				return createUpkiResultByError(-1022,
						"The pinCrypto is not null,keyLabel is not allowed null.");
			}
			if (isEmpty(pinModeAndPadding)) { // 默认值 /CBC/PKCS7
				pinModeAndPadding = "/CBC/PKCS7";
			}
			// A PIN mode without "ECB" requires pinIv and marks it for inclusion in the IV text.
			if (pinModeAndPadding.indexOf("ECB") == -1) { // 当模式不为ECB模式时，初始化向量不能为空。
				if (isEmpty(pinIv)) {
					return createUpkiResultByError(-1027,
							"The pinModeAndPadding is not /ECB/NoPadding. Param iv is not null");
				}
				pinIvIsEmpty = false;
			}
			allModeAndPadding = new StringBuffer().append(pinModeAndPadding)
					.append("&").append(modeAndPadding).toString();
		}else {
			// As in makeSpecialWLEnvelope, a non-empty PIN mode with no PIN leaves
			// allModeAndPadding null.
			if(isEmpty(pinModeAndPadding)){
				allModeAndPadding = new StringBuffer().append("&").append(modeAndPadding).toString();
			}
		}
		// 取得密钥密文
		byte[] noPaddingSec = null, paddingSec = null;
		// A list made of one empty element counts as absent, the same as null or zero length.
		if (!isEmpty(paddingSecret)
				&& !(paddingSecret.length == 1 && paddingSecret[0].length == 0)) {
			if (isEmpty(modeAndPadding)) { // 模式和填充方式不能为空。
				return createUpkiResultByError(-1022,
						"paddingSecret is not null ," + "The modeAndPadding is null");
			}
			paddingSec = NetSignAgentUtil.catText4TransValue(paddingSecret); // 取得密钥密文数组
		}
		// 加密所需证书主题
		if (isEmpty(encDn)) {
			return createUpkiResultByError(-1022,
					"encDn is null.");
		}
		// 取得密钥密文
		if (!isEmpty(noPaddingSecret)) {
			if (!(noPaddingSecret.length == 1 && noPaddingSecret[0].length == 0)) {
				noPaddingSec = NetSignAgentUtil.catText4TransValue(noPaddingSecret);
			}
		}
		// 取得初始化向量，pin的与其他的以 & 相隔
		byte[] IV = null;
		// Four cases: neither IV gives "&"; only the PIN IV gives "pinHex&"; only the content IV
		// gives "&ivHex"; both give "pinHex&ivHex".
		boolean ivIsEmpty = isEmpty(iv);
		if(pinIvIsEmpty && ivIsEmpty){
			IV = "&".getBytes();
		}else if(!pinIvIsEmpty && ivIsEmpty){
			IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").toString().getBytes();
		}else if(pinIvIsEmpty && !ivIsEmpty){
			IV =new StringBuffer().append("&").append(Utils.toHexString(iv)).toString().getBytes();
		}else{
			IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").append(Utils.toHexString(iv)).toString().getBytes();
		}

		String[][] result = new String[4][];
		// 执行结果
		try {
			// 1. 构造netsignmsg对象并填充内容,封装并发送给server端，接收返回并解析。
			NSMessage req = NetSignAgentUtil
					.createMessage("CUPFacePayMakeEnvelopeProcessor");
			if (!isEmpty(pinCrypto)) {
				// The PIN list is packed into one array with catText4TransValue and placed in
				// cryptoText.
				req.setCryptoText(NetSignAgentUtil.catText4TransValue(pinCrypto));// 加密的pin
			}
			req.setDigestAlg(keyLabel);// 密钥名
			// This line prints to standard output whether or not isDebug is set.
			System.out.println(new StringBuffer().append("allModeAndPadding: ").append(allModeAndPadding).toString());
			req.setBankName(
						allModeAndPadding
						);// 模式和加密方式
			req.setKeyHash(IV);// 初始向量
			req.setPlainText(noPaddingSec);// 无加密数字信封的密钥密文
			req.setHashValue(paddingSec);// 加密数字信封的密钥密文
			req.setEncCertDN(encDn);
			NSMessage res = sendMsgAndCheck(req);
			// 解析结果json字段
			String crypto = res.getDigestAlg();
			JsonParser jsonParser = new JsonParser("GBK");
			JsonObject jsonObject = jsonParser.parse(crypto.toCharArray());
			// 取得加密对称密钥结果
			result[0] = new String[1];
			result[0][0] = (String) jsonObject.getValue("encKey").getValue();

			// 取得加密的pin
			JsonValueArray pinList = (JsonValueArray) jsonObject.getValue("encPin");
			if ((pinList != null) && (pinList.size() > 0)) {
				result[1] = new String[pinList.size()];
				for (int i = 0; i < pinList.size(); i++) {
					result[1][i] = (String) pinList.get(i).getValue();
				}
			}
			// 取得加密的无加密填充方式密钥
			JsonValueArray noPaddingList = (JsonValueArray) jsonObject.getValue("noPaddingData");
			if ((noPaddingList != null) && (noPaddingList.size() > 0)) {
				result[2] = new String[noPaddingList.size()];
				for (int i = 0; i < noPaddingList.size(); i++) {
					result[2][i] = (String) noPaddingList.get(i).getValue();
				}
			}
			// 取得加密得加密填充方式的密钥
			JsonValueArray paddingList = (JsonValueArray) jsonObject.getValue("paddingData");
			if ((paddingList != null) && (paddingList.size() > 0)) {
				result[3] = new String[paddingList.size()];
				for (int i = 0; i < paddingList.size(); i++) {
					result[3][i] = (String) paddingList.get(i).getValue();
				}
			}
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("enc_wanglian_envelope", result);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/*
	 * crypto 密文数组（对称密钥、pin、非填充密文、填充密文） encPinKeyLabel 密钥名称
	 * pinModeAndPadding pin的加密模式和填充方式 pinIv pin的初始向量
	 * modeAndPadding 加密模式和加密填充方式 iv 初始向量 decDn 解密证书主题
	 */
	public UpkiResult decryptCUPFacePayWLEnvelope(
			String[][] crypto, String encPinKeyLabel, String pinModeAndPadding,
			byte[] pinIv, String modeAndPadding, byte[] iv,
			String decDn) {
		// 加密数组不能为空，
		if (isEmpty(crypto) || isEmpty(crypto[0])) {
			// Needs a non-empty crypto[0], a mode and, for non-ECB modes, an IV. crypto[1] is
			// optional but needs a key label when present, and crypto[3] is indexed directly, so
			// the array needs at least four rows.
			return createUpkiResultByError(-1022,
					"The crypto is null");
		}
		// modeAndPadding 和 iv 不能为空
		if (isEmpty(modeAndPadding)) {
			return createUpkiResultByError(-1022,
					"The modeAndPadding is null");
		}
		// 当模式不为ECB 加密时，初始化向量不能为空。
		if (modeAndPadding.indexOf("ECB") < 0 && isEmpty(iv)) {
			return createUpkiResultByError(-1022,
					"The iv is null");
		}
		// 拼接模式与填充方式，以 & 相隔，前为pin的，后为其他密文的。
		boolean pinIvIsEmpty = true;
		// 当pinCrypto 不空的时候，密钥名不能为空
		String allModeAndPadding = new StringBuffer().append("&").append(modeAndPadding).toString();
		if ((crypto.length > 1) && (!isEmpty(crypto[1]))) {
			if (isEmpty(encPinKeyLabel)) { // 密钥名不能为空。
				return createUpkiResultByError(-1022,
						"The pinCrypto is not null,encPinKeyLabel is null;");
			}
			if (isEmpty(pinModeAndPadding)) { // 默认值 /CBC/PKCS7
				pinModeAndPadding = "/CBC/PKCS7";
			}
			if (pinModeAndPadding.indexOf("ECB") == -1) { // 当模式不为ECB模式时，初始化向量不能为空。
				if (isEmpty(pinIv)) {
					return createUpkiResultByError(
							-1022,
							"The pinModeAndPadding is not /ECB/,pinIv is null;");
				}
				pinIvIsEmpty = false;
			}
			// With a PIN row, bankName becomes "pinMode&mode", matching the make side.
			allModeAndPadding = new StringBuffer().append(pinModeAndPadding).append("&").append(modeAndPadding).toString();
		}else {
			if(isEmpty(pinModeAndPadding)){
				allModeAndPadding = new StringBuffer().append("&").append(modeAndPadding).toString();
			}
		}
		if (!isEmpty(crypto[3])) {
			if (isEmpty(crypto[2]) && isEmpty(modeAndPadding)) { // 模式和填充方式不能为空。
				return createUpkiResultByError(-1022,
						"The PADDING_SECRET_INDEX is not empty," + "modeAndPadding or iv is empty.");
			}
		}
		// 解密所需证书主题
		if (isEmpty(decDn)) {
			return createUpkiResultByError(-1022,
					"The decDn is not empty.");
		}
		
		byte[][] result = null;
		// 对称密钥密文
		byte[] encedKey = Base64.decode(crypto[0][0]);
		// 取得pin的密钥
		byte[][] pinCrypto = null;
		byte[] pinCryptoSecret = null;
		// All PIN elements are decoded and packed into one array sent in encKey, where
		// makeCUPFacePayWLEnvelope sent them in cryptoText.
		if ((crypto.length > 1) && (!isEmpty(crypto[1]))) {
			int length = crypto[1].length;
			pinCrypto = new byte[length][];
			for (int i = 0; i < length; i++) {
				pinCrypto[i] = Base64.decode(crypto[1][i]);
			}
			pinCryptoSecret = NetSignAgentUtil.catText4TransValue(pinCrypto);
		}

		byte[] noPaddingSecret = null;
		byte[] paddingSecret = null;
		// 取得非填充密文数组
		if (!isEmpty(crypto[2])) {
			byte[][] noPaddingSec = new byte[crypto[2].length][];
			for (int i = 0; i < crypto[2].length; i++) {
				noPaddingSec[i] = Base64.decode(crypto[2][i]);
			}
			noPaddingSecret = NetSignAgentUtil.catText4TransValue(noPaddingSec);
		}
		// 取得填充密钥密文数组
		if (!isEmpty(crypto[3])) {
			byte[][] paddingSec = new byte[crypto[3].length][];
			for (int i = 0; i < crypto[3].length; i++) {
				paddingSec[i] = Base64.decode(crypto[3][i]);
			}
			paddingSecret = NetSignAgentUtil.catText4TransValue(paddingSec);
		}
		
		// 取得初始向量，pin的与其他的以 & 相隔
		byte[] IV = null;
		// The IV text is built with the same four-case rule as makeCUPFacePayWLEnvelope.
		boolean ivIsEmpty = isEmpty(iv);
		if(pinIvIsEmpty && ivIsEmpty){
			IV = "&".getBytes();
		}else if(!pinIvIsEmpty && ivIsEmpty){
			IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").toString().getBytes();
		}else if(pinIvIsEmpty && !ivIsEmpty){
			IV =new StringBuffer().append("&").append(Utils.toHexString(iv)).toString().getBytes();
		}else{
			IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").append(Utils.toHexString(iv)).toString().getBytes();
		}
		try {
			// 1. 构造netsignmsg对象并填充内容,封装并发送给server端，接收返回并解析。
			NSMessage req = NetSignAgentUtil
					.createMessage("CUPFacePayDecryptEnvelopeProcessor");
			req.setCryptoText(encedKey);// 对称密钥密文
			req.setEncKey(pinCryptoSecret);// pin密文
			req.setPlainText(noPaddingSecret);// 非填充加密方式密文
			req.setHashValue(paddingSecret);// 填充加密方式密文
			req.setDigestAlg(encPinKeyLabel);// 密钥名
			req.setBankName(allModeAndPadding);// 模式和加密方式
			req.setKeyHash(IV);// 初始向量
			req.setEncCertDN(decDn);
			NSMessage res = sendMsgAndCheck(req);
			// 解析结果数组
			byte[] cryptoText = res.getCryptoText();
			result = NetSignAgentUtil.splitTextFromTransValue(cryptoText);
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("dec_wanglian_envelope", result);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult ABCUSBKeyRawVeirfy(byte[] pOrgData, String sCertDN,
			String sDigestAlg, String pSignData, String sPublickey) {
		// Same request shape as the five-argument rawVerify, sent to
		// ABCUSBKeyRawVerifyHashProcessor. A certificate in sPublickey again contributes only its
		// subject DN, replacing sCertDN.
		logString(new StringBuffer().append("ABCUSBKeyRawVeirfy {\n")
				.append("sCertDN:").append(sCertDN).append("\n")
				.append("pOrgData:").append(pOrgData).append("\n")
				.append("sDigestAlg:").append(sDigestAlg).append("\n")
				.append("pSignData:").append(pSignData).append("\n")
				.append("sPublickey:").append(sPublickey)
				.append("\n}").toString());
		
		try {
			if (pOrgData == null || pSignData == null) {
				return createUpkiResultByError(-1027,
						"The plaintext is null" + "or"
								+ "The ciphertext is null");
			}
		
			NSMessage req = NetSignAgentUtil.createMessage("ABCUSBKeyRawVerifyHashProcessor");
			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			req.setCryptoText(NetSignAgentUtil.decode(pSignData));
			if (sDigestAlg != null && !("".equals(sDigestAlg))) {
				req.setDigestAlg(sDigestAlg);
			}

			req.setPlainText(pOrgData);

			if (sCertDN != null && !("".equals(sCertDN))) {
				req.setSignCertDN(sCertDN);
			}
			if (sPublickey != null && !("".equals(sPublickey))) {
				try {
					String base64Cert = getBase64Cert(sPublickey);
					X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
					req.setSignCertDN(certificate.getSubjectDN().toString()); 
				}catch(Exception e){
					logException(e);
					return createUpkiResultByError(-1026,"parsing certificate failure from sPublickey");
				}
				

			}
			
			NSMessageOpt res = sendMsgAndCheck(req);
			UpkiResult result = UpkiAgent.rawVerifyResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,
					e.getMessage());
		}
	}
	public UpkiResult ABCUSBKeyDetachedVerify(byte[] pOrgData,
			String pSignData, String sDigestAlg) {
		// Same as detachedVerify with an optional digest algorithm, sent to
		// ABCUSBKeyDetachedVerifyHashProcessor; the reply goes through detachedVerifyResult.
		logString(new StringBuffer().append("detachedVerify{\n")
				.append("pOrgData: ").append(pOrgData).append("\n")
				.append("pSignData: ").append(pSignData).append("\n")
				.append("sDigestAlg: ").append(sDigestAlg).append("\n")
				.append("}").toString());

		try {
			NSMessage req = NetSignAgentUtil.createMessage("ABCUSBKeyDetachedVerifyHashProcessor");
			byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			req.setCryptoText(signedBytes);
			req.setPlainText(pOrgData);
			if (sDigestAlg != null && !("".equals(sDigestAlg))) {
				req.setDigestAlg(sDigestAlg);
			}

			NSMessageOpt res = sendMsgAndCheck(req);
			UpkiResult result = UpkiAgent.detachedVerifyResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,
					e.getMessage());
		}
	}

	public UpkiResult ABCUSBKeyAttachedVerify(String pSignData,
			String sDigestAlg) {
		// Same as attachedVerify with an optional digest algorithm, sent to
		// ABCUSBKeyAttachedVerifyHashProcessor; the reply goes through attachedVerifyResult.
		logString(new StringBuffer().append("ABCUSBKeyAttachedVerify {\n")
				.append("sDigestAlg: ").append(sDigestAlg).append(" \n}")
				.toString());
		try {
			NSMessage req = NetSignAgentUtil.createMessage("ABCUSBKeyAttachedVerifyHashProcessor");
			byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
			signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req);
			signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
			req.setCryptoText(signedBytes);// 签名值
			if (sDigestAlg != null && !("".equals(sDigestAlg))) {
				req.setDigestAlg(sDigestAlg);
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			new HashMap(2);
			UpkiResult result = attachedVerifyResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,
					e.getMessage());
		}
	}

	/**
	 * Sends the certificate object itself to RAWVerifyProcessor. Unlike the six-argument
	 * rawVerify, the data is zipped and transport-encrypted first.
	 */
	public UpkiResult rawVerify(byte[] plainText, String signedBytes,
			X509Certificate cert) {
		logString(new StringBuffer().append("rawVerify {\n")
				.append("plainText: ").append(plainText).append("\n")
				.append("signedBytes: ").append(signedBytes).append("\n")
				.append("}").toString());
		try {
			if (plainText == null || signedBytes == null) {
				return createUpkiResultByError(-1027,
						"The plaintext is null" + "or"
								+ "The ciphertext is null");
			}
			// 2 .封装并发送给server端，接收返回并解析。
			NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
			plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
			req.setCryptoText(Base64.decode(signedBytes));

			req.setPlainText(plainText);
			// cert is not checked for null here; whatever transcertificate does with null decides
			// the error reported below.
			req.setCert(NetSignAgentUtil.transcertificate(cert));

			NSMessageOpt res = sendMsgAndCheck(req);
			UpkiResult result = UpkiAgent.rawVerifyResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,
					e.getMessage());
		}
	}

	/**
	 * The certificate text is passed to generateCertificate as raw default-charset bytes, without
	 * getBase64Cert or decode, then verification continues in the certificate-object overload.
	 */
	public UpkiResult rawVerify(byte[] plainText, String signedBytes,
			String base64Cert) {
		try {
			X509Certificate cert = NetSignAgent.generateCertificate(base64Cert.getBytes());
			UpkiResult result = rawVerify(plainText, signedBytes, cert);
			return result;
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,
					e.getMessage());
		}
	}
	
	/**
	 * Charset used for the JSON parser and for the bytes that are signed, verified and sent to the
	 * JSON encrypt processor. It is also sent in that request's signCertDN field and placed under
	 * infosecEncoding in the encrypted sub-object.
	 */
	private String CUPCQPENCODING = "UTF-8";
	
	/**
	 * Type key into CUPCQPType.CUPCQPModelMap for the public CUPCQPEncAndSign and
	 * CUPCQPDecAndVerify. It selects which fields are encrypted and is also passed to
	 * checkJsonMessage.
	 */
	private String CUPCQPBusiness = CUPCQPType.CUPCQP_USERSHARE;

	private static final String CUPCQP_JSONKEY_SIGNATURE = "signature";
	private static final String ENC_INFOSEC_ENCODING = "infosecEncoding";
	
	public String getCUPCQPENCODING() {
		return CUPCQPENCODING;
	}

	public void setCUPCQPENCODING(String encoding) {
		CUPCQPENCODING = encoding;
	}

	public String getCUPCQPBusiness() {
		return CUPCQPBusiness;
	}

	public void setCUPCQPBusiness(String CUPCQPBusiness) {
		this.CUPCQPBusiness = CUPCQPBusiness;
	}
	
	public static final String CUPCQP_JSONKEY_SYMMETRICKEY = "symmetricKey";


    /**
     * CUPCQP 加密和签名
     *
     * @param jsonMessage   需加密的json字符串
     * @param encryptCertID 加密证书（不能为空）
     * @param signCertID    签名证书 （当value为“NoSign”则不签名）
     * @return code：<br>
     * 0：正常 <br>
     * -1：服务错误 <br>
     * -1026：参数为空 <br>
     * -1050：解析 jsonMessage 失败<br>
     * enc_text：处理后的 json 字符串<br>
     */
    public UpkiResult CUPCQPEncAndSign(String jsonMessage, String encryptCertID, String signCertID) {
        // Uses the instance's CUPCQPBusiness type; bindCardEncAndSign calls the same private
        // method with "jewBindCard".
        return CUPCQPEncAndSign(jsonMessage, encryptCertID, signCertID, CUPCQPBusiness);
    }

    /**
     * Validates the JSON, signs its sign string unless signCertID is "NoSign", then sends the
     * type's non-empty encrypt fields to the server in one JSON round trip and merges the
     * encrypted values and symmetricKey back into the object.
     */
    private UpkiResult CUPCQPEncAndSign(String jsonMessage, String encryptCertID, String signCertID, String type) {
        logString("CUPCQPEncAndSign{jsonMessage:" + jsonMessage + ";\tencryptCertID:" + encryptCertID + ";\tsignCertID:" + signCertID + ";\t\ttype:" + type + "}");
        try {
            if (jsonMessage == null || "".equals(jsonMessage)) return this.createUpkiResultByError(-1026, "json message not null");//-1026: param is null;
            // Unlike CUPCQPEncryptAndSign, signCertID is required here; signing is skipped only by
            // passing "NoSign" explicitly.
            if (signCertID == null || "".equals(signCertID))
                return this.createUpkiResultByError(-1026, "signCertID not null");//-1026: param is null;
            if (encryptCertID == null || encryptCertID.length() == 0)
                return this.createUpkiResultByError(-1026, "param encryptCertID is null.");//-1026: param is null;
            JsonParser jsonParser = new JsonParser(CUPCQPENCODING);
            JsonObject jsonObject = null;
            try {
                jsonObject = jsonParser.parse(jsonMessage.toCharArray());
            } catch (Exception e) {
                logException(e);
                return this.createUpkiResultByError(-1050, new StringBuffer().append("jsonMessage attached2Detached failed:").append(e.toString()).toString());
            }
            if (null == jsonObject)
                return this.createUpkiResultByError(-1062, "attached2Detached json result is null");
            try {
                // Type-specific field checks run before anything is signed; their exception
                // message is returned with -1026.
                PBCAgent2GUtil.checkJsonMessage(jsonObject, type);
            } catch (Exception e) {
                logException(e);
                return this.createUpkiResultByError(-1026, e.getMessage());
            }
            if (!"NoSign".equals(signCertID)) {
                String signature = null;
                UpkiResult rawResult = new UpkiResult();
                try {
                    String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
                    rawResult = this.rawSign(signString.getBytes(CUPCQPENCODING), signCertID, "SHA256");
                    signature = rawResult.getStringResult("sign_text");
                } catch (Exception e) {
                    logException(e);
                }
                // When no signature came back, a negative code from rawSign is passed on with its
                // content; otherwise the result is -1100.
                if (signature == null || "".equals(signature.trim())) {//如果未签名成功
                    int errorCode = rawResult.getReturnCode();//获取签名返回错误码
                    if (errorCode < 0)
                        return this.createUpkiResultByError(errorCode, new StringBuffer().append("signature is failed, ").append(rawResult.getReturnContent()).toString()); //获取服务器签名错误码
                    else
                        return this.createUpkiResultByError(-1100, "signature is null");//-1100: signature is null
                }
                PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
            }
            // The type's "encrypt" entry is a "|"-separated field list, so a value such as
            // "cardNo|mobile" gives two keys. split takes a regular expression, which is why the
            // bar is escaped.
            String[] encryptKeys = ((String) ((HashMap) CUPCQPType.CUPCQPModelMap.get(type)).get("encrypt")).split("\\|");
            // encryptNum counts the listed fields that have a value; when it reaches 0 nothing is
            // encrypted and no symmetricKey is added.
            int encryptNum = encryptKeys.length;
            for (int i = 0; i < encryptKeys.length; i++) {
                String encryptValue = PBCAgent2GUtil.getValueByKey(jsonObject, encryptKeys[i]);
                if (encryptValue == null || encryptValue.length() == 0) {
                    encryptNum -= 1;
                }
            }
            if (encryptNum != 0) {
                if (encryptCertID == null || "".equals(encryptCertID)) return this.createUpkiResultByError(-1026, "exist need encrypt field, encryptCertID not null.");//-1026: param is null.
                JsonObject newJsonObj = new JsonObject();
                HashMap map = new HashMap();
                // The charset travels with the fields inside the sub-object sent for encryption.
                map.put("infosecEncoding", CUPCQPENCODING);
                for (int i = 0; i < encryptKeys.length; i++) {
                    String encryptValue = PBCAgent2GUtil.getValueByKey(jsonObject, encryptKeys[i]);
                    if (PBCAgent2GUtil.notEmpty(encryptValue)) {
                        map.put(encryptKeys[i], encryptValue);
                    }
                }
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry item = (Map.Entry) it.next();
                    JsonValueString jsonString = new JsonValueString();
                    jsonString.setValue((String) item.getValue());
                    newJsonObj.put((String) item.getKey(), jsonString);
                }
                String jsonString = this.CUPCQPEncryptJson(newJsonObj.toJson(), encryptCertID);
                if (jsonString == null)
                    return this.createUpkiResultByError(-1080, "encrypt result is null");//-1080: json encrypt failed
                // The encrypted JSON returned by the server is parsed and each of its keys
                // overwrites the same key in the original object.
                newJsonObj = jsonParser.parse(jsonString.toCharArray());
                Enumeration keyNames = newJsonObj.getNames();
                while (keyNames.hasMoreElements()) {
                    String key = (String) keyNames.nextElement();
                    PBCAgent2GUtil.putStringToJson(jsonObject, key, PBCAgent2GUtil.getValueByKey(newJsonObj, key));
                }
            }
            // Removes infosecEncoding in case the merge copied it into the original object.
            jsonObject.remove("infosecEncoding");
            Map mapRes = new HashMap();
            mapRes.put("enc_text", jsonObject.toJson());
            mapRes.put("bool_result", Boolean.TRUE);
            return new UpkiResult(mapRes);
        } catch (NetSignAgentException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return this.createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * Generates a 3DES key with SecureRandom and has the server, in one request, encrypt the JSON
     * with it using ECB and PKCS5 padding and encrypt the key under encCertID. The encrypted JSON
     * is read from the reply's encCertDN field and the encrypted key from encKey, which is stored
     * Base64-encoded as symmetricKey.
     */
    private String CUPCQPEncryptJson(String jsonMessage, String encCertID) throws ServerProcessException, NetSignAgentException {
        // 24-byte 3DES key whose last 8 bytes repeat the first 8
        byte[] key = new byte[24];
        byte[] keys = new byte[16];
        SecureRandom r = new SecureRandom();
        r.nextBytes(keys);
        System.arraycopy(keys, 0, key, 0, 16);
        System.arraycopy(keys, 0, key, 16, 8);
        NSMessageOpt res = this.multipleEncryptAndDecrypt(jsonMessage, key, "DESEde", "enc", encCertID, null, new StringBuffer().append("/").append("ECB").append("/").append("PKCS5Padding").toString(), false);
        if (res != null) {
            int returnCode = res.getResult();
            logString(new StringBuffer().append("CUPCQPEncryptJosn{returnCode:").append(returnCode).append("}").toString());
            // Only a strictly positive result counts as success; 0 raises ServerProcessException
            // with the server's message, since sendMsgAndCheck has already thrown for negative
            // results.
            if (returnCode > 0) {
                JsonParser jsonParser = new JsonParser(this.CUPCQPENCODING);
                String plainStr = null;
                try {
                    plainStr = res.getEncCertDN();
                } catch (Exception e) {
                    logString("CUPCQPEncryptJosn{ UnsupportedEncodingException }");
                    return null;
                }
                JsonObject jsonObject = jsonParser.parse(plainStr.toCharArray());
                PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey", Base64.encode(res.getEncKey()));
                return jsonObject.toJson();
            } else {
                throw new ServerProcessException(res.getErrMsg());
            }
        } else {
            logString("CUPCQPEncryptJosn{ connect to server failed }");
            throw new NetSignAgentException("CUPCQPEncryptJosn{ connect to server failed }");
        }
    }

    /**
     * Builds a JSON encrypt or decrypt request for NSSJsonEncryptAndDecryptProcessor using general
     * message fields: charset in signCertDN, key in encKey, direction "enc" or "dec" in bankID, IV
     * in keyHash, the isEnckey flag in usedTSA and the mode and padding in digestAlg.
     */
    private NSMessageOpt multipleEncryptAndDecrypt(String jsonMessage, byte[] key, String symmencAlg, String mod, String encryptCertID, byte[] iv, String symModAndPadd, boolean isEnckey) throws NetSignAgentException, ServerProcessException {
        if ("".equals(jsonMessage) || "".equals(symmencAlg) || "".equals(mod))
            throw new NetSignAgentException(-1026, "input parameters is null");
        NSMessage req = NetSignAgentUtil.createMessage("NSSJsonEncryptAndDecryptProcessor");
        NSMessageOpt response;
        try {
            // A null jsonMessage passes the empty-string check and fails here in getBytes, which
            // is reported with the same -1026.
            req.setPlainText(jsonMessage.getBytes(CUPCQPENCODING));
        } catch (Exception ex) {
            logException(ex);
            throw new NetSignAgentException(-1026, "input parameters is null");
        }
        req.setSignCertDN(CUPCQPENCODING);
        req.setEncCertDN(encryptCertID);
        req.setSymmetricalAlg(symmencAlg);
        req.setEncKey(key);
        req.setBankID(mod);
        req.setKeyHash(iv);
        req.setUsedTSA(isEnckey);
        req.setDigestAlg(symModAndPadd);
        response = sendMsgAndCheck(req);
        return response;
    }

    /**
     * Uses the instance's CUPCQPBusiness type; bindCardDecAndVerify calls the same private method
     * with "jewBindCard".
     */
    public UpkiResult CUPCQPDecAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
        return CUPCQPDecAndVerify(jsonMessage, encryptCertID, signCertID, CUPCQPBusiness);
    }

    /**
     * When symmetricKey is present, sends the type's encrypt fields to the server for decryption
     * and merges the plain values back. The signature is then checked with the four-argument
     * rawVerify over the sign string, and it may be missing only when signCertID is empty or
     * "NoSign".
     */
    private UpkiResult CUPCQPDecAndVerify(String jsonMessage, String encryptCertID, String signCertID, String type) {
        if (jsonMessage == null || "".equals(jsonMessage)) return this.createUpkiResultByError(-1026, "input parameters is null");
        if (encryptCertID == null || encryptCertID.length() == 0) {
            return this.createUpkiResultByError(-1026, "param encryptCertID is null.");//-1026: param is null.
        }
        try {
            JsonParser jsonParser = new JsonParser(CUPCQPENCODING);
            JsonObject jsonObject = null;
            try {
                jsonObject = jsonParser.parse(jsonMessage.toCharArray());
            } catch (Exception ex) {
                logException(ex);
                return this.createUpkiResultByError(-1060, "attached2Detached json failed");
            }
            if (null == jsonObject)
                return this.createUpkiResultByError(-1062, "attached2Detached json result is null");
            try {
                PBCAgent2GUtil.checkJsonMessage(jsonObject, type);
            } catch (Exception e) {
                return this.createUpkiResultByError(-1026, e.getMessage());
            }
            String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject, "symmetricKey");
            if (!PBCAgent2GUtil.empty(symmetricKey)) {
                if (encryptCertID == null || "".equals(encryptCertID))
                    return this.createUpkiResultByError(-1026, "exist symmetricKey field, encryptCertID not null.");//-1026: param is null.
                JsonObject newJsonObj = new JsonObject();
                HashMap map = new HashMap();
                map.put("infosecEncoding", CUPCQPENCODING);
                String[] encryptKeys = ((String) ((HashMap) CUPCQPType.CUPCQPModelMap.get(type)).get("encrypt")).split("\\|");
                for (int i = 0; i < encryptKeys.length; i++) {
                    String encryptValue = PBCAgent2GUtil.getValueByKey(jsonObject, encryptKeys[i]);
                    if (PBCAgent2GUtil.notEmpty(encryptValue)) {
                        map.put(encryptKeys[i], encryptValue);
                    }
                }
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry item = (Map.Entry) it.next();
                    JsonValueString jsonString = new JsonValueString();
                    jsonString.setValue((String) item.getValue());
                    newJsonObj.put((String) item.getKey(), jsonString);
                }
                // The symmetricKey text is passed as received; CUPCQPDecryptJson Base64-decodes it
                // before sending.
                UpkiResult upkiResult = this.CUPCQPDecryptJson(newJsonObj.toJson(), encryptCertID, symmetricKey);
                String jsonString = upkiResult.getStringResult("plain_text");
                // An empty decryption result is reported with the code and content returned by
                // CUPCQPDecryptJson.
                if (jsonString == null || jsonString.length() == 0) {
                    return this.createUpkiResultByError(upkiResult.getReturnCode(), new StringBuffer().append("json decrypt failed : ").append(upkiResult.getReturnContent()).toString());
                }
                newJsonObj = jsonParser.parse(jsonString.toCharArray());
                Enumeration keyNames = newJsonObj.getNames();
                while (keyNames.hasMoreElements()) {
                    String key = (String) keyNames.nextElement();
                    PBCAgent2GUtil.putStringToJson(jsonObject, key, PBCAgent2GUtil.getValueByKey(newJsonObj, key));
                }
            }
            String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
            if (PBCAgent2GUtil.empty(signature) && !PBCAgent2GUtil.empty(signCertID) && !"NoSign".equals(signCertID))
                return this.createUpkiResultByError(-1061, "signature empty");
            if (!PBCAgent2GUtil.empty(signature)) {
                if (signCertID == null || "".equals(signCertID))
                    return this.createUpkiResultByError(-1026, "exist signature field,signCertID not null");//-1026: param is null.
                String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
                byte[] signByte = null;
                try {
                    signByte = signString.getBytes(CUPCQPENCODING);
                } catch (UnsupportedEncodingException ex) {
                    throw new NetSignAgentException(-1050, ex.getMessage());
                }
                // Verification uses SHA256 and looks up the signer by signCertID; only a return
                // code of exactly 0 counts as success.
                UpkiResult verifyRes = this.rawVerify(signByte, signature, signCertID, "SHA256");
                if (verifyRes.getReturnCode() != 0)
                    return this.createUpkiResultByError(verifyRes.getReturnCode(), new StringBuffer().append("verify failed : ").append(verifyRes.getReturnContent()).toString());
            }
            Map mapRes = new HashMap();
            jsonObject.remove("infosecEncoding");
            mapRes.put("plain_text", jsonObject.toJson());
            mapRes.put("bool_result", Boolean.TRUE);
            mapRes.put("return_code", new Integer(0));
            return new UpkiResult(mapRes);
        } catch (NetSignAgentException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return this.createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * Sends the Base64-decoded key with isEnckey set to true. The plaintext is read as
     * CUPCQPENCODING text, falling back to the reply's encCertDN field when that text is empty; a
     * null plaintext throws inside the inner try and gives -1050.
     */
    private UpkiResult CUPCQPDecryptJson(String jsonMessage, String encCertID, String key) {
        try {
            NSMessageOpt res = this.multipleEncryptAndDecrypt(jsonMessage, Base64.decode(key), "DESEde", "dec", encCertID, null, new StringBuffer().append("/").append("ECB").append("/").append("PKCS5Padding").toString(), true);
            if (res == null)
                return this.createUpkiResultByError(-1004, "CUPCQPDecryptJson{ connect to server failed }");//-1004: connect to server failed;
            int returnCode = res.getResult();
            // As in CUPCQPEncryptJson, a result of 0 is treated as failure and returned with the
            // server's message.
            if (returnCode > 0) {
                String result = null;
                try {
                    result = new String(res.getPlainText(), CUPCQPENCODING);
                    if (result == null || "".equals(result))
                        result = res.getEncCertDN();
                } catch (Exception ex) {
                    return this.createUpkiResultByError(-1050, ex.getMessage());
                }
                Map map = new HashMap();
                map.put("return_code", new Integer(0));
                map.put("bool_result", Boolean.TRUE);
                map.put("plain_text", result);
                return new UpkiResult(map);
            } else {
                return this.createUpkiResultByError(returnCode, res.getErrMsg());
            }
        } catch (NetSignAgentException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return this.createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * Verifies against a certificate found on the server by dn with PBCRAWVerifyProcessor. The
     * data is sent unchanged, and digestAlg is set even when it is null.
     */
    public UpkiResult rawVerify(byte[] origBytes, String signedStr, String dn, String digestAlg) {
        logString(new StringBuffer().append("rawVerify{origBytes:").append(origBytes).append(";signedStr:").append(signedStr).append(";dn:").append(dn).append("}").toString());
        try {
            if (origBytes == null || signedStr == null || "".equals(signedStr) || dn == null || "".equals(dn))
                return this.createUpkiResultByError(-1026, "input parameter is null");//-1026: param is null;
            NSMessage req = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");
            req.setCryptoText(Base64.decode(signedStr));
            req.setPlainText(origBytes);
            req.setSignCertDN(dn);
            req.setDigestAlg(digestAlg);
            NSMessageOpt res = sendMsgAndCheck(req);
            UpkiResult result = rawVerifyResult(res);
            freeObjects(req, res);
            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return this.createUpkiResultByError(-1, e.getMessage());
        }
    }

    public UpkiResult bindCardEncAndSign(String jsonMessage, String encryptCertID, String signCertID) {
        return CUPCQPEncAndSign(jsonMessage, encryptCertID, signCertID, "jewBindCard");
    }

    public UpkiResult bindCardDecAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
        return CUPCQPDecAndVerify(jsonMessage, encryptCertID, signCertID, "jewBindCard");
    }

    /**
     * Signs data on the NetSign server.
     *
     * @param plain    :  the data to be signed.
     * @param label    : the label of the key pair to sign with.
     * @param digestAlg: the digest algorithm to be used, e.g. Sha1, Sha256, etc.
     * @param raw      :  whether {@code plain} is treated as raw data.
     * @param idType   : the type of identifier given in {@code label}.
     * @param userId   : the user identifier for the signature.
     * @return :: result object which consists of the signature.
     */
    public UpkiResult rawSign(byte[] plain, String label, String digestAlg, boolean raw, int idType, byte[] userId) {
        // The data is transport-encrypted but not zipped. raw travels in the transCert field,
        // idType as decimal text in signCertType (2 becomes "2"), and userId in keyHash.
        if (DataUtils.isEmpty(label) || DataUtils.isEmpty(plain))
            return this.createUpkiResultByError(-1026, "key label or plain is null");//-1026: param is null;
        NSMessage req = NetSignAgentUtil.createMessage("RawSignatureProcessor");
        try {
            plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
            req.setPlainText(plain);
            req.setSignCertDN(label);
            req.setSignCertType(new StringBuffer().append(idType).append("").toString());
            req.setTransCert(raw);
            req.setKeyHash(userId);
            req.setDigestAlg(digestAlg);
            NSMessageOpt res = sendMsgAndCheck(req);
            UpkiResult result = signatureResult(res);
            freeObjects(req, res);
            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return this.createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * Verifies a signature on the NetSign server.
     *
     * @param plain    :   Plaintext
     * @param signed   : The digital signature data.
     * @param certId   : The certificate id of signer.
     * @param digestAlg: the digest algorithm to be used, e.g. Sha1, Sha256, etc.
     * @param idType   : the type of identifier given in {@code certId}.
     * @param userId   : the user identifier for the signature.
     * @return result object which shows if the signature is valid.
     */
    public UpkiResult rawVerify(byte[] plain, byte[] signed, String certId, String digestAlg, int idType,
                                byte[] userId) {
        // Same field layout as the six-argument rawSign, with the signature bytes sent as given in
        // cryptoText; the reply goes through rawVerifyResult.
        if (DataUtils.isEmpty(certId) || DataUtils.isEmpty(signed) || DataUtils.isEmpty(plain))
            return this.createUpkiResultByError(-1026, "certId/signedData/plain exist null");//-1026: param is null;
        try {
            NSMessage req = NetSignAgentUtil.createMessage("RawSignVerifyProcessor");
            plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
            req.setCryptoText(signed);
            req.setPlainText(plain);
            req.setSignCertDN(certId);
            req.setSignCertType(new StringBuffer().append(idType).append("").toString());
            req.setKeyHash(userId);
            req.setDigestAlg(digestAlg);
            NSMessageOpt res = sendMsgAndCheck(req);
            UpkiResult result = rawVerifyResult(res);
            freeObjects(req, res);
            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return this.createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * True for null or a zero-length String, false for any other object. Overloads are chosen by
     * static type, so an array passed as Object ends up here and counts as non-empty even when its
     * length is 0.
     */
    public static boolean isEmpty(Object o) {
        if (o == null)
            return true;
        if (o instanceof String && ((String) o).length() == 0)
            return true;
        else
            return false;
    }

    public static boolean isEmpty(byte[] arr) {
        if (arr == null)
            return true;
        if (arr.length == 0)
            return true;
        return false;
    }

    private static boolean isEmpty(String[] arr) {
        return arr == null || arr.length == 0;
    }

    /**
     * Only the outer length is checked, so { {} } counts as non-empty.
     */
    public static boolean isEmpty(String[][] arr) {
        if (arr == null)
            return true;
        if (arr.length == 0)
            return true;
        return false;
    }

    /**
     * Only the outer array is checked, so { new byte[0] } counts as non-empty; this is why callers
     * test the single-empty-element case on their own.
     */
    public static boolean isEmpty(byte[][] arr) {
        if (arr == null)
            return true;
        if (arr.length == 0)
            return true;
        return false;
    }

    /**
     * 摘要算法名
     */
    public interface DigestAlg {
        String SHA1 = "SHA1";
        String SHA256 = "SHA256";
        String SHA_256 = "SHA-256";
        String SHA_384 = "SHA-384";
        String SHA_512 = "SHA-512";
        String SHA224 = "SHA224";
        String SHA384 = "SHA384";
        String SHA512 = "SHA512";
        String SM3 = "SM3";
        String MD5 = "MD5";
    }

    /**
     * 对称算法名
     */
    public interface SymmetricAlg {
        String THREEDES = "3DES";
        String DES = "DES";
        String AES = "AES";
        String SM4 = "SM4";
        String RC2 = "RC2";
        String RC4 = "RC4";
    }

    /**
     * The two values match the literal codes 0 and -1 used by the success results and by the
     * catch-all handlers above.
     */
    public interface ReturnCode {
        /**
         * 正常
         */
        int SUCCESS = 0;
        /**
         * 服务错误
         */
        int ERROR = -1;
    }

    /**
     * Each text matches a literal used above; for example PLAINTEXT_NULL is the message
     * unsymmEncrypt returns with -1027 for null data.
     */
    public interface ErrMsg {
        /**
         * 明文空
         */
        String PLAINTEXT_NULL = "The plaintext is null";
        /**
         * 证书解析失败
         */
        String CERT_NULL = "parsing certificate failure from sPublickey";
        /**
         * 密文空
         */
        String ENCTEXT_NULL = "The ciphertext is null";
        /**
         * 返回空
         */
        String RETURN_NULL = "The return result of the server is empty";
    }
}
