/*
 * Holds one result entry, made of a field name, a return code and certificate details. It converts
 * to and from a line of eight semicolon-separated pieces. toString writes " " for a missing string
 * and parse skips " ", so a toString/parse round trip keeps the values. The " " placeholder also
 * keeps the last piece from being empty, which String.split would drop.
 */
package cn.com.brivotia.netsign.base;

import java.math.BigInteger;

public class PDFVerifyResult {
	// 域名称
	private String fieldName;
	// 返回结果
	private int returnCode = 1;
	private String issuerSubject;
	private BigInteger sn;
	private String subject;
	private long notBefore;
	private long notAfter;
	//base64编码的cert
	private String b64cert;
	
	
	
	public String getB64cert() {
		return b64cert;
	}
	public void setB64cert(String b64cert) {
		this.b64cert = b64cert;
	}
	/**
	 * Expects at least eight pieces, or an array index is out of range. Pieces 5 and 6 must be
	 * valid longs, or NumberFormatException is thrown. A value that contains ';' shifts every
	 * later piece.
	 */
	public static PDFVerifyResult parse(String str){
		PDFVerifyResult pvr = new PDFVerifyResult();
		String[] pieces = str.split(";");
		// 域名称
		if (!pieces[0].equals(" ")) {
			pvr.setFieldName(pieces[0]);
		}
		// 返回结果
		if (!pieces[1].equals(" ")) {
			pvr.setReturnCode(Integer.parseInt(pieces[1]));
		}
		// 颁发者
		if (!pieces[2].equals(" ")) {
			pvr.setIssuerSubject(pieces[2]);
		}
		// 证书主题
		if (!pieces[3].equals(" ")) {
			pvr.setSubject(pieces[3]);
		}
		// 证书序列号
		try{
			// The serial is read as hex, matching toString. A bad value is ignored and leaves sn
			// null, which getSn reports as zero.
			BigInteger bi = new BigInteger(pieces[4],16);
			pvr.setSn(bi);
		}catch(Exception e){
		}
		// 不早于
		pvr.setNotBefore(Long.parseLong(pieces[5]));
		// 不晚于
		pvr.setNotAfter(Long.parseLong(pieces[6]));
		//cert
		if(!pieces[7].equals(" ")){
			pvr.setB64cert(pieces[7]);
		}
		
		
		return pvr;
	}
	
	/**
	 * Piece order is fieldName, returnCode, issuer, subject, serial (hex, "0" when null),
	 * notBefore, notAfter, certificate. This is the order parse reads.
	 */
	public String toString(){
		String s = ";";
		StringBuffer buf = new StringBuffer();
		if(fieldName!=null){
			buf.append(this.fieldName);
		}else{
			buf.append(" ");
		}
		buf.append(s);
		buf.append(this.returnCode);
		buf.append(s);
		if(this.issuerSubject!=null){
			buf.append(this.issuerSubject);
		}else{
			buf.append(" ");
		}
		buf.append(s);
		if(this.subject!=null){
			buf.append(this.subject);
		}else{
			buf.append(" ");
		}
		buf.append(s);
		if(this.sn!=null){
			buf.append(this.sn.toString(16));
		}else{
			buf.append("0");
		}
		buf.append(s);
		buf.append(notBefore)
			.append(s)
			.append(notAfter)
			.append(s);
		if(this.b64cert!=null){
			buf.append(this.b64cert);
		}else{
			buf.append(" ");
		}
		
		return buf.toString();
	}
	
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public int getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
	public String getIssuerSubject() {
		return issuerSubject;
	}
	public void setIssuerSubject(String issuerSubject) {
		this.issuerSubject = issuerSubject;
	}
	public BigInteger getSn() {
		// Never returns null, so callers need no null check. A missing serial reads as zero.
		return sn==null?BigInteger.ZERO:sn;
	}
	public void setSn(BigInteger sn) {
		this.sn = sn;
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
	public void setNotBefore(long notBefore) {
		this.notBefore = notBefore;
	}
	public long getNotAfter() {
		return notAfter;
	}
	public void setNotAfter(long notAfter) {
		this.notAfter = notAfter;
	}
}
