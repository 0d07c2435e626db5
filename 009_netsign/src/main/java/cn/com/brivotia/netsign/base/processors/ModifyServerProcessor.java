/*
 * Applies an admin change to a server. process converts the incoming message to an admin message,
 * casts its content to Service, hands it to NetSignServerGroup.modifyServer, and then clears
 * SignatureCache. The same three failure exits (conversion, wrong content type and a failed
 * modify) each set a code and message on res, log to the debug and access logs, and return res. On
 * success it writes one access log line.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.frame.config.Service;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.manager.LogManager;
import cn.com.brivotia.netsign.manager.NetSignServerGroup;
import cn.com.brivotia.netsign.manager.SignatureCache;

public class ModifyServerProcessor implements Processor {
	/**
	 * Prefixed to every log line this processor writes.
	 */
	private int id = 1;

	@Override
	public AbstractMessage process(AbstractMessage request) throws ProcessorException {
		AdminMessage res = ProcessUtil.createAdminMessage(request);
		AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
		// Conversion records its failure in res, so a negative result here means req must not be
		// used.
		if (res.getResult() < 0) {
			LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + res.getResult() + ", "
					+ res.getErrMsg());
			LogManager.getAccessLogger().Log(id + " " + "ModifyServer failed");

			return res;
		}
		Service config = null;

		try {
			// Content of another type lands in the catch, which reports INVALID_MSG_CONTENT
			// together with the content's text.
			config = (Service) req.getContent();
			ConsoleLogger.logString("get the Service config");
		} catch (ClassCastException clsEx) {
			ConsoleLogger.logException(clsEx);
			res.setResult(ErrorInfoRes.INVALID_MSG_CONTENT);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_MSG_CONTENT) + ": " + req.getContent().toString());
			LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + req.getString());
			LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + res.getResult() + ", "
					+ res.getErrMsg());
			LogManager.getAccessLogger().Log(id + " " + "ModifyServer failed");
			return res;
		}

		try {
			// The cache is cleared only after modifyServer returns without throwing, so a failed
			// modification leaves cached signatures in place.
			NetSignServerGroup.modifyServer(config);

			// The restart flag only produces a console line here; this method makes no restart
			// call.
			if (config.isModifyneed2restart()) {
				ConsoleLogger.logString("restart the service");
			}
			SignatureCache.clearCache();
		} catch (Throwable channelEx) {
			ConsoleLogger.logException(channelEx);
			res.setResult(ErrorInfoRes.MODIFY_SERVER_FAILED);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.MODIFY_SERVER_FAILED) + ": " + channelEx.getMessage());
			LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + req.getString());
			LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + res.getResult() + ", "
					+ res.getErrMsg());
			LogManager.getAccessLogger().Log(id + " " + "ModifyServer failed");
			return res;
		}

		LogManager.getAccessLogger().Log(id + " " + "ModifyServer success");
		return res;
	}

}
