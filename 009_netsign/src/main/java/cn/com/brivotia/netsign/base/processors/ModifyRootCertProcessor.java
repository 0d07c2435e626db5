/*
 * Handles an admin request that overwrites the certificate file of an existing trust field with a
 * new DER certificate. It checks the content the same way AddNewRootCertProcessor does. Then,
 * under the lock of the shared trust-field map, it looks up the field and rewrites the file at the
 * field's stored path with the shared writeCert helper. Neither the map nor config/trustfield.xml
 * is changed, since the path recorded in the entry stays the same.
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

/**
 * Replaces the root certificate of a trust field: content {"name", "cert" (DER)}; the field keeps its other
 * settings. Services use it from their next start.
 */
public class ModifyRootCertProcessor implements Processor {
    /**
     * Log prefix shared with the Add and Remove processors.
     */
    private int id = 1;

    public AbstractMessage process(AbstractMessage input) throws ProcessorException {
        AdminMessage res = ProcessUtil.createAdminMessage(input);
        AdminMessage req = MessageConvertor.convertAdminMessage(input, res);
        if (res.getResult() < 0)
            return fail(res, res.getResult(), res.getErrMsg());
        String name;
        byte[] cert;
        try {
            Map m = (Map) req.getContent();
            name = (String) m.get("name");
            cert = (byte[]) m.get("cert");
            // Parsed only to reject a payload that is not X.509; a wrong content type or a null
            // certificate also ends in the catch.
            CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
        } catch (Exception ex) {
            return fail(res, ErrorInfoRes.INVALID_MSG_CONTENT, ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_MSG_CONTENT) + ": " + ex.getMessage());
        }
        HashMap fields = ConfigManager.getTrustFields();
        // Holding the map's lock keeps a concurrent RemoveRootCertProcessor from removing the
        // entry or deleting its file between the lookup and the write.
        synchronized (fields) {
            TrustField old = (TrustField) fields.get(name);
            if (old == null)
                return fail(res, ErrorInfoRes.CAN_NOT_FIND_TRUST_CERT_BY_DN,
                        ErrorInfoRes.getErrorInfo(ErrorInfoRes.CAN_NOT_FIND_TRUST_CERT_BY_DN) + ": no trust field " + name);
            try {
                // The path is the relative one recorded when the field was added, resolved against
                // SERVER_HOME; writeCert truncates the file, so the new bytes fully replace the
                // old ones.
                AddNewRootCertProcessor.writeCert(new File(NetSignServer.SERVER_HOME, old.getRootCert()), cert);
            } catch (Exception ex) {
                return fail(res, ErrorInfoRes.UPDATE_SERVER_CONFIG_ERROR,
                        ErrorInfoRes.getErrorInfo(ErrorInfoRes.UPDATE_SERVER_CONFIG_ERROR) + ": " + ex.getMessage());
            }
        }
        LogManager.getAccessLogger().Log(id + " ModifyRootCert " + name + " success");
        return res;
    }

    /**
     * Logs the failure to the debug and access logs and returns res for the caller to return.
     */
    private AdminMessage fail(AdminMessage res, int code, String msg) {
        res.setResult(code);
        res.setErrMsg(msg);
        LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + code + ", " + msg);
        LogManager.getAccessLogger().Log(id + " ModifyRootCert failed");
        return res;
    }
}
