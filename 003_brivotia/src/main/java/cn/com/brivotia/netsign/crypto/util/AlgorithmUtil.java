/*
 * Loads digest and symmetric algorithm entries from an XML file into four static maps and answers
 * lookups from them. Two maps are keyed by upper-cased name and two by OID string, and each pair
 * holds the same objects. initialize must run first: it parses the file, checks that the root mode
 * attribute matches the mode argument, then gives each child of the digest list and then of the
 * symmetric list to the soft or hard parser. Until then, and for unknown keys, the getters return
 * null. initialize only adds or replaces entries and never clears the maps.
 */
package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.netsign.crypto.algorithm.DigestAlgorithm;
import cn.com.brivotia.netsign.crypto.algorithm.SymmetricalAlgorithm;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 *根据配置文件加载每个算法及其OID，可以用算法名称从HashMap中获取算法对象，
 *也可以用OID从HashMap中获取算法对象；可以获取摘要算法和对称算法的集合
 */
public class AlgorithmUtil {

    /**
     * Keyed by upper-cased name. digestAlgsByOid holds the same objects keyed by OID string.
     */
    private static Map digestAlgs       = new HashMap();

    private static Map digestAlgsByOid       = new HashMap();

    /**
     * Keyed by upper-cased name. getSymmetricalAlgByName does not upper-case its argument, so
     * callers must pass the upper-case form.
     */
    private static Map symmetricalAlgs  = new HashMap();

    private static Map symmetricalAlgsByOid  = new HashMap();

    /**
     * 从配置文件中建立DOM树
     * @param fileName 配置文件名
     * @return 文件的DOM树
     * @throws CryptoException
     */
    private static Document createDocument(String fileName)
            throws CryptoException {
        // true makes the builder validate against the file's DTD. A file that does not conform
        // fails with JDOMException, which is rethrown as CryptoException.
        SAXBuilder builder = new SAXBuilder(true);
        // 不解析外部通用实体
        builder.setFeature(
                "http://xml.org/sax/features/external-general-entities", false);
        try {
            Document doc = builder.build(new File(fileName));
            return doc;
        } catch (IOException ioEx) {
            throw new CryptoException(ioEx);
        } catch (JDOMException jdomEx) {
            throw new CryptoException(jdomEx);
        }
    }

    /**
     * 将从配置文件读取的信息转化为大写，并去掉16进制数的0X前缀
     * @param value 配置文件中的值
     * @return 大写且去掉0X前缀的配置文件中的信息
     */
    private static String convertValue(String value) {
        // The value is upper-cased before the prefix check, so a lowercase prefix is removed too:
        // "0x1a" becomes "1A".
        String v = value.toUpperCase();
        if (v.startsWith("0X")) {
            v = v.substring(2);
        }
        return v;
    }

    /**
     * 用于初始化硬加密方式下用到的摘要算法对象，对象名称就是摘要算法名称，并放入Map中
     * @param element digest_algorithm element
     * @throws CryptoException
     */
    private static void parseDigestAlgForHard(Element element)
            throws CryptoException {
        String name = element.getAttributeValue("name").trim().toUpperCase();

        // Only NumberFormatException is wrapped. A missing child makes getChild return null, and
        // the chained call then throws NullPointerException.
        try {
            String algStr = element.getChild("key-algorithm")
                    .getAttributeValue("value").trim();
            if (algStr == null) {
                throw new CryptoException(
                        "do not exist element key-algorithm");
            }
            // Parsed as hex, so "0x10" gives 16. Integer.parseInt rejects values above 0x7FFFFFFF,
            // and those end up as CryptoException.
            int algorithm = Integer.parseInt(convertValue(algStr), 16);

            String oid = element.getChild("oid").getAttributeValue("value")
                    .trim();

            DigestAlgorithm dAlgorithm = new DigestAlgorithm(name, oid,
                    algorithm);
            // The same object goes into both maps. A later element with the same name or OID
            // replaces the earlier one.
            digestAlgs.put(name, dAlgorithm);
            digestAlgsByOid.put(oid, dAlgorithm);
        } catch (NumberFormatException ex) {
            throw new CryptoException(ex);
        }
    }

