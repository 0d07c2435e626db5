/*
 * JMX view of a signature cache: size attribute plus clearCache operation.
 */
package cn.com.brivotia.netsign.jmx.mbeans;

public interface SignatureCacheMBean {
    int getCacheSize();// total cache
    void clearCache();
}
