package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NetSignX509Certificate;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * Variant of the enveloped message processor whose compose step also takes a server key store and
 * its password. Each member throws Error.
 */
public class MakeMSEnvelopedMSGProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public MakeMSEnvelopedMSGProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type MakeMSEnvelopedMSGProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	public MakeMSEnvelopedMSGProcessor(ServerChannel channel) {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type MakeMSEnvelopedMSGProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	@Override
	public void setChannel(ServerChannel channel) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public Response process(Request arg0) {
		throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	private NetSignX509Certificate getEncCert(NSMessage message, AbstractMessage request) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Unlike the plain variant, this step also takes a ServerKeyStore and its password.
	 */
	private byte[] composeEnvelopedMsg(byte[] content, NetSignX509Certificate enccert, ServerKeyStore keystore,
			String keystorepwd, String enccertalg, AbstractMessage request) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
