package cn.com.brivotia.netsign;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the start-up messages: a time stamp, then the text with each $name placeholder replaced
 * by the next argument.
 */
public class ExceptionHandler {

	/**
	 * With no arguments every placeholder stays as written.
	 */
	public static String format(String msg) {
		return format(msg, new String[0]);
	}

	/**
	 * Placeholders beyond the arguments stay as written; a null argument prints as "null".
	 */
	public static String format(String msg, String[] args) {
		StringBuffer sb = new StringBuffer();
		int next = 0;
		int i = 0;
		while (i < msg.length()) {
			char c = msg.charAt(i);
			int end = i + 1;
			// A placeholder is $ followed by letters or digits; e.g. "port $p in use" with
			// {"8080"} gives "port 8080 in use".
			while (c == '$' && end < msg.length() && Character.isLetterOrDigit(msg.charAt(end))) {
				end++;
			}
			// Placeholder names are not matched to anything; order alone decides. A lone $, or one
			// with no argument left, is copied as a plain character.
			if (c == '$' && end > i + 1 && args != null && next < args.length) {
				sb.append(args[next++]);
				i = end;
			} else {
				sb.append(c);
				i++;
			}
		}
		// A new SimpleDateFormat on each call, since one instance must not be shared across
		// threads.
		return "[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "] " + sb.toString();
	}
}
