/*
 * An admin command that reloads resource lists. The message content is the name of a list: with a
 * name, only that list is reloaded, and with none, all lists are reloaded.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.manager.LogManager;
import cn.com.brivotia.netsign.resources.ResourceList;
import cn.com.brivotia.netsign.resources.ResourceManager;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertProxyFactory;

public class ReloadRAWCertsConfigProcessor implements Processor {
	/**
	 * Prefix for the debug log line.
	 */
	private int id=1;
	public AbstractMessage process(AbstractMessage request)
		      throws ProcessorException
		  {
		    AdminMessage res = ProcessUtil.createAdminMessage(request);

		    AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
		    // A conversion failure is returned without any log entry.
		    if (res.getResult() < 0)
		    	return res;

		    String resourceName = (String)req.getContent();
		    // A named resource list is reloaded alone, found as GetBankInfoListProcessor finds it; a
		    // name with no list answers -100037. Without a name every list is reloaded.
		    if (resourceName != null)
		      try {
		    	  ResourceList list = ResourceManager.getAllResourceList().getResourceList(
		    			  PBCRAWCertProxyFactory.getFindResourceListByName(resourceName));
		    	  if (list != null)
		    		  list.reload();
		    	  else {
		    		  res.setResult(ErrorInfoRes.NO_BANK_INFO_CONFIGED);
		    		  res.setErrMsg("No bank info configed");
		    	  }
		      } catch (Exception e) {
		        ConsoleLogger.logException(e);
		      }
		    else
		      try {
		    	  ResourceManager.reloadAllResourceList();
		      } catch (Exception e) {
		        ConsoleLogger.logException(e);
		      }

		    // Written whether or not the reload worked, including after the not-found case.
		    LogManager.getDebugLogger().Log(id + "  ReloadRAWCertsConfigProcessor reload finished.");

		    return res;
		  }
}
