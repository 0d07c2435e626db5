/*
 * Stand-in for the maker's cn.com.brivotia.jce.exception.CertificateNotMatchException: the checked exception the
 * PKCS#7 envelope code throws, with a message.
 */
package cn.com.brivotia.jce.exception;

public class CertificateNotMatchException extends Exception {

    private static final long serialVersionUID = 1L;

    public CertificateNotMatchException(String message) {
        super(message);
    }
}
