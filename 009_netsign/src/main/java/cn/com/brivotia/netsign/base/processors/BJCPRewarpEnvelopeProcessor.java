package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NetSignX509Certificate;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * A NetSignProcessor with only a no-argument constructor. That constructor throws Error, and so
 * does each helper, so no envelope is composed and no certificate is returned.
 */
public class BJCPRewarpEnvelopeProcessor implements NetSignProcessor
{

    private ServerChannel channel;

    public BJCPRewarpEnvelopeProcessor()
    {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type BJCPRewarpEnvelopeProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
    }

    public Response process(Request request)
    {
        throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
    }

    @Override
    public void setChannel(ServerChannel channel)
    {
        throw new Error("Unresolved compilation problem: \n");
    }

    private byte[] composeEnvelopedMsg(byte[] envelopedMsg, NetSignX509Certificate enc,
            String alg, AbstractMessage msg)
    {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Throws Error for every message pair; it never returns a certificate, not even null.
     */
    private NetSignX509Certificate getEncCert(NSMessage msg, AbstractMessage req)
    {
        throw new Error("Unresolved compilation problem: \n");
    }

}
