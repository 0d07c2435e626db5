/*
 * Holds the user and certificate fields of a certificate request and converts them to and from a
 * DER structure. getEncoded writes each non-null field as a SEQUENCE of an OID under PEROID and an
 * OCTET STRING value, all wrapped in one outer SEQUENCE. generateCSRParameter walks that structure
 * back through generatePara and dispatches on the OID suffix to the setters. The encoding field is
 * shared state: it selects the charset for userName and DN in both directions.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.der.util.DERUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class CSRParameters {
	/**
	 * Prefix for every field OID; suffixes 1 to 13 map to raName, encoding, userName, idType,
	 * userid, certType, DN, mobile, expDate, extvalue, branchCode, provider and customerType.
	 */
	private static final String PEROID = "1.3.6.1.4.1.47566.3.100.";
	private String raName;
	private String encoding;
	private String userName;
	private String idType;
	private String userid;
	/**
	 * Named certType values; this class stores and encodes certType without checking it against
	 * them.
	 */
	public final static String CERTTYPE_RSA1024 = "RSA1024";
	public final static String CERTTYPE_RSA2048 = "RSA2048";
	public final static String CERTTYPE_SM2 = "SM2";
	private String certType;
	private String DN;

	private String mobile;
	private String expDate;
	/**
	 * plainText is not written by getEncoded, read by generateCSRParameter or shown by toString.
	 */
	private byte[] plainText;

	private String extvalue;
	
	 private String branchCode;//独立参数branchCode
	 
	 private String customerType;     // 客户类型
	 
    private String provider;

	/**
	 * Prints one name=value pair per line; a null field prints as "null".
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("raname=").append(raName).append("\n");
		buf.append("encoding=").append(encoding).append("\n");
		buf.append("userName=").append(userName).append("\n");
		buf.append("idType=").append(idType).append("\n");
		buf.append("userid=").append(userid).append("\n");
		buf.append("certType=").append(certType).append("\n");
		buf.append("DN=").append(DN).append("\n");
		buf.append("mobile=").append(mobile).append("\n");
		buf.append("expDate=").append(expDate).append("\n");
		buf.append("extvalue=").append(extvalue).append("\n");
		buf.append("branchCode=").append(branchCode).append("\n");
		buf.append("provider=").append(provider).append("\n");
		buf.append("customerType=").append(customerType).append("\n");
		return buf.toString();
	}
	
	/**
	 * @return the branchCode
	 */
	public String getBranchCode() {
		return branchCode;
	}

	/**
	 * @param branchCode the branchCode to set
	 */
	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}
	
	public String getCustomerType() {
		return customerType;
	}
	
	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	/**
	 * @return the extvalue
	 */
	public String getExtValue() {
		return extvalue;
	}

	/**
	 * @param extvalue
	 *            the extvalue to set
	 */
	public void setExtValue(String extvalue) {
		this.extvalue = extvalue;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @return the expDate
	 */
	public String getExpDate() {
		return expDate;
	}

	/**
	 * @param mobile
	 *            the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * @param expDate
	 *            the expDate to set
	 */
	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	/**
	 * @return the plainText
	 */
	public byte[] getPlainText() {
		return plainText;
	}

	/**
	 * @param plainText
	 *            the plainText to set
	 */
	public void setPlainText(byte[] plainText) {
		this.plainText = plainText;
	}

	public String getRaName() {
		return raName;
	}

	public String getUserName() {
		return userName;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getIdType() {
		return idType;
	}

	public String getUserid() {
		return userid;
	}

	public String getCertType() {
		return certType;
	}

	public String getDN() {
		return DN;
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

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

	public void setDN(String dN) {
		DN = dN;
	}

	/**
	 * Steps into the outer SEQUENCE of csr and reads each child as an OID and value pair; unknown
	 * OIDs are ignored and a repeated OID keeps its last value. Throws
	 * UnsupportedEncodingException when the encoding field names a charset the JVM lacks.
	 */
	public static CSRParameters generateCSRParameter(byte[] csr) throws UnsupportedEncodingException {
		CSRParameters paras = new CSRParameters();
		DERSegment seg = new DERSegment(csr);
		seg = seg.getInnerDERSegment();
		String encoding = null;
		while (seg.hasMoreDERSegment()) {
			DERSegment para = seg.nextDERSegment();
			Object[] paraData = generatePara(para);
			// Fields other than userName and DN are decoded with the platform default charset.
			if (paraData[0].equals(PEROID + "1"))
				paras.setRaName(new String((byte[]) paraData[1]));
			if (paraData[0].equals(PEROID + "2")) {
				paras.setEncoding(new String((byte[]) paraData[1]));
				// An encoding entry affects userName and DN only if it comes before them in the
				// stream; getEncoded writes suffix 2 before 3 and 7, so its own output decodes the
				// same way.
				encoding = paras.getEncoding();
			}
			if (paraData[0].equals(PEROID + "3")) {
				if (encoding != null)
					paras.setUserName(new String((byte[]) paraData[1], encoding));
				else
					paras.setUserName(new String((byte[]) paraData[1]));
			}
			if (paraData[0].equals(PEROID + "4"))
				paras.setIdType(new String((byte[]) paraData[1]));
			if (paraData[0].equals(PEROID + "5"))
				paras.setUserid(new String((byte[]) paraData[1]));
			if (paraData[0].equals(PEROID + "6"))
				paras.setCertType(new String((byte[]) paraData[1]));
			if (paraData[0].equals(PEROID + "7")) {
				if (encoding != null)
					paras.setDN(new String((byte[]) paraData[1], encoding));
				else
					paras.setDN(new String((byte[]) paraData[1]));
			}
			if (paraData[0].equals(PEROID + "8"))
				paras.setMobile(new String((byte[]) paraData[1]));
			if (paraData[0].equals(PEROID + "9"))
				paras.setExpDate(new String((byte[]) paraData[1]));
			if (paraData[0].equals(PEROID + "10"))
				paras.setExtValue(new String((byte[]) paraData[1]));
			if (paraData[0].equals(PEROID + "11"))
				paras.setBranchCode(new String((byte[]) paraData[1]));	
            if (paraData[0].equals(PEROID + "12"))
                paras.setProvider(new String((byte[]) paraData[1])); 
			if (paraData[0].equals(PEROID + "13"))
				paras.setCustomerType(new String((byte[]) paraData[1]));
		}
		return paras;
	}

	/**
	 * Expects a SEQUENCE whose first child is the OID and whose second is the content; returns the
	 * OID converted by DERUtil.ASN12OID at index 0 and the raw content bytes at index 1.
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
	 * Appends fields in OID suffix order 1 to 13 and skips null ones, so an object with no fields
	 * set encodes as an empty outer SEQUENCE.
	 */
	public byte[] getEncoded() {
		byte[] encoded = new byte[0];
		if (raName != null) {
			byte[] para = encodeParameter(PEROID + "1", raName);
			encoded = DERUtil.connect(encoded, para);
		}
		if (encoding != null) {
			byte[] para = encodeParameter(PEROID + "2", encoding);
			encoded = DERUtil.connect(encoded, para);
		}
		if (userName != null) {
			byte[] para = encodeParameter(PEROID + "3", userName);
			encoded = DERUtil.connect(encoded, para);
		}
		if (idType != null) {
			byte[] para = encodeParameter(PEROID + "4", idType);
			encoded = DERUtil.connect(encoded, para);
		}
		if (userid != null) {
			byte[] para = encodeParameter(PEROID + "5", userid);
			encoded = DERUtil.connect(encoded, para);
		}
		if (certType != null) {
			byte[] para = encodeParameter(PEROID + "6", certType);
			encoded = DERUtil.connect(encoded, para);
		}
		if (DN != null) {
			byte[] para = encodeParameter(PEROID + "7", DN);
			encoded = DERUtil.connect(encoded, para);
		}
		if (mobile != null) {
			byte[] para = encodeParameter(PEROID + "8", mobile);
			encoded = DERUtil.connect(encoded, para);
		}
		if (expDate != null) {
			byte[] para = encodeParameter(PEROID + "9", expDate);
			encoded = DERUtil.connect(encoded, para);
		}
		if (extvalue != null) {
			byte[] para = encodeParameter(PEROID + "10", extvalue);
			encoded = DERUtil.connect(encoded, para);
		}
		if (branchCode != null) {
			byte[] para = encodeParameter(PEROID + "11", branchCode);
			encoded = DERUtil.connect(encoded, para);
		}
		
        if (provider != null) {
            byte[] para = encodeParameter(PEROID + "12", provider);
            encoded = DERUtil.connect(encoded, para);
        }
        
        if (customerType != null) {
			byte[] para = encodeParameter(PEROID + "13", customerType);
			encoded = DERUtil.connect(encoded, para);
		}
		// 48: SEQUENCE
		return DERUtil.generateDERCode(48, encoded);
	}

	/**
	 * Wraps one field as SEQUENCE { OID, OCTET STRING }. Only suffixes 3 and 7 use the encoding
	 * charset, matching the decoder; every other value, and these two when encoding is null, uses
	 * the platform default. Charset.forName throws for an unknown charset name.
	 */
	private byte[] encodeParameter(String id, String value) {
		byte[] oid = DERUtil.oid2ASN1(id);
		// 6: OBJECT IDENTIFIER, 4: OCTET STRING, 48: SEQUENCE
		oid = DERUtil.generateDERCode(6, oid);
		byte[] content = DERUtil.generateDERCode(4,
				(encoding != null && (id.equals(PEROID + "3") || id.equals(PEROID + "7")))
						? value.getBytes(Charset.forName(encoding)) : value.getBytes());
		byte[] para = DERUtil.connect(oid, content);
		return DERUtil.generateDERCode(48, para);
	}

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }



}
