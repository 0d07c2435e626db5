/*
 * Wraps a BigDecimal and renders its toString between spaces, which can use exponent form such as
 * 1E+3. The value must be set before toJson is called.
 */
package cn.com.brivotia.netsign.json;

import java.math.BigDecimal;

public class JsonValueNumber implements JsonValue{
	
	private BigDecimal value;
	
	public String getType(){
		return "number";
	}
	
	void setValue(BigDecimal value){
		this.value = value;
	}
	
	public Object getValue(){
		return value;
	}
	
	public String toJson(){
		return new StringBuffer().append(" ").append(value.toString()).append(" ").toString();
	}

}
