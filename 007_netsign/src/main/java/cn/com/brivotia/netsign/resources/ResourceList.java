package cn.com.brivotia.netsign.resources;

import java.util.List;
import java.util.Properties;

/**
 * A named list of resources loaded from a folder (resources.xml names each list, the class that holds it and its properties).
 */
public interface ResourceList extends List {
	String getName();

	void setName(String name);

	/**
	 * The folder the list was loaded from (property "path").
	 */
	String getPath();

	/**
	 * ResourceManager calls this once, after setName, with the properties resources.xml gives this
	 * list.
	 */
	void load(Properties ps) throws ResourceException;

	/**
	 * On failure ResourceManager logs it and keeps the list in the pool.
	 */
	void reload() throws ResourceException;

	List getResource(ResourceFilter rf);

	boolean setResource(ResourceSetter rs) throws ResourceException;

	boolean deleteResource(ResourceDeleter rd) throws ResourceException;

	/**
	 * Writes msg to the list's own log.
	 */
	void log(String msg);
}