    /**
     * 用于初始化软加密方式下用到的摘要算法对象，对象名称就是摘要算法名称，并放入Map中
     * @param element digest_algorithm的element
     */
    private static void parseDigestAlgForSoft(Element element) {
        String name = element.getAttributeValue("name").trim().toUpperCase();

        String oid = element.getChild("oid").getAttributeValue("value").trim();

        // Soft mode reads no key-algorithm and stores -1 in its place.
        DigestAlgorithm dAlgorithm = new DigestAlgorithm(name, oid, -1);
        digestAlgs.put(name, dAlgorithm);
        digestAlgsByOid.put(oid, dAlgorithm);
    }

    /**
     * 用于初始化硬加密方式下用到的对称算法对象，对象名称就是对称算法名称，并放入Map中
     * @param element symmetrical_algorithm的element
     * @throws CryptoException
     */
    private static void parseSymmetricalAlgForHard(Element element)
            throws CryptoException {
        try {
            SymmetricalAlgorithm sAlgorithm = new SymmetricalAlgorithm();
            String name = element.getAttributeValue("name").trim()
                    .toUpperCase();
            sAlgorithm.setName(name);

            String keyTypeStr = element.getChild("key-type")
                    .getAttributeValue("value").trim();
            if (keyTypeStr == null) {
                throw new CryptoException("do not exist element key-type");
            }
            // Parsed as a long in hex, so "0x00000013" gives 19.
            long type = Long.parseLong(convertValue(keyTypeStr), 16);
            sAlgorithm.setType(type);

            String mechanismStr = element.getChild("key-gen-mechanism")
                    .getAttributeValue("value").trim();
            long mechanism = Long.parseLong(convertValue(mechanismStr), 16);
            sAlgorithm.setMechanism(mechanism);
            
            long algorithm = Long.parseLong(convertValue(element.getChild(
                    "key-enc-algorithm").getAttributeValue("value").trim()), 16);
            sAlgorithm.setAlgorithm(algorithm);

            String oid = element.getChild("oid").getAttributeValue("value")
                    .trim();
            sAlgorithm.setOId(oid);

            // new Boolean(String) is true only for "true", ignoring case. Any other text, or a
            // missing attribute, gives false.
            boolean hasIv = new Boolean(element.getChild("has-iv")
                    .getAttributeValue("value")).booleanValue();
            sAlgorithm.setIv(hasIv);
            // iv-length is decimal and is read only when has-iv is true and the element exists;
            // otherwise the default of 8 stays.
            if (hasIv && element.getChild("iv-length") != null) {
                sAlgorithm.setIVLength(Integer.parseInt(element.getChild("iv-length")
                        .getAttributeValue("value").trim()));
            }
            
            boolean isSeq = new Boolean(element.getChild("is-seq-param")
                    .getAttributeValue("value")).booleanValue();
            sAlgorithm.setSeq(isSeq);
            
            // iv-param-version is required only when is-seq-param is true, and it is parsed as
            // decimal.
            if (isSeq) {
                String paramVersionStr = element.getChild("iv-param-version")
                        .getAttributeValue("value").trim();
                if (paramVersionStr == null) {
                    throw new CryptoException(
                            "do not exist element iv-param-version");
                }
                int paramVersion = Integer.parseInt(paramVersionStr, 10);
                sAlgorithm.setIvParamVersion(paramVersion);
            }

            symmetricalAlgs.put(name, sAlgorithm);
            symmetricalAlgsByOid.put(oid, sAlgorithm);
        } catch (NumberFormatException ex) {
            throw new CryptoException(ex);
        }
    }

