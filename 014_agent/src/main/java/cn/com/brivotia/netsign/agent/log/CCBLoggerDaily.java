/*
 * Log4j logger that sends every message to one date-rolled file per application. The constructor
 * attaches a pattern layout and a DailyRollingFileAppender to the logger named appCode followed by
 * subAppCode.
 */
package cn.com.brivotia.netsign.agent.log;

import cn.com.brivotia.netsign.agent.NSProperties;

import java.io.IOException;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class CCBLoggerDaily implements NSLogger {

	private Logger logger;

	public CCBLoggerDaily() throws IOException {
		String appCode = NSProperties.getAppCode();
		String subAppCode = NSProperties.getSubAppCode();

		PatternLayout layout = new PatternLayout();
		layout.setConversionPattern(new StringBuffer("[").append(appCode).append("][").append(subAppCode).append("] [%d{yyyy-MM-dd HH:mm:ss SSS}] %m%n").toString());

		//日志输对象
		logger = Logger.getLogger(new StringBuffer(String.valueOf(appCode)).append(subAppCode).toString());
		logger.setLevel(Level.INFO);
		logger.removeAppender("file");

		//按日滚动类
		DailyRollingFileAppender appender = new DailyRollingFileAppender();
		appender.setLayout(layout);
		appender.setFile(new StringBuffer(String.valueOf(NSProperties.getLogPath())).append("/").append(appCode).append("_").append(subAppCode).append(".out").toString());
		appender.setDatePattern(NSProperties.getLogRollTime());
		int buffer = NSProperties.getLogBuffer();
		if(buffer>0) {
			appender.setBufferSize(buffer);
			appender.setBufferedIO(true);
		}
		// activateOptions opens the file with the settings above, so it must come after them and
		// before the appender is added.
		appender.activateOptions();

		// Logger.getLogger returns the same logger for the same name, so each new instance adds
		// one more appender to it.
		logger.addAppender(appender);
	}

	/**
	 * Every level is written through info, with the level only as a text tag; an unknown level
	 * gives an empty tag, and the method always returns true.
	 */
	public boolean log(int level, String info, String transID) {
		String levelStr = "";
		switch(level) {
			case DEBUG: levelStr = "DEBUG"; break;
			case INFO : levelStr = "INFO"; break;
			case WARN : levelStr = "WARN"; break;
			case ERROR: levelStr = "ERROR"; break;
			case FATAL: levelStr = "FATAL"; break;
		}
		logger.info(new StringBuffer("[").append(levelStr).append("] [").append(info).append("]").toString());
		return true;
	}
}
