/*
 * Describes one local logger by name, an optional class name and a map of named entries. It
 * renders them as a logger element with one entry child per map pair. LogConfig renders a list of
 * these inside its local-log element.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocalLogConfig implements Serializable {

  private String name;
  private String className;
  private Map entries;

  public LocalLogConfig(String name, String className) {
    this.name = name;
    this.className = className;
  }

  public String getName() {
    return name;
  }

  public String getClassName() {
    return className;
  }

  public Map getEntries() {
    return entries;
  }

  public void setEntries(Map entries) {
    this.entries = entries;
  }

  /**
   * entries must be non-null. They are written in the map's own iteration order, which for a
   * HashMap is not the insertion order.
   */
  public String getXMLDescription(){
    StringBuffer desc = new StringBuffer();
    // Leaves the name attribute's quote open, so the class attribute can follow when present. The
    // shared closing quote comes with the > append.
    desc.append(new StringBuffer("<logger name=\"").
		append(getName()).toString());
    // A null class name drops the attribute. For example, new LocalLogConfig("a", null) opens with
    // <logger name="a">.
    if(getClassName() != null){
      desc.append(new StringBuffer("\" ").append("class").append("=\"").
		  append(getClassName()).toString());
    }
    desc.append("\">");
    desc.append("\n");
    Iterator keys = getEntries().keySet().iterator();
    while(keys.hasNext()){
      String key = (String)keys.next();
      // Values are appended through their toString, so non-String map values are accepted.
      desc.append(new StringBuffer("<entry name=\"").
		  append(key).append("\" ").
		  append("value").append("=\"").
		  append(getEntries().get(key)).
		  append("\"/>").toString());
      desc.append("\n");
    }
    desc.append("</logger>");
    return desc.toString();
  }


  public static void main(String args[]){
    LocalLogConfig config = new LocalLogConfig("name", "className");
    Map map = new HashMap();
    map.put("file", "xxx.log");
    map.put("aaa", "bbb");
    map.put("ccc", "kkk");
    config.setEntries(map);
    System.out.println(config.getXMLDescription());
  }
}
