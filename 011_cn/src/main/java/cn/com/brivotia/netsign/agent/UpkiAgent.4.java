package cn.com.brivotia.netsign.agent;
import cn.com.brivotia.jcajce.crypto.params.RSAKeyParameters;
import cn.com.brivotia.jcajce.crypto.util.PublicKeyFactory;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpkiAgent {

    /**
     * 是否调试
     */
    public boolean isDebug = false;

    private static Date now;

    private static SimpleDateFormat format;


    /**
     * 上传证书到服务器生成设备唯一ID
     *
     * @param pOrgData 未签名原文（必填）
     * @param pSignData 签名数据（必填）
     * @param bankName 银行名称（可选）
     * @return UpkiResult 上传结果
     * 1.成功 {bool_result:TRUE, return_code:(int)0}
     * 2.失败 {bool_result:FALSE, return_code:<0, return_content:"错误信息", device_id:"本机终端的唯一标识"}
     */
    public UpkiResult uploadCert(byte[] pOrgData, String pSignData,String bankName) {
        logString("uploadCert{\n" +
                "pOrgData:" + pOrgData + "\n" +
                "pSignData:" + pSignData + "\n" +
                "bankName:" + bankName + "\n" +
                "}");

        Map map = new HashMap();
        try {

            // The certificate sent to the server is the one taken from the signature, and only
            // after detachedVerify succeeds. The result is expected to hold sign_cert. If it does
            // not, cert is null and the NullPointerException is caught below as error -1.
            UpkiResult armorResult = detachedVerify(pOrgData, pSignData, null, 1);
            X509Certificate cert = (X509Certificate) armorResult.getResults().get("sign_cert");

            map.put("sign_subject", cert.getSubjectDN().getName());
            NSMessage req = NetSignAgentUtil
                    .createMessage("UploadRAWCertProcessor");
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            // An empty bankName is treated as absent, so the field is left unset instead of being
            // sent as an empty string.
            if (bankName != null && !"".equals(bankName))
                req.setBankName(bankName);

            NSMessage res = sendMsgAndCheck(req);

            getDeviceIdFromRes(res, map);

            freeObjects(req, res);

        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            // Server-side errors also return getExtMsg, which is stored under device_id in the
            // result.
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }

        // Success keys are added only after the try block completes, so a map partly filled before
        // an exception is never returned.
        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        return new UpkiResult(map);
    }

    /**
     * 上传证书到服务器生成设备唯一ID
     *
     * @param pOrgData 未签名原文（必填）
     * @param pSignData 签名数据（必填）
     * @param bankName 银行名称（可选）
     * @param bankCode 银行代码（可选）
     * @return UpkiResult 上传结果
     * 1.成功 {bool_result:TRUE, return_code:(int)0}
     * 2.失败 {bool_result:FALSE, return_code:<0, return_content:"错误信息", device_id:"本机终端的唯一标识"}
     */
    public UpkiResult uploadCert(byte[] pOrgData, String pSignData,String bankName, String bankCode) {
        logString("uploadCert{\n" +
                "pOrgData:" + pOrgData + "\n" +
                "pSignData:" + pSignData + "\n" +
                "bankName:" + bankName + "\n" +
                "bankCode:" + bankCode + "\n" +
                "}");


        Map map = new HashMap();
        try {
            // The certificate sent to the server is the one taken from the signature, and only
            // after detachedVerify succeeds. A missing sign_cert ends up as error -1.
            UpkiResult armorResult = detachedVerify(pOrgData, pSignData, null, 1);
            X509Certificate cert = (X509Certificate) armorResult.getResults().get("sign_cert");

            map.put("sign_subject", cert.getSubjectDN().getName());
            NSMessage req = NetSignAgentUtil
                    .createMessage("UploadRAWCertProcessor");
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            if (bankName != null && !"".equals(bankName))
                req.setBankName(bankName);
            if (bankCode != null && !"".equals(bankCode))
                req.setBankID(bankCode);
            NSMessage res = sendMsgAndCheck(req);

            getDeviceIdFromRes(res, map);

            // 释放无用的变量
            freeObjects(req, res);

        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
        } catch(Exception e){
            logException(e);
            return createUpkiResultByError(-1,e.getMessage());
        }

        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        return new UpkiResult(map);
    }

    /**
     * 上传证书到服务器生成设备唯一ID
     *
     * @param base64Cert base64编码的证书（必填）
     * @param bankName 银行名称（可选）
     * @return UpkiResult 上传结果
     * 1.成功 {bool_result:TRUE, return_code:(int)0}
     * 2.失败 {bool_result:FALSE, return_code:<0, return_content:"错误信息", device_id:"本机终端的唯一标识"}
     */
    public UpkiResult uploadCert(String base64Cert,String bankName) {
        logString("uploadCert{\n" +
                "base64Cert:" + base64Cert + "\n" +
                "bankName:" + bankName + "\n" +
                "}");

        Map map = new HashMap();
        try {
            // Empty base64Cert is reported as error -1091, naming the parameter.
            UpkiAgent.paraEmpty(base64Cert, -1091,"base64Cert");
            NSMessage req = NetSignAgentUtil
                    .createMessage("UploadRAWCertProcessor");
            X509Certificate cert = NetSignAgent.generateCertificate(base64Cert.getBytes());
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            // setCert is called twice, first with the converted form and then with the
            // X509Certificate itself. Which value the message keeps depends on NSMessage.
            req.setCert(cert);
            if (bankName != null && !"".equals(bankName))
                req.setBankName(bankName);

            NSMessage res = sendMsgAndCheck(req);

            getDeviceIdFromRes(res, map);
            freeObjects(req, res);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
        } catch(Exception e){
            logException(e);
            return createUpkiResultByError(-1,e.getMessage());
        }

        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        return new UpkiResult(map);
    }

    /**
     * 上传证书到服务器生成设备唯一ID
     *
     * @param base64Cert base64编码的证书（必填）
     * @param bankName 银行名称（可选）
     * @param bankCode 银行代码（可选）
     * @return UpkiResult 上传结果
     * 1.成功 {bool_result:TRUE, return_code:(int)0}
     * 2.失败 {bool_result:FALSE, return_code:<0, return_content:"错误信息", device_id:"本机终端的唯一标识"}
     */
    public UpkiResult uploadCert(String base64Cert,String bankName,String bankCode) {
        logString("uploadCert{\n" +
                "base64Cert:" + base64Cert + "\n" +
                "bankName:" + bankName + "\n" +
                "bankCode:" + bankCode + "\n" +
                "}");


        Map map = new HashMap();
        try {
            // Empty base64Cert is reported as error -1091, naming the parameter.
            UpkiAgent.paraEmpty(base64Cert, -1091,"base64Cert");
            NSMessage req = NetSignAgentUtil
                    .createMessage("UploadRAWCertProcessor");
            X509Certificate cert = NetSignAgent.generateCertificate(base64Cert.getBytes());
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            req.setCert(cert);
            // Empty codes and names are not sent. Here the two fields are set in the opposite
            // order to the byte[] overload.
            if (bankCode != null && !"".equals(bankCode))
                req.setBankID(bankCode);
            if (bankName != null && !"".equals(bankName))
                req.setBankName(bankName);
            NSMessage res = sendMsgAndCheck(req);

            getDeviceIdFromRes(res, map);

            // 释放无用的变量
            freeObjects(req, res);

        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
        } catch(Exception e){
            logException(e);
            return createUpkiResultByError(-1,e.getMessage());
        }

        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        return new UpkiResult(map);
    }

    /**
     * 将服务器中已有的证书删除，证书用certID字段进行标识；certID为空时返回参数错误
     *
     * @param certID 证书ID（必填）
     * @return UpkiResult 删除结果
     * 1.  错误       {bool_result:FALSE, return_code:<0, return_content:"错误描述"}
     * 2.  正确       {bool_result:TRUE,  return_code:(int)0}
     */
    public UpkiResult deleteCert(String certID) {
        logString("deleteCert{\n" +
                "certID:" + certID + "\n" +
                "}");


        Map map = new HashMap();
        try {
            NSMessage req = NetSignAgentUtil
                    .createMessage("DeleteRAWCertProcessor");
            String dn = null;
            // An empty certID is rejected with -1026 before anything is sent. The request object
            // is already built at that point but is simply dropped.
            if (certID == null || "".equals(certID)) {
                throw new NetSignAgentException(-1026, "PARAMETER IS NULL");
            } else
                req.setSignCertDN(certID);

            // 发送消息并等待回应
            NSMessage res = sendMsgAndCheck(req);

            getDeviceIdFromRes(res, map);
            // 释放无用的变量
            freeObjects(req, res);

            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(0));

            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
        } catch(Exception e){
            logException(e);
            return createUpkiResultByError(-1,e.getMessage());
        }
    }

    /**
     * 将服务器中已有的证书删除，证书信息取自签名数据中的签名证书
     *
     * @param pOrgData 原文（必填）
     * @param pSignData 签名数据（必填）
     * @return UpkiResult 删除结果
     * 1.  错误       {bool_result:FALSE, return_code:<0, return_content:"错误描述"}
     * 2.  正确       {bool_result:TRUE,  return_code:(int)0}
     */
    public UpkiResult deleteCert(byte[] pOrgData, String pSignData) {
        logString("deleteCert{\n" +
                "pOrgData:" + pOrgData + "\n" +
                "pSignData:" + pSignData + "\n" +
                "}");


        Map map = new HashMap();
        try {
            NSMessage req = NetSignAgentUtil
                    .createMessage("DeleteRAWCertProcessor");
            String dn = null;
            // The verify step runs when either argument is non-null. When both are null, dn stays
            // null and the request goes out with no certificate and a null SignCertDN.
            if (pSignData != null || pOrgData != null) {
                UpkiResult armorResult = detachedVerify(pOrgData, pSignData, null, 1);
                X509Certificate cert = (X509Certificate) armorResult.getResults().get("sign_cert");
                req.setCert(NetSignAgentUtil.transcertificate(cert));
                dn = cert.getSubjectDN().toString();
                map.put("sign_subject", cert.getSubjectDN().getName());
            }
            req.setSignCertDN(dn);
            // 发送消息并等待回应
            NSMessage res = sendMsgAndCheck(req);

            getDeviceIdFromRes(res, map);
            // 释放无用的变量
            freeObjects(req, res);

            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(0));

            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 分离签名验证后删除证书接口 - 除验证签名外，还需要验证签名证书与服务器中bankCode对应的证书一致
     *
     * @param pOrgData 原文（必填）
     * @param pSignData pSignData(base64)（必填）
     * @param bankCode 待删除证书的证书ID
     * @return UpkiResult 删除结果
     * 1.成功 {bool_result:TRUE, return_code:(int)0}
     * 2.失败 {bool_result:FALSE, return_code:<0, return_content:"错误信息", device_id:"本机终端的唯一标识"}
     */
    public UpkiResult detachedVerifyAndDeleteCert(byte[] pOrgData, String pSignData, String bankCode) {
        // Empty original data is rejected with -1027 before anything is logged or sent. pSignData
        // and bankCode are not checked here.
        if (pOrgData == null || pOrgData.length == 0) {
            return createUpkiResultByError(-1027, "input parameter is null");
        } else {
            logString("detachedVerifyAndDeleteCert{\n" +
                    "pOrgData: " + pOrgData + "\n" +
                    "pSignData: " + pSignData + "\n" +
                    "bankCode: " + bankCode + "\n" +
                    "}");



            // Only the two agent exception types are caught in this method. Any other runtime
            // exception, for example from a missing sign_cert, reaches the caller instead of
            // becoming a -1 result as in the other methods.
            try {
                UpkiResult upkiResult = detachedVerify(pOrgData, NetSignAgentUtil.decode(pSignData),true);
                // A failed verification is returned as is. The error message is checked as well as
                // the code, so a result with code 0 but a message also stops the delete.
                if(upkiResult.getReturnCode() != 0 || upkiResult.getErrorMsg() != null){
                     return upkiResult;
                }
                String deviceId = upkiResult.getStringResult("device_id");
                X509Certificate certificate = (X509Certificate) upkiResult
                        .getResults().get("sign_cert");
                String dn = certificate.getSubjectDN().toString();
                BigInteger serialNumber = certificate.getSerialNumber();

                // A failed lookup of bankCode is returned unchanged, keeping the server's code and
                // message.
                UpkiResult certInfo = getCertInfo(bankCode);
                if(certInfo.getReturnCode() != 0 ){
                     return certInfo;
                }

                X509Certificate downCert = certInfo.getSignCert();
                String downloadCertDn = downCert.getSubjectDN().toString();
                BigInteger downloadSerialNumber = downCert.getSerialNumber();

                Map map = new HashMap();
                // The delete is only sent when both the subject DN and the serial number of the
                // signing certificate equal those of the certificate stored under bankCode.
                // Matching the DN alone would let a different certificate with the same subject
                // delete the entry.
                if (dn.equals(downloadCertDn) && serialNumber.equals(downloadSerialNumber)) {
                    NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
                    req.setUsedTSA(true);
                    // In this request the fields are reused: the certificate ID travels in
                    // SignCertDN, the subject DN in BankName and the serial number, as decimal
                    // text, in SignCertType. UsedTSA is set to true on this path, while the plain
                    // deleteCert methods never set it.
                    req.setSignCertDN(bankCode);
                    req.setBankName(dn);
                    req.setSignCertType(serialNumber.toString());

                    // The response is not read here, so device_id comes from the verify result
                    // rather than from the delete response.
                    sendMsgAndCheck(req);
                    map.put("bool_result", Boolean.TRUE);
                    map.put("return_code", new Integer(0));
                    map.put("sign_subject", dn);
                    if (deviceId != null) {
                        map.put("device_id", deviceId);
                    }
                    return new UpkiResult(map);
                }
                // A mismatch is returned as a normal result with code -100100, not thrown, and no
                // delete request is sent.
                map.put("bool_result", Boolean.FALSE);
                map.put("return_code", new Integer(-100100));
                map.put("return_content", "the detachedSignData contains cert information doesn't match the bankCode corresponding cert");
                if (deviceId != null) {
                    map.put("device_id", deviceId);
                }
                return new UpkiResult(map);

            } catch (NetSignAgentException e) {
                logException(e);
                return createUpkiResultByError(e.getErrorCode(), e.getMessage());
            } catch (ServerProcessException e) {
                logException(e);
                return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
            }
        }
    }

    /**
     * 心跳接口
     *
     * @return UpkiResult 心跳测试结果
     * 1.失败 {bool_result:FALSE, return_code:(Integer)<0, return_content:"错误信息", device_id:"本机终端的唯一标识"}
     * 2.成功 {bool_result:TRUE, return_code:(Integer)0, device_id:"本机终端的唯一标识"}
     */
    public UpkiResult heartBeat() {
        logString("heartBeat{}");

        try {

            NSMessage req = NetSignAgentUtil.createMessage("HeartbeatProcessor");
            NSMessage res = sendMsgAndCheck(req);

            Map map = new HashMap();
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(0));
            getDeviceIdFromRes(res, map);

            freeObjects(req, res);


           return new UpkiResult(map);

        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
        } catch(Exception e){
            logException(e);
            return createUpkiResultByError(-1,e.getMessage());
        }

    }

    private UpkiResult createUpkiResultByError(int code, String errMsg) {
        Map map = new HashMap();
        map.put("bool_result", Boolean.FALSE);
        map.put("return_code", new Integer(code));
        map.put("return_content", errMsg);
        return new UpkiResult(map);
    }

    /**
     * The third argument is stored as device_id. ServerProcessException handlers pass getExtMsg
     * here.
     */
    private UpkiResult createUpkiResultByError(int code, String errMsg, String deviceId) {
        Map map = new HashMap();
        map.put("bool_result", Boolean.FALSE);
        map.put("return_code", new Integer(code));
        map.put("return_content", errMsg);
        map.put("device_id", deviceId);
        return new UpkiResult(map);
    }





    /**
     * Does nothing unless isDebug is set. The static now and format are shared by every instance
     * and are not synchronised. They must be initialised before debug output is turned on,
     * otherwise a NullPointerException is thrown from inside a catch block.
     */
    private void logString(String msg) {
        if (!isDebug)
            return;
        // The shared Date is reused for each log line instead of creating a new one.
        now.setTime(System.currentTimeMillis());
        String time = format.format(now);

        StringBuffer buf = new StringBuffer();
        buf.append("---------------NetSign(").append(time).append(")----------------\n");
        buf.append(msg).append("\n");
        buf.append("----------------------------------------------------------\n");
        System.out.print(buf.toString());
    }

    /**
     * Prints to standard output, not standard error, so debug output and stack traces appear in
     * the same order.
     */
    private void logException(Throwable e) {
        if (!isDebug)
            return;
        now.setTime(System.currentTimeMillis());
        String time = format.format(now);
        System.out.println("---------------NetSign(" + time + ")----------------");
        System.out.println("An Exception catched:" + e.toString());
        System.out.println("Full stacktrace as below:");
        e.printStackTrace(System.out);
        System.out.flush();
        System.out.println("----------------------------------------------------------");
    }

    /**
     * Example: a date of 5 March 2021, 14:07:09 local time gives "20210305140709". A new formatter
     * is made on each call, so it is not shared between threads.
     */
    private String formatDate(Date date) {
        DateFormat defaultFormatter = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        String dateStr = defaultFormatter.format(date);
        return dateStr;
    }

    /**
     * This method decrypt the encryptToCert message result.
     *
     * @param res The response message.
     * @return The result built from the response.
     * @throws NetSignAgentException Any exception.
     */
    public static UpkiResult decryptEnvelopeResult(NSMessageOpt res)
            throws NetSignAgentException {
        Map map = new HashMap();

        byte[] plainText = NetSignAgentUtil.checkAndDecrypt(res
                .getPlainText(), res.getCommunicateMode());
        // checkAndUnzip in this class returns its input unchanged, so the zip flag has no effect
        // here.
        plainText = checkAndUnzip(plainText, res.isZipMode());

        map.put("plain_text", plainText);
        map.put("enc_subject", res.getEncSubject());
        map.put("enc_ser_number", res.getEncSerNumber());
        map.put("enc_issuer", res.getEncIssuerSubject());
        map.put("enc_start_time", res.getEncStartTime());
        map.put("enc_end_time", res.getEncEndtime());
        if (res.getSignSubject() != null) {
            map.put("sign_subject", res.getSignSubject());
            map.put("sign_ser_number", res.getSignSerNumber());
            map.put("sign_issuer", res.getSignIssuerSubject());
            map.put("sign_start_time", res.getSignStartTime());
            map.put("sign_end_time", res.getSignEndtime());
        }
        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        getDeviceIdFromRes(res, map);

        return new UpkiResult(map);
    }

    public static UpkiResult envelopeResult(
            NSMessage res) throws NetSignAgentException {
        Map map = new HashMap();

        byte[] cryptoText = checkAndUnzip(res.getCryptoText(),
                res.isZipMode());
        map
                .put("enc_text", NetSignAgentUtil.encode(cryptoText));

        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        getDeviceIdFromRes(res, map);

        return new UpkiResult(map);
    }

    /**
     * This method analyze the detachedVerify message result.
     *
     * @param res The response message.
     * @return The result built from the response.
     * @throws NetSignAgentException Any exception.
     */

    private static UpkiResult detachedVerifyResult(NSMessageOpt res)
            throws NetSignAgentException {
        Map map = new HashMap();

        // The plain text is first decrypted according to the communication mode and only then
        // unzipped; the order matters because the zipped form is what was encrypted.
        byte[] plainText = NetSignAgentUtil.checkAndDecrypt(res
                .getPlainText(), res.getCommunicateMode());

        plainText = NetSignAgentUtil.checkAndUnzip(plainText, res.isZipMode());

        map.put("plain_text", plainText);
        // sign_cert is present only when the server sent the certificate back. The uploadCert and
        // deleteCert callers depend on it being there.
        if (res.isTransCert()) {
            map.put("sign_cert", res.getCert());
        }
        map.put("sign_subject", res.getSignSubject());
        map.put("sign_ser_number", res.getSignSerNumber());
        map.put("sign_issuer", res.getSignIssuerSubject());
        map.put("sign_start_time", res.getSignStartTime());
        map.put("sign_end_time", res.getSignEndtime());
        // This key is "TSA_Gen_Time", while the attached and raw results use "tsa_gen_time", and
        // lookups are case-sensitive.
        if (res.getUsedTSA()) {
            map.put("TSA_Gen_Time", res.getTSAGenerateTime());
        }
        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        getDeviceIdFromRes(res, map);
        return new UpkiResult(map);

    }

    private static UpkiResult attachedVerifyResult(NSMessageOpt res)
            throws NetSignAgentException {
        Map map = new HashMap();

        byte[] plainText = NetSignAgentUtil.checkAndDecrypt(res
                .getPlainText(), res.getCommunicateMode());

        plainText = NetSignAgentUtil.checkAndUnzip(plainText, res.isZipMode());

        map.put("plain_text", plainText);
        if (res.isTransCert()) {
            map.put("sign_cert", res.getCert());
        }
        map.put("sign_subject", res.getSignSubject());
        map.put("sign_ser_number", res.getSignSerNumber());
        map.put("sign_issuer", res.getSignIssuerSubject());
        map.put("sign_start_time", res.getSignStartTime());
        map.put("sign_end_time", res.getSignEndtime());
        if (res.getUsedTSA()) {
            map.put("tsa_gen_time", res.getTSAGenerateTime());
        }
        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        getDeviceIdFromRes(res, map);
        return new UpkiResult(map);

    }

    private static UpkiResult rawVerifyResult(NSMessageOpt res) {
        Map map = new HashMap();

        if (res.getUsedTSA()) {
            map.put("tsa_gen_time", res.getTSAGenerateTime());
        }
        // The subject fields are filled only when a certificate came back. Unlike the other result
        // builders, this one does not decrypt or unzip anything.
        if (res.getCert() != null) {
            map.put("sign_subject", res.getSignSubject());
            map.put("sign_ser_number", res.getSignSerNumber());
            map.put("sign_issuer", res.getSignIssuerSubject());
            map.put("sign_start_time", res.getSignStartTime());
            map.put("sign_end_time", res.getSignEndtime());
        }
        if (res.isTransCert()) {
            map.put("sign_cert", res.getCert());
        }
        getDeviceIdFromRes(res, map);

        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        return new UpkiResult(map);
    }

    /**
     * RSA is tried first. Any failure, including a ClassCastException when the parsed key is not
     * RSA, falls through to SM2. The function returns null if neither format parses, so callers
     * must check for null.
     */
    private PublicKey getPublicKey(String pubkeyBase64) throws NetSignAgentException {
        byte[] pubKey = NetSignAgentUtil.decode(pubkeyBase64);
        boolean isRSA = true;
        try {
            RSAKeyParameters kp = (RSAKeyParameters) PublicKeyFactory.createKey(pubKey);
            RSAPublicKeySpec pks = new RSAPublicKeySpec(kp.getModulus(), kp.getExponent());
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey publicKey = kf.generatePublic(pks);
            return publicKey;
        } catch (Exception e) {
            isRSA = false;
        }
        // not an RSA key, fall back to SM2
        try {
            if (isRSA) {
                return null;
            } else {
                SM2PublicKey publicKey = new SM2PublicKey(pubKey);
                return publicKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static UpkiResult signatureResult(
            NSMessage res) throws NetSignAgentException {
        Map map = new HashMap();

        byte[] signText = NetSignAgentUtil.checkAndDecrypt(res
                .getCryptoText(), res.getCommunicateMode());
        signText = checkAndUnzip(signText, res.isZipMode());

        map
                .put("sign_text", NetSignAgentUtil.encode(signText));
        if (res.getUsedTSA()) {
            map.put("tsa_text", res.getTSAText());

        }
        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(0));

        getDeviceIdFromRes(res, map);

        return new UpkiResult(map);
    }



    /**
     * Setting the parameters to null changes only the local copies, so the caller's references
     * stay the same.
     */
    private static void freeObjects(AbstractMessage req, AbstractMessage resp) {
        req = null;
        resp = null;
    }


    /**
     * Returns the bytes unchanged whatever isZipped says, and never throws.
     */
    public static byte[] checkAndUnzip(byte[] bytes, boolean isZipped) throws NetSignAgentException {
        return bytes;
    }


    private boolean isUseConnectionPool = false;

    private CommunicatorManager cm = null;


    /**
     * Sends over the long or short connection depending on isUseConnectionPool, which is false
     * unless changed elsewhere. Any exception that is not already a NetSignAgentException is
     * wrapped with code -1006 and the original toString as message, so callers only ever see
     * NetSignAgentException or ServerProcessException (the latter from checkResult). cm is
     * initialised to null here, so it must be assigned before any request is sent.
     */
    private NSMessageOpt sendMsgAndCheck(NSMessage req) throws NetSignAgentException, ServerProcessException {
        NSMessageOpt resp = null;
        try {
            if (isUseConnectionPool)
                resp = cm.sendMessageUsingLongConnection(req);
            else
                resp = cm.sendMessageUsingShortConnection(req);
        } catch (Exception e) {
            logException(e);
            if (e instanceof NetSignAgentException)
                throw (NetSignAgentException) e;
            else {
                NetSignAgentException nsae = new NetSignAgentException(-1006, e.toString());
                throw nsae;
            }
        }
        // The response is checked before it is returned, so every caller may assume a response it
        // receives has passed checkResult and can read fields from it directly.
        checkResult(resp);
        return resp;
    }
}
