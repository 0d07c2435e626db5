/*
 * Ordered list of JsonValue elements, serialized as a JSON array.
 */
package cn.com.brivotia.netsign.json;

import java.util.ArrayList;

public class JsonValueArray implements JsonValue {

	private ArrayList values = new ArrayList();

	/**
	 * Reports "object", the same tag objects and booleans give, so getType alone does not tell
	 * them apart.
	 */
	public String getType() {
		return "object";
	}
	void setValue(ArrayList values){
		this.values = values;
	}
	public Object getValue() {
		return values;
	}

	/**
	 * size and get cope with a null list set through setValue; get still throws for an index out
	 * of range.
	 */
	public int size() {
		if (values != null) {
			return values.size();
		}
		return 0;
	}

	public void add(JsonValue value) {
		values.add(value);
	}

	public JsonValue get(int i) {
		if (values != null) {
			return (JsonValue) values.get(i);
		}
		return null;
	}

	/**
	 * Each element goes on its own line framed by spaces, with a comma after all but the last.
	 */
	public String toJson() {
		StringBuffer buf = new StringBuffer();
		buf.append("[\n");
		int size = size();
		for (int i = 0; i < size; i++) {
			buf.append(" ").append(get(i).toJson()).append(" ");
			if (i != size - 1) {
				buf.append(",");
			}
			buf.append("\n");
		}
		buf.append("]");
		return buf.toString();
	}

}
