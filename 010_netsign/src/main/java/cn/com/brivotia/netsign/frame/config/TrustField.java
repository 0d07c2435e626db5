package cn.com.brivotia.netsign.frame.config;

import cn.com.brivotia.netsign.frame.util.ConfigUtil;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * One &lt;trustfield&gt; of trustfield.xml: a root certificate file (relative to the server home) with its CRL and OCSP settings.
 * <pre>
 * &lt;trustfield name="rsa"&gt;
 *   &lt;root-cert&gt;store/trust/rsaroot.cer&lt;/root-cert&gt;
 *   &lt;crl-config .../&gt;  &lt;ocsp-config .../&gt;   (both optional, off when absent)
 * &lt;/trustfield&gt;
 * </pre>
 */
public class TrustField implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String rootCert;
	private CRLConfig crlConfig;
	private OCSPConfig ocspConfig;

	/**
	 * Only parse fills a TrustField made this way.
	 */
	TrustField() {
	}

	/**
	 * A trust field with CRL and OCSP checks off.
	 */
	public TrustField(String name, String rootCert) {
		this.name = name;
		this.rootCert = rootCert;
		this.crlConfig = CRLConfig.parse(null);
		this.ocspConfig = OCSPConfig.parse(null);
	}

	static TrustField parse(Element e) {
		TrustField t = new TrustField();
		t.name = ConfigUtil.getAttributeValue(e, "name", null);
		// The text is trimmed. A blank root-cert is null and is left out on save.
		t.rootCert = ConfigUtil.getNodeText(e, "root-cert", null);
		t.crlConfig = CRLConfig.parse(ConfigUtil.getElement(e, "crl-config"));
		// A missing <ocsp-config> still gives a disabled OCSPConfig, so ocspConfig is never null.
		t.ocspConfig = OCSPConfig.parse(ConfigUtil.getElement(e, "ocsp-config"));
		return t;
	}

	String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("\t<trustfield name=\"").append(ConfigUtil.input2XMLString(name)).append("\">\n");
		if (rootCert != null)
			buf.append("\t\t<root-cert>").append(ConfigUtil.input2XMLString(rootCert)).append("</root-cert>\n");
		buf.append(crlConfig.toXML());
		// Written even when absent from the file, so an absent ocsp-config comes back as
		// enabled="false" with port 0.
		buf.append(ocspConfig.toXML());
		buf.append("\t</trustfield>\n");
		return buf.toString();
	}

	public String getName() {
		return name;
	}

	public String getRootCert() {
		return rootCert;
	}

	public CRLConfig getCrlConfig() {
		return crlConfig;
	}

	public OCSPConfig getOcspConfig() {
		return ocspConfig;
	}
}
