package cn.com.brivotia.netsign.crypto.exception;

/**
 * Checked exception of the crypto layer (algorithm tables, soft and hard crypto, SM2 device calls).
 */
public class CryptoException extends Exception {

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message becomes cause.toString(), or null when the cause is null.
     */
    public CryptoException(Throwable cause) {
        super(cause);
    }
}
