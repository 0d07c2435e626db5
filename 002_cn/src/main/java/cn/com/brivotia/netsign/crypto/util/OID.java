/*
 * Holds dotted-decimal object identifier strings as public constants for PKCS#9 syntaxes, object
 * classes, attribute types, PKCS#7 signed-attribute types and matching rules. Nothing here has
 * behavior; callers compare or encode these strings directly, so changing a value changes what
 * every user of that constant emits or matches.
 */
package cn.com.brivotia.netsign.crypto.util;

/**
 * The constants are plain String values, so comparing one against a decoded identifier needs
 * equals rather than reference equality.
 */
public class OID {

	//PKCS#9中使用的语法以"1.2.840.113549.1.9.26"为基础派生,如下表所示:
	/**
	 * OID名称                语义                 OID值  
	 */
	public static final String PKCS9_SYNTAX_PKCS9STRING = "1.2.840.113549.1.9.26.1";//支持与X.520 DirectoryString相同的字符集以及大于 255个字符的扩展字符集
	public static final String PKCS9_SYNTAX_SIGNINGTIME = "1.2.840.113549.1.9.26.2";//UTCTime格式的时间值,如果使用的是UTCTime编码,那么这个字段应该使用44xxxx表示1944到1949的年份,使用49xxxx表示1950到1999年的年份. 
	
	//用于表示公私钥对的PKCS#9对象类包括如下一些对象类:                                            
	
	public static final String PKCS9_OBJECT_CLASSES_PKCSENTITY = "1.2.840.113549.1.9.24.1";              	
	public static final String PKCS9_OBJECT_CLASSES_NATURALPERSON = "1.2.840.113549.1.9.24.2";              	
	
	//PKCS#9对公私钥对无特殊需求的属性类型定义如下:                                                   
	
	public static final String PKCS9_ATTRIBUTE_TYPE_PKCS7PDU = "1.2.840.113549.1.9.25.5";	
	/**
	 * Unlike its neighbors, this value is not under the 1.2.840.113549.1.9 arc, so code that
	 * matches attribute types by that prefix will not catch it.
	 */
	public static final String PKCS9_ATTRIBUTE_TYPE_USERPKCS12 = "2.16.840.1.113730.3.1.216";	
	public static final String PKCS9_ATTRIBUTE_TYPE_PKCS15TOKEN = "1.2.840.113549.1.9.25.1";	
	public static final String PKCS9_ATTRIBUTE_TYPE_ENCRYPTEDPRIVATEKEYINFO = "1.2.840.113549.1.9.25.2";	
	public static final String PKCS9_ATTRIBUTE_TYPE_EMAILADDRESS = "1.2.840.113549.1.9.1";	
	public static final String PKCS9_ATTRIBUTE_TYPE_UNSTRUCTUREDNAME = "1.2.840.113549.1.9.2";	
	public static final String PKCS9_ATTRIBUTE_TYPE_UNSTRUCTUREDADDRESS = "1.2.840.113549.1.9.8";	
	/**
	 * This and the next four values share the 1.3.6.1.5.5.7.9 prefix rather than the PKCS#9 base.
	 */
	public static final String PKCS9_ATTRIBUTE_TYPE_DATEOFBIRTH = "1.3.6.1.5.5.7.9.1";	
	public static final String PKCS9_ATTRIBUTE_TYPE_PLACEOFBIRTH = "1.3.6.1.5.5.7.9.2";	
	public static final String PKCS9_ATTRIBUTE_TYPE_GENDER = "1.3.6.1.5.5.7.9.3";	
	public static final String PKCS9_ATTRIBUTE_TYPE_COUNTRYOFCITIZENSHIP = "1.3.6.1.5.5.7.9.4";	
	public static final String PKCS9_ATTRIBUTE_TYPE_COUNTRYOFRESIDENCE = "1.3.6.1.5.5.7.9.5";	
	/**
	 * A three-arc identifier under 2.5.4, again outside the PKCS#9 base despite the constant name.
	 */
	public static final String PKCS9_ATTRIBUTE_TYPE_PSEUDONYM = "2.5.4.65";	
	
	// 以下为PKCS#7中的属性参数	
	/**                                                       
	 * OID值                    语义
	 */  
	public static final String PKCS9_ATTRIBUTE_TYPE_CONTENTTYPE = "1.2.840.113549.1.9.3"; // ContentType 指示封装的DER BER内容类型
	public static final String PKCS9_ATTRIBUTE_TYPE_MESSAGEDIGEST = "1.2.840.113549.1.9.4"; // MessageDigest 封装内容的摘要
	/**
	 * This attribute type (ending 9.5) is distinct from the syntax constant
	 * PKCS9_SYNTAX_SIGNINGTIME (ending 9.26.2); the two are not interchangeable.
	 */
	public static final String PKCS9_ATTRIBUTE_TYPE_SIGNINGTIME = "1.2.840.113549.1.9.5";  // SigningTime 签名操作的创建时间    
	public static final String PKCS9_ATTRIBUTE_TYPE_COUNTERSIGNATURE = "1.2.840.113549.1.9.6";  //  CounterSignature 封装SignerInfo类型的扩展
	public static final String PKCS9_ATTRIBUTE_TYPE_CHALLENGEPASSWORD = "1.2.840.113549.1.9.7";  // ChallengePassword 放置auto-rekey时主体的请求密码                                        
	                                                                                                                                                       
	public static final String PKCS9_MATCHING_RULES_PKCS9CASEIGNOREMATCH = "1.2.840.113549.1.9.27.1";              	
	public static final String PKCS9_MATCHING_RULES_SIGNINGTIMEMATCH = "1.2.840.113549.1.9.27.3";              	                 
}
