/*
 * Handles an admin request that replaces the raw certificate configuration. process converts the
 * request, reads each named certificate file from cert/rawcert/ under the server home, and
 * verifies it against the trust list of the service channel that trusts its issuer. Only when
 * every certificate parses and verifies is the whole array passed to RAWConfigManager. Any failure
 * sets an error code on the response, writes the debug and access logs, and returns without
 * touching the configuration.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.Global;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.config.RAWCert;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.manager.ChannelManager;
import cn.com.brivotia.netsign.manager.LogManager;
import cn.com.brivotia.netsign.manager.RAWConfigManager;

import java.io.File;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Iterator;

public class ModifyRAWCertConfProcessor implements Processor{
    private ServerChannel channel;
    public ModifyRAWCertConfProcessor(ServerChannel channel){
        this.channel = channel;
    }
    public ModifyRAWCertConfProcessor(){}

    public void setChannel(ServerChannel channel) {
        this.channel = channel;
    }

    /**
     * Resolves a client-supplied file name under cert/rawcert/. Canonicalising both paths rejects
     * names such as "../x" or absolute paths that escape the directory. A name equal to the base
     * directory itself is also rejected because of the trailing separator. The returned path is
     * the one under the server home, not the canonical one.
     */
    private static String rawCertPath(String fileName) throws IOException {
        String basePath = "cert/rawcert/";
        File base = new File(Global.homePath(basePath)).getCanonicalFile();
        File target = new File(base, fileName).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid raw cert file name: " + fileName);
        }
        return Global.homePath(basePath + fileName);
    }

    /**
     * An admin processor has no channel of its own: a certificate is checked against the service channel whose trust
     * list holds its issuer (with none, the check reports it as not trusted).
     */
    private static ServerChannel trustingChannel(X509Certificate cert) {
        for (Iterator it = ChannelManager.getServerChannels().values().iterator(); it.hasNext();) {
            ServerChannel sc = (ServerChannel) it.next();
            if (NetSignImpl.getTrustConfig(sc.getTrustConfigs(), cert, null) != null)
                return sc;
        }
        return null;
    }

    public AbstractMessage process(AbstractMessage request) throws ProcessorException {
        // Built once up front so that every early return writes the same access-log text.
        String failedMsg = new StringBuffer("Admin ").append(request.getAddress()).append(" alert raw cert config failed").toString();
        NSMessage res = ProcessUtil.createNSMessage(request);
        NSMessage req = MessageConvertor.convertNSMessage(request, res);
        RAWCert[] certs = req.getRAWCerts();
        // An absent or empty list is rejected before any file access, so this path can never save
        // an empty certificate set.
        if(certs == null || certs.length == 0){
            res.setResult(ErrorInfoRes.NULL_CERTIFICATE_ERROR);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.NULL_CERTIFICATE_ERROR));
            ProcessUtil.log(LogManager.getDebugLogger(), "Admin", request, res);
            ProcessUtil.accessLog(LogManager.getAccessLogger(), failedMsg, null);
            return res;
        }
        try{
            NetSignImpl impl = new NetSignImpl();
            // Each slot is overwritten in place. The request supplies only file names, and after
            // the loop every slot holds the certificate parsed from disk, which is what gets
            // saved.
            for(int i = 0, length = certs.length; i < length; i++){
                // An escaping name makes rawCertPath throw IOException. That exception, like a
                // parse failure, reaches the outer catch and is reported as the generic
                // PARSE_LOCAL_CERT_ERROR.
                certs[i] = RAWCert.parse(rawCertPath(certs[i].getFileName()));
                ServerChannel sc = trustingChannel(certs[i].getCert());
                try {
                    // With no trusting channel, the trust list is null and the validity check is
                    // off. Dates are checked only when the matching channel enables it. For
                    // example, an expired certificate whose issuer is trusted by a channel with
                    // isCheckValidity true is rejected.
                    impl.verifySingleSignedCert(certs[i].getCert(), null, sc == null ? null : sc.getTrustConfigs(), sc != null && sc.isCheckValidity());
                } catch (Exception ex) {
                    // Verification failures get a detailed error code from the exception, unlike
                    // the generic code used for parse failures. Returning here leaves the later
                    // certificates unchecked and the configuration unchanged.
                    ProcessUtil.throwDetailException(ex, res);
                    ProcessUtil.log(LogManager.getDebugLogger(), "Admin", req, res);
                    ProcessUtil.accessLog(LogManager.getAccessLogger(), failedMsg, null);
                    return res;
                }
            }
        } catch (Exception e) {
            ConsoleLogger.logException(e);
            res.setResult(ErrorInfoRes.PARSE_LOCAL_CERT_ERROR);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.PARSE_LOCAL_CERT_ERROR));
            ProcessUtil.log(LogManager.getDebugLogger(), "Admin", request, res);
            ProcessUtil.accessLog(LogManager.getAccessLogger(), failedMsg, null);
            return res;
        }
        
        try {
            // Reached only after all certificates have passed, so from this processor's side the
            // update is all or nothing.
            RAWConfigManager.updateRAWCertsConfig(certs);
        } catch (Exception e) {
            ConsoleLogger.logException(e);
            res.setResult(ErrorInfoRes.PARSE_LOCAL_CERT_ERROR);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.PARSE_LOCAL_CERT_ERROR));
            ProcessUtil.log(LogManager.getDebugLogger(), "Admin", request, res);
            ProcessUtil.accessLog(LogManager.getAccessLogger(), failedMsg, null);
            return res;
        }
        // The success path writes only the access log, not the debug log.
        ProcessUtil.accessLog(LogManager.getAccessLogger(), new StringBuffer("Admin ").append(request.getAddress()).append(" ModifyRAWCertConf success").toString(), null);
        return res;
    }

}
