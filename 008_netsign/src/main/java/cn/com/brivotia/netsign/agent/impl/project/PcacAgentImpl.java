/*
 * Creates and opens PCAC digital envelopes by sending a request to a signing server and splitting
 * the reply into parts. Plaintext or ciphertext segments are joined into one buffer, with a
 * comma-separated length list in the bank-name field. A reply counts as a failure when it is null,
 * which gives -1004, or when the inherited isSuccess rejects its result code.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.crypto.util.Base64;

/**
 * 提供PCAC数字信封功能
 */
public class PcacAgentImpl extends AgentBasic {
    public PcacAgentImpl(CommunitorManager cm) {
        super(cm);
    }

    /**
     * 创建PCAC数字信封
     *
     * @param plainText
     * @param dn
     * @param encAlg
     * @return
     * @throws NetSignAgentException
     */
    public String[] makePCACEnvelope(byte[][] plainText, String dn, String encAlg) throws NetSignAgentException {
        String plainLength = "";
        byte[] allPlain = null;
        // An empty outer array is refused with -1027. Segments are read as given, with no null
        // substitution.
        if (plainText.length == 0) {
            throw new NetSignAgentException(-1027, "plain null");
        }

        // One segment is sent whole with its bare length. Several are concatenated with a comma
        // after each length, so segments of 2 and 7 bytes send 9 bytes and "2,7,".
        if (plainText.length == 1) {
            allPlain = plainText[0];
            plainLength = plainText[0].length + "";
        } else {
            for (int i = 0; i < plainText.length; i++) {
                if (allPlain == null) {
                    allPlain = new byte[plainText[0].length];
                    System.arraycopy(plainText[0], 0, allPlain, 0, plainText[0].length);
                } else {
                    byte[] tmp = allPlain;
                    allPlain = new byte[tmp.length + plainText[i].length];
                    System.arraycopy(tmp, 0, allPlain, 0, tmp.length);
                    System.arraycopy(plainText[i], 0, allPlain, tmp.length, plainText[i].length);
                }
                plainLength = plainLength + plainText[i].length + ",";
            }
        }

        NSMessage req = NetSignAgentUtil.createMessage("MakePCACTYSHEnvelopeProcessor");
        req.setPlainText(allPlain);
        req.setBankName(plainLength);
        req.setEncCertDN(dn);
        req.setSymmetricalAlg(encAlg);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("makePCACEnvelope{connect to server failed}");
            throw new NetSignAgentException( -1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("makePCACEnvelope{returnCode:" + returnCode + "}");
        if (!isSuccess(returnCode)) {
            throw new NetSignAgentException( returnCode, errMsg);
        }
        //截取返回域中具体的值域，交易成功后返回的都是密文
        byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        // Each reply part is returned Base64-encoded, in order.
        String[] ret = new String[cryptoText.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = Base64.encode(cryptoText[i]);
        }
        return ret;
    }

    /**
     * 解密PCAC数字信封
     *
     * @param cryptoText
     * @param dn
     * @param encAlg
     * @return
     * @throws NetSignAgentException
     */
    public byte[][] decryptPCACEnvelope(String[] cryptoText, String dn, String encAlg) throws NetSignAgentException {
        String cryptoLength = "";
        byte[] allCrypto = null;
        // Element 0 is the Base64 envelope and the rest are Base64 ciphertext segments, so fewer
        // than two elements is refused with -1022. A single segment is sent with its bare decoded
        // length.
        if (cryptoText.length < 2) {
            throw new NetSignAgentException(-1022, "param invalid");
        } else if (cryptoText.length == 2) {
            allCrypto = Base64.decode(cryptoText[1]);
            cryptoLength = allCrypto.length + "";
        } else {
            // When there are several segments, each is decoded and appended, and its decoded
            // length is followed by a comma.
            for (int i = 1; i < cryptoText.length; i++) {
                byte[] cryptbs = Base64.decode(cryptoText[i]);
                if (allCrypto == null) {
                    allCrypto = new byte[cryptbs.length];
                    System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
                } else {
                    byte[] tmp = allCrypto;
                    allCrypto = new byte[tmp.length + cryptbs.length];
                    System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
                    System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
                }
                cryptoLength = cryptoLength + cryptbs.length + ",";
            }
        }
        NSMessage req = NetSignAgentUtil.createMessage("DecryptPCACTYSHEnvelopeProcessor");
        req.setEncCertDN(dn);
        // The envelope goes in the crypto-text field and the joined ciphertext in the hash-value
        // field, and the algorithm name is sent as well.
        req.setCryptoText(Base64.decode(cryptoText[0]));
        req.setHashValue(allCrypto);
        req.setSymmetricalAlg(encAlg);
        req.setBankName(cryptoLength);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("decryptPCACEnvelope{connect to server failed}");
            throw new NetSignAgentException( -1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("decryptPCACEnvelope{returnCode:" + returnCode + "}");
        if (!isSuccess(returnCode)) {
            throw new NetSignAgentException( returnCode, errMsg);
        }
        //截取返回域中具体的值域，交易成功后返回的都是明文
        byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
        return plainText;
    }

}
