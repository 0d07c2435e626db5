/*
 * Wraps each certificate-management operation as one request and reply with the server. A method
 * builds a request from a processor name string through NetSignAgentUtil.createMessage, fills the
 * message fields that operation uses, then sends it with the inherited sendMsg (one server) or
 * sendMsgRecvBatch (every available server). Single-server calls turn a null reply into exception
 * -1004 and rethrow any result other than 1 with the server's own code and message, so a normal
 * return means the server reported 1. The password given to the constructor is kept for the
 * instance and attached to the requests that set it. The listing methods first fetch a
 * '|'-separated ID string, then call getGenericCertificate(String) once per ID.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 证书管理客户端协议接口实现类。该类解析从服务器端返回的响应信息，向上层返回证书和调用结果。
 */
public class CertAgentImpl extends AgentBasic {

    /**
     * API password attached to the single-server uploadCert overloads, the single-server
     * deleteCert overloads and the resource query. The array reference is stored as given, so
     * later changes a caller makes to that array are seen by every later request.
     */
    private byte[] pwd;

    /**
     * The communicator manager goes to AgentBasic, and the inherited sendMsg and sendMsgRecvBatch
     * use it. The password is stored without any check, so it may be null.
     */
    public CertAgentImpl(CommunicatorManager cm, byte[] pwd) {
        super(cm);
        this.pwd = pwd;
    }

