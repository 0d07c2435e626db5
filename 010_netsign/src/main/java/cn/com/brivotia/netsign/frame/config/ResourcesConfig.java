package cn.com.brivotia.netsign.frame.config;

import cn.com.brivotia.netsign.frame.util.ConfigUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * resources.xml: the resource lists the services may name (service.xml &lt;resources&gt;&lt;resource name&gt;), each with the
 * class that holds it and the properties its load(Properties) reads.
 * <pre>
 * &lt;resources&gt;
 *   &lt;resource name="PBCRAWCert" class="cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList"&gt;
 *     &lt;property name="path" value="data/rawcert"/&gt;
 *     &lt;property name="logfile" value="log/rawcert.log"/&gt;
 *   &lt;/resource&gt;
 * &lt;/resources&gt;
 * </pre>
 * A missing file gives no lists.
 */
public class ResourcesConfig {
	private ArrayList names = new ArrayList();
	private HashMap classes = new HashMap();
	private HashMap properties = new HashMap();

	public static ResourcesConfig parse(String file) {
		ResourcesConfig c = new ResourcesConfig();
		Element root = ConfigUtil.parseRootElement(file);
		if (root == null)
			return c;
		NodeList nl = root.getElementsByTagName("resource");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String name = ConfigUtil.getAttributeValue(e, "name", null);
			// A resource without a name, or with an empty one, is skipped.
			if (name == null || name.equals(""))
				continue;
			Properties ps = new Properties();
			// Finds properties at any depth. A missing name or value attribute reads as "", and a
			// repeated property name keeps the last value.
			NodeList pl = e.getElementsByTagName("property");
			for (int j = 0; j < pl.getLength(); j++) {
				Element p = (Element) pl.item(j);
				ps.setProperty(p.getAttribute("name"), p.getAttribute("value"));
			}
			// A repeated resource name appears twice in names, but both maps keep only the last
			// entry's class and properties.
			c.names.add(name);
			// null when the class attribute is absent.
			c.classes.put(name, ConfigUtil.getAttributeValue(e, "class", null));
			c.properties.put(name, ps);
		}
		return c;
	}

	/**
	 * Names in file order.
	 */
	public String[] getNames() {
		return (String[]) names.toArray(new String[names.size()]);
	}

	public String getClassName(String name) {
		return (String) classes.get(name);
	}

	/**
	 * null for a name that is not configured.
	 */
	public Properties getProperties(String name) {
		return (Properties) properties.get(name);
	}
}
