package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.SynLogger;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.TrustConfigMap;
import cn.com.brivotia.netsign.frame.util.CertificateUtil;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertProxy;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;
import cn.com.brivotia.netsign.synfwimpl.CertSYNParameters;
import cn.com.brivotia.netsign.synfwimpl.CertSYNResult;

import java.util.Map;

/**
 * A peer's upload (SYN framework): the bank entry of the verified CertSYNParameters goes into the named RAW-cert list, or
 * the first configured one, and is saved as an admin upload is.
 */
public class SYNUploadCertProcessor implements Processor {

    private PBCRAWCertResourceList  certList = null;

    /**
     * Do process
     *
     * @param request AbstractMessage
     * @throws ProcessorException
     * @return AbstractMessage
     */
    @Override
    public AbstractMessage process(AbstractMessage request) throws
        ProcessorException {
        AdminMessage res = ProcessUtil.createAdminMessage(request);
        AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
        if (res.getResult() < 0)
            return res;
        CertSYNParameters p = CertSYNParameters.getInstance(req, res);
        if (p == null)
            return res;
        PBCRAWCert cert = p.getCert();
        certList = ProcessUtil.getPBCRAWCertList(p.getListName());
        boolean ok = cert != null && certList != null;
        if (ok) {
            // the sender's files are not ours: the entry is saved under this list's path
            cert.setPath(certList.getPath());
            cert.setFileName(null);
            PBCRAWCertProxy setter = new PBCRAWCertProxy();
            setter.setType(3001);
            setter.addCondition("resource", cert);
            try {
                // the certificate itself is transient: it came over as its encoding
                if (cert.getCertEncoded() != null)
                    cert.setCert(CertificateUtil.generateCertificate(cert.getCertEncoded()));
                ok = certList.setResource(setter);
            } catch (Exception e) {
                SynLogger.logException(e);
                ok = false;
            }
            certList.log("SYNUploadCertProcessor certificate of " + cert.getBankCode() + " from "
                    + p.getHost().getName() + (ok ? " uploaded." : " failed."));
        }
        return ProcessUtil.fillContent2Res(res, new CertSYNResult(), ok, ErrorInfoRes.SYN_UPLOAD_RESOURCE_FAILD);
    }

    /**
     * Get the trust config for Upload command
     * @param map Map
     * @param cert PBCRAWCert
     * @return TrustConfigMap
     */
    private TrustConfigMap getTrustConfig(Map map, PBCRAWCert cert) {
        throw new Error("Unresolved compilation problem: \n");
    }

}
