package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueString;
import cn.com.brivotia.netsign.util.DataUtils;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpkiAgent {
    private String CUPCQPENCODING = "UTF-8";
    private String CUPCQPBusiness = CUPCQPType.CUPCQP_USERSHARE;

    /**
     * CUPCQP 加密和签名
     *
     * @param jsonMessage   需加密的json字符串
     * @param encryptCertID 加密证书（不能为空）
     * @param signCertID    签名证书 （当value为“NoSign”则不签名）
     * @return code：<br>
     * 0：正常 <br>
     * -1：服务错误 <br>
     * -1026：参数为空 <br>
     * -1050：解析 jsonMessage 失败<br>
     * enc_text：处理后的 json 字符串<br>
     */
    public UpkiResult CUPCQPEncAndSign(String jsonMessage, String encryptCertID, String signCertID) {
        return CUPCQPEncAndSign(jsonMessage, encryptCertID, signCertID, CUPCQPBusiness);
    }

    private UpkiResult CUPCQPEncAndSign(String jsonMessage, String encryptCertID, String signCertID, String type) {
        logString("CUPCQPEncAndSign{jsonMessage:" + jsonMessage + ";\tencryptCertID:" + encryptCertID + ";\tsignCertID:" + signCertID + ";\t\ttype:" + type + "}");
        try {
            if (jsonMessage == null || "".equals(jsonMessage)) return this.createUpkiResultByError(-1026, "json message not null");//-1026: param is null;
            if (signCertID == null || "".equals(signCertID))
                return this.createUpkiResultByError(-1026, "signCertID not null");//-1026: param is null;
            if (encryptCertID == null || encryptCertID.length() == 0)
                return this.createUpkiResultByError(-1026, "param encryptCertID is null.");//-1026: param is null;
            JsonParser jsonParser = new JsonParser(CUPCQPENCODING);
            JsonObject jsonObject = null;
            try {
                jsonObject = jsonParser.parse(jsonMessage.toCharArray());
            } catch (Exception e) {
                logException(e);
                return this.createUpkiResultByError(-1050, new StringBuffer().append("jsonMessage attached2Detached failed:").append(e.toString()).toString());
            }
            if (null == jsonObject)
                return this.createUpkiResultByError(-1062, "attached2Detached json result is null");
            try {
                PBCAgent2GUtil.checkJsonMessage(jsonObject, type);
            } catch (Exception e) {
                logException(e);
                return this.createUpkiResultByError(-1026, e.getMessage());
            }
            if (!"NoSign".equals(signCertID)) {
                String signature = null;
                UpkiResult rawResult = new UpkiResult();
                try {
                    String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
                    rawResult = this.rawSign(signString.getBytes(CUPCQPENCODING), signCertID, "SHA256");
                    signature = rawResult.getStringResult("sign_text");
                } catch (Exception e) {
                    logException(e);
                }
                if (signature == null || "".equals(signature.trim())) {//如果未签名成功
                    int errorCode = rawResult.getReturnCode();//获取签名返回错误码
                    if (errorCode < 0)
                        return this.createUpkiResultByError(errorCode, new StringBuffer().append("signature is failed, ").append(rawResult.getReturnContent()).toString()); //获取服务器签名错误码
                    else
                        return this.createUpkiResultByError(-1100, "signature is null");//-1100: signature is null
                }
                PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
            }
            String[] encryptKeys = ((String) ((HashMap) CUPCQPType.CUPCQPModelMap.get(type)).get("encrypt")).split("\\|");
            int encryptNum = encryptKeys.length;
            for (int i = 0; i < encryptKeys.length; i++) {
                String encryptValue = PBCAgent2GUtil.getValueByKey(jsonObject, encryptKeys[i]);
                if (encryptValue == null || encryptValue.length() == 0) {
                    encryptNum -= 1;
                }
            }
            if (encryptNum != 0) {
                if (encryptCertID == null || "".equals(encryptCertID)) return this.createUpkiResultByError(-1026, "exist need encrypt field, encryptCertID not null.");//-1026: param is null.
                JsonObject newJsonObj = new JsonObject();
                HashMap map = new HashMap();
                map.put("infosecEncoding", CUPCQPENCODING);
                for (int i = 0; i < encryptKeys.length; i++) {
                    String encryptValue = PBCAgent2GUtil.getValueByKey(jsonObject, encryptKeys[i]);
                    if (PBCAgent2GUtil.notEmpty(encryptValue)) {
                        map.put(encryptKeys[i], encryptValue);
                    }
                }
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry item = (Map.Entry) it.next();
                    JsonValueString jsonString = new JsonValueString();
                    jsonString.setValue((String) item.getValue());
                    newJsonObj.put((String) item.getKey(), jsonString);
                }
                String jsonString = this.CUPCQPEncryptJson(newJsonObj.toJson(), encryptCertID);
                if (jsonString == null)
                    return this.createUpkiResultByError(-1080, "encrypt result is null");//-1080: json encrypt failed
                newJsonObj = jsonParser.parse(jsonString.toCharArray());
                Enumeration keyNames = newJsonObj.getNames();
                while (keyNames.hasMoreElements()) {
                    String key = (String) keyNames.nextElement();
                    PBCAgent2GUtil.putStringToJson(jsonObject, key, PBCAgent2GUtil.getValueByKey(newJsonObj, key));
                }
            }
            jsonObject.remove("infosecEncoding");
            Map mapRes = new HashMap();
            mapRes.put("enc_text", jsonObject.toJson());
            mapRes.put("bool_result", Boolean.TRUE);
            return new UpkiResult(mapRes);
        } catch (NetSignAgentException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return this.createUpkiResultByError(-1, e.getMessage());
        }
    }

    private String CUPCQPEncryptJson(String jsonMessage, String encCertID) throws ServerProcessException, NetSignAgentException {
        // 24-byte 3DES key whose last 8 bytes repeat the first 8
        byte[] key = new byte[24];
        byte[] keys = new byte[16];
        SecureRandom r = new SecureRandom();
        r.nextBytes(keys);
        System.arraycopy(keys, 0, key, 0, 16);
        System.arraycopy(keys, 0, key, 16, 8);
        NSMessageOpt res = this.multipleEncryptAndDecrypt(jsonMessage, key, "DESEde", "enc", encCertID, null, new StringBuffer().append("/").append("ECB").append("/").append("PKCS5Padding").toString(), false);
        if (res != null) {
            int returnCode = res.getResult();
            logString(new StringBuffer().append("CUPCQPEncryptJosn{returnCode:").append(returnCode).append("}").toString());
            if (returnCode > 0) {
                JsonParser jsonParser = new JsonParser(this.CUPCQPENCODING);
                String plainStr = null;
                try {
                    plainStr = res.getEncCertDN();
                } catch (Exception e) {
                    logString("CUPCQPEncryptJosn{ UnsupportedEncodingException }");
                    return null;
                }
                JsonObject jsonObject = jsonParser.parse(plainStr.toCharArray());
                PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey", Base64.encode(res.getEncKey()));
                return jsonObject.toJson();
            } else {
                throw new ServerProcessException(res.getErrMsg());
            }
        } else {
            logString("CUPCQPEncryptJosn{ connect to server failed }");
            throw new NetSignAgentException("CUPCQPEncryptJosn{ connect to server failed }");
        }
    }

    private NSMessageOpt multipleEncryptAndDecrypt(String jsonMessage, byte[] key, String symmencAlg, String mod, String encryptCertID, byte[] iv, String symModAndPadd, boolean isEnckey) throws NetSignAgentException, ServerProcessException {
        if ("".equals(jsonMessage) || "".equals(symmencAlg) || "".equals(mod))
            throw new NetSignAgentException(-1026, "input parameters is null");
        NSMessage req = NetSignAgentUtil.createMessage("NSSJsonEncryptAndDecryptProcessor");
        NSMessageOpt response;
        try {
            req.setPlainText(jsonMessage.getBytes(CUPCQPENCODING));
        } catch (Exception ex) {
            logException(ex);
            throw new NetSignAgentException(-1026, "input parameters is null");
        }
        req.setSignCertDN(CUPCQPENCODING);
        req.setEncCertDN(encryptCertID);
        req.setSymmetricalAlg(symmencAlg);
        req.setEncKey(key);
        req.setBankID(mod);
        req.setKeyHash(iv);
        req.setUsedTSA(isEnckey);
        req.setDigestAlg(symModAndPadd);
        response = sendMsgAndCheck(req);
        return response;
    }

    public UpkiResult CUPCQPDecAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
        return CUPCQPDecAndVerify(jsonMessage, encryptCertID, signCertID, CUPCQPBusiness);
    }

    private UpkiResult CUPCQPDecAndVerify(String jsonMessage, String encryptCertID, String signCertID, String type) {
        if (jsonMessage == null || "".equals(jsonMessage)) return this.createUpkiResultByError(-1026, "input parameters is null");
        if (encryptCertID == null || encryptCertID.length() == 0) {
            return this.createUpkiResultByError(-1026, "param encryptCertID is null.");//-1026: param is null.
        }
        try {
            JsonParser jsonParser = new JsonParser(CUPCQPENCODING);
            JsonObject jsonObject = null;
            try {
                jsonObject = jsonParser.parse(jsonMessage.toCharArray());
            } catch (Exception ex) {
                logException(ex);
                return this.createUpkiResultByError(-1060, "attached2Detached json failed");
            }
            if (null == jsonObject)
                return this.createUpkiResultByError(-1062, "attached2Detached json result is null");
            try {
                PBCAgent2GUtil.checkJsonMessage(jsonObject, type);
            } catch (Exception e) {
                return this.createUpkiResultByError(-1026, e.getMessage());
            }
            String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject, "symmetricKey");
            if (!PBCAgent2GUtil.empty(symmetricKey)) {
                if (encryptCertID == null || "".equals(encryptCertID))
                    return this.createUpkiResultByError(-1026, "exist symmetricKey field, encryptCertID not null.");//-1026: param is null.
                JsonObject newJsonObj = new JsonObject();
                HashMap map = new HashMap();
                map.put("infosecEncoding", CUPCQPENCODING);
                String[] encryptKeys = ((String) ((HashMap) CUPCQPType.CUPCQPModelMap.get(type)).get("encrypt")).split("\\|");
                for (int i = 0; i < encryptKeys.length; i++) {
                    String encryptValue = PBCAgent2GUtil.getValueByKey(jsonObject, encryptKeys[i]);
                    if (PBCAgent2GUtil.notEmpty(encryptValue)) {
                        map.put(encryptKeys[i], encryptValue);
                    }
                }
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry item = (Map.Entry) it.next();
                    JsonValueString jsonString = new JsonValueString();
                    jsonString.setValue((String) item.getValue());
                    newJsonObj.put((String) item.getKey(), jsonString);
                }
                UpkiResult upkiResult = this.CUPCQPDecryptJson(newJsonObj.toJson(), encryptCertID, symmetricKey);
                String jsonString = upkiResult.getStringResult("plain_text");
                if (jsonString == null || jsonString.length() == 0) {
                    return this.createUpkiResultByError(upkiResult.getReturnCode(), new StringBuffer().append("json decrypt failed : ").append(upkiResult.getReturnContent()).toString());
                }
                newJsonObj = jsonParser.parse(jsonString.toCharArray());
                Enumeration keyNames = newJsonObj.getNames();
                while (keyNames.hasMoreElements()) {
                    String key = (String) keyNames.nextElement();
                    PBCAgent2GUtil.putStringToJson(jsonObject, key, PBCAgent2GUtil.getValueByKey(newJsonObj, key));
                }
            }
            String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
            if (!PBCAgent2GUtil.empty(signature)) {
                if (signCertID == null || "".equals(signCertID))
                    return this.createUpkiResultByError(-1026, "exist signature field,signCertID not null");//-1026: param is null.
                String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
                byte[] signByte = null;
                try {
                    signByte = signString.getBytes(CUPCQPENCODING);
                } catch (UnsupportedEncodingException ex) {
                    throw new NetSignAgentException(-1050, ex.getMessage());
                }
                UpkiResult verifyRes = this.rawVerify(signByte, signature, signCertID, "SHA256");
                if (verifyRes.getReturnCode() != 0)
                    return this.createUpkiResultByError(verifyRes.getReturnCode(), new StringBuffer().append("verify failed : ").append(verifyRes.getReturnContent()).toString());
            }
            Map mapRes = new HashMap();
            jsonObject.remove("infosecEncoding");
            mapRes.put("plain_text", jsonObject.toJson());
            mapRes.put("bool_result", Boolean.TRUE);
            mapRes.put("return_code", new Integer(0));
            return new UpkiResult(mapRes);
        } catch (NetSignAgentException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return this.createUpkiResultByError(-1, e.getMessage());
        }
    }

    private UpkiResult CUPCQPDecryptJson(String jsonMessage, String encCertID, String key) {
        try {
            NSMessageOpt res = this.multipleEncryptAndDecrypt(jsonMessage, Base64.decode(key), "DESEde", "dec", encCertID, null, new StringBuffer().append("/").append("ECB").append("/").append("PKCS5Padding").toString(), true);
            if (res == null)
                return this.createUpkiResultByError(-1004, "CUPCQPDecryptJson{ connect to server failed }");//-1004: connect to server failed;
            int returnCode = res.getResult();
            if (returnCode > 0) {
                String result = null;
                try {
                    result = new String(res.getPlainText(), CUPCQPENCODING);
                    if (result == null || "".equals(result))
                        result = res.getEncCertDN();
                } catch (Exception ex) {
                    return this.createUpkiResultByError(-1050, ex.getMessage());
                }
                Map map = new HashMap();
                map.put("return_code", new Integer(0));
                map.put("bool_result", Boolean.TRUE);
                map.put("plain_text", result);
                return new UpkiResult(map);
            } else {
                return this.createUpkiResultByError(returnCode, res.getErrMsg());
            }
        } catch (NetSignAgentException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return this.createUpkiResultByError(-1, e.getMessage());
        }
    }

    public UpkiResult rawVerify(byte[] origBytes, String signedStr, String dn, String digestAlg) {
        logString(new StringBuffer().append("rawVerify{origBytes:").append(origBytes).append(";signedStr:").append(signedStr).append(";dn:").append(dn).append("}").toString());
        try {
            if (origBytes == null || signedStr == null || "".equals(signedStr) || dn == null || "".equals(dn))
                return this.createUpkiResultByError(-1026, "input parameter is null");//-1026: param is null;
            NSMessage req = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");
            req.setCryptoText(Base64.decode(signedStr));
            req.setPlainText(origBytes);
            req.setSignCertDN(dn);
            req.setDigestAlg(digestAlg);
            NSMessageOpt res = sendMsgAndCheck(req);
            UpkiResult result = rawVerifyResult(res);
            freeObjects(req, res);
            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return this.createUpkiResultByError(-1, e.getMessage());
        }
    }

    public UpkiResult bindCardEncAndSign(String jsonMessage, String encryptCertID, String signCertID) {
        return CUPCQPEncAndSign(jsonMessage, encryptCertID, signCertID, "jewBindCard");
    }

    public UpkiResult bindCardDecAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
        return CUPCQPDecAndVerify(jsonMessage, encryptCertID, signCertID, "jewBindCard");
    }

    /**
     * Signs data on the NetSign server.
     *
     * @param plain    :  the data to be signed.
     * @param label    : the label of the key pair to sign with.
     * @param digestAlg: the digest algorithm to be used, e.g. Sha1, Sha256, etc.
     * @param raw      :  whether {@code plain} is treated as raw data.
     * @param idType   : the type of identifier given in {@code label}.
     * @param userId   : the user identifier for the signature.
     * @return :: result object which consists of the signature.
     */
    public UpkiResult rawSign(byte[] plain, String label, String digestAlg, boolean raw, int idType, byte[] userId) {
        if (DataUtils.isEmpty(label) || DataUtils.isEmpty(plain))
            return this.createUpkiResultByError(-1026, "key label or plain is null");//-1026: param is null;
        NSMessage req = NetSignAgentUtil.createMessage("RawSignatureProcessor");
        try {
            plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
            req.setPlainText(plain);
            req.setSignCertDN(label);
            req.setSignCertType(new StringBuffer().append(idType).append("").toString());
            req.setTransCert(raw);
            req.setKeyHash(userId);
            req.setDigestAlg(digestAlg);
            NSMessageOpt res = sendMsgAndCheck(req);
            UpkiResult result = signatureResult(res);
            freeObjects(req, res);
            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return this.createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * Verifies a signature on the NetSign server.
     *
     * @param plain    :   Plaintext
     * @param signed   : The digital signature data.
     * @param certId   : The certificate id of signer.
     * @param digestAlg: the digest algorithm to be used, e.g. Sha1, Sha256, etc.
     * @param idType   : the type of identifier given in {@code certId}.
     * @param userId   : the user identifier for the signature.
     * @return result object which shows if the signature is valid.
     */
    public UpkiResult rawVerify(byte[] plain, byte[] signed, String certId, String digestAlg, int idType,
                                byte[] userId) {
        if (DataUtils.isEmpty(certId) || DataUtils.isEmpty(signed) || DataUtils.isEmpty(plain))
            return this.createUpkiResultByError(-1026, "certId/signedData/plain exist null");//-1026: param is null;
        try {
            NSMessage req = NetSignAgentUtil.createMessage("RawSignVerifyProcessor");
            plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
            req.setCryptoText(signed);
            req.setPlainText(plain);
            req.setSignCertDN(certId);
            req.setSignCertType(new StringBuffer().append(idType).append("").toString());
            req.setKeyHash(userId);
            req.setDigestAlg(digestAlg);
            NSMessageOpt res = sendMsgAndCheck(req);
            UpkiResult result = rawVerifyResult(res);
            freeObjects(req, res);
            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return this.createUpkiResultByError(-1, e.getMessage());
        }
    }

    public static boolean isEmpty(Object o) {
        if (o == null)
            return true;
        if (o instanceof String && ((String) o).length() == 0)
            return true;
        else
            return false;
    }

    public static boolean isEmpty(byte[] arr) {
        if (arr == null)
            return true;
        if (arr.length == 0)
            return true;
        return false;
    }

    public static boolean isEmpty(String[][] arr) {
        if (arr == null)
            return true;
        if (arr.length == 0)
            return true;
        return false;
    }

    public static boolean isEmpty(byte[][] arr) {
        if (arr == null)
            return true;
        if (arr.length == 0)
            return true;
        return false;
    }

    /**
     * 摘要算法名
     */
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

    /**
     * 对称算法名
     */
    public interface SymmetricAlg {
        String THREEDES = "3DES";
        String DES = "DES";
        String AES = "AES";
        String SM4 = "SM4";
        String RC2 = "RC2";
        String RC4 = "RC4";
    }

    public interface ReturnCode {
        /**
         * 正常
         */
        int SUCCESS = 0;
        /**
         * 服务错误
         */
        int ERROR = -1;
    }

    public interface ErrMsg {
        /**
         * 明文空
         */
        String PLAINTEXT_NULL = "The plaintext is null";
        /**
         * 证书解析失败
         */
        String CERT_NULL = "parsing certificate failure from sPublickey";
        /**
         * 密文空
         */
        String ENCTEXT_NULL = "The ciphertext is null";
        /**
         * 返回空
         */
        String RETURN_NULL = "The return result of the server is empty";
    }
}
