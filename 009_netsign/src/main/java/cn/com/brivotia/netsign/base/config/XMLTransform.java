/*
 * One signature transform: an algorithm URI that defaults to the xmldsig enveloped-signature URI,
 * and an optional XPath expression that stays null until set.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;

public class XMLTransform implements Serializable{
	private static final long serialVersionUID = 3768571312105839823L;
	private String algorithm = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";
	private String xpath;

	public String getAlgorithm() {
		return algorithm;
	}
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	public String getXpath() {
		return xpath;
	}
	public void setXpath(String xpath) {
		this.xpath = xpath;
	}
}
