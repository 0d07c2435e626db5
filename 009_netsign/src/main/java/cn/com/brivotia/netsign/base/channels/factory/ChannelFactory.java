package cn.com.brivotia.netsign.base.channels.factory;

import cn.com.brivotia.netsign.base.Channel;
import cn.com.brivotia.netsign.base.channels.ChannelException;
import cn.com.brivotia.netsign.base.channels.ServerChannel;

/**
 * Builds the channel of a service named in service.xml.
 */
public class ChannelFactory {

	public static Channel createServerChannel(String name) throws ChannelException {
		// Nothing is cached: every call builds a new ServerChannel for the name.
		return new ServerChannel(name);
	}
}
