package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * Timestamp-signature verification processor. Both constructors throw Error, so no instance can be
 * created.
 */
public class VerifyTSASignatureProcessor implements NetSignProcessor {

	private ServerChannel channel;

    /**
     * Throws Error unconditionally.
     */
    public VerifyTSASignatureProcessor() {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type VerifyTSASignatureProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
    }

    /**
     * Throws Error unconditionally; the channel is never stored.
     */
    public VerifyTSASignatureProcessor(ServerChannel channel) {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type VerifyTSASignatureProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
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
	 * Throws Error on any call; no NetSignImpl is returned.
	 */
	private NetSignImpl verifyTSASignedMsg(byte[] detachedSignedData,
			AbstractMessage res, byte[] remains) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
