package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.manager.LogManager;
import cn.com.brivotia.netsign.resources.ResourceManager;

public class ReloadRAWCertsConfigProcessor implements Processor {
	/**
	 * Prefixes the debug log line so entries from this processor can be told apart.
	 */
	private int id=1;
	public AbstractMessage process(AbstractMessage request)
		      throws ProcessorException
		  {
		    AdminMessage res = ProcessUtil.createAdminMessage(request);

		    AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
		    if (res.getResult() < 0)
		    	return res;

		    String resourceName = (String)req.getContent();
		    // The semicolon makes the if body empty, so every resource is reloaded only when the
		    // content is null. A named resource skips the reload but still logs "reload finished".
		    if (resourceName != null);
		    else
		      try {
		    	  ResourceManager.reloadAllResourceList();
		      } catch (Exception e) {
		        // A failed reload is only logged, and the response keeps whatever result
		        // createAdminMessage set.
		        ConsoleLogger.logException(e);
		      }

		    LogManager.getDebugLogger().Log(id + "  ReloadRAWCertsConfigProcessor reload finished.");

		    return res;
		  }
}
