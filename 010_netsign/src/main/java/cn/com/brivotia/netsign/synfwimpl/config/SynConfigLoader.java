package cn.com.brivotia.netsign.synfwimpl.config;

import cn.com.brivotia.netsign.frame.util.ConfigUtil;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads nssyn.xml, the settings of the RAW-cert synchronisation with the management server: the text of each child element of
 * the root, by element name. A missing file leaves no settings (synchronisation is off unless ExtendedConfig.getInSynFW()).
 */
public class SynConfigLoader {
	private static HashMap settings = new HashMap();

	public static synchronized void load(String file) {
		HashMap m = new HashMap();
		Element root;
		try {
			root = ConfigUtil.getRootElement(file);
		} catch (Exception e) {
			throw new IllegalArgumentException("Parse " + file + " failed: " + e.getMessage());
		}
		if (root != null) {
			NodeList nl = root.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE)
					m.put(n.getNodeName(), n.getTextContent().trim());
			}
		}
		settings = m;
	}
}
