/*
 * Static client calls that turn key management, raw signing, verification, digest and asymmetric
 * encryption operations into NSMessage requests for a NetSign server. An operation creates a
 * request with NetSignAgentUtil.createMessage, naming a server-side processor. It checks its
 * arguments and loads them into message fields, for example the key label into BankID and the
 * overwrite flag into TransCert. It then sends the request with sendMsgAndCheck, converts the
 * reply with a NetSignAgentUtil helper, and in most cases calls freeObjects on both messages.
 * initialize must run first: it creates the CommunitorManager held in cm and registers the
 * services, and the AllService variants call cm.sendAll directly, collecting per-server outcomes
 * into a caller-supplied map instead of throwing.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类中的API主要提供对NetSignServer的签名验签/产生密钥对/导入导出密钥对等功能都需初始化。
 * 
 * <font color=red>在使用此类中的API方法时，首先需要对该类初始化，方法是:<br>
 * public static int initialize(NetSignService[] service,boolean poolFlag) 。<br>
 * 详细参考该方法中的说明<br></font>
 * 
 */
public class NSSAgent extends NetSignAgent {

	/**
	 * Key type names used by the rawSign and rawSignVerify overloads that take a keyType, where an
	 * empty or unrecognised type falls back to KEYTYPE_RSA.
	 */
	public static String KEYTYPE_SM2 = "SM2";
	public static String KEYTYPE_RSA = "RSA";

	/**
	 * 初始化NSSAgent接口，与NetSignServer建立连接。<br>
	 * 
	 * @param service 指定数据交换的通道
	 * @param poolFlag 是否开启socket连接池。
	 * @return 成功返回1；当service为空的时候，返回-1026
	 */
	public static int initialize(NetSignService service[],boolean poolFlag) {
		// A null or empty array returns -1026 before any global setting is touched, so a rejected
		// call leaves the pool flag, pool size, manager and encoding as they were.
		if (service == null || service.length == 0) {
			return -1026;
		}

		// Pool settings are global; when pooling is on, the maximum pool size comes only from
		// service[0], even if later entries report different sizes.
		NetSignAgentRes.setUseConnectionPool(poolFlag);
		if (poolFlag) {
			NetSignAgentRes.setMaxPoolSize(service[0].getPoolSize());
		}

		// The manager is created once and kept in cm; later calls reuse it and pass their services
		// to addService again, so two calls with the same array hand the same services to the same
		// manager twice.
		if (cm == null) {
			cm = new CommunitorManager(false);
		}

		int length = service.length;
		for (int i = 0; i < length; i++) {
			cm.addService(service[i]);
		}
		// The encoding is forced to GBK on every successful call, replacing any value set earlier
		// through ExtendedConfig.
		ExtendedConfig.setEncoding("GBK");

		return 1;
	}

