/*
 * Checked exception raised when a channel id has no configuration type.
 */
package cn.com.brivotia.netsign.base.config.factory;

public class CreateChannelConfigException extends Exception{
	public CreateChannelConfigException(String message) {
		super(message);
	}
	public CreateChannelConfigException(Throwable cause) {
		super(cause);
	}
}
