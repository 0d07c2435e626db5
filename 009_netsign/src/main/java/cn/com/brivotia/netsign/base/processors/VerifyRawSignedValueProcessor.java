package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

import unnamed.Request;
import unnamed.Response;

/**
 * Raw signed-value verification processor. Its only constructor throws Error, so neither the
 * channel nor the certlist field is ever set.
 */
public class VerifyRawSignedValueProcessor implements NetSignProcessor {

	private ServerChannel channel;

	private PBCRAWCertResourceList certlist;

	/**
	 * Throws Error unconditionally, so the class cannot be instantiated.
	 */
	public VerifyRawSignedValueProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe hierarchy of the type VerifyRawSignedValueProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n\tSynConfig cannot be resolved\n\tSynConfig cannot be resolved\n\tSynConfig cannot be resolved\n\tPBCRAWCertSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n");
	}

	@Override
	public void setChannel(ServerChannel channel) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Throws Error for every request; no Response is produced.
	 */
	public Response process(Request req) {
		throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n\tSynConfig cannot be resolved\n\tSynConfig cannot be resolved\n\tSynConfig cannot be resolved\n\tPBCRAWCertSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n");
	}

	/**
	 * Throws Error on any call.
	 */
	private void setNoCertError(AbstractMessage message, String detail) {
		throw new Error("Unresolved compilation problem: \n");
	}

}
