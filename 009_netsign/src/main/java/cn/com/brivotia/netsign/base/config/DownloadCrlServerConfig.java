/*
 * Describes one CRL download server by its name, a config file name and an auto-start flag. It
 * renders them as a download-crl-server element with a config-file child.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;

public class DownloadCrlServerConfig implements Serializable {

  private String name;
  private String configFile;
  private boolean autoStart;

  /**
   * The name is set only here; the class has no setter for it.
   */
  public DownloadCrlServerConfig(String name){
    this.name = name;
  }

  public String getName(){
    return name;
  }

  public String getConfigFile(){
    return configFile;
  }

  public void setConfigFile(String configFile){
    this.configFile = configFile;
  }

  public boolean isAutoStartup(){
    return autoStart;
  }

  /**
   * Writes the flag read by isAutoStartup, which is false until this is called.
   */
  public void setAuthStartup(boolean authStart){
    this.autoStart = authStart;
  }

  public String getXMLDescription(){
    StringBuffer desc = new StringBuffer();
    desc.append(new StringBuffer("<download-crl-server name=\"").
		append(getName()).append("\" ").
		append("auto-startup").
		append("=\"").append(isAutoStartup()).
		append("\">").toString());
    desc.append("\n");
    desc.append(new StringBuffer("<config-file name=\"").
		append(getConfigFile()).append("\"/>").toString());
    desc.append("\n");
    desc.append("</download-crl-server>");
    return desc.toString();
  }

  /**
   * Leaves auto-start unset, so it prints name="111" auto-startup="false" and a config-file
   * element with name="XXXX.XXX".
   */
  public static void main(String args[]){
    DownloadCrlServerConfig crlConfig = new DownloadCrlServerConfig("111");
    crlConfig.setConfigFile("XXXX.XXX");
    System.out.println(crlConfig.getXMLDescription());
  }

}
