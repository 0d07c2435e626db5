package cn.com.brivotia.netsign;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

/**
 * Log of the start-up and of the sync framework: written through the console logger.
 */
public class SynLogger {

	/** Sets the console logger up from the extension config. */
	public static void regist() {
		ConsoleLogger.init();
	}

	/**
	 * The message is handed on as given, with nothing added or filtered.
	 */
	public static void log(String msg) {
		ConsoleLogger.logString(msg);
	}

	public static void logException(Throwable e) {
		ConsoleLogger.logException(e);
	}
}
