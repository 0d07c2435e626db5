package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.impl.CertAgentImpl;
import cn.com.brivotia.netsign.agent.impl.DigestAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EncryptionAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EnvelopeAgentImpl;
import cn.com.brivotia.netsign.agent.impl.KeyAgentImpl;
import cn.com.brivotia.netsign.agent.impl.SignAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.cup.CqpAgentImpl;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.util.ConvertSM2Cipher;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.netsign.der.util.PKCS7SignedData;
import cn.com.brivotia.netsign.der.util.PKCS7SignedDataParser;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UpkiAgent {
    private CommunicatorManager cm = null;

    private byte[] pwd;

    private SignAgentImpl signAgent;

    private CertAgentImpl certAgent;

    private KeyAgentImpl keyAgent;

    private EncryptionAgentImpl encryptionAgent;

    private CqpAgentImpl cqpAgent;

    private DigestAgentImpl digestAgent;

    private EnvelopeAgentImpl envelopeAgent;

    /**
     * mode：1 验签返回特定错误码时补齐签名再验一次，2 验签前先补齐签名，其他值不补齐
     */
    public UpkiResult rawVerify(byte[] plainText,
                                String signedStr,
                                String certId,
                                PublicKey publicKey,
                                String base64Cert,
                                String digestAlg,
                                int idType,
                                byte[] userId,
                                int mode) {
        logString("rawVerify{plainText:" +
                plainText +
                ";signed:" +
                signedStr +
                ";certId:" +
                certId +
                ";publicKey:" +
                publicKey +
                ";base64Cert:" +
                base64Cert +
                ";digestAlg:" +
                digestAlg +
                ";idType:" +
                idType +
                ";userId:" +
                userId +
                ";mode: " +
                mode +
                "}");
        try {
            // An empty plainText is rejected with -1027 and an empty signed with -1022, before any
            // decoding takes place.
            paraEmpty(plainText, -1027, "plainText");
            paraEmpty(signedStr, -1022, "signed");
            X509Certificate certificate = null;
            // Mode 2 pads the signature before the first verify. If padding throws, fillSm2Sign
            // keeps the decoded bytes, so a null here only follows from the decode itself yielding
            // null.
            byte[] sign = fillSm2Sign(mode, Base64.decode(signedStr));
            if (sign == null) {
                return createUpkiResultByError(-1014, "fix signedData error");
            }
            if (!isEmpty(base64Cert)) {
                String sPublickey = getBase64Cert(base64Cert);
                certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(sPublickey));
            }
            UpkiResult result = rawVerify(plainText, sign, certId, publicKey, certificate, digestAlg, idType, userId);
            int code = result.getReturnCode();
            // A non-null value only occurs in mode 1 after the first verify returned -100130 or
            // -100129. It is then the padded signature, and the verify runs exactly once more with
            // it.
            sign = fillSm2SignWhileFailed(mode, sign, code);
            if (sign != null) {
                // The second result replaces the first even if it also fails, so the caller sees
                // the outcome of the padded attempt.
                result = rawVerify(plainText, sign, certId, publicKey, certificate, digestAlg, idType, userId);
            }
            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1026, "parsing certificate failure from sPublickey");
        }
    }

    /**
     * Pads the signature components through fixUnsignedTo32; the result is logged in binary before
     * being returned.
     */
    private byte[] fillSm2Sign2Pbc2G(byte[] signed) throws IOException, CertificateException, NoSuchProviderException {
        byte[] sig = NetSignAgentUtil.fixUnsignedTo32(signed);
        ConsoleLogger.logBinary("signed", sig);
        return sig;
    }

    private static boolean ifFillBefore(int mode) {
        return mode == 2;
    }

    private static boolean ifFillAfter(int mode) {
        return mode == 1;
    }

    /**
     * Applies padding only when mode is 2. Otherwise, or if padding throws, the input array is
     * returned unchanged.
     */
    private byte[] fillSm2Sign(int mode, byte[] raw) {
        byte[] ret = raw;
        if (ifFillBefore(mode)) {
            try {
                ConsoleLogger.logString("fill whatever");
                ret = fillSm2Sign2Pbc2G(raw);
            } catch (Exception e) {
                logException(e);
            }
        }
        return ret;
    }

    /**
     * Returns null to mean "do not retry". That happens when mode is not 1, when the code is not
     * one of the two padding-related failures, or when padding throws.
     */
    private byte[] fillSm2SignWhileFailed(int mode, byte[] raw, int code) {
        if (!ifFillAfter(mode)) {
            return null;
        }
        if (-100130 == code || -100129 == code) {
            try {
                ConsoleLogger.logString("verify failed, fill and try again");
                return fillSm2Sign2Pbc2G(raw);
            } catch (Exception e) {
                logException(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Uses the same rule as fillSm2SignWhileFailed but without producing a signature. The PKCS#7
     * paths use it because they re-verify from the parsed structure instead.
     */
    private static boolean needFill(int mode, int code) {
        if (!ifFillAfter(mode)) {
            return false;
        }
        return -100130 == code || -100129 == code;
    }

    /**
     * Verifies locally parsed PKCS#7 data as a raw signature, using the signer certificate carried
     * inside it. When origin is null the embedded content is taken as the plain text, which is the
     * attached case. The extracted signature is always padded here.
     */
    private UpkiResult parseP7ToRawVerify(byte[] origin, byte[] p7Bs) throws Exception {
        PKCS7SignedData p7 = PKCS7SignedDataParser.parse(p7Bs, "INFOSEC");
        X509Certificate cert = p7.getSignCert();
        byte[] plain = origin;
        if (plain == null) {
            plain = p7.getContent();
        }
        byte[] raw = NetSignAgentUtil.fixUnsignedTo32(p7.getSignature());
        UpkiResult result = rawVerify(raw, plain, cert);
        return result;
    }

    /**
     * The mode handling matches the String-signature overload above. Here an empty signed returns
     * -1100, and any exception returns ReturnCode.ERROR with its message.
     */
    public UpkiResult rawVerify(byte[] plain, String certId, String algHash, String signed, String b64PubKey, int mode) {
        if (isEmpty(signed)) {
            return createUpkiResultByError(-1100, "signedData can not be empty");
        }
        try {
            byte[] sign = Base64.decode(signed);
            sign = fillSm2Sign(mode, sign);
            if (sign == null) {
                return createUpkiResultByError(-1014, "fix signedData error");
            }
            UpkiResult result = rawVerify(plain, certId, algHash, sign, b64PubKey);
            int code = result.getReturnCode();
            sign = fillSm2SignWhileFailed(mode, sign, code);
            if (sign != null) {
                result = rawVerify(plain, certId, algHash, sign, b64PubKey);
            }
            return result;
        } catch (Exception e) {
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    public UpkiResult rawVerify(byte[] plain, byte[] signed, String certId, String algHash, int idType, byte[] userId, int mode) {
        if (isEmpty(signed)) {
            return createUpkiResultByError(-1100, "signedData can not be empty");
        }
        try {
            byte[] sign = fillSm2Sign(mode, signed);
            if (sign == null) {
                return createUpkiResultByError(-1014, "fix signedData error");
            }
            UpkiResult result = rawVerify(plain, sign, certId, algHash, idType, userId);
            int code = result.getReturnCode();
            sign = fillSm2SignWhileFailed(mode, sign, code);
            if (sign != null) {
                result = rawVerify(plain, sign, certId, algHash, idType, userId);
            }
            return result;
        } catch (Exception e) {
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    public UpkiResult rawVerify(byte[] plain, byte[] signed, String certId, PublicKey pubKey, X509Certificate cert, String algHash, int idType, byte[] userId, int mode) {
        if (isEmpty(signed)) {
            return createUpkiResultByError(-1100, "signedData can not be empty");
        }
        try {
            byte[] sign = fillSm2Sign(mode, signed);
            if (sign == null) {
                return createUpkiResultByError(-1014, "fix signedData error");
            }
            UpkiResult result = rawVerify(plain, sign, certId, pubKey, cert, algHash, idType, userId);
            int code = result.getReturnCode();
            sign = fillSm2SignWhileFailed(mode, sign, code);
            if (sign != null) {
                result = rawVerify(plain, sign, certId, pubKey, cert, algHash, idType, userId);
            }
            return result;
        } catch (Exception e) {
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    /**
     * With mode 2 the normal detached verify is skipped entirely and the PKCS#7 is verified as a
     * padded raw signature. With mode 1 that path is used only after the normal verify returns
     * -100130 or -100129.
     */
    public UpkiResult detachedVerify(byte[] plain, String signed, int mode) {
        if (isEmpty(signed)) {
            return createUpkiResultByError(-1100, "signedData can not be empty");
        }
        try {
            byte[] p7Bs = Base64.decode(signed);
            if (ifFillBefore(mode)) {
                return parseP7ToRawVerify(plain, p7Bs);
            } else {
                UpkiResult result = detachedVerify(plain, signed);
                int code = result.getReturnCode();
                if (!needFill(mode, code)) {
                    return result;
                }
                return parseP7ToRawVerify(plain, p7Bs);
            }
        } catch (Exception e) {
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    /**
     * The padded path uses the content inside the PKCS#7 as the plain text. Mode 2 goes straight
     * to it, mode 1 only after attachedVerify fails with one of the two padding-related codes.
     */
    public UpkiResult attachedVerify(String signed, int mode) {
        if (isEmpty(signed)) {
            return createUpkiResultByError(-1100, "signedData can not be empty");
        }
        try {
            byte[] p7Bs = Base64.decode(signed);
            if (ifFillBefore(mode)) {
                PKCS7SignedData p7 = PKCS7SignedDataParser.parse(p7Bs, "INFOSEC");
                X509Certificate cert = p7.getSignCert();
                byte[] plain = p7.getContent();
                byte[] raw = NetSignAgentUtil.fixUnsignedTo32(p7.getSignature());
                UpkiResult result = rawVerify(raw, plain, cert);
                return result;
            } else {
                UpkiResult result = attachedVerify(signed);
                int code = result.getReturnCode();
                if (!needFill(mode, code)) {
                    return result;
                }
                return parseP7ToRawVerify(null, p7Bs);
            }
        } catch (Exception e) {
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    /**
     * The source ciphertext is always treated as C132 order. Type 0 gives ASN1/C132, 1 gives
     * ASN1/C123, and 3 gives NOASN1/C123; 2 and every other value give NOASN1/C132.
     */
    private byte[] convertSM2Cipher(byte[] cipher, int SM2CipherType) {
        String fromCipherOrder = "C132";
        String toPacking = null; //目标格式,SM2CipherType为0,1数值对应的格式是"ASN1",为2,3数值对应的格式是 "NOASN1"
        String toCipherOrder = null; //目标格式,SM2CipherType为0,2数值对应的格式是"C132",为1,3数值对应的格式是 "C123"
        byte[] convertCipher = null;
        switch (SM2CipherType) {
            case 0:
                toPacking = "ASN1";
                toCipherOrder = "C132";
                break;
            case 1:
                toPacking = "ASN1";
                toCipherOrder = "C123";
                break;
            case 3:
                toPacking = "NOASN1";
                toCipherOrder = "C123";
                break;
            default:
                toPacking = "NOASN1";
                toCipherOrder = "C132";
                break;

        }
        try {
            convertCipher = ConvertSM2Cipher.convert(cipher, fromCipherOrder, toPacking, toCipherOrder);
            return convertCipher;
        } catch (Exception e) {
            return cipher;
        }
    }

    /**
     * 按 tag 转换 SM2 密文格式后，由服务端使用 certId 对应的私钥解密
     */
    private UpkiResult asymmDecryptSM2Cipher(String certId, String encData, String modAndPadding, byte tag) {
        byte[] result = null;
        Map map = new HashMap();
        try {
            NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
            req.setBankID("dec");
            req.setSymmetricalAlg("/ECB/PKCS1Padding");
            // The ciphertext is converted according to tag before it is sent. The plain text comes
            // back from the server, not from a local decrypt.
            byte[] bytes = ConvertSM2Cipher.converSM2CipherByTag(encData, tag);
            req.setCryptoText(bytes);
            // This later call replaces the algorithm set two lines above, so the request carries
            // modAndPadding.
            req.setSymmetricalAlg(modAndPadding);
            // The key is selected by certId only when it is non-null and non-empty.
            if (certId != null && !"".equals(certId)) {
                req.setEncCertDN(certId);
            }
            NSMessage res = sendMsgAndCheck(req);
            result = res.getPlainText();
            // A response without plain text is reported as -1026. The device id from the response
            // is still attached to the error.
            if (result == null) {
                return createUpkiResultByError(-1026, ErrMsg.RETURN_NULL, res.getDeviceId());
            }
            getDeviceIdFromRes(res,map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
        // Success results hold bool_result, return_code and str_content, plus device_id when the
        // server sent one.
        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(ReturnCode.SUCCESS));
        map.put("str_content", result);
        return new UpkiResult(map);
    }

    private SignAgentImpl initSign() {
        if (signAgent == null) {
            signAgent = new SignAgentImpl(cm, pwd, digestAgent);
        }
        return signAgent;
    }

    private KeyAgentImpl initKey() {
        if (keyAgent == null) {
            keyAgent = new KeyAgentImpl(cm);
        }
        return keyAgent;
    }

    private CertAgentImpl initCert() {
        if (certAgent == null) {
            certAgent = new CertAgentImpl(cm, pwd);
        }
        return certAgent;
    }

    /**
     * certAgent is passed as a field, so initCert must run first. The key agent is created on
     * demand through initKey.
     */
    private EncryptionAgentImpl initEncryption() {
        if (encryptionAgent == null) {
            initCert();
            encryptionAgent = new EncryptionAgentImpl(cm, certAgent, initKey());
        }
        return encryptionAgent;
    }

    private DigestAgentImpl initDigest() {
        if (digestAgent == null) {
            digestAgent = new DigestAgentImpl(cm);
        }
        return digestAgent;
    }

    /**
     * The sign, encryption and digest agents are initialised first because their fields are passed
     * to the CqpAgentImpl constructor. None of the init methods synchronise, so concurrent first
     * calls may construct an agent more than once.
     */
    private CqpAgentImpl initCqp() {
        if (cqpAgent == null) {
            initSign();
            initEncryption();
            initDigest();
            cqpAgent = new CqpAgentImpl(cm, pwd, signAgent, encryptionAgent, digestAgent);
        }
        return cqpAgent;
    }

    private EnvelopeAgentImpl initEnvelope() {
        if (envelopeAgent == null) {
            envelopeAgent = new EnvelopeAgentImpl(cm);
        }
        return envelopeAgent;
    }

    public UpkiResult makeCupEnvelope(byte[] plain, String algSymm, byte[] iv, int randomSpe, String pubKeyId, PublicKey pubKey, X509Certificate cert, String asymmMode, boolean notAsn1, String standard) {
        String[] crypto = null;
        Map map = null;
        try {

            crypto = initCqp().makeCupEnvelopeUseRes(plain, algSymm, iv, randomSpe, pubKeyId, pubKey, cert, asymmMode, notAsn1, standard);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
        map = new HashMap(4);
        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(ReturnCode.SUCCESS));
        // A three-element array carries the device id at index 2. Only the first two elements are
        // returned as enc_text, and any other length is returned whole.
        if(crypto.length == 3){
            map.put("device_id",crypto[2]);
            String[] strings = {crypto[0],crypto[1]};
            map.put("enc_text", strings);
        }else{
            map.put("enc_text", crypto);
        }
        return new UpkiResult(map);
    }

    public UpkiResult decryptCupEnvelope(String[] crypto, String algSymm, byte[] iv, String priKeyId, String asymmMode, String standard) {
        byte[] plain = null;
        Object[] objects = null;
        Map map = null;
        try {
            objects = initCqp().decryptCupEnvelopeUseRes(crypto, algSymm, iv, priKeyId, asymmMode, standard);
            plain = (byte[]) objects[0];
            map = new HashMap();
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(ReturnCode.SUCCESS));
            // A second element, when present, is the device id returned alongside the plain text.
            if(objects.length == 2) {
                String deviceId = (String) objects[1];
                map.put("device_id", deviceId);
            }
            map.put("plain_text", plain);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
        return new UpkiResult(map);
    }

    public UpkiResult makeCupCqpEnvelope(Map plain,
                                         Set keySet,
                                         String algSymm,
                                         byte[] iv,
                                         int randomSpe,
                                         String pubKeyId,
                                         PublicKey pubKey,
                                         X509Certificate cert,
                                         String asymmMode,
                                         boolean notAsn1,
                                         String standard,
                                         String charsetName) {
        Map ret = null;
        try {
            ret = initCqp().makeCupCqpEnvelopeUseRes(plain, keySet, algSymm, iv, randomSpe, pubKeyId, pubKey, cert, asymmMode, notAsn1, standard, charsetName);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
        Map map = new HashMap(4);
        map.put("bool_result", Boolean.TRUE);
        map.put("return_code", new Integer(ReturnCode.SUCCESS));
        // device_id is moved out of the returned map so that enc_text contains only the envelope
        // fields. This mutates the map returned by the cqp agent.
        String deviceId = (String)ret.get("device_id");
        if(deviceId != null){
            map.put("device_id",deviceId);
            ret.remove("device_id");
        }
        map.put("enc_text", ret);
        return new UpkiResult(map);
    }

    public UpkiResult decryptCupCqpEnvelope(Map crypto,
                                            Set keySet,
                                            String algSymm,
                                            byte[] iv,
                                            String priKeyId,
                                            String asymmMode,
                                            String standard,
                                            String charsetName) {
        Map ret = null;
        try {
            ret = initCqp().decryptCupCqpEnvelopeUseRes(crypto, keySet, algSymm, iv, priKeyId, asymmMode, standard, charsetName);
            HashMap map = new HashMap();
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(ReturnCode.SUCCESS));
            // The device id is moved out of ret so that plain_text holds only the decrypted
            // fields.
            String deviceId = (String)ret.get("device_id");
            if(deviceId != null){
                map.put("device_id",deviceId);
                ret.remove("device_id");
            }
            map.put("plain_text", ret);
            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    public UpkiResult makeEnvelope(InputStream in, OutputStream out, String certId, X509Certificate cert, String symmAlg) {

        NSMessage res = null;
        try {
            res = initEnvelope().makeEnvelopeUseRes(in, out, certId, cert, symmAlg);
            HashMap map = new HashMap();
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(ReturnCode.SUCCESS));
            getDeviceIdFromRes(res, map);
            return new UpkiResult(map);

        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    public UpkiResult decryptEnvelope(InputStream crypto, OutputStream decrypt) {
        NSMessage res = null;
        try {
            res = initEnvelope().decryptEnvelopeUseRes(crypto, decrypt);
            X509Certificate cert = res.getCert();
            HashMap map = new HashMap();
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(ReturnCode.SUCCESS));
            // The encryption certificate reported by the server is returned under encrypt_cert and
            // may be null.
            map.put("encrypt_cert", cert);
            getDeviceIdFromRes(res,map);
            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    public UpkiResult genP10(String certDN, String label, String keyType, String p10Type, String usage) {
        try {
            NSMessage res = initSign().genP10(certDN, label, keyType, p10Type, usage);
            // The key-pair/P10 result array is built from the server response and returned under
            // p10.
            String[] p10Result = NetSignAgentUtil.genKeyPairResult(res);
            HashMap map = new HashMap();
            map.put("bool_result", Boolean.TRUE);
            map.put("return_code", new Integer(ReturnCode.SUCCESS));
            map.put("p10", p10Result);
            getDeviceIdFromRes(res,map);
            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(ReturnCode.ERROR, e.getMessage());
        }
    }

    /**
     * For a non-array Object, only null or a zero-length String counts as empty. Any other object,
     * including an empty collection, is reported as non-empty.
     */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if ((o instanceof String) && (((String) o).length() == 0)) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(byte[] arr) {
        if (arr == null) {
            return true;
        }
        if (arr.length == 0) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(String[][] arr) {
        if (arr == null) {
            return true;
        }
        if (arr.length == 0) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(byte[][] arr) {
        if (arr == null) {
            return true;
        }
        if (arr.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置DeviceId
     */
    private static void getDeviceIdFromRes(NSMessage res, Map map){
        if(res.getDeviceId() != null){
            map.put("device_id",res.getDeviceId());
        }
    }

    public interface ErrMsg {
        String PLAINTEXT_NULL = "The plaintext is null";
        String CERT_NULL = "parsing certificate failure from sPublickey";
        String ENCTEXT_NULL = "The cipherText is null";
        String RETURN_NULL = "The return result of the server is empty";
    }

    /**
     * Operations outside the server's own error codes fall back to these values. ERROR is -1 and
     * is used for unexpected exceptions.
     */
    public interface ReturnCode {
        int SUCCESS = 0;
        int ERROR = -1;
    }

    public interface SymmetricAlg {
        String THREEDES = "3DES";
        String DES = "DES";
        String AES = "AES";
        String SM4 = "SM4";
        String RC2 = "RC2";
        String RC4 = "RC4";

    }

    public interface DigestAlg {
        String SHA1 = "SHA1";
        String SHA256 = "SHA256";
        String SHA_256 = "SHA-256";
        String SHA_384 = "SHA-384";
        String SHA_512 = "SHA-512";
        String SHA224 = "SHA224";
        String SHA384 = "SHA384";
        String SHA512 = "SHA512";
        String SM3 = "SM3";
        String MD5 = "MD5";
    }
}
