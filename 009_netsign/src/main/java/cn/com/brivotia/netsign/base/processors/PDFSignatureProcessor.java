package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * Processor for PDF signature requests on a server channel. Both constructors, setChannel and
 * process throw Error, so an instance can never be created.
 */
public class PDFSignatureProcessor implements NetSignProcessor
{
    private ServerChannel channel;

    public PDFSignatureProcessor() {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type PDFSignatureProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
    }

    public PDFSignatureProcessor(ServerChannel channel) {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type PDFSignatureProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
    }

    @Override
    public void setChannel(ServerChannel channel) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public Response process(Request arg0) {
        throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
    }

}
