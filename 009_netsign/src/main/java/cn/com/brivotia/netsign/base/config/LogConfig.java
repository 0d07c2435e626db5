/*
 * Collects the local loggers and an optional remote logger and renders them as a logs element. The
 * element holds a local-log section and, when set, the remote logger's XML. AdminLogConfig edits
 * this output by inserting attributes after its leading <logs, so the output must keep starting
 * with that tag.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LogConfig implements Serializable {

  public static final String SYSTEM_LOG = "system";
  public static final String ACCESS_LOG = "access";
  public static final String DEBUG_LOG = "debug";
  public static final String FILE_ENTRY = "file";
  public static final String MAX_BACKUP_INDEX_ENTRY = "maxbackupindex";
  public static final String MAX_FILE_SIZE_ENTRY = "maxfilesize";

  /**
   * Must be set before rendering, and each element is cast to LocalLogConfig.
   */
  private List localLogs;
  private RemoteLogConfig remoteLog;

  public List getLocalLogs() {
    return localLogs;
  }

  public void setLocalLogs(List localLogs) {
    this.localLogs = localLogs;
  }

  public RemoteLogConfig getRemoteLog() {
    return remoteLog;
  }

  public void setRemoteLog(RemoteLogConfig remoteLog) {
    this.remoteLog = remoteLog;
  }

  /**
   * An empty local list still writes the local-log opening and closing tags. The remote part is
   * skipped when it is null.
   */
  public String getXMLDescription(){
    StringBuffer desc = new StringBuffer();
    desc.append("<logs>");
    desc.append("\n");

    desc.append("<local-log>");
    desc.append("\n");
    Iterator localLogIterator = getLocalLogs().iterator();
    while (localLogIterator.hasNext()) {
      desc.append(((LocalLogConfig) localLogIterator.next()).getXMLDescription());
      desc.append("\n");
    }
    desc.append("</local-log>");
    desc.append("\n");
    if (getRemoteLog() != null) {
      desc.append(getRemoteLog().getXMLDescription());
      desc.append("\n");
    }
    desc.append("</logs>");
    return desc.toString();
  }

  /**
   * Builds two loggers and a remote logger and prints the logs element. The HashMap entries may
   * print in any order.
   */
  public static void main(String args[]){
    LogConfig config = new LogConfig();

    List l = new ArrayList();
    LocalLogConfig localConfig = new LocalLogConfig("name", "className");
    Map map = new HashMap();
    map.put("file", "xxx.log");
    map.put("aaa", "bbb");
    map.put("ccc", "kkk");
    localConfig.setEntries(map);
    l.add(localConfig);
    localConfig = new LocalLogConfig("name1", "className1");
    map = new HashMap();
    map.put("file1", "xxx1.log");
    map.put("aaa1", "bbb1");
    map.put("ccc1", "kkk1");
    localConfig.setEntries(map);
    l.add(localConfig);
    config.setLocalLogs(l);

    RemoteLogConfig remoteConfig = new RemoteLogConfig();
    remoteConfig.setEnabled(true);
    remoteConfig.setIP("127.0.0.1");
    remoteConfig.setPort(2121);
    remoteConfig.setReconnectTime(30000);
    config.setRemoteLog(remoteConfig);

    System.out.println(config.getXMLDescription());
  }

}
