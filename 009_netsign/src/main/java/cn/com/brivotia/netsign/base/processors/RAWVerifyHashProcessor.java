package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * 验证由RawSignHash 签名返回的数据
 */
public class RAWVerifyHashProcessor implements NetSignProcessor {

	/**
	 * The channel may be set at construction or later through setChannel.
	 */
	private ServerChannel channel;

	public RAWVerifyHashProcessor() {
	}

	@Override
	public void setChannel(ServerChannel channel) {
		this.channel = channel;

	}

	public RAWVerifyHashProcessor(ServerChannel channel) {
		this.channel = channel;

	}
	@Override
	public Response process(Request request) {
		// Always returns null.
		return null;
	}
}
