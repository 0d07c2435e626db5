/*
 * Logs agent debug output to a rolling file through a log4j logger; the prefix given to
 * getInstance is both the logger name and the file path, and the four callback hooks do nothing.
 * Logging happens only after setDebug(true). Each entry is framed by dashed lines and headed by
 * the class, method, file and line of the first stack frame outside this class, which getCodeLine
 * finds.
 */
package cn.com.brivotia.netsign.newagent.logger;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.newagent.ConnectConfig;
import cn.com.brivotia.netsign.newagent.NetSignAgentBasic;
import cn.com.brivotia.netsign.newagent.NetSignAgentBasicCallBack;

import java.net.Socket;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Example of the NetSignAgentBasicCallBack.
 * This is an example for CallBack.
 * 
 */
public class CallBackLogger implements NetSignAgentBasicCallBack {
	
	/**
	 * Off by default, so every log method returns at once until setDebug(true) is called.
	 */
	private boolean debug = false;
	
	private Logger logger;
	
	private CallBackLogger() {
	}
	
	/**
	 * Returns null if the logger or appender cannot be set up. log4j hands back the same logger
	 * for the same name, so each call with a given prefix adds one more appender to that logger.
	 */
	public static CallBackLogger getInstance(String filepreffix){
		CallBackLogger callback = null;
		try{
			callback = new CallBackLogger();
			callback.logger = Logger.getLogger(filepreffix);
			
			PatternLayout patten = new PatternLayout( "[%d{yyyy-MM-dd HH:mm:ss}][%t][%p]: %m%n");
			
			// Appends to an existing file rather than truncating it; the file rolls over at 10MB
			// and at most 5 older files are kept.
			RollingFileAppender appender = new RollingFileAppender(patten, filepreffix, true);
			appender.setMaxFileSize("10MB");
			appender.setMaxBackupIndex(Integer.parseInt("5"));
			callback.logger.addAppender(appender);
		}catch(Exception e){
			System.out.println(e.toString());
			return null;
		}
		
		return callback;
	}
	
	public void setDebug(boolean debug){
		this.debug = debug;
	}
	
	private String getCodeLine()
	{
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

		// the first is the stack about Thread.getStackTrace()
		// the second is the stack about getCodeLine()
		// all the other are the stack which call getCodeLine()
		int i = 1;
		StackTraceElement _stack4Log = null;
		// Starts at 1 to skip Thread.getStackTrace. The frames of getCodeLine and of the log
		// methods are then skipped because their class name contains this class's name, which is
		// looked up once and cached in callBackLoggerClass.
		for(; i < stackTrace.length; i++)
		{
			_stack4Log = stackTrace[i];
			if(_stack4Log.getClassName().indexOf((callBackLoggerClass == null ? callBackLoggerClass = loadClass("cn.com.brivotia.netsign.newagent.logger.CallBackLogger") : callBackLoggerClass).getName()) < 0)
				break;
		}
		StringBuffer buf = new StringBuffer();
		// Produces a line such as "com.x.Foo.bar(Foo.java:42)" followed by a newline.
		buf.append(_stack4Log.getClassName()).append(".").append(_stack4Log.getMethodName()).append("(").append(_stack4Log.getFileName()).append(":").append(_stack4Log.getLineNumber()).append(")").append("\n");
		return buf.toString();
	}
	
	
	public void log(String msg) {
		if(!debug) 
			return;
		if(logger != null){
			StringBuffer buf = new StringBuffer();
			buf.append("\n");
			buf.append("---------------NetSign------------------------------------").append("\n");
			buf.append(getCodeLine());
			buf.append(msg).append("\n");
			buf.append("----------------------------------------------------------").append("\n");
			// Written at DEBUG level, so the entry appears only if the logger's effective log4j
			// level allows DEBUG.
			logger.debug(buf.toString());
		}
	}
	
	public void log(String msg, Exception e) {
		if(!debug) 
			return;
		if(logger != null){
			StringBuffer buf = new StringBuffer();
			buf.append("\n");
			buf.append("---------------NetSign------------------------------------").append("\n");
			buf.append(getCodeLine());
			buf.append(msg).append("\n");
			buf.append("----------------------------------------------------------").append("\n");
			logger.debug(buf.toString(), e);
		}
	}
	
	public void logBinary(String title, byte[] msg) {
		if(!debug) 
			return;
		if(logger != null){
			StringBuffer buf = new StringBuffer();
			if (msg != null) {
			    buf.append("\n");
		        buf.append("---------------NetSign------------------------------------").append("\n");
		        buf.append(getCodeLine());
		        buf.append(title).append("(").append(msg.length).append("):\n");
		        // Hex dump with two lowercase digits per byte and 16 bytes per row: byte -1 masks
		        // to 0xFF and prints "ff ", while byte 10 prints "0a ".
		        int x, length = msg.length;
		        for (int i = 0; i < length; i++) {
		            x = ((int) msg[i] & 0xFF);
		            if (x > 0xF) {
		                buf.append(Integer.toString(x, 16)).append(" ");
		            } else {
		                buf.append("0").append(Integer.toString(x, 16)).append(" ");
		            }
		            if ((i + 1) % 16 == 0) {
		                buf.append("\n");
		            }
		        }
		        // Ends a partial last row; when the length is a multiple of 16, the last row
		        // already ended with a newline.
		        if (msg.length % 16 != 0) {
		            buf.append("\n");
		        }
		        buf.append("----------------------------------------------------------").append("\n");
			} else {
			    // A null array logs only "title(0):", without the frame or the caller line.
			    buf.append(title).append("(0):\n");
			}
			logger.debug(buf.toString());
		}
	}



	public void beginCalling(NetSignAgentBasic agent) {
		// This is an example
	}

	public void endCalling(NetSignAgentBasic agent) {
		// This is an example
	}

	public void beforeSendMsg(ConnectConfig config, Socket connection, NSMessage request) {
		// This is an example
	}

	public void afterSendMsg(ConnectConfig config, Socket connection, NSMessage request, NSMessageOpt response) {
		// This is an example
	}
	public static void main(String[] args){
		CallBackLogger cb = CallBackLogger.getInstance("testlog");
		cb.setDebug(true);
		cb.log("testing");
		cb.log("exception", new Exception("test exception"));
	}
	static Class callBackLoggerClass;
	private static Class loadClass(String className) {
        try {
             return Class.forName(className);
        } catch (ClassNotFoundException ex) {
             // A missing class surfaces as an Error that carries the original exception as its
             // cause.
             throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
   }
}
