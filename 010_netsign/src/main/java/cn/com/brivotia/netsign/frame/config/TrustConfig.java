/*
 * Loads trust fields from an XML file into a map keyed by name and writes them back as XML; parse
 * builds a fresh instance, and toXML writes out whatever the map holds, including changes made
 * through getTrustFields.
 */
package cn.com.brivotia.netsign.frame.config;

import cn.com.brivotia.netsign.frame.util.ConfigUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * trustfield.xml: &lt;trustfields&gt; holding &lt;trustfield&gt; entries (see TrustField), keyed by name. A missing file gives none.
 */
public class TrustConfig implements Config, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Values must be TrustField objects: toXML casts every value, so anything else put in through
	 * getTrustFields fails there.
	 */
	private HashMap trustFields = new HashMap();

	public static TrustConfig parse(String file) {
		TrustConfig c = new TrustConfig();
		Element root = ConfigUtil.parseRootElement(file);
		if (root == null)
			return c;
		NodeList nl = root.getElementsByTagName("trustfield");
		for (int i = 0; i < nl.getLength(); i++) {
			TrustField tf = TrustField.parse((Element) nl.item(i));
			// Entries without a name are dropped; a repeated name keeps the last entry in document
			// order.
			if (tf.getName() != null)
				c.trustFields.put(tf.getName(), tf);
		}
		return c;
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		buf.append("<trustfields>\n");
		// Follows HashMap order, so output order need not match the source file.
		for (Iterator it = trustFields.values().iterator(); it.hasNext();)
			buf.append(((TrustField) it.next()).toXML());
		buf.append("</trustfields>\n");
		return buf.toString();
	}

	/**
	 * The live map of trust field name to TrustField.
	 */
	public HashMap getTrustFields() {
		return trustFields;
	}
}
