package cn.com.brivotia.netsign.newagent.cypher.utils;

import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonValueObject;
import cn.com.brivotia.netsign.json.JsonValueString;

/**
 * Utility methods for strings, byte arrays and JSON objects.
 */
public class NSToolUtil {

    /**
     * Judge the string is null or empty.
     * If s is null or empty string, return true, else return false.
     * @param s
     * @return
     */
    public static boolean emptyString(String s) {
        // Only null and "" count as empty; whitespace strings do not.
        if( null == s || "".equals(s) ) {
            return true;
        } else {
            return false;
        }
        
    }

    /**
     * Judge the byte array is null or empty.
     * If bytes is null or empty array, return true, else return false.
     * @param bytes
     * @return
     */
    public static boolean emptyByteArray(byte[] bytes) {
        if( null == bytes || bytes.length == 0 ) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Get the String value by key from the JsonObject.
     * If key is empty string, or jsonObject is null,
     * or the value is not a string, or not exists this key, return null.
     * @param jsonObject
     * @param key
     * @return
     */
    public static String getStringValueByKey(JsonObject jsonObject, String key) {
        
        // A null key is not caught here and is passed to getValue.
        if(null == jsonObject || "".equals(key) ) {
            return null;
        }
        // A missing key and a value of another JSON type both fall through to null.
        if(jsonObject.getValue(key) instanceof JsonValueString) {
            return (String)((JsonValueString)jsonObject.getValue(key)).getValue();
        }
        return null;
    }

    /**
     * Get the JsonObject value by key from the JsonObject.
     * If key is empty string, or jsonObject is null,
     * or the value is not a JsonObject, or not exists this key, return null.
     * @param jsonObject
     * @param key
     * @return
     */
    public static JsonObject getJsonObjectValueByKey(JsonObject jsonObject,
            String key) {
        
        if(null == jsonObject || "".equals(key) ) {
            return null;
        }
        // Only object values are returned; strings or other types at this key give null.
        if(jsonObject.getValue(key) instanceof JsonValueObject) {
            return (JsonObject)((JsonValueObject)jsonObject.getValue(key)).getValue();
        }
        return null;
    }
    
    /**
     * Add a String value to specified JsonObject.
     * @param jsonObject
     * @param key
     * @param value
     */
    public static void putStringToJsonObject(JsonObject jsonObject, String key, String value) {
        
        // Wraps the raw string so the JsonObject holds a typed value; an existing entry under the
        // key is handled by JsonObject.put.
        JsonValueString j = new JsonValueString();
        j.setValue(value);
        jsonObject.put(key, j);
    }

    /**
     * Add a JsonObject value to specified JsonObject.
     * @param jsonObject
     * @param key
     * @param value
     */
    public static void putJsonObjectToJsonObject(JsonObject jsonObject, String key, JsonObject value) {
        
        // Same wrapping as putStringToJsonObject, for nested objects.
        JsonValueObject j = new JsonValueObject();
        j.setValue(value);
        jsonObject.put(key, j);
    }
    
}
