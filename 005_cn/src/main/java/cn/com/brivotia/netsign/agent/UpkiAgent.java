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

public class UpkiAgent {
	public boolean isDebug = false;
	private static Date now;
	private static SimpleDateFormat format;
	private Socket connection;
	private static int timeout;
	private static String encoding;
	private boolean isShareServiceConfig = false;
	private boolean isUseConnectionPool = false;
	private CommunitorManager cm = null;
	private boolean checkIPAddress = false;
	private static final String INFOSEC = "INFOSEC";
	private static final String EMPTY = "";
	private static final String UNSYM_MODE = "/ECB/PKCS1Padding";
	private static final String head = "-----BEGIN CERTIFICATE-----";
	private static final String tail = "-----END CERTIFICATE-----";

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

	public void setCheckIPAddress(boolean checkIPAddress) {
		this.checkIPAddress = checkIPAddress;
	}

	public static void setConnectionMode(int mode) {
		NetSignAgentRes.setConnectionMode(mode);
	}

	public static void setIsAutoTestServices(boolean on) {
		NetSignAgentRes.setAutoTest(on);
	}

	public static void setServiceTestInterval(long interval) {
		NetSignAgentRes.setTestInterval(interval);
	}

	public void openSignServer(String ip, String port, String password,
			boolean isUseConnectionPool, int maxPoolSize)
			throws NetSignAgentException {
		logString("openSignServer{\nip:" + ip + "\nport:" + port
				+ "\nisUseConnectionPool:" + isUseConnectionPool
				+ "\nmaxPoolSize:" + maxPoolSize + "\n}");
		// Only positive pool sizes are applied; zero or negative keeps the current setting.
		if (isNumeric(Integer.toString(maxPoolSize)) && maxPoolSize > 0) {
			NetSignAgentRes.setMaxPoolSize(maxPoolSize);
		}
		NetSignAgentRes.setUseConnectionPool(isUseConnectionPool);

		this.isUseConnectionPool = isUseConnectionPool;
		ExtendedConfig.setEncoding(encoding);

		// A fresh manager is created on every call, before the parameter checks, so a rejected
		// call still replaces any earlier manager.
		cm = new CommunitorManager(isShareServiceConfig);
		if (ip == null || "".equals(ip) || port == null || "".equals(port)) {
			throw new NetSignAgentException(-1025, "PARAMETER IS NULL");
		}

		// A comma in ip selects the multi-server path; each address is opened in order and the
		// first failure throws, leaving earlier ones already added to the manager.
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
			// comma list needs at least as many entries as ips; a null password throws here in the
			// multi-server path only.
			String[] passwords = password.split(",");
			boolean results[] = new boolean[ips.length];
			for (int i = 0, length = ips.length; i < length; i++) {
				boolean result = openSignServer(ips[i],
						Integer.parseInt(ports[i]), passwords[i]);
				if (result) {
					results[i] = result;
				} else {
					throw new NetSignAgentException(-1002, "OpenSignServer{ip:"
							+ ip + ";port:" + port + "} Failed");
				}
			}
		}
	}

	private boolean openSignServer(String ip, int port, String password) {
		logString("openSignServer{ip:" + ip + ";port:" + port + "}");
		byte[] pwd = null;
		try {
			// Port is already parsed here; a non-numeric port fails earlier in the public method
			// with a NumberFormatException, not with this code.
			if (ip == null || "".equals(ip) || port < 0) {
				throw new NetSignAgentException(-1025, "PARAMETER IS NULL");
			}
			// The server receives a SHA1 digest of the GBK bytes of the password, never the
			// password itself; a null password sends a null digest.
			MessageDigest md = MessageDigest.getInstance("SHA1");
			if (password != null) {
				pwd = md.digest(password.getBytes("GBK"));
			}
		} catch (Exception e) {
			logException(e);
			return false;
		}
		return openConnection(ip, port, pwd);
	}

	private boolean openConnection(String ip, int port, byte[] pwd) {
		logString("openConnection{}");
		boolean connectionok = true;
		InetSocketAddress socketAddress;
		if (this.checkIPAddress == true) {
			// only probes reachability; the socket is always closed afterwards
			try {
				socketAddress = new InetSocketAddress(ip, port);
				this.connection = new Socket();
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

		// The service is registered whether or not the probe ran or succeeded; the returned flag
		// only reports the probe.
		NSPSService s = new NSPSService();
		s.setIp(ip);
		s.setPort(port);
		s.setTimeout(timeout);
		s.setApiPasswd(pwd);
		cm.addService(s);
		return connectionok;
	}

	/**
	 * Closes any probe socket and the manager; any failure is reported as return code -1 rather
	 * than thrown.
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
	 * SM3 goes through the local SM3 class; every other name is looked up in the INFOSEC provider,
	 * so an unknown name yields error -1023. A null sDigestAlg also ends up as -1023 through the
	 * catch.
	 */
	public UpkiResult digest(byte[] pMsg, String sDigestAlg) {
		logString("digestL{\npMsg:" + pMsg + "\nsDigestAlg:" + sDigestAlg
				+ "\n}");
		String result = null;
		try {
			if (sDigestAlg.equals("SM3")) {
				result = NetSignAgentUtil.encode(SM3.SM3Digest(pMsg));
			} else {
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

	public UpkiResult digest(InputStream pMsg, String sDigestAlg) {
		logString("digestL{\npMsg:" + pMsg + "\nsDigestAlg:" + sDigestAlg
				+ "\n}");
		String resultStr = null;
		try {
			if (sDigestAlg.equals("SM3")) {
				SM3 sm3 = new SM3();
				byte[] bs = new byte[100 * 1024];
				int readed = 0;
				// Reads until read returns 0 or -1 in 100 KB blocks; the stream is not closed here
				// and stays owned by the caller.
				while ((readed = pMsg.read(bs)) > 0) {
					sm3.update(bs, 0, readed);
				}
				// The output size comes from the digest itself, for example 32 bytes for SM3.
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
	 * Encrypts on the server with the fixed mode UNSYM_MODE. A non-empty sCertDN names the server
	 * key; a non-empty sPublickey supplies a certificate whose public key is sent instead. The
	 * Base64 ciphertext is returned in str_content.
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

			req.setBankID("enc");
			req.setPlainText(pOrgData);
			req.setSymmetricalAlg(UNSYM_MODE);
			if (sCertDN != null && !"".equals(sCertDN)) {
				req.setEncCertDN(sCertDN);
			}
			if (sPublickey != null && !"".equals(sPublickey)) {
				// sPublickey is a certificate, possibly PEM wrapped with head and tail;
				// getBase64Cert reduces it to the Base64 body before decoding.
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
			// The server may return the ciphertext compressed, as flagged by isZipMode, so it is
			// unpacked before encoding.
			byte[] cryptoText = checkAndUnzip(res.getCryptoText(),
					res.isZipMode());
			result = NetSignAgentUtil.encode(cryptoText);
			// Only reached on success; error paths return without freeing the messages.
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
	 * Same as the three-argument form, but the caller chooses the mode and padding string, which
	 * must be non-empty.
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
	 * pEnData is Base64 ciphertext. The plaintext bytes, not a string, are stored under
	 * str_content; a null plaintext from the server is reported as -1026.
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
			req.setCryptoText(NetSignAgentUtil.decode(pEnData));
			req.setSymmetricalAlg(modAndPadding);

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
	 * Decrypts with the fixed UNSYM_MODE; it must match the mode used to encrypt.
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
	 * Empty data is rejected as well as null. The plaintext is zipped and then encrypted for
	 * transport according to the request settings, in that order, before being set on the request.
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
			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
			req.setPlainText(plainBytes);
			// Empty digest algorithm or DN leaves the field unset, so the server default applies.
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
	 * pSignData is a Base64 signature. The data is zipped and then encrypted in the same order as
	 * rawSign so the server sees the same form. Unlike rawSign, empty data is accepted here.
	 */
	public UpkiResult rawVerify(byte[] pOrgData, String sCertDN,
			String sDigestAlg, String pSignData, String sPublickey) {
		logString("rawVerify {\nsCertDN:" + sCertDN + "\npOrgData:" + pOrgData
				+ "\nsDigestAlg:" + sDigestAlg + "\npSignData:" + pSignData
				+ "\nsPublickey:" + sPublickey + "\n}");
		try {
			if ((pOrgData == null) || (pSignData == null)) {
				return createUpkiResultByError(-1027,
						"The plaintext is null" + "or"
								+ "The ciphertext is null");
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("PBCRAWVerifyProcessor");

			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			req.setCryptoText(NetSignAgentUtil.decode(pSignData));
			if (sDigestAlg != null && !"".equals(sDigestAlg)) {
				req.setDigestAlg(sDigestAlg);
			}
			req.setPlainText(pOrgData);
			if (sCertDN != null && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
			}

			// A certificate in sPublickey overrides sCertDN: its subject DN replaces the DN set
			// above. A parse failure, including a null certificate, is reported as -1026.
			if (sPublickey != null && !"".equals(sPublickey)) {
				String base64Cert;
				X509Certificate certificate;
				try {
					base64Cert = getBase64Cert(sPublickey);
					certificate = NetSignAgent
							.generateCertificate(NetSignAgentUtil
									.decode(base64Cert));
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

}
