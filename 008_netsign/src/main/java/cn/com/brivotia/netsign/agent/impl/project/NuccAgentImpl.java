/*
 * Wraps data in digital envelopes and opens them by sending requests to a signing server through
 * the inherited sendMsg, then unpacking the fields of the reply. The byte-array methods join
 * several plaintext or ciphertext segments into one buffer plus a comma-separated length list, so
 * the segments can be told apart again, and split the reply into one element per part with
 * splitTextFromTransValue. The stream methods only ask the server for the envelope or its key and
 * then run the symmetric cipher locally in ECB mode, so the data itself never goes into a request
 * message. Every server call treats a null reply as -1004 and any result other than 1 as an error
 * carrying the server's code and message.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.wanglian.WangLianUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.oscca.encryption.SM4ECB;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 提供网联数字信封功能
 */
public class NuccAgentImpl extends AgentBasic {
    public NuccAgentImpl(CommunitorManager cm) {
        super(cm);
    }

    /**
     * 网联数字信封
     *
     * @param plainText
     * @param dn
     * @param encAlg
     * @return
     * @throws NetSignAgentException
     */
    public String[] makeWangLianEnvelope(byte[][] plainText, String dn, String encAlg) throws NetSignAgentException {
        if (isEmpty(plainText)) {
            throw new NetSignAgentException(-1026, "param invalid");
        }
        NSMessage req = NetSignAgentUtil.createMessage("MakeWangLianEnvelopedProcessor");

        String plainLength = "";
        byte[] allPlain = null;
        // Null segments become empty arrays inside the caller's own array, so they count as length
        // 0 in the length list and the joining below never reads a null entry.
        for (int i = 0; i < plainText.length; i++) {
            if (plainText[i] == null) {
                plainText[i] = new byte[0];
            }
        }

        // A single segment is sent as it is, with its bare length. Several segments are
        // concatenated and each length is followed by a comma, so segments of 3 and 5 bytes give
        // an 8-byte buffer and the list "3,5,".
        if (plainText.length == 1) {
            allPlain = plainText[0];
            plainLength = plainText[0].length + "";
        } else {
            for (int i = 0; i < plainText.length; i++) {
                // The first pass copies segment 0. Each later pass allocates a buffer sized to the
                // running total, copies the old bytes, and then copies the new segment after them.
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
        req.setPlainText(allPlain);
        // The length list travels in the bank-name field, and the joined bytes travel in the
        // plaintext field.
        req.setBankName(plainLength);
        req.setEncCertDN(dn);
        req.setSymmetricalAlg(encAlg);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("makeWangLianEnvelope{connect to server failed}");
            throw new NetSignAgentException( -1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("makeWangLianEnvelope{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException( returnCode, errMsg);
        }
        //截取返回域中具体的值域，交易成功后返回的都是密文
        byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        // Each part of the reply is returned Base64-encoded, in the order splitTextFromTransValue
        // yields them.
        String[] ret = new String[cryptoText.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = Base64.encode(cryptoText[i]);
        }
        return ret;
    }

    /**
     * Uses the same null handling, joining and length list as the overload above, but targets the
     * general envelope processor and carries the caller's iv in the hash-value field. This request
     * is built after the joining rather than before it.
     */
    public String[] makeWangLianEnvelope(byte[][] plainText, String encAlg, byte[] iv, String dn) throws NetSignAgentException {
        if (isEmpty(plainText)) {
            throw new NetSignAgentException(-1026, "param invalid");
        }
        String plainLength = "";
        byte[] allPlain = null;
        for (int i = 0; i < plainText.length; i++) {
            if (plainText[i] == null) {
                plainText[i] = new byte[0];
            }
        }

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
        NSMessage req = NetSignAgentUtil.createMessage("MakeGeneralWLEnvelopeProcessor");
        req.setPlainText(allPlain);
        req.setBankName(plainLength);
        req.setEncCertDN(dn);
        req.setSymmetricalAlg(encAlg);
        req.setHashValue(iv);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("makeWangLianEnvelope{connect to server failed}");
            throw new NetSignAgentException( -1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("makeWangLianEnvelope{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException( returnCode, errMsg);
        }
        //截取返回域中具体的值域，交易成功后返回的都是密文
        byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        String[] ret = new String[cryptoText.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = Base64.encode(cryptoText[i]);
        }
        return ret;
    }

    /**
     * 使用网联数字信封加密文件，支持大文件
     *
     * @param plain
     * @param dn
     * @param encAlg
     * @param cryptoText
     * @return
     * @throws NetSignAgentException
     */
    public String makeWangLianEnvelope(InputStream plain, String dn, String encAlg, OutputStream cryptoText)
            throws NetSignAgentException {
        // Only the certificate DN and the algorithm go to the server and no plaintext is sent. The
        // reply is read as at least two parts.
        NSMessage req = NetSignAgentUtil.createMessage("MakeWangLianEnvelopedProcessor");
        req.setEncCertDN(dn);
        req.setSymmetricalAlg(encAlg);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("makeWangLianEnvelope{connect to server failed}");
            throw new NetSignAgentException( -1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("makeWangLianEnvelope{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException( returnCode, errMsg);
        }
        //截取返回域中具体的值域，交易成功后返回的都是密文
        byte[][] cipher = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        // Part 0 is the envelope, handed back to the caller as Base64. Part 1 is used below as the
        // raw symmetric key for the local stream cipher.
        String ret = Base64.encode(cipher[0]);
        try {
            // 用服务端返回的对称密钥在本地加密数据流
            if(encAlg.toUpperCase().equals("SM4")) {
                // SM4, matched case-insensitively, goes through the dedicated SM4 ECB routine. Any
                // other algorithm name goes to the generic cipher with ECB and PKCS5 padding, no
                // IV and mode flag 1, where the file-decrypt method passes 2.
                NetSignAgentUtil.symmCipherSM4(plain, cryptoText, cipher[1], null, SM4ECB.ENC_MOD);
            } else {
                NetSignAgentUtil.symmCipher(plain, cryptoText, cipher[1], null, encAlg, "/ECB/PKCS5Padding", 1);
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            returnCode = -1022;
            errMsg = res.getErrMsg();
            throw new NetSignAgentException( returnCode, errMsg);
        }
    }

    /**
     * 解密网联数字信封
     *
     * @param cryptoText
     * @param dn
     * @return
     * @throws NetSignAgentException
     */
    public byte[][] decryptWangLianEnvelope(String[] cryptoText, String dn) throws NetSignAgentException {
        // Element 0 is the Base64 envelope and elements 1 onward are Base64 ciphertext segments,
        // so fewer than two elements is refused with -1022.
        if ((cryptoText == null) || (cryptoText.length < 2)) {
            throw new NetSignAgentException(-1022, "param invalid");
        }
        NSMessage req = NetSignAgentUtil.createMessage("DecryptWangLianEnvelopeProcessor");
        String cryptoLength = "";
        byte[] allCrypto = null;

        // Null entries become empty strings in the caller's array before decoding.
        for (int i = 0; i < cryptoText.length; i++) {
            if (cryptoText[i] == null) {
                cryptoText[i] = "";
            }
        }

        // With one segment, the list holds only its decoded length. With more, the decoded
        // segments are concatenated and each length gets a trailing comma, so decoded segments of
        // 4 and 6 bytes give a 10-byte buffer and "4,6,".
        if (cryptoText.length == 2) {
            allCrypto = Base64.decode(cryptoText[1]);
            cryptoLength = allCrypto.length + "";
        } else {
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
        req.setEncCertDN(dn);
        // The decoded envelope goes in the crypto-text field, the joined ciphertext in the
        // hash-value field and the length list in the bank-name field.
        req.setCryptoText(Base64.decode(cryptoText[0]));
        req.setHashValue(allCrypto);
        req.setBankName(cryptoLength);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("decryptWangLianEnvelope{connect to server failed}");
            throw new NetSignAgentException( -1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("decryptWangLianEnvelope{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException( returnCode, errMsg);
        }
        //截取返回域中具体的值域，交易成功后返回的都是明文
        byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
        return plainText;
    }

    /**
     * Takes the same input layout as the overload above and sends it to the general processor,
     * together with the algorithm name and the iv, which rides in the key-hash field.
     */
    public byte[][] decryptWangLianEnvelope(String[] cryptoText, String algorithm, byte[] iv, String dn)
            throws NetSignAgentException {
        if ((cryptoText == null) || (cryptoText.length < 2)) {
            throw new NetSignAgentException(-1022, "param invalid");
        }
        NSMessage req = NetSignAgentUtil.createMessage("DecryptGeneralWLEnvelopeProcessor");
        String cryptoLength = "";
        byte[] allCrypto = null;

        for (int i = 0; i < cryptoText.length; i++) {
            if (cryptoText[i] == null) {
                cryptoText[i] = "";
            }
        }

        if (cryptoText.length == 2) {
            allCrypto = Base64.decode(cryptoText[1]);
            cryptoLength = allCrypto.length + "";
        } else {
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
        req.setEncCertDN(dn);
        req.setCryptoText(Base64.decode(cryptoText[0]));
        req.setHashValue(allCrypto);
        req.setSymmetricalAlg(algorithm);
        req.setKeyHash(iv);
        req.setBankName(cryptoLength);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("decryptWangLianEnvelope{connect to server failed}");
            throw new NetSignAgentException( -1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("decryptWangLianEnvelope{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException( returnCode, errMsg);
        }
        //截取返回域中具体的值域，交易成功后返回的都是明文
        byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
        return plainText;
    }

    /**
     * 解密网联数字信封文件，支持大文件
     *
     * @param envelope
     * @param cryptoText
     * @param dn
     * @param plainText
     * @throws NetSignAgentException
     */
    public void decryptWangLianEnvelope(String envelope, InputStream cryptoText, String dn, OutputStream plainText)
            throws NetSignAgentException {
        // Any exception in this check, including the -1026 thrown inside it, is caught and
        // rethrown as -1022. An available() of 0 also counts as invalid, so a stream with nothing
        // ready to read is refused.
        try {
            // 入参检查
            if (isEmpty(envelope) || (cryptoText == null) || (cryptoText.available() == 0) || (plainText == null)) {
                throw new NetSignAgentException(-1026, "param invalid");
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new NetSignAgentException( -1022, "param invalid");
        }

        // 解密信封获取对称密钥
        NSMessage req = NetSignAgentUtil.createMessage("DecryptWangLianEnvelopeProcessor");
        req.setEncCertDN(dn);
        // Only the envelope is sent, and the data stream stays local.
        req.setCryptoText(Base64.decode(envelope));
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("decryptWangLianEnvelope{connect to server failed}");
            throw new NetSignAgentException( -1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("decryptWangLianEnvelope{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException( returnCode, errMsg);
        }
        //截取返回域中具体的值域，交易成功后返回的都是明文
        byte[][] plain = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());

        try {
            // 从信封明文中取出对称算法和密钥，在本地解密数据流
            String encAlg = WangLianUtil.getSymmAlg(plain[0]);
            // Part 0 of the reply is the opened envelope. The algorithm name is read from it
            // first, and then the key for that algorithm.
            byte[] key = WangLianUtil.getKeyInPlainEnv(plain[0], encAlg);
            if (encAlg.toUpperCase().equals("SM4")) {
                NetSignAgentUtil.symmCipherSM4(cryptoText, plainText, key,
                    null, SM4ECB.DEC_MOD);
            } else {
                NetSignAgentUtil.symmCipher(cryptoText, plainText, key, null, encAlg, "/ECB/PKCS5Padding", 2);
            }

        } catch (Exception e) {
            // Any failure in reading the key or deciphering the stream becomes -1027 "decrypt
            // failed".
            e.printStackTrace(System.out);
            returnCode = -1027;
            throw new NetSignAgentException(returnCode, "decrypt failed");
        }
    }
}
