/*
 * Turns a numeric code into message text by looking up its decimal string in the errorinfo
 * resource bundle.
 */
package cn.com.brivotia.netsign.licence;

import java.util.ResourceBundle;

public class ErrorInfo {

    private static ResourceBundle rb = ResourceBundle.getBundle("errorinfo");
    
    public static String getReturnInfo(int code){
    	return rb.getString(code + "");
    }
}
