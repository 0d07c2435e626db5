/*
 * Prints timestamped, dash-framed log blocks to standard output through static methods that share
 * one Date and one formatter. The isDebug flag gates logBinary, debug and both logString forms,
 * isSave gates saveBinary, and logException and logStringForce print regardless. Where a block
 * names a source location, getCodeLine walks the current stack past every logger frame to find the
 * calling class, method, file and line.
 */
package cn.com.brivotia.netsign.logger;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConsoleLogger{
	
	/**
	 * Shared by every method: each call resets it to the current time just before formatting,
	 * rather than allocating a new Date.
	 */
	private static Date now = new Date();
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * When true, logException also prints the full stack trace, which printStackTrace writes to
	 * System.err, so it may interleave with the framed System.out lines.
	 */
	public static boolean isPrintST = true;
	
	/**
	 * Off by default, so logBinary, debug and logString print nothing unless a caller turns this
	 * on.
	 */
	public static boolean isDebug = false;
	public static boolean isSave = false;
	
	static Class loggerClass = null;

	/**
	 * 打印一条异常
	 * @param e
	 */
	public static void logException(Throwable e,String info){
		now.setTime(System.currentTimeMillis());
		String time = format.format(now);
		System.out.println("---------------NetSign("+time+")----------------");
		System.out.println(info);
		System.out.println("An exception catched: "+e.toString());
		if(isPrintST){
			System.out.println("Full stacktrace as below:");
			e.printStackTrace();
		}
		System.out.println("-----------------------------------------------------------");
	}
	
	/**
	 * 打印一条异常
	 * @param e
	 */
	public static void logException(Throwable e){
		now.setTime(System.currentTimeMillis());
		String time = format.format(now);
		System.out.println("---------------NetSign("+time+")----------------");
		System.out.println("An Exception catched:"+e.toString());
		if(isPrintST){
			System.out.println("Full stacktrace as below:");
			e.printStackTrace();
		}
		System.out.println("----------------------------------------------------------");
	}
	
	/**
	 * 打印16进制字节流，每行打印16个。
	 * @param bs 字节数组
	 */
	public static void logBinary(String title, byte[] bs){
		if(!isDebug){
			return;
		}
		now.setTime(System.currentTimeMillis());
		String time = format.format(now);
		System.out.println("---------------NetSign("+time+")----------------");

		System.out.print(getCodeLine());
		System.out.println(title + "(" + bs.length + "):");
		// Each byte is masked to 0..255 and printed as two lowercase hex digits: byte -1 gives
		// 255, printed as "ff", and byte 10 gives "a", padded to "0a".
		for(int i = 0, len = bs.length; i < len; i++){
			int x = 0xFF & bs[i];
			if(x > 15){
				System.out.print(Integer.toString(x, 16)+" ");
			}else{
				System.out.print("0"+Integer.toString(x, 16)+" ");
			}
			// Breaks the line after every 16th byte, so a 20-byte array prints 16 values, a
			// newline, then 4 values.
			if((i+1)%16==0){
				System.out.print("\n");
			}
		}
		// Adds a final newline only for a partial last row; a 32-byte or empty array already ends
		// cleanly, so no blank line is added.
		if(bs.length % 16 != 0){
			System.out.print("\n");
		}
		System.out.println("----------------------------------------------------------");
	}
	
	/**
	 * 保存字节流到指定文件
	 * @param file 指定文件
	 * @param bs 字节流
	 */
	public static void saveBinary(String file, byte[] bs){
		if(isSave){
			now.setTime(System.currentTimeMillis());
			String time = format.format(now);
			System.out.println("---------------NetSign("+time+")----------------");
			System.out.println("Binary stream saved to file:"+file);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				out.write(bs);
				out.flush();
			
			} catch (Exception e) {
				// Open or write failures are reported as a block inside this one, and the closing
				// frame line below still prints.
				ConsoleLogger.logException(e);
			}finally{
				// Failures while closing are ignored, so saveBinary never throws for I/O problems.
				try {
					if(out != null){
						out.close();
					}
				} catch (Exception e1) {
				}
			}
			System.out.println("----------------------------------------------------------");
		}
	}
	
	/**
	 * 强行打印日志
	 * @param msg
	 */
	public static void logStringForce(String msg){
		now.setTime(System.currentTimeMillis());
		String time = format.format(now);
		StringBuffer buf = new StringBuffer();
		buf.append("---------------NetSign("+time+")----------------\n");
		buf.append(getCodeLine());
		buf.append(msg).append("\n");
		buf.append("----------------------------------------------------------\n");
		System.out.print(buf.toString());
	}
	
	public static void debug(String title, Object msg){
		if(!isDebug){
			return;
		}
		System.out.print(title);
		System.out.print(msg);
	}
	
	/**
	 * There is no print(byte), so the value widens to int and prints in decimal, for example -1
	 * prints as "-1"; like the Object form, it adds no newline or timestamp.
	 */
	public static void debug(String title, byte msg){
		if(!isDebug){
			return;
		}
		System.out.print(title);
		System.out.print(msg);
	}

	/**
	 * 打印一条文本信息
	 * @param msg
	 */
	public static void logString(String msg){
		if(!isDebug){
			return;
		}
		now.setTime(System.currentTimeMillis());
		String time = format.format(now);
		StringBuffer buf = new StringBuffer();
		buf.append("---------------NetSign("+time+")----------------\n");
		buf.append(getCodeLine());
		buf.append(msg).append("\n");
		buf.append("----------------------------------------------------------\n");
		System.out.print(buf.toString());
	}
	
	/**
	 * 打印一条文本信息
	 * @param title
	 * @param msg
	 */
	public static void logString(String title, String msg){
		if(!isDebug){
			return;
		}
		// The location is still the outside caller, because getCodeLine skips this frame as well
		// as the inner logString frame.
		logString(title + ":" + msg);
	}

	private static String getCodeLine(){
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		StackTraceElement stack4Log = null;
		// Starts at 1 to skip the frame at index 0, which is normally getStackTrace itself.
		for(int i = 1; i < stackTrace.length; i++){
			stack4Log = stackTrace[i];
			// Skips any frame whose class name contains the logger's name and stops at the first
			// other frame. The logger class is resolved once by name and cached in loggerClass.
			if(stack4Log.getClassName().indexOf(loggerClass==null?(loggerClass = classForName("cn.com.brivotia.netsign.logger.ConsoleLogger")).getName():loggerClass.getName()) >= 0){
			}else{
				break;
			}
		}
		StringBuffer buf = new StringBuffer();
		// Produces a line such as "pkg.Caller.run(Caller.java:42)" followed by a newline.
		buf.append(stack4Log.getClassName()).append(".").append(stack4Log.getMethodName()).append("(" + stack4Log.getFileName()).append(":").append(stack4Log.getLineNumber()+")").append("\n");
		return buf.toString();
	}
	
    /**
     * A missing class surfaces as NoClassDefFoundError carrying the original
     * ClassNotFoundException as its cause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)
                new NoClassDefFoundError().initCause(e);
        }
    }
	
}
