package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.base.channels.ChannelException;

/**
 * A listening channel (a service port or the admin port), known by its id.
 */
public interface Channel {
	String getId();

	/**
	 * Failure is thrown as ChannelException, while NSChannel.start logs its failures instead.
	 */
	void startChannel() throws ChannelException;

	void stopChannel() throws ChannelException;
}
