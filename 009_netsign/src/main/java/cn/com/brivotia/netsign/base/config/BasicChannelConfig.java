/*
 * Holds one channel's settings and renders them as an XML fragment: the id, name, IP, port,
 * timeout and a list of processor names. The fragment opens a channel element but leaves it open,
 * so callers and subclasses can append more children before closing it. Outside callers fix the id
 * at construction. Subclasses can instead start at id 0 and assign the id later through the
 * protected setter.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BasicChannelConfig implements Serializable {

  private int id;
  private String name;
  private String ip;
  private int port;
  private int timeout;
  /**
   * Holds processor names. getXMLDescription casts each element to String.
   */
  private List processors;

  /**
   * Gives id 0 for subclasses that call setId afterwards.
   */
  protected BasicChannelConfig(){

    this.id = 0;
  }

  protected void setId(int id) {
    this.id = id;
  }

  public BasicChannelConfig(int id){

    this.id = id;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getIP() {
    return ip;
  }

  public void setIP(String ip) {
    this.ip = ip;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public List getProcessors() {
    return processors;
  }

  public void setProcessors(List processors) {
    this.processors = processors;
  }

  /**
   * Writes ip, port and timeout as text elements and each processor as a name attribute.
   * processors must be non-null. The result ends after the processors element with the channel tag
   * still open.
   */
  public String getXMLDescription(){
    StringBuffer strbuffer = new StringBuffer();
    // An unset name or ip appears here as the text null.
    strbuffer.append(new StringBuffer("<channel id=\"").append(id).
		     append("\" ").append("name").append("=\"").
		     append(name).append("\">").toString());
    strbuffer.append("\n");
    strbuffer.append(new StringBuffer("<ip>").append(ip).
		     append("</").append("ip").append(">").toString());
    strbuffer.append("\n");
    strbuffer.append(new StringBuffer("<port>").append(port).
		     append("</").append("port").append(">").toString());
    strbuffer.append("\n");
    strbuffer.append(new StringBuffer("<timeout>").append(timeout).
		     append("</").append("timeout").append(">").toString());
    strbuffer.append("\n");
    strbuffer.append("<processors>");
    strbuffer.append("\n");

    Iterator itor = processors.iterator();
    while(itor.hasNext()){
      String processor = (String)itor.next();
      strbuffer.append(new StringBuffer("<processor name=\"").append(processor).
		       append("\"/>").toString());
      strbuffer.append("\n");
    }
    strbuffer.append("</processors>");
    strbuffer.append("\n");

    return strbuffer.toString();
  }


  public static void main(String args[]){
    BasicChannelConfig config = new BasicChannelConfig(12);
    config.setIP("192.168.0.30");
    config.setName("server1");
    config.setPort(4433);
    config.setTimeout(1222);
    ArrayList list = new ArrayList();
    list.add("attachedsign");
    list.add("detachedsign");
    list.add("attachedverify");
    config.setProcessors(list);
    System.out.println(config.getXMLDescription());

  }
}
