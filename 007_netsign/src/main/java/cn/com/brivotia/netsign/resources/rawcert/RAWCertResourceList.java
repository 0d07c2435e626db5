package cn.com.brivotia.netsign.resources.rawcert;

import cn.com.brivotia.netsign.resources.ResourceList;

/**
 * A resource list of certificate entries.
 */
public interface RAWCertResourceList extends ResourceList {
	/**
	 * Typed access to the entry at that index, in list order.
	 */
	RAWCertResource getRAWCertResource(int index);
}
