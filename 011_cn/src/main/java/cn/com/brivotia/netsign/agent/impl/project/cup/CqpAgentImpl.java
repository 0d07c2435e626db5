/*
 * Signs, encrypts, decrypts and verifies the CUPCQP JSON messages and the byte- or map-based
 * envelopes, using a SignAgentImpl, an EncryptionAgentImpl and a DigestAgentImpl handed in by the
 * caller. On the JSON paths the message is parsed and signed over the string that
 * PBCAgent2GUtil.getCUPCQSignString builds from the whole object, and only then are selected
 * fields replaced by ciphertext plus a wrapped symmetricKey. The reverse paths restore the
 * plaintext fields first and verify afterwards, so both ends work on the same plaintext view. The
 * Core methods send the field subset to the server through sendMsg and merge the returned JSON
 * back, while the older pair encrypts each field with PBCAgent2GUtil.symmEncryptLocal under a
 * DESede key. Static settings in CUPCQPType and CupCqpParam choose the algorithms, the key
 * encoding and the SM2 cipher layout.
 */
package cn.com.brivotia.netsign.agent.impl.project.cup;

import cn.com.brivotia.netsign.agent.CUPCQPType;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.DigestAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EncryptionAgentImpl;
import cn.com.brivotia.netsign.agent.impl.SignAgentImpl;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.agent.service.CupCqpParam;
import cn.com.brivotia.netsign.agent.util.PBCAgent2GUtil;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.util.ConvertSM2Cipher;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.NSRandom;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueString;
import cn.com.brivotia.netsign.util.KeyUtils;

import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Instance fields are set only in the constructor, so each call depends only on its arguments, the
 * injected agents and the static CUPCQPType and CupCqpParam settings.
 */
public class CqpAgentImpl extends AgentBasic {
	/**
	 * Used only by bcpRawSign and bcpRawVerify in this class.
	 */
	private DigestAgentImpl digestAgent;
	private SignAgentImpl signAgent;
	private EncryptionAgentImpl encryptionAgent;
	private byte[] pwd;

	/**
	 * cm is passed to AgentBasic. The agents are stored as given, so a null agent shows up only as
	 * a NullPointerException when a method that needs that agent runs.
	 */
	public CqpAgentImpl(CommunicatorManager cm, byte[] pwd, SignAgentImpl signAgent,
			EncryptionAgentImpl encryptionAgent, DigestAgentImpl digestAgent) {
		super(cm);
		this.signAgent = signAgent;
		this.encryptionAgent = encryptionAgent;
		this.digestAgent = digestAgent;
		this.pwd = pwd;
	}

