/*
 * Reads weekalg.xml and registers one restriction object per symmetry, digest and unsymmetry
 * element with the static WeekAlgorithmList. Nothing is returned, so the registrations are the
 * only result. Each use flag defaults to allowed when its attribute is absent.
 */
package cn.com.brivotia.netsign.frame.config;

import cn.com.brivotia.netsign.crypto.weekalg.WeekAlgorithmList;
import cn.com.brivotia.netsign.crypto.weekalg.WeekDigestAlgorithm;
import cn.com.brivotia.netsign.crypto.weekalg.WeekSymmetryAlgorithm;
import cn.com.brivotia.netsign.crypto.weekalg.WeekUnsymmetryAlgorithm;
import cn.com.brivotia.netsign.frame.util.ConfigUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * weekalg.xml: algorithms restricted for some uses, registered with WeekAlgorithmList. An absent attribute leaves that use
 * allowed.
 * <pre>
 * &lt;weekalgs&gt;
 *   &lt;symmetry name="RC2" encrypt="false" decrypt="true"/&gt;
 *   &lt;digest name="MD5" sign="false" verify="true"/&gt;
 *   &lt;unsymmetry name="RSA" encrypt="true" decrypt="true" sign="true" verify="true" min-key-size="1024"/&gt;
 * &lt;/weekalgs&gt;
 * </pre>
 * A missing file registers nothing.
 */
public class WeekAlgConfig {

	public static void parse(String file) {
		Element root = ConfigUtil.parseRootElement(file);
		if (root == null)
			return;
		NodeList nl = root.getElementsByTagName("symmetry");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			WeekSymmetryAlgorithm wa = new WeekSymmetryAlgorithm();
			// DOM getAttribute returns "" for an absent name, so such an element is registered
			// with an empty name.
			wa.setName(e.getAttribute("name"));
			wa.setEncrypt(flag(e, "encrypt"));
			wa.setDecrypt(flag(e, "decrypt"));
			WeekAlgorithmList.addAlg(wa);
		}
		nl = root.getElementsByTagName("digest");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			WeekDigestAlgorithm wa = new WeekDigestAlgorithm();
			wa.setName(e.getAttribute("name"));
			wa.setSign(flag(e, "sign"));
			wa.setVerify(flag(e, "verify"));
			WeekAlgorithmList.addAlg(wa);
		}
		nl = root.getElementsByTagName("unsymmetry");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			WeekUnsymmetryAlgorithm wa = new WeekUnsymmetryAlgorithm();
			wa.setName(e.getAttribute("name"));
			wa.setEncrypt(flag(e, "encrypt"));
			wa.setDecrypt(flag(e, "decrypt"));
			wa.setSign(flag(e, "sign"));
			wa.setVerify(flag(e, "verify"));
			// An absent min-key-size gives 0. A non-numeric value skips setMinKeySize and leaves
			// the object's own value.
			try {
				wa.setMinKeySize(Integer.parseInt(ConfigUtil.getAttributeValue(e, "min-key-size", "0")));
			} catch (NumberFormatException ex) {
			}
			WeekAlgorithmList.addAlg(wa);
		}
	}

	private static boolean flag(Element e, String attr) {
		// Any present value other than "true" in any case reads as false, e.g. "yes" or "0" forbid
		// the use, while an absent attribute allows it.
		return Boolean.valueOf(ConfigUtil.getAttributeValue(e, attr, "true")).booleanValue();
	}
}
