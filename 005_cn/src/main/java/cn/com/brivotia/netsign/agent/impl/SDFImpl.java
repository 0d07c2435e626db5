/*
 * Exposes a device-style cryptography interface whose calls mostly become NSMessage requests, each
 * naming a server-side processor, sent through sendMsg from AgentBasic. Each request carries the
 * session id in the bank-name field and reuses other message fields as carriers, such as bank-id
 * for a key index or file name and digest-alg for a key usage, length or file-operation spec.
 * Every reply gets the same check: a null reply becomes error -1004, and any result other than 1
 * is thrown with the server's own code and message. Two instance maps keep state between calls:
 * getPrivateKeyAccessRight caches an authorization code per key index that later private-key
 * requests attach, and key generation or import caches the returned key bytes per new index, which
 * encrypt and decrypt send back with each request. Key pairs and digests without Z are computed
 * locally instead.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.oscca.OSCCAMessageDigest;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches and the session list are per instance, so a key or authorization code stored through one
 * instance is not seen by another.
 */
public class SDFImpl extends AgentBasic{

	/**
	 * The only flag getDeviceInfo passes to configAgent.serverInfo.
	 */
	private static final String FLAG_ALG_SUPPORTED = "algorithm";
	
	/**
	 * Usage strings are sent in the digest-alg field of export and key-operation requests;
	 * USAGE_BOTH is used only for external RSA private-key operations.
	 */
	public static final String USAGE_SIGN = "sign";
	public static final String USAGE_ENC = "encrypt";
	public static final String USAGE_BOTH = "both";
	
	/**
	 * Key type sent in the symmetric-alg field of export requests; KEY_TYPE_SM2 is also the fixed
	 * signing type for internalSignEcc and the local pair type for generateKeyPairEcc.
	 */
	public static final String KEY_TYPE_RSA = "RSA";
	public static final String KEY_TYPE_SM2 = "SM2";
	
	private static final int C = 1;		//create
	private static final int R = 2;		//read
	private static final int U = 3;		//update
	private static final int D = 4;		//delete
	
	/**
	 * Maps a key index to the raw key bytes the server returned from generation or import; encrypt
	 * and decrypt look the index up here and send the bytes back, and destroyKey only removes the
	 * entry locally.
	 */
	private Map sessionKeyMap = new HashMap();
	/**
	 * Maps a key index to the Base64 text of the SHA1 digest of its password, filled by
	 * getPrivateKeyAccessRight and read through getAuthCode by every request that names an
	 * internal private key.
	 */
	private Map authCodeMap = new HashMap();
	/**
	 * Never changed in this class, so generateKeyPairRsa always builds the pair locally.
	 */
	private static boolean local = true;
	/**
	 * Ids of sessions opened through this instance, so closeDevice can close each one still open.
	 */
	private List sessionList = new ArrayList();
	
	/**
	 * Read only by openDevice to refuse a second open; no other method checks it.
	 */
	private boolean init;
	private ConfigAgentImpl configAgent;
	
	public SDFImpl(CommunitorManager cm, ConfigAgentImpl configAgent) {
		super(cm);
		this.configAgent = configAgent;
	}

	//1
	public void openDevice() throws NetSignAgentException {
		// A second open without closeDevice in between fails with -1112; closeDevice resets the
		// flag so the device can be opened again.
		if(init) throw new NetSignAgentException(-1112, "device already opened");
		init = true;
	}

	//2
	public void closeDevice() throws NetSignAgentException {
		// The flag is cleared before sessions are closed, so if one closeSession call throws, the
		// device is already marked closed while the sessions after it stay in the list.
		init = false;
		// closeSession removes entries from sessionList, so iterate over a copy
		List ids = new ArrayList(sessionList);
		int s = ids.size();
		for(int i=0;i<s;i++) {
			String id = (String)ids.get(i);
			closeSession(id);
		}
	}

	//3
	public String openSession() throws NetSignAgentException {
		// Passing null asks the session processor for a new session; the id comes back as the
		// reply's plain text and is recorded so closeDevice can find it.
		String sessionId = session(null);
		sessionList.add(sessionId);
		return sessionId;
	}

	//4
	public void closeSession(String sessionId) throws NetSignAgentException {
		// The id leaves the local list before the server is told, so it is untracked even if the
		// server-side close then fails.
		paramEmpty(sessionId, "sessionId");
		sessionList.remove(sessionId);
		session(sessionId);
	}

	//5
	public String getDeviceInfo(String sessionId) throws NetSignAgentException {
		// The session id is only logged; the information comes from configAgent, not from a
		// session request.
		ConsoleLogger.logString(sessionId + ":getDeviceInfo");
		return configAgent.serverInfo(FLAG_ALG_SUPPORTED);
	}

