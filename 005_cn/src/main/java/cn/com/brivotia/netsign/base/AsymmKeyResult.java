/*
 * Holds an asymmetric key description read from a JSON reply: key type, public key bytes, label,
 * size, times and certificate details. Json2Object builds an instance by calling, through
 * reflection, one String-taking setter for each instance field. The setters do the conversion:
 * Base64 decoding for the public key and number parsing for size and times. Fields whose JSON
 * value is null are left at their defaults.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class AsymmKeyResult {

    private String keytype;

    private byte[] pubkey;

    private String keylable;

    private int keysize;

    private long createTime;

    private String subject;

    /**
     * notBefore and notAfter stay 0 when the JSON value is null, because Json2Object calls a
     * setter only for non-null values.
     */
    private long notBefore = 0;

    private long notAfter = 0;

    private String serialNumber;

    private String issuer;

    private String cert;

    private String usage;

    public AsymmKeyResult() {
    }

    public String getKeytype() {
        return keytype;
    }

    public void setKeytype(String keytype) {
        this.keytype = keytype;
    }

    public byte[] getPubkey() {
        return pubkey;
    }

    /**
     * Stores the decoded raw bytes, while the JSON carries the key as Base64 text.
     */
    public void setPubkey(String pubkeyStr) {
        byte[] ecPubkeyBytes =  Base64.decode(pubkeyStr);
        this.pubkey = ecPubkeyBytes;
    }

    public String getKeylable() {
        return keylable;
    }

    public void setKeylable(String keylable) {
        this.keylable = keylable;
    }

    public int getKeysize() {
        return keysize;
    }

    public void setKeysize(String keysizeStr) {
        // Numeric setters take text because Json2Object passes every value as a String. Bad digits
        // throw NumberFormatException, which reaches Json2Object's caller wrapped in
        // InvocationTargetException.
        this.keysize = Integer.parseInt(keysizeStr);
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTimeStr) {
        this.createTime = Long.parseLong(createTimeStr);
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(String notBeforeStr) {
        this.notBefore = Long.parseLong(notBeforeStr);
    }

    public long getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(String notAfterStr) {
        this.notAfter = Long.parseLong(notAfterStr);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    // Fills every non-static field through its String setter, using the JSON value of the same name
    public static AsymmKeyResult Json2Object(String jsonResult) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // The parser is built with the GBK encoding name, and the reply is passed in as
        // characters.
        JsonParser jsonParser = new JsonParser("GBK");
        JsonObject jsonObject = jsonParser.parse(jsonResult.toCharArray());
        AsymmKeyResult asymmKeyResult = new AsymmKeyResult();
        // getDeclaredFields returns fields in no fixed order. That causes no trouble here, because
        // each setter touches only its own field.
        Field[] fields = AsymmKeyResult.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                String fname = field.getName();
                // The JSON key must equal the field name exactly, e.g. "keylable". A non-string
                // value fails this cast with ClassCastException.
                String fvalue = (String) jsonObject.getValue(fname).getValue();
                if (fvalue != null) {
                    // The setter name is derived from the field name, so "notBefore" ->
                    // "setNotBefore". getMethod finds only public methods, and a one-String
                    // signature is requested. Renaming a field without its setter, or changing a
                    // setter's parameter type, therefore gives NoSuchMethodException.
                    Method sm = AsymmKeyResult.class.getMethod(new StringBuffer().append("set").append(fname.substring(0, 1).toUpperCase()).append(fname.substring(1)).toString(),
                            new Class[] { String.class });
                    sm.invoke(asymmKeyResult, new Object[] { fvalue});
                }
            }
        }
        return asymmKeyResult;
    }

    public String toString() {
        // pubkey is printed as an array reference, not as its bytes or Base64 text.
        return "AsymmKey{" +
                "keytype='" + keytype + '\'' +
                ", pubkey=" + pubkey +
                ", keylable='" + keylable + '\'' +
                ", keysize=" + keysize +
                ", createTime=" + createTime +
                ", subject='" + subject + '\'' +
                ", notBefore=" + notBefore +
                ", notAfter=" + notAfter +
                ", serialNumber='" + serialNumber + '\'' +
                ", issuer='" + issuer + '\'' +
                ", cert='" + cert + '\'' +
                ", usage='" + usage + '\'' +
                '}';
    }
}
