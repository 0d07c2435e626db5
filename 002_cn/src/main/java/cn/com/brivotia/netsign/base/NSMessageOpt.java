/*
 * Adds signing and encryption certificate details, PDF and XML verification results, a
 * timestamp-authority time, a digest algorithm and a raw byte payload to the inherited message,
 * and renders most of them as tagged text in getString. Callers fill the fields through the
 * setters. getString then reads them back through the getters and the two ...2Trans joiners. Each
 * block is written only when its key value is set, so which tags appear depends entirely on what
 * was set before the call.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.crypto.util.Base64;

public class NSMessageOpt extends NSMessage
{

	private static final long serialVersionUID = -5489219674476439077L;
	
	/**
	 * Candidate values for signCertType; setSignCertType stores any string and does not check it
	 * against these.
	 */
	public static final String SIGN_CERT_SM2="SM2";
	public static final String SIGN_CERT_RSA="RSA";

	public byte[] getBcSymbology() {
		return bcSymbology;
	}

	public void setBcSymbology(byte[] bcSymbology) {
		this.bcSymbology = bcSymbology;
	}

	/**
	 * The sign-certificate fields are written out as one sign-cert block, and only when
	 * signSubject is non-null.
	 */
	private String signCertType = null;

	private String signSubject = null;

	private String signSerNumber = null;

	private String signIssuerSubject = null;

	private String signStartTime = null;

	private String signEndTime = null;

	/**
	 * The encryption-certificate fields form the enc-cert block, which is gated on encSubject
	 * alone.
	 */
	private String encSubject = null;

	private String encSerNumber = null;

	private String encIssuerSubject = null;

	private String encStartTime = null;

	private String encEndTime = null;

	private String tsaGenerateTime = null;

	private String digestAlg = null;

	/**
	 * These lists are untyped, but the joiners cast every element to PDFVerifyResult or
	 * XMLVerifyResult, so any other element type fails with a ClassCastException at render time.
	 */
	private java.util.ArrayList pdfVerifyResults = null; 
	private java.util.ArrayList xmlVerifyResults = null;
	/**
	 * Kept as raw bytes; getString Base64-encodes them into the bcSymbology element.
	 */
	private byte[] bcSymbology=null;

	public void setPDFVerifyResults(java.util.ArrayList pdfvrs)
	{
		this.pdfVerifyResults = pdfvrs;
	}

	public java.util.ArrayList getPDFVerifyResults()
	{
		return this.pdfVerifyResults;
	}

	public String getDigestAlg()
	{
		return this.digestAlg;
	}
	public void setDigestAlg(String digestAlg)
	{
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
	 * Joins each result's toString with "<pvr>" between neighbours only, so three results a, b, c
	 * give a<pvr>b<pvr>c. A null or empty list returns null, which makes getString leave out the
	 * pdfverifyresults element.
	 */
	public String getPDFVerifyResults2Trans()
	{
		if(pdfVerifyResults == null || pdfVerifyResults.size() <= 0)
			return null;
		StringBuffer str = new StringBuffer();
		int size = pdfVerifyResults.size();
		for(int i = 0; i < size; i++)
		{
			PDFVerifyResult pvr = (PDFVerifyResult) pdfVerifyResults.get(i);
			str.append(pvr.toString());
			if(i + 1 != size)
				str.append("<pvr>");
		}
		return str.toString();
	}


	/**
	 * Works like the PDF joiner but separates entries with "<xvr>" and casts to XMLVerifyResult.
	 */
	public String getXMLVerifyResults2Trans()
	{
		if(xmlVerifyResults == null || xmlVerifyResults.size() < 0)
			return null;
		StringBuffer str = new StringBuffer();
		int size = xmlVerifyResults.size();
		for(int i = 0; i < size; i++)
		{
			XMLVerifyResult xvr = (XMLVerifyResult)xmlVerifyResults.get(i);
			str.append(xvr.toString());
			if(i + 1 != size)
				str.append("<xvr>");
		}
		return str.toString();
	}

	/**
	 * Builds the text in a fixed order: the inherited description, then enc-cert, sign-cert, PDF
	 * results, XML results, TSA time and the Base64 payload, all wrapped in Message tags. Values
	 * are concatenated in as they are, with no escaping.
	 */
	public String getString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<Message>");

		buffer.append(this.getDesc());
		// Once the block is opened, any other enc field still null is concatenated as the literal
		// text null.
		if(getEncSubject() != null)
		{
			buffer.append("<enc-cert>");
			buffer.append("<subject>" + getEncSubject() + "</subject>");
			buffer.append("<ser-number>" + getEncSerNumber() + "</ser-number>");
			buffer.append("<issuer-subject>" + getEncIssuerSubject() + "</issuer-subject>");
			buffer.append("<start-time>" + getEncStartTime() + "</start-time>");
			buffer.append("<end-time>" + getEncEndtime() + "</end-time>");
			buffer.append("</enc-cert>");
		}
		if(getSignSubject() != null)
		{
			buffer.append("<sign-cert>");
			buffer.append("<subject>" + getSignSubject() + "</subject>");
			buffer.append("<ser-number>" + getSignSerNumber() + "</ser-number>");
			buffer.append("<issuer-subject>" + getSignIssuerSubject() + "</issuer-subject>");
			buffer.append("<start-time>" + getSignStartTime() + "</start-time>");
			buffer.append("<end-time>" + getSignEndtime() + "</end-time>");
			buffer.append("</sign-cert>");	
		}
		// A null return from the joiner is what suppresses the wrapper tags here.
		String str = getPDFVerifyResults2Trans();
		if(str != null)
			buffer.append("<pdfverifyresults>" + str + "</pdfverifyresults>");
		String xmlstr = getXMLVerifyResults2Trans();
		if(xmlstr != null)
		{
			buffer.append("<xmlverifyresults>" + xmlstr + "</xmlverifyresults>");
		}
		
		if(getTSAGenerateTime() != null) {
			buffer.append("<tsa-gen-time>" + getTSAGenerateTime() + "</tsa-gen-time>");

		}
		if(bcSymbology!=null) {
			buffer.append("<bcSymbology>" + Base64.encode(bcSymbology) + "</bcSymbology>");
		}
	
		buffer.append("</Message>");
		return buffer.toString();
	}


	public java.util.ArrayList getXmlVerifyResults() {
		return xmlVerifyResults;
	}

	public void setXmlVerifyResults(java.util.ArrayList xmlVerifyResults) {
		this.xmlVerifyResults = xmlVerifyResults;
	}

}
