/*
 * Marks the peer named in the request content as offline on the shared sync manager and returns
 * res as conversion left it.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.synfwimpl.PBCRAWCertSynManagerFactory;

/**
 * A peer leaves (SYN framework): content its name; it no longer counts as online.
 */
public class SYNSayGoodbyeProcessor implements Processor
{
    public AbstractMessage process(AbstractMessage request) throws ProcessorException
    {
        AdminMessage res = ProcessUtil.createAdminMessage(request);
        AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
        if (res.getResult() < 0)
            return res;
        // String.valueOf turns null content into the text "null", so a request without content
        // still reaches setOnline, with that text as the name.
        PBCRAWCertSynManagerFactory.getSynManager().setOnline(String.valueOf(req.getContent()), false);
        return res;
    }
}
