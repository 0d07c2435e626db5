package cn.com.brivotia.netsign;

/**
 * Where the server's logs go: LogManager puts the Admin and per-service log folders in it; unset,
 * they go to log/ of the working directory.
 */
public class ContextInitializer {
	private static String loggerDirectory;

	/**
	 * Stored as given; set it before logs are created, since it is read then.
	 */
	public static void setLoggerDirectory(String dir) {
		loggerDirectory = dir;
	}

	public static String getLoggerDirectory() {
		return loggerDirectory;
	}
}
