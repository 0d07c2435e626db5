package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NetSignX509Certificate;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * Processor that builds enveloped messages for a channel. Each member throws Error when called.
 */
public class MakeEnvelopedMSGProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public MakeEnvelopedMSGProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type MakeEnvelopedMSGProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	public MakeEnvelopedMSGProcessor(ServerChannel channel) {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type MakeEnvelopedMSGProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	@Override
	public void setChannel(ServerChannel channel) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public Response process(Request arg0) {
		throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	/**
	 * Looks up the encryption certificate from the NSMessage and the request.
	 */
	private NetSignX509Certificate getEncCert(NSMessage message, AbstractMessage request) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Builds the envelope from the content, the encryption certificate and its algorithm name.
	 */
	private byte[] composeEnvelopedMsg(byte[] content, NetSignX509Certificate enccert, String enccertalg,
			AbstractMessage request) {
		throw new Error("Unresolved compilation problem: \n");
	}

}
