/*
 * Carries the details a signing service reports back. These are the subject, serial number, issuer
 * and validity times of a signing certificate and of an encryption certificate, plus a TSA
 * generation time, a digest algorithm, a signed-attribute time, an opaque byte array and lists of
 * PDF and XML verification results. Callers fill the object through its setters, then getString
 * flattens it into one tag-delimited text. That text starts from the inherited description and
 * adds each section only when its key value is non-null. The two *2Trans helpers join the result
 * lists with separator tags for getString, and the byte array is written Base64-encoded.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.crypto.util.Base64;

import java.util.ArrayList;

public class NSMessageOpt extends NSMessage {

	private static final long serialVersionUID = -5489219674476439077L;
	public static final String SIGN_CERT_SM2 = "SM2";
	public static final String SIGN_CERT_RSA = "RSA";
	/**
	 * The certificate type, innerVersion, digestAlg and authAttrSignTime are reachable only
	 * through their accessors; getString does not write any of them.
	 */
	private String signCertType = null;

	private String signSubject = null;
	private String signSerNumber = null;
	private String signIssuerSubject = null;
	private String signStartTime = null;
	private String signEndTime = null;
	private String encSubject = null;
	private String encSerNumber = null;
	private String encIssuerSubject = null;
	private String encStartTime = null;
	private String encEndTime = null;
	private String tsaGenerateTime = null;
	private String digestAlg = null;
	private String authAttrSignTime = null;
	/**
	 * Expected to hold PDFVerifyResult objects; getPDFVerifyResults2Trans casts every element, so
	 * any other type raises ClassCastException there.
	 */
	private ArrayList pdfVerifyResults = null;

	/**
	 * 文件验签回包对象列表
	 */
	private ArrayList xmlVerifyResults = null;

	private String innerVersion = null;

	public String getInnerVersion() {
		return innerVersion;
	}

	public void setInnerVersion(String innerVersion) {
		this.innerVersion = innerVersion;
	}

	public byte[] getBcSymbology() {
		return bcSymbology;
	}

	public void setBcSymbology(byte[] bcSymbology) {
		this.bcSymbology = bcSymbology;
	}

	/**
	 * When not null, getString writes this as Base64 text inside bcSymbology tags; when null, the
	 * element is left out.
	 */
	private byte[] bcSymbology = null;

	public void setPDFVerifyResults(ArrayList pdfvrs) {
		this.pdfVerifyResults = pdfvrs;
	}

	public ArrayList getPDFVerifyResults() {
		return pdfVerifyResults;
	}

	public String getDigestAlg() {
		return digestAlg;
	}

	public void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}

	public String getTSAGenerateTime() {
		return tsaGenerateTime;
	}

	public void setTSAGenerateTime(String tsaGenerateTime) {
		this.tsaGenerateTime = tsaGenerateTime;
	}

	public String getSignCertType() {
		return signCertType;
	}

	public void setSignCertType(String signCertType) {
		this.signCertType = signCertType;
	}

	public String getSignSubject() {
		return signSubject;
	}

	public void setSignSubject(String signSubject) {
		this.signSubject = signSubject;
	}

	public String getSignSerNumber() {
		return signSerNumber;
	}

	public void setSignSerNumber(String signSerNumber) {
		this.signSerNumber = signSerNumber;
	}

	public String getSignIssuerSubject() {
		return signIssuerSubject;
	}

	public void setSignIssuerSubject(String signIssuerSubject) {
		this.signIssuerSubject = signIssuerSubject;
	}

	public String getSignStartTime() {
		return signStartTime;
	}

	public void setSignStartTime(String signStartTime) {
		this.signStartTime = signStartTime;
	}

	public String getSignEndtime() {
		return signEndTime;
	}

	public void setSignEndTime(String signEndTime) {
		this.signEndTime = signEndTime;
	}

	public String getEncSubject() {
		return encSubject;
	}

	public void setEncSubject(String encSubject) {
		this.encSubject = encSubject;
	}

	public String getEncSerNumber() {
		return encSerNumber;
	}

	public void setEncSerNumber(String encSerNumber) {
		this.encSerNumber = encSerNumber;
	}

	public String getEncIssuerSubject() {
		return encIssuerSubject;
	}

	public void setEncIssuerSubject(String encIssuerSubject) {
		this.encIssuerSubject = encIssuerSubject;
	}

	public String getEncStartTime() {
		return encStartTime;
	}

	public void setEncStartTime(String encStartTime) {
		this.encStartTime = encStartTime;
	}

	public String getEncEndtime() {
		return encEndTime;
	}

	public void setEncEndTime(String encEndTime) {
		this.encEndTime = encEndTime;
	}

	/**
	 * Joins each result's toString with <pvr> between neighbours and none after the last, so
	 * results a, b, c give a<pvr>b<pvr>c and a single result gives just its own text. A null or
	 * empty list returns null, which makes getString omit the pdfverifyresults element.
	 */
	public String getPDFVerifyResults2Trans() {
		if (pdfVerifyResults == null || pdfVerifyResults.size() <= 0) {
			return null;
		}
		StringBuffer str = new StringBuffer();
		int size = pdfVerifyResults.size();
		PDFVerifyResult pvr = null;
		for (int i = 0; i < size; i++) {
			pvr = (PDFVerifyResult) pdfVerifyResults.get(i);
			str.append(pvr.toString());

			if (i + 1 != size) {// 如果非最后一个
				str.append("<pvr>");// 添加分隔符
			}
		}
		return str.toString();
	}

	/**
	 * Same joining as the PDF variant, with <xvr> as the separator and each element cast to
	 * XMLVerifyResult; a null list returns null and the element is skipped.
	 */
	public String getXMLVerifyResults2Trans() {
		if (xmlVerifyResults == null || xmlVerifyResults.size() < 0) {
			return null;
		}
		StringBuffer str = new StringBuffer();
		int size = xmlVerifyResults.size();
		XMLVerifyResult xvr = null;
		for (int i = 0; i < size; i++) {
			xvr = (XMLVerifyResult) xmlVerifyResults.get(i);
			str.append(xvr.toString());

			if (i + 1 != size) {// 如果非最后一个
				str.append("<xvr>");// 添加分隔符
			}
		}
		return str.toString();
	}

	/**
	 * Output order is fixed: the inherited description, enc-cert, sign-cert, PDF results, XML
	 * results, TSA time, then the byte array, all wrapped in one Message element.
	 */
	public String getString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<Message>");
		buffer.append(getDesc());
		String str = null;
		// The enc-cert block depends on the subject alone. Any other enc field left null is still
		// written, as the text null, because StringBuffer appends a null String that way.
		if (getEncSubject() != null) {
			buffer.append("<enc-cert>");
			buffer.append(new StringBuffer().append("<subject>")
					.append(getEncSubject()).append("</subject>").toString());
			buffer.append(new StringBuffer().append("<ser-number>")
					.append(getEncSerNumber()).append("</ser-number>")
					.toString());
			buffer.append(new StringBuffer().append("<issuer-subject>")
					.append(getEncIssuerSubject()).append("</issuer-subject>")
					.toString());
			buffer.append(new StringBuffer().append("<start-time>")
					.append(getEncStartTime()).append("</start-time>")
					.toString());
			buffer.append(new StringBuffer().append("<end-time>")
					.append(getEncEndtime()).append("</end-time>").toString());
			buffer.append("</enc-cert>");
		}
		// The sign-cert block follows the same rule: only a non-null signing subject makes it
		// appear, and its other fields are written even if null.
		if (getSignSubject() != null) {
			buffer.append("<sign-cert>");
			buffer.append(new StringBuffer().append("<subject>")
					.append(getSignSubject()).append("</subject>").toString());
			buffer.append(new StringBuffer().append("<ser-number>")
					.append(getSignSerNumber()).append("</ser-number>")
					.toString());
			buffer.append(new StringBuffer().append("<issuer-subject>")
					.append(getSignIssuerSubject()).append("</issuer-subject>")
					.toString());
			buffer.append(new StringBuffer().append("<start-time>")
					.append(getSignStartTime()).append("</start-time>")
					.toString());
			buffer.append(new StringBuffer().append("<end-time>")
					.append(getSignEndtime()).append("</end-time>").toString());
			buffer.append("</sign-cert>");
		}
		// The joined text is computed once and reused, so the list is walked a single time per
		// getString call.
		str = getPDFVerifyResults2Trans();
		if (str != null) {
			buffer.append(new StringBuffer().append("<pdfverifyresults>")
					.append(str).append("</pdfverifyresults>").toString());
		}
		String xmlstr = getXMLVerifyResults2Trans();
		if (xmlstr != null) {
			buffer.append(new StringBuffer().append("<xmlverifyresults>")
					.append(xmlstr).append("</xmlverifyresults>").toString());
		}
		// A null TSA time leaves the tsa-gen-time element out entirely rather than writing the
		// text null.
		if (getTSAGenerateTime() != null) {
			buffer.append(new StringBuffer().append("<tsa-gen-time>")
					.append(getTSAGenerateTime()).append("</tsa-gen-time>")
					.toString());
		}
		if (bcSymbology != null) {
			buffer.append(new StringBuffer().append("<bcSymbology>")
					.append(Base64.encode(bcSymbology)).append("</bcSymbology>")
					.toString());
		}
		buffer.append("</Message>");
		return buffer.toString();
	}

	public ArrayList getXmlVerifyResults() {
		return xmlVerifyResults;
	}

	public void setXmlVerifyResults(ArrayList xmlVerifyResults) {
		this.xmlVerifyResults = xmlVerifyResults;
	}

	public void setAuthAttrSignTime(String authAttrSignTime) {
		this.authAttrSignTime = authAttrSignTime;
	}

	public String getAuthAttrSignTime() {
		return authAttrSignTime;
	}

}
