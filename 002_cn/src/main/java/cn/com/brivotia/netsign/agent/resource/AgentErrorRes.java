/*
 * Holds negative int error codes that travel in NetSignAgentException. They fall into bands: -1000
 * to -1006 for connection, send, receive and service selection, -1010 to -1036 for message
 * encoding, compression, encryption and JAR signing, -1050 for input parameters, -1060s for JSON
 * parsing, and -1070 to -1110 for null results. ThinCommunitor raises -1000, -1001 and -1003 to
 * -1006.
 */
package cn.com.brivotia.netsign.agent.resource;

public class AgentErrorRes {
	
	/**
	 * Raised by openConnection only when the failure is an UnknownHostException.
	 */
	public final static int INVALID_SERVER_IP = -1000;
	
	/**
	 * Raised by openConnection for any other connect failure.
	 */
	public final static int NEW_CONNECTION_ERROR = -1001;
	
	public final static int GET_CONNECTION_ERROR = -1002;
	
	/**
	 * Raised when writing the request fails; ThinCommunitor marks the service down first.
	 */
	public final static int SEND_MSG_ERROR = -1003;
	
	/**
	 * Raised when reading the reply fails, again after marking the service down.
	 */
	public final static int RECV_MSG_ERROR = -1004;
	
	/**
	 * 接收的消息类型不正确，这个应该是极少发生的.
	 */
	public final static int INVALID_MSG_CLASS = -1005;
	
	/**
	 * 所有服务均不可用.
	 */
	public final static int ALL_SERVICE_INAVAILABLE = -1006;
	
	/**
	 * No constant takes -1007 to -1009, so a new code can go there without clashing.
	 */
	public final static int BASE64_ENCODE_ERROR = -1010;
	
	public final static int BASE64_DECODE_ERROR = -1011;
	
	public final static int ZIP_MSG_ERROR = -1012;
	
	public final static int UNZIP_MSG_ERROR = -1013;
	
	public final static int INVALID_MSG_FORMAT = -1014;
	
	public final static int ENCRYPT_MSG_ERROR = -1015;
	
	public final static int DECRYPT_MSG_ERROR = -1016;
	
	public final static int GET_SIGNCERTEXTERN_ERROR = -1017;
	
	public final static int INVALID_CHARACTER_CONTENT = -1018;
	
	public final static int INVALID_BYTEARRAY_CONTENT = -1019;
	
	public final static int INVALID_FORM_CONTENT = -1020;
	
	public final static int INVALID_FILE_CONTENT = -1021;
	
	public final static int CRYPT_TEXT_NULL = -1022;
	
	public final static int HASH_ERROR = -1023;
	
	public final static int API_PASSWD_NULL = -1024;
	
	public final static int SERVICE_NET_PARA_NULL = -1025;
	
	public final static int INIT_PARA_NULL = -1026;
		
	public final static int PLAINTEXT_IS_NULL = -1027;
	
	public final static int PDF_SIGN_RECTANGLE_IS_NULL = -1028;
	
	public final static int PARSE_XML_FAILED = -1029;
	
	/**
	 * -1030 to -1036 make up the JAR signing band; each code names one step of that job.
	 */
	public final static int SIGN_JAR_FILE_INIT_FAILED = -1030;
	
	public final static int SIGN_JAR_GEN_MANIFEST_FAILED = -1031;
	
	public final static int SIGN_JAR_PUT_MANIFEST_FAILED = -1032;
	
	public final static int SIGN_JAR_GEN_CERTSF_FAILED = -1033;
	
	public final static int SIGN_JAR_GEN_SIGNARURE_FAILED = -1034;
	
	public final static int SIGN_JAR_COPY_JAR_CONTENT_FAILED = -1035;
	
	public final static int SIGN_JAR_ADD_EXT_FILE_FAILED = -1036;

    /**
     * Only code between -1036 and -1060.
     */
    public final static int ERROR_INPUT_PARA = -1050;
    
	/**
	 * JSON parsing codes run from -1060 to -1063.
	 */
	public final static int PARSE_JSON_FAILED = -1060;
	
	public final static int PARSE_JSON_ATTR_ABSENT = -1061;
	
	public final static int PARSE_JSON_RESULT_NULL = -1062;
	
	public final static int PARSE_JSON_ENCRYPTDATA_FORMATERROR = -1063;
	
	/**
	 * From here on, codes step by ten per kind of missing result, except -1091, which sits next to
	 * -1090.
	 */
	public final static int JSONMESSAGE_SA009_NULL = -1070;
	
	public final static int ENCRYPTDATARESULT_NULL = -1080;
	
	public final static int CERTGETTED_NULL = -1090;
	
	public final static int CERFILEGETTED_NULL = -1091;
	
	public final static int SIGNRESULT_NULL = -1100;
	
	public final static int DECRYPTRESULT_NULL = -1110;	
}
