package cn.com.brivotia.netsign.logger;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import java.io.IOException;

/**
 * A log of the server written through log4j: a rolling file as LoggerRes sets it, and with remote
 * logging on, the syslog host first, the file whenever the host cannot be reached.
 */
public abstract class AbstractLogger {
	private final Logger logger;

	protected AbstractLogger(LoggerRes res, String facility) throws LoggerException {
		// Checked first, so an incomplete LoggerRes fails before any file is opened.
		if (res.getLogFile() == null || res.getLoggerName() == null) {
			throw new LoggerException("Log file and logger name must be set");
		}
		final String header = res.getHeader();
		// The header goes through a final local into the layout; log4j writes it at the top of
		// each new file.
		PatternLayout layout = new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %m%n") {
			public String getHeader() {
				return header;
			}
		};
		RollingFileAppender file;
		try {
			// Append mode continues an existing log instead of truncating it.
			file = new RollingFileAppender(layout, res.getLogFile(), true);
		} catch (IOException e) {
			throw new LoggerException("Invalid Log File: " + res.getLogFile() + ": " + e.getMessage());
		}
		file.setMaxFileSize(res.getMaxFileSize());
		file.setMaxBackupIndex(res.getMaxBackupIndex());

		Appender appender = file;
		if (res.isUseRemoteLogger()) {
			MySocketAppender net = new MySocketAppender(layout, res.getRemoteLoggerIP(), facility);
			appender = new NetAndLocaleAppender(net, file);
		}
		logger = Logger.getLogger(res.getLoggerName());
		// Clearing old appenders and turning off additivity keep a second build under the same
		// name from writing each line twice or also to the root logger.
		logger.removeAllAppenders();
		logger.setAdditivity(false);
		// Log writes at INFO, so this level lets every call through.
		logger.setLevel(Level.INFO);
		logger.addAppender(appender);
	}

	public void Log(String msg) {
		logger.info(msg);
	}
}
