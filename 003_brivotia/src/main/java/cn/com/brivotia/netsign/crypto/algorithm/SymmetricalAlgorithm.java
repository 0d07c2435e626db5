/*
 * Holds the settings of one symmetric algorithm as AlgorithmUtil reads them from its configuration
 * file. Hard mode fills the numeric type, mechanism and algorithm fields, and soft mode fills the
 * two string fields instead. Any field that is not filled keeps its default of -1, null or false.
 */
package cn.com.brivotia.netsign.crypto.algorithm;

public class SymmetricalAlgorithm {

    private String name                 = null;

    /**
     * Read from key-type in hex in hard mode only; it stays -1 in soft mode.
     */
    private long   type                 = -1;

    /**
     * Parsed from hex in hard mode; in soft mode it stays -1 and the raw text goes into
     * mechanismStr.
     */
    private long   mechanism            = -1;

    private String mechanismStr         = null;

    /**
     * Numeric in hard mode; soft mode stores the key-enc-algorithm text in algorithmStr and leaves
     * this at -1.
     */
    private long   algorithm            = -1;

    private String algorithmStr         = null;

    private boolean iv                   = false;

    private String oid                  = null;
    
    private boolean seq                 = false;

    /**
     * Set from decimal iv-param-version only when seq is true; otherwise it stays -1.
     */
    private int ivParamVersion          = -1;

    /**
     * IV length in bytes. Entries that give none (DES, 3DES, RC2) keep their 8-byte block size.
     */
    private int ivLength                = 8;
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public long getMechanism() {
        return mechanism;
    }

    public void setMechanism(long mechanism) {
        this.mechanism = mechanism;
    }
    
    public String getMechanismString() {
        return mechanismStr;
    }

    public void setMechanismString(String mechanismStr) {
        this.mechanismStr = mechanismStr;
    }

    public long getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(long algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithmString() {
        return algorithmStr;
    }

    public void setAlgorithmString(String algorithmStr) {
        this.algorithmStr = algorithmStr;
    }
    
    public boolean hasIv() {
        return iv;
    }

    public void setIv(boolean iv) {
        this.iv = iv;
    }
    
    public String getOId() {
        return oid;
    }

    public void setOId(String oid) {
        this.oid = oid;
    }
    
    public boolean isSeq() {
        return seq;
    }

    public void setSeq(boolean seq) {
        this.seq = seq;
    }
    
    public int getIvParamVersion() {
        return ivParamVersion;
    }

    public void setIvParamVersion(int ivParamVersion) {
        this.ivParamVersion = ivParamVersion;
    }

    public int getIVLength() {
        return ivLength;
    }

    public void setIVLength(int ivLength) {
        this.ivLength = ivLength;
    }
}
