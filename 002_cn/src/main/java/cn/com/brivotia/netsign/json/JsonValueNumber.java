/*
 * Wraps a BigDecimal; toJson uses BigDecimal.toString, so a parsed "1e3" is written back as
 * "1E+3".
 */
package cn.com.brivotia.netsign.json;

import java.math.BigDecimal;

public class JsonValueNumber implements JsonValue{
	private BigDecimal value;

	public String getType() {
		return "number";
	}
	void setValue(BigDecimal value){
		this.value = value;
	}
	public Object getValue() {
		return value;
	}
	public String toJson() {
		return " "+value.toString()+" ";
	}

}
