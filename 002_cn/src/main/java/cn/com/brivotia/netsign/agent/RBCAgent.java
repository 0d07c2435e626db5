/*
 * Client for a remote signing server: it registers one or more servers, then turns each signing,
 * verification and certificate-management call into an NSMessage named after a server-side
 * processor. It sends that message through a CommunitorManager and maps the reply to a return
 * value. Connect or openSignServer must run first; each server is probed with a short-lived socket
 * and, if reachable, added to the manager as an NSPSService carrying its address, timeout and SHA1
 * password digest. Most calls reset returnCode to 1, send through sendMsg and store the server's
 * result, so getReturnCode tells why a call returned null or false. String overloads encode text
 * with the shared encoding before delegating to the byte[] versions.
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

	/**
	 * Also settable through isDebug(boolean); while false, logString and logException print
	 * nothing.
	 */
	public boolean isDebug = false;

	/**
	 * Shared by every instance: each timestamp reuses this one Date and formatter instead of
	 * creating new ones.
	 */
	private static Date now = null;
	private static SimpleDateFormat format = null;
	static {
		now = new Date();
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * SHA1 digest of the password of the server opened last; rawSign, dettachedSign, uploadCert
	 * and both deleteCert overloads send it as the API password.
	 */
	private byte[] pwd;

	/**
	 * Address of the server opened last; openConnection reads these to build both the probe socket
	 * and the NSPSService.
	 */
	private String ip;
	private int port;
	/**
	 * Only the reachability probe from openConnection; it is closed before openConnection returns,
	 * and all message traffic goes through cm.
	 */
	private Socket connection;
	/**
	 * Milliseconds, used as both connect and read timeout of the probe and handed to each
	 * NSPSService when it is opened, so setTimeout must run before Connect to reach those
	 * services.
	 */
	private int timeout = 60000;
	/**
	 * 1 after resetReturnCode; afterwards it holds the server's result, an error code stored by
	 * sendMsg, or -1002 when a probe failed.
	 */
	private int returnCode = 1;

	/**
	 * Holds every registered service; the per-call sends, sendAll and closeCommunitor all go
	 * through it.
	 */
	private CommunitorManager cm = null;

	private void resetReturnCode() {
		returnCode = 1;
	}

	/**
	 * Class-level setting kept in NetSignAgentRes, so it applies to every instance rather than
	 * only this one.
	 */
	public void setOrderdn(int orderdn) {
		NetSignAgentRes.setOrderDN(orderdn);
	}

	/**
	 * Also class-level: the String overloads below read this encoding when turning text into
	 * bytes.
	 */
	public void setEncoding(String encoding) {
		NetSignAgentRes.setEncoding(encoding);
	}

	public RBCAgent() {
		this.cm = new CommunitorManager(false);
	}

	public void isDebug(boolean isDebug2) {
		this.isDebug = isDebug2;
	}

	/**
	 * 设置与SignServer通讯时 等待NetSign返回结果的timeout时间，默认为60秒
	 * 
	 * @param l
	 *            等待时间（毫秒）
	 */
	public void setTimeout(int l) {
		timeout = l;
	}

	/**
	 * 选择连接方式
	 * 
	 * @param connectionMode
	 *            1：短连接（非持久连接，发送一条信息关闭此连接），2：长连接（持久连接，发送信息时若连接已关闭则打开此连接）
	 */
	public static void setConnectionMode(int connectionMode) {
		NetSignAgentRes.setConnectionMode(connectionMode);
	}

	/**
	 * 是否自动尝试连接关闭掉的netsign服务
	 * 
	 * @param isAutoTestServices
	 *            是否自动测试 true：自动测试连接关闭掉的netsign服务，false：不自动测试
	 */
	public static void setIsAutoTestServices(boolean isAutoTestServices) {
		NetSignAgentRes.setAutoTest(isAutoTestServices);
	}

	/**
	 * 设置多长时间检测一次已经无法连接上的SIGN SERVER
	 * 
	 * @param testInterval
	 *            毫秒
	 */
	public static void setServiceTestInterval(long testInterval) {
		NetSignAgentRes.setTestInterval(testInterval);
	}

	// returnCodeItem begin
	public int getReturnCode() {
		return returnCode;
	}

	// returnCodeItem end

	// "interface" level public functions

	// basic begin
	public void logString(String s) {
		if (!isDebug) {
			return;
		}
		// The shared Date is moved to the current time before formatting, so each log header shows
		// when it was printed.
		now.setTime(System.currentTimeMillis());
		String stringtime = format.format(now);

		StringBuffer buf = new StringBuffer();
		buf.append("---------------NetSign(").append(stringtime).append(")----------------\n");
		buf.append(s).append("\n");
		buf.append("----------------------------------------------------------\n");

		System.out.print(buf.toString());
	}

	public void logException(Throwable exp) {
		if (!isDebug) {
			return;
		}
		now.setTime(System.currentTimeMillis());
		String stringtime = format.format(now);

		System.out.println("---------------NetSign(" + stringtime + ")----------------");
		System.out.println("An Exception catched:" + exp.toString());
		System.out.println("Full stacktrace as below:");
		exp.printStackTrace(System.out);
		System.out.flush();
		System.out.println("----------------------------------------------------------");
	}

	// basic end

	// main begin
	/**
	 * 连接到签名服务器
	 * 
	 * @param serverIP
	 * @param serverPort
	 * @param passwd
	 */
	public void Connect(String serverIP, String serverPort, String passwd) {
		// Comma-separated lists pair up by position, e.g. IPs "a,b", ports "1,2" and passwords
		// "p,q" open a:1 with p, then b:2 with q. The port and password lists need at least as
		// many entries as the IP list, and each port must parse as an int, or an unchecked
		// exception escapes. The boolean from openSignServer is dropped, so a failing server is
		// simply not registered.
		if (serverIP.indexOf(",") < 0) {
			openSignServer(serverIP, Integer.parseInt(serverPort), passwd);
		} else {
			String[] serverIPs = serverIP.split(",");
			String[] serverPorts = serverPort.split(",");
			String[] passwords = passwd.split(",");
			for (int i = 0, length = serverIPs.length; i < length; i++) {
				openSignServer(serverIPs[i], Integer.parseInt(serverPorts[i]), passwords[i]);
			}
		}
	}

	/**
	 * 连接到签名服务器
	 * 
	 * @param serverIP
	 * @param serverPort
	 * @param passwd
	 * @return
	 */
	public boolean openSignServer(String serverIP, int serverPort, String passwd) {
		logString("openSignServer{ip:" + serverIP + ";port:" + serverPort + "}");
		// ip, port and pwd are overwritten on every call, so after Connect with several servers
		// they describe the last one.
		ip = serverIP;
		port = serverPort;

		try {
			// The password becomes a 20-byte SHA1 digest of its GBK bytes; a null password or a
			// missing algorithm or charset is caught and returns false before any connection
			// attempt.
			MessageDigest md = MessageDigest.getInstance("SHA1");
			pwd = md.digest(passwd.getBytes("GBK"));
		} catch (Exception exp) {
			logException(exp);
			return false;
		}

		return openConnection();
	}

	private boolean openConnection() {
		resetReturnCode();
		logString("openConnection{}");
		try {
			// The socket only tests that ip:port accepts a connection within timeout; any failure,
			// including one from getOutputStream, sets returnCode to -1002 and skips registration.
			InetSocketAddress sokaddr = new InetSocketAddress(ip, port);
			connection = new Socket();

			connection.connect(sokaddr, this.timeout);
			connection.setTcpNoDelay(true);
			connection.setSoTimeout(timeout);
			connection.setSoLinger(true, 0);

			connection.getOutputStream();
		} catch (Exception exp) {
			returnCode = -1002;
			logException(exp);
			return false;
		} finally {
			// Closing in finally covers both paths, so no probe socket stays open; success is
			// recorded only by the addService call below.
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}

		// The service is built from the current field values, which is why timeout and the
		// password digest must be set before this point.
		NSPSService s = new NSPSService();
		s.setIp(ip);
		s.setPort(port);
		s.setTimeout(timeout);
		s.setApiPasswd(pwd);

		cm.addService(s);

		return true;
	}

	/**
	 * 关闭签名服务器连接
	 */
	public void Disconnect() {
		closeSignServer();
	}

	/**
	 * 关闭到签名服务器的连接
	 * 
	 * @return
	 */
	public boolean closeSignServer() {
		// The probe socket was already closed by openConnection, and closing a closed Socket has
		// no further effect; the real shutdown is cm.closeCommunitor. The method returns true in
		// every case.
		resetReturnCode();
		logString("closeSignServer{}");
		try {
			if (connection != null)
				connection.close();
		} catch (Exception ex) {
		}

		cm.closeCommunitor();
		return true;
	}

	// main end

	// genericcertificate begin
	/**
	 * 获取用户certDN对应的证书
	 * 
	 * @param certDN
	 * @return
	 */
	public GenericCertificate[] getGenericCertificate(String certDN) {
		logString("getGenericCertificate{bankcode:" + certDN + "}");
		resetReturnCode();
		NSMessage req = NetSignAgentUtil.createMessage("DownloadRAWCertProcessor");
		req.setSignCertDN(certDN);

		// A null reply means sendMsg already stored the transport error code. A one-element array
		// comes back only for a non-negative result that includes a certificate; every other path
		// returns null.
		NSMessageOpt result = sendMsg(req);
		if (result != null) {
			returnCode = result.getResult();
			logString("getGenericCertificate{returncode:" + returnCode + "}");
			if (returnCode >= 0) {
				X509Certificate cert = result.getCert();
				if (cert != null) {
					return new GenericCertificate[] { new GenericCertificate(cert) };
				} else {
					logString("getGenericCertificate{no certificate found}");
					return null;
				}
			}
		} else {
			logString("getGenericCertificate{connect to server failed}");
			return null;
		}
		// Reached when the server result is negative.
		return null;
	}

	/**
	 * 判断证书certDN（序列号_DN）是否存在于netsign server
	 * 
	 * @param certDN
	 * @return 1:存在，0:不存在
	 */
	public int IsCertExist(String certDN) {
		// Returns 1 when the lookup found a certificate, 0 for the two result codes below, and
		// otherwise whatever returnCode holds; e.g. a server result of -100205 gives 0, while a
		// sendMsg error is passed through as its code.
		GenericCertificate[] gc = getGenericCertificate(certDN);
		if (gc != null) {
			return 1;
		} else if (returnCode == -100205 || returnCode == -100224)	{// 认证服务器中无此证书
			return 0;
		} else {
			return returnCode;
		}
	}

	/**
	 * 获取netsign server上所有证书，
	 * 
	 * @return 返回一个GenericCertificate[]组成的map，该map的key为bankcode
	 */
	public Map getGenericCertificate() {
		logString("getGenericCertificate{}");
		resetReturnCode();
		// The server answers with all certificate names in one '|'-joined string, and each name
		// costs one more request: "A|B" yields two downloads and up to two map entries keyed by
		// bankcode, where a later certificate with the same bankcode replaces the earlier one. A
		// failed or empty list returns null rather than an empty map.
		Map map = new HashMap();
		NSMessage req = NetSignAgentUtil.createMessage("GetRAWCertListProcessor");
		req.setSignCertDN("all");
		NSMessageOpt result = sendMsg(req);
		if (result != null) {
			returnCode = result.getResult();
			logString("getGenericCertificate.getCertDNList{returncode:" + returnCode + "}");
			if (returnCode >= 0) {
				String cert = result.getSignCertDN();
				if (cert == null || cert.equals("")) {
					logString("getGenericCertificate.getCertDNList{no cert found}");
					return null;
				}
				String[] pieces = cert.split("\\|"); // 序列号_DN，进行分割，因为严格而用“\\|”
				for (int i = 0, length = pieces.length; i < length; i++) {
					// Each lookup resets and overwrites returnCode, so after the loop it reflects
					// the last certificate fetched, not the list request; names that fail to
					// download are left out without notice.
					GenericCertificate[] gc_s = getGenericCertificate(pieces[i]);
					if (gc_s != null)
						map.put(gc_s[0].getBankcode(), gc_s);
				}
			} else {
				return null;
			}
		} else {
			logString("getGenericCertificate.getCertDNList{connect to server failed}");
			return null;
		}
		return map;
	}

	// genericcertificate end

	// sign begin
	/**
	 * 使用pin对应的用户证书来对plain进行签名
	 * 
	 * @param plain
	 *            待签名数据
	 * @param pin
	 *            用于签名数据的用户证书
	 * @return
	 */
	public String rawSign(byte[] plain, String pin) {
		// Concatenating a byte[] logs its identity string, not its contents. A null plain returns
		// null without a request, leaving returnCode at 1.
		logString("rawSign{origBytes:" + plain + ";dn:" + pin + "}");
		resetReturnCode();
		if (plain == null) {
			return null;
		}

		NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
		req.setPlainText(plain);
		req.setSignCertDN(pin);
		req.setApiPasswd(pwd);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("rawSign{returnCode:" + returnCode + "}");
			if (returnCode >= 0) {
				byte[] signed = res.getCryptoText();
				// The signature bytes are returned as Base64 text; rawVerify expects that same
				// text and decodes it.
				return Base64.encode(signed);
			}
			return null;
		} else {
			logString("rawSign{connect to server failed}");
			return null;
		}
	}

	/**
	 * 使用pin对应的用户证书来对plain进行签名
	 * 
	 * @param plain
	 *            待签名数据
	 * @param pin
	 *            用于签名数据的用户证书
	 * @return
	 */
	public String RawSign(String plain, String pin) {
		// With no encoding set (null or empty) the platform default charset is used; an unknown
		// encoding prints a stack trace and returns null without calling rawSign, so returnCode
		// keeps the previous call's value.
		byte[] b = null;
		if (NetSignAgentRes.getEncoding() == null || "".equals(NetSignAgentRes.getEncoding())) {
			b = plain.getBytes();
		} else {
			try {
				b = plain.getBytes(NetSignAgentRes.getEncoding());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return rawSign(b, pin);
	}

	/**
	 * 验证对plain经由pin用户签名后获得的签名串signed
	 * 
	 * @param plain
	 *            原文
	 * @param signed
	 *            签名值
	 * @param pin
	 *            signed对应的用户证书
	 * @return
	 */
	public boolean rawVerify(byte[] plain, String signed, String pin) {
		logString("rawVerify{origBytes:" + plain + ";signedStr:" + signed + ";dn:" + pin + "}");
		resetReturnCode();
		// A missing or empty argument returns false without a request while returnCode stays at 1,
		// which lets a caller tell it apart from a server rejection that leaves a negative code.
		if (plain == null || signed == null || "".equals(signed) || pin == null || "".equals(pin))	{
			return false;
		}

		NSMessage req = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");
		req.setCryptoText(Base64.decode(signed));
		req.setPlainText(plain);
		req.setSignCertDN(pin);

		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("rawVerify{returnCode:" + returnCode + "}");
			// Any non-negative result counts as a valid signature.
			if (returnCode >= 0) {
				return true;
			}
			return false;
		} else {
			logString("rawSign{connect to server failed}");
			return false;
		}
	}

	/**
	 * 验证对plain经由pin用户签名后获得的签名串signed
	 * 
	 * @param plain
	 *            原文
	 * @param signed
	 *            签名值
	 * @param pin
	 *            signed对应的用户证书
	 * @return
	 */
	public boolean RawVerify(String plain, String signed, String pin) {
		// Same encoding rule as RawSign; an unknown encoding returns false and no request is made.
		byte[] b = null;
		if (NetSignAgentRes.getEncoding() == null || "".equals(NetSignAgentRes.getEncoding())) {
			b = plain.getBytes();
		} else {
			try {
				b = plain.getBytes(NetSignAgentRes.getEncoding());
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return rawVerify(b, signed, pin);
	}

	/**
	 * Same guards and result rule as rawVerify but a different server processor; it reuses
	 * rawVerify's log labels, so debug output cannot tell the two apart.
	 */
	public boolean rawVerifySimple(byte[] plain, String signed, String pin) {
		logString("rawVerify{origBytes:" + plain + ";signedStr:" + signed + ";dn:" + pin + "}");
		resetReturnCode();
		if (plain == null || signed == null || "".equals(signed) || pin == null || "".equals(pin))	{
			return false;
		}

		NSMessage req = NetSignAgentUtil.createMessage("VerifyRawSignedValueProcessor");
		req.setCryptoText(Base64.decode(signed));
		req.setPlainText(plain);
		req.setSignCertDN(pin);
		NSMessage res = sendMsg(req);

		if (res != null) {
			returnCode = res.getResult();
			logString("rawVerify{returnCode:" + returnCode + "}");
			if (returnCode >= 0) {
				return true;
			}
			return false;
		} else {
			logString("rawSign{connect to server failed}");
			return false;
		}
	}

	/**
	 * 使用pin对应的用户证书来对plain进行签名
	 * 
	 * @param plain
	 *            待签名数据
	 * @param pin
	 *            用于签名数据的用户证书
	 * @return
	 */
	private String dettachedSign(byte[] plain, String pin) {
		logString("dettachedSign{origBytes:" + plain + ";dn:" + pin + "}");
		resetReturnCode();
		if (plain == null) {
			return null;
		}
		// Same request as rawSign apart from the processor name; the returned bytes again come
		// back as Base64.
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
		req.setPlainText(plain);
		req.setSignCertDN(pin);
		req.setApiPasswd(pwd);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("dettachedSign{returnCode:" + returnCode + "}");
			if (returnCode >= 0) {
				return Base64.encode(res.getCryptoText());
			}

			return null;
		} else {
			logString("dettachedSign{connect to server failed}");
			return null;
		}
	}

	/**
	 * Public name for dettachedSign; the two behave the same.
	 */
	public String detachedSign(byte[] plain, String pin) {
		return dettachedSign(plain, pin);
	}

	/**
	 * 使用pin对应的用户证书来对plain进行签名
	 * 
	 * @param plain
	 *            待签名数据
	 * @param pin
	 *            用于签名数据的用户证书
	 * @return
	 */
	public String DetachedSign(String plain, String pin) {
		// Same encoding rule as RawSign before delegating to dettachedSign.
		byte[] b = null;
		if (NetSignAgentRes.getEncoding() == null || "".equals(NetSignAgentRes.getEncoding())) {
			b = plain.getBytes();
		} else {
			try {
				b = plain.getBytes(NetSignAgentRes.getEncoding());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return dettachedSign(b, pin);
	}

	/**
	 * 验证plain经由pin用户签名后获得的签名串signed.<br>
	 * 该接口会将签名者证书传递回来，供调用方获取签名者证书使用
	 * 
	 * @param plain
	 * @param signed
	 * @return
	 */
	private GenericCertificate dettachedVerify(byte[] plain, String signed) {
		logString("dettachedVerify{origBytes:" + plain + ";certStr:" + signed + "}");
		resetReturnCode();
		if (plain == null || signed == null || "".equals(signed)) {
			return null;
		}

		// Unlike rawVerify no certificate name is sent; setTransCert(true) asks for the signer
		// certificate in the reply, which is wrapped in a GenericCertificate on success.
		NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
		req.setCryptoText(Base64.decode(signed));
		req.setPlainText(plain);
		req.setTransCert(true);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("dettachedVerify{returnCode:" + returnCode + "}");
			if (returnCode >= 0) {
				X509Certificate cert = res.getCert();
				return new GenericCertificate(cert);
			}
			return null;
		} else {
			logString("dettachedVerify{connect to server failed}");
			return null;
		}
	}

	/**
	 * 验证plain经由pin用户签名后获得的签名串signed.<br>
	 * 该接口会将签名者证书传递回来，供调用方自己使用<br>
	 *
	 * @param plain
	 * @param signed
	 * @return
	 */
	public GenericCertificate detachedVerify(byte[] plain, String signed) {
		return dettachedVerify(plain, signed);
	}

	/**
	 * 验证plain经由pin用户签名后获得的签名串signed.<br>
	 * 该接口会将签名者证书传递回来，供调用方自己使用<br>
	 * 
	 * @param plain
	 * @param signed
	 * @return
	 */
	public GenericCertificate detachedVerify(String plain, String signed) {
		// Same encoding rule as RawSign; an unknown encoding returns null.
		byte[] b = null;
		if (NetSignAgentRes.getEncoding() == null || "".equals(NetSignAgentRes.getEncoding())) {
			b = plain.getBytes();
		} else {
			try {
				b = plain.getBytes(NetSignAgentRes.getEncoding());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return dettachedVerify(b, signed);
	}

	/**
	 * simple方式的dettachedVerify
	 * 
	 * @param plain
	 * @param signed
	 * @return
	 */
	private GenericCertificate dettachedVerifySimple(byte[] plain, String signed) {
		// Unlike dettachedVerify there is no argument check, so plain and signed go into the
		// request as given; the log labels reuse other methods' names.
		logString("uploadCert{origBytes:" + plain + ";certStr:" + signed + "}");
		resetReturnCode();
		NSMessage req = NetSignAgentUtil.createMessage("VerifyDetachedSignedValueProcessor");
		req.setPlainText(plain);
		req.setCryptoText(Base64.decode(signed));
		req.setTransCert(true);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("checkCertCRL{connect to server failed}");
			return null;
		}

		returnCode = res.getResult();
		logString("dettachedVerifySimple{returnCode:" + returnCode + "}");
		if (returnCode < 0) {
			return null;
		}
		return new GenericCertificate(res.getCert());
	}

	public GenericCertificate detachedVerifySimple(byte[] plain, String signed) {
		return dettachedVerifySimple(plain, signed);
	}

	// sign end

	// ca processor begin
	/**
	 * 上传bankcode对应的用户证书cert到netsign server
	 * 
	 * @param bankcode
	 * @param cert
	 * @return
	 */
	public int uploadCert(String bankcode, X509Certificate cert) {
		// The certificate's own text is logged; if building that text throws, only the bankcode is
		// logged.
		try {
			logString("uploadCert{bankcode:" + bankcode + ";cert:" + cert + "}");
		} catch (Exception e) {
			logString("uploadCert{bankcode:" + bankcode + ")");
		}
		resetReturnCode();
		// A null certificate gives -1026 without any request.
		if (cert == null) {
			return -1026;
		}

		// Results: 1 when an identical certificate is already stored, 0 after a successful upload,
		// otherwise the error code. A null or empty bankcode falls back to the subject DN for the
		// lookup only; the upload still sends the original bankcode.
		String searchCode = bankcode;
		if (searchCode == null || "".equals(searchCode)) {
			searchCode = cert.getSubjectDN().getName();
		}
		GenericCertificate[] certs = getGenericCertificate(searchCode);
		if (certs != null) {
			X509Certificate tmp;
			for (int i = 0; i < certs.length; i++) {
				tmp = certs[i].getCert();
				// Certificates count as identical when their signature bytes match exactly; the
				// lookup itself has reset returnCode and stored its own result.
				if (Arrays.equals(tmp.getSignature(), cert.getSignature())) {
					// cert already in netsign
					return 1;
				}
			}
		}

		NSMessage req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
		req.setCert(cert);
		req.setBankID(bankcode);
		req.setApiPasswd(pwd);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("uploadCert{returnCode:" + returnCode + "}");
			// Any non-negative server result maps to 0: result 3 returns 0, result -5 returns -5.
			if (returnCode >= 0) {
				return 0;
			}
			return returnCode;
		} else {
			logString("uploadCert{connect to server failed}");
			// Returns whatever returnCode holds, normally the code sendMsg stored.
			return returnCode;
		}
	}
	
	/**
	 * 上传bankcode对应的用户证书cert到所有netsign server
	 * 
	 * @param bankcode
	 * @param cert
	 * 
	 * @return 各服务器的上传结果，若返回对象为null则表示参数错误
	 */
	public int[] uploadCert2AllServices(String bankcode, X509Certificate cert) {
		try {
			logString("uploadCert{bankcode:" + bankcode + ";cert:" + cert + "}");
		} catch (Exception e) {
			logString("uploadCert{bankcode:" + bankcode + ")");
		}
		// Unlike uploadCert there is no duplicate check, no password digest and no reset of
		// returnCode.
		if (cert == null) {
			return null;
		}

		NSMessage req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
		req.setCert(cert);
		req.setBankID(bankcode);

		// results has one slot per element sendAll returns; a null reply leaves the int default 0,
		// so 0 can mean either a result of 0 or no reply.
		NSMessageOpt[] resps = cm.sendAll(req);
		int[] results = new int[resps.length];
		for (int i = 0; i < results.length; i++) {
			if (resps[i] != null) {
				results[i] = (resps[i]).getResult();
			}
		}

		return results;
	}

	/**
	 * 校验certDN对应的证书信任链
	 * 
	 * @param certDN
	 * @return
	 */
	public boolean checkCertChain(String certDN) {
		logString("checkCertChain{certdn:" + certDN + "}");
		resetReturnCode();
		NSMessage req = NetSignAgentUtil.createMessage("VerifyCertChainProcessor");
		req.setSignCertDN(certDN);

		// false covers both a transport failure and a negative result; getReturnCode tells them
		// apart.
		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			logString("checkCertChain{connect to server failed}");
			return false;
		}

		returnCode = res.getResult();
		logString("checkCertChain{returnCode:" + returnCode + "}");

		if (returnCode < 0) {
			return false;
		}
		return true;
	}

	/**
	 * 检查certDN对应的证书是否已吊销
	 * 
	 * @param certDN
	 * @return
	 */
	public boolean checkCertCRL(String certDN) {
		logString("checkCertCRL{certdn:" + certDN + "}");
		resetReturnCode();
		NSMessage req = NetSignAgentUtil.createMessage("IsCertRevokedProcessor");
		req.setSignCertDN(certDN);

		// true only means the server returned a non-negative result; as in checkCertChain, false
		// also covers a failed send.
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("checkCertCRL{connect to server failed}");
			return false;
		}

		returnCode = res.getResult();
		logString("checkCertCRL{returnCode:" + returnCode + "}");

		if (returnCode < 0)
			return false;

		return true;
	}

	/**
	 * 用netsign server 对certDN对应的证书进行有效性检验，包括CRL的验证 比如进行了本地校验，也需要调用netsign
	 * server进行吊销服务检查，则需要调用该接口实现
	 * 
	 * @param certDN
	 *            netsign server中的证书主题
	 * @return 0,成功;1,证书不可信，在ROOT列表中未找到;2,证书服务器中未找到;3,证书过期或不可用;4,证书已吊销
	 */
	public int verifyCert(String certDN) {
		logString("verifyCert{dn:" + certDN + "}");
		resetReturnCode();

		NSMessage req = NetSignAgentUtil.createMessage("VerifyCertProcessor");
		req.setSignCertDN(certDN);

		NSMessage res = sendMsg(req);

		if (res != null) {
			returnCode = res.getResult();
			logString("verifyCert{returnCode:" + returnCode + "}");
			if (returnCode >= 0) {
				return 0;
			}

			// Known negative codes map to the documented 0..4 values, e.g. -100124 becomes 2,
			// while -100280 and -100224 both become 4. Unlisted codes such as -9999 from sendMsg
			// are returned unchanged, so any negative value is an error outside that range.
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
				break;
			}
			return returnCode;
		} else {
			// On a failed send the code stored by sendMsg is returned.
			logString("verifyCert{connect to server failed " + returnCode + " }");
			return returnCode;
		}
	}

	/**
	 * 从netsign server删除certDN对应的证书
	 * 
	 * @param certDN
	 * @return
	 */
	public boolean deleteCert(String certDN) {
		logString("deleteCert{dn:" + certDN + "}");
		resetReturnCode();

		NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
		req.setSignCertDN(certDN);
		// The password digest goes with the request; true only for a non-negative result.
		req.setAPIPasswd(pwd);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("deleteCert{returnCode:" + returnCode + "}");
			if (returnCode >= 0) {
				return true;
			}

			return false;
		} else {
			logString("deleteCert{connect to server failed}");
			return false;
		}
	}

	/**
	 * 从netsign server删除certDN及x509对应的证书
	 * 
	 * @param certDN
	 * @param x509
	 * @return
	 */
	public boolean deleteCert(String certDN, X509Certificate x509) {
		logString("deleteCert{dn:" + certDN + "}");
		resetReturnCode();

		NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
		req.setSignCertDN(certDN);
		// Same as deleteCert(String) but the certificate goes in the request alongside the DN.
		req.setCert(x509);
		req.setAPIPasswd(pwd);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("deleteCert{returnCode:" + returnCode + "}");
			if (returnCode >= 0) {
				return true;
			}

			return false;
		} else {
			logString("deleteCert{connect to server failed}");
			return false;
		}
	}

	/**
	 * 从所有netsign server删除certDN对应的证书
	 * 
	 * @param certDN
	 * 
	 * @return 各服务器的删除结果，若返回值中有负数，则表示相应server上删除失败
	 */
	public int[] deleteCertFromAllServices(String certDN) {
		logString("deleteCertFromAllServices{dn:" + certDN + "}");

		NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
		req.setSignCertDN(certDN);

		// Sent to every service through sendAll; returnCode is neither reset nor updated, so
		// getReturnCode afterwards describes an earlier call. A null reply leaves 0 in its slot.
		NSMessageOpt[] resps = cm.sendAll(req);
		int[] results = new int[resps.length];
		for (int i = 0; i < results.length; i++) {
			if (resps[i] != null) {
				results[i] = (resps[i]).getResult();
			}

		}

		return results;
	}

	/**
	 * 从所有netsign server删除certDN及x509对应的证书
	 * 
	 * @param certDN
	 * @param x509
	 * @return
	 */
	public int[] deleteCertFromAllServices(String certDN, X509Certificate x509) {
		logString("deleteCertFromAllServices{dn:" + certDN + "}");

		// Same as the one-argument form, with the certificate added to the request.
		NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
		req.setSignCertDN(certDN);
		req.setCert(x509);

		NSMessageOpt[] resps = cm.sendAll(req);
		int[] results = new int[resps.length];
		for (int i = 0; i < results.length; i++) {
			if (resps[i] != null) {
				results[i] = (resps[i]).getResult();
			}

		}

		return results;
	}

	// ca processor end

	// private methods begin
	private NSMessageOpt sendMsg(NSMessage req) {
		// Single send path for all per-call requests: exceptions become returnCode (the
		// exception's own error code, or -9999 for any other exception) plus a null result, so
		// callers only test for null. Stack traces go to System.out even when isDebug is false.
		NSMessageOpt res = null;
		try {
			res = cm.sendMessageUsingLongConnection(req);
		} catch (NetSignAgentException nse) {
			returnCode = nse.getErrorCode();
			nse.printStackTrace(System.out);
		} catch (Exception e) {
			returnCode = -9999;
			e.printStackTrace(System.out);
		}
		return res;
	}
	// private methods end
}
