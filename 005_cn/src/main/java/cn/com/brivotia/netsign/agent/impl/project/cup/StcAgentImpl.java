/*
 * Wraps signing, verification, symmetric and public-key encryption and working-key loading for
 * JSON messages routed by a txnType field, and hands each cryptographic step to the sign,
 * encryption, key and certificate agents given to the constructor. Symmetric work picks a working
 * key by label: key type "1" maps to the PIN key label, "3" to the transport key label, and the
 * overloads that take a label let the caller name another one. CUPSTCEncryptAndSign encrypts
 * encryptData, Base64-encodes riskInfo and only then signs. CUPSTCDecryptAndVerify checks the
 * signature over the text as received and only then reverses those steps. Type SA009 carries a new
 * working key under public-key encryption and installs it, SA008 carries or uploads a certificate,
 * and every other type uses the transport key or a supplied label.
 */
package cn.com.brivotia.netsign.agent.impl.project.cup;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.PBCAgent2GUtil;
import cn.com.brivotia.netsign.agent.digest.SHA256Digest;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.CertAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EncryptionAgentImpl;
import cn.com.brivotia.netsign.agent.impl.KeyAgentImpl;
import cn.com.brivotia.netsign.agent.impl.SignAgentImpl;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueObject;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.cert.X509Certificate;

/**
 * Every per-call value lives in locals; the only fields are the two label constants and the four
 * agent references, so results across calls depend on the working keys those agents hold under the
 * labels.
 */
public class StcAgentImpl extends AgentBasic {
    // PIN密钥与传输密钥的密钥标签
    public final String CUPSTC_PINKEY = "cupstcpinkey";
    public final String CUPSTC_TRANSKEY = "cupstctranskey";
    /**
     * Collaborators set once in the constructor and never reassigned here: signAgent does raw
     * signing and verification, encryptionAgent the symmetric and public-key ciphers, keyAgent
     * stores working keys by label, and certAgent finds and uploads certificates.
     */
    private SignAgentImpl signAgent;
    private EncryptionAgentImpl encryptionAgent;
    private KeyAgentImpl keyAgent;
    private CertAgentImpl certAgent;

    public StcAgentImpl(CommunitorManager communitorManager, SignAgentImpl signAgent, EncryptionAgentImpl encryptionAgent,
                        KeyAgentImpl keyAgent, CertAgentImpl certAgent) {
        // The communicator manager goes only to the base class; no method in this class uses it
        // directly.
        super(communitorManager);
        this.signAgent = signAgent;
        this.encryptionAgent = encryptionAgent;
        this.keyAgent = keyAgent;
        this.certAgent = certAgent;
    }

    /**
     * 签名<br>
     * 签名时按照行业标准进行SHA256或SM3摘要计算
     *
     * @param plain     签名原文
     * @param certID    证书ID
     * @param digestAlg 摘要算法，可选SHA256、SM3
     * @param pwd       非对称密钥口令
     * @return 签名
     * @throws NetSignAgentException
     */
    public String CUPSTCRawSign(byte[] plain, String certID, String digestAlg, byte[] pwd) throws NetSignAgentException {
        if (plain == null || "".equals(certID)) {
            throw new NetSignAgentException(-1026, "param invalid");
        }
        // A null algorithm defaults to SHA256 and any other name is uppercased, so "sm3" selects
        // SM3; a name other than SM3 or SHA256 makes getCUPSTCPlain throw -1111.
        digestAlg = digestAlg == null ? "SHA256" : digestAlg.toUpperCase();
        // What gets signed is not the message itself but the uppercase hex text of its digest. So
        // the bytes handed to rawSign depend only on the digest, whatever the message length.
        byte[] tbs = getCUPSTCPlain(plain, digestAlg);
        if (null == tbs)
            return null;
        return signAgent.rawSign(tbs, certID, digestAlg, pwd);
    }

    /**
     * 验证签名<br>
     * 验签时按照行业标准进行SHA256或SM3摘要计算
     *
     * @param plain     验签原文
     * @param signature 签名
     * @param certID    证书ID
     * @param digestAlg 摘要算法，可选SHA256、SM3
     * @return 验签结果
     * @throws NetSignAgentException
     */
    public boolean CUPSTCRawVerify(byte[] plain, String signature, String certID, String digestAlg) throws NetSignAgentException {
        if (plain == null || "".equals(certID) || isEmpty(signature)) {
            throw new NetSignAgentException(-1026, "param invalid");
        }
        // The verifier has to rebuild exactly the hex-digest text the signer produced, so it
        // applies the same default and uppercasing before hashing.
        digestAlg = digestAlg == null ? "SHA256" : digestAlg.toUpperCase();
        byte[] tbs = getCUPSTCPlain(plain, digestAlg);
        if (null == tbs)
            return false;
        return signAgent.rawVerify(tbs, signature, certID, digestAlg);
    }

