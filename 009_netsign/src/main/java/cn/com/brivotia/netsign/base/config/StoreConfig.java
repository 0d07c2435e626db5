/*
 * Groups a work mode, an enabled flag and a list of StoreContent entries, and renders them as a
 * store XML element with one child per entry. main builds one jks entry and prints the result.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StoreConfig implements Serializable
{
    // 工作模式
    private String mode;

    // StoreContent内容: List类型
    private List stores;

    private boolean enabled;

    public StoreConfig()
    {
    }

    public String getMode()
    {
        return mode;
    }

    public void setMode(String mode)
    {
        this.mode = mode;
    }

    public List getStores()
    {
        return stores;
    }

    public void setStores(List stores)
    {
        this.stores = stores;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getXMLDescription()
    {
        StringBuffer desc = new StringBuffer();

        // The open tag is built in two parts and closed on the following line. With the main
        // example it reads <store mode="soft" enabled="true">.
        desc.append(new StringBuffer().append("<store mode=\"").append(this.mode).toString());
        desc.append(new StringBuffer().append("\" enabled=\"").append(this.enabled).toString());
        desc.append("\">");
        desc.append("\n");
        // stores must be non-null. An empty list gives just the open and close tags, and every
        // element must be a StoreContent.
        Iterator storeIterator = stores.iterator();
        while (storeIterator.hasNext())
        {
            StoreContent storeContent = (StoreContent) storeIterator.next();
            // Renames each entry's element to store-content and its attribute to type before
            // rendering. The example entry therefore opens as <store-content type="jks">.
            storeContent.setHead("store-content");
            storeContent.setAttrType("type");
            desc.append(storeContent.getXMLDescription());
            desc.append("\n");
        }
        desc.append("</store>");

        return desc.toString();
    }

    public static void main(String[] args)
    {
        StoreContent content = new StoreContent();
        content.setType(StoreContent.TYPE_JKS);
        Map map = new HashMap();
        map.put("store-file", "xxx/xxx.jks");
        map.put("store-password", "1");
        map.put("alias", "alias1");
        map.put("alias-password", "1");
        content.setContent(map);

        List list = new ArrayList();
        list.add(content);

        StoreConfig config = new StoreConfig();
        config.setMode("soft");
        config.setEnabled(true);
        config.setStores(list);
        System.out.println(config.getXMLDescription());
    }
}
