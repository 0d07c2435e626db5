/*
 * Client-side key management for a remote signing server. Each public method builds an NSMessage
 * for a named server processor and stores its arguments in message fields whose names often don't
 * match their contents: key labels in BankID or BankName, algorithms in DigestAlg or
 * SymmetricalAlg, flags in TransCert or UsedTSA. It then sends the message through the inherited
 * sendMsg and turns the reply into a return value. A null reply becomes exception -1004, and any
 * result other than 1 becomes an exception carrying the server's code and message, so a normal
 * return means the server reported 1. The batch variants go through sendBatch instead, which
 * writes each server's outcome into a map supplied by the caller.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.base.AsymmKeyResult;
import cn.com.brivotia.netsign.base.DerivedParam;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.util.AsymmKeyConvertor;
import cn.com.brivotia.netsign.util.DataUtils;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Inherits sendMsg, sendMsgRecvBatch, logString and the paramEmpty, paramInvalid, isEmpty and trim
 * helpers from AgentBasic. Apart from the static label counter, the methods here keep no state
 * between calls.
 */
public class KeyAgentImpl extends AgentBasic {

    public KeyAgentImpl(CommunicatorManager cm) {
        // The communicator manager is handed to AgentBasic, which does the transport behind
        // sendMsg and sendMsgRecvBatch.
        super(cm);
    }