    /**
     * 获得指定证书DN的加密证书。
     *
     * @param dn 指定的证书DN
     * @return 加密证书
     * @throws NetSignAgentException
     */
    public X509Certificate getEncCert(String dn) throws NetSignAgentException {
        // The DN is placed in the encryption-certificate DN field, while most other lookups here
        // use the signing-certificate DN field.
        NSMessage nsReq = NetSignAgentUtil.createMessage("GetEncyptCertProcessor");
        nsReq.setEncCertDN(dn);

        // The cast expects the reply to be an NSMessageOpt. A null reply passes the cast and is
        // handled by the check below.
        NSMessageOpt nsRes = (NSMessageOpt) sendMsg(nsReq);

        if (nsRes == null) {
            logString("getEncCert{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("getEncCert{returnCode:" + returnCode + "}");

        // Only 1 counts as success. The server's code and error message are carried in the
        // exception so callers can tell failures apart.
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        // There is no null check here, unlike getGenericCertificate(String), so whatever getCert
        // yields is returned as is.
        X509Certificate cert = nsRes.getCert();
        return cert;
    }

    /**
     * 获取所有证书。返回证书标识和对应的证书对象组成的映射
     *
     * @return 证书标识和对应的证书对象组成的映射
     * @throws NetSignAgentException
     */
    public Map getGenericCertificate() throws NetSignAgentException {
        // Costs one listing round trip plus one download per ID. The result maps each raw ID to a
        // one-element GenericCertificate array.
        logString("getGenericCertificate{}");
        //generate map
        Map ret = new HashMap();

        //send message to middleware
        NSMessage nsReq = NetSignAgentUtil.createMessage("GetRAWCertBankIDProcessor");
        // "all" in the signing-certificate DN field asks the listing processor for every ID.
        // getCertFromListName sends "all" through the bank-ID field instead.
        nsReq.setSignCertDN("all");
        NSMessageOpt nsRes = (NSMessageOpt) sendMsg(nsReq);
        if (nsRes == null) {
            logString("getGenericCertificate.getCertDNList{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }
        //read return code and error msg
        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();
        logString("getGenericCertificate.getCertDNList{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        String bankIDs = nsRes.getBankID();
        // A missing or empty ID string is treated as an error even though returnCode is 1. The
        // exception therefore carries code 1 and the server's message.
        if (bankIDs == null || "".equals(bankIDs)) {
            logString("getGenericCertificate.getCertDNList{no cert found}");
            throw new NetSignAgentException(returnCode, errMsg);
        }

        // split takes a regular expression, so the bar is escaped to match literally. For example,
        // "A|B|C" gives three lookups. Trailing empty pieces are dropped by split, but "A||B"
        // still yields an empty middle ID, which is looked up like any other.
        String[] sDns = bankIDs.split("\\|");
        for (int i = 0, iCount = sDns.length; i < iCount; i++) {
            // Each ID costs one more round trip. An ID whose lookup throws is logged and skipped,
            // so the remaining IDs are still returned.
            GenericCertificate[] gcs;
            try {
                gcs = getGenericCertificate(sDns[i]);
            } catch (NetSignAgentException e) {
                logString("getGenericCertificate{bankCode:" + sDns[i] + " skipped:" + e.getMessage() + "}");
                continue;
            }
            // getGenericCertificate(String) returns a one-element array or throws, so this null
            // test is only a guard. If an ID repeats, the later put replaces the earlier entry.
            if (gcs != null)
                ret.put(sDns[i], gcs);
        }
        // The map can be empty when every lookup was skipped. That case does not throw.
        return ret;
    }

    /**
     * 获取所有证书的标识。返回证书标识字符串集合
     *
     * @return 证书标识字符串集合
     * @throws NetSignAgentException
     */
    public List<String> getBankIdList(String listName) throws NetSignAgentException {
        // Sends the same listing request as getGenericCertificate() but stops after splitting. It
        // returns the IDs without downloading any certificate.
        logString("getBankIdList{}");
        //generate map
        Map ret = new HashMap();

        //send message to middleware
        NSMessage nsReq = NetSignAgentUtil.createMessage("GetRAWCertBankIDProcessor");
        // The same "all" selector in the signing-certificate DN field as getGenericCertificate(),
        // so both methods see the same ID string.
        nsReq.setSignCertDN("all");
        NSMessageOpt nsRes = (NSMessageOpt) sendMsg(nsReq);
        if (nsRes == null) {
            logString("getBankIdList{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }
        //read return code and error msg
        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();
        logString("getBankIdList{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        String bankIDs = nsRes.getBankID();
        // As in the other listing methods, no IDs means an exception carrying code 1 rather than
        // an empty list.
        if (bankIDs == null || "".equals(bankIDs)) {
            logString("getBankIdList{no cert found}");
            throw new NetSignAgentException(returnCode, errMsg);
        }
        String[] sDns = bankIDs.split("\\|");

        // Arrays.asList gives a fixed-size list backed by the split array. Calling add or remove
        // on it throws UnsupportedOperationException, while set works and writes through to the
        // array.
        return Arrays.asList(sDns);
    }

    /**
     * 获取指定证书列表里的所有证书
     *
     * @param listName 证书列表名
     * @return 证书标识和对应的证书对象组成的映射
     * @throws NetSignAgentException
     */
    public Map getCertFromListName(String listName) throws NetSignAgentException {
        // Lists the IDs in one named certificate list, then downloads each one through a JSON
        // selector built for that list. The map is keyed by the bare ID.
        logString("getCertFromListName{}");
        //generate map
        Map ret = new HashMap();

        //send message to middleware
        NSMessage nsReq = NetSignAgentUtil.createMessage("GetRAWCertBankIDProcessor");
        // Here "all" goes into the bank-ID field and the list name into the resource-name field.
        // The other listing methods use the signing-certificate DN field for "all" instead.
        nsReq.setBankID("all");
        nsReq.setResourceName(listName);
        NSMessageOpt nsRes = (NSMessageOpt) sendMsg(nsReq);
        if (nsRes == null) {
            logString("getCertFromListName.getCertBankIdList{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }
        //read return code and error msg
        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();
        logString("getCertFromListName.getCertDNList{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        String bankIDs = nsRes.getBankID();
        if (bankIDs == null || "".equals(bankIDs)) {
            // Gives code 1 and the server's message when the list has no IDs, matching the other
            // listing methods.
            logString("getGenericCertificate.getCertDNList{no cert found}");
            throw new NetSignAgentException(returnCode, errMsg);
        }

        // Same literal-bar split as getGenericCertificate(). Each piece becomes one download
        // attempt below.
        String[] sDns = bankIDs.split("\\|");
        String bankIdJson;
        for (int i = 0, iCount = sDns.length; i < iCount; i++) {
            // Builds the selector by plain concatenation. For example, listName "L1" and ID "K9"
            // give {"list": [{"type": "cert","name": ["L1"]}],"keyID": "K9"}.
            bankIdJson = "{\"list\": [{\"type\": \"cert\",\"name\": [\"" + listName + "\"]}],\"keyID\": \"" + sDns[i] + "\"}";
            GenericCertificate[] gcs;
            try {
                // The JSON text, not the bare ID, is what getGenericCertificate sends and also
                // what it stores as the returned certificate's bankcode.
                gcs = getGenericCertificate(bankIdJson);
            } catch (NetSignAgentException e) {
                logString("getCertFromListName{bankCode:" + sDns[i] + " skipped:" + e.getMessage() + "}");
                continue;
            }
            // The map key is the bare ID, so a caller reads the entry by ID while the
            // certificate's bankcode holds the JSON selector.
            if (gcs != null)
                ret.put(sDns[i], gcs);
        }
        return ret;
    }

    /**
     * 根据证书标识获得证书，返回只含该证书的数组
     */
    public GenericCertificate[] getGenericCertificate(
            String bankCode) throws NetSignAgentException {
        // Downloads one certificate by the given ID, or by a JSON selector when called from
        // getCertFromListName. Both the listing methods and outside callers reach the server
        // through here.
        logString("getGenericCertificate{bankCode:" + bankCode + "}");
        NSMessage nsReq = NetSignAgentUtil.createMessage("DownloadRAWCertProcessor");
        // The ID travels in the signing-certificate DN field, the same slot the listing request
        // used for "all".
        nsReq.setSignCertDN(bankCode);
        NSMessageOpt nsRes = (NSMessageOpt) sendMsg(nsReq);

        if (nsRes == null) {
            logString("getEncCert{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("getEncCert{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        // A success reply without a certificate becomes an exception with code 1 and "cert is
        // empty". The listing methods catch it and skip that ID.
        X509Certificate cert = nsRes.getCert();
        if (cert != null) {
            GenericCertificate gc = new GenericCertificate(cert);
            // The bankcode is set to the exact string that was sent, so a certificate fetched
            // through a JSON selector keeps that selector.
            gc.setBankcode(bankCode);
            return new GenericCertificate[]{gc};
        } else {
            logString("getGenericCertificate{no certificate found}");
            throw new NetSignAgentException(returnCode, "cert is empty");
        }
    }

    /**
     * 将证书写入到中间件
     *
     * @param bankCode 证书标识
     * @param cert     证书
     * @return 是否成功
     * @throws NetSignAgentException
     */
    public boolean uploadCert(String bankCode, X509Certificate cert)
            throws NetSignAgentException {

        // The log text is built inside try/catch, so an exception while turning the certificate
        // into a string falls back to a short log with the bank code only. Logging never stops the
        // upload.
        try {
            logString("API uploadCert received params : \n" +
                    " param bankcode : { " + bankCode + " }\n" +
                    " param cert : { " + cert + " }");

        } catch (Exception e) {
            logString("uploadCert{ bankcode:" + bankCode + " }");
        }

        // Checked after logging, so a null certificate is still logged as "null" before -1026 is
        // thrown and no request is sent.
        if (cert == null) {
            logString("uploadCert{ cert is null ! }");
            throw new NetSignAgentException(-1026,
                    "param invalid:uploadCert{ cert is null ! }");

        }

        NSMessage nsReq = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
        nsReq.setCert(cert);
        nsReq.setBankID(bankCode);
        // The stored API password goes with this single-server upload.
        nsReq.setApiPasswd(this.pwd);
        // Kept as a plain NSMessage because only the result and the error message are read.
        NSMessage nsRes = sendMsg(nsReq);

        if (nsRes == null) {
            logString("uploadCert{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("uploadCert{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        // The method returns true or throws; false is never returned.
        return true;
    }

    /**
     * 将证书写入到所有可用服务器
     *
     * @param bankCode 证书标识
     * @param cert     证书
     * @return 所有可用服务器处理结果
     * @throws NetSignAgentException
     */
    public int[] uploadCert2AllServices(String bankCode, X509Certificate cert)
            throws NetSignAgentException {

        // The same logging fallback as the single-server uploadCert.
        try {
            logString("uploadCert2AllServices{bankcode:" + bankCode + ";cert:" + cert + "}");
        } catch (Exception e) {
            logString("uploadCert2AllServices{bankcode:" + bankCode + ")");
        }

        // Rejected before any request goes out, but unlike uploadCert nothing is logged first.
        if (cert == null) {
            throw new NetSignAgentException(-1026,
                    "param invalid:uploadCert2AllServices{ cert is null ! }");

        }

        NSMessage nsReq = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
        nsReq.setCert(cert);
        nsReq.setBankID(bankCode);

        // The same request goes out through the batch call and comes back as an array of replies.
        // Entries are checked for null below.
        NSMessageOpt nsRess[] = (NSMessageOpt[]) sendMsgRecvBatch(nsReq);

        // Only a missing array throws. Per-server failures are reported through the returned
        // codes.
        if (nsRess == null) {
            logString("uploadCert2AllServices{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        // ret is parallel to the reply array, so ret[i] is the result code of reply i. A null
        // reply leaves the default 0, which cannot be told apart from a server that answered 0.
        // For example, replies {1, null, -5} give {1, 0, -5}. Non-1 codes are returned, not
        // thrown.
        int[] ret = new int[nsRess.length];

        for (int i = 0; i < ret.length; i++) {
            if (nsRess[i] != null)
                ret[i] = nsRess[i].getResult();
        }

        return ret;
    }

    /**
     * 校验给定证书DN的证书链。
     *
     * @param dn 证书DN
     * @return 是否成功
     * @throws NetSignAgentException
     */
    public boolean checkCertChain(String dn) throws NetSignAgentException {
        // Verifies the chain of the certificate the server holds under this DN. The outcome is
        // only true, or an exception carrying the server's code.
        logString("checkCertChain{certdn:" + dn + "}");

        NSMessage nsReq = NetSignAgentUtil.createMessage("VerifyCertChainProcessor");

        // The DN goes in the signing-certificate DN field, like the other DN-based checks.
        nsReq.setSignCertDN(dn);

        NSMessage nsRes = sendMsg(nsReq);

        if (nsRes == null) {
            logString("checkCertChain{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("checkCertChain{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        return true;
    }

    /**
     * 校验给定证书DN的证书CRL状态。
     *
     * @param dn 证书DN
     * @return 是否成功
     * @throws NetSignAgentException
     */
    public boolean checkCertCRL(String dn) throws NetSignAgentException {
        logString("checkCertCRL{certdn:" + dn + "}");

        // Uses the same DN slot and reply handling as checkCertChain. Any reply result other than
        // 1 surfaces as an exception with the server's code.
        NSMessage nsReq = NetSignAgentUtil.createMessage("IsCertRevokedProcessor");

        nsReq.setSignCertDN(dn);

        NSMessage nsRes = sendMsg(nsReq);

        if (nsRes == null) {
            logString("checkCertCRL{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("checkCertCRL{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        return true;
    }

    /**
     * 对用户提供的证书进行验证。
     *
     * @param cert 待检查证书
     * @param dn   证书DN
     * @return 是否成功
     */
    public boolean verifyCert(X509Certificate cert, String dn) throws NetSignAgentException {
        // Unlike checkCertChain, this sends the certificate itself along with the DN. Neither
        // value is checked for null here.
        logString("verifyCert{certDn:" + dn + "}");

        NSMessage nsReq = NetSignAgentUtil.createMessage("VerifyCertProcessor");

        nsReq.setSignCertDN(dn);

        nsReq.setCert(cert);

        NSMessage nsRes = sendMsg(nsReq);
        if (nsRes == null) {
            logString("verifyCert{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("verifyCert{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        return true;
    }

    /**
     * 删除指定的证书。
     *
     * @param dn 证书DN
     * @return 是否成功
     * @throws NetSignAgentException
     */
    public boolean deleteCert(String dn) throws NetSignAgentException {
        // Single-server delete by DN, carrying the stored password.
        logString("deleteCert{dn:" + dn + "}");

        NSMessage nsReq = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");

        nsReq.setSignCertDN(dn);
        nsReq.setAPIPasswd(this.pwd);
        NSMessage nsRes = sendMsg(nsReq);

        if (nsRes == null) {
            logString("deleteCert{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("deleteCert{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        return true;
    }

    /**
     * 删除指定的证书。
     *
     * @param dn   证书DN
     * @param x509 证书
     * @return 是否成功
     * @throws NetSignAgentException
     */
    public boolean deleteCert(String dn, X509Certificate x509) throws NetSignAgentException {
        // Same as the DN-only delete, but the certificate is also placed in the request.
        logString("deleteCert{dn:" + dn + "}");

        NSMessage nsReq = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");

        nsReq.setSignCertDN(dn);
        nsReq.setCert(x509);
        nsReq.setAPIPasswd(this.pwd);
        NSMessage nsRes = sendMsg(nsReq);

        if (nsRes == null) {
            logString("deleteCert{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("deleteCert{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        return true;
    }


    /**
     * 从所有可用服务器删除指定证书
     *
     * @param dn 证书DN
     * @return 可用服务器处理结果
     * @throws NetSignAgentException
     */
    public int[] deleteCertFromAllServices(String dn)
            throws NetSignAgentException {
        // Sends the delete to every available server and reports per-server codes in the same way
        // as uploadCert2AllServices. Replies that are missing show as 0.
        logString("deleteCertFromAllServices{dn:" + dn + "}");

        NSMessage nsReq = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");

        nsReq.setSignCertDN(dn);

        NSMessageOpt nsRess[] = (NSMessageOpt[]) sendMsgRecvBatch(nsReq);

        if (nsRess == null) {
            logString("deleteCertFromAllServices{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        // Same mapping as uploadCert2AllServices: index i holds reply i's result, or 0 when that
        // reply is null.
        int[] ret = new int[nsRess.length];
        for (int i = 0; i < ret.length; i++) {
            if (nsRess[i] != null)
                ret[i] = nsRess[i].getResult();
        }

        return ret;
    }

    /**
     * 从所有可用服务器删除指定证书
     *
     * @param dn   证书DN
     * @param x509 证书
     * @return 可用服务器处理结果
     * @throws NetSignAgentException
     */
    public int[] deleteCertFromAllServices(String dn, X509Certificate x509)
            throws NetSignAgentException {
        // Batch delete that also carries the certificate. The returned codes follow the same
        // 0-for-missing rule.
        logString("deleteCertFromAllServices{dn:" + dn + "}");

        NSMessage nsReq = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");

        nsReq.setSignCertDN(dn);
        nsReq.setCert(x509);

        NSMessageOpt nsRess[] = (NSMessageOpt[]) sendMsgRecvBatch(nsReq);

        if (nsRess == null) {
            logString("deleteCertFromAllServices{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int[] ret = new int[nsRess.length];
        for (int i = 0; i < ret.length; i++) {
            if (nsRess[i] != null)
                ret[i] = nsRess[i].getResult();
        }

        return ret;
    }

    /**
     * 导入密钥
     *
     * @param keyLabel            密钥标识
     * @param signCertBytes       签名证书
     * @param encCertBytes        加密证书
     * @param encPrivateKeyCrypto 加密证书私钥密文
     * @param type                类型
     * @return 是否成功
     */
    public boolean importCert(String keyLabel, byte[] signCertBytes,
                              byte[] encCertBytes, byte[] encPrivateKeyCrypto, String type)
            throws NetSignAgentException {
        // Byte arrays in string concatenation print as type-and-hash text such as [B@1b6d3586, so
        // this log shows only array identity, never contents.
        logString("importCert{keyLabel:" + keyLabel + ";signCertBytes:" + signCertBytes + ",encCertBytes:"
                + encCertBytes + ",encPrivateKeyCrypto:" + encPrivateKeyCrypto + "}");

        // Only keyLabel is validated. The certificate and key byte arrays are sent whatever they
        // hold.
        if (isEmpty(keyLabel)) {
            throw new NetSignAgentException(-1026,
                    "param invalid");
        }

        NSMessage nsReq = NetSignAgentUtil.createMessage("ImportDoubleCertProcessor");

        // The request reuses general-purpose message fields. The bank ID carries the key label,
        // the hash value the signing certificate, the key hash the encryption certificate, the enc
        // key the encrypted private key and the bank name the type. The server must read them from
        // the same slots.
        nsReq.setBankID(keyLabel);
        nsReq.setHashValue(signCertBytes);
        nsReq.setKeyHash(encCertBytes);
        nsReq.setEncKey(encPrivateKeyCrypto);
        nsReq.setBankName(type);

        NSMessage nsRes = sendMsg(nsReq);

        if (nsRes == null) {
            logString("importCert{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("importCert{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        return true;
    }

    /**
     * 下载导入的证书
     *
     * @param keyLabel 密钥标识
     * @param usage    用途
     * @return 证书列表
     */
    public X509Certificate[] downloadCert(String keyLabel, String usage)
            throws NetSignAgentException {
        // Fetches the certificates previously imported under a key label, optionally narrowed by
        // usage.
        logString("downloadCert{keyLabel:" + keyLabel + ";usage:" + usage + "}");

        if (isEmpty(keyLabel)) {
            throw new NetSignAgentException(-1026,
                    "param invalid");
        }

        NSMessage nsReq = NetSignAgentUtil.createMessage("DownloadDoubleCertProcessor");

        // Key label and usage go in the bank-ID and bank-name fields, the same slots importCert
        // uses for label and type.
        nsReq.setBankID(keyLabel);
        nsReq.setBankName(usage);

        NSMessage nsRes = sendMsg(nsReq);

        if (nsRes == null) {
            logString("downloadCert{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("downloadCert{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        // The reply's crypto text packs several certificates together. splitTextFromTransValue
        // breaks it into one byte array per certificate, and the output array is sized to match.
        byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(nsRes.getCryptoText());
        X509Certificate[] certs = new X509Certificate[cryptoText.length];
        for (int i = 0; i < cryptoText.length; i++) {
            try {
                // A piece that isEmpty reports as empty leaves null at that index instead of
                // failing. For example, pieces {cert, empty} give {certificate, null}, so callers
                // must expect null entries.
                if (!isEmpty(cryptoText[i]))
                    certs[i] = NetSignAgent.generateCertificate(cryptoText[i]);
            } catch (Exception e) {
                // Any parse failure aborts the whole download with -1004 and the parser's message.
                // Certificates already parsed are discarded.
                returnCode = -1004;
                logString("downloadCert {generateCertificate error : " + e.getMessage() + "}");
                throw new NetSignAgentException(returnCode, e.getMessage());
            }
        }
        
        return certs;
    }

    /**
     * 申请证书。
     *
     * @param csr      证书申请参数
     * @param keyLabel 密钥标识
     * @param isCover  覆盖标志
     * @return 返回签发的证书
     * @throws NetSignAgentException
     */
    public X509Certificate applyCFCACert(CSRParameters csr, String keyLabel, boolean isCover) throws NetSignAgentException {
        // Asks the server to issue a certificate from the CSR parameters under keyLabel. The
        // issued certificate comes back encoded in the reply's crypto text.
        logString("applyCert");

        if (isEmpty(csr) || isEmpty(keyLabel)) {
            throw new NetSignAgentException(-1026,
                    "param invalid");
        }

        NSMessage nsReq = NetSignAgentUtil.createMessage("BOBApplyCert2ImportProcessor");
        nsReq.setCSRParameters(csr);
        nsReq.setBankID(keyLabel);
        // The overwrite flag isCover travels in the used-TSA boolean field.
        nsReq.setUsedTSA(isCover);
        NSMessage nsRes = sendMsg(nsReq);

        if (nsRes == null) {
            logString("applyCFCACert{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("applyCFCACert{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        // Parses the reply as one certificate. A parse failure becomes -1004 with a fixed message,
        // and the original exception's message appears only in the log.
        try {
            return NetSignAgent.generateCertificate(nsRes.getCryptoText());
        } catch (Exception e) {
            logString("applyCFCACert {applyCFCACert error : " + e.getMessage() + "}");
            throw new NetSignAgentException(-1004,
                    "applyCFCACert error");
        }

    }

    /**
     * 将证书写入证书列表
     *
     * @param cert     需添加的证书
     * @param certId   证书标识
     * @param usage    0:签名证书;1:加密证书;其他:全部
     * @param listName 证书列表名
     * @return 是否成功
     * @throws NetSignAgentException
     */
    public boolean uploadCert(X509Certificate cert, String certId, int usage
            , String listName, String bankName, String attribute) throws NetSignAgentException {
        // Here logging calls cert.getSubjectDN(), which throws NullPointerException when cert is
        // null. The catch turns that into the short log, and the null check below then throws
        // -1026.
        try {
            logString("API uploadCert received params : \n" +
                    " param certId : { " + certId + " }\n" +
                    " param cert : { " + cert.getSubjectDN() + " }");

        } catch (Exception e) {
            logString("uploadCert{ certId:" + certId + " }");
        }

        if (cert == null) {
            logString("uploadCert{ cert is null ! }");
            throw new NetSignAgentException(-1026,
                    "param invalid:uploadCert{ cert is null ! }");

        }

        NSMessage nsReq = NetSignAgentUtil.createMessage("GroupUploadRawCertProcessor");
        nsReq.setBankID(certId);
        nsReq.setCert(cert);
        // usage maps 0 to "sign", 1 to "encrypt" and any other value, such as 2 or -1, to "both".
        // The string rides in the digest-algorithm field and attribute rides in the
        // symmetric-algorithm field.
        String usageStr = usage == 0 ? "sign"
                : usage == 1 ? "encrypt" : "both";
        nsReq.setDigestAlg(usageStr);
        nsReq.setSymmetricalAlg(attribute);
        // A blank list name such as "  " is sent as null, so the request carries no list rather
        // than an empty name. A null stays null, and a non-blank name is sent untrimmed.
        if (listName != null && listName.trim().length() == 0) listName = null;
        nsReq.setResourceName(listName);
        nsReq.setBankName(bankName);
        // This group upload carries the stored password, like the single-server upload.
        nsReq.setApiPasswd(pwd);
        NSMessage nsRes = sendMsg(nsReq);

        if (nsRes == null) {
            logString("uploadCert{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("uploadCert{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        return true;
    }

    /**
     * 从证书列表中删除对应的证书
     *
     * @param certId   证书标识
     * @param usage    0:签名证书;1:加密证书;其他:全部
     * @param listName 证书列表名
     * @return 是否成功
     * @throws NetSignAgentException
     */
    public boolean deleteCert(String certId, int usage, X509Certificate cert, String listName, String attribute)
            throws NetSignAgentException {
        // Group delete from a certificate list. It mirrors the group upload's field slots, so the
        // server matches by ID, usage string, certificate, attribute and list.
        logString("deleteCert{certId: " + certId + " , usage: " + usage + ", listName: " + listName + "}");

        NSMessage nsReq = NetSignAgentUtil.createMessage("GroupDeleteRawCertProcessor");

        nsReq.setBankID(certId);
        // Same usage mapping as the group upload: 0 gives "sign", 1 gives "encrypt" and anything
        // else gives "both".
        String usageStr = usage == 0 ? "sign"
                : usage == 1 ? "encrypt" : "both";
        nsReq.setDigestAlg(usageStr);
        nsReq.setCert(cert);
        nsReq.setSymmetricalAlg(attribute);
        // Same blank-to-null rule for the list name as the group upload.
        if (listName != null && listName.trim().length() == 0) listName = null;
        nsReq.setResourceName(listName);
        nsReq.setAPIPasswd(pwd);
        NSMessage nsRes = sendMsg(nsReq);

        if (nsRes == null) {
            logString("deleteCert{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("deleteCert{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        return true;
    }

    /**
     * 生成PFX文件，未给出口令时自动生成口令
     *
     * @param csr 证书请求参数，生成PFX文件的信息
     * @param pin PFX口令
     * @return PFX文件的byte[]
     * @throws NetSignAgentException
     */
    public byte[] generateScenePFX(CSRParameters csr, String pin) throws NetSignAgentException {
        // Only csr is checked for null before the request is built. No request goes out when it is
        // null.
        if (csr == null) {
            throw new NetSignAgentException(-1026,
                    " Param csr is null");
        }
        // A null or empty pin is replaced by a generated one. That pin stays local, and only the
        // PFX bytes are returned.
        if (pin == null || "".equals(pin)) {
            pin = NetSignAgentUtil.generatePFXPin();
        }
        NSMessage nsReq = NetSignAgentUtil.createMessage("GenerateScenePFXProcessor");
        nsReq.setCSRParameters(csr);
        // The pin is encoded with the platform default charset and carried in the TSA-text field.
        nsReq.setTSAText(pin.getBytes());

        NSMessageOpt nsRes = (NSMessageOpt) sendMsg(nsReq);

        if (nsRes == null) {
            logString("generateScenePFX{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("generateScenePFX{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        // The PFX file bytes come back in the reply's crypto-text field and are returned without
        // parsing.
        return nsRes.getCryptoText();
    }

    protected static void freeObjects(AbstractMessage req, AbstractMessage resp) {
        req = resp = null;
    }

    /**
     * Imports one certificate under keyLabel. The certificate bytes go in the hash-value field,
     * authCode in the notice field and listName in the asymmetric-key-list-name field. Only
     * keyLabel is checked, and the method returns true or throws with the server's code.
     */
    public boolean importSingleCert(String keyLabel, byte[] cert, String listName,
                                    String authCode) throws NetSignAgentException {
        logString("importCert{keyLabel:" + keyLabel + ";cert:" + cert + "}");

        if (isEmpty(keyLabel)) {
            throw new NetSignAgentException(-1026,
                    "param invalid");
        }

        NSMessage nsReq = NetSignAgentUtil.createMessage("ICBCImportSingleCertProcessor");

        nsReq.setBankID(keyLabel);
        nsReq.setHashValue(cert);
        nsReq.setNotice(authCode);
        nsReq.setAsymmKeyListName(listName);
        NSMessage nsRes = sendMsg(nsReq);

        if (nsRes == null) {
            logString("importCert{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("importCert{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        return true;
    }

    /**
     * Extended double-certificate import. It uses the same slots as the five-argument importCert,
     * plus signAuthCode in the sign-cert-type field, encAuthCode in the signing-certificate DN
     * field, encKeyUseSign in the used-TSA flag, encKeyLabel in the encryption-certificate DN
     * field and listName in the asymmetric-key-list-name field. Only keyLabel is validated, and
     * any non-1 result throws.
     */
    public boolean importCert(String keyLabel, String encKeyLabel,
                              String listName, byte[] signCert, byte[] encCert,
                              byte[] encPriKeyCrypto, String signAuthCode, String encAuthCode,
                              String type, boolean encKeyUseSign) throws NetSignAgentException {
        logString("importCert{keyLabel:" + keyLabel + ";signCertBytes:" + signCert
                + ",encCertBytes:" + encCert + ",encPrivateKeyCrypto:" + encPriKeyCrypto + "}");

        if (isEmpty(keyLabel)) {
            throw new NetSignAgentException(-1026,
                    "param invalid");
        }

        NSMessage nsReq = NetSignAgentUtil.createMessage("ICBCImportDoubleCertProcessor");

        nsReq.setBankID(keyLabel);
        nsReq.setHashValue(signCert);
        nsReq.setKeyHash(encCert);
        nsReq.setEncKey(encPriKeyCrypto);
        nsReq.setBankName(type);
        nsReq.setSignCertType(signAuthCode);
        nsReq.setSignCertDN(encAuthCode);
        nsReq.setUsedTSA(encKeyUseSign);
        nsReq.setEncCertDN(encKeyLabel);
        nsReq.setAsymmKeyListName(listName);

        NSMessage nsRes = sendMsg(nsReq);

        if (nsRes == null) {
            logString("importCert{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("importCert{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        return true;
    }

    /**
     * Sends a request with nothing but the processor name. True means the server reported 1, and
     * any other result throws.
     */
    public boolean reloadServerCertResource()
            throws NetSignAgentException {
        NSMessage nsReq = NetSignAgentUtil.createMessage("ReloadRAWCertsConfigProcessor");
        NSMessageOpt nsRes = (NSMessageOpt) sendMsg(nsReq);

        if (nsRes == null) {
            logString("reloadServerCertResource{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("reloadServerCertResource{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        return true;
    }

    /**
     * Same group upload as the X509Certificate overload, but the encoded certificate bytes travel
     * in the crypto-text field instead of the cert field, so nothing is parsed on this side.
     */
    public boolean uploadCert(byte[] certBs, String certId, int usage,
                              String listName, String bankName,
                              String attribute) throws NetSignAgentException {
        try {
            logString("API uploadCert received params : \n" +
                    " param certId : { " + certId + " }");

        } catch (Exception e) {
            logString("uploadCert{ certId:" + certId + " }");
        }

        // A null array is rejected before sending. An empty array is still sent.
        if (certBs == null) {
            logString("uploadCert{ certBs is null ! }");
            throw new NetSignAgentException(-1026,
                    "param invalid:uploadCert{ cert is null ! }");

        }

        NSMessage nsReq = NetSignAgentUtil.createMessage("GroupUploadRawCertProcessor");
        nsReq.setBankID(certId);

        nsReq.setCryptoText(certBs);
        // Same 0, 1, other mapping to "sign", "encrypt" and "both" as the other group methods.
        String usageStr = usage == 0 ? "sign"
                : usage == 1 ? "encrypt" : "both";
        nsReq.setDigestAlg(usageStr);
        nsReq.setSymmetricalAlg(attribute);
        // Blank list names become null here too, keeping both upload overloads consistent.
        if (listName != null && listName.trim().length() == 0) listName = null;
        nsReq.setResourceName(listName);
        nsReq.setBankName(bankName);
        nsReq.setApiPasswd(pwd);
        NSMessage nsRes = sendMsg(nsReq);

        if (nsRes == null) {
            logString("uploadCert{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("uploadCert{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        return true;
    }

    /**
     * 根据密钥标识查询对应的资源信息
     *
     * @param keyId 密钥标识
     * @return 资源信息
     * @throws NetSignAgentException
     */
    public String getAllResourceInfoByKeyId(String keyId, boolean isTransCert, boolean selectForServer) throws NetSignAgentException {

        logString("getAllResourceInfoByKeyId{keyId:" + keyId + ";isTransCert:" + isTransCert + ",selectForServer:" + selectForServer + "}");

        // Only null is rejected. An empty keyId is sent as is.
        if (keyId == null) {
            logString("getAllResourceInfoByKeyId{ keyId is null ! }");
            throw new NetSignAgentException(-1026,
                    "param invalid:uploadCert{ keyId is null ! }");

        }

        NSMessage nsReq = NetSignAgentUtil.createMessage("SelectAllResourcesByParamProcessor");
        nsReq.setBankID(keyId);
        // selectForServer rides in the used-TSA flag, while isTransCert has its own flag.
        nsReq.setUsedTSA(selectForServer);
        nsReq.setTransCert(isTransCert);
        nsReq.setApiPasswd(pwd);

        NSMessage nsRes = sendMsg(nsReq);

        if (nsRes == null) {
            logString("uploadCert{connect to server failed}");
            throw new NetSignAgentException(-1004,
                    "receive response failed");
        }

        int returnCode = nsRes.getResult();
        String errMsg = nsRes.getErrMsg();

        logString("uploadCert{returnCode:" + returnCode + "}");

        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        // The resource information comes back in the reply's bank-name field and is returned as
        // the raw string.
        return nsRes.getBankName();
    }

}
