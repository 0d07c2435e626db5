/*
 * Builds loggers and keeps them in a map keyed by role. The admin register creates one
 * SystemLogger and stores it under "access", "error" and "system", while the per-service register
 * creates an access logger and an error logger stored under "<service>:access" and
 * "<service>:error". Log files sit in a folder per owner under logRoot(), which is created on
 * demand. Each logger is set up through its own LoggerRes: an optional remote target, then the
 * local file, size limit, backup count and name. createLoggerWithIP then picks the logger class
 * from the role name.
 */
package cn.com.brivotia.netsign.manager;

import cn.com.brivotia.netsign.ContextInitializer;
import cn.com.brivotia.netsign.NetSignServer;
import cn.com.brivotia.netsign.frame.config.AdminConfig;
import cn.com.brivotia.netsign.frame.config.Service;
import cn.com.brivotia.netsign.frame.config.ServiceConfig;
import cn.com.brivotia.netsign.logger.AbstractLogger;
import cn.com.brivotia.netsign.logger.AccessLogger;
import cn.com.brivotia.netsign.logger.DebugLogger;
import cn.com.brivotia.netsign.logger.LoggerException;
import cn.com.brivotia.netsign.logger.LoggerRes;
import cn.com.brivotia.netsign.logger.SystemLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is to manage the loggers of the system and its services
 *
 */
public class LogManager {

	/**
	 * Until register(AdminConfig) has run, the getters that use the fixed keys return null.
	 */
	private static Map loggers = new HashMap();

	private static String path = null;

	private static void configRemoteLogger(String name, String ip,
			String device, LoggerRes logRes) {

		// Both the IP and the device are needed. If either is null, the logger stays local only.
		if ((ip == null) || (device == null))
			return;

		logRes.setUseRemoteLogger();

		logRes.setRemoteLoggerIP(ip);

		// The one device value serves as both the access facility and the debug facility.
		logRes.setAccessLogFacility(device);

		logRes.setDebugLogFacility(device);
	}

	private static void configLocalLogger(String file, String fileSize,
			int bakIndex, String name, LoggerRes logRes)
			throws LoggerException {
		logRes.setLogFile(file);

		logRes.setMaxFileSize(fileSize);

		logRes.setMaxBackupIndex(bakIndex);

		logRes.setLoggerName(name);
	}

	/**
	 * Only access loggers get this header. It carries the server version and the field order of
	 * each line.
	 */
	private static void configHeaderWithIP(LoggerRes logRes) {
		String linesp = System.getProperty("line.separator");
		StringBuffer header = new StringBuffer();
		header.append("#Version:" + NetSignServer.getVersion() + linesp);
		header.append("#Fields:Date Time ServerID ClientIP cs-method Result"
				+ linesp);

		logRes.setHeader(header.toString());
	}

	private static AbstractLogger createLoggerWithIP(String name,
			LoggerRes logRes) throws LoggerException {

		AbstractLogger logger = null;

		// Matching ignores case. Any name other than the three listed returns null.
		if (name.equalsIgnoreCase("access")) {
			configHeaderWithIP(logRes);
			logger = new AccessLogger(logRes);
		} else if (name.equalsIgnoreCase("error")) {
			logger = new DebugLogger(logRes);
		} else if (name.equalsIgnoreCase("system")) {
			logger = new SystemLogger(logRes);
		}

		return logger;

	}

	/**
	 * The folder of the logs: the one NetSignServer sets (under the server home), else "log" in
	 * the working directory.
	 */
	private static String logRoot() {
		String dir = ContextInitializer.getLoggerDirectory();
		return dir == null ? "log" : dir;
	}

	private static String initLogPath(String name) throws LoggerException {
		String logPath = name;
		File f = new File(logPath);

		// mkdirs also creates missing parent folders. An existing plain file at this path is
		// rejected rather than used.
		if (!f.exists()) {
			f.mkdirs();
		} else {
			if (f.isFile()) {
				throw new LoggerException("Invalid Log Path: " + logPath);
			}
		}
		return logPath;
	}

	public static void register(AdminConfig config) throws LoggerException {

		LoggerRes logRes = new LoggerRes();

		// Admin logs go to "<root>/Admin". The logger is built through the "system" branch, so it
		// gets no header.
		String logPath = initLogPath(logRoot() + "/Admin");

		configLocalLogger(logPath + "/" + config.getLogFile(), config.getSize(),
				config.getMaxFiles(), "system", logRes);

		AbstractLogger logger = createLoggerWithIP("system", logRes);

		loggers.put("access", logger);
		loggers.put("error", logger);
		loggers.put("system", logger);

		// Uses the logger just stored under "system", so the first line is written through the new
		// configuration.
		getSystemLogger().Log("System Logger initialized");

	}

	public static void register(ServiceConfig config, String serviceName)
			throws LoggerException {
		AbstractLogger logger = null;
		String logPath = initLogPath(logRoot() + "/" + serviceName);
		LoggerRes logRes = new LoggerRes();

		Service service = config.getService(serviceName);

		// configure the access logger
		configRemoteLogger("access", service.getRemoteLogIP(),
				service.getRemoteLogDevice(), logRes);

		configLocalLogger(logPath + "/" + config.getAccessLogFile(),
				config.getAccessLogFileSize(), config.getAccessLogRollback(),
				serviceName + "-" + "access", logRes);

		logger = createLoggerWithIP("access", logRes);

		loggers.put(serviceName + ":" + "access", logger);

		// A new LoggerRes keeps the error logger from inheriting the access logger's header, file
		// or remote settings.
		logRes = new LoggerRes();
		// configure the error logger
		configRemoteLogger("error", service.getRemoteLogIP(),
				service.getRemoteLogDevice(), logRes);

		configLocalLogger(logPath + "/" + config.getErrorLogFile(),
				config.getErrorLogFileSize(), config.getErrorLogRollback(),
				serviceName + "-" + "error", logRes);

		logger = createLoggerWithIP("error", logRes);

		loggers.put(serviceName + ":" + "error", logger);
	}

	public static AbstractLogger getSystemLogger() {
		return (AbstractLogger) loggers.get("system");
	}

	public static AbstractLogger getAccessLogger() {
		return (AbstractLogger) loggers.get("access");
	}

	public static AbstractLogger getDebugLogger() {
		return (AbstractLogger) loggers.get("error");
	}

	public static AbstractLogger getAccessLogger(String name) {
		return (AbstractLogger) loggers.get(name + ":" + "access");
	}

	public static AbstractLogger getErrorLogger(String name) {
		return (AbstractLogger) loggers.get(name + ":" + "error");
	}

	/**
	 * Only the two per-service entries are dropped. The shared system logger is unaffected.
	 */
	public static void removeLoggers(String name) {
		loggers.remove(name + ":" + "access");
		loggers.remove(name + ":" + "error");
	}
}
