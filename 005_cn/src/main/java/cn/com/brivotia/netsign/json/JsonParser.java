/*
 * Turns a char array of JSON text into a JsonObject by recursive descent. parse starts parseObject
 * at index 0, and parseObject reads quoted names and hands each value to parseValue, which picks a
 * parser from the first non-space char and recurses for arrays and objects. All methods share the
 * cursor indexNow: each one moves it past what it consumed and the caller reads on from there, so
 * one instance must handle one parse at a time. Malformed input generally yields null rather than
 * an exception.
 */
package cn.com.brivotia.netsign.json;

import java.math.BigDecimal;

public class JsonParser {

	public final static char[] spaceChars = { ' ', '\t', '\r', '\n' };

	public final static char objectStart = '{';

	public final static char objectEnd = '}';

	public final static char arrayStart = '[';

	public final static char arrayEnd = ']';

	public final static char splitNameValue = ':';

	public final static char splitPair = ',';

	public final static char quote = '\"';

	public final static char rsolidus = '\\';

	public final static String jsonTrue = "TRUE";

	public final static String jsonFalse = "FALSE";

	public final static String jsonNull = "NULL";

	private int indexNow = 0;

	private String encoding = "UTF-8";

	/**
	 * The array given to parse is held as is, not copied.
	 */
	private char[] jsonStr;

	public JsonParser(String encoding) {
		this.encoding = encoding;
	}

	public JsonObject parse(char[] jsonStr) {
		this.jsonStr = jsonStr;
		return parseObject(0);
	}

