/*
 * Holds preformatted text that toJson emits verbatim, with no quoting or escaping.
 */
package cn.com.brivotia.netsign.json;

public class JsonValueDirect implements JsonValue {

	private String value;

	public String getType() {
		return "direct";
	}
	void setValue(String value){
		this.value = value;
	}
	public Object getValue() {
		return value;
	}

	public String toJson() {
		return value;
	}
}
