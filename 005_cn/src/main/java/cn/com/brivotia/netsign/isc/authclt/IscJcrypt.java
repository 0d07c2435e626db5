/*
 * Wraps a remote signing server behind status-code methods for digesting, signing, verifying and
 * making or opening digital envelopes. Each operation builds an NSMessage request, sends it
 * through a CommunitorManager, and reads the result code and payload from the reply. openDevice
 * must run before any operation: it loads the configuration, hashes the password, checks that the
 * host can be reached and registers the NSPSService that all later requests use. Every public
 * operation records its outcome in the shared errCode and errMsg fields and writes its output into
 * strResult, which getStrResult reads. The next call overwrites all of these, so callers read them
 * first. Input strings become bytes either by the configured encoding or by hex decoding, chosen
 * by their length, and dwFlags picks hex or Base64 output.
 */
package cn.com.brivotia.netsign.isc.authclt;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignAgentRes;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.PBCCRCAgentResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.isc.property.IscProperties;
import cn.com.brivotia.netsign.isc.util.IscUtils;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

/**
 * 提供模拟isc接口
 * 
 */
public class IscJcrypt {
	/**
	 * Requests only reach a server after openDevice has registered a service with this manager.
	 */
	private CommunitorManager communitorManager = new CommunitorManager(false);
	private Socket connection;
	/**
	 * Milliseconds. The same value serves as the connect timeout, the socket read timeout and the
	 * service timeout.
	 */
	private int timeout = 60000;
	/*
	 * 配置参数;
	 */
	private Properties props;
	private String ip;
	private int port;
	private String encoding;
	/**
	 * SHA1 digest of the device password, set by openDevice and attached to raw signing requests
	 * as the API password.
	 */
	private byte[] pwd;
	private int base64line;
	private String strTimeResult;
	/**
	 * Raw result code from the server's last reply, kept apart from errCode. Signing and digest
	 * replies succeed only on exactly 1, while envelope and certificate replies accept any value
	 * of 0 or more.
	 */
	private int returnCode;
	private int errCode;
	private String errMsg;
	private String strResult;
	private byte[] bResult;
	private int[] lenResult;
	/**
	 * Set by load() after its first attempt, whether or not that attempt succeeded, so a failed
	 * load is not retried automatically.
	 */
	private boolean initialized;
	/**
	 * path and provider are remembered so that the no-argument loadProperties() can reread the
	 * same source.
	 */
	private String path;
	private String provider;

