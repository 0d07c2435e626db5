package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * Handles after-the-fact verification of RAW signatures on the channel it is given.
 */
public class RAWAfterwardsVerifyProcessor implements NetSignProcessor {

	private ServerChannel channel;

	/**
	 * Has an empty body, so resMsg is left unchanged.
	 */
	private void setNoCertError(AbstractMessage resMsg) {
		
	}

	@Override
	public void setChannel(ServerChannel channel) {
		this.channel = channel;

	}

	public RAWAfterwardsVerifyProcessor() {

	}

	public RAWAfterwardsVerifyProcessor(ServerChannel channel) {
		this.channel = channel;

	}

	@Override
	public Response process(Request request) {
		// Always returns null; setNoCertError is never called.
		return null;
	}
}
