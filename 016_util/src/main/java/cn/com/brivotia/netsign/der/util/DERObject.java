package cn.com.brivotia.netsign.der.util;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * A DER-encodable value: its whole encoding, tag and length included.
 */
public interface DERObject {

    /**
     * The result is concatenated unchanged into the enclosing element's value.
     */
    byte[] getEncoded() throws IOException, GeneralSecurityException;
}
