package cn.com.brivotia.netsign;

import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.logger.LoggerException;
import cn.com.brivotia.netsign.manager.LogManager;

/**
 * The admin log (system, access and error log of the admin port) as nsadmin.xml sets it.
 */
public class AdminLogger {

	/** A log that cannot be set up is reported on the console. */
	public static void regist() {
		try {
			// A failure is only reported, so start-up continues without the admin log.
			LogManager.register(ConfigManager.getAdmin());
		} catch (LoggerException e) {
			ConsoleLogger.logException(e);
		}
	}
}
