package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;

public class QHDBankAgentImpl extends AgentBasic {

    public QHDBankAgentImpl(CommunitorManager cm) {
        super(cm);
    }

    /**
     * Same as the full variant without account and pin block length.
     */
    public byte[] keyboardAsymm2SymmEncrypt(
            byte[] crypto,
            String decCertId,
            byte[] cipherBookJson,
            String keyLabel,
            String padding,
            byte[] iv)
            throws NetSignAgentException {
        // A null account means neither the account nor the pin block length goes into the request.
        return keyboardAsymm2SymmEncrypt(crypto, decCertId, cipherBookJson, keyLabel, padding, iv, null, 0);
    }

    /**
     * Sends the keyboard ciphertext to the server, which turns it into
     * a ciphertext under the symmetric key named by keyLabel.
     *
     * @param crypto         the asymmetric ciphertext
     * @param decCertId      selects the private key used for decryption
     * @param cipherBookJson the cipher book sent as plain text
     * @param keyLabel       selects the symmetric key
     * @param padding        the symmetric padding
     * @param iv             the initial vector, may be null
     * @param account        optional account; only sent when not empty
     * @param pinBlockLength sent together with the account
     * @return the symmetric ciphertext
     */
    public byte[] keyboardAsymm2SymmEncrypt(
            byte[] crypto,
            String decCertId,
            byte[] cipherBookJson,
            String keyLabel,
            String padding,
            byte[] iv,
            String account,
            int pinBlockLength)
            throws NetSignAgentException {
        // The iv and account are not checked, so a null iv is sent as it is.
        if (isEmpty(crypto) || isEmpty(decCertId) || isEmpty(cipherBookJson) || isEmpty(keyLabel) || isEmpty(padding)) {
            throw new NetSignAgentException
                    (-1026,
                            "crypto and decCertId and cipherBookJson and keyLabel and padding must not null");
        }
        NSMessage req = NetSignAgentUtil.createMessage("KeyboardAsymm2SymmEncryptProcessor");
        // The request reuses generic message fields. The server takes the certificate id from
        // EncCertDN, the key label from BankID, the padding from SymmetricalAlg and the iv from
        // KeyHash, so these pairings must stay as they are.
        req.setEncCertDN(decCertId);
        req.setCryptoText(crypto);
        req.setPlainText(cipherBookJson);
        req.setBankID(keyLabel);
        req.setSymmetricalAlg(padding);
        req.setKeyHash(iv);
        // With an empty account, pinBlockLength is not sent. Otherwise it goes as decimal text, so
        // 12 is sent as "12".
        if (account != null && account.length() > 0) {
            req.setDigestAlg(account);
            req.setSignCertDN(pinBlockLength + "");
        }
        NSMessage res = this.sendMsg(req);
        // A null response means no reply came back from the server.
        if (res == null) {
            logString("keyboardAsymm2SymmEncrypt{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("keyboardAsymm2SymmEncrypt{returnCode:" + returnCode + "}");
        // Only result 1 counts as success. Any other code is thrown with the server's message.
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        return res.getCryptoText();
    }
}
