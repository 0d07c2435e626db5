/*
 * Carries the attributes of a certificate request and converts them to and from DER.
 * generateCSRParameter walks a SEQUENCE of SEQUENCE { OID, value } entries and assigns each value
 * by the last number of its OID. getEncoded builds the same structure from the non-null fields, in
 * OID order 1 to 10. The encoding attribute picks the charset for userName and DN in both
 * directions, so when parsing, the order of the entries matters.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.der.util.DERUtil;

import java.io.UnsupportedEncodingException;

public class CSRParameters {
	/**
	 * Each attribute is this prefix with its index appended: 1 raName, 2 encoding, 3 userName, 4
	 * idType, 5 userid, 6 certType, 7 DN, 8 mobile, 9 expDate, 10 extvalue; parsing and encoding
	 * both rely on this numbering.
	 */
	private static final String PEROID = "1.3.6.1.4.1.47566.3.100.";
	private String raName;
	private String encoding;
	private String userName;
	private String idType;
	private String userid;
	/**
	 * Candidate certType values; setCertType and the parser store any string without comparing it
	 * to these.
	 */
	public static final String CERTTYPE_RSA1024 = "RSA1024";
	public static final String CERTTYPE_RSA2048 = "RSA2048";
	public static final String CERTTYPE_SM2 = "SM2";
	private String certType;
	private String DN;
	private String mobile;
	private String expDate;
	/**
	 * plainText is kept only through its accessors: getEncoded does not write it,
	 * generateCSRParameter does not fill it and toString does not print it.
	 */
	private byte[] plainText;
	private String extvalue;
	public String toString() {
		// One name=value line per attribute in OID order; a null field prints as "null".
		StringBuffer buf = new StringBuffer();
		buf.append("raname=").append(this.raName)
		.append("\n");
		buf.append("encoding=").append(this.encoding)
		.append("\n");
		buf.append("userName=").append(this.userName)
		.append("\n");
		buf.append("idType=").append(this.idType)
		.append("\n");
		buf.append("userid=").append(this.userid)
		.append("\n");
		buf.append("certType=").append(this.certType)
		.append("\n");
		buf.append("DN=").append(this.DN)
		.append("\n");
		buf.append("mobile=").append(this.mobile)
		.append("\n");
		buf.append("expDate=").append(this.expDate)
		.append("\n");
		buf.append("extvalue=").append(this.extvalue)
		.append("\n");
		return buf.toString();
	}

	public String getExtValue() {
		return extvalue;
	}

	public void setExtValue(String extvalue) {
		this.extvalue = extvalue;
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
		return plainText;
	}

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

	public static CSRParameters generateCSRParameter(byte[] csr)throws UnsupportedEncodingException{
		CSRParameters paras = new CSRParameters();
		// The whole input is one SEQUENCE; its inner segment is iterated one SEQUENCE { OID, value
		// } entry at a time.
		DERSegment seg = new DERSegment(csr);
		seg = seg.getInnerDERSegment();//本段是SEQUENCE
		// Holds the charset once the index 2 entry has been read, and only entries after it use
		// it: a userName or DN that comes first is decoded with the platform default charset.
		// getEncoded always writes index 2 before 3 and 7, so its own output decodes consistently.
		String encoding = null;
		while(seg.hasMoreDERSegment()) {
			DERSegment para = seg.nextDERSegment();
			Object[] paraData = generatePara(para);
			// These are separate ifs compared with equals on the whole string, so an OID ending in
			// .10 does not match PEROID+"1", an OID outside 1 to 10 matches none and is skipped,
			// and a repeated OID overwrites the earlier value.
			if(paraData[0].equals(PEROID+"1")) {
				// Apart from userName and DN, values are decoded with the platform default
				// charset, the same charset encodeParameter uses for them.
				paras.setRaName(new String((byte[])paraData[1]));
			}
			if(paraData[0].equals(PEROID+"2")) {
				paras.setEncoding(new String((byte[])paraData[1]));
				encoding = paras.getEncoding();
			}
			if(paraData[0].equals(PEROID+"3")) {
				if(encoding != null) {
					// A charset name the JVM does not support makes this constructor throw
					// UnsupportedEncodingException, which ends the parse, whereas encodeParameter
					// falls back to the default charset in that case.
					paras.setUserName(new String((byte[])paraData[1],encoding));
				}else {
					paras.setUserName(new String((byte[])paraData[1]));
				}
			}
			if(paraData[0].equals(PEROID+"4")) {
				paras.setIdType(new String((byte[])paraData[1]));
			}
			if(paraData[0].equals(PEROID+"5")) {
				paras.setUserid(new String((byte[])paraData[1]));
			}
			if(paraData[0].equals(PEROID+"6")) {
				paras.setCertType(new String((byte[])paraData[1]));
			}
			if(paraData[0].equals(PEROID+"7")) {
				if(encoding != null) {
					paras.setDN(new String((byte[])paraData[1],encoding));
				}else {
					paras.setDN(new String((byte[])paraData[1]));
				}
			}
			if(paraData[0].equals(PEROID+"8")) {
				paras.setMobile(new String((byte[])paraData[1]));
			}
			if(paraData[0].equals(PEROID+"9")) {
				paras.setExpDate(new String((byte[])paraData[1]));
			}
			if(paraData[0].equals(PEROID+"10")) {
				paras.setExtValue(new String((byte[])paraData[1]));
			}
		}
		// Fields whose OID never appeared stay null.
		return paras;
	}

	//result[0] = oid
	//result[1] = data
	private static Object[] generatePara(DERSegment paraSeg) {
		// The caller compares element 0 with String.equals, so it matches only when it is a String
		// equal to PEROID plus an index; the value's tag is not checked, so any DER type is taken
		// as data.
		Object[] ret = new Object[2];
		paraSeg = paraSeg.getInnerDERSegment();//本段是SEQUENCE
		// Reads exactly the first two inner segments in order; any further elements in the entry
		// are ignored.
		DERSegment oid = paraSeg.nextDERSegment();
		ret[0] = DERUtil.ASN12OID(oid.getInnerData());
		DERSegment content = paraSeg.nextDERSegment();
		ret[1] = content.getInnerData();
		return ret;
	}

	public byte[] getEncoded() {

		// Starts empty so each present attribute is appended in turn; if every field is null,
		// generateDERCode receives an empty array.
		byte[]  encoded = new byte[0];
		// Only null is skipped; an empty string is still written as an entry.
		if(this.raName!= null) {
			byte[] para = encodeParameter(PEROID+"1", this.raName);
			encoded = DERUtil.connect(encoded, para);
		}
		if(this.encoding!= null) {
			byte[] para = encodeParameter(PEROID+"2", this.encoding);
			encoded = DERUtil.connect(encoded, para);
		}
		if(this.userName!= null) {
			byte[] para = encodeParameter(PEROID+"3", this.userName);
			encoded = DERUtil.connect(encoded, para);
		}
		if(this.idType!= null) {
			byte[] para = encodeParameter(PEROID+"4", this.idType);
			encoded = DERUtil.connect(encoded, para);
		}
		if(this.userid!= null) {
			byte[] para = encodeParameter(PEROID+"5", this.userid);
			encoded = DERUtil.connect(encoded, para);
		}
		if(this.certType!= null) {
			byte[] para = encodeParameter(PEROID+"6", this.certType);
			encoded = DERUtil.connect(encoded, para);
		}
		if(this.DN!= null) {
			byte[] para = encodeParameter(PEROID+"7", this.DN);
			encoded = DERUtil.connect(encoded, para);
		}
		if(this.mobile!= null) {
			byte[] para = encodeParameter(PEROID+"8", this.mobile);
			encoded = DERUtil.connect(encoded, para);
		}
		if(this.expDate!= null) {
			byte[] para = encodeParameter(PEROID+"9", this.expDate);
			encoded = DERUtil.connect(encoded, para);
		}
		if(this.extvalue!= null) {
			byte[] para = encodeParameter(PEROID+"10", this.extvalue);
			encoded = DERUtil.connect(encoded, para);
		}
		// 0x30 is the DER SEQUENCE tag, giving the outer wrapper that generateCSRParameter unwraps
		// first.
		return DERUtil.generateDERCode(0x30, encoded);
	}

	/**
	 * Produces SEQUENCE { OID (0x06), OCTET STRING (0x04) }. The value bytes come from the
	 * platform default charset, except userName (3) and DN (7), which use the encoding attribute
	 * when it is set and supported.
	 */
	private byte[] encodeParameter(String id,String value) {
		byte[] oid = DERUtil.oid2ASN1(id);
		oid = DERUtil.generateDERCode(0x06, oid);
		// The default-charset bytes are taken first so they stay in place if the named charset is
		// rejected below.
		byte[] bytes = value.getBytes();
		if(this.encoding != null && (id.equals(PEROID+"3") || id.equals(PEROID+"7"))) {
			try {
				bytes = value.getBytes(this.encoding);
			} catch (UnsupportedEncodingException e) {
				// keep the platform default bytes
			}
		}
		byte[] content = DERUtil.generateDERCode(0x04, bytes);
		byte[] para = DERUtil.connect(oid, content);
		// Each entry is its own SEQUENCE, which generatePara unwraps on the parsing side.
		return DERUtil.generateDERCode(0x30, para);
	}
}
