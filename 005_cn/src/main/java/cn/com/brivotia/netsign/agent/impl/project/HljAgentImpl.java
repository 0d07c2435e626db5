/*
 * Builds certificate requests for three server processors and sends them through the inherited
 * sendMsg: applying for a certificate, updating one, and revoking one. Each public method checks
 * its required arguments and throws NetSignAgentException -1026 if any is missing. It then fills
 * the generic NSMessage fields, whose names do not match their contents; for example the
 * certificate validity goes in BankName. Each method handles the reply the same way. No reply
 * becomes -1004, a failed result code is rethrown with the server's own code and message, and
 * otherwise the result is either the split cryptoText or true.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.agent.util.DataUtil;
import cn.com.brivotia.netsign.base.NSMessage;

import java.util.List;

public class HljAgentImpl extends AgentBasic {

    public HljAgentImpl(CommunicatorManager cm) {
        super(cm);
    }

    /******************************************
     * Description:入口processor名称：ApplyCert2ImportProcessor 申请证书
     * 
     * @param keyLabel   密钥标签
     * @param subject    证书抬头
     * @param isCover    是否覆盖已有证书
     * @param endDate    证书有效期
     * 
     *                   SignCertDN：证书抬头 BankID：密钥标签 BankName：证书有效期
     *                   DigestAlg：证书扩展项 EncCertDN：是否覆盖
     * 
     *****************************************/
    public byte[][] HLJCAApplyCert(String keyLabel, String subject, boolean isCover, String endDate, List certExtend, List userExtend) throws NetSignAgentException {
        // Short form: subjectOid, certType, symmAlg, templateID and operatorId are passed as null,
        // so the SymmetricalAlg and SignCertType fields are sent as null and the extension string
        // is built only from the two lists.
        return this.HLJCAApplyCert(keyLabel, subject, (String)null, (String)null, isCover, endDate, (Integer)null, (Integer)null, (Integer)null, certExtend, userExtend);
    }

    public byte[][] HLJCAApplyCert(String keyLabel, String subject, String subjectOid, String certType, boolean isCover, String endDate, Integer symmAlg, Integer templateID, Integer operatorId, List certExtend, List userExtend) throws NetSignAgentException {
        // The log line carries every argument except keyLabel and isCover.
        logString("HLJCAApplyCert {subject : " + subject + ";subjectOid : " + subjectOid + ";certType : " + certType + ";endDate : " + endDate + ";symmAlg : " + symmAlg + ";templateID : " + templateID + ";operatorId : " + operatorId + ";certExtend : " + certExtend + ";userExtend : " + userExtend + "}");
        // Checks run in order keyLabel, subject, endDate, so the first failing one decides the
        // -1026 message. A label such as "k&1" fails here because it contains '&', just as an
        // empty one does.
        if (!isEmpty(keyLabel) && keyLabel.indexOf("&") <= -1) {
            if (!isEmpty(subject) && subject.indexOf("&") <= -1) {
                if (isEmpty(endDate)) {
                    throw new NetSignAgentException(-1026, "endDate must not null");
                } else {
                    // symmAlg, templateID, operatorId and both extension lists are packed into one
                    // string by DataUtil, and that string is sent in DigestAlg.
                    String otherInfo = DataUtil.formatHLJCAExtendData(symmAlg, templateID, operatorId, certExtend, userExtend);
                    NSMessage req = NetSignAgentUtil.createMessage("ApplyCert2ImportProcessor");
                    // Field mapping for ApplyCert2ImportProcessor: subject to SignCertDN, keyLabel
                    // to BankID, subjectOid to SymmetricalAlg, certType to SignCertType, endDate
                    // to BankName.
                    req.setSignCertDN(subject);
                    req.setBankID(keyLabel);
                    req.setSymmetricalAlg(subjectOid);
                    req.setSignCertType(certType);
                    req.setBankName(endDate);
                    req.setDigestAlg(otherInfo);
                    // The cover flag is sent as the text "true" or "false".
                    req.setEncCertDN(String.valueOf(isCover));
                    NSMessage res = this.sendMsg(req);
                    // A null reply from sendMsg is treated as a connection failure and reported as
                    // -1004.
                    if (res == null) {
                        this.logString("HLJCAApplyCert{connect to server failed}");
                        throw new NetSignAgentException(-1004, "receive response failed");
                    } else {
                        int returnCode = res.getResult();
                        String errMsg = res.getErrMsg();
                        logString("HLJCAApplyCert{returnCode:" + returnCode + "}");
                        // A non-success code is not remapped; the caller gets the server's code
                        // and error message unchanged.
                        if (!isSuccess(returnCode)) {
                            throw new NetSignAgentException(returnCode, errMsg);
                        } else {
                            // The cryptoText of the reply is turned into the returned array of
                            // byte arrays by NetSignAgentUtil.splitTextFromTransValue.
                            return NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
                        }
                    }
                }
            } else {
                throw new NetSignAgentException(-1026, "subject must not null or not contains &.");
            }
        } else {
            throw new NetSignAgentException(-1026, "keyLabel must not null or not contains &.");
        }
    }

    public boolean HLJCARevokeCert(String certId, Integer revokeReason, boolean isDelete) throws NetSignAgentException {
        // Public revoke entry: revokeType is fixed at 1 and no operator or signature is sent. It
        // delegates to the private full form below.
        return this.HLJCARevokeCert(new Integer(1), certId, revokeReason, isDelete, (Integer)null, (byte[])null);
    }

    /*********************************************************************************** 
     * Description: 入口processor名称：UpdateCertProcessor
     * 
     * 证书主题：SignCertDN 主题OID：DigestAlg 证书ID：BankID 算法：SymmetricalAlg
     * 更新类型：SignCertType 证书有效期：BankName 证书扩展项：EncCertDN
     * 
     *********************************************************************************/
    public byte[][] HLJCAUpdateCert(String subject, String certId, String endDate, Integer updateType, List certExtend, List userExtend) throws NetSignAgentException {
        // The argument order differs from the full form: endDate comes before updateType here but
        // after it there. subjectOid, algorithm and the three numeric extension values are sent as
        // null.
        return this.HLJCAUpdateCert(subject, (String)null, (String)null, certId, updateType, endDate, (Integer)null, (Integer)null, (Integer)null, certExtend, userExtend);
    }

    public byte[][] HLJCAUpdateCert(String subject, String subjectOid, String algorithm, String certId, Integer updateType, String endDate, Integer symmAlg, Integer templateID, Integer operatorId, List certExtend, List userExtend) throws NetSignAgentException {
        logString("HLJCAUpdateCert {subject : " + subject + ";subjectOid : " + subjectOid + ";algorithm : " + algorithm + ";certId : " + certId + ";updateType : " + updateType + ";endDate : " + endDate + ";symmAlg : " + symmAlg + ";templateID : " + templateID + ";operatorId : " + operatorId + ";certExtend : " + certExtend + ";userExtend : " + userExtend + "}");
        // Only certId and updateType are required for an update; subject and endDate may be empty
        // and are sent as given.
        if (isEmpty(certId)) {
            throw new NetSignAgentException(-1026, "certId must not null");
        } else if (isEmpty(updateType)) {
            throw new NetSignAgentException(-1026, "updateType must not null");
        } else {
            String otherInfo = DataUtil.formatHLJCAExtendData(symmAlg, templateID, operatorId, certExtend, userExtend);
            NSMessage req = NetSignAgentUtil.createMessage("UpdateCertProcessor");
            req.setSignCertDN(subject);
            req.setDigestAlg(subjectOid);
            req.setBankID(certId);
            req.setSymmetricalAlg(algorithm);
            // updateType travels as decimal text, e.g. 2 becomes "2".
            req.setSignCertType(String.valueOf(updateType));
            req.setBankName(endDate);
            // Unlike the apply request, the subject OID goes in DigestAlg and the packed extension
            // string goes in EncCertDN.
            req.setEncCertDN(otherInfo);
            NSMessage res = this.sendMsg(req);
            if (res == null) {
                this.logString("HLJCAUpdateCert{connect to server failed}");
                throw new NetSignAgentException(-1004, "receive response failed");
            } else {
                int returnCode = res.getResult();
                String errMsg = res.getErrMsg();
                logString("HLJCAUpdateCert{returnCode:" + returnCode + "}");
                if (!isSuccess(returnCode)) {
                    throw new NetSignAgentException(returnCode, errMsg);
                } else {
                    return NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
                }
            }
        }
    }

    /*********************************************************************************** 
     * Description: 入口processor名称：RevokeCertProcessor
     *
     * 证书序列号：SignCertDN
     * 吊销类型：SignCertType 
     * 吊销原因：BankID
     * 是否删除：SymmetricalAlg
     * 操作员ID：BankName
     * 签名：PlainText
     * 
     ***********************************************************************************/
    private boolean HLJCARevokeCert(Integer revokeType, String certId, Integer revokeReason, boolean isDelete, Integer operatorId, byte[] signature) throws NetSignAgentException {

        // The signature is appended to the log as the array object itself, not as its contents.
        logString("HLJCARevokeCert {revokeType : " + revokeType + ";certId : " + certId + ";revokeReason : " + revokeReason + ";isDelete : " + isDelete + ";operatorId : " + operatorId + ";signature : " + signature + "}");
        if (isEmpty(certId))
            throw new NetSignAgentException(-1026, "serialNumber must not null");

        // Each optional Integer is turned into text only when isEmpty says it is present;
        // otherwise its message field stays null. For example, revokeReason 3 is sent in BankID as
        // "3".
        String revokeTy = null;
        if (!isEmpty(revokeType)) {
            revokeTy = String.valueOf(revokeType);
        }

        String revokeRea = null;
        if (!isEmpty(revokeReason)) {
            revokeRea = String.valueOf(revokeReason);
        }

        String operator = null;
        if (!isEmpty(operatorId)) {
            operator = String.valueOf(operatorId);
        }

        NSMessage req = NetSignAgentUtil.createMessage("RevokeCertProcessor");
        // Field mapping for RevokeCertProcessor: type in SignCertType, serial or id in SignCertDN,
        // reason in BankID, delete flag in SymmetricalAlg, operator in BankName, signature bytes
        // in PlainText.
        req.setSignCertType(revokeTy);
        req.setSignCertDN(certId);
        req.setBankID(revokeRea);
        req.setSymmetricalAlg(String.valueOf(isDelete));
        req.setBankName(operator);
        req.setPlainText(signature);
        NSMessage res = sendMsg(req);

        if (res == null) {
            this.logString("HLJCARevokeCert{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        } else {
            int returnCode = res.getResult();
            String errMsg = res.getErrMsg();
            logString("HLJCARevokeCert{returnCode:" + returnCode + "}");
            if (!isSuccess(returnCode))
                throw new NetSignAgentException(returnCode, errMsg);
            // Every failure path throws, so the method returns only true.
            return true;
        }
    }

}
