/*
 * Helpers that build and read JSON messages: symmetric encryption and decryption through
 * NetSignAgentUtil.symmCipher, zero-padding to the cipher block size, reading a JSON value as
 * text, and building sorted key=value sign strings. Encryption pads, then ciphers, then
 * Base64-encodes. Decryption takes Base64 text or raw bytes, deciphers, strips trailing zero
 * bytes, then decodes as UTF-8. The sign-string builders call getValueByKey once for each key.
 * Every member is static and no state is shared between calls.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueArray;
import cn.com.brivotia.netsign.json.JsonValueBoolean;
import cn.com.brivotia.netsign.json.JsonValueDirect;
import cn.com.brivotia.netsign.json.JsonValueNull;
import cn.com.brivotia.netsign.json.JsonValueNumber;
import cn.com.brivotia.netsign.json.JsonValueObject;
import cn.com.brivotia.netsign.json.JsonValueString;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class PBCAgent2GUtil {
	public static final String  CUPSTC_JSON_KEY_CERFILE = "cerFile";
	public static final String  CUPSTC_JSON_KEY_TXNTYPE = "txnType";
	public static final String  CUPSTC_JSON_KEY_SIGNATURE = "signature";
	public static final String  CUPSTC_JSON_KEY_ENCRYPTDATA = "encryptData";
	public static final String  CUPSTC_JSON_KEY_NEWKEY = "newKey";
	public static final String  CUPSTC_JSON_KEY_KEYTYPE = "keyTp";
	public static final String  CUPSTC_JSON_KEY_KEYLABEL = "keyLabel";
	public static final String  CUPSTC_DOWNLOADCERT ="SA008";
	public static final String  CUPSTC_RESETKEY = "SA009";
	
	
	public static final String  CUPCQP_Encoding = "utf-8";
	/**
	 * Appending CUPCQP_SYMMENC_MODEL to this gives DESede/ECB/PKCS5Padding; that text contains no
	 * NOPADDING, so paddingText and unPaddingText return the data unchanged for it.
	 */
	public static final String  CUPCQP_SYMMENC_ALG = "DESede";
	public static final String  CUPCQP_SYMMENC_MODEL = "/ECB/PKCS5Padding";
	public static final String  CUPCQP_SIGN_MODEL = "SHA256";
	public static final String  CUPCQP_NOSIGN = "NoSign";
	public static final String  CUPCQP_JSON_KEY_CARDNO = "cardNo";
	public static final String  CUPCQP_JSON_KEY_MOBILE = "mobile";
	public static final String  CUPCQP_JSON_KEY_REALNM = "realNm";
	public static final String  CUPCQP_JSON_KEY_CERTIFID = "certifId";
	public static final String  CUPCQP_JSON_KEY_ACCTYPE = "accType";
	public static final String  CUPCQP_JSON_KEY_CERTTYPE = "certType";
	public static final String  CUPCQP_JSON_KEY_APPID = "appId";
	public static final String  CUPCQP_JSON_KEY_INDUSRID = "indUsrId";
	public static final String  CUPCQP_JSON_KEY_NONCESTR = "nonceStr";
	public static final String  CUPCQP_JSON_KEY_TIMESTAMP = "timestamp";
	public static final String  CUPCQP_JSON_KEY_CHN1 = "chnl";
	public static final String  CUPCQP_JSON_KEY_SYMMETRICKEY = "symmetricKey";
	public static final String  CUPCQP_JSON_KEY_SIGNATURE = "signature";
	
	
	/******************************
	 * 数据加填充
	 ******************************/
	public static byte[] paddingText(byte[] base, String model, String algOID) throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException {
		// The match ignores case and finds NOPADDING anywhere in the mode text; any other mode
		// relies on the cipher's own padding and returns the input as it is.
		if(model.toUpperCase().indexOf("NOPADDING")>-1){
			// algOID is used as a Cipher transformation, and only its block size is read.
			Cipher cipher = Cipher.getInstance(algOID);
			int bLength = cipher.getBlockSize();
			// A block size of 0 means there is no block to fill, so the input is returned
			// unchanged.
			if(bLength == 0) return base;
				// Lengths that are already a multiple of the block pass through unchanged,
				// including an empty array. For DESede's 8-byte block, 13 bytes become (13/8)*8+8
				// = 16, with 3 zero bytes at the end.
				if((base.length % bLength) == 0){
				}else{
					byte[] base1=new byte[(base.length / bLength) * bLength + bLength];
					System.arraycopy(base, 0, base1, 0, base.length);
					base=base1;
				}
			return base;
		}else{
			return base;
		}
	}
	
	/******************************
	 * 数据去填充（去掉末尾最多一个分组长度的0x00）
	 ******************************/
	public static byte[] unPaddingText(byte[] base, String model, String algOID) throws NoSuchAlgorithmException, NoSuchPaddingException {
		if(model.toUpperCase().indexOf("NOPADDING")>-1){
			Cipher cipher = Cipher.getInstance(algOID);
			int bLength = cipher.getBlockSize();
			if(bLength == 0) return base;
			int i = 0;
			// Drops at most one block's worth of trailing 0x00 bytes. For example, 16 bytes ending
			// in 3 zeros give 13. A plaintext whose own last bytes were 0x00 also loses them.
			while(i < bLength && base[base.length - 1 - i] == 0x00){
				 i ++;
			}
			byte[] base1=new byte[base.length - i];
			System.arraycopy(base, 0, base1, 0, base1.length);
			base=base1;
			return base;
		}else{
			return base;
		}
	}
	
	
	
	/**
	 * Encrypts the UTF-8 bytes of the text and returns Base64. Errors are printed rather than
	 * thrown, and the general Exception branch returns null.
	 */
	public static String symmEncryptLocal(String plainText, byte[] symmKey, String algOID, String model) {
		byte[] result = null;
		try {
			// Padding comes first, so a NoPadding mode receives whole blocks.
			result = NetSignAgentUtil.symmCipher(paddingText(plainText.getBytes(CUPCQP_Encoding), model, algOID), symmKey, null, algOID, model, Cipher.ENCRYPT_MODE);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return Base64.encode(result);
	}

	/**
	 * Same steps as the String overload, but the caller's bytes are used directly with no charset
	 * conversion.
	 */
	public static String symmEncryptLocal(byte[] plainDataByte, byte[] symmKey, String algOID,
			String model) {
		byte[] result = null;
		try {
			result = NetSignAgentUtil.symmCipher(paddingText(plainDataByte, model, algOID), symmKey, null, algOID, model, Cipher.ENCRYPT_MODE);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return Base64.encode(result);
	}
	
	 /**
	  * Reverses symmEncryptLocal: Base64-decodes, deciphers, strips zero padding and decodes
	  * UTF-8. It returns null when the cipher step fails or the block-size lookup fails.
	  */
	 public static String symmDecryptLocal(String cipherText, byte[] symmKey, String algOID, String model) throws UnsupportedEncodingException{
		byte[] result = null;
		try {
			result = NetSignAgentUtil.symmCipher(Base64.decode(cipherText), symmKey, null, algOID, model, Cipher.DECRYPT_MODE);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			return new String(unPaddingText(result, model, algOID), PBCAgent2GUtil.CUPCQP_Encoding);//解填充
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Takes raw cipher bytes instead of Base64 text and otherwise matches the String overload,
	 * catching the encoding error itself.
	 */
	public static String symmDecryptLocal(byte[] cipherData, byte[] symmKey, String algOID,
			String model) {
		byte[] result = null;
		try {
			result = NetSignAgentUtil.symmCipher(cipherData, symmKey, null, algOID, model, Cipher.DECRYPT_MODE);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			return new String(unPaddingText(result, model, algOID), PBCAgent2GUtil.CUPCQP_Encoding);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns "" for a null object, an empty key, a missing key or an unlisted value type. String
	 * values come back without quotes. Objects, arrays, booleans and numbers come back as trimmed
	 * JSON text. Direct and null values return getValue cast to String.
	 */
	public static String getValueByKey(JsonObject object, String key) {
			if(null == object || "".equals(key)) return "";
			if(object.getValue(key) instanceof JsonValueString)
			{
				String value=(String)((JsonValueString)(object.getValue(key))).getValue();
				return value;
			}else if(object.getValue(key) instanceof JsonValueObject){
				String value =((JsonValueObject)(object.getValue(key))).toJson().trim();
				return value;
			}else if(object.getValue(key) instanceof JsonValueArray){
				String value =((JsonValueArray)(object.getValue(key))).toJson().trim(); 
				return value;
			}else if(object.getValue(key) instanceof JsonValueBoolean){
				String value =((JsonValueBoolean)(object.getValue(key))).toJson().trim();
				return value;
			}else if(object.getValue(key) instanceof JsonValueDirect){
				String value =(String)((JsonValueDirect)(object.getValue(key))).getValue();
				return value;
			}else if(object.getValue(key) instanceof JsonValueNull){
				String value =(String)((JsonValueNull)(object.getValue(key))).getValue();
				return value;
			}else if(object.getValue(key) instanceof JsonValueNumber){
				String value =((JsonValueNumber)(object.getValue(key))).toJson().trim();
				return value;
			}else
				return "";
	}
	
	
	/**
	 * Builds the text to sign: keys in ascending String order (case-sensitive, so uppercase sorts
	 * before lowercase), with symmetricKey and signature left out regardless of case. Keys whose
	 * value reads as empty or null are omitted, and the result has no trailing "&". For {b:"2",
	 * a:"1", signature:"x"} the result is "a=1&b=2".
	 */
	public static String getCUPCQSignString(JsonObject object){
		StringBuffer sb = new StringBuffer();
		int len=0,i=0,j=0;
		// The Enumeration cannot be rewound, so a first pass sizes the array and a second pass
		// fills it. The names must not change between the two passes.
		Enumeration ec = object.getNames();
		String str ="";
		while(ec.hasMoreElements()) {
			ec.nextElement();
			len++;
		}
		
		String[] keyStr = new String[len];
		Enumeration ec2 = object.getNames();

		while(ec2.hasMoreElements()) {
			keyStr[i++]=(String)ec2.nextElement();
		}
		
		Arrays.sort(keyStr);
		while(j<keyStr.length){
			if(CUPCQP_JSON_KEY_SYMMETRICKEY.toUpperCase().equals(keyStr[j].toUpperCase())){
				j++;
				continue;
			}
			if(CUPCQP_JSON_KEY_SIGNATURE.toUpperCase().equals(keyStr[j].toUpperCase())){
				j++;
				continue;
			}
			str=getValueByKey(object,keyStr[j]);
			// This drops empty strings and also the null that getValueByKey can return for
			// null-typed values.
			if(!"".equals(str)&&null != str ){
				sb.append(keyStr[j]+"="+str);
				sb.append("&");
			}
			j++;
			
		}
		String signData = sb.toString();
		// 去掉末尾的"&"
		if(signData.length() == 0) return signData;
		return signData.substring(0,signData.length()-1);
	}
	
	/**
	 * Same ordering and empty-value rule as getCUPCQSignString, but only signature is left out
	 * (symmetricKey is kept). The trailing "&" is also kept, so {a:"1", b:"2"} gives "a=1&b=2&".
	 */
	public static String getCUPSTCSignString(JsonObject object){
		StringBuffer sb = new StringBuffer();
		int len=0,i=0,j=0;
		Enumeration ec = object.getNames();
		String str ="";
		while(ec.hasMoreElements()) {
			ec.nextElement();
			len++;
		}
		
		String[] keyStr = new String[len];
		Enumeration ec2 = object.getNames();

		while(ec2.hasMoreElements()) {
			keyStr[i++]=(String)ec2.nextElement();
		}
		
		Arrays.sort(keyStr);
		while(j<keyStr.length){
			if(CUPCQP_JSON_KEY_SIGNATURE.toUpperCase().equals(keyStr[j].toUpperCase())){
				j++;
				continue;
			}
			str=getValueByKey(object,keyStr[j]);
			if(!"".equals(str)&&null != str ){
				sb.append(keyStr[j]+"="+str);
				sb.append("&");
			}
			j++;
			
		}
		return  sb.toString();
	}
	

	/**
	 * Wraps the text as a JSON string value and stores it under key in the given object.
	 */
	public static void putStringToJson(JsonObject object, String key, String value){
		JsonValueString jvs = new JsonValueString();
		jvs.setValue(value);
		object.put(key, jvs);
	}

	public static void putObjectToJson(JsonObject object, String key, String value,JsonParser jsonParser){
		JsonValueObject jvs = new JsonValueObject();
		// The value must be JSON text that jsonParser can parse. A null value throws
		// NullPointerException at toCharArray.
		jvs.setValue(jsonParser.parse(value.toCharArray()));
		object.put(key, jvs);
	}
	
	/**
	 * Returns false only for null or an object equal to the empty String. Whitespace-only strings
	 * and non-String objects count as not empty.
	 */
	public static boolean notEmpty(Object key){
		if(null==key || "".equals(key)){
			return false;
		}
		return true;
	}
	
}
