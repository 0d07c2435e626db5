/*
 * Holds a string value and a separate realString, and only value is rendered by toJson.
 */
package cn.com.brivotia.netsign.json;

public class JsonValueString implements JsonValue{
	
	private String value;
	
	//原始字符串
	private String realString;

	public String getType(){
		return "string";
	}
	
	public void setValue(String value){
		this.value = value;
	}
	
	public Object getValue(){
		return value;
	}

	public void setRealString(String realString) {
		this.realString = realString;
	}
	
	public String getRealString() {
		return realString;
	}

	/**
	 * Characters of value are copied between the quotes as they are, and a null value gives "
	 * \"null\" ".
	 */
	public String toJson(){
		StringBuffer buf = new StringBuffer();
		return buf.append(" \"").append(value).append("\" ").toString();
	}


}
