/*
 * Represents JSON null, holds no state, and always renders " null ".
 */
package cn.com.brivotia.netsign.json;

public class JsonValueNull implements JsonValue{
	
	public String getType(){
		return "null";
	}
	
	public Object getValue(){
		return null;
	}
	
	public String toJson(){
		return " null ";
	}

}
