package cn.com.brivotia.netsign;

import cn.com.brivotia.netsign.base.Channel;

/**
 * A service channel as NetSignServer starts it: base.channels.ServerChannel.
 */
public interface NSChannel extends Channel {
	/**
	 * Starts listening; a failure is logged, not thrown.
	 */
	void start();
}