    /**
     * 加密<br>
     * Base64编码
     *
     * @param plain   待加密数据
     * @param keyType 密钥类型，1：输入PIN密钥，3：传输密钥，加密固定使用ECB+NoPadding模式
     * @return 加密结果，返回数据Base64编码
     * @throws NetSignAgentException
     */
    public String CUPSTCEncrypt(byte[] plain, String keyType) throws NetSignAgentException {
        // keyType must be exactly "1" or "3"; anything else, null included, fails with -1050
        // before any key is used.
        if (keyType == null || !validKeyType(keyType))
            throw new NetSignAgentException(-1050, "param invalid");
        // validKeyType has already excluded every other value, so anything but "1" here is "3" and
        // selects the transport key.
        String keyLabel = "1".equals(keyType) ? CUPSTC_PINKEY : CUPSTC_TRANSKEY;
        // ECB with NoPadding encrypts each block on its own and adds no padding, so the plaintext
        // length must already be a whole number of cipher blocks.
        byte[] encrypt = encryptionAgent.symmEncrypt(plain, keyLabel, "/ECB/NoPadding");
        // A null from symmEncrypt comes back as null rather than as an exception, so callers have
        // to test the result.
        if (encrypt != null) {
            return Base64.encode(encrypt);
        }
        return null;
    }

    /**
     * 解密<br>
     * 输入Base64编码，输出字节数据
     *
     * @param cryptoText 待解密数据，Base64编码数据
     * @param keyType    密钥类型，1或3，解密固定使用ECB+NoPadding模式
     * @return 解密结果
     * @throws NetSignAgentException
     */
    public byte[] CUPSTCDecrypt(String cryptoText, String keyType) throws NetSignAgentException {
        if (keyType == null || !validKeyType(keyType)) {
            throw new NetSignAgentException(-1050, "param invalid");
        }

        String keyLabel = "1".equals(keyType) ? CUPSTC_PINKEY : CUPSTC_TRANSKEY;

        // Decryption without padding cannot notice a wrong key by itself. The output is therefore
        // accepted only if, after trimming, it starts with "{" the way a JSON object does.
        byte[] deced = encryptionAgent.symmDecrypt(Base64.decode(cryptoText), keyLabel, "/ECB/NoPadding");
        if (deced != null && checkCUPSTCDATA(deced)) {
            return deced;
        }

        // 当前密钥解密失败时尝试备份密钥
        deced = encryptionAgent.symmDecrypt(Base64.decode(cryptoText), keyLabel + ".bak", "/ECB/NoPadding");
        // The backup label is the current label plus ".bak", e.g. "cupstctranskey.bak". A non-JSON
        // result from it throws -1014, while a null result falls through and returns null.
        if (deced != null) {
            if (checkCUPSTCDATA(deced))
                return deced;
            else
                throw new NetSignAgentException(-1014, "result invalid");
        }
        return deced;
    }

    /**
     * 用证书公钥加密工作密钥<br>
     * 公钥加密，固定ECB+PKCS1Padding<br>
     * 输入明文字符串，输出Base64编码字符串
     */
    public String CUPSTCEncryptWorkingKey(String keyText, String certID) throws NetSignAgentException {
        // String.getBytes() with no argument uses the platform default charset, so these bytes
        // depend on the JVM's default encoding and not on any charset the message callers pass in.
        byte[] plainText = null;
        plainText = keyText.getBytes();
        // The certificate named by certID supplies the public key. PKCS1 padding means the input
        // need not fill whole blocks, unlike the symmetric NoPadding path.
        byte[] encrypt = encryptionAgent.asymmEncrypt(plainText, "/ECB/PKCS1Padding", certID);
        if (encrypt != null) {
            return Base64.encode(encrypt);
        }
        return null;
    }

    /**
     * 用私钥解密工作密钥<br>
     * 私钥解密，固定ECB+PKCS1Padding<br>
     * 输入Base64编码字符串，输出明文字符串
     */
    public String CUPSTCDecryptWorkingKey(String cryptoText, String certID) throws NetSignAgentException {
        // The Base64 text is decoded and decrypted with the private key tied to certID. A null
        // result is returned as null; otherwise the bytes become text in the platform default
        // charset, the reverse of CUPSTCEncryptWorkingKey.
        byte[] deced = encryptionAgent.asymmDecrypt(Base64.decode(cryptoText), "/ECB/PKCS1Padding", certID);
        if (deced != null) {
            return new String(deced);
        }
        return null;
    }

    public boolean CUPSTCRenewKey(String keytype) {
        return false;
    }

