/*
 * Applies an admin change to a DC server entry. process converts the incoming message to an admin
 * message, casts its content to DownloadCRLService and hands it to DCServerManager.modifyServer.
 * Each of the three failure points (conversion, wrong content type and a failed modify) sets a
 * code and message on res, writes debug and access log lines, and returns res. On success it
 * writes one access log line and returns res, with no result set here.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.frame.config.DownloadCRLService;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.manager.DCServerManager;
import cn.com.brivotia.netsign.manager.LogManager;

public class ModifyDCServerProcessor implements Processor {
	/**
	 * Prefixed to every log line this processor writes.
	 */
	private int id = 4;

	@Override
	public AbstractMessage process(AbstractMessage request) throws ProcessorException {
		AdminMessage res = ProcessUtil.createAdminMessage(request);
		AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
		// Conversion records its failure in res, so a negative result here means req must not be
		// used.
		if (res.getResult() < 0) {
			LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + res.getResult() + ", "
					+ res.getErrMsg());
			LogManager.getAccessLogger().Log(id + " " + "ModifyDCServer failed");
			return res;
		}

		DownloadCRLService config = null;
		try {
			// Content of another type lands in the catch, which reports INVALID_MSG_CONTENT
			// together with the content's toString.
			config = (DownloadCRLService) req.getContent();
		} catch (ClassCastException clsEx) {
			ConsoleLogger.logException(clsEx);
			res.setResult(ErrorInfoRes.INVALID_MSG_CONTENT);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_MSG_CONTENT) + ": " + req.getContent().toString());
			LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + req.getString());
			LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + res.getResult() + ", "
					+ res.getErrMsg());
			LogManager.getAccessLogger().Log(id + " " + "ModifyDCServer failed");
			return res;
		}

		try {
			DCServerManager.modifyServer(config);
		} catch (Throwable dcEx) {
			ConsoleLogger.logException(dcEx);
			res.setResult(ErrorInfoRes.MODIFY_DC_SERVER_FAILED);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.MODIFY_DC_SERVER_FAILED) + ": " + config.getName() + " " + dcEx.getMessage());
			LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + req.getString());
			LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + res.getResult() + ", "
					+ res.getErrMsg());
			LogManager.getAccessLogger().Log(id + " " + "ModifyDCServer failed");
			return res;
		}

		LogManager.getAccessLogger().Log(id + " " + "ModifyDCServer success");
		return res;
	}
}