	/**
	 * Older JSON flow: it signs the plaintext fields, then encrypts the identity fields with a
	 * fresh DESede key that is wrapped for encryptCertID. Sending "NoSign" as signCertID skips
	 * signing. If no identity field is present, nothing is encrypted.
	 */
	@SuppressWarnings("unchecked")
	public String CUPCQPEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID)
			throws NetSignAgentException {
		if (isEmpty(jsonMessage))
			throw new NetSignAgentException(-1026, "param invalid");
		JsonObject jsonObject = null;
		// The charset is fixed to UTF-8 here, while the Core methods take it from the caller.
		JsonParser jsonParser = new JsonParser("utf-8");

		try {
			// A parse exception becomes -1060, and a null parse result becomes -1062.
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetSignAgentException(-1060, "attached2Detached json failed");
		}

		if (null == jsonObject)
			throw new NetSignAgentException(-1062, "json attached2Detached empty");
		// This flag becomes true only when cardNo, mobile, realNm and certifId are all non-empty.
		// It decides both the encryption below and the "miss data" check.
		boolean encrypt = false;

		// JSONOBJ取出cardNo、mobile、realNm、certifId、accType、certType
		String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
		String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
		String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
		String certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
		String accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");
		String certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");

		if ((PBCAgent2GUtil.notEmpty(cardNo)) && (PBCAgent2GUtil.notEmpty(mobile))
				&& (PBCAgent2GUtil.notEmpty(realNm)) && (PBCAgent2GUtil.notEmpty(certifId))) {
			// The defaults are written into the JSON before the sign string is built, so the
			// signature covers the "01" values the receiver will see.
			String defaultTypeValue = "01";

			if (!PBCAgent2GUtil.notEmpty(accType)) {
				accType = defaultTypeValue;
				PBCAgent2GUtil.putStringToJson(jsonObject, "accType", accType);
			}

			if (!PBCAgent2GUtil.notEmpty(certType)) {
				certType = defaultTypeValue;
				PBCAgent2GUtil.putStringToJson(jsonObject, "certType", certType);
			}

			encrypt = true;
			// encryptCertID is required only when encryption will actually happen. A signed-only
			// message may leave it empty.
			if (isEmpty(encryptCertID))
				throw new NetSignAgentException(-1026,
						"param encryptCertID is null.");
		}
		// Only the exact string "NoSign" skips signing. Any other value, null included, is passed
		// to rawSign as the certificate ID.
		if (!("NoSign".equals(signCertID))) {
			// Signing requires appId, indUsrId, nonceStr, timestamp and chnl to be non-empty. The
			// first empty one raises -1061.
			String appId = PBCAgent2GUtil.getValueByKey(jsonObject, "appId");

			if (isEmpty(appId)) {
				throw new NetSignAgentException(-1061, "appId empty");
			}

			String indUsrId = PBCAgent2GUtil.getValueByKey(jsonObject, "indUsrId");

			if (isEmpty(indUsrId)) {
				throw new NetSignAgentException(-1061, "indUsrId empty");
			}
			String nonceStr = PBCAgent2GUtil.getValueByKey(jsonObject, "nonceStr");

			if (isEmpty(nonceStr)) {
				throw new NetSignAgentException(-1061, "nonceStr empty");
			}

			String timestamp = PBCAgent2GUtil.getValueByKey(jsonObject, "timestamp");

			if (isEmpty(timestamp)) {
				throw new NetSignAgentException(-1061, "timestamp empty");
			}

			String chn1 = PBCAgent2GUtil.getValueByKey(jsonObject, "chnl");

			if (isEmpty(chn1)) {
				throw new NetSignAgentException(-1061, "chn1 empty");
			}

			String signature = null;
			// The sign string is taken before encryption, so the signature is over plaintext
			// values. The decrypt side rebuilds it only after decrypting.
			String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
			byte[] signed = new byte[0];
			try {
				// UTF-8 is a charset every Java runtime must support, so this catch is not reached
				// in practice.
				signed = signString.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
			}

			signature = this.signAgent.rawSign(signed, signCertID, "SHA256");

			if (!PBCAgent2GUtil.notEmpty(signature))
				throw new NetSignAgentException(-1100, "signed empty");
			// Encryption runs after this step and touches only the six identity fields, so the
			// signature value stays as written.
			PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
		}

		if (encrypt) {
			// 24-byte two-key triple DES key: K1 | K2 | K1
			byte[] key = new byte[24];
			byte[] keys = new byte[16];
			new NSRandom().nextBytes(keys);
			System.arraycopy(keys, 0, key, 0, 16);
			System.arraycopy(keys, 0, key, 16, 8);

			// The wrapped key goes out in Base64 as symmetricKey, and CUPCQPDecryptAndVerify
			// unwraps it in the same "/ECB/PKCS1Padding" mode.
			byte[] enced = this.encryptionAgent.asymmEncrypt(key, "/ECB/PKCS1Padding", encryptCertID);

			if (null == enced) {
				throw new NetSignAgentException(-1080, "encrypt result empty");
			}
			PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey", Base64.encode(enced));

			// The map holds the plaintext values read above, including any defaulted accType and
			// certType. Iteration order does not matter because each ciphertext overwrites its own
			// key.
			HashMap map = new HashMap();

			map.put("cardNo", cardNo);
			map.put("mobile", mobile);
			map.put("realNm", realNm);
			map.put("certifId", certifId);
			map.put("accType", accType);
			map.put("certType", certType);

			Iterator it = map.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();

				String keyTem = (String) entry.getKey();
				String valueTem = (String) entry.getValue();
				String Tem = PBCAgent2GUtil.symmEncryptLocal(valueTem, key, "DESEde", "/ECB/PKCS5Padding");
				// An empty ciphertext aborts with -1015. The partly encrypted object is never
				// returned.
				if (!PBCAgent2GUtil.notEmpty(Tem)) {
					throw new NetSignAgentException(-1015,
							"encrypt result empty");
				}
				PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, Tem);
			}
		} else if ((PBCAgent2GUtil.notEmpty(cardNo)) || (PBCAgent2GUtil.notEmpty(mobile))
				|| (PBCAgent2GUtil.notEmpty(realNm)) || (PBCAgent2GUtil.notEmpty(certifId))
				|| (PBCAgent2GUtil.notEmpty(accType)) || (PBCAgent2GUtil.notEmpty(certType))) {
			// Partial identity data is rejected. For example, cardNo and mobile set but realNm
			// empty leave encrypt false, and this branch throws -1061. A message with none of the
			// six fields passes through unencrypted.
			throw new NetSignAgentException(-1061, "miss data");
		}
		return jsonObject.toJson();
	}

	/**
	 * Reverse of CUPCQPEncryptAndSign: it decrypts the six identity fields when symmetricKey is
	 * present, then checks the signature over the decrypted JSON.
	 */
	public String CUPCQPDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID)
			throws NetSignAgentException {
		if (isEmpty(jsonMessage))
			throw new NetSignAgentException(-1026, "param invalid");
		JsonObject jsonObject = null;
		JsonParser jsonParser = new JsonParser("utf-8");
		try {
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetSignAgentException(-1060, "json invalid");
		}

		if (null == jsonObject)
			throw new NetSignAgentException(-1062, "json empty");
		String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject, "symmetricKey");

		// A non-empty symmetricKey is the only sign that the message is encrypted. Without it, the
		// fields are taken as plaintext.
		if (PBCAgent2GUtil.notEmpty(symmetricKey)) {
			if (isEmpty(encryptCertID)) {
				throw new NetSignAgentException(-1026,
						"param encryptCertID is null.");
			}
			// The key is Base64-decoded and unwrapped with the private key for encryptCertID,
			// giving the 24-byte DESede key of the sender.
			byte[] key = this.encryptionAgent.asymmDecrypt(Base64.decode(symmetricKey), "/ECB/PKCS1Padding", encryptCertID);
			if (null == key) {
				throw new NetSignAgentException(-1110, "decrypt result empty");
			}

			String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
			String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
			String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
			String certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
			String certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");
			String accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");

			// In an encrypted message all six fields must be present. accType and certType are
			// included because the sender always fills them with "01" defaults.
			if ((!PBCAgent2GUtil.notEmpty(cardNo)) || (!PBCAgent2GUtil.notEmpty(mobile))
					|| (!PBCAgent2GUtil.notEmpty(realNm)) || (!PBCAgent2GUtil.notEmpty(certifId))
					|| (!PBCAgent2GUtil.notEmpty(accType)) || (!PBCAgent2GUtil.notEmpty(certType))) {
				throw new NetSignAgentException(-1061,
						"attached2Detached response json error");
			}

			// Each value is decrypted with the same DESede/ECB/PKCS5 settings used to encrypt it
			// and written back under its own key. An empty result raises -1016.
			HashMap map = new HashMap();

			map.put("cardNo", cardNo);
			map.put("mobile", mobile);
			map.put("realNm", realNm);
			map.put("certifId", certifId);
			map.put("certType", certType);
			map.put("accType", accType);

			Iterator it = map.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();

				String keyTem = (String) entry.getKey();
				String valueTem = (String) entry.getValue();
				String Tem = PBCAgent2GUtil.symmDecryptLocal(valueTem, key, "DESEde", "/ECB/PKCS5Padding");
				if (!PBCAgent2GUtil.notEmpty(Tem)) {
					throw new NetSignAgentException(-1016, "decrypt error");
				}
				PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, Tem);
			}

		}

		String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");

		// A signature is mandatory unless signCertID is empty or "NoSign".
		if ((!isEmpty(signCertID)) && (!"NoSign".equals(signCertID)) && (!PBCAgent2GUtil.notEmpty(signature))) {
			throw new NetSignAgentException(-1061, "signature empty");
		}
		// Whenever a signature is present, it is handed to rawVerify with the given signCertID.
		if (PBCAgent2GUtil.notEmpty(signature))
			try {
				// Built from the decrypted object, so it matches the plaintext string the sender
				// signed before encrypting.
				String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);

				this.signAgent.rawVerify(signString.getBytes("utf-8"), signature, signCertID, "SHA256");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		return jsonObject.toJson();
	}

	/**
	 * Public entry point for the Core flow. cupCqpBusiness must be a key of
	 * CUPCQPType.CUPCQPModelMap, and cupCqbEncode is the charset used for parsing, signing and the
	 * server request.
	 */
	public String CUPCQPEncAndSign(String jsonMessage, String encryptCertID, String signCertID,
			String cupCqpBusiness, String cupCqbEncode) throws NetSignAgentException {
		if (isEmpty(jsonMessage))
			throw new NetSignAgentException(-1026, "param invalid");
		return CUPCQPEncAndSignCore(jsonMessage, encryptCertID, signCertID, cupCqpBusiness, cupCqbEncode);
	}

	/**
	 * Same as CUPCQPEncAndSign, with the business type fixed to CUPCQPType.CUPCQP_QBINDCARD.
	 */
	public String CUPCQPEncAndSignN(String jsonMessage, String encryptCertID, String signCertID, String cupCqbEncode)
			throws NetSignAgentException {
		if (isEmpty(jsonMessage))
			throw new NetSignAgentException(-1026, "param invalid");
		return CUPCQPEncAndSignCore(jsonMessage, encryptCertID, signCertID, CUPCQPType.CUPCQP_QBINDCARD,
				cupCqbEncode);
	}

	/**
	 * Public entry point for the Core verify-and-decrypt flow, with a business type chosen by the
	 * caller.
	 */
	public String CUPCQPVerifyAndDec(String jsonMessage, String encryptCertID, String signCertID,
			String cupCqpBusiness, String cupCqbEncode) throws NetSignAgentException {
		if (isEmpty(jsonMessage))
			throw new NetSignAgentException(-1026, "param invalid");
		return CUPCQPVerifyAndDecCore(jsonMessage, encryptCertID, signCertID, cupCqpBusiness, cupCqbEncode);
	}

	/**
	 * Same as CUPCQPVerifyAndDec, with the business type fixed to CUPCQPType.CUPCQP_QBINDCARD.
	 */
	public String CUPCQPVerifyAndDecN(String jsonMessage, String encryptCertID, String signCertID,
			String cupCqbEncode) throws NetSignAgentException {
		if (isEmpty(jsonMessage))
			throw new NetSignAgentException(-1026, "param invalid");
		return CUPCQPVerifyAndDecCore(jsonMessage, encryptCertID, signCertID, CUPCQPType.CUPCQP_QBINDCARD,
				cupCqbEncode);
	}

	/**
	 * Signs the whole message first, unless signCertID is "NoSign". Then it has the server encrypt
	 * the fields that the business type lists under "encrypt", and merges the ciphertext and the
	 * wrapped key back into the message.
	 */
	private String CUPCQPEncAndSignCore(String jsonMessage, String encryptCertID, String signCertID, String type,
			String cupCqpEncode) throws NetSignAgentException {
		JsonObject jsonObject = null;

		// The same charset is used to parse the input, encode the sign string and encode the
		// server request, so both sides must agree on it.
		JsonParser jsonParser = new JsonParser(cupCqpEncode);
		try {
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		} catch (Exception e) {
			throw new NetSignAgentException(-1060,
					"json invalid: " + e.getMessage());
		}
		if (null == jsonObject) {
			throw new NetSignAgentException(-1062,
					"attached2Detached json empty");
		}
		byte[] symmKey = null;
		if (!("NoSign".equals(signCertID))) {
			// With isSignSymmKey on, the symmetric key is created here and stored in the clear, as
			// hex or Base64, before signing, so the signature covers it. The same bytes are then
			// passed to CUPCQPEncryptJson. Under "NoSign", symmKey stays null and
			// CUPCQPEncryptJson generates its own key.
			if (CUPCQPType.isSignSymmKey()) {
				symmKey = CUPCQPType.generateKeyByAlg(CUPCQPType.getSymmAlg());
				if (CUPCQPType.isHexSymmKey())
					PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey", Utils.toHexString(symmKey));
				else {
					PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey", Base64.encode(symmKey));
				}
			}
			String signature = null;
			try {
				String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
				// The SM2 raw flag and user ID come from CupCqpParam, and the digest comes from
				// CUPCQPType. The verify side must use the same settings.
				boolean raw = CupCqpParam.isSm2SignRaw();
				byte[] uid = CupCqpParam.getSm2SignUid();
				byte[] sign = this.signAgent.rawSign(signString.getBytes(cupCqpEncode), signCertID,
						CUPCQPType.getDigestAlg(), raw, 0, uid);
				signature = Base64.encode(sign);
			} catch (NetSignAgentException ex) {
				// Agent errors keep their own code and message. Any other exception, such as an
				// unknown charset, becomes -1050.
				throw new NetSignAgentException(ex.getErrorCode(), ex.getMessage());
			} catch (Exception e) {
				throw new NetSignAgentException(-1050, e.getMessage());
			}

			if (isEmpty(signature)) {
				throw new NetSignAgentException(-1100, "signed failed");
			}
			PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
		}

		// type must be a key of CUPCQPModelMap whose map has an "encrypt" entry, or this cast
		// chain throws NullPointerException. The pipe is escaped because split takes a regular
		// expression.
		String[] encryptKeys = ((String) ((HashMap) CUPCQPType.CUPCQPModelMap.get(type)).get("encrypt"))
				.split("\\|");
		// Counts the listed fields that have values. For a list "a|b|c" where b is empty,
		// encryptNum ends at 2 and encryption runs. If all three are empty it ends at 0, and
		// neither encryption nor encryptCertID is needed.
		int encryptNum = encryptKeys.length;

		for (int i = 0; i < encryptKeys.length; i++) {
			if (isEmpty(PBCAgent2GUtil.getValueByKey(jsonObject, encryptKeys[i]))) {
				encryptNum--;
			}

		}

		if (encryptNum != 0) {
			if (isEmpty(encryptCertID)) {
				throw new NetSignAgentException(-1026,
						"param encryptCertID is null.");
			}
			// Only the non-empty listed fields, plus infosecEncoding naming the charset, are sent
			// to the server as a separate JSON object.
			JsonObject newJsonObj = new JsonObject();
			HashMap map = new HashMap();
			map.put("infosecEncoding", cupCqpEncode);
			for (int i = 0; i < encryptKeys.length; i++) {
				String encryptValue = PBCAgent2GUtil.getValueByKey(jsonObject, encryptKeys[i]);
				if (PBCAgent2GUtil.notEmpty(encryptValue)) {
					map.put(encryptKeys[i], encryptValue);
				}
			}
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry item = (Map.Entry) it.next();
				JsonValueString jsonString = new JsonValueString();
				jsonString.setValue((String) item.getValue());
				newJsonObj.put((String) item.getKey(), jsonString);
			}

			String jsonString = CUPCQPEncryptJson(newJsonObj.toJson(), encryptCertID, cupCqpEncode, symmKey);
			if (isEmpty(jsonString)) {
				throw new NetSignAgentException(-1080,
						"encrypt result empty");
			}
			// The server answer is parsed with the same parser and charset.
			newJsonObj = jsonParser.parse(jsonString.toCharArray());
			Enumeration keyNames = newJsonObj.getNames();
			while (keyNames.hasMoreElements()) {
				String key = (String) keyNames.nextElement();
				// Every returned key overwrites the one in the message. Plaintext fields become
				// ciphertext, and a symmetricKey written at signing time is replaced by the
				// wrapped key.
				PBCAgent2GUtil.putStringToJson(jsonObject, key,
						PBCAgent2GUtil.getValueByKey(newJsonObj, key));
			}
		}
		// infosecEncoding is stripped from the output unless CUPCQPType.isExportEncode() asks to
		// keep it.
		if (!CUPCQPType.isExportEncode()) {
			jsonObject.remove("infosecEncoding");
		}
		return jsonObject.toJson();
	}

	/**
	 * Reverse of CUPCQPEncAndSignCore. It decrypts the listed fields when symmetricKey is present,
	 * puts back the clear symmetric key the sender signed, verifies, and then writes the wrapped
	 * key back.
	 */
	private String CUPCQPVerifyAndDecCore(String jsonMessage, String encryptCertID, String signCertID, String type,
			String cupCqpEncode) throws NetSignAgentException {
		JsonObject jsonObject = null;
		JsonParser jsonParser = new JsonParser(cupCqpEncode);
		Enumeration keyNames;
		try {
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetSignAgentException(-1060, "json invalid");
		}

		if (null == jsonObject) {
			throw new NetSignAgentException(-1062, "attached2Detached json empty");
		}
		// Slot 0 holds the decrypted JSON text and slot 1 the Base64 key material returned by the
		// server. Both stay null for an unencrypted message, which turns off the symmetric-key
		// steps below.
		String[] decResult = new String[2];
		String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject, "symmetricKey");
		if (PBCAgent2GUtil.notEmpty(symmetricKey)) {
			if (isEmpty(encryptCertID))
				throw new NetSignAgentException(-1026,
						"param encryptCertID is null.");
			JsonObject newJsonObj = new JsonObject();
			HashMap map = new HashMap();

			map.put("infosecEncoding", cupCqpEncode);
			// Same model-map lookup and precondition as on the encrypt side. Only listed fields
			// with values are sent for decryption.
			String[] encryptKeys = ((String) ((HashMap) CUPCQPType.CUPCQPModelMap.get(type)).get("encrypt"))
					.split("\\|");
			for (int i = 0; i < encryptKeys.length; i++) {
				String encryptValue = PBCAgent2GUtil.getValueByKey(jsonObject, encryptKeys[i]);
				if (PBCAgent2GUtil.notEmpty(encryptValue)) {
					map.put(encryptKeys[i], encryptValue);
				}
			}
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry item = (Map.Entry) it.next();
				JsonValueString jsonString = new JsonValueString();
				jsonString.setValue((String) item.getValue());
				newJsonObj.put((String) item.getKey(), jsonString);
			}

			// CUPCQPDecryptJson Base64-decodes the key, so a hex-encoded symmetricKey is converted
			// to Base64 first.
			if (CupCqpParam.isSm2CipherHex()) {
				symmetricKey = Base64.encode(Utils.hex2byte(symmetricKey));
			}
			decResult = CUPCQPDecryptJson(newJsonObj.toJson(), encryptCertID, symmetricKey, cupCqpEncode);
			String jsonString = decResult[0];

			if (isEmpty(jsonString)) {
				throw new NetSignAgentException(-1080, "decrypt error");
			}

			// An empty decryption result, before or after parsing, raises -1080.
			newJsonObj = jsonParser.parse(jsonString.toCharArray());

			if (isEmpty(newJsonObj)) {
				throw new NetSignAgentException(-1080, "decrypt error");
			}

			// Decrypted values overwrite the ciphertext fields in the original message.
			keyNames = newJsonObj.getNames();

			while (keyNames.hasMoreElements()) {
				String key = (String) keyNames.nextElement();
				PBCAgent2GUtil.putStringToJson(jsonObject, key,
						PBCAgent2GUtil.getValueByKey(newJsonObj, key));
			}

		}

		// signCertID is required on this path even for "NoSign". It is checked only after
		// decryption has already run.
		if (isEmpty(signCertID)) {
			throw new NetSignAgentException(-1026, "param signCertID is null.");
		}

		String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
		if ((!isEmpty(signCertID)) && (!"NoSign".equals(signCertID)) && (!PBCAgent2GUtil.notEmpty(signature))) {
			throw new NetSignAgentException(-1061, "signature empty");
		}
		if (PBCAgent2GUtil.notEmpty(signature)) {
			// With isSignSymmKey on, the server-returned key is unwrapped and written in the same
			// hex or Base64 form the sender stored before signing. This makes the rebuilt sign
			// string match.
			if ((CUPCQPType.isSignSymmKey()) && (decResult[1] != null)) {
				byte[] symmKey = this.encryptionAgent.asymmDecrypt(Base64.decode(decResult[1]),
						"/ECB/PKCS1Padding", encryptCertID);
				if (CUPCQPType.isHexSymmKey())
					PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey",
							Utils.toHexString(symmKey));
				else {
					PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey", Base64.encode(symmKey));
				}
			}
			try {
				String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
				byte[] uid = CupCqpParam.getSm2SignUid();
				byte[] plain = signString.getBytes(cupCqpEncode);
				byte[] signed = Base64.decode(signature);
				// Uses the CUPCQPType.digestAlg field and the CupCqpParam user ID. The signature
				// is Base64-decoded before verification.
				String algHash = CUPCQPType.digestAlg;
				this.signAgent.rawVerify(plain, signed, signCertID, null, null, algHash, 0, uid);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// After verification, symmetricKey is reset from the clear key to the server's key
		// material. With isSm2CipherHex on, that Base64 value is decoded and re-encoded as hex.
		if ((CUPCQPType.isSignSymmKey()) && (decResult[1] != null)) {
			if (CupCqpParam.isSm2CipherHex()) {
				PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey",
						Utils.toHexString(Base64.decode(decResult[1])));
			}
			else {
				PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey", decResult[1]);
			}
		}

		if (!CUPCQPType.isExportEncode())
			jsonObject.remove("infosecEncoding");
		return jsonObject.toJson();
	}

	/**
	 * Has the server encrypt the JSON under symmKey, or under a newly generated key if symmKey is
	 * empty. It returns the encrypted JSON with symmetricKey set to the wrapped key, re-encoded
	 * according to CupCqpParam.
	 */
	private String CUPCQPEncryptJson(String jsonMessage, String encCertID, String cupCqpEncode, byte[] symmKey)
			throws NetSignAgentException {
		if (isEmpty(symmKey)) {
			symmKey = CUPCQPType.generateKeyByAlg(CUPCQPType.getSymmAlg());
		}
		NSMessageOpt res = multipleEncryptAndDecrypt(jsonMessage, symmKey, CUPCQPType.getSymmAlg(),
				"enc", encCertID, CUPCQPType.iv, CUPCQPType.getModAndPadding(), false, cupCqpEncode);

		// A null response means sendMsg got no answer and becomes -1004. Any result code other
		// than 1 is thrown with the server's own code and message.
		if (res == null) {
			logString("CUPCQPEncryptJson{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("CUPCQPEncryptJson{returnCode:" + returnCode + "}");

		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		JsonParser jsonParser = new JsonParser(cupCqpEncode);

		String plainStr = null;
		try {
			// The encrypted JSON comes back in the EncCertDN field of the response. If reading it
			// fails, this method returns null, and the caller reports that as -1080.
			plainStr = res.getEncCertDN();
		} catch (Exception e) {
			logString("CUPCQPEncryptJosn{ UnsupportedEncodingException }");
			return null;
		}

		JsonObject jsonObject = jsonParser.parse(plainStr.toCharArray());

		byte[] keyCrypto = res.getEncKey();
		String resKeyCrypto = null;
		// The wrapped key is handled as C132 in ASN.1 form. With raw only set, the call becomes
		// convert(key, "C132", "NOASN1", "C132"). With both set, it becomes convert(key, "C132",
		// "NOASN1", "C123"). If conversion fails, the bytes are kept as returned.
		if ((CupCqpParam.isSm2CipherRaw()) || (CupCqpParam.isSm2CipherC123())) {
			String toStandard = "C132";
			if (CupCqpParam.isSm2CipherC123())
				toStandard = "C123";
			String pkg = "ASN1";
			if (CupCqpParam.isSm2CipherRaw())
				pkg = "NOASN1";
			try {
				keyCrypto = ConvertSM2Cipher.convert(keyCrypto, "C132", pkg, toStandard);
			} catch (Exception e) {
			}
		}
		// Hex or Base64 is chosen by the same isSm2CipherHex setting that the decrypt side checks
		// before Base64-decoding the key.
		if (CupCqpParam.isSm2CipherHex())
			resKeyCrypto = Utils.toHexString(keyCrypto);
		else {
			resKeyCrypto = Base64.encode(keyCrypto);
		}
		PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey", resKeyCrypto);

		return jsonObject.toJson();
	}

	/**
	 * Has the server decrypt the JSON with the given Base64 key. The true flag marks the key as
	 * wrapped. Returns the plaintext JSON and the Base64 of the key material from the response.
	 */
	private String[] CUPCQPDecryptJson(String jsonMessage, String encCertID, String key, String cupCqpEncode)
			throws NetSignAgentException {
		NSMessageOpt res = multipleEncryptAndDecrypt(jsonMessage, Base64.decode(key),
				CUPCQPType.getSymmAlg(), "dec", encCertID, CUPCQPType.iv, CUPCQPType.getModAndPadding(), true,
				cupCqpEncode);

		if (res == null) {
			logString("CUPCQPDecryptJson{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("CUPCQPDecryptJson{returnCode:" + returnCode + "}");

		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		String[] result = new String[2];
		try {
			// The plaintext is decoded with the caller's charset. If it decodes to an empty
			// string, the text in EncCertDN is used instead.
			String plainText = new String(res.getPlainText(), cupCqpEncode);
			if (plainText.equals(""))
				plainText = res.getEncCertDN();
			result[0] = plainText;
			result[1] = Base64.encode(res.getEncKey());
			return result;
		} catch (Exception e) {
			logString("CUPCQPDecryptJson{ UnsupportedEncodingException }");
			// Any failure while reading the response is rethrown with the response's code and
			// message.
			throw new NetSignAgentException(returnCode, errMsg);
		}
	}

	/**
	 * Builds a JSON encrypt/decrypt request that identifies the key by label. The plaintext uses
	 * the ExtendedConfig encoding, or GBK when none is set.
	 */
	private NSMessageOpt multipleEncryptAndDecrypt(String jsonMessage, String keyLabel, String symmAlg, String mod,
			String encryptCertID, byte[] iv, String symModAndPadd) throws NetSignAgentException {
		if ((isEmpty(jsonMessage)) || (isEmpty(symmAlg)) || (isEmpty(mod))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("NSSJsonEncryptAndDecryptProcessor");
		try {
			req.setPlainText(
					jsonMessage.getBytes(ExtendedConfig.getEncoding() == null ? "GBK" : ExtendedConfig.getEncoding()));
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetSignAgentException(-1027, "param invalid");
		}

		// Request fields carry other values here: BankID holds the mode, BankName the key label,
		// KeyHash the IV and DigestAlg the mode/padding string.
		req.setEncCertDN(encryptCertID);
		req.setSymmetricalAlg(symmAlg);
		req.setBankID(mod);
		req.setBankName(keyLabel);
		req.setKeyHash(iv);
		req.setDigestAlg(symModAndPadd);

		NSMessageOpt res = sendMsg(req);

		return res;
	}

	/**
	 * Builds and sends the JSON encrypt/decrypt request carrying the raw key bytes. It first
	 * checks the IV and the mode/padding rules.
	 */
	private NSMessageOpt multipleEncryptAndDecrypt(String jsonMessage, byte[] key, String symmAlg, String mod,
			String encryptCertID, byte[] iv, String modePadding, boolean isEncKey, String cupCqpEncode)
			throws NetSignAgentException {
		if ((isEmpty(jsonMessage)) || (isEmpty(symmAlg)) || (isEmpty(mod))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		// The check uses indexOf > 0, so "CBC" is matched only after the first character. For
		// example, "/CBC/PKCS7Padding" has "CBC" at index 1 and requires a non-empty IV.
		if (modePadding.toUpperCase().indexOf("CBC") > 0 && (isEmpty(iv) || iv.length == 0)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		if ("SM4".equals(symmAlg)) {
			// SM4 accepts only PKCS7Padding, which is matched case-sensitively, with ECB or CBC.
			// "/ECB/PKCS5Padding" is rejected, and "/CBC/PKCS7Padding" also needs a 16-byte IV.
			if ((modePadding.indexOf("PKCS7Padding") < 0)
					|| (modePadding.toUpperCase().indexOf("ECB") <= 0 && modePadding.toUpperCase().indexOf("CBC") <= 0)) {

				throw new NetSignAgentException(-1026, "unsupport modAndPadding");
			}
			if ((modePadding.indexOf("CBC") > 0) && (iv.length != 16)) {
				throw new NetSignAgentException(-100116,
						"java.security.InvalidAlgorithmParamterException: IV must be 16 bytes long");
			}
		}
		NSMessage req = NetSignAgentUtil.createMessage("NSSJsonEncryptAndDecryptProcessor");
		try {
			req.setPlainText(jsonMessage.getBytes(cupCqpEncode));
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetSignAgentException(-1027, "plain invalid");
		}

		// Field mapping for the server: SignCertDN carries the charset, BankID carries "enc" or
		// "dec", KeyHash the IV, UsedTSA the wrapped-key flag and DigestAlg the mode/padding.
		req.setSignCertDN(cupCqpEncode);
		req.setEncCertDN(encryptCertID);
		req.setSymmetricalAlg(symmAlg);
		req.setEncKey(key);
		req.setBankID(mod);
		req.setKeyHash(iv);
		req.setUsedTSA(isEncKey);
		req.setDigestAlg(modePadding);

		// May be null, which both callers turn into -1004.
		NSMessageOpt res = sendMsg(req);

		return res;
	}

	/**
	 * Builds a digital envelope. It creates a symmetric key for algSymm, wraps it for the given
	 * public key, certificate or key ID, and encrypts plain under it. Returns the Base64 wrapped
	 * key followed by the Base64 ciphertext.
	 */
	public String[] makeCupEnvelope(byte[] plain, String algSymm, byte[] iv, int randomSpe, String pubKeyId,
			PublicKey pubKey, X509Certificate cert, String asymmMode, boolean notAsn1, String standard)
			throws NetSignAgentException {
		paramNull(plain, "plaintext");
		paramEmpty(algSymm, "symmetric key algorithm");

		// When standard is "C1C2C3", the wrapped SM2 key is converted to that layout, and
		// decryptCupEnvelope converts it back.
		boolean old = checkStandard(standard);
		String keyType = KeyUtils.extractKeyType(algSymm);

		// Only randomSpe == 1 sets the generator flag. Values such as 0 or 2 both pass false.
		byte[] symmKey = CUPCQPType.generateKeyByAlg(keyType, randomSpe == 1);

		byte[] keyCryptoBs = this.encryptionAgent.asymmEncrypt(symmKey, asymmMode, pubKeyId, pubKey, cert,
				notAsn1);

		if (old) {
			keyCryptoBs = NetSignAgentUtil.sm2Cipher2Old(keyCryptoBs);
		}
		String modePadding = KeyUtils.findModePading(algSymm);

		// symmEncrypt returns several arrays, and only the first, the ciphertext, goes into the
		// envelope.
		byte[][] symmCrypto = this.encryptionAgent.symmEncrypt(plain, symmKey, iv, keyType, modePadding);
		byte[] cryptoBs = symmCrypto[0];
		String keyCrypto = Base64.encode(keyCryptoBs);
		String crypto = Base64.encode(cryptoBs);
		return new String[] { keyCrypto, crypto };
	}

	/**
	 * Same as makeCupEnvelope, but it wraps the key through asymmEncryptRes and appends the
	 * response's device ID as a third element when there is one.
	 */
	public String[] makeCupEnvelopeUseRes(byte[] plain, String algSymm, byte[] iv, int randomSpe, String pubKeyId,
			PublicKey pubKey, X509Certificate cert, String asymmMode, boolean notAsn1, String standard)
			throws NetSignAgentException {
		paramNull(plain, "plaintext");
		paramEmpty(algSymm, "symmetric key algorithm");

		boolean old = checkStandard(standard);
		String keyType = KeyUtils.extractKeyType(algSymm);

		byte[] symmKey = CUPCQPType.generateKeyByAlg(keyType, randomSpe == 1);

		NSMessage res = this.encryptionAgent.asymmEncryptRes(symmKey, asymmMode, pubKeyId, pubKey, cert,
				notAsn1);

		byte[] keyCryptoBs = res.getCryptoText();

		if (old) {
			keyCryptoBs = NetSignAgentUtil.sm2Cipher2Old(keyCryptoBs);
		}
		String modePadding = KeyUtils.findModePading(algSymm);
		byte[][] symmCrypto = this.encryptionAgent.symmEncrypt(plain, symmKey, iv, keyType, modePadding);
		byte[] cryptoBs = symmCrypto[0];
		String keyCrypto = Base64.encode(keyCryptoBs);
		String crypto = Base64.encode(cryptoBs);
		if (res.getDeviceId() != null) {
			return new String[] { keyCrypto, crypto, res.getDeviceId() };
		}
		return new String[] { keyCrypto, crypto };
	}

	/**
	 * Opens a makeCupEnvelope result. crypto[0] is the wrapped key and crypto[1] the ciphertext,
	 * and algSymm and iv must match those the sender used.
	 */
	public byte[] decryptCupEnvelope(String[] crypto, String algSymm, byte[] iv, String priKeyId, String asymmMode,
			String standard) throws NetSignAgentException {
		paramEmpty(crypto, "crypto");
		paramEmpty(algSymm, "symmetric key algorithm");
		if (crypto.length < 2) {
			throw new NetSignAgentException(-1026, "crypto can not be empty");
		}

		boolean old = checkStandard(standard);
		byte[] keyCrypto = Base64.decode(crypto[0]);
		if (old) {
			// The old C1C2C3 layout is converted back before unwrapping, mirroring sm2Cipher2Old
			// on the sender side.
			keyCrypto = NetSignAgentUtil.sm2Cipher2New(keyCrypto);
		}
		byte[] symmKey = this.encryptionAgent.asymmDecrypt(keyCrypto, asymmMode, priKeyId);

		byte[] dataCrypto = Base64.decode(crypto[1]);
		String modePadding = KeyUtils.findModePading(algSymm);
		String keyType = KeyUtils.extractKeyType(algSymm);

		byte[] plain = this.encryptionAgent.symmDecrypt(dataCrypto, symmKey, iv, keyType, modePadding);
		return plain;
	}

	/**
	 * Same as decryptCupEnvelope, but returns the plaintext and, when the key-decrypt response
	 * carries one, the device ID as a second element.
	 */
	public Object[] decryptCupEnvelopeUseRes(String[] crypto, String algSymm, byte[] iv, String priKeyId,
			String asymmMode, String standard) throws NetSignAgentException {
		paramEmpty(crypto, "crypto");
		paramEmpty(algSymm, "symmetric key algorithm");
		if (crypto.length < 2) {
			throw new NetSignAgentException(-1026, "crypto can not be empty");
		}

		boolean old = checkStandard(standard);
		byte[] keyCrypto = Base64.decode(crypto[0]);
		if (old) {
			keyCrypto = NetSignAgentUtil.sm2Cipher2New(keyCrypto);
		}

		NSMessage res = this.encryptionAgent.asymmDecryptRes(keyCrypto, asymmMode, priKeyId);
		byte[] symmKey = res.getPlainText();

		byte[] dataCrypto = Base64.decode(crypto[1]);
		String modePadding = KeyUtils.findModePading(algSymm);
		String keyType = KeyUtils.extractKeyType(algSymm);

		byte[] plain = this.encryptionAgent.symmDecrypt(dataCrypto, symmKey, iv, keyType, modePadding);

		if (res.getDeviceId() != null) {
			return new Object[] { plain, res.getDeviceId() };
		}
		return new Object[] { plain };
	}

	/**
	 * Map envelope. It returns a copy of plain in which each keySet entry is replaced by its
	 * Base64 ciphertext, plus "&" holding the wrapped symmetric key. For example, with plain {a=1,
	 * b=2} and keySet {a}, the result has a encrypted, b unchanged and "&" added.
	 */
	public Map makeCupCqpEnvelope(Map plain, Set keySet, String algSymm, byte[] iv, int randomSpe, String pubKeyId,
			PublicKey pubKey, X509Certificate cert, String asymmMode, boolean notAsn1, String standard, String encode)
			throws NetSignAgentException {
		paramNull(plain, "plain map");
		paramEmpty(keySet, "keySet");
		paramEmpty(algSymm, "symmetric key algorithm");
		paramEmpty(encode, "encode");

		boolean old = checkStandard(standard);
		String keyType = KeyUtils.extractKeyType(algSymm);
		String modePadding = KeyUtils.findModePading(algSymm);

		byte[] symmKey = CUPCQPType.generateKeyByAlg(keyType, randomSpe == 1);

		byte[] keyCryptoBs = this.encryptionAgent.asymmEncrypt(symmKey, asymmMode, pubKeyId, pubKey, cert,
				notAsn1);
		if (old)
			keyCryptoBs = NetSignAgentUtil.sm2Cipher2Old(keyCryptoBs);
		// Only the result map is written to. Entries not listed in keySet pass through in the
		// clear.
		Map ret = new HashMap(plain.size());

		ret.putAll(plain);

		// the "&" entry carries the encrypted symmetric key
		ret.put("&", Base64.encode(keyCryptoBs));

		Iterator it = keySet.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = (String) plain.get(key);
			// A listed key that has no value in plain is skipped, so it stays absent from the
			// result.
			if (value == null) {
				continue;
			}

			byte[] bs = getBytes(value, encode);
			// All fields are encrypted with the same symmetric key and IV, each value encoded to
			// bytes with encode.
			byte[] symmCrypto = this.encryptionAgent.symmEncrypt(bs, symmKey, iv, keyType, modePadding)[0];

			ret.put(key, Base64.encode(symmCrypto));
		}

		return ret;
	}

	/**
	 * Same as makeCupCqpEnvelope, with the key wrapped through asymmEncryptRes and the response's
	 * device ID stored under "device_id" when present.
	 */
	public Map makeCupCqpEnvelopeUseRes(Map plain, Set keySet, String algSymm, byte[] iv, int randomSpe,
			String pubKeyId, PublicKey pubKey, X509Certificate cert, String asymmMode, boolean notAsn1,
			String standard, String encode) throws NetSignAgentException {
		paramNull(plain, "plain map");
		paramEmpty(keySet, "keySet");
		paramEmpty(algSymm, "symmetric key algorithm");
		paramEmpty(encode, "encode");

		boolean old = checkStandard(standard);
		String keyType = KeyUtils.extractKeyType(algSymm);
		String modePadding = KeyUtils.findModePading(algSymm);

		byte[] symmKey = CUPCQPType.generateKeyByAlg(keyType, randomSpe == 1);

		NSMessage res = this.encryptionAgent.asymmEncryptRes(symmKey, asymmMode, pubKeyId, pubKey, cert,
				notAsn1);

		byte[] keyCryptoBs = res.getCryptoText();
		if (old) {
			keyCryptoBs = NetSignAgentUtil.sm2Cipher2Old(keyCryptoBs);
		}
		Map ret = new HashMap(plain.size());
		ret.putAll(plain);

		ret.put("&", Base64.encode(keyCryptoBs));

		Iterator it = keySet.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = (String) plain.get(key);
			if (value == null) {
				continue;
			}

			byte[] bs = getBytes(value, encode);
			byte[] symmCrypto = this.encryptionAgent.symmEncrypt(bs, symmKey, iv, keyType, modePadding)[0];
			ret.put(key, Base64.encode(symmCrypto));
		}

		if (res.getDeviceId() != null)
			ret.put("device_id", res.getDeviceId());
		return ret;
	}

	/**
	 * Opens a makeCupCqpEnvelope map. It unwraps "&", decrypts each listed value back to a string
	 * in encode, and returns a copy without "&". A missing "&" raises -1026.
	 */
	public Map decryptCupCqpEnvelope(Map crypto, Set keySet, String algSymm, byte[] iv, String priKeyId,
			String asymmMode, String standard, String encode) throws NetSignAgentException {
		paramEmpty(crypto, "crypto");
		paramEmpty(keySet, "keySet");
		paramEmpty(algSymm, "symmetric key algorithm");
		paramEmpty(encode, "encode");

		String keyCryptoB64 = (String) crypto.get("&");
		if (keyCryptoB64 == null) {
			throw new NetSignAgentException(-1026, "crypto can not be empty");
		}

		boolean old = checkStandard(standard);
		byte[] keyCrypto = Base64.decode(keyCryptoB64);
		if (old) {
			keyCrypto = NetSignAgentUtil.sm2Cipher2New(keyCrypto);
		}
		Map ret = new HashMap(crypto.size());
		ret.putAll(crypto);
		ret.remove("&");
		byte[] symmKey = this.encryptionAgent.asymmDecrypt(keyCrypto, asymmMode, priKeyId);
		String modePadding = KeyUtils.findModePading(algSymm);
		String keyType = KeyUtils.extractKeyType(algSymm);

		Iterator it = keySet.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = (String) crypto.get(key);
			// Listed keys that are missing from crypto are skipped, and unlisted entries are
			// copied through unchanged.
			if (value == null) {
				continue;
			}

			byte[] bs = Base64.decode(value);
			byte[] dec = this.encryptionAgent.symmDecrypt(bs, symmKey, iv, keyType, modePadding);

			ret.put(key, newString(dec, encode));
		}

		return ret;
	}

	/**
	 * Same as decryptCupCqpEnvelope, with the key unwrapped through asymmDecryptRes and its device
	 * ID added under "device_id" when present.
	 */
	public Map decryptCupCqpEnvelopeUseRes(Map crypto, Set keySet, String algSymm, byte[] iv, String priKeyId,
			String asymmMode, String standard, String encode) throws NetSignAgentException {
		paramEmpty(crypto, "crypto");
		paramEmpty(keySet, "keySet");
		paramEmpty(algSymm, "symmetric key algorithm");
		paramEmpty(encode, "encode");

		String keyCryptoB64 = (String) crypto.get("&");
		if (keyCryptoB64 == null) {
			throw new NetSignAgentException(-1026, "crypto can not be empty");
		}

		boolean old = checkStandard(standard);
		byte[] keyCrypto = Base64.decode(keyCryptoB64);
		if (old) {
			keyCrypto = NetSignAgentUtil.sm2Cipher2New(keyCrypto);
		}
		Map ret = new HashMap(crypto.size());
		ret.putAll(crypto);
		ret.remove("&");
		NSMessage res = this.encryptionAgent.asymmDecryptRes(keyCrypto, asymmMode, priKeyId);
		byte[] symmKey = res.getPlainText();
		String modePadding = KeyUtils.findModePading(algSymm);
		String keyType = KeyUtils.extractKeyType(algSymm);

		Iterator it = keySet.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = (String) crypto.get(key);
			if (value == null) {
				continue;
			}

			byte[] bs = Base64.decode(value);
			byte[] dec = this.encryptionAgent.symmDecrypt(bs, symmKey, iv, keyType, modePadding);

			ret.put(key, newString(dec, encode));
		}
		String deviceId = res.getDeviceId();
		if (deviceId != null) {
			ret.put("device_id", deviceId);
		}
		return ret;
	}

	/**
	 * Converts an unknown charset name into a NetSignAgentException with code -100230.
	 */
	private static byte[] getBytes(String value, String encode) throws NetSignAgentException {
		try {
			return value.getBytes(encode);
		} catch (UnsupportedEncodingException e) {
			throw new NetSignAgentException(-100230, "Unsupport the encode " + encode);
		}
	}

	/**
	 * Reverse of getBytes, with the same -100230 error for an unknown charset.
	 */
	private static String newString(byte[] value, String encode) throws NetSignAgentException {
		try {
			return new String(value, encode);
		} catch (UnsupportedEncodingException e) {
			throw new NetSignAgentException(-100230, "Unsupport the encode " + encode);
		}
	}

	// true when the caller asks for the old C1C2C3 SM2 cipher layout
	private static boolean checkStandard(String standard) {
		// Surrounding spaces are ignored. " C1C2C3 " gives true, while null, "" or "C1C3C2" give
		// false.
		boolean old = false;
		if ((!isEmpty(standard)) && ("C1C2C3".equals(standard.trim()))) {
			old = true;
		}
		return old;
	}

	/**
	 * Hashes plain with algHash and signs the lowercase hex text of the digest instead of the
	 * digest bytes, in raw mode with userId. Returns the signature in Base64.
	 */
	public String bcpRawSign(byte[] plain, String certId, String algHash, byte[] userId)
			throws NetSignAgentException {
		paramNull(plain, "plain");

		byte[] hash = this.digestAgent.digest(plain, algHash);

		// A 32-byte digest becomes 64 hex characters, so rawSign receives 64 ASCII bytes.
		byte[] toBeSign = Utils.toLowerCaseHex(hash).getBytes();

		byte[] signed = this.signAgent.rawSign(toBeSign, certId, algHash, true, 0, userId);
		return Base64.encode(signed);
	}

	/**
	 * Rebuilds the same lowercase hex digest text as bcpRawSign and returns rawVerify's result for
	 * the Base64-decoded signature.
	 */
	public boolean bcpRawVerify(String b64Signed, byte[] plain, String certId, String algHash, byte[] userId)
			throws NetSignAgentException {
		paramNull(plain, "plain");
		paramEmpty(plain, "b64Signed");

		byte[] signed = Base64.decode(b64Signed);
		byte[] hash = this.digestAgent.digest(plain, algHash);
		byte[] toBeSign = Utils.toLowerCaseHex(hash).getBytes();
		return this.signAgent.rawVerify(toBeSign, signed, certId, null, null, algHash, 0, userId);
	}
}
