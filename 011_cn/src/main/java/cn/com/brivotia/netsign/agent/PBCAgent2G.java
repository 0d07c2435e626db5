/*
 * Client agent that sends signing, verification, envelope, key and certificate operations to
 * remote sign servers. Each public method checks its arguments and builds a request with
 * NetSignAgentUtil.createMessage naming a server processor. It sends the request through the
 * CommunitorManager in sendMsg, stores the server's result in returnCode, and converts the reply,
 * mostly into Base64 strings, GenericCertificate objects or byte arrays. openSignServer must run
 * first, because it registers the services and sets the password digest that signing and
 * key-upload requests carry. Some work is done locally: hashing before a raw signature, stream
 * encryption with a key the server returns, per-field DESede encryption of JSON, and a small
 * document container format. The JSON methods for CUPSTC and CUPCQP chain these primitives and
 * mostly stop at the first step that leaves getReturnCode() negative.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.digest.SHA256Digest;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.base.wanglian.WangLianUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.crypto.util.NSRandom;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueObject;
import cn.com.brivotia.netsign.json.JsonValueString;
import cn.com.brivotia.netsign.pool.Poolable;
import cn.com.brivotia.oscca.encryption.SM4ECB;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Each instance keeps per-call state (returnCode) and per-connection state (ip, port, pwd and the
 * CommunitorManager), so calls made on one instance from several threads overwrite each other's
 * returnCode. As a Poolable, an instance is released through destory, which closes its services.
 */
public class PBCAgent2G implements Poolable {
	
	
	/**
	 * The static setters here, and setOrderdn further down, write settings held in static fields
	 * or in NetSignAgentRes, so a change made through one agent applies to every agent in the JVM.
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
	 * openConnection reads this flag. When it is false the TCP probe is skipped and openSignServer
	 * reports success for any host; the service is registered either way.
	 */
	public static void setCheckIPAddress(boolean checkIPAddress) {
		PBCAgent2G.checkIPAddress = checkIPAddress;
	}

	/**
	 * 标记是否记录调试信息，如果设置为true，将在命令行窗口打印调试信息。
	 */
	public boolean isDebug = false;
	/**
	 * now and format are static and shared by every instance. logString and logException reset now
	 * to the current time before formatting it, so the printed timestamp is the time of the log
	 * call, not of class loading.
	 */
	private static Date now = null;
	private static SimpleDateFormat format = null;
	/**
	 * Holds the 20-byte SHA1 digest of the service password computed by openSignServer, never the
	 * password itself. Each later openSignServer call replaces it, so after several servers are
	 * opened it belongs to the last one.
	 */
	private byte[] pwd;// 服务程序的管理口令
	private String ip;// 服务程序所在的IP
	private int port;// 服务程序的监听端口
	private Socket connection;
	/**
	 * Milliseconds, default 60000. It is used for the probe's connect and read timeouts and copied
	 * into each NSPSService when that service is registered, so setTimeout only affects servers
	 * opened afterwards.
	 */
	private int timeout = 1000 * 60;

	/**
	 * Result of the last operation. Argument checks write their own negative codes, sendMsg writes
	 * a code when sending fails, and otherwise the server's result is stored here. Methods treat a
	 * negative value as failure and zero or above as success.
	 */
	private int returnCode; // 方法执行结果。
	private String encoding = null;
	/**
	 * Holds every service registered by openConnection and carries all requests, both single ones
	 * (sendMessageUsingLongConnection) and broadcasts (sendAll).
	 */
	private CommunitorManager cm = null;

	static {

		// The provider is added once per class load, and only if it is absent. CUPNCPRawSign,
		// CUPNCPRawVerify and getCUPBCPPlain ask MessageDigest for it by name; without it those
		// calls throw and the methods set -100101.
		now = new Date();
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (Security.getProvider("INFOSEC") == null) {
			Security.addProvider(new InfosecProvider());
		}

	}
	/**
	 * Default true: openConnection probes every host unless setCheckIPAddress(false) was called.
	 */
	static boolean checkIPAddress = true;

	/**
	 * Key labels used when a CUPSTC key type is given instead of a label: type 1 selects
	 * CUPSTC_PINKEY and type 3 selects CUPSTC_TRANSKEY. Decryption also tries each label with .bak
	 * appended.
	 */
	public static final String CUPSTC_PINKEY = "cupstcpinkey";
	public static final String CUPSTC_TRANSKEY = "cupstctranskey";

	/**
	 * Passes true to CommunitorManager; the second constructor lets the caller choose this value.
	 */
	public PBCAgent2G() {
		cm = new CommunitorManager(true);
	}

	public PBCAgent2G(boolean usingSingleServiceList) {
		cm = new CommunitorManager(usingSingleServiceList);
	}

