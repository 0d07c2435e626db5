package cn.com.brivotia.netsign.frame.config;

import cn.com.brivotia.netsign.frame.util.ConfigUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * keystore.xml: the server's JKS file and the keys the services name by alias.
 * <pre>
 * &lt;keystore&gt;
 *   &lt;store file="store/signstore/netsign.jks" password="..."/&gt;
 *   &lt;key alias="..." .../&gt;   (see Key)
 * &lt;/keystore&gt;
 * </pre>
 * A missing file gives no store file and no keys.
 */
public class KeyStoreConfig implements Config, Serializable {
	private static final long serialVersionUID = 1L;

	private String storeFile;
	private String storePwd;
	private ArrayList keys = new ArrayList();
	private HashMap keyList = new HashMap();

	public static KeyStoreConfig parse(String file) {
		KeyStoreConfig c = new KeyStoreConfig();
		Element root = ConfigUtil.parseRootElement(file);
		if (root == null)
			return c;
		Element store = ConfigUtil.getElement(root, "store");
		// A missing <store> element yields null here, the same as an absent attribute. An empty
		// file name is treated as none.
		c.storeFile = ConfigUtil.getAttributeValue(store, "file", null);
		if (c.storeFile != null && c.storeFile.equals(""))
			c.storeFile = null;
		c.storePwd = ConfigUtil.getAttributeValue(store, "password", null);
		// Finds <key> elements at any depth, in document order.
		NodeList nl = root.getElementsByTagName("key");
		for (int i = 0; i < nl.getLength(); i++) {
			c.addKey(Key.parse((Element) nl.item(i)));
		}
		return c;
	}

	/**
	 * A key with the alias of an earlier one replaces it.
	 */
	public void addKey(Key key) {
		// A null alias is a valid HashMap key, so a second key without an alias replaces the
		// first. A replaced key leaves the list and the new one goes to the end.
		Object old = keyList.put(key.getAlias(), key);
		if (old != null)
			keys.remove(old);
		keys.add(key);
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		buf.append("<keystore>\n");
		// A password is only written together with a store file, so a password without a file is
		// not saved.
		if (storeFile != null) {
			buf.append("\t<store file=\"").append(ConfigUtil.input2XMLString(storeFile)).append("\"");
			if (storePwd != null)
				buf.append(" password=\"").append(ConfigUtil.input2XMLString(storePwd)).append("\"");
			buf.append("/>\n");
		}
		for (int i = 0; i < keys.size(); i++)
			buf.append(((Key) keys.get(i)).toXML());
		buf.append("</keystore>\n");
		return buf.toString();
	}

	public String getStoreFile() {
		return storeFile;
	}

	public String getStorePwd() {
		return storePwd;
	}

	public Key[] getKeys() {
		return (Key[]) keys.toArray(new Key[keys.size()]);
	}

	/**
	 * The live map of alias to Key.
	 */
	public HashMap getKeyList() {
		// Entries put straight into this map do not reach keys, which getKeys and toXML read.
		return keyList;
	}

	public Key getKey(String alias) {
		return (Key) keyList.get(alias);
	}
}
