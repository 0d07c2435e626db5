/*
 * Describes one key store: a type string and a map of named settings, rendered as an XML element
 * with one child per map key. The element and attribute names default to head and attr. Only
 * same-package callers such as StoreConfig can change them before rendering.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StoreContent implements Serializable
{

    // 存储类型：jks表示java密钥库文件；
    // pfx表示PKCS#12密钥库文件；
    // token表示USBKey token。

    public static final String TYPE_JKS = "jks";

    public static final String TYPE_PFX = "pfx";

    public static final String TYPE_TOKEN = "token";

    private String type;

    // 内容: Map类型
    private Map content;

    /**
     * Package-private so that the owning config can set the tag name. Left unchanged, the main
     * example opens as <head attr="jks">.
     */
    String head = "head";

    String attrType = "attr";

    public StoreContent()
    {
    }

    void setHead(String head)
    {
        this.head = head;
    }

    void setAttrType(String attr)
    {
        this.attrType = attr;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Map getContent()
    {
        return content;
    }

    public void setContent(Map content)
    {
        this.content = content;
    }

    public String getXMLDescription()
    {

        StringBuffer desc = new StringBuffer();

        desc.append(new StringBuffer().append("<").append(head).append(" ").append(attrType).append(
                "=\"").append(this.type).append("\">").toString());
        desc.append("\n");

        // content must be set first. Keys are copied and sorted so the output order does not
        // depend on the map. Keys must be Strings and values are cast to String. For the main
        // example the order is alias, alias-password, store-file, store-password.
        List keyList = new ArrayList(content.keySet());
        Collections.sort(keyList);
        for (Iterator keys = keyList.iterator(); keys.hasNext();)
        {
            final String key = (String) keys.next();
            desc.append(new StringBuffer().append("<").append(key).append(">").toString());
            desc.append((String) content.get(key));
            // Each key is used both as the opening and the closing tag name around its value.
            desc.append(new StringBuffer().append("</").append(key).append(">").toString());
            desc.append("\n");
        }

        desc.append(new StringBuffer().append("</").append(head).append(">").toString());

        return desc.toString();
    }

    public static void main(String[] args) throws Exception
    {
        StoreContent content = new StoreContent();
        content.setType(StoreContent.TYPE_JKS);
        Map map = new HashMap();
        map.put("store-file", "xxx/xxx.jks");
        map.put("store-password", "1");
        map.put("alias", "alias1");
        map.put("alias-password", "1");
        content.setContent(map);
        System.out.println(content.getXMLDescription());
    }
}
