/*
 * Sends single-party transaction data to a server for decryption with signature verification, or
 * for encryption, and returns the server's result. Both public methods first check their
 * arguments. They then Base64-decode the key ciphertext parts and join them with concatByteArray,
 * and fold the algorithm pair into one "cipher,hash" string with formalAlg. After joining any IV
 * parts, they fill a request message, send it through the inherited sendMsg, and treat any result
 * code other than 1 as failure. Missing algorithm entries fall back to SM4/ECB/PKCS7Padding for
 * the cipher and SM3 for the hash.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.crypto.util.Base64;

/**
 * <p>
 * Description: 对单方交易数据进行处理，（加解密/验签）
 * </p>
 */
public class BOTSAgentImpl extends AgentBasic {
    /**
     * 默认签名算法
     */
    private static final String BOTS_HASH_ALG       = "SM3";
    /**
     * 默认密文算法
     */
    private static final String BOTS_ENC_ALG        = "SM4/ECB/PKCS7Padding";

    public BOTSAgentImpl(CommunitorManager cm) {
        super(cm);
    }

    /**
     * 解密与验签
     * 
     * @param certId String 证书ID
     * @param keyCrypto String[] 密钥密文
     * @param crypto String[] 签名密文
     * @param alg String[] 密钥/签名算法，0为密钥算法，1为签名算法
     * @param iv byte[][] 解密iv
     * 
     * @return byte[] 解密验签的明文
     * @throws NetSignAgentException 请求被拒绝、服务器连接失败、非法参数等错误时抛出
     */
    public byte[] BOTSDecryptVerify(String certId, String keyCrypto[], String crypto[], String alg[], byte[][] iv) throws NetSignAgentException {
        // 检查参数
        if (isEmpty(certId) || isEmpty(keyCrypto) || isEmpty(crypto)) {
            throw new NetSignAgentException(-1026, "must offer certId/keyCrypto/crypto");
        }
        // The key ciphertext parts arrive Base64-encoded. They are decoded and packed into one
        // transfer value so that several parts fit in the single encKey field.
        byte[] keyCryptoParam = concatByteArray(keyCrypto);
        byte[] cryptoParam = concatByteArray(crypto);
        String algParam = formalAlg(alg);
        // The IV stays null when none is given, which leaves the request's keyHash field unset.
        // These processors receive the IV in keyHash.
        byte[] ivByte = null;
        if (!isEmpty(iv)) {
            ivByte = NetSignAgentUtil.catText4TransValue(iv);
        }

        // 发送请求消息
        NSMessage req = NetSignAgentUtil.createMessage("BOTSDecryptVerifyProcessor");
        req.setEncCertDN(certId);
        req.setEncKey(keyCryptoParam);
        req.setCryptoText(cryptoParam);
        req.setSymmetricalAlg(algParam);
        req.setKeyHash(ivByte);
        NSMessage res = super.sendMsg(req);
        // A null response means nothing came back from the server. That case is reported as -1004
        // rather than as a server result code.
        if (res == null) {
            super.logString("BOTSDecryptVerify{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        // 返回结果
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        super.logString(new StringBuffer().append("BOTSDecryptVerify{returnCode:").append(returnCode).append("}").toString());
        // Only result code 1 counts as success. Any other code is thrown together with the
        // server's error message.
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        return res.getPlainText();
    }

    /**
     * 加密
     * 
     * @param certId String 证书ID
     * @param keyCrypto String[] 密钥密文
     * @param plain byte[] 明文
     * @param alg String[] 密钥/签名算法，0为密钥算法，1为签名算法
     * @param iv byte[][] 加密iv
     * 
     * @return String[] 加密后的密文，分别是密文，iv
     * @throws NetSignAgentException 请求被拒绝、服务器连接失败、非法参数等错误时抛出
     */
    public String[] BOTSEncrypt(String certId, String keyCrypto[], byte plain[], String alg[], byte[][] iv) throws NetSignAgentException {
        // 检查参数
        if (isEmpty(certId) || isEmpty(keyCrypto)) {
            // Unlike decryption, plain is not checked here and is passed on as given.
            throw new NetSignAgentException(-1026, "must offer certId and keyCrypto");
        }
        byte[] keyCryptoParam = concatByteArray(keyCrypto);
        String algParam = formalAlg(alg);
        byte[] ivByte = null;
        if (!isEmpty(iv)) {
            ivByte = NetSignAgentUtil.catText4TransValue(iv);
        }

        // 发送请求消息
        NSMessage req = NetSignAgentUtil.createMessage("BOTSEncryptProcessor");
        req.setEncCertDN(certId);
        req.setEncKey(keyCryptoParam);
        req.setPlainText(plain);
        req.setSymmetricalAlg(algParam);
        req.setKeyHash(ivByte);
        NSMessage res = super.sendMsg(req);
        if (res == null) {
            super.logString("BOTSEncrypt{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        // 返回结果
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        super.logString(new StringBuffer().append("BOTSEncrypt{returnCode:").append(returnCode).append("}").toString());
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        // Returns two Base64 strings: index 0 is the ciphertext and index 1 is the IV that the
        // server sent back in keyHash.
        return new String[] { Base64.encode(res.getCryptoText()), Base64.encode(res.getKeyHash()) };
    }

    /**
     * 规范化密钥、签名算法串
     * 
     * @param alg String[] 原密钥、签名算法串
     * 
     * @return String 规范化后的密钥、签名算法串
     */
    private static String formalAlg(String[] alg) {
        // A null or empty alg gets both defaults, giving "SM4/ECB/PKCS7Padding,SM3".
        if (isEmpty(alg)) {
            alg = new String[2];
            alg[0] = BOTS_ENC_ALG;
            alg[1] = BOTS_HASH_ALG;
        }
        int len = alg.length;
        // With two or more entries, blank entries are replaced inside the caller's own array, and
        // any entries past index 1 are ignored.
        if (len > 1) {
            if (isEmpty(alg[0])) {
                alg[0] = BOTS_ENC_ALG;
            }
            if (isEmpty(alg[1])) {
                alg[1] = BOTS_HASH_ALG;
            }
        } 
        // A single entry keeps its cipher and gains the default hash. For example,
        // {"SM4/CBC/PKCS7Padding"} becomes "SM4/CBC/PKCS7Padding,SM3".
        if (len < 2) {
            alg = new String[] { alg[0], BOTS_HASH_ALG };
        }

        return new StringBuffer().append(alg[0]).append(",").append(alg[1]).toString();
    }

    /**
     * 将Base64编码的各段数据解码后拼接为一个byte[]
     * 
     * @param data String[] Base64编码的各段数据
     * 
     * @return byte[] byte[]形式的数据
     */
    private static byte[] concatByteArray(String[] data) {
        // Each element is Base64-decoded in order, and the decoded parts are joined by
        // catText4TransValue. A null data array fails on data.length, so callers check it first.
        int len = data.length;
        byte[][] dataBin = new byte[len][];
        for (int i = 0; i < len; i++) {
            dataBin[i] = Base64.decode(data[i]);
        }
        return NetSignAgentUtil.catText4TransValue(dataBin);
    }
}
