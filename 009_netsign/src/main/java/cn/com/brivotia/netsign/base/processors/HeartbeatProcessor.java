package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * Processor for heartbeat requests on a server channel. Every constructor and method here throws
 * Error, so an instance can never be created or used.
 */
public class HeartbeatProcessor implements NetSignProcessor
{

    /**
     * Channel this processor is bound to, either passed to the constructor or set through
     * setChannel.
     */
    private ServerChannel channel;

    public HeartbeatProcessor() {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type HeartbeatProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
    }

    public HeartbeatProcessor(ServerChannel channel) {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type HeartbeatProcessor is inconsistent\n");
    }

    @Override
    public void setChannel(ServerChannel channel) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public Response process(Request arg0) {
        throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
    }

}
