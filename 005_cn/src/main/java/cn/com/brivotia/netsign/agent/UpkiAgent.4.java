package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jcajce.crypto.params.RSAKeyParameters;
import cn.com.brivotia.jcajce.crypto.util.PublicKeyFactory;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.processors.util.GZipUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.der.util.PKCS7SignedData;
import cn.com.brivotia.netsign.der.util.PKCS7SignedDataParser;
import cn.com.brivotia.oscca.OSCCAMessageDigest;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpkiAgent {
    private boolean isUseConnectionPool = false;
    private CommunitorManager cm = null;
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
	// Signer fields are added only when the server reports a signer subject, so readers must allow
	// them to be absent.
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
private static UpkiResult detachedVerifyResult(
			         NSMessageOpt res) throws NetSignAgentException{
	Map map = new HashMap();
	// 效验和解密明文
	byte[] plainByte = NetSignAgentUtil.checkAndDecrypt(
	                            res.getPlainText(), res.getCommunicateMode());
	// 效验和解压明文
	plainByte = NetSignAgentUtil.checkAndUnzip(plainByte, res.isZipMode());
	
	map.put("plain_text", plainByte);
	// The certificate is included only when the request asked for it.
	if(res.isTransCert())
	map.put("sign_cert", res.getCert());
	map.put("sign_subject",res.getSignSubject());
	map.put("sign_ser_number",res.getSignSerNumber());
	map.put("sign_issuer",res.getSignIssuerSubject());
	map.put("sign_start_time",res.getSignStartTime());
	map.put("sign_end_time",res.getSignEndtime());
	// This key is "TSA_Gen_Time", while the attached and raw results use "tsa_gen_time"; readers
	// must use the key that matches the result type.
	if(res.getUsedTSA()){
		map.put("TSA_Gen_Time",res.getTSAGenerateTime());
	}
	map.put("bool_result", Boolean.TRUE);
	map.put("return_code", new Integer(0));
	return new UpkiResult(map);
}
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
private static UpkiResult rawVerifyResult(	
		           NSMessageOpt res){
	Map map = new HashMap();
	if(res.getUsedTSA()){
		map.put("tsa_gen_time",res.getTSAGenerateTime());
	}
	// Signer fields depend on a certificate being present in the response; without one only the
	// flag and code are set.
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

private PublicKey getPublicKey(String pubkeyBase64) throws NetSignAgentException {
	//-----解析Base64公钥为PublicKey------
    byte[] pubKey = NetSignAgentUtil.decode(pubkeyBase64);
    boolean isRSA=true;
    
	
    //先按RSA公钥解析，失败再按SM2公钥解析
	try{
        	// The key is tried as RSA first; any failure (including the cast when the key is not
        	// RSA) falls through to the SM2 parse below.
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
    		// Reached only when the RSA parse failed; if the SM2 parse also throws, the trace is
    		// printed and null is returned instead of an exception.
    		SM2PublicKey publicKey = new SM2PublicKey(pubKey);
    		return publicKey;
    	}
	}catch(Exception e1){
		e1.printStackTrace();
	}	
	return null;
}
private static UpkiResult signatureResult(NSMessage res) throws NetSignAgentException{
	Map map = new HashMap();
	// 效验和解密密文
	byte[] cryptoTxt = NetSignAgentUtil.checkAndDecrypt(
	                    res.getCryptoText(), res.getCommunicateMode());
	// 效验和解压缩密文
	cryptoTxt = checkAndUnzip(cryptoTxt, res.isZipMode());
	
	// The reply is decrypted first and only then unzipped, the reverse of the order the request
	// was built in.
	map.put("sign_text", NetSignAgentUtil.encode(cryptoTxt));
	if(res.getUsedTSA())
	   map.put("tsa_text", res.getTSAText());
	map.put("bool_result", Boolean.TRUE);
	map.put("return_code", new Integer(0));
	return new UpkiResult(map);
}
private static void freeObjects(AbstractMessage req,AbstractMessage resp){
	// Only the local parameters are cleared; the caller's references are not affected.
	req=null;
	resp=null;
}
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
		// A failed unzip is reported as -1013 whether or not a debug writer is set.
		throw new NetSignAgentException(
			          -1013, ex.getMessage());
	}
	return resultBytes;
}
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
private void checkResult(AbstractMessage res) throws ServerProcessException{
	// Any negative result code from the server is a failure; zero and positive codes pass through.
	if(res.getResult()<0){
		ServerProcessException exception =
	              new ServerProcessException(res.getResult(), res.getErrMsg());
		throw exception;
	}
}
private byte[] computeStreamDigest(	NSMessageOpt resp,
		                            InputStream plainText) throws NetSignAgentException{
	String digestAlg=resp.getDigestAlg();
	byte[] digestValue=null;
	byte[] hashValue=resp.getHashValue();
	
	if(hashValue==null){
		// A missing server hash value is replaced by an empty array so the digest helpers never
		// receive null.
		hashValue=new byte[0];
	}
	try{
       // The name must match "SM3" exactly, case included; any other value, such as "sm3", is
       // passed to the SHA path as an algorithm name. A null algorithm from the response throws
       // here and is reported as -1023.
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
	// An empty string has no characters to reject and so counts as numeric; a null string throws.
	for (int i = 0; i < str.length(); i++) {
		if (!Character.isDigit(str.charAt(i))) {
			return false;
		}
	}
	return true;
}
private UpkiResult attachedSign(byte[] pOrgData,String sCertDN,
		                        String sDigestAlg,boolean useTSA) 
	throws NetSignAgentException,ServerProcessException{
	
	logString("attachedSign{"
			+"\npOrgData:"+pOrgData
			+"\nsCertDN:"+sCertDN
			+"\nsDigestAlg:"+sDigestAlg
			+"\nuseTSA:"+useTSA
			+"\n}");
	
	// Null or empty data is refused with -1027 before any message is built or any network call is
	// made.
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
	// Only the value 1 asks for the certificate; any other value means no certificate.
	if(bRetCert==1)
	transCert=true;
	req.setTransCert(transCert);
	NSMessageOpt res = sendMsgAndCheck(req);
	
	UpkiResult result = attachedVerifyResult(res);
	
	freeObjects(req, res);	
	return result;
}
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
		// The signer's digest OID is mapped to a name through the agent's table; an OID missing
		// from the table leaves digestAlg null, and that null is sent to the server as is.
		digestAlg = (String)NetSignAgentUtil.digestOIDName.get(digestAlgOID);
		cert = p7.getSignCert();					
	}catch(Exception ex){
		logException(ex);
		throw new NetSignAgentException(
				-1026,
		        "Decode signedtext failed:"+ex.toString());
	}
	
	NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyHashProcessor");
	// digestData and pSignData are sent decoded but neither zipped nor encrypted, unlike the other
	// verify requests.
	req.setPlainText(NetSignAgentUtil.decode(digestData));
	req.setCryptoText(NetSignAgentUtil.decode(pSignData));
	req.setDigestAlg(digestAlg);
	// The server is never asked for the certificate here; when bRetCert is 1 the certificate taken
	// from the local PKCS#7 parse is put on the response after the call instead.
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

