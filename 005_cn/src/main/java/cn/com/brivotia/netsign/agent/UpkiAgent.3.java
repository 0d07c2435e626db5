package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.der.util.PKCS7SignedData;
import cn.com.brivotia.netsign.der.util.PKCS7SignedDataParser;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Client facade over NetSignAgent message processors. Each public method builds a request named
 * for a server processor, sends it, and turns the outcome into a UpkiResult. No exception reaches
 * the caller; every failure maps to an error result.
 */
public class UpkiAgent {

    /**
     * debug开关
     */
    public boolean isDebug = false;

    private static Date now;//当前时间

    private static SimpleDateFormat format;

    /**
     * 数字信封解密并验证
     *
     * @param pEnvelopData 数字信封
     * @param sCertDN      证书ID/用户ID/证书序列号/证书主题
     * @param digestAlg    摘要算法
     * @return UpkiResult
     */
    public UpkiResult decryptAndVerifyEnvelop(String pEnvelopData, String sCertDN, String digestAlg) {
        logString(new StringBuffer().append("decryptAndVerifyEnvelop {\n").append("pEnvelopData:").append(pEnvelopData)
                .append("\nsCertDN:").append(sCertDN).append("\ndigestAlg:").append(digestAlg).append("\n}").toString());
        try {
            NSMessage req = NetSignAgentUtil.createMessage("DecryptoMSEnvelopedMSGProcessor");
            // 设置密文
            byte[] encBytes = NetSignAgentUtil.decode(pEnvelopData);
            // checkAndZip gets the request as well as the bytes, so it may change req along with
            // the returned array. It must run before setCryptoText, so the stored ciphertext is
            // the returned array and not the raw decode.
            encBytes = NetSignAgentUtil.checkAndZip(encBytes, req);
            req.setCryptoText(encBytes);
            // Null and "" are both treated as absent and the field is left unset. This rule is the
            // same for every optional string parameter in this class.
            if (sCertDN != null && !"".equals(sCertDN)) {
                req.setEncCertDN(sCertDN);
            }
            if (digestAlg != null && !"".equals(digestAlg)) {
                req.setDigestAlg(digestAlg);
            }

            NSMessageOpt res = sendMsgAndCheck(req);

            // The result is built before freeObjects runs, so every value read from res is in hand
            // before req and res are released.
            UpkiResult result = decryptEnvelopeResult(res);

            // freeObjects is skipped when an exception is thrown, and the signing methods never
            // call it.
            freeObjects(req, res);
            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            // Failures that are neither agent nor server exceptions, runtime ones included, get
            // code -1.
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 摘要签名
     *
     * @param digestData 原文摘要
     * @param sCertDN    证书ID/用户ID/证书序列号/证书主题
     * @param sDigestAlg 摘要算法
     * @return UpkiResult
     */
    public UpkiResult rawSignHash(String digestData, String sCertDN, String sDigestAlg) {
        logString(new StringBuffer().append("rawSignHash{\n").append("digestData:").append(digestData).append("\nsCertDN:").append(sCertDN)
                .append("\nsDigestAlg:").append(sDigestAlg).append("\n}").toString());
        try {
            NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");

            req.setPlainText(NetSignAgentUtil.decode(digestData));
            if (sCertDN != null && !"".equals(sCertDN)) {
                req.setSignCertDN(sCertDN);
            }
            if (sDigestAlg != null && !"".equals(sDigestAlg)) {
                req.setDigestAlg(sDigestAlg);
            }

            NSMessage res = sendMsgAndCheck(req);

            return signatureResult(res);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 摘要签名
     *
     * @param digestData 原文摘要
     * @param sCertDN    证书ID/用户ID/证书序列号/证书主题
     * @param sDigestAlg 摘要算法
     * @return UpkiResult
     */
    public UpkiResult rawSignHash(byte[] digestData, String sCertDN, String sDigestAlg) {

        // Appending a byte[] to a StringBuffer logs the array's identity string, not its contents.
        logString(new StringBuffer().append("rawSignHash{\n").append("digestData:").append(digestData).append("\nsCertDN:").append(sCertDN)
                .append("\nsDigestAlg:").append(sDigestAlg).append("}").toString());
        try {
            NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");

            req.setPlainText(digestData);
            if (sCertDN != null && !"".equals(sCertDN)) {
                req.setSignCertDN(sCertDN);
            }
            if (sDigestAlg != null && !"".equals(sDigestAlg)) {
                req.setDigestAlg(sDigestAlg);
            }

            NSMessage res = sendMsgAndCheck(req);

            return signatureResult(res);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * @param digestData 原文摘要
     * @param sCertDN    验签证书DN
     * @param sDigestAlg 摘要算法
     * @param pSignData  数字签名
     * @param sPublickey 证书公钥
     * @return UpkiResult
     */
    public UpkiResult rawVerifyHash(String digestData, String sCertDN, String sDigestAlg, String pSignData, String sPublickey) {
        logString(new StringBuffer().append("rawVerifyHash{\n").append("digestData:").append(digestData).append("\nsCertDN:").append(sCertDN)
                .append("\nsDigestAlg:").append(sDigestAlg).append("\nsPublickey :").append(sPublickey).append("\n}").toString());
        try {
            NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyHashProcessor");
            // 设置签名值
            req.setCryptoText(NetSignAgentUtil.decode(pSignData));
            // 设置原文摘要
            req.setPlainText(NetSignAgentUtil.decode(digestData));

            if (sCertDN != null && !"".equals(sCertDN)) {
                req.setSignCertDN(sCertDN);
            }
            // sPublickey goes through getBase64Cert before decoding. The certificate is sent in
            // the request (setTransCert true), so verification can use it and not only a lookup by
            // sCertDN.
            if (sPublickey != null && !"".equals(sPublickey)) {
                String base64Cert = getBase64Cert(sPublickey);
                X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
                req.setTransCert(true);
                req.setCert(certificate);
            }

            if (sDigestAlg != null && !"".equals(sDigestAlg)) {
                req.setDigestAlg(sDigestAlg);
            }

            NSMessageOpt res = sendMsgAndCheck(req);

            UpkiResult result = rawVerifyResult(res);

            freeObjects(req, res);

            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 生成原文摘要P7签名
     *
     * @param digestData 原文摘要
     * @param sCertDN    证书ID/用户ID/证书序列号/证书主题
     * @param sDigestAlg 摘要方法
     * @return UpkiResult
     */

    public UpkiResult detatchedSignHash(String digestData, String sCertDN, String sDigestAlg) {

        logString(new StringBuffer().append("detatchedSignHash {\n").append("digestData: ").append(digestData).append("\nsCertDN: ")
                .append(sCertDN).append("\nsDigestAlg: ").append(sDigestAlg).append("\n}").toString());
        try {
            NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");

            // 添加待签名原文摘要
            req.setPlainText(NetSignAgentUtil.decode(digestData));

            if (sCertDN != null && !"".equals(sCertDN)) {
                req.setSignCertDN(sCertDN);
            }
            if (sDigestAlg != null && !"".equals(sDigestAlg)) {
                req.setDigestAlg(sDigestAlg);
            }
            NSMessageOpt res = sendMsgAndCheck(req);

            return signatureResult(res);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 摘要值验签
     *
     * @param digestData 原文摘要
     * @param pSignData  原文摘要P7签名
     * @return UpkiResult
     */
    public UpkiResult detachedVerifyHash(String digestData, String pSignData) {

        logString(new StringBuffer().append("detachedVerifyHash{\n").append("digestData: ").append(digestData).append("\npSignData: ").append(pSignData).append("}").toString());
        // digestAlg stays null if the signature's digest OID has no entry in digestOIDName.
        // setDigestAlg(null) is then sent as-is.
        String digestAlg = null;
        X509Certificate cert = null;
        byte[] cryptoBytes = null;
        try {
            // The inner try sorts signature parsing failures into a fixed code, -1011, with the
            // cause appended. Every later failure falls to the outer handlers.
            try {
                cryptoBytes = NetSignAgentUtil.decode(pSignData);
                // The signed data is parsed on this side only to read the digest algorithm OID and
                // the signer certificate. cert is read here but never used after this point.
                PKCS7SignedData p7 = PKCS7SignedDataParser.parse(cryptoBytes, "INFOSEC");
                String digestAlgOID = p7.getDigestAlgOid();
                digestAlg = (String) NetSignAgentUtil.digestOIDName.get(digestAlgOID);
                cert = p7.getSignCert();
            } catch (Exception e) {
                logException(e);
                return createUpkiResultByError(-1011, new StringBuffer().append("Decode signedtext failed:").append(e.getMessage()).toString());
            }
            NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyHashProcessor");
            req.setPlainText(NetSignAgentUtil.decode(digestData));
            // pSignData is decoded a second time here, though cryptoBytes already holds the same
            // bytes.
            req.setCryptoText(NetSignAgentUtil.decode(pSignData));
            req.setDigestAlg(digestAlg);

            NSMessageOpt res = sendMsgAndCheck(req);

            UpkiResult result = detachedVerifyResult(res);

            freeObjects(req, res);

            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 证书信息获取
     *
     * @param certID 证书ID/用户ID/证书序列号/证书主题
     * @return UpkiResult
     */
    public UpkiResult getCertInfo(String certID) {

        logString(new StringBuffer().append("getCertInfo{certID:").append(certID).append("}").toString());
        try {
            NSMessage req = NetSignAgentUtil.createMessage("DownloadRAWCertProcessor");
            req.setSignCertDN(certID);
            req.setTransCert(true);
            NSMessageOpt res = sendMsgAndCheck(req);

            Map map = new HashMap();
            // The detail fields are filled in only when a certificate is returned. A null
            // certificate still reaches cert.getEncoded() below; the NullPointerException is
            // caught by the generic handler and returned as code -1.
            if (res.getCert() != null) {
                X509Certificate pCertificate = res.getCert();
                map.put("sign_subject", pCertificate.getSubjectDN().toString());
                // The serial number is given in hexadecimal without a leading 0x. For example,
                // serial 255 becomes "ff".
                map.put("sign_ser_number", pCertificate.getSerialNumber().toString(16));
                map.put("sign_issuer", pCertificate.getIssuerDN().toString());
                map.put("sign_start_time", formatDate(pCertificate.getNotBefore()));
                map.put("sign_end_time", formatDate(pCertificate.getNotAfter()));
            }

            X509Certificate cert = res.getCert();
            map.put("base64_cert", NetSignAgentUtil.encode(cert.getEncoded()));
            map.put("sign_cert", res.getCert());
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(0));
            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            // The server may reject the request with no message. An unmatched certID is then
            // reported with this fixed text, not a null return_content.
            if (e.getMessage() == null) {
                return createUpkiResultByError(e.getErrorCode(), "No matching certificate was found");
            }
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 证书上传
     *
     * @param pOrgData  签名原文
     * @param pSignData 原文签名
     * @param bankName  机构名称
     * @return UpkiResult
     */
    public UpkiResult uploadCert(byte[] pOrgData, String pSignData, String bankName) {

        logString(new StringBuffer().append("uploadCert{\n").append("pOrgData:").append(pOrgData).append("\npSignData:").append(pSignData).append("\nbankName:").append(bankName).append("\n}").toString());
        NSMessage req = null;
        Map map = new HashMap();
        try {
            // Runs the detached verify first, with flag 1, to get the signer certificate from
            // pSignData. If the result has no "sign_cert", cert.getSubjectDN() throws, and that
            // shows up as code -1.
            UpkiResult armorResult = detachedVerify(pOrgData, pSignData, null, 1);
            X509Certificate cert = (X509Certificate) armorResult.getResults().get("sign_cert");
            map.put("sign_subject", cert.getSubjectDN().getName());

            req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            if (bankName != null && !"".equals(bankName)) {
                req.setBankName(bankName);
            }

            sendMsgAndCheck(req);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }

        // The success keys are added only after the try block finishes without error. map may
        // already hold sign_subject from the verify step.
        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));
        return new UpkiResult(map);
    }

    /**
     * 证书上传
     *
     * @param pOrgData  签名原文
     * @param pSignData 原文签名
     * @param bankName  机构名称
     * @param bankCode  机构代码
     * @return UpkiResult
     */
    public UpkiResult uploadCert(byte[] pOrgData, String pSignData, String bankName, String bankCode) {

        logString(new StringBuffer().append("uploadCert{\n").append("pOrgData:").append(pOrgData).append("\npSignData:").append(pSignData).append("\nbankName:").append(bankName).append("\nbankCode:").append(bankCode).append("\n}").toString());
        NSMessage req = null;
        Map map = new HashMap();
        try {
            UpkiResult armorResult = detachedVerify(pOrgData, pSignData, null, 1);
            X509Certificate cert = (X509Certificate) armorResult.getResults().get("sign_cert");
            map.put("sign_subject", cert.getSubjectDN().getName());

            req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            if (bankName != null && !"".equals(bankName)) {
                req.setBankName(bankName);
            }
            if (bankCode != null && !"".equals(bankCode)) {
                req.setBankID(bankCode);
            }
            sendMsgAndCheck(req);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }

        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));
        return new UpkiResult(map);
    }

    /**
     * 证书上传
     *
     * @param base64Cert base64编码证书
     * @param bankName   机构名称
     * @return UpkiResult
     */
    public UpkiResult uploadCert(String base64Cert, String bankName) {

        logString(new StringBuffer().append("uploadCert{\n").append("base64Cert:").append(base64Cert).append("\nbankName:").append(bankName).append("\n}").toString());
        NSMessage req = null;
        X509Certificate cert = null;
        Map map = new HashMap();
        try {
            req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
            // base64Cert.getBytes() passes the text's bytes in the platform charset to
            // generateCertificate, not a decoded array. The second setCert call replaces the
            // converted certificate with the original one.
            cert = NetSignAgent.generateCertificate(base64Cert.getBytes());
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            req.setCert(cert);
            if (bankName != null && !"".equals(bankName)) {
                req.setBankName(bankName);
            }
            sendMsgAndCheck(req);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }

        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));
        return new UpkiResult(map);
    }

    /**
     * 证书上传
     *
     * @param base64Cert base64编码证书
     * @param bankName   机构名称
     * @param bankCode   机构代码
     * @return UpkiResult
     */
    public UpkiResult uploadCert(String base64Cert, String bankName, String bankCode) {

        logString(new StringBuffer().append("uploadCert{\n").append("base64Cert:").append(base64Cert).append("\nbankName:").append(bankName).append("\nbankCode:").append(bankCode).append("\n}").toString());
        NSMessage req = null;
        X509Certificate cert = null;
        Map map = new HashMap();
        try {
            req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
            cert = NetSignAgent.generateCertificate(base64Cert.getBytes());
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            req.setCert(cert);
            if (bankCode != null && !"".equals(bankCode)) {
                req.setBankID(bankCode);
            }
            if (bankName != null && !"".equals(bankName)) {
                req.setBankName(bankName);
            }
            sendMsgAndCheck(req);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }

        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));
        return new UpkiResult(map);
    }

    /**
     * 删除证书
     *
     * @param certID 证书ID/用户ID/证书序列号/证书主题
     * @return UpkiResult
     */
    public UpkiResult deleteCert(String certID) {

        logString(new StringBuffer().append("deleteCert{\n").append("certID:").append(certID).append("\n}").toString());
        Map map = new HashMap();
        try {
            NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
            String dn = null;
            // An empty certID is rejected here with -1025, before anything is sent.
            if (certID == null || "".equals(certID)) {
                throw new NetSignAgentException(-1025, "PARAMETER IS NULL");
            }

            req.setSignCertDN(certID);
            sendMsgAndCheck(req);
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(0));
            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 删除证书
     *
     * @param pOrgData  签名原文
     * @param pSignData 原文签名
     * @return UpkiResult
     */
    public UpkiResult deleteCert(byte[] pOrgData, String pSignData) {

        logString(new StringBuffer().append("deleteCert{\n").append("pOrgData:").append(pOrgData).append("\npSignData:").append(pSignData).append("\n}").toString());
        Map map = new HashMap();
        try {
            NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
            String dn = null;
            // The signer is taken from the signature only when at least one argument is non-null.
            // If both are null, dn stays null and the request is sent with no certificate DN.
            if (pSignData != null || pOrgData != null) {
                UpkiResult armorResult = detachedVerify(pOrgData, pSignData, null, 1);
                X509Certificate cert = (X509Certificate) armorResult.getResults().get("sign_cert");
                req.setCert(NetSignAgentUtil.transcertificate(cert));
                dn = cert.getSubjectDN().toString();
                map.put("sign_subject", cert.getSubjectDN().getName());
            }

            req.setSignCertDN(dn);
            sendMsgAndCheck(req);
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(0));
            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * A heartbeat test to get the netsign server status
     *
     * @return UpkiResult
     */
    public UpkiResult heartBeat() {

        logString("heartBeat{}");
        try {
            NSMessage req = NetSignAgentUtil.createMessage("HeartbeatProcessor");
            sendMsgAndCheck(req);
            Map map = new HashMap();
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(0));
            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }


    /**
     * 生成错误信息提示对象
     *
     * @param code      错误代码
     * @param errMsgStr 错误信息
     * @return UpkiResult
     */
    private UpkiResult createUpkiResultByError(int code, String errMsgStr) {

        Map map = new HashMap();
        map.put("bool_result", Boolean.FALSE);
        map.put("return_code", new Integer(code));
        map.put("return_content", errMsgStr);
        return new UpkiResult(map);

    }


    /**
     * 调试模式下输出日志
     *
     * @param msg 日志内容
     */
    private void logString(String msg) {
        if (!isDebug) {
            return;
        }

        // now and format are static and never set in this class. They must be set before isDebug
        // is turned on, or this line throws NullPointerException.
        now.setTime(System.currentTimeMillis());
        String time = format.format(now);

        StringBuffer buf = new StringBuffer();
        buf.append("---------------NetSign(").append(time).append(")----------------\n");
        buf.append(msg).append("\n");
        buf.append("----------------------------------------------------------\n");

        System.out.print(buf.toString());
    }

    /**
     * 调试模式下打印异常
     *
     * @param e 异常信息
     */
    private void logException(Throwable e) {
        if (!isDebug) {
            return;
        }

        // Uses the same static now and format as logString and needs the same setup before debug
        // is turned on.
        now.setTime(System.currentTimeMillis());
        String time = format.format(now);

        System.out.println(new StringBuffer().append("---------------NetSign(").append(time).append(")----------------")
                .toString());
        System.out.println(new StringBuffer().append("An Exception catched:").append(e.toString()).toString());
        System.out.println("Full stacktrace as below:");
        e.printStackTrace(System.out);
        System.out.flush();
        System.out.println("----------------------------------------------------------");
    }

    /**
     * 时间格式转换
     *
     * @param date 日期
     * @return yyyyMMddHHmmss 格式的时间字符串
     */
    private String formatDate(Date date) {
        DateFormat defaultFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = defaultFormatter.format(date);
        return dateStr;
    }
}
