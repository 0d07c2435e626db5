/*
 * Holds the three key byte arrays, base, master and working, that BJCPManager.loadKey fills in
 * that order. The arrays are stored and returned without copying.
 */
package cn.com.brivotia.netsign.base.pbc.bjcp;

public class BJCPKey {
    private byte[] baseKey;
    private byte[] masterKey;
    private byte[] workingKey;

    public final static String WORKING_KEY = "workingkey";
    public final static String MASTER_KEY = "masterkey";

    public byte[] getBaseKey() {
        return baseKey;
    }
    public byte[] getMasterKey() {
        return masterKey;
    }
    public byte[] getWorkingKey() {
        return workingKey;
    }
    public void setBaseKey(byte[] baseKey) {
        this.baseKey = baseKey;
    }
    public void setMasterKey(byte[] masterKey) {
        this.masterKey = masterKey;
    }
    public void setWorkingKey(byte[] workingKey) {
        this.workingKey = workingKey;
    }
}
