package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import java.security.cert.X509Certificate;

import unnamed.Request;
import unnamed.Response;

/**
 * Envelope processor whose compose step takes a file key, a certificate and a code string, and
 * returns a byte[][]. Each member throws Error.
 */
public class MakeWangLianEnvelopedProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public MakeWangLianEnvelopedProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type MakeWangLianEnvelopedProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	public MakeWangLianEnvelopedProcessor(ServerChannel channel) {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type MakeWangLianEnvelopedProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	@Override
	public void setChannel(ServerChannel channel) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public Response process(Request arg0) {
		throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	private byte[][] composeEnvelopedMsg(byte[] content, String filekey, X509Certificate cscica, String code,
			AbstractMessage request) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
