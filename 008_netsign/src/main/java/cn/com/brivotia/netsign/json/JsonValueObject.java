/*
 * Lets a JsonObject nest as a value, with toJson delegating to that object, which must be set
 * first.
 */
package cn.com.brivotia.netsign.json;

public class JsonValueObject implements JsonValue {
	
	private JsonObject value;
	

	public String getType() {
		return "object";
	}
	
	public void setValue(JsonObject value){
		this.value = value;
	}
	
	public Object getValue(){
		return value;
	}

	public String toJson() {
		return value.toJson();
	}

}
