/*
 * A logger that discards every message and binary dump; one shared instance is created eagerly and
 * returned by getInstance.
 */
package cn.com.brivotia.netsign.logger;

public class EmptyLogger implements NetSignAgentLogger{
	private EmptyLogger() {
		/* 单例模式 */ }

	private static EmptyLogger logger = new EmptyLogger();

	public static EmptyLogger getInstance() {
		return logger;
	}

	public void log(String msg) {}

	public void log(String msg, Throwable e){}

	public void logBinary(String title, byte[] msg){}
}
