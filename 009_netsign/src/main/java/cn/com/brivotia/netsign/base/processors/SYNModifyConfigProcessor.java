/*
 * Writes the request content as the new sync configuration file and loads it. The previous bytes
 * are kept in memory so the file can be restored when writing or loading throws.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.SynLogger;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.synfwimpl.config.SynConfigLoader;

import java.io.File;
import java.nio.file.Files;

/**
 * 修改配置文件
 *
 */
/**
 * Replaces the sync settings: content the new text of nssyn.xml, which is written and loaded; when it does not load,
 * the old file comes back.
 */
public class SYNModifyConfigProcessor implements Processor
{
	public AbstractMessage process(AbstractMessage request) throws ProcessorException
	{
		AdminMessage res = ProcessUtil.createAdminMessage(request);
		AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
		if (res.getResult() < 0)
			return res;
		File file = new File(SynConfigLoader.getFile());
		byte[] old = null;
		try {
			// The old bytes are read before anything is written. When the file did not exist, old
			// stays null and a failure leaves the new file in place.
			old = file.exists() ? Files.readAllBytes(file.toPath()) : null;
			// The content is encoded as UTF-8. Non-String content throws ClassCastException, which
			// the catch below reports as SYN_MODIFY_CONFIG_FAILED.
			Files.write(file.toPath(), ((String) req.getContent()).getBytes("UTF-8"));
			SynConfigLoader.load(file.getPath());
			SynLogger.log("SYNModifyConfigProcessor " + file + " modified.");
		} catch (Exception e) {
			SynLogger.logException(e);
			// A failing restore is only logged, so the reply still carries the message of the
			// first exception.
			try {
				if (old != null)
					Files.write(file.toPath(), old);
			} catch (Exception e2) {
				SynLogger.logException(e2);
			}
			res.setResult(ErrorInfoRes.SYN_MODIFY_CONFIG_FAILED);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.SYN_MODIFY_CONFIG_FAILED) + ": " + e.getMessage());
		}
		return res;
	}
}
