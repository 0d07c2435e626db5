/*
 * Handles an admin request that deletes a trust field by name. Under the lock of the shared
 * trust-field map, it removes the entry and saves the configuration through
 * AddNewRootCertProcessor.save. If saving throws, the entry is put back. The certificate file is
 * deleted only after the save succeeds.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.NetSignServer;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.frame.config.TrustField;
import cn.com.brivotia.netsign.manager.LogManager;

import java.io.File;
import java.util.HashMap;

/**
 * Removes a trust field: content = its name. The field leaves config/trustfield.xml and its certificate file is
 * deleted; services drop it at their next start.
 */
public class RemoveRootCertProcessor implements Processor {
    private int id = 1;

    public AbstractMessage process(AbstractMessage input) throws ProcessorException {
        AdminMessage res = ProcessUtil.createAdminMessage(input);
        AdminMessage req = MessageConvertor.convertAdminMessage(input, res);
        if (res.getResult() < 0)
            return fail(res, res.getResult(), res.getErrMsg());
        String name;
        try {
            // The content must be the name itself as a String; content of any other type is
            // rejected.
            name = (String) req.getContent();
        } catch (ClassCastException ex) {
            return fail(res, ErrorInfoRes.INVALID_MSG_CONTENT, ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_MSG_CONTENT));
        }
        HashMap fields = ConfigManager.getTrustFields();
        synchronized (fields) {
            // The remove call also serves as the existence check: it returns null when no entry
            // has this name, and the map is then unchanged.
            TrustField old = (TrustField) fields.remove(name);
            if (old == null)
                return fail(res, ErrorInfoRes.CAN_NOT_FIND_TRUST_CERT_BY_DN,
                        ErrorInfoRes.getErrorInfo(ErrorInfoRes.CAN_NOT_FIND_TRUST_CERT_BY_DN) + ": no trust field " + name);
            try {
                // Saved after the remove, so the written configuration no longer lists the field.
                AddNewRootCertProcessor.save();
            } catch (Exception ex) {
                // Restores the entry so memory still matches the configuration file, which was not
                // rewritten.
                fields.put(name, old);
                return fail(res, ErrorInfoRes.UPDATE_SERVER_CONFIG_ERROR,
                        ErrorInfoRes.getErrorInfo(ErrorInfoRes.UPDATE_SERVER_CONFIG_ERROR) + ": " + ex.getMessage());
            }
            // Deletion comes last so that a failed save leaves the certificate file in place for
            // the restored entry. delete's boolean result is ignored, so a file that cannot be
            // removed does not fail the request.
            if (old.getRootCert() != null)
                new File(NetSignServer.SERVER_HOME, old.getRootCert()).delete();
        }
        LogManager.getAccessLogger().Log(id + " RemoveRootCert " + name + " success");
        return res;
    }

    /**
     * Same failure reporting as the other trust-field processors: code and message go into res,
     * one debug line and one access line are written.
     */
    private AdminMessage fail(AdminMessage res, int code, String msg) {
        res.setResult(code);
        res.setErrMsg(msg);
        LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + code + ", " + msg);
        LogManager.getAccessLogger().Log(id + " RemoveRootCert failed");
        return res;
    }
}