	/**
	 * 在线产生一个密钥对
	 * 
	 * @param keyLabel 密钥对的别名
	 * @param keyType 待产生密钥对的类型，有效值为："RSA","SM2"
	 * @param isCover 覆盖标志
	 * @return 密钥对数组（[0]公钥字符串,[1]私钥字符串）
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static String[] generatedKeyPair(String keyLabel, String keyType,
			boolean isCover) throws NetSignAgentException,
			ServerProcessException {
		// Parameters travel in message fields: BankID holds the label, SignCertType the key type
		// and TransCert the overwrite flag; genP10 and the import methods use the same mapping.
		NSMessage req = NetSignAgentUtil
				.createMessage("NSSGenKeyPairProcessor");

		if (keyLabel == null || keyLabel.equals("")) {
			throw new NetSignAgentException("Parameter error: keyLabel is null.");
		}
		req.setBankID(keyLabel);

		if (keyType == null || keyType.equals("")) {
			throw new NetSignAgentException("Parameter error: keyType is null.");
		}
		req.setSignCertType(keyType);

		req.setTransCert(isCover);

		// The reply goes through genKeyPairResult to give the two-element array; freeObjects runs
		// only on the success path, since an exception from either call skips it.
		NSMessage res = sendMsgAndCheck(req);
		String[] result = NetSignAgentUtil.genKeyPairResult(res);

		freeObjects(req, res);
		return result;
	}

	/**
	 * 产生一个会话密钥对
	 * 
	 * @param encKeyLable 为加密会话密钥对指定的加密密钥对别名。
	 * @param keyType 生产的密钥对类型。有效值："RSA","SM2"
	 * @return 密钥对数组
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static String[] generatedSessionKeyPair(String encKeyLable,
			String keyType) throws NetSignAgentException,
			ServerProcessException {
		// Same processor as generatedKeyPair, but no BankID or TransCert is set; encKeyLable goes
		// into EncCertDN instead and is not validated.
		NSMessage req = NetSignAgentUtil
				.createMessage("NSSGenKeyPairProcessor");

		if (keyType == null || keyType.equals("")) {
			throw new NetSignAgentException("Parameter error: keyType is null.");
		}
		req.setSignCertType(keyType);
		req.setEncCertDN(encKeyLable);

		NSMessage res = sendMsgAndCheck(req);
		String[] result = NetSignAgentUtil.genKeyPairResult(res);

		freeObjects(req, res);
		return result;
	}

	/**
	 * 获取在NetSignServer服务器上的签名密钥对列表
	 * 
	 * @return List,成员是String，表示每个密钥对的别名；没有时返回null
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static List getKeyLableList() throws NetSignAgentException,
			ServerProcessException {
		NSMessage req = NetSignAgentUtil
				.createMessage("NSSGetKeyPairListProcessor");

		NSMessage res = sendMsgAndCheck(req);
		// The server returns all labels as one '$'-separated string in SignCertDN.
		String kpls = res.getSignCertDN();
		ArrayList list = null;

		// A null or empty reply gives null rather than an empty list. Pieces are trimmed and
		// blanks dropped: "a$ b $$c" yields [a, b, c], while "$ $" yields an empty, non-null list.
		if (kpls != null && !kpls.equals("")) {
			list = new ArrayList();
			String[] pieces = kpls.split("\\$");
			for (int i = 0; i < pieces.length; i++) {
				if (!pieces[i].trim().equals("")) {
					list.add(pieces[i].trim());
				}
			}
		}

		freeObjects(req, res);
		return list;
	}

	/**
	 * 删除指定的密钥对
	 * 
	 * @param keyLabel 密钥对的别名
	 * @return 1删除密钥对成功
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static int deleteKeyPair(String keyLabel)
			throws NetSignAgentException, ServerProcessException {
		// On success the method returns 1; any NetSignAgentException or ServerProcessException,
		// including the label check below, propagates to the caller after its error code is read.
		int result = 1;
		try
		{
			NSMessage req = NetSignAgentUtil
					.createMessage("NSSDeleteKeyPairProcessor");

			if (keyLabel == null || keyLabel.equals("")) {
				throw new NetSignAgentException(
						"Parameter error: keyLabel is null.");
			}
			req.setBankID(keyLabel);

			NSMessage res = sendMsgAndCheck(req);

			freeObjects(req, res);	
		} catch (NetSignAgentException e) {
			result = e.getErrorCode();
			throw e;
		} catch (ServerProcessException e) {
			result = e.getErrorCode();
			throw e;
		}
		return result;
	}

	/**
	 * 从所有连接上的NetSignServer服务器中删除一个密钥对
	 * 
	 * @param keyLabel 密钥别名
	 * @param resultsMap 此参数非空，存放从一个服务器中删除密钥对的操作的结果（成功/失败）<br>
	 *            key:服务器地址，value：操作结果
	 * @return 返回结果代表操作是否成功
	 */
	public static int deleteKeyPairFromAllService(String keyLabel,
			java.util.HashMap resultsMap) {
		// Bad input is reported by return value, not by exception: a missing label or a null
		// resultsMap yields -1050 before anything is sent.
		int result = 1;
		NSMessage req = NetSignAgentUtil
				.createMessage("NSSDeleteKeyPairProcessor");

		if (keyLabel == null || keyLabel.equals("")) {
			result = -1050;
		}
		if (resultsMap == null) {
			result = -1050;
		}
		if (result < 0) {
			return result;
		}
		req.setBankID(keyLabel);

		// sendAll returns an array of responses; null entries are skipped and add nothing to the
		// map.
		NSMessageOpt resps[] = cm.sendAll(req);
		int[] results = new int[resps.length];
		for (int i = 0; i < results.length; i++) {
			if (resps[i] == null)
				continue;
			results[i] = resps[i].getResult();
			// Each outcome is stored as its result code, plus ':' and the error message when one
			// is present, e.g. code 0 with message "x" becomes "0:x"; entries are keyed by
			// response address, so two responses with the same address keep only the last.
			String res = String.valueOf(results[i]);
			if (resps[i].getErrMsg() != null && !resps[i].getErrMsg().equals("")) {
				res += ":" + resps[i].getErrMsg();
			}
			resultsMap.put(resps[i].getAddress(), res);
		}
		// The return value reflects only the argument checks; it is 1 even when servers report
		// failures, so callers must inspect resultsMap.
		return result;
	}

	/**
	 * 从NetSignServer服务器中导出一个指定的密钥对
	 * 
	 * @param keyLabel 密钥对的别名
	 * @param isEncKeyPair 是否导出一个加密密钥对
	 * @return String型数组，第0个元素为公钥字符串,第1个元素为加密私钥字符串
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static String[] exportKeyPair(String keyLabel, boolean isEncKeyPair)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil
				.createMessage("NSSExportKeyPairProcessor");

		if (keyLabel == null || keyLabel.equals("")) {
			throw new NetSignAgentException("Parameter error: keyLabel is null.");
		}
		req.setBankID(keyLabel);
		// The isEncKeyPair flag travels in the UsedTSA field; the one-argument overload below
		// always sets it to true.
		req.setUsedTSA(isEncKeyPair);
		NSMessage res = sendMsgAndCheck(req);
		String[] kps = NetSignAgentUtil.genKeyPairResult(res);

		freeObjects(req, res);
		return kps;
	}
	
	/**
	 * Same request as exportKeyPair(keyLabel, true).
	 */
	public static String[] exportKeyPair(String keyLabel)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil
				.createMessage("NSSExportKeyPairProcessor");

