/*
 * Holds the agent configuration as one static ResourceBundle shared by all callers in the JVM and
 * offers typed getters over its keys. init must run before any getter, and the factory calls it
 * first. Some getters fall back to defaults for missing or blank keys, while getPlatform,
 * getLogPath, getAppCode and getSubAppCode let the bundle's or parser's exception propagate.
 */
package cn.com.brivotia.netsign.agent;

import java.util.ResourceBundle;

/**
 * 代理所需参数信息
 */
public class NSProperties {

	private static ResourceBundle res;

	/**
	 * These codes map to messages through getErrorMsg under keys such as "error.-100119".
	 */
	public static final int UNSUPPORT_NS_VERSION_ERROR = -1023;

	public static final int CERT_AUTH_CODE_ERROR = -100119;

	public static final int COMPARE_XML_TEXT_ERROR = -100225;

	public static final int NO_SIGNEDDATA_IN_XML = -100226;

	private static boolean inited = false;

	public static final String CCBAGNET_PROPERTIES = "ccbnsagent";

	public static final String NETSIGN18_PROPERTIES = "netsign";

	public static final String NETSIGN52_PROPERTIES = "netsignagent";

	/**
	 * The first non-null bundle wins and is never replaced. A null argument falls back to loading
	 * the bundle "ccbnsagent" from the classpath.
	 */
	public static synchronized void init(ResourceBundle res) {
		if (NSProperties.res == null) {
			if (res == null) {
				NSProperties.res = ResourceBundle.getBundle(CCBAGNET_PROPERTIES);
			}else{
				NSProperties.res=res;
			}
		}
	}

	/**
	 * Missing, empty or non-numeric values all give 20; for example "32" gives 32 and "abc" gives
	 * 20.
	 */
	public static int getRandomLength() {
		int l = 20;
		try {
			String random = res.getString("random.length");
			if (random.equals("")) {
				random = "20";
			}
			l = Integer.parseInt(random);
		} catch (Exception e) {
			// 未配置或格式错误时使用默认长度
		}
		return l;

	}

	/**
	 * Throws if "agent.platform" is missing or not an integer.
	 */
	public static int getPlatform() {
		return Integer.parseInt(res.getString("agent.platform"));
	}

	public static String getLogPath() {
		return res.getString("log.path").trim();
	}

	/**
	 * Returns null when no "error.<code>" key exists, for example for an SDK error number without
	 * a configured message.
	 */
	public static String getErrorMsg(int errorCode) {
		try {
			return res
					.getString(new StringBuffer("error.").append(errorCode)
							.toString());
		} catch (Exception e) {
			return null;
		}
	}

	public static int getAgentVersion() {
		String v = null;
		try {
			v = res.getString("agent.version");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A missing or empty value defaults to "2", which is CCB_NSAGENT_V_18.
		if (v == null || v.equals("")) {
			v = "2";
		}
		// A non-numeric value throws NumberFormatException out to the factory.
		return Integer.parseInt(v);

	}

	/**
	 * 
	 * @return String
	 */
	public static String getAppCode() {
		return res.getString("log.appcode").trim();
	}

	/**
	 * 
	 * @return String
	 */
	public static String getSubAppCode() {
		return res.getString("log.subappcode").trim();
	}

	/**
	 * 
	 * @return int 以KB配置的日志缓冲区大小（字节）；未定义或为空时返回0，使用默认值
	 */
	public static int getLogBuffer() {
		String buffer = null;
		try {
			buffer = res.getString("log.buffer");
		} catch (Exception e) {
		}
		if (buffer == null || buffer.equals("")) {
			return 0;
		}
		// For example "8" gives 8192 bytes; a non-numeric value throws NumberFormatException.
		return Integer.parseInt(buffer) * 1024;

	}

	/**
	 * DailyRollingFileAppender datePattern 属性定义
	 * 
	 * @return String 可配置 minute hour midday day week month，默认 hour
	 */
	public static String getLogRollTime() {
		String t = null;
		try {
			t = res.getString("log.rolltime");
		} catch (Exception e) {
		}
		// Trimmed and lowercased before matching, so " Week " gives ".yyyy-ww"; any unknown value
		// falls back to the hourly pattern.
		t = (t == null || t.equals("")) ? "hour" : t.trim().toLowerCase();
		if (t.equals("hour")) {
			return ".yyyy-MM-dd-HH";
		} else if (t.equals("day")) {
			return ".yyyy-MM-dd";
		} else if (t.equals("minute")) {
			return ".yyyy-MM-dd-HH-mm";
		} else if (t.equals("midday")) {
			return ".yyyy-MM-dd-a";
		} else if (t.equals("week")) {
			return ".yyyy-ww";
		} else if (t.equals("month")) {
			return ".yyyy-MM";
		} else {
			return ".yyyy-MM-dd-HH";
		}
	}

}
