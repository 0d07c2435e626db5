/*
 * Hands out one cached logger per level value. Any level up to FATAL, including zero or negative
 * values, gets its own CCBLoggerSingleFile; higher levels get null and are not cached.
 */
package cn.com.brivotia.netsign.agent.log;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

public class LoggerFactory{
	private static HashMap loggers = new HashMap();

	public static synchronized NSLogger createLogger(int level) throws IOException, SQLException {
		NSLogger logger = (NSLogger)loggers.get((new StringBuffer(String.valueOf(level))).toString());
		if(logger == null) {
		 	if(level <= NSLogger.FATAL) logger = new CCBLoggerSingleFile();
			if(logger != null) loggers.put((new StringBuffer(String.valueOf(level))).toString(), logger);
		}
		return logger;
	}
}
