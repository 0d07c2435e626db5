/*
 * Stand-in for the maker's cn.com.brivotia.netcert.tsa.client.TsaAbnormalResponseException: checked exception of the
 * time-stamp client.
 */
package cn.com.brivotia.netcert.tsa.client;

public class TsaAbnormalResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    public TsaAbnormalResponseException(String message) {
        super(message);
    }

    public TsaAbnormalResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
