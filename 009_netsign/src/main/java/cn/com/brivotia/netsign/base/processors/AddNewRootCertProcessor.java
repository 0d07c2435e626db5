/*
 * Handles an admin request that registers a new trust field from a name and a DER certificate. The
 * request is converted and the certificate parsed only as a check. Then, under the lock of the
 * shared trust-field map, the name is checked for duplicates, the certificate file is written, the
 * entry is added and the configuration saved. If writing or saving throws, the entry is taken back
 * out. writeCert and save are package-level helpers that ModifyRootCertProcessor and
 * RemoveRootCertProcessor also call, and failures are reported through the returned response's
 * result code and message.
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
import cn.com.brivotia.netsign.frame.util.ConfigUtil;
import cn.com.brivotia.netsign.manager.LogManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds a trust field: content {"name", "cert" (DER)}. The certificate goes to store/trust/&lt;name&gt;.cer under
 * the server home and the field to config/trustfield.xml; services use it from their next start.
 */
public class AddNewRootCertProcessor implements Processor {
    /**
     * Prefix put on every debug and access log line this processor writes; the Modify and Remove
     * processors use the same value 1.
     */
    private int id = 1;

    public AbstractMessage process(AbstractMessage input) throws ProcessorException {
        AdminMessage res = ProcessUtil.createAdminMessage(input);
        AdminMessage req = MessageConvertor.convertAdminMessage(input, res);
        // convertAdminMessage reports an unreadable request by putting a negative result into res,
        // so a negative value here means req cannot be used.
        if (res.getResult() < 0)
            return fail(res, res.getResult(), res.getErrMsg());
        String name;
        byte[] cert;
        try {
            Map m = (Map) req.getContent();
            name = (String) m.get("name");
            cert = (byte[]) m.get("cert");
            // Parsed only to reject content that is not an X.509 certificate; the parsed object is
            // discarded. A missing map, wrong value types or a null cert all throw and end in the
            // catch below.
            CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
        } catch (Exception ex) {
            return fail(res, ErrorInfoRes.INVALID_MSG_CONTENT, ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_MSG_CONTENT) + ": " + ex.getMessage());
        }
        HashMap fields = ConfigManager.getTrustFields();
        // Duplicate check, file write, put and save all run under one lock on the shared map, the
        // same lock Modify and Remove take, so two requests for one name cannot both pass the
        // check.
        synchronized (fields) {
            if (fields.containsKey(name))
                return fail(res, ErrorInfoRes.UPDATE_SERVER_CONFIG_ERROR,
                        ErrorInfoRes.getErrorInfo(ErrorInfoRes.UPDATE_SERVER_CONFIG_ERROR) + ": trust field " + name + " already exists");
            // Stored relative to the server home: name 'ca1' gives store/trust/ca1.cer, which
            // Modify and Remove later resolve against SERVER_HOME.
            String certPath = "store/trust/" + name + ".cer";
            try {
                writeCert(new File(NetSignServer.SERVER_HOME, certPath), cert);
                fields.put(name, new TrustField(name, certPath));
                // Saved after the put, so the written configuration includes the new entry.
                save();
            } catch (Exception ex) {
                // Undoes the put so memory matches the saved file; if writeCert threw, the name
                // was never added and this removes nothing.
                fields.remove(name);
                return fail(res, ErrorInfoRes.UPDATE_SERVER_CONFIG_ERROR,
                        ErrorInfoRes.getErrorInfo(ErrorInfoRes.UPDATE_SERVER_CONFIG_ERROR) + ": " + ex.getMessage());
            }
        }
        LogManager.getAccessLogger().Log(id + " AddRootCert " + name + " success");
        return res;
    }

    /**
     * Shared with ModifyRootCertProcessor. FileOutputStream truncates an existing file, so writing
     * to the same path again replaces all its bytes, and the finally block closes the stream even
     * when the write fails.
     */
    static void writeCert(File f, byte[] cert) throws Exception {
        // Creates store/trust on first use; the boolean result is ignored because a missing
        // directory shows up as an exception from the stream constructor.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(cert);
        } finally {
            out.close();
        }
    }

    /**
     * Puts the code and message into res, logs them, and returns res so callers can write return
     * fail(...).
     */
    private AdminMessage fail(AdminMessage res, int code, String msg) {
        res.setResult(code);
        res.setErrMsg(msg);
        LogManager.getDebugLogger().Log(id + " " + res.getProcessor() + ": " + code + ", " + msg);
        LogManager.getAccessLogger().Log(id + " AddRootCert failed");
        return res;
    }

    /** Writes the trust fields to config/trustfield.xml. */
    static void save() throws Exception {
        ConfigUtil.save(new File(NetSignServer.SERVER_HOME, "config/trustfield.xml").getPath(), ConfigManager.getTrustConfig());
    }
}
