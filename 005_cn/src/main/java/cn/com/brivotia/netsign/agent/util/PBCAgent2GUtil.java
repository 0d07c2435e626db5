/*
 * Helper routines for a client agent that exchanges JSON messages. symmEncryptLocal zero-pads the
 * text when the mode is a NoPadding one, encrypts it through NetSignAgentUtil.symmCipher and
 * Base64-encodes the result; symmDecryptLocal reverses those steps. The two sign-string builders
 * sort the JSON keys, skip excluded keys, render each value with getValueByKey and join the pairs
 * as key=value&. checkJsonMessage reads a pipe-separated required-field list from
 * CUPCQPType.CUPCQPModelMap. The class keeps no mutable state, only constant keys and settings.
 */
package cn.com.brivotia.netsign.agent.util;

import cn.com.brivotia.netsign.agent.CUPCQPType;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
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

/**
 * 客户端适配类
 *
 *
 */
public class PBCAgent2GUtil {

	/******* 证券TC ************/
	// tc无签名类型
	public static final String CUPSTC_JSONKEY_CERFILE = "cerFile";// 证书文件
	// tc网签类型
	public static final String CUPSTC_JSONKEY_TXNTYPE = "txnType";// 类型

	// 公共类型
	public static final String CUPSTC_JSONKEY_SIGNATURE = "signature";// 签名字段
	public static final String CUPSTC_JSONKEY_ENCRYPTDATA = "encryptData";// 加密字段

	public static final String CUPSTC_JSONKEY_NEWKEY = "newKey";// 更换口令新口令JSON_KEY
	public static final String CUPSTC_JSONKEY_KEYTYPE = "keyTp";// 密钥类型
	public static final String CUPSTC_JSONKEY_KEYLABEL = "keyLabel";// 密钥标签
	public static final String CUPSTC_JSONKEY_IDCARDPICP = "idCardPicP";// 身份证正面图片
	public static final String CUPSTC_JSONKEY_IDCARDPICN = "idCardPicN";// 身份证反面图片
	public static final String CUPSTC_JSONKEY_RISKINFO = "riskInfo";// 渠道风险域
	// tc交易类型
	public static final String CUPSTC_TXNTYPE_DOWNLOADCERT = "SA008";// 证书下载存储

	// 更换口令
	public static final String CUPSTC_TXNTYPE_RESETKEY = "SA009";

	// 证件拍摄交易
	public static final String CUPSTC_TXNTYPE_IMAGECOLLECTION = "SA029";

	/******** CQP 通用 **********/
	public final static String CUPCQP_NOSIGN = "NoSign";// 不做签名的请求类型
	/**
	 * Charset for turning the plain text into bytes before encryption and the decrypted bytes back
	 * into text.
	 */
	public final static String CUPCQP_Encoding = "utf-8";// 信息编码

	public final static String CUPCQP_SIGN_MODEL = "SHA256";// cqp的签名摘要算法

	public final static String CUPCQP_SYMMENC_ALG = "DESEde";// cqp对称加密的算法

	/**
	 * Begins with a slash; put after CUPCQP_SYMMENC_ALG it gives the full transformation
	 * DESEde/ECB/PKCS5Padding.
	 */
	public final static String CUPCQP_SYMMENC_MODEL = "/ECB/PKCS5Padding";// cqp对称加密算法的模式

	/******** cqp json formate ************/
	public static final String CUPCQP_JSON_KEY_CARDNO = "cardNo";// 公共
	public static final String CUPCQP_JSON_KEY_MOBILE = "mobile";// 公共
	public static final String CUPCQP_JSON_KEY_REALNM = "realNm";// 公共
	public static final String CUPCQP_JSON_KEY_CERTIFID = "certifId";// 公共
	public static final String CUPCQP_JSON_KEY_ACCTYPE = "accType";// 公共
	public static final String CUPCQP_JSON_KEY_CERTTYPE = "certType";// 公共
	public static final String CUPCQP_JSON_KEY_APPID = "appId";// 公共
	public static final String CUPCQP_JSON_KEY_INDUSRID = "indUsrId";// 公共

	public static final String CUPCQP_JSON_KEY_NONCESTR = "nonceStr";// 公共
	public static final String CUPCQP_JSON_KEY_TIMESTAMP = "timestamp";// 公共
	public static final String CUPCQP_JSON_KEY_CHNl = "chnl";// 公共
	public static final String CUPCQP_JSON_KEY_SYMMETRICKEY = "symmetricKey";// 公共
	public static final String CUPCQP_JSON_KEY_SIGNATURE = "signature";// 公共

