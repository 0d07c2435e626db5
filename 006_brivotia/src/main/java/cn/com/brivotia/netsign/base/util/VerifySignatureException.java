package cn.com.brivotia.netsign.base.util;

/**
 * Thrown when an SM2 signature cannot be checked (bad key, bad signature encoding, device error).
 */
public class VerifySignatureException extends Exception {

    public VerifySignatureException(String message) {
        super(message);
    }

    /**
     * The message becomes cause.toString(), or null for a null cause.
     */
    public VerifySignatureException(Exception cause) {
        super(cause);
    }
}
