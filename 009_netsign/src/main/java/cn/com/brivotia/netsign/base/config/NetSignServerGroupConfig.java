/*
 * Holds a group of ServerConfig objects keyed by their integer id and renders the whole group as
 * one XML document. The map comes in through setAllServerConfigs and must be set before the
 * single-item methods or getXMLDescription are used, because none of them create it.
 * getXMLDescription wraps each entry's own XML inside a server-group root element.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class NetSignServerGroupConfig implements Serializable
{
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"GB2312\"?>";

    private static final String DTD_STR = "<!DOCTYPE server-group SYSTEM \"DTD/server.dtd\">";

    private static final String ROOT_START_STR = "<server-group>";

    private static final String ROOT_END_STR = "</server-group>";

    // 通道配置列表
    private Map channels;

    public NetSignServerGroupConfig()
    {
    }

    public void setAllServerConfigs(Map channels)
    {
        this.channels = channels;
    }

    public Map getAllServerConfigs()
    {
        return channels;
    }

    public void setServerConfig(ServerConfig config)
    {
        // The key is the config's id boxed as an Integer, so a second config with the same id
        // replaces the first. Lookups and removal box the int the same way.
        channels.put(new Integer(config.getId()), config);
    }

    public ServerConfig getServerConfig(int id)
    {
        return (ServerConfig) channels.get(new Integer(id));
    }

    public ServerConfig removeServerConfig(int id)
    {
        return (ServerConfig) channels.remove(new Integer(id));
    }

    public String getXMLDescription()
    {
        StringBuffer strbuffer = new StringBuffer();

        // The header names GB2312, so whoever turns the returned string into bytes should use that
        // encoding to match it.
        strbuffer.append(XML_HEADER);
        strbuffer.append("\n");
        strbuffer.append(DTD_STR);
        strbuffer.append("\n");

        strbuffer.append(ROOT_START_STR);
        strbuffer.append("\n");

        // Entries come out in the iteration order of the supplied Map. Each value must be a
        // ServerConfig or the cast fails.
        Iterator valueitor = channels.values().iterator();
        while (valueitor.hasNext())
        {
            ServerConfig config = (ServerConfig) valueitor.next();
            strbuffer.append(config.getXMLDescription());
            strbuffer.append("\n");
        }

        strbuffer.append(ROOT_END_STR);

        return strbuffer.toString();
    }
}
