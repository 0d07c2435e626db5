/*
 * Holds the outcome of an operation: the subject, serial number, issuer and validity strings of a
 * signing certificate and an encryption certificate, a TSA time, a digest algorithm name, PDF and
 * XML verification result lists and a raw byte array. Setters fill the fields, and getString
 * renders them into one tagged text block. It starts with the description from NSMessage, then
 * adds each optional section only when its key value is present. The two *2Trans methods flatten
 * the result lists into delimited strings for that block.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.crypto.util.Base64;

import java.util.ArrayList;

/**
 * 操作结果消息体类
 */
public class NSMessageOpt extends NSMessage {
	/**
	 * Fixed stream identifier, so serialized instances stay readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -5489219674476439077L;
	
	/**
	 * getString writes the sign-cert block only when signSubject is non-null. The other four sign
	 * fields are then written even if they are null, which prints the text null inside their tags.
	 */
	private String signSubject = null;
	private String signSerNumber = null;
	private String signIssuerSubject = null;
	private String signStartTime = null;
	private String signEndTime = null;

	/**
	 * Same rule as the sign fields: encSubject alone decides whether the enc-cert block appears.
	 */
	private String encSubject = null;
	private String encSerNumber = null;
	private String encIssuerSubject = null;
	private String encStartTime = null;
	private String encEndTime = null;

	private String tsaGenerateTime = null;
	/**
	 * Kept for callers only; getString does not write it.
	 */
	private String digestAlg = null;

	/**
	 * Untyped lists. Rendering casts every PDF element to PDFVerifyResult and every XML element to
	 * XMLVerifyResult, so an element of any other type throws ClassCastException in getString.
	 */
	private ArrayList pdfVerifyResults = null;
	private ArrayList xmlVerifyResults = null;
	/**
	 * Stored as raw bytes and Base64-encoded only when getString renders it.
	 */
	private byte[] bcSymbology = null;
	
	public byte[] getBcSymbology() {
		return bcSymbology;
	}

	public void setBcSymbology(byte[] bcSymbology) {
		this.bcSymbology = bcSymbology;
	}

	public void setPDFVerifyResults(ArrayList pdfvrs) {
		pdfVerifyResults = pdfvrs;
	}

	public ArrayList getPDFVerifyResults() {
		return pdfVerifyResults;
	}

	public String getDigestAlg() {
		return digestAlg;
	}
	
	/**
	 * @param digestAlg 摘要算法，SM3 SHA1 SHA224 SHA256 等
	 */
	public void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}
	
	public String getTSAGenerateTime() {
		return tsaGenerateTime;
	}

	public void setTSAGenerateTime(String tsaGenerateTime) {
		this.tsaGenerateTime = tsaGenerateTime;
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
	 * PDF验证结果，各结果之间以"&lt;pvr&gt;"分隔
	 * 
	 * @return 拼接后的字符串，无结果时为null
	 */
	public String getPDFVerifyResults2Trans() {
		// A null or empty list returns null, so getString omits the pdfverifyresults element. For
		// three results a, b and c the delimiter goes only between items, giving a<pvr>b<pvr>c.
		if (pdfVerifyResults != null && pdfVerifyResults.size() > 0) {
			StringBuffer str = new StringBuffer();
			int size = pdfVerifyResults.size();
				for (int i = 0; i < size; i++) {
					PDFVerifyResult pvr = (PDFVerifyResult)pdfVerifyResults.get(i);
					str.append(pvr.toString());
					if (i + 1 != size)
						str.append("<pvr>");
				}
			return str.toString();
		} else {
			return null;
		}
	}

	/**
	 * XML验证结果，各结果之间以"&lt;xvr&gt;"分隔
	 * 
	 * @return 拼接后的字符串，列表为null时为null
	 */
	public String getXMLVerifyResults2Trans() {
		// size() >= 0 holds for every list. An empty list therefore returns an empty string, not
		// null, and getString then writes an empty xmlverifyresults element.
		if (xmlVerifyResults != null && xmlVerifyResults.size() >= 0) {
			StringBuffer str = new StringBuffer();
			int size = xmlVerifyResults.size();
				for (int i = 0; i < size; i++) {
					XMLVerifyResult xvr = (XMLVerifyResult)xmlVerifyResults.get(i);
					str.append(xvr.toString());
					if (i + 1 != size)
						str.append("<xvr>");
				}
			return str.toString();
		} else {
			return null;
		}
	}

	/**
	 * Sections always come in a fixed order: description, enc-cert, sign-cert, PDF results, XML
	 * results, TSA time, bcSymbology. Field values are concatenated without escaping, so a value
	 * containing angle brackets becomes part of the markup.
	 */
	public String getString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<Message>");
		// getDesc comes from NSMessage and is inserted as returned.
		buffer.append(getDesc());
		
		if(getEncSubject()!=null){
			buffer.append("<enc-cert>");
			buffer.append("<subject>" + getEncSubject() + "</subject>");
			buffer.append("<ser-number>" + getEncSerNumber()
					+ "</ser-number>");
			buffer.append("<issuer-subject>" + getEncIssuerSubject()
					+ "</issuer-subject>");
			buffer.append("<start-time>" + getEncStartTime()
					+ "</start-time>");
			buffer.append("<end-time>" + getEncEndtime() + "</end-time>");
			buffer.append("</enc-cert>");
		}
		
		if(getSignSubject()!=null){
			buffer.append("<sign-cert>");
			buffer.append("<subject>" + getSignSubject() + "</subject>");
			buffer.append("<ser-number>" + getSignSerNumber()
					+ "</ser-number>");
			buffer.append("<issuer-subject>" + getSignIssuerSubject()
					+ "</issuer-subject>");
			buffer.append("<start-time>" + getSignStartTime()
					+ "</start-time>");
			buffer.append("<end-time>" + getSignEndtime() + "</end-time>");
			buffer.append("</sign-cert>");
		}

		// A null result skips the element entirely, so a message with no PDF results has no
		// pdfverifyresults tag at all.
		String str = getPDFVerifyResults2Trans();
		if (str != null) {
			buffer.append("<pdfverifyresults>" + str + "</pdfverifyresults>");
		}

		String xmlstr = getXMLVerifyResults2Trans();
		if (xmlstr != null) {
			buffer.append("<xmlverifyresults>" + xmlstr + "</xmlverifyresults>");
		}
		
		if (getTSAGenerateTime() != null) {
			buffer.append("<tsa-gen-time>" + getTSAGenerateTime()
					+ "</tsa-gen-time>");
		}
		
		// Written last, as Base64 text, so the binary content fits in the text block.
		if(this.bcSymbology!=null){
			buffer.append("<bcSymbology>"
					+ Base64.encode(bcSymbology)
					+ "</bcSymbology>");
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
}
