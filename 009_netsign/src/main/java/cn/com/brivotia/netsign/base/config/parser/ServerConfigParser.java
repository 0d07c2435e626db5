/*
 * Reads the channel definitions of a server group from config/server.xml and turns them into one
 * ServerConfig per channel inside a NetSignServerGroupConfig. parse() drives the work: it loads a
 * DTD-validated document, then, for each channel element, builds the base config through
 * generateServerConfig and fills it with the results of the other generate* helpers, each of which
 * reads one sub-element. Some helpers read ConfigManager's admin configuration, so that
 * configuration has to be available before parse() runs. checkValidate and main run the same DTD
 * validation on a channel fragment instead of the file, and keep nothing but any exception.
 */
package cn.com.brivotia.netsign.base.config.parser;

import cn.com.brivotia.netsign.base.config.AttachedContent;
import cn.com.brivotia.netsign.base.config.ClientAuthConfig;
import cn.com.brivotia.netsign.base.config.CommunicateConfig;
import cn.com.brivotia.netsign.base.config.DefaultCryptoAlgorithm;
import cn.com.brivotia.netsign.base.config.LocalLogConfig;
import cn.com.brivotia.netsign.base.config.LogConfig;
import cn.com.brivotia.netsign.base.config.NetSignServerGroupConfig;
import cn.com.brivotia.netsign.base.config.RemoteLogConfig;
import cn.com.brivotia.netsign.base.config.RootCertConfig;
import cn.com.brivotia.netsign.base.config.ServerConfig;
import cn.com.brivotia.netsign.base.config.StoreConfig;
import cn.com.brivotia.netsign.base.config.StoreContent;
import cn.com.brivotia.netsign.base.config.factory.ChannelConfigFactory;
import cn.com.brivotia.netsign.base.config.factory.CreateChannelConfigException;
import cn.com.brivotia.netsign.manager.ConfigManager;
import cn.com.brivotia.netsign.manager.IdentifyException;
import cn.com.brivotia.netsign.manager.IdentifyManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ServerConfigParser {

  /**
   * Message for the lower bound that generateServerConfig applies after the channel id has parsed
   * as a number.
   */
  private static final String errormsg1="channel id can not < 10";
  private static final String systemsep = System.getProperty("file.separator");
  /**
   * Names the DTD as a relative file URL, so the validating builder looks for it under config/DTD
   * beneath the working directory. checkValidate and main put this DOCTYPE in front of the
   * fragments they build.
   */
  private static final String dtdpath = "<!DOCTYPE server-group SYSTEM  \"file:./config/DTD/server.dtd\">";
  /**
   * The declared encoding has to match the charset checkValidate uses to turn the assembled string
   * into bytes.
   */
  private static final String xmlheader = "<?xml version=\"1.0\" encoding=\"GB2312\"?>";//GB2312
  private static final String groupbegin = "<server-group>";
  private static final String groupend = "</server-group>";

  /**
   * Builds from the relative path config/server.xml with validation on, so a document that does
   * not match its DTD fails here. Both IOException and JDOMException come out as
   * ConfigParserException.
   */
  private static Document createDocument() throws ConfigParserException {
    SAXBuilder builder = new SAXBuilder(true);
    try {
      Document doc = builder.build(new File("config/server.xml"));
      return doc;
    } catch (IOException ioEx) {
      throw new ConfigParserException(ioEx);
    } catch (JDOMException jdomEx) {
      throw new ConfigParserException(jdomEx);
    }
  }

  /**
   * 检查服务通道的有效性
   * @param config ServerConfig
   */
  public static void checkValidate(ServerConfig config) throws ConfigParserException {
    // Wraps the channel's own XML description in a server-group root with the header and DOCTYPE,
    // so it can be checked against the same DTD as the file. The built Document is discarded; the
    // config is valid exactly when no ConfigParserException is thrown.
    SAXBuilder builder = new SAXBuilder(true);
    try {
      String xmlstr = xmlheader +
          dtdpath+groupbegin+config.getXMLDescription()+groupend;

      // The wrapped string declares GB2312, so it is encoded with GB2312 to match that declaration
      // whatever the platform default charset is.
      builder.build(new ByteArrayInputStream(xmlstr.getBytes("GB2312")));
    } catch (IOException ioEx) {
      throw new ConfigParserException(ioEx);
    } catch (JDOMException jdomEx) {
      throw new ConfigParserException(jdomEx);
    }
  }

  public static NetSignServerGroupConfig parse() throws ConfigParserException {
    NetSignServerGroupConfig groupconfig = new NetSignServerGroupConfig();
    // Keyed by the channel id as an Integer, so a later channel with an equal id replaces the
    // earlier entry.
    HashMap ServerConfigMap = new HashMap();
    Document doc = createDocument();
    Element root = doc.getRootElement();
    Iterator channelsitor = root.getChildren("channel").iterator();
    while (channelsitor.hasNext()) {
      ServerConfig config = null;
      Element channel = (Element) channelsitor.next();
      config = generateServerConfig(channel);
      // new Boolean(String) is true only for "true" in any letter case, so "yes", any other text
      // or a missing auto-startup child (null text) all give false.
      config.setAutoStartup(new Boolean(channel.getChildTextTrim(
          "auto-startup")));
      config.setClientAuth(generateClientAuthConfig(channel));
      config.setDefaultCryptoAlgorithm(generateDefaultCryptoAlgorithm(channel));
      config.setCommunicateStore(generateCommunicateStore(channel));
      config.setEnvelopeCerts(generateEnvelopeCerts(channel));
      config.setKeyStore(generateKeyStore(channel));
      config.setLogConfig(generateLogConfig(channel));
      config.setRootCerts(generateRootCerts(channel));
      config.setTimeStamp(generatetsp(channel));
      // The id is read back from the config that generateServerConfig built, so it is the number
      // parsed from the id attribute.
      ServerConfigMap.put(new Integer(config.getId()), config);
    }
    groupconfig.setAllServerConfigs(ServerConfigMap);
    return groupconfig;
  }

  /**
   * Returns null when the channel has no tsa element. Otherwise it stores the enabled flag and the
   * trimmed tsa-ip, tsa-port and tsa-cert texts under their element names, and an enabled value
   * JDOM cannot convert to boolean becomes a ConfigParserException.
   */
  private static AttachedContent generatetsp(Element channel) throws
      ConfigParserException {
    try {
      AttachedContent content = null;
      Element tspem = channel.getChild("tsa");
      if (tspem != null) {
        content = new AttachedContent();
        boolean enable = tspem.getAttribute("enabled").getBooleanValue();
        content.setEnabled(enable);
        HashMap map = new HashMap();
        map.put("tsa-ip", tspem.getChild("tsa-ip").getValue().trim());
        map.put("tsa-port", tspem.getChild("tsa-port").getValue().trim());
        map.put("tsa-cert", tspem.getChild("tsa-cert").getValue().trim());
        content.setContent(map);
      }
      return content;
    } catch (DataConversionException conex) {
      throw new ConfigParserException(conex);
    }
  }

  private static ServerConfig generateServerConfig(Element channel) throws
      ConfigParserException {
    // id and name are read as attributes, while ip, port and timeout are read as child element
    // text.
    String id = channel.getAttributeValue("id").trim();
    String channelname = channel.getAttributeValue("name").trim();
    Element ip = channel.getChild("ip");
    String ipvalue = ip.getValue().trim();
    Element port = channel.getChild("port");
    String portvalue = port.getValue().trim();
    int portint = 0;
    Element timeout = channel.getChild("timeout");
    String timeoutvalue = timeout.getValue().trim();
    int timeoutint = 0;
    int idint = 0;
    // All three numbers are parsed before the id is registered, so bad text in any of them stops
    // the method before IdentifyManager is touched. Whatever IdentifyException registerId raises
    // is wrapped.
    try {
      idint = Integer.parseInt(id);
      portint = Integer.parseInt(portvalue);
      timeoutint = Integer.parseInt(timeoutvalue);
      IdentifyManager.registerId(idint);

    } catch (NumberFormatException numformatex) {
      throw new ConfigParserException(numformatex);
    }
    catch (IdentifyException idex) {
     throw new ConfigParserException(idex);
   }
   // Example: id="15" passes and id="9" is rejected with errormsg1, even though it parsed and was
   // registered.
   if(idint <10)
     throw new ConfigParserException(errormsg1);
    ServerConfig basicconfig = null;
    try {
      // The factory chooses the concrete config from the numeric id; its result is cast to
      // ServerConfig and then given the common values.
      basicconfig = (ServerConfig) ChannelConfigFactory.
          createChannelConfig(idint);
    } catch (CreateChannelConfigException createEx) {
      throw new ConfigParserException(createEx);
    }

    basicconfig.setName(channelname);
    basicconfig.setIP(ipvalue);
    basicconfig.setPort(portint);
    basicconfig.setTimeout(timeoutint);
    // Processor names keep document order and are trimmed; a channel whose processors element has
    // no processor children gets an empty list.
    Iterator processors = channel.getChild("processors").
        getChildren("processor").iterator();
    ArrayList processorslist = new ArrayList();
    while (processors.hasNext()) {
      Element processor = null;
      processor = (Element) processors.next();
      processorslist.add(processor.getAttributeValue("name").trim());
    }
    basicconfig.setProcessors(processorslist);
    return basicconfig;
  }

  /**
   * Returns one RootCertConfig per root-certificate element, in document order. Each one carries
   * its trimmed trust-store texts and, when present, OCSP and CRL settings as AttachedContent
   * maps.
   */
  private static List generateRootCerts(Element channel) throws
      ConfigParserException {
    try {
      ArrayList rootcerts = new ArrayList();
      Iterator itor = channel.getChild("root-certificate-list").getChildren(
          "root-certificate").iterator();
      while (itor.hasNext()) {
        RootCertConfig config = new RootCertConfig();
        Element rootcertificateelem = (Element) itor.next();
        String name = rootcertificateelem.getAttributeValue("name").trim();
        Iterator itor1 = rootcertificateelem.getChild("trust-store-list").
            getChildren("trust-store").iterator();
        ArrayList truststorelist = new ArrayList();
        while (itor1.hasNext()) {
          Element truststoreem = (Element) itor1.next();
          truststorelist.add(truststoreem.getValue().trim());
        }
        config.setTrustStores(truststorelist);
        config.setName(name);

        /**
         * Oscp Config
         */
        Element ocspconfigem = rootcertificateelem.getChild("ocsp-config");
        // This map goes only to the OCSP content. The CRL branch gives its content a fresh map, so
        // the two settings never share entries.
        HashMap map = new HashMap();
        if (ocspconfigem != null) {
          boolean enable = ocspconfigem.getAttribute("enabled").
              getBooleanValue();
          AttachedContent content = new AttachedContent();
          content.setEnabled(enable);
          // Unlike the tsa and trust-store values, the OCSP texts are stored untrimmed.
          map.put("ocsp-ip", ocspconfigem.getChild("ocsp-ip").getValue());
          map.put("ocsp-port", ocspconfigem.getChild("ocsp-port").getValue());
          map.put("ocsp-cert", ocspconfigem.getChild("ocsp-cert").getValue());
          content.setContent(map);
          config.setOcsp(content);
        }
        /**
         * crl Config
         */
        Element crlconfigem = rootcertificateelem.getChild("crl-config");
        if (crlconfigem != null) {
          AttachedContent content = new AttachedContent();
          boolean enable = crlconfigem.getAttribute("enabled").getBooleanValue();
          content.setEnabled(enable);
          map = new HashMap();
          map.put("crl-dir", crlconfigem.getChild("crl-dir").getValue());
          // Accepted in any letter case but stored as written, so "TRUE" stays "TRUE" in the map.
          // Any other text, including an empty one, rejects the whole configuration.
          String strdbflag = crlconfigem.getChild("crl-dp-flag").getValue();
          if (!strdbflag.equalsIgnoreCase("true") &&
              !strdbflag.equalsIgnoreCase("false")) {
            throw new ConfigParserException("crl-dp-flag must be true/false");
          }
          map.put("crl-dp-flag", strdbflag);
          map.put("crl-download-interval",
                  crlconfigem.getChild("crl-download-interval").getValue());
          content.setContent(map);
          config.setCrl(content);
        }
        rootcerts.add(config);
      }
      return rootcerts;
    } catch (DataConversionException conex) {
      throw new ConfigParserException(conex);
    }
  }

  /**
   * Returns null when the channel has no communicate-store. Otherwise it reads that element's
   * single store child and insists on mode "soft" (compared case-sensitively after trimming).
   */
  private static CommunicateConfig generateCommunicateStore(Element channel) throws
      ConfigParserException {
    if (channel.getChild("communicate-store") == null) {
      return null;
    }
    Element store = channel.getChild("communicate-store").getChild("store");

    CommunicateConfig config = new CommunicateConfig();
    config.setMode(store.getAttributeValue("mode").trim());

    /**
     * 目前, 通信证书部分的证书容器类型必须为“soft”
     */
    if (!config.getMode().equals("soft")) {
      throw new ConfigParserException(
          "the mode of communicate-store must be the value of \"soft\"");
    }

    try {
      config.setEnabled(store.getAttribute("enabled").getBooleanValue());
    }
    catch (DataConversionException ex) {
      throw new ConfigParserException(ex);
    }

    // Only the first store-content child is read. store-file is required, and store-password is
    // stored as null when its element is missing.
    StoreContent content = new StoreContent();
    Element elContent = store.getChild("store-content");

    content.setType(elContent.getAttributeValue("type"));
    Map map = new HashMap();
    String storeFile = elContent.getChildTextTrim("store-file");
    if (storeFile == null) {
      throw new ConfigParserException(
          "store-file do not exist in communicate-store");
    }
    map.put("store-file", storeFile);
    map.put("store-password", elContent.getChildTextTrim("store-password"));
    // The type comparison is case-sensitive, so only the exact value "jks" needs an alias. For any
    // other type, alias elements are ignored.
    if (content.getType().equals("jks")) {
      String alias = elContent.getChildTextTrim("alias");
      if (alias == null) {
        throw new ConfigParserException("alias do not exist in communicate-store");
      }
      map.put("alias", alias);
      map.put("alias-password", elContent.getChildTextTrim("alias-password"));
    }
    content.setContent(map);
    config.setStore(content);

    return config;
  }

  /**
   * Returns null when the list element is absent. Otherwise it takes the trimmed value attribute
   * of every child, whatever the child's element name.
   */
  private static List generateEnvelopeCerts(Element channel) {
    if (channel.getChild("envelope-certificate-list") == null) {
      return null;
    }
    Iterator it = channel.getChild("envelope-certificate-list").getChildren().iterator();
    List list = new ArrayList();
    while (it.hasNext()) {
      list.add( ( (Element) it.next()).getAttributeValue("value").trim());
    }
    return list;
  }

  /**
   * Returns null when the channel has no key-store. The store's mode must equal, exactly, the
   * crypto mode from ConfigManager's admin configuration.
   */
  private static StoreConfig generateKeyStore(Element channel) throws
      ConfigParserException {
    if (channel.getChild("key-store") == null) {
      return null;
    }
    Element store = channel.getChild("key-store").getChild("store");
    StoreConfig config = new StoreConfig();
    String mode = store.getAttributeValue("mode").trim();
    if (!mode.equals(ConfigManager.getAdminConfig().getCryptoConfig().getMode()))
      throw new ConfigParserException(
          "the mode of key-store is not matching with admin.xml");
    config.setMode(mode);
    try {
      config.setEnabled(store.getAttribute("enabled").getBooleanValue());
    }
    catch (DataConversionException ex) {
      throw new ConfigParserException(ex);
    }

    // Every store-content child becomes one StoreContent. Its map holds each child element's name
    // and trimmed text, so a repeated element name keeps only the last value.
    Iterator it = store.getChildren("store-content").iterator();
    ArrayList list = new ArrayList();
    while (it.hasNext()) {
      StoreContent content = new StoreContent();
      Element etmp1 = (Element) it.next();
      content.setType(etmp1.getAttributeValue("type"));
      HashMap contentmap = new HashMap();
      Iterator itera2 = etmp1.getChildren().iterator();
      while (itera2.hasNext()) {
        Element storeentry = null;
        storeentry = (Element) itera2.next();
        contentmap.put(storeentry.getName(), storeentry.getValue().trim());
      }
      content.setContent(contentmap);
      list.add(content);
    }
    config.setStores(list);
    return config;
  }

  /**
   * The default-crypto-algorithm element and its three children are read without null checks. The
   * map keys are the child element names, and the values are their trimmed texts.
   */
  private static DefaultCryptoAlgorithm generateDefaultCryptoAlgorithm(Element
      channel) throws ConfigParserException {
    DefaultCryptoAlgorithm defaultcam = new DefaultCryptoAlgorithm();
    Element DefaultCryptoAlgorithmem = channel.getChild(
        "default-crypto-algorithm");
    HashMap map = new HashMap();
    map.put("asymmetrical-algorithm",
            DefaultCryptoAlgorithmem.getChild("asymmetrical-algorithm").getValue().
            trim());
    map.put("symmetrical-algorithm",
            DefaultCryptoAlgorithmem.getChild("symmetrical-algorithm").getValue().
            trim());
    map.put("digest-algorithm",
            DefaultCryptoAlgorithmem.getChild("digest-algorithm").getValue().
            trim());
    defaultcam.setCryptoAlgorithm(map);
    return defaultcam;
  }

  /**
   * Returns null when client-auth-policy is absent. Otherwise it returns the enabled flag plus the
   * trimmed value attribute of each client child, in document order.
   */
  private static ClientAuthConfig generateClientAuthConfig(Element channel) throws
      ConfigParserException {
    try {
      ClientAuthConfig clfig = new ClientAuthConfig();
      Element ClientAuthConfigem = channel.getChild("client-auth-policy");
      if (ClientAuthConfigem == null) {
        return null;
      }

      clfig.setEnabled(ClientAuthConfigem.getAttribute("enabled").getBooleanValue());
      ArrayList list = new ArrayList();
      Iterator iter = ClientAuthConfigem.getChildren("client").iterator();
      while (iter.hasNext()) {
        Element emtmp = (Element) iter.next();
        list.add(emtmp.getAttributeValue("value").trim());
      }
      clfig.setValue(list);
      return clfig;
    } catch (DataConversionException daconex) {
      throw new ConfigParserException(daconex);
    }
  }

  /**
   * A channel may leave out logs only when the admin log configuration is global; the channel then
   * gets a null LogConfig. Without global logging, a missing logs element rejects the
   * configuration.
   */
  private static LogConfig generateLogConfig(Element channel) throws
      ConfigParserException {
    LogConfig logconfig = new LogConfig();
    Element logs = channel.getChild("logs");
    if(logs==null) {
      if(!ConfigManager.getAdminConfig().getAdminLog().isGlobal()){
        throw new ConfigParserException("element logs can not be null");
      }
      else{
        return null;
      }
    }
    // When logs is present, local-log is read without a null check, while remote-log is optional
    // and becomes null when absent.
    Element locallogem = logs.getChild("local-log");
    Element remotelogem = logs.getChild("remote-log");
    logconfig.setLocalLogs(generateLocalLogList(locallogem));
    logconfig.setRemoteLog(generateRemoteLogConfig(remotelogem));
    return logconfig;
  }

  /**
   * Builds one LocalLogConfig per logger, from its trimmed name and an optional class that is
   * trimmed only when present. Its entry children go into a name-to-value map, where a repeated
   * name keeps the last value.
   */
  private static List generateLocalLogList(Element localLogItem) {
    Iterator loggers = localLogItem.getChildren("logger").iterator();
    List localLogConfigs = new ArrayList();
    while (loggers.hasNext()) {
      Element logger = (Element)loggers.next();
      String className =  logger.getAttributeValue("class");
      if (className != null) {
        className = className.trim();
      }
      LocalLogConfig localLogConfig = new LocalLogConfig(logger.getAttributeValue("name").trim(), className);
      Iterator entries = logger.getChildren("entry").iterator();
      Map map = new HashMap();
      while (entries.hasNext()) {
        Element entry = (Element)entries.next();
        map.put(entry.getAttributeValue("name").trim(), entry.getAttributeValue("value").trim());
      }
      localLogConfig.setEntries(map);
      localLogConfigs.add(localLogConfig);
    }
    return localLogConfigs;
  }

  /**
   * Returns null when remote-log is absent. enabled follows new Boolean rules, so only "true" in
   * any case turns it on. Port and reconnect time must parse as integers or a
   * ConfigParserException is thrown.
   */
  private static RemoteLogConfig generateRemoteLogConfig(Element remoteLogItem) throws ConfigParserException {
    if (remoteLogItem == null) {
      return null;
    }
    try {
      RemoteLogConfig remoteLogConfig = new RemoteLogConfig();
      remoteLogConfig.setEnabled(new Boolean(remoteLogItem.getAttributeValue("enabled").trim()));
      // getChildTextTrim already trims, and it returns null when log-server-ip is missing, so the
      // IP can be null.
      remoteLogConfig.setIP(remoteLogItem.getChildTextTrim("log-server-ip"));
      remoteLogConfig.setPort(new Integer(remoteLogItem.getChildTextTrim("log-server-port").trim()));
      remoteLogConfig.setReconnectTime(new Integer(remoteLogItem.getChildTextTrim("reconnect-time").trim()));
      return remoteLogConfig;
    }
    catch (NumberFormatException numEx) {
      throw new ConfigParserException(numEx);
    }
  }

/**
 * Validates one literal single-channel fragment against the DTD, built the same way as in
 * checkValidate. Success produces no output; only a failure surfaces, as a ConfigParserException.
 */
public static void main(String[] args) throws ConfigParserException {
    SAXBuilder builder = new SAXBuilder(true);
    try {
      String xmlstr = xmlheader +
          dtdpath + groupbegin + "<channel id=\"15\" name=\"server2\"><ip>" + "192.168.0.124" +
          "</ip><port>" +
          "10000" + "</port><timeout>" + "6000" +
          "</timeout><processors><processor name=\"AttachedSignProcessor\"/><processor name=\"DetachedSignProcessor\"/><processor name=\"RAWSignProcessor\"/><processor name=\"AttachedVerifyProcessor\"/><processor name=\"DetachedVerifyProcessor\"/><processor name=\"RAWVerifyProcessor\"/><processor name=\"MakeEnvelopedMSGProcessor\"/><processor name=\"MakeMSEnvelopedMSGProcessor\"/><processor name=\"DecryptoEnvelopedMSGProcessor\"/><processor name=\"DecryptoMSEnvelopedMSGProcessor\"/></processors><auto-startup>false</auto-startup><root-certificate-list><root-certificate name=\"cert2\"><trust-store-list><trust-store>ca.cer</trust-store><trust-store>cadb2.cer</trust-store><trust-store>orac8i.cer</trust-store></trust-store-list><ocsp-config enabled=\"false\"><ocsp-cert>null</ocsp-cert><ocsp-ip>null</ocsp-ip><ocsp-port>null</ocsp-port></ocsp-config><crl-config enabled=\"false\"><crl-dir>null</crl-dir><crl-download-interval>null</crl-download-interval><crl-dp-flag>null</crl-dp-flag></crl-config></root-certificate></root-certificate-list><key-store><store mode=\"soft\" enabled=\"true\"><store-content type=\"pfx\"><store-file>good.pfx</store-file><store-password>1</store-password></store-content></store></key-store><default-crypto-algorithm><asymmetrical-algorithm>rsa</asymmetrical-algorithm><digest-algorithm>SHA1</digest-algorithm><symmetrical-algorithm>3DES</symmetrical-algorithm></default-crypto-algorithm><client-auth-policy type=\"null\" enabled=\"true\"><client value=\"192.168.0.122\"/></client-auth-policy></channel>"+groupend;

      // The parsed Document is not kept; building it serves only to run the DTD validation.
      builder.build(new ByteArrayInputStream(xmlstr.getBytes()));
    } catch (IOException ioEx) {
      throw new ConfigParserException(ioEx);
    } catch (JDOMException jdomEx) {
      throw new ConfigParserException(jdomEx);
    }
  }

}
