/*
 * Holds the crypto mode, an optional Device and a list of StoreContent objects, and renders them
 * as a crypto-config element. The element contains the device block followed by one block per
 * store.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class CryptoConfig implements Serializable {

  /**
   * setMode stores any string, and getXMLDescription writes it unchanged whether or not it equals
   * one of these values.
   */
  public final static String MODE_SOFT = "soft";
  public final static String MODE_HARD = "hard";

  private String mode;
  private List stores;
  private Device device;

  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public Device getDevice() {
    return device;
  }

  public void setDevice(Device device) {
    this.device = device;
  }

  public List getStores() {
    return stores;
  }

  public void setStores(List stores) {
    this.stores = stores;
  }

  /**
   * The device block is written only when a device is set. stores must be non-null and hold only
   * StoreContent objects.
   */
  public String getXMLDescription(){
    StringBuffer desc = new StringBuffer();
    desc.append(new StringBuffer("<crypto-config mode=\"").
		append(mode).append("\">").toString());
    desc.append("\n");
    if (getDevice() != null) {
      desc.append(device.getXMLDescription());
      desc.append("\n");
    }
    Iterator it = getStores().iterator();
    while (it.hasNext()) {
      StoreContent storeContent = (StoreContent) it.next();
      // Each store is relabeled as a store element with a type attribute before rendering, and
      // that change stays on the shared object.
      storeContent.setHead("store");
      storeContent.setAttrType("type");
      desc.append(storeContent.getXMLDescription());
      desc.append("\n");
    }

    desc.append("</crypto-config>");
    return desc.toString();
  }
}
