/*
 * Keeps the settings for sending logs to a remote server (enabled flag, host, port and reconnect
 * wait) and renders them as a remote-log XML element. main builds a sample and prints it.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;

public class RemoteLogConfig implements Serializable
{
    // 状态- 打开/关闭
    private boolean enabled;

    // IP地址
    private String ip;

    // 端口
    private int port;

    // 重新连接的等待时间
    private int reconnectTime;

    public RemoteLogConfig()
    {
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getIP()
    {
        return this.ip;
    }

    public void setIP(String ip)
    {
        this.ip = ip;
    }

    public int getPort()
    {
        return this.port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public int getReconnectTime()
    {
        return this.reconnectTime;
    }

    public void setReconnectTime(int reconnectTime)
    {
        this.reconnectTime = reconnectTime;
    }

    public String getXMLDescription()
    {
        StringBuffer desc = new StringBuffer();

        // The enabled flag becomes an attribute, while the other three values become child
        // elements. A null IP prints as the text null.
        desc.append(new StringBuffer().append("<remote-log enabled=\"").append(this.isEnabled()).append("\">").toString());
        desc.append("\n");
        desc.append("<log-server-ip>");
        desc.append(this.getIP());
        desc.append("</log-server-ip>");
        desc.append("\n");
        desc.append("<log-server-port>");
        desc.append(this.getPort());
        desc.append("</log-server-port>");
        desc.append("\n");
        desc.append("<reconnect-time>");
        desc.append(this.getReconnectTime());
        desc.append("</reconnect-time>");
        desc.append("\n");
        desc.append("</remote-log>");

        return desc.toString();
    }

    public static void main(String[] args)
    {
        RemoteLogConfig config = new RemoteLogConfig();
        config.setEnabled(true);
        config.setIP("127.0.0.1");
        config.setPort(2121);
        config.setReconnectTime(30000);

        System.out.println(config.getXMLDescription());
    }
}
