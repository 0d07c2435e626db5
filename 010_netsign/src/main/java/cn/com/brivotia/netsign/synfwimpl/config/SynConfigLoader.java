package cn.com.brivotia.netsign.synfwimpl.config;

import cn.com.brivotia.netsign.frame.util.ConfigUtil;
import cn.com.brivotia.netsign.synfwimpl.HostOfRAWCert;
import cn.com.brivotia.synfw.SynConfig;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads nssyn.xml, the settings of the RAW-cert synchronisation with the peer servers, into SynConfig: localname and
 * authcode of this server, and a host element (name, ip, port of its admin port, authcode) for each peer. A missing
 * file leaves no peers. The sync itself runs only when ExtendedConfig.getInSynFW().
 */
public class SynConfigLoader {
	private static String file;

	/** The nssyn.xml last loaded. */
	public static String getFile() {
		return file;
	}

	public static synchronized void load(String file) {
		String localName = null;
		String authCode = null;
		ArrayList hosts = new ArrayList();
		Element root = ConfigUtil.parseRootElement(file);
		if (root != null) {
			NodeList nl = root.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				// Text and comment nodes between the elements are skipped.
				if (n.getNodeType() != Node.ELEMENT_NODE)
					continue;
				// Only direct children of the root are read. A repeated localname or authcode
				// keeps the last one.
				if ("localname".equals(n.getNodeName()))
					localName = n.getTextContent().trim();
				else if ("authcode".equals(n.getNodeName()))
					authCode = n.getTextContent().trim();
				else if ("host".equals(n.getNodeName())) {
					Element h = (Element) n;
					// A missing attribute reads as "". A missing or non-numeric port throws
					// NumberFormatException out of load, and the previous config stays.
					hosts.add(new HostOfRAWCert(h.getAttribute("name"), h.getAttribute("ip"),
							Integer.parseInt(h.getAttribute("port")), h.getAttribute("authcode")));
				}
			}
		}
		// Runs even when the file is missing, so the config is then reset to no name, no authcode
		// and no peers.
		SynConfigLoader.file = file;
		SynConfig.setConfig(localName, authCode, hosts);
	}
}
