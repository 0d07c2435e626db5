/*
 * Holds the PDF stamp and visible-signature text settings of one service, read from a DOM element
 * and written back as an indented XML fragment. parse starts from the field defaults and
 * overwrites each one from the element. toXML emits every flag and the font line, so a parsed
 * config round-trips through the same tags. Getters return the parsed values.
 */
package cn.com.brivotia.netsign.frame.config;

import cn.com.brivotia.netsign.frame.util.ConfigUtil;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * The &lt;pdf-sign-config&gt; of a service: the stamp image (under data/pdfstamp/) and what the visible signature text shows.
 * <pre>
 * &lt;pdf-sign-config&gt;
 *   &lt;stamp&gt;stamp.png&lt;/stamp&gt; &lt;user-desc&gt;text&lt;/user-desc&gt;
 *   &lt;print-subject&gt;true&lt;/print-subject&gt; &lt;print-issuer-subject&gt;false&lt;/print-issuer-subject&gt;
 *   &lt;print-serial-number&gt;false&lt;/print-serial-number&gt; &lt;print-expire-date&gt;false&lt;/print-expire-date&gt;
 *   &lt;font name="Helvetica" encoding="Cp1252" size="10" color="000000"/&gt;   (iText base font; size 0 = iText's; color hex RGB)
 * &lt;/pdf-sign-config&gt;
 * </pre>
 */
public class PDFSignConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private String stamp;
	private String userDesc;
	private boolean printSubject = false;
	private boolean printIssuerSubject = false;
	private boolean printSerialNumber = false;
	private boolean printExpireDate = false;
	private String fontName = "Helvetica";
	private String fontEncoding = "Cp1252";
	private float fontSize = 0;
	private int fontColorRGB = 0;

	/**
	 * Takes the &lt;pdf-sign-config&gt; element or the element holding it (Service passes its &lt;service&gt;).
	 */
	public static PDFSignConfig parse(Element e) {
		// A caller may pass the config element itself or any ancestor; ConfigUtil.getElement takes
		// the first descendant with that tag.
		Element p = "pdf-sign-config".equals(e.getTagName()) ? e : ConfigUtil.getElement(e, "pdf-sign-config");
		PDFSignConfig c = new PDFSignConfig();
		// With no config element, every field keeps its declared default: no stamp, all print
		// flags off, Helvetica/Cp1252, size 0, color 0.
		if (p == null)
			return c;
		c.stamp = ConfigUtil.getNodeText(p, "stamp", null);
		c.userDesc = ConfigUtil.getNodeText(p, "user-desc", null);
		c.printSubject = ConfigUtil.getNodeBoolean(p, "print-subject", false);
		c.printIssuerSubject = ConfigUtil.getNodeBoolean(p, "print-issuer-subject", false);
		c.printSerialNumber = ConfigUtil.getNodeBoolean(p, "print-serial-number", false);
		c.printExpireDate = ConfigUtil.getNodeBoolean(p, "print-expire-date", false);
		// When the font element is absent, font is null and getAttributeValue returns each
		// default.
		Element font = ConfigUtil.getElement(p, "font");
		c.fontName = ConfigUtil.getAttributeValue(font, "name", "Helvetica");
		c.fontEncoding = ConfigUtil.getAttributeValue(font, "encoding", "Cp1252");
		// If size does not parse, the exception skips the color parse, so both keep their
		// defaults. If only color fails, the new size stays.
		try {
			c.fontSize = Float.parseFloat(ConfigUtil.getAttributeValue(font, "size", "0"));
			// The color is read as hex RGB, e.g. "FF0000" gives 0xFF0000 = 16711680.
			c.fontColorRGB = Integer.parseInt(ConfigUtil.getAttributeValue(font, "color", "000000"), 16);
		} catch (NumberFormatException ex) {
		}
		return c;
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("\t\t<pdf-sign-config>\n");
		// getNodeText gives null for an absent or blank stamp or user-desc, so those tags are left
		// out rather than written empty.
		if (stamp != null)
			buf.append("\t\t\t<stamp>").append(ConfigUtil.input2XMLString(stamp)).append("</stamp>\n");
		if (userDesc != null)
			buf.append("\t\t\t<user-desc>").append(ConfigUtil.input2XMLString(userDesc)).append("</user-desc>\n");
		buf.append("\t\t\t<print-subject>").append(printSubject).append("</print-subject>\n");
		buf.append("\t\t\t<print-issuer-subject>").append(printIssuerSubject).append("</print-issuer-subject>\n");
		buf.append("\t\t\t<print-serial-number>").append(printSerialNumber).append("</print-serial-number>\n");
		buf.append("\t\t\t<print-expire-date>").append(printExpireDate).append("</print-expire-date>\n");
		// The size is written as a float such as "10.0", which Float.parseFloat reads back.
		buf.append("\t\t\t<font name=\"").append(ConfigUtil.input2XMLString(fontName)).append("\" encoding=\"")
				.append(ConfigUtil.input2XMLString(fontEncoding)).append("\" size=\"").append(fontSize).append("\" color=\"")
				.append(Integer.toHexString(0x1000000 | fontColorRGB).substring(1)).append("\"/>\n");
		buf.append("\t\t</pdf-sign-config>\n");
		return buf.toString();
	}

	public String getStamp() {
		return stamp;
	}

	public String getUserDesc() {
		return userDesc;
	}

	public boolean isPrintSubject() {
		return printSubject;
	}

	public boolean isPrintIssuerSubject() {
		return printIssuerSubject;
	}

	public boolean isPrintSerialNumber() {
		return printSerialNumber;
	}

	public boolean isPrintExpireDate() {
		return printExpireDate;
	}

	public String getFontName() {
		return fontName;
	}

	public String getFontEncoding() {
		return fontEncoding;
	}

	public float getFontSize() {
		return fontSize;
	}

	/**
	 * 0xRRGGBB.
	 */
	public int getFontColorRGB() {
		return fontColorRGB;
	}
}
