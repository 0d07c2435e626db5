package cn.com.brivotia.netsign.der.util;

/**
 * An AlgorithmIdentifier read from DER: the algorithm OID in dotted form and the encoded
 * parameters (tag and length included), null when absent.
 */
public class AlgorithmIdentifier {

    private final String oid;

    /**
     * Includes the tag and length, so it can be written back as it is. The getter hands out this
     * same array.
     */
    private final byte[] parameters;

    public AlgorithmIdentifier(String oid, byte[] parameters) {
        this.oid = oid;
        this.parameters = parameters;
    }

    public String getOid() {
        return oid;
    }

    public byte[] getParameters() {
        return parameters;
    }
}
