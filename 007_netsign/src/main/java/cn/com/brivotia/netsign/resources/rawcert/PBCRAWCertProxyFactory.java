/*
 * Builds the queries ResourcePool.getResourceList answers: each method sets the lookup type and
 * stores its one condition under the key the pool reads.
 */
package cn.com.brivotia.netsign.resources.rawcert;

import cn.com.brivotia.netsign.resources.ResourcePool;

/**
 * Ready-made list lookups for ResourcePool.getResourceList.
 */
public class PBCRAWCertProxyFactory {

	public static PBCRAWCertProxy getFindResourceListByName(String name) {
		PBCRAWCertProxy proxy = new PBCRAWCertProxy();
		proxy.setType(ResourcePool.FIND_LIST_BY_NAME);
		// A null name gives a query that the pool answers with null.
		proxy.addCondition("name", name);
		return proxy;
	}

	public static PBCRAWCertProxy getFindResourceListByPath(String path) {
		PBCRAWCertProxy proxy = new PBCRAWCertProxy();
		proxy.setType(ResourcePool.FIND_LIST_BY_PATH);
		proxy.addCondition("path", path);
		return proxy;
	}
}
