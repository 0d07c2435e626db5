package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * Detached-signature verification processor. Its only constructor throws Error, so the class
 * cannot be instantiated.
 */
public class VerifyDetachedSignedValueProcessor implements NetSignProcessor {

	private ServerChannel channel;

    public VerifyDetachedSignedValueProcessor() {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type VerifyDetachedSignedValueProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
    }

    @Override
    public void setChannel(ServerChannel channel) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Throws Error for every request.
     */
    public Response process(Request req) {
        throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
    }

    /**
     * Throws Error on any call; no NetSignImpl is ever returned.
     */
    private NetSignImpl verifySignedMsg(byte[] plaindata, byte[] signedData, AbstractMessage res, String domain) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
