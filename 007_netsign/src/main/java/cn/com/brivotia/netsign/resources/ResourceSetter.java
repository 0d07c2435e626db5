package cn.com.brivotia.netsign.resources;

/**
 * Adds or changes entries of a list, or of the lists of a pool.
 */
public interface ResourceSetter {
	/**
	 * Each form returns whether it succeeded; the pool form may change several lists.
	 */
	boolean set(ResourceList rl) throws ResourceException;

	boolean set(ResourcePool rp) throws ResourceException;
}
