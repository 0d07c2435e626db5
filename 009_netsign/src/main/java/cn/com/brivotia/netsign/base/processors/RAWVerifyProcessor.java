package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * 验证由signProcessor 返回的签名
 */
public class RAWVerifyProcessor implements NetSignProcessor {
	/**
	 * The channel may be set at construction or later through setChannel.
	 */
	private ServerChannel channel;

	public RAWVerifyProcessor() {

	}

	@Override
	public void setChannel(ServerChannel channel) {
		this.channel = channel;

	}

	public RAWVerifyProcessor(ServerChannel channel) {
		this.channel = channel;

	}
	@Override
	public Response process(Request request) {
		// Always returns null.
		return null;

	}
}
