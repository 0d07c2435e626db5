/*
 * Converts a set of certificate-request attributes to and from a DER byte string. getEncoded
 * writes each non-null string field as a SEQUENCE of an OID and an OCTET STRING, and wraps all of
 * them in one outer SEQUENCE. The OID is PEROID followed by the field's number from 1 to 14.
 * generateCSRParameter walks such a SEQUENCE and uses setField to store each value in the field
 * whose number matches the OID. userName and DN are converted with the encoding field when it is
 * set, so encoding must be handled before them; plainText takes no part in either direction.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.der.util.DERUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

/**
 * 生成证书申请需要的参数编码
 *
 */
public class CSRParameters {

    /**
     * Prefix of every attribute OID; the field number is appended, so DN is identified by PEROID +
     * "7" and startTime by PEROID + "14".
     */
    private static final String PEROID = "1.3.6.1.4.1.47566.3.100.";


    private String raName;

    /**
     * Charset name used for the userName and DN bytes, both when encoding and when decoding.
     */
    private String encoding;

    private String userName; //申请人名字

    private String idType;

    private String userId; //证件号

    /**
     * Possible values for certType; neither the setter nor the decoder checks certType against
     * them.
     */
    public static final String CERTTYPE_RSA1024 = "RSA1024";

    public static final String CERTTYPE_RSA2048 = "RSA2048";

    public static final String CERTTYPE_SM2 = "SM2";

    private String certType;

    private String DN; //证书DN

    private String mobile; //手机号

    private String expDate;

    /**
     * Kept only through its getter and setter; neither getEncoded nor generateCSRParameter reads
     * or writes it.
     */
    private byte[] plainText;

    private String extValue;

    private String branchCode;

    private String customerType;

    private String provider;

    private String startTime;

