/*
 * Wraps a LogConfig and adds two settings, a global flag and a path, that appear as attributes on
 * the logs element. getXMLDescription renders the wrapped LogConfig first and then splices these
 * attributes into its opening tag, so a LogConfig must be set before rendering. main builds a
 * sample with two local loggers and a remote logger and prints the result.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminLogConfig implements Serializable {

  private LogConfig logConfig;
  private boolean global;
  private String path;

  public boolean isGlobal() {
    return global;
  }

  public void setGlobal(boolean global) {
    this.global = global;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public LogConfig getLogConfig() {
    return logConfig;
  }

  public void setLogConfig(LogConfig logConfig) {
    this.logConfig = logConfig;
  }

  public String getXMLDescription(){
    // Starts from LogConfig's output, which begins with the logs opening tag, as the text to edit.
    StringBuffer desc = new StringBuffer(getLogConfig().getXMLDescription());
    String str = "<logs";
    // Finds the first occurrence of <logs. In LogConfig output that is offset 0.
    int start = desc.indexOf(str);
    // Inserts right after the five characters of <logs and before its >. For example, global true
    // and path /data give <logs global="true" path="/data">, and an unset path is written as
    // path="null".
    desc.insert(start + str.length(),
		new StringBuffer(" ").
		append("global").append("=\"").
		append(isGlobal()).
		append("\" ").
		append("path").
		append("=\"").append(getPath()).append("\"").toString());
    return desc.toString();
  }

  /**
   * Leaves path unset, so the printed logs tag carries path="null".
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

    AdminLogConfig adminConfig = new AdminLogConfig();
    adminConfig.setLogConfig(config);
    adminConfig.setGlobal(true);

    System.out.println(adminConfig.getXMLDescription());
  }

}
