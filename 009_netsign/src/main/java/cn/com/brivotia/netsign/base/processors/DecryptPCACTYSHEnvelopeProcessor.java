package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import java.security.PrivateKey;

import unnamed.Request;
import unnamed.Response;

/**
 * A NetSignProcessor that holds one ServerChannel. Both constructors throw Error, so callers
 * cannot obtain an instance.
 */
public class DecryptPCACTYSHEnvelopeProcessor implements NetSignProcessor
{

    private ServerChannel channel;
    public DecryptPCACTYSHEnvelopeProcessor(ServerChannel channel)
    {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type DecryptPCACTYSHEnvelopeProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
    }

    @Override
    public void setChannel(ServerChannel channel)
    {
        throw new Error("Unresolved compilation problem: \n");
    }

    public DecryptPCACTYSHEnvelopeProcessor()
    {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type DecryptPCACTYSHEnvelopeProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
    }

	public Response process(Request req) {
        throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

    /**
     * It throws Error, not a checked Exception, so a catch of Exception around a call will not
     * catch it.
     */
    private byte[][] decryptMsg(byte[] envelopedMsg, byte[][] encKeys, String algOid, PrivateKey pri)
            throws Exception
    {
        throw new Error("Unresolved compilation problem: \n");
    }
}