    /**
     * 设置工作密钥<br>
     * 工作密钥为十六进制明文<br>
     *
     * @param key     密钥明文
     * @param keyType 密钥类型，1：输入PIN密钥，3：传输密钥
     * @return 设置结果
     * @throws NetSignAgentException
     */
    public boolean CUPSTCSetWorkingKey(String key, String keyType) throws NetSignAgentException {
        // Both arguments must be non-empty and keyType must be "1" or "3", or -1026 is thrown; key
        // is read as hexadecimal text.
        if (isEmpty(key) || isEmpty(keyType) || !validKeyType(keyType))
            throw new NetSignAgentException(-1026, "param invalid");
        // An odd number of hex digits gets one leading "0" so that every byte has two digits, e.g.
        // "ABC" becomes "0ABC", which must end up as two bytes.
        if (key.length() % 2 == 1) {
            key = new StringBuffer().append("0").append(key).toString();
        }
        // BigInteger.toByteArray gives a minimal two's-complement array. It can be one byte longer
        // (a leading 0x00 sign byte) or shorter (leading zero bytes dropped) than the hex implies,
        // so the block below right-aligns it into exactly key.length()/2 bytes. For "FF" the array
        // is {0x00,0xFF} and only 0xFF is kept; for "0001" it is {0x01}, which becomes
        // {0x00,0x01}.
        byte[] keyData = new BigInteger(key, 16).toByteArray();
        if (keyData.length != (key.length() / 2)) {
            byte[] tmp = new byte[key.length() / 2];
            int n = Math.min(keyData.length, tmp.length);
            System.arraycopy(keyData, (keyData.length - n), tmp, (tmp.length - n), n);
            keyData = tmp;
        }
        // Type "1" stores the bytes as DESede under the PIN label and "3" under the transport
        // label; keyAgent's boolean result is returned as is.
        if (keyType.equals("1")) {
            return keyAgent.setWorkingKey(CUPSTC_PINKEY, keyData, "DESEde", true);
        }
        else {
            return keyAgent.setWorkingKey(CUPSTC_TRANSKEY, keyData, "DESEde", true);
        }
    }


