/*
 * Holds a JSON number as a BigDecimal and writes it out with one space on each side.
 */
package cn.com.brivotia.netsign.json;

import java.math.BigDecimal;

/**
 * <p>
 * Json值为数字
 * </p> <p> 范例 0,111,-10,0e+0,0E+0
 */
public class JsonValueNumber implements JsonValue {
	private BigDecimal value;

	public String getType() {
		return "number";
	}

	void setValue(BigDecimal value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public String toJson() {
		return " "+value.toString()+" ";
	}
}
