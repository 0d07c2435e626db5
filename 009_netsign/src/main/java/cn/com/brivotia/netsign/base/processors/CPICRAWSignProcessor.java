package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * A NetSignProcessor that holds one ServerChannel. Both constructors throw Error, so callers
 * cannot obtain an instance.
 */
public class CPICRAWSignProcessor implements NetSignProcessor
{

    private ServerChannel channel;

    public CPICRAWSignProcessor()
    {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type CPICRAWSignProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
    }

    public CPICRAWSignProcessor(ServerChannel channel){
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type CPICRAWSignProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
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
     * A static helper, yet it throws Error for every argument set, including any reuseCert flag or
     * key index.
     */
    private static byte[] generateSignMsg(byte[] in, ServerKeyStore signsks, String oid,
            AbstractMessage msg, boolean reuseCert, String keyIndex)
    {
        throw new Error("Unresolved compilation problem: \n");
    }

}
