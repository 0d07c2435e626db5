package cn.com.brivotia.netsign.resources;

import cn.com.brivotia.netsign.resources.rawcert.RAWCertProxy;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Resource lists by name.
 */
public class ResourcePool extends HashMap {
	private static final long serialVersionUID = 1L;

	/** proxy type: the list whose name is the condition "name" */
	public static final int FIND_LIST_BY_NAME = 2001;
	/** proxy type: the list whose path is the condition "path" */
	public static final int FIND_LIST_BY_PATH = 2002;

	/**
	 * Only String arguments reach this overload; any other key type goes to HashMap.get(Object),
	 * which returns Object.
	 */
	public ResourceList get(String name) {
		return (ResourceList) super.get(name);
	}

	/**
	 * The list the proxy asks for (type 2001 by name, 2002 by path); null when none matches or for another type.
	 */
	public ResourceList getResourceList(RAWCertProxy proxy) {
		if (proxy == null)
			return null;
		switch (proxy.getType()) {
		case FIND_LIST_BY_NAME:
			Object name = proxy.getCondition("name");
			// The condition is turned into a string, so any object whose toString equals the list
			// name finds it.
			return name == null ? null : get(name.toString());
		case FIND_LIST_BY_PATH:
			Object path = proxy.getCondition("path");
			if (path == null)
				return null;
			// Path lookup scans every list; should two share a path, HashMap order decides which
			// is returned.
			for (Iterator it = values().iterator(); it.hasNext();) {
				ResourceList rl = (ResourceList) it.next();
				// equals is called on the condition, so a String path matches only a String, and a
				// list whose path is null never matches.
				if (path.equals(rl.getPath()))
					return rl;
			}
			return null;
		}
		return null;
	}
}
