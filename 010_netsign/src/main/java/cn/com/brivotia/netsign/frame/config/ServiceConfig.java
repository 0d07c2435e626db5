/*
 * Parses service.xml into two shared log settings and a map from service name to Service. toXML
 * rebuilds a complete document from the current state for ConfigUtil.save, which takes any Config.
 * The map is handed out live, and addService and removeService change it in place, so edits made
 * through either route appear in the next toXML.
 */
package cn.com.brivotia.netsign.frame.config;

import cn.com.brivotia.netsign.frame.util.ConfigUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The services of service.xml and the log files they share:
 * <pre>
 * &lt;services&gt;
 *   &lt;access-log file="access.log" size="10MB" rollback="10"/&gt;
 *   &lt;error-log file="error.log" size="10MB" rollback="10"/&gt;
 *   &lt;service name="..."&gt; ... &lt;/service&gt;   (see Service)
 * &lt;/services&gt;
 * </pre>
 * A missing file gives no services.
 */
public class ServiceConfig implements Config, Serializable {
	private static final long serialVersionUID = 1L;

	private HashMap services = new HashMap();
	private String accessLogFile = "access.log";
	private String accessLogFileSize = "10MB";
	private int accessLogRollback = 10;
	private String errorLogFile = "error.log";
	private String errorLogFileSize = "10MB";
	private int errorLogRollback = 10;

	public static ServiceConfig parse(String file) {
		ServiceConfig c = new ServiceConfig();
		Element root = ConfigUtil.parseRootElement(file);
		if (root == null)
			return c;
		// The first access-log element anywhere under the root is used. When it is absent, log is
		// null and all three values fall back to the defaults.
		Element log = ConfigUtil.getElement(root, "access-log");
		c.accessLogFile = ConfigUtil.getAttributeValue(log, "file", "access.log");
		c.accessLogFileSize = ConfigUtil.getAttributeValue(log, "size", "10MB");
		// A rollback that is not an integer, e.g. "ten", becomes 10 through toInt instead of
		// failing the whole parse.
		c.accessLogRollback = toInt(ConfigUtil.getAttributeValue(log, "rollback", "10"), 10);
		log = ConfigUtil.getElement(root, "error-log");
		c.errorLogFile = ConfigUtil.getAttributeValue(log, "file", "error.log");
		c.errorLogFileSize = ConfigUtil.getAttributeValue(log, "size", "10MB");
		c.errorLogRollback = toInt(ConfigUtil.getAttributeValue(log, "rollback", "10"), 10);

		// Service elements at any depth are visited in document order. A later service with the
		// same name replaces the earlier one, and a null from Service.parse is skipped.
		NodeList nl = root.getElementsByTagName("service");
		for (int i = 0; i < nl.getLength(); i++) {
			Service s = Service.parse((Element) nl.item(i));
			if (s != null)
				c.services.put(s.getName(), s);
		}
		return c;
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Services are written in HashMap iteration order, not in file order, so a save may reorder
	 * them.
	 */
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		buf.append("<services>\n");
		buf.append("\t<access-log file=\"").append(ConfigUtil.input2XMLString(accessLogFile)).append("\" size=\"")
				.append(accessLogFileSize).append("\" rollback=\"").append(accessLogRollback).append("\"/>\n");
		buf.append("\t<error-log file=\"").append(ConfigUtil.input2XMLString(errorLogFile)).append("\" size=\"")
				.append(errorLogFileSize).append("\" rollback=\"").append(errorLogRollback).append("\"/>\n");
		for (Iterator it = services.values().iterator(); it.hasNext();) {
			buf.append(((Service) it.next()).toXML());
		}
		buf.append("</services>\n");
		return buf.toString();
	}

	/**
	 * The live map of service name to Service.
	 */
	public HashMap getServices() {
		return services;
	}

	public Service getService(String name) {
		return (Service) services.get(name);
	}

	/**
	 * A service whose name is already present replaces the old entry.
	 */
	public void addService(Service service) {
		services.put(service.getName(), service);
	}

	/**
	 * Removing a name that is not present leaves the map unchanged.
	 */
	public void removeService(String name) {
		services.remove(name);
	}

	public String getAccessLogFile() {
		return accessLogFile;
	}

	public String getAccessLogFileSize() {
		return accessLogFileSize;
	}

	public int getAccessLogRollback() {
		return accessLogRollback;
	}

	public String getErrorLogFile() {
		return errorLogFile;
	}

	public String getErrorLogFileSize() {
		return errorLogFileSize;
	}

	public int getErrorLogRollback() {
		return errorLogRollback;
	}
}
