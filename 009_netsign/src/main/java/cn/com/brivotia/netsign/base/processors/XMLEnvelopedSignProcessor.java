package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * Every constructor and method of this processor throws java.lang.Error unconditionally, so no
 * instance can be created and process never returns a Response.
 */
public class XMLEnvelopedSignProcessor implements NetSignProcessor {

	private ServerChannel channel;

	public XMLEnvelopedSignProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type XMLEnvelopedSignProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	public XMLEnvelopedSignProcessor(ServerChannel channel) {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type XMLEnvelopedSignProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	/**
	 * Always throws Error; callers get no Response and no request field is read.
	 */
	public Response process(Request request) {
		throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	@Override
	public void setChannel(ServerChannel channel) {
		// Throws Error instead of storing the channel, so the channel field is never assigned.
		throw new Error("Unresolved compilation problem: \n");
	}

}
