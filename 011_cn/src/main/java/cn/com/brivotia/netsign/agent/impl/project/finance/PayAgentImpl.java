/*
 * Builds request messages for named server processors, fills their fields from the arguments, and
 * hands them to the inherited makeRes, whose returned response is read for crypto text or an
 * encrypted key. The API password given to the constructor is kept for the agent's lifetime and
 * attached only to signing requests. Digest algorithm names for signing and verification are
 * passed through AlgUtils.trimDigestAlg before sending.
 */
package cn.com.brivotia.netsign.agent.impl.project.finance;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.util.AlgUtils;
import cn.com.brivotia.netsign.base.NSMessage;

public class PayAgentImpl extends AgentBasic {

    private static final String CUP_SCAN_QRC_PAY_RAW_SIGN = "CupScanQRCPaySignProcessor";
    private static final String CUP_SCAN_QRC_PAY_RAW_VERIFY = "CupScanQRCPayVerifyProcessor";
    private static final String DIGITAL_CURRENCY_GEN_KEY = "DigitalCurrencyGenerateKeyProcessor";
    private static final String DIGITAL_CURRENCY_ENCRYPT = "DigitalCurrencyMakeEnvelopeProcessor";
    private static final String DIGITAL_CURRENCY_DECRYPT = "DigitalCurrencyDecryptEnvelopeProcessor";

    /**
     * Stores the caller's array reference as given; it is set once in the constructor and read
     * only by cupScanQRCPayRawSign.
     */
    private byte[] pwd;

    public PayAgentImpl(CommunitorManager cm,byte[] pwd) {
        super(cm);
        this.pwd = pwd;
    }

    /**
     * The raw flag travels in the message's TSA field and userId in its key-hash field; the
     * signature is the response's cryptoText, returned as raw bytes without Base64 encoding.
     */
    public byte[] cupScanQRCPayRawSign(byte[] plain, String dn, String algHash,byte[] userId,boolean raw) throws NetSignAgentException {
        NSMessage req = NetSignAgentUtil.createMessage(CUP_SCAN_QRC_PAY_RAW_SIGN);
        req.setPlainText(plain);
        req.setSignCertDN(dn);
        req.setDigestAlg(AlgUtils.trimDigestAlg(algHash));
        req.setUsedTSA(raw);
        req.setKeyHash(userId);
        req.setApiPasswd(pwd);
        NSMessage res = makeRes(req,"cupScanQRCPayRawSign");
        return res.getCryptoText();
    }

    /**
     * The response is not inspected here; true is returned whenever makeRes returns without
     * throwing.
     */
    public boolean cupScanQRCPayRawVerify(byte[] signed,byte[] plain, String dn, String algHash,byte[] userId) throws NetSignAgentException {
        NSMessage req = NetSignAgentUtil.createMessage(CUP_SCAN_QRC_PAY_RAW_VERIFY);
        req.setCryptoText(signed);
        req.setPlainText(plain);
        req.setSignCertDN(dn);
        req.setDigestAlg(AlgUtils.trimDigestAlg(algHash));
        req.setKeyHash(userId);
        makeRes(req,"cupScanQRCPayRawVerify");
        return true;
    }

    /**
     * The self DN goes in the encryption-cert field and the opposite DN in the signing-cert field;
     * the result holds the response's cryptoText at index 0 and its encKey at index 1.
     */
    public byte[][] szhbGenerateKey(String algSymm,String opposite,String self,String orgInfo) throws NetSignAgentException {
        NSMessage req = NetSignAgentUtil.createMessage(DIGITAL_CURRENCY_GEN_KEY);
        req.setEncCertDN(self);
        req.setBankID(orgInfo);
        req.setSymmetricalAlg(algSymm);
        req.setSignCertDN(opposite);
        NSMessage res = makeRes(req,"cupScanQRCPayRawSign");
        byte[] selfCrypto = res.getCryptoText();
        byte[] oppositeCrypto = res.getEncKey();
        return new byte[][]{selfCrypto,oppositeCrypto};
    }

    public byte[] szhbEncrypt(byte[] keyCrypto,byte[] crypto,String dn,byte[] iv){
        //todo
        return null;
    }
}
