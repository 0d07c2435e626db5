package cn.com.brivotia.netsign.json;

/**
 * <p>
 * Json值为Boolean
 * </p> <p> 范例 true false </p>
 */
public class JsonValueBoolean implements JsonValue {
	private Boolean value;

	/**
	 * Reports "object", not a boolean-specific type name.
	 */
	public String getType() {
		return "object";
	}

	void setValue(Boolean value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The value is padded with spaces; a null value prints as null.
	 */
	public String toJson() {
		return " "+value+" ";
	}
}
