/*
 * Holds a trust field's OCSP responder settings; parse reads them from ocsp-config and toXML
 * writes the element back at the two-tab depth of its parent.
 */
package cn.com.brivotia.netsign.frame.config;

import cn.com.brivotia.netsign.frame.util.ConfigUtil;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * The &lt;ocsp-config&gt; of a trust field:
 * <pre>
 * &lt;ocsp-config enabled="false"&gt;
 *   &lt;ocsp-ip&gt;127.0.0.1&lt;/ocsp-ip&gt; &lt;ocsp-port&gt;8080&lt;/ocsp-port&gt; &lt;ocsp-cert&gt;file of the responder's certificate&lt;/ocsp-cert&gt;
 * &lt;/ocsp-config&gt;
 * </pre>
 */
public class OCSPConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean enabled = false;
	private String ip;
	private int port;
	private String cert;

	static OCSPConfig parse(Element e) {
		OCSPConfig c = new OCSPConfig();
		// No ocsp-config element means OCSP stays disabled with no responder address.
		if (e == null)
			return c;
		c.enabled = Boolean.valueOf(ConfigUtil.getAttributeValue(e, "enabled", "false")).booleanValue();
		c.ip = ConfigUtil.getNodeText(e, "ocsp-ip", null);
		// A missing ocsp-port reads as 0, and 0 is what toXML then writes.
		c.port = ConfigUtil.getNodeInt(e, "ocsp-port", 0);
		c.cert = ConfigUtil.getNodeText(e, "ocsp-cert", null);
		return c;
	}

	String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("\t\t<ocsp-config enabled=\"").append(enabled).append("\">\n");
		// ocsp-ip and ocsp-cert are written only when set, so null values survive a round trip;
		// the port is always written.
		if (ip != null)
			buf.append("\t\t\t<ocsp-ip>").append(ConfigUtil.input2XMLString(ip)).append("</ocsp-ip>\n");
		buf.append("\t\t\t<ocsp-port>").append(port).append("</ocsp-port>\n");
		if (cert != null)
			buf.append("\t\t\t<ocsp-cert>").append(ConfigUtil.input2XMLString(cert)).append("</ocsp-cert>\n");
		buf.append("\t\t</ocsp-config>\n");
		return buf.toString();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getCert() {
		return cert;
	}
}
