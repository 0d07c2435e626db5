package cn.com.brivotia.netsign.resources;

/**
 * One entry of a ResourceList.
 */
public interface Resource {
	/**
	 * The entry as one line of the list's detail file.
	 */
	String describe();
}
