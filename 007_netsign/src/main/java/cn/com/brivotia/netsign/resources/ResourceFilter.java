package cn.com.brivotia.netsign.resources;

import java.util.List;

/**
 * Finds entries of a list, or of the lists of a pool.
 */
public interface ResourceFilter {
	/**
	 * The pool form lets one filter search every list of the pool.
	 */
	List filtrateResource(ResourceList rl);

	List filtrateResource(ResourcePool rp);
}
