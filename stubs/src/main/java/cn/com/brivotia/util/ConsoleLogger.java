/*
 * Stand-in for the maker's cn.com.brivotia.util.ConsoleLogger: console logging of the maker's
 * library (isDebug switch, exceptions with their stack trace).
 */
package cn.com.brivotia.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConsoleLogger {

    /** Debug output on or off. */
    public static boolean isDebug = false;

    public static void logException(Throwable e) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        System.out.println("---------------(" + time + ")----------------");
        System.out.println("An Exception catched:" + e);
        e.printStackTrace();
    }

}
