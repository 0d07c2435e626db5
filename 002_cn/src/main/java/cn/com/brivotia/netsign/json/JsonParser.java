/*
 * Recursive-descent parser that turns a char array holding a JSON object into JsonObject and
 * JsonValue trees. All methods share the input jsonStr and the cursor indexNow, so an instance
 * parses one input at a time. Each parse method leaves indexNow just past what it read, except
 * parseObject, which stops on the closing brace for its caller to step over. Any malformed part
 * makes the whole result null.
 */
package cn.com.brivotia.netsign.json;

import java.math.BigDecimal;

public class JsonParser {

	public final static char[] spaceChars = { 0x20, 0x09, 0x0D, 0x0A };

	public final static char objectStart = 0x7b;

	public final static char objectEnd = 0x7d;

	public final static char arrayStart = 0x5b;

	public final static char arrayEnd = 0x5d;

	public final static char splitNameValue = 0x3a;

	public final static char splitPair = 0x2c;

	public final static char quote = 0x22;

	public final static char rsolidus = 0x5c;

	public final static String jsonTrue = "TRUE";

	public final static String jsonFalse = "FALSE";

	public final static String jsonNull = "NULL";

	private int indexNow = 0;

	private String encoding = "UTF-8";

	private char[] jsonStr;

	public JsonParser(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * The top level must be an object; an array or scalar at the start gives null, and text after
	 * the closing brace is not checked.
	 */
	public JsonObject parse(char[] jsonStr) {
		this.jsonStr = jsonStr;
		return parseObject(0);
	}

	public JsonObject parseObject(int start) {
		indexNow = skipSpace(start);
		if (indexNow >= jsonStr.length || jsonStr[indexNow] != objectStart) {
			return null;
		}
		indexNow++;
		JsonObject jo = new JsonObject();
		while (true) {
			indexNow = skipSpace(indexNow);
			if (indexNow >= jsonStr.length) {
				return null;
			}

			if (jsonStr[indexNow] == quote) {
				int end = findKeyChar(quote, indexNow + 1);
				if (end < 0) {
					return null;
				}
				// The key is the raw text between the quotes, with escapes left in place.
				char[] namebs = new char[end - indexNow - 1];
				System.arraycopy(jsonStr, indexNow + 1, namebs, 0, namebs.length);
				indexNow = end;
				// Searches onward for the colon, so any characters between the closing quote and
				// the colon are skipped.
				indexNow = findKeyChar(splitNameValue, indexNow);
				if (indexNow < 0) {
					return null;
				}
				JsonValue value = parseValue(indexNow + 1);
				if (value == null) {
					return null;
				}
				try {
					// A repeated name replaces the earlier value.
					jo.put(new String(namebs), value);
				} catch (Exception ex) {}
			} else if (jsonStr[indexNow] == splitPair) {
				indexNow++;
			} else {
				// Anything but a quote or comma ends the member list, and the check below requires
				// it to be the closing brace. Commas are only skipped, so they are optional
				// between members.
				break;
			}
		}
		if (jsonStr[indexNow] != objectEnd) {
			return null;
		}
		return jo;
	}

	JsonValue parseValue(int start) {
		indexNow = skipSpace(start);
		if (indexNow >= jsonStr.length) {
			return null;
		}

		switch (jsonStr[indexNow]) {
			case quote:
				return parseStringValue(indexNow);
			case objectStart:
				return parseObjectValue(indexNow);
			case arrayStart:
				return parseArrayValue(indexNow);
			case 't':
				return parseBooleanValue(indexNow);
			case 'f':
				return parseBooleanValue(indexNow);
			case 'T':
				return parseBooleanValue(indexNow);
			case 'F':
				return parseBooleanValue(indexNow);
			case 'n':
				return parseNullValue(indexNow);
			case 'N':
				return parseNullValue(indexNow);
			// Anything else is tried as a number, which gives null unless it starts with a digit
			// or '-'.
			default:
				return parseNumberValue(indexNow);
		}
	}

	JsonValue parseNumberValue(int start) {
		char b = jsonStr[start];
		// The scan also takes "+", "-", "e", "E" and "." ; BigDecimal then rejects bad forms such as
		// "1..2", giving null.
		if ( (b >= 0x30 && b <= 0x39) || b == '-') {
			int x = start + 1;
			for (; x < jsonStr.length; x++) {
				b = jsonStr[x];
				if ( (b < 0x30 || b > 0x39) && b != '+' && b != '-'
						&& b != 'e' && b != 'E' && b != '.') {
					break;
				}
			}
			char[] bs = new char[x - start];
			System.arraycopy(jsonStr, start, bs, 0, bs.length);
			try {
				// Example: in "-12.5e3," the scan stops at the comma, bs is "-12.5e3", and
				// indexNow lands on the comma.
				BigDecimal bd = new BigDecimal(new String(bs));
				JsonValueNumber jvn = new JsonValueNumber();
				jvn.setValue(bd);
				indexNow = x;
				return jvn;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	JsonValue parseArrayValue(int start) {
		// The cursor must already be on the '['; start is not read. Commas are only skipped, so
		// "[1,,2]" gives two elements.
		indexNow++;
		JsonValueArray jva = new JsonValueArray();
		while (true) {
			indexNow = skipSpace(indexNow);
			if (indexNow >= jsonStr.length) {
				return null;
			}
			if (jsonStr[indexNow] == arrayEnd) {
				break;
			}else if(jsonStr[indexNow]==splitPair){
				indexNow++;
			} else {
				JsonValue value = parseValue(indexNow);
				if (value == null) {
					return null;
				}
				jva.add(value);
			}
		}
		indexNow++;
		return jva;
	}

	JsonValue parseObjectValue(int start) {
		JsonObject jo = parseObject(indexNow);
		if (jo != null) {
			JsonValueObject jvo = new JsonValueObject();
			jvo.setValue(jo);
			// parseObject left the cursor on the '}', so this step moves past it.
			indexNow++;
			return jvo;
		}
		return null;
	}

	JsonValue parseNullValue(int start) {
		JsonValueNull jvb = new JsonValueNull();
		if (start + 4 > jsonStr.length) {
			return null;
		}
		char[] bs = new char[4];
		System.arraycopy(jsonStr, start, bs, 0, bs.length);
		// Case is ignored, so "null" and "nUlL" both match.
		String str = new String(bs).toUpperCase();
		if (str.equals(jsonNull)) {
			indexNow = start + bs.length;
			return jvb;
		} else {
			return null;
		}
	}

	JsonValue parseBooleanValue(int start) {
		JsonValueBoolean jvb = new JsonValueBoolean();
		// A 't' or 'T' start is compared as four chars against TRUE, an 'f' or 'F' start as five
		// against FALSE, in any case.
		if (jsonStr[start] != 'f' && jsonStr[start] != 'F') {
			if (start + 4 > jsonStr.length) {
				return null;
			}
			char[] bs = new char[4];
			System.arraycopy(jsonStr, start, bs, 0, bs.length);
			String str = new String(bs).toUpperCase();
			if (str.equals(jsonTrue)) {
				jvb.setValue(Boolean.TRUE);
				indexNow = start + bs.length;
				return jvb;
			} else {
				return null;
			}
		} else {
			if (start + 5 > jsonStr.length) {
				return null;
			}
			char[] bs = new char[5];
			System.arraycopy(jsonStr, start, bs, 0, bs.length);
			String str = new String(bs).toUpperCase();
			if (str.equals(jsonFalse)) {
				jvb.setValue(Boolean.FALSE);
				indexNow = start + bs.length;
				return jvb;
			} else {
				return null;
			}
		}
	}
	JsonValue parseStringValue(int start){
		JsonValueString jvs = new JsonValueString();
		// findKeyChar passes over escaped quotes, so the value ends at the first unescaped one.
		int end = findKeyChar(quote,start+1);
		if (end < 0) {
			return null;
		}
		char[] value = new char[end -start - 1];
		System.arraycopy(jsonStr,start+1,value,0,value.length);
		try {
			String str = new String(value);
			jvs.setValue(str);
			// realString gets the unescaped text.
			jvs.setRealString(parseRealString(str));
		} catch (Exception epe) {
		}
		
		indexNow = end + 1;
		return jvs;
	}

	/**
	 * A backslash before b, f, n, r or t becomes that control char, and any other following char
	 * is kept as is: backslash-quote gives a quote and backslash-u0041 gives the text u0041. An
	 * even run of backslashes precedes the closing quote, so every backslash here has a char after
	 * it.
	 */
	String parseRealString(String str) {
		char[] cs = str.toCharArray();
		int start = 0;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] == rsolidus) {
				buf.append(cs, start, i - start);
				i++;
				switch (cs[i]) {
					case 'b':
						buf.append("\b");
						start = i + 1;
						break;
					case 'f':
						buf.append("\f");
						start = i + 1;
						break;
					case 'n':
						buf.append("\n");
						start = i + 1;
						break;
					case 'r':
						buf.append("\r");
						start = i + 1;
						break;
					case 't':
						buf.append("\t");
						start = i + 1;
						break;
					default:
						buf.append(cs[i]);
						start = i + 1;
						break;
				}
			}
		}
		buf.append(cs,start,cs.length - start);
		return buf.toString();
	}

	int skipSpace(int start) {

		// Only space, tab, CR and LF count as whitespace.
		while (start < jsonStr.length
				&& (jsonStr[start] == spaceChars[0]
				|| jsonStr[start] == spaceChars[1]
				|| jsonStr[start] == spaceChars[2]
				|| jsonStr[start] == spaceChars[3])) {
			start++;
		}

		return start;
	}

	int findKeyChar(char tbf, int start) {
		while (start < jsonStr.length) {
			if (jsonStr[start] == tbf) {
				// an odd number of preceding backslashes means the char is escaped
				int x = 0;
				// x < start stops the backward scan at the array start. Example: with two
				// backslashes before a quote the count is even, so that quote counts as unescaped.
				while (x < start && jsonStr[start - x - 1] == rsolidus) {
					x++;
				}
				if (x % 2 == 0) {
					return start;
				}
			}
			start++;
		}
		return -1;
	}
}
