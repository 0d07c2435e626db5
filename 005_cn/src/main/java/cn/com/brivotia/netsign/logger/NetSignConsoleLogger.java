/*
 * A singleton logger that forwards each call to the matching static method of ConsoleLogger,
 * passing messages, exceptions and titled binary data straight through.
 */
package cn.com.brivotia.netsign.logger;

/**
 * <p>
 * Console形式的日志记录
 * </p>
 */
public class NetSignConsoleLogger implements NetSignAgentLogger {
	private NetSignConsoleLogger() {
		/** 单例模式 */
	}

	private static NetSignConsoleLogger logger = new NetSignConsoleLogger();

	public static NetSignConsoleLogger getInstance() {
		return logger;
	}

	public void log(String msg) {
        ConsoleLogger.logString(msg);
	}

    public void log(String msg, Throwable e){
        // ConsoleLogger takes the exception first, then the message.
        ConsoleLogger.logException(e, msg);
    }

    public void logBinary(String title, byte[] msg){
        ConsoleLogger.logBinary(title, msg);
    }

	/**
	 * Joins the elements with no separator, so {"a","b"} gives "ab".
	 */
	private static String array2String(String msg[]) {
        StringBuffer b = new StringBuffer();
        int s = msg.length;
        for (int i = 0; i < s; i++) {
            b.append(msg[i]);
        }
        return b.toString();
    }
}
