/*
 * Contract for log sinks: plain messages, messages with an exception, and titled binary data.
 */
package cn.com.brivotia.netsign.logger;

/**
 * <p>
 * NetSignAgent日志接口,所有需要控制日志输出的对象都应当实现此接口
 * </p>
 */
public interface NetSignAgentLogger {
	public void log(String msg);

	public void log(String msg, Throwable e);
	
	/* 以字节流或十六进制字符流的方式打印二进制数据 */
	public void logBinary(String title, byte[] msg);
}
