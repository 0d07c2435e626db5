package cn.com.brivotia.netsign.logger;

/**
 * The settings of one log: its file and rolling, its name, the header of a new file, and the
 * remote (syslog) host and facilities when remote logging is on.
 */
public class LoggerRes {
	/**
	 * Off until setUseRemoteLogger is called; nothing here turns it off again.
	 */
	private boolean useRemoteLogger = false;
	private String remoteLoggerIP;
	private String accessLogFacility;
	private String debugLogFacility;
	private String logFile;
	/**
	 * Each file is capped at this size and then rolls, e.g. at 10 MB.
	 */
	private String maxFileSize = "10MB";
	/**
	 * With 1, one old file is kept beside the current one, e.g. x.log and x.log.1.
	 */
	private int maxBackupIndex = 1;
	private String loggerName;
	/**
	 * A null header writes no header line.
	 */
	private String header;

	public void setUseRemoteLogger() {
		useRemoteLogger = true;
	}

	public boolean isUseRemoteLogger() {
		return useRemoteLogger;
	}

	public void setRemoteLoggerIP(String ip) {
		remoteLoggerIP = ip;
	}

	public String getRemoteLoggerIP() {
		return remoteLoggerIP;
	}

	public void setAccessLogFacility(String facility) {
		accessLogFacility = facility;
	}

	public String getAccessLogFacility() {
		return accessLogFacility;
	}

	public void setDebugLogFacility(String facility) {
		debugLogFacility = facility;
	}

	public String getDebugLogFacility() {
		return debugLogFacility;
	}

	public void setLogFile(String file) {
		logFile = file;
	}

	public String getLogFile() {
		return logFile;
	}

	/** Size as log4j reads it, e.g. "10MB"; null keeps the default. */
	public void setMaxFileSize(String size) {
		if (size != null) {
			maxFileSize = size;
		}
	}

	public String getMaxFileSize() {
		return maxFileSize;
	}

	/**
	 * With 0, no backup is kept and the file is truncated when it rolls.
	 */
	public void setMaxBackupIndex(int index) {
		maxBackupIndex = index;
	}

	public int getMaxBackupIndex() {
		return maxBackupIndex;
	}

	public void setLoggerName(String name) {
		loggerName = name;
	}

	public String getLoggerName() {
		return loggerName;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getHeader() {
		return header;
	}
}