    /**
     * 用于初始化软加密方式下用到的对称算法对象，对象名称就是对称算法名称，并放入Map中
     * @param element symmetrical_algorithm的element
     * @throws CryptoException
     */
    private static void parseSymmetricalAlgForSoft(Element element)
            throws CryptoException {
        // Soft mode reads no key-type and keeps the mechanism and algorithm values as text, so the
        // numeric fields stay -1. A non-numeric iv-length or iv-param-version leaves this method
        // as NumberFormatException.
        SymmetricalAlgorithm sAlgorithm = new SymmetricalAlgorithm();
        String name = element.getAttributeValue("name").trim().toUpperCase();
        sAlgorithm.setName(name);

        String mechanismStr = element.getChild("key-gen-mechanism")
                .getAttributeValue("value").trim();
        sAlgorithm.setMechanismString(mechanismStr);
        
        String algorithmStr = element.getChild("key-enc-algorithm")
                .getAttributeValue("value").trim();
        sAlgorithm.setAlgorithmString(algorithmStr);

        String oid = element.getChild("oid").getAttributeValue("value").trim();
        sAlgorithm.setOId(oid);

        boolean hasIv = new Boolean(element.getChild("has-iv")
                .getAttributeValue("value")).booleanValue();
        sAlgorithm.setIv(hasIv);
        if (hasIv && element.getChild("iv-length") != null) {
            sAlgorithm.setIVLength(Integer.parseInt(element.getChild("iv-length")
                    .getAttributeValue("value").trim()));
        }
        
        boolean isSeq = new Boolean(element.getChild("is-seq-param")
                .getAttributeValue("value")).booleanValue();
        sAlgorithm.setSeq(isSeq);
        
        if (isSeq) {
            String paramVersionStr = element.getChild("iv-param-version")
                    .getAttributeValue("value").trim();
            if (paramVersionStr == null) {
                throw new CryptoException(
                        "do not exist element iv-param-version");
            }
            int paramVersion = Integer.parseInt(paramVersionStr, 10);
            sAlgorithm.setIvParamVersion(paramVersion);
        }

        symmetricalAlgs.put(name, sAlgorithm);
        symmetricalAlgsByOid.put(oid, sAlgorithm);
    }

    public static void initialize(String fileName, String mode)
            throws CryptoException {
        Document doc = createDocument(fileName);
        Element root = doc.getRootElement();

        // The mode argument must equal the root's mode attribute exactly, so a file written for
        // one mode cannot be loaded as the other.
        if (!mode.equals(root.getAttributeValue("mode"))) {
            throw new CryptoException("Invalid algorithm-list mode: "
                    + root.getAttributeValue("mode"));
        }

        // Digests are processed before symmetric algorithms. If a parser throws partway, the
        // entries already added stay in the maps.
        for (Iterator it = root.getChild("digest-algorithm-list")
                .getChildren().iterator(); it.hasNext();) {
            Element element = (Element) it.next();
            // Every mode other than "soft" uses the hard parsers.
            if (mode.equals("soft")) {
                parseDigestAlgForSoft(element);
            } else {
                parseDigestAlgForHard(element);
            }
        }
        for (Iterator it = root.getChild("symmetrical-algorithm-list")
                .getChildren().iterator(); it.hasNext();) {
            Element element = (Element) it.next();
            if (mode.equals("soft")) {
                parseSymmetricalAlgForSoft(element);
            } else {
                parseSymmetricalAlgForHard(element);
            }
        }
    }

    public static DigestAlgorithm getDigestAlgByName(String name) {
        return (DigestAlgorithm) digestAlgs.get(name);
    }

    public static DigestAlgorithm getDigestAlgByOId(String oid) {
        return (DigestAlgorithm) digestAlgsByOid.get(oid);
    }

    public static SymmetricalAlgorithm getSymmetricalAlgByName(String name) {
        return (SymmetricalAlgorithm) symmetricalAlgs.get(name);
    }

    public static SymmetricalAlgorithm getSymmetricalAlgByOId(String oid) {
        return (SymmetricalAlgorithm) symmetricalAlgsByOid.get(oid);
    }

    public static String[] getSymmetricalAlgNames() {
        // Names come back upper-cased, in the order HashMap holds them.
        String[] s = new String[symmetricalAlgs.size()];
        symmetricalAlgs.keySet().toArray(s);
        return s;
    }

    public static String[] getDigestAlgNames() {
        String[] s = new String[digestAlgs.size()];
        digestAlgs.keySet().toArray(s);
        return s;
    }

    /**
     * Loads config/algorithm.xml, relative to the working directory, in hard mode and prints the
     * key type of RC4; it throws NullPointerException if RC4 is not listed.
     */
    public static void main(String[] args) throws Exception {
        AlgorithmUtil
                .initialize("config/algorithm.xml", "hard");
        System.out.println(getSymmetricalAlgByName("RC4").getType());
    }
}