	/*** cqp 自定义的USerId */
	public static final String CUPCQP_JSONKEY_REGISTER_MOBILE = "registerMobile";// 登记
	public static final String CUPCQP_JSONKEY_RESERVE_MOBILE = "reserveMobile";// 变更
	public static final String CUPCQP_JSONKEY_USERID = "userId";// 登记

	/***** 服务信息加密 BASE64编码 *****/
	public static final String ENC_INFOSEC_ENCODING = "infosecEncoding";// 服务信息默认加密方式

	/**
	 * 对称加密时，填充内容，用于加密
	 *
	 * @param plain
	 * @param padding
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 */
	public static byte[] paddingText(byte[] plain, String padding, String cipher_alg_model)
			throws NoSuchAlgorithmException, NoSuchPaddingException {

		// 只对无填充的对称加密进行处理
		if (padding.toUpperCase().indexOf("NOPADDING") > -1) {
			// 获得分块大小
			Cipher cipher = Cipher.getInstance(cipher_alg_model);
			// For a DESede transformation this is 8; a stream or non-block transformation reports
			// 0, and the padding step below is then skipped.
			int blockSize = cipher.getBlockSize();

			// 进行填充处理
			if (blockSize != 0) {
				// Only lengths that are not a whole number of blocks grow: with block 8 and 13
				// bytes, 13/8*8+8 = 16, and the three new trailing bytes are zero. A 16-byte or
				// empty input is returned unchanged.
				if (plain.length % blockSize != 0) {
					byte[] tmp = new byte[plain.length / blockSize * blockSize + blockSize];
					System.arraycopy(plain, 0, tmp, 0, plain.length);
					plain = tmp;
				}
			}
		}
		// Padded modes return the caller's own array, because the cipher pads on its own.
		return plain;
	}

	/**
	 * 对称加密时，去除填充内容，用于解密
	 *
	 * @param plain
	 * @param padding
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 */
	public static byte[] unPaddingText(byte[] plain, String padding, String cipher_alg_model)
			throws NoSuchAlgorithmException, NoSuchPaddingException {
		// 只对无填充的对称加密进行处理
		if (padding.toUpperCase().indexOf("NOPADDING") > -1) {
			// 获得分块大小
			Cipher cipher = Cipher.getInstance(cipher_alg_model);
			int blockSize = cipher.getBlockSize();
			// 进行填充处理
			if (blockSize != 0) {
				// 去除最后有多少个字节
				int i = 0;
				// Counts trailing zero bytes, at most one block's worth; with block 8 and a
				// 16-byte array ending in three zeros, i ends at 3. Zero bytes that belong to the
				// real text are counted as well.
				for (; i < blockSize && plain[plain.length - 1 - i]==0;i++) {

				}
				// Copies every byte except the counted zeros, so 16 bytes with i=3 become 13.
				byte[] p1 = new byte[plain.length - i];
				System.arraycopy(plain, 0, p1, 0, p1.length);
				plain = p1;
			}
		}
		return plain;
	}

