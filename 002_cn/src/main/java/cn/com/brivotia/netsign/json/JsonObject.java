/*
 * Unordered map from member name to JsonValue that serializes as a JSON object. ConcurrentHashMap
 * backs it, so null names or values are rejected and toJson follows map iteration order, not
 * insertion order.
 */
package cn.com.brivotia.netsign.json;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class JsonObject {

	private ConcurrentHashMap nvps = new ConcurrentHashMap();

	public JsonObject() {}

	public Enumeration getNames() {
		return nvps.keys();
	}

	public JsonValue getValue(String name) {
		return (JsonValue) nvps.get(name);
	}

	public void put(String name, JsonValue value) {
		nvps.put(name, value);
	}

	public void remove(String name) {
		nvps.remove(name);
	}

	/**
	 * Names are written as stored, without escaping; a comma follows every pair but the last.
	 */
	public String toJson() {
		StringBuffer buf = new StringBuffer();
		buf.append("{\n");
		Enumeration names = getNames();
		while (names.hasMoreElements()) {
			String name = (String)names.nextElement();
			buf.append("\"").append(name).append("\" : ")
					.append(getValue(name).toJson()).append(" ");
			if (names.hasMoreElements()) {
				buf.append(",");
			}
			buf.append("\n");
		}
		buf.append("}");
		return buf.toString();
	}
	
}
