/*
 * Routes diagnostic output from static calls through one log4j logger named "nohup.out", which the
 * static initializer sets up with a console appender at DEBUG level. Calling regist or init copies
 * switches and a project ID from ExtendedConfig and, when a log config file exists, reconfigures
 * log4j from that file in place of the console setup. The logging methods other than
 * logStringForce and logException drop their output unless isDebug is set. They format their
 * argument into text and pass it to innerInfo, which prefixes the caller's position found by
 * getCodeLine. The save methods write raw bytes to files only when isSave is set, and all settings
 * live in shared static fields.
 */
package cn.com.brivotia.netsign.logger;

import cn.com.brivotia.netsign.frame.config.ExtendedConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

public class ConsoleLogger {
    public static boolean isPrintST = true;
    /**
     * init overwrites the starting values of isPrintST, isDebug and isSave from ExtendedConfig.
     */
    public static boolean isDebug = true;
    public static boolean isSave = false;
    /**
     * Formatting switches for logBinary; init leaves them unchanged, so only direct assignment
     * alters them.
     */
    public static boolean binary_log_with_title = true;
    public static boolean binary_log_in_uppercase = false;
    public static boolean binary_log_with_space = true;
    public static boolean binary_log_with_linefeed = true;    
    /**
     * Compared with the pid passed to logString(String, int); a negative value lets every pid
     * through.
     */
    private static int projectID = 0;
    private static Logger innerLogger = null;
    static {
        // Builds the default setup at class load: the logger loses any earlier appenders, logs at
        // DEBUG and prints a date, thread and level prefix. Exceptions are swallowed, so a failure
        // here can leave innerLogger null or without an appender.
        try {
            innerLogger = Logger.getLogger("nohup.out"); // writeto nohup.out
            innerLogger.removeAllAppenders();
            innerLogger.setLevel(Level.DEBUG);
            // create PatternLayout
            PatternLayout layout = new PatternLayout();
            layout.setConversionPattern("[%d{yyyy-MM-dd HH:mm:ss}][%t][%p]:%m%n");
            // create ConsoleAppender
            ConsoleAppender ca = new ConsoleAppender(layout);
            // ConsoleAppender opens its target stream in activateOptions, so this call must come
            // before the appender is used.
            ca.activateOptions();
            innerLogger.addAppender(ca);
        } catch (Exception e) {
        }
    }
    
    /**
     * Cached Class object for ConsoleLogger, filled on first use inside getCodeLine.
     */
    static Class consoleLoggerClass = null;
    private static String getCodeLine() {
    	StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    	StackTraceElement stack4Log = null;
    	for(int i=1;i<stackTrace.length;++i){
    		stack4Log = stackTrace[i];
    		String className = stack4Log.getClassName();
    		Class loggerClass = consoleLoggerClass;
    		if(loggerClass==null){
        		try {
    				loggerClass = Class.forName("cn.com.brivotia.netsign.logger.ConsoleLogger");
    			} catch (ClassNotFoundException e) {
    				throw new java.lang.NoClassDefFoundError(e.getMessage());
    			}	
        		consoleLoggerClass = loggerClass;
    		}
    		if(className.indexOf(loggerClass.getName())<0){
    			break;
    		}
    	}
    	StringBuffer buf = new StringBuffer();
    	buf.append(stack4Log.getClassName()).append(".")
    		.append(stack4Log.getMethodName())
    		.append(new StringBuffer("(").append(stack4Log.getFileName()).toString())
    		.append(":")
    		.append(new StringBuffer(String.valueOf(stack4Log.getLineNumber())).append(")").toString())
    		.append("\n");
    	return buf.toString();
    }
    /**
     * Logs at ERROR with info as the message; if log4j throws, both stack traces go to standard
     * error.
     */
    private static void innerError(Throwable e, String info){
        try {
            innerLogger.error(info, e);
        } catch (Exception ex) {
            e.printStackTrace();
            ex.printStackTrace();
        }
    }
    
    /**
     * Any exception from log4j, including an unset logger, sends the bare message to standard
     * output after a stack trace.
     */
    private static void innerInfo(String msg){
        try {
            innerLogger.info(getCodeLine()+msg);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(msg);
        }
    }
    public static void init(){
        isPrintST = ExtendedConfig.isPrintST();
        isDebug = ExtendedConfig.isDebug();
        isSave = ExtendedConfig.isSave();
        projectID = ExtendedConfig.getProjectID();
    	String nohupLogConfig = ExtendedConfig.getNohupLogConfig();
    	// A null, empty or missing path, or a directory, keeps the console setup from the static
    	// initializer.
    	if(nohupLogConfig!=null && !nohupLogConfig.equals("")){
    		File f = new File(nohupLogConfig);
    		if(f.exists() && !f.isDirectory()){
    			if(innerLogger!=null){
    				innerLogger.removeAllAppenders();
    			}
    			PropertyConfigurator.configure(nohupLogConfig);
                // The logger is fetched again by name after PropertyConfigurator applies the file,
                // so later calls use the configured instance.
                innerLogger = Logger.getLogger("nohup.out"); // 输出到nohup.out文件
    		}
    	}
    }    
    /**
     * Registers this class as the server's console logger: applies the extension settings.
     */
    public static void regist(){
        init();
    }

