/*
 * Stores a client-auth policy made of an enabled flag and a list of values. It renders them as a
 * client-auth-policy element with one client child per value, in list order.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClientAuthConfig implements Serializable {

  private boolean enabled;
  private List value;

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public List getValue() {
    return value;
  }

  public void setValue(List value) {
    this.value = value;
  }

  /**
   * Requires value to be non-null. Each element is written through its toString, so the list may
   * hold non-String objects. An empty list yields only the opening and closing tags.
   */
  public String getXMLDescription(){
    StringBuffer desc = new StringBuffer();
    desc.append(new StringBuffer("<client-auth-policy enabled=\"").
		append(isEnabled()).append("\">").toString());
    desc.append("\n");
    Iterator valueIterator = getValue().iterator();
    while (valueIterator.hasNext()) {
      desc.append(new StringBuffer("<client value=\"").
		  append(valueIterator.next()).append("\"/>").toString());
      desc.append("\n");
    }
    desc.append("</client-auth-policy>");
    return desc.toString();
  }

  /**
   * Prints enabled="true" with two client elements, for 23423 and 4253454.
   */
  public static void main(String args[]){
    ClientAuthConfig config = new ClientAuthConfig();
    config.setEnabled(true);
    List l = new ArrayList();
    l.add("23423");
    l.add("4253454");
    config.setValue(l);
    System.out.println(config.getXMLDescription());
  }

}
