/*
 * Holds the admin server's configuration and serializes it as one XML document. The configuration
 * is made up of channels keyed by integer id, crypto settings, an algorithm config file name, an
 * optional client-auth policy and log settings. getXMLDescription writes the parts in a fixed
 * order: channels 1 through 4, the crypto config, the algorithm-config element, client auth if
 * set, then the admin log. Each part renders its own fragment. Channel fragments come back with
 * their tag still open, so this class writes each closing channel tag itself.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;
import java.util.Map;

public class AdminConfig implements Serializable {

  /**
   * Maps Integer ids to BasicChannelConfig objects. It starts null, so setAllChannels must run
   * before getChannel or setChannel, or they throw NullPointerException.
   */
  private Map ChannelMap;
  private CryptoConfig cryptoConfig;
  private String algConfigFile = null;
  private ClientAuthConfig clientAuth;
  private AdminLogConfig adminLog;

  /**
   * Boxes the int id so the lookup matches the keys stored by setChannel. Returns null when no
   * channel has that id.
   */
  public BasicChannelConfig getChannel(int id){
    return (BasicChannelConfig)ChannelMap.get(new Integer(id));
  }

  public Map getAllChannels(){
    // Returns the field itself, so changes made through the returned map show up in this config.
    return ChannelMap;
  }

  public void setChannel(BasicChannelConfig channel){
    // Keys the channel by its own getId value, replacing any channel already stored under that id.
    ChannelMap.put(new Integer(channel.getId()), channel);
  }

  public void setAllChannels(Map channels){
    ChannelMap = channels;
  }

  public CryptoConfig getCryptoConfig(){
    return cryptoConfig;
  }

  public void setCryptoConfig(CryptoConfig cryptoConfig){
    this.cryptoConfig = cryptoConfig;
  }

  public String getAlgConfigFile() {
    return algConfigFile;
  }

  public void setAlgConfigFile(String algConfigFile) {
    this.algConfigFile = algConfigFile;
  }

  public ClientAuthConfig getClientAuth() {
    return clientAuth;
  }

  public void setClientAuth(ClientAuthConfig clientAuth) {
    this.clientAuth = clientAuth;
  }

  public AdminLogConfig getAdminLog() {
    return adminLog;
  }

  public void setAdminLog(AdminLogConfig adminLog) {
    this.adminLog = adminLog;
  }

  /**
   * Requires channels with ids 1, 2, 3 and 4, a crypto config and an admin log config. Client auth
   * is the only part skipped when null.
   */
  public String getXMLDescription(){
    StringBuffer desc = new StringBuffer();
    desc.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
    desc.append("\n");
    desc.append("<!DOCTYPE admin-server SYSTEM \"DTD/admin.dtd\">");
    desc.append("\n");
    desc.append("<admin-server>");
    desc.append("\n");
    // BasicChannelConfig output ends after its processors element without closing the channel
    // element, and subclasses append their own children there, so the closing tag is written here
    // after each channel.
    desc.append(((BasicChannelConfig)ChannelMap.get(new Integer(1))).getXMLDescription());
    desc.append("</channel>");
    desc.append("\n");
    desc.append(((BasicChannelConfig)ChannelMap.get(new Integer(2))).getXMLDescription());
    desc.append("</channel>");
    desc.append("\n");
    desc.append(((BasicChannelConfig)ChannelMap.get(new Integer(3))).getXMLDescription());
    desc.append("</channel>");
    desc.append("\n");
    desc.append(((BasicChannelConfig) ChannelMap.get(new Integer(4))).getXMLDescription());
    desc.append("</channel>");
    desc.append("\n");
    desc.append(getCryptoConfig().getXMLDescription());
    desc.append("\n");
    // An unset algConfigFile is written as file="null", because StringBuffer.append renders a null
    // String as the text null.
    desc.append(new StringBuffer("<algorithm-config file=\"").
		append(getAlgConfigFile()).append("\"/>").toString());
    desc.append("\n");
    if (getClientAuth() != null) {
      desc.append(getClientAuth().getXMLDescription());
      desc.append("\n");
    }
    desc.append(getAdminLog().getXMLDescription());
    desc.append("\n");
    desc.append("</admin-server>");
    return desc.toString();
  }

}
