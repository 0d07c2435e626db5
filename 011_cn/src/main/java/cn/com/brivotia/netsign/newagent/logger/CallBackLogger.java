/*
 * Writes debug messages to a java.util.logging Logger, each framed by separator lines and headed
 * by the class, method, file and line of the code that called it. That caller is found by walking
 * the current stack past this class's own frames. Byte arrays are logged as a hex dump of 16 bytes
 * per line. Nothing is written until setDebug(true) is called, and the send and call callback
 * hooks do nothing.
 */
package cn.com.brivotia.netsign.newagent.logger;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.newagent.ConnectConfig;
import cn.com.brivotia.netsign.newagent.NetSignAgentBasic;
import cn.com.brivotia.netsign.newagent.NetSignAgentBasicCallBack;

import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CallBackLogger implements NetSignAgentBasicCallBack {
    /**
     * Defaults to false, so every log method returns at once until setDebug(true) is called.
     */
    private boolean debug = false;
    private Logger logger;

    private CallBackLogger() {
    }

    /**
     * Builds through the private constructor and attaches the Logger registered under the given
     * name. On any exception it prints the exception and returns null, so callers must check the
     * result.
     */
    public static CallBackLogger getInstance(String name) {
        CallBackLogger callback = null;
        try {
            callback = new CallBackLogger();
            callback.logger = Logger.getLogger(name);
            return callback;
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return null;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    private String getCodeLine() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StackTraceElement stack4Log = null;

        // Index 0 is the frame of getStackTrace itself, so the scan starts at 1. It stops at the
        // first frame whose class name does not contain this class's name. For example, with the
        // frames getStackTrace, getCodeLine, log and Caller.run, it picks Caller.run. If every
        // frame belongs to this class, as in main below, the last frame is kept.
        for (int i = 1; i < stackTrace.length; i++) {
            stack4Log = stackTrace[i];
            if (stack4Log.getClassName().indexOf(CallBackLogger.class.getName()) < 0) {
                break;
            }
        }
        StringBuffer buf = new StringBuffer();
        buf.append(stack4Log.getClassName()).append(".").
                append(stack4Log.getMethodName()).append("(" + stack4Log.getFileName()).
                append(":").append(stack4Log.getLineNumber() + ")").append("\n");
        return buf.toString();
    }

    /**
     * The output is a blank line, the separator, the caller line from getCodeLine, the message and
     * a closing separator, logged at INFO.
     */
    public void log(String msg) {
        if(!debug) return;
        if (logger != null) {
            StringBuffer buf = new StringBuffer();
            buf.append("\n");
            buf.append("---------------NetSign------------------------------------\n");
            buf.append(getCodeLine());
            buf.append(msg).append("\n");
            buf.append("----------------------------------------------------------\n");
            logger.info(buf.toString());
        }
    }

    public void log(String msg, Throwable e) {
        if(!debug) return;
        if (logger != null) {
            StringBuffer buf = new StringBuffer();
            buf.append("\n");
            buf.append("---------------NetSign------------------------------------\n");
            buf.append(getCodeLine());
            buf.append(msg).append("\n");
            buf.append("----------------------------------------------------------\n");
            logger.log(Level.INFO, buf.toString(), e);
        }
    }

    /**
     * Overload resolution picks this method over the Throwable one for Exception arguments. Both
     * log the same frame at INFO with the throwable attached.
     */
    public void log(String msg, Exception e) {
        if(!debug) return;
        if (logger != null) {
            StringBuffer buf = new StringBuffer();
            buf.append("\n");
            buf.append("---------------NetSign------------------------------------\n");
            buf.append(getCodeLine());
            buf.append(msg).append("\n");
            buf.append("----------------------------------------------------------\n");
            logger.log(Level.INFO, buf.toString(), e);
        }
    }

    public void logBinary(String title, byte[] msg) {
        if(!debug) return;
        if (logger != null) {
            StringBuffer buf = new StringBuffer();
            if (msg != null) {
                buf.append("\n");
                buf.append("---------------NetSign------------------------------------\n");
                buf.append(getCodeLine());
                buf.append(title + "(" + msg.length + "):\n");

                int length = msg.length;
                for (int i = 0; i < length; i++) {
                    // Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes 255
                    // and prints as "ff".
                    int x = msg[i] & 0xFF;
                    // Values below 16 get a leading zero so every byte takes two digits, for
                    // example 10 prints as "0a ".
                    if (x > 15) {
                        buf.append(Integer.toString(x, 16) + " ");
                    } else {
                        buf.append("0" + Integer.toString(x, 16) + " ");
                    }
                    if ((i + 1) % 16 == 0) {
                        buf.append("\n");
                    }
                }
                // Adds the final newline only when the last row is partial. For example, 20 bytes
                // give one full row of 16 and then a row of 4 that needs this newline.
                if ((msg.length % 16) != 0) {
                    buf.append("\n");
                }
                buf.append("----------------------------------------------------------\n");
            } else {
                // A null array logs only the title with length 0, with no separators or caller
                // line.
                buf.append(title + "(0):\n");
            }
            logger.info(buf.toString());
        }
    }

    public void beginCalling(NetSignAgentBasic agent) {
    }

    public void endCalling(NetSignAgentBasic agent) {
    }

    public void beforeSendMsg(ConnectConfig config, Socket connection, NSMessage request) {
    }

    public void afterSendMsg(ConnectConfig config, Socket connection, NSMessage request, NSMessageOpt response) {
    }

    /**
     * Demonstrates the logger by enabling debug and logging one plain message and one message with
     * an exception.
     */
    public static void main(String[] args) {
        CallBackLogger callBackLogger = CallBackLogger.getInstance("testlog");
        callBackLogger.setDebug(true);
        callBackLogger.log("testing");
        callBackLogger.log("exception", new Exception("test exception"));
    }
}
