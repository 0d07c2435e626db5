package cn.com.brivotia.netsign.admin.exception;

/**
 * Raised by the admin API when a request cannot be prepared, sent or received.
 */
public class AdminAPIException extends Exception {
    private int errorCode = 0;

    public AdminAPIException(String message) {
        super(message);
    }

    public AdminAPIException(int errorCode, String message) {
        // The code is also appended to the message. It stays 0 when built from a message alone.
        super(message + " errorcode:" + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
