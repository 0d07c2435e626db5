/*
 * Negative integer error codes for failures on the agent side, grouped by area. Codes -1000 to
 * -1005 cover server address, connections, transport and message class. Codes -1010 to -1017 cover
 * Base64, compression, format, encryption and certificate lookup. Codes -1018 to -1021 cover
 * invalid content.
 */
package cn.com.brivotia.netsign.agent.resource;

/**
 * 定义AGENT客户端执行过程中产生的错误码
 *
 *
 */
public class AgentErrorRes {
    /**LOCAL错误码常量
     * 每个常量在 -1000 到 -2000 之间。
     */
    public static final int INVALID_SERVER_IP = -1000;
    public static final int NEW_CONNECTION_ERROR = -1001;
    public static final int GET_CONNECTION_ERROR = -1002;
    public static final int TRANS_MSG_ERROR = -1003;
    public static final int SOCKET_INTERRUPTED_ERROR = -1004;
    public static final int INVALID_MSG_CLASS = -1005;
    
    /**
     * Codes -1006 to -1009 are not assigned in this class.
     */
    public static final int BASE64_ENCODE_ERROR = -1010;
    public static final int BASE64_DECODE_ERROR = -1011;
    public static final int ZIP_MSG_ERROR = -1012;
    public static final int UNZIP_MSG_ERROR = -1013;
    public static final int INVALID_MSG_FORMAT = -1014;
    public static final int ENCRYPT_MSG_ERROR = -1015;
    public static final int DECRYPT_MSG_ERROR = -1016;
    public static final int GET_SIGNCERTEXTERN_ERROR = -1017;
    
    /**
     * Each code names the kind of input that was rejected: characters, byte array, form or file.
     */
    public static final int INVALID_CHARACTER_CONTENT = -1018;
    public static final int INVALID_BYTEARRAY_CONTENT = -1019;
    public static final int INVALID_FORM_CONTENT = -1020;
    public static final int INVALID_FILE_CONTENT = -1021;
}
