/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.jce.logger.ConsoleLogger: console logging of the
 * maker's library (a line of text; an exception with a note, then as
 * cn.com.brivotia.util.ConsoleLogger prints it).
 */
package cn.com.brivotia.jcajce.jce.logger;

public class ConsoleLogger {

    public static void logString(String s) {
        System.out.println(s);
    }

    public static void logException(Exception e, String info) {
        System.out.println(info);
        cn.com.brivotia.util.ConsoleLogger.logException(e);
    }
}
