/*
 * Reads a CRL-download XML file into an in-memory map and can write that map back out. The
 * constructor builds the file path and calls getConfig, which puts one entry, "INFO", into pool
 * and fills it with connection, timeout, storage, interval, credential and download-rule values,
 * passing the rule element to parseLdap or parseHttp by connection type. Callers then read or
 * change items through the entry/item accessors and persist with putConfig, which hands the same
 * pool to DownloadCRLConfig for writing. Parse errors are printed and swallowed, so a broken file
 * yields a partly filled INFO map rather than an exception.
 */
package cn.com.brivotia.netsign.frame.config;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class DownLoadCRLConfigParser {
    public DownLoadCRLConfigParser() {
    }

    /**
     * Static, so every instance shares one path: the path set by the most recent constructor is
     * the one all instances read and write.
     */
    private static String ConfigNM = "";

    /**
     * Maps entry name to a HashMap of item name to String value; getConfig only ever creates the
     * "INFO" entry.
     */
    private HashMap pool;

    /**
     * Platform line and path separators: sp ends each line written by putConfigbak, and fp joins
     * directory and file name.
     */
    private static String sp = System.getProperty("line.separator");
    private static String fp = System.getProperty("file.separator");

    public DownLoadCRLConfigParser(String configpath, String configname) throws
            Exception {

        // Adds a separator only when the directory lacks a trailing one; with fp "/", both
        // ("/etc/ns", "crl.xml") and ("/etc/ns/", "crl.xml") give "/etc/ns/crl.xml".
        if (!configpath.endsWith(fp)) {
            this.ConfigNM = new StringBuffer(String.valueOf(configpath))
					.append(fp).append(configname).toString();
        } else {
            this.ConfigNM = new StringBuffer(String.valueOf(configpath))
					.append(configname).toString();
        }
        pool = new HashMap();
        getConfig();
    }

    /**
     * Returns the live inner map, so changes made to it go straight into pool; returns null for an
     * unknown entry.
     */
    public HashMap getConfigEntryValues(String ConfigElementKeyNM) {
        return (HashMap) pool.get(ConfigElementKeyNM);
    }

    public void setConfigEntryItemValue(String EntryName, String ItemName,
            String ItemValue) throws Exception {
        // Only existing entries can be written to, so this cannot create a new section; items
        // inside an entry are added or overwritten freely.
        if (!pool.containsKey(EntryName)) {
            throw new Exception(
					new StringBuffer(
							"The DownLoadCrl Config File has not Contains Entry ")
							.append(EntryName).toString());
        }
        HashMap temp = (HashMap) pool.get(EntryName);
        temp.put(ItemName, ItemValue);

    }

    /**
     * An unknown entry makes pool.get return null and the chained get throw NullPointerException;
     * an unknown item just returns null.
     */
    public String getConfigEntryItemValue(String EntryName, String ItemName) {
        return (String) ((HashMap) this.pool.get(EntryName)).get(ItemName);
    }

    private synchronized void getConfig() throws Exception {
        // The INFO map is registered before parsing starts, so whatever was stored before a
        // failure stays visible to readers.
        pool.clear();
        HashMap map = new HashMap();
        pool.put("INFO", map);
        Element node = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Turning off external entities and entity expansion keeps the parser from pulling in
            // content from outside the config file.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(this.ConfigNM);
            Element root = doc.getDocumentElement();
            node = (Element) root.getElementsByTagName("connection").item(0);
            // Only the first connection element counts; its type chooses both the key the url is
            // stored under and which rule parser runs, and any type other than ldap or http leaves
            // both unset.
            String type = node.getAttribute("type");
            map.put("downtype", type);
            String timeout = ((Element) root.getElementsByTagName("timeout")
                    .item(0)).getTextContent();
            map.put("timeout", timeout);
            // isreal comes from the store-path inside the first store-rule, while the path text
            // below is taken from the first store-path anywhere in the document.
            String isreal = ((Element) ((Element) root
                    .getElementsByTagName("store-rule").item(0))
                    .getElementsByTagName("store-path").item(0)).getAttribute(
                    "isreal");
            map.put("isreal", isreal);
            String store_path = ((Element) root.getElementsByTagName(
                    "store-path").item(0)).getTextContent();
            map.put("store-path", store_path);
            Text text = (Text) (node.getElementsByTagName("url").item(0))
                    .getFirstChild();
            String value = text.getNodeValue();
            if (type.equals("ldap")) {
                map.put("ldaphost", value);
            } else if (type.equals("http")) {
                map.put("httpurl", value);
            }
            value = ((Text) root.getElementsByTagName("download-interval")
                    .item(0).getFirstChild()).getNodeValue();
            // Integer division truncates: 90500 ms becomes "90" and anything under 1000 becomes
            // "0"; a non-numeric value throws into the outer catch, so no keys after this one are
            // set.
            map.put("timerspan", new StringBuffer(String.valueOf(Integer
                    .parseInt(value) / 1000)).toString()); // 上面的配置文件是以毫秒为单位的，这里为了方便转换为秒为单位计算间隔。

            // sign-crl-cert, user-name and password are optional: each is stored only when the
            // element exists, and only its first occurrence is used.
            NodeList tmpList = root.getElementsByTagName("sign-crl-cert");
            if (tmpList != null && tmpList.getLength() > 0) {
                node = (Element) tmpList.item(0);
                value = node.getTextContent();
                map.put("signcrlcert", value);
            }

            tmpList = root.getElementsByTagName("user-name");
            if (tmpList != null && tmpList.getLength() > 0) {
                System.out.println(new StringBuffer("tmpListSize=").append(tmpList.getLength()).toString());
                node = (Element) tmpList.item(0);
                value = ((Text) (node.getFirstChild())).getNodeValue();
                map.put("userName", value);
                System.out.println(new StringBuffer("userName=").append(value).toString());
            }

            tmpList = root.getElementsByTagName("password");
            if (tmpList != null && tmpList.getLength() > 0) {
                node = (Element) tmpList.item(0);
                value = ((Text) (node.getFirstChild())).getNodeValue();
                // The password is kept unmasked in the map and masked only in console output.
                System.out.println("password=******");
                map.put("password", value);
            }

            node = (Element) root.getElementsByTagName("download-rule").item(0);
            if (type.equals("ldap")) {
                parseLdap(map, node);
            } else if (type.equals("http")) {
                parseHttp(map, node);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are caught here rather than in getConfig, so a missing element only leaves the
     * remaining LDAP keys unset.
     */
    private void parseLdap(HashMap map, Element node) {
        try {
            String value = ((Text) node.getElementsByTagName("base-dn").item(0)
                    .getFirstChild()).getNodeValue();
            map.put("searchbasedn", value);
            Element cr = (Element) node.getElementsByTagName("common-rule")
                    .item(0);
            Element tmp = (Element) cr.getElementsByTagName("prefix-content")
                    .item(0);
            value = "";
            NodeList list = tmp.getElementsByTagName("value");
            int length = list.getLength();
            // Joins every value under prefix-content with " | ": values a, b, c give "a | b | c",
            // a single value gives itself, and none gives an empty string.
            for (int i = 0; i < length; i++) {
                value = new StringBuffer(String.valueOf(value)).append(
                        ((Text) list.item(i).getFirstChild()).getNodeValue())
						.toString();
                if (i != length - 1)
                    value = new StringBuffer(String.valueOf(value))
                            .append(" | ").toString();
            }
            map.put("searchfilter", value);
            tmp = (Element) cr.getElementsByTagName("mid-content").item(0);
            value = ((Text) tmp.getElementsByTagName("range").item(0)
                    .getFirstChild()).getNodeValue();
            // The range text is stored as-is, without checking that it is a number.
            map.put("maxcrls", value);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds crlfilename the same way parseLdap builds searchfilter, joining the value elements of
     * the first special-rule with " | ".
     */
    private void parseHttp(HashMap map, Element node) {
        try {
            Element tmp = (Element) node.getElementsByTagName("special-rule")
                    .item(0);
            String value = "";
            NodeList list = tmp.getElementsByTagName("value");
            int length = list.getLength();
            for (int i = 0; i < length; i++) {
                value = new StringBuffer(String.valueOf(value)).append(
                        ((Text) list.item(i).getFirstChild()).getNodeValue())
						.toString();
                if (i != length - 1)
					value = new StringBuffer(String.valueOf(value)).append(" | ")
							.toString();
            }
            map.put("crlfilename", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writing is left to DownloadCRLConfig, which gets this parser's pool by reference and so
     * writes any changes made through setConfigEntryItemValue.
     */
    public synchronized void putConfig() throws Exception {
        DownloadCRLConfig config = new DownloadCRLConfig(this.ConfigNM);
        config.pool = this.pool;
        config.putConfig();
    }

    /**
     * Writes pool in an INI-like layout, for example "[INFO]", then "timeout=30" and one line per
     * further item, then a blank line. The order follows HashMap iteration and is not fixed, and
     * writeBytes keeps only the low byte of each char.
     */
    public synchronized void putConfigbak() throws Exception {
        try {
            DataOutputStream dout = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(this.ConfigNM)));
            if (this.pool != null) {
                Iterator keyiter = this.pool.keySet().iterator();
                while (keyiter.hasNext()) {
                    String keyname = (String) keyiter.next();
						dout.writeBytes(new StringBuffer("[").append(keyname).append("]")
								.append(sp).toString());
                    HashMap elementHash = (HashMap) pool.get(keyname);
                    Iterator elementkeyiter = elementHash.keySet().iterator();
                    while (elementkeyiter.hasNext()) {
                        String keyelement = (String) elementkeyiter.next();
                        dout
								.writeBytes(new StringBuffer(
										String.valueOf(keyelement)).append("=")
										.append(
												(String) elementHash
														.get(keyelement))
										.append(sp).toString());
                    }
                    dout.writeBytes(sp);
                }
            }
            dout.close();

        } catch (Exception ex) {
            throw ex;
        }

    }

    public static void main(String[] args) throws Exception {
        DownLoadCRLConfigParser netsafe = new DownLoadCRLConfigParser("c:",
                "CFCA_cfg.ini");
        // getConfig clears pool first, so calling it again after the constructor replaces entries
        // rather than merging them.
        netsafe.getConfig();
        System.out.println(netsafe.getConfigEntryItemValue("SEARCH",
                "searchbasedn"));
        netsafe.putConfig();
    }
}
