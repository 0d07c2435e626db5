package cn.com.brivotia.netsign.frame.config;

import cn.com.brivotia.netsign.frame.util.ConfigUtil;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * downloadcrl.xml: the home folder of the CRL download program (its scripts; ends with "/") and the download servers run from
 * it.
 * <pre>
 * &lt;downloadcrl dchome="DownloadCRL/"&gt;
 *   &lt;service name="crl1" config-file="crl1.xml"/&gt;
 * &lt;/downloadcrl&gt;
 * </pre>
 * A missing file gives no servers. An instance made with the path of one download server's own config file writes the settings
 * that DownLoadCRLConfigParser read back to that file (putConfig).
 */
public class DownloadCRLConfig implements Config, Serializable {
	private static final long serialVersionUID = 1L;

	private String dchome;
	/**
	 * Keyed by service name, so a later service of the same name replaces an earlier one. toXML
	 * writes them in the map's order, not the file's.
	 */
	private HashMap services = new HashMap();

	/** One server's settings as DownLoadCRLConfigParser reads them: entry name ("INFO") to key/value map. */
	HashMap pool;
	private String path;

	public DownloadCRLConfig() {
	}

	public DownloadCRLConfig(String path) {
		this.path = path;
	}

	public static DownloadCRLConfig parse(String file) {
		DownloadCRLConfig c = new DownloadCRLConfig();
		Element root = ConfigUtil.parseRootElement(file);
		if (root == null)
			return c;
		c.dchome = ConfigUtil.getAttributeValue(root, "dchome", null);
		NodeList nl = root.getElementsByTagName("service");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			DownloadCRLService s = new DownloadCRLService();
			s.setName(ConfigUtil.getAttributeValue(e, "name", null));
			s.setConfigFile(ConfigUtil.getAttributeValue(e, "config-file", null));
			// A service without a name is dropped.
			if (s.getName() != null)
				c.services.put(s.getName(), s);
		}
		return c;
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		buf.append("<downloadcrl");
		if (dchome != null)
			buf.append(" dchome=\"").append(ConfigUtil.input2XMLString(dchome)).append("\"");
		buf.append(">\n");
		for (Iterator it = services.values().iterator(); it.hasNext();) {
			DownloadCRLService s = (DownloadCRLService) it.next();
			buf.append("\t<service name=\"").append(ConfigUtil.input2XMLString(s.getName())).append("\" config-file=\"")
					.append(s.getConfigFile() == null ? "" : ConfigUtil.input2XMLString(s.getConfigFile())).append("\"/>\n");
		}
		buf.append("</downloadcrl>\n");
		return buf.toString();
	}

	public String getDchome() {
		return dchome;
	}

	/**
	 * The live map of server name to DownloadCRLService.
	 */
	public HashMap getServices() {
		return services;
	}

	public DownloadCRLService[] getAllService() {
		return (DownloadCRLService[]) services.values().toArray(new DownloadCRLService[services.size()]);
	}

	public DownloadCRLService getService(String name) {
		return (DownloadCRLService) services.get(name);
	}

	public void addService(DownloadCRLService service) {
		services.put(service.getName(), service);
	}

	public void remove(String name) {
		services.remove(name);
	}

	/**
	 * Writes the "INFO" settings to the path given at construction, in the XML form DownLoadCRLConfigParser reads; the
	 * interval goes back from seconds to milliseconds.
	 */
	public void putConfig() throws Exception {
		// With no pool or no INFO entry, every setting is written empty.
		HashMap m = pool == null ? null : (HashMap) pool.get("INFO");
		if (m == null)
			m = new HashMap();
		// Any type but "ldap" takes its URL from httpurl. A type that is neither "ldap" nor "http"
		// gets an empty download-rule.
		String type = value(m, "downtype");
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		buf.append("<downloadcrl-config>\n");
		buf.append("\t<connection type=\"").append(type).append("\">\n");
		buf.append("\t\t<url>").append(value(m, type.equals("ldap") ? "ldaphost" : "httpurl")).append("</url>\n");
		buf.append("\t</connection>\n");
		buf.append("\t<timeout>").append(value(m, "timeout")).append("</timeout>\n");
		buf.append("\t<store-rule>\n\t\t<store-path isreal=\"").append(value(m, "isreal")).append("\">")
				.append(value(m, "store-path")).append("</store-path>\n\t</store-rule>\n");
		String span = value(m, "timerspan");
		// Seconds back to milliseconds: "3600" becomes "3600000". A non-numeric span throws before
		// the file is opened.
		buf.append("\t<download-interval>").append(span.equals("") ? "" : String.valueOf(Long.parseLong(span) * 1000))
				.append("</download-interval>\n");
		// Written whenever the key is present, even with an empty value.
		if (m.get("signcrlcert") != null)
			buf.append("\t<sign-crl-cert>").append(value(m, "signcrlcert")).append("</sign-crl-cert>\n");
		if (m.get("userName") != null)
			buf.append("\t<user-name>").append(value(m, "userName")).append("</user-name>\n");
		if (m.get("password") != null)
			buf.append("\t<password>").append(value(m, "password")).append("</password>\n");
		buf.append("\t<download-rule>\n");
		if (type.equals("ldap")) {
			buf.append("\t\t<base-dn>").append(value(m, "searchbasedn")).append("</base-dn>\n");
			buf.append("\t\t<common-rule>\n\t\t\t<prefix-content>\n");
			appendValues(buf, value(m, "searchfilter"), "\t\t\t\t");
			buf.append("\t\t\t</prefix-content>\n\t\t\t<mid-content>\n\t\t\t\t<range>").append(value(m, "maxcrls"))
					.append("</range>\n\t\t\t</mid-content>\n\t\t</common-rule>\n");
		} else if (type.equals("http")) {
			buf.append("\t\t<special-rule>\n");
			appendValues(buf, value(m, "crlfilename"), "\t\t\t");
			buf.append("\t\t</special-rule>\n");
		}
		buf.append("\t</download-rule>\n");
		buf.append("</downloadcrl-config>\n");
		// The file is opened only after the whole text is built, so an error above leaves the old
		// file as it was.
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(buf.toString().getBytes("UTF-8"));
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * A missing key reads as "". Values come back XML-escaped, so appendValues needs no further
	 * escaping.
	 */
	private static String value(HashMap m, String key) {
		String v = (String) m.get(key);
		return v == null ? "" : ConfigUtil.input2XMLString(v);
	}

	// the parser joins the <value>s with " | "
	private static void appendValues(StringBuffer buf, String joined, String indent) {
		// This guard is needed because "".split gives one empty element, which would write an
		// empty value.
		if (joined.equals(""))
			return;
		// Splits on space, bar, space: "a | b" gives a and b. A bar without the spaces stays
		// inside the value.
		String[] vs = joined.split(" \\| ");
		for (int i = 0; i < vs.length; i++)
			buf.append(indent).append("<value>").append(vs[i]).append("</value>\n");
	}
}
