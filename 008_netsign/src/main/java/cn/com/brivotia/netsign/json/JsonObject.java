/*
 * Holds named JSON values in a Hashtable and writes them out as JSON object text, asking each
 * value for its own toJson output. Hashtable refuses null names and values, and its key order is
 * unspecified, so output order can differ from insertion order.
 */
package cn.com.brivotia.netsign.json;

import java.util.Enumeration;
import java.util.Hashtable;

public class JsonObject {
	
	private Hashtable nvps = new Hashtable();
	
	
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

	public String toJson() {
		StringBuffer buf = new StringBuffer();
		buf.append("{\n");
		Enumeration names = getNames();
		while(names.hasMoreElements()) {
			String name = (String)names.nextElement();
			buf.append("\"").append(name).append("\" : ").append(getValue(name).toJson()).append(" ");
			// A comma follows every entry except the last, and an empty object gives an opening
			// brace, a newline and a closing brace.
			if(names.hasMoreElements()) {
				buf.append(",");	
			}
			buf.append("\n");
		}
		buf.append("}");
		return buf.toString();
	}

}
