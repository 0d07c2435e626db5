package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * PKCS7地解包
 *
 */
public class DecryptoEnvelopedMSGProcessor implements NetSignProcessor {
	/**
	 * Channel this processor works through; it is set through the constructor or setChannel.
	 */
	private ServerChannel channel;
	
	public DecryptoEnvelopedMSGProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type DecryptoEnvelopedMSGProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}
	
	public DecryptoEnvelopedMSGProcessor(ServerChannel se) {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type DecryptoEnvelopedMSGProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}
	
	@Override
	public void setChannel(ServerChannel channel) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public Response process(Request request) {
		throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}
}
