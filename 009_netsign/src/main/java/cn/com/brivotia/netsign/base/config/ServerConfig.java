/*
 * Holds the full settings for one channel, extending BasicChannelConfig with auto-start, root and
 * envelope certificates, timestamp, communication and key stores, default algorithm, client auth
 * and log settings. getXMLDescription starts from the superclass XML and asks each nested config
 * object for its own XML in a fixed order. It finishes with a closing channel tag. rootCerts and
 * defaultCryptoAlgorithm are used without null checks, so both must be set before rendering. The
 * other sections are written only when non-null.
 */
package cn.com.brivotia.netsign.base.config;

import java.util.Iterator;
import java.util.List;

public class ServerConfig extends BasicChannelConfig
{

    private boolean autoStart;

    // RootCertConfig内容
    private List rootCerts;

    /**
     * Holds Strings. Rendering casts each one and writes it as a value attribute of an
     * envelope-certificate element.
     */
    private List envelopeCerts;

    // AttachedContent内容
    private AttachedContent timeStamp;

    // ClientAuthConfig内容
    private ClientAuthConfig clientAuth;

    // DefaultCryptoAlgorithm内容
    private DefaultCryptoAlgorithm defaultCryptoAlgorithm;

    private CommunicateConfig communicateStore;

    private StoreConfig keyStore;

    private LogConfig logConfig;

    public ServerConfig(int id)
    {
        super(id);
    }

    public ServerConfig()
    {
    }

    public void setId(int id)
    {
        super.setId(id);
    }

    public boolean isAutoStartup()
    {
        return autoStart;
    }

    public void setAutoStartup(boolean autoStart)
    {
        this.autoStart = autoStart;
    }

    public List getRootCerts()
    {
        return rootCerts;
    }

    public void setRootCerts(List rootCerts)
    {
        this.rootCerts = rootCerts;
    }

    public AttachedContent getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(AttachedContent timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public CommunicateConfig getCommunicateStore()
    {
        return communicateStore;
    }

    public void setCommunicateStore(CommunicateConfig communicateStore)
    {
        this.communicateStore = communicateStore;
    }

    public StoreConfig getKeyStore()
    {
        return keyStore;
    }

    public void setKeyStore(StoreConfig keyStore)
    {
        this.keyStore = keyStore;
    }

    public ClientAuthConfig getClientAuth()
    {
        return clientAuth;
    }

    public void setClientAuth(ClientAuthConfig clientAuth)
    {
        this.clientAuth = clientAuth;
    }

    public LogConfig getLogConfig()
    {
        return logConfig;
    }

    public void setLogConfig(LogConfig logConfig)
    {
        this.logConfig = logConfig;
    }

    public DefaultCryptoAlgorithm getDefaultCryptoAlgorithm()
    {
        return defaultCryptoAlgorithm;
    }

    public void setDefaultCryptoAlgorithm(DefaultCryptoAlgorithm defaultCryptoAlgorithm)
    {
        this.defaultCryptoAlgorithm = defaultCryptoAlgorithm;
    }

    public List getEnvelopeCerts()
    {
        return envelopeCerts;
    }

    public void setEnvelopeCerts(List envelopeCerts)
    {
        this.envelopeCerts = envelopeCerts;
    }

    public String getXMLDescription()
    {
        StringBuffer strbuffer = new StringBuffer();

        // The order of these steps fixes the element order: superclass part, auto-startup,
        // root-certificate-list, then optional tsa, communicate-store, envelope list and
        // key-store, then the default algorithm, and optional client auth and log config.
        strbuffer.append(super.getXMLDescription());

        strbuffer.append("<auto-startup>");
        strbuffer.append(this.isAutoStartup());
        strbuffer.append("</auto-startup>");
        strbuffer.append("\n");

        strbuffer.append("<root-certificate-list>");
        strbuffer.append("\n");
        // An empty list still writes the open and close tags. Every element must be a
        // RootCertConfig.
        Iterator itroot = rootCerts.iterator();
        while (itroot.hasNext())
        {
            RootCertConfig rootcertconfig = (RootCertConfig) itroot.next();
            strbuffer.append(rootcertconfig.getXMLDescription());
            strbuffer.append("\n");
        }
        strbuffer.append("</root-certificate-list>");
        strbuffer.append("\n");

        if (timeStamp != null)
        {
            // Sets the element name tsa and the enabled-attribute name on the timestamp object
            // before rendering it.
            timeStamp.setHead("tsa");
            timeStamp.setAttrEnabled("enabled");
            strbuffer.append(timeStamp.getXMLDescription());
            strbuffer.append("\n");
        }

        if (communicateStore != null)
        {
            // Unlike the timestamp, the communication store and the key store are wrapped here in
            // outer tags around the nested object's own XML.
            strbuffer.append("<communicate-store>");
            strbuffer.append("\n");
            strbuffer.append(communicateStore.getXMLDescription());
            strbuffer.append("\n");
            strbuffer.append("</communicate-store>");
            strbuffer.append("\n");
        }

        if (this.getEnvelopeCerts() != null)
        {
            strbuffer.append("<envelope-certificate-list>");
            strbuffer.append("\n");
            Iterator it = this.getEnvelopeCerts().iterator();
            while (it.hasNext())
            {
                String certValue = (String) it.next();
                strbuffer.append(new StringBuffer().append("<envelope-certificate value=\"").append(
                        certValue).append("\"/>").toString());
                strbuffer.append("\n");
            }
            strbuffer.append("</envelope-certificate-list>");
            strbuffer.append("\n");
        }

        if (keyStore != null)
        {
            strbuffer.append("<key-store>");
            strbuffer.append("\n");
            strbuffer.append(keyStore.getXMLDescription());
            strbuffer.append("\n");
            strbuffer.append("</key-store>");
            strbuffer.append("\n");
        }

        // There is no null check here, so rendering throws NullPointerException if no default
        // algorithm was set.
        strbuffer.append(this.defaultCryptoAlgorithm.getXMLDescription());
        strbuffer.append("\n");

        if (clientAuth != null)
        {
            strbuffer.append(clientAuth.getXMLDescription());
            strbuffer.append("\n");
        }

        if (this.logConfig != null)
        {
            strbuffer.append(logConfig.getXMLDescription());
            strbuffer.append("\n");
        }

        // Closes the channel element. Nothing is appended after it.
        strbuffer.append("</channel>");

        return strbuffer.toString();
    }
}
