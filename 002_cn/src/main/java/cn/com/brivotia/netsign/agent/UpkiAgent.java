/*
 * Client facade that turns each public cryptographic call into an NSMessage addressed to a named
 * server-side processor, sends it through a CommunitorManager and maps the reply into an
 * UpkiResult map. openSignServer must run first, because it creates the manager `cm` and registers
 * one NSPSService per address; every later request goes through sendMsgAndCheck, which picks long
 * or short connections from the pool flag and turns a negative server result into
 * ServerProcessException. Outgoing data usually passes through checkAndZip and then
 * checkAndEncrypt, and the shared result helpers undo this in reverse with checkAndDecrypt and
 * then checkAndUnzip. Public methods catch their exceptions and return an error map with
 * bool_result false, while the private overloads throw. Digests, the SM3/SHA256 pre-hashing in the
 * CUPNCP calls and the DESede field encryption in the CUPCQP calls run locally; everything else is
 * done by the server.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.crypto.params.RSAKeyParameters;
import cn.com.brivotia.crypto.util.PublicKeyFactory;
import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.processors.util.GZipUtil;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.NSRandom;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.netsign.der.util.PKCS7SignedData;
import cn.com.brivotia.netsign.der.util.PKCS7SignedDataParser;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueArray;
import cn.com.brivotia.oscca.OSCCAMessageDigest;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpkiAgent {
	/**
	 * Public debug switch; when false, logString and logException return at once, so nothing is
	 * printed to System.out.
	 */
	public boolean isDebug = false;
	
	/**
	 * Shared by all instances and reused by both log helpers: `now` is reset with setTime before
	 * each format call instead of building a new Date.
	 */
	private static Date now = null;
	private static SimpleDateFormat format = null;
	
	/**
	 * Socket used only by the optional reachability probe in openConnection; it is closed there in
	 * a finally block and again by closeSignServer if set.
	 */
	private Socket connection;
	/**
	 * Milliseconds, 60000 = one minute, used as the connect timeout, as SO_TIMEOUT for the probe
	 * socket and as each registered service's timeout.
	 */
	private static int timeout = 60000;
	/**
	 * Pushed into ExtendedConfig on every openSignServer call.
	 */
	private static String encoding = "GBK";
	/**
	 * Only read when openSignServer builds the CommunitorManager, so it must be set before that
	 * call to have any effect.
	 */
	private boolean isShareServiceConfig = false;
	/**
	 * Chooses long (pooled) or short connections in sendMsgAndCheck; set only by openSignServer.
	 */
	private boolean isUseConnectionPool = false;
	/**
	 * Stays null until openSignServer runs; requests sent before that fail inside sendMsgAndCheck
	 * and come back as error -1006.
	 */
	private CommunitorManager cm = null;
	/**
	 * When true, openConnection opens and closes a TCP connection to each address before
	 * registering it.
	 */
	private boolean checkIPAddress = false;

	/**
	 * JCA provider name used for MessageDigest lookups and local PKCS7 parsing; the static block
	 * below registers it.
	 */
	private static final String INFOSEC = "INFOSEC";
	private static final String EMPTY = "";
	/**
	 * Default cipher mode and padding sent with asymmetric encrypt and decrypt requests when the
	 * caller gives none.
	 */
	private static final String UNSYM_MODE = "/ECB/PKCS1Padding";
	/**
	 * PEM markers that getBase64Cert removes so the remaining base64 body can be decoded.
	 */
	private static final String head = "-----BEGIN CERTIFICATE-----";
	private static final String tail = "-----END CERTIFICATE-----";

	static {
		// Runs once per class load; the provider is added only when none named INFOSEC is present,
		// so repeated loading in one JVM does not register it twice.
		now = new Date();
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// MessageDigest.getInstance(alg, INFOSEC) throws NoSuchProviderException unless this
		// registration has happened.
		if (Security.getProvider(INFOSEC) == null)
			Security.addProvider(new InfosecProvider());
	}

	public boolean isDebug() {
		return isDebug;
	}
	
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public boolean isShareServiceConfig() {
		return isShareServiceConfig;
	}
	
	public void setShareServiceConfig(boolean isShareServiceConfig) {
		this.isShareServiceConfig = isShareServiceConfig;
	}

	public boolean isCheckIPAddress() {
		return checkIPAddress;
	}

	/**
	 * 为true时，注册服务前先测试能否连接到服务地址
	 * 
	 * @param checkIPAddress
	 */
	public void setCheckIPAddress(boolean checkIPAddress) {
		this.checkIPAddress = checkIPAddress;
	}

	/**
	 * 设置连接池管理方式
	 * 
	 * @param mode
	 */
	public static void setConnectionMode(int mode) {
		// Forwards to NetSignAgentRes, a static setting that applies to every agent in the JVM
		// rather than to this instance.
		NetSignAgentRes.setConnectionMode(mode);
	}

	public static void setIsAutoTestServices(boolean on) {
		// Global switch in NetSignAgentRes, shared by all instances like setConnectionMode.
		NetSignAgentRes.setAutoTest(on);
	}

	public static void setServiceTestInterval(long interval) {
		// Global test interval in NetSignAgentRes; the unit is whatever NetSignAgentRes expects.
		NetSignAgentRes.setTestInterval(interval);
	}

	/**
	 * @param ip
	 * @param port
	 * @param secretFactor
	 * @param isUseConnectionPool
	 * @param maxPoolSize
	 * @throws NetSignAgentException
	 */
	public void openSignServer(String ip, String port, String secretFactor,
			boolean isUseConnectionPool, int maxPoolSize)
			throws NetSignAgentException {
		// Logs the connection settings but not secretFactor.
		logString("openSignServer{\nip:" + ip + "\nport:" + port + "\n"
				+ "isUseConnectionPool:" + isUseConnectionPool
				+ "\nmaxPoolSize:" + maxPoolSize + "\n}");
		// isNumeric sees the decimal text of the int, so a negative size fails on its '-' sign and
		// zero fails the >0 test; only positive sizes replace the pool default.
		if (isNumeric(Integer.toString(maxPoolSize))&&maxPoolSize>0) {
			NetSignAgentRes.setMaxPoolSize(maxPoolSize);
		}
		// The pool flag is stored both globally in NetSignAgentRes and on this instance, where
		// sendMsgAndCheck reads it.
		NetSignAgentRes.setUseConnectionPool(isUseConnectionPool);
		this.isUseConnectionPool = isUseConnectionPool;
		ExtendedConfig.setEncoding(encoding);
		// A new manager is built on every call, replacing any earlier one and its registered
		// services; this happens before validation, so even a call that throws -1025 resets cm.
		cm = new CommunitorManager(this.isShareServiceConfig);
		// Null or empty ip or port is rejected with -1025 before any service is registered.
		if (ip == null || EMPTY.equals(ip) || port == null
				|| EMPTY.equals(port)) {
			throw new NetSignAgentException(-1025, "PARAMETER IS NULL");
		} else {
			boolean[] results = null;
			if (ip.indexOf(",") < 0) {
				// Integer.parseInt throws NumberFormatException for a non-numeric port; it is not
				// converted to NetSignAgentException.
				boolean result = openSignServer(ip, Integer.parseInt(port),
						secretFactor);
				if (!result) {
					throw new NetSignAgentException(-1002,
							"OpenSignServer{ip:" + ip + ";port:" + port
									+ "} Failed");
				}
			} else {
				String[] ips = ip.split(",");
				String[] ports = port.split(",");
				// A null secretFactor becomes an array of nulls, so each service gets no API
				// password; ports and passwords must have at least as many entries as ips, or
				// indexing throws ArrayIndexOutOfBoundsException.
				String[] passwords = secretFactor == null ? new String[ips.length] : secretFactor.split(",");
				results = new boolean[ips.length];
				for (int i = 0, len = ips.length; i < len; i++) {
					// Services are registered in list order; services added before a failing entry
					// stay in cm when the exception is thrown.
					boolean result = openSignServer(ips[i],
							Integer.parseInt(ports[i]), passwords[i]);
					// false comes from a failed reachability probe (only when checkIPAddress is
					// set) or from a parameter or digest error; the first failure throws -1002
					// naming the whole ip and port strings.
					if (!result) {
						throw new NetSignAgentException(-1002,
								"OpenSignServer{ip:" + ip + ";port:" + port
										+ "} Failed");
					}
					results[i] = result;
				}
			}
		}
	}

	/**
	 * @param ip
	 * @param port
	 * @param secretFactor
	 * @return
	 */
	private boolean openSignServer(String ip, int port, String secretFactor) {
		// Returns false rather than throwing, so the public overload decides the error code
		// (-1002).
		logString("openSignServer{ip:" + ip + ";port:" + port + "}");
		byte[] pwd = null;
		try {
			// A negative port or a null/empty ip throws here and is caught just below, so the
			// caller sees false.
			if (ip == null || EMPTY.equals(ip) || port < 0) {
				throw new NetSignAgentException(-1025, "PARAMETER IS NULL");
			}
			// The API password sent to the server is the 20-byte SHA-1 hash of secretFactor's GBK
			// bytes, never the text itself; a null secretFactor leaves pwd null.
			MessageDigest md = MessageDigest.getInstance("SHA1");
			if (secretFactor != null) {
				pwd = md.digest(secretFactor.getBytes("GBK"));
			}
		} catch (Exception e) {
			// Any failure, including a missing SHA1 algorithm or GBK charset, is only logged and
			// reported as false.
			logException(e);
			return false;
		}
		return openConnection(ip, port, pwd);
	}

	/**
	 * @param ip
	 * @param port
	 * @param pwd
	 * @return
	 */
	private boolean openConnection(String ip, int port, byte[] pwd) {
		// Reports false only when the optional probe fails; otherwise true.
		logString("openConnection{}");
		boolean connectionok = true;
		// The probe connects with the one-minute timeout and then closes the socket in finally;
		// SO_LINGER 0 makes that close reset the connection at once instead of lingering.
		if (checkIPAddress) {
			try {
				InetSocketAddress socketAddress = new InetSocketAddress(ip,
						port);
				// The socket is assigned before connect, so the finally block always has an object
				// to close even when connect throws.
				connection = new Socket();
				connection.connect(socketAddress, timeout);
				connection.setTcpNoDelay(true);
				connection.setSoTimeout(timeout);
				connection.setSoLinger(true, 0);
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
		// The service is registered even when the probe failed; the false return only makes the
		// public caller throw.
		NSPSService s = new NSPSService();
		s.setIp(ip);
		s.setPort(port);
		s.setTimeout(timeout);
		// pwd may be null when no secretFactor was given.
		s.setApiPasswd(pwd);
		cm.addService(s);
		return connectionok;
	}

	/**
	 * @return
	 */
	public UpkiResult closeSignServer() {
		logString("closeSignServer{}");
		try {
			// The probe socket is closed first, then the manager; calling this before
			// openSignServer leaves cm null, and the resulting exception becomes an ERROR result.
			if (connection != null)
				connection.close();
			cm.closeCommunitor();
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
		Map map = new HashMap();
		map.put("bool_result", true);
		map.put("return_code", ReturnCode.SUCCESS);
		return new UpkiResult(map);
	}

	/**
	 * @param pMsg
	 * @param sDigestAlg
	 * @return
	 */
	public UpkiResult digest(byte[] pMsg, String sDigestAlg) {
		// Logs the array reference, not its contents.
		logString("digestL{\n" + "pMsg:" + pMsg + "\nsDigestAlg:" + sDigestAlg
				+ "\n}");
		String result = null;
		try {
			// Only the exact string "SM3" takes the local SM3 branch; any other name is looked up
			// in the INFOSEC provider; a null algorithm throws and returns -1023.
			if (sDigestAlg.equals(DigestAlg.SM3)) {
				// Hashing is done locally with no server round trip; the hash is encoded by
				// NetSignAgentUtil.encode into str_content.
				result = NetSignAgentUtil.encode(SM3.SM3Digest(pMsg));
			} else {
				// An unknown algorithm makes getInstance throw NoSuchAlgorithmException, which
				// becomes error -1023 with the provider's message.
				MessageDigest md = MessageDigest.getInstance(sDigestAlg,
						INFOSEC);
				result = NetSignAgentUtil.encode(md.digest(pMsg));
			}
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1023,
					"Digest failed:" + e.getMessage());
		}

		Map map = new HashMap();
		map.put("bool_result", true);
		map.put("return_code", ReturnCode.SUCCESS);
		map.put("str_content", result);
		return new UpkiResult(map);
	}

	/**
	 * @param pMsg
	 * @param sDigestAlg
	 * @return
	 */
	public UpkiResult digest(InputStream pMsg, String sDigestAlg) {
		// Streaming variant: the stream is read to its end but never closed here, so the caller
		// keeps ownership.
		logString("digestL{\n" + "pMsg:" + pMsg + "\nsDigestAlg:" + sDigestAlg
				+ "\n}");
		String resultStr = null;
		try {
			if (sDigestAlg.equals(DigestAlg.SM3)) {
				SM3 sm3 = new SM3();
				// Reads in 100 KiB (102400-byte) chunks and feeds only the `readed` bytes of each
				// chunk, so a short final read does not hash stale buffer bytes.
				byte[] bs = new byte[102400];
				int readed = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ((readed = pMsg.read(bs)) > 0) {
					sm3.update(bs, 0, readed);
				}
				// The output buffer is sized from the SM3 instance, then filled by digest(result).
				byte[] result = new byte[sm3.getDigestLength()];
				sm3.digest(result);
				resultStr = NetSignAgentUtil.encode(result);
			} else {
				MessageDigest dig = MessageDigest.getInstance(sDigestAlg,
						INFOSEC);
				// Same chunked loop as the SM3 branch, but with a provider MessageDigest.
				byte[] bs = new byte[102400];
				int readed = 0;
				while ((readed = pMsg.read(bs)) > 0) {
					dig.update(bs, 0, readed);
				}
				resultStr = NetSignAgentUtil.encode(dig.digest());
			}
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1023,
					"Digest failed:" + e.getMessage());
		}

		Map map = new HashMap();
		map.put("bool_result", true);
		map.put("return_code", ReturnCode.SUCCESS);
		map.put("str_content", resultStr);
		return new UpkiResult(map);
	}

	/**
	 * @param sCertDN
	 * @param pOrgData
	 * @param sPublickey
	 * @return
	 */
	public UpkiResult unsymmEncrypt(String sCertDN, byte[] pOrgData,
			String sPublickey) {
		// Logs the plaintext array reference and the certificate text.
		logString("unsymmEncrypt{\n" + "sCertDN:" + sCertDN + "\npOrgData:"
				+ pOrgData + "\nsPublickey:" + sPublickey + "\n}");
		String result = null;
		try {
			// Null plaintext is rejected with -1027 before a message is built; an empty array is
			// still sent.
			if (pOrgData == null) {
				return createUpkiResultByError(-1027, ErrMsg.PLAINTEXT_NULL);
			}
			// The same UnSymmEncryptionProcessor serves encryption and decryption; the bank ID
			// "enc" or "dec" tells it which direction to take.
			NSMessage req = NetSignAgentUtil
					.createMessage("UnSymmEncryptionProcessor");
			req.setBankID("enc");
			req.setPlainText(pOrgData);
			// Fixed "/ECB/PKCS1Padding" in this overload; the four-argument overload lets the
			// caller choose.
			req.setSymmetricalAlg(UNSYM_MODE);
			// The certificate DN is optional; when absent, the server must find the key another
			// way, such as the public key below.
			if (sCertDN != null && !"".equals(sCertDN))
				req.setEncCertDN(sCertDN);
			// sPublickey holds a certificate (PEM or bare base64), not a raw key: markers are
			// stripped, the body decoded and parsed, and only its public key is sent.
			if (sPublickey != null && !"".equals(sPublickey)) {
				String base64Cert = getBase64Cert(sPublickey);
				X509Certificate certificate = NetSignAgent
						.generateCertificate(NetSignAgentUtil.decode(base64Cert));
				// A certificate that does not parse to an object returns -1026 CERT_NULL; a parse
				// exception instead lands in the generic catch as ERROR.
				if (certificate == null) {
					return createUpkiResultByError(-1026, ErrMsg.CERT_NULL);
				}
				req.setPublicKey(NetSignAgentUtil.transpublickey(certificate
						.getPublicKey()));
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			// The ciphertext is unzipped only when the response reports zip mode, then encoded
			// into str_content as a String.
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
		Map map = new HashMap();
		map.put("bool_result", true);
		map.put("return_code", ReturnCode.SUCCESS);
		map.put("str_content", result);
		return new UpkiResult(map);
	}

	/**
	 * 可指定加密模式和填充方式
	 * 
	 * @param sCertDN
	 * @param pOrgData
	 * @param sPublickey
	 * @param modAndPadding
	 * @return
	 */
	public UpkiResult unsymmEncrypt(String sCertDN, byte[] pOrgData,
			String sPublickey, String modAndPadding) {
		// Same flow as the three-argument overload, but the mode and padding come from the caller.
		logString("unsymmEncrypt{\n" + "sCertDN:" + sCertDN + "\npOrgData:"
				+ pOrgData + "\nsPublickey:" + sPublickey + "\n}");
		String result = null;
		try {
			if (pOrgData == null) {
				return createUpkiResultByError(-1027, ErrMsg.PLAINTEXT_NULL);
			}
			// modAndPadding is required here; null or empty returns -1026 before anything is sent.
			if (modAndPadding == null || EMPTY.equals(modAndPadding)) {
				return createUpkiResultByError(-1026, "modAndPadding is empty");
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("UnSymmEncryptionProcessor");
			req.setBankID("enc");
			req.setPlainText(pOrgData);
			// The caller's string is sent unchanged, so it must be in the same "/MODE/PADDING"
			// shape as UNSYM_MODE.
			req.setSymmetricalAlg(modAndPadding);
			if (sCertDN != null && !"".equals(sCertDN))
				req.setEncCertDN(sCertDN);
			if (sPublickey != null && !"".equals(sPublickey)) {
				String base64Cert = getBase64Cert(sPublickey);
				X509Certificate certificate = NetSignAgent
						.generateCertificate(NetSignAgentUtil.decode(base64Cert));
				if (certificate == null) {
					return createUpkiResultByError(-1026, ErrMsg.CERT_NULL);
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
		Map map = new HashMap();
		map.put("bool_result", true);
		map.put("return_code", ReturnCode.SUCCESS);
		map.put("str_content", result);
		return new UpkiResult(map);
	}

	/**
	 * 可指定解密模式和填充方式
	 * 
	 * @param sCertDN
	 * @param pEnData
	 * @param modAndPadding
	 * @return
	 */
	public UpkiResult unsymmDecrypt(String sCertDN, String pEnData,
			String modAndPadding) {
		// Logs the ciphertext string as given.
		logString("unsymmDecrypt{\n" + "sCertDN:" + sCertDN + "\npEnData:"
				+ pEnData + "}");
		byte[] result = null;
		try {
			// Null ciphertext returns -1022; an empty string is still decoded and sent.
			if (pEnData == null) {
				return createUpkiResultByError(-1022, ErrMsg.ENCTEXT_NULL);
			}
			// Required for this overload; null or empty returns -1026.
			if (modAndPadding == null || EMPTY.equals(modAndPadding)) {
				return createUpkiResultByError(-1026, "modAndPadding is empty");
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("UnSymmEncryptionProcessor");
			// "dec" selects decryption in the shared UnSymmEncryptionProcessor.
			req.setBankID("dec");
			// The ciphertext string is decoded with NetSignAgentUtil.decode, the counterpart of
			// the encode used by unsymmEncrypt.
			req.setCryptoText(NetSignAgentUtil.decode(pEnData));
			req.setSymmetricalAlg(modAndPadding);
			if (sCertDN != null && !"".equals(sCertDN))
				req.setEncCertDN(sCertDN);
			NSMessage res = sendMsgAndCheck(req);
			// Unlike the encrypt methods, str_content here holds the raw plaintext bytes rather
			// than an encoded String.
			result = res.getPlainText();
			// A reply without plaintext counts as a failure (-1026 RETURN_NULL), even though the
			// server reported success.
			if (result == null) {
				return createUpkiResultByError(-1026, ErrMsg.RETURN_NULL);
			}
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
		Map map = new HashMap();
		map.put("bool_result", true);
		map.put("return_code", ReturnCode.SUCCESS);
		map.put("str_content", result);
		return new UpkiResult(map);
	}

	/**
	 * @param sCertDN
	 * @param pEnData
	 * @return
	 */
	public UpkiResult unsymmDecrypt(String sCertDN, String pEnData) {
		// Decryption with the default "/ECB/PKCS1Padding" mode; otherwise identical to the
		// three-argument overload.
		logString("unsymmDecrypt{\n" + "sCertDN:" + sCertDN + "\npEnData:"
				+ pEnData + "}");
		byte[] result = null;
		try {
			if (pEnData == null) {
				return createUpkiResultByError(-1022, ErrMsg.ENCTEXT_NULL);
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("UnSymmEncryptionProcessor");
			req.setBankID("dec");
			req.setCryptoText(NetSignAgentUtil.decode(pEnData));
			req.setSymmetricalAlg(UNSYM_MODE);
			if (sCertDN != null && !"".equals(sCertDN))
				req.setEncCertDN(sCertDN);
			NSMessage res = sendMsgAndCheck(req);
			result = res.getPlainText();
			if (result == null) {
				return createUpkiResultByError(-1026, ErrMsg.RETURN_NULL);
			}
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
		Map map = new HashMap();
		map.put("bool_result", true);
		map.put("return_code", ReturnCode.SUCCESS);
		map.put("str_content", result);
		return new UpkiResult(map);
	}

	/**
	 * @param pOrgData
	 * @param sCertDN
	 * @param sDigestAlg
	 * @return
	 */
	public UpkiResult rawSign(byte[] pOrgData, String sCertDN, String sDigestAlg) {
		// Unlike most logs here, Arrays.toString prints every byte of the data when debug is on.
		logString("rawSign{\n" + "sCertDN:" + sCertDN + "\npOrgData:"
				+ Arrays.toString(pOrgData) + "\nsDigestAlg:" + sDigestAlg
				+ "\n}");
		try {

			// Only the data is required; an empty array is still signed.
			if (pOrgData == null) {
				return createUpkiResultByError(-1027, ErrMsg.PLAINTEXT_NULL);
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("RAWSignProcessor");
			byte[] plainBytes = pOrgData;
			// The order matters: data is passed through checkAndZip first and checkAndEncrypt
			// second, and signatureResult undoes the reply with checkAndDecrypt then
			// checkAndUnzip.
			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes,req);
			plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
			req.setPlainText(plainBytes);
			// Digest algorithm and signing certificate DN are optional; empty strings are treated
			// like null and left unset.
			if (sDigestAlg != null && !"".equals(sDigestAlg)) {
				req.setDigestAlg(sDigestAlg);
			}
			if (sCertDN != null && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
			}
			NSMessage res = sendMsgAndCheck(req);
			// signatureResult returns sign_text (encoded) plus tsa_text when the server used a
			// timestamp.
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}

	}

	/**
	 * @param pOrgData
	 * @param sCertDN
	 * @param sDigestAlg
	 * @param pSignData
	 * @param sPublickey
	 * @return
	 */
	public UpkiResult rawVerify(byte[] pOrgData, String sCertDN,
			String sDigestAlg, String pSignData, String sPublickey) {
		// Verifies a raw signature against the original data.
		logString("rawVerify {\n" + "sCertDN:" + sCertDN + "\npOrgData:"
				+ pOrgData + "\nsDigestAlg:" + sDigestAlg + "\npSignData:"
				+ pSignData + "\nsPublickey:" + sPublickey + "\n}");
		try {
			// Both the data and the signature are required; either missing returns -1027.
			if (pOrgData == null || pSignData == null) {
				return createUpkiResultByError(-1027,
						ErrMsg.PLAINTEXT_NULL + "or" + ErrMsg.ENCTEXT_NULL);
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("PBCRAWVerifyProcessor");

			// The original data goes through the same zip-then-encrypt steps as in rawSign before
			// it is placed in the plaintext field.
			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			// The signature string is decoded into the ciphertext field, while the data goes into
			// the plaintext field.
			req.setCryptoText(NetSignAgentUtil.decode(pSignData));
			if (sDigestAlg != null && !"".equals(sDigestAlg))
				req.setDigestAlg(sDigestAlg);
			req.setPlainText(pOrgData);
			if (sCertDN != null && !"".equals(sCertDN))
				req.setSignCertDN(sCertDN);
			// When a certificate is supplied, its subject DN overwrites any sCertDN set just
			// above; only the DN is sent, never the certificate.
			if (sPublickey != null && !"".equals(sPublickey)) {
				try {
					String base64Cert = getBase64Cert(sPublickey);
					X509Certificate certificate = NetSignAgent
							.generateCertificate(NetSignAgentUtil
									.decode(base64Cert));
					req.setSignCertDN(certificate.getSubjectDN().toString());
				} catch (Exception e) {
					logException(e);
					return createUpkiResultByError(-1026, ErrMsg.CERT_NULL);
				}
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			// rawVerifyResult fills signer fields only when the reply carries a certificate.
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * @param pOrgData
	 * @param sCertDN
	 * @param sDigestAlg
	 * @return
	 */
	public UpkiResult attachedSign(byte[] pOrgData, String sCertDN,
			String sDigestAlg) {
		// No null check on pOrgData: it is passed straight to the zip and encrypt helpers.
		logString("attachedSign{\n" + "pOrgData:" + pOrgData + "\nsCertDN:"
				+ sCertDN + "\nsDigestAlg:" + sDigestAlg + "\n}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("AttachedSignProcessor");

			// Zip first, then encrypt, matching the reverse steps in signatureResult.
			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			req.setPlainText(pOrgData);
			if (sCertDN != null && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
			}
			if (sDigestAlg != null && !"".equals(sDigestAlg)) {
				req.setDigestAlg(sDigestAlg);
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}

	}

	/**
	 * @param pSignData
	 * @return
	 */
	public UpkiResult attachedVerify(String pSignData) {
		// Verifies a signature that contains its own data; the result includes the recovered
		// plain_text.
		logString("attachedVerify {\n" + "pSignData: " + pSignData + " \n}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("AttachedVerifyProcessor");

			byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
			// The decoded signature goes through checkOrZip (not checkAndZip) and then
			// checkAndEncrypt before being sent.
			signedBytes = NetSignAgentUtil.checkOrZip(signedBytes,req);
			
			signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
			req.setCryptoText(signedBytes);
			NSMessageOpt res = sendMsgAndCheck(req);
			// attachedVerifyResult decrypts and unzips the returned content and adds signer fields
			// and, when a timestamp was used, tsa_gen_time.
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * @param pOrgData
	 * @param sCertDN
	 * @param sDigestAlg
	 * @return
	 */
	public UpkiResult detachedSign(byte[] pOrgData, String sCertDN,
			String sDigestAlg) {
		// Produces a signature that does not carry the data; detachedVerify needs the original
		// data again.
		logString("detachedSign{\n" + "pOrgData:" + pOrgData + "\nsCertDN:"
				+ sCertDN + "\nsDigestAlg:" + sDigestAlg + "\n}");
		try {

			NSMessage req = NetSignAgentUtil
					.createMessage("DetachedSignProcessor");
			// Same zip-then-encrypt order as the other signing calls.
			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			req.setPlainText(pOrgData);
			if (sCertDN != null && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
			}
			if (sDigestAlg != null && !"".equals(sDigestAlg)) {
				req.setDigestAlg(sDigestAlg);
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * @param pOrgData
	 * @param pSignData
	 * @return
	 */
	public UpkiResult detachedVerify(byte[] pOrgData, String pSignData) {
		// The original data and the signature travel in separate fields: data in plaintext,
		// signature in ciphertext.
		logString("detachedVerify{\n" + "pOrgData: " + pOrgData + "\n"
				+ "pSignData: " + pSignData + "\n}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("DetachedVerifyProcessor");
			// The signature is decoded but not zipped or encrypted; only the original data goes
			// through those steps.
			byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
			pOrgData  = NetSignAgentUtil.checkAndZip(pOrgData,req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			req.setCryptoText(signedBytes);
			req.setPlainText(pOrgData);

			NSMessageOpt res = sendMsgAndCheck(req);
			// The result key for the timestamp time here is TSA_Gen_Time, spelled differently from
			// the tsa_gen_time used by attachedVerifyResult and rawVerifyResult.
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * @param pOrgData
	 * @param pSignData
	 * @return
	 */
	public UpkiResult detachedVerifyWangLian(byte[] pOrgData, String pSignData) {
		// Same request layout as detachedVerify, sent to the PBCSHLCDetachedVerifyProcessor
		// instead.
		logString("detachedVerifyWangLian {\n" + "pOrgData:" + pOrgData
				+ "\npSignData: " + pSignData + "}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("PBCSHLCDetachedVerifyProcessor");
			// pOrgData may be null when this is reached through attachedVerifyWangLian; it is
			// passed to the helpers unchanged.
			byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			req.setCryptoText(signedBytes);
			req.setPlainText(pOrgData);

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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * Reuses the detached path with null original data, so only the signed data is sent.
	 */
	public UpkiResult attachedVerifyWangLian(String b64SignedData) {
		return this.detachedVerifyWangLian(null, b64SignedData);
	}

	/**
	 * @param pOrgData
	 * @param sCertDN
	 * @param sAlg
	 * @param sPublicKey
	 * @return
	 */
	public UpkiResult encryptEnvelope(byte[] pOrgData, String sCertDN,
			String sAlg, String sPublicKey) {
		// Arrays.toString prints the full plaintext when debug is on.
		logString("encryptEnvelope{\n" + "pOrgData:"
				+ Arrays.toString(pOrgData) + "\nsCertDN:" + sCertDN
				+ "\nsAlg:" + sAlg + "\nsPublicKey:" + sPublicKey + "\n}");
		try {
			// Null data returns -1026 here, while other methods use -1027 for the same message.
			if (pOrgData == null) {
				return createUpkiResultByError(-1026, ErrMsg.PLAINTEXT_NULL);
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("MakeEnvelopedMSGProcessor");

			// Plaintext is zipped and then encrypted before it is placed in the request.
			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			req.setPlainText(pOrgData);

			if (sCertDN != null || !"".equals(sCertDN))
				req.setEncCertDN(sCertDN);

			// Here the whole certificate is sent (setTransCert(true) plus setCert) instead of only
			// its public key or DN, as in the encrypt and verify calls.
			if (sPublicKey != null && !"".equals(sPublicKey)) {
				try {
					String base64Cert = getBase64Cert(sPublicKey);
					X509Certificate certificate = NetSignAgent
							.generateCertificate(NetSignAgentUtil
									.decode(base64Cert));
					req.setTransCert(true);
					req.setCert(NetSignAgentUtil.transcertificate(certificate));
				} catch (Exception e) {
					logException(e);
					return createUpkiResultByError(-1026, ErrMsg.CERT_NULL);
				}
			}

			// Symmetric algorithm is optional; without it the server picks its own.
			if (sAlg != null && !"".equals(sAlg))
				req.setSymmetricalAlg(sAlg);

			NSMessage res = sendMsgAndCheck(req);
			// envelopeResult only unzips the returned envelope (no decrypt step) and returns it
			// encoded under enc_text.
			UpkiResult result = envelopeResult(res);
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * @param pEnvelopData
	 * @param sCertDN
	 * @return
	 */
	public UpkiResult decryptEnvelope(String pEnvelopData, String sCertDN) {
		// Opens a digital envelope; the returned plain_text is raw bytes.
		logString("decryptEnvelope {\n" + "sCertDN:" + sCertDN
				+ "\npEnvelopData:" + pEnvelopData + "\n}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("DecryptoEnvelopedMSGProcessor");
			byte[] encBytes = NetSignAgentUtil.decode(pEnvelopData);
			// The envelope bytes go through checkAndZip only; unlike the signing paths there is no
			// checkAndEncrypt step.
			encBytes = NetSignAgentUtil.checkAndZip(encBytes,req);
			req.setCryptoText(encBytes);

			if (sCertDN != null && !"".equals(sCertDN))
				req.setEncCertDN(sCertDN);

			NSMessageOpt res = sendMsgAndCheck(req);
			// decryptEnvelopeResult decrypts then unzips the content and adds the encryption
			// certificate fields; sign fields appear only when the reply names a signer.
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * @param pOrgData
	 * @param sCertDN
	 * @param sAlg
	 * @return
	 */
	public UpkiResult encryptWangLianEnvelope(byte[][] pOrgData, String sCertDN,
			String sAlg) {
		// Logs the array reference only.
		logString("encryptWangLianEnvelope {\n" + "pOrgData:" + pOrgData
				+ "\nsCertDN:" + sCertDN + "\nsAlg:" + sAlg + "\n}");
		try {
			NSMessage req = NetSignAgentUtil.createMessage(
					"MakeWangLianEnvelopedProcessor");
			// plainLength lists each part's byte length so the server can split the joined
			// plaintext back into parts.
			String plainLength = EMPTY;
			byte[] allPlain = null;
			// A null or empty array returns -1026; null elements are not handled and fail with
			// NullPointerException, reported as ERROR.
			if (pOrgData == null || pOrgData.length == 0) {
				return createUpkiResultByError(-1026, ErrMsg.PLAINTEXT_NULL);
			} else if (pOrgData.length == 1) {
				allPlain = pOrgData[0];
				plainLength = pOrgData[0].length + "";
			} else {
				// Several parts are appended one after another; parts of 3 and 5 bytes give an
				// 8-byte buffer and "3,5," with a trailing comma.
				for (int i = 0; i < pOrgData.length; i++) {
					if (allPlain == null) {
						// The first pass (i == 0) copies part 0; each later pass allocates a
						// larger buffer and copies the old one, so total copying grows with the
						// number of parts.
						allPlain = new byte[pOrgData[0].length];
						System.arraycopy(pOrgData[0], 0, allPlain, 0,
								pOrgData[0].length);
					} else {
						byte[] tmp = allPlain;
						allPlain = new byte[tmp.length + pOrgData[i].length];
						System.arraycopy(tmp, 0, allPlain, 0, tmp.length);
						System.arraycopy(pOrgData[i], 0, allPlain, tmp.length,
								pOrgData[i].length);
					}
					plainLength += (pOrgData[i].length + ",");
				}
			}
			req.setPlainText(allPlain);
			// The length list travels in the bankName field, not in a dedicated one.
			req.setBankName(plainLength);

			if (sCertDN != null && !"".equals(sCertDN))
				req.setEncCertDN(sCertDN);

			if (sAlg == null && "".equals(sAlg))
				;
			else
				req.setSymmetricalAlg(sAlg);

			NSMessageOpt res = sendMsgAndCheck(req);

			// The server returns one value packing every ciphertext; splitTextFromTransValue
			// unpacks it into parts, each then encoded into a String.
			byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res
					.getCryptoText());
			String[] encStr = new String[cryptoText.length];
			for (int i = 0; i < encStr.length; i++) {
				encStr[i] = NetSignAgentUtil.encode(cryptoText[i]);
			}

			Map map = new HashMap();
			map.put("bool_result", true);
			map.put("return_code", ReturnCode.SUCCESS);
			// The array of encoded strings sits under enc_wanglian_envelope.
			map.put("enc_wanglian_envelope", encStr);
			freeObjects(req, res);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * @param cryptoText
	 * @param sCertDN
	 * @return
	 */
	public UpkiResult decryptWangLianEnvelope(String[] cryptoText, String sCertDN) {
		// Element 0 of cryptoText is the key envelope and elements 1 onward are field ciphertexts,
		// matching the array encryptWangLianEnvelope returns.
		logString("decryptWangLianEnvelope {\n" + "cryptoText: " + cryptoText
				+ "\n" + "sCertDN: " + sCertDN + "\n}");
		try {
			NSMessage req = NetSignAgentUtil.createMessage(
					"DecryptWangLianEnvelopeProcessor");
			String cryptoLength = EMPTY;
			byte[] allCrypto = null;
			// Fewer than two elements returns -1022; a null array throws NullPointerException,
			// reported as ERROR.
			if (cryptoText.length < 2) {
				return createUpkiResultByError(-1022, "The cryptText is null");
			} else if (cryptoText.length == 2) {
				allCrypto = NetSignAgentUtil.decode(cryptoText[1]);
				cryptoLength = allCrypto.length + "";
			} else {
				// Several ciphertexts are decoded and joined starting at index 1; ciphertexts of 4
				// and 6 bytes give a 10-byte buffer and "4,6,".
				for (int i = 1; i < cryptoText.length; i++) {
					byte[] cryptbs = NetSignAgentUtil.decode(cryptoText[i]);
					if (allCrypto == null) {
						allCrypto = new byte[cryptbs.length];
						System.arraycopy(cryptbs, 0, allCrypto, 0,
								cryptbs.length);
					} else {
						byte[] tmp = allCrypto;
						allCrypto = new byte[tmp.length + cryptbs.length];
						System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
						System.arraycopy(cryptbs, 0, allCrypto, tmp.length,
								cryptbs.length);
					}
					cryptoLength += (cryptbs.length + ",");
				}
			}
			if (sCertDN != null && !"".equals(sCertDN))
				req.setEncCertDN(sCertDN);

			// The envelope goes in the ciphertext field, the joined field ciphertexts in
			// hashValue, and their lengths in bankName.
			req.setCryptoText(NetSignAgentUtil.decode(cryptoText[0]));
			req.setHashValue(allCrypto);
			req.setBankName(cryptoLength);
			NSMessage res = sendMsgAndCheck(req);
			// The server's packed plaintext is split back into one byte array per field, in input
			// order.
			byte[][] plainText = NetSignAgentUtil
					.splitTextFromTransValue(res.getPlainText());
			Map map = new HashMap();
			map.put("bool_result", true);
			map.put("return_code", ReturnCode.SUCCESS);
			map.put("dec_wanglian_envelope", plainText);
			freeObjects(req, res);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * 
	 * @param pOrgData
	 * @param sSignCertDN
	 * @param sEncryCertDN
	 * @param digestAlg
	 * @param sAlg
	 * @return
	 */
	public UpkiResult encryptAndSignEnvelope(byte[] pOrgData, String sSignCertDN,
			String sEncryCertDN, String digestAlg, String sAlg) {
		// Encrypts with one certificate and signs with another in a single server call.
		logString("encryptAndSignEnvelope{\n" + "pOrgData:"
				+ Arrays.toString(pOrgData) + "\nsSignCertDN:"
				+ sSignCertDN + "\nsEncryCertDN:"
				+ sEncryCertDN + "\ndigestAlg:"
				+ digestAlg + "\nsAlg:"
				+ sAlg + "\n}");
		try {
			
			NSMessage req = NetSignAgentUtil.createMessage(
					"MakeMSEnvelopedMSGProcessor");

			// Zip first, then encrypt, as in the other outgoing paths.
			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			req.setPlainText(pOrgData);

			// The encryption and signing DNs are both optional; blank values are left unset.
			if (sEncryCertDN != null && !"".equals(sEncryCertDN)) {
				req.setEncCertDN(sEncryCertDN);
			}
			if (sSignCertDN != null && !"".equals(sSignCertDN)) {
				req.setSignCertDN(sSignCertDN);
			}

			if (sAlg != null && !"".equals(sAlg))
				req.setSymmetricalAlg(sAlg);
			
			if (digestAlg != null && !"".equals(digestAlg)) {
				req.setDigestAlg(digestAlg);
			}

			NSMessage res = sendMsgAndCheck(req);
			// Uses the same envelopeResult as encryptEnvelope, so the reply is only unzipped and
			// encoded.
			UpkiResult result = envelopeResult(res);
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * @param pEnvelopData
	 * @param sCertDN
	 * @param digestAlg
	 * @return
	 */
	public UpkiResult decryptAndVerifyEnvelop(String pEnvelopData, String sCertDN, String digestAlg) {
		// Counterpart of encryptAndSignEnvelope; the signer fields in the result come from the
		// reply.
		logString("decryptAndVerifyEnvelop {\n" + "pEnvelopData:" + pEnvelopData
				+ "\nsCertDN:" + sCertDN + "\ndigestAlg:" + digestAlg + "\n}");
		try {
			NSMessage req = NetSignAgentUtil.createMessage(
					"DecryptoMSEnvelopedMSGProcessor");
			byte[] encBytes = NetSignAgentUtil.decode(pEnvelopData);
			// As in decryptEnvelope, the envelope bytes pass through checkAndZip only.
			encBytes = NetSignAgentUtil.checkAndZip(encBytes,req);
			req.setCryptoText(encBytes);

			if (sCertDN != null && !"".equals(sCertDN))
				req.setEncCertDN(sCertDN);
			if (digestAlg != null && !"".equals(digestAlg)) {
				req.setDigestAlg(digestAlg);
			}

			NSMessageOpt res = sendMsgAndCheck(req);
			// decryptEnvelopeResult adds sign_* keys only when the reply carries a signer subject.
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * @param digestData
	 * @param sCertDN
	 * @param sDigestAlg
	 * @return
	 */
	public UpkiResult rawSignHash(String digestData, String sCertDN,String sDigestAlg) {
		// Signs a hash the caller has already computed; the string is decoded with
		// NetSignAgentUtil.decode first.
		logString("rawSignHash{\n" + "digestData:" + digestData + "\nsCertDN:"
				+ sCertDN + "\nsDigestAlg:" + sDigestAlg + "\n}");
		try {
			NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
			// No zip or encrypt steps on this path: the hash is sent as decoded.
			req.setPlainText(NetSignAgentUtil.decode(digestData));

			if (sCertDN != null && !"".equals(sCertDN))
				req.setSignCertDN(sCertDN);
			if (sDigestAlg != null && !"".equals(sDigestAlg))
				req.setDigestAlg(sDigestAlg);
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * @param digestData
	 * @param sCertDN
	 * @param sDigestAlg
	 * @return
	 */
	public UpkiResult rawSignHash(byte[] digestData, String sCertDN, String sDigestAlg) {
		// Same as the String overload, but the hash bytes are sent unchanged.
		logString("rawSignHash{\n" + "digestData:" + digestData + "\nsCertDN:"
				+ sCertDN + "\nsDigestAlg:" + sDigestAlg + "}");
		try {
			NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");

			req.setPlainText(digestData);

			if (sCertDN != null && !"".equals(sCertDN))
				req.setSignCertDN(sCertDN);
			if (sDigestAlg != null && !"".equals(sDigestAlg))
				req.setDigestAlg(sDigestAlg);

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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	public UpkiResult rawVerifyHash(String digestData, String sCertDN,
			String sDigestAlg, String pSignData, String sPublickey) {
		// Verifies a signature over a precomputed hash; both strings are decoded before sending.
		logString("rawVerifyHash{\n"+"digestData:"+digestData+"\nsCertDN:"+ sCertDN 
				+"\nsDigestAlg:"+sDigestAlg +"\nsPublickey :"+sPublickey+ "\n}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("RAWVerifyHashProcessor");

			req.setCryptoText(NetSignAgentUtil.decode(pSignData));
			req.setPlainText(NetSignAgentUtil.decode(digestData));
			if (sCertDN != null && !"".equals(sCertDN))
				req.setSignCertDN(sCertDN);
			// Unlike rawVerify, the parsed certificate itself is attached with transCert set;
			// parse errors here are not caught locally and come back as ERROR.
			if (sPublickey != null && !"".equals(sPublickey)) {
				String base64Cert = getBase64Cert(sPublickey);
				X509Certificate certificate = NetSignAgent
						.generateCertificate(NetSignAgentUtil
								.decode(base64Cert));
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * @param digestData
	 * @param sCertDN
	 * @param sDigestAlg
	 * @return
	 */
	public UpkiResult detatchedSignHash(String digestData, String sCertDN, String sDigestAlg) {
		// Spelled detatched in the method name; detachedVerifyHash checks its output.
		logString("detatchedSignHash {\n"+"digestData: " +digestData+"\n"+"sCertDN: "+sCertDN
    			+"\n"+"sDigestAlg: "+sDigestAlg +"\n}");
		try {
			
			NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");
			// The decoded hash is sent as is, with no zip or encrypt steps.
			req.setPlainText(NetSignAgentUtil.decode(digestData));

			if (sCertDN != null && !"".equals(sCertDN))
				req.setSignCertDN(sCertDN);
			if (sDigestAlg != null && !"".equals(sDigestAlg))
				req.setDigestAlg(sDigestAlg);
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * 摘要算法从签名结果中解析
	 * 
	 * @param digestData
	 * @param pSignData
	 * @return
	 */
	public UpkiResult detachedVerifyHash(String digestData, String pSignData) {
		// The digest algorithm is not a parameter; it is read from the signature's PKCS7
		// structure.
		logString("detachedVerifyHash{\n"+ "digestData: "+digestData+"\n"+
    			"pSignData: "+pSignData+"}");
		String digestAlg = null;
		X509Certificate cert = null;
		byte[] cryptoBytes = null;
		try {
			try {
				// The signature is parsed locally with the INFOSEC provider; any decode or parse
				// failure returns -1011 before anything is sent.
				cryptoBytes = NetSignAgentUtil.decode(pSignData);
				PKCS7SignedData p7 = PKCS7SignedDataParser.parse(cryptoBytes,
						INFOSEC);
				String digestAlgOID = p7.getDigestAlgOid();
				// The digest OID maps to a name through NetSignAgentUtil.digestOIDName; an OID
				// missing from that map gives null, which is still sent.
				digestAlg = (String) NetSignAgentUtil.digestOIDName
						.get(digestAlgOID);
				cert = p7.getSignCert();

			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1011,
						"Decode signedtext failed:" + e.getMessage());
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("DetachedVerifyHashProcessor");

			// The hash travels in plaintext and the signature, decoded a second time, in
			// ciphertext.
			req.setPlainText(NetSignAgentUtil.decode(digestData));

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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}

	}

	/**
	 * @param certID
	 * @return
	 */
	public UpkiResult getCertInfo(String certID) {
		// Fetches a stored certificate by the ID the caller passes.
		logString("getCertInfo{certID:"+certID+"}");
		try {
			NSMessage req = NetSignAgentUtil.createMessage(
					"DownloadRAWCertProcessor");
			// The certificate ID is sent in the signing-DN field, and transCert asks the server to
			// return the certificate.
			req.setSignCertDN(certID);
			req.setTransCert(true);

			NSMessageOpt res = sendMsgAndCheck(req);
			Map map = new HashMap();
			
			if (res.getCert() != null) {
				X509Certificate pCertificate = res.getCert();
				map.put("sign_subject" ,pCertificate.getSubjectDN().toString());
				// The serial number is written in hexadecimal (radix 16), not decimal.
				map.put("sign_ser_number" ,pCertificate.getSerialNumber().toString(16));
				map.put("sign_issuer" ,pCertificate.getIssuerDN().toString());
				// Validity dates are formatted as 14-digit yyyyMMddHHmmss strings by formatDate.
				map.put("sign_start_time" ,formatDate(pCertificate.getNotBefore()));
				map.put("sign_end_time" ,formatDate(pCertificate.getNotAfter()));
			}
			
			// 返回base64编码的证书
			X509Certificate cert = res.getCert();
			// The DER encoding of the certificate is returned encoded under base64_cert, next to
			// the X509Certificate object under sign_cert.
			map.put("base64_cert", NetSignAgentUtil.encode(cert.getEncoded()));

			map.put("sign_cert", res.getCert());
			map.put("bool_result", true);
			map.put("return_code", ReturnCode.SUCCESS);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} 
		catch (ServerProcessException e) {
			logException(e);
			// A server error with no message gets a fixed "No matching certificate was found" text
			// so return_content is never null here.
			if(e.getMessage() == null)
				return createUpkiResultByError(e.getErrorCode(), "No matching certificate was found");
			else 
				return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} 
		catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * @param pOrgData
	 * @param pSignData
	 * @param bankName
	 * @return
	 */
	public UpkiResult uploadCert(byte[] pOrgData, String pSignData,
			String bankName) {
		// Uploads the certificate that signed pOrgData, taken from a successful detached
		// verification.
		logString("uploadCert{\n"+"pOrgData:"+pOrgData+"\n"+"pSignData:"+
				pSignData+"\n"+"bankName:"+bankName+"\n}");
		Map map = new HashMap();
		UpkiResult armorResult;
		try {
			// The private detachedVerify throws on failure and asks for the certificate (bRetCert
			// 1), so an invalid signature stops the upload before any upload request is built.
			armorResult = detachedVerify(pOrgData, pSignData, null, 1);
			X509Certificate cert = (X509Certificate) armorResult.getResults()
					.get("sign_cert");
			// getName is used for sign_subject, while most other methods use toString on the DN.
			map.put("sign_subject",cert.getSubjectDN().getName());
			NSMessage req = NetSignAgentUtil
					.createMessage("UploadRAWCertProcessor");
			req.setCert(NetSignAgentUtil.transcertificate(cert));

			// bankName is optional and travels in the bankName field.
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
		map.put("bool_result", true);
		map.put("return_code", ReturnCode.SUCCESS);
		return new UpkiResult(map);
	}

	/**
	 * @param base64Cert
	 * @param bankName
	 * @return
	 */
	public UpkiResult uploadCert(String base64Cert, String bankName) {
		// Uploads a certificate given as text.
		logString("uploadCert{\n"+"base64Cert:"+base64Cert+"\n"+
				"bankName:"+bankName+"\n}");
		Map map = new HashMap();
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("UploadRAWCertProcessor");
			// The string's bytes go straight to generateCertificate; unlike the sPublickey paths,
			// getBase64Cert is not used to strip PEM markers.
			X509Certificate cert = NetSignAgent
					.generateCertificate(base64Cert.getBytes());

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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
		map.put("bool_result", true);
		map.put("return_code", ReturnCode.SUCCESS);
		return new UpkiResult(map);

	}

	/**
	 * @param certID
	 * @return
	 */
	public UpkiResult deleteCert(String certID) {
		// Deletes a stored certificate by its ID.
		logString("deleteCert{\ncertID:"+certID+"\n}");
		Map map = new HashMap();
		try {
			NSMessage req = NetSignAgentUtil.createMessage(
					"DeleteRAWCertProcessor");
			
			// The ID check comes after the message is created; the exception thrown here is caught
			// below and returned as -1025.
			if(certID == null  || EMPTY.equals(certID)){
				throw new NetSignAgentException(-1025, "PARAMETER IS NULL");
			}
			req.setSignCertDN(certID);
			sendMsgAndCheck(req);
			map.put("bool_result", true);
			map.put("return_code", ReturnCode.SUCCESS);
			return new UpkiResult(map);
			
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}

	}

	/**
	 * @param pOrgData
	 * @param pSignData
	 * @return
	 */
	public UpkiResult deleteCert(byte[] pOrgData, String pSignData) {
		// Deletes the certificate that signed pOrgData, as identified by a detached verification.
		logString("deleteCert{\n"+"pOrgData:"+pOrgData+"\n"+
				"pSignData:"+pSignData+"\n}");
		Map map = new HashMap();
		try {
			NSMessage req = NetSignAgentUtil.createMessage(
					"DeleteRAWCertProcessor");
			String dn = null;
			// When either argument is present, the signature is verified first and the signer's DN
			// and certificate are sent; when both are null, a null DN is sent.
			if (pSignData != null || pOrgData != null) {
				UpkiResult armorResult = detachedVerify(pOrgData, pSignData,null, 1);
				X509Certificate cert = (X509Certificate) armorResult.getResults().get("sign_cert");
				req.setCert(NetSignAgentUtil.transcertificate(cert));
				dn = cert.getSubjectDN().toString();
				map.put("sign_subject" ,cert.getSubjectDN().getName());
			}
			req.setSignCertDN(dn);
			sendMsgAndCheck(req);
			
			map.put("bool_result", true);
			map.put("return_code", ReturnCode.SUCCESS);
			return new UpkiResult(map);
			
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}

	}

	/**
	 * @return
	 */
	public UpkiResult heartBeat() {
		// Sends an empty HeartbeatProcessor request; success only means the server answered with a
		// non-negative result.
		logString("heartBeat{}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("HeartbeatProcessor");
			sendMsgAndCheck(req);
			Map map = new HashMap();
			map.put("bool_result", true);
			map.put("return_code", ReturnCode.SUCCESS);
			return new UpkiResult(map);

		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	// Helper
	private UpkiResult createUpkiResultByError(Integer code, String errMsg) {
		// Every error result has the same three keys: bool_result false, return_code and
		// return_content with the message.
		Map map = new HashMap();
		map.put("bool_result", false);
		map.put("return_code", code);
		map.put("return_content", errMsg);
		return new UpkiResult(map);
	}

	private void logString(String msg) {
		// Logging is skipped entirely unless debug is on.
		if (!isDebug){
			return;
		}
		// Reuses the shared static Date and format, so log headers from different instances use
		// the same objects.
		now.setTime(System.currentTimeMillis());
		String time = format.format(now);
		StringBuffer buf = new StringBuffer();
		buf.append("---------------NetSign(").append(time)
				.append(")----------------\n");
		buf.append(msg).append("\n");
		buf.append("----------------------------------------------------------\n");
		// Output goes to System.out, framed by dashed lines around the timestamp and message.
		System.out.print(buf.toString());
	}

	private void logException(Throwable e) {
		// Prints the exception's toString and full stack trace to System.out, only in debug mode.
		if (!isDebug) {
			return;
		}
		now.setTime(System.currentTimeMillis());
		String time = format.format(now);
		System.out.println("---------------NetSign(" + time
				+ ")----------------");
		System.out.println("An Exception catched:" + e.toString());
		System.out.println("Full stacktrace as below:");
		e.printStackTrace(System.out);
		System.out.flush();
		System.out.println("----------------------------------------------------------");
	}
	
	private String formatDate(Date date) {
		// A new formatter is built on each call; the pattern yields 14 digits, year through
		// second.
		DateFormat defaultFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateStr = defaultFormatter.format(date);
		return dateStr;
	}

	// Helper
	/**
	 * 解密信封，返回结果的处理
	 * 
	 * @param res
	 * @throws NetSignAgentException
	 */
	public static UpkiResult decryptEnvelopeResult(NSMessageOpt res)
			throws NetSignAgentException {
		// Shared by both envelope-decrypt methods; public and static so it needs no agent
		// instance.
		Map map = new HashMap();
		// Reverse of the outgoing steps: decrypt with the reply's communicate mode first, then
		// unzip when the reply says it was zipped.
		byte[] plainText = NetSignAgentUtil.checkAndDecrypt(res.getPlainText(), 
				res.getCommunicateMode());
		plainText = checkAndUnzip(plainText, res.isZipMode());
		map.put("plain_text", plainText);

		map.put("enc_subject", res.getEncSubject());
		map.put("enc_ser_number", res.getEncSerNumber());
		map.put("enc_issuer", res.getEncIssuerSubject());
		map.put("enc_start_time", res.getEncStartTime());
		map.put("enc_end_time", res.getEncEndtime());

		// Signer fields are added only when the reply names a signer, so plain envelopes produce
		// no sign_* keys.
		if(res.getSignSubject() != null){
			map.put("sign_subject", res.getSignSubject());
			map.put("sign_ser_number", res.getSignSerNumber());
			map.put("sign_issuer", res.getSignIssuerSubject());
			map.put("sign_start_time", res.getSignStartTime());
			map.put("sign_end_time", res.getSignEndtime());
		}

		map.put("bool_result", true);
		map.put("return_code", ReturnCode.SUCCESS);
		return new UpkiResult(map);
	}

	// Helper
	/**
	 * @param res
	 * @return
	 * @throws NetSignAgentException
	 */
	public static UpkiResult envelopeResult(NSMessage res) throws NetSignAgentException {
		// Only unzips the returned envelope; no checkAndDecrypt step, unlike signatureResult.
		Map map = new HashMap();
		byte[] cryptoText = checkAndUnzip(res.getCryptoText(),res.isZipMode());
		map.put("enc_text", NetSignAgentUtil.encode(cryptoText));
		map.put("bool_result", true);
		map.put("return_code", ReturnCode.SUCCESS);
		return new UpkiResult(map);
	}

	// Helper
	/**
	 * 验证签名，返回结果的处理
	 * 
	 * @param res
	 * @throws NetSignAgentException
	 */
	private static UpkiResult detachedVerifyResult(NSMessageOpt res) throws NetSignAgentException {
		// Builds the detached verification result from the reply.
		Map map = new HashMap();
		// Decrypt then unzip the returned content, the reverse of the zip-then-encrypt applied on
		// the way out.
		byte[] plainText = NetSignAgentUtil.checkAndDecrypt(res.getPlainText(), 
				res.getCommunicateMode());
		
		plainText = NetSignAgentUtil.checkAndUnzip(plainText, res.isZipMode());
		map.put("plain_text", plainText);

		// The certificate object is added only when the reply says it carries one.
		if (res.isTransCert()) {
			map.put("sign_cert", res.getCert());
		}

		map.put("sign_subject", res.getSignSubject());
		map.put("sign_ser_number", res.getSignSerNumber());
		map.put("sign_issuer", res.getSignIssuerSubject());
		map.put("sign_start_time", res.getSignStartTime());
		map.put("sign_end_time", res.getSignEndtime());
		// This helper uses the key TSA_Gen_Time; callers reading timestamp times must use that
		// exact key.
		if (res.getUsedTSA()) {
			map.put("TSA_Gen_Time", res.getTSAGenerateTime());
		}
		map.put("bool_result", true);
		map.put("return_code", ReturnCode.SUCCESS);
		return new UpkiResult(map);
	}

	// Helper
	/**
	 * 验证签名，返回结果的处理
	 * 
	 * @param res
	 * @throws NetSignAgentException
	 */
	private static UpkiResult attachedVerifyResult(NSMessageOpt res) throws NetSignAgentException {
		// Same as detachedVerifyResult except that the timestamp key is lower case, tsa_gen_time.
		Map map = new HashMap();
		byte[] plainText = NetSignAgentUtil.checkAndDecrypt(res.getPlainText(), 
				res.getCommunicateMode());
		plainText = NetSignAgentUtil.checkAndUnzip(plainText, res.isZipMode());
		map.put("plain_text", plainText);

		if (res.isTransCert()) {
			map.put("sign_cert", res.getCert());
		}

		map.put("sign_subject", res.getSignSubject());
		map.put("sign_ser_number", res.getSignSerNumber());
		map.put("sign_issuer", res.getSignIssuerSubject());
		map.put("sign_start_time", res.getSignStartTime());
		map.put("sign_end_time", res.getSignEndtime());
		if (res.getUsedTSA()) {
			map.put("tsa_gen_time", res.getTSAGenerateTime());
		}
		map.put("bool_result", true);
		map.put("return_code", ReturnCode.SUCCESS);
		return new UpkiResult(map);
	}

	// Helper
	/**
	 * 验证签名，返回结果的处理
	 * 
	 * @param res
	 */
	private static UpkiResult rawVerifyResult(NSMessageOpt res) {
		// Raw verification returns no content: only the timestamp, signer fields and optionally
		// the certificate.
		Map map = new HashMap();
		if(res.getUsedTSA()){
			map.put("tsa_gen_time", res.getTSAGenerateTime());
		}
		// Signer fields are filled only when the reply carries a certificate.
		if(res.getCert() != null ){
			map.put("sign_subject", res.getSignSubject());
			map.put("sign_ser_number", res.getSignSerNumber());
			map.put("sign_issuer", res.getSignIssuerSubject());
			map.put("sign_start_time", res.getSignStartTime());
			map.put("sign_end_time", res.getSignEndtime());
		}
		
		//添加对证书内容的返回
		if(res.isTransCert()){
			map.put("sign_cert", res.getCert());
		}
		
		map.put("bool_result", true);
		map.put("return_code", ReturnCode.SUCCESS);
		return new UpkiResult(map);
	}

	private PublicKey getPublicKey(String pubkeyBase64)
			throws NetSignAgentException {
		byte[] pubKey = NetSignAgentUtil.decode(pubkeyBase64);
		boolean isRSA = true;
		try {
			RSAKeyParameters kp = (RSAKeyParameters) PublicKeyFactory
					.createKey(pubKey);
			RSAPublicKeySpec pks = new RSAPublicKeySpec(kp.getModulus(),
					kp.getExponent());
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PublicKey publicKey = kf.generatePublic(pks);
			return publicKey;
		} catch (Exception e) {
			isRSA = false;
		}

		try {
			if (isRSA)
				return null;
			SM2PublicKey publicKey = new SM2PublicKey(pubKey);
			return publicKey;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	// Helper
	/**
	 * 签名结果的处理
	 * 
	 * @param res
	 * @throws NetSignAgentException
	 */
	private static UpkiResult signatureResult(NSMessage res) throws NetSignAgentException {
		// Turns a signing reply into sign_text: decrypt with the reply's communicate mode, unzip
		// if flagged, then encode.
		Map map = new HashMap();

		byte[] signText = NetSignAgentUtil.checkAndDecrypt(res.getCryptoText(), 
				res.getCommunicateMode());
		signText = checkAndUnzip(signText,res.isZipMode());
		map.put("sign_text", NetSignAgentUtil.encode(signText));
		// tsa_text is added only when the reply reports that a timestamp was used.
		if (res.getUsedTSA()) {
			map.put("tsa_text", res.getTSAText());
		}

		map.put("bool_result", true);
		map.put("return_code", ReturnCode.SUCCESS);
		return new UpkiResult(map);
	}

	// Helper
	private static void freeObjects(AbstractMessage req, AbstractMessage resp) {
		req = null;
		resp = null;
	}
	
	/**
	 * @param bytes	byte array to be unzipped
	 * @param isZipped {@code true} if the status of <code>bytes</code> is zipped
	 * @return input byte array if not zipped, otherwise unzipped byte array
	 * @throws NetSignAgentException
	 */
	public static byte[] checkAndUnzip(byte[] bytes, boolean isZipped) throws NetSignAgentException{
		// The bytes are returned unchanged, same array, when not zipped.
		if(!isZipped){
			//not zipped, return the input
			return bytes;
		}

		//zipped, unzip it
		try {
			// GZipUtil handles the zipped case; an IOException is written to NetSignAgent's debug
			// writer when one is set and rethrown as -1013.
			return GZipUtil.unzip(bytes);
		} catch (IOException e) {
			if(NetSignAgent.getDebugWriter() != null)
				NetSignAgent.getDebugWriter().println(new Date() + " Unzip message failed, the error code is " + -1013
						+ ", the error is " + e.getMessage());
			throw new NetSignAgentException(-1013, e.getMessage());
		}
	}

	// Helper
	private NSMessageOpt sendMsgAndCheck(NSMessage req)
			throws NetSignAgentException, ServerProcessException {
		NSMessageOpt resp = null;

		try {
			// The connection mode is chosen on every send from the instance flag that
			// openSignServer set.
			if(this.isUseConnectionPool){
				resp = cm.sendMessageUsingLongConnection(req);
			} else {
				resp = cm.sendMessageUsingShrotConnection(req);
			}
		} catch (Exception e) {
			logException(e);
			if(e instanceof NetSignAgentException)
				throw (NetSignAgentException)e;

			NetSignAgentException nsae = new NetSignAgentException(-1006, e.toString());
			throw nsae;
		}
		// Runs outside the try, so the ServerProcessException it throws reaches the caller without
		// being wrapped.
		checkResult(resp);
		return resp;
	}

	// Helper
	private void checkResult(AbstractMessage res) throws ServerProcessException {
		// Any negative result counts as a server-side failure; zero and positive results are
		// accepted.
		if (res.getResult() < 0) {
			ServerProcessException exception = new ServerProcessException(
					res.getResult(), res.getErrMsg());
			throw exception;
		}
	}

	private byte[] computeStreamDigest(NSMessageOpt resp, InputStream plainText)
			throws NetSignAgentException {
		String digestAlg = resp.getDigestAlg();
		byte[] digestValue = null;
		byte[] hashValue = null;
		hashValue = resp.getHashValue();
		if (hashValue == null) {
			hashValue = EMPTY.getBytes();
		}

		try {
			if (digestAlg.equals(DigestAlg.SM3)) {
				digestValue = OSCCAMessageDigest.SM3Digest(hashValue,plainText);
			} else {
				digestValue = OSCCAMessageDigest.SHADigest(hashValue,plainText,digestAlg);
			}
			return digestValue;
		} catch (IOException e) {
			logException(e);
			throw new NetSignAgentException(-1023,
					"Read plaintext failed:" + e.toString());
		} catch (Exception e) {
			logException(e);
			throw new NetSignAgentException(-1023,
					"Digest failed:" + e.toString());
		}
	}

	// 判断字符串是否全由数字组成
	private boolean isNumeric(String str) {
		// The empty string yields true because the loop never runs; Character.isDigit also accepts
		// non-ASCII digits.
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param orgData
	 * 原文
	 * @param certID
	 * 证书DN
	 * @param digestAlg
	 * 摘要算法
	 * @param useTSA
	 * 是否带时间戳，true 带，false 不带
	 * @return
	 * 返回签名结果
	 * @throws NetSignAgentException
	 */
	private UpkiResult attachedSign(byte[] orgData,String certID,
			String digestAlg, boolean useTSA)	throws NetSignAgentException,ServerProcessException{
		logString("attachedSign{\npOrgData:" + orgData + "\nsCertDN:" + certID + "\nsDigestAlg:" + digestAlg
				+ "\nuseTSA:" + useTSA + "\n}");
		NSMessage req = null;
		
		req = NetSignAgentUtil.createMessage("AttachedSignProcessor");
		byte[] plainBytes = orgData;
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes,req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

		req.setPlainText(plainBytes);
		req.setUsedTSA(useTSA);
		if(certID != null && !"".equals(certID))
			req.setSignCertDN(certID);
		if(digestAlg != null && !"".equals(digestAlg))
			req.setDigestAlg(digestAlg);

		NSMessage res = sendMsgAndCheck(req);
		UpkiResult result = signatureResult(res);
		freeObjects(req, res);
		return result;
		
	} 
	
	/**
	 * @param signedData
	 * 签名结果
	 * @param tsaText
	 * 时间戳
	 * @param bRetCert
	 * 是否要求返回证书，1返回，0不返回
	 * @return
	 * 验证结果
	 * @throws NetSignAgentException
	 */
	private UpkiResult attachedVerify(String signedData, String tsaText, int bRetCert)
			throws NetSignAgentException,ServerProcessException{
		logString("attachedVerify{\npSignData:" + signedData + "\ntsaText:" + tsaText + "\nbRetCert:" + bRetCert + "\n}");
		NSMessage req = null;
		
		req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
		byte[] signedBytes = NetSignAgentUtil.decode(signedData);
		signedBytes = NetSignAgentUtil.checkOrZip(signedBytes,req);
		signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
	
		if(tsaText != null && !"".equals(tsaText))
			NetSignAgentUtil.checkAndSetTSA(tsaText, req);
		
		req.setCryptoText(signedBytes);
		boolean transCert = false;
		if(bRetCert == 1)
			transCert = true;
		req.setTransCert(transCert);

		NSMessageOpt res = sendMsgAndCheck(req);
		UpkiResult result = attachedVerifyResult(res);

		freeObjects(req, res);
		return result;
	}
	
	/**
	 * @param orgData
	 * 原文
	 * @param certID
	 * 证书 DN
	 * @param digestAlg
	 * 摘要算法
	 * @param useTSA
	 * 是否使用时间戳，true是，false 否
	 * @return
	 * 返回签名结果
	 * @throws NetSignAgentException
	 */
	private UpkiResult detachedSign(byte[] orgData,String certID,
			String digestAlg,boolean useTSA)	throws NetSignAgentException,ServerProcessException{
		logString("detachedSign{\npOrgData:" + orgData + "\nsCertDN:" + certID + "\nsDigestAlg:" + digestAlg
				+ "\nuseTSA:" + useTSA + "}");
		NSMessage req = null;

		req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
		byte[] plainBytes = orgData;
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes,req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setUsedTSA(useTSA);
		req.setPlainText(plainBytes);
		if(certID != null && !"".equals(certID))
			req.setSignCertDN(certID);
		if(digestAlg != null && !"".equals(digestAlg))
			req.setDigestAlg(digestAlg);
		
		NSMessage res = sendMsgAndCheck(req);
		UpkiResult result = signatureResult(res);
		freeObjects(req, res);
		return result;

	}

	/**
	 * @param originalText
	 * 原文
	 * @param signedText
	 * 签名结果
	 * @param tsaText
	 * 时间戳
	 * @param bRetCert
	 * 是否要求返回证书，1返回，0不返回
	 * @return
	 * 返回验证结果
	 * @throws NetSignAgentException
	 */
	private UpkiResult detachedVerify(byte[] originalText, 
			String signedText, String tsaText, int bRetCert)
			throws NetSignAgentException,ServerProcessException{
		// Private overload used by uploadCert and deleteCert; it throws instead of returning an
		// error result.
		NSMessage req = null;

		req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
		byte[] signedBytes = NetSignAgentUtil.decode(signedText);
		// The original data is zipped and encrypted, while the signature is only decoded.
		originalText = NetSignAgentUtil.checkAndZip(originalText,req);
		originalText = NetSignAgentUtil.checkAndEncrypt(originalText, req);
		
		req.setCryptoText(signedBytes);
		req.setPlainText(originalText);
		// A non-empty timestamp text is attached through checkAndSetTSA before sending.
		if(tsaText != null && !"".equals(tsaText))
			NetSignAgentUtil.checkAndSetTSA(tsaText, req);
		
		boolean transCert = false;
		// Only the value 1 requests the signer certificate; any other number leaves transCert
		// false.
		if(bRetCert == 1)
			transCert = true;
		req.setTransCert(transCert);
		
		NSMessageOpt res = sendMsgAndCheck(req);
		// With transCert set, detachedVerifyResult puts the certificate under sign_cert, which is
		// where uploadCert and deleteCert read it.
		UpkiResult result = detachedVerifyResult(res);

		freeObjects(req, res);
		return result;
	}
	
	/**
	 * @param digest
	 * 摘要的字符串
	 * @param signedText
	 * 签名的字符串
	 * @param bRetCert
	 * 是否要求返回证书，1返回，0不返回
	 * @return
	 * 返回验证结果
	 * @throws NetSignAgentException
	 */
	private UpkiResult detachedVerifyHash(String digest, String signedText, int bRetCert) 
	 		throws NetSignAgentException, ServerProcessException {
		logString("detachedVerifyHash{\ndigestData:" + digest + "\npSignData:" + signedText + "\nbRetCert:"
				+ bRetCert + "\n}");
		NSMessage req = null;
		String digestAlg = null;
		X509Certificate cert = null;
		byte[] cryptoBytes = null;
		try{
			cryptoBytes = NetSignAgentUtil.decode(signedText);
			PKCS7SignedData p7 = PKCS7SignedDataParser.parse(cryptoBytes, INFOSEC);
			String digestAlgOID = p7.getDigestAlgOid();
			digestAlg = (String)NetSignAgentUtil.digestOIDName.get(digestAlgOID);
			cert = p7.getSignCert();
			
		}catch(Exception e){
			logException(e);
			throw new NetSignAgentException(-1026, "Decode signedtext failed:" + e.toString());
		}
		req = NetSignAgentUtil.createMessage("DetachedVerifyHashProcessor");

		req.setPlainText(NetSignAgentUtil.decode(digest));
		req.setCryptoText(NetSignAgentUtil.decode(signedText));
		req.setDigestAlg(digestAlg);
		req.setTransCert(false);
		
		NSMessageOpt res = sendMsgAndCheck(req);
		
		if(bRetCert == 1){
			res.setTransCert(true);
			res.setCert(cert);
		}
		UpkiResult result = detachedVerifyResult(res);

		freeObjects(req, res);
		return result;
	}
	
	/**
	 * @param pOrgData 原文
	 * @param sCertDN 签名证书DN
	 * @param sDigestAlg 摘要算法
	 * @param pSignData 签名串
	 * @param cert 候选证书
	 * @param sPublickey base64编码的证书PEM字符串
	 * @return
	 * @throws NetSignAgentException
	 */
	private UpkiResult rawVerify(byte[] pOrgData, String sCertDN, String sDigestAlg, String pSignData,
			X509Certificate cert, String sPublickey) throws NetSignAgentException,ServerProcessException {
		logString("rawVerify{\nsCertDN:" + sCertDN + "\npOrgData:" + pOrgData + "\nsDigestAlg:" + sDigestAlg
				+ "\npSignData:" + pSignData + "\ncert:" + cert + "\nsPublickey :" + sPublickey + "\n}");
		if(pOrgData == null || pSignData == null)
			throw new NetSignAgentException(-1026, "INPUT PARAMETER IS NULL");

		NSMessage req;
		req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

		pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);
		pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
		
		req.setCryptoText(NetSignAgentUtil.decode(pSignData));
		if(sDigestAlg != null && !"".equals(sDigestAlg))
			req.setDigestAlg(sDigestAlg);
		
		req.setPlainText(pOrgData);

		if(cert != null)
			req.setCert(NetSignAgentUtil.transcertificate(cert));
		if(sPublickey != null && !"".equals(sPublickey) ){
			try {
				String base64Cert = getBase64Cert(sPublickey);
				X509Certificate certificate = NetSignAgent
						.generateCertificate(NetSignAgentUtil
								.decode(base64Cert));
				if (certificate == null) {
					throw new NetSignAgentException(-1026, "Parsing certificate failure from sPublickey");
				}
				PublicKey publicKey = certificate.getPublicKey();
				req.setPublicKey(NetSignAgentUtil.transpublickey(publicKey));
			} catch (Exception e) {
				logException(e);
				throw new NetSignAgentException(-1026, "Decode pub failed:" + e.toString());
			}
		}
		
		if(sCertDN != null && !"".equals(sCertDN))
			req.setSignCertDN(sCertDN);
		
		NSMessageOpt res = sendMsgAndCheck(req);
		UpkiResult result = rawVerifyResult(res);

		freeObjects(req, res);
		return result;
	}

	private String getBase64Cert(String content) {
		// Null or empty input yields null; non-empty callers always get a string.
		if (content == null || EMPTY.equals(content)) {
			return null;
		}
		// Only the first BEGIN and END markers are removed; a bundle of several certificates keeps
		// the later markers.
		if (content.indexOf(head) > -1) {
			content = content.replaceFirst(head, EMPTY).replaceFirst(tail, EMPTY);
		}
		// trim removes the surrounding newlines left behind by the markers; line breaks inside the
		// body remain.
		return content.trim();
	}

	/**
	 * @param jsonMessage   请求报文JSON串
	 * @param encryptCertID 加密证书ID
	 * @param signCertID    签名证书ID，为"NoSign"时不签名
	 * @return bool_result:处理结果
	 * @return return_code:包括0，-1和一些错误码
	 * @return return_content:出错时为错误信息
	 * @return enc_text：签名与加密后的JSON报文
	 */
	public UpkiResult CUPCQPEncryptAndSign(String jsonMessage,
			String encryptCertID, String signCertID) {
		// Protects a JSON request: signs selected fields and encrypts the personal fields,
		// returning the rewritten JSON as enc_text.
		logString("CUPCQPEncryptAndSign{\n"+"jsonMessage:"+jsonMessage+
				"\n"+"encryptCertID:"+encryptCertID+
				"\n"+"signCertID:"+signCertID+"\n}");
		try {
			// Null or empty JSON returns -1026 before parsing.
			if ("".equals(jsonMessage) || jsonMessage == null) {
				return createUpkiResultByError(-1026,
						"jsonMessage is null or empty");
			}

			// 解析成json对象
			JsonObject jsonObject = null;
			// Parse errors return -1060 and a null parse result -1062, so callers can tell them
			// apart.
			JsonParser jsonParser = new JsonParser("utf-8");
			try {
				jsonObject = jsonParser.parse(jsonMessage.toCharArray());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1060,
						"parse json failed");
			}
			if (jsonObject == null) {
				return createUpkiResultByError(-1062,
						"parse json result null");
			}
			String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
			String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
			String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
			String certifId = PBCAgent2GUtil.getValueByKey(jsonObject,"certifId");
			String accType = PBCAgent2GUtil
					.getValueByKey(jsonObject, "accType");
			String certType = PBCAgent2GUtil.getValueByKey(jsonObject,
					"certType");

			// 属于对称加密部分，若缺少一项，则整体不进行加密
			boolean encrypt = false;
			// Encryption is all or nothing: it happens only when cardNo, mobile, realNm and
			// certifId are all non-empty.
			if (PBCAgent2GUtil.notEmpty(cardNo) && PBCAgent2GUtil.notEmpty(mobile)
					&& PBCAgent2GUtil.notEmpty(realNm)
					&& PBCAgent2GUtil.notEmpty(certifId)) {
				// Missing accType and certType default to "01" and are written back into the JSON,
				// so the signature and the encrypted set both see the defaults.
				if (!PBCAgent2GUtil.notEmpty(accType)) {
					accType = "01";
					PBCAgent2GUtil.putStringToJson(jsonObject, "accType", accType);
				}
				if (!PBCAgent2GUtil.notEmpty(certType)) {
					certType = "01";
					PBCAgent2GUtil.putStringToJson(jsonObject, "certType", certType);
				}
				encrypt = true;
			}

			// 签名部分
			if (!"NoSign".equals(signCertID)) {
				// 各类ID与类型
				String appId = PBCAgent2GUtil.getValueByKey(jsonObject, "appId");
				if (appId == null || EMPTY.equals(appId)) {
					return createUpkiResultByError(-1061,
							"appId is null or empty");
				}
				String indUsrId = PBCAgent2GUtil.getValueByKey(jsonObject,
						"indUsrId");
				if (indUsrId == null || EMPTY.equals(indUsrId)) {
					return createUpkiResultByError(-1061,
							"indUsrId is null or empty");
				}
				String nonceStr = PBCAgent2GUtil.getValueByKey(jsonObject,
						"nonceStr");
				if (nonceStr == null || EMPTY.equals(nonceStr)) {
					return createUpkiResultByError(-1061,
							"nonceStr is null or empty");
				}
				String timestamp = PBCAgent2GUtil.getValueByKey(jsonObject,
						"timestamp");
				if (timestamp == null || EMPTY.equals(timestamp)) {
					return createUpkiResultByError(-1061,
							"timestamp is null or empty");
				}
				String chn1 = PBCAgent2GUtil.getValueByKey(jsonObject, "chnl");
				if (chn1 == null || EMPTY.equals(chn1)) {
					return createUpkiResultByError(-1061,
							"chnl is null or empty");
				}

				String signature = null;
				// Signing runs before the fields are encrypted, so getCUPCQSignString reads the
				// plaintext values.
				try {
					// 对signature字段进行签名
					String signString = PBCAgent2GUtil
							.getCUPCQSignString(jsonObject);
					// The signing string is encoded as UTF-8 bytes and signed by rawSign with
					// SHA256; a failed result is returned to the caller as is.
					UpkiResult result = rawSign(signString.getBytes("utf-8"),
							signCertID, "SHA256");
					if (!result.getBoolResult())
						return result;
					else
						signature = (String) result.getStringResult("sign_text");
					// An empty signature after a successful sign returns -1100.
					if (EMPTY.equals(signature)||signature==null) {
						return createUpkiResultByError(-1100,
								"signature is null or empty");
					}
					// The signature is stored in the JSON's "signature" field; an exception in
					// this block is only logged and the method goes on to the encryption step.
					PBCAgent2GUtil.putStringToJson(jsonObject, "signature",signature);
				} catch (Exception e) {
					logException(e);
				}
			}

			// 对卡号，手机号，姓名，证件号加密
			if (encrypt) {
				// 生成 3DES加密 密钥
				byte[] keys = new byte[16];
				new NSRandom().nextBytes(keys);
				byte[] key = new byte[24];
				System.arraycopy(keys, 0, key, 0, 16);
				System.arraycopy(keys, 0, key, 16, 8);

				// 使用 加密证书ID对 密钥 非对称加密
                UpkiResult asymmEncryptResult = asymmEncrypt(key, "/ECB/PKCS1Padding", encryptCertID);
                byte[] enced = asymmEncryptResult.getByteArrayResult("asymm_encrypt");
                if(!asymmEncryptResult.getBoolResult()) return asymmEncryptResult;
                // A successful asymmetric call without ciphertext returns -1080.
                if (enced != null) {
                    PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey", Base64.encode(enced));
                    Map<String,String> map = new HashMap<String,String>();
                    map.put("cardNo", cardNo);
                    map.put("mobile", mobile);
                    map.put("realNm", realNm);
                    map.put("certifId", certifId);
                    map.put("accType", accType);
                    map.put("certType", certType);
                    Iterator it=map.entrySet().iterator();  
                    while(it.hasNext()){  
                        Map.Entry entry=(Map.Entry)it.next();  
                        String keyTem =(String)entry.getKey();
                        String valueTem = (String)entry.getValue();
                        // Each of the six fields is encrypted locally with DESede/ECB/PKCS5Padding
                        // under the same key and written back in place; an empty result returns
                        // -1015.
                        String Tem = PBCAgent2GUtil.symmEncryptLocal(valueTem, key, "DESede","/ECB/PKCS5Padding");
                        if(!PBCAgent2GUtil.notEmpty(Tem)) return createUpkiResultByError(-1015,"encrypt msg error");
                        PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, Tem);
                    }               
                }
                else
                    return createUpkiResultByError(-1080,"encrypt dataresult null");
			} else if (PBCAgent2GUtil.notEmpty(cardNo) || PBCAgent2GUtil.notEmpty(mobile)
					|| PBCAgent2GUtil.notEmpty(realNm)
					|| PBCAgent2GUtil.notEmpty(certifId)
					|| PBCAgent2GUtil.notEmpty(accType)
					|| PBCAgent2GUtil.notEmpty(certType)) {
				return createUpkiResultByError(-1061, EMPTY);
			}

			// 返回值处理
			Map map = new HashMap();
			map.put("bool_result", true);
			// enc_text holds the JSON serialised after all in-place edits.
			map.put("enc_text", jsonObject.toJson());
			map.put("return_code", ReturnCode.SUCCESS);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

    /**
     * 非对称加密
     * @param plain 明文字节数组
     * @param modAndPadding 加密分组模式与填充方式
     * @param certID 加密证书ID
     * @return Map
     *  bool_result:处理结果
     *  return_code:包括0，-1和一些错误码
     *  return_content:出错时为错误信息
     *  asymm_encrypt：密文字节数组
     */
    public UpkiResult asymmEncrypt(byte[] plain, String modAndPadding, String certID) {
		// Arrays.toString prints the full plaintext when debug is on.
		logString("asymmEncrypt {\n"+"plain:"+Arrays.toString(plain)+
				"\n"+"modAndPadding:"+modAndPadding+
				"\n"+"certID:"+certID+"\n}");
        try {
            // Rejects null or empty plaintext, an empty certID and a null or empty mode with
            // -1026.
            if(plain==null || plain.length==0 || "".equals(certID) ||  modAndPadding == null || "".equals(modAndPadding)) 
                return createUpkiResultByError(-1026,"param is null or empty");
    
            NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
            // Same processor and "enc" direction as unsymmEncrypt, but the caller's certID is
            // required and no public key is sent.
            req.setBankID("enc");
            req.setSymmetricalAlg(modAndPadding);
    
            req.setPlainText(plain);
            req.setEncCertDN(certID);
    
            // 解析返回值
            NSMessageOpt res = sendMsgAndCheck(req);
    
            // sendMsgAndCheck has already thrown for negative results, so code here is at least 0.
            int code = res.getResult();
            byte[] cryptoText = res.getCryptoText();
            Map map = new HashMap();
            if (code >= 0)
                map.put("bool_result", true);
            else
                map.put("bool_result", false);
    
            // The ciphertext is stored as raw bytes under asymm_encrypt, not encoded.
            map.put("asymm_encrypt", cryptoText);
            map.put("return_code", code);
            UpkiResult upkiResult = new UpkiResult(map);
    
            freeObjects(req, res);
            return upkiResult;
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

	
	/**
	 * @param jsonMessage   请求报文JSON串，包括密文与签名（base64编码）
	 * @param encryptCertID 加密证书ID
	 * @param signCertID    签名证书ID
	 * @return Map
	 */
	public UpkiResult CUPCQPDecryptAndVerify(String jsonMessage,
			String encryptCertID, String signCertID) {
		// Reverses CUPCQPEncryptAndSign: decrypts the personal fields, then checks the signature,
		// returning the JSON as plain_text.
		logString("CUPCQPDecryptAndVerify{\n"+"jsonMessage:"+jsonMessage+
				"\n"+"encryptCertID:"+encryptCertID+"  \n"+
				"signCertID:"+signCertID+"\n}");
		try {
			// Same parse errors as the encrypt side: -1026 for empty input, -1060 for a parse
			// failure, -1062 for a null result.
			if ("".equals(jsonMessage) || jsonMessage == null) {
				return createUpkiResultByError(-1026,
						"jsonMessage is null or empty");
			}
			// 解析成json对象
			JsonObject jsonObject = null;
			JsonParser jsonParser = new JsonParser("utf-8");
			try {
				jsonObject = jsonParser.parse(jsonMessage.toCharArray());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1060,
						"parse json failed");
			}
			if (jsonObject == null) {
				return createUpkiResultByError(-1062,
						"parse json result null");
			}

			// 解析symmetricKey
			String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject,
					"symmetricKey");
			
			// Decryption runs only when symmetricKey is present; without it the fields are left as
			// they are.
			if (PBCAgent2GUtil.notEmpty(symmetricKey)) {
				// 非对称解密
			    UpkiResult asymmDecryptResult = asymmDecrypt(Base64.decode(symmetricKey), "/ECB/PKCS1Padding", encryptCertID);
                byte[] key = asymmDecryptResult.getByteArrayResult("plain_text");
                
                if(!asymmDecryptResult.getBoolResult()) return asymmDecryptResult;
                // A successful call that returns no plaintext key is reported as -1110.
                if(key == null){
                    return createUpkiResultByError(-1110,"decrypt result null");
                }
				String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
				String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
				String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
				String certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
				String certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");
				String accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");
				
				// With a key present, all six fields must exist; any missing one returns -1061.
				if (!PBCAgent2GUtil.notEmpty(cardNo) || !PBCAgent2GUtil.notEmpty(mobile)
						|| !PBCAgent2GUtil.notEmpty(realNm) || !PBCAgent2GUtil.notEmpty(certifId)
						|| !PBCAgent2GUtil.notEmpty(accType) || !PBCAgent2GUtil.notEmpty(certType)) {
					return createUpkiResultByError(-1061, "parse json attr absent");
				}
				Map<String,String> map = new HashMap<String,String>();
	            map.put("cardNo", cardNo);
	            map.put("mobile", mobile);
	            map.put("realNm", realNm);
	            map.put("certifId", certifId);
	            map.put("certType", certType);
	            map.put("accType", accType);
	            Iterator it=map.entrySet().iterator();  
	            while(it.hasNext()){  
	                Map.Entry entry=(Map.Entry)it.next();  
	                String keyTem =(String)entry.getKey();
	                String valueTem = (String)entry.getValue();
	                // Each field is decrypted locally with DESede/ECB/PKCS5Padding and written
	                // back; an empty result returns -1016.
	                String Tem = PBCAgent2GUtil.symmDecryptLocal(valueTem, key, "DESede","/ECB/PKCS5Padding");
	                if(!PBCAgent2GUtil.notEmpty(Tem)) return createUpkiResultByError(-1016,"decrypt msg error");
	                PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, Tem);
	            }
				
			} 

			// 验签
			String signature = PBCAgent2GUtil.getValueByKey(jsonObject,
					"signature");
			// Verification runs after decryption, so the signing string is rebuilt from the same
			// plaintext values the sender signed.
			if (PBCAgent2GUtil.notEmpty(signature)) {
				UpkiResult rawVerifyResult = null;
				try {
					String signString = PBCAgent2GUtil
							.getCUPCQSignString(jsonObject);
					// Verified with the public five-argument rawVerify, SHA256 and signCertID as
					// the certificate DN; no certificate text is passed.
					rawVerifyResult = rawVerify(signString.getBytes("utf-8"),
							signCertID, "SHA256", signature, null);
				} catch (UnsupportedEncodingException e) {
					logException(e);
				}

				if (!rawVerifyResult.getBoolResult()) {
					return rawVerifyResult;
				}
			} else if (PBCAgent2GUtil.notEmpty(signCertID) && !"NoSign".equals(signCertID)) {
				return createUpkiResultByError(-1061,
						"signature is null or empty");
			}
			// 返回值处理
			Map map = new HashMap();
			map.put("bool_result", true);
			// plain_text holds the JSON after the fields were decrypted in place.
			map.put("plain_text", jsonObject.toJson());
			map.put("return_code", ReturnCode.SUCCESS);
			return new UpkiResult(map);

		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	
	/**
	 * 非对称解密
	 * @param cryptoText 密文的字节数组
	 * @param modAndPadding 解密方式
	 * @param certID 证书ID
	 * @return Map
	 * @return bool_result:处理结果
	 * @return return_code:包括0，-1和一些错误码
	 * @return return_content:出错时为错误信息
	 * @return plain_text:明文的字节数组
	 */
	public UpkiResult asymmDecrypt(byte[] cryptoText, String modAndPadding, String certID) {
		// Arrays.toString prints all ciphertext bytes when debug is on.
		logString("asymmDecrypt {\n" + "cryptoText:" + Arrays.toString(cryptoText)
				+ "\n" + "modAndPadding:"+modAndPadding + "\n"
				+ "certID:" + certID + "\n}");
		try {
			// Same parameter checks as asymmEncrypt, returning -1026.
			if(cryptoText==null || cryptoText.length==0 || "".equals(certID) ||  modAndPadding == null || "".equals(modAndPadding)) 
				return createUpkiResultByError(-1026,"param is null or empty");
	
			NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
			// "dec" selects decryption in the shared UnSymmEncryptionProcessor.
			req.setBankID("dec");
			req.setSymmetricalAlg(modAndPadding);
			req.setCryptoText(cryptoText);
			req.setEncCertDN(certID);
			
			// 解析返回
			NSMessageOpt res = sendMsgAndCheck(req);
			// As in asymmEncrypt, a negative code would have thrown in sendMsgAndCheck, so code is
			// at least 0 here.
			int code = res.getResult();
			byte[] plain = res.getPlainText();
	
			Map map = new HashMap();
			if (code >= 0)
				map.put("bool_result", true);
			else
				map.put("bool_result", false);
			// The plaintext is returned as raw bytes under plain_text.
			map.put("plain_text", plain);
			map.put("return_code", code);
			UpkiResult upkiResult = new UpkiResult(map);
	
			freeObjects(req, res);
			return upkiResult;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * CUP 经营机构原始签名
	 * 
	 * 注:摘要算法,0 - SHA256,1 - SM3
	 * 
	 * @param plain
	 * @param certID
	 * @param digestAlg
	 * @return return_code:包括0，-1和一些错误码
	 * @return return_content:出错时为错误信息
	 * @return sign_text：签名值（base64)
	 */
	public UpkiResult CUPNCPRawSign(byte[] plain, String certID, String digestAlg) {
		logString("CUPNCPRawSign {\n" + "plain:" + Arrays.toString(plain)
				+ "\n" + "certID :" + certID + "\n" + "digestAlg:"
				+ digestAlg + "\n}");
		// Null data or an empty algorithm returns -1026; certID is not checked.
		if (plain == null || digestAlg == null || "".equals(digestAlg))
			return createUpkiResultByError(-1026,"param is null or empty");

		try {
			// 摘要算法
			digestAlg = digestAlg.toUpperCase();
			if (digestAlg.equals("0")) 
				digestAlg = "SHA256";
			else if (digestAlg.equals("1")) 
				digestAlg = "SM3";
			else if (digestAlg.equals("SHA-256")) 
				digestAlg = "SHA256";

			// 计算摘要值
			byte[] digest = null;
			// The hash is computed locally and only the hash is sent; any name other than SM3 is
			// hashed with SHA256 here while digestAlg is sent as mapped.
			if (digestAlg.equals(DigestAlg.SM3)) {
				digest = SM3.SM3Digest(plain);
			} else {
				try {
					MessageDigest md = MessageDigest.getInstance("SHA256",INFOSEC);
					digest = md.digest(plain);
				} catch (Exception e) {
					logException(e);
					// A provider failure returns -100101.
					return createUpkiResultByError(-100101,"crypto exception error");
				}
			}
			
			// 请求
			NSMessage req = NetSignAgentUtil
					.createMessage("CUPNCPRawSignProcessor");
			req.setPlainText(digest);
			req.setSignCertDN(certID);
			req.setDigestAlg(digestAlg);
			// 解析返回
			NSMessageOpt res = sendMsgAndCheck(req);
			// The returned signature is encoded directly, with no unzip or decrypt step.
			byte[] signed = res.getCryptoText();
			Map map = new HashMap();
			map.put("bool_result", true);
			map.put("return_code", ReturnCode.SUCCESS);
			map.put("sign_text", NetSignAgentUtil.encode(signed));

			return new UpkiResult(map);

		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * @param plain
	 * @param signature
	 * @param certID
	 * @param digestAlg
	 * @return return_code:包括0，-1和一些错误码
	 * @return return_content:出错时为错误信息
	 */
	public UpkiResult CUPNCPRawVerify(byte[] plain, String signature,String certID, String digestAlg) {
		logString("CUPNCPRawVerify {\n" + "plain:" + Arrays.toString(plain) + "\n"
				+ "signature:" + signature + "\n" + "certID :" + certID + "\n"
				+ "digestAlg:" + digestAlg + "\n}");
		// Data, algorithm and signature are all required; a missing one returns -1026.
		if (plain == null || digestAlg == null || "".equals(digestAlg)
				|| signature == null || "".equals(signature))
			return createUpkiResultByError(-1026,"param is null or empty");
		
		try {
			// 摘要算法
			digestAlg = digestAlg.toUpperCase();
			if (digestAlg.equals("0")) 
				digestAlg = "SHA256";
			else if (digestAlg.equals("1")) 
				digestAlg = "SM3";
			else if (digestAlg.equals("SHA-256")) 
				digestAlg = "SHA256";
			

			// 计算摘要值
			byte[] digest = null;
			// As in signing, the data is hashed locally and the server receives only the hash.
			if (digestAlg.equals(DigestAlg.SM3)) 
				digest = SM3.SM3Digest(plain);
			else {
				try {
					MessageDigest md = MessageDigest.getInstance("SHA256", INFOSEC);
					digest = md.digest(plain);
				} catch (Exception e) {
					logException(e);
					return createUpkiResultByError(-100101,"crypto exception error");
				}
			}
			
			// 请求
			NSMessage req = NetSignAgentUtil.createMessage("CUPNCPRawVerifyProcessor");
			req.setCryptoText(NetSignAgentUtil.decode(signature));
			req.setPlainText(digest);
			req.setSignCertDN(certID);
			req.setDigestAlg(digestAlg);

			// Success is the absence of an exception; nothing is read from the reply.
			sendMsgAndCheck(req);
			Map map = new HashMap();
			map.put("bool_result", true);
			map.put("return_code", ReturnCode.SUCCESS);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * CUP 经营机构加密 注:加密算法,0 - 3DES,1 - SM4
	 * 
	 * @param plain
	 * @param subject
	 * @param encAlg
	 * @return return_code:包括0，-1和一些错误码
	 * @return return_content:出错时为错误信息
	 * @return enc_text：密文(base64)
	 */
	public UpkiResult CUPNCPEncrypt(byte[] plain, String subject, String encAlg) {
		logString("CUPNCPEncrypt {\n" + "plain:" + Arrays.toString(plain)
				+ "\n" + "subject:" + subject + "\n" + "encAlg:"
				+ encAlg + "\n}");
		// Data and subject are required; encAlg may be a code or a name.
		if (plain == null || subject == null || "".equals(subject)) {
			return createUpkiResultByError(-1026, 
					"param is null or empty");
		}
		try {
			// 加密算法
			if ("0".equals(encAlg)) {
				encAlg = SymmetricAlg.THREEDES;
			}
			if ("1".equals(encAlg)) {
				encAlg = SymmetricAlg.SM4;
			}
			if (!encAlg.equals(SymmetricAlg.THREEDES) && !encAlg.equals(SymmetricAlg.SM4)) {
				encAlg = SymmetricAlg.THREEDES;
			}

			NSMessage req = NetSignAgentUtil.createMessage("CUPNCPEncryptProcessor");
			req.setPlainText(plain);
			req.setEncCertDN(subject);
			req.setSymmetricalAlg(encAlg);

			NSMessageOpt res = sendMsgAndCheck(req);
			Map map = new HashMap();
			map.put("bool_result", true);
			map.put("return_code", ReturnCode.SUCCESS);
			// The reply packs several ciphertext parts; each is split out and base64-encoded into
			// enc_text.
			byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());

			String[] ret = new String[cryptoText.length];
			for (int i = 0; i < ret.length; i++) {
				ret[i] = Base64.encode(cryptoText[i]);
			}

			map.put("enc_text", ret);
			return new UpkiResult(map);

		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	/**
	 * @param cryptoText
	 * @param subject
	 * @param encAlg
	 * @return return_code:包括0，-1和一些错误码
	 * @return return_content:出错时为错误信息
	 * @return plain_text：明文
	 */
	public UpkiResult CUPNCPDecrypt(String[] cryptoText, String subject,
			String encAlg) {
		// Counterpart of CUPNCPEncrypt; the log label repeats the encrypt name.
		logString("CUPNCPEncrypt {\n" + "cryptoText:"
				+ Arrays.toString(cryptoText) + "\n" + "subject:" + subject
				+ "\n" + "encAlg:" + encAlg + "\n}");
		// Null ciphertext array or subject returns -1026.
		if (cryptoText == null || subject == null || "".equals(subject))
			return createUpkiResultByError(-1026,
					"param is null or empty");
		try {
			// 加密算法
			if ("0".equals(encAlg))
				encAlg = SymmetricAlg.THREEDES;
			if ("1".equals(encAlg))
				encAlg = SymmetricAlg.SM4;

			NSMessage req = NetSignAgentUtil
					.createMessage("CUPNCPDecryptProcessor");
			req.setEncCertDN(subject);
			// The array needs at least two elements: element 0 goes to ciphertext and element 1 to
			// hashValue; fewer throws and returns ERROR.
			req.setCryptoText(Base64.decode(cryptoText[0]));
			req.setHashValue(Base64.decode(cryptoText[1]));
			req.setSymmetricalAlg(encAlg);

			NSMessageOpt res = sendMsgAndCheck(req);
			Map map = new HashMap();
			map.put("bool_result", true);
			map.put("return_code", ReturnCode.SUCCESS);
			// The decrypted plaintext is returned as raw bytes.
			map.put("plain_text", res.getPlainText());
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}

	}

	
	/**
	 * 生成敏感字段的数字信封
	 * @param plainText 需加密的敏感字段数组
	 * @param encAlg 对称加密算法
	 * @param iv 对称加密初始向量
	 * @param dn 加密证书的subjectDN
	 * @return Map
	 * @return bool_result:处理结果
	 * @return return_code:包括0，-1和一些错误码
	 * @return return_content:出错时为错误信息
	 * @return enc_wanglian_envelope:数字信封，Base64编码，数组形式
	 */
	public UpkiResult makeWangLianEnvelope(byte[][] plainText, String encAlg,
			byte[] iv, String dn){
		// Same part-joining scheme as encryptWangLianEnvelope, but the caller chooses the
		// algorithm and IV and must give the DN.
		logString("encryptWangLianEnvelope {\n" + "plainText:" + plainText
				+ "\n" + "encAlg:" + encAlg + "\n" + "iv:" + iv + "\n" + "dn:"
				+ dn + "\n}");
		String plainLength = EMPTY;
		byte[] allPlain = null;
		try{
			// A null or empty array returns -1026.
			if (plainText == null || plainText.length == 0) {
				return createUpkiResultByError(-1026,ErrMsg.PLAINTEXT_NULL);
			} 
			// Null parts are replaced in the caller's own array with empty arrays, so they count
			// as zero length instead of failing.
			for(int i=0;i<plainText.length;i++){
				if(plainText[i] == null)
	 				plainText[i] = new byte[0];
	 		}
	 		// A single part gives a length list with no trailing comma; several parts give, for 2
	 		// and 0 bytes, "2,0,".
	 		if(plainText.length==1) {
	 			allPlain = plainText[0];
	 			plainLength = plainText[0].length+"";
	 		}
	 		else {
	 			for(int i=0;i<plainText.length;i++) {
	 				if(allPlain==null) {
	 					allPlain = new byte[plainText[0].length];
						System.arraycopy(plainText[0], 0, allPlain, 0, plainText[0].length);
	 				}
	 				else{
	 					byte[] tmp = allPlain;
						allPlain = new byte[tmp.length + plainText[i].length];
						System.arraycopy(tmp, 0, allPlain, 0, tmp.length);
						System.arraycopy(plainText[i], 0, allPlain, tmp.length, plainText[i].length);
	 				}
	 				plainLength += (plainText[i].length + ",");
	 			}
	 		}
	 		
	 		// Joined plaintext goes in plaintext, lengths in bankName, the IV in hashValue.
	 		NSMessage req = NetSignAgentUtil.createMessage("MakeGeneralWLEnvelopeProcessor");
			req.setPlainText(allPlain);
			req.setBankName(plainLength);
			req.setEncCertDN(dn);
			req.setSymmetricalAlg(encAlg);
			req.setHashValue(iv);
			NSMessage res = sendMsgAndCheck(req);
			// The packed reply is split into ciphertext parts, each base64-encoded.
			byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
			String[] ret=new String[cryptoText.length];
			for(int i=0;i<ret.length;i++) {
				ret[i] = Base64.encode(cryptoText[i]);
			}
			Map map = new HashMap();
			map.put("bool_result", true);
			map.put("return_code", ReturnCode.SUCCESS);
			map.put("enc_wanglian_envelope", ret);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}	
	}

	/**
	 * 解开敏感字段的数字信封
	 * @param cryptoText 第一个元素为对称密钥数字信封，其后为敏感字段密文，均为Base64编码
	 * @param algorithm 对称加密算法
	 * @param iv 对称加密初始向量
	 * @param dn 加密证书的subjectDN
	 * @return Map 返回敏感字段明文数组
	 * @return bool_result:处理结果
	 * @return return_code:包括0，-1和一些错误码
	 * @return return_content:出错时为错误信息
	 * @return dec_wanglian_envelope:返回数组形式的明文字节数组
	 */
	public UpkiResult decryptWangLianEnvelope(String[] cryptoText, String algorithm, byte[] iv, String dn) {
		// Counterpart of makeWangLianEnvelope: element 0 is the key envelope and the remaining
		// elements are field ciphertexts.
		logString("decryptWangLianEnvelope {\n" + "cryptoText:" + cryptoText
				+ "\n" + "algorithm:" + algorithm + "\n" + "iv:" + iv
				+ "\n" + "dn:" + dn + "\n}");
		try {
	 		String cryptoLength = EMPTY;
			byte[] allCrypto = null;
			// At least two elements are required; otherwise -1022.
			if (cryptoText == null || cryptoText.length < 2) {
				return createUpkiResultByError(-1022, "The cryptText is null");
			}
			// Null elements are replaced with "" in the caller's array before decoding.
			for (int i = 0; i < cryptoText.length; i++) {
				if (cryptoText[i] == null)
					cryptoText[i] = "";
			}
			// Same joining rule as decryptWangLianEnvelope: one ciphertext gives a plain length,
			// several a comma-terminated list.
			if(cryptoText.length == 2) {
				allCrypto = Base64.decode(cryptoText[1]);
				cryptoLength = allCrypto.length + "";
			} else {
				for (int i = 1; i < cryptoText.length; i++) {
					byte[] cryptbs = Base64.decode(cryptoText[i]);
					if( allCrypto == null) {
						allCrypto = new byte[cryptbs.length];
						System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
					} else {
						byte[] tmp = allCrypto;
						allCrypto = new byte[tmp.length + cryptbs.length];
						System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
						System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
					}
					cryptoLength += (cryptbs.length + ",");
				}
			}
			// Here the IV travels in keyHash, while the joined ciphertexts take hashValue.
			NSMessage req = NetSignAgentUtil.createMessage("DecryptGeneralWLEnvelopeProcessor");
			req.setEncCertDN(dn);
			req.setCryptoText(Base64.decode(cryptoText[0]));
			req.setHashValue(allCrypto);
			req.setSymmetricalAlg(algorithm);
			req.setKeyHash(iv);
			req.setBankName(cryptoLength);
			NSMessage res = sendMsgAndCheck(req);
			// The reply is split into one plaintext byte array per field, in input order.
			byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
			Map map = new HashMap();
			map.put("bool_result", true);
			map.put("return_code", ReturnCode.SUCCESS);
			map.put("dec_wanglian_envelope", plainText);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);			
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}
	
	/**
	 * PIN密文透明密钥信封加密
	 * @param pinCrypto PIN密文
	 * @param keyLabel PIN加密密钥标识
	 * @param pinModeAndPadding PIN的加密模式与填充方式，默认"/ECB/NoPadding"
	 * @param pinIv PIN的初始向量，非ECB模式时必填
	 * @param noPaddingSecret 不填充的敏感字段
	 * @param paddingSecret 需填充的敏感字段
	 * @param modeAndPadding 敏感字段的加密模式与填充方式
	 * @param iv 初始向量
	 * @param encDn 加密证书DN
	 * @return enc_wanglian_envelope：四组数据，依次为密钥密文、PIN密文、不填充字段密文、填充字段密文
	 *         return_code:-1 表示出现异常
	 */
	public UpkiResult makeSpecialWLEnvelope(byte[] pinCrypto,String keyLabel, String pinModeAndPadding,byte[] pinIv,
			byte [][] noPaddingSecret,byte[][] paddingSecret,String modeAndPadding,byte[] iv,String encDn) {
		// The log omits paddingSecret and modeAndPadding.
		logString("makeSpecialWLEnvelope {\n" + "pinCrypto:" + pinCrypto + "\n" + "keyLabel:" + keyLabel
	                +"\n" + "pinModeAndPadding:"+ pinModeAndPadding +"\n" + "pinIv:" + pinIv
	                +"\n" + "noPaddingSecret:" + noPaddingSecret + "\n" + "iv:" + iv+"\n"
	                + "encDn:" + encDn +"\n}");
	    // At least one of PIN ciphertext, no-padding fields or padding fields must be non-empty;
	    // otherwise -1022.
	    if ((pinCrypto == null || pinCrypto.length == 0)
	    		&& (noPaddingSecret == null || noPaddingSecret.length == 0)
	    		&& (paddingSecret == null || paddingSecret.length == 0)) {
	        return createUpkiResultByError(-1022, "The pinCrypto and  noPaddingSecret and paddingSecret are null");
	    }

        // The field IV is always required, even when only a PIN is sent.
        if(iv == null || iv.length == 0 )  //iv向量
            return createUpkiResultByError(-1022, "The iv is null");

	    boolean pinIvIsEmpty = true;
	    String allModeAndPadding = null;
	    // With a PIN present, keyLabel is required, the PIN mode defaults to "/ECB/NoPadding", and
	    // a mode without ECB also requires pinIv.
	    if(pinCrypto != null && pinCrypto.length > 0) {
	        if("".equals(keyLabel) || keyLabel == null ) {
	            return createUpkiResultByError(-1022, "The keyLabel is null");
	        }
	        if("".equals(pinModeAndPadding) ||pinModeAndPadding == null ) {
	            pinModeAndPadding = "/ECB/NoPadding";
	        }
	        if(pinModeAndPadding.indexOf("ECB") ==-1) { //其他模式，需要输入iv
	            if (pinIv == null || pinIv.length == 0 ){
	                return createUpkiResultByError(-1022, "pinModeAndPadding is not ECB" +
						" ,The pinIv is null");
	            }
	            pinIvIsEmpty = false;
	        }
	        // Both modes are joined with '&': PIN mode "/ECB/NoPadding" and field mode
	        // "/CBC/PKCS5Padding" give "/ECB/NoPadding&/CBC/PKCS5Padding".
	        allModeAndPadding = pinModeAndPadding + "&" + modeAndPadding;
	    } else if("".equals(pinModeAndPadding) ||pinModeAndPadding == null ) {
            // Without a PIN and without a PIN mode, the PIN half is empty, giving "&" followed by
            // the field mode.
            allModeAndPadding = "&" + modeAndPadding;
        }

        byte[] noPaddingSec = null;
		byte[] paddingSec = null;
	    // A single empty element counts as no padding fields; real padding fields require
	    // modeAndPadding and are packed with catText4TransValue.
	    if(paddingSecret != null && paddingSecret.length>0 && !(paddingSecret.length==1 && paddingSecret[0].length==0)) {
	        if("".equals(modeAndPadding) ||modeAndPadding == null )
	            return createUpkiResultByError(-1022, "paddingSecret is not null " +
					",The paddingSecret is null");
	        paddingSec = NetSignAgentUtil.catText4TransValue(paddingSecret);
	    }

        // The encryption certificate DN is required; the message text reuses the padding wording.
        if("".equals(encDn) || encDn ==null ) //加密证书
            return createUpkiResultByError(-1022, "paddingSecret is not null " +
					",The encDn is null");

        // No-padding fields follow the same single-empty-element rule but need no mode.
        if(noPaddingSecret != null && noPaddingSecret.length>0 && !(noPaddingSecret.length==1 && noPaddingSecret[0].length==0)) {
            noPaddingSec = NetSignAgentUtil.catText4TransValue(noPaddingSecret);
        }

        byte[] IV = null;
        // The IV field is text, hex of pinIv, '&', hex of iv, when the PIN mode needs an IV, else
        // '&' plus hex of iv; a 2-byte pinIv and 1-byte iv give 4 hex digits, '&' and 2 hex
        // digits.
        if(!pinIvIsEmpty) { //pinIv 不为空， 且不为ECB模式
            IV = (Utils.toHexString(pinIv) + "&" + Utils.toHexString(iv)).getBytes();
        }else{
            IV = ("&" + Utils.toHexString(iv)).getBytes();
        }
        String[][] result = new String[4][];
        try {
            NSMessage req = NetSignAgentUtil.createMessage("MakeSpecialWLEnvelopeProcessor");

			// Fields are reused for other data: key label in digestAlg, modes in bankName, IV text
			// in keyHash, no-padding fields in plaintext, padding fields in hashValue.
			req.setCryptoText(pinCrypto);
			req.setDigestAlg(keyLabel);
			req.setBankName(allModeAndPadding);
			req.setKeyHash(IV);
			req.setPlainText(noPaddingSec);
			req.setHashValue(paddingSec);
			req.setEncCertDN(encDn);
	         NSMessage res = sendMsgAndCheck(req);
	
	         // The reply carries a JSON document in its digestAlg field, parsed with GBK.
	         String crypto = res.getDigestAlg();
			 JsonParser jsonParser = new JsonParser("GBK");
			 JsonObject jsonObject = jsonParser.parse(crypto.toCharArray());
			
			 // result[0] holds the encrypted key and result[1] the encrypted PIN, one string each.
			 result[0] = new String[1];
			 result[0][0] = (String) jsonObject.getValue("encKey").getValue();
	
	        result[1] = new String[1];
			result[1][0] = (String) jsonObject.getValue("encPin").getValue();

	
			 // noPaddingData and paddingData must both be arrays in the reply; a missing one
			 // throws and returns ERROR.
			 JsonValueArray noPaddingList = (JsonValueArray) jsonObject.getValue("noPaddingData");
			 result[2] = new String[noPaddingList.size()];
	         for (int i=0; i<noPaddingList.size(); i++){
	             result[2][i] = (String) noPaddingList.get(i).getValue();
	         }
	
			JsonValueArray paddingList = (JsonValueArray) jsonObject.getValue("paddingData");
			result[3] = new String[paddingList.size()];
	        for (int i=0; i<paddingList.size(); i++){
	            result[3][i] = (String) paddingList.get(i).getValue();
			}
	        Map map = new HashMap();
            map.put("bool_result", true);
            map.put("return_code", ReturnCode.SUCCESS);
            map.put("enc_wanglian_envelope",result);
            return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}
	
	/**
	 * PIN密文透明密钥信封解密
	 * @param crypto
	 * @param encPinKeyLabel
	 * @param pinModeAndPadding
	 * @param pinIv
	 * @param modeAndPadding
	 * @param iv
	 * @param decDn
	 * @return dec_wanglian_envelope：解密结果
	 *         return_code:-1 表示出现异常
	 */
	public UpkiResult decryptSpecialWLEnvelope(String[][] crypto,String encPinKeyLabel, String pinModeAndPadding,byte[] pinIv,
			String modeAndPadding,byte[] iv,String decDn) {
		// The input layout is the one makeSpecialWLEnvelope returns: [0][0] key, [1][0] PIN, [2]
		// no-padding fields, [3] padding fields.
		logString("decryptSpecialWLEnvelope {\n" + "crypto:" + crypto + "\n" + "encPinKeyLabel:" + encPinKeyLabel
	                +"\n" + "pinModeAndPadding:"+ pinModeAndPadding +"\n" + "pinIv:" + pinIv
	                +"\n" + "modeAndPadding:" + modeAndPadding+"\n" + "iv:" + iv
	                +"\n" + "decDn:" + decDn +"\n}");
	    // A null array or an empty key string returns -1022; an empty crypto[0] array throws
	    // ArrayIndexOutOfBoundsException before the try block, reaching the caller uncaught.
	    if(crypto==null || crypto[0][0].length() == 0 ){ //[0][0]字段为空时
			return createUpkiResultByError(-1022, "The crypto is null");
		}

		boolean pinIvIsEmpty = true;
		String allModeAndPadding = null;
		// A PIN entry triggers the same label, default mode and IV rules as on the encrypt side,
		// but reports them with -1027.
		if(crypto[1] != null && crypto[1].length > 0) {
			if("".equals(encPinKeyLabel) || encPinKeyLabel == null ) {
				return createUpkiResultByError(-1027, "The pinCrypeo is not null. Param" +
						" encPinKeyLabel   are not null");
			}
			if("".equals(pinModeAndPadding) ||pinModeAndPadding == null ) {
				pinModeAndPadding = "/ECB/NoPadding";
			}
			if(pinModeAndPadding.indexOf("ECB") ==-1) { //其他模式，需要输入iv
				if (pinIv == null || pinIv.length == 0 ){
					return createUpkiResultByError(-1027,
							"The pinModeAndPadding is not /ECB/NoPadding. Param iv is not null");
				}
				pinIvIsEmpty = false;
			}
			allModeAndPadding = pinModeAndPadding + "&" + modeAndPadding;
		}else {
			if ("".equals(pinModeAndPadding) || pinModeAndPadding == null) {
				allModeAndPadding = "&" + modeAndPadding;
			}
		}
	
		// Mode and IV are checked only when both padding and no-padding fields are present.
		if(crypto[3]!= null && crypto[3].length>0) {
			if(crypto[2]!= null && crypto[2].length>0) {
				if("".equals(modeAndPadding) ||modeAndPadding == null || iv == null || iv.length == 0 )
					return createUpkiResultByError(-1027, "The paddeingSec is not" +
							" null,The modeAndPadding iv  are not null");
				}
		}
		// The decryption certificate DN is required; -1027 otherwise.
		if(decDn==null || "".equals(decDn))
			return createUpkiResultByError(-1027, "The decDn is not null");
	
		byte[][] result = null;
		// Decoding happens before the try block, so malformed base64 or a null crypto[2] or
		// crypto[3] throws to the caller instead of returning an error result.
		byte[] encedKey = Base64.decode(crypto[0][0]); //透明密钥
	
		byte[] pinCrypto = null;
		// The PIN is decoded only when its slot holds a non-empty first string.
		if(crypto[1] != null && crypto[1].length > 0 && crypto[1][0].length() != 0) { //有pin
			pinCrypto = Base64.decode(crypto[1][0]);
		}
		byte[] noPaddingSecret = null;
		byte[] paddingSecret = null;
		// Each field ciphertext is base64-decoded and the set is packed with catText4TransValue,
		// mirroring how the encrypt side packed them.
		if(crypto[2].length>0) {
			byte[][] noPaddingSec = new byte[crypto[2].length][];
			for(int i=0;i<crypto[2].length;i++){
				noPaddingSec[i] = Base64.decode(crypto[2][i]);
			}
			noPaddingSecret = NetSignAgentUtil.catText4TransValue(noPaddingSec);
		}

		if(crypto[3].length>0) {
			byte[][] paddingSec = new byte[crypto[3].length][];
			for(int i=0;i<crypto[3].length;i++){
				paddingSec[i] = Base64.decode(crypto[3][i]); // base64 解码
			}
			paddingSecret = NetSignAgentUtil.catText4TransValue(paddingSec);
		}
	
		byte[] IV = null;
		// Rebuilds the IV text exactly as on the encrypt side so the server sees the same layout.
		if(!pinIvIsEmpty) { //pinIv 不为空， 且不为ECB模式
			IV = (Utils.toHexString(pinIv) + "&" + Utils.toHexString(iv)).getBytes();
		}else{
			IV = ("&" + Utils.toHexString(iv)).getBytes();
		}
	
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("DecryptSpecialWLEnvelopeProcessor");
			req.setCryptoText(encedKey);
			// The PIN ciphertext goes in encKey here, whereas the encrypt call sent PIN data in
			// the ciphertext field.
			req.setEncKey(pinCrypto);
			req.setPlainText(noPaddingSecret);
			req.setHashValue(paddingSecret);
			req.setDigestAlg(encPinKeyLabel);
			req.setBankName(allModeAndPadding);
			req.setKeyHash(IV);
			req.setEncCertDN(decDn);
			NSMessage res = sendMsgAndCheck(req);
	
			byte[] cryptoText = res.getCryptoText();
			// The reply is split into plaintext byte arrays, one per packed value.
			result = NetSignAgentUtil.splitTextFromTransValue(cryptoText);
	
			Map map = new HashMap();
			map.put("bool_result", true);
			map.put("return_code", ReturnCode.SUCCESS);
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}
	
	/**
	 * 透明密钥信封加密
	 * 
	 * @param pinCrypto PIN密文数组
	 * @param keyLabel PIN加密密钥标识
	 * @param pinModeAndPadding PIN的加密模式与填充方式，默认"/CBC/PKCS7"
	 * @param pinIv PIN的初始向量，非ECB模式时必填
	 * @param noPaddingSecret 不填充的敏感字段
	 * @param paddingSecret 需填充的敏感字段
	 * @param modeAndPadding 敏感字段的加密模式与填充方式
	 * @param iv 初始向量
	 * @param encDn 加密证书DN
	 * @return Map  enc_wanglian_envelope:加密结果数组
	 */
	public UpkiResult makeCUPFacePayWLEnvelope(byte[][] pinCrypto,String keyLabel, String pinModeAndPadding,byte[] pinIv,
			byte [][] noPaddingSecret,byte[][] paddingSecret,String modeAndPadding,byte[] iv,String encDn) {
		// Variant taking several PIN ciphertexts; emptiness is tested with the isEmpty overloads.
		logString("makeCUPFacePayWLEnvelope {\n" + "pinCrypto:" + pinCrypto + "\n" + "keyLabel:" + keyLabel
	                +"\n" + "pinModeAndPadding:"+ pinModeAndPadding +"\n" + "pinIv:" + pinIv
	                +"\n" + "noPaddingSecret:" + noPaddingSecret + "\n" + "paddingSecret:" + paddingSecret +"\n" + "modeAndPadding:" + modeAndPadding
	                +"\n" + "iv:" + iv + "\n" + "encDn:" + encDn + "\n}");
	    // At least one of PINs, no-padding fields or padding fields must be non-empty, and iv is
	    // always required.
	    if(isEmpty(pinCrypto) &&
			isEmpty(noPaddingSecret) &&
			isEmpty(paddingSecret)){
	    	return createUpkiResultByError(-1022,
					"The pinCrypto and  noPaddingSecret and paddingSecret are null");
		}
		if (isEmpty(iv)){
	    	return createUpkiResultByError(-1022, "The iv is not allowed null.");
		}

	    boolean pinIvIsEmpty = true;
	    String allModeAndPadding = null;
	    // With PINs present, keyLabel is required and the PIN mode defaults to "/CBC/PKCS7", which
	    // has no ECB and therefore also needs pinIv.
	    if(!isEmpty(pinCrypto)) {
	        if(isEmpty(keyLabel) )
	            return createUpkiResultByError(-1022, "The pinCrypto is not null," +
					"keyLabel is not allowed null.");
	        if(isEmpty(pinModeAndPadding) ) {
	        	pinModeAndPadding = "/CBC/PKCS7";
			}
	        if(pinModeAndPadding.indexOf("ECB")==-1) { //其他模式，需要输入iv
	            if (isEmpty(pinIv)) {
	                return createUpkiResultByError(-1027,
	                		"The pinModeAndPadding is not /ECB/NoPadding. Param iv is not null");
	            }
	            pinIvIsEmpty = false;
	        }
            // Modes are joined with '&' as in makeSpecialWLEnvelope; without PINs and without a
            // PIN mode the result is "&" plus the field mode.
            allModeAndPadding = pinModeAndPadding + "&" + modeAndPadding;
        }
        else{
		    if(isEmpty(pinModeAndPadding)){
		    	allModeAndPadding = "&" + modeAndPadding;
			}
		}

        byte[] noPaddingSec = null;
		byte[] paddingSec = null;
	    // A single empty element counts as no padding fields; otherwise modeAndPadding is required
	    // and the fields are packed.
	    if(!isEmpty(paddingSecret) && !(paddingSecret.length == 1 && paddingSecret[0].length == 0)) {
	        if(isEmpty(modeAndPadding))
	            return createUpkiResultByError(-1022, "paddingSecret is not null " +
					",The modeAndPadding is null");
	        paddingSec = NetSignAgentUtil.catText4TransValue(paddingSecret);
	    }

        if(isEmpty(encDn))
            return createUpkiResultByError(-1022,
					"encDn is null.");

        if(!isEmpty(noPaddingSecret) && !(noPaddingSecret.length == 1 && noPaddingSecret[0].length == 0)) {
            noPaddingSec = NetSignAgentUtil.catText4TransValue(noPaddingSecret);
        }

        byte[] IV = null;
        // Same IV text layout as the other envelope calls: hex pinIv, '&', hex iv, or '&' and hex
        // iv.
        if(!pinIvIsEmpty) { //pinIv 不为空， 且不为ECB模式
            IV = (Utils.toHexString(pinIv) + "&" + Utils.toHexString(iv)).getBytes();
        }else{
            IV = ("&" + Utils.toHexString(iv)).getBytes();
        }

        String[][] result = new String[4][];
        try {
            NSMessage req = NetSignAgentUtil.createMessage("CUPFacePayMakeEnvelopeProcessor");
			// All PIN ciphertexts are packed into one value; without PINs the ciphertext field
			// stays unset.
			if(!isEmpty(pinCrypto)){
				req.setCryptoText(NetSignAgentUtil.catText4TransValue(pinCrypto));
			}
			req.setDigestAlg(keyLabel);
			req.setBankName(allModeAndPadding);
			req.setKeyHash(IV);
			req.setPlainText(noPaddingSec);
			req.setHashValue(paddingSec);
			req.setEncCertDN(encDn);
			 // 加密
	         NSMessage res = sendMsgAndCheck(req);
	
	         // The reply's digestAlg field holds a GBK JSON document with the encrypted parts.
	         String crypto = res.getDigestAlg();
			 JsonParser jsonParser = new JsonParser("GBK");
			 JsonObject jsonObject = jsonParser.parse(crypto.toCharArray());
			
			 result[0] = new String[1];
			 result[0][0] = (String) jsonObject.getValue("encKey").getValue();

			// encPin is an array here, so result[1] can hold several PINs; each of result[1] to
			// result[3] stays null when its list is absent or empty.
			JsonValueArray pinList = (JsonValueArray) jsonObject.getValue("encPin");
			if(pinList != null && pinList.size() > 0) {
				result[1] = new String[pinList.size()];
				for (int i = 0; i < pinList.size(); i++) {
					result[1][i] = (String) pinList.get(i).getValue();
				}
			}
	
			JsonValueArray noPaddingList = (JsonValueArray) jsonObject.getValue("noPaddingData");
			if(noPaddingList != null && noPaddingList.size() > 0) {
				result[2] = new String[noPaddingList.size()];
				for (int i=0; i<noPaddingList.size(); i++){
					result[2][i] = (String) noPaddingList.get(i).getValue();
				}
			}

			JsonValueArray paddingList = (JsonValueArray) jsonObject.getValue("paddingData");
			if(paddingList != null && paddingList.size() > 0) {
				result[3] = new String[paddingList.size()];
				for (int i = 0; i<paddingList.size(); i++) {
					result[3][i] = (String) paddingList.get(i).getValue();
				}
			}
			Map map = new HashMap();
            map.put("bool_result", true);
            map.put("return_code", ReturnCode.SUCCESS);
            map.put("enc_wanglian_envelope",result);
            return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}
	
	/**
	 * 透明密钥信封解密
	 * @param crypto 依次为密钥密文、PIN密文、不填充字段密文、填充字段密文，Base64编码
	 * @param encPinKeyLabel PIN加密密钥标识
	 * @param pinModeAndPadding PIN的加密模式与填充方式，默认"/CBC/PKCS7"
	 * @param pinIv PIN的初始向量，非ECB模式时必填
	 * @param modeAndPadding 敏感字段的加密模式与填充方式
	 * @param iv 对称加密初始向量
	 * @param decDn 解密证书DN
	 * @return dec_wanglian_envelope：解密结果
	 */
	public UpkiResult decryptCUPFacePayWLEnvelope(String[][] crypto,String encPinKeyLabel, String pinModeAndPadding,byte[] pinIv,
			String modeAndPadding,byte[] iv,String decDn) {
	    // crypto[0] is a String[], so this call resolves to isEmpty(Object), which tests only for
	    // null; an empty inner array passes and later fails when element 0 is read.
	    if(isEmpty(crypto) || isEmpty(crypto[0])) {
	    	return createUpkiResultByError(-1022, "The crypto is null");
		}

		boolean pinIvIsEmpty = true;
		// Defaults to "&" plus the field mode and is replaced only when PIN data is present.
		String allModeAndPadding = "&" + modeAndPadding;
	    // As with crypto[0], isEmpty on crypto[1] tests only for null; the PIN mode defaults to
	    // "/CBC/PKCS7" and non-ECB modes require pinIv.
	    if(crypto.length > 1 && !isEmpty(crypto[1])){
	    	if(isEmpty(encPinKeyLabel))
	    		return createUpkiResultByError(-1022,
						"The pinCrypto is not null,encPinKeyLabel is null;");
	    	if(isEmpty(pinModeAndPadding)) {
	    		pinModeAndPadding = "/CBC/PKCS7";
			}
	    	if(pinModeAndPadding.indexOf("ECB") == -1){
	    		if(isEmpty(pinIv)) {
					return createUpkiResultByError(-1022,
							"The pinModeAndPadding is not /ECB/,pinIv is null;");
				}
	    		pinIvIsEmpty = false;
			}
	    	allModeAndPadding = pinModeAndPadding + "&" + modeAndPadding;
		}
		else{
			if(isEmpty(pinModeAndPadding)){
				allModeAndPadding = "&" + modeAndPadding;
			}
		}

	    //判断有无填充信息
		if(!isEmpty(crypto[3]) && isEmpty(crypto[2])) {
	    	if(isEmpty(modeAndPadding) || isEmpty(iv)) {
				return createUpkiResultByError(-1022,
						"The PADDING_SECRET_INDEX is not empty,modeAndPadding or iv is empty.");
			}
		}
		if(isEmpty(decDn)) {
			return createUpkiResultByError(-1022, "The decDn is not empty.");
		}

		byte[][] result = null;
		// Decoding runs before the try block, so an array shorter than four slots or malformed
		// base64 throws to the caller.
		byte[] encedKey = Base64.decode(crypto[0][0]); //透明密钥
	
		byte[] pinCrypto = null;
		if(crypto.length > 1 && !isEmpty(crypto[1])){ //有pin
			pinCrypto = Base64.decode(crypto[1][0]);
		}

		byte[] noPaddingSecret = null;
		byte[] paddingSecret = null;
		
		// Each field list is decoded and packed with catText4TransValue when its slot is not null.
		if(!isEmpty(crypto[2])){
			byte[][] noPaddingSec = new byte[crypto[2].length][];
			for(int i = 0; i < crypto[2].length; i++) {
				noPaddingSec[i] = Base64.decode(crypto[2][i]);
			}
			noPaddingSecret = NetSignAgentUtil.catText4TransValue(noPaddingSec);
		}

		if(!isEmpty(crypto[3])){
			byte[][] paddingSec = new byte[crypto[3].length][];
			for(int i = 0; i < crypto[3].length; i++) {
				paddingSec[i] = Base64.decode(crypto[3][i]); // base64 解码
			}
			paddingSecret = NetSignAgentUtil.catText4TransValue(paddingSec);
		}
	
		byte[] IV = null;
		if(!pinIvIsEmpty) { //pinIv 不为空， 且不为ECB模式
			IV = (Utils.toHexString(pinIv) + "&" + Utils.toHexString(iv)).getBytes();
		}else{
			IV = ("&" + Utils.toHexString(iv)).getBytes();
		}
	
		try {
			NSMessage req = NetSignAgentUtil.createMessage("CUPFacePayDecryptEnvelopeProcessor");
			// Same field mapping as decryptSpecialWLEnvelope, sent to the face-pay processor.
			req.setCryptoText(encedKey);
			req.setEncKey(pinCrypto);
			req.setPlainText(noPaddingSecret);
			req.setHashValue(paddingSecret);
			req.setDigestAlg(encPinKeyLabel);
			req.setBankName(allModeAndPadding);
			req.setKeyHash(IV);
			req.setEncCertDN(decDn);
			// 解密
			NSMessage res = sendMsgAndCheck(req);
	
			byte[] cryptoText = res.getCryptoText();
			// The reply is split into plaintext byte arrays, one per packed value.
			result = NetSignAgentUtil.splitTextFromTransValue(cryptoText);

			Map map = new HashMap();
			map.put("bool_result", true);
			map.put("return_code", ReturnCode.SUCCESS);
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}
	/**
	 * USBKey原始签名验证
	 * @param pOrgData
	 * @param sCertDN
	 * @param sDigestAlg
	 * @param pSignData
	 * @param sPublickey
	 * @return
	 */
	public UpkiResult ABCUSBKeyRawVeirfy(byte[] pOrgData, String sCertDN,
			String sDigestAlg, String pSignData, String sPublickey) {
		// Same request shape as the public rawVerify, sent to the ABCUSBKeyRawVerifyHashProcessor.
		logString("ABCUSBKeyRawVeirfy {\n" + "sCertDN:" + sCertDN + "\npOrgData:"
				+ pOrgData + "\nsDigestAlg:" + sDigestAlg + "\npSignData:"
				+ pSignData + "\nsPublickey:" + sPublickey + "\n}");
		try {
			// Both data and signature are required; -1027 otherwise.
			if (pOrgData == null || pSignData == null) {
				return createUpkiResultByError(-1027,
						ErrMsg.PLAINTEXT_NULL + "or" + ErrMsg.ENCTEXT_NULL);
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("ABCUSBKeyRawVerifyHashProcessor");

			// Data is zipped and then encrypted before it is placed in the plaintext field.
			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			req.setCryptoText(NetSignAgentUtil.decode(pSignData));
			if (sDigestAlg != null && !"".equals(sDigestAlg))
				req.setDigestAlg(sDigestAlg);
			req.setPlainText(pOrgData);
			if (sCertDN != null && !"".equals(sCertDN))
				req.setSignCertDN(sCertDN);
			// A supplied certificate only contributes its subject DN, overriding sCertDN; any
			// parse failure returns -1026.
			if (sPublickey != null && !"".equals(sPublickey)) {
				try {
					String base64Cert = getBase64Cert(sPublickey);
					X509Certificate certificate = NetSignAgent
							.generateCertificate(NetSignAgentUtil
									.decode(base64Cert));
					req.setSignCertDN(certificate.getSubjectDN().toString());
				} catch (Exception e) {
					logException(e);
					return createUpkiResultByError(-1026, ErrMsg.CERT_NULL);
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	public UpkiResult ABCUSBKeyDetachedVerify(byte[] pOrgData,
			String pSignData, String sDigestAlg) {
		// The log label says detachedVerify although this is the USB-key variant.
		logString("detachedVerify{\n" + "pOrgData: " + pOrgData + "\n"
				+ "pSignData: " + pSignData + "\n" + "sDigestAlg: "
				+ sDigestAlg + "\n}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("ABCUSBKeyDetachedVerifyHashProcessor");
			// The signature is decoded only; the original data goes through zip then encrypt.
			byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
			
			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			req.setCryptoText(signedBytes);
			req.setPlainText(pOrgData);
			// The digest algorithm is optional and sent only when non-empty.
			if (sDigestAlg != null && !"".equals(sDigestAlg))
				req.setDigestAlg(sDigestAlg);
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	public UpkiResult ABCUSBKeyAttachedVerify(String pSignData, String sDigestAlg) {
		// The log omits the signature.
		logString("ABCUSBKeyAttachedVerify {\n" + "sDigestAlg: "
				+ sDigestAlg + " \n}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("ABCUSBKeyAttachedVerifyHashProcessor");

			// Same decode, checkOrZip and encrypt steps as attachedVerify.
			byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
			signedBytes = NetSignAgentUtil.checkOrZip(signedBytes,req);
			signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
			req.setCryptoText(signedBytes);

			if (sDigestAlg != null && !"".equals(sDigestAlg))
				req.setDigestAlg(sDigestAlg);

			NSMessageOpt res = sendMsgAndCheck(req);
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}
	
	/**
	 * 验证签名
	 * @param plainText
	 * 原文
	 * @param signedBytes
	 * base64签名值
	 * @param cert
	 * 证书
	 * @return
	 * 返回验证结果
	 */
	public UpkiResult rawVerify(byte[] plainText, String signedBytes, X509Certificate cert){
		// Verifies against a caller-supplied certificate instead of a stored DN.
		logString("rawVerify {\n" + "plainText: " + plainText + "\n"
				+ "signedBytes: " + signedBytes + "\n}");
		try {
			// Data and signature are both required; -1027 otherwise.
			if (plainText == null || signedBytes == null)
				return createUpkiResultByError(-1027,
						ErrMsg.PLAINTEXT_NULL + "or" + ErrMsg.ENCTEXT_NULL);
			NSMessage req = NetSignAgentUtil
					.createMessage("RAWVerifyProcessor");
			plainText = NetSignAgentUtil.checkAndZip(plainText,req);
			plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
			// The signature is decoded with the Base64 class rather than NetSignAgentUtil.decode.
			req.setCryptoText(Base64.decode(signedBytes));
			req.setPlainText(plainText);
			// The certificate is converted with transcertificate and sent in the request.
			req.setCert(NetSignAgentUtil.transcertificate(cert));
			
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
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
		
	}
	
	/**
	 * 验证签名
	 * @param plainText
	 * 原文
	 * @param signedBytes
	 * base64签名值
	 * @param base64Cert
	 * 证书
	 * @return
	 * 返回验证结果
	 */
	public UpkiResult rawVerify(byte[] plainText, String signedBytes, String base64Cert){
		// Parses the certificate text and delegates to the X509Certificate overload; the text
		// bytes go straight to generateCertificate without PEM stripping.
		try {
			// A null base64Cert or an unparsable certificate is caught below and returned as
			// ERROR.
			X509Certificate cert = (X509Certificate)NetSignAgent.generateCertificate(base64Cert.getBytes());
			UpkiResult result = rawVerify(plainText, signedBytes, cert);
			return result;
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
		}
	}
	
	/**
	 * Overloads are chosen by the argument's compile-time type; this one treats only null and the
	 * zero-length String as empty, so any other object, such as an empty String[], counts as
	 * non-empty.
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}

		if (o instanceof String && ((String) o).length() == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Null or zero-length byte arrays count as empty.
	 */
	public static boolean isEmpty(byte[] arr) {
		if (arr == null) {
			return true;
		}

		if (arr.length == 0) {
			return true;
		}

		return false;
	}
	
	/**
	 * Checks only the outer array; inner rows are not inspected.
	 */
	public static boolean isEmpty(String[][] arr) {
		if (arr == null) {
			return true;
		}

		if (arr.length == 0) {
			return true;
		}

		return false;
	}
	
	/**
	 * Checks only the outer array; a single empty inner array still counts as non-empty, which is
	 * why callers add their own length-1 check.
	 */
	public static boolean isEmpty(byte[][] arr) {
		if (arr == null) {
			return true;
		}

		if (arr.length == 0) {
			return true;
		}

		return false;
	}
	
	/**
	 * Symmetric algorithm names; CUPNCPEncrypt maps its codes onto THREEDES and SM4.
	 */
	public interface SymmetricAlg{
		public static final String THREEDES = "3DES";
		public static final String DES = "DES";
		public static final String AES = "AES";
		public static final String SM4 = "SM4";
		public static final String RC2 = "RC2";
		public static final String RC4 = "RC4";
	}
	
	/**
	 * Digest names; the code's checks compare only against SM3, with equals, so the match is
	 * case-sensitive except where the input is upper-cased first.
	 */
	public interface DigestAlg{
		public static final String SHA1 = "SHA1";
		public static final String SHA256 = "SHA256";
		public static final String SHA_256 = "SHA-256";
		public static final String SHA_384 = "SHA-384";
		public static final String SHA_512 = "SHA-512";
		public static final String SHA224 = "SHA224";
		public static final String SHA384 = "SHA384";
		public static final String SHA512 = "SHA512";
		public static final String SM3 = "SM3";
		public static final String MD5 = "MD5";
	}
	
	/**
	 * 0 marks success; -1 is the generic failure used when an exception has no specific code.
	 */
	public interface ReturnCode {
		int SUCCESS = 0;
		int ERROR = -1;
	}
	
	/**
	 * Fixed messages placed in return_content by the error paths.
	 */
	public interface ErrMsg {
		String PLAINTEXT_NULL = "The plaintext is null";
		String CERT_NULL = "parsing certificate failure from sPublickey";
		String ENCTEXT_NULL = "The ciphertext is null";
		String RETURN_NULL = "The return result of the server is empty";
	}
}
