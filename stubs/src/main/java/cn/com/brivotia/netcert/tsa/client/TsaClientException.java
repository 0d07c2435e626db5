/*
 * Stand-in for the maker's cn.com.brivotia.netcert.tsa.client.TsaClientException: checked exception of the
 * time-stamp client.
 */
package cn.com.brivotia.netcert.tsa.client;

public class TsaClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public TsaClientException(String message) {
        super(message);
    }

    public TsaClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
