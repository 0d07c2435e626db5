/*
 * Builds the JSON text of a digest template. Each addElement call appends one segment object, with
 * srctype, transfer and value strings, to a list the caller owns. toJson then wraps that list
 * under the "segments" key. Integer codes from the public constants are turned into the string
 * names written into the JSON.
 */
package cn.com.brivotia.netsign.agent.nvs;

import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonValueArray;
import cn.com.brivotia.netsign.json.JsonValueObject;
import cn.com.brivotia.netsign.json.JsonValueString;

import java.util.ArrayList;
import java.util.List;

public class DigestTemplateUtils {
	private static final String KEY_ROOT = "segments";
	private static final String SRC_FORMAT_PLAIN = "none";
	private static final String SRC_FORMAT_HEX = "hex";
	private static final String SRC_FORMAT_BASE64 = "base64";
	private static final String SRC_FORMAT_SYMM_KEY = "symmkey";
	private static final String DES_FORMAT_NONE = "none";
	private static final String DES_FORMAT_HEX = "hex";
	private static final String DES_FORMAT_BASE64 = "base64";
	private static final String DES_FORMAT_BINARY = "binary";
	public static final int TYPE_SRC_FORMAT_PLAIN = 0;
	public static final int TYPE_SRC_FORMAT_HEX = 1;
	public static final int TYPE_SRC_FORMAT_BASE64 = 2;
	public static final int TYPE_SRC_FORMAT_SYMM_KEY = 3;
	public static final int TYPE_DES_FORMAT_NONE = 10;
	public static final int TYPE_DES_FORMAT_HEX = 11;
	public static final int TYPE_DES_FORMAT_BASE64 = 12;
	public static final int TYPE_DES_FORMAT_BINARY = 13;
	private static final String KEY_SRC_TYPE = "srctype";
	private static final String KEY_TRANSFER = "transfer";
	private static final String KEY_VALUE = "value";

	/**
	 * An unknown source code becomes "none" (plain), and an unknown destination code takes the
	 * default branch rather than any listed transfer name. Example: srcType 1 and desType 13 give
	 * srctype "hex" and transfer "binary".
	 */
	public static void addElement(List list, String value, int srcType, int desType) {
		String strSrcType = null;
		switch (srcType) {
		case TYPE_SRC_FORMAT_PLAIN:
			strSrcType = SRC_FORMAT_PLAIN;
			break;
		case TYPE_SRC_FORMAT_HEX:
			strSrcType = SRC_FORMAT_HEX;
			break;
		case TYPE_SRC_FORMAT_BASE64:
			strSrcType = SRC_FORMAT_BASE64;
			break;
		case TYPE_SRC_FORMAT_SYMM_KEY:
			strSrcType = SRC_FORMAT_SYMM_KEY;
			break;
		default:
			strSrcType = SRC_FORMAT_PLAIN;
			break;
		}
		String strDesType = null;
		switch (desType) {
		case TYPE_DES_FORMAT_NONE:
			strDesType = DES_FORMAT_NONE;
			
			break;
		case TYPE_DES_FORMAT_HEX:
			strDesType = DES_FORMAT_HEX;
			break;
		case TYPE_DES_FORMAT_BASE64:
			strDesType = DES_FORMAT_BASE64;
			break;
		case TYPE_DES_FORMAT_BINARY:
			strDesType = DES_FORMAT_BINARY;
			break;
		default:
			strDesType = "";
			break;
		}
		JsonMultipleTypeVO obj = new JsonMultipleTypeVO(strSrcType, strDesType, value);
		JsonValueObject jvo = new JsonValueObject();
		JsonObject jo = new JsonObject();
		transferObj2Json(jo, obj);
		jvo.setValue(jo);
		// The list is changed in place, and segments appear in the order of the calls.
		list.add(jvo);
	}

	private static void transferObj2Json(JsonObject jo, JsonMultipleTypeVO obj) {
		putStringToJson(jo, KEY_SRC_TYPE, obj.getSrcType());
		putStringToJson(jo, KEY_TRANSFER, obj.getTransfer());
		putStringToJson(jo, KEY_VALUE, obj.getValue());
	}

	/**
	 * Wraps the value as a JSON string and stores it under the given key.
	 */
	public static void putStringToJson(JsonObject jsonObject, String key, String value) {
		JsonValueString j = new JsonValueString();
		j.setValue(value);
		jsonObject.put(key, j);
	}

	public static String toJson(List list) {
		// The cast requires an ArrayList; any other List implementation throws ClassCastException.
		JsonValueArray arr = new JsonValueArray((ArrayList)list);
		JsonObject jo = new JsonObject();
		jo.put(KEY_ROOT, arr);
		return jo.toJson();
	}
}
