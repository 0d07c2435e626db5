/*
 * Holds a parsed true or false; toJson gives " true " or " false ", and " null " when unset.
 */
package cn.com.brivotia.netsign.json;

public class JsonValueBoolean implements JsonValue {

	private Boolean value;

	public String getType() {
		return "object";
	}
	void setValue(Boolean value){
		this.value = value;
	}
	public Object getValue() {
		return value;
	}

	public String toJson() {
		return " "+value+" ";
	}
}
