/*
 * Holds negative codes for client-side connection and message failures, which the communication
 * helpers pass to AdminAPIException.
 */
package cn.com.brivotia.netsign.admin.resource;

public class AdminErrorRes {
    public static final int INVALID_SERVER_IP = -1000;
    public static final int NEW_CONNECTION_ERROR = -1001;
    public static final int GET_CONNECTION_ERROR = -1002;
    public static final int SEND_MSG_ERROR = -1003;
    public static final int RECV_MSG_ERROR = -1004;
    public static final int INVALID_MSG_CLASS = -1005;
}