    /**
     * Logs at ERROR whatever isDebug is; the one-argument form uses e.toString() as the message.
     */
    public static void logException(Throwable e, String info){
        innerError(e, info);
    }
    
    public static void logException(Throwable e){
        innerError(e, e.toString());
    }
    /**
     * 把给定名称和给定二进制流输出到Console 
     */
    public static void logBinary(String title, byte[] bs){
        if(!isDebug) return;
        StringBuffer buf = new StringBuffer();
        // A null array logs only the title with length 0, or an empty message when titles are off.
        if(bs!=null){
            if(binary_log_with_title)
                buf.append(new StringBuffer(String.valueOf(title)).append("(").append(bs.length).append("):\n").toString());
            int x;
            String cell;
            int length =  bs.length;
            for(int i=0;i< length;++i){
                // Masking turns a signed byte into 0..255: -1 becomes 255 and prints "ff", and 10
                // prints "0a" after zero padding.
                x = bs[i]&0x00ff;
                if(x<16){
                    cell = new StringBuffer("0").append(Integer.toString(x, 16)).toString();                    
                }else{
                    cell = Integer.toString(x, 16);
                }
                if(binary_log_in_uppercase)
                    cell = cell.toUpperCase();
                if(binary_log_with_space)
                    buf.append(cell).append(" ");
                else
                    buf.append(cell);
                    
                // A break follows every 16th byte except the last, so 32 bytes give exactly two
                // lines.
                if((i+1)%16==0 && (i+1)<length && binary_log_with_linefeed)
                    buf.append("\n");
            }
            buf.append("\n");
        }else
            if(binary_log_with_title)
                buf.append(new StringBuffer(String.valueOf(title)).append("(0):\n").toString());
        
        innerInfo(buf.toString());
    }
    
    /**
     * Overwrites any existing file; failures are logged rather than thrown.
     */
    public static void saveBinary(String file, byte[] bs){
        if(isSave){
            innerInfo(new StringBuffer("Binary stream saved to file:").append(file).toString());
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				out.write(bs);
				out.flush();
			} catch (Exception e) {
				logException(e);
			}finally{
                try {
                    if(out!=null)out.close();
                } catch (Exception e) {}
            }
        }
    }    
    
    /**
     * Writes the flag byte, then the length bytes, then content cut to the length those bytes
     * spell as decimal text.
     */
    public static void saveReaded(String file, byte[] content, byte[] length, byte flag){
        if(isSave){
            innerInfo(new StringBuffer("Binary readed stream saved to file:").append(file).toString());
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				byte[] tmp = new byte[1+length.length];
				tmp[0] = flag;
				System.arraycopy(length, 0, tmp, 1, length.length);
				out.write(tmp);
				try{
					// For length bytes "12", l is 12 and only the first 12 content bytes are
					// written.
					int l = Integer.parseInt(new String(length));
					tmp = new byte[l];
					System.arraycopy(content, 0, tmp, 0, l);
					out.write(tmp);
				}catch(Exception e){
					out.write(content);
				}
				out.flush();
			} catch (Exception e) {
				logException(e);
			}finally{
                try {
                    if(out!=null)out.close();
                } catch (Exception e) {}
            }
        }
    }    
    
    /**
     * Logs even when isDebug is false.
     */
    public static void logStringForce(String msg){
        innerInfo(msg);
    }
    
    /**
     * The bytes are decoded with the platform default charset.
     */
    public static void logString(byte[] msg){
        if(!isDebug) return;
        innerInfo(new String(msg));
    }
    
    public static void logString(String msg){
        if(!isDebug) return;
        innerInfo(msg);
    }
    public static void logString(String title, String msg){
        logString(title + ":" + msg);
    }

    /**
     * Outputs the message when pid equals the configured project ID,
     * or whenever the configured project ID is negative.
     */
    public static void logString(String msg, int pid){
        // With projectID 5, pid 5 is logged and pid 6 is dropped; with projectID -1 both are
        // logged.
        if(!isDebug) return;
        if(pid==projectID || projectID<0)
            innerInfo(msg);
    }
    
    /**
     * Produces text like [ "a" "b"], using each element's toString.
     */
    public static void logArray(Object[] objs){
        if(!isDebug) return;
        StringBuffer buf = new StringBuffer();
        buf.append("[");
        int length = objs.length;
        for(int i=0;i<length;++i){
            buf.append(" \"").append(objs[i].toString()).append("\"");
        }
        buf.append("]");
        innerInfo(buf.toString());
    }
    
    /**
     * Produces text like [ "k=v"], in the map's key iteration order.
     */
    public static void logMap(Map m){
        if(!isDebug) return;
        StringBuffer buf = new StringBuffer();
        buf.append("[");
        Object key;
        for(Iterator keys = m.keySet().iterator(); keys.hasNext();){
            key = keys.next();
            buf.append(" \"").append(key.toString()).append("=").append(m.get(key).toString()).append("\"");
        }
        buf.append("]");
        innerInfo(buf.toString());
    }
}
