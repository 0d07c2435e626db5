/*
 * Pairs a mode and an enabled flag with a StoreContent. It renders them as a store element
 * wrapping the StoreContent's own XML.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;

public class CommunicateConfig implements Serializable {


  private String mode;
  private StoreContent store;
  private boolean enabled;

  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public StoreContent getStore() {
    return store;
  }

  public void setStore(StoreContent store) {
    this.store = store;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getXMLDescription(){
    StringBuffer desc = new StringBuffer();
    // The mode and enabled attributes are built in pieces. Each piece leaves its quote open, and
    // the next append closes it.
    desc.append(new StringBuffer("<store mode=\"").
		append(mode).toString());
    desc.append(new StringBuffer("\" ").append("enabled").append("=\"").
		append(enabled).toString());
    desc.append("\">");
    desc.append("\n");
    // store must be non-null. It is relabeled before rendering, and the new labels stay on that
    // shared object after this method returns.
    store.setHead("store-content");
    store.setAttrType("type");
    desc.append(store.getXMLDescription());
    desc.append("\n");
    desc.append("</store>");
    return desc.toString();
  }
}
