/*
 * Keeps a static map from id to TrustStore.
 */
package cn.com.brivotia.netsign.manager;

import cn.com.brivotia.netsign.base.config.RootCertConfig;
import cn.com.brivotia.netsign.base.util.TrustStore;

import java.util.HashMap;
import java.util.Map;

public class TrustStoreManager {
	
	public static void register(RootCertConfig rootCertConfig){
		
	}
	
	public static TrustStore getTrustStore(String id){
		// The cast is needed because the map is raw; an id with no entry yields null.
		return (TrustStore) trustStores.get(id);
	}
	
	private static Map trustStores = new HashMap();
}
