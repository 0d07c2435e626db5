/*
 * Registers a new certificate data-source server from an admin message. The request is converted
 * and checked first, then its content is cast to DownloadCRLService and handed to
 * DCServerManager.addServer. Each failure sets a result code and message on the response, writes
 * debug lines and an access-log "AddDCServer failed" line, and returns at once. On success only an
 * access-log line is added, and the response keeps the result it got from createAdminMessage and
 * convertAdminMessage.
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

/**
 * 添加一个证书数据源服务器
 */

public class AddNewDCServerProcessor implements Processor {
    /**
     * Prefix for every log line this processor writes; the two BJCP processors in this package use
     * the same value 4.
     */
    private int id = 4;

    public AddNewDCServerProcessor() {
    }

    public AbstractMessage process(AbstractMessage request) throws
            ProcessorException {
        AdminMessage res = ProcessUtil.createAdminMessage(request);

        // convertAdminMessage receives res so it can write a login or conversion failure into it;
        // the negative-result check below depends on that.
        AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
        //如果登陆失败，直接返回
        if (res.getResult() < 0) {
            LogManager.getDebugLogger().Log(String.valueOf(id) + " " +
                                            res.getProcessor() + ": " +
                                            res.getResult() + ", " +
                                            res.getErrMsg());
            LogManager.getAccessLogger().Log(String.valueOf(id) +
                                             " AddDCServer failed");
            return res;
        }

        DownloadCRLService config = null;
        try {
            // The cast is the only check of the content's type; any other type ends in the catch
            // with INVALID_MSG_CONTENT.
            config = (DownloadCRLService) req.getContent();
        } catch (ClassCastException clsEx) {
            ConsoleLogger.logException(clsEx);
            res.setResult(ErrorInfoRes.INVALID_MSG_CONTENT);
            // The error message carries the content's toString, so the log shows what was actually
            // sent.
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_MSG_CONTENT) + ": " + req.getContent().toString());
            // The full request string is logged before the result line, so both the input and the
            // outcome appear in the debug log.
            LogManager.getDebugLogger().Log(String.valueOf(id) + " " +
                                            res.getProcessor() + ": " +
                                            req.getString());
            LogManager.getDebugLogger().Log(String.valueOf(id) + " " +
                                            res.getProcessor() + ": " +
                                            res.getResult() + ", " +
                                            res.getErrMsg());
            LogManager.getAccessLogger().Log(String.valueOf(id) +
                                             " AddDCServer failed");
            return res;
        }
        try {
            DCServerManager.addServer(config);
        } catch (Throwable dcEx) {
            ConsoleLogger.logException(dcEx);
            res.setResult(ErrorInfoRes.ADD_DC_SERVER_FAILED);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.ADD_DC_SERVER_FAILED) + ": " + config.getName() + " " +
                          dcEx.getMessage());
            LogManager.getDebugLogger().Log(String.valueOf(id) + " " +
                                            res.getProcessor() + ": " +
                                            req.getString());
            LogManager.getDebugLogger().Log(String.valueOf(id) + " " +
                                            res.getProcessor() + ": " +
                                            res.getResult() + ", " +
                                            res.getErrMsg());
            LogManager.getAccessLogger().Log(String.valueOf(id) +
                                             " AddDCServer failed");
            return res;
        }
        // The success path leaves the result and message unchanged, so the caller sees whatever
        // createAdminMessage and the conversion put there.
        LogManager.getAccessLogger().Log(String.valueOf(id) + " AddDCServer success");
        return res;
    }
}