	/**
	 * 本地CQP使用DES算法，此函数用于无网签机模式下执行加密
	 *
	 * @param plain
	 * @param symmKey
	 * @return
	 */
	public static String symmEncryptLocal(String plain, byte[] symmKey, String cipher_alg, String cipher_model) {
		byte[] result = null;
		try {
			// The transformation name is used as the padding hint, and the algorithm name is what
			// paddingText passes to Cipher.getInstance to get the block size. A null third
			// argument means no IV is supplied, which suits ECB.
			result = NetSignAgentUtil.symmCipher(paddingText(plain.getBytes(CUPCQP_Encoding), cipher_model, cipher_alg),
					symmKey, null, cipher_alg,
					cipher_model,
					Cipher.ENCRYPT_MODE);
		} catch (NoSuchAlgorithmException e) {
			// Every failure only prints the stack trace and returns null, so callers must check
			// for null instead of catching exceptions.
			e.printStackTrace();
			return null;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// 传送过程中，进行BASE64编码
		return Base64.encode(result);
	}

	/**
	 * * 本地CQP使用DES算法，此函数用于无网签机模式下执行解密
	 *
	 * @param plain
	 * @param symmKey
	 * @return
	 */
	public static String symmDecryptLocal(String plain, byte[] symmKey, String cipher_alg_algorithms, String cipher_model) {
		byte[] result = null;
		try {
			// The input must be Base64 text produced by symmEncryptLocal; it is decoded to
			// ciphertext before decryption.
			result = NetSignAgentUtil.symmCipher(Base64.decode(plain), symmKey, null, cipher_alg_algorithms,
					cipher_model,
					Cipher.DECRYPT_MODE);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			// Zero padding is stripped only for NoPadding modes, and then the bytes are read as
			// UTF-8.
			return new String(unPaddingText(result, cipher_model, cipher_alg_algorithms), CUPCQP_Encoding);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * 按key取jsonobject中的值
	 * @param jsonObject
	 * @param key
	 * @return
	 */
	public static String getValueByKey(JsonObject jsonObject, String key) {
		// A null object or an empty key gives an empty string; a null key is not caught by this
		// check.
		if (null == jsonObject || "".equals(key))
			return "";

		// String values come back without JSON quotes. Objects, arrays, booleans and numbers are
		// serialized with toJson and trimmed. Direct and null values return their raw value, and
		// any other case, including a missing key, gives an empty string.
		if (jsonObject.getValue(key) instanceof JsonValueString) {
			return (String) ((JsonValueString) jsonObject.getValue(key)).getValue();
		} else if (jsonObject.getValue(key) instanceof JsonValueObject) {
			return ((JsonValueObject) jsonObject.getValue(key)).toJson().trim();
		} else if (jsonObject.getValue(key) instanceof JsonValueArray) {
			return ((JsonValueArray) jsonObject.getValue(key)).toJson().trim();
		} else if (jsonObject.getValue(key) instanceof JsonValueBoolean) {
			return ((JsonValueBoolean) jsonObject.getValue(key)).toJson().trim();
		} else if (jsonObject.getValue(key) instanceof JsonValueDirect) {
			return (String) ((JsonValueDirect) jsonObject.getValue(key)).getValue();
		} else if (jsonObject.getValue(key) instanceof JsonValueNull) {
			return (String) ((JsonValueNull) jsonObject.getValue(key)).getValue();
		} else if (jsonObject.getValue(key) instanceof JsonValueNumber) {
			return ((JsonValueNumber) jsonObject.getValue(key)).toJson().trim();
		}else {
			return "";
		}
	}

	/**
	 * 生成 CQP签名摘要字符串
	 *
	 * @param jo
	 * @return
	 */
	public static String getCUPCQSignString(JsonObject jo) {
		StringBuffer signStr = new StringBuffer();
		int i = 0, j = 0, k = 0;

		// A first pass only counts the names so that the array can be sized; a second enumeration
		// then fills it.
		for (Enumeration names = jo.getNames(); names.hasMoreElements(); names.nextElement())
			i++;

		String[] ss = new String[i];
		for (Enumeration namess = jo.getNames(); namess.hasMoreElements();)
			ss[j++] = (String) namess.nextElement();

		// Sorting by String order, which is case-sensitive, gives the same field order every time
		// for the same set of keys.
		Arrays.sort(ss);

		String str;
		for (; k < i; k++) {
			// symmetricKey, signature and infosecEncoding are left out of the signed text,
			// compared without regard to case.
			if ((CUPCQP_JSON_KEY_SYMMETRICKEY.toUpperCase().equals(ss[k].toUpperCase()))
					|| (CUPCQP_JSON_KEY_SIGNATURE.toUpperCase().equals(ss[k].toUpperCase())
					|| (ENC_INFOSEC_ENCODING.toUpperCase().equals(ss[k].toUpperCase())))) {
				continue;
			}
			str = getValueByKey(jo, ss[k]);
			// Fields whose value renders as empty are left out entirely, key included.
			if (notEmpty(str)) {
				signStr.append(ss[k]).append("=").append(str).append("&");
			}
		}

		str = signStr.toString();
		// Removes the final "&". For example, {b:"2", a:"1", signature:"x"} gives "a=1&b=2". At
		// least one non-empty field is needed, or substring gets an end of -1 and throws.
		return str.substring(0, str.length() - 1);
	}

	/**
	 * 生成 签名摘要字符串
	 *
	 * @param jo
	 * @return
	 */
	public static String getCUPSTCSignString(JsonObject jo) {
		StringBuffer sign = new StringBuffer();
		int i = 0, j = 0, k = 0;

		for (Enumeration names = jo.getNames(); names.hasMoreElements(); names.nextElement())
			i++;

		String[] ss = new String[i];
		for (Enumeration namess = jo.getNames(); namess.hasMoreElements();)
			ss[j++] = (String) namess.nextElement();

		Arrays.sort(ss);

		String value;
		for (; k < i; k++) {
			String key = ss[k];

			// Only the signature key is excluded here, again without regard to case; symmetricKey
			// and infosecEncoding stay in.
			if (CUPSTC_JSONKEY_SIGNATURE.toUpperCase().equals(key.toUpperCase())) {
				continue;
			}

			value = getValueByKey(jo, key);
			if (notEmpty(value)) {
				// 身份证图片先做SHA-256摘要，再放入签名串
				if (CUPSTC_JSONKEY_IDCARDPICN.equals(key) || CUPSTC_JSONKEY_IDCARDPICP.equals(key)) {
					// SHA-256 produces 32 bytes, which doFinal writes starting at offset 0.
					byte[] digest = new byte[32];
					// getBytes() with no argument uses the platform default charset, so the digest
					// depends on that setting for any non-ASCII image text.
					byte[] plain = value.getBytes();
					SHA256Digest sha256Digest = new SHA256Digest();
					sha256Digest.update(plain, 0, plain.length);
					sha256Digest.doFinal(digest, 0);
					// The image text is replaced by 64 uppercase hex characters, which keeps large
					// images out of the signing string.
					value = Utils.toHexString(digest).toUpperCase();
				}

				sign.append(key).append("=").append(value).append("&");
			}
		}
		// Unlike getCUPCQSignString, the trailing "&" is kept, and an empty object gives an empty
		// string rather than an error.
		return sign.toString();
	}

	/**
	 * 把字符串加入jsonobject中
	 *
	 * @param jsonObject
	 * @param key
	 * @param value
	 */
	public static void putStringToJson(JsonObject jsonObject, String key, String value) {
		JsonValueString j = new JsonValueString();
		j.setValue(value);
		jsonObject.put(key, j);
	}

	/**
	 * 把json字符串解析后放入jsonobject中
	 *
	 * @param jsonObject
	 * @param key
	 * @param value
	 * @param jsonp
	 */
	public static void putObjectToJson(JsonObject jsonObject, String key, String value, JsonParser jsonp) {
		JsonValueObject j = new JsonValueObject();
		// The value must be JSON object text; it is parsed and stored as a nested object, not as a
		// quoted string.
		j.setValue(jsonp.parse(value.toCharArray()));
		jsonObject.put(key, j);
	}

	/**
	 * 验证对象是不是为空
	 *
	 * @param obj
	 * @return
	 */
	public static boolean notEmpty(Object obj) {
		// Only null or the empty String counts as empty; a whitespace string or any non-String
		// object counts as present.
		return null != obj && !"".equals(obj);
	}

	/**
	 *
	 * 验证对象是不是为空
	 *
	 * @param obj
	 * @return
	 */
	public static boolean empty(Object obj) {
		return null == obj || "".equals(obj);
	}

	/**
	 * Missing fields are collected first and reported in one exception. For the required list
	 * "cardNo|mobile" with both absent, the message reads "param cardNo,mobile must required.". An
	 * unknown type gives a null map and a NullPointerException.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static boolean checkJsonMessage(JsonObject jsonObject, String type) throws Exception {
		String[] required = null;
		StringBuffer errorKey = new StringBuffer();
		// 必须项验证
		HashMap map = (HashMap) CUPCQPType.CUPCQPModelMap.get(type);
		required = ((String) map.get("required")).split("\\|");
		for (int i = 0; i < required.length; i++) {
			String value = PBCAgent2GUtil.getValueByKey(jsonObject, required[i]);
			// The null check covers JsonValueNull and JsonValueDirect entries, whose getValue may
			// yield null.
			if (null == value || value.length() == 0) {
				errorKey.append(required[i]).append(",");
			}
		}
		String errorKeyStr = errorKey.toString();
		if (errorKeyStr.length() > 0) {
			throw new Exception("jsonMessage error, param "
					+ errorKeyStr.substring(0, errorKeyStr.length() - 1) + " must required.");
		}
		return true;
	}

}
