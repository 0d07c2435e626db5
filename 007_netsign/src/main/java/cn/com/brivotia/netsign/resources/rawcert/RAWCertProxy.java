package cn.com.brivotia.netsign.resources.rawcert;

import cn.com.brivotia.netsign.resources.ResourceDeleter;
import cn.com.brivotia.netsign.resources.ResourceFilter;
import cn.com.brivotia.netsign.resources.ResourceSetter;

import java.util.HashMap;
import java.util.Map;

/**
 * A query on certificate lists: the type names the operation, the conditions its arguments. ResourcePool answers the list
 * lookups (types 2001 by "name", 2002 by "path"); subclasses answer the rest.
 */
public abstract class RAWCertProxy implements ResourceFilter, ResourceSetter, ResourceDeleter {
	protected int type;
	/**
	 * One map per proxy; keys such as "name" and "path", values of any type, null included.
	 */
	protected Map query = new HashMap();

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * A second condition under the same key replaces the first.
	 */
	public void addCondition(String key, Object value) {
		query.put(key, value);
	}

	/**
	 * Gives null both for a missing key and for a key added with null.
	 */
	public Object getCondition(String key) {
		return query.get(key);
	}
}
