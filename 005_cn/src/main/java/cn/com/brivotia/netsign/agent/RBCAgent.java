/*
 * Client-side wrapper that asks a remote signing server to sign, verify, store, look up and delete
 * certificates, and reports each outcome as a boolean, int, Base64 string or GenericCertificate.
 * Each public call builds a request with NetSignAgentUtil.createMessage, naming a server-side
 * processor, fills its fields, and passes it to sendMsg, which dispatches through the
 * CommunitorManager. Connect or openSignServer must run first: it stores the SHA-1 digest of the
 * password in pwd and registers an NSPSService with the manager, and pwd is then attached to
 * signing, upload and delete requests. Most calls reset returnCode to 1 first and then overwrite
 * it with the server result or a local error code, so getReturnCode explains the last failure.
 * Debug output goes to standard output, using a Date and formatter shared by every instance.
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
	 * When false, logString and logException print nothing. The isDebug(boolean) method sets the
	 * same field.
	 */
	public boolean isDebug=false;

	/**
	 * Static, so every instance shares them; each log call overwrites the time held in now before
	 * formatting it.
	 */
	private static Date now = null;
	private static SimpleDateFormat format = null;

	static {
		now = new Date();
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * SHA-1 digest of the last password passed to openSignServer, encoded as GBK. When Connect
	 * opens several servers it holds the digest of the last one, while each registered service
	 * keeps the digest it was given.
	 */
	private byte[] pwd;

	private String ip;

	private int port;

	/**
	 * Used only for the reachability probe in openConnection, and closed in that method's finally
	 * block.
	 */
	private Socket connection;

	/**
	 * Milliseconds, used for the probe's connect and read timeouts and handed to each new service.
	 * Changing it affects only services opened afterwards.
	 */
	private int timeout = 60000;

	/**
	 * Reset to 1 by most operations. It is then set from the server result, from a
	 * NetSignAgentException's error code or -9999 in sendMsg, to -1002 when the probe fails, or to
	 * -1004 when heartbeat gets no response.
	 */
	private int returnCode=1;
	
	private void resetReturnCode(){
		returnCode=1;
	}
	
	/**
	 * Built in the constructor with false. Every service added by openConnection goes into it, and
	 * all requests pass through it.
	 */
	private CommunitorManager cm=null;
	

	/**
	 * Writes a static setting in NetSignAgentRes, so it affects every instance, not just this one.
	 */
	public void setOrderdn(int orderdn) {
		NetSignAgentRes.setOrderDN(orderdn);
	}
	
	/**
	 * Static and global. The String overloads such as RawSign encode text with this charset, or
	 * with the platform default when it is null or empty.
	 */
	public void setEncoding(String encoding) {
		NetSignAgentRes.setEncoding(encoding);
	}	
	
	
	
	public RBCAgent(){
		cm=new CommunitorManager(false);
	}
	
	
	public void isDebug(boolean isDebug){
		this.isDebug=isDebug;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public static void setConnectionMode(int mode){
		NetSignAgentRes.setConnectionMode(mode);
	}

    public static void setIsAutoTestServices(boolean on){
       NetSignAgentRes.setAutoTest(on);
    }

    public static void setServiceTestInterval(long interval){
       NetSignAgentRes.setTestInterval(interval);
    }	

	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * Prints a block framed by dashed lines with a yyyy-MM-dd HH:mm:ss timestamp, only when
	 * isDebug is set.
	 */
	public void logString(String msg) {
		if(!isDebug)return;
		now.setTime(System.currentTimeMillis());
		String time = format.format(now);
		StringBuffer buf = new StringBuffer();
		buf.append("---------------NetSign(").append(time).append(
				")----------------\n");
		buf.append(msg).append("\n");
		buf
				.append("----------------------------------------------------------\n");
		System.out.print(buf.toString());

	}

	/**
	 * Prints the exception and its full stack trace inside the same kind of timestamped frame,
	 * only in debug mode.
	 */
	public void logException(Throwable e) {
		if(!isDebug)return;
		now.setTime(System.currentTimeMillis());
		String time = format.format(now);
		System.out
				.println(new StringBuffer()
						.append("---------------NetSign(").append(time).append(
								")----------------").toString());
		System.out.println(new StringBuffer().append("An Exception catched:")
				.append(e.toString()).toString());
		System.out.println("Full stacktrace as below:");
		e.printStackTrace(System.out);

		System.out.flush();

		System.out
				.println("----------------------------------------------------------");

	}

	/**
	 * The three arguments are parallel comma-separated lists. For example, "h1,h2" with "80,81"
	 * and "p1,p2" opens h1:80 with p1, then h2:81 with p2. A single host is detected by the
	 * absence of a comma. The boolean results are discarded, and a shorter ports or passwords list
	 * throws on indexing.
	 */
	public void Connect(String ip,
			String port,String password) {

		if (ip.indexOf(",") < 0) {
			openSignServer(ip, Integer.parseInt(port),
					password);
		} else {
			String[] ips = ip.split(",");
			String[] ports = port.split(",");
			String[] passwords = password.split(",");
			int length = ips.length;
			for (int i = 0; i < length; i++) {
				openSignServer(ips[i], Integer.parseInt(ports[i]), passwords[i]);
			}
		}

	}

	/**
	 * Records ip and port, hashes the password into pwd, then registers the server through
	 * openConnection. It returns false without registering anything if hashing or GBK encoding
	 * fails.
	 */
	public boolean openSignServer(String ip, int port,String password) {
		logString(new StringBuffer().append("openSignServer{ip:").append(ip)
				.append(";port:").append(port).append("}").toString());
		this.ip = ip;
		this.port = port;
		
		MessageDigest md=null;
		try {
			md = MessageDigest.getInstance("SHA1");
			pwd = md.digest(password.getBytes("GBK"));
		}catch (Exception e) {
			logException(e);
			return false;
		}
		return openConnection();
	}
	
    /**
     * Sets a static flag on PBCAgent2G, which openConnection reads to decide whether to probe the
     * address first.
     */
    public static void setCheckIPAddress(boolean checkIPAddress){
    	PBCAgent2G.checkIPAddress=checkIPAddress;
    }	

	/**
	 * With address checking on, it opens and closes a plain TCP socket to prove the host answers.
	 * On failure it sets -1002 and returns false, so no service is added. It then registers an
	 * NSPSService carrying ip, port, timeout and pwd, and returns true. With checking off, nothing
	 * is contacted here.
	 */
	private boolean openConnection() {
		resetReturnCode();
		logString("openConnection{}");
		if(PBCAgent2G.checkIPAddress){
			try {
				InetSocketAddress ia = new InetSocketAddress(ip, port);
				connection = new Socket();
				connection.connect(ia, timeout);
				connection.setTcpNoDelay(true);
				connection.setSoTimeout(timeout);
				connection.setSoLinger(true, 0);
				// Obtaining the output stream makes the probe throw if the connected socket cannot
				// carry data.
				connection.getOutputStream();
			} catch (Exception e) {
				returnCode=-1002;
				logException(e);
				return false;
			} finally {
				// Runs on both success and failure, so the probe socket never stays open after
				// this method.
				try {
					if (connection != null)
						connection.close();
				} catch (Exception e) {
				}
			}
		}
		NSPSService s=new NSPSService();
		s.setIp(ip);
		s.setPort(port);
		s.setTimeout(timeout);
		s.setApiPasswd(pwd);
		cm.addService(s);
		return true;
	}
	
	public void Disconnect() {
		closeSignServer();
	}

	/**
	 * Closes the probe socket if it exists, then the manager's communicators. It always returns
	 * true.
	 */
	public boolean closeSignServer() {
		resetReturnCode();
		logString("closeSignServer{}");
		try {
			if (connection != null)
				connection.close();
		} catch (Exception e) {
		}
		cm.closeCommunitor();
		return true;
	}

	/**
	 * Does not reset returnCode. A null response overwrites any code sendMsg stored with -1004,
	 * and a negative server result also yields false.
	 */
	public boolean heartbeat() {
		NSMessage req = NetSignAgentUtil.createMessage("HeartbeatProcessor");
		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			returnCode = -1004;
			return false;
		} else {
			returnCode = res.getResult();
			if (returnCode < 0)
				return false;
			return true;
		}
	}


	/**
	 * Returns a one-element array wrapping the stored certificate, tagged with bankCode. It
	 * returns null when the request fails, when the result is negative, or when the result is
	 * non-negative but no certificate came back.
	 */
	public GenericCertificate[] getGenericCertificate(String bankCode) {

		logString(new StringBuffer().append("getGenericCertificate{bankcode:")
				.append(bankCode).append("}").toString());

		resetReturnCode();

		NSMessage req = NetSignAgentUtil
				.createMessage("DownloadRAWCertProcessor");
		req.setSignCertDN(bankCode);
		NSMessageOpt result = sendMsg(req);
		if (result != null) {
			returnCode = result.getResult();
			logString(new StringBuffer().append("getGenericCertificate{returncode:").append(
					returnCode).append("}").toString());
			if (returnCode >= 0) {
				X509Certificate cert = result.getCert();
				if (cert != null) {
					GenericCertificate certificate = new GenericCertificate(
							cert);
					certificate.setBankcode(bankCode);
					return new GenericCertificate[] { certificate };
				} else {
					logString("getGenericCertificate{no certificate found}");
				}
			}
		} else {
			logString("getGenericCertificate{connect to server failed}");
		}
		return null;
	}
	
	/**
	 * Returns 1 when a certificate is found and 0 when the lookup left -100205 or -100224. Any
	 * other code passes through unchanged; for example, -9999 from a send exception is returned as
	 * -9999.
	 */
	public int IsCertExist(String dn){
	  GenericCertificate[] cert=getGenericCertificate(dn);
	  if(cert!=null)return 1;
	  if(returnCode==-100205||returnCode==-100224)
	  	return 0;
	  return returnCode;	  
	}	

	/**
	 * First fetches the list of bank IDs by sending "all". It then calls the single-ID lookup for
	 * each ID and maps the ID to its certificate array, skipping IDs that return null. For
	 * example, "A|B" with only A stored gives {A}. It returns null on failure or an empty list,
	 * and returnCode ends as the last lookup's code.
	 */
	public Map getGenericCertificate() {
		logString("getGenericCertificate{}");

		resetReturnCode();
		HashMap map = new HashMap();
		NSMessage req = NetSignAgentUtil
				.createMessage("GetRAWCertBankIDProcessor");
		req.setSignCertDN("all");
		NSMessageOpt result = sendMsg(req);
		if (result != null) {
			returnCode = result.getResult();
			logString(new StringBuffer().append(
					"getGenericCertificate.getCertDNList{returncode:").append(
					returnCode).append("}").toString());
			if (returnCode >= 0) {
				String bankID = result.getBankID();
				if (bankID != null && !"".equals(bankID)) {
					// The pipe is escaped because split takes a regular expression, in which a
					// bare | means alternation.
					String[] pieces = bankID.split("\\|");
					int length = pieces.length;
					for (int i = 0; i < length; i++) {
						GenericCertificate[] certs = getGenericCertificate(pieces[i]);
						if (certs != null) {
							map.put(pieces[i], certs);
						}
					}
					return map;
				} else {
					logString("getGenericCertificate.getCertDNList{no cert found}");
				}
			}
		} else {
			logString("getGenericCertificate.getCertDNList{connect to server failed}");
		}
		return null;
	}

	/**
	 * Sends the bytes, DN and pwd to the raw-sign processor and returns the server's crypto text
	 * in Base64. Null input returns null with returnCode left at 1.
	 */
	public String rawSign(byte[] origBytes, String dn) {
		logString(new StringBuffer().append("rawSign{origBytes:").append(
				origBytes).append(";dn:").append(dn).append("}").toString());
		resetReturnCode();
		if (origBytes == null)
			return null;
		NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setApiPasswd(pwd);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuffer().append("rawSign{returnCode:").append(
					returnCode).append("}").toString());
			if (returnCode >= 0) {
				byte[] signed = res.getCryptoText();
				return Base64.encode(signed);
			} else
				return null;
		} else {
			logString("rawSign{connect to server failed}");
			return null;
		}
	}

	/**
	 * Converts text with the configured encoding before delegating. An unsupported charset prints
	 * a stack trace and returns null without resetting returnCode.
	 */
	public String RawSign(String msg, String dn) {
		byte[] plain = null;

		if (NetSignAgentRes.getEncoding() == null
				|| "".equals(NetSignAgentRes.getEncoding()))
			plain = msg.getBytes();
		else
			try {
				plain = msg.getBytes(NetSignAgentRes.getEncoding());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		return rawSign(plain, dn);

	}

	/**
	 * Decodes the Base64 signature and asks the server to check it against the bytes and DN. Null
	 * or empty arguments return false with returnCode still 1, so a caller can tell invalid input
	 * from a server rejection.
	 */
	public boolean rawVerify(byte[] origBytes, String signedStr, String dn) {
		logString(new StringBuffer().append("rawVerify{origBytes:").append(
				origBytes).append(";signedStr:").append(signedStr).append(
				";dn:").append(dn).append("}").toString());
		resetReturnCode();

		if (origBytes == null || signedStr == null || "".equals(signedStr)
				|| dn == null || "".equals(dn)) {
			return false;
		}

		NSMessage req = NetSignAgentUtil
				.createMessage("PBCRAWVerifyProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);

		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuffer().append("rawVerify{returnCode:").append(
					returnCode).append("}").toString());
			if (returnCode >= 0)
				return true;
			else
				return false;
		} else {
			logString("rawSign{connect to server failed}");
			return false;
		}
	}

	/**
	 * Encodes the text like RawSign. An encoding failure returns false and leaves returnCode as it
	 * was.
	 */
	public boolean RawVerify(String msg, String signData, String dn) {
		byte[] plain = null;

		if (NetSignAgentRes.getEncoding() == null
				|| "".equals(NetSignAgentRes.getEncoding()))
			plain = msg.getBytes();
		else
			try {
				plain = msg.getBytes(NetSignAgentRes.getEncoding());
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		return rawVerify(plain, signData, dn);

	}

	/**
	 * Same checks and flow as rawVerify, but addressed to a different server processor. Its log
	 * lines reuse rawVerify's tags.
	 */
	public boolean rawVerifySimple(byte[] origBytes, String signedStr, String dn) {
		logString(new StringBuffer().append("rawVerify{origBytes:").append(
				origBytes).append(";signedStr:").append(signedStr).append(
				";dn:").append(dn).append("}").toString());
		resetReturnCode();

		if (origBytes == null || signedStr == null || "".equals(signedStr)
				|| dn == null || "".equals(dn)) {
			return false;
		}

		NSMessage req = NetSignAgentUtil
				.createMessage("VerifyRawSignedValueProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);

		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuffer().append("rawVerify{returnCode:").append(
					returnCode).append("}").toString());
			if (returnCode >= 0)
				return true;
			else
				return false;
		} else {
			logString("rawSign{connect to server failed}");
			return false;
		}
	}

	/**
	 * Like rawSign, but uses the detached-sign processor. The Base64 result carries the server's
	 * crypto text for this mode.
	 */
	private String dettachedSign(byte[] origBytes, String dn) {
		logString(new StringBuffer().append("dettachedSign{origBytes:").append(
				origBytes).append(";dn:").append(dn).append("}").toString());
		resetReturnCode();
		if (origBytes == null)
			return null;
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setApiPasswd(pwd);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuffer().append("dettachedSign{returnCode:")
					.append(returnCode).append("}").toString());
			if (returnCode >= 0) {
				return  Base64.encode(res.getCryptoText());
			} else
				return null;
		} else {
			logString("dettachedSign{connect to server failed}");
			return null;
		}
	}

	public String detachedSign(byte[] origBytes, String dn) {
		return dettachedSign(origBytes, dn);
	}

	/**
	 * Encodes text as in RawSign before calling the private detached signer.
	 */
	public String DetachedSign(String msg, String dn) {
		byte[] plain = null;

		if (NetSignAgentRes.getEncoding() == null
				|| "".equals(NetSignAgentRes.getEncoding()))
			plain = msg.getBytes();
		else
			try {
				plain = msg.getBytes(NetSignAgentRes.getEncoding());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		return dettachedSign(plain, dn);
	}

	/**
	 * No DN is sent. setTransCert(true) asks the server to return the signer's certificate, which
	 * is wrapped and returned on a non-negative result. Null or empty input returns null with
	 * returnCode 1.
	 */
	private GenericCertificate dettachedVerify(byte[] origBytes, String signedStr) {
		logString(new StringBuffer().append("dettachedVerify{origBytes:")
				.append(origBytes).append(";certStr:").append(signedStr)
				.append("}").toString());
		resetReturnCode();

		if (origBytes == null || signedStr == null || "".equals(signedStr)) {
			return null;
		}

		NSMessage req = NetSignAgentUtil
				.createMessage("DetachedVerifyProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(origBytes);
		req.setTransCert(true);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuffer().append("dettachedVerify{returnCode:")
					.append(returnCode).append("}").toString());

			if (returnCode >= 0) {
				X509Certificate cert = res.getCert();
				return new GenericCertificate(cert);
			} else {
				return null;
			}
		} else {
			logString("dettachedVerify{connect to server failed}");
			return null;

		}
	}

	public GenericCertificate detachedVerify(byte[] origBytes, String signedStr) {
		return dettachedVerify(origBytes, signedStr);
	}

	/**
	 * String form: encodes msg as the other String overloads do, then verifies through the same
	 * private method.
	 */
	public GenericCertificate detachedVerify(String msg, String signedStr) {
		byte[] plain = null;

		if (NetSignAgentRes.getEncoding() == null
				|| "".equals(NetSignAgentRes.getEncoding()))
			plain = msg.getBytes();
		else
			try {
				plain = msg.getBytes(NetSignAgentRes.getEncoding());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		return dettachedVerify(plain, signedStr);
	}

	/**
	 * Unlike dettachedVerify, it checks none of its arguments before decoding and sending. It uses
	 * a different processor and returns null on no response or a negative result.
	 */
	private GenericCertificate dettachedVerifySimple(byte[] origBytes,
			String certStr) {
		logString(new StringBuffer().append("uploadCert{origBytes:").append(
				origBytes).append(";certStr:").append(certStr).append("}")
				.toString());
		resetReturnCode();

		NSMessage req = NetSignAgentUtil
				.createMessage("VerifyDetachedSignedValueProcessor");
		req.setPlainText(origBytes);
		req.setCryptoText(Base64.decode(certStr));
		req.setTransCert(true);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("checkCertCRL{connect to server failed}");
			return null;
		}
		returnCode = res.getResult();
		logString(new StringBuffer().append("dettachedVerifySimple{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode < 0)
			return null;
		return new GenericCertificate(res.getCert());
	}

	public GenericCertificate detachedVerifySimple(byte[] origBytes,
			String certStr) {
		return dettachedVerifySimple(origBytes, certStr);
	}


	/**
	 * Returns 1 without uploading when a stored certificate under the same key has a
	 * byte-identical signature. Otherwise it uploads with pwd and returns 1 on success or the
	 * negative result. A null cert returns -1026. The lookup changes returnCode before the upload
	 * runs.
	 */
	public int uploadCert(String bankcode, X509Certificate cert) {
		// Guarded because building the log text calls the certificate's toString.
		try {
			logString(new StringBuffer().append("uploadCert{bankcode:").append(
					bankcode).append(";cert:").append(cert).append("}")
					.toString());
		} catch (Exception e) {
			logString(new StringBuffer().append("uploadCert{bankcode:").append(
					bankcode).append(")").toString());
		}
		resetReturnCode();
		if (cert == null)
			return -1026;
		// An empty or null bankcode falls back to the certificate's subject DN for the duplicate
		// search. The upload below still sends the original bankcode.
		String searchCode = (bankcode == null || "".equals(bankcode)) ? cert
				.getSubjectDN().getName() : bankcode;

		GenericCertificate[] certs = getGenericCertificate(searchCode);

		if (certs != null) {
			for (int i = 0; i < certs.length; i++) {
				X509Certificate tmp = certs[i].getCert();
				// Equal signature bytes are taken as the same certificate, which is enough to skip
				// the upload.
				if (Arrays.equals(tmp.getSignature(), cert.getSignature())) {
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
			logString(new StringBuffer().append("uploadCert{returnCode:")
					.append(returnCode).append("}").toString());
			if (returnCode >= 0)
				return 1;
			else
				return returnCode;
		} else {
			logString("uploadCert{connect to server failed}");
			return returnCode;
		}

	}
	
	/**
	 * Sends the upload to every registered service through sendAll, without pwd and without
	 * touching returnCode. Each array slot matches a response, and a missing response leaves 0 in
	 * its slot. A null cert returns null.
	 */
	public int[] uploadCert2AllServices(String bankcode, X509Certificate cert) {
		try {
			logString(new StringBuffer().append("uploadCert{bankcode:").append(
					bankcode).append(";cert:").append(cert).append("}")
					.toString());
		} catch (Exception e) {
			logString(new StringBuffer().append("uploadCert{bankcode:").append(
					bankcode).append(")").toString());
		}
		if (cert == null)
			return null;
		NSMessage req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
		req.setCert(cert);
		req.setBankID(bankcode);
		NSMessageOpt[] resps= cm.sendAll(req);
		int[] results=new int[resps.length];
		for(int i=0;i<results.length;i++){
			if(resps[i]!=null)
				results[i]=resps[i].getResult();
		}
		return results;
	}	

	/**
	 * True when the chain-verify processor answers with a non-negative result. No response returns
	 * false, with the cause kept in returnCode.
	 */
	public boolean checkCertChain(String dn) {
		logString(new StringBuffer().append("checkCertChain{certdn:").append(
				dn).append("}").toString());
		resetReturnCode();

		NSMessage req = NetSignAgentUtil
				.createMessage("VerifyCertChainProcessor");
		req.setSignCertDN(dn);
		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			logString("checkCertChain{connect to server failed}");
			return false;
		}
		returnCode = res.getResult();
		logString(new StringBuffer().append("checkCertChain{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode < 0)
			return false;
		return true;
	}

	/**
	 * True when the revocation-check processor answers with a non-negative result. It follows the
	 * same no-response handling as checkCertChain.
	 */
	public boolean checkCertCRL(String dn) {
		logString(new StringBuffer().append("checkCertCRL{certdn:").append(dn)
				.append("}").toString());
		resetReturnCode();

		NSMessage req = NetSignAgentUtil
				.createMessage("IsCertRevokedProcessor");
		req.setSignCertDN(dn);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("checkCertCRL{connect to server failed}");
			return false;
		}
		returnCode = res.getResult();
		logString(new StringBuffer().append("checkCertCRL{returnCode:").append(
				returnCode).append("}").toString());
		if (returnCode < 0)
			return false;

		return true;
	}

	/**
	 * Maps the server result to a small code. Non-negative gives 0, -100106 gives 1, -100124 or
	 * -100105 gives 2, -100125, -100126 or -100108 gives 3, and -100224 or -100280 gives 4. Any
	 * other negative result is returned unchanged; for example, -100105 yields 2, but -1 yields
	 * -1. With no response it returns the code sendMsg stored.
	 */
	public int verifyCert(String dn) {
		logString(new StringBuffer().append("verifyCert{dn:").append(dn)
				.append("}").toString());
		resetReturnCode();
		NSMessage req = NetSignAgentUtil.createMessage("VerifyCertProcessor");
		req.setSignCertDN(dn);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuffer().append("verifyCert{returnCode:")
					.append(returnCode).append("}").toString());
			if (returnCode >= 0)
				return 0;
			else
				switch (returnCode) {
				case -100124:
					return 2;
				case -100125:
					return 3;
				case -100126:
					return 3;
				case -100106:
					return 1;
				case -100105:
					return 2;
				case -100108:
					return 3;
				case -100224:
					return 4;
				case -100280:
					return 4;
				default:
					return returnCode;
				}
		} else {
			logString(new StringBuffer().append(
					"verifyCert{connect to server failed ").append(returnCode)
					.append(" }").toString());
			return returnCode;
		}
	}

	/**
	 * Deletes the entry for the DN on the primary route, authenticated with pwd. It returns true
	 * only on a non-negative result.
	 */
	public boolean deleteCert(String dn) {
		logString(new StringBuffer().append("deleteCert{dn:").append(dn)
				.append("}").toString());
		resetReturnCode();
		NSMessage req = NetSignAgentUtil
				.createMessage("DeleteRAWCertProcessor");
		req.setSignCertDN(dn);
		req.setAPIPasswd(pwd);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString(new StringBuffer().append("deleteCert{returnCode:")
					.append(returnCode).append("}").toString());
			if (returnCode >= 0)
				return true;
			else
				return false;
		} else {
			logString("deleteCert{connect to server failed}");
			return false;
		}
	}
	
    /**
     * Same as the single-argument form, but also sends the certificate so the server can match a
     * specific entry under the DN.
     */
    public boolean deleteCert(String dn,X509Certificate x509) {
        logString(new StringBuffer().append("deleteCert{dn:").append(dn).append(
            "}").toString());
        resetReturnCode();
        NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
        req.setSignCertDN(dn);
        req.setCert(x509);
        req.setAPIPasswd(pwd);
        NSMessage res = sendMsg(req);
        if (res != null) {
            returnCode = res.getResult();
            logString(new StringBuffer().append("deleteCert{returnCode:").append(
                returnCode).append("}").toString());
            if (returnCode >= 0)
                return true;
            else
                return false;
        }
        else {
            logString("deleteCert{connect to server failed}");
            return false;
        }
    }	
	
	/**
	 * Broadcasts the delete to every service via sendAll, with neither pwd nor a returnCode reset.
	 * Null responses leave 0 in their slots.
	 */
	public int[] deleteCertFromAllServices(String dn){
		logString(new StringBuffer().append("deleteCertFromAllServices{dn:").append(dn)
				.append("}").toString());
		NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
		req.setSignCertDN(dn);		
		NSMessageOpt[] resps=cm.sendAll(req);
		int[] results=new int[resps.length];
	
		for(int i=0;i<results.length;i++){
			if(resps[i]!=null)
				results[i]=resps[i].getResult();
		}
		
		return results;		
	}
	
    /**
     * Broadcast form that also carries the certificate. It builds its result array in the same
     * way.
     */
    public int[] deleteCertFromAllServices(String dn, X509Certificate x509) {
	logString(new StringBuffer().append("deleteCertFromAllServices{dn:").append(dn)
			.append("}").toString());
	NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
	req.setSignCertDN(dn);    
	req.setCert(x509);    
	NSMessageOpt[] resps=cm.sendAll(req);
	int[] results=new int[resps.length];

	for(int i=0;i<results.length;i++){
		if(resps[i]!=null)
			results[i]=resps[i].getResult();
	}

	return results;        
    }

	/**
	 * Every single-target request passes through here. Any exception becomes null, and its cause
	 * is stored in returnCode: the agent exception's own code, or -9999 for anything else. Stack
	 * traces print regardless of isDebug. Callers log null as a failed connection.
	 */
	private NSMessageOpt sendMsg(NSMessage req) {

		try {
			return cm.sendMessageUsingLongConnection(req);
		}catch(NetSignAgentException e){
			returnCode = e.getErrorCode();
			e.printStackTrace(System.out);
		}catch (Exception e) {
			returnCode = -9999;
			e.printStackTrace(System.out);
		}

		return null;
	}

}
