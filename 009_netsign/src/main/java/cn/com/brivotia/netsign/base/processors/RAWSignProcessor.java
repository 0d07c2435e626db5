package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

import unnamed.Request;
import unnamed.Response;

/**
 * 对二进制数据的签名
 */
public class RAWSignProcessor implements NetSignProcessor {

	private ServerChannel channel;
	/**
	 * Never assigned in this class, so it stays null.
	 */
	private PBCRAWCertResourceList certList;

	public RAWSignProcessor() {
		
	}

	@Override
	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	/**
	 * Always returns null; bigPacket and mech have no effect.
	 */
	private byte[] generateSignMsg(byte[] content, ServerKeyStore sks, String certSN, AbstractMessage reqMsg,
			boolean bigPacket, String mech) {
		return null;

	}

	public RAWSignProcessor(ServerChannel channel) {
		this.channel = channel;
	}
	@Override
	public Response process(Request request) {

		// Always returns null; generateSignMsg and certList are not used here.
		return null;

	}

}