    public String CUPSTCEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID, String cupStcEncode, byte[] pwd) throws NetSignAgentException {
        // Only jsonMessage and signCertID are required up front; encryptCertID is checked later,
        // and only for SA009.
        if (isEmpty(jsonMessage) || isEmpty(signCertID))
            throw new NetSignAgentException(-1026, "param invalid");
        // The parser is given cupStcEncode, the same charset name used below to turn JSON text
        // into bytes for symmetric encryption and signing.
        JsonParser jsonParser = new JsonParser(cupStcEncode);
        String signature = null, encryptResult = null;
        JsonObject jsonObject = null;
        JsonValueObject encryptData = null;
        try {
            // Any parse failure is reported as -1060 and an empty parse result as -1062, so
            // everything after this works on a real object.
            jsonObject = jsonParser.parse(jsonMessage.toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
            throw new NetSignAgentException(-1060, "json invalid");
        }
        if (isEmpty(jsonObject)) {
            throw new NetSignAgentException(-1062, "json empty");
        }
        // txnType picks the branch below. "SA009" carries a new working key under public-key
        // encryption, "SA008" carries a certificate, and any other non-empty value is ordinary
        // data under the transport key.
        String txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
        if (isEmpty(txnType)) {
            throw new NetSignAgentException(-1061, "invalid txnType");
        }
        //2.加密
        try {
            // Any exception from the lookup or from the cast to JsonValueObject becomes -1063. An
            // empty encryptData is then allowed only for SA008, whose payload may be just the
            // certificate.
            encryptData = (JsonValueObject) jsonObject.getValue("encryptData");
        } catch (Exception e) {
            e.printStackTrace();
            throw new NetSignAgentException(-1063, "no encrypt data");
        }
        if (isEmpty(encryptData) && !txnType.equals("SA008")) {
            throw new NetSignAgentException(-1061, "encrypt data empty");
        }
        // encryptData's value is cast to JsonObject, so for SA009 it has to be a JSON object
        // carrying newKey, keyTp and keyLabel.
        if ("SA009".equals(txnType)) {
            //密钥重置
            //待加密json串
            JsonObject encryptJson = (JsonObject) encryptData.getValue();
            //重置密钥
            String newKey = PBCAgent2GUtil.getValueByKey(encryptJson, "newKey");
            //密钥类型
            String keyTp = PBCAgent2GUtil.getValueByKey(encryptJson, "keyTp");
            //密钥标签
            String keyLb = PBCAgent2GUtil.getValueByKey(encryptJson, "keyLabel");
            // When a new key and either a type or a label are present, the sender installs that
            // key locally before sending, and the receiving side installs it in
            // CUPSTCDecryptAndVerify. Without them the message is still encrypted and sent, but
            // nothing is installed.
            if (PBCAgent2GUtil.notEmpty(newKey) && (!isEmpty(keyTp) || !isEmpty(keyLb))) {
                CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
            }
            //加密
            if (isEmpty(encryptCertID)) {
                throw new NetSignAgentException(-1026, "encryptCertID invalid");
            }
            //用证书公钥加密
            encryptResult = CUPSTCEncryptWorkingKey(encryptData.toJson(), encryptCertID);
            if (isEmpty(encryptResult)) {
                throw new NetSignAgentException(-1080, "encrypt failed");
            }

            PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
        } else if ("SA008".equals(txnType)) {
            //上送证书SA008
            if (PBCAgent2GUtil.notEmpty(encryptData)) {
                //加密
                try {
                    //加密固定字段encryptData
                    encryptResult = CUPSTCEncrypt(encryptData.toJson().getBytes(cupStcEncode), "3");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // An unsupported cupStcEncode is only printed by the catch above, leaving
                // encryptResult null, so this check reports it as -1080.
                if (isEmpty(encryptResult)) {
                    throw new NetSignAgentException(-1080, "encrypt result empty");
                }
                PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
            }
            //根据签名证书获取证书
            GenericCertificate[] certs = certAgent.getGenericCertificate(signCertID);
            if (certs == null || certs[0] == null) {
                throw new NetSignAgentException(-1090, "no cert found");
            }
            String cert = certs[0].getBase64Cert();
            if (isEmpty(cert)) {
                throw new NetSignAgentException(-1091, "no cert found");
            }
            //重新组json串
            PBCAgent2GUtil.putStringToJson(jsonObject, "cerFile", cert);
        } else {
            //内容加密,使用交易密钥加密
            try {
                // Key type "3" selects the transport key. The JSON text is encoded with
                // cupStcEncode first, so the receiver has to decode the plaintext with the same
                // charset.
                encryptResult = CUPSTCEncrypt(encryptData.toJson().getBytes(cupStcEncode), "3");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (isEmpty(encryptResult)) {
                throw new NetSignAgentException(-1080, "encrypt result empty");
            }
            PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
        }
        //3.对riskInfo字段整体进行Base64编码
        JsonValueObject riskInfo = (JsonValueObject) jsonObject.getValue("riskInfo");
        if (PBCAgent2GUtil.notEmpty(riskInfo)) {
            PBCAgent2GUtil.putStringToJson(jsonObject, "riskInfo", Base64.encode(riskInfo.toJson().getBytes()));
        }
        //4.签名
        String signString = PBCAgent2GUtil.getCUPSTCSignString(jsonObject);
        try {
            // SHA256 is fixed here, so the receiver must verify with SHA256 as well, which
            // CUPSTCDecryptAndVerify does.
            signature = CUPSTCRawSign(signString.getBytes(cupStcEncode), signCertID, "SHA256", pwd);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (PBCAgent2GUtil.notEmpty(signature)) {
            PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
        } else {
            throw new NetSignAgentException(-1100, "encrypt result empty");
        }
        // The result is the same object re-serialized, now with the transformed fields, the
        // signature, and cerFile for SA008.
        return jsonObject.toJson();
    }

    public String CUPSTCDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID, String cupStcEncode, byte[] pwd) throws NetSignAgentException {
        JsonParser jsonParser = new JsonParser(cupStcEncode);
        JsonObject jsonObject = null;
        if (isEmpty(jsonMessage) || isEmpty(signCertID)) {
            throw new NetSignAgentException(-1026, "param invalid");
        }
        try {
            jsonObject = jsonParser.parse(jsonMessage.toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
            throw new NetSignAgentException(-1060, "attached2Detached json failed");
        }
        if (null == jsonObject) {
            throw new NetSignAgentException(-1062, "attached2Detached json result null");
        }
        //验签
        String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
        // A missing signature skips all processing and ends in -1061 "lack attribute" at the
        // bottom, so an unsigned message is never decrypted.
        if (PBCAgent2GUtil.notEmpty(signature)) {
            // The sign string is rebuilt from the message exactly as received, before riskInfo is
            // decoded or encryptData decrypted, so it matches what the sender signed.
            // Charset.forName throws an unchecked exception for an unknown charset name.
            if (!CUPSTCRawVerify(PBCAgent2GUtil.getCUPSTCSignString(jsonObject).getBytes(Charset.forName(cupStcEncode)), signature, signCertID, "SHA256")) {
                throw new NetSignAgentException(-1101, "verify failed");
            }
            //解base64
            String riskInfo = PBCAgent2GUtil.getValueByKey(jsonObject, "riskInfo");
            if (PBCAgent2GUtil.notEmpty(riskInfo)) {
                try {
                    // riskInfo is decoded from Base64 with cupStcEncode and parsed back into an
                    // object in place. If the charset is unsupported the error is only printed and
                    // riskInfo stays encoded.
                    String decryptRiskInfo = new String(Base64.decode(riskInfo), cupStcEncode);
                    PBCAgent2GUtil.putObjectToJson(jsonObject, "riskInfo", decryptRiskInfo, jsonParser);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            String decryptMessage = null;
            String txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
            if (isEmpty(txnType)) {
                throw new NetSignAgentException(-1061, "lack transaction type");
            }
            //1.获取加密报文
            String encryptData = PBCAgent2GUtil.getValueByKey(jsonObject, "encryptData");
            // As on the sending side, an empty encryptData is allowed only for SA008.
            if (isEmpty(encryptData) && !"SA008".equals(txnType)) {
                throw new NetSignAgentException(-1061, "lack encrypt data");
            }
            if ("SA009".equals(txnType)) {
                //待解密串来自报文
                if (isEmpty(encryptCertID)) {
                    throw new NetSignAgentException(-1026, "encryptCertID empty");
                }
                //用非对称私钥解密
                decryptMessage = CUPSTCDecryptWorkingKey(encryptData, encryptCertID);
                JsonObject decryptJson = null;
                if (isEmpty(decryptMessage)) {
                    throw new NetSignAgentException(-1110, "decrypt result empty");
                }
                try {
                    decryptJson = jsonParser.parse(decryptMessage.toCharArray());
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new NetSignAgentException(-1060, "attached2Detached result failed");
                }
                //重置密钥
                String newKey = PBCAgent2GUtil.getValueByKey(decryptJson, "newKey");
                //密钥类型
                String keyTp = PBCAgent2GUtil.getValueByKey(decryptJson, "keyTp");
                //新密钥标签
                String keyLb = PBCAgent2GUtil.getValueByKey(decryptJson, "keyLabel");
                if (!PBCAgent2GUtil.notEmpty(newKey) || (isEmpty(keyTp) && isEmpty(keyLb))) {
                    throw new NetSignAgentException(-1070, "密钥重置交易报文内容为空");
                }
                // The new key is installed before returning, and encryptData is replaced by the
                // decrypted object so the caller sees the plaintext fields.
                CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
                //重新组json串
                PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);

            } else if ("SA008".equals(txnType)) {
                //上送证书SA008
                //解密
                if (PBCAgent2GUtil.notEmpty(encryptData)) {
                    // Uses the fixed transport key, with the ".bak" fallback of the two-argument
                    // CUPSTCDecrypt.
                    byte[] bs = CUPSTCDecrypt(encryptData, "3");
                    if (bs == null) {
                        throw new NetSignAgentException(-1110, "decrypt result empty");
                    }
                    try {
                        decryptMessage = new String(bs, cupStcEncode);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (isEmpty(decryptMessage)) {
                        throw new NetSignAgentException(-1110, "decrypt result empty");
                    }
                    //重新组json串
                    PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
                }
                //上送证书
                X509Certificate certificate = null;
                // cerFile is required for SA008 even when encryptData is absent.
                String cerFile = PBCAgent2GUtil.getValueByKey(jsonObject, "cerFile");
                if (!PBCAgent2GUtil.notEmpty(cerFile)) {
                    throw new NetSignAgentException(-1061, "no cert found");
                }
                try {
                    // The certificate text is turned into bytes with the platform default charset.
                    // A parse failure is only printed, which leaves certificate null when it
                    // reaches uploadCert.
                    certificate = NetSignAgent.generateCertificate(cerFile.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // pwd is used nowhere else in this method; it only goes to uploadCert.
                certAgent.uploadCert(null, certificate, pwd);
            } else {
                //使用交易密钥解密
                byte[] bs = CUPSTCDecrypt(encryptData, "3");
                if (bs == null) {
                    throw new NetSignAgentException(-1110, "no decrypt result");
                }
                try {
                    decryptMessage = new String(bs, cupStcEncode);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (isEmpty(decryptMessage)) {
                    throw new NetSignAgentException(-1110, "no decrypt result");
                }
                //重新组json串
                PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
            }
        } else {
            throw new NetSignAgentException(-1061, "lack attribute");
        }
        return jsonObject.toJson();
    }

    /**
     * Unlike the two-argument form, a keyLabel may stand in for keyType, and keyType is checked
     * only when no label is given.
     */
    public boolean CUPSTCSetWorkingKey(String key, String keyType, String keyLabel) throws NetSignAgentException {
        if (isEmpty(key) || (isEmpty(keyType) && isEmpty(keyLabel))) {
            throw new NetSignAgentException(-1026, "param invalid");
        }
        if (key.length() % 2 == 1) {
            key = new StringBuffer().append("0").append(key).toString();
        }
        // Same right-alignment as the two-argument form: after odd-length padding the result
        // always has key.length()/2 bytes.
        byte[] keyData = new BigInteger(key, 16).toByteArray();
        if (keyData.length != (key.length() / 2)) {
            byte[] tmp = new byte[key.length() / 2];
            int n = Math.min(keyData.length, tmp.length);
            System.arraycopy(keyData, (keyData.length - n), tmp, (tmp.length - n), n);
            keyData = tmp;
        }
        String tem = null;
        // An empty label falls back to keyType "1" or "3". A given label wins over keyType and
        // must be 1 to 50 letters, digits or underscores, so "trans_key_01" passes while
        // "trans-key" fails with -1050.
        if (isEmpty(keyLabel)) {
            if ("1".equals(keyType) || "3".equals(keyType)) {
                tem = "1".equals(keyType) ? CUPSTC_PINKEY : CUPSTC_TRANSKEY;
            } else {
                throw new NetSignAgentException(-1050, "keyType invalid");
            }
        } else if (keyLabel.matches("^[0-9A-Za-z_]{1,50}$")) {
            tem = keyLabel;
        } else {
            throw new NetSignAgentException(-1050, "keyLabel invalid");
        }
        // Every label is stored as DESede, so a label taken from an SA009 message goes through the
        // same keyAgent call as the fixed ones.
        return keyAgent.setWorkingKey(tem, keyData, "DESEde", true);
    }

    public String CUPSTCEncrypt(byte[] plain, String keyType, String keyLabel) throws NetSignAgentException {
        byte[] encrypt = null;
        String tem = null;
        // Fails with -1026 when keyType and keyLabel are both empty, or when plain is empty.
        if (allTrue(new boolean[]{isEmpty(keyType), isEmpty(keyLabel)}) || isEmpty(plain)) {
            throw new NetSignAgentException(-1026, "param invalid");
        }
        // A non-empty keyLabel is used as given, without the pattern check CUPSTCSetWorkingKey
        // applies, and keyType is then ignored; otherwise keyType must be "1" or "3".
        if (isEmpty(keyLabel)) {
            if (!validKeyType(keyType)) {
                throw new NetSignAgentException(-1050, "keyType invalid");
            }
            tem = "1".equals(keyType) ? CUPSTC_PINKEY : CUPSTC_TRANSKEY;
        } else {
            tem = keyLabel;
        }

        // Same ECB/NoPadding rule as the two-argument form, and a null result is passed through as
        // null.
        encrypt = encryptionAgent.symmEncrypt(plain, tem, "/ECB/NoPadding");
        if (encrypt != null) {
            return Base64.encode(encrypt);
        }
        return null;
    }

    public byte[] CUPSTCDecrypt(String cryptoText, String keyType, String keyLabel) throws NetSignAgentException {
        byte[] deced = null;
        String tem = null;

        // The key is chosen as in the three-argument CUPSTCEncrypt: a label wins, otherwise
        // keyType must be "1" or "3".
        if (isEmpty(keyType) && isEmpty(keyLabel)) {
            throw new NetSignAgentException(-1026, "param invalid");
        }
        if (isEmpty(keyLabel)) {
            if (!validKeyType(keyType)) {
                throw new NetSignAgentException(-1050, "keyType invalid");
            }
            tem = "1".equals(keyType) ? CUPSTC_PINKEY : CUPSTC_TRANSKEY;
        } else {
            tem = keyLabel;
        }
        // The output must look like a JSON object, otherwise the label with ".bak" appended is
        // tried; a custom "trans_key_01" falls back to "trans_key_01.bak".
        deced = encryptionAgent.symmDecrypt(Base64.decode(cryptoText), tem, "/ECB/NoPadding");
        if (deced != null && checkCUPSTCDATA(deced)) {
            return deced;
        }

        // 当前密钥解密失败时尝试备份密钥
        deced = encryptionAgent.symmDecrypt(Base64.decode(cryptoText), tem + ".bak", "/ECB/NoPadding");
        // A backup result that is not JSON throws -1014; a null backup result comes back as null,
        // which the message methods turn into -1110.
        if (deced != null) {
            if (checkCUPSTCDATA(deced))
                return deced;
            else
                throw new NetSignAgentException(-1014, "decrypt result invalid");
        }
        return deced;
    }

    /**
     * Same flow as the five-argument CUPSTCEncryptAndSign, except that symmetric encryption uses
     * traKeyLabel when it is non-empty and the transport key otherwise.
     */
    public String CUPSTCEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID, String traKeyLabel, String pinKeyLabel, String cupStcEncode, byte[] pwd) throws NetSignAgentException {
        JsonParser jsonParser = new JsonParser(cupStcEncode);
        if (isEmpty(jsonMessage) || isEmpty(signCertID)) {
            throw new NetSignAgentException(-1026, "param invalid");
        }
        JsonObject jsonObject;
        try {
            jsonObject = jsonParser.parse(jsonMessage.toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
            throw new NetSignAgentException(-1060, "json invalid");
        }
        if (null == jsonObject) {
            throw new NetSignAgentException(-1062, "no json data");
        }
        String txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
        if (isEmpty(txnType)) {
            throw new NetSignAgentException(-1061, "transfer invalid");
        }
        //2.加密
        JsonValueObject encryptData = null;
        try {
            encryptData = (JsonValueObject) jsonObject.getValue("encryptData");
        } catch (Exception e) {
            e.printStackTrace();
            throw new NetSignAgentException(-1063, "no encrypt data");
        }
        // As in the other overload, an empty encryptData is tolerated only for SA008.
        if (isEmpty(encryptData) && !txnType.equals("SA008")) {
            throw new NetSignAgentException(-1061, "invalid data");
        }
        String encryptResult = null;
        if ("SA009".equals(txnType)) {
            //密钥重置
            //待加密json串
            JsonObject encryptJson = (JsonObject) encryptData.getValue();
            //重置密钥
            String newKey = PBCAgent2GUtil.getValueByKey(encryptJson, "newKey");
            //密钥类型
            String keyTp = PBCAgent2GUtil.getValueByKey(encryptJson, "keyTp");
            //密钥标签
            String keyLb = PBCAgent2GUtil.getValueByKey(encryptJson, "keyLabel");
            // The same local key installation as in the five-argument form; a label found in the
            // payload goes through the 1–50 character check.
            if (PBCAgent2GUtil.notEmpty(newKey) && (!isEmpty(keyTp) || !isEmpty(keyLb))) {
                CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
            }

            //加密
            if (isEmpty(encryptCertID)) {
                throw new NetSignAgentException(-1026, "encryptCertID empty");
            }
            //用证书公钥加密
            encryptResult = CUPSTCEncryptWorkingKey(encryptData.toJson(), encryptCertID);
            if (isEmpty(encryptResult))
                throw new NetSignAgentException(-1080, "encrypt failed");
            PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
        } else if ("SA008".equals(txnType)) {
            //上送证书SA008
            if (PBCAgent2GUtil.notEmpty(encryptData)) {
                //加密
                try {
                    // An empty traKeyLabel falls back to key type "3", the transport key.
                    encryptResult = CUPSTCEncrypt(encryptData.toJson().getBytes(cupStcEncode), "3", traKeyLabel);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (isEmpty(encryptResult)) {
                    throw new NetSignAgentException(-1080, "encrypt failed");
                }
                PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
            }

            //根据签名证书获取证书
            GenericCertificate[] certs = certAgent.getGenericCertificate(signCertID);
            if (certs == null || certs[0] == null)
                throw new NetSignAgentException(-1090, "get cert failed");
            String cert = certs[0].getBase64Cert();
            if (!PBCAgent2GUtil.notEmpty(cert))
                throw new NetSignAgentException(-1091, "get cert failed");
            PBCAgent2GUtil.putStringToJson(jsonObject, "cerFile", cert);
        } else {
            //内容加密,使用交易密钥加密
            try {
                // Ordinary data is encrypted under traKeyLabel or the transport key after encoding
                // with cupStcEncode.
                encryptResult = CUPSTCEncrypt(encryptData.toJson().getBytes(cupStcEncode), "3", traKeyLabel);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (isEmpty(encryptResult))
                throw new NetSignAgentException(-1080, "encrypt result null");
            PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
        }
        //3.对riskInfo字段整体进行Base64编码
        JsonValueObject riskInfo = (JsonValueObject) jsonObject.getValue("riskInfo");
        if (PBCAgent2GUtil.notEmpty(riskInfo)) {
            PBCAgent2GUtil.putStringToJson(jsonObject, "riskInfo", Base64.encode(riskInfo.toJson().getBytes()));
        }

        //4.签名
        String signString = PBCAgent2GUtil.getCUPSTCSignString(jsonObject);
        String signature = null;
        try {
            signature = CUPSTCRawSign(signString.getBytes(cupStcEncode), signCertID, "SHA256", pwd);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (PBCAgent2GUtil.notEmpty(signature)) {
            PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
        } else {
            throw new NetSignAgentException(-1100, "signed failed");
        }
        // The caller gets the re-serialized object with the signature added.
        return jsonObject.toJson();
    }

    /**
     * Same as the five-argument CUPSTCDecryptAndVerify, except that a missing signature is
     * rejected at once with -1061 and symmetric decryption uses traKeyLabel when it is given.
     */
    public String CUPSTCDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID, String traKeyLabel, String pinKeyLabel,
                                         String cupStcEncode, byte[] pwd) throws NetSignAgentException {
        JsonParser jsonParser = new JsonParser(cupStcEncode);
        JsonObject jsonObject = null;
        if (isEmpty(jsonMessage) || isEmpty(signCertID))
            throw new NetSignAgentException(-1026, "param invalid");
        try {
            jsonObject = jsonParser.parse(jsonMessage.toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
            throw new NetSignAgentException(-1060, "json invalid");
        }
        if (null == jsonObject)
            throw new NetSignAgentException(-1062, "json attached2Detached empty");
        //验签
        String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
        // Verification happens before anything is decoded or decrypted, so no field of an
        // unverified message is processed.
        if (!PBCAgent2GUtil.notEmpty(signature))
            throw new NetSignAgentException(-1061, "signed abandon");
        // The sign string comes from the message as received; a false result ends the call with
        // -1101.
        if (!CUPSTCRawVerify(PBCAgent2GUtil.getCUPSTCSignString(jsonObject).getBytes(Charset.forName(cupStcEncode)), signature, signCertID, "SHA256"))
            throw new NetSignAgentException(-1101, "verify failed");
        //解base64
        String riskInfo = PBCAgent2GUtil.getValueByKey(jsonObject, "riskInfo");
        if (PBCAgent2GUtil.notEmpty(riskInfo)) {
            try {
                String decryptRiskInfo = new String(Base64.decode(riskInfo), cupStcEncode);
                PBCAgent2GUtil.putObjectToJson(jsonObject, "riskInfo", decryptRiskInfo, jsonParser);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String decryptMessage = null;
        String txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
        if (isEmpty(txnType))
            throw new NetSignAgentException(-1061, "transaction type abandon");
        String encryptData = PBCAgent2GUtil.getValueByKey(jsonObject, "encryptData");
        if (isEmpty(encryptData) && !"SA008".equals(txnType))
            throw new NetSignAgentException(-1061, "encrypt data abandon");
        // SA009 does not use traKeyLabel: the new key travels under public-key encryption.
        if ("SA009".equals(txnType)) {
            //待解密串来自报文
            if (isEmpty(encryptCertID)) {
                throw new NetSignAgentException(-1026, "no encryptCertID");
            }
            //用非对称私钥解密
            decryptMessage = CUPSTCDecryptWorkingKey(encryptData, encryptCertID);
            JsonObject decryptJson = null;
            if (isEmpty(decryptMessage))
                throw new NetSignAgentException(-1110, "decrypt result null");
            try {
                decryptJson = jsonParser.parse(decryptMessage.toCharArray());
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetSignAgentException(-1060, "attached2Detached result null");
            }
            //重置密钥
            String newKey = PBCAgent2GUtil.getValueByKey(decryptJson, "newKey");
            //密钥类型
            String keyTp = PBCAgent2GUtil.getValueByKey(decryptJson, "keyTp");
            //新密钥标签
            String keyLb = PBCAgent2GUtil.getValueByKey(decryptJson, "keyLabel");
            if (!PBCAgent2GUtil.notEmpty(newKey) || (isEmpty(keyTp) && isEmpty(keyLb))) {
                throw new NetSignAgentException(-1070, "密钥重置交易报文内容为空");
            }
            // The received key is installed under keyTp's fixed label or under the given keyLabel.
            CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
            //重新组json串
            PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);

        } else if ("SA008".equals(txnType)) {
            //上送证书SA008
            //解密
            if (PBCAgent2GUtil.notEmpty(encryptData)) {
                // An empty traKeyLabel falls back to the transport key; a wrong key shows up as a
                // non-JSON result and triggers the ".bak" attempt.
                byte[] bs = CUPSTCDecrypt(encryptData, "3", traKeyLabel);
                if (bs == null)
                    throw new NetSignAgentException(-1110, "decrypt failed");
                try {
                    decryptMessage = new String(bs, cupStcEncode);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (isEmpty(decryptMessage))
                    throw new NetSignAgentException(-1110, "decrypt failed");

                //重新组json串
                PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
            }
            //上送证书
            X509Certificate certificate = null;
            String cerFile = PBCAgent2GUtil.getValueByKey(jsonObject, "cerFile");
            if (!PBCAgent2GUtil.notEmpty(cerFile))
                throw new NetSignAgentException(-1061, "no cert");
            try {
                certificate = NetSignAgent.generateCertificate(cerFile.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // pwd, used nowhere else in this method, is passed only to uploadCert together with
            // the parsed certificate.
            certAgent.uploadCert(null, certificate, pwd);
        } else {
            //使用交易密钥解密
            byte[] bs = CUPSTCDecrypt(encryptData, "3", traKeyLabel);
            if (bs == null)
                throw new NetSignAgentException(-1110, "decrypt failed");
            try {
                decryptMessage = new String(bs, cupStcEncode);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (isEmpty(decryptMessage))
                throw new NetSignAgentException(-1110, "decrypt failed");
            //重新组json串
            PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
        }
        // The returned JSON holds decrypted encryptData and decoded riskInfo, and still carries
        // the original signature.
        return jsonObject.toJson();
    }

    /**
     * 计算SM3或SHA256摘要，返回大写十六进制字符串的字节
     */
    private static byte[] getCUPSTCPlain(byte[] plain, String digestAlg) throws NetSignAgentException {
        byte[] digest = null;
        // Names are compared exactly, so callers must uppercase them first, as CUPSTCRawSign and
        // CUPSTCRawVerify do.
        if ("SM3".equals(digestAlg)) {
            digest = SM3.SM3Digest(plain);
        } else if ("SHA256".equals(digestAlg)) {
            // SHA-256 output is always 32 bytes, which is why the buffer is sized 32 before
            // doFinal writes into it from offset 0.
            SHA256Digest sha256Digest = new SHA256Digest();
            digest = new byte[32];
            sha256Digest.update(plain, 0, plain.length);
            sha256Digest.doFinal(digest, 0);
        } else {
            throw new NetSignAgentException(-1111, "digest error");
        }
        // The digest becomes hex text, forced to uppercase, then bytes in the platform default
        // charset. This text, not the raw digest, is what gets signed or verified, so both sides
        // must format it the same way.
        return Utils.toHexString(digest).toUpperCase().getBytes();
    }

    /**
     * 检查解密后的数据是否为json串
     *
     * @param decData 解密后的数据
     * @return true：解密后的数据以"{"开头
     */
    private static boolean checkCUPSTCDATA(byte[] decData) {
        // The bytes are decoded with the platform default charset and trim drops leading
        // whitespace, so "  {...}" passes. A result that does not start with "{" counts as
        // decrypted with the wrong key, and the caller tries the backup label or fails.
        String str = new String(decData).trim();
        if (str.startsWith("{")) {
            return true;
        }
        return false;
    }

    /**
     * Accepts exactly "1" (PIN key) and "3" (transport key); null gives false because
     * "1".equals(null) is false.
     */
    private static boolean validKeyType(String keyType) {
        if ("1".equals(keyType) || "3".equals(keyType))
            return true;
        return false;
    }
}
