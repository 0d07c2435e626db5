package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * A NetSignProcessor that holds one ServerChannel. Every constructor and method here throws Error,
 * so no instance can be created and no request is handled.
 */
public class AttachedVerifyProcessor implements NetSignProcessor
{

    private ServerChannel channel;

    public AttachedVerifyProcessor()
    {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type AttachedVerifyProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
    }

    public AttachedVerifyProcessor(ServerChannel channel)
    {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type AttachedVerifyProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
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

    /**
     * Throws Error whatever the original bytes, message or signed text.
     */
    private NetSignImpl verifySignedMsg(byte[] origin, AbstractMessage msg, String signedMsg)
    {
        throw new Error("Unresolved compilation problem: \n");
    }
}
