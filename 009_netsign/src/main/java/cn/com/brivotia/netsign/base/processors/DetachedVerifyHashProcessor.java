package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * Verifies a detached signature over a hash rather than over the full clear data.
 */
public class DetachedVerifyHashProcessor implements NetSignProcessor {

	/**
	 * Channel this processor works through; it is set through the constructor or setChannel.
	 */
	private ServerChannel channel;
	
	public DetachedVerifyHashProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type DetachedVerifyHashProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}
	
	@Override
	public void setChannel(ServerChannel channel) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public DetachedVerifyHashProcessor(ServerChannel se) {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type DetachedVerifyHashProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}
	
	public Response process(Request request) {
		throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}
	
	/**
	 * The clear data and the signature are checked together, and failedMsg is used as the text
	 * when verification fails.
	 */
	private NetSignImpl verifySignedMsg(byte[] clearData,byte[] signData,
			AbstractMessage opt, String failedMsg) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
