package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

import unnamed.Request;
import unnamed.Response;

/**
 * Processor for certificate revocation checks. It keeps the channel and a PBCRAW certificate list.
 * Every constructor and method throws Error.
 */
public class IsCertRevokedProcessor implements NetSignProcessor {
	private ServerChannel channel;
	private PBCRAWCertResourceList certlist;

	public IsCertRevokedProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type IsCertRevokedProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	@Override
	public void setChannel(ServerChannel channel) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public Response process(Request arg0) {
		throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	/**
	 * Helper for writing a no-certificate error into the message; it too throws Error.
	 */
	private void setNoCertError(AbstractMessage message, String errorInfo) {
		throw new Error("Unresolved compilation problem: \n");
	}

}