		if (keyLabel == null || keyLabel.equals("")) {
			throw new NetSignAgentException("Parameter error: keyLabel is null.");
		}
		req.setBankID(keyLabel);
		req.setUsedTSA(true);
		NSMessage res = sendMsgAndCheck(req);
		String[] kps = NetSignAgentUtil.genKeyPairResult(res);

		freeObjects(req, res);
		return kps;
	}

	/**
	 * 向NetSignServer服务器中导入一个密钥对
	 * 
	 * @param keyLabel 密钥对的别名
	 * @param keypair String型数组，第0个元素为公钥字符串，第1个元素为私钥字符串
	 * @param isCover 
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 * @return 1导入密钥对成功
	 */
	public static int importKeyPair(String keyLabel, String[] keypair,
			boolean isCover) throws NetSignAgentException,
			ServerProcessException {
		int result = 1;
		try
		{
			NSMessage req = NetSignAgentUtil
					.createMessage("NSSImportKeyPairProcessor");

			if (keyLabel == null || keyLabel.equals("")) {
				throw new NetSignAgentException(
						"Parameter error: keyLabel is null.");
			}
			req.setBankID(keyLabel);

			// Both halves are required; keypair is indexed directly, so it must be non-null with
			// at least two elements.
			if (keypair[0] == null || keypair[0].equals("")) {
				throw new NetSignAgentException("Parameter error: publickey is null.");
			}

			if (keypair[1] == null || keypair[1].equals("")) {
				throw new NetSignAgentException("Parameter error: privatekey is null.");
			}
			// The key strings are joined as "pub:priv" and sent in CryptoText as that string's
			// bytes in the platform default charset; this variant always sets UsedTSA to true.
			req
					.setCryptoText((keypair[0] + ":" + keypair[1]).getBytes());
			req.setTransCert(isCover);
			req.setUsedTSA(true);

			NSMessage res = sendMsgAndCheck(req);

			freeObjects(req, res);
		} catch (NetSignAgentException e) {
			result = e.getErrorCode();
			throw e;
		} catch (ServerProcessException e) {
			result = e.getErrorCode();
			throw e;
		}
		return result;
	}
	
	/**
	 * Like the three-argument import, but UsedTSA comes from isEncKeyPair, and either element may
	 * name the key type instead of holding key data.
	 */
	public static int importKeyPair(String keyLabel,String[] keypair, boolean isCover, boolean isEncKeyPair) throws NetSignAgentException, ServerProcessException{
		int result = 1;
		try
		{
			NSMessage req = NetSignAgentUtil
					.createMessage("NSSImportKeyPairProcessor");

			if (keyLabel == null || keyLabel.equals("")) {
				throw new NetSignAgentException(
						"Parameter error: keyLabel is null.");
			}
			req.setBankID(keyLabel);
			
			// Both elements must be non-empty before the type check below runs.
			if(keypair[0] == null || keypair[0].equals("")
					|| keypair[1] == null || keypair[1].equals("")){
				throw new NetSignAgentException("Parameter error: keypair input illegality.");
			}
			// a three-character element carries the key type instead of key data
			if(keypair[0] != null && keypair[0].length() == 3){
				// Element 0 is tested first, so it wins when both are three characters long; e.g.
				// {"sm2", "abcd"} sets SignCertType to "SM2", blanks element 0 in the caller's
				// array and sends ":abcd". Any three-character string matches, not only RSA or
				// SM2.
				req.setSignCertType(keypair[0].toUpperCase());
				keypair[0] = "";
			} else if (keypair[1] != null && keypair[1].length() == 3){
				req.setSignCertType(keypair[1].toUpperCase());
				keypair[1] = "";
			}
			
			req.setCryptoText((keypair[0] + ":" + keypair[1]).getBytes());
			req.setTransCert(isCover);
			req.setUsedTSA(isEncKeyPair);
			
			NSMessage res = sendMsgAndCheck(req);
			
			freeObjects(req, res);
			
		} catch (NetSignAgentException e) {
			result = e.getErrorCode();
			throw e;
		} catch (ServerProcessException e) {
			result = e.getErrorCode();
			throw e;
		}
		
		return result;
	}
	
	/**
	 * 向所有连接上的NetSignServer服务器中导入一个密钥对
	 * 
	 * @param keyLabel 密钥对的别名
	 * @param keypair String型数组，第0个元素为公钥字符串，第1个元素为私钥字符串
	 * @param isCover
	 * @param resultsMap 此参数非空，key:服务器地址，value：操作结果
	 * @return <b>返回结果代表操作是否成功</b>
	 */
	public static int importKeyPair2AllService(String keyLabel, String[] keypair,
			boolean isCover, java.util.HashMap resultsMap) {
		int result = 1;
		NSMessage req = NetSignAgentUtil
				.createMessage("NSSImportKeyPairProcessor");

		// The checks do not throw; each failing one sets the same -1050, and the value is returned
		// only after all of them have run.
		if (keyLabel == null || keyLabel.equals("")) {
			result = -1050;
		}
		req.setBankID(keyLabel);

		if (keypair[0] == null || keypair[0].equals("")) {
			result = -1050;
		}

		if (keypair[1] == null || keypair[1].equals("")) {
			result = -1050;
		}

		if (resultsMap == null) {
			result = -1050;
		}
		if (result < 0) {
			return result;
		}
		req.setCryptoText((keypair[0] + ":" + keypair[1]).getBytes());
		req.setTransCert(isCover);
		req.setUsedTSA(true);

		// Per-server outcomes go into resultsMap exactly as in deleteKeyPairFromAllService, and
		// the return value again covers only the argument checks.
		NSMessageOpt resps[] = cm.sendAll(req);
		int results[] = new int[resps.length];
		for (int i = 0; i < results.length; i++) {
			if (resps[i] == null)
				continue;
			results[i] = resps[i].getResult();
			String res = String.valueOf(results[i]);
			if (resps[i].getErrMsg() != null && !resps[i].getErrMsg().equals("")) {
				res += ":" + resps[i].getErrMsg();
			}
			resultsMap.put(resps[i].getAddress(), res);
		}
		return result;
	}

	/**
	 * Combines the type-in-element convention of the four-argument importKeyPair with the fan-out
	 * of importKeyPair2AllService; UsedTSA comes from isEncKeyPair.
	 */
	public static int importKeyPair2AllService(String keyLabel, String[] keypair,
			boolean isCover, java.util.HashMap resultsMap, boolean isEncKeyPair) {
		int result = 1;
		NSMessage req = NetSignAgentUtil.createMessage("NSSImportKeyPairProcessor");
		if (keyLabel == null || keyLabel.equals("")) {
			result = -1050;
		}
		
		if (keypair[0] == null || keypair[0].equals("")
				|| keypair[1] == null || keypair[1].equals("")) {
			result = -1050;
		}
		
		// a three-character element carries the key type instead of key data
		if (keypair[0] != null && keypair[0].length() == 3) {
			// As in importKeyPair, element 0 wins when both elements are three characters long,
			// and the blanked element is written back into the caller's array.
			req.setSignCertType(keypair[0].toUpperCase());
			keypair[0] = "";
		} else if (keypair[1] != null && keypair[1].length() == 3) {
			req.setSignCertType(keypair[1].toUpperCase());
			keypair[1] = "";
		}
		
		req.setBankID(keyLabel);
		if (resultsMap == null) {
			result = -1050;
		}
		if (result < 0) {
			return result;
		}
		req.setCryptoText((keypair[0] + ":" + keypair[1]).getBytes());
		req.setTransCert(isCover);
		req.setUsedTSA(isEncKeyPair);
	
		NSMessageOpt[] resps = cm.sendAll(req);
		int[] results = new int[resps.length];
		for (int i = 0; i < results.length; i++) {
			if (resps[i] == null)
				continue;
			results[i] = resps[i].getResult();
			String res = String.valueOf(results[i]);
			if (resps[i].getErrMsg() != null && !resps[i].getErrMsg().equals("")) {
				res += ":" + resps[i].getErrMsg();
			}
			resultsMap.put(resps[i].getAddress(), res);
		}
		return result;
	}

	/**
	 * 使用指定密钥，对明文plainText签名
	 * 
	 * @param plainText 明文
	 * @param keyLabel 密钥别名
	 * @param algHash 签名算法
	 * @return BASE64编码的签名数据
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static String rawSign(byte[] plainText, String keyLabel,
			String algHash) throws NetSignAgentException, ServerProcessException {
		// Only the label is validated here; plainText and algHash go to the server unchecked.
		if (keyLabel == null || keyLabel.equals("")) {
			throw new NetSignAgentException("Parameter error: keyLabel is null.");
		}

		NSMessage req = NetSignAgentUtil.createMessage("NSSRAWSignProcessor");
		byte[] plainBytes = plainText;

		// The plaintext passes through checkAndZip and then checkAndEncrypt, each given req, and
		// the request carries whatever bytes they return; the verify methods run the same two
		// steps in the same order.
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

		req.setPlainText(plainBytes);
		req.setBankID(keyLabel);
		req.setDigestAlg(algHash);

		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);

		freeObjects(req, res);
		// signatureResult wraps the reply, and the signature string is read under the key
		// "Base64_Signed_Text".
		return result.getStringResult("Base64_Signed_Text");
	}

	/**
	 * 使用会话密钥，对明文plainText签名
	 * 
	 * @param plainText 明文
	 * @param encKeyLabel 会话密钥解密钥别名
	 * @param keyPair 密钥对（[0]公钥字符串,[1]密文私钥）
	 * @param algHash 签名算法
	 * @return BASE64编码的签名数据
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static String rawSignWithSessionKey(byte[] plainText,
			String encKeyLabel, String[] keyPair, String keyType, String algHash)
			throws NetSignAgentException, ServerProcessException {
		// keyPair must hold both halves at [0] and [1]; only null and length zero are rejected
		// here.
		if (keyPair == null || keyPair.length == 0) {
			throw new NetSignAgentException("Parameter error: keyPair is null.");
		}

		NSMessage req = NetSignAgentUtil.createMessage("NSSRAWSignProcessor");
		// Unlike rawSign, the plaintext is sent without checkAndZip or checkAndEncrypt and no
		// label is set; the pair travels as "pub:priv" in CryptoText, with encKeyLabel in
		// EncCertDN.
		byte[] plainBytes = plainText;
		req.setPlainText(plainBytes);
		req.setEncCertDN(encKeyLabel);
		req.setSignCertType(keyType);
		req.setDigestAlg(algHash);
		req.setCryptoText((keyPair[0] + ":" + keyPair[1]).getBytes());

		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);

		freeObjects(req, res);
		return result.getStringResult("Base64_Signed_Text");
	}

	/**
	 * 使用会话密钥，对签名数据signedData验签
	 * 
	 * @param plainText 明文
	 * @param signedData BASE64 编码的签名值
	 * @param keyPair 会话密钥对
	 * @param algHash 验签时所使用的算法
	 * @return 验签结果
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static int rawSignVerifyWithSessionKey(byte[] plainText,
			String signedData, String[] keyPair, String keyType, String algHash)
			throws NetSignAgentException, ServerProcessException {
		int result = 1;
		try
		{
			NSMessage req = NetSignAgentUtil
					.createMessage("NSSRAWVerifyProcessor");

			// The plaintext goes through the same checkAndZip and checkAndEncrypt steps as
			// rawSign, and the signature text is turned into bytes with NetSignAgentUtil.decode
			// before it fills CryptoText.
			plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
			byte[] signedBytes = NetSignAgentUtil.decode(signedData);

			req.setCryptoText(signedBytes);
			req.setPlainText(plainText);

			// The key pair travels as "pub:priv" in BankName here, not in CryptoText as when
			// signing, because CryptoText already holds the signature.
			req.setBankName(keyPair[0] + ":" + keyPair[1]);
			req.setDigestAlg(algHash);
			req.setSignCertType(keyType);

			NSMessageOpt res = sendMsgAndCheck(req);
			NetSignResult re = NetSignAgentUtil.rawVerifyResult(res);

			freeObjects(req, res);
			// The verification result from rawVerifyResult is assigned only after freeObjects; any
			// exception propagates instead of becoming a return code.
			result = re.getResult();	
		} catch(NetSignAgentException e) {
			result = e.getErrorCode();
			throw e;
		} catch(ServerProcessException e) {
			result = e.getErrorCode();
			throw e;
		}
		return result;
	}

	/**
	 * 使用指定的公钥，对签名数据signedData验签
	 * 
	 * @param plainText 明文
	 * @param signedData BASE64 编码的签名值
	 * @param algHash 验签时所使用的算法
	 * @param pubkey BASE64 编码的公钥字符串
	 * @return 验签结果
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static int rawSignVerify(byte[] plainText, String signedData,
			String algHash, String pubkey) throws NetSignAgentException,
			ServerProcessException {
		int result = 1;
		try
		{
			NSMessage req = NetSignAgentUtil
					.createMessage("NSSRAWVerifyProcessor");

			plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
			byte[] signedBytes = NetSignAgentUtil.decode(signedData);

			req.setCryptoText(signedBytes);
			req.setPlainText(plainText);

			// The public key string is Base64-decoded and converted by getRSAPublicKey, so this
			// variant expects RSA key material.
			req.setPublicKey(NetSignAgentUtil.getRSAPublicKey(Base64
					.decode(pubkey)));
			req.setDigestAlg(algHash);

			NSMessageOpt res = sendMsgAndCheck(req);
			NetSignResult re = NetSignAgentUtil.rawVerifyResult(res);

			freeObjects(req, res);
			result = re.getResult();	
		} catch(NetSignAgentException e) {
			result = e.getErrorCode();
			throw e;
		} catch(ServerProcessException e) {
			result = e.getErrorCode();
			throw e;
		}
		return result;
	}

	/**
	 * Same as the String overload, except that signedData is already raw signature bytes and is
	 * not decoded.
	 */
	public static int rawSignVerify(byte[] plainText, byte[] signedData,
			String algHash, String pubkey) throws NetSignAgentException,
			ServerProcessException {
		int result = 1;
		try
		{
			NSMessage req = NetSignAgentUtil
					.createMessage("NSSRAWVerifyProcessor");

			plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

			req.setCryptoText(signedData);
			req.setPlainText(plainText);

			req.setPublicKey(NetSignAgentUtil.getRSAPublicKey(Base64
					.decode(pubkey)));
			req.setDigestAlg(algHash);

			NSMessageOpt res = sendMsgAndCheck(req);
			NetSignResult re = NetSignAgentUtil.rawVerifyResult(res);

			freeObjects(req, res);
			result = re.getResult();	
		} catch(NetSignAgentException e) {
			result = e.getErrorCode();
			throw e;
		} catch(ServerProcessException e) {
			result = e.getErrorCode();
			throw e;
		}
		return result;
	}

	/**
	 * 使用指定的密钥的公钥，对签名数据signedData验签
	 * 
	 * @param plainText 明文
	 * @param signedData BASE64 编码的签名值
	 * @param algHash 验签时所使用的算法。
	 * @param keyLabel 密钥对别名。
	 * @return 验签结果
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static int rawSignVerifyByKeyLable(byte[] plainText,
			String signedData, String algHash, String keyLabel)
			throws NetSignAgentException, ServerProcessException {
		int result = 1;
		try
		{
			NSMessage req = NetSignAgentUtil
					.createMessage("NSSRAWVerifyProcessor");

			plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
			byte[] signedBytes = NetSignAgentUtil.decode(signedData);

			req.setCryptoText(signedBytes);
			req.setPlainText(plainText);

			// Only the label in BankID identifies the key; no key material is sent.
			req.setBankID(keyLabel);
			req.setDigestAlg(algHash);

			NSMessageOpt res = sendMsgAndCheck(req);
			NetSignResult re = NetSignAgentUtil.rawVerifyResult(res);

			freeObjects(req, res);
			result = re.getResult();	
		} catch(NetSignAgentException e) {
			result = e.getErrorCode();
			throw e;
		} catch(ServerProcessException e) {
			result = e.getErrorCode();
			throw e;
		}
		return result;
	}

	/**
	 * Byte-array form of the label-based verify; signedData goes into CryptoText without decoding.
	 */
	public static int rawSignVerifyByKeyLable(byte[] plainText,
			byte[] signedData, String algHash, String keyLabel)
			throws NetSignAgentException, ServerProcessException {
		int result = 1;
		try
		{
			NSMessage req = NetSignAgentUtil
					.createMessage("NSSRAWVerifyProcessor");

			plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
			req.setCryptoText(signedData);
			req.setPlainText(plainText);

			req.setBankID(keyLabel);
			req.setDigestAlg(algHash);

			NSMessageOpt res = sendMsgAndCheck(req);
			NetSignResult re = NetSignAgentUtil.rawVerifyResult(res);

			freeObjects(req, res);
			result = re.getResult();	
		} catch(NetSignAgentException e) {
			result = e.getErrorCode();
			throw e;
		} catch(ServerProcessException e) {
			result = e.getErrorCode();
			throw e;
		}
		return result;
	}

	/**
	 * 计算plain的哈希值
	 * 
	 * @param plain
	 * @param digestAlg 摘要算法
	 * @param keyLabel 密钥别名
	 * @param id 做哈希运算时使用
	 * @return BASE64编码的摘要值
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static String messageDigest(byte[] plain, String digestAlg,
			String keyLabel, byte[] id) throws NetSignAgentException,
			ServerProcessException {
		NSMessage req = NetSignAgentUtil
				.createMessage("MessageDigestProcessor");

		// None of the inputs are validated; id goes into KeyHash and may be null, which is what
		// the three-argument overload passes.
		req.setPlainText(plain);
		req.setDigestAlg(digestAlg);
		req.setBankID(keyLabel);
		req.setKeyHash(id);

		NSMessageOpt res = sendMsgAndCheck(req);

		// The digest comes back in CryptoText and is encoded with the crypto.util Base64 class
		// rather than NetSignAgentUtil.encode.
		String result = Base64.encode(res.getCryptoText());

		freeObjects(req, res);
		return result;
	}

	/**
	 * 计算plain的哈希值
	 * 
	 * @param plain
	 * @param digestAlg 摘要算法
	 * @param keyLabel 密钥别名
	 * @return BASE64编码的摘要值
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static String messageDigest(byte[] plain, String digestAlg,
			String keyLabel) throws NetSignAgentException,
			ServerProcessException {
		// Delegates with a null id.
		return messageDigest(plain, digestAlg, keyLabel, null);
	}

	/**
	 * 使用指定密钥加密数据
	 * 
	 * @param plain
	 * @param keyLabel
	 * @return BASE64编码的密文
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static String asymmEncryptByKeyLabel(byte[] plain, String keyLabel)
			throws NetSignAgentException, ServerProcessException {
		// Input that DataUtils.isEmpty treats as empty is rejected before any request is built.
		if (DataUtils.isEmpty(plain))
			throw new NetSignAgentException(
					"Parameter error: data to encrypt is null ");

		NSMessage req = NetSignAgentUtil
				.createMessage("NSSAymmEncryptionProcessor");

		req.setPlainText(plain);
		req.setBankID(keyLabel);
		// Encryption and aymmDecryptByKeyLabel use the same processor; they differ in BankName
		// ("enc" here, "dec" there) and in which text field carries the data.
		req.setBankName("enc");

		NSMessage res = sendMsgAndCheck(req);
		// The ciphertext is read from CryptoText and encoded with NetSignAgentUtil.encode.
		String result = NetSignAgentUtil.encode(res.getCryptoText());
		return result;
	}

	/**
	 * 使用指定密钥，解密数据
	 * 
	 * @param crypto
	 * @param keyLabel
	 * @return BASE64编码的明文
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static String aymmDecryptByKeyLabel(byte[] crypto, String keyLabel)
			throws NetSignAgentException, ServerProcessException {
		if (DataUtils.isEmpty(crypto))
			throw new NetSignAgentException(
					"Parameter error: data to decrypt is null ");

		NSMessage req = NetSignAgentUtil
				.createMessage("NSSAymmEncryptionProcessor");

		req.setCryptoText(crypto);
		req.setBankID(keyLabel);
		req.setBankName("dec");

		NSMessage res = sendMsgAndCheck(req);
		// The plaintext comes back in PlainText and is returned encoded, so callers must decode it
		// to get the raw bytes.
		String result = NetSignAgentUtil.encode(res.getPlainText());

		return result;
	}

	/**
	 * 使用指定的公钥字符串进行加密
	 * 
	 * @param plainText
	 * @param publicKey BASE64 编码的公钥字符串
	 * @return BASE64编码的密文
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static String asymmEncryptWithPublicKey(byte[] plainText,
			String publicKey) throws NetSignAgentException,
			ServerProcessException {
		if (DataUtils.isEmpty(plainText)) {
			throw new NetSignAgentException("Parameter error: plainText is null ");
		}

		if (DataUtils.isEmpty(publicKey)) {
			throw new NetSignAgentException("Parameter error: publicKey is null ");
		}

		NSMessage req = NetSignAgentUtil
				.createMessage("NSSAsymmEncryptionWithPublicKeyProcessor");

		req.setPlainText(plainText);
		// The key is Base64-decoded and converted with getRSAPublicKey, as in rawSignVerify; the
		// reply's CryptoText is returned encoded.
		req.setPublicKey(NetSignAgentUtil.getRSAPublicKey(Base64
				.decode(publicKey)));

		NSMessage res = sendMsgAndCheck(req);
		return NetSignAgentUtil.encode(res.getCryptoText());
	}

	/**
	 * 产生一个P10请求
	 * @param certDN 证书DN
	 * @param keyLabel 密钥的Label
	 * @param keyType 密钥类型
	 * @param isCover 覆盖标志
	 * @return 结果数组
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static String[] genP10(String certDN, String keyLabel,
			String keyType, boolean isCover) throws NetSignAgentException,
			ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("NSSGenP10Processor");

		// Checks run in the order keyType, keyLabel, certDN, so the first bad argument determines
		// the message; the label is trimmed only for the emptiness test and is sent untrimmed.
		if (keyType == null || keyType.equals("")) {
			throw new NetSignAgentException("Parameter error: keyType is null ");
		}
		if (keyLabel == null || keyLabel.trim().equals("")) {
			throw new NetSignAgentException("Parameter error: keyLabel is null ");
		}
		// indexOf > 0 refuses a label with '&' anywhere after its first character; the overload
		// below has no '&' check.
		if (keyLabel.indexOf("&") > 0) {
			throw new NetSignAgentException("Parameter error: keyLabel contains & ");
		}
		if (certDN == null || certDN.equals("")) {
			throw new NetSignAgentException("Parameter error: certDN is null ");
		}

		req.setSignCertDN(certDN);
		req.setBankID(keyLabel);
		req.setSignCertType(keyType);
		req.setTransCert(isCover);

		NSMessage res = sendMsgAndCheck(req);
		// The P10 reply is unpacked with genKeyPairResult, the same helper used for key pairs.
		String[] result = NetSignAgentUtil.genKeyPairResult(res);

		freeObjects(req, res);
		return result;
	}

	/**
	 * 产生一个P10请求
	 * 
	 * @param certDN
	 * @param keyLabel
	 * @param keyType 密钥类型
	 * @return 结果数组
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static String[] genP10(String certDN, String keyLabel,
			String keyType) throws NetSignAgentException,
			ServerProcessException {
		// Uses a separate processor, NSSGenP10WithoutSaveProcessor, and sends no TransCert flag,
		// so this overload offers no overwrite choice.
		NSMessage req = NetSignAgentUtil
				.createMessage("NSSGenP10WithoutSaveProcessor");

		if (keyType == null || keyType.equals("")) {
			throw new NetSignAgentException("Parameter error: keyType is null ");
		}
		if (keyLabel == null || keyLabel.trim().equals("")) {
			throw new NetSignAgentException("Parameter error: keyLabel is null ");
		}
		if (certDN == null || certDN.equals("")) {
			throw new NetSignAgentException("Parameter error: certDN is null ");
		}

		req.setSignCertDN(certDN);
		req.setBankID(keyLabel);
		req.setSignCertType(keyType);

		NSMessage res = sendMsgAndCheck(req);
		String[] result = NetSignAgentUtil.genKeyPairResult(res);

		freeObjects(req, res);
		return result;
	}
	
	public static String[] exportKeyPairByKeylabel(String keylabel)throws NetSignAgentException, ServerProcessException{
		
		// Uses NSSQueryKeyPairProcessor rather than the export processor and sets no UsedTSA flag;
		// the reply is unpacked as in exportKeyPair.
		NSMessage req = NetSignAgentUtil
				.createMessage("NSSQueryKeyPairProcessor");

		if (keylabel == null || keylabel.equals("")) {
			throw new NetSignAgentException("Parameter error: keylabel is null.");
		}
		req.setBankID(keylabel);
		NSMessage res = sendMsgAndCheck(req);
		String[] result = NetSignAgentUtil.genKeyPairResult(res);
		freeObjects(req, res);
		return result;
	}
	
	/**
	 * 获取在NetSignServer服务器上的签名密钥对列表
	 * 
	 * @return List,成员是String，表示每个密钥对的别名；没有时返回null
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static List getKeyLableList(int start, int end)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil
				.createMessage("NSSGetKeyPairListProcessor");

		// The bounds are sent as decimal strings in BankID and BankName, e.g. start 0 and end 20
		// become "0" and "20"; nothing here orders them or limits their values.
		req.setBankID(start + "");
		req.setBankName(end + "");

		NSMessage res = sendMsgAndCheck(req);
		// Parsed as in the no-argument getKeyLableList, so null still means an empty or missing
		// reply.
		String kpls = res.getSignCertDN();
		ArrayList list = null;

		if (kpls != null && !kpls.equals("")) {
			list = new ArrayList();
			String[] pieces = kpls.split("\\$");
			for (int i = 0; i < pieces.length; i++) {
				if (!pieces[i].trim().equals("")) {
					list.add(pieces[i].trim());
				}
			}
		}

		freeObjects(req, res);
		return list;
	}

	
	/**
	 * 验签功能
	 * @param plainText 明文
	 * @param signedData 签名值
	 * @param algHash 验签时所使用的算法
	 * @param keyLabel 密钥的Lable
	 * @param keyType  签名算法。有效值：RSA,SM2 此字段为空时，默认为RSA 
	 * @param pupk 公钥字符串
	 * @return 验签结果
	 * @throws ServerProcessException
	 */
	public static int rawSignVerify(byte[] plainText, byte[] signedData,
			String algHash, String keyLabel,String keyType,String pupk) throws NetSignAgentException,
			ServerProcessException {
		if (plainText == null || plainText.length == 0) {
			throw new NetSignAgentException("Parameter error: plainText is null.");
		}
		if (signedData == null || signedData.length == 0) {
			throw new NetSignAgentException("Parameter error: signedData is null.");
		}
		if (keyLabel == null || keyLabel.equals("")) {
			throw new NetSignAgentException("Parameter error: keyLabel is null.");
		}
		// Null, empty, or any value other than RSA or SM2 (ignoring case) becomes "RSA"; a valid
		// type keeps its original case, so "sm2" is sent as "sm2" while "dsa" is sent as "RSA".
		if (keyType == null || keyType.equals("")) {
			keyType = KEYTYPE_RSA;
		}
		if (!keyType.toUpperCase().equals(KEYTYPE_RSA)&&!keyType.toUpperCase().equals(KEYTYPE_SM2)) {
			keyType = KEYTYPE_RSA;
		}
		// All argument checks here run before createMessage, whereas generatedKeyPair and similar
		// methods create the request first.
		if (pupk == null || pupk.equals("")) {
			throw new NetSignAgentException("Parameter error: pupk is null.");
		}

		
		// The request carries the label in BankID, the key type in BankName and the public key
		// string in EncCertDN; the signature bytes are sent as given.
		NSMessage req = NetSignAgentUtil.createMessage("NSSRAWVerifyWithPubkProcessor");

		plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
		
		req.setCryptoText(signedData);
		req.setPlainText(plainText);

		req.setBankID(keyLabel);
		req.setDigestAlg(algHash);
		req.setBankName(keyType);
		req.setEncCertDN(pupk);
		
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult re = NetSignAgentUtil.rawVerifyResult(res);

		freeObjects(req, res);
		return re.getResult();
	}
	
	
	/**
	 * 使用指定密钥，对明文plainText签名
	 * @param plainText 明文
	 * @param algHash 签名算法
	 * @param keyLabel 密钥别名
	 * @param keyType 签名算法。有效值：RSA,SM2 此字段为空时，默认为RSA 
	 * @param prik 私钥字符串
	 * @return BASE64编码的签名数据
	 * @throws ServerProcessException
	 */
	public static String rawSign(byte[] plainText, String algHash,
			String keyLabel,String keyType,String prik) throws NetSignAgentException,
			ServerProcessException {
		if (plainText == null || plainText.length == 0) {
			throw new NetSignAgentException("Parameter error: plainText is null.");
		}
		if (keyLabel == null || keyLabel.equals("")) {
			throw new NetSignAgentException("Parameter error: keyLabel is null.");
		}
		// Same keyType fallback as the six-argument rawSignVerify, e.g. null or "dsa" becomes
		// "RSA".
		if (keyType == null || keyType.equals("")) {
			keyType = KEYTYPE_RSA;
		}
		if (!keyType.toUpperCase().equals(KEYTYPE_RSA)&&!keyType.toUpperCase().equals(KEYTYPE_SM2)) {
			keyType = KEYTYPE_RSA;
		}
		if (prik == null || prik.equals("")) {
			throw new NetSignAgentException("Parameter error: prik is null.");
		}

		// Mirrors that verify call: the private key string goes in EncCertDN and the type in
		// BankName, and the plaintext is prepared by checkAndZip then checkAndEncrypt as in the
		// label-only rawSign.
		NSMessage req = NetSignAgentUtil.createMessage("NSSRAWSignWithPrikProcessor");
		byte[] plainBytes = plainText;

		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

		req.setPlainText(plainBytes);
		req.setDigestAlg(algHash);
		req.setBankID(keyLabel);
		req.setBankName(keyType);
		req.setEncCertDN(prik);

		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);

		freeObjects(req, res);
		// The signature is read under "Base64_Signed_Text", as in the other sign methods.
		return result.getStringResult("Base64_Signed_Text");
	}	
}
