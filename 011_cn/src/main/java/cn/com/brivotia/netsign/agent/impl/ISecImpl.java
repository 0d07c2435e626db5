/*
 * Forwards symmetric encryption and decryption, HMAC and CMAC calculation and verification,
 * master-key derivation and server-random generation to a remote server as NSMessage requests.
 * Each public operation checks its arguments, builds a request naming a server processor, and puts
 * operation-specific values into general message fields such as bank name, bank ID and notice. It
 * then sends the request with the inherited sendMsg, turns a missing reply into code -1004, and
 * throws the server's own code and message for any result other than 1. Every operation except
 * random generation needs the group and label from initEncEncSecret first, and fails with -1026
 * without them.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.crypto.util.Base64;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class ISecImpl extends AgentBasic {

	private boolean init;
	private ConfigAgentImpl configAgent;
	/**
	 * Key group sent in the symmetric key list name field of every keyed request.
	 */
	private String groupId;
	/**
	 * Key label sent in the bank ID field of every keyed request.
	 */
	private String keyLabel;

	public ISecImpl(CommunicatorManager cm, ConfigAgentImpl configAgent) {
		super(cm);
		this.configAgent = configAgent;
	}

	/**
	 * Stores the values without checking them, and calling it again replaces them for later
	 * requests. Each keyed operation checks them only when it runs, through checkInitParams.
	 */
	public void initEncEncSecret(String groupId, String keyLabel){
		this.groupId = groupId;
		this.keyLabel = keyLabel;
	}

	public byte[] encrypt(byte[] masterSecret, byte[] plain) throws NetSignAgentException{

		paramEmpty(masterSecret, "masterSecret");
		paramEmpty(plain, "plain");
		checkInitParams();

		NSMessage req = NetSignAgentUtil.createMessage("ISecEncAndDecProcessor");
		req.setEncKey(masterSecret);
		req.setPlainText(plain);

		// Encrypt and decrypt go to the same processor, and the bank name field picks the
		// direction: "encrypt" here, "decrypt" in decrypt.
		req.setBankName("encrypt");
		req.setSymmKeyListName(groupId);
		req.setBankID(keyLabel);

		NSMessage res = sendMsg(req);
		// A null reply from sendMsg is reported as -1004 and never reaches the result-code check.
		if(res==null){
			logString("encrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("encrypt{returnCode:" + returnCode+"}");

		// Only result code 1 counts as success; any other code, negative ones included, is thrown
		// along with the server's error text.
		if(returnCode!=1){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		byte[] cryptoText = res.getCryptoText();
		return cryptoText;
	}


	public byte[] decrypt(byte[] masterSecret, byte[] cryptoText) throws NetSignAgentException{

		paramEmpty(masterSecret, "masterSecret");
		paramEmpty(cryptoText, "cryptoText");
		checkInitParams();

		NSMessage req = NetSignAgentUtil.createMessage("ISecEncAndDecProcessor");
		req.setEncKey(masterSecret);
		req.setCryptoText(cryptoText);

		req.setBankName("decrypt");
		req.setSymmKeyListName(groupId);
		req.setBankID(keyLabel);

		NSMessage res = sendMsg(req);
		if(res==null){
			logString("decrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("decrypt{returnCode:" + returnCode+"}");

		if(returnCode!=1){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		return res.getPlainText();
	}


	public String calculateHMac(byte[] masterSecret, byte[] plainText) throws NetSignAgentException{

		paramEmpty(masterSecret, "masterSecret");
		paramEmpty(plainText, "plainText");
		checkInitParams();
		
		NSMessage req = NetSignAgentUtil.createMessage("ISecMacProcessor");
		req.setEncKey(masterSecret);
		req.setPlainText(plainText);

		// The HMAC and CMAC methods share one processor, and the notice value selects both the
		// algorithm and calculate versus verify: HMAC_CAL, HMAC_VERIFY, CMAC_CAL or CMAC_VERIFY.
		req.setNotice("HMAC_CAL");  //标识是HMAC计算还是校验
		req.setSymmKeyListName(groupId);
		req.setBankID(keyLabel);

		NSMessage res = sendMsg(req);
		if(res==null){
			logString("calculateHMac{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("calculateHMac{returnCode:" + returnCode+"}");

		if(returnCode!=1){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		// The computed MAC comes back as a String in the response's bank ID field, not in a
		// byte-array field.
		return res.getBankID();
	}


	public boolean verifyHMac(byte[] masterSecret, byte[] plainText, String hmacValue) throws NetSignAgentException{

		paramEmpty(masterSecret, "masterSecret");
		paramEmpty(plainText, "plainText");
		paramEmpty(hmacValue, "hmacValue");
		checkInitParams();

		NSMessage req = NetSignAgentUtil.createMessage("ISecMacProcessor");
		req.setEncKey(masterSecret);
		req.setPlainText(plainText);

		// Bank ID already holds the key label, so the expected MAC travels in the bank name field.
		req.setBankName(hmacValue);
		req.setNotice("HMAC_VERIFY");  //标识是HMAC计算还是校验
		req.setSymmKeyListName(groupId);
		req.setBankID(keyLabel);

		NSMessage res = sendMsg(req);
		if(res==null){
			logString("verifyHMac{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		if(returnCode!=1){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		// The boolean is read from the response's used-TSA field, so a result code of 1 alone does
		// not show that the MAC matched.
		return res.getUsedTSA();
	}


	public String calculateCMac(byte[] masterSecret, byte[] plainText) throws NetSignAgentException{

		paramEmpty(masterSecret, "masterSecret");
		paramEmpty(plainText, "plainText");
		checkInitParams();

		NSMessage req = NetSignAgentUtil.createMessage("ISecMacProcessor");
		req.setEncKey(masterSecret);
		req.setPlainText(plainText);

		req.setNotice("CMAC_CAL");  //标识是CMAC计算还是校验
		req.setSymmKeyListName(groupId);
		req.setBankID(keyLabel);

		NSMessage res = sendMsg(req);
		if(res==null){
			logString("calculateCMac{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("calculateCMac{returnCode:" + returnCode+"}");

		if(returnCode!=1){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		return res.getBankID();
	}


	public boolean verifyCMac(byte[] masterSecret, byte[] plainText, String cmacValue) throws NetSignAgentException{

		paramEmpty(masterSecret, "masterSecret");
		paramEmpty(plainText, "plainText");
		paramEmpty(cmacValue, "cmacValue");
		checkInitParams();

		NSMessage req = NetSignAgentUtil.createMessage("ISecMacProcessor");
		req.setEncKey(masterSecret);
		req.setPlainText(plainText);

		// As in verifyHMac, the expected MAC goes in bank name and the outcome comes back in the
		// used-TSA field.
		req.setBankName(cmacValue);
		req.setNotice("CMAC_VERIFY");  //标识是CMAC计算还是校验
		req.setSymmKeyListName(groupId);
		req.setBankID(keyLabel);

		NSMessage res = sendMsg(req);
		if(res==null){
			logString("calculateCMac{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		if(returnCode!=1){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		return res.getUsedTSA();
	}


	/**
	 * encDN is not checked for emptiness the way the three byte arrays are, and it is passed on as
	 * given.
	 */
	public byte[] generateMasterKey(byte[] clientRandom, byte[] serverRandom,
									byte[] preMasterKey, String encDN) throws NetSignAgentException{
		paramEmpty(clientRandom, "clientRandom");
		paramEmpty(serverRandom, "serverRandom");
		paramEmpty(preMasterKey, "preMasterKey");
		checkInitParams();

		NSMessage req = NetSignAgentUtil.createMessage("ISecGenerateMasterKeyProcessor");
		// Field mapping: the client random goes in key hash, the pre-master key in crypto text and
		// the server random in hash value. The derived master key is read back from crypto text.
		req.setKeyHash(clientRandom);
		req.setEncCertDN(encDN);
		req.setCryptoText(preMasterKey);
		req.setHashValue(serverRandom);

		req.setSymmKeyListName(groupId);
		req.setBankID(keyLabel);

		NSMessage res = sendMsg(req);
		if(res==null){
			logString("generateRandom {connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		if(res.getResult()!=1){
			throw new NetSignAgentException(res.getResult(), res.getErrMsg());
		}

		return res.getCryptoText();
	}


	/**
	 * Unlike the other operations, this one does not call checkInitParams, so it works before
	 * initEncEncSecret and sends no group or label.
	 */
	public Object[] generateISecRandom(byte[] clientRandom, String signDn, String encDn,
									   boolean returnCert) throws NetSignAgentException{
		return generateRandom(clientRandom, signDn, encDn, returnCert);
	}



	/**
	 * The array's shape depends on returnCert. When false it holds {serverRandom, signData,
	 * publicKey}, three entries. When true it holds {serverRandom, signData, signCert, encCert},
	 * four entries. Callers must index by position.
	 */
	private Object[] generateRandom(byte[] clientRandom, String signDn, String encDn,
									boolean returnCert) throws NetSignAgentException{
		NSMessage req = NetSignAgentUtil.createMessage("ISecGenerateRandomProcessor");
		req.setSignCertDN(signDn);
		req.setEncCertDN(encDn);
		// The flag is sent as the text "true" or "false" in the bank name field.
		req.setBankName(String.valueOf(returnCert));
		// The client random is carried in the enc key field, and this path does not check it for
		// emptiness.
		req.setEncKey(clientRandom);

		NSMessage res = sendMsg(req);
		if(res==null){
			logString("generateRandom {connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("generateRandom {returnCode:" + returnCode+"}");

		if(returnCode!=1){
			throw new NetSignAgentException(returnCode, errMsg);
		}

		byte[] signData = res.getCryptoText();
		byte[] serverRandom = res.getHashValue();

		if(!returnCert){
			PublicKey publicKey = res.getPublicKey();
			return new Object[]{ serverRandom, signData, publicKey};
		}else{
			X509Certificate signCert = res.getCert();
			X509Certificate encCert = null;
			byte[] encKey = res.getEncKey();
			// The encryption certificate is built only when the response's enc key bytes are
			// non-empty, so encCert stays null otherwise. The bytes are Base64-encoded because
			// generateX509 takes a String.
			if(encKey!=null && encKey.length!=0){
				try {
					encCert = NetSignAgent.generateX509(Base64.encode(encKey), null);
				} catch (Exception e) {
					// Any failure while building the certificate is rethrown as -1004, and the
					// original exception is not attached.
					throw new NetSignAgentException(-1004, "transform encCert failed");
				}
			}
			return new Object[]{ serverRandom, signData, signCert, encCert};
		}

	}

	/**
	 * Both values must be non-empty, so an empty label fails just as an unset one does.
	 */
	private void checkInitParams() throws NetSignAgentException{
		if(isEmpty(groupId) || isEmpty(keyLabel)){
			throw new NetSignAgentException(-1026, "symmkey groupId and keyLabel can not be empty");
		}
	}


}
