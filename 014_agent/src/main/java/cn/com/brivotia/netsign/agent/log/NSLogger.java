/*
 * Logging contract: five severity levels from DEBUG 1 to FATAL 5, and a log call that reports
 * success.
 */
package cn.com.brivotia.netsign.agent.log;

public interface NSLogger {
	public final static int DEBUG = 1;
	public final static int INFO = 2;
	public final static int WARN = 3;
	public final static int ERROR = 4;
	public final static int FATAL = 5;

	public boolean log(int level, String info, String transID);
}
