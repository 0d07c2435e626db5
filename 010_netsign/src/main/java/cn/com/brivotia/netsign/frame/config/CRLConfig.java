/*
 * Holds the CRL settings of one trust field: parse fills them from a crl-config element and toXML
 * writes that element back, indented to sit two levels deep inside its parent.
 */
package cn.com.brivotia.netsign.frame.config;

import cn.com.brivotia.netsign.frame.util.ConfigUtil;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * The &lt;crl-config&gt; of a trust field:
 * <pre>
 * &lt;crl-config enabled="true" crldp="false" on-no-crldp="pass" check-validity="true"&gt;
 *   &lt;crl-dir&gt;rsa&lt;/crl-dir&gt;        (under the server's crl/ folder)
 *   &lt;interval&gt;3600&lt;/interval&gt;    (seconds between reloads)
 * &lt;/crl-config&gt;
 * </pre>
 */
public class CRLConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean enabled = false;
	private String crlPath;
	private int interval = 3600;
	private boolean crldp = false;
	private String onNoCrldp = "pass";
	private boolean checkValidity = true;

	static CRLConfig parse(Element e) {
		CRLConfig c = new CRLConfig();
		// A trust field without crl-config gets the defaults: CRL checking off, no distribution
		// points, on-no-crldp of pass, validity checked, and an interval of 3600.
		if (e == null)
			return c;
		// Boolean.valueOf counts only a case-insensitive "true" as true, so enabled="yes" reads as
		// false.
		c.enabled = Boolean.valueOf(ConfigUtil.getAttributeValue(e, "enabled", "false")).booleanValue();
		c.crldp = Boolean.valueOf(ConfigUtil.getAttributeValue(e, "crldp", "false")).booleanValue();
		c.onNoCrldp = ConfigUtil.getAttributeValue(e, "on-no-crldp", "pass");
		// check-validity defaults to true, yet any value other than "true" turns it off.
		c.checkValidity = Boolean.valueOf(ConfigUtil.getAttributeValue(e, "check-validity", "true")).booleanValue();
		// There is no default directory; a null here makes toXML drop crl-dir, so a round trip
		// keeps it absent.
		c.crlPath = ConfigUtil.getNodeText(e, "crl-dir", null);
		c.interval = ConfigUtil.getNodeInt(e, "interval", 3600);
		return c;
	}

	String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("\t\t<crl-config enabled=\"").append(enabled).append("\" crldp=\"").append(crldp)
				.append("\" on-no-crldp=\"").append(ConfigUtil.input2XMLString(onNoCrldp)).append("\" check-validity=\"")
				.append(checkValidity).append("\">\n");
		if (crlPath != null)
			buf.append("\t\t\t<crl-dir>").append(ConfigUtil.input2XMLString(crlPath)).append("</crl-dir>\n");
		// The interval is always written, so a file that lacked it comes back with 3600.
		buf.append("\t\t\t<interval>").append(interval).append("</interval>\n");
		buf.append("\t\t</crl-config>\n");
		return buf.toString();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getCrlPath() {
		return crlPath;
	}

	/**
	 * In seconds.
	 */
	public int getInterval() {
		return interval;
	}

	/**
	 * Whether CRLs are found through the certificates' CRL distribution points.
	 */
	public boolean isCrldp() {
		return crldp;
	}

	public String getOnNoCrldp() {
		return onNoCrldp;
	}

	public boolean isCheckValidity() {
		return checkValidity;
	}
}
