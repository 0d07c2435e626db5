/*
 * Single checked exception for admin configuration parsing, carrying either a message or a wrapped
 * cause.
 */
package cn.com.brivotia.netsign.base.config.parser;

public class ConfigParserException extends Exception {
    public ConfigParserException(String message)
    {
        super(message);
    }
    
    public ConfigParserException(Throwable cause)
    {
        super(cause);
    }
}
