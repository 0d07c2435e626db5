package cn.com.brivotia.netsign.isfwimpl;

import cn.com.brivotia.netsign.base.channels.ServerChannel;

import unnamed.Request;
import unnamed.Response;

/**
 * A processor of service requests: bound to the channel that received the request, it takes a
 * NetSignRequest and returns a NetSignResponse.
 */
public interface NetSignProcessor {
	/**
	 * process works on the channel set here, so this must be set first.
	 */
	void setChannel(ServerChannel channel);

	Response process(Request request);
}
