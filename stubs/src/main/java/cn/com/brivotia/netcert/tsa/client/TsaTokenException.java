/*
 * Stand-in for the maker's cn.com.brivotia.netcert.tsa.client.TsaTokenException: checked exception of the
 * time-stamp client.
 */
package cn.com.brivotia.netcert.tsa.client;

public class TsaTokenException extends Exception {

    private static final long serialVersionUID = 1L;

    public TsaTokenException(String message) {
        super(message);
    }

    public TsaTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
