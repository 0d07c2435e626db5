/*
 * Deletes a PDF stamp named by an administrative message. When conversion reports a negative
 * result, the processor writes a debug line and an access line, both prefixed with id, and
 * returns. Otherwise the content is used as the stamp name for PDFStamps.delete.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.manager.LogManager;
import cn.com.brivotia.netsign.resources.PDFStamps;

public class DeletePDFStampProcessor implements Processor
{
	/**
	 * Fixed prefix for the two log lines. It never changes, so every logged failure starts with 1.
	 */
	private int id = 1;
	
	@Override
	public AbstractMessage process(AbstractMessage request) throws ProcessorException
	{
		AdminMessage res = ProcessUtil.createAdminMessage(request);
		AdminMessage req = MessageConvertor.convertAdminMessage(request, res);

		if(res.getResult() < 0)
		{
			//日志的输出格式
			LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + res.getResult() + ", " + res.getErrMsg());
			LogManager.getAccessLogger().Log(id + " AddDCServer failed");
			return res;
		}

		// The content must be a String; any other type throws ClassCastException here.
		String stamp = (String)req.getContent();
		PDFStamps.delete(stamp);
		return res;
	}
}
