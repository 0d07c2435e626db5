/*
 * Client-side key management calls to a remote signing server: generating symmetric keys and key
 * pairs, checking key pairs, storing keys and decrypting then storing a key. Each method builds a
 * request with NetSignAgentUtil.createMessage naming a server processor, puts its arguments into
 * generic NSMessage fields, and sends it through the inherited sendMsg. A null reply becomes error
 * -1004, and a result code other than 1 becomes a NetSignAgentException with the server's code and
 * message. Only result 1 yields a value. Debug lines go through the inherited logString and appear
 * only while AgentBasic debug mode is on.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;

/**
 * Holds no state of its own; every request goes through the CommunitorManager handed to the
 * AgentBasic constructor.
 */
public class KeyAgentImpl extends AgentBasic {
    public KeyAgentImpl(CommunitorManager cm) {
        super(cm);
    }


    /**
     * 生成对称密钥
     *
     * @param sAlg 对称算法
     */
    public byte[] genSymmKey(String sAlg) throws NetSignAgentException {
        // sAlg is sent as given with no check, so a null or blank algorithm is left to the server.
        logString("genSymmKey{" + "sAlg:" + sAlg + "}");
        NSMessage req = NetSignAgentUtil.createMessage("GenSymmKeyProcessor");
        req.setSymmetricalAlg(sAlg);
        NSMessageOpt res = sendMsg(req);
        if (res == null) {
            logString("genSymmKey{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("genSymmKey{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            // The generated key comes back in the response's encKey field, not in cryptoText as in
            // the other methods.
            return res.getEncKey();
        }
    }

    /**
     * 请求服务端检查密钥对
     *
     * @param dn         密钥对应的DN
     * @param pubKey     公钥
     * @param priKey     私钥
     * @param signMethod 算法
     * @return 服务端返回的检查结果
     */
    public int checkKeyPair(String dn, byte[] pubKey, byte[] priKey, String signMethod) throws NetSignAgentException {

        NSMessage req = NetSignAgentUtil.createMessage("KeyPairCheckProcessor");
        // Generic fields are reused: the public key travels as keyHash, the private key as encKey,
        // the algorithm as digestAlg and the DN as bankID.
        req.setKeyHash(pubKey);
        req.setEncKey(priKey);
        req.setDigestAlg(signMethod);
        req.setBankID(dn);

        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("checkKeyPair{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("checkKeyPair{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            // The check result comes back as decimal text in cryptoText, e.g. text "0" gives 0.
            // Text that is not an integer throws NumberFormatException, which is not a
            // NetSignAgentException.
            return Integer.parseInt(new String(res.getCryptoText()));
        }
    }

    /**
     * 密钥下载 服务器端设置新对称密钥
     */
    public boolean setWorkingKey(String keyLabel, byte[] key, String keyType, boolean needBackup) throws NetSignAgentException {
        // isEmpty(key) resolves to AgentBasic.isEmpty(Object) because the byte[] overload is
        // private, so only a null key fails and an empty array is sent. keyType fails when null or
        // blank; keyLabel is not checked.
        if (isEmpty(key) || isEmpty(keyType)) {
            throw new NetSignAgentException(-1026, "param invalid");
        }
        NSMessage req = NetSignAgentUtil.createMessage("SetSymmKeyProcessor");
        req.setBankID(keyLabel);
        req.setSymmetricalAlg(keyType);
        req.setPlainText(key);
        // needBackup travels in the transCert flag field and the key bytes in plainText.
        req.setTransCert(needBackup);

        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("setWorkingKey{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("setWorkingKey{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            // Every failure path throws, so the method returns true or does not return at all.
            return true;
        }
    }

    /**
     * 密钥下载 服务器端重新生成新的对称密钥
     */
    public boolean generateWorkKey(String label, String keyType, boolean needBackup) throws NetSignAgentException {
        // Same request shape as setWorkingKey but without key bytes or parameter checks; the
        // server produces the key under label.
        NSMessage req = NetSignAgentUtil.createMessage("SymmKeyGenerateProcessor");
        req.setBankID(label);
        req.setSymmetricalAlg(keyType);
        req.setTransCert(needBackup);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("generateWorkKey{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("generateWorkKey{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            return true;
        }
    }


    public boolean symmDecAndSetSymmkey(byte[] cryptoText, String decKeylable, String destKeyLable, String modAndPadding, String algorithm, String iv) throws NetSignAgentException {
        if (isEmpty(decKeylable) || isEmpty(destKeyLable)) {
            logString("symmDecAndSetSymmkey failed, param decKeylable/destKeyLable is null");
            throw new NetSignAgentException(-1026, "param invalid");
        } else {
            boolean destKeyLableFormat = false;
            // The destination label must be 1 to 50 ASCII letters, digits or underscores:
            // "work_key1" passes, while "work-key" or a 51-character label fails with -1014, a
            // different code from the -1026 used for an empty label.
            String regex = "[0-9a-zA-Z_]{1,50}";
            destKeyLableFormat = destKeyLable.matches(regex);
            if (destKeyLableFormat == false) {
                throw new NetSignAgentException(-1014, "param invalid");
            }
        }

        // Null or "" becomes "/ECB/NoPadding", and "CBC/PKCS5Padding" becomes "/CBC/PKCS5Padding".
        // Blank text such as " " is not treated as empty here, because equals does not trim.
        if (modAndPadding == null || "".equals(modAndPadding)) {
            modAndPadding = "/ECB/NoPadding";
        } else if (!modAndPadding.startsWith("/")) {
            modAndPadding = "/" + modAndPadding;
        }

        byte[] ivByte = null;
        // A null or blank iv leaves ivByte null, so no IV is sent; otherwise the hex text goes
        // through Utils.hexString2ByteArray.
        if (!isEmpty(iv)) {
            ivByte = Utils.hexString2ByteArray(iv);
        }

        NSMessage req = NetSignAgentUtil.createMessage("DecryptAndSetSymmKeyProcessor");
        req.setCryptoText(cryptoText);
        // decKeylable goes in encCertDN, the destination label in bankID, the mode string in
        // digestAlg and the IV in plainText.
        req.setEncCertDN(decKeylable);
        req.setBankID(destKeyLable);
        req.setDigestAlg(modAndPadding);
        req.setSymmetricalAlg(algorithm);
        req.setPlainText(ivByte);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("symmDecAndSetSymmkey{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("symmDecAndSetSymmkey{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            return true;
        }
    }

    /**
     * Sends to the same DecryptAndSetSymmKeyProcessor as symmDecAndSetSymmkey, but also sends
     * signDN in signCertDN and checks only destKey; encDN is not checked.
     */
    public boolean decryptAndSetSymmKey(byte[] cryptoText, String encDN, String modAndPadding, String destKey, String signDN, String algorithm, String iv) throws NetSignAgentException {
        if (isEmpty(destKey)) {
            logString("symmDecAndSetSymmkey failed, param destKeyLable is null");
            throw new NetSignAgentException(-1026, "param invalid");
        } else {
            boolean destKeyLableFormat = false;
            String regex = "[0-9a-zA-Z_]{1,50}";
            destKeyLableFormat = destKey.matches(regex);
            if (destKeyLableFormat == false) {
                throw new NetSignAgentException(-1014, "param invalid");
            }
        }

        if (modAndPadding == null || "".equals(modAndPadding)) {
            modAndPadding = "/ECB/NoPadding";
        } else if (!modAndPadding.startsWith("/")) {
            modAndPadding = "/" + modAndPadding;
        }

        byte[] ivByte = null;
        if (!isEmpty(iv)) {
            ivByte = Utils.hexString2ByteArray(iv);
        }

        NSMessage req = NetSignAgentUtil.createMessage("DecryptAndSetSymmKeyProcessor");
        req.setCryptoText(cryptoText);
        req.setEncCertDN(encDN);
        req.setBankID(destKey);
        req.setDigestAlg(modAndPadding);
        req.setSignCertDN(signDN);
        req.setSymmetricalAlg(algorithm);
        req.setPlainText(ivByte);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("decryptAndSetSymmKey{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("decryptAndSetSymmKey{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            return true;
        }
    }


    /**
     * 在线生成非对称密钥，并返回非对称密钥公钥值。
     */
    public byte[] generatedKeyPair(String keyLabel, String keyType, boolean isCover) throws NetSignAgentException {
        NSMessage req = NetSignAgentUtil.createMessage("GenKeyPairProcessor");
        // Both keyLabel and keyType must be non-blank. keyType is sent in signCertType and isCover
        // in the transCert flag.
        if (isEmpty(keyLabel) || isEmpty(keyType)) {
            throw new NetSignAgentException(-1026, "Parameter error: keyLabel and keyType must not null.");
        }
        req.setBankID(keyLabel);
        req.setSignCertType(keyType);
        req.setTransCert(isCover);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("generatedKeyPair{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("generatedKeyPair{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            // Only the text before the first colon is Base64-decoded and returned: "X:Y" yields
            // the decoding of "X", and with no colon the whole text is decoded.
            String t = new String(res.getCryptoText());
            String pubKey = t.split(":")[0];
            return Base64.decode(pubKey);
        }
    }
}
