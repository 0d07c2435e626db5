/*
 * Converts between plain Java values and the JSON library's typed values. A String maps to
 * JsonValueString, and an ArrayList of Strings or JsonObjects maps to JsonValueArray, in both
 * directions. GetDataUtil uses the reading side to walk parsed documents.
 */
package cn.com.brivotia.netsign.newagent.cypher.utils;

import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonValue;
import cn.com.brivotia.netsign.json.JsonValueArray;
import cn.com.brivotia.netsign.json.JsonValueObject;
import cn.com.brivotia.netsign.json.JsonValueString;

import java.util.ArrayList;

public class NetSignJsonUtil {
	/**
	 * Accepts only a String, or an ArrayList whose elements are each a String or JsonObject. Any
	 * other value or element, including null, throws; for a list this happens before the key is
	 * put, so the object is left unchanged.
	 */
	@SuppressWarnings("unchecked")
	public static void putValue2JsonObject(JsonObject jsonObject, String key,
			Object value) throws Exception {
		if (value instanceof String) {
			String v = (String) value;
			JsonValueString jv = new JsonValueString();
			jv.setValue(v);
			jsonObject.put(key, jv);
		} else if (value instanceof ArrayList) {
			ArrayList v = (ArrayList) value;
			JsonValueArray jsonValueArray = new JsonValueArray();
			for (int i = 0; i < v.size(); i++) {
				Object tmp = v.get(i);
				if (tmp instanceof String) {
					String vst = (String) tmp;
					JsonValueString jsonValueString = new JsonValueString();
					jsonValueString.setValue(vst);
					jsonValueArray.add(jsonValueString);
				} else if (tmp instanceof JsonObject) {
					JsonObject vjo = (JsonObject) tmp;
					JsonValueObject jsonValueObject = new JsonValueObject();
					jsonValueObject.setValue(vjo);
					jsonValueArray.add(jsonValueObject);
				} else {
					throw new Exception("the ArrayList not support the value type");
				}
			}
			jsonObject.put(key, jsonValueArray);
		} else {
			throw new Exception("not support the value type");
		}
	}

	/**
	 * Returns a String for a string value, and a new ArrayList of Strings and JsonObjects in array
	 * order for an array, throwing on any other element kind. Every other value, including null,
	 * gives null.
	 */
	public static Object getValueFromJsonObject(JsonObject jsonObject, String key) throws Exception {
		JsonValue v = jsonObject.getValue(key);

		if (v instanceof JsonValueString) {
			return ((JsonValueString) v).getValue();
		} else if (v instanceof JsonValueArray) {
			ArrayList list = new ArrayList();
			JsonValueArray jva = (JsonValueArray) v;
			for (int i = 0; i < jva.size(); i++) {
				JsonValue tmp = jva.get(i);
				if (tmp instanceof JsonValueString) {
					JsonValueString tmpJvs = (JsonValueString) tmp;
					String value = (String) tmpJvs.getValue();
					list.add(value);
				} else if (tmp instanceof JsonValueObject) {
					JsonValueObject tmpJvo = (JsonValueObject) tmp;
					JsonObject jo = (JsonObject) tmpJvo.getValue();
					list.add(jo);
				} else {
					throw new Exception("the JsonValueArray not support the value type");
				}
			}
			return list;
		}
		return null;
	}
}
