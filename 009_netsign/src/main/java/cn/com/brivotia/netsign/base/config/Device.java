/*
 * Holds three device settings: library name, token name and password. It renders them as a device
 * element with one child each. Unlike the other config classes here, it does not implement
 * Serializable.
 */
package cn.com.brivotia.netsign.base.config;

public class Device {

  private String libName;
  private String tokenName;
  private String password;

  public void setLibName(String libName){
    this.libName = libName;
  }

  public void setTokenName(String tokenName){
    this.tokenName = tokenName;
  }

  public void setPassword(String password){
    this.password = password;
  }

  public String getLibName(){
    return libName;
  }

  public String getTokenName(){
    return tokenName;
  }

  public String getPassword(){
    return password;
  }

  /**
   * Values are written exactly as stored. Any unset field, the password included, appears as the
   * text null.
   */
  public String getXMLDescription(){
    StringBuffer desc = new StringBuffer();
    desc.append("<device>");
    desc.append("\n");
    desc.append("<lib-name>");
    desc.append(getLibName());
    desc.append("</lib-name>");
    desc.append("\n");
    desc.append("<token-name>");
    desc.append(getTokenName());
    desc.append("</token-name>");
    desc.append("\n");
    desc.append("<password>");
    desc.append(getPassword());
    desc.append("</password>");
    desc.append("\n");
    desc.append("</device>");
    return desc.toString();
  }

  /**
   * Prints a device element built from the sample values.
   */
  public static void main(String[] args) {
    Device device = new Device();
    device.setLibName("xxxx.so");
    device.setTokenName("VVVVVV");
    device.setPassword("1");
    System.out.println(device.getXMLDescription());
  }
}
