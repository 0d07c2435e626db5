package cn.com.brivotia.netsign.resources;

/**
 * Removes entries of a list, or of the lists of a pool.
 */
public interface ResourceDeleter {
	/**
	 * Each form returns whether it succeeded; which entries go is decided by the implementation.
	 */
	boolean delete(ResourceList rl) throws ResourceException;

	boolean delete(ResourcePool rp) throws ResourceException;
}