    public String toString() {

        // One name=value line per field in the order below; startTime and plainText are not
        // written.
        StringBuffer buf = new StringBuffer();
        buf.append("raname=").append(raName).append("\n");
        buf.append("encoding=").append(encoding).append("\n");
        buf.append("userName=").append(userName).append("\n");
        buf.append("idType=").append(idType).append("\n");
        buf.append("userId=").append(userId).append("\n");
        buf.append("certType=").append(certType).append("\n");
        buf.append("DN=").append(DN).append("\n");
        buf.append("mobile=").append(mobile).append("\n");
        buf.append("expDate=").append(expDate).append("\n");
        buf.append("extValue=").append(extValue).append("\n");
        buf.append("branchCode=").append(branchCode).append("\n");
        buf.append("provider=").append(provider).append("\n");
        buf.append("customerType=").append(customerType).append("\n");
        return buf.toString();
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public String getExtValue() {
        return extValue;
    }

    public void setExtValue(String extvalue) {
        extValue = extvalue;
    }

    public String getMobile() {
        return mobile;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public byte[] getPlainText() {
        return this.plainText;
    }

    public void setPlainText(byte[] plainText) {
        this.plainText = plainText;
    }

    public String getRaName() {
        return this.raName;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getEncoding() {
        return this.encoding;
    }

    public String getIdType() {
        return this.idType;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getCertType() {
        return this.certType;
    }

    public String getDN() {
        return this.DN;
    }

    public void setRaName(String raName) {
        this.raName = raName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public void setDN(String dN) {
        DN = dN;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Stores value, decoded with the platform default charset, in the field called name, but only
     * when tag equals PEROID + num; any reflection failure, such as a name with no matching field,
     * is ignored and leaves the field unchanged.
     */
    private static void setField(CSRParameters obj, Object tag, byte[] value, String name, int num) {
        try {
            if (tag.equals(PEROID + num)) {
                Field field = CSRParameters.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(obj, new String(value));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same matching as the byte[] form, for values already decoded with the encoding field.
     */
    private static void setField(CSRParameters obj, Object tag, String value, String name, int num) {
        try {
            if (tag.equals(PEROID + num)) {
                Field field = CSRParameters.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(obj, value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each inner element is offered to every setField call, and only the call whose number matches
     * its OID stores it. An OID with no match is dropped, a repeated OID overwrites the earlier
     * value, and fields whose OID never appears stay null.
     */
    public static CSRParameters generateCSRParameter(byte[] csr) throws UnsupportedEncodingException {

        CSRParameters paras = new CSRParameters();
        DERSegment seg = new DERSegment(csr);
        seg = seg.getInnerDERSegment();
        while (seg.hasMoreDERSegment()) {
            DERSegment para = seg.nextDERSegment();
            Object[] paraData = generatePara(para);
            String tag = (String) paraData[0];
            byte[] value = (byte[]) paraData[1];
            setField(paras, tag, value, "raName", 1);
            setField(paras, tag, value, "encoding", 2);
            // encoding is read after the encoding element may have set it, so userName and DN are
            // decoded with it only when that element comes before them, which getEncoded's order
            // of 1 to 14 ensures; an unsupported charset name makes this method throw
            // UnsupportedEncodingException.
            String encoding = paras.getEncoding();
            String strVal = new String(value);
            if (encoding != null) {
                strVal = new String((byte[]) paraData[1], encoding);
            }
            setField(paras, tag, strVal, "userName", 3);
            setField(paras, tag, value, "idType", 4);
            setField(paras, tag, value, "userId", 5);
            setField(paras, tag, value, "certType", 6);
            setField(paras, tag, strVal, "DN", 7);
            setField(paras, tag, value, "mobile", 8);
            setField(paras, tag, value, "expDate", 9);
            setField(paras, tag, value, "extValue", 10);
            setField(paras, tag, value, "branchCode", 11);
            setField(paras, tag, value, "provider", 12);
            setField(paras, tag, value, "customerType", 13);
            setField(paras, tag, value, "startTime", 14);

        }
        return paras;
    }

    /**
     * Expects a SEQUENCE holding an OID and then a value; returns the OID as a dotted string and
     * the value's content bytes, which setField compares with PEROID + num.
     */
    private static Object[] generatePara(DERSegment paraSeg) {
        Object[] ret = new Object[2];
        paraSeg = paraSeg.getInnerDERSegment();
        DERSegment oid = paraSeg.nextDERSegment();
        ret[0] = DERUtil.ASN12OID(oid.getInnerData());
        DERSegment content = paraSeg.nextDERSegment();
        ret[1] = content.getInnerData();
        return ret;
    }


    /**
     * A null attr adds nothing, so the element is absent and decodes back to null; an empty string
     * still yields an element with an empty OCTET STRING.
     */
    private byte[] encodeParameter(int num, String attr, byte[] encoded) {
        if (attr != null) {
            byte[] para = encodeParameter(PEROID + num, attr);
            encoded = DERUtil.connect(encoded, para);
        }
        return encoded;
    }

    public byte[] getEncoded() {
        byte[] encoded = new byte[0];
        encoded = encodeParameter(1, raName, encoded);
        encoded = encodeParameter(2, encoding, encoded);
        encoded = encodeParameter(3, userName, encoded);
        encoded = encodeParameter(4, idType, encoded);
        encoded = encodeParameter(5, userId, encoded);
        encoded = encodeParameter(6, certType, encoded);
        encoded = encodeParameter(7, DN, encoded);
        encoded = encodeParameter(8, mobile, encoded);
        encoded = encodeParameter(9, expDate, encoded);
        encoded = encodeParameter(10, extValue, encoded);
        encoded = encodeParameter(11, branchCode, encoded);
        encoded = encodeParameter(12, provider, encoded);
        encoded = encodeParameter(13, customerType, encoded);
        encoded = encodeParameter(14, startTime, encoded);
        // Wraps the concatenated elements in one SEQUENCE (tag 0x30); when every field is null the
        // result is an empty SEQUENCE.
        return DERUtil.generateDERCode(0x30, encoded);
    }


    /**
     * Builds SEQUENCE { OID, OCTET STRING }: the dotted id is converted to ASN.1 OID bytes and
     * tagged 0x06, and the value bytes are tagged 0x04. For example, raName "A" becomes a SEQUENCE
     * holding the OID PEROID + 1 and an OCTET STRING with the bytes of "A".
     */
    private byte[] encodeParameter(String id, String value) {
        byte[] oid = DERUtil.oid2ASN1(id);
        oid = DERUtil.generateDERCode(0x06, oid);
        // The value bytes use the platform default charset, except userName (3) and DN (7), which
        // use the encoding parameter when it is set and supported, as generateCSRParameter reads them.
        byte[] bytes = value.getBytes();
        if (encoding != null && (id.equals(PEROID + "3") || id.equals(PEROID + "7"))) {
            try {
                bytes = value.getBytes(encoding);
            } catch (UnsupportedEncodingException e) {
                // keep the platform default bytes
            }
        }
        byte[] content = DERUtil.generateDERCode(0x04, bytes);
        byte[] para = DERUtil.connect(oid, content);
        return DERUtil.generateDERCode(0x30, para);
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
