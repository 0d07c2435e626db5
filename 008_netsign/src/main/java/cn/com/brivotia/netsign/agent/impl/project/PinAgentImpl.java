/*
 * Handles PIN data in two ways. Local encryption and decryption build or parse a PIN block around
 * a card number and hand the symmetric step to the injected EncryptionAgentImpl, while re-wrapping
 * sends already encrypted PIN data to the signing server. The encryption agent comes from the
 * constructor and is kept for the object's life.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.EncryptionAgentImpl;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.util.Assert;
import cn.com.brivotia.netsign.agent.util.DataUtil;
import cn.com.brivotia.netsign.base.NSMessage;

/**
 * pin处理请求
 */
public class PinAgentImpl extends AgentBasic {

    private EncryptionAgentImpl encryptionAgent;

    public PinAgentImpl(CommunitorManager cm, EncryptionAgentImpl encryptionAgent) {
        super(cm);
        this.encryptionAgent = encryptionAgent;
    }
    /**
     * 加密pin码
     * @param pin
     * @param cardNum
     * @param keyLabel
     * @param modAndPadding
     * @return
     * @throws NetSignAgentException
     */
    public byte[] encPin(byte[] pin, String cardNum, String keyLabel, String modAndPadding) throws NetSignAgentException {
        // The PIN bytes become a String using the platform default charset before the block is
        // built from that String and the card number. An empty block is refused with -1014.
        byte[] pinBlock = DataUtil.makePinBlockPlain(cardNum, new String(pin));
        if (Assert.isEmpty(pinBlock)) {
            throw new NetSignAgentException(-1014, "param invalid:make pinBlock failed,check parameter");
        }
        return encryptionAgent.symmEncrypt(pinBlock, keyLabel, modAndPadding);
    }

    /**
     * 解密pin码，调用此方法时需要注意设置的key和mode等算法相关的变量与加密时的一致
     * @param cryptoText
     * @param keyLabel
     * @param modAndPadding
     * @param cardNum
     * @return
     * @throws NetSignAgentException
     */
    public byte[] decPin(byte[] cryptoText, String keyLabel, String modAndPadding, String cardNum) throws NetSignAgentException {
        // The block is decrypted with the given key label and mode/padding, then parsed with the
        // card number. The recovered PIN is returned as bytes in the default charset.
        byte[] pinBlock = encryptionAgent.symmDecrypt(cryptoText, keyLabel, modAndPadding);
        String pin = DataUtil.extractPin(pinBlock, cardNum);
        return pin.getBytes();
    }

    /**
     * pin重新包装
     */
    public byte[] pinReWrap(String certId, byte[] crypto, String[] encPinConfig, String[] pinBlockConfig) throws NetSignAgentException {
        // certId, crypto and encPinConfig must be non-empty and pinBlockConfig must pass
        // checkPinParam, otherwise the call fails with -1026.
        if (existTrue(new boolean[]{isEmpty(certId), isEmpty(crypto), isEmpty(encPinConfig), !checkPinParam(pinBlockConfig)})) {
            throw new NetSignAgentException(-1026, "param invalid");
        }
        // Both config arrays are turned into strings by append. They travel in the sign-cert-DN
        // and bank-ID fields.
        String encPin = append(encPinConfig);
        String pinTransfer = append(pinBlockConfig);
        NSMessage req = NetSignAgentUtil.createMessage("PinRewrapProcessor");
        req.setEncCertDN(certId);
        req.setCryptoText(crypto);
        req.setSignCertDN(encPin);
        req.setBankID(pinTransfer);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("pinReWrap{connect to server failed}");
            throw new NetSignAgentException( -1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("pinReWrap{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException( returnCode, errMsg);
        }
        //截取返回域中具体的值域，交易成功后返回的都是密文
        byte[] cryptoText = res.getCryptoText();
        return cryptoText;
    }

    /**
     * A null array passes. Otherwise exactly three entries are required and the first must be
     * non-empty, so {"a","",""} passes while {"","x","y"} or a two-entry array fails.
     */
    private static boolean checkPinParam(String[] pinBlockInfo){
        if(pinBlockInfo != null){
            int len = pinBlockInfo.length;
            if (len != 3) {//校验参数个数
                return false;
            }
            if (isEmpty(pinBlockInfo[0])) {
                return false;
            }
        }
        return true;
    }
}
