/*
 * Holds the negative integer error codes of the agent SDK for connection, send and receive,
 * message class, Base64, compression, format, encryption, certificate and content-check failures.
 */
package cn.com.brivotia.netsign.agent.resource;

/**
 * SDK错误类。
 */
public class AgentErrorRes {
    public static final int INVALID_SERVER_IP = -1000;
    
    public static final int NEW_CONNECTION_ERROR = -1001;
    public static final int GET_CONNECTION_ERROR = -1002;
    
    public static final int SEND_MSG_ERROR = -1003;
    public static final int RECV_MSG_ERROR = -1004;
    
    public static final int INVALID_MSG_CLASS = -1005;
    
    /**
     * Numbering jumps from -1005 to -1010; no codes between them are defined here.
     */
    public static final int BASE64_ENCODE_ERROR = -1010;
    public static final int BASE64_DECODE_ERROR = -1011;
    
    public static final int ZIP_MSG_ERROR = -1012;
    public static final int UNZIP_MSG_ERROR = -1013;
    
    public static final int INVALID_MSG_FORMAT = -1014;
    
    public static final int ENCRYPT_MSG_ERROR = -1015;
    public static final int DECRYPT_MSG_ERROR = -1016;
    
    public static final int GET_SIGNCERTEXTERN_ERROR = -1017;
    public static final int INVALID_CHARACTER_CONTENT = -1018;
    public static final int INVALID_BYTEARRAY_CONTENT = -1019;
    public static final int INVALID_FORM_CONTENT = -1020;
    public static final int INVALID_FILE_CONTENT = -1021;
    
}
