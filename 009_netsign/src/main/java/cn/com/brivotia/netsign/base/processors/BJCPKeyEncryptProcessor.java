package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * A NetSignProcessor with only a no-argument constructor. That constructor throws Error, so no
 * instance can be created.
 */
public class BJCPKeyEncryptProcessor implements NetSignProcessor
{

    private ServerChannel channel;

    public BJCPKeyEncryptProcessor()
    {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type BJCPKeyEncryptProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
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
}