public UpkiResult rawVerify(byte[] pOrgData,String sCertDN,String sDigestAlg,
		                          String pSignData,X509Certificate cert,String sBase64Cert){
	
	logString("rawVerify{"
			+"\nsCertDN:"+sCertDN	
			+"\npOrgData:"+pOrgData
			+"\nsDigestAlg:"+sDigestAlg
			+"\npSignData:"+pSignData
			+"\ncert:"+cert
			+"\nsPublicKey :"+sBase64Cert+"\n}");
	// Unlike the other operations, errors here are returned as a result and not thrown; an empty,
	// non-null pOrgData is still sent.
	if(null == pOrgData || null == pSignData) {
		return createUpkiResultByError(-1026,"pOrgData or pSignData is null");
	}
	NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
	
	// The signature is decoded with Base64 directly, not with the agent's decode helper used
	// elsewhere.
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
			// Accepts a certificate with or without PEM header and footer lines; only the first
			// header and first footer are removed. Only the public key is sent, not the
			// certificate.
			String base64Cert = getBase64Cert(sBase64Cert);
            X509Certificate certificate = 
              NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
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
	try {
		res = sendMsgAndCheck(req);
	}catch(NetSignAgentException ex) {
		// Communication and server errors keep their original code and message in the returned
		// result.
		return createUpkiResultByError(ex.getErrorCode(),ex.getMessage());
	}catch(ServerProcessException ex) {
		return createUpkiResultByError(ex.getErrorCode(),ex.getMessage());
	}
	
	UpkiResult result = rawVerifyResult(res);
	freeObjects(req, res);
	return result;
}
private String getBase64Cert(String content){
	if(content == null || "".equals(content))
		return null;
	if(content.indexOf("-----BEGIN CERTIFICATE-----")>-1){
		content=content.replaceFirst("-----BEGIN CERTIFICATE-----", "");
		content=content.replaceFirst("-----END CERTIFICATE-----", "");
	}
	return content.trim();
}
}