    /* ------------------------------------------------------------ */
    /**
     * 使用系统设置的导出密钥导出工作密钥
     *
     * @param keytype
     *        请求端用的密钥类型标识（des/tdes/ecb/cbc/ssf33/AES192/SCB2/AES256/SM1/AES128/SM4）
     * @throws NetSignAgentException
     * @return 用导出密钥加密后的二进制数据
     */
    public byte[] exportSymmKey(String keytype) throws NetSignAgentException {
        // Only the key type is sent, in BankID, so the export key is whatever the server has
        // configured. The returned bytes come from the reply's EncKey field, so the caller gets
        // the wrapped key, never plaintext.
        logString("exportSymmKey{label:" + keytype + "}");

        NSMessage m = NetSignAgentUtil.createMessage("SymmKeyProcessor");
        m.setBankID(keytype);
        NSMessageOpt mop = sendMsg(m);
        // A null reply means no response was received. The check has to come before any reply
        // field is read.
        if (mop == null) {
            logString("exportSymmKey{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = mop.getResult();
        String errMsg = mop.getErrMsg();
        logString("exportSymmKey{returnCode:" + returnCode + "}");

        // Only code 1 is success. Any other server code is passed through unchanged as the
        // exception code, along with the server's message.
        if (returnCode != 1)
            throw new NetSignAgentException(returnCode, errMsg);

        return mop.getEncKey();
    }

    /**
     * 使用指定的密钥导出工作密钥
     *
     * @param keytype
     *        请求端用的密钥类型标识（des/tdes/ecb/cbc/ssf33/AES192/SCB2/AES256/SM1/AES128/SM4）
     * @throws NetSignAgentException
     * @return 用导出密钥加密后的二进制数据
     */
    public  byte[] exportSymmKey(String keytype, String certId,
        String kekLabel, String kekAlg, byte[] iv, String group)
            throws NetSignAgentException {
        // Uses the same processor as the one-argument overload, but the caller names the export
        // key. kekAlg goes in SymmetricalAlg, certId in EncCertDN, kekLabel in SignCertDN, group
        // in BankName and the raw iv bytes in KeyHash. None of these arguments is validated before
        // sending.
        logString("exportSymmKey{label:" + keytype + "}");

        NSMessage m = NetSignAgentUtil.createMessage("SymmKeyProcessor");
        m.setBankID(keytype);
        m.setSymmetricalAlg(kekAlg);
        m.setEncCertDN(certId);
        m.setSignCertDN(kekLabel);

        m.setBankName(group);
        m.setKeyHash(iv);
        NSMessageOpt mop = sendMsg(m);
        if (mop == null) {
            logString("exportSymmKey{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = mop.getResult();
        String errMsg = mop.getErrMsg();
        logString("exportSymmKey{returnCode:" + returnCode + "}");

        if (returnCode != 1)
            throw new NetSignAgentException(returnCode, errMsg);

        // As in the other overload, the result is the EncKey field of the reply.
        return mop.getEncKey();
    }

    /****
     * 随机产生对称密钥
     *
     * @param sAlg
     *        ssf/SCB2/AES/SM1/SM4
     * @throws NetSignAgentException
     * @return 用系统密钥加密后的二进制密钥
     */
    public byte[] genSymmKey(String sAlg) throws NetSignAgentException {
        // Asks the server to create a random key of algorithm sAlg, sent in SymmetricalAlg. The
        // key comes back encrypted in the reply's EncKey field, and that is what is returned.
        logString("genSymmKey{sAlg:" + sAlg + "}");

        NSMessage m = NetSignAgentUtil.createMessage("GenSymmKeyProcessor");
        m.setSymmetricalAlg(sAlg);

        NSMessageOpt mop = sendMsg(m);
        if (mop == null) {
            logString("genSymmKey{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = mop.getResult();
        String errMsg = mop.getErrMsg();
        logString("genSymmKey{returnCode:" + returnCode + "}");

        if (returnCode != 1)
            throw new NetSignAgentException(returnCode, errMsg);

        return mop.getEncKey();
    }

    /*****
     * 验证数字签名密钥对的有效性
     *
     * 由服务端比较指定数字签名密钥对的公钥与私钥信息的一致性系统密钥加密后的二进制密钥。
     *
     * @param dn
     *        CA签名证书标识
     * @param pubkey
     *        指定数字签名密钥对的公钥信息
     * @param prikey
     *        指定数字签名密钥对的加密私钥信息
     * @param alg
     *        dec加密私钥信息的算法标识
     * @throws NetSignAgentException
     * @return 0：密钥一致；！0：密钥不一致
     */
    public int checkKeyPair(String dn, byte[] pubkey, byte[] prikey, String alg) throws NetSignAgentException {

        // The public key goes in KeyHash, the encrypted private key in EncKey, the algorithm in
        // DigestAlg and the certificate identifier in BankID. None of them is checked locally.
        NSMessage m = NetSignAgentUtil.createMessage("KeyPairCheckProcessor");
        m.setKeyHash(pubkey);
        m.setEncKey(prikey);
        m.setDigestAlg(alg);
        m.setBankID(dn);
        NSMessage msg = sendMsg(m);
        if (msg == null) {
            logString("checkKeyPair{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = msg.getResult();
        String errMsg = msg.getErrMsg();

        logString("checkKeyPair{returnCode:" + returnCode + "}");

        // Result 1 only means the server handled the request. Whether the pair matches is a
        // separate number carried in the reply.
        if (returnCode != 1)
            throw new NetSignAgentException(returnCode, errMsg);

        // The match outcome arrives as decimal text in CryptoText and is decoded with the platform
        // charset; for example, the bytes of "0" give 0. Non-numeric text makes Integer.parseInt
        // throw NumberFormatException, which is not wrapped in NetSignAgentException.
        return Integer.parseInt(new String(msg.getCryptoText()));
    }

    /****
     * 设置加密/解密工作密钥
     *
     * @param workkeyTag
     *        工作密钥标识
     * @param key
     *        工作密钥数据
     * @param workkeyType
     *        工作密钥类型（des/tdes/ssf33/AES256/SCB2/AES192/AES128/SM1/SM4）
     * @param isBackup
     *        是否备份
     * @throws NetSignAgentException
     * @return true:成功，false:失败
     */
    public boolean setWorkingKey(String workkeyTag, byte[] key, String workkeyType, boolean isBackup)
            throws NetSignAgentException {
        // Key bytes and key type are checked locally and rejected with -1026 before any network
        // traffic. The tag is not checked and is sent as BankID.
        if (isEmpty(key) || isEmpty(workkeyType)) {
            throw new NetSignAgentException(-1026, "param invalid");
        }
        NSMessage m = NetSignAgentUtil.createMessage("SetSymmKeyProcessor");
        m.setBankID(workkeyTag);
        m.setSymmetricalAlg(workkeyType);
        // The key material travels in PlainText and the backup flag in TransCert.
        m.setPlainText(key);
        m.setTransCert(isBackup);
        NSMessage msg = sendMsg(m);
        if (msg == null) {
            logString("setWorkingKey{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = msg.getResult();
        String errMsg = msg.getErrMsg();

        logString("setWorkingKey{returnCode:" + returnCode + "}");

        if (returnCode != 1)
            throw new NetSignAgentException(returnCode, errMsg);

        // The method returns true or throws; false is never returned.
        return true;
    }

    /****
     * 产生加密/解密工作密钥
     *
     * @param workkeyTag
     *        工作密钥标识
     * @param workkeyType
     *        工作密钥类型（des/tdes/ssf33/AES256/SCB2/AES192/AES128/AES192/SM4）
     * @param isBackup
     *        是否备份
     * @throws NetSignAgentException
     * @return true:成功，false:失败
     */
    public boolean generateWorkKey(String workkeyTag, String workkeyType, boolean isBackup)
            throws NetSignAgentException {

        // Unlike setWorkingKey, nothing is validated locally. The server generates the key under
        // workkeyTag, with the type in SymmetricalAlg and the backup flag in TransCert.
        NSMessage m = NetSignAgentUtil.createMessage("SymmKeyGenerateProcessor");
        m.setBankID(workkeyTag);
        m.setSymmetricalAlg(workkeyType);
        m.setTransCert(isBackup);
        NSMessage msg = sendMsg(m);
        if (msg == null) {
            logString("generateWorkKey{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = msg.getResult();
        String errMsg = msg.getErrMsg();

        logString("generateWorkKey{returnCode:" + returnCode + "}");

        if (returnCode != 1)
            throw new NetSignAgentException(returnCode, errMsg);

        // Same contract as setWorkingKey: true or an exception.
        return true;
    }

    /*****
     * 对称解密并创建对称密钥
     *
     * @param cypherText
     *        用系统密钥加密后的二进制密钥
     * @param keylable
     *        系统密钥标识
     * @param keystr
     *        待创建的工作密钥名
     * @param cryp_alg
     *        算法标识
     * @param symmKeyType
     *        工作密钥类型（des/tdes/ssf33/AES256/SCB2/AES192/AES128/SM4）
     * @param iv
     *        密钥向量
     * @throws NetSignAgentException
     * @return true成功，false失败
     */
    public boolean symmDecAndSetSymmkey(byte[] cypherText, String keylable, String keystr, String cryp_alg,
        String symmKeyType, String iv) throws NetSignAgentException {
        // Both the decrypting key label and the destination name are required (-1026). The cipher
        // text, algorithm and iv are not checked here.
        if (isEmpty(keylable) || isEmpty(keystr)) {
            logString("symmDecAndSetSymmkey failed, param decKeylable/destKeyLable is null");
            throw new NetSignAgentException(-1026, "param invalid");
        }
        boolean result = false;
        String regex = "[0-9a-zA-Z_]{1,50}";

        // The destination name must be 1 to 50 ASCII letters, digits or underscores. For example,
        // "work_key_01" passes, while "work-key" or a 51-character name fails with -1014.
        boolean destKeyLableFormat = keystr.matches(regex);
        if (!destKeyLableFormat) {
            throw new NetSignAgentException(-1014, "param invalid");
        }

        // Normalises the mode/padding suffix so that it starts with "/". Null or empty becomes
        // "/ECB/NoPadding", "CBC/PKCS5Padding" becomes "/CBC/PKCS5Padding", and "/CBC/NoPadding"
        // is kept as is. The suffix is sent apart from the algorithm named in symmKeyType.
        if (cryp_alg == null || "".equals(cryp_alg)) {
            cryp_alg = "/ECB/NoPadding";
        } else {
            if (!cryp_alg.startsWith("/")) {
                cryp_alg = "/" + cryp_alg;
            }
        }

        byte[] ivByte = null;
        // The iv is given as hex text and converted to bytes; for example, "0011" gives the two
        // bytes 0x00 and 0x11. An empty or null iv leaves ivByte null.
        if (!isEmpty(iv))
            ivByte = Utils.hexString2ByteArray(iv);

        NSMessage m = NetSignAgentUtil.createMessage("DecryptAndSetSymmKeyProcessor");
        m.setCryptoText(cypherText);
        m.setEncCertDN(keylable);
        m.setBankID(keystr);
        m.setDigestAlg(cryp_alg);
        m.setSymmetricalAlg(symmKeyType);
        // The iv bytes ride in PlainText, the cipher text in CryptoText, the decrypting key label
        // in EncCertDN, the new key name in BankID and the mode suffix in DigestAlg.
        m.setPlainText(ivByte);
        NSMessage msg = sendMsg(m);
        if (msg == null) {
            logString("symmDecAndSetSymmkey{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = msg.getResult();
        String errMsg = msg.getErrMsg();

        logString("symmDecAndSetSymmkey{returnCode:" + returnCode + "}");

        if (returnCode != 1)
            throw new NetSignAgentException(returnCode, errMsg);

        return true;
    }

    /*****
     * 对称解密并创建对称密钥
     *
     * @param cargo
     *        待解密数据密文
     * @param cryptoText2
     *        解密密钥标签
     * @param cryp_alg
     *        加密算法标识
     * @param dnc
     *        待创建的工作密钥名
     * @param dns
     *        证书DN
     * @param symmKeyType
     *        算法标识
     * @param iv
     *        密钥向量
     * @throws NetSignAgentException
     * @return true成功，false失败
     */
    public boolean decryptAndSetSymmKey(byte[] cargo, String cryptoText2, String cryp_alg, String dnc, String dns,
        String symmKeyType, String iv) throws NetSignAgentException {
        // Builds the same request as symmDecAndSetSymmkey, but only the new key name dnc is
        // required. The decrypting key label cryptoText2 may be empty, and a certificate DN is
        // also sent.
        if (isEmpty(dnc)) {
            logString("symmDecAndSetSymmkey failed, param destKeyLable is null");
            throw new NetSignAgentException(-1026, "param invalid");
        }
        boolean result = false;
        String regex = "[0-9a-zA-Z_]{1,50}";

        // The name format and suffix normalisation follow symmDecAndSetSymmkey: 1 to 50 characters
        // from [0-9a-zA-Z_], otherwise -1014.
        boolean destKeyLableFormat = dnc.matches(regex);
        if (!destKeyLableFormat) {
            throw new NetSignAgentException(-1014, "param invalid");
        }

        if (cryp_alg == null || "".equals(cryp_alg)) {
            cryp_alg = "/ECB/NoPadding";
        } else {
            if (!cryp_alg.startsWith("/")) {
                cryp_alg = "/" + cryp_alg;
            }
        }

        byte[] ivByte = null;
        if (!isEmpty(iv))
            ivByte = Utils.hexString2ByteArray(iv);

        NSMessage m = NetSignAgentUtil.createMessage("DecryptAndSetSymmKeyProcessor");
        m.setCryptoText(cargo);
        m.setEncCertDN(cryptoText2);
        m.setBankID(dnc);
        m.setDigestAlg(cryp_alg);
        // dns in SignCertDN is the only field this variant adds to the shared
        // DecryptAndSetSymmKeyProcessor request.
        m.setSignCertDN(dns);
        m.setSymmetricalAlg(symmKeyType);
        m.setPlainText(ivByte);

        NSMessage msg = sendMsg(m);
        if (msg == null) {
            logString("decryptAndSetSymmKey{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = msg.getResult();
        String errMsg = msg.getErrMsg();

        logString("decryptAndSetSymmKey{returnCode:" + returnCode + "}");

        if (returnCode != 1)
            throw new NetSignAgentException(returnCode, errMsg);

        return true;
    }

    /**
     * 产生密钥对
     * 使用指定的算法产生密钥对,所有的密钥存在设备的密钥库内,并未做过任何加密处理
     *
     * @param label
     *        本次密钥对产生的密钥标识
     * @param keyType
     *        提交产生的密钥类型：包含密钥算法、用途
     *        格式为: 现在支持的算法类型:SM2(3072)/SM2(2048)/SM2(1024)/SM2(512)/SM4(AES128/AES192/AES256)
     *        生成SM密钥对时，无论签名还是加解密，密钥参数均给 SM2 即可
     *        RSA(3072)/RSA(2048)/RSA(1024)/RSA(512)/ECC256(/例如：ECC256/RSA(2048)
     *        不区分大小写
     *        例如 签名密钥: SM2
     *        加密密钥: ECC256
     * @param isBackup
     *        是否覆盖
     * @return
     *         返回产生的密钥公钥信息，与证书公钥格式一致，格式为：证书"签名公钥:加密公钥"（例：-----BEGIN CERTIFICATE-----XXXXXX-----END
     *         CERTIFICATE-----:-----BEGIN CERTIFICATE-----XXXXXX-----END CERTIFICATE-----）
     * @throws NetSignAgentException
     */
    public byte[] generatedKeyPair(String label, String keyType, boolean isBackup) throws NetSignAgentException {

        // Label and key type are both required. The key type string, such as "SM2" or "RSA2048",
        // is sent in SignCertType and the overwrite flag in TransCert.
        paramEmpty(label, "keyLabel");

        paramEmpty(keyType, "keyType");
        NSMessage m = NetSignAgentUtil.createMessage("GenKeyPairProcessor");
        m.setBankID(label);
        m.setSignCertType(keyType);
        m.setTransCert(isBackup);

        NSMessage msg = sendMsg(m);
        if (msg == null) {
            logString("generatedKeyPair{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = msg.getResult();
        String errMsg = msg.getErrMsg();
        logString("generatedKeyPair{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        // Returns the raw CryptoText bytes of the reply without decoding them.
        return msg.getCryptoText();
    }

    /**
     * 连续产生密钥
     *
     * @param alg
     *        算法可以是:RSA,SM2,ECC256
     * @param size
     *        算法对应的长度,SM2算法时,无需传递,其他参数需要
     * @return 产生的密钥标识
     * @throws NetSignAgentException
     */
    public String generatedKeyPair(String alg, int size) throws NetSignAgentException {

        // Builds the key type from alg and size, then generates the pair under a fresh label from
        // makeKeyLabel. It retries with a new label on some failures and returns the label of the
        // call that succeeded.
        paramEmpty(alg, "alg");
        // Only the exact string "SM2" skips the size, because equals is case sensitive. "RSA" with
        // 2048 becomes "RSA2048", while "sm2" with 256 becomes "sm2256".
        if (!"SM2".equals(alg)) {
            alg += size;
        }
        int i = 0;
        String label = null;
        // Each pass takes a new label, so a retry never reuses the label of a failed attempt.
        while (true) {
            try {
                // 产生密钥名称
                label = makeKeyLabel();
                generatedKeyPair(label, alg, false);
            } catch (NetSignAgentException e) {
                int code = e.getErrorCode();
                // Codes greater than -100000, such as -1004 or -1026, are rethrown at once. Only
                // codes of -100000 or less lead to another attempt.
                if (code > -100000) {
                    throw new NetSignAgentException(e.getErrorCode(), e.getMessage());
                }
                // i counts failures that can be retried. After the first and second the loop
                // continues with a new label; the third is rethrown, so at most three generate
                // calls are made.
                i++;
                // 错误码不大于-100000时重试,最多尝试3次
                if (i >= 3) {
                    throw new NetSignAgentException(e.getErrorCode(), e.getMessage());
                }
                if (i < 4) {
                    continue;
                }
            }
            // Reached only once generatedKeyPair has returned without throwing.
            break;
        }
        return label;
    }

    /**
     * Sequence counter shared by every instance in the JVM. It starts at 1, and makeKeyLabel reads
     * and increments it.
     */
    private volatile static long keyIndex = 1;

    /**
     * 产生KeyLable
     *
     * @return
     */
    private static String makeKeyLabel() {
        // Wraps the counter back to 1 at Long.MAX_VALUE, so the increment below never takes it
        // past the largest long.
        if (keyIndex >= Long.MAX_VALUE) {
            keyIndex = 1;
        }
        // 自增序号+随机数
        String next = keyIndex++ + "";

        // The label is the counter value followed by a six-digit random part; for example, counter
        // 7 with random 345678 gives "7345678".
        Random r = new Random();
        int min = 100000;
        int random = r.nextInt(1000000);
        // nextInt(1000000) yields 0 to 999999. Values below 100000 get 100000 to 900000 added, so
        // the part always has six digits; for example, 42 plus 3 * 100000 becomes 300042.
        if (random < min) {
            random += (r.nextInt(9) + 1) * min;
        }
        return next + random;
    }

    /**
     * Generates a key pair through the session-key processor. Only alg is validated; label goes in
     * BankID unchecked. The reply is turned into a string array by
     * NetSignAgentUtil.genKeyPairResult, the same helper exportKeyPair uses.
     */
    public String[] generatedSessionKeyPair(String label, String alg) throws NetSignAgentException {
        paramEmpty(alg, "keyType");
        NSMessage m = NetSignAgentUtil.createMessage("NSSGenKeyPairProcessor");
        // 密钥类型，支持RSA1024，RSA2048，SM2
        m.setSignCertType(alg);
        m.setBankID(label);

        NSMessage msg = sendMsg(m);
        if (msg == null) {
            logString("generatedSessionKeyPair{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = msg.getResult();
        String errMsg = msg.getErrMsg();
        logString("generatedSessionKeyPair{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        return NetSignAgentUtil.genKeyPairResult(msg);
    }

    /**
     * 导入密钥对到私钥管理器
     * 把密钥对的DER编码或者Base64编码后的密钥对直接导入到密钥库内
     *
     * @param label
     *        密钥标识
     * @param cert
     *        证书串样式,格式为：(1)-----BEGIN CERTIFICATE-----XXXXXX-----END CERTIFICATE-----:-----BEGIN
     *        CERTIFICATE-----XXXXXX-----END CERTIFICATE-----
     *        (2)公钥：私钥(私钥为加密私钥)
     * @param coverflag
     *        是否替换flag标识
     * @param encKeyPair2Key2HSM
     *        true是加密密钥对到密钥仓库并加密私钥到key2HSM，false仅加密密钥对到密钥仓库
     * @return
     * @throws NetSignAgentException
     */
    public int importKeyPair(String label, String[] cert, boolean coverflag, boolean encKeyPair2Key2HSM, String keyType)
            throws NetSignAgentException {
        // label and cert are required, and cert must hold at least two entries: the sign part
        // first, then the enc part. Entries past index 1 are ignored.
        paramEmpty(label, "label");
        paramEmpty(cert, "keypair");
        paramInvalid(cert.length < 2);
        String sign = trim(cert[0]);
        String enc = trim(cert[1]);

        NSMessage m = NetSignAgentUtil.createMessage("NSSImportKeyPairProcessor");
        // checkFormat removes a leading "prefix:" from each part, or empties a sign part that is
        // only a three-character prefix, before the parts are joined.
        String[] newsignEnc = checkFormat(sign, enc);
        sign = newsignEnc[0];
        enc = newsignEnc[1];
        // keyType is optional; when it is null, SignCertType is left unset.
        if (keyType != null) {
            m.setSignCertType(keyType);
        }
        m.setBankID(label);
        // The two parts are joined with ":" and sent as bytes in the platform charset, for example
        // "MIIB...:MIIC...". The import/HSM flag goes in UsedTSA and the overwrite flag in
        // TransCert.
        m.setCryptoText((sign + ":" + enc).getBytes());
        m.setTransCert(coverflag);
        // 导入标示
        // false导入到密钥仓库
        // true加密密钥到key2HSM
        m.setUsedTSA(encKeyPair2Key2HSM);
        NSMessage msg = sendMsg(m);
        if (msg == null) {
            logString("importKeyPair{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = msg.getResult();
        String errMsg = msg.getErrMsg();
        logString("importKeyPair{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        // Always 1 at this point, since any other result has already thrown.
        return returnCode;
    }

    /**
     * 导入密钥对
     * 把密钥对导入到所有服务器
     *
     * @param label
     *        密钥标识
     * @param cert
     *        证书串样式,格式为：-----BEGIN CERTIFICATE-----XXXXXX-----END
     *        CERTIFICATE-----:-----BEGIN CERTIFICATE-----XXXXXX-----END CERTIFICATE-----
     * @param coverflag,
     *        是否覆盖：true/false
     * @param isImportSecret,
     *        是否导入私钥：true/false
     * @return 1
     * @throws NetSignAgentException
     */
    public int importKeyPair2AllService(String label, String[] cert, boolean coverflag, boolean isImportSecret,
            HashMap resultsMap) throws NetSignAgentException {
        // Builds the same request as importKeyPair, without keyType, but sends it to every server
        // through sendBatch. resultsMap is checked by paramEmpty and receives the per-server
        // outcomes.
        paramEmpty(label, "label");
        paramEmpty(cert, "keypair");
        paramInvalid(cert.length < 2);
        paramEmpty(resultsMap, "resultsMap");
        String sign = trim(cert[0]);
        String enc = trim(cert[1]);
        NSMessage m = NetSignAgentUtil.createMessage("NSSImportKeyPairProcessor");
        String[] newsignEnc = checkFormat(sign, enc);
        sign = newsignEnc[0];
        enc = newsignEnc[1];
        m.setBankID(label);
        m.setCryptoText((sign + ":" + enc).getBytes());
        m.setTransCert(coverflag);
        // 导入标示
        // false导入到密钥仓库
        // true加密密钥到key2HSM
        m.setUsedTSA(isImportSecret);
        sendBatch(m, resultsMap);
        // Returns 1 whatever the individual servers replied. Callers must read resultsMap to learn
        // which imports succeeded.
        return 1;

    }

    /**
     * Normalises the sign and enc key strings into a three-slot array: index 0 and 1 hold the key
     * bodies and index 2 a prefix. The enc part's prefix overwrites the sign part's, and callers
     * read only indices 0 and 1.
     */
    private String[] checkFormat(String signKey, String encKey) {
        // 第三个元素存放密钥前缀
        String[] ret = new String[] {signKey, encKey, null};
        // A sign string of exactly three characters, such as "sm2", counts as a bare prefix. It is
        // uppercased into index 2 and the sign body becomes empty.
        if (signKey.length() == 3) {
            ret[2] = signKey.toUpperCase();
            ret[0] = "";
        } else {
            splitKey(signKey, ret, 0);
        }
        if (encKey.length() == 3) {
            // A three-character enc string only sets the prefix; index 1 keeps the original value,
            // unlike the sign case.
            ret[2] = encKey.toUpperCase();
        } else {
            splitKey(encKey, ret, 1);
        }
        return ret;
    }

    /**
     * Splits at the first colon. For example, "SM2:MIIB..." puts "SM2" in ret[2] and "MIIB..." in
     * ret[i]. Without a colon, ret[i] keeps the value checkFormat stored. A prefix found this way
     * is not uppercased.
     */
    private static void splitKey(String skey, String[] ret, int i) {
        final String sep = ":";
        skey = trim(skey);
        if (skey.indexOf(sep) > -1) {
            int ii = skey.indexOf(sep);
            ret[2] = skey.substring(0, ii);
            ret[i] = skey.substring(ii + 1);
        }
    }

    private void sendBatch(NSMessage m, HashMap resultsMap) throws NetSignAgentException {
        // Sends one message to all servers through sendMsgRecvBatch, then records a summary per
        // server keyed by the reply's address.
        NSMessageOpt[] resList = this.sendMsgRecvBatch(m);
        for (int i = 0; i < resList.length; i++) {
            NSMessageOpt resp = resList[i];
            // Null entries are skipped, so a server that gave no reply gets no map entry at all
            // rather than an error entry.
            if (resp != null) {
                int r = resp.getResult();
                // The value is the result code as text, with ":" and the error message appended
                // when the message is non-empty. For example, result 1 gives "1" and -1004 with
                // "timeout" gives "-1004:timeout".
                String res = String.valueOf(r);
                if (resp.getErrMsg() != null && !resp.getErrMsg().equals("")) {
                    res += ":" + resp.getErrMsg();
                }
                // HashMap.put replaces any earlier entry for the same address.
                resultsMap.put(resp.getAddress(), res);
            }
        }
    }

    /**
     * 删除公私钥对
     *
     * @param label
     * @throws NetSignAgentException
     */
    public int deleteKeyPair(String label) throws NetSignAgentException {
        // Deletes by label alone, sent in BankID; returns 1 or throws.
        paramEmpty(label, "label");
        NSMessage m = NetSignAgentUtil.createMessage("NSSDeleteKeyPairProcessor");
        m.setBankID(label);

        NSMessage msg = sendMsg(m);
        if (msg == null) {
            logString("deleteKeyPair{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = msg.getResult();
        String errMsg = msg.getErrMsg();
        logString("deleteKeyPair{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        return returnCode;
    }

    /**
     * 删除公私钥对
     *
     * @param label
     * @param listName
     *        名单列表
     * @param authCode
     *        授权码,如果没有授权码,填写null
     * @throws NetSignAgentException
     */
    public int deleteKeyPair(String label, String listName, String authCode) throws NetSignAgentException {
        // Adds the list name in AsymmKeyListName and the authorization code in Notice to the same
        // delete request. Neither is validated.
        paramEmpty(label, "label");
        NSMessage m = NetSignAgentUtil.createMessage("NSSDeleteKeyPairProcessor");
        m.setBankID(label);
        m.setAsymmKeyListName(listName);
        m.setNotice(authCode);
        NSMessage msg = sendMsg(m);
        if (msg == null) {
            logString("deleteKeyPair{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = msg.getResult();
        String errMsg = msg.getErrMsg();
        logString("deleteKeyPair{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        return returnCode;
    }

    /**
     * 删除公私钥对
     *
     * @param label
     * @throws NetSignAgentException
     */
    public int deleteKeyPairFromAllService(String label, HashMap resultsMap) throws NetSignAgentException {
        // Batch form of deleteKeyPair. Like importKeyPair2AllService, it returns 1 regardless of
        // per-server results, which land in resultsMap.
        paramEmpty(label, "label");
        paramEmpty(resultsMap, "resultsMap");
        NSMessage m = NetSignAgentUtil.createMessage("NSSDeleteKeyPairProcessor");
        m.setBankID(label);
        sendBatch(m, resultsMap);
        return 1;

    }

    /**
     * 导出密钥对
     *
     * @param label
     * @return
     * @throws NetSignAgentException
     */
    public String[] exportKeyPair(String label, boolean decryptKey2Sw, boolean revraw) throws NetSignAgentException {
        // Exports the pair stored under label. decryptKey2Sw goes in UsedTSA and picks between the
        // two export modes noted below.
        paramEmpty(label, "label");
        NSMessage m = NetSignAgentUtil.createMessage("NSSExportKeyPairProcessor");
        m.setBankID(label);
        // false导出加密到三个仓库的密钥对。
        // true解密Key2HSM密钥到密钥仓库，并导出
        m.setUsedTSA(decryptKey2Sw);

        NSMessage msg = sendMsg(m);
        if (msg == null) {
            logString("exportKeyPair{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = msg.getResult();
        String errMsg = msg.getErrMsg();
        logString("exportKeyPair{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        // genKeyPairResult turns the reply into a string array, whose first element this method
        // treats as a Base64 public key.
        String[] ret = NetSignAgentUtil.genKeyPairResult(msg);
        // With revraw set, an SM2 public key is converted from ASN.1 to raw form. ret[0] becomes
        // the Base64 of the raw bytes and ret[1] their length in decimal. Non-SM2 keys, or a null
        // from getRSAPublicKey, leave the array unchanged.
        if (revraw) {
            byte[] pubKey = Base64.decode(ret[0]);
            PublicKey publicKey = NetSignAgentUtil.getRSAPublicKey(pubKey);
            if (publicKey != null && (publicKey instanceof SM2PublicKey || publicKey instanceof JCESM2PublicKey)) {
                pubKey = AsymmKeyConvertor.SM2PublicKeyAsn12Raw(pubKey);
                ret[0] = Base64.encode(pubKey);
                ret[1] = pubKey.length + "";
            }
        }

        return ret;
    }

    /**
     * 以JavaBean模式返回AsymmKeyResult
     *
     * @param label
     * @return
     * @throws NetSignAgentException
     */
    public AsymmKeyResult exportKeyPairDetail(String label) throws NetSignAgentException {
        // UsedTSA is always true for this request, and the detail comes back as JSON in the
        // reply's BankID field.
        paramEmpty(label, "label");
        NSMessage m = NetSignAgentUtil.createMessage("NSSExportKeyPairDetailProcessor");
        m.setBankID(label);
        m.setUsedTSA(true);
        NSMessage msg = sendMsg(m);
        if (msg == null) {
            logString("exportKeyPairDetail{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = msg.getResult();
        String errMsg = msg.getErrMsg();
        logString("exportKeyPairDetail{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        String kp = msg.getBankID();
        // Any failure while parsing the JSON into AsymmKeyResult becomes NetSignAgentException
        // -1060, carrying the parser's message.
        try {
            AsymmKeyResult asymmKey = AsymmKeyResult.Json2Object(kp);
            return asymmKey;
        } catch (Exception e) {
            throw new NetSignAgentException(-1060, e.getMessage());
        }
    }

    /**
     * 获取密钥标识列表
     *
     * @return
     * @throws NetSignAgentException
     */
    public List getKeyLabelList() throws NetSignAgentException {
        // Takes no input. The server returns all labels as one "$"-separated string in SignCertDN.
        NSMessage m = NetSignAgentUtil.createMessage("NSSGetKeyPairListProcessor");
        NSMessage msg = sendMsg(m);
        if (msg == null) {
            logString("getKeyLabelList{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = msg.getResult();
        String errMsg = msg.getErrMsg();
        logString("getKeyLabelList{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        String kpList = msg.getSignCertDN();
        // A missing or empty list is returned as null, not as an empty list, so callers must check
        // for null.
        if (kpList == null || kpList.length() == 0) {
            return null;
        }

        List list = new ArrayList();

        // The "$" is escaped because split takes a regex. Pieces are trimmed and blank ones
        // dropped; for example, "a$ b$$c" gives [a, b, c].
        String[] pieces = kpList.split("\\$");
        for (int i = 0; i < pieces.length; i++) {

            if (!pieces[i].trim().equals("")) {
                list.add(pieces[i].trim());
            }
        }
        return list;
    }

    /**
     * 参考 getKeyLabelList()
     *
     * @param jsonIndex
     * @return
     * @throws NetSignAgentException
     */
    public List getKeyLabelList(String jsonIndex) throws NetSignAgentException {
        // jsonIndex must be non-empty but is otherwise unused; the full list from
        // getKeyLabelList() is returned.
        paramEmpty(jsonIndex, "jsonIndex");
        return getKeyLabelList();
    }

    /**
     * 导出公钥
     *
     * @param label,
     *        密钥标识
     * @param usage,
     *        密钥用途：0-加密，1-签名，2-加密和签名
     * @param encode,
     *        密钥编码格式
     * @return
     * @throws NetSignAgentException
     */
    public String exportPublicKey(String label, int usage, int encode) throws NetSignAgentException {
        // Delegates with no group and no backup flag, then formats the first list element, the
        // public key, from its getEncoded() bytes.
        List ret = exportPublicKey(label, null, usage, false);
        PublicKey pk = (PublicKey) ret.get(0);
        byte[] pkBs = pk.getEncoded();
        // RSA keys have only two formats: encode 3 gives Base64, and any other value gives
        // uppercase hex of the full encoding.
        if (pk instanceof RSAPublicKey) {
            if (encode == 3) {
                return Base64.encode(pkBs);
            }
            return Utils.toUpperCaseHex(pkBs);
        }
        // For other key types, encode chooses the format. 0 and 1 take the trailing 68 or 64 bytes
        // of the encoding, 2 gives the whole encoding in uppercase hex, and any other value,
        // including 3, gives Base64.
        switch (encode) {
            case 0: {
                // shcpe 格式
                byte[] shcpe = new byte[68];
                // Copies the last 68 bytes, so the encoding must be at least 68 bytes long or
                // arraycopy throws IndexOutOfBoundsException.
                System.arraycopy(pkBs, pkBs.length - 68, shcpe, 0, 68);
                return Utils.toUpperCaseHex(shcpe);
            }
            case 1: {
                // only xy
                byte[] xy = new byte[64];
                // The last 64 bytes in uppercase hex, which gives a 128-character string.
                System.arraycopy(pkBs, pkBs.length - 64, xy, 0, 64);
                return Utils.toUpperCaseHex(xy);
            }
            case 2:
                // asn1
                return Utils.toUpperCaseHex(pkBs);
            default:
                return Base64.encode(pkBs);
        }

    }

    /**
     * 导出公钥
     *
     * @param label,密钥标识
     * @param group,分组
     * @param type,密钥用途：/0-加密，1-签名，2-加密和签名
     * @param backupEncCert
     * @return 公钥与证书组成的列表
     */
    public List exportPublicKey(String label, String group, int type, boolean backupEncCert)
            throws NetSignAgentException {
        // Maps type to the usage code sent in DigestAlg: 0 gives "e", 1 gives "s", and any other
        // value, including 2, keeps "e,s".
        String u = "e,s";
        switch (type) {
            case 0:
                u = "e";
                break;
            case 1:
                u = "s";
                break;
        }
        logString("exportPublicKey{label:" + label + "}");
        // The label is logged before it is checked, so an empty label still writes a log line
        // before paramEmpty rejects it.
        paramEmpty(label, "label");

        NSMessage m = NetSignAgentUtil.createMessage("ExportPublicKeyProcessor");
        m.setBankID(label);
        // group goes in ResourceName and may be null, as the three-argument exportPublicKey passes
        // it. backupEncCert goes in TransCert.
        m.setResourceName(group);
        m.setDigestAlg(u);
        m.setTransCert(backupEncCert);

        NSMessageOpt mop = sendMsg(m);
        if (mop == null) {
            logString("exportPublicKey{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = mop.getResult();
        String errMsg = mop.getErrMsg();
        logString("exportPublicKey{returnCode:" + returnCode + "}");

        if (returnCode != 1)
            throw new NetSignAgentException(returnCode, errMsg);

        // The list always holds two elements in this order: the public key, then the certificate
        // from the reply. The three-argument overload relies on index 0 being the key.
        List ret = new ArrayList(2);

        ret.add(mop.getPublicKey());
        ret.add(mop.getCert());
        return ret;
    }

    /**
     * 导出密钥对
     * 导出密钥对，包含所有版本信息
     *
     * @param label
     * @return String[4] ，
     *         -0-为SM2密钥，base64字符串，
     *         -1-为SM2私钥，base64字符串，
     *         -2-为签名加密，
     *         -3-为密钥标识状态,0-待生效，1-有效，2-已注销
     * @throws NetSignAgentException
     */
    public String[] nssExportKeyPair(String label) throws NetSignAgentException {
        // Uses the same processor as exportKeyPair, with UsedTSA fixed to true and no raw
        // conversion; the array is returned as genKeyPairResult builds it. Its log lines use the
        // exportPublicKey tag.
        paramEmpty(label, "label");
        NSMessage m = NetSignAgentUtil.createMessage("NSSExportKeyPairProcessor");
        m.setBankID(label);
        m.setUsedTSA(true);

        NSMessageOpt mop = sendMsg(m);
        if (mop == null) {
            logString("exportPublicKey{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = mop.getResult();
        String errMsg = mop.getErrMsg();
        logString("exportPublicKey{returnCode:" + returnCode + "}");

        if (returnCode != 1)
            throw new NetSignAgentException(returnCode, errMsg);
        String[] kps = NetSignAgentUtil.genKeyPairResult(mop);

        return kps;
    }

	/**
	 * 导入非对称密钥
	 * 非对称密钥仓库
	 * 支持SM2,SM3,ECC256,RSA1024,RSA2048
	 *
	 * @param cryptoText 标识符+加密后密钥
	 * @param label      密钥标识
	 * @param keyType    算法类型：目前仅支持
	 * @param keyUsage   密钥用途
	 *                   当keyAlg为SM2时，取值：ASSIGN、CIPHER
	 *                   当keyAlg为ECC256时，取值：ASSIGN、CIPHER；
	 *                   当keyAlg为RSA1024时，取值：ASSIGN
	 *                   当keyAlg为RSA2048时，取值：ASSIGN
	 * @param date       日期参数
	 * @param encKey     加密密钥/根据加密机后台密钥中心配置，可以不传递
	 * @param enc_alg    加密算法和模式，参考系统支持的算法包含模式。如：SM2,SM4/CBC/PKCS#7padding，内部SM4/CBC/PKCS#7padding
	 *                   PKCS#7，则可以直接传递SM4/CBC
	 * @param iv         iv参数，16进制字符串
	 * @param coverFlag  是否覆盖
	 */
	public boolean importAsymmKey(byte[] cryptoText, String label, String keyType, String keyUsage, DerivedParam date, String encKey, String enc_alg, byte[] iv, boolean coverFlag) throws NetSignAgentException{
		// Cipher text, key type, decrypting key id, label and mode are required. The strings
		// passed to paramEmpty are labels for the check, not the Java parameter names.
		paramEmpty(cryptoText, "keyCrypto");
		paramEmpty(keyType, "keyAlg");
		paramEmpty(encKey, "decKeyId");
		paramEmpty(label, "keyLabel");
		paramEmpty(enc_alg, "decAlgMode");

		NSMessage m = NetSignAgentUtil.createMessage("ImportAsymmKeyProcessor");
		m.setCryptoText(cryptoText);
		// keyType goes in BankID, label in BankName, encKey in SignCertDN, enc_alg in DigestAlg,
		// iv in KeyHash, coverFlag in TransCert and keyUsage in SymmetricalAlg.
		m.setBankID(keyType);
		m.setBankName(label);
		// The derived-parameter JSON is sent in EncCertDN only when date is supplied; otherwise
		// that field stays unset.
		if (date != null) {
			m.setEncCertDN(date.toJsonStr());
		}
		m.setSignCertDN(encKey);
		m.setDigestAlg(enc_alg);
		m.setKeyHash(iv);
		m.setTransCert(coverFlag);
		m.setSymmetricalAlg(keyUsage);
		NSMessage msg = sendMsg(m);
		if (msg == null) {
			logString("importAsymmKey{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = msg.getResult();
		String errMsg = msg.getErrMsg();

		logString("importAsymmKey{returnCode:" + returnCode + "}");

		if (returnCode != 1)
			throw new NetSignAgentException(returnCode, errMsg);

		return true;
	}

	/**
	 * 导出非对称密钥，密钥用途自带，用于预留接口，
	 *
	 * @param label     密钥标识 登记在数据库
	 * @param date      日期 做其他特殊的处理，生成密钥名称,可以为null
	 * @param encKey    加密密钥/根据加密机后台密钥中心配置，可以不传递
	 * @param enc_alg   加密算法和模式
	 * @param iv        iv参数，16进制字符串
	 * @return
	 * @throws NetSignAgentException
	 */
	public byte[] exportAsymmKey(String label, DerivedParam date, String encKey, String enc_alg, byte[] iv)
			throws NetSignAgentException {
		// Label, encrypting key id and mode are required. The label goes in BankName rather than
		// BankID, matching importAsymmKey, and the optional date JSON goes in EncCertDN.
		paramEmpty(label, "asymmKeyId");
		paramEmpty(encKey, "encKeyId");
		paramEmpty(enc_alg, "encAlgMode");

		NSMessage m = NetSignAgentUtil.createMessage("ExportAsymmKeyProcessor");
		m.setBankName(label);
		if (date != null) {
			m.setEncCertDN(date.toJsonStr());
		}
		m.setSignCertDN(encKey);
		m.setDigestAlg(enc_alg);
		m.setKeyHash(iv);
		NSMessage mop = sendMsg(m);
		if (mop == null) {
			logString("exportAsymmKey{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = mop.getResult();
		String errMsg = mop.getErrMsg();
		logString("exportAsymmKey{returnCode:" + returnCode + "}");

		if (returnCode != 1)
			throw new NetSignAgentException(returnCode, errMsg);
		// The exported key material is the reply's CryptoText, returned as raw bytes.
		return mop.getCryptoText();

	}

	/**
	 * 导出加密密钥对，用于密码算法的管理机类设备之间
	 * 的传输，通常用于商用密码主密钥的导出。密钥采用密
	 * 码端主密钥加密（进行密钥保护），支持批量导出
	 *
	 * @param label      密钥名称
	 * @param authCode   授权码,如果没有授权码,填写null
	 * @param listName   名单列表
	 * @return
	 */
	public String[] exportKEKKeyPair(String label, String authCode, String listName) throws NetSignAgentException {
		// Only label is required. UsedTSA is always true, listName goes in AsymmKeyListName and
		// authCode in BankName. Log lines after the send use the exportPublicKey tag.
		paramEmpty(label, "label");

		NSMessage m = NetSignAgentUtil.createMessage("ICBCExportKeyPairByKEKProcessor");
		m.setBankID(label);
		// false导出加密到三个仓库的密钥对。
		// true解密Key2HSM密钥到密钥仓库，并导出
		m.setUsedTSA(true);
		m.setAsymmKeyListName(listName);
		m.setBankName(authCode);
		NSMessageOpt mop = sendMsg(m);
		if (mop == null) {
			logString("exportKEKKeyPair{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = mop.getResult();
		String errMsg = mop.getErrMsg();
		logString("exportPublicKey{returnCode:" + returnCode + "}");

		if (returnCode != 1)
			throw new NetSignAgentException(returnCode, errMsg);

		byte[] encKey = mop.getEncKey();
		byte[] cert = mop.getCryptoText();
		String curve = mop.getDigestAlg();
		String alg = mop.getAsymmetricalAlg();
		// Result layout: [0] is the Base64 of EncKey and [1] the Base64 of CryptoText, each left
		// null when that field is missing or empty. [2] is the reply's DigestAlg text and [3] its
		// AsymmetricalAlg text, both copied as received.
		String[] result = new String[4];
		if (encKey != null && encKey.length > 0) {
			result[0] = Base64.encode(encKey);
		}
		if (cert != null && cert.length > 0) {
			result[1] = Base64.encode(cert);
		}
		result[2] = curve;
		result[3] = alg;
		return result;
	}
	/**
	 * 导入加密密钥对，用于密码算法的管理机类设备之间
	 * 的传输，通常用于商用密码主密钥的导入。密钥采用密
	 * 码端主密钥加密（进行密钥保护）
	 *
	 * @param label      密钥名称
	 * @param listName   名单列表
	 * @param isCover    是否覆盖 false:表示不覆盖，true:表示覆盖
	 * @param enc        n个byte的加密数据
	 * @param enc_type   1-密钥，n个byte的加密数据
	 * 					-2:生成密钥 ， dn=SM2：128； dn=SM4：128 ；dns=SM2：0； dns=SM4：1
	 * @param cert       附加数据
	 * 					-生成密钥,则cryp_alg=SM2时，cert=""；cryp_alg=SM4时，cert=密钥位

         -导入密钥 ，加密密钥流程
				dn：根据公钥运算出的序列号
				cert：签名证书
				附加数据结构：
					签名证书长度（4字节）+签名证书+[{ECC:加密私钥证书长度（4字节）+加密私钥证书}]+[{ECC:加密公钥证书长度（4字节）+加密公钥证书}]+[{ECC:签名公钥证书长度（4字节）+签名公钥证书}]
					RSA使用ASN1编码
	 * @param usage    密钥类型 0 -加密，1-签名，2-加密和签名，3-仅签名，4-仅加密
	 * @param cryp_alg   -输入SM2：0； 输入SM4：1
	 *                  -导入密钥 ：4或5，公钥为ecc和rsa格式
	 * @param authPwd   授权码,如果没有授权码,填null
	 *
	 * @return 1:成功
	 */
	public int encImportKeyByProKey(String label, String listName, byte[] enc, byte[] cert, String usage, String enc_type, String cryp_alg, String authPwd, boolean isCover) throws NetSignAgentException {
		// Only label is checked; every other argument is sent as given.
		paramEmpty(label, "label");

		NSMessage m = NetSignAgentUtil.createMessage("ICBCImportKeyPairByKEKProcessor");
		m.setBankID(label);
		// isCover goes in UsedTSA, listName in AsymmKeyListName, cryp_alg in DigestAlg, usage in
		// SignCertType, enc in EncKey, cert in CryptoText, authPwd in Notice and enc_type in
		// AsymmetricalAlg.
		m.setUsedTSA(isCover);
		m.setAsymmKeyListName(listName);
		m.setDigestAlg(cryp_alg);
		m.setSignCertType(usage);
		m.setEncKey(enc);
		m.setCryptoText(cert);
		m.setNotice(authPwd);
		m.setAsymmetricalAlg(enc_type);
		NSMessageOpt mop = sendMsg(m);
		if (mop == null) {
			logString("importKEKKeyPair{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = mop.getResult();
		String errMsg = mop.getErrMsg();
		logString("importKEKKeyPair{returnCode:" + returnCode + "}");

		if (returnCode != 1)
			throw new NetSignAgentException(returnCode, errMsg);

		// Returns 1, since any other code has already thrown.
		return returnCode;
	}

	/**
	 * 导入密钥对到所有的加密机设备中
	 *
	 * @param label      密钥名称
	 * @param listName   名单列表
	 * @param isCover    是否覆盖
	 * @param enc        enc数据
	 * @param cryptoText 密文数据
	 * @param mode       密钥用途
	 * @param rand       算法
	 * @param type       曲线
	 * @param password   授权码
	 * @param resultsMap 返回结果
	 */
	public int encImportKeyByProKey2AllService(String label, String listName, byte[] enc, byte[] cryptoText, String mode, String rand, String type, String password, boolean isCover, HashMap resultsMap) throws NetSignAgentException {
		// Batch form of encImportKeyByProKey with renamed arguments: type fills DigestAlg
		// (cryp_alg there), mode fills SignCertType (usage) and rand fills AsymmetricalAlg
		// (enc_type).
		paramEmpty(label, "label");
		NSMessage m = NetSignAgentUtil.createMessage("ICBCImportKeyPairByKEKProcessor");
		m.setBankID(label);
		m.setUsedTSA(isCover);
		m.setAsymmKeyListName(listName);
		m.setDigestAlg(type);
		m.setSignCertType(mode);
		m.setEncKey(enc);
		m.setCryptoText(cryptoText);
		m.setNotice(password);
		m.setAsymmetricalAlg(rand);
		sendBatch(m, resultsMap);
		// Returns 1 regardless of per-server outcomes, which sendBatch writes to resultsMap.
		return 1;
	}
	/**
	 * 导入对称密钥
	 * 对称密钥仓库
	 * 算法列表:SM1，SM4，AES。
	 *
	 * @param cryptoText 密文
	 * @param label      标识
	 * @param keyType    算法类型：当前考虑主子密钥的对称密钥使用
	 * @param date       日期参数 做其他特殊的处理，生成密钥名称。
	 * @param encKey     加密密钥
	 * @param enc_alg    加密算法和模式
	 * @param iv         初始向量 hex 的字符串
	 * @param coverFlag  是否覆盖
	 * @return
	 * @throws NetSignAgentException
	 */
	public boolean importSymmKey(byte[] cryptoText, String label, String keyType, DerivedParam date, String encKey, String enc_alg, byte[] iv, boolean coverFlag) throws NetSignAgentException {
		// Same required fields as importAsymmKey, minus key usage. keyType goes in BankID, label
		// in BankName, encKey in SignCertDN, enc_alg in DigestAlg, iv in KeyHash and coverFlag in
		// TransCert.
		paramEmpty(cryptoText, "keyCrypto");
		paramEmpty(encKey, "decKeyId");
		paramEmpty(label, "keyLabel");
		paramEmpty(keyType, "keyAlg");
		paramEmpty(enc_alg, "decAlgMode");

		NSMessage m = NetSignAgentUtil.createMessage("ImportSymmKeyProcessor");
		m.setCryptoText(cryptoText);
		m.setBankName(label);
		// The DerivedParam JSON is attached in EncCertDN only when date is non-null.
		if (date != null) {
			m.setEncCertDN(date.toJsonStr());
		}
		m.setBankID(keyType);
		m.setSignCertDN(encKey);
		m.setDigestAlg(enc_alg);
		m.setKeyHash(iv);
		m.setTransCert(coverFlag);
		NSMessage msg = sendMsg(m);
		if (msg == null) {
			logString("importSymmKey{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = msg.getResult();
		String errMsg = msg.getErrMsg();

		logString("importSymmKey{returnCode:" + returnCode + "}");

		if (returnCode != 1)
			throw new NetSignAgentException(returnCode, errMsg);

		return true;
	}

	/**
	 * 导出对称密钥
	 *
	 * @param label     密钥标识 登记在数据库中
	 * @param date      可以为null
	 * @param encKey    加密密钥
	 * @param enc_alg   加密算法和模式
	 * @param iv        iv参数，16进制字符串
	 * @return 导出的密钥密文
	 * @throws NetSignAgentException
	 */
	public byte[] exportSymmKey(String label, DerivedParam date, String encKey, String enc_alg, byte[] iv) throws NetSignAgentException {
		// Unlike the other exportSymmKey overloads, this one uses ExportSymmKeyProcessor and
		// returns the reply's CryptoText rather than EncKey. The label is required and goes in
		// BankName.
		paramEmpty(label, "symmKeyId");
		paramEmpty(encKey, "encKeyId");
		paramEmpty(enc_alg, "encAlgMode");
		NSMessage m = NetSignAgentUtil.createMessage("ExportSymmKeyProcessor");
		m.setBankName(label);
		if (date != null) {
			m.setEncCertDN(date.toJsonStr());
		}
		m.setSignCertDN(encKey);
		m.setDigestAlg(enc_alg);
		m.setKeyHash(iv);
		NSMessage mop = sendMsg(m);
		if (mop == null) {
			logString("exportSymmKey{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = mop.getResult();
		String errMsg = mop.getErrMsg();
		logString("exportSymmKey{returnCode:" + returnCode + "}");

		if (returnCode != 1)
			throw new NetSignAgentException(returnCode, errMsg);
		return mop.getCryptoText();
	}

	/**
	 * 获取证书有效内容
	 *
	 * @param type      证书类型
	 * @param groupName 名单列表
	 */
	public List<GenericCertificate> getCertUsefulInformation(String type, String groupName) throws NetSignAgentException {
		// type is required and sent in SignCertType; groupName, unchecked, goes in SignCertDN.
		paramEmpty(type, "type");

		NSMessage msgMsg = NetSignAgentUtil.createMessage("GetCertUsefulInformationProcessor");
		msgMsg.setSignCertType(type);
		msgMsg.setSignCertDN(groupName);

		NSMessage msg = sendMsg(msgMsg);
		if (msg == null) {
			logString("getCertUsefulInformation{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = msg.getResult();
		String errorMsg = msg.getErrMsg();

		logString("getCertUsefulInformation{returnCode:" + returnCode + "}");

		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errorMsg);
		}
		// The reply's CryptoText is decoded with the platform charset, and an empty result returns
		// null rather than an empty list.
		String information = new String(msg.getCryptoText());
		if (DataUtils.isEmpty(information)) {
			return null;
		}
		// Entries are separated by "&&"; for example, "A&&B" yields two certificates. String.split
		// drops trailing empty pieces, but a leading "&&" yields an empty first piece that is
		// still passed to generateGenericCertificate.
		String[] split = information.split("&&");

		List<GenericCertificate> informationList = new ArrayList<>(split.length);


		for (String str : split) {
			informationList.add(GenericCertificate.generateGenericCertificate(str));
		}
		return informationList;
	}
}
