/*
 * Flattens the top level of a JSON object text into a Map from each name to its value, using
 * JsonParser. getValueByKey fetches one value and casts its getValue() result to String, so only
 * the first level is mapped.
 */
package cn.com.brivotia.netsign.json;

import cn.com.brivotia.netsign.util.DataUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class JsonUtils {

	public static Map getJsonMap(String jsonMessage,String encoding) {
		// When DataUtils.isEmpty reports the message empty, null is returned, not an empty map.
		if (DataUtils.isEmpty(jsonMessage)) {
			return null;
		}
		Map map = new HashMap();
		JsonObject jsonObject = null;
			JsonParser jsonParser = new JsonParser(encoding);

			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
			String name;
			String value;
			Enumeration names = jsonObject.getNames();
			while (names.hasMoreElements()) {
				name=(String)names.nextElement();
				// The map is a HashMap, so its iteration order need not follow the order of the
				// JSON text.
				value=getValueByKey(jsonObject,name);

				map.put(name, value);

			}

		return map;
	}

	/**
	 * 根据key获得value,value类型只能是String;
	 * jsonObject为null或key为空字符串时返回空字符串
	 * 
	 * @return
	 */
	public static String getValueByKey(JsonObject jsonObject,String key) {
		// 参数的合法性检查
		if (null == jsonObject || "".equals(key)) {
			return "";
		}
		// 得到JsonValue的字符串形式
		return (String) jsonObject.getValue(key).getValue();

	}

}
