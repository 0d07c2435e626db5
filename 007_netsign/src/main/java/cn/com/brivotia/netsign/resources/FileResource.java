package cn.com.brivotia.netsign.resources;

/**
 * A resource kept in a file of its own.
 */
public interface FileResource extends Resource {
	/**
	 * Failure can come back as false or as a ResourceException.
	 */
	boolean save() throws ResourceException;
}
