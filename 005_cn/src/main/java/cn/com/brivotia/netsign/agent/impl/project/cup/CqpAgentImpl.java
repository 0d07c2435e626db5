/*
 * Protects JSON messages by signing a string built from their fields and encrypting selected
 * sensitive fields with a fresh triple-DES key, which is itself encrypted under a certificate; the
 * decrypt-and-verify methods reverse this on inbound messages. CUPCQPEncryptAndSign and
 * CUPCQPDecryptAndVerify handle a fixed set of six fields locally through PBCAgent2GUtil and the
 * encryption agent. The EncAndSign and VerifyAndDec methods, with their N variants, take the field
 * list for a business type from CUPCQPType.CUPCQPModelMap and send those fields to the server
 * through multipleEncryptAndDecrypt. On send, signing runs before encryption; on receive,
 * decryption runs before verification, so the signature string is always built from plaintext
 * values.
 */
package cn.com.brivotia.netsign.agent.impl.project.cup;

import cn.com.brivotia.netsign.agent.CUPCQPType;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.PBCAgent2GUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.EncryptionAgentImpl;
import cn.com.brivotia.netsign.agent.impl.SignAgentImpl;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.NSRandom;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueString;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CqpAgentImpl extends AgentBasic{
	/**
	 * Used for signing outbound messages and verifying inbound ones; set once by the constructor.
	 */
	private SignAgentImpl signAgent = null;
	/**
	 * Used on the local path to encrypt and decrypt the random triple-DES key with the certificate
	 * named by encryptCertID.
	 */
	private EncryptionAgentImpl encryptionAgent = null;
	public CqpAgentImpl(CommunitorManager cm, SignAgentImpl signAgent, EncryptionAgentImpl encryptionAgent){
		super(cm);
		this.signAgent = signAgent;
		this.encryptionAgent = encryptionAgent;
	}

	/**
	 * Parses jsonMessage as UTF-8, signs it unless signCertID is "NoSign", then replaces the six
	 * personal fields in place with their encrypted values and returns the result. encryptCertID
	 * is required even when no field ends up encrypted, and pwd is passed straight to rawSign.
	 */
	public String CUPCQPEncryptAndSign( String jsonMessage,String encryptCertID, String signCertID, byte[] pwd ) 
		throws NetSignAgentException{
		if( isEmpty( jsonMessage ) ){
			throw new NetSignAgentException( -1026 , "param invalid" );
		}
		if( isEmpty( encryptCertID ) ){
			throw new NetSignAgentException( -1026, "param encryptCertID is null.");
		}
		JsonObject jsonObject = null;
		JsonParser jsonParser = new JsonParser( "utf-8" );
		try {
			jsonObject = jsonParser.parse( jsonMessage.toCharArray() );
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetSignAgentException( -1060,"attached2Detached json failed"  );
		}
		if( null == jsonObject ){
			throw new NetSignAgentException( -1062,"json attached2Detached empty"  );
		}

		// These plaintext values are captured before anything changes; if the encrypt branch runs,
		// these saved values are what gets encrypted.
		String cardNo = PBCAgent2GUtil.getValueByKey( jsonObject, "cardNo" );
		String mobile = PBCAgent2GUtil.getValueByKey( jsonObject, "mobile" );
		String realNm = PBCAgent2GUtil.getValueByKey( jsonObject, "realNm" );
		String certifId = PBCAgent2GUtil.getValueByKey( jsonObject, "certifId" );
		String accType = PBCAgent2GUtil.getValueByKey( jsonObject, "accType" );
		String certType = PBCAgent2GUtil.getValueByKey( jsonObject, "certType" );
		
		boolean encrypt = false;
		// Encryption is chosen only when cardNo, mobile, realNm and certifId are all present.
		// accType and certType are optional and default to "01", and the default is written back
		// into the JSON before the signature string is built. For example, an input holding only
		// the four required fields is signed and sent with accType "01" and certType "01".
		if(PBCAgent2GUtil.notEmpty(cardNo) &&
				PBCAgent2GUtil.notEmpty(mobile) &&
				PBCAgent2GUtil.notEmpty(realNm) &&
				PBCAgent2GUtil.notEmpty(certifId) 
				){
			
			if(!PBCAgent2GUtil.notEmpty(accType)){
				accType = "01";
				PBCAgent2GUtil.putStringToJson(jsonObject, "accType", accType);
			}
			
			if(!PBCAgent2GUtil.notEmpty(certType)){
				certType = "01";
				PBCAgent2GUtil.putStringToJson(jsonObject, "certType", certType);
			}
			
			encrypt = true;
		}

		// Any signCertID other than the literal "NoSign" turns signing on, including null. The
		// five fields checked below must each be non-empty, or the call fails with -1061.
		if( !"NoSign".equals(signCertID) ){
			
			String appId = PBCAgent2GUtil.getValueByKey(jsonObject, "appId" );
			if( isEmpty( appId ) ){
				throw new NetSignAgentException( -1061, "appId empty" );
			}
			String indUsrId = PBCAgent2GUtil.getValueByKey(jsonObject, "indUsrId" );
			if( isEmpty( indUsrId ) ){
				throw new NetSignAgentException( -1061, "indUsrId empty" );
			}
			String nonceStr = PBCAgent2GUtil.getValueByKey(jsonObject, "nonceStr" );
			if( isEmpty( nonceStr ) ){
				throw new NetSignAgentException( -1061, "nonceStr empty" );
			}
			String timestamp = PBCAgent2GUtil.getValueByKey(jsonObject, "timestamp" );
			if( isEmpty( timestamp ) ){
				throw new NetSignAgentException( -1061, "timestamp empty" );
			}
			String chn1 = PBCAgent2GUtil.getValueByKey(jsonObject,  "chnl" );
			if( isEmpty( chn1 ) ){
				throw new NetSignAgentException( -1061, "chn1 empty" );
			}
			String signature = null;
			// Exceptions from building the sign string or from signing are printed here; the empty
			// check that follows then reports any such failure as -1100.
			try {
				// The sign string is built while the personal fields are still plaintext, so the
				// receiver must decrypt them before it can verify.
				String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
				signature = signAgent.rawSign( signString.getBytes("utf-8"), signCertID, "SHA256", pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if( !PBCAgent2GUtil.notEmpty( signature )){
				throw new NetSignAgentException( -1100, "signed empty" );
			}
			PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
		}
		
		if(encrypt){
			// 24-byte triple DES key built from 16 random bytes (K1|K2|K1)
			byte[] key = new byte[24];
			byte[] keys = new byte[16];
			new NSRandom().nextBytes(keys);
			System.arraycopy(keys, 0, key, 0, 16);
			// The second copy writes the first 8 random bytes into positions 16 to 23. For
			// example, random bytes r0..r15 give the key r0..r15 followed by r0..r7.
			System.arraycopy(keys, 0, key, 16, 8);
			// Only the 24-byte key is encrypted with the certificate. It goes into the JSON as
			// Base64 under symmetricKey, so the receiver can recover it with asymmDecrypt and
			// decrypt each field.
			byte[] enced = encryptionAgent.asymmEncrypt(key, "/ECB/PKCS1Padding", encryptCertID);
	
			if( null == enced ){
				throw new NetSignAgentException( -1080, "encrypt result empty"  );
			}
			PBCAgent2GUtil.putStringToJson( jsonObject, "symmetricKey", Base64.encode(enced));
			
			// Uses the saved plaintext values, including any defaulted accType and certType. The
			// HashMap's iteration order does not affect the result, because each field is written
			// back under its own key.
			HashMap map = new HashMap();
			map.put("cardNo", cardNo);
			map.put("mobile", mobile);
			map.put("realNm", realNm);
			map.put("certifId", certifId);
			map.put("accType", accType);
			map.put("certType", certType);
			
			Iterator it = map.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry entry = (Map.Entry)it.next();
				String keyTem = (String)entry.getKey();
				String valueTem = (String)entry.getValue();
				String Tem = null;
				// Each value is encrypted separately with the same key, and the ciphertext string
				// replaces the plaintext under the same JSON key. An empty result stops the call
				// with -1015.
				Tem = PBCAgent2GUtil.symmEncryptLocal( valueTem ,key, "DESEde", "/ECB/PKCS5Padding" );
				if( !PBCAgent2GUtil.notEmpty( Tem ) ){
					throw new NetSignAgentException( -1015, "encrypt result empty"  );
				}
				PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, Tem);
			}
		}else{
			// A message carrying only some of the six fields is rejected with -1061 rather than
			// sent with those fields in clear. A message with none of them passes through
			// unencrypted.
			if(PBCAgent2GUtil.notEmpty(cardNo) ||
					PBCAgent2GUtil.notEmpty(mobile) ||
					PBCAgent2GUtil.notEmpty(realNm) ||
					PBCAgent2GUtil.notEmpty(certifId) ||
					PBCAgent2GUtil.notEmpty(accType) ||
					PBCAgent2GUtil.notEmpty(certType)
					){
				throw new NetSignAgentException( -1061, "miss data" );
			}
		}
		return jsonObject.toJson();
	}
	
	/**
	 * Reverses CUPCQPEncryptAndSign. It parses the message as UTF-8. If symmetricKey is present,
	 * it recovers the key and decrypts the six fields in place, then checks the signature over the
	 * decrypted JSON.
	 */
	public String CUPCQPDecryptAndVerify( String jsonMessage,String encryptCertID, String signCertID ) 
		throws NetSignAgentException{
		if( isEmpty( jsonMessage ) ){
			throw new NetSignAgentException( -1026 , "param invalid" );
		}
		if( isEmpty( encryptCertID ) ){
			throw new NetSignAgentException( -1026, "param encryptCertID is null.");
		}
		JsonObject jsonObject = null;
		JsonParser jsonParser = new JsonParser( "utf-8" );
		try {
			jsonObject = jsonParser.parse( jsonMessage.toCharArray() );
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetSignAgentException( -1060,"json invalid"  );
		}
		if( null == jsonObject ){
			throw new NetSignAgentException( -1062,"json empty"  );
		}
		String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject,  "symmetricKey");
		if( PBCAgent2GUtil.notEmpty( symmetricKey ) ){
			
			// Base64.decode undoes the encoding the sender applied. The key is then recovered with
			// the certificate named by encryptCertID.
			byte[] key = encryptionAgent.asymmDecrypt(Base64.decode(symmetricKey), "/ECB/PKCS1Padding", encryptCertID);
			if( null == key ){
				throw new NetSignAgentException( -1110, "decrypt result empty"  );
			}
			String cardNo = PBCAgent2GUtil.getValueByKey( jsonObject, "cardNo" );
			String mobile = PBCAgent2GUtil.getValueByKey( jsonObject, "mobile" );
			String realNm = PBCAgent2GUtil.getValueByKey( jsonObject, "realNm" );
			String certifId = PBCAgent2GUtil.getValueByKey( jsonObject, "certifId" );
			String certType = PBCAgent2GUtil.getValueByKey( jsonObject, "certType" );
			String accType = PBCAgent2GUtil.getValueByKey( jsonObject, "accType" );
			// When a symmetricKey is present, all six fields must be present, including accType
			// and certType, which the sender fills with defaults.
			if( !PBCAgent2GUtil.notEmpty(cardNo) || !PBCAgent2GUtil.notEmpty(mobile) || !PBCAgent2GUtil.notEmpty(realNm) || 
					!PBCAgent2GUtil.notEmpty(certifId) || !PBCAgent2GUtil.notEmpty(accType) || !PBCAgent2GUtil.notEmpty(certType)){
				throw new NetSignAgentException( -1061, "attached2Detached response json error" );
			}

			HashMap map = new HashMap();
			map.put("cardNo", cardNo);
			map.put("mobile", mobile);
			map.put("realNm", realNm);
			map.put("certifId", certifId);
			map.put("certType", certType);
			map.put("accType", accType);
			
			Iterator it = map.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry entry = (Map.Entry)it.next();
				String keyTem = (String)entry.getKey();
				String valueTem = (String)entry.getValue();
				String Tem = null;
				// Each field is decrypted with the recovered key, mirroring the sender's algorithm
				// and padding. An empty result stops the call with -1016.
				Tem = PBCAgent2GUtil.symmDecryptLocal(valueTem, key,
						"DESEde", "/ECB/PKCS5Padding");
				if( !PBCAgent2GUtil.notEmpty( Tem ) ){
					throw new NetSignAgentException( -1016, "decrypt error"  );
				}
				PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, Tem);
			}
		}
		
		String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
		
		// A signature is required only when signCertID is non-empty and is not "NoSign". With null
		// or "NoSign", an unsigned message is accepted.
		if( !isEmpty( signCertID ) && !"NoSign".equals(signCertID) && !PBCAgent2GUtil.notEmpty( signature ) ){
			throw new NetSignAgentException( -1061, "signature empty" );
		}
		// A signature that is present is still checked whatever signCertID holds, and that value
		// is passed on to rawVerify unchanged.
		if( PBCAgent2GUtil.notEmpty( signature ) ){
			try {
				String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
				signAgent.rawVerify( signString.getBytes("utf-8"), signature, signCertID, "SHA256" );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return jsonObject.toJson();
	}
	
	/**
	 * Checks the two required parameters, then hands the caller's business type and character
	 * encoding to CUPCQPEncAndSignCore.
	 */
	public String CUPCQPEncAndSign( String jsonMessage,String encryptCertID, String signCertID,
			String cupCqpBusiness, String cupCqbEncode, byte[] pwd ) 
		throws NetSignAgentException{
		if( isEmpty( jsonMessage ) ){
			throw new NetSignAgentException( -1026 , "param invalid" );
		}
		if( isEmpty( encryptCertID ) ){
			throw new NetSignAgentException( -1026, "param encryptCertID is null.");
		}
		
		return CUPCQPEncAndSignCore( jsonMessage, encryptCertID, signCertID, cupCqpBusiness, cupCqbEncode, pwd );
	}
	
	
	/**
	 * Same as CUPCQPEncAndSign, but the business type is fixed to CUPCQPType.CUPCQP_QBINDCARD.
	 */
	public String CUPCQPEncAndSignN( String jsonMessage,String encryptCertID, String signCertID,
			String cupCqbEncode, byte[] pwd )
		throws NetSignAgentException{
		if( isEmpty( jsonMessage ) ){
			throw new NetSignAgentException( -1026 , "param invalid" );
		}
		if( isEmpty( encryptCertID ) ){
			throw new NetSignAgentException( -1026, "param encryptCertID is null.");
		}
		
		return CUPCQPEncAndSignCore( jsonMessage, encryptCertID, signCertID, CUPCQPType.CUPCQP_QBINDCARD, cupCqbEncode, pwd );
	}

	/**
	 * Checks the two required parameters, then hands the caller's business type and encoding to
	 * CUPCQPVerifyAndDecCore.
	 */
	public String CUPCQPVerifyAndDec( String jsonMessage,String encryptCertID, String signCertID,
			String cupCqpBusiness, String cupCqbEncode ) 
		throws NetSignAgentException{
		if( isEmpty( jsonMessage ) ){
			throw new NetSignAgentException( -1026 , "param invalid" );
		}
		if( isEmpty( encryptCertID ) ){
			throw new NetSignAgentException( -1026, "param encryptCertID is null.");
		}

		return CUPCQPVerifyAndDecCore( jsonMessage, encryptCertID, signCertID, cupCqpBusiness, cupCqbEncode );
	}
	
	/**
	 * Same as CUPCQPVerifyAndDec, but the business type is fixed to CUPCQPType.CUPCQP_QBINDCARD.
	 */
	public String CUPCQPVerifyAndDecN( String jsonMessage,String encryptCertID, String signCertID,
			String cupCqbEncode )
		throws NetSignAgentException{
		if( isEmpty( jsonMessage ) ){
			throw new NetSignAgentException( -1026 , "param invalid" );
		}
		if( isEmpty( encryptCertID ) ){
			throw new NetSignAgentException( -1026, "param encryptCertID is null.");
		}

		return CUPCQPVerifyAndDecCore( jsonMessage, encryptCertID, signCertID, CUPCQPType.CUPCQP_QBINDCARD, cupCqbEncode );
	}
	
	/**
	 * Parses the message with the caller's encoding and signs it unless signCertID is "NoSign". It
	 * then looks up the fields listed for the business type. If any of them has a value, it packs
	 * the present ones into a new JSON, has the server encrypt it, and copies every returned key
	 * back into the original message.
	 */
	private String CUPCQPEncAndSignCore( String jsonMessage,String encryptCertID, String signCertID,
			String type, String cupCqpEncode,byte[] pwd ) 
		throws NetSignAgentException{
		// This encoding name is also used for the signature bytes and the request bytes, so the
		// message must be valid in that encoding throughout.
		JsonParser jsonParser = new JsonParser( cupCqpEncode );
		JsonObject jsonObject;
		try {
			jsonObject = jsonParser.parse( jsonMessage.toCharArray() );
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetSignAgentException( -1060,"json invalid"  );
		}
		if( null == jsonObject ){
			throw new NetSignAgentException( -1062,"attached2Detached json empty"  );
		}
		
		if( !"NoSign".equals(signCertID) ){
			String signature = null;
			try {
				String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
				// The signature is computed over the plaintext fields, before any field is
				// encrypted.
				signature = signAgent.rawSign( signString.getBytes(cupCqpEncode), signCertID, "SHA256", pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if( isEmpty( signature )){
				throw new NetSignAgentException( -1100, "signed failed" );
			}
			PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
		}
		// The "encrypt" entry is a pipe-separated list of field names, and split needs the escaped
		// pipe because its argument is a regular expression. If the type has no entry, get returns
		// null and this line throws NullPointerException rather than NetSignAgentException.
		String[] encryptKeys = ((String)((HashMap)CUPCQPType.CUPCQPModelMap.get(type)).get(
				"encrypt")).split("\\|");
		// encryptNum ends up as the number of listed fields that have a value. For example, the
		// list "cardNo|mobile|realNm" with only cardNo set leaves encryptNum at 1, so encryption
		// runs for that one field.
		int encryptNum = encryptKeys.length;
		for(int i = 0; i< encryptKeys.length; i++){
			if(isEmpty( PBCAgent2GUtil.getValueByKey( jsonObject, encryptKeys[i] ))){
				encryptNum--;
			}
		}
		
		// When none of the listed fields is present, the message is returned signed but without a
		// symmetricKey.
		if(encryptNum != 0){
			JsonObject newJsonObj = new JsonObject();
			HashMap map = new HashMap();
			// infosecEncoding is always added, so the server receives the encoding name along with
			// the fields to encrypt.
			map.put("infosecEncoding",cupCqpEncode);
			for(int i = 0; i< encryptKeys.length; i++){
				
				String encryptValue = PBCAgent2GUtil.getValueByKey( jsonObject, encryptKeys[i] );
				if(PBCAgent2GUtil.notEmpty(encryptValue)){
					map.put(encryptKeys[i], encryptValue);
				}
			}
			
			Iterator it = map.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry item = (Map.Entry)it.next();
				
				JsonValueString jsonString = new JsonValueString();
				jsonString.setValue((String)item.getValue());
				newJsonObj.put((String)item.getKey(), jsonString);
			}
			
			// The returned JSON holds the encrypted values together with the Base64 symmetricKey.
			String jsonString = CUPCQPEncryptJson( newJsonObj.toJson(),encryptCertID, cupCqpEncode );
			if(isEmpty(jsonString)){
				throw new NetSignAgentException( -1080, "encrypt result empty" );
			}
			newJsonObj = jsonParser.parse(( jsonString ).toCharArray());
			
			// Every name in the encrypted JSON, including symmetricKey and infosecEncoding, is
			// added to the original message or overwrites its plaintext value.
			Enumeration keyNames = newJsonObj.getNames(); 
			while( keyNames.hasMoreElements() ){
				String key = (String)keyNames.nextElement();
				PBCAgent2GUtil.putStringToJson(jsonObject, key, PBCAgent2GUtil.getValueByKey( newJsonObj, key ));
			}
		}
		return jsonObject.toJson();
	}

	/**
	 * Reverses CUPCQPEncAndSignCore. The listed fields are decrypted through the server only when
	 * symmetricKey is present, and the signature is then checked over the result.
	 */
	private String CUPCQPVerifyAndDecCore( String jsonMessage,String encryptCertID, String signCertID,
			String type, String cupCqpEncode ) 
		throws NetSignAgentException{
		JsonParser jsonParser = new JsonParser( cupCqpEncode );
		JsonObject jsonObject;
		try {
			jsonObject = jsonParser.parse( jsonMessage.toCharArray() );
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetSignAgentException( -1060,"json invalid"  );
		}
		if( null == jsonObject ){
			throw new NetSignAgentException( -1062,"attached2Detached json empty"  );
		}
		String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject,  "symmetricKey");
		if( PBCAgent2GUtil.notEmpty( symmetricKey ) ){
			JsonObject newJsonObj = new JsonObject();
			HashMap map = new HashMap();
			// symmetricKey is not copied into newJsonObj; it is passed to CUPCQPDecryptJson as a
			// separate argument.
			map.put("infosecEncoding",cupCqpEncode);
			String[] encryptKeys = ((String)((HashMap)CUPCQPType.CUPCQPModelMap.get(type)).get(
					"encrypt")).split("\\|");
			for(int i = 0; i< encryptKeys.length; i++){
				String encryptValue = PBCAgent2GUtil.getValueByKey( jsonObject, encryptKeys[i] );
				if(PBCAgent2GUtil.notEmpty(encryptValue)){
					map.put(encryptKeys[i], encryptValue);
				}
			}
			
			Iterator it = map.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry item = (Map.Entry)it.next();
				
				JsonValueString jsonString = new JsonValueString();
				jsonString.setValue((String)item.getValue());
				newJsonObj.put((String)item.getKey(), jsonString);
			}
			
			String jsonString = CUPCQPDecryptJson( newJsonObj.toJson(), encryptCertID , symmetricKey, cupCqpEncode);
			
			if(isEmpty(jsonString)){
				throw new NetSignAgentException( -1080, "decrypt error" );
			}
			// Reparses the server's decrypted JSON with the same encoding so that its values can
			// be copied back.
			newJsonObj = jsonParser.parse(( jsonString ).toCharArray());
			
			if(isEmpty(newJsonObj)){
				throw new NetSignAgentException( -1080, "decrypt error" );
			}
			
			// Whatever names the server returned are written back over the encrypted values in the
			// original message.
			Enumeration keyNames = newJsonObj.getNames(); 
			while( keyNames.hasMoreElements() ){
				String key = (String)keyNames.nextElement();
				PBCAgent2GUtil.putStringToJson(jsonObject, key, PBCAgent2GUtil.getValueByKey( newJsonObj, key ));
			}
		}
		
		String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
		// Uses the same signature rule as CUPCQPDecryptAndVerify: a missing signature fails only
		// when signCertID is non-empty and is not "NoSign".
		if( !isEmpty( signCertID ) && !"NoSign".equals(signCertID) && !PBCAgent2GUtil.notEmpty( signature ) ){
			throw new NetSignAgentException( -1061, "signature empty" );
		}
		if( PBCAgent2GUtil.notEmpty( signature ) ){
			try {
				String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
				signAgent.rawVerify( signString.getBytes(cupCqpEncode), 
						signature, signCertID, "SHA256" );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return jsonObject.toJson();
	}
	
	/**
	 * Creates a fresh triple-DES key and sends it, still in the clear, with the JSON to the
	 * server, with isEncKey set to false. The server's response holds the encrypted JSON text in
	 * its EncCertDN field and the certificate-encrypted key in EncKey.
	 */
	private String CUPCQPEncryptJson( String jsonMessage, String encCertID, String cupCqpEncode) throws NetSignAgentException {

		// 24-byte triple DES key built from 16 random bytes (K1|K2|K1)
		byte[] key = new byte[24];
		byte[] keys = new byte[16];
		new NSRandom().nextBytes(keys);
		System.arraycopy(keys, 0, key, 0, 16);
		System.arraycopy(keys, 0, key, 16, 8);
		NSMessageOpt res = multipleEncryptAndDecrypt(jsonMessage, key, "DESEde",
				"enc",
				encCertID, null, "/ECB/PKCS5Padding", false, cupCqpEncode);
		if (res == null) {
			logString("CUPCQPEncryptJson{connect to server failed}");
			throw new NetSignAgentException( 
					-1004,"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("CUPCQPEncryptJson{returnCode:" + returnCode + "}");
		// Only a result code of 1 counts as success; any other code is rethrown together with the
		// server's message.
		if (returnCode != 1) {
			throw new NetSignAgentException( returnCode,errMsg );
		}
		String plainStr = null;
		JsonParser jsonParser = new JsonParser( cupCqpEncode );
		try {
			// If reading the response fails, null is returned, and the caller reports that as
			// -1080.
			plainStr = res.getEncCertDN();
		} catch (Exception e) {
			logString("CUPCQPEncryptJosn{ UnsupportedEncodingException }");
			return null;
		}
		JsonObject jsonObject = jsonParser.parse(plainStr.toCharArray());
		// The encrypted key from the response is added as Base64 under symmetricKey, the same
		// field the decrypt path reads.
		PBCAgent2GUtil.putStringToJson(jsonObject,  "symmetricKey", Base64.encode(res.getEncKey()));
		return jsonObject.toJson();
	}
	
	/**
	 * Sends the Base64-decoded symmetricKey bytes, still encrypted, with isEncKey set to true. The
	 * encrypt path instead sends a raw key with false.
	 */
	private String CUPCQPDecryptJson( String jsonMessage, String encCertID, 
			String key, String cupCqpEncode ) throws NetSignAgentException {
		NSMessageOpt res = multipleEncryptAndDecrypt(
				jsonMessage, Base64.decode(key), "DESEde", "dec",
				encCertID, null, "/ECB/PKCS5Padding", true, cupCqpEncode);
		if (res == null) {
			logString("CUPCQPDecryptJson{connect to server failed}");
			throw new NetSignAgentException(
					-1004,"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("CUPCQPDecryptJson{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException( returnCode, errMsg );
		}
		String result = null;
		try {
			// The plaintext is decoded with the caller's encoding, and an empty result falls back
			// to the EncCertDN field. If decoding throws, the method rethrows using returnCode,
			// which is 1 at this point.
			result = new String(res.getPlainText(), cupCqpEncode);
			if (result == null || result.equals("")) {
				result = res.getEncCertDN();
			}
		} catch (Exception e) {
			logString("CUPCQPDecryptJson{ UnsupportedEncodingException }");
			throw new NetSignAgentException( returnCode,errMsg );
		}
		return result;
	}
	
	/**
	 * Sends the message bytes in the ExtendedConfig encoding, or GBK when none is configured. This
	 * overload passes the key as a label string in BankName instead of as key bytes.
	 */
	private NSMessageOpt multipleEncryptAndDecrypt(
			String jsonMessage, String keyLabel, String symmAlg, String mod, String encryptCertID, byte[] iv, String symModAndPadd) throws NetSignAgentException {
		if (isEmpty(jsonMessage) || isEmpty(symmAlg) || isEmpty(mod) ) {
			throw new NetSignAgentException( -1026 , "param invalid" );
		}
		NSMessage req = NetSignAgentUtil.createMessage("NSSJsonEncryptAndDecryptProcessor");
		try {
			req.setPlainText(jsonMessage.getBytes(ExtendedConfig.getEncoding() == null ? "GBK" : ExtendedConfig.getEncoding()));
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetSignAgentException( -1027,"param invalid" );
		}
		req.setEncCertDN( encryptCertID );
		req.setSymmetricalAlg(symmAlg);
		// The "enc" or "dec" mode travels in the BankID field, the IV in KeyHash, and the
		// mode-and-padding string in DigestAlg.
		req.setBankID(mod);
		req.setBankName(keyLabel);
		req.setKeyHash( iv );
		req.setDigestAlg(symModAndPadd);
		NSMessageOpt res = sendMsg(req);
		return res;
	}

	/**
	 * Used by both server-backed paths. The message bytes are in cupCqpEncode, and that encoding
	 * name also travels in the SignCertDN field so the server can read the text.
	 */
	private NSMessageOpt multipleEncryptAndDecrypt(
			String jsonMessage, byte[] key, String symmAlg, String mod, String encryptCertID, byte[] iv, String modePadding,
			boolean isEncKey, String cupCqpEncode) throws NetSignAgentException {
		if (isEmpty(jsonMessage) || isEmpty(symmAlg) || isEmpty(mod) ) {
			throw new NetSignAgentException( -1026 , "param invalid" );
		}
		NSMessage req = NetSignAgentUtil.createMessage("NSSJsonEncryptAndDecryptProcessor");
		try {
			req.setPlainText(jsonMessage.getBytes( cupCqpEncode ));
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetSignAgentException( -1027, "plain invalid" );
		}
		req.setSignCertDN( cupCqpEncode );
		req.setEncCertDN(encryptCertID);
		req.setSymmetricalAlg(symmAlg);
		// The key bytes go in EncKey, and the isEncKey flag travels in UsedTSA; together they tell
		// the server whether the key is a raw key or one encrypted under encryptCertID.
		req.setEncKey(key);
		req.setBankID(mod);
		req.setKeyHash( iv );
		req.setUsedTSA(isEncKey);
		req.setDigestAlg(modePadding);
		// A null response is passed back as is, and both callers report it as -1004.
		NSMessageOpt res = sendMsg(req);
		return res;
	}

	

}
