package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.Processor;

public class SYNSayGoodbyeProcessor implements Processor
{
    /**
     * The constructor always throws java.lang.Error, so this processor can never be instantiated.
     */
    public SYNSayGoodbyeProcessor()
    {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n");
    }

    /**
     * The request is ignored, and every call throws java.lang.Error instead of returning a message
     * or throwing ProcessorException.
     */
    public AbstractMessage process(AbstractMessage request) throws ProcessorException
    {
        throw new Error("Unresolved compilation problems: \n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n");
    }
}
