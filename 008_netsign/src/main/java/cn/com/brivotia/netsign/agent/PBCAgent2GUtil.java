/*
 * Static helpers for a signing agent's JSON messages: field-name and transaction-code constants,
 * zero-byte padding around a symmetric cipher, symmetric encryption and decryption wrapped in
 * Base64, conversion of JSON values to strings, sorted key=value sign strings, and required-field
 * checks. Encryption turns the text into UTF-8 bytes, pads them only when the mode string contains
 * NOPADDING, passes them to NetSignAgentUtil.symmCipher, and Base64-encodes the result. Decryption
 * runs the same steps in reverse. Both sign-string builders read every value through getValueByKey
 * and drop empty values with notEmpty. checkJsonMessage takes a pipe-separated list of required
 * fields from CUPCQPType.CUPCQPModelMap.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.digest.SHA256Digest;
import cn.com.brivotia.netsign.base.util.Utils;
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
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class PBCAgent2GUtil {
	
    public static final String CUPSTC_JSONKEY_CERFILE = "cerFile";
    public static final String CUPSTC_JSONKEY_TXNTYPE = "txnType";
    public static final String CUPSTC_JSONKEY_SIGNATURE = "signature";
    public static final String CUPSTC_JSONKEY_ENCRYPTDATA = "encryptData";
    public static final String CUPSTC_JSONKEY_NEWKEY = "newKey";
    public static final String CUPSTC_JSONKEY_KEYTYPE = "keyTp";
    public static final String CUPSTC_JSONKEY_KEYLABEL = "keyLabel";
    public static final String CUPSTC_JSONKEY_IDCARDPICP = "idCardPicP";
    public static final String CUPSTC_JSONKEY_IDCARDPICN = "idCardPicN";
    public static final String CUPSTC_JSONKEY_RISKINFO = "riskInfo";
    public static final String CUPSTC_TXNTYPE_DOWNLOADCERT       = "SA008";
    public static final String CUPSTC_TXNTYPE_RESETKEY           = "SA009";
    public static final String CUPSTC_TXNTYPE_IMAGECOLLECTION    = "SA029";
    
    /**
     * 银联数字证书签注算法
     */
    public static final String  CUPCQP_NOSIGN                             = "NoSign";
    public static final String  CUPCQP_Encoding						      = "utf-8";    //定义新的编码
    public static final String  CUPCQP_SIGN_MODEL                         = "SHA256"; //验签算法
    public static final String  CUPCQP_SYMMENC_ALG                        = "DESEde";   //对称加密算法
    public static final String  CUPCQP_SYMMENC_MODEL                      = "/ECB/PKCS5Padding";    //对称加密模式 TripleDES
    //数字证书银行卡查询
    public static final String CUPCQP_JSON_KEY_CARDNO                     = "cardNo";
    public static final String CUPCQP_JSON_KEY_MOBILE                     = "mobile";
    public static final String CUPCQP_JSON_KEY_REALNM                     = "realNm";
    public static final String CUPCQP_JSON_KEY_CERTIFID                  = "certifId";
    public static final String CUPCQP_JSON_KEY_ACCTYPE                   = "accType";
    public static final String CUPCQP_JSON_KEY_CERTTYPE                  = "certType";

    public static final String CUPCQP_JSON_KEY_APPID                     = "appId";
    public static final String CUPCQP_JSON_KEY_INDUSRID                  = "indUsrId";
    public static final String CUPCQP_JSON_KEY_NONCESTR                  = "nonceStr";
    public static final String CUPCQP_JSON_KEY_TIMESTAMP                 = "timestamp";
    public static final String CUPCQP_JSON_KEY_CHNl                      = "chnl";
    public static final String CUPCQP_JSON_KEY_SYMMETRICKEY              = "symmetricKey";
    public static final String CUPCQP_JSON_KEY_SIGNATURE                 = "signature";
    
    // 私有云端 注册手机号
    public static final String CUPCQP_JSONKEY_REGISTER_MOBILE               = "registerMobile";
    // 私有云端 账户绑定手机号
    public static final String CUPCQP_JSONKEY_RESERVE_MOBILE             = "reserveMobile";
    // 私有云端 账户绑定userid
    public static final String CUPCQP_JSONKEY_USERID                      = "userId"; 
    public static final String ENC_INFOSEC_ENCODING                       = "infosecEncoding";
    
    /**
     * Changes the input only when paddingType contains NOPADDING, in any letter case. The block
     * size comes from a Cipher instance of symmetricAlg. Text that is not block-aligned gets zero
     * bytes up to the next multiple: with block 8 and 13 bytes, (13/8)*8+8 gives 16, so three
     * zeros are added. Aligned or empty input, and any other padding mode, is returned as passed
     * in. A null paddingType throws NullPointerException.
     */
    public static byte[] paddingText(byte text[], String paddingType,String symmetricAlg)throws NoSuchAlgorithmException, NoSuchPaddingException {
    	if(paddingType.toUpperCase().indexOf("NOPADDING")>-1){
	    	Cipher cipher = Cipher.getInstance(symmetricAlg);
	    	int blockSize = cipher.getBlockSize();
	    	// A block size of 0 means the cipher is not block-based, so no padding is added.
	    	if(blockSize!=0){
		        if(text.length%blockSize!=0){
		        	byte tmp[] = new byte[(text.length/blockSize)*blockSize+blockSize];
		        	System.arraycopy(text, 0, tmp, 0, text.length);
		        	text = tmp;
		        }
	    	}
    	}
        return text;
    }
    
    /**
     * Reverses paddingText by dropping trailing zero bytes, at most one block's worth. It cannot
     * tell padding zeros from zeros that belong to the data, so plaintext that ends in 0x00 loses
     * those bytes as well.
     */
    public static byte[] unPaddingText(byte text[], String paddingType,String symmetricAlg)throws NoSuchAlgorithmException, NoSuchPaddingException {
    	if(paddingType.toUpperCase().indexOf("NOPADDING")>-1){
	    	Cipher cipher = Cipher.getInstance(symmetricAlg);
	    	int blockSize = cipher.getBlockSize();
	    	if(blockSize!=0){
	    		int counter = 0;
	    		// Scans back from the last byte and stops at the first nonzero byte. With block 8,
	    		// 16 bytes ending in three zeros give counter 3 and a 13-byte result. An empty
	    		// array throws ArrayIndexOutOfBoundsException at the first read.
	    		for(int i=0; i<blockSize;i++){
	    			if(text[(text.length-1)-i]==0x00){
	    				counter++;
	    			}else{
	    				break;
	    			}
	    		}
	    		byte tmp[] = new byte[text.length-counter];
	    		System.arraycopy(text, 0, tmp, 0, tmp.length);
	    		text = tmp;
	    	}
    	}
        return text;
    }
    
    /**
     * 
     * @param str			待加密明文
     * @param symmetricKey	对称密钥
     * @param symmetricAlg	对称算法
     * @param symmetricEncModel	对称加密模式
     * @return
     */
    public static String symmEncryptLocal(String str,byte symmetricKey[],String symmetricAlg,String symmetricEncModel){
    	byte[] encryptedBytes = null;
    	try{	    	
	        // Pads before the cipher call because a NOPADDING mode accepts only block-aligned
	        // input. A null str throws here and lands in the final catch.
	        byte[] plainBytes = paddingText(str.getBytes("utf-8"),symmetricEncModel,symmetricAlg);
			encryptedBytes = NetSignAgentUtil.symmCipher(plainBytes, symmetricKey, null,
					symmetricAlg, symmetricEncModel, Cipher.ENCRYPT_MODE);
		}catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return null;
		}catch (NoSuchProviderException e) {
			e.printStackTrace();
			return null;
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
        return Base64.encode(encryptedBytes);
    }
    
    /**
     * 解密
     * @param str			待解密密文
     * @param symmetricKey	对称密钥
     * @param symmetricAlg	对称算法
     * @param symmetricEncModel	对称加密模式
     * @return
     */
    public static String symmDecryptLocal(String str,byte symmetricKey[],String symmetricAlg,String symmetricEncModel){
    	byte[] decryptedBytes = null;
    	try{
			// The first stage returns null if Base64 decoding or the cipher call fails.
			byte[] encryptedBytes = Base64.decode(str);
			decryptedBytes = NetSignAgentUtil.symmCipher(encryptedBytes, symmetricKey, null,
					symmetricAlg, symmetricEncModel, Cipher.DECRYPT_MODE);
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
    	try{
    		// Padding is removed using the same mode string, so the algorithm and mode must match
    		// the ones used to encrypt.
    		decryptedBytes = unPaddingText(decryptedBytes,symmetricEncModel,symmetricAlg);
			return new String(decryptedBytes,"utf-8");
		}catch(Exception e) {
			e.printStackTrace();
		}
        return null;
    }
	
	/**
	 * 从json中根据key获取value值
	 * */
	public static String getValueByKey(JsonObject jsonObj,String key){
		String value = "";
		if(null != jsonObj && !"".equals(key)){
			if(jsonObj.getValue(key) instanceof JsonValueString){
				value = (String) ((JsonValueString)jsonObj.getValue(key)).getValue();
			}else if(jsonObj.getValue(key) instanceof JsonValueObject){
				value = ((JsonValueObject)jsonObj.getValue(key)).toJson().trim();
			}else if(jsonObj.getValue(key) instanceof JsonValueArray){
				value = ((JsonValueArray)jsonObj.getValue(key)).toJson().trim();
			}else if(jsonObj.getValue(key) instanceof JsonValueBoolean){
				value = ((JsonValueBoolean)jsonObj.getValue(key)).toJson().trim();
			}else if(jsonObj.getValue(key) instanceof JsonValueDirect){
				value = (String) ((JsonValueDirect)jsonObj.getValue(key)).getValue();
			}else if(jsonObj.getValue(key) instanceof JsonValueNull){
				value = (String) ((JsonValueNull)jsonObj.getValue(key)).getValue();
			}else if(jsonObj.getValue(key) instanceof JsonValueNumber){
				value = ((JsonValueNumber)jsonObj.getValue(key)).toJson().trim();
			}
		}
		return value;
	}
	
	/**
	 * cupcq signbody construct
	 */
	public static String getCUPCQSignString(JsonObject data){
		// Counts the names, copies them into an array and sorts it with case-sensitive String
		// order. It skips symmetricKey, signature and infosecEncoding, ignoring case, and joins
		// the non-empty values as key=value&. The trailing & is then cut:
		// {b:"2",a:"1",signature:"x"} gives "a=1&b=2".
		StringBuffer  signStr = new StringBuffer();
		String key = "";
		String value = "";
		int length = 0;
		int i = 0;
		int n = 0;
		Enumeration<String> names = data.getNames();
		while(names.hasMoreElements()){
			names.nextElement();
			length++;
		}
		// The names are enumerated twice, so data must not change between the two passes.
		String keys[] = new String[length];
		Enumeration<String> namess = data.getNames();
		while(namess.hasMoreElements()){  
            keys[i++] = namess.nextElement();
		}
		Arrays.sort(keys);
		while(n < length){
			key = keys[n];
			//扣除symmetricKey、signature、infosecEncoding
			if("symmetricKey".toUpperCase().equals(key.toUpperCase()) 
			|| "signature".toUpperCase().equals(key.toUpperCase()) 
			|| "infosecEncoding".toUpperCase().equals(key.toUpperCase())){
				n++;
				continue;
			}
			value = getValueByKey(data,key);
			if(notEmpty(value)){
				signStr.append(key).append("=").append(value).append("&");
			}
			n++;
		}
		String result = signStr.toString();
		// If no field contributes, result is "" and substring(0,-1) throws
		// StringIndexOutOfBoundsException.
		return result.substring(0,result.length()-1);
	}
	
	/**
	 * cupstc signbody construct
	 */
	public static String getCUPSTCSignString(JsonObject data){
		// Unlike the CUPCQ variant, only signature is excluded and the trailing & is kept.
		// {txnType:"SA008"} gives "txnType=SA008&", and an object with no non-empty fields gives
		// "".
		StringBuffer  signStr = new StringBuffer();
		String key = "";
		String value = "";
		int length = 0;
		int i = 0;
		int n = 0;
		Enumeration<String> names = data.getNames();
		while(names.hasMoreElements()){
			names.nextElement();
			length++;
		}
		String keys[] = new String[length];
		Enumeration<String> namess = data.getNames();
		while(namess.hasMoreElements()){  
            keys[i++] = namess.nextElement();
		}
		Arrays.sort(keys);
		while(n < length){
			key = keys[n];
			//扣除signature
			if("signature".toUpperCase().equals(key.toUpperCase()) ){
				n++;
				continue;
			}
			value = getValueByKey(data,key);
			if(notEmpty(value)){
				// 身份证图片字段以其hash值参与签名
				if("idCardPicN".equals(key) || "idCardPicP".equals(key)){
					//SHA256后转大写十六进制
					byte[] digest = new byte[32];
			    	// getBytes() with no argument uses the platform default charset, while the
			    	// encrypt and decrypt paths use UTF-8.
			    	byte[] sBuf = value.getBytes();
			        SHA256Digest sha256Digest = new SHA256Digest();
			        sha256Digest.update(sBuf,0,sBuf.length);
		            sha256Digest.doFinal(digest,0);
		    	    // The 32-byte digest becomes 64 uppercase hex characters, and these replace
		    	    // the picture data in the sign string.
		    	    value = Utils.toHexString(digest).toUpperCase();
				}
				signStr.append(key).append("=").append(value).append("&");
			}
			n++;
		}
		
		return signStr.toString();
	}
	
	/**
	 * construct JsonValueString to JsonObject 
	 */
	public static void putStringToJson(JsonObject data,String key,String value){
		JsonValueString j = new JsonValueString();
		j.setValue(value);
		data.put(key, j);
	}
	
	/**
	 * Parses value as JSON text with the given parser and stores the result as a nested object. A
	 * null value throws NullPointerException.
	 */
	public static void putObjectToJson(JsonObject data,String key,String value,JsonParser parser){
		JsonValueObject j = new JsonValueObject();
		j.setValue(parser.parse(value.toCharArray()));
		data.put(key, j);
	}
	
	/**
	 * "".equals(obj) is true only for an empty String, so any non-null object of another type
	 * counts as not empty.
	 */
	public static boolean notEmpty(Object obj){
		if(null != obj && !"".equals(obj)){
			return true;
		}
		return false;
	}
	
	public static boolean empty(Object obj){
		if(null == obj || "".equals(obj)){
			return true;
		}
		return false;
	}
	
	/**检验报文必选字段*/
	public static boolean checkJsonMessage(JsonObject data, String type) throws Exception{
		String [] required = null;
		StringBuffer errorKey = new StringBuffer();
		String value = "";
		// The pipe is escaped because split takes a regex, where a bare | means alternation. A
		// type with no map entry makes get return null, and the cast chain then throws
		// NullPointerException.
		required = ((String)((HashMap)CUPCQPType.CUPCQPModelMap.get(type)).get("required")).split("\\|");
		for(int i=0;i<required.length;i++){
			value = getValueByKey(data,required[i]);
			if(value ==null || value.length() ==0){
				errorKey.append(required[i]).append(",");
			}
		}
		String errorKeyStr = errorKey.toString();
		if(errorKeyStr.length()>0){
			throw new Exception("jsonMessage error, param "+errorKeyStr.substring(0,errorKeyStr.length()-1)+" must required.");
		}
		return true;
	}

}
