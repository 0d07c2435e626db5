/*
 * Reads nsadmin.xml into an AdminConfig through parse and writes the same layout back through
 * toXML, so a saved file parses into the same settings. Fields start at the defaults, parse
 * overwrites each from the file with the same defaults as fallbacks, and the getters return them
 * unchanged.
 */
package cn.com.brivotia.netsign.frame.config;

import cn.com.brivotia.netsign.frame.util.ConfigUtil;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * The admin port and server-wide settings of nsadmin.xml:
 * <pre>
 * &lt;nsadmin&gt;
 *   &lt;ip&gt;127.0.0.1&lt;/ip&gt; &lt;port&gt;40001&lt;/port&gt; &lt;timeout&gt;60&lt;/timeout&gt;  (seconds)
 *   &lt;log file="admin.log" size="10MB" max-files="10"/&gt;
 *   &lt;device lib="" token="" password=""/&gt;   (crypto device, used when the algorithm mode is "hard")
 * &lt;/nsadmin&gt;
 * </pre>
 * A missing file gives the defaults.
 */
public class AdminConfig implements Config, Serializable {
	private static final long serialVersionUID = 1L;

	private String ip = "";
	private int port = 40001;
	/**
	 * Held in milliseconds although the file gives seconds; parse multiplies by 1000 and toXML
	 * divides.
	 */
	private int timeout = 60000;
	private String logFile = "admin.log";
	private String size = "10MB";
	private int maxFiles = 10;
	private String lib;
	private String token;
	private String pwd;

	public static AdminConfig parse(String file) {
		AdminConfig c = new AdminConfig();
		Element root = ConfigUtil.parseRootElement(file);
		// With no root element the caller gets the field defaults: port 40001, a 60000 ms timeout,
		// admin.log of 10MB kept in 10 files, and no device.
		if (root == null)
			return c;
		c.ip = ConfigUtil.getNodeText(root, "ip", "");
		c.port = ConfigUtil.getNodeInt(root, "port", 40001);
		// The file's seconds become milliseconds here: a timeout of 30 is stored as 30000.
		c.timeout = 1000 * ConfigUtil.getNodeInt(root, "timeout", 60);
		Element log = ConfigUtil.getElement(root, "log");
		c.logFile = ConfigUtil.getAttributeValue(log, "file", "admin.log");
		c.size = ConfigUtil.getAttributeValue(log, "size", "10MB");
		// A max-files that is not a number, such as "ten", falls back to 10 rather than failing
		// the whole parse.
		try {
			c.maxFiles = Integer.parseInt(ConfigUtil.getAttributeValue(log, "max-files", "10"));
		} catch (NumberFormatException e) {
			c.maxFiles = 10;
		}
		// The device attributes default to null; when all three stay null, toXML writes no device
		// element.
		Element device = ConfigUtil.getElement(root, "device");
		c.lib = ConfigUtil.getAttributeValue(device, "lib", null);
		c.token = ConfigUtil.getAttributeValue(device, "token", null);
		c.pwd = ConfigUtil.getAttributeValue(device, "password", null);
		return c;
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		buf.append("<nsadmin>\n");
		buf.append("\t<ip>").append(ConfigUtil.input2XMLString(ip)).append("</ip>\n");
		buf.append("\t<port>").append(port).append("</port>\n");
		// Back to seconds: a stored 60000 is written as 60.
		buf.append("\t<timeout>").append(timeout / 1000).append("</timeout>\n");
		buf.append("\t<log file=\"").append(ConfigUtil.input2XMLString(logFile)).append("\" size=\"").append(size)
				.append("\" max-files=\"").append(maxFiles).append("\"/>\n");
		if (lib != null || token != null || pwd != null) {
			buf.append("\t<device lib=\"").append(lib == null ? "" : ConfigUtil.input2XMLString(lib))
					.append("\" token=\"").append(token == null ? "" : ConfigUtil.input2XMLString(token))
					.append("\" password=\"").append(pwd == null ? "" : ConfigUtil.input2XMLString(pwd)).append("\"/>\n");
		}
		buf.append("</nsadmin>\n");
		return buf.toString();
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	/**
	 * In milliseconds.
	 */
	public int getTimeout() {
		return timeout;
	}

	public String getLogFile() {
		return logFile;
	}

	public String getSize() {
		return size;
	}

	public int getMaxFiles() {
		return maxFiles;
	}

	public String getLib() {
		return lib;
	}

	public String getToken() {
		return token;
	}

	public String getPwd() {
		return pwd;
	}
}
