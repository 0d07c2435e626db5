/*
 * Stand-in for the maker's cn.com.brivotia.util.StringUtil: string helpers the server calls
 * (replace: every literal occurrence, as String.replace).
 */
package cn.com.brivotia.util;

public class StringUtil {

    /** src with every occurrence of from replaced by to; a null src gives null. */
    public static String replace(String src, String from, String to) {
        if (src == null || from == null || from.length() == 0) {
            return src;
        }
        return src.replace(from, to == null ? "" : to);
    }
}
