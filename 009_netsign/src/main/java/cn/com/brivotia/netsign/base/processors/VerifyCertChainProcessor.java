package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

import unnamed.Request;
import unnamed.Response;

/**
 * Certificate-chain verification processor. Every member throws Error, so the class cannot be
 * instantiated or used.
 */
public class VerifyCertChainProcessor implements NetSignProcessor {

	private ServerChannel channel;
	private PBCRAWCertResourceList certlist;

	@Override
	public void setChannel(ServerChannel channel) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public Response process(Request req) {
		throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	/**
	 * Throws Error unconditionally.
	 */
	public VerifyCertChainProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type VerifyCertChainProcessor is inconsistent\n");
	}

	/**
	 * Throws Error unconditionally; the channel is never stored.
	 */
	public VerifyCertChainProcessor(ServerChannel channel) {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type VerifyCertChainProcessor is inconsistent\n");
	}

	/**
	 * Throws Error on any call.
	 */
	private void setNoCertError(AbstractMessage message, String detail) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
}
