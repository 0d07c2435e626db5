/*
 * An admin handler that builds a SystemInfoImpl and returns it as the response content. A
 * conversion error or a failure while building it ends the call early, writing failure lines to
 * the debug and access logs. Only a successful build writes the success access-log line. Every log
 * line starts with the id field.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.config.SystemInfo;
import cn.com.brivotia.netsign.base.config.SystemInfoImpl;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.manager.LogManager;

public class GetSystemInfoProcessor implements Processor {

	/**
	 * Fixed prefix for this handler's log lines; with the value 2 the success entry reads "2
	 * GetSysInfo success".
	 */
	private int id = 2;

	public GetSystemInfoProcessor() {
	}

	public AbstractMessage process(AbstractMessage msg) throws ProcessorException {
		AdminMessage res = ProcessUtil.createAdminMessage(msg);

		AdminMessage req = MessageConvertor.convertAdminMessage(msg, res);
		// On a conversion failure only the processor, the result and the message are logged, not
		// the request text.
		if (res.getResult() < 0) {
			LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + res.getResult() + ", " + res.getErrMsg());
			LogManager.getAccessLogger().Log(id + " " + "GetSysInfo failed");
			return res;
		}

		SystemInfo sysinfo = null;

		// Any Throwable from building SystemInfoImpl, Errors included, becomes the
		// GETSYSTEMINFO_ERROR result; the error message is the throwable's message, which can be
		// null.
		try {
			sysinfo = new SystemInfoImpl();
		} catch (Throwable t) {
			ConsoleLogger.logException(t);
			res.setResult(ErrorInfoRes.GETSYSTEMINFO_ERROR);
			res.setErrMsg(t.getMessage());
			// The converted request text is logged only on this failure path.
			LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + req.getString());
			LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + res.getResult() + ", " + res.getErrMsg());
			LogManager.getAccessLogger().Log(id + " " + "GetSysInfo failed");
			return res;
		}
		res.setContent(sysinfo);

		LogManager.getAccessLogger().Log(id + " " + "GetSysInfo success");
		return res;
	}

}
