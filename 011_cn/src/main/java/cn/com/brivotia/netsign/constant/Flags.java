/*
 * String constants for option keys and their allowed values: SM2 ciphertext structure, encoding
 * and component order, SM4 key source, and signature output form. There is no logic here; each key
 * constant is followed by the values it accepts.
 */
package cn.com.brivotia.netsign.constant;

public class Flags {
	//sm2密文格式
	//CIPHER 结构
	public static final String CUP_CQP_SM2_CIPHER_STRUCTURE="sm2CipherStructure";
	public static final String CUP_CQP_SM2_CIPHER_RAW="raw";
	public static final String CUP_CQP_SM2_CIPHER_ASN1="asn1";
	
	//CIPHER 编码方式
	public static final String CUP_CQP_SM2_CIPHER_FORMAT="sm2CipherFormat";
	public static final String CUP_CQP_SM2_CIPHER_BASE64="base64";
	public static final String CUP_CQP_SM2_CIPHER_HEX="hex";
	
	//CIPHER 顺序
	public static final String CUP_CQP_SM2_CIPHER_STANDARD="sm2CipherOrder";
	/**
	 * These order values sit beside SM2_STANDARD_OLD and SM2_STANDARD_NEW below, which spell the
	 * component orders out in full.
	 */
	public static final String CUP_CQP_SM2_CIPHER_OLD="c123";
	public static final String CUP_CQP_SM2_CIPHER_NEW="c132";
	
	//sm4 key类型:word表示字符串输入
	//random表示随机生成
	public static final String CUP_CQP_SM4_KEY_TYPE="sm4KeyType";
	public static final String CUP_CQP_SM4_RANDOM="random";
	public static final String CUP_CQP_SM4_WORD="word";
	
	//签名返回是否需要生成结构
	public static final String CUP_CQP_SIGN="sign";
	public static final String CUP_CQP_SIGN_RAW="rawSign";
	public static final String CUP_CQP_SIGN_ASN1="asn1Sign";
	
	/**
	 * A key name with no value constants declared for it.
	 */
	public static final String CUP_CQP_SIGN_UID="cupSignUid";
	
	/**
	 * 设置sm2密文标准:C1C3C2
	 */
	public static final String SM2_STANDARD_NEW="C1C3C2";
	
	/**
	 * 设置sm2密文标准:C1C2C3
	 */
	public static final String SM2_STANDARD_OLD="C1C2C3";
	
}