	public IscJcrypt() {

	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getStrResult() {
		return strResult;
	}

	public void setStrResult(String strResult) {
		this.strResult = strResult;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public int getBase64line() {
		return base64line;
	}

	public void setBase64line(int base64line) {
		this.base64line = base64line;
	}

	public void loadProperties() {
		loadProperties(path, provider);
	}

	public void loadProperties(String path, String provider) {
		// A blank provider falls back to the default ini resource name.
		if (IscUtils.isBlank(provider)) {
			provider = "properties/authclt.ini";
		}
		this.path = path;
		this.provider = provider;
		// Clearing the flag forces the next load() to reread the file, even right after this
		// explicit call.
		initialized = false;
		try {
			props = IscProperties.getProperty(path, provider);
			this.setIp(props.getProperty("hostip1"));
			// A missing or non-numeric "port" throws here. The catch below then skips the
			// remaining keys, so encoding and base64line keep their earlier values.
			this.setPort(Integer.parseInt(props.getProperty("port")));
			this.setEncoding(props.getProperty("encode"));
			this.setBase64line(Integer.parseInt(props.getProperty("base64line")));
		} catch (Exception e) {
			// Every failure is only printed. The fields keep whatever they held before, and no
			// error code is set.
			e.printStackTrace();
			System.out.println("can not find " + path + provider);
		}
	}

	/**
	 * Loads the configuration once per instance. Every operation that needs the encoding or the
	 * address calls this first.
	 */
	private void load() {
		if (!initialized) {
			loadProperties();
			initialized = true;
		}
	}

	/**
	 * @param strProvider
	 * @param strContainer
	 * @param nProvType
	 * @param strPassword
	 * @return
	 */
	public int openDevice(String strProvider, String strContainer, int nProvType, String strPassword) {

		// Flow: validate the arguments, load the configuration, hash the password, probe the TCP
		// endpoint, then register the service. Code 11 means bad arguments and 19 means the host
		// is unreachable.
		errCode = 0;
		if (!IscUtils.verifyConnectParam(strProvider, strContainer, nProvType)) {
			errCode = 11;
			errMsg = "Open device failed , param error!";
			return errCode;
		}
		load();
		try {
			// Any exception here, such as a null password or an unknown encoding, is only printed,
			// and pwd keeps its previous value.
			MessageDigest md = MessageDigest.getInstance("SHA1");
			this.pwd = md.digest(strPassword.getBytes(getEncoding()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ip = getIp();
		port = getPort();

		try {

			// This socket only checks that the host accepts connections within the timeout. Real
			// traffic goes through the NSPSService registered below.
			InetSocketAddress ia = new InetSocketAddress(ip, port);

			connection = new Socket();

			// connect to the server
			connection.connect(ia, timeout);
			connection.setTcpNoDelay(true);
			connection.setSoTimeout(timeout);
			// A linger of zero makes close() reset the connection at once instead of waiting for
			// unsent data to drain.
			connection.setSoLinger(true,0);
			connection.getOutputStream();

		} catch (Exception e) {
			e.printStackTrace();
			// The exception's own message becomes errMsg, so callers see the underlying network
			// error text.
			errCode = 19;
			errMsg = e.getMessage();
			return errCode;
		}finally{
			try{
				// The probe socket is closed on both success and failure, so after openDevice the
				// connection field refers to a closed socket.
				if(connection != null) connection.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		NSPSService s = new NSPSService();
		s.setIp(ip);
		s.setPort(port);
		s.setTimeout(timeout);
		s.setApiPasswd(pwd);
		communitorManager.addService(s);
		return errCode;
	}


	public int closeDevice() {
		errCode = 0;
		// closeSignServer returns 0 on success without touching errCode, so the reset above is
		// what clears an earlier error.
		errCode = closeSignServer();
		return errCode;
	}

	public int closeSignServer() {
		try {
			// Closing a socket that is already closed has no effect in java.net.Socket, so calling
			// this after openDevice is harmless.
			if (connection != null) {
				connection.close();
			}
		} catch (Exception e) {
			errCode = 12;
			errMsg = "close connection failed, " + e.getMessage();
			return errCode;
		}
		// The communicator is shut down only if the socket close did not throw. Code 12 returns
		// before reaching this line.
		communitorManager.closeCommunitor();
		return 0;
	}

	/**
	 * Asks the server to hash src with alg. It returns the digest and sets errCode to 0 only when
	 * the server result is exactly 1. Otherwise it returns null with code 6 for a server failure
	 * or 95 for no reply.
	 */
	private byte[] digest(byte[] src, String alg) {
		NSMessage req = NetSignAgentUtil.createMessage("MessageDigestProcessor");
		req.setPlainText(src);
		req.setDigestAlg(alg);
		NSMessage res = sendMsg(req);
		if (res == null) {
			// Code 95 replaces whatever code sendMsg stored for the failed send.
			makeError(95, "digestData failed, network error");
			return null;
		}

		int returnCode = res.getResult();
		if (returnCode == 1) {
			errCode = 0;
			byte[] crypto = res.getCryptoText();
			return crypto;
		} else {
			makeError(6, "digestData failed , digestData result error");
			return null;
		}
	}

	/**
	 * Returns the code so that callers can write "return makeError(...)" in one statement.
	 */
	private int makeError(int code, String msg) {
		this.errCode = code;
		this.errMsg = msg;
		return code;
	}

	/**
	 * lenData tells how to read strData. A value of 0, or the string's character count, means text
	 * in the configured encoding, and half the count means hex. For example "0A1B" with lenData 4
	 * gives its four encoded characters, while lenData 2 gives the two bytes 0x0A and 0x1B. Any
	 * other length returns null with code 11.
	 */
	private byte[] getPlainByLen(String strData, int lenData) {
		int len = strData.length();
		byte[] plain = null;
		// For a one-character string, len / 2 is 0, so lenData 0 always takes this text branch
		// first.
		if (lenData == 0 || lenData == len) {
			try {
				plain = strData.getBytes(encoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				makeError(56, "无效编码：" + getEncoding());
			}
		} else if (lenData == (len / 2)) {
			plain = Utils.hexString2ByteArray(strData);
		} else {
			makeError(11, "data length not valid");
		}

		return plain;
	}

	public int digestData(String strData) { // 使用SHA1计算数据摘要，返回值为HEX形式, strData为待计算摘要的数据。

		if (IscUtils.isEmpty(strData)) {
			errCode = 11;
			errMsg = "digestData failed ,param strData is null";
			return errCode;
		}

		// This overload always uses SHA1 and always returns hex, ignoring the output flags.
		load();

		String encode = getEncoding();

		byte[] plainText = null;
		try {
			plainText = strData.getBytes(encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return makeError(56, "无效编码：" + encode);
		}
		byte[] crypto = digest(plainText, "SHA1");
		strResult = Utils.toHexString(crypto);
		// errCode here is the value digest() left: 0 on success, 6 or 95 on failure.
		return errCode;
	}

	public int digestData(String strData, int lenData, String strAlg, int dwFlags) {

		errCode = 0;
		if (IscUtils.isEmpty(strData)) {
			return makeError(11, "digestData failed ,param strData is null");
		}

		load();

		byte[] src;
		try {
			// Code 11 is set in advance, so the early return for a bad lenData reports it. A
			// successful digest() later resets it to 0.
			errCode = 11;
			// Only text input is accepted here. Unlike getPlainByLen, a half-length lenData is
			// rejected rather than read as hex.
			if (lenData == 0 || lenData == strData.length()) {
				src = strData.getBytes(getEncoding());
			} else {
				errMsg = "digestData failed ,param lenData is illegal,lenData should be equal to staData.length() or 0.";
				return errCode;
			}
		} catch (Exception e) {
			return makeError(56, "无效编码：" + getEncoding());
		}

		byte[] crypto = digest(src, strAlg);

		int format = IscUtils.outputFormat(dwFlags);

		// Output formats 2 and 3 give Base64 and every other value gives hex, so this overload
		// always writes strResult. makeFormatResult, by contrast, leaves it untouched for unknown
		// formats.
		switch (format) {
		default:
			this.strResult = Utils.toHexString(crypto);
			break;
		case 2:
		case 3:
			this.strResult = Base64.encode(crypto);
			break;
		}
		return errCode;
	}

	public int sign(String strData, int lenData, String strSignAlg, int dwFlags) { // 使用rawsign签名，依据dwFlags指定的格式返回签名结果；
		errCode = 0;

		if (IscUtils.isEmpty(strData)) {
			return makeError(11, "sign failed ,param strData is null");
		}
		// Delegates with an empty signer DN.
		return sign(strData, lenData, strSignAlg, dwFlags, "");
	}

	/**
	 * Output formats 0 and 1 give hex and 2 and 3 give Base64. Any other format leaves strResult
	 * as it was from the previous call.
	 */
	private void makeFormatResult(byte[] crypto, int dwFlags) {
		int format = IscUtils.outputFormat(dwFlags);
		switch (format) {
		case 0:
		case 1:
			this.strResult = Utils.toHexString(crypto);
			break;
		case 2:
		case 3:
			this.strResult = Base64.encode(crypto);
			break;
		default:
			break;
		}
	}

	private byte[] signRaw(byte[] plainText, String dn, String strSignAlg) {
		// The digest algorithm is the part before "with". For example "SM3withSM2" gives "SM3" and
		// "SHA256withRSA" gives "SHA256". A blank name, or one without "with", keeps SHA1.
		String digestAlg = "SHA1";
		if (!IscUtils.isBlank(strSignAlg) && strSignAlg.indexOf("with") > -1) {
			digestAlg = strSignAlg.split("with")[0];
		}
		NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
		req.setPlainText(plainText);
		req.setSignCertDN(dn);
		req.setApiPasswd(pwd);
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsg(req);
		return getCryptoText(res, "raw");
	}

	/**
	 * Shared reply check for signing. A null reply gives code 95, a result of exactly 1 gives 0
	 * and the crypto bytes, and anything else gives 6. The method label only changes the error
	 * text.
	 */
	private byte[] getCryptoText(NSMessage res, String method) {
		if (res == null) {
			makeError(95, method + " sign failed, network error");
			return null;
		}

		returnCode = res.getResult();
		if (returnCode == 1) {
			errCode = 0;
			byte[] signed = res.getCryptoText();
			return signed;
		} else {
			makeError(6, method + " sign failed , sign result error");
			return null;
		}
	}

	/**
	 * Same as signRaw, but the bytes sent are an already computed digest and the server signs it
	 * without hashing again.
	 */
	private byte[] signRawHash(byte[] digest, String dn, String strSignAlg) {
		String digestAlg = "SHA1";
		if (!IscUtils.isBlank(strSignAlg) && strSignAlg.indexOf("with") > -1) {
			digestAlg = strSignAlg.split("with")[0];
		}
		NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
		req.setPlainText(digest);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);
		req.setApiPasswd(this.pwd);
		NSMessage res = sendMsg(req);
		return getCryptoText(res, "hash");
	}
	
	public int sign(String strData, int lenData, String strSignAlg, int dwFlags, String dn) { // 使用rawsign签名，依据dwFlags指定的格式返回签名结果；
		// A blank DN is normalised to an empty string before it is sent in the request.
		if (IscUtils.isBlank(dn)) {
			dn = "";
		}
		errCode = 0;

		if (IscUtils.isEmpty(strData)) {
			return makeError(11, "sign failed ,param strData is null");
		}

		// A null here means getPlainByLen has already set errCode to 11 or 56.
		byte[] plain = getPlainByLen(strData, lenData);
		if (plain == null) {
			return errCode;
		}

		byte[] crypto = null;

		// Flag 16 selects hash mode. For a SHA1 digest given as 40 hex characters with lenData 20,
		// getPlainByLen yields 20 bytes, which are then signed as the digest.
		if (IscUtils.findMatch(16, dwFlags)) {
			crypto = signRawHash(plain, dn, strSignAlg);
		} else {
			crypto = signRaw(plain, dn, strSignAlg);
		}

		makeFormatResult(crypto, dwFlags);

		return errCode;
	}

	public int signData(String strData, int lenData, String strSignAlg, String strTime, int dwFlags) {

		return signData(strData, lenData, strSignAlg, strTime, "", dwFlags);

	}

	public int signData(String strData, int lenData, String strSignAlg, String strTime, String dn, int dwFlags) {
		if (IscUtils.isBlank(dn)) {
			dn = "";
		}
		// A blank algorithm defaults to SHA1, which operateSignTime turns into "SHA1&0" or
		// "SHA1&1" depending on the timestamp flag.
		if (IscUtils.isBlank(strSignAlg)) {
			strSignAlg = "SHA1";
		}

		if (IscUtils.isEmpty(strData)) {
			return makeError(11, "param strData must not null");
		}

		byte[] plain = getPlainByLen(strData, lenData);
		if (plain == null) {
			return errCode;
		}

		// Flag 8 asks for a timestamp. It shapes the parameter string built below, and
		// detachedHashWithTSA also receives it as a separate argument.
		boolean tsa = IscUtils.findMatch(8, dwFlags);

		
		String digestAlg;
		try {
			// The value sent in the digest-algorithm field is this combined string, not a bare
			// algorithm name. See operateSignTime for its layout.
			digestAlg = operateSignTime(strTime, strSignAlg, tsa);
		} catch (Exception e) {

			// Any exception from the time parsing, whatever its cause, is reported as a
			// time-format error with code 11.
			return makeError(11, "time format error:not yyyyMMdd HHmmss");
		}

		boolean hash = IscUtils.findMatch(16, dwFlags);
		// The signed-data format decides the request type: 2 is detached, 1 is attached, and
		// anything else is a raw signature. In hash mode only 2 is told apart, and every other
		// value uses a raw hash signature.
		int signedFormat = IscUtils.signResult(dwFlags);

		NSMessage res = null;
		try {
			if (hash) {
				if (2 == signedFormat) {
					res = detachedHashWithTSA(plain, dn, digestAlg, tsa);
				} else {
					res = hashRawSign(plain, dn, digestAlg);
				}
			} else {
				switch (signedFormat) {
				default:
					res = rawSign(plain, dn, digestAlg);
					break;
				// 分离格式
				case 2:
					res = detachedWithTSA(plain, dn, digestAlg);
					break;
				// 附加格式
				case 1:
					res = attachedWithTSA(plain, dn, digestAlg);
					break;
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (res == null) {
			return makeError(95, "api get null response");
		}
		// Even a reply that passed checkResult must carry exactly 1 here, otherwise code 6 is set.
		byte[] crypto = getCryptoText(res, "signData");

		
		makeFormatResult(crypto, dwFlags);

		return errCode;

	}

	public int verifySign(String strSignedData, String strSrcData, int lenSrcData, String strCert) {
		errCode = 0;

		if (IscUtils.isBlank(strSignedData)) {
			return makeError(11, "param signed crypto null");
		}

		final int attachedType = 1;
		final int detachedType = 2;
		int signedType = detachedType;

		byte[] plain = null;
		

		// With no source data the signature is treated as attached, meaning it carries its own
		// content. Otherwise it is detached and the source is converted by getPlainByLen.
		if (IscUtils.isEmpty(strSrcData)) {
			signedType = attachedType;
		} else {
			plain = getPlainByLen(strSrcData, lenSrcData);
			if (plain == null) {
				return errCode;
			}
		}
		PBCCRCAgentResult pbccrcAgentResult = null;
		// A blank or unparsable certificate string gives null, and the request is still sent with
		// that null certificate.
		X509Certificate cert = certString2Object(strCert);
		
		// The signature arrives as hex and is re-encoded to Base64 because both verify helpers
		// take Base64 text and decode it again.
		byte[] cryptoText = Utils.hexString2ByteArray(strSignedData) ;
		boolean result = false;
		System.out.println("signedType:" + signedType);
		try {
			switch (signedType) {
			case attachedType:
				pbccrcAgentResult = this.PBCCRCAttachedVerify(Base64.encode(cryptoText), cert);
				break;
			case detachedType:
				pbccrcAgentResult = this.PBCCRCDettachedVerify(plain, Base64.encode(cryptoText), cert);
				break;
			}
			// Verification passes only when the server result is at least 1.
			if(pbccrcAgentResult.getReturncode()>=1) {
				result = true;
			}
			if (result || pbccrcAgentResult.getReturncode()>=1) {
				errCode = 0;
			} else {
				// On failure the caller receives the raw server result recorded in returnCode, not
				// one of this class's own codes.
				errCode = returnCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return makeError(95, "p7 verify error");
		}
		return errCode;
	}

	public int verify(String strSignedData, String strSrcData, int lenSrcData,
			String strSignerInfo, int dwFlags, String strSignAlg) {
		// Unlike verifySign, both the signature and the source data are required here.
		if (IscUtils.isBlank(strSignedData) || IscUtils.isEmpty(strSrcData)) {
			return makeError(11, "crypto or plain is null");
		}
		
		byte[] cryptoText = Utils.hexString2ByteArray(strSignedData);
		boolean hash = IscUtils.findMatch(16, dwFlags);

		// The digest algorithm is the text before "with". A name without "with" is used whole.
		String digestAlg = strSignAlg.split("with")[0];

		boolean withDn = false;

		// When the flag mask 1342177280 matches, strSignerInfo is read as a certificate DN that
		// the server resolves. Otherwise it is read as certificate text in Base64 or hex.
		if (IscUtils.findMatch(1342177280, dwFlags)) {
			withDn = true;
		}
		byte[] plain = getPlainByLen(strSrcData, lenSrcData);
		if (plain == null) {
			return errCode;
		}
	
		boolean result = false;
		try {
			if (withDn) {
				if (hash) {
					result = rawVerifyHash(plain, cryptoText, strSignerInfo,
							digestAlg);
				} else {
					result = rawVerify(plain, cryptoText, strSignerInfo);
				}
			} else {
				X509Certificate cert = certString2Object(strSignerInfo);
				if (hash) {
					result = rawVerifyHash(plain, cryptoText, cert, digestAlg);
				} else {
					result = rawVerify(plain, cryptoText, cert);
				}
			}
		} catch (ServerProcessException e) {
			// A server-side failure passes its own error code through, and any other exception
			// becomes -1.
			errCode = e.getErrorCode();
		} catch (Exception e) {
			errCode = -1;
		}
		// 验签通过返回值为0
		if (result) {
			errCode = 0;
		}
		return errCode;
	}

	/**
	 * Makes an unsigned envelope for one recipient certificate, always with SM4, and stores it as
	 * hex. This is the simple path, which ignores lenData and output flags.
	 */
	public int envelopData(String strRecipientInfo, String strData) {
		errCode = 0;
		
		if (IscUtils.isEmpty(strRecipientInfo) || IscUtils.isEmpty(strData)) {
			return makeError(11, "param empty");
		}
		X509Certificate cert = certString2Object(strRecipientInfo);
		if (cert == null) {
			return makeError(11, "cert invalid");
		}
		
		byte[] plainText = null;
		String sAlg = "SM4";
		try {
			plainText = strData.getBytes(getEncoding());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			makeError(11, "invalid encoding " + encoding);
		}
		try {
			byte[] cryptoText = makeEnvelope(cert, sAlg, plainText);
			// A null envelope means makeEnvelope has already set code 6 or 95.
			if (cryptoText == null) {
				return errCode;
			}
			strResult = Utils.toHexString(cryptoText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errCode;
	}
	
	public int envelopData(String strRecipientInfo, String strData,
			int lenData, String encAlg, String signAlg, int dwFlags) {
		// Delegates with an empty signer subject.
		return envelopData(strRecipientInfo, strData, lenData, encAlg,
				signAlg, dwFlags, "");
	}

	public int envelopData(String strRecipientInfo, String strData,
			int lenData, String encAlg, String signAlg, int dwFlags, String signSubject) {
		errCode = 0;
		// dwFlags 0 falls back to the two-argument form, so lenData, encAlg, signAlg and
		// signSubject are all ignored in that case.
		if (dwFlags == 0) {
			return envelopData(strRecipientInfo, strData);
		}
	
		if (IscUtils.isEmpty(strRecipientInfo) || IscUtils.isEmpty(strData)) {
			return makeError(11, "empty param");
		}

		// The digest used for the signature inside the envelope is the part of signAlg before
		// "with", and SHA1 when there is none.
		String digest = "SHA1";
		if (signAlg != null && !"".equals(signAlg) && signAlg.indexOf("with") != -1) {
			digest = signAlg.split("with")[0];
		}
		
		if (encAlg == null) {
			encAlg = "SM4";
		}
		
		// Flag 4 makes an envelope without a signature. Otherwise the envelope is signed with the
		// certificate named by signSubject.
		boolean noSigned = IscUtils.findMatch(4, dwFlags);
		byte[] plain = getPlainByLen(strData, lenData);
		if (plain == null) {
			return errCode;
		}

		boolean withDn = false;
		// The same mask as in verify. When it matches, strRecipientInfo is a DN and the recipient
		// certificate is downloaded from the server, and a failed lookup gives code 11.
		if (IscUtils.findMatch(1342177280, dwFlags)) {
			withDn = true;
		}
			
		
		byte[] crypto = null;
		if (withDn) {
			X509Certificate encCert = getGenericCertificate(strRecipientInfo);
			if (encCert == null) {
				return makeError(11, "can not find cert by dn：" + strRecipientInfo);
			}
			if (noSigned) {
				crypto = makeEnvelope(encCert, encAlg, plain);
			} else {
				crypto = makeMSEnvelope(signSubject, encCert, digest, encAlg, plain);
			}
		} else {
			X509Certificate encCert = certString2Object(strRecipientInfo);
			if (noSigned) {
				crypto = makeEnvelope(encCert, encAlg, plain);
			} else {
				crypto = makeMSEnvelope(signSubject, encCert, digest, encAlg, plain);
			}
		}

		// The envelope is written to strResult as hex or Base64 according to the output format in
		// dwFlags.
		makeFormatResult(crypto, dwFlags);

		return errCode;
	}

	public int unenvelopData(String strEnvelopedData) {
		errCode = 0;
		// The envelope may be given as Base64 or hex. An empty subject is sent as the
		// encryption-certificate DN.
		byte[] byteEnvelopedData = Utils.b64orHex2Binary(strEnvelopedData);
		Object[] decryptEnvelope = decryptEnvelope(byteEnvelopedData, "");
		byte[] result = null;
		// A null result means decryptEnvelope has already set code 6 or 95, and strResult is left
		// unchanged.
		if (decryptEnvelope != null) {
			// decryptEnvelope returns Base64 text at index 0; it is decoded back to the raw
			// plaintext before hex encoding.
			result = Base64.decode(decryptEnvelope[0].toString());
			strResult = Utils.toHexString(result);
		}
		return errCode;
	}

	public int unenvelopData(String strEnvelopedData, String strSignerInfo) {
		errCode = 0;
		// 签名subject为空，就是普通解密了
		if (strSignerInfo == null || strSignerInfo.length() == 0) {
			return unenvelopData(strEnvelopedData);
		}
		// The signer certificate may be given as Base64 or hex. A parse failure is only printed
		// and then reported as code 11 below.
		byte[] byteSignerInfo = Utils.b64orHex2Binary(strSignerInfo);
		X509Certificate cert = null;
		try {
			cert = NetSignAgent.generateCertificate(byteSignerInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cert == null) {
			return makeError(11, "cert invalid");
		}
		// The signer certificate's subject DN is what decryptMSEnvelope places in the request's
		// encryption-certificate DN field.
		String subject = cert.getSubjectDN().getName();
		byte[] byteEnvelopedData = Utils.b64orHex2Binary(strEnvelopedData);
		// The decrypted content is stored in strResult as hex; errCode reports the outcome.
		Object[] result = decryptMSEnvelope(byteEnvelopedData, subject, "");
		if (result == null) {
			return errCode;
		}
		// Index 0 holds the plaintext as Base64. It is decoded and stored as hex, the same way as
		// in the single-argument form.
		strResult = Utils.toHexString(Base64.decode(result[0].toString()));

		return errCode;
	}

	public void downloadRootCert(String path) {
	}

	public int readCert(int certNo) {
		return 0;
	}

	public int readCert(int certNo, int dwFlags) {
		return 0;
	}

	public String getCertInfo(String strCert, int certInfoNo) {
		return null;
	}

	/**
	 * Sends over the long connection and never throws. On failure it returns null after storing
	 * the agent exception's error code, or -9999 for any other exception. Most callers then
	 * replace that code with 95.
	 */
	private NSMessageOpt sendMsg(NSMessage req) {
		try {
			return communitorManager.sendMessageUsingLongConnection(req);
		} catch (NetSignAgentException nsae) {
			this.errCode = nsae.getErrorCode();
			nsae.printStackTrace(System.out);

		} catch (Exception e) {
			this.errCode = -9999;
			e.printStackTrace(System.out);
		}
		return null;
	}

	/**
	 * Unlike sendMsg, this reports failures by throwing. The connection type follows
	 * NetSignAgentRes.isUseConnectionPool.
	 */
	private NSMessageOpt sendMsgAndCheck(NSMessage req) throws NetSignAgentException, ServerProcessException {
		// 发送请求
		NSMessageOpt resp = null;
		try {
			if(NetSignAgentRes.isUseConnectionPool()){
				resp = communitorManager.sendMessageUsingLongConnection(req);
			}else {
				resp = communitorManager.sendMessageUsingShrotConnection(req);
			}	
			
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			if (e instanceof NetSignAgentException) {
				throw (NetSignAgentException) e;
			} else {
				// Exceptions that are not agent exceptions are wrapped with code -1006, so callers
				// only see NetSignAgentException or ServerProcessException.
				NetSignAgentException nsae = new NetSignAgentException(-1006, e.toString());
				throw nsae;
			}
		}

		// A negative server result turns into a ServerProcessException. Zero and positive results
		// are returned for the caller to interpret.
		checkResult(resp);

		return resp;
	}

	private void checkResult(AbstractMessage res) throws ServerProcessException {
		if (res.getResult() < 0) {
			// The message is logged only when a debug writer has been configured.
			if (NetSignAgent.getDebugWriter() != null) {
				NetSignAgent.getDebugWriter().println(
						new Date() + " Server process failed, the error code is " + res.getResult() + ", the error is "
								+ res.getErrMsg());
			}

			throw new ServerProcessException(res.getResult(), res.getErrMsg());
		}
	}

	private void freeObjects(AbstractMessage req, AbstractMessage resp) {
		req = null;
		resp = null;
	}
	
	/**
	 * @param strTime 时间
	 * @return 生成后台使用的参数串：摘要算法[&签名算法]&时间标志[&毫秒时间]
	 * 
	 * @throws Exception
	 */
	private String operateSignTime(String strTime, String strSignAlg,
			boolean tsa) throws Exception {

		// Layout: digest[&signature algorithm]&time flag[&milliseconds]. For "SM3withSM2" the
		// result is "SM3&SM2&0" without a timestamp, "SM3&SM2&1" with a timestamp but no time
		// string, and "SM3&SM2&2&<ms>" when a time string is given. The input "with" splits into
		// zero parts and gives "SHA1".
		StringBuffer sb = new StringBuffer("");
		String[] alg = strSignAlg.split("with");
		if (alg != null) {
			int len = alg.length;
			switch (len) {
			case 0:
				sb.append("SHA1");
				break;
			case 1:
				sb.append(alg[0]);
				break;
			case 2:
				sb.append(alg[0]).append("&");
				sb.append(alg[1]);
				break;
			}
		}

		if (tsa) {
			//默认tsa
			if (IscUtils.isBlank(strTime)) {
				
				sb.append("&").append(1);
			} else {
			
				// A parse failure propagates to signData, which reports it as a time-format error.
				long ms = IscUtils.stringDate2long(strTime);
			
				sb.append("&").append(2);

				sb.append("&").append(ms);
			}
		} else {
		
			sb.append("&").append(0);
		}

		
		return sb.toString();
	}



	/**
	 * Returns the raw reply, or null on a send failure. Negative results do not throw here, and
	 * getCryptoText interprets them in the caller.
	 */
	private NSMessage rawSign(byte[] plain, String dn, String digestAlg) {
		NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
		req.setPlainText(plain);
		req.setSignCertDN(dn);
		req.setApiPasswd(this.pwd);
		req.setDigestAlg(digestAlg);

		NSMessage res = sendMsg(req);
		return res;
	}

	/**
	 * Hash counterpart of rawSign. The bytes sent are the digest itself, and the reply is returned
	 * as is.
	 */
	private NSMessage hashRawSign(byte[] digest, String dn, String digestAlg) {
		NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
		req.setPlainText(digest);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);
		req.setApiPasswd(this.pwd);
		NSMessage res = sendMsg(req);
		return res;
	}

	private NSMessage detachedWithTSA(byte[] plainText, String dn, String digestAlg) throws NetSignAgentException, ServerProcessException { // 分离格式带时间戳签名
		NSMessage req = NetSignAgentUtil.createMessage("SdAbcTaxDetachedSignProcessor");
		byte[] plainBytes = plainText;
		// Compression comes before encryption because encrypted bytes would not compress. Both
		// helpers may mark the request so the server can reverse the steps.
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);
		req.setBankID("SDSW");// 设置域参数为SDSW
		NSMessage res = sendMsgAndCheck(req);// 处理返回值

		return res;
	}

	/**
	 * The digest is sent unchanged, with no zip or encrypt step. Whether a timestamp is used is
	 * passed explicitly through setUsedTSA.
	 */
	private NSMessage detachedHashWithTSA(byte[] plainText, String dn, String digestAlg, boolean usedTSA) throws NetSignAgentException, ServerProcessException { // 分离格式带时间戳签名
		NSMessage req = NetSignAgentUtil.createMessage("SdAbcTaxDetachedSignHashProcessor"); // 分离签名报文对象
		req.setPlainText(plainText);
		req.setDigestAlg(digestAlg);
		req.setSignCertDN(dn);
		req.setUsedTSA(usedTSA); // 代表使用tsa时间戳
		req.setBankID("SDSW"); // 设置域SDSW
		NSMessage res = sendMsgAndCheck(req);
		return res;
	}

	private NSMessage attachedWithTSA(byte[] plainText, String dn, String digestAlg) throws NetSignAgentException, ServerProcessException { // 附加格式带时间戳签名
		NSMessage req = NetSignAgentUtil.createMessage("SdAbcTaxAttachedSignProcessor");
		byte[] plainBytes = plainText;

		// Same zip-then-encrypt order as detachedWithTSA, but the attached request embeds the
		// content in the signed result.
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

		req.setPlainText(plainBytes);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);
		req.setBankID("SDSW"); // 设置域SDSW

		NSMessage res = sendMsgAndCheck(req);

		return res;
	}

	/**
	 * raw验签Hash方法
	 * 
	 * @param digest
	 *            摘要
	 * @param signedStr
	 *            byte[] 签名值
	 * @param cert
	 *            X509Certificate
	 * @param digestAlg
	 *            String 摘要算法名称如"SHA1"
	 * @return boolean 是否验证成功
	 * @throws Exception
	 */
	public boolean rawVerifyHash(byte[] digest, byte[] signedStr, X509Certificate cert, String digestAlg) throws Exception {

		// A null digest or signature sets returnCode to -1026 and returns false without sending
		// anything or changing errCode. The certificate conversion below can throw, which is why
		// this overload declares Exception.
		if (digest == null || signedStr == null || "".equals(signedStr)) {
			returnCode = -1026;
			return false;
		}
		// 报文对象
		NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyHashProcessor");
		req.setCryptoText(signedStr);
		req.setPlainText(digest);
		req.setCert(NetSignAgentUtil.transcertificate(cert)); // 待验证签名的证书
		req.setDigestAlg(digestAlg); // 设置摘要算法

		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				errCode = 0;
				return true;
			} else {
				makeError(6, "raw Verify Hash failed");
				return false;
			}
		} else {
			makeError(95, "network error");
			return false;
		}

	}

	/**
	 * raw验签Hash方法
	 * 
	 * @param digest
	 *            摘要
	 * @param signedStr
	 *            byte[] 签名值
	 * @param dn
	 *            String 证书dn
	 * @param digestAlg
	 *            String 摘要算法名称如"SHA1"
	 * @return boolean 是否验证成功
	 */
	public boolean rawVerifyHash(byte[] digest, byte[] signedStr, String dn, String digestAlg) {
		// DN form. The server finds the certificate by DN, so no local conversion happens and
		// nothing is thrown.
		if (digest == null || signedStr == null || "".equals(signedStr)) {
			this.returnCode = -1026;
			return false;
		}
		// 报文内容对象
		NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyHashProcessor");
		req.setCryptoText(signedStr);
		req.setPlainText(digest);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);

		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			this.returnCode = res.getResult();
			if (returnCode == 1) {
				errCode = 0;
				return true;
			} else {
				this.errCode = 6;
				this.errMsg = "raw Verify Hash failed";
				return false;
			}
		} else {
			this.errCode = 95;
			this.errMsg = "raw Verify Hash failed, connect network failed.";
			return false;
		}
	}

	public boolean rawVerifyHash(byte[] digest, String signedStr, String dn, String digestAlg) {
		// The signature string must be Base64, and it is decoded before delegating to the DN form.
		byte[] signedCrypto = Base64.decode(signedStr);
		return rawVerifyHash(digest, signedCrypto, dn, digestAlg);
	}

	/**
	 * Verifies a raw signature over the original data, with the server finding the certificate by
	 * DN. Only a result of exactly 1 counts as valid.
	 */
	public boolean rawVerify(byte[] origBytes, byte[] signedStr, String dn) {

		if (origBytes == null || signedStr == null || "".equals(signedStr)) {
			this.returnCode = -1026;
			return false;
		}
		NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

		req.setCryptoText(signedStr); // 验证签名
		req.setPlainText(origBytes); // 待验证数据
		req.setSignCertDN(dn); // 待验证签名的证书

		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			this.returnCode = res.getResult();
			if (returnCode == 1) {
				errCode = 0;
				return true;
			} else {
				this.errCode = 6;
				this.errMsg = "raw Verify  failed";
				return false;
			}
		} else {
			this.errCode = 95;
			this.errMsg = "raw Verify failed, connect network failed.";
			return false;
		}

	}

	/**
	 * Certificate form. The certificate object is sent without the transcertificate conversion
	 * that other methods apply.
	 */
	public boolean rawVerify(byte[] origBytes, byte[] signed, X509Certificate cert) {

		if (origBytes == null || signed == null) {
			this.returnCode = -1026;
			return false;
		}

		// 报文内容对象
		NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

		req.setCryptoText(signed);
		req.setPlainText(origBytes);
		req.setCert(cert);
		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			this.returnCode = res.getResult();
			if (returnCode == 1) {
				errCode = 0;
				return true;
			} else {
				this.makeError(6, "raw Verify  failed");
				return false;
			}
		} else {
			this.errCode = 95;
			this.errMsg = "raw Verify failed, connect network failed.";
			return false;
		}

	}

	/**
	 * 
	 * Verify signed data , p7 signed package. 验证签名,p7格式.
	 * @param signedStr 签名值Base64
	 * @param encCert 证书信息
	 * @return PBCCRCAgentResult pbcc验签结果类
	 */
	public PBCCRCAgentResult PBCCRCAttachedVerify(String signedStr, X509Certificate encCert) {

		// An empty signature sets returnCode to -1026 and returns null. A null return also means
		// no reply came back.
		if (signedStr == null || "".equals(signedStr)) {
			this.returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
		
		req.setCryptoText(Base64.decode(signedStr));
		req.setTransCert(true);
		try {
			// If the certificate cannot be converted, the original object is sent instead.
			req.setCert(NetSignAgentUtil.transcertificate(encCert));
		} catch (NetSignAgentException e) {
			req.setCert(encCert);
		}

		NSMessageOpt res = sendMsg(req);

		if (res != null) {
			PBCCRCAgentResult result = new PBCCRCAgentResult();
			this.returnCode = res.getResult();
			result.setReturncode(returnCode);
			// Any result of 0 or more fills in the signer certificate, signing time and recovered
			// plaintext. verifySign still requires at least 1 before it reports success.
			if (returnCode >= 0) {
				X509Certificate cert = res.getCert();
				GenericCertificate certificate = new GenericCertificate(cert);
				result.setCertificate(certificate);
				if (res.getAuthAttrSignTime() != null) {
					result.setSignTime(res.getAuthAttrSignTime());
				}
				result.setPlaintext(res.getPlainText());
			} else {
				// A negative result still returns an object carrying that code, and the server's
				// message is copied into errMsg.
				this.errMsg = res.getErrMsg();
		
			}
			return result;
		}
		return null;

	}

	/**
	 * 
	 * Verify signed data , detached format signed package. 验证签名,分离格式
	 * @param origBytes 待验签数据
	 * @param signedStr 签名值Base64
	 * @param encCert 证书信息
	 * @return PBCCRCAgentResult pbcc验签结果类
	 */
	public PBCCRCAgentResult PBCCRCDettachedVerify(byte[] origBytes, String signedStr, X509Certificate encCert) {
		// Detached form. The original data travels with the signature, so the reply carries no
		// plaintext back.
		if (origBytes == null || signedStr == null || "".equals(signedStr)) {
			this.returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");

		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(origBytes);
		req.setTransCert(true);
		try {
			req.setCert(NetSignAgentUtil.transcertificate(encCert));
		} catch (NetSignAgentException e) {
			req.setCert(encCert);
		}
		NSMessageOpt res = sendMsg(req);

		if (res != null) {
			PBCCRCAgentResult result = new PBCCRCAgentResult();
			this.returnCode = res.getResult();
			result.setReturncode(returnCode);
			if (returnCode >= 0) {
				X509Certificate cert = res.getCert();
				GenericCertificate certificate = new GenericCertificate(cert);
				result.setCertificate(certificate);
				if (res.getAuthAttrSignTime() != null) {
					result.setSignTime(res.getAuthAttrSignTime());
				}
			} else {
				this.errMsg = res.getErrMsg();
		
			}
			return result;
		}
		return null;

	}

	/**
	 * 
	 * make Envelope method, depends on cert to generate an envelope block.
	 * 制作数字信封，以接收证书为参数。
	 * @param encCert 接收证书
	 * @param sAlg 对称算法
	 * @param plainText 待加密数据
	 * @return byte[] 数字信封，失败返回null
	 */
	private byte[] makeEnvelope(X509Certificate encCert, String sAlg, byte[] plainText) {
		// 报文内容对象
		NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");
		// Returns the envelope bytes for any result of 0 or more. Otherwise it returns null with
		// code 6, or 95 when no reply arrived.
		req.setPlainText(plainText);
		req.setTransCert(true);
		try {
			// If the certificate cannot be converted, the original object is sent instead.
			req.setCert(NetSignAgentUtil.transcertificate(encCert));
		} catch (NetSignAgentException e) {
			req.setCert(encCert);
		}
		req.setSymmetricalAlg(sAlg);
		NSMessage res = sendMsg(req);
		if (res != null) {
			this.returnCode = res.getResult();
			if (returnCode >= 0) {
				return res.getCryptoText();
			} else {
				this.errCode = 6;
				this.errMsg = "make Envelope  failed";
				return null;
			}
		} else {
			this.errCode = 95;
			this.errMsg = "make Envelope faild, connect network failde.";
			return null;
		}
	}

	/**
	 * Accepts Base64 or hex. A blank input or a parse failure returns null, and callers decide
	 * whether that is an error.
	 */
	private X509Certificate certString2Object(String strRecipientInfo) {
		if (IscUtils.isBlank(strRecipientInfo)) {
			return null;
		} else {
			byte[] certBytes = Utils.b64orHex2Binary(strRecipientInfo);
			X509Certificate cert;
			try {
				cert = NetSignAgent.generateCertificate(certBytes);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return cert;
		}
	}

	/**
	 * 
	 * make MSEnvelope method, depends on cert to generate a signed and encrypted envelope block.
	 * 制作签名数字信封，以接收证书，签名证书为参数。
	 * @param signSubject 签名证书DN
	 * @param encCert 接收证书
	 * @param digestAlg 摘要算法
	 * @param sAlg 对称算法
	 * @param plainText 待加密数据
	 * @return byte[] 数字信封，失败返回null
	 */
	private byte[] makeMSEnvelope(String signSubject, X509Certificate encCert, String digestAlg, String sAlg,
			byte[] plainText) {
		// 报文内容对象
		NSMessage req = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");
		// The signing certificate is chosen on the server by the signSubject DN, and the recipient
		// certificate is sent in the request.
		byte[] plainBytes = plainText;
		req.setPlainText(plainBytes);
		req.setTransCert(true);
		try {
			req.setCert(NetSignAgentUtil.transcertificate(encCert));
		} catch (NetSignAgentException e) {
			req.setCert(encCert);
		}
		req.setSignCertDN(signSubject);
		req.setSymmetricalAlg("SM4");
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsg(req);
		if (res != null) {
			this.returnCode = res.getResult();
			if (returnCode >= 0) {
				return res.getCryptoText();
			} else {
				this.errCode = 6;
				this.errMsg = " make MSEnvelope  failed";
				return null;
			}
		} else {
			this.errCode = 95;
			this.errMsg = "make MSEnvelope faild, connect network failde.";
			return null;
		}

	}

	/**
	 * decryptEnvelope方法
	 * @param encText 待解密数据
	 * @param subject 接收证书的Subject
	 * @return Object[] 返回值数组
	 */
	private Object[] decryptEnvelope(byte[] encText, String subject) {

		// On success it returns two elements: the plaintext as Base64 at index 0 and, at index 1,
		// certificate details for the encryption certificate taken from the reply fields.
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");
		req.setCryptoText(encText);
		req.setEncCertDN(subject); // 证书信息（DN形式）
		NSMessageOpt res = sendMsg(req); // 发送
		if (res != null) {
			this.returnCode = res.getResult();
			if (returnCode >= 0) {
				GenericCertificate genCert = new GenericCertificate();
				genCert.setSubject(res.getEncSubject());
				genCert.setSer_number(res.getEncSerNumber());
				genCert.setIssuer_subject(res.getEncIssuerSubject());
				genCert.setStart_time(res.getEncStartTime());
				genCert.setEnd_time(res.getEncEndtime());

				return new Object[] { Base64.encode(res.getPlainText()), genCert };
			} else {
				this.errCode = 6;
				this.errMsg = " decrypt Envelope  failed";
				return null;
			}
		} else {
			this.errCode = 95;
			this.errMsg = "decrypt Envelope faild, connect network failde.";
			return null;
		}

	}

	/**
	 * decryptMSEnvelope方法
	 * @param encText 待解密数据
	 * @param subject 接收证书的Subject
	 * @param digestAlg 摘要算法，为空时使用SHA1
	 * @return Object[] 返回值数组
	 */
	private Object[] decryptMSEnvelope(byte[] encText, String subject, String digestAlg) {
		// An empty digest algorithm defaults to SHA1.
		if (digestAlg == null || "".equals(digestAlg)) {
			digestAlg = "SHA1";
		}
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoMSEnvelopedMSGProcessor");
		req.setCryptoText(encText);
		req.setEncCertDN(subject);
		req.setDigestAlg(digestAlg);
		NSMessageOpt res = sendMsg(req);
		if (res != null) {

			this.returnCode = res.getResult();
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

				// Three elements: the plaintext as Base64, the encryption certificate details and
				// the signing certificate details.
				return new Object[] { Base64.encode(res.getPlainText()), genCertEnc, genCertSign };
			}else {
				this.errCode = 6;
				this.errMsg = " decrypt Envelope  failed";
				return null;
			}
			
		}else{
			this.errCode = 95;
			this.errMsg = "decrypt MSEnvelope faild, connect network failde.";
			return null;
		}
	}

	public X509Certificate getGenericCertificate(String bankcode) {

		// Downloads a certificate by DN. It returns null when no reply arrives or the result is
		// negative, and a negative result leaves errCode unchanged.
		NSMessage req = NetSignAgentUtil.createMessage("DownloadRAWCertProcessor");
		req.setSignCertDN(bankcode); // 需要下载的证书信息

		NSMessageOpt result = this.sendMsg(req);
		if (result != null) {
			this.returnCode = result.getResult();
			if (returnCode >= 0) {
				X509Certificate cert = result.getCert();
				return cert;
			}
		}
		return null;

	}

}
