/*
 * Exposes the manager-level signature cache over JMX, forwarding size queries and clears to its
 * static methods.
 */
package cn.com.brivotia.netsign.jmx.mbeans;

public class SignatureCache implements SignatureCacheMBean {

	public SignatureCache(){

	}

	public int getCacheSize() {
		return cn.com.brivotia.netsign.manager.SignatureCache.getCacheSize();
	}

	public void clearCache() {
		cn.com.brivotia.netsign.manager.SignatureCache.clearCache();
		
	}
	



}
