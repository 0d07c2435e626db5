/*
 * Encrypts, decrypts and re-wraps PINs for the signing agent. encPin and decPin build or read a
 * plain PinBlock locally and hand the symmetric cipher work to the injected EncryptionAgentImpl.
 * pinReWrap and pinEncPinBlock put their arguments into general-purpose NSMessage fields for the
 * "PinRewrapProcessor" request, and return the response ciphertext only when the result code is 1.
 * pinEncPinBlock2 forwards 8- and 16-byte blocks to pinEncPinBlock. For any other size it decrypts
 * the PIN locally, builds the block with a lazily created processor and encrypts it.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.EncryptionAgentImpl;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.agent.util.Assert;
import cn.com.brivotia.netsign.agent.util.DataUtil;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.processors.PinBlockProcessor;
import cn.com.brivotia.netsign.base.processors.ZXTimeStampPinBlockProcessor;
import cn.com.brivotia.netsign.util.DataUtils;

/**
 * pin相关的代理
 */
public class PinAgentImpl extends AgentBasic {

    /**
     * Set once by the constructor and used by encPin, decPin and pinEncPinBlock2 for their
     * symmetric and asymmetric cipher calls.
     */
    private EncryptionAgentImpl encryptionAgent;
    /**
     * Null until pinEncPinBlock2 first needs to build a block locally; it is then filled by
     * initAgentPinBlockProcessor.
     */
    private PinBlockProcessor agentPinBlockProcessor;

    public PinAgentImpl(CommunicatorManager cm, EncryptionAgentImpl encryptionAgent) {
        super(cm);
        this.encryptionAgent = encryptionAgent;
    }

    /**
     * Creates a ZXTimeStampPinBlockProcessor on the first call and hands back that same cached
     * instance on every later call.
     */
    private PinBlockProcessor initAgentPinBlockProcessor() {
        if (agentPinBlockProcessor == null) {
            agentPinBlockProcessor = new ZXTimeStampPinBlockProcessor();
        }
        return agentPinBlockProcessor;
    }

    //----------------------------------------------------------------------
    // 实现PIN相关操作
    //----------------------------------------------------------------------
    //对PIN加密
    public byte[] encPin(byte[] pin, String cardNum, String keyLabel, String modAndPadding) throws NetSignAgentException {
        //构造pinBlock
        byte[] pinBlock = DataUtil.makePinBlockPlain(cardNum, new String(pin));
        // An empty or failed PinBlock is rejected with code -1014 before any encryption request is
        // made.
        if (Assert.isEmpty(pinBlock)) {
            throw new NetSignAgentException(-1014, "param invalid:make pinBlock failed,check parameter");
        }

        return encryptionAgent.symmEncrypt(pinBlock, keyLabel, modAndPadding);
    }

    //对PIN解密
    public byte[] decPin(byte[] cryptoText, String keyLabel, String modAndPadding, String cardNum) throws NetSignAgentException {
        // Reverses encPin: the same key label and mode decrypt the block, then extractPin gets the
        // card number together with the plain block.
        byte[] pinBlock = encryptionAgent.symmDecrypt(cryptoText, keyLabel, modAndPadding);
        String pin = DataUtil.extractPin(pinBlock, cardNum);
        // getBytes uses the platform default charset, just as new String(pin) does in encPin, so
        // the round trip matches on the same platform.
        return pin.getBytes();
    }

    //----------------------------------------------------------------------
    // 实现PIN相关操作
    //----------------------------------------------------------------------