	/**
	 * Returns with indexNow on the closing brace, not past it, and parseObjectValue steps over
	 * that brace. After each value a comma is skipped and a quote starts the next name. Any other
	 * char ends the loop and must be the closing brace, so {} gives an empty object and {"a":1}
	 * gives one pair.
	 */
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
			if (jsonStr[indexNow] == '\"') {
				// findKeyChar skips escaped quotes, so a name such as a\"b is read whole; names
				// are stored raw, without unescaping.
				int end = findKeyChar('\"', indexNow + 1);
				if (end < 0) {
					return null;
				}
				char[] namebs = new char[end - indexNow - 1];
				System.arraycopy(jsonStr, indexNow + 1, namebs, 0, namebs.length);
				indexNow = end;
				// The scan goes forward to the next unescaped colon, passing over whatever lies
				// before it.
				indexNow = findKeyChar(':', indexNow);
				if (indexNow < 0) {
					return null;
				}
				JsonValue value = parseValue(indexNow + 1);
				if (value == null) {
					return null;
				}
				try {
					jo.put(new String(namebs), value);
				} catch (Exception e) {
				}
				continue;
			}
			if (jsonStr[indexNow] == ',') {
				indexNow++;
			} else {
				break;
			}

		}
		if (jsonStr[indexNow] == '}') {
			return jo;
		}
		return null;
	}

	/**
	 * Chooses the parser by the first non-space char. true, false and null match in any letter
	 * case, and anything else is tried as a number.
	 */
	JsonValue parseValue(int start) {
		indexNow = skipSpace(start);
		if (indexNow >= jsonStr.length) {
			return null;
		}
		switch (jsonStr[indexNow]) {
		case '[':
			return parseArrayValue(indexNow);
		case '{':
			return parseObjectValue(indexNow);
		case 'f':
			return parseBooleanValue(indexNow);
		case 'F':
			return parseBooleanValue(indexNow);
		case 't':
			return parseBooleanValue(indexNow);
		case 'T':
			return parseBooleanValue(indexNow);
		case 'n':
			return parseNullValue(indexNow);
		case 'N':
			return parseNullValue(indexNow);
		case '\"':
			return parseStringValue(indexNow);
		default:
			return parseNumberValue(indexNow);
		}
	}

	JsonValue parseNumberValue(int start) {
		char b = jsonStr[start];
		if (b >= '0' && b <= '9' || b == '-') {
		} else {
			return null;
		}
		// Scanning stops at the first char outside digits, signs, e, E and dot; in -12.5e3, the
		// scan ends at the comma and BigDecimal gets -12.5e3.
		int x = start + 1;
		while (x < jsonStr.length) {
			b = jsonStr[x];
			// '-' is also accepted after the first char so an exponent like "1e-5" scans whole.
			// Bad forms like "1..2" are rejected by BigDecimal.
			if (b >= '0' && b <= '9' || b == '+' || b == '-' || b == 'e' || b == 'E' || b == '.') {
				x++;
				continue;
			} else {
				break;
			}
		}
		char[] bs = new char[x - start];
		System.arraycopy(jsonStr, start, bs, 0, bs.length);
		try {
			BigDecimal bd = new BigDecimal(new String(bs));
			JsonValueNumber jvn = new JsonValueNumber();
			jvn.setValue(bd);
			indexNow = x;
			return jvn;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Starts with indexNow on the '[' that parseValue saw and returns with it past the ']'. Commas
	 * are skipped and every other item goes to parseValue, so [1, 2] gives two numbers.
	 */
	JsonValue parseArrayValue(int start) {
		indexNow++;
		JsonValueArray jva = new JsonValueArray();
		while (true) {
			indexNow = skipSpace(indexNow);
			if (indexNow >= jsonStr.length) {
				return null;
			}
			if (jsonStr[indexNow] == arrayEnd) {
				indexNow++;
				break;
			}
			if (jsonStr[indexNow] == splitPair) {
				indexNow++;
			} else {
				JsonValue value = parseValue(indexNow);
				if (value == null) {
					return null;
				}
				jva.add(value);
			}
		}
		return jva;
	}

	JsonValue parseObjectValue(int start) {
		JsonObject jo = parseObject(indexNow);
		if (jo != null) {
			JsonValueObject jvo = new JsonValueObject();
			jvo.setValue(jo);
			// parseObject leaves indexNow on the closing brace, and this step moves past it so the
			// caller continues after the object.
			indexNow++;
			return jvo;
		} else {
			return null;
		}
	}

	JsonValue parseNullValue(int start) {
		JsonValueNull jvb = new JsonValueNull();
		// Needs four chars left, and the upper-cased slice must equal NULL, so null, Null and NULL
		// are all accepted.
		if (start + 4 > jsonStr.length) {
			return null;
		}
		char[] bs = new char[4];
		System.arraycopy(jsonStr, start, bs, 0, bs.length);
		String str = new String(bs).toUpperCase();
		if (str.equals(jsonNull)) {
			indexNow = start + bs.length;
		} else {
			return null;
		}
		return jvb;
	}

	JsonValue parseBooleanValue(int start) {
		JsonValueBoolean jvb = new JsonValueBoolean();
		String str;
		// The check ignores letter case, as for null. The slice is 5 chars for false and 4 for
		// true, and each branch first checks that many chars remain.
		if (jsonStr[start] == 'f' || jsonStr[start] == 'F') {
			if (start + 5 > jsonStr.length) {
				return null;
			}
			char[] bs = new char[5];
			System.arraycopy(jsonStr, start, bs, 0, bs.length);
			str = new String(bs).toUpperCase();
			if (str.equals(jsonFalse)) {
				jvb.setValue(java.lang.Boolean.FALSE);
				indexNow = start + bs.length;
			} else {
				return null;
			}
		} else {
			if (start + 4 > jsonStr.length) {
				return null;
			}
			char[] bs = new char[4];
			System.arraycopy(jsonStr, start, bs, 0, bs.length);
			str = new String(bs).toUpperCase();
			if (str.equals(jsonTrue)) {
				jvb.setValue(java.lang.Boolean.TRUE);
				indexNow = start + bs.length;
			} else {
				return null;
			}
		}
		return jvb;
	}

	JsonValue parseStringValue(int start) {
		JsonValueString jvs = new JsonValueString();
		// The end is the next quote not preceded by an odd run of backslashes, so escaped quotes
		// stay inside the string.
		int end = findKeyChar('\"', start + 1);
		if (end < 0) {
			return null;
		}
		char[] value = new char[end - start - 1];
		System.arraycopy(jsonStr, start + 1, value, 0, value.length);

		try {
			String str = new String(value);
			jvs.setValue(str);
			// The raw text is kept as the value and the unescaped text as the real string.
			jvs.setRealString(parseRealString(str));
		} catch (Exception e) {

		}

		// indexNow moves past the closing quote.
		indexNow = end + 1;
		return jvs;
	}

	/**
	 * Copies runs of plain chars in bulk from start and handles each backslash pair. b, f, n, r
	 * and t become control chars, and any other escaped char is kept without its backslash, so
	 * a\"b gives a"b and \/ gives /. A lone trailing backslash is kept as it is.
	 */
	String parseRealString(String str) {
		char[] cs = str.toCharArray();
		int start = 0; // 起始位置
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] == '\\')// 转义符
			{
				buf.append(cs, start, i - start);
				if (i + 1 >= cs.length) {
					start = i;
					break;
				}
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
		buf.append(cs, start, cs.length - start);
		return buf.toString();
	}

	/**
	 * Only space, tab, CR and LF are skipped. Returns jsonStr.length when the rest is all space,
	 * which callers test as the end of input.
	 */
	int skipSpace(int start) {
		while (start < jsonStr.length && (jsonStr[start] == spaceChars[0] || jsonStr[start] == spaceChars[1]
				|| jsonStr[start] == spaceChars[2] || jsonStr[start] == spaceChars[3])) {
			start++;
		}
		return start;
	}

	int findKeyChar(char tbf, int start) {
		for (int i = start; i < jsonStr.length; i++) {
			if (jsonStr[i] == tbf) {
				// an even number of preceding backslashes means the char is not escaped
				int x = 0;
				// For x\\" the two backslashes give x = 2, so the quote counts. For x\" x is 1 and
				// the search goes on. The x < i guard stops at the array start.
				while (x < i && jsonStr[i - x - 1] == '\\') {
					x++;
				}
				if (x % 2 == 0) {
					return i;
				}
			}
		}
		return -1;
	}

}
