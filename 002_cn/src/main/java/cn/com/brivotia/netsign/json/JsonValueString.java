/*
 * Keeps a string twice: value holds the text exactly as it sat between the quotes, escapes
 * included, and realString the unescaped form.
 */
package cn.com.brivotia.netsign.json;

public class JsonValueString implements JsonValue{
	private String value;
	private String realString;
	public String getType() {
		return "string";
	}
	public void setValue(String value){
		this.value = value;
	}
	public Object getValue() {
		return value;
	}
	public void setRealString(String realString) {
		this.realString = realString;
	}
	public String getRealString() {
		return realString;
	}
	/**
	 * value goes out quoted but unescaped, so parsed text round-trips: a backslash followed by n
	 * is written back as those two chars, not a newline.
	 */
	public String toJson() {
		StringBuffer buf = new StringBuffer();
		return buf.append(" \"").append(value).append("\" ").toString();
	}
}