	public boolean checkCertChain(String dn) {
		// Returns true for any result of zero or above, and false for a negative result or a
		// failed send. In both failure cases getReturnCode holds the reason, set either here or by
		// sendMsg.
		logString(new StringBuilder("checkCertChain{certdn:").append(dn).append("}").toString());
		NSMessage req = NetSignAgentUtil.createMessage("VerifyCertChainProcessor");
		req.setSignCertDN(dn);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("checkCertCRL{connect to server failed}");
			return false;
		}
		returnCode = res.getResult();
		logString(new StringBuilder("checkCertChain{returnCode:").append(returnCode).append("}").toString());
		if (returnCode < 0) {
			return false;
		} else {
			return true;
		}
	}

	public boolean checkCertCRL(String dn) {
		// Same shape as checkCertChain. The boolean only reports whether the server returned a
		// non-negative result for this DN; the details come from getReturnCode.
		logString(new StringBuilder("checkCertCRL{certdn:").append(dn).append("}").toString());
		NSMessage req = NetSignAgentUtil.createMessage("IsCertRevokedProcessor");
		req.setSignCertDN(dn);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("checkCertCRL{connect to server failed}");
			return false;
		}
		returnCode = res.getResult();
		logString(new StringBuilder("checkCertCRL{returnCode:").append(returnCode).append("}").toString());
		if (returnCode < 0) {
			return false;
		} else {
			return true;
		}
	}

	public boolean closeSignServer() {
		// openConnection already closes its probe socket, so this second close usually does
		// nothing, and any exception is ignored. cm.closeCommunitor releases the registered
		// services; the method returns true once that completes.
		logString("closeSignServer{}");
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception ex) {
		}
		cm.closeCommunitor();
		return true;
	}

	/**
	 * 删除库中的证书。
	 * 
	 * @param dn
	 *            证书的Subject
	 * @return 返回删除结果， true：删除成功，false：删除失败。 如果删除失败，可以通过 getReturnCode()
	 *         方法获取失败的原因。
	 */
	public boolean deleteCert(String dn) {
		// Carries the API password digest set by openSignServer; if no server was opened, pwd is
		// still null. A non-negative result gives true; a negative one gives false and keeps the
		// code.
		logString(new StringBuilder("deleteCert{dn:").append(dn).append("}").toString());
		NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
		req.setSignCertDN(dn);
		req.setAPIPasswd(this.pwd);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("deleteCert{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				return true;
			} else {
				return false;
			}
		} else {
			logString("deleteCert{connect to server failed}");
			return false;
		}
	}

	/**
	 * 删除库中的证书。
	 * 
	 * @param dn
	 *            证书的Subject
	 * @param x509
	 *            证书的X509Certificate对象。
	 * @return 返回删除结果， true：删除成功，false：删除失败。 如果删除失败，可以通过 getReturnCode()
	 *         方法获取失败的原因。
	 */
	public boolean deleteCert(String dn, X509Certificate x509) {
		// Sends both the DN and the certificate in one request; otherwise identical to
		// deleteCert(String).
		logString(new StringBuilder("deleteCert{dn:").append(dn).append("}").toString());
		NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
		req.setSignCertDN(dn);
		req.setCert(x509);
		req.setAPIPasswd(this.pwd);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("deleteCert{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				return true;
			} else {
				return false;
			}
		} else {
			logString("deleteCert{connect to server failed}");
			return false;
		}
	}

	/**
	 * 删除所有服务程序中的证书。
	 * 
	 * @param dn
	 *            证书的Subject
	 * @return 返回每个服务程序的删除结果。
	 */
	public int[] deleteCertFromAllServices(String dn) {
		// Broadcasts one request to every registered service through cm.sendAll instead of the
		// single long connection. Unlike deleteCert, it sends no API password and does not touch
		// returnCode.
		logString(new StringBuilder("deleteCertFromAllServices{dn:").append(dn).append("}").toString());
		NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
		req.setSignCertDN(dn);
		NSMessageOpt[] resps = cm.sendAll(req);
		int[] results = new int[resps.length];
		// results[i] matches the i-th response from sendAll. A service that gave no response
		// leaves its slot at the default 0, so a zero can mean either a zero result or no reply.
		for (int i = 0; i < results.length; i++) {
			if (resps[i] != null) {
				results[i] = resps[i].getResult();
			}
		}
		return results;
	}

	/**
	 * 删除所有服务程序中的证书。
	 * 
	 * @param dn
	 *            证书的Subject
	 * @param x509
	 *            证书的X509Certificate对象。
	 * @return 返回每个服务程序的删除结果。
	 */
	public int[] deleteCertFromAllServices(String dn, X509Certificate x509) {
		// Broadcast form of deleteCert(String, X509Certificate); the result array follows the same
		// rules as the DN-only overload above.
		logString(new StringBuilder("deleteCertFromAllServices{dn:").append(dn).append("}").toString());
		NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
		req.setSignCertDN(dn);
		req.setCert(x509);
		NSMessageOpt[] resps = cm.sendAll(req);
		int[] results = new int[resps.length];
		for (int i = 0; i < results.length; i++) {
			if (resps[i] != null) {
				results[i] = resps[i].getResult();
			}
		}
		return results;
	}

	/**
	 * 分离签名。
	 * 
	 * @param origBytes
	 *            原始数据
	 * @param dn
	 *            证书的Subject
	 * @return signature 签名后的Base64值。 如果失败会返回null，可以通过方法getReturnCode获取返回码
	 */

	public String dettachedSign(byte[] origBytes, String dn) {
		// Appending the byte array logs its type and identity hash (Object.toString), not its
		// contents, so the debug output does not show the data being signed.
		logString(new StringBuilder("dettachedSign{origBytes:").append(origBytes).append(";dn:").append(dn).append("}")
				.toString());
		String decodedSignature = null;
		// A null input is rejected with -1026 before any network call; an empty array is still
		// sent.
		if (origBytes == null) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setApiPasswd(this.pwd);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("dettachedSign{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				// On success the server's detached signature bytes are returned Base64-encoded. On
				// a negative result decodedSignature stays null and the code explains why.
				byte[] signed = res.getCryptoText();
				decodedSignature = Base64.encode(signed);
			}
		} else {
			logString("dettachedSign{connect to server failed}");
			return null;
		}
		return decodedSignature;
	}
	
	
	
	/**
	 * 分离签名。传入原文，返回分离签名，失败将返回错误码信息
	 * @param origBytes
	 * @param dn
	 * @return 分离签名Base64值
	 */
	public PBCCRCAgentResult PBCCRCDettachedSign(byte[] origBytes, String dn) {
		// Unlike dettachedSign, this returns a PBCCRCAgentResult even when the server fails, with
		// the code stored inside. Null comes back only for a null input or a failed send, and then
		// getReturnCode holds the reason.
		logString(new StringBuilder("dettachedSign{origBytes:").append(origBytes).append(";dn:").append(dn).append("}")
				.toString());
		if (origBytes == null) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("PBCCRCDetachedSignProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setApiPasswd(this.pwd);
		NSMessage res = sendMsg(req);
		if (res != null) {
			PBCCRCAgentResult result = new PBCCRCAgentResult();
			returnCode = res.getResult();
			result.setReturncode(returnCode);
			logString(new StringBuilder("dettachedSign{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				byte[] signed = res.getCryptoText();
				result.setCryptoData(Base64.encode(signed));
			}
			return result;
		} else {
			logString("dettachedSign{connect to server failed}");
			return null;
		}
	}
	
	
	/**
	 * 验证分离签名，返回签名时间和证书信息，失败将返回错误码
	 * @param origBytes
	 * @param signedStr
	 * @return
	 */
	public PBCCRCAgentResult PBCCRCDettachedVerify(byte[] origBytes, String signedStr) {
		// Both the original data and the signature are required, and the signature string is
		// Base64-decoded before sending. The transCert flag is set on each request whose reply is
		// read for a certificate, as with res.getCert() here.
		logString(new StringBuilder("dettachedVerify{origBytes:").append(origBytes).append(";signedStr:")
				.append(signedStr).append("}").toString());
		if (origBytes == null || signedStr == null || "".equals(signedStr)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(origBytes);
		req.setTransCert(true);
		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			PBCCRCAgentResult result = new PBCCRCAgentResult();
			returnCode = res.getResult();
			result.setReturncode(returnCode);
			logString(new StringBuilder("PBCCRCDettachedVerify{returnCode:").append(returnCode)
					.append("}").toString());
			if (returnCode >= 0) {
				
				logString(new StringBuilder("PBCCRCDettachedVerify{signTime:").append(res.getAuthAttrSignTime())
						.append("}").toString());
				X509Certificate cert = res.getCert();
				GenericCertificate certificate = new GenericCertificate(cert);
				result.setCertificate(certificate);
				// The sign time is copied only when the reply carries one; otherwise result keeps
				// its default value.
				if(res.getAuthAttrSignTime() != null){
					result.setSignTime(res.getAuthAttrSignTime());
				}
				
			}
			return result;
		} else {
			logString("PBCCRCDettachedVerify{connect to server failed}");
			return null;
		}
	}
	
	/**
	 * 原文签名，传入原文，返回结果
	 * @param origBytes
	 * @param dn
	 * @return
	 */
	public PBCCRCAgentResult PBCCRCAttachedSign(byte[] origBytes, String dn) {
		// Same flow as PBCCRCDettachedSign but through the attached-sign processor.
		// PBCCRCAttachedVerify later reads the original data from the reply it gets for this
		// output.
		logString(new StringBuilder("dettachedSign{origBytes:").append(origBytes).append(";dn:").append(dn).append("}")
				.toString());
		if (origBytes == null) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("PBCCRCAttachedSignProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setApiPasswd(this.pwd);
		NSMessage res = sendMsg(req);
		if (res != null) {
			PBCCRCAgentResult result = new PBCCRCAgentResult();
			returnCode = res.getResult();
			result.setReturncode(returnCode);
			logString(new StringBuilder("dettachedSign{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				byte[] signed = res.getCryptoText();
				result.setCryptoData(Base64.encode(signed));
			}
			return result;
		} else {
			logString("dettachedSign{connect to server failed}");
			return null;
		}
	}
	
	/**
	 * 验证原文签名，返回签名时间、证书信息和原文，失败将返回错误码
	 * @param signedStr
	 * @return
	 */
	public PBCCRCAgentResult PBCCRCAttachedVerify(String signedStr) {
		// Only the signed value is sent, with no original data. On success the reply supplies the
		// signer certificate, the optional sign time and the embedded plaintext.
		logString(new StringBuilder("dettachedVerify{signedStr:").append(signedStr).append("}").toString());
		if (signedStr == null || "".equals(signedStr)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setTransCert(true);
		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			PBCCRCAgentResult result = new PBCCRCAgentResult();
			returnCode = res.getResult();
			result.setReturncode(returnCode);
			logString(new StringBuilder("PBCCRCAttachedVerify{returnCode:").append(returnCode)
					.append("}").toString());
			if (returnCode >= 0) {
				
				logString(new StringBuilder("PBCCRCAttachedVerify{signTime:").append(res.getAuthAttrSignTime())
						.append("}").toString());
				X509Certificate cert = res.getCert();
				GenericCertificate certificate = new GenericCertificate(cert);
				result.setCertificate(certificate);
				if(res.getAuthAttrSignTime() != null){
					result.setSignTime(res.getAuthAttrSignTime());
				}
				result.setPlaintext(res.getPlainText());
			}
			return result;
		} else {
			logString("PBCCRCAttachedVerify{connect to server failed}");
			return null;
		}
	}

	/**
	 * 验证分离签名。 如果校验成功，将返回签名证书的GenericCertificate对象
	 * 以便进行进一步的处理。如果校验失败，返回null，可以通过getReturnCode方法获取失败的原因。
	 * 
	 * @param origBytes
	 *            原文数据。
	 * @param signedStr
	 *            签名结果的Base64值。
	 * @return GenericCertificate 证书的通用对象。
	 */
	public GenericCertificate dettachedVerify(byte[] origBytes, String signedStr) {
		// Returns null both for bad input and for a failed verification, so callers read
		// getReturnCode to tell them apart. On success the signer certificate is wrapped in a
		// GenericCertificate.
		logString(new StringBuilder("dettachedVerify{origBytes:").append(origBytes).append(";signedStr:")
				.append(signedStr).append("}").toString());
		if (origBytes == null || signedStr == null || "".equals(signedStr)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(origBytes);
		req.setTransCert(true);
		NSMessage res = sendMsg(req);
		GenericCertificate certificate = null;
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("dettachedVerify{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				X509Certificate cert = res.getCert();
				certificate = new GenericCertificate(cert);
			}
		} else {
			logString("dettachedVerify{connect to server failed}");
			return null;
		}
		return certificate;
	}
	
	
	/**
	 * 验证分离签名。
	 * @param origBytes
	 * @param certStr
	 * @return
	 */
	public GenericCertificate dettachedVerifySimple(byte[] origBytes, String certStr){
		// There are no argument checks here. certStr is Base64-decoded and sent as the signed
		// value (crypto text) to VerifyDetachedSignedValueProcessor, and the signer certificate
		// comes back in the reply.
		logString(new StringBuilder("uploadCert{origBytes:").append(origBytes).append(";certStr:").append(certStr).append("}").toString());
		GenericCertificate certificate = null;
		
		NSMessage req = NetSignAgentUtil.createMessage("VerifyDetachedSignedValueProcessor");
		req.setPlainText(origBytes);
		req.setCryptoText(Base64.decode(certStr));
		req.setTransCert(true);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("checkCertCRL{connect to server failed}");
			return null;
		}
		returnCode = res.getResult();
		logString(new StringBuilder("dettachedVerifySimple{returnCode:").append(returnCode).append("}").toString());
		if (returnCode < 0) {
			return null;
		} else {
			certificate = new GenericCertificate(res.getCert());
			return certificate;
		}
		
	}

	/**
	 * 下载服务程序库中的所有证书。
	 * 
	 * @return 封装证书的集合， 以证书的Bankcode为键
	 */
	public Map getGenericCertificate() {
		// Works in two phases. One request lists the stored certificates with the DN set to all,
		// then getGenericCertificate(String) downloads each listed entry. Entries whose download
		// fails are skipped, and returnCode ends up holding the result of the last download, not
		// of the listing.
		logString("getGenericCertificate{}");
		Map map = new HashMap();
		GenericCertificate genericCertificate[] = null;
		NSMessage req = NetSignAgentUtil.createMessage("GetRAWCertListProcessor");
		req.setSignCertDN("all");
		NSMessageOpt result = sendMsg(req);
		if (result != null) {
			returnCode = result.getResult();
			logString(new StringBuilder("getGenericCertificate.getCertDNList{returncode:").append(returnCode)
					.append("}").toString());
			if (returnCode < 0) {
				return null;
			}
		} else {
			logString("getGenericCertificate.getCertDNList{connect to server failed}");
			return null;
		}
		String tmpDN = result.getSignCertDN();
		// An empty listing returns null, not an empty map.
		if (tmpDN == null || tmpDN.equals("")) {
			logString("getGenericCertificate.getCertDNList{no cert found}");
			return null;
		}
		// split takes a regular expression, so the pipe must be escaped. For example, A|B|C yields
		// three entries and three download requests.
		String[] certArray = tmpDN.split("\\|");
		int certLen = certArray.length;
		for (int i = 0; i < certLen; i++) {
			genericCertificate = this.getGenericCertificate(certArray[i]);
			if (genericCertificate != null) {
				// The key is the bank code read from the downloaded certificate, not the listed
				// name, so two certificates with the same bank code leave only the last one in the
				// map.
				map.put(genericCertificate[0].getBankcode(), genericCertificate);
			}
		}
		return map;
	}

	/**
	 * 下载证书的通用对象。
	 * 
	 * @param bankcode
	 *            证书的bankcode
	 * @return GenericCertificate[] 封装证书的数组。
	 */
	public GenericCertificate[] getGenericCertificate(String bankcode) {
		// Returns a one-element array or null. Null covers a failed send, a negative result, and a
		// non-negative result whose reply holds no certificate.
		logString(new StringBuilder("getGenericCertificate{bankcode:").append(bankcode).append("}").toString());
		GenericCertificate[] genericCertificate = new GenericCertificate[1];
		NSMessage req = NetSignAgentUtil.createMessage("DownloadRAWCertProcessor");
		req.setSignCertDN(bankcode);
		NSMessageOpt result = sendMsg(req);
		if (result != null) {
			returnCode = result.getResult();
			logString(new StringBuilder("getGenericCertificate{returncode:").append(returnCode).append("}")
					.toString());
			if (returnCode >= 0) {
				X509Certificate cert = result.getCert();
				if (cert != null) {
					genericCertificate[0] = new GenericCertificate(cert);
					return genericCertificate;
				} else {
					logString("getGenericCertificate{no certificate found}");
					return null;
				}
			}
		} else {
			logString("getGenericCertificate{connect to server failed}");
			return null;
		}
		return null;
	}

	/**
	 * 返回上一次操作的返回值。
	 * 
	 * @return 上次操作返回结果的状态代码。
	 */
	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * 
	 * 启用/关闭日志，如果启用日志，调试信息将在命令行进行输出。
	 * 
	 * @param isDebug
	 *            是否启用日志。 true：启用，false：不启用。
	 */
	public void isDebug(boolean isDebug) {
		// Sets the public isDebug field that logString and logException check before printing.
		this.isDebug = isDebug;
	}

	/**
	 * 打印异常信息。
	 */
	public void logException(Throwable e) {
		// Prints only when isDebug is true. The full stack trace goes to standard output, framed
		// by timestamped separator lines.
		if (!isDebug) {
			return;
		}
		now.setTime(System.currentTimeMillis());
		String time = format.format(now);
		System.out.println("---------------NetSign(" + time + ")----------------");
		System.out.println("An Exception catched:" + e.toString());
		System.out.println("Full stacktrace as below:");
		e.printStackTrace(System.out);
		System.out.flush();
		System.out.println("----------------------------------------------------------");
	}

	/**
	 * 打印文本信息。
	 */
	public void logString(String msg) {
		// Builds the whole three-line block first and emits it with a single print call.
		if (!isDebug) {
			return;
		}
		now.setTime(System.currentTimeMillis());
		String time = format.format(now);
		StringBuffer buf = new StringBuffer();
		buf.append("---------------NetSign(").append(time).append(")----------------\n");
		buf.append(msg).append("\n");
		buf.append("----------------------------------------------------------\n");
		System.out.print(buf.toString());
	}

	/**
	 * Optionally probes the host with a plain TCP connect, then always registers an NSPSService
	 * for it. The return value only reports the probe, so a host that failed the probe is still
	 * added to cm.
	 */
	private boolean openConnection() {
		logString("openConnection{}");
		boolean connectionok = true;
		if (checkIPAddress) {
			try {
				InetSocketAddress ia = new InetSocketAddress(this.ip, this.port);
				connection = new Socket();
				// The connect uses timeout, so with the default of 60000 an unreachable host can
				// block this call for up to a minute.
				connection.connect(ia, timeout);
				connection.setTcpNoDelay(true);
				connection.setSoTimeout(timeout);
				// A linger time of zero makes close abort the connection at once instead of
				// shutting it down gracefully. That is enough for a socket whose only job is to
				// show that the port accepts connections.
				connection.setSoLinger(true, 0);
			} catch (Exception ex) {
				logException(ex);
				connectionok = false;
			} finally {
				try {
					// The probe socket is closed here even after a successful connect. The empty
					// catch also absorbs the NullPointerException raised when connection was never
					// assigned.
					connection.close();
				} catch (Exception exc) {
				}
			}
		}
		// Each call adds one more service with the current ip, port, timeout and password digest.
		// Nothing here removes earlier entries, so repeated opens accumulate services.
		NSPSService s = new NSPSService();
		s.setIp(ip);
		s.setPort(port);
		s.setTimeout(timeout);
		s.setApiPasswd(pwd);
		cm.addService(s);
		return connectionok;
	}

	/**
	 * 连接服务程序。 可以连接多个服务程序，调用者将向每个服务程序发起链接请求。
	 * 
	 * @param ip
	 *            服务程序的ip地址
	 * @param port
	 *            服务程序的监听端口
	 * @param password
	 *            服务程序的管理口令
	 * @return true：连接成功。false：连接失败。 如果连接失败，可以通过方法getReturnCode来获取失败的原因。
	 */
	public boolean openSignServer(String ip, int port, String password) {
		logString(new StringBuilder("openSignServer{ip:").append(ip).append(";port:").append(port).append("}")
				.toString());
		// Rejects a null or empty host and a negative port with -1025.
		if (ip == null || "".equals(ip) || port < 0) {
			returnCode = -1025;
			return false;
		}
		this.ip = ip;
		this.port = port;
		try {
			// The server receives only the SHA1 digest of the password encoded as GBK; for
			// example, a three-character ASCII password gives 3 bytes in and a 20-byte digest out.
			// A null password throws inside the try, so the method returns false without setting
			// returnCode.
			MessageDigest md = MessageDigest.getInstance("SHA1");
			pwd = md.digest(password.getBytes("GBK"));
		} catch (Exception ex) {
			logException(ex);
			return false;
		}
		return openConnection();
	}

	/**
	 * 连接服务程序。 可以连接多个服务程序，调用者将向每个服务程序发起连接请求。
	 * 
	 * @param ip
	 *            服务程序的ip地址，采用“，”隔开
	 * @param port
	 *            服务程序的监听端口，采用“，“隔开
	 * @param password
	 *            服务程序的管理口令，采用“，”隔开 必须保证所有IP对应的端口和口令必须与传入的ip顺序一致
	 * @return 布尔数组，其大小对应于传入的IP，其值对应于连接每个IP的结果
	 */
	public boolean[] openSignServer(String ip, String port, String password) {
		// Accepts comma-separated lists for several servers. A host string without a comma falls
		// back to the single-server overload and returns a one-element array.
		logString(new StringBuilder("openSignServer{ip:").append(ip).append(";port:").append(port).append("}")
				.toString());
		if (ip == null || "".equals(ip) || port == null || "".equals(port)) {
			returnCode = -1025;
			// The one-element array holds false, matching the -1025 set above.
			return new boolean[1];
		}

		if (ip.indexOf(",") < 0) {
			// Integer.parseInt is outside any try here, so a non-numeric port throws
			// NumberFormatException to the caller; inside the loop below the same error becomes a
			// false entry.
			boolean result = this.openSignServer(ip, Integer.parseInt(port), password);
			return new boolean[] { result };
		}

		// The i-th host is paired with the i-th port and password. For example, hosts a,b with
		// ports 80,81 and passwords x,y open a:80 with x and b:81 with y. The array length follows
		// the host list.
		String[] ips = ip.split(",");
		String[] ports = port.split(",");
		String[] passwords = password.split(",");
		boolean results[] = new boolean[ips.length];
		int l = ips.length;
		for (int i = 0; i < l; i++) {
			try {
				// A missing port or password for this index throws ArrayIndexOutOfBoundsException,
				// and a bad port throws NumberFormatException. Both are caught and recorded as
				// false, so later hosts are still opened.
				boolean result = this.openSignServer(ips[i], Integer.parseInt(ports[i]), passwords[i]);
				results[i] = result;
			} catch (Exception ex) {
				results[i] = false;
			}
		}
		return results;
	}

	/**
	 * 生成签名值原文
	 * 
	 * @param origBytes
	 *            原文数据
	 * @param dn
	 *            证书的Subject
	 * @return signature 签名结果的Base64值。 如果失败，返回null, 可以通过getReturnCode获取失败的原因。
	 */

	public String rawSign(byte[] origBytes, String dn) {
		// Sends the data and the signer DN together with the API password digest. The reply's
		// crypto text is the signature, returned Base64-encoded.
		logString(new StringBuilder("rawSign{origBytes:").append(origBytes).append(";dn:").append(dn).append("}")
				.toString());
		String decodedSignature = null;
		if (origBytes == null) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setApiPasswd(this.pwd);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("rawSign{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				byte[] signed = res.getCryptoText();
				decodedSignature = Base64.encode(signed);
			}
		} else {
			logString("rawSign{connect to server failed}");
			return null;
		}
		return decodedSignature;
	}

	/**
	 * 验证签名值
	 * 
	 * @param origBytes
	 *            原文数据
	 * @param signedStr
	 *            签名结果的Base64值。
	 * @param dn
	 *            证书的Subject
	 * @return boolean的false,true。可以通过getReturnCode,获取详细的错误信息。
	 */

	public boolean rawVerify(byte[] origBytes, String signedStr, String dn) {
		// Non-empty data, signature and DN are all required; a missing one gives -1026. No API
		// password is sent for verification, and the result code alone decides the boolean.
		logString(new StringBuilder("rawVerify{origBytes:").append(origBytes).append(";signedStr:").append(signedStr)
				.append(";dn:").append(dn).append("}").toString());
		if (origBytes == null || signedStr == null || "".equals(signedStr) || dn == null || "".equals(dn)) {
			returnCode = -1026;
			return false;
		}
		NSMessage req = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("rawVerify{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				return true;
			} else {
				return false;
			}
		} else {
			logString("rawSign{connect to server failed}");
			return false;
		}
	}
	
	/**
	 * 验证签名值
	 * 
	 * @param origBytes
	 *            原文数据
	 * @param signedStr
	 *            签名结果的Base64值。
	 * @param dn
	 *            证书的Subject
	 * @return boolean的false,true。可以通过getReturnCode,获取详细的错误信息。
	 */

	public boolean rawVerifySimple(byte[] origBytes, String signedStr, String dn) {
		// Same inputs and checks as rawVerify, but the request goes to
		// VerifyRawSignedValueProcessor.
		logString(new StringBuilder("rawVerify{origBytes:").append(origBytes).append(";signedStr:").append(signedStr)
				.append(";dn:").append(dn).append("}").toString());
		if (origBytes == null || signedStr == null || "".equals(signedStr) || dn == null || "".equals(dn)) {
			returnCode = -1026;
			return false;
		}
		NSMessage req = NetSignAgentUtil.createMessage("VerifyRawSignedValueProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("rawVerify{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				return true;
			} else {
				return false;
			}
		} else {
			logString("rawSign{connect to server failed}");
			return false;
		}
	}

	/**
	 * Single path for single-server requests. A NetSignAgentException contributes its own error
	 * code and any other exception becomes -9999; both print a stack trace and return null.
	 * Callers treat null as a failed send and leave this code in returnCode.
	 */
	private NSMessageOpt sendMsg(NSMessage req) {
		try {
			NSMessageOpt result = cm.sendMessageUsingLongConnection(req);
			return result;
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			e.printStackTrace(System.out);
		} catch (Exception e) {
			returnCode = -9999;
			e.printStackTrace(System.out);
		}
		return null;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Although this is an instance method, it writes a setting in NetSignAgentRes, so it affects
	 * every agent.
	 */
	public void setOrderdn(int orderdn) {
		NetSignAgentRes.setOrderDN(orderdn);
	}

	/**
	 * 设置连接和读取服务响应的超时时间。
	 * 
	 * @param timeout
	 *            超时时间（毫秒）。
	 */
	public void setTimeout(int timeout) {
		// Affects only openConnection calls made after it. The probe reads the field directly and
		// each new NSPSService receives a copy, while services already registered keep their old
		// value.
		this.timeout = timeout;
	}

	/**
	 * 按指定标准进行分离签名
	 * 
	 * @param origBytes
	 *            原文数据
	 * @param dn
	 *            证书的Subject
	 * @param standard
	 *            签名标准，作为服务端处理器名称的前缀。
	 * @return signature 签名结果的Base64值。 如果失败 返回null, 可以通过getReturnCode方法获取失败的原因。
	 */

	public String unstandardDettachedSign(byte[] origBytes, String dn, String standard) {
		// The processor name is the standard string followed by DetachedSignProcessor. Standard X
		// selects XDetachedSignProcessor, and an empty string selects the same processor that
		// dettachedSign uses.
		logString(new StringBuilder("unstandardDettachedSign{origBytes:").append(origBytes).append(";dn:").append(dn)
				.append("}").toString());
		String decodedSignature = null;
		if (origBytes == null) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage(standard + "DetachedSignProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setApiPasswd(this.pwd);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("unstandardDettachedSign{returnCode:").append(returnCode).append("}")
					.toString());
			if (returnCode >= 0) {
				byte[] signed = res.getCryptoText();
				decodedSignature = Base64.encode(signed);
			}
		} else {
			logString("unstandardDettachedSign{connect to server failed}");
			return null;
		}
		return decodedSignature;
	}

	/**
	 * 按指定标准验证分离签名，返回签名证书的 GenericCertificate 对象。
	 * 
	 * @param origBytes
	 *            原文数据
	 * @param signedStr
	 *            签名结果的Base64值
	 * @param standard
	 *            签名标准，作为服务端处理器名称的前缀。
	 * @return GenericCertificate 证书的通用对象。 如果失败，可以通过方法getReturnCode获取失败的原因。
	 */

	public GenericCertificate unstandardDettachedVerify(byte[] origBytes, String signedStr, String standard) {
		// Builds the processor name the same way as unstandardDettachedSign, so an empty standard
		// reaches the same processor as dettachedVerify.
		logString(new StringBuilder("unstandardDettachedVerify{origBytes:").append(origBytes).append(";certStr:")
				.append(signedStr).append("}").toString());
		if (origBytes == null || signedStr == null || "".equals(signedStr)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage(standard + "DetachedVerifyProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(origBytes);
		req.setTransCert(true);
		NSMessage res = sendMsg(req);
		GenericCertificate certificate = null;
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("unstandardDettachedVerify{returnCode:").append(returnCode).append("}")
					.toString());
			if (returnCode >= 0) {
				X509Certificate cert = res.getCert();
				certificate = new GenericCertificate(cert);
			}
		} else {
			logString("unstandardDettachedVerify{connect to server failed}");
			return null;
		}
		return certificate;
	}

	/**
	 * 上传证书 。
	 * 
	 * @param bankcode
	 *            证书的bankcode。
	 * @param cert
	 *            证书的X509Certificate对象
	 * @return true：上传成功，false：上传失败。 如果失败，可以通过getReturnCode来获取失败的原因。
	 */
	public boolean uploadCert(String bankcode, X509Certificate cert) {
		// The first log call can throw because appending cert calls its toString; the catch then
		// logs just the bank code.
		try {
			logString(new StringBuilder("uploadCert{bankcode:").append(bankcode).append(";cert:").append(cert)
					.append("}").toString());
		} catch (Exception ex) {
			logString(new StringBuilder("uploadCert{bankcode:").append(bankcode).append(")").toString());
		}
		// A null certificate returns false and leaves returnCode unchanged.
		if (cert == null) {
			return false;
		}
		NSMessage req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
		req.setCert(cert);
		req.setBankID(bankcode);
		req.setApiPasswd(this.pwd);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("uploadCert{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				return true;
			} else {
				return false;
			}
		} else {
			logString("uploadCert{connect to server failed}");
			return false;
		}
	}

	/**
	 * 上传证书到所有服务程序。
	 * 
	 * @param bankcode
	 *            证书的bankcode。
	 * @param cert
	 *            证书的X509Certificate对象
	 * @return 返回每个服务程序的上传结果。
	 */
	public int[] uploadCert2AllServices(String bankcode, X509Certificate cert) {
		// Broadcast form of uploadCert. A null certificate sets -1026 and returns null, and the
		// request carries no API password. Result slots follow the same rules as in
		// deleteCertFromAllServices.
		try {
			logString(new StringBuilder("uploadCert{bankcode:").append(bankcode).append(";cert:").append(cert)
					.append("}").toString());
		} catch (Exception ex) {
			logString(new StringBuilder("uploadCert{bankcode:").append(bankcode).append(")").toString());
		}
		if (cert == null) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
		req.setCert(cert);
		req.setBankID(bankcode);
		NSMessageOpt[] resps = cm.sendAll(req);
		int[] results = new int[resps.length];
		for (int i = 0; i < results.length; i++) {
			if (resps[i] != null) {
				results[i] = resps[i].getResult();
			}
		}
		return results;
	}

	/**
	 * 使用加密证书制作数字信封。
	 * 
	 * @param encCert
	 *            交易数据加密使用的证书
	 * @param sAlg
	 *            对称算法
	 * @param plainText
	 *            交易数据
	 * @return String 返回数字信封的Base64值
	 */
	public String makeEnvelope(X509Certificate encCert, String sAlg, byte[] plainText) {
		// No argument checks. The certificate is first converted with
		// NetSignAgentUtil.transcertificate; if that throws NetSignAgentException, the original is
		// sent unchanged. The reply's crypto text is the envelope, returned Base64-encoded.
		NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");
		req.setPlainText(plainText);
		req.setTransCert(true);
		try {
			req.setCert(NetSignAgentUtil.transcertificate(encCert));
		} catch (NetSignAgentException e) {
			req.setCert(encCert);
		}
		req.setSymmetricalAlg(sAlg);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("makeEnvelope{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				return Base64.encode(res.getCryptoText());
			}
		} else {
			logString("makeEnvelope {connect to server failed}");
			return null;
		}
		return null;
	}

	/**
	 * 使用加密证书制作数字信封。
	 * 
	 * @param plainText
	 *            交易数据
	 * @param subject
	 *            加密证书的Subject
	 * @param sAlg
	 *            对称算法
	 * @return String 返回数字信封的Base64值
	 */
	public String makeEnvelope(byte[] plainText, String subject, String sAlg) {

		// First resolves the subject to a stored certificate with getGenericCertificate. When that
		// yields null, this method returns null and returnCode holds the download's result.
		GenericCertificate[] certs = getGenericCertificate(subject);
		if (certs != null) {
			return makeEnvelope(certs[0].getCert(), sAlg, plainText);
		}
		return null;
	}

	/**
	 * 使用双证书对交易原文进行签名和加密。
	 * 
	 * @param signSubject
	 *            签发证书的Subject
	 * @param encCert
	 *            交易数据加密使用的证书
	 * @param digestAlg
	 *            摘要算法
	 * @param sAlg
	 *            对称算法
	 * @param plainText
	 *            交易数据
	 * @return String 返回经过加密的数字信封
	 */
	public String makeMSEnvelope(String signSubject, X509Certificate encCert, String digestAlg, String sAlg,
			byte[] plainText) {
		// Combines signing with the certificate named signSubject and encryption to encCert in one
		// request. Certificate conversion falls back as in makeEnvelope, and no API password is
		// sent.
		NSMessage req = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");
		byte[] plainBytes = plainText;
		req.setPlainText(plainBytes);
		req.setTransCert(true);
		try {
			req.setCert(NetSignAgentUtil.transcertificate(encCert));
		} catch (NetSignAgentException e) {
			req.setCert(encCert);
		}
		req.setSignCertDN(signSubject);
		req.setSymmetricalAlg(sAlg);
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("makeMSEnvelope{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				return Base64.encode(res.getCryptoText());
			}
		} else {
			logString("makeMSEnvelope {connect to server failed}");
			return null;
		}
		return null;
	}

	/**
	 * 使用双证书对交易原文进行签名和加密。
	 * 
	 * @param plainText
	 *            交易数据
	 * @param signSubject
	 *            签名证书的Subject
	 * @param encSubject
	 *            加密证书的Subject
	 * @param digestAlg
	 *            摘要算法
	 * @param sAlg
	 *            对称算法
	 * @return String 返回经过加密的数字信封
	 */
	public String makeMSEnvelope(byte[] plainText, String signSubject, String encSubject, String digestAlg, String sAlg) {

		// Like makeEnvelope(byte[], String, String): the encryption certificate is looked up by
		// subject, and null is returned when the lookup fails.
		GenericCertificate[] certs = this.getGenericCertificate(encSubject);
		if (certs != null) {
			return makeMSEnvelope(signSubject, certs[0].getCert(), digestAlg, sAlg, plainText);
		}
		return null;
	}

	/**
	 * 解开单证书数据信封：<br>
	 * 该方法必须和该库制作的数据信封所配套使用。
	 * 
	 * @param encText
	 *            交易数据的数字信封
	 * @param subject
	 *            数字信封所使用的证书的Subject
	 * @return Object[]<br>
	 *         Object[0] : 交易数据<br>
	 *         Object[1] : 加密证书对象
	 */
	public Object[] decryptEnvelope(String encText, String subject) {
		// Object[0] is the recovered plaintext as a Base64 string, not raw bytes. Object[1] is a
		// GenericCertificate filled field by field from the reply (subject, serial, issuer,
		// validity), with no X509Certificate behind it.
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");
		byte[] encBytes = null;
		encBytes = Base64.decode(encText);
		req.setCryptoText(encBytes);
		req.setEncCertDN(subject);
		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("decryptEnvelope{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				GenericCertificate genCert = new GenericCertificate();
				genCert.setSubject(res.getEncSubject());
				genCert.setSer_number(res.getEncSerNumber());
				genCert.setIssuer_subject(res.getEncIssuerSubject());
				genCert.setStart_time(res.getEncStartTime());
				genCert.setEnd_time(res.getEncEndtime());
				return new Object[] { Base64.encode(res.getPlainText()), genCert };
			}
		} else {
			logString("decryptEnvelope {connect to server failed}");
			return null;
		}
		return null;
	}

	/**
	 * 解开双证书数据信封：<br>
	 * 该方法必须和该库制作的数据信封所配套使用。
	 * 
	 * @param encText
	 *            交易数据的数字信封
	 * @param subject
	 *            数字信封的加密所使用的证书的Subject
	 * @return Object[]<br>
	 *         Object[0] : 交易数据<br>
	 *         Object[1] : 加密证书对象<br>
	 *         Object[2] ：签名证书对象.
	 * 
	 */
	public Object[] decryptMSEnvelope(String encText, String subject) {
		// Passes a null digest algorithm.
		return decryptMSEnvelope(encText, subject, null);
	}

	/**
	 * 解开双证书数据信封：<br>
	 * 该方法必须和该库制作的数据信封所配套使用。
	 * 
	 * @param encText
	 *            交易数据的数字信封
	 * @param subject
	 *            数字信封的加密所使用的证书的Subject
	 * @param digestAlg
	 *            摘要算法
	 * @return Object[]<br>
	 *         Object[0] : 交易数据<br>
	 *         Object[1] : 加密证书对象<br>
	 *         Object[2] ：签名证书对象.
	 * 
	 */
	public Object[] decryptMSEnvelope(String encText, String subject, String digestAlg) {
		// Returns three elements on success: the Base64 plaintext, then the encryption and signing
		// certificates, each rebuilt from separate reply fields as in decryptEnvelope. Null covers
		// both a failed send and a negative result.
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoMSEnvelopedMSGProcessor");
		byte[] encBytes = Base64.decode(encText);
		req.setCryptoText(encBytes);
		req.setEncCertDN(subject);
		req.setDigestAlg(digestAlg);
		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("decryptMSEnvelope{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				GenericCertificate genCertEnc = new GenericCertificate();
				genCertEnc.setSubject(res.getEncSubject());
				genCertEnc.setSer_number(res.getEncSerNumber());
				genCertEnc.setIssuer_subject(res.getEncIssuerSubject());
				genCertEnc.setStart_time(res.getEncStartTime());
				genCertEnc.setEnd_time(res.getEncEndtime());

				GenericCertificate genCertSign = new GenericCertificate();
				genCertSign.setSubject(res.getSignSubject());
				genCertSign.setSer_number(res.getSignSerNumber());
				genCertSign.setIssuer_subject(res.getSignIssuerSubject());
				genCertSign.setStart_time(res.getSignStartTime());
				genCertSign.setEnd_time(res.getSignEndtime());
				return new Object[] { Base64.encode(res.getPlainText()), genCertEnc, genCertSign };
			}
		} else {
			logString("decryptMSEnvelope {connect to server failed}");
			return null;
		}
		return null;
	}

	/**
	 * 生成签名值原文
	 * 
	 * @param origBytes
	 *            原文数据
	 * @param dn
	 *            证书的Subject
	 * @param digestAlg
	 *            摘要算法
	 * @return signature 签名结果的Base64值。 如果失败, 可以通过getReturnCode方法获取失败的原因。
	 */

	public String rawSign(byte[] origBytes, String dn, String digestAlg) {
		// Adds a digest algorithm to the request and otherwise works like rawSign(byte[], String).
		// CUPBCPRawSign, CUPSTCRawSign and the CUPCQP signing methods all go through this
		// overload.
		logString(new StringBuilder("rawSign{origBytes:").append(origBytes).append(";dn:").append(dn).append("}")
				.toString());
		String decodedSignature = null;
		if (origBytes == null) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setApiPasswd(this.pwd);
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("rawSign{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				byte[] signed = res.getCryptoText();
				decodedSignature = Base64.encode(signed);
			}
		} else {
			logString("rawSign{connect to server failed}");
			return null;
		}
		return decodedSignature;
	}

	/**
	 * 验证签名值
	 * 
	 * @param origBytes
	 *            原文数据
	 * @param signedStr
	 *            签名结果的Base64值。
	 * @param dn
	 *            证书的Subject
	 * @param digestAlg
	 *            摘要算法
	 * @return boolean的false,true。可以通过getReturnCode,获取详细的错误信息。
	 */

	public boolean rawVerify(byte[] origBytes, String signedStr, String dn, String digestAlg) {
		// Digest-aware form of rawVerify. CUPBCP, CUPSTC and CUPCQP verification reach the server
		// through it.
		logString(new StringBuilder("rawVerify{origBytes:").append(origBytes).append(";signedStr:").append(signedStr)
				.append(";dn:").append(dn).append("}").toString());
		if (origBytes == null || signedStr == null || "".equals(signedStr) || dn == null || "".equals(dn)) {
			returnCode = -1026;
			return false;
		}
		NSMessage req = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);
		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("rawVerify{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				return true;
			} else {
				return false;
			}
		} else {
			logString("rawSign{connect to server failed}");
			return false;
		}
	}

	/**
	 * 网联的加密方法，只生成密文,密钥采用加密证书进行加密。
	 * 
	 * @param plainText
	 *            原文
	 * @param dn
	 *            加密证书DN
	 * @param encAlg
	 *            密钥算法
	 * @return
	 */
	public String[] makeWangLianEnvelope(byte[][] plainText, String dn, String encAlg) {
		// Joins all parts into one buffer and sends their lengths alongside it. The reply holds
		// several parts, which are split apart and Base64-encoded one by one.
		NSMessage req = NetSignAgentUtil.createMessage("MakeWangLianEnvelopedProcessor");
		String plainLength = "";
		byte[] allPlain = null;
		// A null or empty array is rejected with -1027 before anything is sent.
		if (plainText == null || plainText.length == 0) {
			returnCode = -1027;
			return null;
		}
		for (int i = 0; i < plainText.length; i++) {
			// Null parts are replaced by empty arrays in the caller's own array, so concatenation
			// and length counting never meet null. Such a part is sent with length 0.
			if (plainText[i] == null) {
				plainText[i] = new byte[0];
			}
		}
		// Length-list format: a single part gives just its length, for example 12. Several parts
		// give each length followed by a comma, so parts of 3 and 5 bytes produce an 8-byte buffer
		// and the list 3,5,.
		if (plainText.length == 1) {
			allPlain = plainText[0];
			plainLength = plainText[0].length + "";
		} else {
			for (int i = 0; i < plainText.length; i++) {
				if (allPlain == null) {
					allPlain = new byte[plainText[0].length];
					System.arraycopy(plainText[0], 0, allPlain, 0, plainText[0].length);
				} else {
					byte[] tmp = allPlain;
					allPlain = new byte[tmp.length + plainText[i].length];
					System.arraycopy(tmp, 0, allPlain, 0, tmp.length);
					System.arraycopy(plainText[i], 0, allPlain, tmp.length, plainText[i].length);
				}
				plainLength += plainText[i].length + ",";
			}
		}

		req.setPlainText(allPlain);
		// The length list travels in the bank-name field of the request and the encryption DN in
		// the enc-cert field; this processor reuses those message fields.
		req.setBankName(plainLength);
		req.setEncCertDN(dn);
		req.setSymmetricalAlg(encAlg);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("makeWangLianEnvelope{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				// NetSignAgentUtil.splitTextFromTransValue unpacks the reply into its parts, and
				// each part is Base64-encoded in order.
				byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
				String[] ret = new String[cryptoText.length];
				for (int i = 0; i < ret.length; i++) {
					ret[i] = Base64.encode(cryptoText[i]);
				}
				return ret;
			}
		} else {
			logString("makeWangLianEnvelope {connect to server failed}");
			return null;
		}
		return null;
	}

	/**
	 * 网联解密
	 * 
	 * @param cryptoText
	 *            第一项为数字信封，其余为密文
	 * @param dn
	 *            加密证书DN
	 * @return
	 */
	public byte[][] decryptWangLianEnvelope(String[] cryptoText, String dn) {
		// Element 0 is the envelope; every later element is one ciphertext.
		NSMessage req = NetSignAgentUtil.createMessage("DecryptWangLianEnvelopeProcessor");
		String cryptoLength = "";
		byte[] allCrypto = null;
		// A null array, or one with fewer than two elements, is rejected with -1022.
		if (cryptoText == null || cryptoText.length < 2) {
			returnCode = -1022;
			return null;
		}
		for (int i = 0; i < cryptoText.length; i++) {
			// Null elements are replaced by empty strings in the caller's array before decoding.
			if (cryptoText[i] == null) {
				cryptoText[i] = "";
			}
		}
		// Same length-list format as makeWangLianEnvelope. Two elements give one bare length; more
		// give one length plus comma per ciphertext, so ciphertexts of 16 and 32 bytes produce a
		// 48-byte buffer and 16,32,.
		if (cryptoText.length == 2) {
			allCrypto = Base64.decode(cryptoText[1]);
			cryptoLength = allCrypto.length + "";
		} else {
			for (int i = 1; i < cryptoText.length; i++) {
				byte[] cryptbs = Base64.decode(cryptoText[i]);
				if (allCrypto == null) {
					allCrypto = new byte[cryptbs.length];
					System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
				} else {
					byte[] tmp = allCrypto;
					allCrypto = new byte[tmp.length + cryptbs.length];
					System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
					System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
				}
				cryptoLength += cryptbs.length + ",";
			}
		}
		// The envelope goes in the crypto-text field, the joined ciphertexts in the hash-value
		// field, and their lengths in the bank-name field. The reply's plaintext is split back
		// into one array per part.
		req.setEncCertDN(dn);
		req.setCryptoText(Base64.decode(cryptoText[0]));
		req.setHashValue(allCrypto);
		req.setBankName(cryptoLength);
		NSMessage res = sendMsg(req);
		if (res != null) {
			this.returnCode = res.getResult();
			logString(new StringBuilder("decryptWangLianEnvelope{returnCode:").append(returnCode).append("}")
					.toString());
			if (returnCode >= 0) {
				byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
				return plainText;
			}
		} else {
			logString("decryptWangLianEnvelope {connect to server failed}");
			return null;
		}
		return null;
	}

	/**
	 * 解密并设置对称密钥，当前实现始终返回false
	 * 
	 * @param cryptoText
	 *            密文
	 * @param decKeylable
	 *            解密密钥别名
	 * @param destKeyLable
	 *            目标密钥别名
	 * @param modAndPadding
	 *            解密模式
	 * @return
	 */
	public boolean symmDecAndSetSymmkey(byte[] cryptoText, String decKeylable, String destKeyLable, String modAndPadding) {
		return decryptAndSetSymmKey(cryptoText, decKeylable, modAndPadding, destKeyLable, null);
	}

	private boolean decryptAndSetSymmKey(byte[] cryptoText, String decKeylable, String modAndPadding, String destKeyLable, String certDN) {
		return false;
	}

	/**
	 * 网联加密，数字信封由服务端生成，原文在本地使用对称密钥加密
	 * 
	 * @param plain
	 * @param dn
	 * @param encAlg
	 * @param cryptoText
	 * @return
	 */
	public String makeWangLianEnvelope(InputStream plain, String dn, String encAlg, OutputStream cryptoText) {
		// Only the DN and the algorithm go to the server; the plaintext stream is never sent. The
		// reply carries the envelope and, as its second part, the symmetric key used below to
		// encrypt locally.
		NSMessage req = NetSignAgentUtil.createMessage("MakeWangLianEnvelopedProcessor");

		req.setEncCertDN(dn);
		req.setSymmetricalAlg(encAlg);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("makeWangLianEnvelope{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				byte[][] cipher = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
				// Only the envelope (part 0) is returned; the ciphertext is written to the
				// cryptoText stream.
				String ret = Base64.encode(cipher[0]);
				try {
					// SM4 goes through the dedicated SM4 ECB routine, and any other name goes
					// through the JCE-based helper with /ECB/PKCS5Padding appended, both without
					// an IV. Any exception here sets -1022 and returns null, possibly after part
					// of the output was written.
					if (encAlg.toUpperCase().equals("SM4")) {
						NetSignAgentUtil.symmCipherSM4(plain, cryptoText, cipher[1], null, SM4ECB.ENC_MOD);
					} else {
						NetSignAgentUtil.symmCipher(plain, cryptoText, cipher[1], null, encAlg, "/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE);
					}
				} catch (Exception e) {
					e.printStackTrace(System.out);
					returnCode = -1022;
					return null;
				}
				return ret;
			}
		} else {
			logString("makeWangLianEnvelope {connect to server failed}");
			return null;
		}
		return null;
	}

	public String getServerInfo(String type) {
		// Returns the reply's plaintext decoded with the platform default charset, or null on a
		// failed send or negative result.
		NSMessage req = NetSignAgentUtil.createMessage("GetServerInfoProcessor");
		req.setSignCertDN("cavium");
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("getServerInfo{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				return new String(res.getPlainText());
			}
		} else {
			logString("getServerInfo {connect to server failed}");
			return null;
		}
		return null;
	}

	/**
	 * 网联解密方法
	 * 
	 * @param envelope
	 * @param cryptoText
	 * @param dn
	 * @param plainText
	 */
	public void decryptWangLianEnvelope(String envelope, InputStream cryptoText, String dn, OutputStream plainText) {
		// Counterpart of the stream makeWangLianEnvelope. Only the envelope goes to the server,
		// which returns it opened; the key and algorithm are read from that reply and the
		// ciphertext stream is decrypted locally into plainText.
		NSMessage req = NetSignAgentUtil.createMessage("DecryptWangLianEnvelopeProcessor");
		try {
			// available() is only an estimate of the bytes readable without blocking, so a stream
			// that has data but nothing buffered yet can also be rejected here with -1026.
			if (envelope == null || cryptoText == null || cryptoText.available() == 0 || plainText == null) {
				returnCode = -1026;
				return;
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			returnCode = -1022;
			return;
		}
		req.setEncCertDN(dn);
		req.setCryptoText(Base64.decode(envelope));

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("decryptWangLianEnvelope{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				byte[][] plain = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
				try {
					// WangLianUtil reads first the algorithm name and then the key out of the
					// first reply part; both come from the same part.
					String encAlg = WangLianUtil.getSymmAlg(plain[0]);
					byte[] key = WangLianUtil.getKeyInPlainEnv(plain[0], encAlg);
					if (encAlg.toUpperCase().equals("SM4")) {
						NetSignAgentUtil.symmCipherSM4(cryptoText, plainText, key, null, SM4ECB.DEC_MOD);
					} else {
						NetSignAgentUtil.symmCipher(cryptoText, plainText, key, null, encAlg, "/ECB/PKCS5Padding", Cipher.DECRYPT_MODE);
					}
				} catch (Exception e) {
					e.printStackTrace(System.out);
					// A failure while extracting the key or decrypting sets -1027, possibly after
					// some plaintext was already written.
					returnCode = -1027;
					return;
				}
			}
		} else {
			// There is no return value; after a failed send, returnCode holds what sendMsg set.
			logString("decryptWangLianEnvelope {connect to server failed}");
		}
	}

	/**
	 * Same buffer and length-list layout as makeWangLianEnvelope(byte[][]), sent to a different
	 * processor; null parts are not replaced here.
	 */
	public String[] makePCACEnvelope(byte[][] plainText, String dn, String encAlg) {
		NSMessage req = NetSignAgentUtil.createMessage("MakePCACTYSHEnvelopeProcessor");
		String plainLength = "";
		byte[] allPlain = null;
		if (plainText.length == 0) {
			returnCode = -1027;
			return null;
		}

		if (plainText.length == 1) {
			allPlain = plainText[0];
			plainLength = plainText[0].length + "";
		} else {
			for (int i = 0; i < plainText.length; i++) {
				if (allPlain == null) {
					allPlain = new byte[plainText[0].length];
					System.arraycopy(plainText[0], 0, allPlain, 0, plainText[0].length);
				} else {
					byte[] tmp = allPlain;
					allPlain = new byte[tmp.length + plainText[i].length];
					System.arraycopy(tmp, 0, allPlain, 0, tmp.length);
					System.arraycopy(plainText[i], 0, allPlain, tmp.length, plainText[i].length);
				}
				plainLength += plainText[i].length + ",";
			}
		}

		req.setPlainText(allPlain);
		req.setBankName(plainLength);
		req.setEncCertDN(dn);
		req.setSymmetricalAlg(encAlg);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("makePCACEnvelope{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
				String[] ret = new String[cryptoText.length];
				for (int i = 0; i < ret.length; i++) {
					ret[i] = Base64.encode(cryptoText[i]);
				}
				return ret;
			}
		} else {
			logString("makePCACEnvelope{connect to server failed}");
			return null;
		}
		return null;
	}

	/**
	 * Same input layout as decryptWangLianEnvelope(String[]), with the algorithm also sent; null
	 * elements are not replaced before decoding.
	 */
	public byte[][] decryptPCACEnvelope(String[] cryptoText, String dn, String encAlg) {
		NSMessage req = NetSignAgentUtil.createMessage("DecryptPCACTYSHEnvelopeProcessor");
		String cryptoLength = "";
		byte[] allCrypto = null;
		if (cryptoText.length < 2) {
			returnCode = -1022;
			return null;
		}
		if (cryptoText.length == 2) {
			allCrypto = Base64.decode(cryptoText[1]);
			cryptoLength = allCrypto.length + "";
		} else {
			for (int i = 1; i < cryptoText.length; i++) {
				byte[] cryptbs = Base64.decode(cryptoText[i]);
				if (allCrypto == null) {
					allCrypto = new byte[cryptbs.length];
					System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
				} else {
					byte[] tmp = allCrypto;
					allCrypto = new byte[tmp.length + cryptbs.length];
					System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
					System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
				}
				cryptoLength += cryptbs.length + ",";
			}
		}

		req.setEncCertDN(dn);
		req.setCryptoText(Base64.decode(cryptoText[0]));
		req.setHashValue(allCrypto);
		req.setSymmetricalAlg(encAlg);
		req.setBankName(cryptoLength);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("decryptPCACEnvelope{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
				return plainText;
			}
		} else {
			logString("decryptPCACEnvelope {connect to server failed}");
			return null;
		}
		return null;
	}
	
	/**
	 * The caller supplies a digest that is already computed. It is sent in the plaintext field
	 * with its algorithm name and the API password.
	 */
	public String rawSignHash(byte[] digest, String dn, String digestAlg) {
		logString(new StringBuilder("rawSignHash{origBytes:").append(digest).append(";dn:").append(dn).append("}")
				.toString());
		String decodedSignature = null;
		if (digest == null) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
		req.setPlainText(digest);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);
		req.setApiPasswd(this.pwd);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("rawSign{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				byte[] signed = res.getCryptoText();
				decodedSignature = Base64.encode(signed);
			}
		} else {
			logString("rawSign{connect to server failed}");
			return null;
		}
		return decodedSignature;
	}

	/**
	 * Verifies a signature over a caller-supplied digest; the argument checks and the boolean rule
	 * match rawVerify.
	 */
	public boolean rawVerifyHash(byte[] digest, String signedStr, String dn, String digestAlg) {
		logString(new StringBuilder("rawVerifyHash{origBytes:").append(digest).append(";signedStr:").append(signedStr)
				.append(";dn:").append(dn).append("}").toString());
		if (digest == null || signedStr == null || "".equals(signedStr) || dn == null || "".equals(dn)) {
			returnCode = -1026;
			return false;
		}
		NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyHashProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(digest);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);
		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("rawVerifyHash{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				return true;
			} else {
				return false;
			}
		} else {
			logString("rawVerifyHash{connect to server failed}");
			return false;
		}
	}	
	
	
	/**
	 * Hashes the data locally and sends only the digest. The algorithm name is upper-cased and
	 * mapped: 0 and SHA-256 become SHA256, 1 becomes SM3, and other names pass through unchanged.
	 */
	public String CUPNCPRawSign(byte[] plain, String dn, String digestAlg) {
		logString(new StringBuilder("CUPNCPRawSign{plain:").append(plain).append(";digestAlg:").append(digestAlg).append(";dn:").append(dn).append("}")
				.toString());
		if (plain == null || digestAlg == null || "".equals(digestAlg)) {
			returnCode = -1026;
			return null;
		}
		digestAlg = digestAlg.toUpperCase();
		if(digestAlg.equals("0")){
			digestAlg = "SHA256";
		}else if(digestAlg.equals("1")){
			digestAlg = "SM3";
		}else if(digestAlg.equals("SHA-256")){
			digestAlg = "SHA256";
		}
		byte[] digest = null;
		// SM3 uses the library's own digest. Every other name is hashed with SHA256 from the
		// provider registered in the static block, and a failure there sets -100101.
		if(digestAlg.equals("SM3")){
			digest = SM3.SM3Digest(plain);
		}else{
			try{
				MessageDigest md = MessageDigest.getInstance("SHA256", "INFOSEC");
				digest = md.digest(plain);
			}catch (Exception e) {
				e.printStackTrace();
				returnCode = -100101;
				return null;
			}
		}
		String decodedSignature = null;
		
		NSMessage req = NetSignAgentUtil.createMessage("CUPNCPRawSignProcessor");
		req.setPlainText(digest);
		req.setSignCertDN(dn);
		req.setApiPasswd(this.pwd);
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("rawSign{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				byte[] signed = res.getCryptoText();
				decodedSignature = Base64.encode(signed);
			}
		} else {
			logString("rawSign{connect to server failed}");
			return null;
		}
		return decodedSignature;
	}

	/**
	 * Mirror of CUPNCPRawSign: the same name mapping and local hashing, then the digest and the
	 * decoded signature go to the verify processor, and the result code decides the boolean.
	 */
	public boolean CUPNCPRawVerify(byte[] plain, String signature, String dn, String digestAlg) {
		logString(new StringBuilder("CUPNCPRawVerify{plain:").append(plain).append(";digestAlg:").append(digestAlg).append(";dn:").append(dn).append("}")
				.toString());
		if (plain == null || digestAlg == null || "".equals(digestAlg) || signature == null || "".equals(signature)) {
			returnCode = -1026;
			return false;
		}
		digestAlg = digestAlg.toUpperCase();
		if(digestAlg.equals("0")){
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
			try{
				MessageDigest md = MessageDigest.getInstance("SHA256", "INFOSEC");
				digest = md.digest(plain);
			}catch (Exception e) {
				e.printStackTrace();
				returnCode = -100101;
				return false;
			}
		}
		
		NSMessage req = NetSignAgentUtil.createMessage("CUPNCPRawVerifyProcessor");
		req.setCryptoText(Base64.decode(signature));
		req.setPlainText(digest);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);
		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("rawVerify{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				return true;
			} else {
				return false;
			}
		} else {
			logString("rawSign{connect to server failed}");
			return false;
		}
	}
	
	/**
	 * Maps encAlg code 0 to DESEde and 1 to SM4; other values, including null, pass unchanged. The
	 * reply is split into parts and each part is Base64-encoded, as in makeWangLianEnvelope.
	 */
	public String[] CUPNCPEncrypt(byte[] plain, String subject, String encAlg) {
		if (plain == null || subject == null || "".equals(subject)) {
			returnCode = -1026;
			return null;
		}
		if("0".equals(encAlg)){
			encAlg = "DESEde";
		}
		if("1".equals(encAlg)){
			encAlg = "SM4";
		}
		
		NSMessage req = NetSignAgentUtil.createMessage("CUPNCPEncryptProcessor");
		req.setPlainText(plain);
		req.setEncCertDN(subject);
		req.setSymmetricalAlg(encAlg);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("CUPNCPEncrypt{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
				String[] ret = new String[cryptoText.length];
				for (int i = 0; i < ret.length; i++) {
					ret[i] = Base64.encode(cryptoText[i]);
				}
				return ret;
			}
		} else {
			logString("CUPNCPEncrypt {connect to server failed}");
			return null;
		}
		return null;
	}
	
	/**
	 * Element 0 travels as the crypto text and element 1 in the hash-value field; elements beyond
	 * index 1 are ignored. The algorithm codes map as in CUPNCPEncrypt.
	 */
	public byte[] CUPNCPDecrypt(String[] cryptoText, String subject, String encAlg) {
		if (cryptoText == null || subject == null || "".equals(subject) ||  cryptoText.length < 2) {
			returnCode = -1026;
			return null;
		}
		if("0".equals(encAlg)){
			encAlg = "DESEde";
		}
		if("1".equals(encAlg)){
			encAlg = "SM4";
		}
		NSMessage req = NetSignAgentUtil.createMessage("CUPNCPDecryptProcessor");
		req.setEncCertDN(subject);
		req.setCryptoText(Base64.decode(cryptoText[0]));
		req.setHashValue(Base64.decode(cryptoText[1]));
		req.setSymmetricalAlg(encAlg);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("CUPNCPDecrypt{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				byte[] plainText = res.getPlainText();
				return plainText;
			}
		} else {
			logString("CUPNCPDecrypt {connect to server failed}");
			return null;
		}
		return null;
	}
	
	/**
	 * Signs a hex string of the digest, not the data itself, and rejects only an empty certID.
	 * digestAlg defaults to SHA1 and is upper-cased; for example, SHA1 gives 20 bytes, which
	 * become 40 hex characters and 40 bytes passed to rawSign.
	 */
	public String CUPBCPRawSign(byte[] plain, String certID, String digestAlg){
		if (plain == null  ||  "".equals(certID)) {
			returnCode = -1026;
			return null;
		}
		digestAlg = digestAlg ==  null ? "SHA1" : digestAlg.toUpperCase();
		byte[] tbs = getCUPBCPPlain(plain, digestAlg);
		return rawSign(tbs, certID, digestAlg);
	}
	
	/**
	 * Rebuilds the same hex text from the data and verifies the signature over it through
	 * rawVerify. The checks mirror CUPBCPRawSign, plus a required signature.
	 */
	public boolean CUPBCPRawVerify(byte[] plain, String signature, String certID, String digestAlg){
		if (plain == null  ||  "".equals(certID) || signature == null || "".equals(signature)) {
			returnCode = -1026;
			return false;
		}
		digestAlg = digestAlg ==  null ? "SHA1" : digestAlg.toUpperCase();
		byte[] tbs = getCUPBCPPlain(plain, digestAlg);
		return rawVerify(tbs, signature, certID, digestAlg);
	}

	/**
	 * The hex text is encoded with the platform default charset. Its letter case is whatever
	 * Utils.toHexString produces, whereas getCUPSTCPlain upper-cases it.
	 */
	private byte[] getCUPBCPPlain(byte[] plain, String digestAlg) {
		byte[] digest = null;
		if("SM3".equals(digestAlg)){
			digest = SM3.SM3Digest(plain);
		}else{
			try{
				MessageDigest md = MessageDigest.getInstance(digestAlg, "INFOSEC");
				digest = md.digest(plain);
			}catch (Exception e) {
				e.printStackTrace();
				returnCode = -100101;
				return null;
			}
		}
		return Utils.toHexString(digest).getBytes();
	}
	
	/**
	 * Encrypts on the server with the public key of certID using /ECB/PKCS1Padding, and returns
	 * the result Base64-encoded. Null means asymmEncrypt failed and left its code in returnCode.
	 */
	public String CUPBCPEncrypt(byte[] plain, String certID){
		byte[] cipher = this.asymmEncrypt(plain, "/ECB/PKCS1Padding", certID);
		if(cipher != null){
			return Base64.encode(cipher);
		}
		return null;
	}
	
	/**
	 * Rejects null or empty text and an empty certID, then decodes and decrypts with the same
	 * padding as CUPBCPEncrypt.
	 */
	public byte[] CUPBCPDecrypt(String cryptoText, String certID){
		if (cryptoText == null || cryptoText.length() == 0 ||  "".equals(certID) ) {
			returnCode = -1026;
			return null;
		}
		return this.asymmDecrypt(Base64.decode(cryptoText), "/ECB/PKCS1Padding", certID);

	}
	
	/**
	 * Like CUPBCPRawSign, except that the default is SHA256, only SM3 and SHA256 are accepted, and
	 * a null hex text stops the call here instead of reaching rawSign.
	 */
	public String CUPSTCRawSign(byte[] plain, String certID, String digestAlg){
		if (plain == null  ||  "".equals(certID)) {
			returnCode = -1026;
			return null;
		}
		digestAlg = digestAlg ==  null ? "SHA256" : digestAlg.toUpperCase();
		byte[] tbs = getCUPSTCPlain(plain, digestAlg);
		if(tbs== null)return null;
		return rawSign(tbs, certID, digestAlg);
	}
	
	/**
	 * SHA256 uses the library's SHA256Digest into a 32-byte buffer. The hex text is upper-cased,
	 * so 32 bytes become 64 ASCII characters. Any other name sets -1111 and returns null.
	 */
	private byte[] getCUPSTCPlain(byte[] plain, String digestAlg) {
		byte[] digest = null;
		if("SM3".equals(digestAlg)){
			digest = SM3.SM3Digest(plain);
		}else if("SHA256".equals(digestAlg)){
			SHA256Digest sha256Digest = new SHA256Digest();
			digest = new byte[32];
			sha256Digest.update(plain, 0, plain.length);
			sha256Digest.doFinal(digest, 0);
		}else{
			returnCode = -1111;
			return null;
		}
		return Utils.toHexString(digest).toUpperCase().getBytes();
	}
	
	/**
	 * Recomputes the upper-case hex text and verifies through rawVerify; an unsupported algorithm
	 * returns false with -1111.
	 */
	public boolean CUPSTCRawVerify(byte[] plain, String signature, String certID, String digestAlg){
		if (plain == null  ||  "".equals(certID) || signature == null || "".equals(signature)) {
			returnCode = -1026;
			return false;
		}
		digestAlg = digestAlg ==  null ? "SHA256" : digestAlg.toUpperCase();
		byte[] tbs = getCUPSTCPlain(plain, digestAlg);
		if(tbs== null)return false;
		return rawVerify(tbs, signature, certID, digestAlg);
	}
	
	/**
	 * Accepts only key types 1 and 3, mapped to the PIN and transfer key labels. The server
	 * encrypts the data under that stored key with /ECB/NoPadding, and the result is returned
	 * Base64-encoded.
	 */
	public String CUPSTCEncrypt(byte[] plain, String keyType){
		if(keyType == null || !("1".equals(keyType) || "3".equals(keyType))){
			returnCode = -1050;
			return null;
		}
		String keylabel = "1".equals(keyType) ? CUPSTC_PINKEY: CUPSTC_TRANSKEY;
		byte[] enced = this.symmEncrypt(plain,  keylabel, "/ECB/NoPadding");
		if(enced != null){
			return Base64.encode(enced);
		}
		return null;
	}
	
	public byte[] CUPSTCDecrypt(String cryptoText, String keyType){
		if(keyType == null || !("1".equals(keyType) || "3".equals(keyType))){
			returnCode = -1050;
			return null;
		}
		String keylabel = "1".equals(keyType) ? CUPSTC_PINKEY: CUPSTC_TRANSKEY;
		// The first attempt uses the current key, and its result counts only if it passes
		// checkCUPSTCDATA.
		byte[] deced = this.symmDecrypt(Base64.decode(cryptoText),  keylabel, "/ECB/NoPadding");
		if(deced != null && this.checkCUPSTCDATA(deced)){
			return deced;
		}
		//尝试使用备份密钥进行解密
		deced = this.symmDecrypt(Base64.decode(cryptoText),  keylabel + ".bak", "/ECB/NoPadding");
		if(deced != null ){
			if(this.checkCUPSTCDATA(deced)){
				return deced;
			}else{
				returnCode = -1014;
				return null;
			}
		}
		return null;
	}

	/**
	 * With no padding to check, decrypting under a wrong key still returns bytes, so this test is
	 * the only sign of success. The text, decoded with the platform charset and trimmed, must
	 * begin with an opening brace, as a JSON object does.
	 */
	private boolean checkCUPSTCDATA(byte[] decData) {
		String str = new String(decData).trim();
		if(str.startsWith("{")){
			return true;
		}
		return false;
	}
	
	/**
	 * Encrypts the key text under the public key of certID with PKCS1 padding. The text is encoded
	 * with the platform default charset, not with CUPSTCEncoding.
	 */
	public String CUPSTCEncryptWorkingKey(String keyText, String certID){
		byte[] plainText = null;

		plainText = keyText.getBytes();
		byte[] enced = this.asymmEncrypt(plainText,  "/ECB/PKCS1Padding", certID);
		if(enced != null){
			return Base64.encode(enced);
		}
		return null;
	}
	
	/**
	 * Decrypts with the key of certID and decodes the result with the platform default charset.
	 */
	public  String CUPSTCDecryptWorkingKey(String cryptoText, String certID){
		byte[] deced = this.asymmDecrypt(Base64.decode(cryptoText),  "/ECB/PKCS1Padding", certID);
		if(deced != null){
			return new String(deced);
		}
		return null;
	}
	
	/**
	 * 当前实现始终返回false
	 * @param keytype
	 * @return
	 */
	public boolean CUPSTCRenewKey(String keytype){
		
		return false;
	}
	
	/**
	 * Takes the key as a hex string and stores it on the server as a DESEde key with backup
	 * requested, under the PIN or transfer label chosen by keytype 1 or 3.
	 */
	public boolean CUPSTCSetWorkingKey(String key, String keytype){
		if (key == null  || key.length() == 0 ||  keytype == null ||  "".equals(keytype)) {
			returnCode = -1026;
			return false;
		}
		if (!(keytype.equals("1") || keytype.equals("3"))) {
			returnCode = -1050;
			return false;
		}
		// An odd number of hex digits gets a leading zero so that each byte has two digits; for
		// example, ABC becomes 0ABC, which is two bytes.
		if(key.length()%2 == 1){
			key = "0" + key;
		}
		// BigInteger.toByteArray may add a sign byte or drop leading zero bytes, so the result is
		// right-aligned into exactly length/2 bytes. FF01 yields 00 FF 01, trimmed to FF 01; 0001
		// yields 01, padded to 00 01.
		byte[] keyData = new BigInteger(key, 16).toByteArray();
		if(keyData.length != key.length()/2){
			byte[] tmp = new byte[key.length()/2];
			int n = Math.min(keyData.length, tmp.length);
			System.arraycopy(keyData, keyData.length - n, tmp, tmp.length - n, n);
			keyData = tmp;
		}
		if(keytype.equals("1")){
			return setWorkingKey(CUPSTC_PINKEY, keyData, "DESEde", true);
		}else{
			return setWorkingKey(CUPSTC_TRANSKEY, keyData, "DESEde", true);
		}
			
	}
	/**
	 * 向加密服务设置密钥
	 * @param keyLabel 密钥别名
	 * @param key 密钥
	 * @param keyType 密钥类型
	 * @param needBackup 是否备份
	 * @return
	 */
	public boolean setWorkingKey(String keyLabel, byte[] key, String keyType, boolean needBackup){
		// Rejects a missing key or key type with -1026. The request reuses message fields: the
		// label goes in the bank ID, the key type in the symmetric-algorithm field, the key bytes
		// as plaintext, and the backup flag in the transCert flag.
		if(key == null || key.length == 0 || keyType == null || "".equals(keyType)){
			this.returnCode = -1026;
			return false;
		}
		NSMessage req = NetSignAgentUtil.createMessage("SetSymmKeyProcessor");
		req.setBankID(keyLabel);
		req.setSymmetricalAlg(keyType);
		req.setPlainText(key);
		req.setTransCert(needBackup);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("setWorkingKey{returnCode:").append(returnCode).append("}")
					.toString());
			if (returnCode >= 0) {
				return true;
			} else {
				return false;
			}
		} else {
			logString("setWorkingKey{connect to server failed}");
			return false;
		}
	}

	/**
	 * The server does the public-key encryption. The bank ID carries enc or dec to pick the
	 * direction on the shared processor, modAndPadding travels in the symmetric-algorithm field
	 * and certID in the enc-cert field. Only an empty certID is rejected; null passes.
	 */
	public byte[] asymmEncrypt(byte[] plain, String modAndPadding, String certID) {
		if (plain == null || plain.length == 0 ||  "".equals(certID) ||  modAndPadding == null || "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
		req.setBankID("enc");
		req.setSymmetricalAlg(modAndPadding);
		req.setPlainText(plain);
		req.setEncCertDN(certID);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("asymmEncrypt{returnCode:").append(returnCode).append("}")
					.toString());
			if (returnCode >= 0) {
				return res.getCryptoText();
			}
		} else {
			logString("asymmEncrypt{connect to server failed}");
			return null;
		}
		return null;
	}

	/**
	 * Decrypt direction of the same processor, selected by dec in the bank ID; the plaintext is
	 * taken from the reply.
	 */
	public byte[] asymmDecrypt(byte[] cryptoText, String modAndPadding, String certID) {
		if (cryptoText == null || cryptoText.length == 0 || "".equals(certID) ||  modAndPadding == null || "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
		req.setBankID("dec");
		req.setSymmetricalAlg(modAndPadding);
		req.setCryptoText(cryptoText);
		req.setEncCertDN(certID);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("asymmDecrypt{returnCode:").append(returnCode).append("}")
					.toString());
			if (returnCode >= 0) {
				return res.getPlainText();
			}
		} else {
			logString("asymmDecrypt{connect to server failed}");
			return null;
		}
		return null;
	}
	
	/**
	 * Encrypts with a key the caller supplies, which travels in the hash-value field, while
	 * modAndPadding goes in the bank-name field. symmetricalAlg itself is not checked here.
	 */
	public byte[] symmEncrypt(byte[] plainText, byte[] key, String symmetricalAlg,  String modAndPadding){
		if (plainText == null || plainText.length == 0 ||  key == null || key.length == 0
				||  modAndPadding == null || "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("enc");
		req.setHashValue(key);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setBankName(modAndPadding);
		req.setPlainText(plainText);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("symmEncrypt{returnCode:").append(returnCode).append("}")
					.toString());
			if (returnCode >= 0) {
				return res.getCryptoText();
			}
		} else {
			logString("symmEncrypt{connect to server failed}");
			return null;
		}
		return null;
	}
	
	/**
	 * Encrypts under a key stored on the server, named by keyLabel in the enc-cert field;
	 * CUPSTCEncrypt reaches the server through this method.
	 */
	public byte[] symmEncrypt(byte[] plainText, String keyLabel, String modAndPadding){
		if (plainText == null || plainText.length == 0 ||  keyLabel == null || "".equals(keyLabel)
				||  modAndPadding == null || "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("enc");
		req.setEncCertDN(keyLabel);
		req.setBankName(modAndPadding);
		req.setPlainText(plainText);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("symmEncrypt{returnCode:").append(returnCode).append("}")
					.toString());
			if (returnCode >= 0) {
				return res.getCryptoText();
			}
		} else {
			logString("symmEncrypt{connect to server failed}");
			return null;
		}
		return null;
	}
	
	/**
	 * Decrypts under a stored key named by keyLabel. CUPSTCDecrypt calls this first with the label
	 * and then with the backup label.
	 */
	public byte[] symmDecrypt(byte[] cryptoText, String keyLabel, String modAndPadding){
		if (cryptoText == null || cryptoText.length == 0 ||  keyLabel == null || "".equals(keyLabel)
				||  modAndPadding == null || "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("dec");
		req.setEncCertDN(keyLabel);
		req.setBankName(modAndPadding);
		req.setCryptoText(cryptoText);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("symmDecrypt{returnCode:").append(returnCode).append("}")
					.toString());
			if (returnCode >= 0) {
				return res.getPlainText();
			}
		} else {
			logString("symmDecrypt{connect to server failed}");
			return null;
		}
		return null;
	}
	
	/**
	 * Decrypt counterpart of symmEncrypt(byte[], byte[], String, String), with the caller's key in
	 * the hash-value field.
	 */
	public byte[] symmDecrypt(byte[] cryptoText, byte[] key, String symmetricalAlg,  String modAndPadding){
		if (cryptoText == null || cryptoText.length == 0 ||  key == null || key.length == 0
				||  modAndPadding == null || "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("dec");
		req.setHashValue(key);
		req.setBankName(modAndPadding);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setCryptoText(cryptoText);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("symmDecrypt{returnCode:").append(returnCode).append("}")
					.toString());
			if (returnCode >= 0) {
				return res.getPlainText();
			}
		} else {
			logString("symmDecrypt{connect to server failed}");
			return null;
		}
		return null;
	}
	
	public void clientDebug(byte[] msg){
		// Null becomes the four bytes of the text null before sending; only returnCode reports the
		// outcome.
		if(msg == null){
			msg = "null".getBytes();
		}
		NSMessage req = NetSignAgentUtil.createMessage("ClientDebugProcessor");
		req.setPlainText(msg);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
		} else {
			logString("CUPBCPDecrypt{connect to server failed}");
			return ;
		}
	}

	/**
	 * Returns false for every argument, so no two pooled agents ever compare equal.
	 */
	@Override
	public boolean equals(Poolable p) {
		return false;
	}

	/**
	 * Nothing to prepare here; the agent becomes usable once openSignServer has been called.
	 */
	@Override
	public void init(Object para) throws Exception {

	}

	@Override
	public void destory() throws Exception {
		// Pool teardown closes the probe socket and all registered services.
		this.closeSignServer();
	}

	/**
	 * 产生摘要数据
	 * @param plain
	 * @param digestAlg
	 * @return 返回摘要的base64
	 */
	public String messageDigest(byte[] plain, String digestAlg) {
		// The server computes the digest, which comes back in the crypto-text field and is
		// returned Base64-encoded.
		if (plain == null  ||  digestAlg == null) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("MessageDigestProcessor");
		req.setPlainText(plain);
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("messageDigest{returnCode:").append(returnCode).append("}")
					.toString());
			if (returnCode >= 0) {
				return Base64.encode(res.getCryptoText());
			}
		} else {
			logString("messageDigest{connect to server failed}");
			return null;
		}
		return null;
	}
	
	/**
	 * Charset for parsing CUPSTC JSON and for turning JSON and sign strings into bytes; it is GBK
	 * unless setCUPSTCEncoding changes it.
	 */
	private String CUPSTCEncoding = "GBK";
	
	public void setCUPSTCEncoding(String encoding){
		this.CUPSTCEncoding = encoding;
	}
	
	public String CUPSTCEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID){
		// Turns an outgoing JSON message into its protected form. It parses the message with
		// CUPSTCEncoding, requires txnType, encrypts encryptData according to txnType,
		// Base64-encodes riskInfo, then signs the resulting sign string and adds the result as
		// signature. Encryption and the riskInfo encoding happen before the sign string is built,
		// so the signature covers the encrypted form; CUPSTCDecryptAndVerify verifies before it
		// decrypts.
		JsonParser jsonParser = new JsonParser(CUPSTCEncoding);
		JsonObject jsonObject = null;
	    String signature = null;
		String encryptResult = null;
		
		if(PBCAgent2GUtil.empty(jsonMessage) || PBCAgent2GUtil.empty(signCertID)){
			returnCode = -1026;
			return null;
		}
		try{
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		}catch (Exception e) {
			e.printStackTrace();
			returnCode = -1060;
			return null;
		}
		// PBCAgent2GUtil.empty decides whether the parsed object counts as empty; such a message
		// is rejected with -1062.
		if(PBCAgent2GUtil.empty(jsonObject)){
			returnCode = -1062;
			return null;
		}
		String txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
		if(PBCAgent2GUtil.empty(txnType)){
			returnCode = -1061;
			return null;
		}
		JsonValueObject encryptData = null;
		try{
			// encryptData must be an object value; any other JSON type fails the cast and sets
			// -1063.
			encryptData = (JsonValueObject)jsonObject.getValue("encryptData");
		}catch (Exception e) {
			e.printStackTrace();
			returnCode = -1063;
			return null;
		}
		
		// Only SA008 may omit encryptData.
		if(PBCAgent2GUtil.empty(encryptData) && !txnType.equals("SA008")){
			returnCode = -1061;
			return null;
		}
		// SA009 carries a new working key. When encryptData holds newKey plus keyTp or keyLabel,
		// that key is stored on the server first, and then the whole encryptData object is
		// encrypted under the public key of encryptCertID.
		if("SA009".equals(txnType)){
			JsonObject encryptJson = ((JsonObject)encryptData.getValue());
			String newKey = PBCAgent2GUtil.getValueByKey(encryptJson, "newKey");
			String keyTp = PBCAgent2GUtil.getValueByKey(encryptJson, "keyTp");
			String keyLb = PBCAgent2GUtil.getValueByKey(encryptJson, "keyLabel");
			if(PBCAgent2GUtil.notEmpty(newKey) && (!PBCAgent2GUtil.empty(keyTp) || !PBCAgent2GUtil.empty(keyLb))){
				this.CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
				if(this.getReturnCode() < 0)return null;
			}
			if(PBCAgent2GUtil.empty(encryptCertID)){
				returnCode = -1026;
				return null;
			}else{
				encryptResult = CUPSTCEncryptWorkingKey(encryptData.toJson(), encryptCertID);
				if(this.getReturnCode() < 0)return null;
				if(PBCAgent2GUtil.empty(encryptResult)){
					returnCode = -1080;
					return null;
				}
				// encryptData changes in place from an object to a Base64 string.
				PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
			}
		}else if("SA008".equals(txnType)){
			// In SA008, encryptData is optional and, if present, is encrypted with the transfer
			// key (type 3). The signer's certificate is then attached as Base64 in cerFile, which
			// CUPSTCDecryptAndVerify uploads on the receiving side.
			if(PBCAgent2GUtil.notEmpty(encryptData)){
				try {
					encryptResult = CUPSTCEncrypt(encryptData.toJson().getBytes(CUPSTCEncoding), "3");
					if(this.getReturnCode() < 0)return null;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(PBCAgent2GUtil.empty(encryptResult)){
					returnCode = -1080;
					return null;
				}
				PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
			}
			GenericCertificate[] certs = getGenericCertificate(signCertID);
			if(this.getReturnCode() < 0)return null;
			if(certs == null || certs[0] == null){
				returnCode = -1090;
				return null;
			}
			String cert = certs[0].getBase64Cert();
			if(PBCAgent2GUtil.notEmpty(cert)){
				PBCAgent2GUtil.putStringToJson(jsonObject, "cerFile", cert);
			}else{
				returnCode = -1091;
				return null;
			}
		}else{
			// Every other txnType: encryptData is encrypted with the transfer key.
			try {
				encryptResult = CUPSTCEncrypt(encryptData.toJson().getBytes(CUPSTCEncoding), "3");
				if(this.getReturnCode() < 0)return null;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(PBCAgent2GUtil.empty(encryptResult)){
				returnCode = -1080;
				return null;
			}
			PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
		}
		// A riskInfo object is replaced by the Base64 of its JSON text, encoded with the platform
		// default charset.
		JsonValueObject riskInfo = (JsonValueObject)jsonObject.getValue("riskInfo");
		if(PBCAgent2GUtil.notEmpty(riskInfo)){
			PBCAgent2GUtil.putStringToJson(jsonObject, "riskInfo", Base64.encode(riskInfo.toJson().getBytes()));
		}
		// The sign string is built from the message as modified above and signed with SHA256 by
		// CUPSTCRawSign. The signature is added only afterwards, so it is not part of what it
		// signs.
		String signString = PBCAgent2GUtil.getCUPSTCSignString(jsonObject);
		try{
			signature = CUPSTCRawSign(signString.getBytes(CUPSTCEncoding), signCertID, "SHA256");
			if(this.getReturnCode() < 0)return null;
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(PBCAgent2GUtil.notEmpty(signature)){
			PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
		}else{
			returnCode = -1100;
			return null;
		}
		return jsonObject.toJson();
	}
	
	public String CUPSTCDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID){
		// Reverse of CUPSTCEncryptAndSign. The signature is checked first, over the message as
		// received while encryptData is still encrypted, and only then are riskInfo and
		// encryptData decoded. A message without a signature is rejected with -1061.
		JsonParser jsonParser = new JsonParser(CUPSTCEncoding);
		JsonObject jsonObject = null;
		
		if(PBCAgent2GUtil.empty(jsonMessage) || PBCAgent2GUtil.empty(signCertID)){
			returnCode = -1026;
			return null;
		}
		try{
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		}catch (Exception e) {
			e.printStackTrace();
			returnCode = -1060;
			return null;
		}
		if(jsonObject == null){
			returnCode = -1062;
			return null;
		}
		String signature = PBCAgent2GUtil.getValueByKey(jsonObject,"signature");
		
		if(PBCAgent2GUtil.notEmpty(signature)){
			try{
				this.CUPSTCRawVerify(PBCAgent2GUtil.getCUPSTCSignString(jsonObject).getBytes(CUPSTCEncoding), signature, signCertID, "SHA256");
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// If CUPSTCEncoding is not a supported charset, the sign string is encoded with
				// the platform default instead.
				this.CUPSTCRawVerify(PBCAgent2GUtil.getCUPSTCSignString(jsonObject).getBytes(), signature, signCertID, "SHA256");
			}
			if(this.getReturnCode() < 0)return null;
			String riskInfo = PBCAgent2GUtil.getValueByKey(jsonObject,"riskInfo");
			if(PBCAgent2GUtil.notEmpty(riskInfo)){
				String decryptRiskInfo;
				try {
					// riskInfo is turned back from Base64 text into a JSON object.
					decryptRiskInfo = new String(Base64.decode(riskInfo), CUPSTCEncoding);
					PBCAgent2GUtil.putObjectToJson(jsonObject, "riskInfo", decryptRiskInfo, jsonParser);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			String decryptMessage = null;
			
			String txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
			if(PBCAgent2GUtil.empty(txnType)){
				returnCode = -1061;
				return null;
			}
			String encryptData = PBCAgent2GUtil.getValueByKey(jsonObject,"encryptData");
			
			if(PBCAgent2GUtil.empty(encryptData) && !"SA008".equals(txnType)){
				returnCode = -1061;
				return null;
			}
			
			if("SA009".equals(txnType)){//解密工作密钥，并设置为新的工作密钥
				if(PBCAgent2GUtil.empty(encryptCertID)){
					returnCode = -1026;
					return null;
				}else {
					// The decrypted text must parse as JSON holding newKey and keyTp or keyLabel,
					// otherwise -1070 is set. The key is stored before encryptData is replaced by
					// the decrypted object.
					decryptMessage = CUPSTCDecryptWorkingKey(encryptData, encryptCertID);
					if(this.getReturnCode() < 0)return null;
					JsonObject decryptJson = null;
					if(PBCAgent2GUtil.empty(decryptMessage)){
						returnCode = -1110;
						return null;
					}
					try{
						decryptJson = jsonParser.parse(decryptMessage.toCharArray());
					}catch (Exception e) {
						e.printStackTrace();
						returnCode = -1060;
						return null;
					}
					
					String newKey = PBCAgent2GUtil.getValueByKey(decryptJson, "newKey");
					String keyTp = PBCAgent2GUtil.getValueByKey(decryptJson,"keyTp");
					String keyLb = PBCAgent2GUtil.getValueByKey(decryptJson, "keyLabel");
					if(PBCAgent2GUtil.notEmpty(newKey) && (!PBCAgent2GUtil.empty(keyTp) || !PBCAgent2GUtil.empty(keyLb))){
						this.CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
						if(this.getReturnCode() < 0)return null;
					}else{
						returnCode = -1070;
						return null;
					}
					PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
				}
			}else if("SA008".equals(txnType)){
				if(PBCAgent2GUtil.notEmpty(encryptData)){
					// In SA008, an optional encryptData is decrypted with the transfer key.
					// cerFile is required, and its certificate is uploaded to the server with no
					// bank code.
					byte[] bs = this.CUPSTCDecrypt(encryptData, "3");
					if(this.getReturnCode() < 0)return null;
					if(bs == null){
						returnCode = -1110;
						return null;
					}
					try {
						decryptMessage = new String(bs, CUPSTCEncoding);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if(PBCAgent2GUtil.empty(decryptMessage)){
						returnCode = -1110;
						return null;
					}
					PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
				}
				
				X509Certificate certificate = null;
				String cerFile = PBCAgent2GUtil.getValueByKey(jsonObject, "cerFile");
				if(PBCAgent2GUtil.notEmpty(cerFile)){
					try {
						// NetSignAgent.generateCertificate parses the cerFile text; a parse error
						// is printed and leaves certificate null.
						certificate = NetSignAgent.generateCertificate(cerFile.getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					returnCode = -1061;
					return null;
				}
				this.uploadCert(null, certificate);
				if(this.getReturnCode() < 0)return null;
			}else{
				// Every other txnType: encryptData must decrypt, with the transfer key or its
				// backup, to text that begins with a brace.
				byte[] bs = this.CUPSTCDecrypt(encryptData, "3");
				if(this.getReturnCode() < 0)return null;
				if(bs == null){
					returnCode = -1110;
					return null;
				}
				try {
					decryptMessage = new String(bs, CUPSTCEncoding);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(PBCAgent2GUtil.empty(decryptMessage)){
					returnCode = -1110;
					return null;
				}
				PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
			}
			return jsonObject.toJson();
		}else{
			returnCode = -1061;
			return null;
		}
	}
	
	public boolean CUPSTCSetWorkingKey(String key, String keyType, String keyLabel){
		// Stores a hex key as a DESEde key with backup requested. A non-empty keyLabel takes
		// precedence over keyType; without one, keyType must be 1 or 3 as in the two-argument
		// overload. The hex string is converted exactly as there.
		if (PBCAgent2GUtil.empty(key) ||  (PBCAgent2GUtil.empty(keyType) && PBCAgent2GUtil.empty(keyLabel))) {
			returnCode = -1026;
			return false;
		}
		
		if(key.length()%2 == 1){
			key = "0" + key;
		}
		byte[] keyData = new BigInteger(key, 16).toByteArray();
		if(keyData.length != key.length()/2){
			byte[] tmp = new byte[key.length()/2];
			int n = Math.min(keyData.length, tmp.length);
			System.arraycopy(keyData, keyData.length - n, tmp, tmp.length - n, n);
			keyData = tmp;
		}
		String tem = null;
		if(PBCAgent2GUtil.empty(keyLabel)){
			if(!("1".equals(keyType) || "3".equals(keyType))){
				returnCode = -1050;
				return false;
			}else{
				tem = "1".equals(keyType) ? CUPSTC_PINKEY: CUPSTC_TRANSKEY;
			}
		}else{
			// Labels are limited to 1 to 50 letters, digits or underscores, so tra_key_2 is
			// accepted, while tra-key or a 51-character label is rejected with -1050.
			if(!keyLabel.matches("^[0-9A-Za-z_]{1,50}$")){
				returnCode = -1050;
				return false;
			}
			tem = keyLabel;
		}
		
		return setWorkingKey(tem, keyData, "DESEde", true);
	}
	
	public String CUPSTCEncrypt(byte[] plain, String keyType, String keyLabel){
		// Encrypts under keyLabel if one is given, otherwise under the label for keyType 1 or 3. A
		// non-empty label is used without the pattern check that CUPSTCSetWorkingKey applies.
		byte[] enced = null;
		String tem = null;
		if((PBCAgent2GUtil.empty(keyType) && PBCAgent2GUtil.empty(keyLabel)) || PBCAgent2GUtil.empty(plain)){
			returnCode = -1026;
			return null;
		}
		if(PBCAgent2GUtil.empty(keyLabel)){
			if(!("1".equals(keyType) || "3".equals(keyType))){
				returnCode = -1050;
				return null;
			}else{
				tem = "1".equals(keyType) ? CUPSTC_PINKEY: CUPSTC_TRANSKEY;
			}
		}else{
			tem = keyLabel;
		}
		
		enced = this.symmEncrypt(plain,  tem, "/ECB/NoPadding");
		if(enced != null){
			return Base64.encode(enced);
		}
		return null;
	}
	
	public byte[] CUPSTCDecrypt(String cryptoText, String keyType, String keyLabel){
		// Decrypts under keyLabel or the keyType label, with the same brace check and .bak
		// fallback as CUPSTCDecrypt(String, String).
		byte[] deced = null;
		String tem = null;
		if(PBCAgent2GUtil.empty(keyType) && PBCAgent2GUtil.empty(keyLabel)){
			returnCode = -1026;
			return null;
		}
		if(PBCAgent2GUtil.empty(keyLabel)){
			if(!("1".equals(keyType) || "3".equals(keyType))){
				returnCode = -1050;
				return null;
			}else{
				tem = "1".equals(keyType) ? CUPSTC_PINKEY: CUPSTC_TRANSKEY;
			}
		}else{
			tem = keyLabel;
		}
		deced = this.symmDecrypt(Base64.decode(cryptoText),  tem, "/ECB/NoPadding");
		if(deced != null && this.checkCUPSTCDATA(deced)){
			return deced;
		}
		//尝试使用备份密钥进行解密
		deced = this.symmDecrypt(Base64.decode(cryptoText),  tem + ".bak", "/ECB/NoPadding");
		if(deced != null ){
			if(this.checkCUPSTCDATA(deced)){
				return deced;
			}else{
				returnCode = -1014;
				return null;
			}
		}
		return null;
	}

	/**
	 * 加密并签名，可指定传输密钥别名
	 * @param jsonMessage
	 * @param encryptCertID
	 * @param signCertID
	 * @param traKeyLabel
	 * @param pinKeyLabel
	 * @return
	 */
	public String CUPSTCEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID, String traKeyLabel, String pinKeyLabel){
		// Same steps as the three-argument CUPSTCEncryptAndSign, except that traKeyLabel, when not
		// empty, replaces the built-in transfer key label. The SA009 key update uses the label
		// found in the message.
		JsonParser jsonParser = new JsonParser(CUPSTCEncoding);
		JsonObject jsonObject = null;
	    
	    String encryptResult = null;
		
		if(PBCAgent2GUtil.empty(jsonMessage) || PBCAgent2GUtil.empty(signCertID)){
			returnCode = -1026;
			return null;
		}
		try{
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		}catch (Exception e) {
			e.printStackTrace();
			returnCode = -1060;
			return null;
		}
		if(jsonObject  == null){
			returnCode = -1062;
			return null;
		}
		String txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
		if(PBCAgent2GUtil.empty(txnType)){
			returnCode = -1061;
			return null;
		}
		JsonValueObject encryptData = null;
		try{
			encryptData = (JsonValueObject)jsonObject.getValue("encryptData");
		}catch (Exception e) {
			e.printStackTrace();
			returnCode = -1063;
			return null;
		}
		
		if(PBCAgent2GUtil.empty(encryptData) && !txnType.equals("SA008")){
			returnCode = -1061;
			return null;
		}
		if("SA009".equals(txnType)){
			JsonObject encryptJson = ((JsonObject)encryptData.getValue());
			String newKey = PBCAgent2GUtil.getValueByKey(encryptJson, "newKey");
			String keyTp = PBCAgent2GUtil.getValueByKey(encryptJson, "keyTp");
			String keyLb = PBCAgent2GUtil.getValueByKey(encryptJson, "keyLabel");
			if(PBCAgent2GUtil.notEmpty(newKey) && (!PBCAgent2GUtil.empty(keyTp) || !PBCAgent2GUtil.empty(keyLb))){
				this.CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
				if(this.getReturnCode() < 0)return null;
			}
			if(PBCAgent2GUtil.empty(encryptCertID)){
				returnCode = -1026;
				return null;
			}else{
				encryptResult = CUPSTCEncryptWorkingKey(encryptData.toJson(), encryptCertID);
				if(this.getReturnCode() < 0)return null;
				if(PBCAgent2GUtil.empty(encryptResult)){
					returnCode = -1080;
					return null;
				}
				PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
			}
		}else if("SA008".equals(txnType)){
			if(PBCAgent2GUtil.notEmpty(encryptData)){
				try {
					encryptResult = CUPSTCEncrypt(encryptData.toJson().getBytes(CUPSTCEncoding), "3", traKeyLabel);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The code check comes after the try, so after a charset error encryptResult stays
				// null and the -1080 branch below reports it.
				if(this.getReturnCode() < 0)return null;
				if(PBCAgent2GUtil.empty(encryptResult)){
					returnCode = -1080;
					return null;
				}
				PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
			}
			GenericCertificate[] certs = getGenericCertificate(signCertID);
			if(this.getReturnCode() < 0)return null;
			if(certs == null || certs[0] == null){
				returnCode = -1090;
				return null;
			}
			String cert = certs[0].getBase64Cert();
			if(PBCAgent2GUtil.notEmpty(cert)){
				PBCAgent2GUtil.putStringToJson(jsonObject, "cerFile", cert);
			}else{
				returnCode = -1091;
				return null;
			}
		}else{
			try {
				encryptResult = CUPSTCEncrypt(encryptData.toJson().getBytes(CUPSTCEncoding), "3", traKeyLabel);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(this.getReturnCode() < 0)return null;
			if(PBCAgent2GUtil.empty(encryptResult)){
				returnCode = -1080;
				return null;
			}
			PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
		}
		JsonValueObject riskInfo = (JsonValueObject)jsonObject.getValue("riskInfo");
		if(PBCAgent2GUtil.notEmpty(riskInfo)){
			PBCAgent2GUtil.putStringToJson(jsonObject, "riskInfo", Base64.encode(riskInfo.toJson().getBytes()));
		}
		String signString = PBCAgent2GUtil.getCUPSTCSignString(jsonObject);
		String signature = null;
		try{
			signature = CUPSTCRawSign(signString.getBytes(CUPSTCEncoding), signCertID, "SHA256");
			if(this.getReturnCode() < 0)return null;
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(PBCAgent2GUtil.notEmpty(signature)){
			PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
		}else{
			returnCode = -1100;
			return null;
		}
		return jsonObject.toJson();
	}
	
	/**
	 * 验签并解密，可指定传输密钥别名
	 * @param jsonMessage
	 * @param encryptCertID
	 * @param signCertID
	 * @param traKeyLabel
	 * @param pinKeyLabel
	 * @return
	 */
	public String CUPSTCDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID, String traKeyLabel, String pinKeyLabel){
		// Same steps as the three-argument CUPSTCDecryptAndVerify. traKeyLabel, when not empty, is
		// used instead of the built-in transfer key label for SA008 and the other txnTypes.
		JsonParser jsonParser = new JsonParser(CUPSTCEncoding);
		JsonObject jsonObject = null;
		
		if(PBCAgent2GUtil.empty(jsonMessage) || PBCAgent2GUtil.empty(signCertID)){
			returnCode = -1026;
			return null;
		}
		try{
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		}catch (Exception e) {
			e.printStackTrace();
			returnCode = -1060;
			return null;
		}
		if(jsonObject == null){
			returnCode = -1062;
			return null;
		}
		String signature = PBCAgent2GUtil.getValueByKey(jsonObject,"signature");
		
		if(PBCAgent2GUtil.notEmpty(signature)){
			try{
				this.CUPSTCRawVerify(PBCAgent2GUtil.getCUPSTCSignString(jsonObject).getBytes(CUPSTCEncoding), signature, signCertID, "SHA256");
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				this.CUPSTCRawVerify(PBCAgent2GUtil.getCUPSTCSignString(jsonObject).getBytes(), signature, signCertID, "SHA256");
			}
			if(this.getReturnCode() < 0)return null;
			String riskInfo = PBCAgent2GUtil.getValueByKey(jsonObject,"riskInfo");
			if(PBCAgent2GUtil.notEmpty(riskInfo)){
				String decryptRiskInfo;
				try {
					decryptRiskInfo = new String(Base64.decode(riskInfo), CUPSTCEncoding);
					PBCAgent2GUtil.putObjectToJson(jsonObject, "riskInfo", decryptRiskInfo, jsonParser);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			String decryptMessage = null;
			
			String txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
			if(PBCAgent2GUtil.empty(txnType)){
				returnCode = -1061;
				return null;
			}
			String encryptData = PBCAgent2GUtil.getValueByKey(jsonObject,"encryptData");
			
			if(PBCAgent2GUtil.empty(encryptData) && !"SA008".equals(txnType)){
				returnCode = -1061;
				return null;
			}
			
			if("SA009".equals(txnType)){//解密工作密钥，并设置为新的工作密钥
				if(PBCAgent2GUtil.empty(encryptCertID)){
					returnCode = -1026;
					return null;
				}else {
					decryptMessage = CUPSTCDecryptWorkingKey(encryptData, encryptCertID);
					if(this.getReturnCode() < 0)return null;
					JsonObject decryptJson = null;
					if(PBCAgent2GUtil.empty(decryptMessage)){
						returnCode = -1110;
						return null;
					}
					try{
						decryptJson = jsonParser.parse(decryptMessage.toCharArray());
					}catch (Exception e) {
						e.printStackTrace();
						returnCode = -1060;
						return null;
					}
					
					String newKey = PBCAgent2GUtil.getValueByKey(decryptJson, "newKey");
					String keyTp = PBCAgent2GUtil.getValueByKey(decryptJson,"keyTp");
					String keyLb = PBCAgent2GUtil.getValueByKey(decryptJson, "keyLabel");
					if(PBCAgent2GUtil.notEmpty(newKey) && (!PBCAgent2GUtil.empty(keyTp) || !PBCAgent2GUtil.empty(keyLb))){
						this.CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
						if(this.getReturnCode() < 0)return null;
					}else{
						returnCode = -1070;
						return null;
					}
					PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
				}
			}else if("SA008".equals(txnType)){//上传证书保存到服务
				if(PBCAgent2GUtil.notEmpty(encryptData)){
					byte[] bs = this.CUPSTCDecrypt(encryptData, "3", traKeyLabel);
					if(this.getReturnCode() < 0)return null;
					if(bs == null){
						returnCode = -1110;
						return null;
					}
					try {
						decryptMessage = new String(bs, CUPSTCEncoding);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if(PBCAgent2GUtil.empty(decryptMessage)){
						returnCode = -1110;
						return null;
					}
					PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
				}
				
				X509Certificate certificate = null;
				String cerFile = PBCAgent2GUtil.getValueByKey(jsonObject, "cerFile");
				if(PBCAgent2GUtil.notEmpty(cerFile)){
					try {
						certificate = NetSignAgent.generateCertificate(cerFile.getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					returnCode = -1061;
					return null;
				}
				this.uploadCert(null, certificate);
				if(this.getReturnCode() < 0)return null;
			}else{
			    // traKeyLabel, or the type-3 label when it is empty, is tried first and then its
			    // .bak form.
			    byte[] bs = this.CUPSTCDecrypt(encryptData, "3", traKeyLabel);
				if(this.getReturnCode() < 0)return null;
				if(bs == null){
					returnCode = -1110;
					return null;
				}
				try {
					decryptMessage = new String(bs, CUPSTCEncoding);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(PBCAgent2GUtil.empty(decryptMessage)){
					returnCode = -1110;
					return null;
				}
				PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
			}
			return jsonObject.toJson();
		}else{
			returnCode = -1061;
			return null;
		}
	}
	
	/**
	 * 银联云证书服务加密_签名方法
	 * @param jsonMessage
	 * @return 
	 */
	public String CUPCQPEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID){
		// Protects the identity fields of a JSON message with local encryption. The message is
		// parsed as UTF-8 and signed over its plaintext fields unless signCertID is NoSign. Then
		// cardNo, mobile, realNm, certifId, accType and certType are each encrypted under a fresh
		// DESede key, which is itself encrypted for encryptCertID and stored as symmetricKey.
		if(PBCAgent2GUtil.empty(jsonMessage)) {
			returnCode = -1026;
			return null;
		}
		JsonObject jsonObject = null;
		JsonParser jsonParser = new JsonParser("utf-8");
		try{
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		}catch (Exception e) {
			e.printStackTrace();
			returnCode = -1060;
			return null;
		}
		if(jsonObject == null){
			returnCode = -1062;
			return null;
		}
		String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject,"cardNo");
		String mobile = PBCAgent2GUtil.getValueByKey(jsonObject,"mobile");
		String realNm = PBCAgent2GUtil.getValueByKey(jsonObject,"realNm");
		String certifId = PBCAgent2GUtil.getValueByKey(jsonObject,"certifId");
		String accType = PBCAgent2GUtil.getValueByKey(jsonObject,"accType");
		String certType = PBCAgent2GUtil.getValueByKey(jsonObject,"certType");
		boolean encrypt = false;
		// Encryption happens only when cardNo, mobile, realNm and certifId are all present.
		// accType and certType then default to 01 and are written back before the sign string is
		// built.
		if(PBCAgent2GUtil.notEmpty(cardNo) && PBCAgent2GUtil.notEmpty(mobile)
				&& PBCAgent2GUtil.notEmpty(realNm) && PBCAgent2GUtil.notEmpty(certifId)){
			
			if(!PBCAgent2GUtil.notEmpty(accType)){
				accType = "01";
				PBCAgent2GUtil.putStringToJson(jsonObject,"accType",accType);
			}
			if(!PBCAgent2GUtil.notEmpty(certType)){
				certType = "01";
				PBCAgent2GUtil.putStringToJson(jsonObject,"certType",certType);
			}
			encrypt = true;
		}
		// The literal NoSign as signCertID skips both the checks on appId, indUsrId, nonceStr,
		// timestamp and chnl and the signature itself. Any other value, including null, requires
		// all five fields.
		if(!"NoSign".equals(signCertID)){
			String appId = PBCAgent2GUtil.getValueByKey(jsonObject,"appId");
			if(PBCAgent2GUtil.empty(appId)){
				returnCode = -1061;
				return null;
			}
			String indUsrId = PBCAgent2GUtil.getValueByKey(jsonObject, "indUsrId");
			if(PBCAgent2GUtil.empty(indUsrId)){
				returnCode = -1061;
				return null;
			}
			String nonceStr = PBCAgent2GUtil.getValueByKey(jsonObject, "nonceStr");
			if(PBCAgent2GUtil.empty(nonceStr)){
				returnCode = -1061;
				return null;
			}
			String timestamp = PBCAgent2GUtil.getValueByKey(jsonObject, "timestamp");
			if(PBCAgent2GUtil.empty(timestamp)){
				returnCode = -1061;
				return null;
			}
			String chn1 = PBCAgent2GUtil.getValueByKey(jsonObject, "chnl");
			if(PBCAgent2GUtil.empty(chn1)){
				returnCode = -1061;
				return null;
			}
		    String signature = null;
		    try{
		    	// The sign string is built while the identity fields are still plaintext and
		    	// signed with SHA256 through rawSign. An exception here is only printed and leaves
		    	// signature null, which leads to -1100 below.
		    	String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
		    	signature = this.rawSign(signString.getBytes("utf-8"), signCertID, "SHA256");
		    	if(this.getReturnCode() < 0) return null;
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
		    if(!PBCAgent2GUtil.notEmpty(signature)){
		    	this.returnCode = -1100;
		    	return null;
		    }
		    PBCAgent2GUtil.putStringToJson(jsonObject,"signature",signature);
		}
		if(encrypt) {
			// A 16-byte random value becomes a 24-byte DESede key laid out as K1 K2 K1: bytes 0 to
			// 15 are copied to positions 0 to 15, and bytes 0 to 7 again to positions 16 to 23.
			byte[] key = new byte[24];
			byte[] keys = new byte[16];
			new NSRandom().nextBytes(keys);
			System.arraycopy(keys, 0, key, 0, 16);
			System.arraycopy(keys, 0, key, 16, 8);
			// The server encrypts the key for encryptCertID with PKCS1 padding, and the result is
			// stored Base64-encoded as symmetricKey; only this encrypted form is added to the
			// message.
			byte[] enced = this.asymmEncrypt(key,  "/ECB/PKCS1Padding", encryptCertID);
			if(this.getReturnCode() < 0)return null;
			if(enced != null){
				PBCAgent2GUtil.putStringToJson(jsonObject,"symmetricKey",Base64.encode(enced));
			}else{
				this.returnCode = -1080;
				return null;
			}
		    // Each of the six values is encrypted locally with DESede/ECB/PKCS5Padding by
		    // PBCAgent2GUtil.symmEncryptLocal and written over the original. HashMap order does
		    // not matter because each field is handled on its own; an empty result stops with
		    // -1015.
		    Map map = new HashMap();
		    map.put("cardNo",cardNo);
		    map.put("mobile",mobile);
		    map.put("realNm",realNm);
		    map.put("certifId",certifId);
		    map.put("accType",accType);
		    map.put("certType",certType);
		    Iterator it = map.entrySet().iterator();
		    while(it.hasNext()) {
		    	Map.Entry entry = (Map.Entry) it.next();
		    	String keyTem = (String) entry.getKey();
		    	String valueTem = (String) entry.getValue();
				String Tem = PBCAgent2GUtil.symmEncryptLocal(valueTem, key, "DESede", "/ECB/PKCS5Padding");
		    	if(!PBCAgent2GUtil.notEmpty(Tem)) {
		    		this.returnCode=-1015;
					return null;
		    	}else {
		    		PBCAgent2GUtil.putStringToJson(jsonObject,keyTem,Tem);
		    	}
		    }
			
		}else {
			// Without all four required fields, any identity field that is present, even accType
			// alone, makes the message invalid with -1061. This check runs after signing.
			if(PBCAgent2GUtil.notEmpty(cardNo) || PBCAgent2GUtil.notEmpty(mobile)
					|| PBCAgent2GUtil.notEmpty(realNm) || PBCAgent2GUtil.notEmpty(certifId)
					|| PBCAgent2GUtil.notEmpty(accType) ||  PBCAgent2GUtil.notEmpty(certType)) {
				returnCode = -1061;
				return null;
			}
		}
		return jsonObject.toJson();
	}
	
	
	/**
	 * 银联云证书服务解密_验签方法
	 * @param jsonMessage
	 * @return 
	 */
	public String CUPCQPDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
		// Reverse of CUPCQPEncryptAndSign. If symmetricKey is present, the DESede key is decrypted
		// with the key of encryptCertID and all six identity fields are decrypted locally; then
		// the signature is verified over the decrypted message.
		if(PBCAgent2GUtil.empty(jsonMessage)) {
			returnCode = -1026;
			return null;
		}
		JsonObject jsonObject = null;
		JsonParser jsonParser = new JsonParser("utf-8");
		try{
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		}catch (Exception e) {
			e.printStackTrace();
			returnCode = -1060;
			return null;
		}
		if(jsonObject == null){
			returnCode = -1062;
			return null;
		}
		
		String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject, "symmetricKey");
		if(PBCAgent2GUtil.notEmpty(symmetricKey)){
			byte[] key = this.asymmDecrypt(Base64.decode(symmetricKey), "/ECB/PKCS1Padding", encryptCertID);
			if(this.getReturnCode() < 0)return null;
			if(key == null){
		    	this.returnCode = -1110;
		    	return null;
		    }
			String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject,"cardNo");
			String mobile = PBCAgent2GUtil.getValueByKey(jsonObject,"mobile");
			String realNm = PBCAgent2GUtil.getValueByKey(jsonObject,"realNm");
			String certifId = PBCAgent2GUtil.getValueByKey(jsonObject,"certifId");
			String certType = PBCAgent2GUtil.getValueByKey(jsonObject,"certType");
			String accType = PBCAgent2GUtil.getValueByKey(jsonObject,"accType");
			// When symmetricKey is present, every one of the six fields must be present, otherwise
			// -1061 is set.
			if(!PBCAgent2GUtil.notEmpty(cardNo) || !PBCAgent2GUtil.notEmpty(mobile)
					|| !PBCAgent2GUtil.notEmpty(realNm) || !PBCAgent2GUtil.notEmpty(certifId)
					|| !PBCAgent2GUtil.notEmpty(accType) || !PBCAgent2GUtil.notEmpty(certType)) {
				returnCode = -1061;
				return null;
			}

		    Map map = new HashMap();
		    map.put("cardNo",cardNo);
		    map.put("mobile",mobile);
		    map.put("realNm",realNm);
		    map.put("certifId",certifId);
		    map.put("certType",certType);
		    map.put("accType",accType);
		    Iterator it = map.entrySet().iterator();
		    while(it.hasNext()) {
		    	Map.Entry entry = (Map.Entry) it.next();
		    	String keyTem = (String) entry.getKey();
		    	String valueTem = (String) entry.getValue();
				String Tem = PBCAgent2GUtil.symmDecryptLocal(valueTem, key, "DESede", "/ECB/PKCS5Padding");
		    	if(!PBCAgent2GUtil.notEmpty(Tem)) {
		    		this.returnCode=-1016;
					return null;
		    	}else {
		    		PBCAgent2GUtil.putStringToJson(jsonObject,keyTem,Tem);
		    	}
		    }
		}
		String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
		// A missing signature is accepted only when signCertID is empty or NoSign. A signature
		// that is present is always verified, with signCertID as given.
		if(!PBCAgent2GUtil.notEmpty(signature) && PBCAgent2GUtil.notEmpty(signCertID) && !"NoSign".equals(signCertID)){
			this.returnCode = -1061;
			return null;
		}
		if(PBCAgent2GUtil.notEmpty(signature)){
			try{
				String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
				// Verification uses the sign string of the decrypted message, matching the sender,
				// which signed before encrypting. A charset error is only printed, and the result
				// code from rawVerify decides.
				this.rawVerify(signString.getBytes("utf-8"), signature, signCertID, "SHA256");
		    }catch(UnsupportedEncodingException e){
		    	e.printStackTrace();
		    }
		    if(this.getReturnCode() < 0)return null;
		}
		return jsonObject.toJson();
	}
	
	/**
	 * 支付系统签名加密方法
	 * @param jsonMessage
	 * @return
	 */
	public String CUPCQPEncAndSign(String jsonMessage, String encryptCertID, String signCertID){
		// Same validation, defaults and signing as CUPCQPEncryptAndSign, but the server encrypts
		// the identity fields. They are packed into a separate JSON object with an encoding entry
		// of utf-8 and processed by CUPCQPEncryptJson, and every key of the reply is copied back
		// into the message.
		if("".equals(jsonMessage) || jsonMessage == null){
			this.returnCode = -1026;
			return null;
		}
		JsonObject jsonObject = null;
		JsonParser jsonParser = new JsonParser("utf-8");
		try{
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		}catch (Exception e) {
			e.printStackTrace();
			this.returnCode = -1060;
			return null;
		}
		if(jsonObject == null){
			this.returnCode = -1062;
			return null;
		}
		String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject,"cardNo");
		String mobile = PBCAgent2GUtil.getValueByKey(jsonObject,"mobile");
		String realNm = PBCAgent2GUtil.getValueByKey(jsonObject,"realNm");
		String certifId = PBCAgent2GUtil.getValueByKey(jsonObject,"certifId");
		String accType = PBCAgent2GUtil.getValueByKey(jsonObject,"accType");
		String certType = PBCAgent2GUtil.getValueByKey(jsonObject,"certType");
		boolean encrypt = false;
		if(PBCAgent2GUtil.notEmpty(cardNo) && PBCAgent2GUtil.notEmpty(mobile)
				&& PBCAgent2GUtil.notEmpty(realNm) && PBCAgent2GUtil.notEmpty(certifId) ) {

			if(!PBCAgent2GUtil.notEmpty(accType)){
				accType = "01";
				PBCAgent2GUtil.putStringToJson(jsonObject,"accType",accType);
			}
			if(!PBCAgent2GUtil.notEmpty(certType)){
				certType = "01";
				PBCAgent2GUtil.putStringToJson(jsonObject,"certType",certType);
			}
			encrypt = true;
		}
		if(!"NoSign".equals(signCertID)) {
			String appId = PBCAgent2GUtil.getValueByKey(jsonObject,"appId");
			if(appId == null || "".equals(appId)){
				this.returnCode = -1061;
				return null;
			}
			String indUsrId = PBCAgent2GUtil.getValueByKey(jsonObject, "indUsrId");
			if(indUsrId == null || "".equals(indUsrId)){
				this.returnCode = -1061;
				return null;
			}
			String nonceStr = PBCAgent2GUtil.getValueByKey(jsonObject, "nonceStr");
			if(nonceStr == null || "".equals(nonceStr)){
				this.returnCode = -1061;
				return null;
			}
			String timestamp = PBCAgent2GUtil.getValueByKey(jsonObject, "timestamp");
			if(timestamp == null || "".equals(timestamp)){
				this.returnCode = -1061;
				return null;
			}
			String chnl = PBCAgent2GUtil.getValueByKey(jsonObject, "chnl");
			if(chnl == null || "".equals(chnl)){
				this.returnCode = -1061;
				return null;
			}
			String signature = null;
			try{
				String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
				signature = this.rawSign(signString.getBytes("utf-8"), signCertID, "SHA256");
				if(this.getReturnCode() < 0) return null;
			}catch(Exception e){
				e.printStackTrace();
			}
			if("".equals(signature) || signature == null){
				this.returnCode = -1100;
				return null;
			}
			PBCAgent2GUtil.putStringToJson(jsonObject,"signature",signature);
		}
		if(encrypt) {
			JsonObject newJsonObj = new JsonObject();
			Map map = new HashMap();
			map.put("infosecEncoding", "utf-8");
			map.put("cardNo",cardNo);
		    map.put("mobile",mobile);
		    map.put("realNm",realNm);
		    map.put("certifId",certifId);
		    map.put("accType",accType);
			map.put("certType",certType);
			Iterator it = map.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry item = (Map.Entry) it.next();
				JsonValueString jsonString = new JsonValueString();
				jsonString.setValue((String)item.getValue());
				newJsonObj.put((String)item.getKey(), jsonString);
			}
			String jsonString = CUPCQPEncryptJson(newJsonObj.toJson(), encryptCertID);
			if(jsonString == null) {
				// A null reply keeps a negative code set earlier, and sets -1080 only when
				// returnCode is still 0.
				if(this.returnCode == 0) {
					this.returnCode = -1080;
				}
				return null;
			}
			// Every key of the reply overwrites the same key in the message; this is how the
			// encrypted values and symmetricKey reach it.
			newJsonObj = jsonParser.parse(jsonString.toCharArray());
			Enumeration keyNames = newJsonObj.getNames();
			while(keyNames.hasMoreElements()) {
				String key = (String)keyNames.nextElement();
				PBCAgent2GUtil.putStringToJson(jsonObject, key, PBCAgent2GUtil.getValueByKey(newJsonObj, key));
			}
		}else {
			if(PBCAgent2GUtil.notEmpty(cardNo) || PBCAgent2GUtil.notEmpty(mobile)
				|| PBCAgent2GUtil.notEmpty(realNm) || PBCAgent2GUtil.notEmpty(certifId)
				|| PBCAgent2GUtil.notEmpty(accType) || PBCAgent2GUtil.notEmpty(certType)) {
				this.returnCode = -1061;
				return null;
			}
		}
		return jsonObject.toJson();
	}
	
	/**
	 * 支付系统解密验签方法
	 * @param jsonMessage
	 * @return 
	 */
	public String CUPCQPVerifyAndDec(String jsonMessage, String encryptCertID, String signCertID) {
		// Counterpart of CUPCQPEncAndSign. When symmetricKey is present, the six identity fields
		// and the encoding entry are packed into a separate object and decrypted on the server
		// with that key through CUPCQPDecryptJson. The reply is merged back, and the signature is
		// checked as in CUPCQPDecryptAndVerify.
		if("".equals(jsonMessage) || jsonMessage == null){
			this.returnCode = -1026;
			return null;
		}
		JsonObject jsonObject = null;
		JsonParser jsonParser = new JsonParser("utf-8");
		try{
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		}catch (Exception e) {
			e.printStackTrace();
			this.returnCode = -1060;
			return null;
		}
		if(jsonObject == null){
			this.returnCode = -1062;
			return null;
		}
		String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject, "symmetricKey");
		if(PBCAgent2GUtil.notEmpty(symmetricKey)){
			String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject,"cardNo");
			String mobile = PBCAgent2GUtil.getValueByKey(jsonObject,"mobile");
			String realNm = PBCAgent2GUtil.getValueByKey(jsonObject,"realNm");
			String certifId = PBCAgent2GUtil.getValueByKey(jsonObject,"certifId");
			String certType = PBCAgent2GUtil.getValueByKey(jsonObject,"certType");
			String accType = PBCAgent2GUtil.getValueByKey(jsonObject,"accType");
			// Unlike CUPCQPDecryptAndVerify, missing identity fields are not rejected here; they
			// are packed as they come.
			JsonObject newJsonObj = new JsonObject();
			Map map = new HashMap();
			map.put("infosecEncoding", "utf-8");
			map.put("cardNo",cardNo);
			map.put("mobile",mobile);
		    map.put("realNm",realNm);
		    map.put("certifId",certifId);
		    map.put("accType",accType);
			map.put("certType",certType);
			Iterator it = map.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry item = (Map.Entry) it.next();
				JsonValueString jsonString = new JsonValueString();
				jsonString.setValue((String)item.getValue());
				newJsonObj.put((String)item.getKey(), jsonString);
			}
			
			String jsonString = CUPCQPDecryptJson(newJsonObj.toJson(), encryptCertID, symmetricKey);
			if(jsonString == null) {
				if(this.returnCode == 0) {
					this.returnCode = -1080;
				}
				return null;
			}
			newJsonObj = jsonParser.parse(jsonString.toCharArray());
			Enumeration keyNames = newJsonObj.getNames();
			while(keyNames.hasMoreElements()) {
				String key = (String)keyNames.nextElement();
				PBCAgent2GUtil.putStringToJson(jsonObject, key, PBCAgent2GUtil.getValueByKey(newJsonObj, key));
			}
		}
		String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
		if(!PBCAgent2GUtil.notEmpty(signature) && PBCAgent2GUtil.notEmpty(signCertID) && !"NoSign".equals(signCertID)){
			this.returnCode = -1061;
			return null;
		}
		if(PBCAgent2GUtil.notEmpty(signature)){
			try{
				String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
				this.rawVerify(signString.getBytes("utf-8"), signature, signCertID, "SHA256");
		    }catch(UnsupportedEncodingException e){
		    	e.printStackTrace();
		    }
		    if(this.getReturnCode() < 0)return null;
		}
		return jsonObject.toJson();
	}
	
	/**
	 * json字符串加密
	 * @param jsonMessage
	 * @param encCertID
	 * @return
	 */
	private String CUPCQPEncryptJson(String jsonMessage, String encCertID) {
		// Builds the random key in the same K1 K2 K1 layout as CUPCQPEncryptAndSign and sends it
		// to the server with the JSON. The server returns the processed fields together with the
		// key in wrapped form.
		byte[] key = new byte[24];
		byte[] keys = new byte[16];
		new NSRandom().nextBytes(keys);
		System.arraycopy(keys, 0, key, 0, 16);
		System.arraycopy(keys, 0, key, 16, 8);
		NSMessageOpt res = multipleEncryptAndDecrypt(jsonMessage, key, "DESede", "enc",encCertID, null,"/ECB/PKCS5Padding",false);
		
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("CUPCQPEncryptJosn{returnCode:").append(returnCode).append("}").toString());
			if (returnCode > 0) {
				JsonParser jsonParser = new JsonParser("utf-8");
				// The processed JSON comes back in the enc-cert-DN field and the wrapped key in
				// the enc-key field; the key is added as symmetricKey before returning.
				JsonObject jsonObject = jsonParser.parse(res.getEncCertDN().toCharArray());
				PBCAgent2GUtil.putStringToJson(jsonObject,"symmetricKey",Base64.encode(res.getEncKey()));
				return jsonObject.toJson();
			}else {
				return null;
			}
		}else {
			logString("CUPCQPEncryptJosn{ connect to server failed }");
			return null;
		}
	}
	
	/**
	 * json字符串解密
	 * @param jsonMessage
	 * @param encCertID
	 * @param key
	 * @return
	 */
	private String CUPCQPDecryptJson(String jsonMessage, String encCertID, String key) {
		
		// Sends the wrapped key, decoded from Base64, with the key flag set to true, whereas
		// CUPCQPEncryptJson sends a plain key with false. The decrypted JSON comes back in the
		// enc-cert-DN field.
		NSMessageOpt res = multipleEncryptAndDecrypt(jsonMessage, Base64.decode(key), "DESede", "dec",encCertID, null,"/ECB/PKCS5Padding",true);
		if(res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("CUPCQPEncryptJosn{returnCode:").append(returnCode).append("}").toString());
			if (returnCode > 0) {
				return res.getEncCertDN();
			}else {
				return null;
			}
		}else {
			logString("CUPCQPEncryptJosn{ connect to server failed }");
			return null;
		}
	}
	
	protected NSMessageOpt multipleEncryptAndDecrypt(String jsonMessage, String keyLable, String symmencAlg, String mod, String encryptCertID, byte[] iv, String symModAndPadd) {
		// Packs a JSON message for the shared JSON encrypt/decrypt processor, using a key stored
		// under keyLable (in the bank-name field). mod, enc or dec, picks the direction through
		// the bank ID. Only empty strings are rejected, so null arguments pass through.
		if("".equals(jsonMessage) || "".equals(symmencAlg) || "".equals(mod)){
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("NSSJsonEncryptAndDecryptProcessor");
		try {
			// The JSON text is encoded with the charset from ExtendedConfig, or with GBK when none
			// is configured; an unsupported charset sets -1027.
			req.setPlainText(jsonMessage.getBytes(ExtendedConfig.getEncoding()== null ? "GBK":ExtendedConfig.getEncoding()));
		} catch (Exception e) {
			e.printStackTrace();
			this.returnCode = -1027;
			return null;
		}
		req.setEncCertDN(encryptCertID);
		req.setSymmetricalAlg(symmencAlg);
		req.setBankID(mod);
		req.setBankName(keyLable);
		req.setKeyHash(iv);
		req.setDigestAlg(symModAndPadd);
		NSMessageOpt res = sendMsg(req);
		return res;
	}

	protected NSMessageOpt multipleEncryptAndDecrypt(String jsonMessage, byte[] key, String symmencAlg, String mod, String encryptCertID, byte[] iv, String symModAndPadd, boolean isEnckey) {
		// Same as the label form, but the key bytes travel in the enc-key field and isEnckey in
		// the TSA flag. CUPCQPEncryptJson passes a plain key with false and CUPCQPDecryptJson a
		// wrapped key with true.
		if("".equals(jsonMessage) || "".equals(symmencAlg) || "".equals(mod)){
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("NSSJsonEncryptAndDecryptProcessor");
		try {
			req.setPlainText(jsonMessage.getBytes(ExtendedConfig.getEncoding()== null ? "GBK":ExtendedConfig.getEncoding()));
		} catch (Exception e) {
			e.printStackTrace();
			this.returnCode = -1027;
			return null;
		}
		req.setEncCertDN(encryptCertID);
		req.setSymmetricalAlg(symmencAlg);
		req.setEncKey(key);
		req.setBankID(mod);
		req.setKeyHash(iv);
		req.setUsedTSA(isEnckey);
		req.setDigestAlg(symModAndPadd);
		NSMessageOpt res = sendMsg(req);
		return res;
	}

	/**
	 * 对称加密
	 * 
	 * @param plainText
	 *            原文
	 * @param key
	 *            密钥
	 * @param iv
	 *            用于CBC等需要初始化的模式的初始向量
	 * @param symmetricalAlg
	 *            对称算法DES,DESede,SM4
	 * @param modAndPadding
	 *            /CBC/PKCS5Padding
	 * @return
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public byte[][] symmEncrypt(byte[] plainText, byte[] key, byte[] iv, String symmetricalAlg, String modAndPadding) throws NetSignAgentException,
			ServerProcessException {
		// This method reports failures by exception. Bad arguments and failed sends throw
		// NetSignAgentException, and a negative result throws ServerProcessException with the
		// server's message. Only null plaintext, key or algorithm are rejected; empty arrays are
		// sent.
		logString(new StringBuilder("symmEncrypt{plainText:").append(plainText).append("key:").append(key).append(" iv: ").append(iv)
				.append(" symmetricalAlg:").append(symmetricalAlg).append(" modAndPadding:").append(modAndPadding).append("}").toString());
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		if (plainText == null || plainText.length < 0) {
			throw new NetSignAgentException("Parameter error: plainText is null ");
		}
		if (key == null || key.length < 0) {
			throw new NetSignAgentException("Parameter error: key is null ");
		}
		if (symmetricalAlg == null || symmetricalAlg.equals("")) {
			throw new NetSignAgentException("Parameter error: symmetricalAlg is null ");
		}
		req.setPlainText(plainText);
		req.setEncKey(key);
		req.setKeyHash(iv);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setBankName(modAndPadding);
		req.setBankID("enc");
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("symmEncrypt{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				// Element 0 is the ciphertext and element 1 the key-hash field of the reply, the
				// same field that carried iv in the request.
				byte[][] result = new byte[2][];
				result[0] = res.getCryptoText();
				result[1] = res.getKeyHash();
				return result;
			} else {
				throw new ServerProcessException(res.getErrMsg());
			}
		} else {
			logString("symmEncrypt{connect to server failed}");
			throw new NetSignAgentException("symmEncrypt connect to server failed");
		}
	}

	/**
	 * 对称解密
	 * 
	 * @param cryptoText
	 *            密文
	 * @param key
	 *            密钥
	 * @param iv
	 *            用于CBC等需要初始化的模式的初始向量
	 * @param symmetricalAlg
	 *            对称算法DES,DESede,SM4
	 * @param modAndPadding
	 *            /CBC/PKCS5Padding
	 * @return
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public byte[] symmDecrypt(byte[] cryptoText, byte[] key, byte[] iv, String symmetricalAlg, String modAndPadding) throws NetSignAgentException,
			ServerProcessException {
		// Throws instead of returning null, like symmEncrypt with iv; only a null key, ciphertext
		// or algorithm is rejected.
		logString(new StringBuilder("symmDecrypt{ key:").append(key).append(" iv: ").append(iv).append(" symmetricalAlg:").append(symmetricalAlg)
				.append(" modAndPadding:").append(modAndPadding).append("}").toString());
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		if (key == null || key.length < 0) {
			throw new NetSignAgentException("Parameter error: key is null ");
		}
		if (cryptoText == null || cryptoText.length < 0) {
			throw new NetSignAgentException("Parameter error: cryptoText is null ");
		}
		if (symmetricalAlg == null || symmetricalAlg.equals("")) {
			throw new NetSignAgentException("Parameter error: symmetricalAlg is null ");
		}
		req.setEncKey(key);
		req.setKeyHash(iv);
		req.setCryptoText(cryptoText);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setBankName(modAndPadding);
		req.setBankID("dec");
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("symmDecrypt{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				return res.getPlainText();
			} else {
				throw new ServerProcessException(res.getErrMsg());
			}
		} else {
			logString("symmDecrypt{connect to server failed}");
			throw new NetSignAgentException("symmDecrypt connect to server failed");
		}
	}

	/**
	 * 生成对称密钥
	 * 
	 * @param sAlg
	 * @return
	 */
	public byte[] genSymmKey(String sAlg) throws NetSignAgentException, ServerProcessException {
		// A negative result throws ServerProcessException carrying the code and message, but a
		// failed send returns null with sendMsg's code in returnCode.
		logString(new StringBuilder("genSymmKey{sAlg:").append(sAlg).append("}").toString());
		NSMessage req = NetSignAgentUtil.createMessage("GenSymmKeyProcessor");
		req.setSymmetricalAlg(sAlg);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuilder("genSymmKey{returnCode:").append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				return res.getEncKey();
			} else {
				throw new ServerProcessException(res.getResult(), res.getErrMsg());
			}
		} else {
			logString("genSymmKey{connect to server failed}");
			return null;
		}
	}

	/**
	 * 使用接收方的加密证书加密文档数据流。
	 * 
	 * @param encDN
	 *            接收方加密证书的Subject
	 * @param symmAlg
	 *            对称算法
	 * @param plain
	 *            原文数据流
	 * @param cipher
	 *            输出的密文数据流
	 */
	public void INSDocumentEncrypt(String[] encDN, String symmAlg, InputStream plain, OutputStream cipher) {
		// Writes a container: the magic DSF and one byte 0x01, then for each recipient an EK
		// record holding the certificate serial and the symmetric key encrypted to that recipient,
		// then an ET header naming the cipher, and finally the ciphertext. Output already written
		// stays in the stream when a later step fails.
		try {
			cipher.write("DSF".getBytes());
			cipher.write(new byte[] { 0x01 });
			cipher.flush();
		} catch (Exception e) {
			e.printStackTrace(System.out);
			this.returnCode = -1037;
			return;
		}
		// CryptoUtil generates the symmetric key locally, and all recipients share it; only its
		// encrypted copies are written.
		byte[] symmKey = CryptoUtil.genSymmKey(symmAlg);
		for (int i = 0; i < encDN.length; i++) {
			// Each recipient's certificate is fetched for its serial number, and the server
			// encrypts the key with PKCS1 padding. The first failure stops the loop with the code
			// from that call.
			GenericCertificate[] certs = this.getGenericCertificate(encDN[i]);
			if (this.returnCode < 0)
				return;
			GenericCertificate cert = certs[0];
			byte[] enced = this.asymmEncrypt(symmKey, "/ECB/PKCS1Padding", encDN[i]);
			if (this.returnCode < 0)
				return;
			try {
				cipher.write("EK".getBytes());
				// EK record: the tag, one length byte, the serial bytes, a 4-byte length from
				// CryptoUtil.int2Bytes, then the encrypted key. For example, serial 1A2B gives EK,
				// the byte 4, the four characters, the encrypted key's length, then its bytes.
				byte[] snbs = cert.getSer_number().getBytes();
				cipher.write(new byte[] { (byte) snbs.length });
				cipher.write(snbs);
				cipher.write(CryptoUtil.int2Bytes(enced.length, 4));
				cipher.write(enced);
				cipher.flush();
			} catch (Exception e) {
				e.printStackTrace(System.out);
				this.returnCode = -1037;
				return;
			}
		}
		try {
			cipher.write("ET".getBytes());
			// ET header: one length byte and the algorithm name, where any name containing SM4 is
			// replaced by SM4/ECB/PKCS5Padding, then a single zero byte that INSDocumentDecrypt
			// reads as an IV length of 0.
			byte[] symmAlgBs = symmAlg.getBytes();
			if (symmAlg.toUpperCase().indexOf("SM4") > -1) {
				symmAlgBs = "SM4/ECB/PKCS5Padding".getBytes();
			}
			cipher.write(new byte[] { (byte) symmAlgBs.length });
			cipher.write(symmAlgBs);
			cipher.write(new byte[1]);
			if (symmAlg.toUpperCase().indexOf("SM4") > -1) {
				// The rest of the stream is encrypted in ECB without an IV; a failure here sets
				// -1015.
				NetSignAgentUtil.symmCipherSM4(plain, cipher, symmKey, null, SM4ECB.ENC_MOD);
			} else {
				NetSignAgentUtil.symmCipher(plain, cipher, symmKey, null, symmAlg, "/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE);
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			this.returnCode = -1015;
			return;
		}
	}

	/**
	 * 解密INSDocumentEncrypt生成的文档数据流。
	 * 
	 * @param encDN
	 *            加密证书的Subject
	 * @param symmAlg
	 *            对称算法，实际使用的算法从密文头中读取
	 * @param cipher
	 *            密文数据流
	 * @param plain
	 *            输出的原文数据流
	 */
	public void INSDocumentDecrypt(String encDN, String symmAlg, InputStream cipher, OutputStream plain) {
		// Reads the container written by INSDocumentEncrypt. It checks the DSF magic, skips the
		// next byte, scans the EK records for one whose serial matches this certificate, and has
		// the server decrypt that key. Then it reads the ET header and decrypts the remaining
		// stream into plain.
		byte[] seg = new byte[4];
		try {
			cipher.read(seg, 0, 3);
			if (!new String(seg, 0, 3).equals("DSF")) {
				returnCode = -1039;
				return;
			}
			cipher.read(seg, 0, 1);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			this.returnCode = -1038;
			return;
		}
		// The stored certificate for encDN supplies the serial number used to find this
		// recipient's record.
		GenericCertificate[] certs = getGenericCertificate(encDN);
		if (returnCode < 0)
			return;
		String sn = certs[0].getSer_number();
		byte[] symmKey = null;
		try {
			while (true) {
				// Every EK record is read in full to move the stream forward, even when it belongs
				// to another recipient. The first tag that is not EK ends the loop and is taken as
				// the ET header.
				cipher.read(seg, 0, 2);
				String tag = new String(seg, 0, 2);
				if (!tag.equals("EK"))
					break;
				cipher.read(seg, 0, 1);
				int snLength = seg[0];
				byte[] snbs = new byte[snLength];
				cipher.read(snbs);
				String rsn = new String(snbs);
				cipher.read(seg);
				int cipherKeyLength = CryptoUtil.bytes2Int(seg, false);
				// A key length larger than what the stream reports as available is rejected with
				// -1041 before the buffer is allocated.
				if (cipherKeyLength > cipher.available()) {
					returnCode = -1041;
					return;
				}
				byte[] cipherKey = new byte[cipherKeyLength];
				cipher.read(cipherKey);
				// Only a record whose serial compares equal under CryptoUtil.compareSN is
				// decrypted; if several match, the last one read wins.
				if (CryptoUtil.compareSN(sn, rsn) == 0) {
					symmKey = asymmDecrypt(cipherKey, "/ECB/PKCS1Padding", encDN);
					if (this.returnCode < 0)
						return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			this.returnCode = -1038;
			return;
		}
		try {
			// With no matching record, symmKey stays null and the method sets -1040. Otherwise the
			// algorithm name written by the encryptor, not the symmAlg argument, picks the cipher.
			if (symmKey != null) {
				cipher.read(seg, 0, 1);
				int algNameLength = seg[0];
				byte[] algNameBs = new byte[algNameLength];
				cipher.read(algNameBs);
				String encAlg = new String(algNameBs);
				cipher.read(seg, 0, 1);
				// The byte after the algorithm name is an IV length. INSDocumentEncrypt writes 0,
				// so iv is empty here.
				int ivLength = seg[0];
				byte[] iv = new byte[ivLength];
				cipher.read(iv);
				// An algorithm name containing SM4 uses the SM4 routine, and others use the JCE
				// helper in ECB with PKCS5 padding. Any failure after the records sets -1016.
				if (encAlg.indexOf("SM4") > -1) {
					NetSignAgentUtil.symmCipherSM4(cipher, plain, symmKey, null, SM4ECB.DEC_MOD);
				} else {
					NetSignAgentUtil.symmCipher(cipher, plain, symmKey, null, encAlg, "/ECB/PKCS5Padding", Cipher.DECRYPT_MODE);
				}
			} else {
				this.returnCode = -1040;
				return;
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			this.returnCode = -1016;
			return;
		}
	}

}