    /**
     * PIN重加密:本接口完成PinBlock由某个用户的公钥加密的环境转加密为由另一个用户的公钥加密
     *
     * @param certId       :加密证书dn  用于加密pin密文的证书(由某用户通过该证书的公钥加密)
     * @param crypto       :用certId证书的公钥加密的PinBlock密文(不含16字节a0服务器证书签名)
     * @param encPinConfig : 加密PIN相关参数
     *                     [0]密文密码安全标识            1字节: 0未加密,1加密
     *                     [1]密码密钥算法            1字节: 01表示3DES 02表示SM4
     *                     [2]密码密钥密文     可选   N字节:其中N≤4096
     * @param pinBlockConfig:  PinBlock相关参数
     *                     [0]（必填）账号或密文,0:用户freeinfo中的account对应的值; 1 用户提供密文
     *                     [1]: 0表示填充方  2字节  00：需要添加“FF”和时间
     *                     [2]: 0表示长度   1字节   000000000008：64bit的PinBlock
     *                     :   1：128bit的PinBlock
     * @return 由签名证书签名的用encPinInfo加密的PinBlock
     */
    public byte[] pinReWrap(String certId, byte[] crypto, String[] encPinConfig, String[] pinBlockConfig) throws NetSignAgentException {

        // Any true entry rejects the call with -1026. A null pinBlockConfig passes checkPinParam,
        // but a non-null one must have exactly three entries with a non-empty first entry.
        if (existTrue(new boolean[]{isEmpty(certId), isEmpty(crypto), isEmpty(encPinConfig), !checkPinParam(pinBlockConfig)})) {
            throw new NetSignAgentException(-1026, "param invalid");
        }

        // Each config array is flattened to one string by append. The encryption settings then
        // travel in signCertDN and the PinBlock settings in bankID.
        String encPin = append(encPinConfig);
        String pinTransfer = append(pinBlockConfig);
        NSMessage req = NetSignAgentUtil.createMessage("PinRewrapProcessor");
        req.setEncCertDN(certId);
        req.setCryptoText(crypto);
        req.setSignCertDN(encPin);
        req.setBankID(pinTransfer);

        // A null response is treated as a connection failure and raises -1004.
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("pinReWrap{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("pinReWrap{returnCode:" + returnCode + "}");
        // Only result 1 counts as success. Any other code is thrown together with the server's
        // error message.
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        byte[] cryptoText = res.getCryptoText();
        return cryptoText;
    }

    /**
     * PIN重加密:本接口完成PinBlock由某个用户的公钥加密的环境转加密为由另一个用户的公钥加密
     *
     * @param certId       :加密证书dn  用于加密pin密文的证书(由某用户通过该证书的公钥加密)
     * @param crypto       :用certId证书的公钥加密的PinBlock密文(不含16字节a0服务器证书签名)
     * @param symmKeyLabel : 加密算法标识
     *                     ZX000-ZX999或ZXDES-ZXSM4-ZOO:临时ZUK加密；
     *                     FFFFFFFF或ZMKAREA-ZMKXXXX:自建或导出地区密钥加密;ZX1000-ZX4000
     *                     直接是ZMK作为密钥密文加密的密钥（不经过KEK转换）
     * @param modAndPadding: 加密算法名称
     *                     0:ECB 1:CBC 2:ECBPKCS5Padding 3:CBCPKCS5Padding 4:ECBNoPadding 5:CBCNoPadding
     * @param iv      :        Iv向量 ：加密及转加密参数
     * @param cardNum :        pinBlock的pan字段(非空)
     * @param size    :         pinBlock 最小长度（8字节或16字节）
     * @return 由签名证书签名的用encPinInfo加密的PinBlock
     */
    public byte[] pinEncPinBlock(String certId, byte[] crypto, String symmKeyLabel, String modAndPadding, String iv, String cardNum, String size) throws NetSignAgentException {

        // iv and size are not checked, so either may be null or empty when sent.
        if (existTrue(new boolean[]{isEmpty(certId), isEmpty(crypto), isEmpty(symmKeyLabel), isEmpty(cardNum), isEmpty(modAndPadding)})) {
            throw new NetSignAgentException(-1026, "param invalid");
        }

        NSMessage req = NetSignAgentUtil.createMessage("PinRewrapProcessor");
        req.setEncCertDN(certId);
        req.setCryptoText(crypto);
        req.setBcAddCheckSUM(true); //是否需要 填充方式填充“FF” “随机数” “时间” （true：需要；false：不需要）；
        req.setSymmetricalAlg(symmKeyLabel);
        // The mode/padding value travels in digestAlg, the IV in signCertType and the size string
        // in signCertDN.
        req.setDigestAlg(modAndPadding);
        req.setSignCertType(iv);
        req.setBankID(cardNum); //pinBlock的pan字段(非空)
        req.setSignCertDN(size);

        NSMessage res = sendMsg(req);
        if (res == null) {
            // The logs use the pinReWrap tag, so entries from this method and from pinReWrap look
            // the same.
            logString("pinReWrap{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("pinReWrap{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        byte[] cryptoText = res.getCryptoText();
        return cryptoText;
    }

    /**
     * PIN重加密:替代{@link #pinEncPinBlock(String, byte[], String, String, String, String, String)}
     *
     * @param certId       :加密证书dn  用于加密pin密文的证书(由某用户通过该证书的公钥加密)
     * @param crypto       :用certId证书的公钥加密的PinBlock密文(不含16字节a0服务器证书签名)
     * @param symmKeyLabel : 加密算法标识
     *                     ZX000-ZX999或ZXDES-ZXSM4-ZOO:临时ZUK加密；
     *                     FFFFFFFF或ZMKAREA-ZMKXXXX:自建或导出地区密钥加密;ZX1000-ZX4000
     *                     直接是ZMK作为密钥密文加密的密钥（不经过KEK转换）
     * @param modAndPadding: 加密算法名称
     *                     0:ECB 1:CBC 2:ECBPKCS5Padding 3:CBCPKCS5Padding 4:ECBNoPadding 5:CBCNoPadding
     * @param iv      :      Iv向量 ：加密及转加密参数
     * @param cardNum :    pinBlock的pan字段(非空)
     * @param size    :          pinBlock 最小长度（8字节或16字节）
     * @return 由签名证书签名的用encPinInfo加密的PinBlock
     */
    public byte[] pinEncPinBlock2(String certId, byte[] crypto, String symmKeyLabel, String modAndPadding, String iv, String cardNum, int size) throws NetSignAgentException {

        if (existTrue(new boolean[]{isEmpty(certId), isEmpty(crypto), isEmpty(symmKeyLabel), isEmpty(cardNum), isEmpty(modAndPadding)})) {
            throw new NetSignAgentException(-1026, "param invalid");
        }

        // A size of zero or less falls back to 8 bytes. For example, size 0 gives blockSize 8 and
        // so takes the server path.
        int blockSize = size <= 0 ? 8 : size;

        // 8或16字节的pinBlock交由服务端处理，其余长度在本地构造后加密
        if (blockSize == 8 || blockSize == 16) {
            // The original size is forwarded, not blockSize, so size 0 sends "0" to the server
            // even though 8 chose this path.
            return pinEncPinBlock(certId, crypto, symmKeyLabel, modAndPadding, iv, cardNum, String.valueOf(size));
        } else if (cardNum.length() > size * 2) {
            throw new NetSignAgentException(-1026, "The account length exceeds pinBlock Size");
        }

        try {
            // The PIN is recovered locally with the certId private key; the second argument is
            // passed as null.
            byte[] plainPin = encryptionAgent.asymmDecrypt(crypto, null, certId);
            PinBlockProcessor processor = initAgentPinBlockProcessor();
            // The processor lays cardNum and the plain PIN into a block of blockSize bytes.
            byte[] makePinBlock = processor.makePinBlock(cardNum, plainPin, blockSize);
            byte[] encIv = null;
            // A non-empty hex IV is decoded to bytes. Otherwise encIv stays null.
            if (DataUtils.isNotEmpty(iv)) {
                encIv = DataUtil.hex2Binary(iv);
            }
            // symmEncrypt returns an array, and its first element is taken as the ciphertext.
            return encryptionAgent.symmEncrypt(makePinBlock, symmKeyLabel, encIv, modAndPadding)[0];
        } catch (NetSignAgentException agentException) {
            throw agentException;
        } catch (Exception e) {
            throw new NetSignAgentException(-1004, "receive response failed:" + e.getMessage());
        }
    }

    /**
     * Returns true for null. Otherwise it needs exactly three entries with a non-empty first
     * entry: {"0","00","0"} passes, while {"","00","0"} and any two-entry array fail.
     */
    private static boolean checkPinParam(String[] pinBlockInfo) {
        if (pinBlockInfo == null) {
            return true;
        }
        int len = pinBlockInfo.length;
        if (len != 3) {
            return false;
        }
        if (isEmpty(pinBlockInfo[0])) {
            return false;
        }
        return true;
    }

}
