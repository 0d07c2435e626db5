package cn.com.brivotia.netsign.frame.config;

/**
 * A configuration object that can write itself back as XML (see ConfigUtil.save).
 */
public interface Config {
    /**
     * AdminConfig and DownloadCRLConfig return a whole file, XML declaration included.
     */
    String toXML();
}
