/*
 * Wraps a Boolean and renders it padded with spaces, so a null value renders as " null ".
 */
package cn.com.brivotia.netsign.json;

public class JsonValueBoolean implements JsonValue {
	
	private Boolean value;
	
	public String getType(){
		return "object";
	}
	
	void setValue(Boolean value){
		this.value = value;
	}
	
	public Object getValue(){
		return value;
	}
	
	public String toJson(){
		return new StringBuffer().append(" ").append(value).append(" ").toString();
	}

}
