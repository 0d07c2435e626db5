/*
 * Client-side certificate operations against the signing server. Each public method builds an
 * NSMessage named after a server processor, fills general message fields that are reused for
 * labels, types, usages and certificate bytes, and sends it through the inherited sendMsg. The
 * AllServices variants use sendMsgRecvBatch instead. Single-target calls share one rule: a null
 * response becomes NetSignAgentException -1004, any result other than 1 is rethrown with the
 * server's code and message, and success returns true or the decoded certificates. Batch calls
 * return the raw result code of each service instead. getGenericCertificate() turns one bank-code
 * listing request into one download request per code.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 * 证书公共API代理类
 */
public class CertAgentImpl extends AgentBasic {
    
    public CertAgentImpl(CommunitorManager communitorManager) {
        super(communitorManager);
    }
    
    /**
     * 根据主体DN下载服务器中的加密证书.
     *
     * @param dn
     *            String, 证书主体dn
     * @return X509Certificate, 所请求证书
     * @throws NetSignAgentException
     */
    public X509Certificate getEncCert(String dn) throws NetSignAgentException {
        // The DN goes in the encryption-certificate DN field. On success the method returns
        // whatever res.getCert() yields; there is no null check here, unlike the bank-code
        // download.
        NSMessage req = NetSignAgentUtil.createMessage("GetEncyptCertProcessor");
        req.setEncCertDN(dn);
        NSMessageOpt res = sendMsg(req);
        // A null response means no reply was received and maps to -1004. Any result other than 1
        // is rethrown with the server's own code and message.
        if (res == null) {
            logString("getEncCert{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("getEncCert{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        return res.getCert();
    }

    /*
     * 【GetRAWCertBankIDProcessor】 查询已上传的银行代码
     * 该方法通过将主体DN设置为“all”从而查询出服务器已上传的银行代码。
     */

    /**
     * 获取服务器存放的证书信息
     *
     * @return Map, 银行代码为key, GenericCertificate对象数组为value
     * @throws NetSignAgentException
     */
    public Map getGenericCertificate() throws NetSignAgentException {
        logString("getGenericCertificate{}");
        Map map = new HashMap();
        NSMessage req = NetSignAgentUtil.createMessage("GetRAWCertBankIDProcessor");
        req.setSignCertDN("all");
        NSMessageOpt res = sendMsg(req);
        if (res == null) {
            logString("getGenericCertificate.getCertDNList{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("getGenericCertificate.getCertDNList{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        // An empty listing is an error here. Because returnCode has already been checked, the
        // exception carries the success code 1 together with the server's message.
        String bankID = res.getBankID();
        if (bankID == null || "".equals(bankID)) {
            logString("getGenericCertificate.getCertDNList{no cert found}");
            throw new NetSignAgentException(returnCode, errMsg);
        }
        // One extra request per bank code. A code whose lookup throws is logged and skipped, so the
        // remaining codes are still returned.
        String[] s = bankID.split("\\|");
        for (int i = 0, length = s.length; i < length; i++) {
            GenericCertificate[] genericCertificate;
            try {
                genericCertificate = getGenericCertificate(s[i]);
            } catch (NetSignAgentException e) {
                logString("getGenericCertificate{bankCode:" + s[i] + " skipped:" + e.getMessage() + "}");
                continue;
            }
            if (genericCertificate == null) {
                continue;
            }
            // The map holds only codes whose download succeeded, so it can be empty when every
            // lookup fails.
            map.put(s[i], genericCertificate);
        }
        return map;
    }

    /**
     * 获取上传的签名证书或者加密证书
     *
     * @param bankCode
     *            String, 银行代码
     * @return GenericCertificate[], 所请求证书对象数组
     * @throws NetSignAgentException
     */
    public GenericCertificate[] getGenericCertificate(String bankCode) throws NetSignAgentException {
        logString("getGenericCertificate{bankCode:" + bankCode + "}");
        // The bank code travels in the signing-certificate DN field of the request.
        NSMessage req = NetSignAgentUtil.createMessage("DownloadRAWCertProcessor");
        req.setSignCertDN(bankCode);
        NSMessageOpt res = sendMsg(req);
        if (res == null) {
            logString("getEncCert{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("getEncCert{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        // Success with no certificate is still an error: it throws with code 1 and "cert is
        // empty". Otherwise the array always has exactly one element, tagged with the requested
        // bank code.
        X509Certificate cert = res.getCert();
        if (cert != null) {
            GenericCertificate certificate = new GenericCertificate(cert);
            certificate.setBankcode(bankCode);
            return new GenericCertificate[]{certificate};
        }
        logString("getGenericCertificate{no certificate found}");
        throw new NetSignAgentException(returnCode, "cert is empty");
    }

    /*
     * 【UploadRAWCertProcessor】证书上传
     */
    public boolean uploadCert(String bankCode, X509Certificate cert, byte[] pwd) throws NetSignAgentException {
        // Building the detailed log line is wrapped, so a failure there falls back to a short line
        // and never stops the upload.
        try {
            logString("API uploadCert received params : \n"
                    + " param bankcode : { " + bankCode + " }\n"
                    + " param cert : { " + cert + " }");
        } catch (Exception logging) {
            logString("uploadCert{ bankcode:" + bankCode + " }");
        }
        // A null certificate fails with -1026 before any message is built or sent.
        if (cert == null) {
            logString("uploadCert{ cert is null ! }");
            throw new NetSignAgentException(-1026, "param invalid:uploadCert{ cert is null ! }");
        }
        // The password bytes go with this request. This call reaches one service and throws on any
        // result other than 1.
        NSMessage req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
        req.setCert(cert);
        req.setBankID(bankCode);
        req.setApiPasswd(pwd);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("uploadCert{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("uploadCert{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        return true;
    }

    /**
     * 将用户证书上传到所有服务.
     * @see #uploadCert(String, X509Certificate, byte[])
     *
     * @param bankCode 银行代码
     * @param cert 上传证书
     * @return 各服务的返回码列表
     * @throws NetSignAgentException
     */
    public int[] uploadCert2AllServices(String bankCode, X509Certificate cert) throws NetSignAgentException {
        try {
            logString("uploadCert2AllServices{bankcode:" + bankCode + ";cert:" + cert + "}");
        } catch (Exception e) {
            logString("uploadCert2AllServices{bankcode:" + bankCode + ")");
        }
        if (cert == null) {
            throw new NetSignAgentException(-1026, "param invalid:uploadCert2AllServices{ cert is null ! }");
        }
        // Unlike uploadCert, no API password is set on this request.
        NSMessage req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
        req.setCert(cert);
        req.setBankID(bankCode);
        // The request goes to every registered service and the answers are collected together.
        // Only a null array as a whole is treated as an error.
        NSMessageOpt[] response = sendMsgRecvBatch(req);
        if (response == null) {
            logString("uploadCert2AllServices{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        // The codes are returned, not checked, and a slot stays 0 when that service gave no
        // response. Example: three services answering 1, nothing and -1004 give {1, 0, -1004}.
        int[] results = new int[response.length];
        for (int i = 0; i < results.length; i++) {
            if (response[i] != null) {
                results[i] = response[i].getResult();
            }
        }
        return results;
    }

    /**
     * 检查使用者证书的证书链
     *
     * @param dn
     *            String, 使用者证书主体dn
     * @return boolean, true=完整; 否则抛出异常
     * @throws NetSignAgentException
     */
    public boolean checkCertChain(String dn) throws NetSignAgentException {
        logString("checkCertChain{certdn:" + dn + "}");
        // The chain verdict is carried only by the result code: 1 returns true, and anything else
        // is thrown, so the method never returns false.
        NSMessage req = NetSignAgentUtil.createMessage("VerifyCertChainProcessor");
        req.setSignCertDN(dn);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("checkCertChain{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("checkCertChain{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        return true;
    }

    /**
     * 查看使用者证书的吊销状态
     *
     * @param dn
     *            String, 使用者证书主体dn
     * @return boolean, true=有效; 否则抛出异常
     * @throws NetSignAgentException
     */
    public boolean checkCertCRL(String dn) throws NetSignAgentException {
        logString("checkCertCRL{certdn:" + dn + "}");
        // The revocation verdict is carried only by the result code: 1 returns true, and anything
        // else is thrown.
        NSMessage req = NetSignAgentUtil.createMessage("IsCertRevokedProcessor");
        req.setSignCertDN(dn);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("checkCertCRL{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("checkCertCRL{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        return true;
    }

    /*
     * 【DeleteRAWCertProcessor】证书删除
     */

    /**
     * 删除证书
     *
     * @param dn
     *            证书主体DN
     * @throws NetSignAgentException
     */
    public boolean deleteCert(String dn, byte[] pwd) throws NetSignAgentException {
        logString("deleteCert{dn:" + dn + "}");
        // Sends the DN in the signing-certificate DN field plus the password bytes. No certificate
        // is attached.
        NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
        req.setSignCertDN(dn);
        req.setAPIPasswd(pwd);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("deleteCert{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("deleteCert{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        return true;
    }

    /**
     * Same flow as the DN-only delete, but the certificate is also attached to the request.
     */
    public boolean deleteCert(String dn, X509Certificate x509, byte[] pwd) throws NetSignAgentException {
        logString("deleteCert{dn:" + dn + "}");
        NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
        req.setSignCertDN(dn);
        req.setCert(x509);
        req.setAPIPasswd(pwd);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("deleteCert{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("deleteCert{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        return true;
    }

    /**
     * Batch delete without a password. It returns one code per service, the same way as
     * uploadCert2AllServices, with 0 for a service that sent no response.
     */
    public int[] deleteCertFromAllServices(String dn) throws NetSignAgentException {
        logString("deleteCertFromAllServices{dn:" + dn + "}");
        NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
        req.setSignCertDN(dn);
        NSMessageOpt[] response = sendMsgRecvBatch(req);
        if (response == null) {
            logString("deleteCertFromAllServices{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int[] results = new int[response.length];
        for (int i = 0; i < results.length; i++) {
            if (response[i] != null) {
                results[i] = response[i].getResult();
            }
        }
        return results;
    }

    /**
     * Batch delete that also attaches the certificate. The results are read the same way as in the
     * DN-only batch delete.
     */
    public int[] deleteCertFromAllServices(String dn, X509Certificate x509) throws NetSignAgentException {
        logString("deleteCertFromAllServices{dn:" + dn + "}");
        NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
        req.setSignCertDN(dn);
        req.setCert(x509);
        NSMessageOpt[] response = sendMsgRecvBatch(req);
        if (response == null) {
            logString("deleteCertFromAllServices{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int[] results = new int[response.length];
        for (int i = 0; i < results.length; i++) {
            if (response[i] != null) {
                results[i] = response[i].getResult();
            }
        }
        return results;
    }

    /**
     * 导入签名证书和加密证书私钥（双证书）
     *
     * @param keyLabel
     *            证书的索引标识
     * @param signCertBytes
     *            签名证书
     * @param encCertBytes
     *            加密证书
     * @param encPrivateKeyCrypto
     *            加密证书的加密私钥
     * @param type
     *            证书类型
     * @return boolean, true=导入成功; 否则抛出异常
     * @throws NetSignAgentException
     */
    public boolean importCert(String keyLabel, byte[] signCertBytes,
                              byte[] encCertBytes, byte[] encPrivateKeyCrypto, String type)
            throws NetSignAgentException {
        // The byte arrays are concatenated by reference, so the log shows only their type and
        // identity hash, not the certificate or key contents.
        logString("importCert{keyLabel:" + keyLabel + ";signCertBytes:"
                + signCertBytes + ",encCertBytes:" + encCertBytes
                + ",encPrivateKeyCrypto:" + encPrivateKeyCrypto + "}");
        // Only keyLabel is validated. The certificate bytes, key bytes and type are passed on as
        // given.
        if (isEmpty(keyLabel))
            throw new NetSignAgentException(-1026, "param invalid");
        NSMessage req = NetSignAgentUtil.createMessage("ImportDoubleCertProcessor");
        // General message fields are reused here. Bank ID carries the label, hash value the
        // signing certificate, key hash the encryption certificate, encrypted key the protected
        // private key, and bank name the certificate type.
        req.setBankID(keyLabel);
        req.setHashValue(signCertBytes);
        req.setKeyHash(encCertBytes);
        req.setEncKey(encPrivateKeyCrypto);
        req.setBankName(type);

        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("importCert{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("importCert{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        return true;
    }

    /**
     * 下载双证书
     *
     * @param keyLabel
     *            证书的索引标识
     * @param usage
     *            证书用途
     * @return X509Certificate[] , 证书数组
     * @throws NetSignAgentException
     */
    public X509Certificate[] downloadCert(String keyLabel, String usage)
            throws NetSignAgentException {
        logString("downloadCert{keyLabel:" + keyLabel + ";usage:" + usage + "}");
        if (isEmpty(keyLabel))
            throw new NetSignAgentException(-1026, "param invalid");

        NSMessage req = NetSignAgentUtil
                .createMessage("DownloadDoubleCertProcessor");
        // The label travels as bank ID and the usage as bank name, matching importCert's fields.
        req.setBankID(keyLabel);
        req.setBankName(usage);

        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("downloadCert{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("downloadCert{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        X509Certificate[] certs;
        // The returned crypto text packs several certificates. Each non-empty piece is parsed and
        // empty pieces leave null slots, so pieces {A, empty, B} give {certA, null, certB}.
        byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res
                .getCryptoText()); // 分割返回的证书数据
        certs = new X509Certificate[cryptoText.length];
        for (int i = 0; i < cryptoText.length; i++) {
            try {
                if (!isEmpty(cryptoText[i])) {
                    certs[i] = NetSignAgent.generateCertificate(cryptoText[i]);
                }
            } catch (Exception e) {
                // Any parse failure discards the certificates parsed so far and throws -1004 with
                // the parser's message.
                returnCode = -1004;
                logString("downloadCert {generateCertificate error : "
                        + e.getMessage() + "}");
                throw new NetSignAgentException(returnCode, e.getMessage());
            }
        }
        return certs;
    }

    /**
     * 申请证书并导入服务器
     *
     * @param csr
     *            证书请求参数
     * @param keyLabel
     *            证书的索引标识
     * @param isCover
     *            是否覆盖
     * @return X509Certificate, 证书对象
     * @throws NetSignAgentException
     */
    public X509Certificate applyCFCACert(CSRParameters csr, String keyLabel, boolean isCover)
            throws NetSignAgentException {
        logString("applyCert");
        // Both the CSR parameters and the label must pass the isEmpty check before anything is
        // sent.
        if (isEmpty(csr) || isEmpty(keyLabel))
            throw new NetSignAgentException(-1026, "param invalid");
        NSMessage req = NetSignAgentUtil.createMessage("BOBApplyCert2ImportProcessor");
        req.setCSRParameters(csr);
        req.setBankID(keyLabel);
        // The overwrite flag is carried in the TSA flag field of the message.
        req.setUsedTSA(isCover);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("applyCFCACert{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("applyCFCACert{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        // The response crypto text holds the issued certificate. A parse failure throws -1004 with
        // a fixed message, and the cause's text appears only in the log.
        try {
            return NetSignAgent.generateCertificate(res.getCryptoText());
        } catch (Exception e) {
            logString("applyCFCACert {applyCFCACert error : "
                    + e.getMessage() + "}");
            throw new NetSignAgentException(-1004, "applyCFCACert error");
        }
    }

    /**
     * 在证书列表中保存证书。
     *
     * @param cert
     *            待上传的证书
     * @param certId
     *            证书id
     * @param usage
     *            "1"=加密证书; "0"=签名证书; 其他=两者
     * @param listName
     *            证书列表名称
     * @param bankName
     *            银行名称
     * @param attribute
     *            证书属性
     * @return true=上传成功; 否则抛出异常
     * @throws NetSignAgentException
     */
    public boolean uploadCert(X509Certificate cert, String certId, String usage, String listName, String bankName,
                              String attribute, byte[] pwd) throws NetSignAgentException {
        // cert.getSubjectDN() throws for a null cert, and the catch turns that into the short log
        // line. The null check below then rejects the cert with -1026.
        try {
            logString("API uploadCert received params : \n"
                    + " param certId : { " + certId + " }\n"
                    + " param cert : { " + cert.getSubjectDN() + " }");
        } catch (Exception logging) {
            logString("uploadCert{ certId:" + certId + " }");
        }
        if (cert == null) {
            logString("uploadCert{ cert is null ! }");
            throw new NetSignAgentException(-1026, "param invalid:uploadCert{ cert is null ! }");
        }
        // Maps the caller's code to the word sent in the request: "1" gives "encrypt", "0" gives
        // "sign", and anything else, null included, gives "both".
        usage =
                ("1".equals(usage) ?
                        "encrypt" :
                        ("0".equals(usage) ? "sign" : "both"));
        NSMessage req = NetSignAgentUtil.createMessage("GroupUploadRawCertProcessor");
        // Certificate id goes in as bank ID, the usage word as digest algorithm, the attribute as
        // symmetric algorithm, and the list name as resource name.
        req.setBankID(certId);
        req.setCert(cert);
        req.setDigestAlg(usage);
        req.setSymmetricalAlg(attribute);
        req.setResourceName(listName);
        req.setBankName(bankName);
        req.setApiPasswd(pwd);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("uploadCert{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("uploadCert{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        return true;
    }


    /**
     * 从证书列表中删除证书。
     *
     * @return true=删除成功; 否则抛出异常
     * @throws NetSignAgentException
     */
    public boolean deleteCert(String certId, String usage, X509Certificate cert, String listName, String attribute, byte[] pwd) throws NetSignAgentException {
        // The log line reads the certificate's subject DN, so cert must be non-null when this
        // method is called.
        logString("deleteCert{certId: " + certId + " , usage: " + usage + ", certDN: " + cert.getSubjectDN() + ", listName: " + listName + "}");
        NSMessage req = NetSignAgentUtil.createMessage("GroupDeleteRawCertProcessor");
        req.setBankID(certId);
        // usage is sent exactly as passed, with no 0/1 mapping, in the same digest-algorithm field
        // the group upload uses. No bank name is sent.
        req.setDigestAlg(usage);
        req.setCert(cert);
        req.setSymmetricalAlg(attribute);
        req.setResourceName(listName);
        req.setAPIPasswd(pwd);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("deleteCert{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("deleteCert{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        return true;
    }
}
