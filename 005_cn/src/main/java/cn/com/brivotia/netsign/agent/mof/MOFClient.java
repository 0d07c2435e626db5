/*
 * Reads the server address, password and key-identifier type from a properties file, registers one
 * NetSignService with a CommunitorManager, then offers signing, verification, digital-envelope
 * encryption and decryption, certificate download and digest calls. Each remote call builds an
 * NSMessage named after a server processor, fills it from the arguments and passes it through
 * getResponse. getResponse sends the message, copies the server's result code into the result
 * object and throws NewCSSException on any negative code. The MOFConf loaded at construction, or
 * changed by setConf, decides how encryptEnvelop reads its certificate identifiers. The two digest
 * methods do not go through getResponse.
 */
package cn.com.brivotia.netsign.agent.mof;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignAgentRes;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.NetSignService;
import cn.com.brivotia.netsign.agent.basic.BasicNetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.projects.nhsa.exception.NewCSSException;
import cn.com.brivotia.netsign.agent.util.DataUtil;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.util.DataUtils;
import cn.com.brivotia.netsign.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class MOFClient {

	/**
	 * Property keys read by initConfigFile; only the class-path branch checks CertType for null
	 * and leaves the default key type when it is absent.
	 */
	private static final String IP = "ServerIP";
	private static final String PORT = "ServerPort";
	private static final String PASSWORD = "ServerPwd";
	private static final String CERT_TYPE = "CertType";
	
	/**
	 * Filled by initConfigFile and read once in the constructor to obtain the NetSignService.
	 */
	private String ip;
	private int port;
	private String pwd;
	private CommunitorManager communitorManager;
	/**
	 * 该配置来自构造时读取的配置文件，默认cssconfig.properties
	 */
	private MOFConf conf;
	
	/**
	 * Uses cssconfig.properties, looked up first on the class path and then as a plain file path.
	 */
	public MOFClient(){
		this("cssconfig.properties");
		
	}
	
	public MOFClient(String confFile) {
		super();
		try {
			// The manager must exist before initialize adds the service to it.
			communitorManager = new CommunitorManager(false);
			// Must run before getInstance, which reads the ip, port and pwd fields this call
			// fills.
			initConfigFile(confFile);
			NetSignService nss = NetSignService.getInstance(ip, port, pwd);
			ConsoleLogger.logString("ip = " + ip + ", port = " + port );
			NetSignService[] services = new NetSignService[]{nss};
			// Registers a single service with no connection pool; a NetSignAgentException here is
			// only printed, so the object is still built.
			initialize(services, false);
		} catch (NetSignAgentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭签名服务连接
	 * @return  always true
	 */
	public boolean closeSignServer() {
		// Closes the manager's communicator; the return value is a constant.
		communitorManager.closeCommunitor();
		return true;
	}
	
	/**
	 * 设置证书标识类型
	 * @param type
	 */
	public void setConf(int type) {
		// Creates conf when initConfigFile never reached its assignment, for example after an
		// IOException; only the key type is changed.
		if (conf == null){
			conf = new MOFConf();
		}
		conf.setKeyIdType(type);
	}
	
	/**
	 * Fills ip, port, pwd and conf from confFile. If the class loader finds no resource by that
	 * name, the name is opened as a file and read as a PropertyResourceBundle; otherwise it is
	 * read through FileUtils.loadClassPathProperties. An IOException is printed and leaves the
	 * fields as they were, so ip can stay null and port 0.
	 */
	private void initConfigFile(String confFile) {
		InputStream fileIn = null;
		InputStream in = null;
		try{
			Properties properties = new Properties(); 
			in = this.getClass().getClassLoader().getResourceAsStream(confFile);
			if(null==in){
				fileIn = new FileInputStream(confFile);
				in = new BufferedInputStream(fileIn);
				ResourceBundle rb = new PropertyResourceBundle(in);
				ip = rb.getString(IP).trim();
				port = Integer.parseInt(rb.getString(PORT).trim());
				String pass = rb.getString(PASSWORD) ;
				pwd = pass==null? "": pass.trim();
				conf = new MOFConf();
				conf.setKeyIdType(Integer.parseInt(rb.getString(CERT_TYPE).trim()));
			}else{
				properties.load(in);        
				properties = FileUtils.loadClassPathProperties(confFile, this.getClass());
				ip = properties.getProperty(IP).trim();
				port = Integer.parseInt(properties.getProperty(PORT).trim());
				String pass = properties.getProperty(PASSWORD);
				pwd = pass==null? "": pass.trim();
				conf = new MOFConf();
				// CertType is optional here; when absent, keyIdType keeps the MOFConf default 0,
				// the certificate id.
				String certType = properties.getProperty(CERT_TYPE);
				if (certType != null) {
					conf.setKeyIdType(Integer.parseInt(certType.trim()));
				}
			}
			
		} catch(IOException e){
			e.printStackTrace();
		} finally {
			// In the file branch in wraps fileIn, so both are closed; in the class-path branch
			// fileIn stays null.
			try {
				if (fileIn != null)
					fileIn.close();
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 初始化netsign连接属性
	 * @param services
	 * @param usePool
	 * @return
	 */
	public int initialize(NetSignService[] services, boolean usePool) {
		// -1026 is the code this class uses for bad arguments; success returns 1.
		if (services == null || services.length == 0) return -1026;
		NetSignAgentRes.setUseConnectionPool(usePool);
		// With pooling on, the pool size comes from the first service only.
		if (usePool) NetSignAgentRes.setMaxPoolSize(services[0].getPoolSize());
		for (int i = 0, len = services.length; i < len; i++) {
			communitorManager.addService(services[i]);
		}
		// Encoding is set through a static ExtendedConfig call on each initialize.
		ExtendedConfig.setEncoding("GBK");
		return 1;
	}
	
	/**
	 * raw原文签名
	 * @param certId  签名证书ID
	 * @param plain
	 * @return
	 * @throws NewCSSException
	 */
	public MOFSignResult rawSign(String certId, byte[] plain) throws NewCSSException {
		MOFSignResult result = sign(certId, plain, "RAWSignProcessor");
		return result;
	}
	
	/**
	 * raw验签
	 * @param signData   密文
	 * @param plain      原文
	 * @param cert       签名证书
	 * @return
	 * @throws NewCSSException
	 */
	public MOFVerifyResult rawVerify(byte[] signData, byte[] plain, X509Certificate cert) throws NewCSSException {
		// certId stays null and the certificate is attached to the request instead.
		MOFVerifyResult result = rawVerify(signData, plain, null, cert);
		return result;
	}
	
	/**
	 * raw验签
	 * @param signData  密文
	 * @param plain		原文
	 * @param certId	签名证书id
	 * @return
	 * @throws NewCSSException
	 */
	public MOFVerifyResult rawVerify(byte[] signData, byte[] plain, String certId) throws NewCSSException {
		MOFVerifyResult result = rawVerify(signData, plain, certId, null);
		return result;
	}

	/**
	 * cms原文签名
	 * @param certId
	 * @param plain
	 * @return
	 * @throws NewCSSException
	 */
	public MOFSignResult sign(String certId, byte[] plain) throws NewCSSException {
		MOFSignResult result = sign(certId, plain, MOFConst.MOF_DETACHED_SIGN);
		return result;
	}
	
	/**
	 * cms验签
	 * @param signData  密文,带原文
	 * @param plain		原文 ,可以为null
	 * @return
	 * @throws NewCSSException
	 */
	public MOFVerifyResult verifySign(byte[] signData, byte[] plain) throws NewCSSException {
		// Passing no summary means plain must be non-null here.
		MOFVerifyResult result = verifySign(signData, plain, MOFConst.MOF_DETACHED_VERIFY, null);
		return result;
	}
	
	/**
	 * 数字信封加密
	 * @param certIds
	 * @param plain
	 * @return
	 * @throws NewCSSException
	 */
	public MOFEnvelopResult encryptEnvelop(String[] certIds, byte[] plain) throws NewCSSException {
		NSMessage req = NetSignAgentUtil.createMessage(MOFConst.MOF_ENCRYPT_ENVELOPE);
		MOFEnvelopResult result = new MOFEnvelopResult();
		if (DataUtils.isEmpty(certIds)) {
			result.setErrorCode(-1026L);
			throw new NewCSSException(-1026, "certIds is null.");
		}
		if (plain == null) {
			result.setErrorCode(-1026L);
			throw new NewCSSException(-1026, "plain is null.");
		}
		try {
			// The plain bytes go through checkAndEncrypt with the request before being set as its
			// plain text.
			req.setPlainText(NetSignAgentUtil.checkAndEncrypt(plain, req));
		} catch (NetSignAgentException e1) {
			throw new NewCSSException(e1.getErrorCode(), e1.getMessage());
		}
		try {
			// Only certIds[0] is used, read according to conf's key type; any failure there, such
			// as an unreadable file or bad certificate, becomes -1026.
			analyseCertType(certIds, req);
		} catch (Exception e) {
			throw new NewCSSException(-1026, e.getMessage());
		}
		NSMessageOpt res = getResponse(req, result);
		// The envelope bytes come back in the response's crypto text.
		result.setEnvelopData(res.getCryptoText());
		return result;
	}
	
	/**
	 * 解密数字信封
	 * @param envelopData
	 * @return
	 * @throws NewCSSException
	 */
	public MOFDecryptResult decryptEnvelop(byte[] envelopData) throws NewCSSException {
		NSMessage req = NetSignAgentUtil.createMessage(MOFConst.MOF_DECRYPT_ENVELOPE);
		MOFDecryptResult result = new MOFDecryptResult();
		if (DataUtils.isEmpty(envelopData)) {
			result.setErrorCode(-1026L);
			throw new NewCSSException(-1026, "envelopData is null.");
		}
		req.setCryptoText(envelopData);
		NSMessageOpt res = getResponse(req, result);
		result.setPlainData(res.getPlainText());
		// Certificate fields come from the response's enc* fields via extractCertInfo.
		extractCertInfo(result, res);
		// SignSubject carries the encryption time as epoch milliseconds; for example "1000" gives
		// one second after the epoch.
		if (!DataUtils.isEmpty(res.getSignSubject())) {
			result.setEncryptTime(new Date(Long.parseLong(res.getSignSubject())));
		}
		result.setServerInfo(res.getSignIssuerSubject());
		return result;
	}

	/**
	 * 证书下载：
	 * 上传证书唯一标识编号，下载证书，返回第一个非空证书的信息
	 * @param certParams
	 * @param certUse
	 * @return CertResult
	 * @throws NewCSSException 
	 */
	public CertResult queryCert(CertParams certParams, String certUse) throws NewCSSException {
		NSMessage req = NetSignAgentUtil.createMessage("DownloadDoubleCertProcessor");
		CertResult result = new CertResult();
		if (DataUtils.isEmpty(certParams)) {
			result.setErrorCode(-1026L);
			throw new NewCSSException(-1026, "certParams is null.");
		}
		if (DataUtils.isEmpty(certUse)) {
			result.setErrorCode(-1026L);
			throw new NewCSSException(-1026, "certUse is null.");
		}
		// The certificate id travels in the BankID field and the use in BankName.
		req.setBankID(certParams.getCertId());
		req.setBankName(certUse);
		NSMessageOpt res = getResponse(req, result);
		// The crypto text is split and the first non-empty part is parsed; splits {[], certA}
		// gives start 1. With null or no splits, the result holds only the server code and no
		// certificate fields.
		byte[][] splits = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
		if (splits != null && splits.length > 0) {
			int start = splits[0].length > 0 ? 0 : 1;
			try {
				X509Certificate x509Cert = NetSignAgent.generateCertificate(splits[start]);
				// Stores the DER bytes Base64-encoded, the serial in decimal, and subject and
				// issuer DN strings Base64-encoded.
				result.setDsCert(Base64.encode(x509Cert.getEncoded()));
				result.setSn("" + x509Cert.getSerialNumber());
				result.setSubjectdn(Base64.encode(x509Cert.getSubjectDN().toString().getBytes()));
				result.setIssure(Base64.encode(x509Cert.getIssuerDN().toString().getBytes()));
				result.setNotBefore("" + x509Cert.getNotBefore());
				result.setNotAfter("" + x509Cert.getNotAfter());
			} catch (Exception e) {
				// Any parse or encoding failure, including a missing second part, is reported as
				// -1004.
				throw new NewCSSException(-1004, e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * 哈希原文签名
	 * @param certId
	 * @param plain
	 * @return
	 * @throws NewCSSException
	 */
	public MOFSignResult signHash(String certId, byte[] plain) throws NewCSSException {
		MOFSignResult result = sign(certId, plain, MOFConst.MOF_DETACHED_SIGN_HASH);
		return result;
	}
	
	/**
	 * 哈希验签
	 * @param signData
	 * @param summary
	 * @return
	 * @throws NewCSSException
	 */
	public MOFVerifyResult verifyHash(byte[] signData, byte[] summary) throws NewCSSException{
		// Sends the hash in place of plain text to the same detached-verify processor.
		MOFVerifyResult result = verifySign(signData, null, MOFConst.MOF_DETACHED_VERIFY, summary);
		return result;
	}
	
	/**
	 * 哈希摘要
	 * @param plain
	 * @param algorithm
	 * @return
	 */
	public MOFDigestResult digest(byte[] plain, String algorithm) {
		MOFDigestResult result = new MOFDigestResult();
		byte[] bs = NetSignAgentUtil.digest(plain, algorithm);
		result.setDigest(bs);
		return result;
	}
	
	/**
	 * 文件哈希摘要
	 * @param plain
	 * @param algorithm
	 * @return
	 */
	public MOFDigestResult digest(InputStream plain, String algorithm) {
		MOFDigestResult result = new MOFDigestResult();
		// On failure the result carries an empty digest and code -1023 instead of throwing.
		byte[] bs = new byte[0];
		try {
			bs = BasicNetSignAgent.computeStreamDigest(plain, algorithm);
		} catch (NetSignAgentException e) {
			e.printStackTrace();
			result.setErrorCode(-1023L);
		}
		result.setDigest(bs);
		return result;
	}
	
	/**
	 * @param certId
	 * @param plain
	 * @param processor
	 * @return
	 * @throws NewCSSException
	 */
	private MOFSignResult sign(String certId, byte[] plain, String processor) throws NewCSSException {
		MOFSignResult result = new MOFSignResult();
		if (DataUtils.isEmpty(certId)) {
			result.setErrorCode(-1026L);
			throw new NewCSSException(-1026, "certId is null.");
		}
		if (plain == null) {
			result.setErrorCode(-1026L);
			throw new NewCSSException(-1026, "plain is null.");
		}
		NSMessage req = NetSignAgentUtil.createMessage(processor);
		try {
			req.setPlainText(NetSignAgentUtil.checkAndEncrypt(plain, req));
		} catch (NetSignAgentException e) {
			throw new NewCSSException(-1015, "encrypt plain error");
		}
		req.setSignCertDN(certId);
		req.setTransCert(true);
		NSMessageOpt res = getResponse(req, result);
		result.setSignData(res.getCryptoText());
		return result;
	}
	
	/**
	 * raw验签
	 * @param signData
	 * @param plain
	 * @param certId
	 * @param cert
	 * @return
	 * @throws NewCSSException
	 */
	private MOFVerifyResult rawVerify(byte[] signData, byte[] plain, String certId, X509Certificate cert) throws NewCSSException {
		NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
		MOFVerifyResult result = new MOFVerifyResult();
		if (DataUtils.isEmpty(signData)) {
			result.setErrorCode(-1026L);
			throw new NewCSSException(-1026, "signData is null.");
		}
		if (plain == null) {
			result.setErrorCode(-1026L);
			throw new NewCSSException(-1026, "plain is null.");
		}
		try {
			req.setPlainText(NetSignAgentUtil.checkAndEncrypt(plain, req));
		} catch (NetSignAgentException e) {
			throw new NewCSSException(-1015, "encrypt plain error");
		}
		req.setCryptoText(signData);
		req.setSignCertDN(certId);
		req.setCert(cert);
		getResponse(req, result);
		return result;
	}
	
	/**
	 * @param signData
	 * @param plain
	 * @param processor
	 * @param summary
	 * @return
	 * @throws NewCSSException
	 */
	private MOFVerifyResult verifySign(byte[] signData, byte[] plain, String processor, byte[] summary) throws NewCSSException {
		MOFVerifyResult result = new MOFVerifyResult();
		if (DataUtils.isEmpty(signData)) {
			result.setErrorCode(-1026L);
			throw new NewCSSException(-1026, "signData is null.");
		}
		if (plain == null && summary == null) {
			result.setErrorCode(-1026L);
			throw new NewCSSException(-1026, "plain is null.");
		}
		NSMessage req = NetSignAgentUtil.createMessage(processor);
		try {
			req.setPlainText(NetSignAgentUtil.checkAndEncrypt(plain, req));
		} catch (NetSignAgentException e) {
			throw new NewCSSException(-1015, "encrypt plain error");
		}
		req.setHashValue(summary);
		req.setCryptoText(signData);
		NSMessageOpt res = getResponse(req, result);
		extractCertInfo(result, res);
		if (!DataUtils.isEmpty(res.getSignSubject())) {
			// SignSubject holds the sign time as epoch milliseconds.
			result.setSignTime(new Date(Long.parseLong(res.getSignSubject())));
		}
		if (!DataUtils.isEmpty(res.getCert())) {
			// stampCert stays null unless the response carries a certificate.
			result.setStampCert(res.getCert());
		}
		result.setServerInfo(res.getSignIssuerSubject());
		return result;
	}

	/**
	 * 提取验签，签名结果，证书结果
	 * @param result
	 * @param res
	 */
	private void extractCertInfo(CertResult result, NSMessageOpt res) {
		result.setSn(res.getEncSerNumber());
		result.setSubjectdn(Base64.encode(res.getEncSubject().getBytes()));
		result.setIssure(Base64.encode(res.getEncIssuerSubject().getBytes()));
		result.setNotBefore(res.getEncStartTime());
		result.setNotAfter(res.getEncEndtime());
		result.setDsCert(res.getEncCertDN());	
	}
	
	/**
	 * Key type 0 sends the id as is; type 1 expects "serial;id" and sends the second part, so
	 * "12;abc" sends "abc". Type 3 Base64-decodes the text and type 2 reads it as a file path;
	 * bytes that still look like Base64 are decoded once more. The resulting certificate is
	 * attached to the request. Any other type leaves certBs null.
	 */
	private void analyseCertType(String[] certIds, NSMessage req) throws Exception {
		String tmp = certIds[0];
		//证书id
		if (conf.isCertId()) {
			req.setEncCertDN(tmp);
			return;
		}
		//序列号id
		if (conf.isCertSn()) {
			String[] arr = tmp.split(";");
			req.setEncCertDN(arr[1]);
			return;
		}
		byte[] certBs = null;
		//证书内容base64
		if (conf.isCert()) {
			certBs = Base64.decode(tmp);
		}
		//证书路径
		else if (conf.isCertPath()) {
			certBs = FileUtils.readFile(tmp);
		}
		if (DataUtil.maybeBase64(certBs)) {
			certBs = Base64.decode(certBs);
		}
		X509Certificate cert = NetSignAgent.generateCertificate(certBs);
		req.setCert(cert);
		req.setTransCert(true);
	}
	
	/**
	 * A null response becomes -1004. The server code is always copied into result; a negative code
	 * throws with the server's message, and markSuccess runs only for non-negative codes.
	 */
	private NSMessageOpt getResponse(NSMessage req, MOFResult result) throws NewCSSException {
		NSMessageOpt res;
		try {
			res = NetSignAgentUtil.sendMsgAndCheck(req, communitorManager);
			if (res == null) {
				throw new NetSignAgentException(-1004, "server response failed");
			}
		} catch (NetSignAgentException e) {
			result.setErrorCode(e.getErrorCode());
			throw new NewCSSException(e.getErrorCode(), e.getMessage());
		}
		result.setErrorCode(res.getResult());
		if (res.getResult() < 0) {
			result.setErrorCode(res.getResult());
			throw new NewCSSException(res.getResult(), res.getErrMsg());
		} 
		result.markSuccess();
		return res;
	}
}
