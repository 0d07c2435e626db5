/*
 * Writes log blocks to standard output, each framed by banner lines and stamped with the current
 * time, covering exceptions, hex dumps of byte arrays and saved binary files. Three public static
 * switches control the output: isDebug gates logBinary and logString, isSave gates saveBinary, and
 * isPrintST adds stack traces to logException. Each method first resets the shared Date to the
 * current time and formats it through the shared formatter. Debug and forced messages are prefixed
 * with the caller's class, method, file and line, found by walking the stack past ConsoleLogger's
 * own frames.
 */
package cn.com.brivotia.netsign.logger;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 使用控制台向用户输出错误信息或者调试信息。
 * 
 */
public class ConsoleLogger {
	/**
	 * Reused by each log call, which resets its time just before formatting it.
	 */
	private static Date now = new Date();

	/**
	 * Gives a 24-hour time with seconds.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 是否打印异常信息
	 */
	public static boolean isPrintST = true;

	/**
	 * debug日志控制开关
	 */
	public static boolean isDebug = false;

	/**
	 * 输出binary对象的开关
	 */
	public static boolean isSave = false;

	/**
	 * 日志输出错误信息
	 * @param e 需要输出的Exception
	 * @param info 错误信息
	 */
	public static void logException(Throwable e, String info) {
		now.setTime(System.currentTimeMillis());
		String time = format.format(now);
		System.out.println("---------------NetSign(" + time + ")----------------");
		System.out.println(info);
		System.out.println("An exception catched: " + e.toString());
		if (isPrintST) {
			System.out.println("Full stacktrace as below:");
			// printStackTrace writes to standard error, so the trace may appear apart from the
			// banner lines on standard output.
			e.printStackTrace();
		}
		System.out.println("-----------------------------------------------------------");
	}

	/**
	 * 日志输出错误信息
	 * @param e
	 */
	public static void logException(Throwable e) {
		now.setTime(System.currentTimeMillis());
		String time = format.format(now);
		System.out.println("---------------NetSign(" + time + ")----------------");
		System.out.println("An Exception catched:" + e.toString());
		if (isPrintST) {
			System.out.println("Full stacktrace as below:");
			e.printStackTrace();
		}
		System.out.println("----------------------------------------------------------");
	}

	/**
	 * 输出debug日志，二进制对象。
	 * @param title 二进制对象标题
	 * @param bs 二进制对象内容
	 */
	public static void logBinary(String title, byte bs[]) {
		if (!isDebug) {
			return;
		}
		now.setTime(System.currentTimeMillis());
		String time = format.format(now);
		System.out.println("---------------NetSign(" + time + ")----------------");
		System.out.print(getCodeLine());
		// bs must not be null, because its length is read here.
		System.out.println(title + "(" + bs.length + "):");
		int length = bs.length;
		for (int i = 0; i < length; i++) {
			// Masking to 0..255 keeps negative bytes positive, so byte -1 becomes 255 and prints
			// as "ff". Byte 10 is below 16 and gets a zero pad, printing as "0a".
			int x = bs[i] & 0xff;
			if (x > 15) {
				System.out.print(Integer.toString(x, 16) + " ");
			} else {
				System.out.print("0" + Integer.toString(x, 16) + " ");
			}
			if ((i + 1) % 16 == 0)
				System.out.print("\n");
		}
		// Ends a partial last row, since a length that is a multiple of 16 already ended with a
		// newline.
		if (bs.length % 16 != 0)
			System.out.print("\n");
		System.out.println("----------------------------------------------------------");
	}

	/**
	 * 将二进制数据保存到文件系统
	 * @param file 文件路径
	 * @param bs 二进制字节数组
	 */
	public static void saveBinary(String file, byte bs[]) {
		if (!isSave)
			return;
		now.setTime(System.currentTimeMillis());
		String time = format.format(now);
		System.out.println("---------------NetSign(" + time + ")----------------");
		System.out.println("Binary stream saved to file:" + file);
		FileOutputStream out = null;
		try {
			// Creates or overwrites the file, and open or write failures are reported through
			// logException instead of being thrown.
			out = new FileOutputStream(file);
			out.write(bs);
			out.flush();
		} catch (Exception e) {
			logException(e);
		} finally {
			// Close errors are swallowed so that the closing banner still prints.
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
		System.out.println("----------------------------------------------------------");
	}

	/**
	 * 强制输出字符串，无论debug日志是否打开。
	 * @param msg 需要输出的字符串
	 */
	public static void logStringForce(String msg) {
		now.setTime(System.currentTimeMillis());
		String time = format.format(now);
		// Builds the whole block first and prints it in one call, while logException prints line
		// by line.
		StringBuffer buf = new StringBuffer();
		buf.append("---------------NetSign(").append(time).append(")----------------\n");
		buf.append(getCodeLine());
		buf.append(msg).append("\n");
		buf.append("----------------------------------------------------------\n");
		System.out.print(buf.toString());
	}

	/**
	 * 输出debug日志，字符串消息。
	 * @param msg 调试信息字符串
	 */
	public static void logString(String msg) {
		// Gives the same output as logStringForce, but only while isDebug is on.
		if (!isDebug) {
			return;
		}
		now.setTime(System.currentTimeMillis());
		String time = format.format(now);
		StringBuffer buf = new StringBuffer();
		buf.append("---------------NetSign(").append(time).append(")----------------\n");
		buf.append(getCodeLine());
		buf.append(msg).append("\n");
		buf.append("----------------------------------------------------------\n");
		System.out.print(buf.toString());
	}

	/**
	 * 获取debug日志的代码中元素
	 * @return 返回包含类名，方法名，文件名以及行号的字符串
	 */
	private static String getCodeLine() {
		// Index 0 is normally the getStackTrace frame itself, so the scan starts at 1.
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		StackTraceElement stack4Log = null;
		for (int i = 1; i < stackTrace.length; i++) {
			stack4Log = stackTrace[i];

			// Stops at the first frame whose class name does not contain ConsoleLogger's name, so
			// classes nested in ConsoleLogger are skipped as well. The Class is looked up once and
			// cached, and if every frame matches, the last frame is used.
			if (stack4Log.getClassName().indexOf((consoleLoggerClass == null ? (consoleLoggerClass = ConsoleLogger.loadClass(
					"cn.com.brivotia.netsign.logger.ConsoleLogger")) : consoleLoggerClass).getName()) < 0) {
				break;
			}
		}
		StringBuffer buf = new StringBuffer();
		buf.append(stack4Log.getClassName()).append(".").append(stack4Log.getMethodName())
				.append("(" + stack4Log.getFileName()).append(":").append(stack4Log.getLineNumber() + ")").append("\n");
		return buf.toString();
	}

	/**
	 * A lazily filled cache for getCodeLine that starts as null.
	 */
	static Class consoleLoggerClass;

    static Class loadClass(java.lang.String s) {
        try {
            return Class.forName(s);
        }
        catch ( ClassNotFoundException classnotfoundexception ) {
        	// A missing class is wrapped in NoClassDefFoundError carrying the original cause and
        	// thrown without a declared checked exception. The return after it is never reached.
        	NoClassDefFoundError noClassDefFoundError = new NoClassDefFoundError();
            rethrowAsRuntimeException(noClassDefFoundError.initCause(classnotfoundexception));
            return null;
        }
    }

    /**
     * The unchecked cast lets generic inference treat T as unchecked at the call site, so any
     * Throwable can be thrown from a method that declares none.
     */
    private static <T extends Throwable> void rethrowAsRuntimeException(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
