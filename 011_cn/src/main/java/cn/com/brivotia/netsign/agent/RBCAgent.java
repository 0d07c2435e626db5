/*
 * Client for one or more remote signing servers. It hashes each server's password, registers the
 * server with a CommunitorManager, and then turns each operation into an NSMessage named by a
 * processor string sent over a long-lived connection. Covered operations are certificate lookup,
 * listing, upload and delete, raw and detached sign and verify, and chain, revocation and
 * certificate checks. Most operations reset returnCode to 1 and then overwrite it with the server
 * result or the failure code from sendMsg, so getReturnCode describes only the latest call.
 * openSignServer or Connect must run first so the manager has a service and pwd holds the password
 * digest that signing, upload and delete requests carry. The AllServices variants broadcast
 * through sendAll and return one result per registered service.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RBCAgent {
	public boolean isDebug = false;
	/**
	 * Shared by every instance; both log methods set this Date to the current time before
	 * formatting it.
	 */
	private static Date now = new Date();
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * SHA-1 digest of the GBK bytes of the password most recently passed to openSignServer; each
	 * call replaces the array.
	 */
	private byte[] pwd;
	private String ip;
	private int port;
	/**
	 * Used only by the reachability probe in openConnection, which closes it at once;
	 * closeSignServer closes it again.
	 */
	private Socket connection;
	/**
	 * Milliseconds, default 60000. It serves as connect and read timeout for the probe and is
	 * handed to each NSPSService at registration, so setTimeout affects only servers opened
	 * afterwards.
	 */
	private int timeout = 1000 * 60 * 1;

	/**
	 * Value 1 means no result recorded yet. Operations overwrite it with the server result
	 * (non-negative counts as success), the exception's error code or -9999 from sendMsg, or -1002
	 * when the probe fails.
	 */
	private int returnCode = 1;
	private CommunitorManager cm = null;

	private void resetReturnCode() {
		returnCode = 1;
	}

	/**
	 * These setters call static NetSignAgentRes methods, so the setting applies to every agent in
	 * the JVM, not just this instance.
	 */
	public void setOrderdn(int order) {
		NetSignAgentRes.setOrderDN(order);
	}

	public void setEncoding(String encoding) {
		NetSignAgentRes.setEncoding(encoding);
	}

	public RBCAgent() {
		cm = new CommunitorManager(false);
	}

	public void isDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public static void setConnectionMode(int mode) {
		NetSignAgentRes.setConnectionMode(mode);
	}

	public static void setIsAutoTestServices(boolean isAutoTest) {
		NetSignAgentRes.setAutoTest(isAutoTest);
	}

	public static void setServiceTestInterval(long interval) {
		NetSignAgentRes.setTestInterval(interval);
	}

	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * Output goes to standard output only when isDebug is true, but callers build the message
	 * string on every call either way.
	 */
	public void logString(String s) {
		if (!isDebug) {
			return;
		}
		now.setTime(System.currentTimeMillis());
		String s1 = format.format(now);
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append(
				"---------------NetSign(").append(s1).append(")----------------\n");
		stringbuffer.append(s).append("\n");
		stringbuffer.append("----------------------------------------------------------\n");
		System.out.print(stringbuffer.toString());
	}

	public void logException(Throwable throwable) {
		if (!isDebug) {
			return;
		}
		now.setTime(System.currentTimeMillis());
		String s = format.format(now);
		System.out.println(new StringBuilder("---------------NetSign(").append(s)
                .append(")----------------").toString());
		System.out.println(new StringBuilder("An Exception catched:").append(throwable.toString()).toString());
		System.out.println("Full stacktrace as below:");
		throwable.printStackTrace(System.out);
		System.out.flush();
		System.out.println("----------------------------------------------------------");
	}

	/**
	 * @param ip
	 *            多对用逗号分隔
	 * @param port
	 *            多对用逗号分隔
	 * @param password
	 *            多对用逗号分隔
	 */
	public void Connect(String ip, String port, String password) {
		// A comma in ip alone selects list mode. Ports and passwords are split too and indexed by
		// ip position, so "a,b" with "1,2" and "x,y" opens a:1 with x and b:2 with y. A shorter
		// port or password list throws ArrayIndexOutOfBoundsException, and the boolean from
		// openSignServer is not checked, so a failed server does not stop the loop.
		if (ip.indexOf(",") >= 0) {
			String[] ips = ip.split(",");
			String[] ports = port.split(",");
			String[] pwds = password.split(",");
			int n = ips.length;
			for (int i = 0; i < n; i++) {
				openSignServer(ips[i], Integer.parseInt(ports[i]), pwds[i]);
			}
		} else {
			openSignServer(ip, Integer.parseInt(port), password);
		}
	}

	/**
	 * ip, port and pwd are overwritten on each call, so after several calls they describe the last
	 * server; earlier services keep what was handed to them when they were registered.
	 */
	public boolean openSignServer(String ip, int port, String pwd) {
		logString(new StringBuilder("openSignServer{ip:").append(ip).append(
                ";port:").append(port).append("}").toString());
		this.ip = ip;
		this.port = port;
		try {
			// An unavailable algorithm or charset, or a null password, is caught here and returns
			// false before any service is registered.
			MessageDigest md = MessageDigest.getInstance("SHA1");
			this.pwd = md.digest(pwd.getBytes("GBK"));
		} catch (Exception e) {
			logException(e);
			return false;
		}
		return openConnection();
	}

	/**
	 * 是否需要检查网络连接。
	 * 
	 * @param checkIPAddress
	 */
	public static void setCheckIPAddress(boolean checkIPAddress) {
		// The flag lives on PBCAgent2G as a static, so it also decides whether openConnection here
		// runs the probe.
		PBCAgent2G.checkIPAddress = checkIPAddress;
	}

	private boolean openConnection() {
		resetReturnCode();
		logString("openConnection{}");
		// 先用一次性连接探测服务器是否可达，再注册服务
		if (PBCAgent2G.checkIPAddress) {
			try {
				// If connect or any socket option fails, returnCode becomes -1002 and the method
				// returns false without registering; the finally block closes the socket in both
				// outcomes.
				InetSocketAddress dest = new InetSocketAddress(ip, port);
				connection = new Socket();
				connection.connect(dest, timeout);
				connection.setTcpNoDelay(true);
				connection.setSoTimeout(timeout);
				// Linger zero makes close drop the connection immediately instead of a graceful
				// shutdown.
				connection.setSoLinger(true, 0);
				connection.getOutputStream();
			} catch (Exception e) {
				returnCode = -1002;
				logException(e);
				return false;
			} finally {
				try {
					if (connection != null) {
						connection.close();
					}
				} catch (Exception e) {
				}
			}
		}
		// Reached when the probe succeeds or is disabled; with checkIPAddress false, an
		// unreachable server is still registered and true is returned.
		NSPSService service = new NSPSService();
		service.setIp(ip);
		service.setPort(port);
		service.setTimeout(timeout);
		service.setApiPasswd(pwd);
		cm.addService(service);
		return true;
	}

	public void Disconnect() {
		closeSignServer();
	}

	/**
	 * Returns true regardless of outcome; errors from closing the probe socket are discarded
	 * before the manager closes its own connections.
	 */
	public boolean closeSignServer() {
		resetReturnCode();
		logString("closeSignServer{}");
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception e) {
		}
		cm.closeCommunitor();
		return true;
	}

	public GenericCertificate[] getGenericCertificate(String bankcode) {
		logString(new StringBuilder("getGenericCertificate{bankcode:")
                .append(bankcode).append("}").toString());
		resetReturnCode();
		// The identifier travels in the sign-cert DN field. The result is a one-element array, or
		// null after a send failure, a negative result, or a reply with no certificate.
		NSMessage reqMsg = NetSignAgentUtil
				.createMessage("DownloadRAWCertProcessor");
		reqMsg.setSignCertDN(bankcode);
		NSMessageOpt optMsg = sendMsg(reqMsg);
		GenericCertificate[] certs = null;
		if (optMsg != null) {
			returnCode = optMsg.getResult();
			logString(new StringBuilder("getGenericCertificate{returncode:")
                    .append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				X509Certificate cert = optMsg.getCert();
				if (cert != null) {
					certs = new GenericCertificate[] {new GenericCertificate(cert) };
					return certs;
				}
				logString("getGenericCertificate{no certificate found}");
			}
		} else {
			logString("getGenericCertificate{connect to server failed}");
		}
		return certs;
	}

	public int IsCertExist(String bankcode) {
		// Returns 1 when a certificate comes back and 0 when the lookup failed with -100205 or
		// -100224. Otherwise it returns the returnCode the lookup left: a negative code, or a
		// non-negative one when the server succeeded but sent no certificate.
		return this.getGenericCertificate(bankcode) != null ? 1 : (returnCode == -100205
				|| returnCode == -100224 ? 0 : returnCode);
	}

	/**
	 * Two stages: the list reply holds a '|'-separated identifier string, then each identifier is
	 * fetched with getGenericCertificate(String). Each fetch resets and overwrites returnCode, so
	 * after a full run it reflects the last fetch. Null is returned on send failure, a negative
	 * list result or an empty list.
	 */
	public Map getGenericCertificate() {
		logString("getGenericCertificate{}");
		resetReturnCode();

		Map map = new HashMap();
		NSMessage reqMsg = NetSignAgentUtil
				.createMessage("GetRAWCertListProcessor");
		reqMsg.setSignCertDN("all");
		NSMessageOpt optMsg = sendMsg(reqMsg);
		if (optMsg != null) {
			returnCode = optMsg.getResult();
			logString(new StringBuilder(
                    "getGenericCertificate.getCertDNList{returncode:")
                    .append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				String signCertDN = optMsg.getSignCertDN();
				if (signCertDN == null || signCertDN.equals("")) {
					logString("getGenericCertificate.getCertDNList{no cert found}");
					return null;
				}
				// For example "A|B" triggers two fetches, and "A||B" also sends an empty
				// identifier. Failed fetches are skipped, and a repeated bank code keeps the last
				// certificate.
				String[] data = signCertDN.split("\\|");
				int size = data.length;
				for (int i = 0; i < size; i++) {
					GenericCertificate[] cert = getGenericCertificate(data[i]);
					if (cert != null) {
						map.put(cert[0].getBankcode(), cert);
					}
				}
				return map;
			}
		} else {
			logString("getGenericCertificate.getCertDNList{connect to server failed}");
			return null;
		}
		return null;
	}

	/**
	 * On a non-negative result the server's signature bytes are returned Base64-encoded; otherwise
	 * null, with returnCode holding the cause. A null input returns null with returnCode still 1,
	 * and the log shows the array's identity string, not its bytes.
	 */
	public String rawSign(byte[] tobe, String bankcode) {
		logString(new StringBuilder("rawSign{origBytes:").append(tobe).append(
                ";dn:").append(bankcode).append("}").toString());
		resetReturnCode();
		if (tobe == null) {
			return null;
		}
		NSMessage reqMsg = NetSignAgentUtil.createMessage("RAWSignProcessor");
		reqMsg.setPlainText(tobe);
		reqMsg.setSignCertDN(bankcode);
		reqMsg.setApiPasswd(pwd);

		NSMessage optMsg = sendMsg(reqMsg);
		if (optMsg != null) {
			returnCode = optMsg.getResult();
			logString(new StringBuilder("rawSign{returnCode:").append(
                    returnCode).append("}").toString());
			if (returnCode >= 0) {
				return Base64.encode(optMsg.getCryptoText());
			}
		} else {
			logString("rawSign{connect to server failed}");
		}
		return null;
	}

	/**
	 * Converts with the configured NetSignAgentRes encoding, or the platform default when it is
	 * null or empty. An unsupported encoding prints the trace and returns null without touching
	 * returnCode; a null plain throws NullPointerException.
	 */
	public String RawSign(String plain, String bankcode) {
		byte[] tobe = null;
		if (NetSignAgentRes.getEncoding() == null
				|| "".equals(NetSignAgentRes.getEncoding())) {
			tobe = plain.getBytes();
		} else {
			try {
				tobe = plain.getBytes(NetSignAgentRes.getEncoding());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return rawSign(tobe, bankcode);
	}

	/**
	 * Null plain bytes, a null or empty signature, or a null or empty identifier return false
	 * without a server call, so returnCode 1 after false marks rejected input rather than a server
	 * answer.
	 */
	public boolean rawVerify(byte[] plain, String sign, String bankcode) {
		logString(new StringBuilder("rawVerify{origBytes:").append(plain)
                .append(";signedStr:").append(sign).append(";dn:").append(
                        bankcode).append("}").toString());
		resetReturnCode();
		if (plain == null || sign == null || "".equals(sign) || bankcode == null
				|| "".equals(bankcode)) {
			return false;
		}

		NSMessage reqMsg = NetSignAgentUtil
				.createMessage("PBCRAWVerifyProcessor");
		reqMsg.setCryptoText(Base64.decode(sign));
		reqMsg.setPlainText(plain);
		reqMsg.setSignCertDN(bankcode);

		NSMessageOpt optMsg = sendMsg(reqMsg);
		if (optMsg != null) {
			returnCode = optMsg.getResult();
			logString(new StringBuilder("rawVerify{returnCode:").append(
                    returnCode).append("}").toString());
			if (returnCode >= 0) {
				return true;
			}
		} else {
			logString("rawSign{connect to server failed}");
		}
		return false;
	}

	/**
	 * Same encoding rule as RawSign, returning false when the encoding is unsupported.
	 */
	public boolean RawVerify(String plain, String sign, String bankcode) {
		byte[] tobe = null;
		if (NetSignAgentRes.getEncoding() == null
				|| "".equals(NetSignAgentRes.getEncoding())) {
			tobe = plain.getBytes();
		} else {
			try {
				tobe = plain.getBytes(NetSignAgentRes.getEncoding());
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return rawVerify(tobe, sign, bankcode);
	}

	/**
	 * Same checks and result rule as rawVerify but a different server processor; its log lines
	 * reuse the rawVerify and rawSign labels.
	 */
	public boolean rawVerifySimple(byte[] plain, String sign, String bankcode) {
		logString(new StringBuilder("rawVerify{origBytes:").append(plain)
                .append(";signedStr:").append(sign).append(";dn:").append(
                        bankcode).append("}").toString());
		resetReturnCode();
		if (plain == null || sign == null || "".equals(sign) || bankcode == null
				|| "".equals(bankcode)) {
			return false;
		}

		NSMessage req = NetSignAgentUtil
				.createMessage("VerifyRawSignedValueProcessor");
		req.setCryptoText(Base64.decode(sign));
		req.setPlainText(plain);
		req.setSignCertDN(bankcode);

		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("rawVerify{returnCode:").append(
                    returnCode).append("}").toString());
			if (returnCode >= 0) {
				return true;
			}
		} else {
			logString("rawSign{connect to server failed}");
		}
		return false;
	}

	/**
	 * Same request shape and result rule as rawSign under the detached processor; detachedSign and
	 * DetachedSign both end here.
	 */
	private String dettachedSign(byte[] tobe, String bankcode) {
		logString(new StringBuilder("dettachedSign{origBytes:").append(tobe)
                .append(";dn:").append(bankcode).append("}").toString());
		resetReturnCode();
		if (tobe == null) {
			return null;
		}
		NSMessage reqMsg = NetSignAgentUtil
				.createMessage("DetachedSignProcessor");
		reqMsg.setPlainText(tobe);
		reqMsg.setSignCertDN(bankcode);
		reqMsg.setApiPasswd(pwd);

		NSMessage msgResp = sendMsg(reqMsg);
		if (msgResp != null) {
			returnCode = msgResp.getResult();
			logString(new StringBuilder("dettachedSign{returnCode:").append(
                    returnCode).append("}").toString());
			if (returnCode >= 0) {
				return Base64.encode(msgResp.getCryptoText());
			}
		} else {
			logString("dettachedSign{connect to server failed}");
		}
		return null;
	}

	public String detachedSign(byte[] tobe, String bankcode) {
		return dettachedSign(tobe, bankcode);
	}

	public String DetachedSign(String plain, String bankcode) {
		byte[] tobe = null;
		if (NetSignAgentRes.getEncoding() == null
				|| "".equals(NetSignAgentRes.getEncoding())) {
			tobe = plain.getBytes();
		} else {
			try {
				tobe = plain.getBytes(NetSignAgentRes.getEncoding());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return dettachedSign(tobe, bankcode);
	}

	/**
	 * The signature is Base64-decoded into the request. On success the response's certificate is
	 * wrapped without a null check here, so a reply lacking one yields a wrapper built from null.
	 */
	private GenericCertificate dettachedVerify(byte[] tobe, String sign) {
		logString(new StringBuilder("dettachedVerify{origBytes:").append(tobe)
                .append(";certStr:").append(sign).append("}").toString());
		resetReturnCode();
		if (tobe == null || sign == null || "".equals(sign)) {
			return null;
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("DetachedVerifyProcessor");
		req.setCryptoText(Base64.decode(sign));
		req.setPlainText(tobe);
		req.setTransCert(true);

		NSMessage msgResp = sendMsg(req);
		if (msgResp != null) {
			returnCode = msgResp.getResult();
			logString(new StringBuilder("dettachedVerify{returnCode:").append(
                    returnCode).append("}").toString());
			if (returnCode >= 0) {
				X509Certificate cert = msgResp.getCert();
				return new GenericCertificate(cert);
			}
		} else {
			logString("dettachedVerify{connect to server failed}");
		}
		return null;
	}

	public GenericCertificate detachedVerify(byte[] tobe,
			String sign) {
		return dettachedVerify(tobe, sign);
	}

	/**
	 * The second argument is passed on as the Base64 signature.
	 */
	public GenericCertificate detachedVerify(String plainText, String cert) {
		byte[] tobe = null;
		if (NetSignAgentRes.getEncoding() == null
				|| "".equals(NetSignAgentRes.getEncoding())) {
			tobe = plainText.getBytes();
		} else {
			try {
				tobe = plainText.getBytes(NetSignAgentRes.getEncoding());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return dettachedVerify(tobe, cert);
	}

	/**
	 * No input check runs here: tobe goes straight into the request and certStr is decoded as the
	 * Base64 signature.
	 */
	private GenericCertificate dettachedVerifySimple(byte[] tobe, String certStr) {
		logString(new StringBuilder("uploadCert{origBytes:").append(tobe)
                .append(";certStr:").append(certStr).append("}").toString());
		resetReturnCode();
		NSMessage reqMsg = NetSignAgentUtil
				.createMessage("VerifyDetachedSignedValueProcessor");

		reqMsg.setPlainText(tobe);
		reqMsg.setCryptoText(Base64.decode(certStr));
		reqMsg.setTransCert(true);
		NSMessage optMsg = sendMsg(reqMsg);
		if (optMsg == null) {
			logString("checkCertCRL{connect to server failed}");
			return null;
		}
		returnCode = optMsg.getResult();
		logString(new StringBuilder("dettachedVerifySimple{returnCode:")
                .append(returnCode).append("}").toString());
		if (returnCode < 0) {
			return null;
		}
		return new GenericCertificate(optMsg.getCert());
	}

	public GenericCertificate detachedVerifySimple(byte[] bytes, String certStr) {
		return dettachedVerifySimple(bytes, certStr);
	}

	/**
	 * Returns -1026 for a null cert, 1 when a certificate stored under the lookup key has
	 * identical signature bytes, 0 on upload success, and otherwise the negative server or send
	 * code. The lookup key is bankcode, or the subject DN when bankcode is null or empty, but the
	 * upload still sends bankcode unchanged.
	 */
	public int uploadCert(String bankcode, X509Certificate cert) {
		try {
			// The try keeps a failure while rendering the certificate from stopping the upload;
			// the fallback logs only bankcode.
			logString(new StringBuilder("uploadCert{bankcode:").append(
                    bankcode).append(";cert:").append(cert).append("}").toString());
		} catch (Exception e) {
			logString(new StringBuilder("uploadCert{bankcode:").append(
                    bankcode).append(")").toString());
		}
		resetReturnCode();
		if (cert == null) {
			return -1026;
		}
		String dn = (bankcode == null || "".equals(bankcode)) ? cert
				.getSubjectDN().getName() : bankcode;
		// This lookup resets and overwrites returnCode; a failed lookup returns null, so no match
		// is found and the upload goes ahead.
		GenericCertificate[] gcs = getGenericCertificate(dn);
		X509Certificate tmpcert;
		if (gcs != null) {
			for (int i = 0; i < gcs.length; i++) {
				tmpcert = gcs[i].getCert();
				if (Arrays.equals(tmpcert.getSignature(), cert.getSignature())) {
					return 1;
				}
			}
		}
		NSMessage reqMsg = NetSignAgentUtil
				.createMessage("UploadRAWCertProcessor");
		reqMsg.setCert(cert);
		reqMsg.setBankID(bankcode);
		reqMsg.setApiPasswd(pwd);

		NSMessage msgResp = sendMsg(reqMsg);
		if (msgResp != null) {
			returnCode = msgResp.getResult();
			logString(new StringBuilder("uploadCert{returnCode:").append(
                    returnCode).append("}").toString());
			if (returnCode >= 0) {
				return 0;
			}
			return returnCode;
		} else {
			logString("uploadCert{connect to server failed}");
			// returnCode here was set by sendMsg to the exception's error code or -9999.
			return returnCode;
		}
	}

	/**
	 * Sends one upload to every registered service via sendAll, without the API password and
	 * without resetting returnCode. Slot i holds service i's result, and a null reply leaves the
	 * int default 0.
	 */
	public int[] uploadCert2AllServices(String bankcode, X509Certificate cert) {
		try {
			logString(new StringBuilder("uploadCert{bankcode:").append(
                    bankcode).append(";cert:").append(cert).append("}").toString());
		} catch (Exception e) {
			logString(new StringBuilder("uploadCert{bankcode:").append(
                    bankcode).append(")").toString());
		}

		if (cert == null) {
			return null;
		}

		NSMessage reqMsg = NetSignAgentUtil
				.createMessage("UploadRAWCertProcessor");
		reqMsg.setCert(cert);
		reqMsg.setBankID(bankcode);

		NSMessageOpt[] optMsgs = cm.sendAll(reqMsg);
		int[] ids = new int[optMsgs.length];
		for (int i = 0; i < ids.length; i++) {
			if (optMsgs[i] != null) {
				ids[i] = optMsgs[i].getResult();
			}
		}
		return ids;
	}

	/**
	 * True for any non-negative result. False for a negative result or a send failure; returnCode
	 * tells these two cases apart.
	 */
	public boolean checkCertChain(String key) {
		logString(new StringBuilder("checkCertChain{certdn:").append(key)
                .append("}").toString());
		resetReturnCode();
		NSMessage reqMsg = NetSignAgentUtil
				.createMessage("VerifyCertChainProcessor");
		reqMsg.setSignCertDN(key);

		NSMessageOpt msgResp = sendMsg(reqMsg);
		if (msgResp == null) {
			logString("checkCertChain{connect to server failed}");
			return false;
		}
		returnCode = msgResp.getResult();
		logString(new StringBuilder("checkCertChain{returnCode:").append(
                returnCode).append("}").toString());
		if (returnCode < 0) {
			return false;
		}
		return true;
	}

	/**
	 * Same result rule as checkCertChain, using the revocation processor.
	 */
	public boolean checkCertCRL(String key) {
		logString(new StringBuilder("checkCertCRL{certdn:").append(key)
                .append("}").toString());
		resetReturnCode();
		NSMessage reqMsg = NetSignAgentUtil
				.createMessage("IsCertRevokedProcessor");
		reqMsg.setSignCertDN(key);

		NSMessage msgResp = sendMsg(reqMsg);
		if (msgResp == null) {
			logString("checkCertCRL{connect to server failed}");
			return false;
		}
		returnCode = msgResp.getResult();
		logString(new StringBuilder("checkCertCRL{returnCode:").append(
                returnCode).append("}").toString());
		if (returnCode < 0) {
			return false;
		}
		return true;
	}

	/**
	 * A non-negative result maps to 0 and each listed negative code to 1, 2, 3 or 4; any other
	 * code passes through, so -100125 gives 3 and -100999 gives itself. returnCode keeps the raw
	 * server value, and a send failure returns the code sendMsg recorded.
	 */
	public int verifyCert(String key) {
		logString(new StringBuilder("verifyCert{dn:").append(key).append("}")
                .toString());
		resetReturnCode();
		NSMessage reqMsg = NetSignAgentUtil
				.createMessage("VerifyCertProcessor");
		reqMsg.setSignCertDN(key);

		NSMessage msgResp = sendMsg(reqMsg);
		if (msgResp != null) {
			returnCode = msgResp.getResult();
			logString(new StringBuilder("verifyCert{returnCode:").append(
                    returnCode).append("}").toString());
			if (returnCode >= 0) {
				return 0;
			}
			switch (returnCode) {
			case -100280:
				return 4;
			case -100224:
				return 4;
			case -100126:
				return 3;
			case -100125:
				return 3;
			case -100124:
				return 2;
			case -100108:
				return 3;
			case -100106:
				return 1;
			case -100105:
				return 2;
			default:
				return returnCode;
			}
		}
		logString(new StringBuilder(
                "verifyCert{connect to server failed ").append(returnCode)
                .append(" }").toString());
		return returnCode;
	}

	/**
	 * True on a non-negative result; the request carries the identifier and the API password.
	 */
	public boolean deleteCert(String bankcode) {
		logString(new StringBuilder("deleteCert{dn:").append(bankcode).append(
                "}").toString());
		resetReturnCode();
		NSMessage reqMsg = NetSignAgentUtil
				.createMessage("DeleteRAWCertProcessor");
		reqMsg.setSignCertDN(bankcode);
		reqMsg.setAPIPasswd(pwd);

		NSMessage msgResp = sendMsg(reqMsg);
		if (msgResp != null) {
			returnCode = msgResp.getResult();
			logString(new StringBuilder("deleteCert{returnCode:").append(
                    returnCode).append("}").toString());
			if (returnCode >= 0) {
				return true;
			}
		} else {
			logString("deleteCert{connect to server failed}");
		}
		return false;
	}

	/**
	 * Same as deleteCert(String) but also sends the given certificate in the request.
	 */
	public boolean deleteCert(String bankcode, X509Certificate x509) {
		logString(new StringBuilder("deleteCert{dn:").append(bankcode).append(
                "}").toString());
		resetReturnCode();
		NSMessage reqMsg = NetSignAgentUtil
				.createMessage("DeleteRAWCertProcessor");
		reqMsg.setSignCertDN(bankcode);
		reqMsg.setCert(x509);
		reqMsg.setAPIPasswd(pwd);

		NSMessage msgResp = sendMsg(reqMsg);
		if (msgResp != null) {
			returnCode = msgResp.getResult();
			logString(new StringBuilder("deleteCert{returnCode:").append(
                    returnCode).append("}").toString());
			if (returnCode >= 0) {
				return true;
			}
		} else {
			logString("deleteCert{connect to server failed}");
		}
		return false;
	}

	/**
	 * Broadcast delete without the API password or a returnCode reset; a null reply leaves 0 in
	 * its slot.
	 */
	public int[] deleteCertFromAllServices(String bankcode) {
		logString(new StringBuilder("deleteCertFromAllServices{dn:").append(
                bankcode).append("}").toString());

		NSMessage reqMsg = NetSignAgentUtil
				.createMessage("DeleteRAWCertProcessor");
		reqMsg.setSignCertDN(bankcode);

		NSMessageOpt[] optMsgs = cm.sendAll(reqMsg);
		int[] ids = new int[optMsgs.length];
		for (int i = 0; i < ids.length; i++) {
			if (optMsgs[i] != null) {
				ids[i] = optMsgs[i].getResult();
			}
		}
		return ids;
	}

	/**
	 * Same broadcast as above, also carrying the certificate.
	 */
	public int[] deleteCertFromAllServices(String bankcode, X509Certificate x509) {
		logString(new StringBuilder("deleteCertFromAllServices{dn:").append(
                bankcode).append("}").toString());

		NSMessage reqMsg = NetSignAgentUtil
				.createMessage("DeleteRAWCertProcessor");
		reqMsg.setSignCertDN(bankcode);
		reqMsg.setCert(x509);

		NSMessageOpt[] optMsgs = cm.sendAll(reqMsg);
		int[] ids = new int[optMsgs.length];
		for (int i = 0; i < ids.length; i++) {
			if (optMsgs[i] != null) {
				ids[i] = optMsgs[i].getResult();
			}
		}
		return ids;
	}

	/**
	 * Every single-service operation sends through here and reads null as a connection failure.
	 * The failure code goes into returnCode and the stack trace to standard output, even when
	 * isDebug is false.
	 */
	private NSMessageOpt sendMsg(NSMessage msg) {
		try {

			return cm.sendMessageUsingLongConnection(msg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			e.printStackTrace(System.out);
		} catch (Exception e) {
			returnCode = -9999;
			e.printStackTrace(System.out);

		}
		return null;
	}

}
