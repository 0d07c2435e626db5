package cn.com.brivotia.netsign;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

/**
 * Console appender choice "log4j": the console logger, which reads the log4j file that the
 * extension config names (nohup log config).
 */
public class Log4JConsoleLogger {

	/**
	 * Same set-up as SynLogger.regist; calling both runs the console logger's init twice.
	 */
	public static void regist() {
		ConsoleLogger.init();
	}
}
