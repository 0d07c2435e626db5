package cn.com.brivotia.netsign;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

/**
 * Console appender choice "conconsole": the console logger, set up from the extension config.
 */
public class ConllectionConsoleLogger {

	public static void regist() {
		// All setup is done by ConsoleLogger.init.
		ConsoleLogger.init();
	}
}
