/*
 * Carries a failure reported by the server, keeping its numeric result code next to the message.
 */
package cn.com.brivotia.netsign.admin.exception;

public class ServerProcessException extends Exception {
    /**
     * Stays 0 when one of the constructors without a code is used.
     */
    private int errorCode = 0;
    
    public ServerProcessException() {
    }

    public ServerProcessException(String message) {
        super(message);
    }
    
    public ServerProcessException(int errorCode, String message) {
        // Code -7 with message "bad" gives the message "bad errorcode:-7".
        super(message + " errorcode:" + errorCode);
        this.errorCode = errorCode;
    }
    
    public int getErrorCode() {
        return this.errorCode;
    }
}
