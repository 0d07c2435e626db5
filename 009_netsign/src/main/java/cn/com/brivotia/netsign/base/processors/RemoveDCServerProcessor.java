/*
 * An admin command that removes a server from DCServerManager by the name in the message content.
 * Each failure (conversion, non-string content, removal) sets a result and error text, writes
 * debug lines and an access-log failure entry, and returns. Success only writes an access-log
 * entry.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.manager.DCServerManager;
import cn.com.brivotia.netsign.manager.LogManager;

public class RemoveDCServerProcessor implements Processor {

	/**
	 * Prefix for each debug and access log line of this processor.
	 */
	private int id = 4;

	public AbstractMessage process(AbstractMessage request) throws ProcessorException {
		AdminMessage res = ProcessUtil.createAdminMessage(request);

		AdminMessage req = MessageConvertor.convertAdminMessage(request, res);

		if (res.getResult() < 0) {
			LogManager.getDebugLogger()
					.Log(id + " " + res.getProcessor() + ": " + res.getResult() + ", " + res.getErrMsg());
			LogManager.getAccessLogger().Log(id + " RemoveDCServer failed");
			return res;
		}

		String name = null;
		try {
			// Null content passes the cast, so removeServer is called with a null name.
			name = (String) req.getContent();
		} catch (ClassCastException clsEx) {
			ConsoleLogger.logException(clsEx);
			res.setResult(ErrorInfoRes.INVALID_MSG_CONTENT);
			// getContent is non-null here, since only a non-null object can fail the cast.
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_MSG_CONTENT) + ": " + req.getContent().toString());

			LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + req.getString());
			LogManager.getDebugLogger()
					.Log(id + " " + res.getProcessor() + ": " + res.getResult() + ", " + res.getErrMsg());
			LogManager.getAccessLogger().Log(id + " RemoveDCServer failed");
			return res;
		}

		try {
			DCServerManager.removeServer(name);
		} catch (Throwable dcEx) {
			ConsoleLogger.logException(dcEx);
			res.setResult(ErrorInfoRes.REMOVE_DC_SERVER_FAILED);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.REMOVE_DC_SERVER_FAILED) + ": " + req.getContent().toString() + " "
					+ dcEx.getMessage());

			LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + req.getString());
			LogManager.getDebugLogger()
					.Log(id + " " + res.getProcessor() + ": " + res.getResult() + ", " + res.getErrMsg());
			LogManager.getAccessLogger().Log(id + " RemoveDCServer failed");

			return res;
		}

		LogManager.getAccessLogger().Log(id + " RemoveDCServer success");

		return res;
	}
}
