/*
 * Asks ResourceManager to reload its resource lists once the admin request converts without error,
 * then answers with result 1.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.resources.ResourceManager;

public class SYNReloadResourceProcessor implements Processor
{
    public AbstractMessage process(AbstractMessage request) throws ProcessorException
    {
        AdminMessage res = ProcessUtil.createAdminMessage(request);
        // Only the conversion's effect on res matters here; this processor uses nothing from the
        // converted request.
        MessageConvertor.convertAdminMessage(request, res);
        if (res.getResult() < 0)
        {
            return res;
        }
        ResourceManager.reloadAllResourceList();
        // Result 1 is set only after reloadAllResourceList returns; an exception thrown by it
        // propagates out of process.
        res.setResult(1);
        return res;  
    }
}
