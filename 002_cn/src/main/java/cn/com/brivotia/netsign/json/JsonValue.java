/*
 * Shared contract for JSON values: a type tag from the TYPE_ constants, the Java value held, and
 * its JSON text from toJson.
 */
package cn.com.brivotia.netsign.json;

public interface JsonValue {
	
	public final static String TYPE_STRING="string";
	
	public final static String TYPE_NUMBER="number";
	
	public final static String TYPE_OBJECT="object";
	
	public final static String TYPE_ARRAY="array";
	
	public final static String TYPE_BOOLEAN="boolean";
	
	public final static String TYPE_NULL="null";
	
	/**
	 * 此类型不做解码，原样输出、防止转义
	 */
	public final static String TYPE_DIRECT="direct";
	
	public String getType();
	
	public Object getValue();
	
	public String toJson();
}
