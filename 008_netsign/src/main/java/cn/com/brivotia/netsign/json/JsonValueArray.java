/*
 * An ordered list of JSON values written out as JSON array text, with each element rendered by its
 * own toJson. The List constructor keeps the caller's list itself, and a null list reads as size
 * 0.
 */
package cn.com.brivotia.netsign.json;

import java.util.ArrayList;
import java.util.List;

public class JsonValueArray implements JsonValue{
	
	private List values = new ArrayList();
	
	
	public JsonValueArray(){
	}
	
	public JsonValueArray(List values){
		this.values = values;
	}
	
	
	public String getType(){
		return "object";
	}
	
	void setValue(ArrayList values){
		this.values = values;
	}
	
	public Object getValue(){
		return values;
	}
	
	public int size(){
		if(values!=null){
			return values.size();
		}
		return 0;
	}
	
	public void add(JsonValue value){
		values.add(value);
	}
	
	public JsonValue get(int i){
		if(values!=null){
			return (JsonValue)values.get(i);
		}else{
			return null;
		}
	}
	
	/**
	 * For two numbers 1 and 2, the output is "[", then " 1  ," and " 2  " on separate lines, then
	 * "]". Only the last element has no comma after it.
	 */
	public String toJson(){
		StringBuffer buf = new StringBuffer();
		buf.append("[\n");
		int size = size();
		for(int i=0;i<size;i++){
			buf.append(" ").append(get(i).toJson()).append(" ");
			if(i!=size-1){
				buf.append(",");
			}
			buf.append("\n");
		}
		buf.append("]");
		return buf.toString();
	}

}
