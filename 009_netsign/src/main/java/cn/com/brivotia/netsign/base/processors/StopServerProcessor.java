/*
 * Stops one NetSign server identified by an admin request. The request is converted to an
 * AdminMessage, and a server id is pulled out with MessageConvertor. That id is then given to
 * NetSignServerGroup.stopServer. Each stage reports failure by a negative result on the response,
 * writes debug and access log lines, and returns the response. A successful stop ends with a
 * single access log line.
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

public class StopServerProcessor implements Processor {
	/**
	 * Log prefix used only before the server id is read, since a local of the same name hides it
	 * afterwards.
	 */
	private int id = 1;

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
		// Conversion failure shows up as a negative result on res, and the field value 1 prefixes
		// these lines.
		if (res.getResult() < 0) {
			LogManager.getDebugLogger().Log(
					id + " " + res.getProcessor() + ": " + res.getResult()
							+ ", " + res.getErrMsg());
			LogManager.getAccessLogger().Log(
					id + " StopServer failed");
			return res;
		}

		// From here the local id hides the field, so later log lines start with the server id from
		// the request. If convertServerId sets a negative result, whatever it returned is still
		// used as the prefix.
		String id = MessageConvertor.convertServerId(req, res);
		if (res.getResult() < 0) {
			LogManager.getDebugLogger().Log(
					id + " " + res.getProcessor() + ": " + req.getString());
			LogManager.getDebugLogger().Log(
					id + " " + res.getProcessor() + ": " + res.getResult()
							+ ", " + res.getErrMsg());
			LogManager.getAccessLogger().Log(
					id + " StopServer failed");
			return res;
		}

		try {
			// Any Throwable from stopping, errors included, becomes STOP_SERVER_FAILED with the
			// cause's message.
			NetSignServerGroup.stopServer(id);
		} catch (Throwable channelEx) {
			ConsoleLogger.logException(channelEx);
			res.setResult(ErrorInfoRes.STOP_SERVER_FAILED);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.STOP_SERVER_FAILED) + ": "
					+ channelEx.getMessage());
			LogManager.getDebugLogger().Log(
					id + " " + res.getProcessor() + ": " + req.getString());
			LogManager.getDebugLogger().Log(
					id + " " + res.getProcessor() + ": " + res.getResult()
							+ ", " + res.getErrMsg());
			LogManager.getAccessLogger().Log(
					id + " StopServer failed");
			return res;
		}

		// The success line also starts with the request's server id rather than 1.
		LogManager.getAccessLogger().Log(
				id + " StopServer success");
		return res;
	}
}