	//6
	public byte[] generateRandom(String sessionId, int length, String alg)
			throws NetSignAgentException {
		// The condition given to paramInvalid is true only when length is non-positive and alg is
		// empty together, so a call with alg set and length 0 still goes out, with no length field
		// since setLength2DigestAlg skips non-positive values.
		paramInvalid(length <= 0 && isEmpty(alg));
		// Uses the randomAlg overload, which sends no key index or public key; only element 0, the
		// reply's crypto text, is returned and the key slot is dropped.
		byte[][] ret = generateRandom(sessionId, length, alg, "generateRandom");
		return ret[0];
	}

	//7
	public boolean getPrivateKeyAccessRight(String sessionId, String keyIndex,
			String password) throws NetSignAgentException {
		paramEmpty(sessionId, "sessionId");
		paramEmpty(keyIndex, "privateKeyIndex");
		
		NSMessage req = NetSignAgentUtil.createMessage("SDFPrivateKeyAccessRightProcessor");
		req.setBankName(sessionId);
		req.setBankID(keyIndex);
		// The password must not be null; its default-charset bytes are hashed with SHA1 and
		// Base64-encoded, that text's bytes are sent as the key hash, and the same text is cached,
		// so later requests send an identical value.
		String authCode = Base64.encode(NetSignAgentUtil.digest(password.getBytes(), "SHA1"));
		req.setKeyHash(authCode.getBytes());
		
		NSMessage res = sendMsg(req);
		if(res == null) {
			logString("getPrivateKeyAccessRight{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("getPrivateKeyAccessRight{returnCode:" + returnCode + "}");
		// Any result other than 1 throws, so callers see either true or an exception.
		if(returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
		if(returnCode == 1) {
			//keyIndex 和 authCode 缓存一个map里
			authCodeMap.put(keyIndex, authCode);
			return true;
		}
		else return false;
	}

	//8
	public void releasePrivateKeyAccessRight(String sessionId, String keyIndex)
			throws NetSignAgentException {
		//直接从map移除
		authCodeMap.remove(keyIndex);
	}

	//9
	public PublicKey exportSignPublicKeyRsa(String sessionId, String keyIndex)
			throws NetSignAgentException {
		// Export calls differ only in the usage and key type they pass; exportPublicKey shows how
		// they are sent.
		return exportPublicKey(sessionId, keyIndex, USAGE_SIGN, KEY_TYPE_RSA, "exportSignPublicKeyRsa");
	}

	//10
	public PublicKey exportEncPublicKeyRsa(String sessionId, String keyIndex)
			throws NetSignAgentException {
		return exportPublicKey(sessionId, keyIndex, USAGE_ENC, KEY_TYPE_RSA, "exportEncPublicKeyRsa");
	}

	//11
	public KeyPair generateKeyPairRsa(String sessionId, int length)
			throws NetSignAgentException {
		// Made by CryptoUtil with the given length; the server is not involved.
		if(local) return generateKeyPair(sessionId, KEY_TYPE_RSA, length);
		else return null;
	}

	//12
	public byte[] generateKeyWithIPKRsa(String sessionId, String keyIndex,
			int length, String newKeyIndex) throws NetSignAgentException {
		paramEmpty(sessionId, "sessionId");
		paramEmpty(keyIndex, "keyIndex");
		paramInvalid(length <= 0);
		paramEmpty(newKeyIndex, "newKeyIndex");
		// keyIndex is a String, so this resolves to the overload that sends it in the enc-cert-DN
		// field; element 0 is returned to the caller and element 1, the reply's enc-key bytes, is
		// cached under newKeyIndex so encrypt and decrypt can find it.
		byte[][] ret = generateRandom(sessionId, length, keyIndex, newKeyIndex, "generateKeyWithIPKRsa");
		byte[] random = ret[0];
		// Storing under an index already in the map replaces the earlier key bytes.
		sessionKeyMap.put(newKeyIndex, ret[1]);
		return random;
	}

	//13
	public byte[] generateKeyWithEPKRsa(String sessionId, PublicKey publicKey,
			int length, String newKeyIndex) throws NetSignAgentException {
		paramEmpty(sessionId, "sessionId");
		paramInvalid(length <= 0);
		paramEmpty(publicKey, "publicKey");
		paramEmpty(newKeyIndex, "newKeyIndex");
		// publicKey selects the PublicKey overload, which puts the key in the request and leaves
		// the cert-id field unset; the result is then split as in generateKeyWithIPKRsa.
		byte[][] ret = generateRandom(sessionId, length, publicKey, newKeyIndex, "generateKeyWithEPKRsa");
		byte[] random = ret[0];
		sessionKeyMap.put(newKeyIndex, ret[1]);
		return random;
	}

	//14
	public boolean importKeyWithISKRsa(String sessionId, String decKeyIndex,
			byte[] keyCrypto, String newKeyIndex) throws NetSignAgentException {
		// Sends the encrypted key with decKeyIndex as the cert id and no KEK label; the auth code
		// cached for decKeyIndex, if any, is attached.
		byte[] ret = importKey(sessionId, keyCrypto, decKeyIndex, null, null, newKeyIndex, "importKeyWithISKRsa");
		// The helper throws on any failure code, so null here means the server reported success
		// but returned no key bytes; then nothing is cached.
		if(ret == null) return false;
		sessionKeyMap.put(newKeyIndex, ret);
		return true;
	}

	//15
	public byte[] exchangeDigitEnvelopeBaseOnRsa(String sessionId,
			String decKeyIndex, PublicKey encKey, byte[] keyCrypto)
			throws NetSignAgentException {
		return null;
	}

	//16
	public PublicKey exportSignPublicKeyEcc(String sessionId, String keyIndex)
			throws NetSignAgentException {
		return exportPublicKey(sessionId, keyIndex, USAGE_SIGN, KEY_TYPE_SM2, "exportSignPublicKeyEcc");
	}

	//17
	public PublicKey exportEncPublicKeyEcc(String sessionId, String keyIndex)
			throws NetSignAgentException {
		return exportPublicKey(sessionId, keyIndex, USAGE_ENC, KEY_TYPE_SM2, "exportEncPublicKeyEcc");
	}

	//18
	public KeyPair generateKeyPairEcc(String sessionId, String alg, int length)
			throws NetSignAgentException {
		// alg is not used: the pair type is fixed to SM2 and built locally with the given length.
		return generateKeyPair(sessionId, KEY_TYPE_SM2, length);
	}

	//19
	public byte[] generateKeyWithIPKEcc(String sessionId, String keyIndex,
			int length, String newKeyIndex) throws NetSignAgentException {
		paramInvalid(length <= 0);
		paramEmpty(sessionId, "sessionId");
		paramEmpty(keyIndex, "keyIndex");
		paramEmpty(newKeyIndex, "newKeyIndex");
		// Same flow as generateKeyWithIPKRsa, logged under its own name.
		byte[][] ret = generateRandom(sessionId, length, keyIndex, newKeyIndex, "generateKeyWithIPKEcc");
		byte[] random = ret[0];
		sessionKeyMap.put(newKeyIndex, ret[1]);
		return random;
	}

	//20
	public byte[] generateKeyWithEPKEcc(String sessionId, int length,
			String alg, PublicKey pubKey, String newKeyIndex)
			throws NetSignAgentException {
		paramInvalid(length <= 0);
		paramEmpty(sessionId, "sessionId");
		paramEmpty(pubKey, "publicKey");
		paramEmpty(newKeyIndex, "newKeyIndex");
		// Same flow as generateKeyWithEPKRsa: the public key is sent and the returned key bytes
		// are cached under newKeyIndex.
		byte[][] ret = generateRandom(sessionId, length, pubKey, newKeyIndex, "generateKeyWithEPKEcc");
		byte[] random = ret[0];
		sessionKeyMap.put(newKeyIndex, ret[1]);
		return random;
	}

	//21
	public boolean importKeyWithISKEcc(String sessionId, String keyIndex,
			byte[] keyCrypto, String newKeyIndex) throws NetSignAgentException {
		byte[] ret = importKey(sessionId, keyCrypto, keyIndex, null, null, newKeyIndex, "importKeyWithISKEcc");
		if(ret == null) return false;
		sessionKeyMap.put(newKeyIndex, ret);
		return true;
	}

	//22
	public byte[] exchangeDigitEnvelopeBaseOnEcc(String sessionId,
			String decKeyIndex, String alg, PublicKey pubKey, byte[] keyCrypto)
			throws NetSignAgentException {
		return null;
	}

	//23
	public byte[] generateKeyWithKEK(String sessionId, int length,
			String symmAlg, String kekIndex) throws NetSignAgentException {
		paramInvalid(length <= 0);
		paramEmpty(sessionId, "sessionId");
		paramEmpty(symmAlg, "symmAlg");
		paramEmpty(kekIndex, "kekIndex");
		// Calls the full overload directly, so kekIndex and symmAlg become the label string in the
		// symmetric-alg field, e.g. kekIndex "k1" with symmAlg "SM4" gives "k1:SM4".
		byte[][] ret = generateRandom(sessionId, length, null, null, null, null, kekIndex, symmAlg, "generateKeyWithKEK");
		// Only element 0 is returned; the key slot is not stored, so this call caches nothing
		// under any index.
		byte[] random = ret[0];
		return random;
	}

	//24
	public boolean importKeyWithKEK(String sessionId, String alg,
			String kekIndex, byte[] keyCrypto, String newKeyIndex)
			throws NetSignAgentException {
		// No cert id is sent, so getAuthCode(null) supplies the key hash; kekIndex and alg become
		// the "label:alg" string, and a null alg gives "label:".
		byte[] ret = importKey(sessionId, keyCrypto, null, kekIndex, alg, newKeyIndex, "importKeyWithKEK");
		if(ret == null) return false;
		sessionKeyMap.put(newKeyIndex, ret);
		return true;
	}

	//25
	public boolean importKey(String sessionId, byte[] key, String newKeyIndex)
			throws NetSignAgentException {
		// Sends the key itself as plain text under newKeyIndex; unlike the other imports it caches
		// nothing locally, and its log lines carry the importKeyWithKEK label.
		return importKey(sessionId, key, newKeyIndex, "importKeyWithKEK");
	}

	//26
	public boolean destroyKey(String sessionId, String keyIndex)
			throws NetSignAgentException {
		// Only the local cache entry is removed; no request reaches the server and the result is
		// true even for an unknown index.
		sessionKeyMap.remove(keyIndex);
		return true;
	}

	//------------------------------------------------------------------------------
	
	//27
	public byte[] externalPublicKeyOperationRsa(String sessionId,
			PublicKey pubKey, byte[] data) throws NetSignAgentException {
		paramEmpty(sessionId, "sessionId");
		paramEmpty(pubKey, "public key");
		// Unlike publicKeyOperation, the caller's public key object travels in the request, no key
		// index or usage is set, and data is not checked here.
		NSMessage req = NetSignAgentUtil.createMessage("SDFPublicKeyOperationProcessor");
		req.setBankName(sessionId);
		req.setPlainText(data);
		req.setPublicKey(pubKey);
		
		NSMessage res = sendMsg(req);
		if(res == null) {
			logString("externalPublicKeyOperationRsa{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("externalPublicKeyOperationRsa{returnCode:" + returnCode + "}");
		if(returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
		return res.getCryptoText();
	}

	//28
	public byte[] externalPrivateKeyOperationRsa(String sessionId,
			PrivateKey priKey, byte[] data) throws NetSignAgentException {
		// The encoded private key is sent as plain text with no key index, under USAGE_BOTH.
		return privateKeyOperation(sessionId, priKey, null, data, USAGE_BOTH, "externalPrivateKeyOperationRsa");
	}

	//29
	public byte[] internalPublicKeyOperationRsa(String sessionId,
			String keyIndex, byte[] data) throws NetSignAgentException {
		// Differs from internalPublicKeyEncrypt only in the usage sent, USAGE_SIGN here.
		return publicKeyOperation(sessionId, keyIndex, data, USAGE_SIGN, "internalPublicKeyOperationRsa");
	}

	//30
	public byte[] internalPrivateKeyOperationRsa(String sessionId,
			String keyIndex, byte[] data) throws NetSignAgentException {
		// Relies on an auth code cached by getPrivateKeyAccessRight for keyIndex; without one the
		// key hash is sent as null.
		return privateKeyOperation(sessionId, null, keyIndex, data, USAGE_SIGN, "internalPrivateKeyOperationRsa");
	}

	//31
	public byte[] internalPublicKeyEncrypt(String sessionId, String keyIndex,
			byte[] data) throws NetSignAgentException {
		return publicKeyOperation(sessionId, keyIndex, data, USAGE_ENC, "internalPublicKeyEncrypt");
	}

	//32
	public byte[] internalPrivateKeyDecrypt(String sessionId, String keyIndex,
			byte[] data) throws NetSignAgentException {
		return privateKeyOperation(sessionId, null, keyIndex, data, USAGE_ENC, "internalPrivateKeyDecrypt");
	}

	//33
	public byte[] externalSignEcc(String sessionId, String alg,
			PrivateKey priKey, byte[] plain) throws NetSignAgentException {
		// plain is sent unchanged as the hash value, so callers pass a digest, such as one from
		// makeDigest; alg is forwarded as the signing type.
		return rawSignHash(sessionId, null, priKey, plain, alg, "externalSignEcc");
	}
	
	//34
	public boolean externalVerifyEcc(String sessionId, String alg,
			PublicKey pubKey, byte[] digest, byte[] signed)
			throws NetSignAgentException {
		// alg is not sent; rawVerify returns true or throws.
		return rawVerify(sessionId, pubKey, null, digest, signed, "externalVerifyEcc");
	}

	//35
	public byte[] internalSignEcc(String sessionId, String keyIndex, byte[] plain)
			throws NetSignAgentException {
		// The signing type is fixed to SM2, and the auth code cached for keyIndex goes with the
		// request.
		return rawSignHash(sessionId, keyIndex, null, plain, KEY_TYPE_SM2, "internalSignEcc");
	}

	//36
	public boolean internalVerifyEcc(String sessionId, String keyIndex,
			byte[] digest, byte[] signed) throws NetSignAgentException {
		return rawVerify(sessionId, null, keyIndex, digest, signed, "internalVerifyEcc");
	}

	//37
	public byte[] externalEncryptEcc(String sessionId, String alg,
			PublicKey pubKey, byte[] plain) throws NetSignAgentException {
		// The caller's public key is sent and no cert id is set; alg travels as the sign-cert
		// type.
		return asymEncrypt(sessionId, alg, pubKey, null, plain, "externalEncryptEcc");
	}

	//38
	public byte[] externalDecryptEcc(String sessionId, String alg,
			PrivateKey priKey, byte[] crypto) throws NetSignAgentException {
		return null;
	}

	//39
	public byte[] internalEncryptEcc(String sessionId, String alg,
			String keyCertId, byte[] plain) throws NetSignAgentException {
		// keyCertId goes in the enc-cert-DN field and no public key is set.
		return asymEncrypt(sessionId, alg, null, keyCertId, plain, "internalEncryptEcc");
	}

	//40
	public byte[] internalDecryptEcc(String sessionId, String alg,
			String keyCertId, byte[] crypto) throws NetSignAgentException {
		paramEmpty(sessionId, "sessionId");
		paramEmpty(keyCertId, "keyIndex");
		paramEmpty(crypto, "crypto");
		// alg is not sent; the auth code cached for keyCertId is attached as the key hash, and the
		// decrypted bytes come back as the reply's plain text.
		NSMessage req = NetSignAgentUtil.createMessage("SDFAsymDecryptProcessor");
		req.setBankName(sessionId);
		req.setCryptoText(crypto);
		req.setEncCertDN(keyCertId);
		req.setKeyHash(getAuthCode(keyCertId));
		
		NSMessage res = sendMsg(req);
		if(res == null) {
			logString("internalDecryptEcc{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("internalDecryptEcc{returnCode:" + returnCode + "}");
		if(returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
		return res.getPlainText();
	}

	//41
	public byte[] encrypt(String sessionId, String keyIndex, String alg,
			byte[] iv, byte[] plain) throws NetSignAgentException {
		paramEmpty(sessionId, "sessionId");
		paramEmpty(keyIndex, "keyIndex");
		paramEmpty(plain, "plain");
		NSMessage req = NetSignAgentUtil.createMessage("SDFSymmEncryptProcessor");
		req.setBankName(sessionId);
		req.setPlainText(plain);
		req.setEncCertDN(keyIndex);
		req.setSymmetricalAlg(alg);
		// The IV travels in the key-hash field, the same field private-key requests use for the
		// auth code.
		req.setKeyHash(iv);
		
		// Sends the key bytes cached for keyIndex by a generate or import call; if none was
		// cached, the field is null and the request is still sent.
		req.setEncKey((byte[])sessionKeyMap.get(keyIndex));
		
		NSMessage res = sendMsg(req);
		if(res == null) {
			logString("encrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("encrypt{returnCode:" + returnCode + "}");
		if(returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
		return res.getCryptoText();
	}

	//42
	public byte[] decrypt(String sessionId, String keyIndex, String alg,
			byte[] iv, byte[] crypto) throws NetSignAgentException {
		paramEmpty(sessionId, "sessionId");
		paramEmpty(keyIndex, "keyIndex");
		paramEmpty(crypto, "plain");
		NSMessage req = NetSignAgentUtil.createMessage("SDFSymmDecryptProcessor");
		req.setBankName(sessionId);
		req.setCryptoText(crypto);
		req.setEncCertDN(keyIndex);
		req.setSymmetricalAlg(alg);
		req.setKeyHash(iv);
		
		// Same lookup as encrypt, so decrypting needs the same index under which the key bytes
		// were cached.
		req.setEncKey((byte[])sessionKeyMap.get(keyIndex));
		
		NSMessage res = sendMsg(req);
		if(res == null) {
			logString("decrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("decrypt{returnCode:" + returnCode + "}");
		if(returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
		return res.getPlainText();
	}

	//43
	public byte[] calculateMac(String sessionId, String keyCertId, String alg,
			byte[] iv, byte[] data) throws NetSignAgentException {
		//unsupport
		return null;
	}

	//44
	public byte[] makeDigest(String sessionId, byte[] plain, String alg,
			PublicKey pubKey, String certId, byte[] puid, boolean withZ)
			throws NetSignAgentException {
		// Without Z, the digest is computed locally with the named algorithm, and any failure
		// becomes error -1111 carrying the cause's message.
		if(!withZ) {
			try {
				byte[] digest = OSCCAMessageDigest.localDigest(plain, alg);
				return digest;
			} catch (Exception e) {
				throw new NetSignAgentException(-1111, e.getMessage());
			}
		} else {
			// With Z, a missing public key is fetched from the server as the signing key at
			// certId, one extra request; alg plays no part on this branch.
			if(pubKey == null) pubKey = exportSignPublicKeyEcc(sessionId, certId);
			return SM3DigestWithId(plain, pubKey, puid);
		}
	}

	//45
	public void hashInit(String sessionId, String alg, PublicKey pubKey,
			byte[] pucId, byte[] plain) throws NetSignAgentException {
	}

	//46
	public byte[] hashUpdate(String sessionId, byte[] plain)
			throws NetSignAgentException {
		return null;
	}

	//47
	public byte[] hashFinal(String sessionId) throws NetSignAgentException {
		return null;
	}

	//48
	public boolean createFile(String sessionId, String name)
			throws NetSignAgentException {
		// Create sends "1;0;0"; the reply body is ignored and true is returned because failures
		// throw.
		fileOperation(sessionId, name, C, null, 0, 0, "createFile");
		return true;
	}

	//49
	public byte[] readFile(String sessionId, String name, int offset, int len) throws NetSignAgentException{
		// Reading 32 bytes at offset 16 sends "2;16;32" and returns the reply's plain text.
		return fileOperation(sessionId, name, R, null, offset, len, "readFile");
	}

	//50
	public boolean writeFile(String sessionId, String name, int offset, int len, byte[] msg)
			throws NetSignAgentException {
		// msg goes as plain text, and len is sent as given, not taken from msg.length.
		fileOperation(sessionId, name, U, msg, offset, len, "writeFile");
		return true;
	}

	//51
	public boolean deleteFile(String sessionId, String name) throws NetSignAgentException{
		// Delete sends "4;0;0"; like create, it returns true because failures throw.
		fileOperation(sessionId, name, D, null, 0, 0, "deleteFile");
		return true;
	}

	//-----------------------------------------------------------------------------------------
	
	
	private byte[] fileOperation(String sessionId, String name, int op, byte[] msg, int offset, int len, String method) throws NetSignAgentException {
		paramEmpty(sessionId, "sessionId");
		paramEmpty(name, "fileName");
		NSMessage req = NetSignAgentUtil.createMessage("SDFFileOperationProcessor");
		req.setBankName(sessionId);
		req.setBankID(name);
		req.setPlainText(msg);
		// Packs the operation code, offset and length into one digest-alg string, e.g. an update
		// of 8 bytes at offset 0 gives "3;0;8".
		req.setDigestAlg(op + ";" + offset + ";" + len);
		
		NSMessage res = sendMsg(req);
		if(res == null) {
			logString(method + " {connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(method + " {returnCode:" + returnCode + "}");
		if(returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
		return res.getPlainText();
	}
	
	/**
	 * Callers set either publicKey or keyCertId and pass the other as null; alg goes in the
	 * sign-cert-type field and the ciphertext is the reply's crypto text.
	 */
	private byte[] asymEncrypt(String sessionId, String alg, PublicKey publicKey, String keyCertId, byte[] plain, String method) throws NetSignAgentException {
		paramEmpty(sessionId, "sessionId");
		paramEmpty(plain, "plain");
		NSMessage req = NetSignAgentUtil.createMessage("SDFAsymEncryptProcessor");
		req.setBankName(sessionId);
		req.setPlainText(plain);
		req.setEncCertDN(keyCertId);
		req.setPublicKey(publicKey);
		req.setSignCertType(alg);
		
		NSMessage res = sendMsg(req);
		if(res == null) {
			logString(method + " {connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(method + " {returnCode:" + returnCode + "}");
		if(returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
		return res.getCryptoText();
	}
	
	/**
	 * Signs an already computed digest on the server with either an internal key by keyCertId,
	 * plus its cached auth code, or an external key whose encoded bytes go as plain text; the
	 * signature is the reply's crypto text, and digest is not checked here.
	 */
	private byte[] rawSignHash(String sessionId, String keyCertId, PrivateKey privateKey, byte[] digest, String alg, String method) throws NetSignAgentException {
		paramEmpty(sessionId, "sessionId");
		NSMessage req = NetSignAgentUtil.createMessage("SDFRawSignHashProcessor");
		req.setBankName(sessionId);
		req.setHashValue(digest);
		req.setSignCertDN(keyCertId);
		req.setKeyHash(getAuthCode(keyCertId));
		if(privateKey != null) req.setPlainText(privateKey.getEncoded());
		req.setSignCertType(alg);
		
		NSMessage res = sendMsg(req);
		if(res == null) {
			logString(method + " {connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(method + " {returnCode:" + returnCode + "}");
		if(returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
		return res.getCryptoText();
	}
	
	/**
	 * Any exception from CryptoUtil becomes a NetSignAgentException whose message carries the
	 * session id.
	 */
	private KeyPair generateKeyPair(String sessionId, String alg, int length) throws NetSignAgentException {
		try {
			return CryptoUtil.generateKeyPair(alg, length);
		} catch (Exception e) {
			throw new NetSignAgentException(sessionId + " generate RSA keypair failed");
		}
	}
	
	/**
	 * Serves external keys (encoded private key as plain text, no index) and internal ones (index
	 * in bank-id plus its cached auth code); data goes as crypto text and the result comes back as
	 * plain text.
	 */
	private byte[] privateKeyOperation(String sessionId, PrivateKey privateKey, String keyCertId, byte[] data, String keyUsage, String method) throws NetSignAgentException {
		paramEmpty(sessionId, "sessionId");
		paramEmpty(data, "data");
		
		NSMessage req = NetSignAgentUtil.createMessage("SDFPrivateKeyOperationProcessor");
		req.setBankName(sessionId);
		if(privateKey != null) req.setPlainText(privateKey.getEncoded());
		req.setCryptoText(data);
		req.setBankID(keyCertId);
		req.setDigestAlg(keyUsage);
		req.setKeyHash(getAuthCode(keyCertId));
		
		NSMessage res = sendMsg(req);
		if(res == null) {
			logString(method + " {connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(method + " {returnCode:" + returnCode + "}");
		if(returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
		return res.getPlainText();
	}
	
	/**
	 * Internal public-key operation by index; usage is sent in digest-alg and the result is the
	 * reply's crypto text.
	 */
	private byte[] publicKeyOperation(String sessionId, String keyIndex, byte[] data, String usage, String method) throws NetSignAgentException {
		paramEmpty(sessionId, "sessionId");
		paramEmpty(keyIndex, "keyIndex");
		paramEmpty(data, "data");
		NSMessage req = NetSignAgentUtil.createMessage("SDFPublicKeyOperationProcessor");
		req.setBankName(sessionId);
		req.setPlainText(data);
		req.setBankID(keyIndex);
		req.setDigestAlg(usage);
		
		NSMessage res = sendMsg(req);
		if(res == null) {
			logString(method + " {connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(method + " {returnCode:" + returnCode + "}");
		if(returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
		return res.getCryptoText();
	}
	
	/**
	 * Result 1 means the signature was accepted; any other result throws, so callers get true or
	 * an exception.
	 */
	private boolean rawVerify(String sessionId, PublicKey publicKey, String keyCertId, byte[] digest, byte[] signed, String method) throws NetSignAgentException {
		paramEmpty(sessionId, "sessionId");
		paramEmpty(digest, "digest");
		paramEmpty(signed, "signed");
		NSMessage req = NetSignAgentUtil.createMessage("SDFRawVerifyHashProcessor");
		req.setBankName(sessionId);
		req.setPlainText(digest);
		req.setCryptoText(signed);
		req.setSignCertDN(keyCertId);
		req.setPublicKey(publicKey);
		
		NSMessage res = sendMsg(req);
		if(res == null) {
			logString(method + " {connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(method + " {returnCode:" + returnCode + "}");
		if(returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
		if(returnCode == 1) return true;
		else return false;
	}
	
	/**
	 * Imports a plain key under newKeyIndex and returns true on result 1; it attaches no auth code
	 * and caches nothing.
	 */
	private boolean importKey(String sessionId, byte[] key, String newKeyIndex, String method) throws NetSignAgentException {
		NSMessage req = NetSignAgentUtil.createMessage("SDFImportKeyProcessor");
		req.setBankName(sessionId);
		req.setPlainText(key);
		req.setBankID(newKeyIndex);
		NSMessage res = sendMsg(req);
		if(res == null) {
			logString(method + " {connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(method + " {returnCode:" + returnCode + "}");
		if(returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
		if(returnCode == 1) return true;
		else return false;
	}
	
	/**
	 * Shared by all encrypted-key imports: certId names the decrypting key and picks the cached
	 * auth code, kekIndex with symmAlg set the label only when kekIndex is non-null, and the
	 * reply's enc-key bytes are returned for the caller to cache.
	 */
	private byte[] importKey(String sessionId, byte[] crypto, String certId, String kekIndex, String symmAlg, String newKeyIndex, String method) throws NetSignAgentException {
		NSMessage req = NetSignAgentUtil.createMessage("SDFImportKeyProcessor");
		req.setBankName(sessionId);
		req.setCryptoText(crypto);
		req.setEncCertDN(certId);
		setLabelAlg2SymmAlg(req, kekIndex, symmAlg);
		req.setBankID(newKeyIndex);
		req.setKeyHash(getAuthCode(certId));
		NSMessage res = sendMsg(req);
		if(res == null) {
			logString(method + " {connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(method + " {returnCode:" + returnCode + "}");
		if(returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
		if(returnCode == 1) return res.getEncKey();
		else return null;
	}
	
	/**
	 * sessionId is not checked here; usage goes in digest-alg, key type in symmetric-alg, and the
	 * key comes back as a PublicKey in the reply.
	 */
	private PublicKey exportPublicKey(String sessionId, String keyIndex, String usage, String type, String method) throws NetSignAgentException {
		paramEmpty(keyIndex, "PublicKeyIndex");
		NSMessage req = NetSignAgentUtil.createMessage("SDFExportPublicKeyProcessor");
		req.setBankName(sessionId);
		req.setBankID(keyIndex);
		req.setDigestAlg(usage);
		req.setSymmetricalAlg(type);
		
		NSMessage res = sendMsg(req);
		if(res == null) {
			logString(method + " {connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(method + " {returnCode:" + returnCode + "}");
		if(returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
		PublicKey pubKey = res.getPublicKey();
		return pubKey;
	}
	
	/**
	 * Overload for external-key generation: the public key is set, while cert id, label and
	 * algorithm stay null.
	 */
	private byte[][] generateRandom(String sessionId, int length, PublicKey publicKey, String newKeyIndex, String method) throws NetSignAgentException {
		return generateRandom(sessionId, length, null, newKeyIndex, publicKey, null, null, null, method);
	}
	
	/**
	 * Overload for internal-key generation: keyIndex is sent as the cert id.
	 */
	private byte[][] generateRandom(String sessionId, int length, String keyIndex, String newKeyIndex, String method) throws NetSignAgentException {
		return generateRandom(sessionId, length, null, newKeyIndex, null, keyIndex, null, null, method);
	}
	
	/**
	 * Overload for plain random bytes: only the random algorithm and length are set.
	 */
	private byte[][] generateRandom(String sessionId, int length, String randomAlg, String method) throws NetSignAgentException {
		return generateRandom(sessionId, length, randomAlg, null, null, null, null, null, method);
	}
	
	/**
	 * Every generation path ends here; each null argument leaves its field null or unset, and the
	 * result is a two-element array of the reply's crypto text and enc-key bytes.
	 */
	private byte[][] generateRandom(String sessionId, int length, String randomAlg, String newKeyIndex, PublicKey publicKey, String certId, String label, String encAlg, String method) throws NetSignAgentException {
		NSMessage req = NetSignAgentUtil.createMessage("SDFGenerateRandomProcessor");
		req.setBankName(sessionId);
		// The random algorithm travels in the sign-cert-DN field.
		req.setSignCertDN(randomAlg);
		setLength2DigestAlg(req, length);
		req.setBankID(newKeyIndex);
		req.setPublicKey(publicKey);
		req.setEncCertDN(certId);
		setLabelAlg2SymmAlg(req, label, encAlg);
		
		NSMessage res = sendMsg(req);
		if(res == null) {
			logString(method + " {connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(method + " {returnCode:" + returnCode + "}");
		if(returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
		return new byte[][]{res.getCryptoText(), res.getEncKey()};
	}
	
	/**
	 * One processor opens and closes: a null id asks for a new session, a given id names one to
	 * close, and log lines say openSession in both cases. The new id is the reply's plain text
	 * decoded with the default charset, or null if the reply has none.
	 */
	private String session(String sessionId) throws NetSignAgentException {
		NSMessage req = NetSignAgentUtil.createMessage("SDFSessionProcessor");
		req.setBankName(sessionId);
		NSMessage res = sendMsg(req);
		if(res == null) {
			logString("openSession{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("openSession{returnCode:" + returnCode + "}");
		if(returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
		byte[] ret = res.getPlainText();
		if(ret != null) return new String(ret);
		else return null;
	}
	
	/**
	 * A length of 0 or below leaves digest-alg unset; 16 becomes "16".
	 */
	private static void setLength2DigestAlg(NSMessage req, int length) {
		if(length > 0) req.setDigestAlg(length + "");
	}
	
	/**
	 * With no label the field is left alone; a label with a null alg gives "label:", e.g. "k1" and
	 * null become "k1:".
	 */
	private static void setLabelAlg2SymmAlg(NSMessage req, String label, String encAlg) {
		if(label != null) {
			if(encAlg == null) encAlg = "";
			req.setSymmetricalAlg(label+":"+encAlg);
		}
	}
	
	/**
	 * Returns the bytes of the cached Base64 text for the index, or null when no access right was
	 * obtained or it was released.
	 */
	private byte[] getAuthCode(String keyCertId) {
		String ac = (String)authCodeMap.get(keyCertId);
		if(ac == null) return null;
		else return ac.getBytes();
	}
	
	/**
	 * Takes the two coordinate arrays from extractXY and hashes them with the user id and the
	 * message through SM3Digest; a null id falls back to NetSignAgentUtil.DEFAULT_PUID.
	 */
	private byte[] SM3DigestWithId(byte[] plain, PublicKey publicKey, byte[] puid) {
		byte[][] xy = OSCCAMessageDigest.extractXY(publicKey);
		if(puid == null) puid = NetSignAgentUtil.DEFAULT_PUID;
		byte x[] = xy[0];
		byte y[] = xy[1];
		return OSCCAMessageDigest.SM3Digest(puid, x, y, plain);
	}

}
