package cn.com.brivotia.netsign.crypto.algorithm;

/**
 * Holds one digest algorithm entry loaded by AlgorithmUtil: its upper-cased name, its OID and, in
 * hard mode, the device algorithm number (-1 in soft mode).
 */
public class DigestAlgorithm {

    private String name;

    private String oid;

    /**
     * Stored as given; of the three fields, only name can be read back.
     */
    private int algorithm;

    public DigestAlgorithm(String name, String oid, int algorithm) {
        this.name = name;
        this.oid = oid;
        this.algorithm = algorithm;
    }

    public String getName() {
        return name;
    }
}
