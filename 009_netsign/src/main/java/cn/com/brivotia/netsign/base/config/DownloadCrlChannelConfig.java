/*
 * Extends the basic channel settings with an external server's name, path, check interval, check
 * time and check file, plus a list of DownloadCrlServerConfig entries. getXMLDescription appends a
 * download-crl-servers element to the parent's still-open channel fragment. Like the parent, it
 * leaves the channel tag for the caller to close. The external-server element is written even when
 * its fields are unset.
 */
package cn.com.brivotia.netsign.base.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadCrlChannelConfig extends BasicChannelConfig {


  private String extName = null;
  private String extPath = null;
  private int interval = 0;
  private int checkTime = 0;
  private String checkFile = null;
  private List crlServers = null;

  /**
   * Starts with an empty server list, so rendering works before any server is added.
   */
  public DownloadCrlChannelConfig(int id){
    super(id);
    crlServers = new ArrayList();
  }

  public String getExternalServerName(){
    return this.extName;
  }

  public void setExternalServerName(String extName){
    this.extName = extName;
  }

  public String getExternalServerPath(){
    return extPath;
  }

  public void setExternalServerPath(String extPath){
    this.extPath = extPath;
  }

  public int getInterval(){
    return this.interval;
  }

  public void setInterval(int interval){
    this.interval = interval;
  }

  public int getCheckTime(){
    return checkTime;
  }

  public void setCheckTime(int checkTime){
    this.checkTime = checkTime;
  }

  public String getCheckFile(){
    return checkFile;
  }

  public void setCheckFile(String checkFile){
    this.checkFile = checkFile;
  }

  public List getCrlServers(){
    return crlServers;
  }

  /**
   * May be given null, which is why rendering checks for it.
   */
  public void setCrlServers(List _crlservers){
    crlServers = _crlservers;
  }

  public String getXMLDescription(){

    // Calls the parent first because the parent output opens the channel element, and this section
    // must follow the processors list inside it.
    StringBuffer desc = new StringBuffer(super.getXMLDescription());
    desc.append("<download-crl-servers>");
    desc.append("\n");
    desc.append(new StringBuffer("<external-server name=\"").
		append(getExternalServerName()).
		append("\">").toString());
    desc.append("\n");
    desc.append(new StringBuffer("<path value=\"").
		append(getExternalServerPath()).
		append("\"/>").toString());
    desc.append("\n");
    // interval goes to check-time-interval and checkTime goes to check-totle-time. For example, 60
    // and 3600 give value="60" and value="3600".
    desc.append(new StringBuffer("<check-time-interval value=\"").
		append(getInterval()).
		append("\"/>").toString());
    desc.append("\n");
    desc.append(new StringBuffer("<check-totle-time value=\"").
		append(getCheckTime()).
		append("\"/>").toString());
    desc.append("\n");
    desc.append(new StringBuffer("<check-file value=\"").
		append(getCheckFile()).
		append("\"/>").toString());
    desc.append("\n");

    desc.append("</external-server>");
    desc.append("\n");

    // Each element must be a DownloadCrlServerConfig, and each renders its own element on its own
    // line.
    if (getCrlServers() != null) {
      Iterator crlIterator = getCrlServers().iterator();
      while (crlIterator.hasNext()) {
        desc.append(((DownloadCrlServerConfig)crlIterator.next()).getXMLDescription());
        desc.append("\n");
      }
    }

    desc.append("</download-crl-servers>");
    return desc.toString();
  }

}
