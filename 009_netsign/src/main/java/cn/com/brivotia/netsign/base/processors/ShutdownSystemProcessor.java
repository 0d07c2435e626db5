/*
 * Handles an admin shutdown request. It tears down the crypto layer through CryptoManager, then
 * unregisters the DC servers, and then ends the JVM with status 0. Each teardown step sits in its
 * own try block, so a failure in the first step does not stop the second from running. A failure
 * in either step records SHUTDOWN_SYSTEM_ERROR with the cause's message on the response and writes
 * debug and access log lines, but it never prevents the exit.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.manager.CryptoManager;
import cn.com.brivotia.netsign.manager.DCServerManager;
import cn.com.brivotia.netsign.manager.LogManager;

public class ShutdownSystemProcessor implements Processor {
	/**
	 * Written at the start of every log line this processor produces.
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

		try {
			CryptoManager.descroy();
		} catch (Throwable cryEx) {
			ConsoleLogger.logException(cryEx);
			res.setResult(ErrorInfoRes.SHUTDOWN_SYSTEM_ERROR);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.SHUTDOWN_SYSTEM_ERROR) + ": "
					+ cryEx.getMessage());
			LogManager.getDebugLogger().Log(
					id + " " + res.getProcessor() + ": " + res.getResult()
							+ ", " + res.getErrMsg());
			LogManager.getAccessLogger().Log(id + " ShutdownSystem failed");
		}

		// This runs even if the crypto teardown above failed. If both steps fail, the error text
		// from this step replaces the earlier one on the response.
		try {
			DCServerManager.unregisterServers();
		} catch (Throwable crlEx) {
			ConsoleLogger.logException(crlEx);
			res.setResult(ErrorInfoRes.SHUTDOWN_SYSTEM_ERROR);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.SHUTDOWN_SYSTEM_ERROR) + ": "
					+ crlEx.getMessage());
			LogManager.getDebugLogger().Log(
					id + " " + res.getProcessor() + ": " + res.getResult()
							+ ", " + res.getErrMsg());
			LogManager.getAccessLogger().Log(id + " ShutdownSystem failed");
		}

		// System.exit does not return normally, so the response built above is not handed back
		// from here. The return below only satisfies the method signature.
		System.exit(0);

		return res;
	}
}
