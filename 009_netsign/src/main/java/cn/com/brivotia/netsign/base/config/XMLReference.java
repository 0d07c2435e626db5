/*
 * A serializable description of one signature reference: a target URI, a digest algorithm URI that
 * defaults to the xmldsig SHA-1 URI, and an ordered array of XMLTransform entries.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;

public class XMLReference implements Serializable{
	private static final long serialVersionUID = -1444953161794035927L;
	private String URI = "";
	private String digestMethod = "http://www.w3.org/2000/09/xmldsig#sha1";
	/**
	 * Stays null until setTransforms is called, unlike the two string fields, which have defaults.
	 */
	private XMLTransform[] transforms;


	public String getURI() {
		return URI;
	}
	public void setURI(String uri) {
		URI = uri;
	}
	public String getDigestMethod() {
		return digestMethod;
	}
	public void setDigestMethod(String digestMethod) {
		this.digestMethod = digestMethod;
	}
	public XMLTransform[] getTransforms() {
		return transforms;
	}
	public void setTransforms(XMLTransform[] transforms) {
		this.transforms = transforms;
	}
}
