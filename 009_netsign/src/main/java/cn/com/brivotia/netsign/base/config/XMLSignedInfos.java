/*
 * Holds the same fields, defaults and serialVersionUID value as XMLSignedInfo, but it is a
 * separate class. An instance of one therefore cannot be assigned or cast to the other, and each
 * must be populated on its own.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;

public class XMLSignedInfos implements Serializable{
	private static final long serialVersionUID = 2663996295307898390L;
	private String CanMethod = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
	private String SigMethod = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
	private XMLReference[] refs;


	public String getCanMethod() {
		return CanMethod;
	}
	public void setCanMethod(String canMethod) {
		CanMethod = canMethod;
	}
	public String getSignatureMethod() {
		return SigMethod;
	}
	public void setSignatureMethod(String signatureMethod) {
		SigMethod = signatureMethod;
	}
	public XMLReference[] getRefs() {
		return refs;
	}
	public void setRefs(XMLReference[] refs) {
		this.refs = refs;
	}
}
