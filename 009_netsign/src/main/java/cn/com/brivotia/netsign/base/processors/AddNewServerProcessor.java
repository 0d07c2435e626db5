/*
 * Adds a new service described by an admin message. The request is converted and checked, and its
 * content is cast to Service. The service's port is then probed with lsof through ShellUtil, and
 * the service goes to NetSignServerGroup.addServer only if the port shows no users. Each failure
 * sets a result code and message, logs the request and the result to the debug logger, writes
 * "AddServer failed" to the access log, and returns. Success logs "AddServer success" and returns
 * the response unchanged.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.processors.util.ShellUtil;
import cn.com.brivotia.netsign.frame.config.Service;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.manager.LogManager;
import cn.com.brivotia.netsign.manager.NetSignServerGroup;

/**
 * 添加一个新的服务
 */

public class AddNewServerProcessor implements Processor {
    /**
     * Prefix written before every log line from this processor.
     */
    private int id = 1;

    public AddNewServerProcessor() {
    }

    public AbstractMessage process(AbstractMessage request) throws
            ProcessorException {
        AdminMessage res = ProcessUtil.createAdminMessage(request);

        // Login and conversion failures are written into res by convertAdminMessage; a negative
        // result stops processing before the content is read.
        AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
        //如果登陆失败，直接返回
        if (res.getResult() < 0) {
            LogManager.getDebugLogger().Log(String.valueOf(id) + " " +
                                            res.getProcessor() + ": " +
                                            res.getResult() + ", " +
                                            res.getErrMsg());
            LogManager.getAccessLogger().Log(String.valueOf(id) +
                                             " AddServer failed");
            return res;
        }

        Service config = null;
        try {
            // A content object of another type raises ClassCastException and is reported as
            // INVALID_MSG_CONTENT, with the content's toString in the message.
            config = (Service) req.getContent();
        } catch (ClassCastException clsEx) {
            // Unlike the addServer failure below, this branch logs nothing to ConsoleLogger; it
            // records only the debug and access lines.
            res.setResult(ErrorInfoRes.INVALID_MSG_CONTENT);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_MSG_CONTENT) + ": " + req.getContent().toString());
            LogManager.getDebugLogger().Log(String.valueOf(id) + " " +
                                            res.getProcessor() + ": " +
                                            req.getString());
            LogManager.getDebugLogger().Log(String.valueOf(id) + " " +
                                            res.getProcessor() + ": " +
                                            res.getResult() + ", " +
                                            res.getErrMsg());
            LogManager.getAccessLogger().Log(String.valueOf(id) +
                                             " AddServer failed");
            return res;
        }
        // lsof prints nothing when no process holds the port. Any output at all is treated as a
        // conflict. For example, a service on port 9000 with a process already listening there
        // produces a listing, the check fails, and the reply is ADD_SERVER_FAILED with "service
        // port already exist!".
        String portCheck = ShellUtil.execShell("lsof -i:" + config.getPort());
        // The port check runs before addServer, so a port conflict never reaches the server group.
        if (!portCheck.equals("")) {
            res.setResult(ErrorInfoRes.ADD_SERVER_FAILED);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.ADD_SERVER_FAILED)+":"+"service port already exist!");
            LogManager.getDebugLogger().Log(String.valueOf(id) + " " +
                                            res.getProcessor() + ": " +
                                            req.getString());
            LogManager.getDebugLogger().Log(String.valueOf(id) + " " +
                                            res.getProcessor() + ": " +
                                            res.getResult() + ", " +
                                            res.getErrMsg());
            LogManager.getAccessLogger().Log(String.valueOf(id) +
                                             " AddServer failed");
            return res;
        }
        try {
            // Throwable is caught, so errors as well as exceptions while starting or registering
            // the service become ADD_SERVER_FAILED, with the cause's message appended.
            NetSignServerGroup.addServer(config);
        } catch (Throwable channelEx) {
            ConsoleLogger.logException(channelEx);
            res.setResult(ErrorInfoRes.ADD_SERVER_FAILED);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.ADD_SERVER_FAILED) + ": " +
                          channelEx.getMessage());
            LogManager.getDebugLogger().Log(String.valueOf(id) + " " +
                                            res.getProcessor() + ": " +
                                            req.getString());
            LogManager.getDebugLogger().Log(String.valueOf(id) + " " +
                                            res.getProcessor() + ": " +
                                            res.getResult() + ", " +
                                            res.getErrMsg());
            LogManager.getAccessLogger().Log(String.valueOf(id) +
                                             " AddServer failed");
            return res;
        }
        // Reached only after the port check passed and addServer returned normally.
        LogManager.getAccessLogger().Log(String.valueOf(id) + " AddServer success");
        return res;
    }
}
