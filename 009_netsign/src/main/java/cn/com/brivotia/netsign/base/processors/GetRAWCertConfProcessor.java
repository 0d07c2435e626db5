/*
 * Answers an admin request for raw certificate configuration, choosing the certificates by the
 * sign-cert DN carried in the request. A null DN returns every configured raw certificate, the
 * literal "all" returns those from the available set, and any other value is looked up singly. A
 * failed lookup sets the not-found result and error text, writes the debug and access logs, and
 * returns at once. Success attaches the array to the response and writes a success access-log
 * line.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.config.RAWCert;
import cn.com.brivotia.netsign.base.config.RAWCertsConfig;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.manager.LogManager;

public class GetRAWCertConfProcessor implements Processor {
    private ServerChannel channel;

    public GetRAWCertConfProcessor(ServerChannel channel) {
        this.channel = channel;
    }

    public GetRAWCertConfProcessor() {
    }

    public void setChannel(ServerChannel channel) {
        this.channel = channel;
    }

    public AbstractMessage process(AbstractMessage request) throws ProcessorException {
        // Built up front so both failure paths share one text, such as "Admin <address> get raw
        // cert failed".
        String failedMsg = new StringBuffer("Admin ").append(request.getAddress()).append(" get raw cert failed").toString();
        NSMessage res = ProcessUtil.createNSMessage(request);
        // The DN is read from this converted form of the request, not from the raw request.
        NSMessage req = MessageConvertor.convertNSMessage(request, res);
        String dn = req.getSignCertDN();
        // The empty array only tells toArray the element type; toArray returns a new array sized
        // to the list.
        RAWCert[] certs = new RAWCert[0];
        if (dn == null) {
            certs = (RAWCert[]) RAWCertsConfig.getRAWCerts().toArray(certs);
        } else if (dn.equals("all")) {
            try {
                certs = (RAWCert[]) RAWCertsConfig.getAvailable().toArray(certs);
            } catch (Exception e) {
                ConsoleLogger.logException(e);
                res.setResult(ErrorInfoRes.CANNOT_FIND_RAW_CERT_BY_DN);
                res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CANNOT_FIND_RAW_CERT_BY_DN));
                ProcessUtil.log(LogManager.getDebugLogger(), "Admin", request, res);
                ProcessUtil.accessLog(LogManager.getAccessLogger(), failedMsg, null);
                return res;
            }
        } else {
            certs = new RAWCert[1];
            certs[0] = RAWCertsConfig.getRAWCertByDN(dn);
            // A null entry means no configured certificate matched the DN.
            if (certs[0] == null) {
                res.setResult(ErrorInfoRes.CANNOT_FIND_RAW_CERT_BY_DN);
                res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CANNOT_FIND_RAW_CERT_BY_DN));
                ProcessUtil.log(LogManager.getDebugLogger(), "Admin", request, res);
                ProcessUtil.accessLog(LogManager.getAccessLogger(), failedMsg, null);
                return res;
            }
        }

        res.setRAWCerts(certs);
        ProcessUtil.accessLog(LogManager.getAccessLogger(), new StringBuffer("Admin ").append(request.getAddress()).append(" GetRAWCertConf success").toString(), null);
        return res;
    }
}
