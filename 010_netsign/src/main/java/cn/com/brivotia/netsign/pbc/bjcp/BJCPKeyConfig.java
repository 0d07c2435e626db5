/*
 * Holds a base key, master key and working key with their algorithms, read from and written to a
 * small XML file. parse builds an instance from a file and returns null when the basekey element
 * or its value is absent or when reading fails; absent optional attributes fall back to defaults.
 * Setters let callers change values, and save writes the toXML text of the current fields to a
 * given path, using the element and attribute names that parse reads.
 */
package cn.com.brivotia.netsign.pbc.bjcp;

import cn.com.brivotia.netsign.frame.util.ConfigUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BJCPKeyConfig {
    private String baseKey = "";
    /**
     * Kept when the basekey alg attribute is absent or empty.
     */
    private String baseKeyAlg = "RC4";
    private String masterKey = "";
    /**
     * This and masterKeySegment keep 24 and 3 when the masterkey element is missing, and parse
     * restores them when the attributes are not integers.
     */
    private int masterKeyLength = 24;
    /**
     * Stays empty when there is no masterkey element; with the element, an empty alg becomes 3DES.
     */
    private String masterKeyAlg = "";
    private int masterKeySegment = 3;
    private String workingKey = "";
    /**
     * Records the path given to parse; save writes to its own argument and leaves this unchanged.
     */
    private String configFile = "";
    public static BJCPKeyConfig parse(String file){
        FileInputStream in = null;
        BJCPKeyConfig kc = new BJCPKeyConfig();
        kc.configFile = file;        
        try{
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            try{
                // External entities are turned off while parsing; a parser that rejects these
                // features throws, the error is ignored and parsing goes on.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }catch(Exception e){}
            DocumentBuilder db = dbf.newDocumentBuilder();
            in = new FileInputStream(file);
            Document doc = db.parse(in);
            Element root = doc.getDocumentElement();
            Element ae = ConfigUtil.getElement(root, "basekey");
            // A missing basekey element or an empty value rejects the whole configuration.
            if(ae==null) return null;
                
            kc.baseKey = ae.getAttribute("value");
            if(kc.baseKey==null||"".equals(kc.baseKey)) return null;
            // DOM getAttribute yields an empty string for a missing attribute, so the empty check
            // is what keeps the RC4 default.
            if(ae.getAttribute("alg")!=null&&!"".equals(ae.getAttribute("alg"))) kc.baseKeyAlg = ae.getAttribute("alg");
            
            ae = ConfigUtil.getElement(root, "masterkey");
            if(ae!=null){
                kc.masterKey = ae.getAttribute("value");
                kc.masterKeyAlg = ae.getAttribute("alg");
                kc.masterKeyAlg = kc.masterKeyAlg==null||"".equals(kc.masterKeyAlg)?"3DES":kc.masterKeyAlg;
                
                try{
                    // A missing length reads as an empty string, which parseInt rejects, so a
                    // stack trace prints and 24 is used.
                    kc.masterKeyLength = Integer.parseInt(ae.getAttribute("length"));
                }catch(Exception e){
                    e.printStackTrace();
                    kc.masterKeyLength = 24;
                }
                
                try{
                    kc.masterKeySegment = Integer.parseInt(ae.getAttribute("segment"));
                }catch(Exception e){
                    e.printStackTrace();
                    kc.masterKeySegment = 3;
                }
            }
            ae = ConfigUtil.getElement(root, "workingkey");
            if(ae!=null){
                kc.workingKey = ae.getAttribute("value");
            }
            return kc;
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{if(in!=null)in.close();}catch(Exception e){}
        }
        return null;
    }
    
    /**
     * Returns true only when the whole text was written; getBytes() encodes it with the platform
     * default charset.
     */
    public boolean save(String file){
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(toXML().getBytes());
            out.flush();
        }catch(Exception e){
            ConsoleLogger.logException(e);
            return false;
        }finally{
            try {
                if(out!=null)out.close();
            } catch (IOException e) {}
        }
        return true;
    }

    public String getConfigFile() {
        return configFile;
    }
    
    public String getBaseKey() {
        return baseKey;
    }

    public String getMasterKey() {
        return masterKey;
    }

    public String getWorkingKey() {
        return workingKey;
    }

    public void setBaseKey(String baseKey) {
        this.baseKey = baseKey;
    }

    public void setMasterKey(String masterKey) {
        this.masterKey = masterKey;
    }

    public void setWorkingKey(String workingKey) {
        this.workingKey = workingKey;
    }

    public String getBaseKeyAlg() {
        return baseKeyAlg;
    }

    public int getMasterKeyLength() {
        return masterKeyLength;
    }

    public String getMasterKeyAlg() {
        return masterKeyAlg;
    }

    public void setBaseKeyAlg(String baseKeyAlg) {
        this.baseKeyAlg = baseKeyAlg;
    }

    public void setMasterKeyLength(int masterKeyLength) {
        this.masterKeyLength = masterKeyLength;
    }

    public void setMasterKeyAlg(String masterKeyAlg) {
        this.masterKeyAlg = masterKeyAlg;
    }

    public int getMasterKeySegment() {
        return masterKeySegment;
    }

    public void setMasterKeySegment(int masterKeySegment) {
        this.masterKeySegment = masterKeySegment;
    }
    
    /**
     * Builds a document with root BJCP and one element per key; with base key "k" and default
     * algorithm the first entry is <basekey value="k" alg="RC4"/>.
     */
    public String toXML(){
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"GBK\"?>\n")
            .append("<BJCP>\n")
            .append("\t<basekey value=\"").append(baseKey).append("\" alg=\"").append(baseKeyAlg).append("\"/>\n")
            .append("\t<masterkey value=\"").append(masterKey).append("\" length=\"").append(masterKeyLength).append("\" alg=\"").append(masterKeyAlg).append("\" segment=\"").append(masterKeySegment).append("\"/>\n")
            .append("\t<workingkey value=\"").append(workingKey).append("\"/>\n")
            .append("</BJCP>\n");
        return buf.toString();
    }
}
