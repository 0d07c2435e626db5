/*
 * Integer result codes shared by the agent: 1 marks success and every other constant is negative.
 * The codes fall into ranges: -1000 to -1007 for connection and messaging; eight-digit values that
 * split socket failures into send, receive and connect causes; -1010 to -1023 for encoding, format
 * and crypto helpers; and -1024 onward for API input and processing errors. All values are
 * currently distinct, and a new code must not reuse one, since callers compare codes by value.
 */
package cn.com.brivotia.netsign.agent.resource;

public class AgentErrorRes {
	public static final int SERVER_SUCCESS = 1;
	
	// NetSignAgent common error
	public static final int INVALID_SERVER_IP = -1000;
	public static final int NEW_CONNECTION_ERROR = -1001;
	public static final int GET_CONNECTION_ERROR = -1002;
	public static final int SEND_MSG_ERROR = -1003;
	public static final int RECV_MSG_ERROR = -1004;
	public static final int INVALID_MSG_CLASS = -1005;
	public static final int ALL_SERVICE_INAVAILABLE = -1006;
	public static final int DETECT_CONNECTION_FAIL = -1007;

	/**
	 * Send-side socket failures. The receive block below uses the same last three digits for the
	 * same causes, so a send code and a receive code for one cause differ only in the digit after
	 * the 1006 prefix.
	 */
	public static final int SEND_MSG_SOCKETCLOSED = -10061001;
	public static final int SEND_MSG_CONNECTIONRESET = -10061002;
	public static final int SEND_MSG_CONNECTIONRESET_BY_PEER = -10061003;
	public static final int SEND_MSG_BROKENPIPE = -10061004;
	public static final int SEND_MSG_TOOMANYOPENFILES = -10061005;
	public static final int SEND_MSG_TIMEOUT = -10061006;
	
	/**
	 * Receive-side counterparts of the send codes, listed in the same order of causes.
	 */
	public static final int RECV_MSG_SOCKETCLOSED = -10062001;
	public static final int RECV_MSG_CONNECTIONRESET = -10062002;
	public static final int RECV_MSG_CONNECTIONRESET_BY_PEER = -10062003;
	public static final int RECV_MSG_BROKENPIPE = -10062004;
	public static final int RECV_MSG_TOOMANYOPENFILES = -10062005;
	public static final int RECV_MSG_TIMEOUT = -10062006;
	
	/**
	 * Failures while opening a connection, as opposed to failures during send or receive.
	 */
	public static final int ADDRESS_IN_USE = -10063001;
	public static final int CONNECTION_REFUSED = -10063002;
	public static final int CONNECT_TIMEOUT = -10063003;
	
	// NetSignAgent kit error
	public static final int BASE64_ENCODE_ERROR = -1010;
	public static final int BASE64_DECODE_ERROR = -1011;
	public static final int ZIP_MSG_ERROR = -1012;
	public static final int UNZIP_MSG_ERROR = -1013;
	public static final int INVALID_MSG_FORMAT = -1014; // 消息格式错误
	public static final int ENCRYPT_MSG_ERROR = -1015;
	public static final int DECRYPT_MSG_ERROR = -1016;
	public static final int GET_SIGNCERTEXTERN_ERROR = -1017; // 获取签名证书扩展属性错误

	/**
	 * One invalid-content code for each input kind: characters, byte array, form and file.
	 */
	public static final int INVALID_CHARACTER_CONTENT = -1018;
	public static final int INVALID_BYTEARRAY_CONTENT = -1019;
	public static final int INVALID_FORM_CONTENT = -1020;
	public static final int INVALID_FILE_CONTENT = -1021;
	
	public static final int CRYPT_TEXT_NULL = -1022;
	public static final int HASH_ERROR = -1023;
	
	// NetSignAgent API error
	public static final int API_PASSWD_NULL = -1024;
	
	/**
	 * Missing-parameter and processing codes continue the API range one by one, down to
	 * TOO_MUCH_DATA at -1041.
	 */
	public static final int SERVICE_NET_PARA_NULL = -1025;
	public static final int INIT_PARA_NULL = -1026;
	public static final int PLAINTEXT_IS_NULL = -1027;
	public static final int PDF_SIGN_RECTANGLE_IS_NULL = -1028;  // PDF签名的签名域为空
	public static final int PARSE_XML_FAILED = -1029;
	/**
	 * One code per jar-signing stage, consecutive from -1030 to -1036.
	 */
	public static final int SIGN_JAR_FILE_INIT_FAILED = -1030;
	public static final int SIGN_JAR_GEN_MANIFEST_FAILED = -1031;
	public static final int SIGN_JAR_PUT_MANIFEST_FAILED = -1032;
	public static final int SIGN_JAR_GEN_CERTSF_FAILED = -1033;
	public static final int SIGN_JAR_GEN_SIGNARURE_FAILED = -1034;
	public static final int SIGN_JAR_COPY_JAR_CONTENT_FAILED = -1035;
	public static final int SIGN_JAR_ADD_EXT_FILE_FAILED = -1036;
	public static final int WRITE_FILE_FAILED = -1037;
	public static final int READ_FILE_FAILED = -1038;
	public static final int ILLEGAL_ENCRYPT_DOCUMENT_FILE = -1039;
	public static final int DECRYPT_SYMMKEY_FAILED = -1040;
	public static final int TOO_MUCH_DATA = -1041;
	
	/**
	 * From here, new groups step down by ten and leave gaps between them, with related codes
	 * sharing a group, such as -1090 and -1091.
	 */
	public static final int ERROR_INPUT_PARA = -1050;
	// 解析JSON数据失败
	public static final int PARSE_JSON_FAILED = -1060;
	// 解析JSON数据属性数据缺失
	public static final int PARSE_JSON_ATTR_ABSENT = -1061;
	// 获取的JSON数据返回结果空
	public static final int PARSE_JSON_RESULT_NULL = -1062;
	// 解析加密后的数据格式错误
	public static final int PARSE_JSON_ENCRYPTDATA_FORMATERROR = -1063;
	// 请求数据中"SA009"为空
	public static final int JSONMESSAGE_SA009_NULL = -1070;
	// 加密的返回数据为空
	public static final int ENCRYPTDATARESULT_NULL = -1080;
	// 获取的证书为空
	public static final int CERTGETTED_NULL = -1090;
	// 获取的证书文件为空
	public static final int CERFILEGETTED_NULL = -1091;
	// 获取签名后的结果为空
	public static final int SIGNRESULT_NULL = -1100;
	// 获取解密之后的数据为空
	public static final int DECRYPTRESULT_NULL = -1110;
	// 不支持的摘要算法
	public static final int DIGESTALG_ERROR = -1111;
	// SDF密码设备已经被打开
	public static final int SDF_DEVICE_ALREADY_OPEN = -1112;
	// 无效的密钥格式
	public static final int INVALID_KEY_FORMAT = -1120;
}
