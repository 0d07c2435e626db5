/*
 * Represents an XML element with an enabled attribute and one simple child element per map entry.
 * The element name and the attribute name default to head and attr. Code in the same package can
 * change them through the package-private setters before getXMLDescription runs. Children are
 * written in sorted key order.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AttachedContent implements Serializable {

  private boolean enabled;
  private Map content;
  /**
   * Used for both the opening and closing tag, so changing it renames the whole element.
   */
  String head = "head";
  String attrEnabled = "attr";

  void setHead(String head){
    this.head = head;
  }

  void setAttrEnabled(String attr){
    this.attrEnabled = attr;
  }

  public boolean isEnabled(){
    return enabled;
  }

  public void setEnabled(boolean enabled){
    this.enabled = enabled;
  }

  public Map getContent(){
    return content;
  }

  public void setContent(Map content){
    this.content = content;
  }

  /**
   * Requires content to be non-null, with String keys, since keys are both sorted and cast, and
   * String values.
   */
  public String getXMLDescription(){

    StringBuffer desc = new StringBuffer();

    desc.append(new StringBuffer("<").append(head).append(" ").
				append(attrEnabled).append("=\"").
				append(enabled).
			    append("\">").toString());
    desc.append("\n");

    List keyList = new ArrayList(content.keySet());
    // Sorting makes the output independent of the map's iteration order. With keys tsp-port and
    // tsp-ip, tsp-ip is written first.
    Collections.sort(keyList);
    Iterator keys = keyList.iterator();
    while(keys.hasNext()){
	String key = (String)keys.next();
	desc.append(new StringBuffer("<").append(key).append(">").toString());
	desc.append((String)content.get(key));
	desc.append(new StringBuffer("</").append(key).append(">").toString());
	desc.append("\n");
    }

    desc.append(new StringBuffer("</").append(head).append(">").toString());
    return desc.toString();
  }

  public static void main(String args[]){
    Map map = new HashMap();
    map.put("tsp-ip", "127.0.0.1");
    map.put("tsp-port", "30001");
    AttachedContent a = new AttachedContent();
    a.setContent(map);
    a.setEnabled(true);
    System.out.println(a.getXMLDescription());

  }

}
