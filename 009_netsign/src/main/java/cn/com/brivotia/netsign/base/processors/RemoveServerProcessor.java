/*
 * An admin command that removes a server from NetSignServerGroup. The server id is drawn from the
 * message by MessageConvertor.convertServerId. Each failed step writes debug lines and a failure
 * entry to the access log, then returns the reply carrying the error.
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
import cn.com.brivotia.netsign.manager.NetSignServerGroup;

public class RemoveServerProcessor implements Processor {
	/**
	 * Used only in the first failure branch; later log lines use the local id below.
	 */
	private int id=1;
	public AbstractMessage process(AbstractMessage request)
			throws ProcessorException {
		AdminMessage res = ProcessUtil.createAdminMessage(request);
		
		
		AdminMessage req =
			MessageConvertor.convertAdminMessage(request,res);
		
		
		if (res.getResult() < 0){

			LogManager.getDebugLogger().Log(
					id + " " + res.getProcessor() + ": " + res.getResult() +
					", " + res.getErrMsg());			
			LogManager.getAccessLogger().Log(id + " RemoveServer failed");
			return res;
		}
		
		// This local shadows the field, so from here each log line starts with the server id taken
		// from the message.
		String id = MessageConvertor.convertServerId(req,res);
		
		
		// A bad server id leaves a negative result, and nothing is removed.
		if (res.getResult() < 0){
			LogManager.getDebugLogger().Log(
					id + " " + res.getProcessor() + ": " + req.getString());
			LogManager.getDebugLogger().Log(
					id + " " + res.getProcessor() + ": " + res.getResult() +
					", " + res.getErrMsg());			
			LogManager.getAccessLogger().Log(id + " RemoveServer failed");
			return res;
		}
		try{
			NetSignServerGroup.removeServer(id);
		}
		catch(Throwable channelEx){
			ConsoleLogger.logException(channelEx);
			res.setResult(ErrorInfoRes.REMOVE_SERVER_FAILED);
			res.setErrMsg(
					ErrorInfoRes.getErrorInfo(ErrorInfoRes.REMOVE_SERVER_FAILED)+ ": " + 
					channelEx.getMessage());
				LogManager.getDebugLogger().Log(
						id + " " + res.getProcessor() + ": " + req.getString());
				LogManager.getDebugLogger().Log(
						id + " " + res.getProcessor() + ": " + res.getResult() +
						", " + res.getErrMsg());			
				LogManager.getAccessLogger().Log(id + " RemoveServer failed");
			return res;
		}
		
		// On success res still holds the result set by createAdminMessage.
		LogManager.getAccessLogger().Log(id + " RemoveServer success");
		
		return res;
	}

}
