/*
 * Client-side agent that turns key, certificate, CRL, signature and resource-sync operations into
 * request/response round trips with a server. Each method that sends a request checks its
 * arguments, builds an NSMessage with NetSignAgentUtil.createMessage and a processor name, and
 * packs its arguments into general message fields such as bankID, bankName, signCertDN and
 * plainText. It then calls the inherited sendMsg. A null response becomes error -1004, and a
 * result code that isSuccess rejects is thrown as NetSignAgentException with the server's own code
 * and message. Results are decoded from the response's crypto text, either split on ":" directly
 * or first split into records with splitTextFromTransValue. KPLRawVerify and the three key- and
 * cert-specific sync-status methods only adjust their arguments and delegate to
 * KPLRawVerifyWithoutCRL or KPLCheckResourceSynStatus.
 */
package cn.com.brivotia.netsign.agent.impl.project.pbc;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;

/**
 * Declares no fields, so any state between calls lives in AgentBasic and the CommunitorManager
 * handed to it.
 */
public class KplAgentImpl extends AgentBasic{

	/**
	 * The manager goes straight to AgentBasic; every sendMsg call in this class goes through that
	 * inherited base.
	 */
	public KplAgentImpl(CommunitorManager cm) {
		super(cm);
	}

	/**
	 * 扩展接口，生成P10<br>
	 * 和genP10一个功能，但KPL的证书请求返回多个结果(以":"分隔)
	 * @param certDN 证书主题
	 * @param keyLabel 密钥标签(仅字母数字下划线，长度不超过50)
	 * @param keyType 密钥类型
	 * @param isCover 覆盖标志
	 * @return 证书请求
	 * @throws NetSignAgentException -1026:客户端参数非法或不足<br>
	 * -1050:密钥标签格式无效<br>
	 * -1004:接收响应失败<br>
	 * 其他:服务器返回的错误码
	 */
	public String[] KPLGenP10(String certDN, String keyLabel, String keyType, boolean isCover)
	throws NetSignAgentException {
		// Logging runs before any check, so calls rejected as invalid still leave their raw
		// arguments in the log.
		logString("API genP10{ \n\tcertDN:" + certDN +
				"\n\tkeyLabel : " + keyLabel +
				"\n\tkeyType: " + keyType +
				"\n\tisCover: " + isCover +
				"\n\t}");

		// keyType and keyLabel are checked first with -1026, and certDN only after the label
		// format. A call with label "a-b" and an empty certDN therefore fails with -1050, not
		// -1026.
		if(existTrue(new boolean[]{isEmpty(keyType),isEmpty(keyLabel)})){
			throw new NetSignAgentException(-1026,"param invalid");
		}

		// String.matches must match the whole label, so "key_01" passes, "key-01" fails on the
		// hyphen, and a 51-character label fails on length.
		String regex = "[0-9a-zA-Z_]{1,50}";

		boolean keyLabelFormat = keyLabel.matches(regex);
		if(!keyLabelFormat){
			logString("genP10 Parameter error: keyLabel only letters and numbers are allowed to be underlined, less than 50 in length.");
			throw new NetSignAgentException(-1050,"keyLabelFormat invalid");
		}

		if(isEmpty(certDN)){
			logString("genP10 Parameter error: certDN is null");
    		throw new NetSignAgentException(-1026,"certDN null");
    	}

		NSMessage req = NetSignAgentUtil.createMessage("NSSGenP10Processor");

		// The server processor reads these general slots: DN in signCertDN, label in bankID, key
		// type in signCertType and the cover flag in transCert.
		req.setSignCertDN(certDN);
		req.setBankID(keyLabel);
		req.setSignCertType(keyType);
		req.setTransCert(isCover);

		// A null response is the only sign the code checks for a failed exchange, and it is
		// reported as -1004.
		NSMessage res = sendMsg(req);

		if(res == null){
			logString("KPLGenP10{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("KPLGenP10{returnCode:" + returnCode + "}");
		// Any code that isSuccess rejects is passed to the caller unchanged, together with the
		// server's error text.
		if(!isSuccess(returnCode)){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		// The bytes are decoded with the platform default charset and split on ":". For example
		// "A:B:C" yields three elements, and String.split drops trailing empty parts, so "A:B:"
		// yields two.
		return new String(res.getCryptoText()).split(":");
	}

	/**
	 * 标准接口，导入和密钥对应的证书<br>
	 * @param keyLabel 服务器记录的标识
	 * @param cert 证书
	 * @return 成功为true
	 * @throws NetSignAgentException -1026:客户端参数非法或不足<br>
	 * -1004:接收响应失败<br>
	 * 其他:服务器返回的错误码
	 */
	public boolean KPLImportCert(String keyLabel, String cert)
			throws NetSignAgentException {
		logString("API KPLImportCert{ \n\tkeyLabel:" + keyLabel +
				"\n\tcert : " + cert +
				"\n\t}");

		if(isEmpty(keyLabel) || isEmpty(cert)){
			throw new NetSignAgentException(-1026,"param invalid");
		}

		// The certificate text travels in the bankName slot and the key label in bankID, so the
		// server pairs the two by that label.
		NSMessage req = NetSignAgentUtil.createMessage("KPLImportCertProcessor");

		req.setBankID(keyLabel);
		req.setBankName(cert);

		NSMessage res = sendMsg(req);

		if(res == null){
			logString("KPLImportCert{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("KPLImportCert{returnCode:" + returnCode + "}");
		if(!isSuccess(returnCode)){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		return true;
	}

	/**
	 * 标准接口，导出所有证书的主题信息<br>
	 * @return 证书列表(bankCode、主题、序列号)
	 * @throws NetSignAgentException -1004:接收响应失败<br>
	 * 其他:服务器返回的错误码
	 */
	public GenericCertificate[] KPLExportCertSubjects()
			throws NetSignAgentException {
		logString("API KPLExportCertSubjects ");
		NSMessage req = NetSignAgentUtil.createMessage("KPLExportCertSubjectsProcessor");

		// Takes no arguments, so it skips validation and sends an empty request to the export
		// processor.
		NSMessage res = sendMsg(req);

		if(res == null){
			logString("KPLExportCertSubjects{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("KPLExportCertSubjects{returnCode:" + returnCode + "}");
		if(!isSuccess(returnCode)){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		// The response holds one record per certificate. Each record is expected as
		// bankcode:subject:serial, so "B01:CN=x:1A" gives bankcode B01, subject CN=x and serial
		// 1A. A record with fewer than three parts makes the indexing throw
		// ArrayIndexOutOfBoundsException instead of NetSignAgentException.
		byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
		GenericCertificate[] certs = new GenericCertificate[cryptoText.length];
		// Reused for each record; only the GenericCertificate objects are returned.
		String[] subjects = null;
		for(int i = 0; i < cryptoText.length;i++){
			subjects = new String(cryptoText[i]).split(":");
			certs[i] = new GenericCertificate();
			certs[i].setBankcode(subjects[0]);
			certs[i].setSubject(subjects[1]);
			certs[i].setSer_number(subjects[2]);
		}
		return certs;
	}

	/**
	 * 标准接口，按索引导出证书的主题信息<br>
	 * @param jsonIndex 查询的证书索引
	 * @return 证书列表(bankCode、主题、序列号)
	 * @throws NetSignAgentException -1026:客户端参数非法或不足<br>
	 * -1004:接收响应失败<br>
	 * 其他:服务器返回的错误码
	 */
	public GenericCertificate[] KPLExportCertSubjects(String jsonIndex)
			throws NetSignAgentException {
		logString("API KPLExportCertSubjects(jsonIndex)");
		// Uses the same processor as the no-argument export. The server tells the two apart only
		// by whether signCertDN carries an index.
		NSMessage req = NetSignAgentUtil.createMessage("KPLExportCertSubjectsProcessor");
		// The message is built before this check, but nothing is sent when jsonIndex is empty.
		if(isEmpty(jsonIndex)){
			logString("KPLExportCertSubjects(jsonIndex) Parameter error: jsonIndex is null");
    		throw new NetSignAgentException(-1026,"param invalid");
		}
		req.setSignCertDN(jsonIndex);

		NSMessage res = sendMsg(req);

		if(res == null){
			logString("KPLExportCertSubjects(jsonIndex){connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("KPLExportCertSubjects(jsonIndex){returnCode:" + returnCode + "}");
		if(!isSuccess(returnCode)){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		// Records are parsed exactly as in the unfiltered export: three colon-separated parts per
		// certificate.
		byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
		GenericCertificate[] certs = new GenericCertificate[cryptoText.length];
		String[] subjects = null;
		for(int i = 0; i < cryptoText.length;i++){
			subjects = new String(cryptoText[i]).split(":");
			certs[i] = new GenericCertificate();
			certs[i].setBankcode(subjects[0]);
			certs[i].setSubject(subjects[1]);
			certs[i].setSer_number(subjects[2]);
		}
		return certs;
	}

	/**
	 * 标准接口<br>
	 * 统计TrustField对应的CRL<br>
	 * @param trustField
	 * @return 统计结果(以":"分隔)
	 * @throws NetSignAgentException -1026:客户端参数非法或不足<br>
	 * -1004:接收响应失败<br>
	 * 其他:服务器返回的错误码
	 */
	public String[] KPLCountCRL(String trustField)
			throws NetSignAgentException {
		logString("API KPLCountCRL{ \n\ttrustField:" + trustField +
				"\n\t}");

		if(isEmpty(trustField)){
			logString("KPLCountCRL Parameter error: trustField is null");
    		throw new NetSignAgentException(-1026,"param invalid");
		}

		NSMessage req = NetSignAgentUtil.createMessage("KPLCountCRLProcessor");

		// The trust field goes in bankName; no other slot is filled for the CRL count.
		req.setBankName(trustField);

		NSMessage res = sendMsg(req);

		if(res == null){
			logString("KPLCountCRL{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("KPLCountCRL{returnCode:" + returnCode + "}");
		if(!isSuccess(returnCode)){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		// The count result arrives as one colon-separated string and is returned split without
		// number conversion, unlike the key and cert counts below.
		return new String(res.getCryptoText()).split(":");
	}

	/**
	 * 标准接口，统计密钥和证书的数量<br>
	 * @return 两项计数
	 * @throws NetSignAgentException -1004:接收响应失败<br>
	 * 其他:服务器返回的错误码
	 */
	public int[] KPLCountKeyPairsAndCerts()
			throws NetSignAgentException {
		logString("API KPLCountKeyPairsAndCerts ");
		NSMessage req = NetSignAgentUtil.createMessage("KPLCountKeyPairsAndCertsProcessor");

		NSMessage res = sendMsg(req);

		if(res == null){
			logString("KPLCountKeyPairsAndCerts{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("KPLCountKeyPairsAndCerts{returnCode:" + returnCode + "}");
		if(!isSuccess(returnCode)){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		int[] counts = new int[2];
		// The reply must hold two numeric parts. "12:7" becomes {12, 7}, while text that is not a
		// number makes Integer.parseInt throw NumberFormatException, and a reply with one part
		// throws ArrayIndexOutOfBoundsException.
		String[] count = new String(res.getCryptoText()).split(":");
		counts[0] = Integer.parseInt(count[0]);
		counts[1] = Integer.parseInt(count[1]);
		return counts;
	}

	/**
	 * 标准接口，按索引统计密钥和证书的数量<br>
	 * @param jsonIndex 查询索引
	 * @return 两项计数
	 * @throws NetSignAgentException -1026:客户端参数非法或不足<br>
	 * -1004:接收响应失败<br>
	 * 其他:服务器返回的错误码
	 */
	public int[] KPLCountKeyPairsAndCerts(String jsonIndex)
			throws NetSignAgentException {
		logString("API KPLCountKeyPairsAndCerts(jsonIndex)");
		if(isEmpty(jsonIndex)){
			logString("KPLCountKeyPairsAndCerts Parameter error: jsonIndex is null");
    		throw new NetSignAgentException(-1026,"param invalid");
		}

		// Same processor as the no-argument count; the filter goes in signCertDN.
		NSMessage req = NetSignAgentUtil.createMessage("KPLCountKeyPairsAndCertsProcessor");
		req.setSignCertDN(jsonIndex);

		NSMessage res = sendMsg(req);

		if(res == null){
			logString("KPLCountKeyPairsAndCerts(jsonIndex){connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("KPLCountKeyPairsAndCerts(jsonIndex){returnCode:" + returnCode + "}");
		if(!isSuccess(returnCode)){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		int[] counts = new int[2];
		// Decoded the same way as the unfiltered count: two numeric parts in the order the server
		// sends them.
		String[] count = new String(res.getCryptoText()).split(":");
		counts[0] = Integer.parseInt(count[0]);
		counts[1] = Integer.parseInt(count[1]);
		return counts;
	}

	/**
	 * 标准接口，裸签名
	 * @param origBytes 要签名的原文的字节类型
	 * @param keyLabel 密钥标签
	 * @param digestAlg 摘要算法
	 * @return 签名值
	 * @throws NetSignAgentException -1026:客户端参数非法或不足<br>
	 * -1004:接收响应失败<br>
	 * 其他:服务器返回的错误码
	 */
	public byte[] KPLRawSign(byte[] origBytes,
							 			 String keyLabel,
							 			 String digestAlg)
			throws NetSignAgentException {
		// Concatenating byte arrays logs their object identity, not their content, so the data
		// itself stays out of the log.
		logString("API KPLRawSign{ \n\torigBytes:" + origBytes +
				"\n\tkeyLabel : " + keyLabel +
				"\n\tdigestAlg : " + digestAlg +
				"\n\t}");

		// One check covers all three arguments with a single log line, so the exception does not
		// say which one was missing. An empty but non-null origBytes is accepted.
		if(origBytes == null || isEmpty(keyLabel) || isEmpty(digestAlg)){
			logString("KPLRawSign Parameter error: origBytes is null");
    		throw new NetSignAgentException(-1026,"param invalid");
		}

		NSMessage req = NetSignAgentUtil.createMessage("KPLRawSignProcessor");

		// The data to sign goes in plainText, the signing key's label in bankID and the digest
		// algorithm name in digestAlg.
		req.setPlainText(origBytes);
		req.setBankID(keyLabel);
		req.setDigestAlg(digestAlg);

		NSMessage res = sendMsg(req);

		if(res == null){
			logString("KPLRawSign{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("KPLRawSign{returnCode:" + returnCode + "}");
		if(!isSuccess(returnCode)){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		// The signature bytes are returned exactly as carried in the response's crypto text, with
		// no decoding.
		return res.getCryptoText();
	}

	/**
	 * 标准接口，验证裸签名(同时验证CRL)<br>
	 * @param origBytes 原文
	 * @param signature 签名
	 * @param keyLabel 密钥标签
	 * @param digestAlg 摘要算法
	 * @return boolean 验证成功为true,否则抛出异常
	 * @throws NetSignAgentException -1026:客户端参数非法或不足<br>
	 * -1004:接收响应失败<br>
	 * 其他:服务器返回的错误码
	 */
	public boolean KPLRawVerify(byte[] origBytes,
							  byte[] signature,
							  String keyLabel,
							  String digestAlg)
			throws NetSignAgentException {

		// Always passes true, so the server is asked to check the CRL as well.
		return KPLRawVerifyWithoutCRL(origBytes, signature, keyLabel, digestAlg, true);
	}


	/**
	 * 扩展接口，查询指定对称密钥的同步状态,key为symmkey|default|keyLabel
	 * @param keyLabel
	 * @return 同步状态
	 * @throws NetSignAgentException
	 */
	public String[] KPLCheckSymmKeySynStatus(String keyLabel)
			throws NetSignAgentException {

		if(isEmpty(keyLabel)){
			logString("KPLCheckSymmKeySynStatus Parameter error: keyLabel is null");
    		throw new NetSignAgentException(-1026,"param invalid");
		}

		// The label is turned into a resource key. "k1" becomes "symmkey|default|k1", sent with
		// resource type 1.
		keyLabel = "symmkey|default|" + keyLabel;

		return KPLCheckResourceSynStatus(keyLabel, 1);
	}


	/**
	 * 扩展接口，查询指定非对称密钥的同步状态
	 * key为asymmkey|default|keyLabel
	 * @param keyLabel
	 * @return 同步状态
	 * @throws NetSignAgentException
	 */
	public String[] KPLCheckAsymmKeySynStatus(String keyLabel)
			throws NetSignAgentException {

		if(isEmpty(keyLabel)){
			logString("KPLCheckAsymmKeySynStatus Parameter error: keyLabel is null");
    		throw new NetSignAgentException(-1026,"param invalid");
		}

		// Builds the key the same way but with the "asymmkey|default|" prefix and type 2, so "k1"
		// becomes "asymmkey|default|k1".
		keyLabel = "asymmkey|default|" + keyLabel;

		return KPLCheckResourceSynStatus(keyLabel, 2);
	}

	/**
	 * 扩展接口，查询原始证书的同步状态信息
	 * @param bankCode
	 * @return 同步状态
	 */
	public String[] KPLCheckPBCRawCertSynStatus(String bankCode)
			throws NetSignAgentException {

		if(isEmpty(bankCode)){
			logString("KPLCheckPBCRawCertSynStatus Parameter error: bankCode is null");
    		throw new NetSignAgentException(-1026,"param invalid");
		}

		// The bank code is used as the key unchanged, with type 0 for raw certificates.
		return KPLCheckResourceSynStatus(bankCode, 0);
	}

	/**
	 * 扩展接口，检查指定资源的同步状态
	 * @param primaryKey 资源标识
	 * @param resourceType 资源类型(0:原始证书,1:对称密钥,2:非对称密钥)
	 * @return 同步状态
	 * @throws NetSignAgentException
	 */
	public String[] KPLCheckResourceSynStatus(String primaryKey,int resourceType)
			throws NetSignAgentException {
		logString("API KPLCheckResourcesSynStatus { \n\tprimaryKey:" + primaryKey +
				"\n\tresourceType:" + resourceType +
				"\n\t}");

		// Checked again here because this method is public and can be called directly, without the
		// prefixing helpers.
		if(isEmpty(primaryKey)){
			logString("KPLCheckResourceSynStatus Parameter error: primaryKey is null");
    		throw new NetSignAgentException(-1026,"param invalid");
		}

		// Only 0, 1 and 2 are accepted. A value such as 3 is rejected with -1050 before any
		// request is built.
		if(!(resourceType == 0 ||
				resourceType == 1||
				resourceType == 2)){
			logString("KPLPushResource Parameter error: resourceType is error");

			throw new NetSignAgentException(-1050,"resourceType invalid");
		}

		NSMessage req = NetSignAgentUtil.createMessage("KPLResourceSynStatusProcessor");

		req.setBankID(primaryKey);
		// The type is sent as a decimal string in bankName, for example "2", and the key goes in
		// bankID.
		req.setBankName(String.valueOf(resourceType));

		NSMessage res = sendMsg(req);

		if(res == null){
			logString("KPLCheckResourceSynStatus{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("KPLCheckResourceSynStatus{returnCode:" + returnCode + "}");
		if(!isSuccess(returnCode)){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		// Each status record is decoded to a String with the platform default charset. It is not
		// split further, so the caller gets the server's text per record.
		byte[][] status = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
		String[] result = new String[status.length];

		for(int i = 0; i < status.length; i++){
			result[i] = new String(status[i]);
		}

		return result;
	}

	/**
	 * 扩展接口，查询原始证书资源列表
	 */
	public GenericCertificate[] KPLExportPBCRawCertSubjects()
			throws NetSignAgentException {
		logString("API KPLExportPBCRawCertSubjects ");
		NSMessage req = NetSignAgentUtil.createMessage("KPLExportPBCRawCertSubjectsProcessor");

		NSMessage res = sendMsg(req);

		if(res == null){
			logString("KPLExportPBCRawCertSubjects{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("KPLExportPBCRawCertSubjects{returnCode:" + returnCode + "}");
		if(!isSuccess(returnCode)){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		// Raw certificate records have only two parts, subject:serial, so setBankcode is never
		// called and the bankcode stays at whatever GenericCertificate starts with.
		byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
		GenericCertificate[] certs = new GenericCertificate[cryptoText.length];
		String[] subjects = null;
		for(int i = 0; i < cryptoText.length;i++){
			subjects = new String(cryptoText[i]).split(":");
			certs[i] = new GenericCertificate();
			certs[i].setSubject(subjects[0]);
			certs[i].setSer_number(subjects[1]);
		}
		return certs;
	}

	/**
	 * 标准接口，删除指定标签的密钥
	 * @param keyLabel 密钥标签
	 * @return boolean
	 * @throws NetSignAgentException -1026:客户端参数非法或不足<br>
	 * -1004:接收响应失败<br>
	 * 其他:服务器返回的错误码
	 */
	public boolean KPLDeleteKeyPair(String keyLabel)
			throws NetSignAgentException {
		logString("API KPLDeleteKeyPair { \n\tkeyLabel:" + keyLabel +
				"\n\t}");

		if(isEmpty(keyLabel)){
			logString("KPLDeleteKeyPair Parameter error: keyLabel is null");
    		throw new NetSignAgentException(-1026,"param invalid");
		}

		// Only the key label is sent, in bankID; success means the server accepted the deletion,
		// and failures arrive as exceptions.
		NSMessage req = NetSignAgentUtil.createMessage("NSSDeleteKeyPairProcessor");

		req.setBankID(keyLabel);

		NSMessage res = sendMsg(req);

		if(res == null){
			logString("KPLDeleteKeyPair{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("KPLDeleteKeyPair{returnCode:" + returnCode + "}");
		if(!isSuccess(returnCode)){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		return true;
	}

	/**
	 * 扩展接口，验证裸签名，可选择是否验证CRL
	 * @param origBytes 原文
	 * @param signature 签名
	 * @param keyLabel 密钥标签
	 * @param digestAlg 摘要算法
	 * @param verifyCRL 是否验证CRL
	 * @return boolean 验证成功为true,否则抛出异常
	 * @throws NetSignAgentException -1026:客户端参数非法或不足<br>
	 * -1004:接收响应失败<br>
	 * 其他:服务器返回的错误码
	 */
	public boolean KPLRawVerifyWithoutCRL(byte[] origBytes,
						  			byte[] signature,
						  			String keyLabel,
						  			String digestAlg,
						  			boolean verifyCRL)
			throws NetSignAgentException {
		logString("API KPLRawVerify{ \n\torigBytes:" + origBytes +
				"\n\tsignature : " + signature +
				"\n\tkeyLabel : " + keyLabel +
				"\n\tdigestAlg : " + digestAlg +
				"\n\tverifyCRL :" + verifyCRL +
				"\n\t}");

		// Each argument is checked separately with its own message, so the caller learns which one
		// was missing. origBytes is only checked for null, while signature goes through isEmpty.
		if(origBytes == null){
			logString("KPLRawVerify Parameter error: origBytes is null");
    		throw new NetSignAgentException(-1026,"origBytes empty");
		}
		if(isEmpty(signature)){
			logString("KPLRawVerify Parameter error: signature is null");
    		throw new NetSignAgentException(-1026,"signature empty");
		}
		if(isEmpty(keyLabel)){
			logString("KPLRawVerify Parameter keyLabel: keyLabel is null");
    		throw new NetSignAgentException(-1026,"keyLabel empty");
		}
		if(isEmpty(digestAlg)){
			logString("KPLRawVerify Parameter error: digestAlg is null");
    		throw new NetSignAgentException(-1026,"digestAlg empty");
		}

		NSMessage req = NetSignAgentUtil.createMessage("KPLRawVerifyProcessor");

		// Data in plainText, signature in cryptoText, label in bankID and algorithm in digestAlg,
		// the same slots KPLRawSign uses for its input.
		req.setPlainText(origBytes);
		req.setCryptoText(signature);
		req.setBankID(keyLabel);
		req.setDigestAlg(digestAlg);
		// The CRL flag is sent as the text "true" or "false" in bankName.
		req.setBankName(String.valueOf(verifyCRL));

		NSMessage res = sendMsg(req);

		if(res == null){
			logString("KPLRawVerifyWithoutCRL{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("KPLRawVerifyWithoutCRL{returnCode:" + returnCode + "}");
		// A failed verification comes back as a non-success code, so this method never returns
		// false; it either returns true or throws.
		if(!isSuccess(returnCode)){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		return true;
	}

	/**
	 * 扩展接口
	 * 推送指定资源进行同步<br>
	 * @param resourcePrimaryKey 资源标识
	 * @param resourceType 资源类型(0:原始证书,1:对称密钥,2:非对称密钥)
	 * @return 成功为true
	 * @throws NetSignAgentException -1026:客户端参数非法或不足<br>
	 * -1050:资源类型不支持<br>
	 * -1004:接收响应失败<br>
	 * 其他:服务器返回的错误码
	 */
	public boolean KPLPushResource(String resourcePrimaryKey,int resourceType)
			throws NetSignAgentException {
		logString("API KPLPushResource{ \n\tresourcePrimaryKey:" + resourcePrimaryKey +
				"\n\tresourceType : " + resourceType +
				"\n\t}");

		if(isEmpty(resourcePrimaryKey)){
			logString("KPLPushResource Parameter error: resourcePrimaryKey is null");
    		throw new NetSignAgentException(-1026,"resourcePrimaryKey empty");
		}
		// Same range rule as KPLCheckResourceSynStatus: types 0, 1 and 2 only, anything else gives
		// -1050.
		if(!(resourceType == 0 ||
				resourceType == 1||
				resourceType == 2)){
			logString("KPLPushResource Parameter error: resourceType is error");

			throw new NetSignAgentException(-1050,"resourceType invalid");
		}

		NSMessage req = NetSignAgentUtil.createMessage("KPLPushResourceProcessor");

		// The key is sent as given, with no prefix added, so a key or cert key must already carry
		// the form the sync-status helpers build.
		req.setBankID(resourcePrimaryKey);
		req.setBankName(String.valueOf(resourceType));

		NSMessage res = sendMsg(req);

		if(res == null){
			logString("KPLPushResource{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("KPLPushResource{returnCode:" + returnCode + "}");
		if(!isSuccess(returnCode)){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		return true;
	}

	/**
	 * 扩展接口，请求服务器进行资源同步
	 * @throws NetSignAgentException -1004:接收响应失败<br>
	 * 其他:服务器返回的错误码
	 * @return 成功为true
	 */
	public boolean KPLResourceSyn()
			throws NetSignAgentException {
		logString("API KPLResourceSyn ");
		// Takes no arguments and sends an empty request. It returns true only when the server
		// reports success and otherwise throws.
		NSMessage req = NetSignAgentUtil.createMessage("KPLResourceSynProcessor");

		NSMessage res = sendMsg(req);

		if(res == null){
			logString("KPLResourceSyn{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("KPLResourceSyn{returnCode:" + returnCode + "}");
		if(!isSuccess(returnCode)){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		return true;
	}

}
