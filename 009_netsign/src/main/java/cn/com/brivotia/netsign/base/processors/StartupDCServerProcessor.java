/*
 * Starts one DC server named by an admin request. The request is first converted to an
 * AdminMessage. Its content is then read as the server name and passed to
 * DCServerManager.startupServer. Each stage that fails puts a negative result and error text on
 * the response, writes debug and access log lines, and returns that response at once. On success,
 * only an access log line is added before returning.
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

public class StartupDCServerProcessor implements Processor {
	/**
	 * Written at the start of every log line this processor produces.
	 */
	private int id = 4;

	/**
	 * Do process
	 *
	 * @param request
	 *            AbstractMessage
	 * @throws ProcessorException
	 * @return AbstractMessage
	 */
	@Override
	public AbstractMessage process(AbstractMessage request)
			throws ProcessorException {
		AdminMessage res = ProcessUtil.createAdminMessage(request);
		AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
		// The conversion reports failure through res rather than by throwing. A negative result
		// here means req cannot be used, so only the failure is logged.
		if (res.getResult() < 0) {
			LogManager.getDebugLogger().Log(
					id + " " + res.getProcessor() + ": " + res.getResult()
							+ ", " + res.getErrMsg());
			LogManager.getAccessLogger()
					.Log(id + " StartupDCServer failed");
			return res;
		}

		String name = null;
		try {
			// The content must be a String; any other type lands in the catch with
			// INVALID_MSG_CONTENT. A null content passes the cast and reaches startupServer as a
			// null name. Inside the catch the content is known to be non-null, because a cast of
			// null never throws, so calling toString on it is sound.
			name = (String) req.getContent();
		} catch (ClassCastException e) {
			ConsoleLogger.logException(e);
			res.setResult(ErrorInfoRes.INVALID_MSG_CONTENT);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_MSG_CONTENT) + ": "
					+ req.getContent().toString());
			LogManager.getDebugLogger().Log(
					id + " " + res.getProcessor() + ": " + req.getString());
			LogManager.getDebugLogger().Log(
					id + " " + res.getProcessor() + ": " + res.getResult()
							+ ", " + res.getErrMsg());
			LogManager.getAccessLogger().Log(
					id + " StartupDCServer failed");
			return res;
		}

		try {
			// Any Throwable from the manager, errors as well as exceptions, becomes
			// STARTUP_DC_SERVER_FAILED. The error text holds the requested name and the cause's
			// message, and the raw request string goes to the debug log.
			DCServerManager.startupServer(name);
		} catch (Throwable dcEx) {
			ConsoleLogger.logException(dcEx);
			res.setResult(ErrorInfoRes.STARTUP_DC_SERVER_FAILED);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.STARTUP_DC_SERVER_FAILED) + ": "
					+ req.getContent().toString() + " " + dcEx.getMessage());
			LogManager.getDebugLogger().Log(
					id + " " + res.getProcessor() + ": " + req.getString());
			LogManager.getDebugLogger().Log(
					id + " " + res.getProcessor() + ": " + res.getResult()
							+ ", " + res.getErrMsg());
			LogManager.getAccessLogger().Log(
					id + " StartupDCServer failed");
			return res;
		}

		// Reached only when the conversion, the cast and the start all succeeded.
		LogManager.getAccessLogger().Log(
				id + " StartupDCServer success");
		return res;
	}
}
