package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

import unnamed.Request;
import unnamed.Response;

/**
 * Certificate verification processor. Every constructor and method throws Error, so no instance
 * can be made.
 */
public class VerifyCertProcessor implements NetSignProcessor {

	private ServerChannel channel;
	private PBCRAWCertResourceList certlist;

	/**
	 * Throws Error unconditionally.
	 */
	public VerifyCertProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type VerifyCertProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	/**
	 * Throws Error unconditionally; the channel is never stored.
	 */
	public VerifyCertProcessor(ServerChannel channel) {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type VerifyCertProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	@Override
	public void setChannel(ServerChannel channel) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Throws Error for every request instead of returning a Response.
	 */
	public Response process(Request req) {
		throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	/**
	 * Throws Error on any call.
	 */
	private void setNoCertError(AbstractMessage message, String detail) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
}
