/*
 * DOM helpers that the config parsers use to read a file's root element, look up elements and
 * attributes with defaults, escape text for hand-built XML, and write a config's toXML to disk.
 * Absent files, elements and attributes all turn into the caller's default rather than an error.
 * Malformed XML in a present file is the one case reported as an exception.
 */
package cn.com.brivotia.netsign.frame.util;

import cn.com.brivotia.netsign.frame.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * DOM helpers shared by the config parsers. Element lookups search all descendants by tag name and
 * return the first match.
 */
public class ConfigUtil {

    /**
     * Parses an XML file without resolving external entities; returns null when the file is absent.
     */
    public static Element getRootElement(String file) throws Exception {
        // A null path or one that is not a regular file returns null, which the parsers treat as
        // an empty configuration.
        if (file == null || !new File(file).isFile())
            return null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Not every parser supports these features. A setFeature failure is ignored and
            // parsing goes ahead with that parser's defaults.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (Exception e) {
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(new File(file));
        return doc.getDocumentElement();
    }

    /** As getRootElement, with a parse failure as IllegalArgumentException naming the file. */
    public static Element parseRootElement(String file) {
        try {
            return getRootElement(file);
        } catch (Exception e) {
            // The checked parse exception is wrapped so parsers need no throws clause, and the
            // message names the file.
            throw new IllegalArgumentException("Parse " + file + " failed: " + e.getMessage());
        }
    }

    public static String getAttributeValue(Element e, String attr, String def) {
        // hasAttribute separates absent from empty: an attribute written as name="" returns "",
        // not def.
        if (e == null || !e.hasAttribute(attr))
            return def;
        return e.getAttribute(attr);
    }

    public static Element getElement(Element parent, String tag) {
        if (parent == null)
            return null;
        // The search covers descendants at any depth in document order, so a deeper element with
        // the same tag can be found when no direct child has it.
        NodeList nl = parent.getElementsByTagName(tag);
        if (nl == null || nl.getLength() == 0)
            return null;
        return (Element) nl.item(0);
    }

    public static String getNodeText(Element parent, String tag, String def) {
        Element e = getElement(parent, tag);
        if (e == null)
            return def;
        // getTextContent joins all descendant text. Whitespace-only text gives def; anything else
        // is trimmed, e.g. " 12 " becomes "12".
        String text = e.getTextContent();
        if (text == null || text.trim().equals(""))
            return def;
        return text.trim();
    }

    public static int getNodeInt(Element parent, String tag, int def) {
        String text = getNodeText(parent, tag, null);
        if (text == null)
            return def;
        try {
            // After trimming, "12" gives 12, while "1.5" or "x" gives def.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getNodeBoolean(Element parent, String tag, boolean def) {
        String text = getNodeText(parent, tag, null);
        if (text == null)
            return def;
        // A present value is true only for "true" in any case; "yes" gives false, not def.
        return Boolean.valueOf(text).booleanValue();
    }

    public static String xmlString2Input(String s) {
        if (s == null)
            return null;
        // &amp; is decoded last so "&amp;lt;" becomes the literal "&lt;" and not "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    public static String input2XMLString(String s) {
        if (s == null)
            return null;
        // & is escaped first so the entities added after it are not escaped again, e.g. "a<b&c"
        // gives "a&lt;b&amp;c".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Overwrites file with the config's XML, in UTF-8.
     */
    public static void save(String file, Config config) throws IOException {
        // Opening the stream truncates any existing file. close runs in finally even when the
        // write fails.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(config.toXML().getBytes("UTF-8"));
            out.flush();
        } finally {
            out.close();
        }
    }
}
