package cn.com.brivotia.netsign.agent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.util.PBCAgent2GUtil;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValue;
import cn.com.brivotia.netsign.json.JsonValueString;
import cn.com.brivotia.netsign.util.DataUtils;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpkiAgent {

    /**
     * 银联应用场景
     */
    private String CUPCQPENCODING="UTF-8";//报文的编码，先进行utf-8
    private String CUPCQPBusiness = CUPCQPType.CUPCQP_USERSHARE; // 业务类型标识

    /**
     * 对原始json报文签名并加密
     * @param jsonMessage 原始json报文
     * @param encryptCertID 加密证书的dn
     * @param signCertID 签名证书的id
     * @param type 业务类型标识
     * @return sign.UpkiResult类
     */
    private UpkiResult CUPCQPEncAndSign(String jsonMessage, String encryptCertID, String signCertID, String type) {
        logString("CUPCQPEncAndSign{jsonMessage:" + jsonMessage + ";\tencryptCertID:" + encryptCertID + ";\tsignCertID:" + signCertID +";\t\ttype:"+type+ "}");
        try {
            if(jsonMessage == null || "".equals(jsonMessage)){
                return createUpkiResultByError(-1026, "json message not null");
            }
            if(signCertID == null || "".equals(signCertID) ){
                return createUpkiResultByError(-1026, "signCertID not null");
            }
            if (encryptCertID == null || encryptCertID.length() == 0) {
                return createUpkiResultByError(-1026, "param encryptCertID is null.");
            }

            JsonParser jsonParser = new JsonParser(CUPCQPENCODING);
            JsonObject jsonObject = null;
            try {
                jsonObject = jsonParser.parse(jsonMessage.toCharArray());
            } catch (Exception e) {
                logException(e);
                return createUpkiResultByError(-1050, "jsonMessage attached2Detached failed:" + e.toString());
            }
            if(null == jsonObject){
                return createUpkiResultByError(-1062, "attached2Detached json result is null");
            }

            try {
                PBCAgent2GUtil.checkJsonMessage(jsonObject,type);
            } catch (Exception e){
                logException(e);
                return createUpkiResultByError(-1026, e.getMessage());
            }

            //先进行报文签名
            String deviceId = null;
            if (!"NoSign".equals(signCertID)) {//signCertID为NoSign时跳过签名环节
                String signature = null;
                UpkiResult rawResult = new UpkiResult();
                try {
                    String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
                    rawResult = rawSign(signString.getBytes(CUPCQPENCODING), signCertID, CUPCQPType.getDigestAlg());
                    signature = rawResult.getStringResult("sign_text");
                    deviceId = rawResult.getStringResult("device_id");
                } catch (Exception e) {
                    logException(e);
                }
                if (signature == null || "".equals(signature.trim())) {
                    int errorCode = rawResult.getReturnCode();
                    if (errorCode < 0)
                        return createUpkiResultByError(errorCode, "signature is failed, " + rawResult.getReturnContent(), deviceId);
                    else
                        return createUpkiResultByError(-1100, "signature is null", deviceId);
                }
                PBCAgent2GUtil.putStringToJson(jsonObject,"signature",signature);
            }

            //再进行报文加密
            String[] encryptKeys = ((String) ((HashMap) CUPCQPType.CUPCQPModelMap.get(type)).get("encrypt")).split("\\|");
            int encryptNum = encryptKeys.length;
            //判断encryptValue 是不是为空
            for(int i = 0; i < encryptKeys.length; i++){
                String encryptValue = PBCAgent2GUtil.getValueByKey(jsonObject,encryptKeys[i]);
                if(encryptValue == null || encryptValue.length() == 0){
                    encryptNum--;
                }
            }
            if(encryptNum != 0){
                if(encryptCertID == null || "".equals(encryptCertID)){
                    return createUpkiResultByError(-1026, "exist need encrypt field, encryptCertID not null.", deviceId);
                }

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

                String jsonString = CUPCQPEncryptJson(newJsonObj.toJson(), encryptCertID);
                if (jsonString == null) {
                    return createUpkiResultByError(-1080, "encrypt result is null", deviceId);
                }
                newJsonObj = jsonParser.parse(jsonString.toCharArray());
                JsonValue value = newJsonObj.getValue("device_id");
                if (value != null) {
                    deviceId = value.getValueStr();
                    newJsonObj.remove("device_id");
                }

                Enumeration keyNames = newJsonObj.getNames();
                while (keyNames.hasMoreElements()) {
                    String key = (String) keyNames.nextElement();
                    PBCAgent2GUtil.putStringToJson(jsonObject,key,PBCAgent2GUtil.getValueByKey(newJsonObj,key));
                }
            }
            jsonObject.remove("infosecEncoding");
            Map mapRes = new HashMap();
            mapRes.put("enc_text", jsonObject.toJson());
            mapRes.put("bool_result", Boolean.TRUE);
            if (deviceId != null)
                mapRes.put("device_id", deviceId);
            return new UpkiResult(mapRes);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * json的加密接口
     * 根据对称加密算法，生成随机密钥，对json报文进行加密
     * 将加密结果和公钥证书加密的密钥组成json返回
     * @param jsonMessage json格式字符串
     * @param encCertID 加密证书的DN
     * @return 加密后的json格式字符串，含symmetricKey字段；读取加密结果失败时为null
     */
    private String CUPCQPEncryptJson(String jsonMessage, String encCertID) throws ServerProcessException, NetSignAgentException {
        byte[] key = CUPCQPType.generateKeyByAlg(CUPCQPType.getSymmAlg());
        NSMessageOpt res = multipleEncryptAndDecrypt(jsonMessage,key,CUPCQPType.getSymmAlg(),"enc", encCertID, CUPCQPType.iv, CUPCQPType.getModAndPadding(),false);
        if(res != null){
            int returnCode = res.getResult();
            logString("CUPCQPEncryptJosn{returnCode:" + returnCode + "}");
            if(returnCode > 0){
                JsonParser jsonParser = new JsonParser(CUPCQPENCODING);
                String plainStr = null;
                try {
                    plainStr = res.getEncCertDN();
                } catch (Exception e) {
                    logString("CUPCQPEncryptJosn{ UnsupportedEncodingException }");
                    return null;
                }
                JsonObject jsonObject = jsonParser.parse(plainStr.toCharArray());
                PBCAgent2GUtil.putStringToJson(jsonObject,"symmetricKey",Base64.encode(res.getEncKey()));
                if (DataUtils.isNotEmpty(res.getDeviceId()))
                    PBCAgent2GUtil.putStringToJson(jsonObject, "device_id", res.getDeviceId());
                return jsonObject.toJson();
            }else{
                throw new ServerProcessException(returnCode, res.getErrMsg(),res.getDeviceId());
            }
        }else{
            logString("CUPCQPEncryptJosn{ connect to server failed }");
            throw new NetSignAgentException("CUPCQPEncryptJosn{ connect to server failed }");
        }
    }


    private NSMessageOpt multipleEncryptAndDecrypt(String jsonMessage,byte[] key,String symmAlg,
                                            String mod, String encryptCertID, byte[] iv, String mode, boolean isEncKey)
            throws NetSignAgentException, ServerProcessException {

        if (!"".equals(jsonMessage) && !"".equals(symmAlg) && !"".equals(mod)) {
            mode = mode.toUpperCase();
            if (contains(mode, "CBC")) {
                if (isEmpty(iv) || iv.length == 0)
                    throw new NetSignAgentException(-1026, "param invalid");
            }

            if ("SM4".equals(symmAlg)) {
                if (!contains(mode, "PKCS7Padding".toUpperCase()) || !(contains(mode, "ECB") || contains(mode, "CBC"))) {
                    throw new NetSignAgentException(-1026, "unsupported modAndPadding");
                }

                if (contains(mode, "CBC") && iv.length != 16) {
                    throw new NetSignAgentException(-100116, "java.security.InvalidAlgorithmParameterException: IV must be 16 bytes long");
                }
            }

            NSMessage req = NetSignAgentUtil
                    .createMessage("NSSJsonEncryptAndDecryptProcessor");
            try {
                req.setPlainText(jsonMessage.getBytes(CUPCQPENCODING));
            } catch (Exception ex) {
                logException(ex);
                throw new NetSignAgentException(-1026, "input parameters is null");
            }

            req.setSignCertDN(CUPCQPENCODING);
            req.setEncCertDN(encryptCertID);
            req.setSymmetricalAlg(symmAlg);
            req.setEncKey(key);
            req.setBankID(mod);//该字段存放加解密标识(enc/dec)
            req.setKeyHash(iv);
            req.setUsedTSA(isEncKey);
            req.setDigestAlg(mode);//该字段存放对称加密模式及填充方式

            NSMessageOpt res = sendMsgAndCheck(req);
            return res;
        } else {
            throw new NetSignAgentException(-1026, "input parameters is null");
        }

    }

    private static boolean contains(String src, String sub) {
        return src.indexOf(sub) >= 0;
    }

    /**
     * 银联报文解密校验,业务类型标识CUPCQPBusiness默认为USERSHARE
     * @param jsonMessage json格式字符串
     * @param encryptCertID 加密证书的DN
     * @param signCertID 签名证书的ID
     */
    public UpkiResult CUPCQPDecAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
        return CUPCQPDecAndVerify(jsonMessage, encryptCertID, signCertID,CUPCQPBusiness);
    }

    /**
     * 对json报文解密并验签
     * @param jsonMessage 原始json报文
     * @param encryptCertID 解密证书的dn
     * @param signCertID 验签证书的id
     * @param type 业务类型标识
     */
    private UpkiResult CUPCQPDecAndVerify(String jsonMessage, String encryptCertID, String signCertID, String type) {
        if(jsonMessage == null || "".equals(jsonMessage)){
            return createUpkiResultByError(-1026, "input parameters is null");
        }
        if(encryptCertID == null || encryptCertID.length() == 0){
            return createUpkiResultByError(-1026, "param encryptCertID is null.");
        }


        try {
            JsonParser jsonParser = new JsonParser(CUPCQPENCODING);
            JsonObject jsonObject = null;
            try {
                jsonObject = jsonParser.parse(jsonMessage.toCharArray());
            } catch (Exception ex) {
                logException(ex);
                return createUpkiResultByError(-1060, "attached2Detached json failed");
            }
            if(null == jsonObject){
                return createUpkiResultByError(-1062, "attached2Detached json result is null");
            }
            try {
                PBCAgent2GUtil.checkJsonMessage(jsonObject,type);
            } catch (Exception e){
                return createUpkiResultByError(-1026, e.getMessage());
            }

            String deviceId = null;
            //先进行解密
            String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject,"symmetricKey");
            if(!PBCAgent2GUtil.empty(symmetricKey)) {
                if(encryptCertID == null || "".equals(encryptCertID)){
                    return createUpkiResultByError(-1026, "exist symmetricKey field, encryptCertID not null.");
                }
                JsonObject newJsonObj = new JsonObject();
                HashMap map = new HashMap();
                map.put("infosecEncoding", CUPCQPENCODING);
                String[] encryptKeys = ((String) ((HashMap) CUPCQPType.CUPCQPModelMap.get(type)).get("encrypt")).split("\\|");
                for (int i = 0; i < encryptKeys.length; i++){
                    String encryptValue = PBCAgent2GUtil.getValueByKey(jsonObject,encryptKeys[i]);
                    if(PBCAgent2GUtil.notEmpty(encryptValue)){
                        map.put(encryptKeys[i],encryptValue);
                    }
                }
                Iterator it = map.entrySet().iterator();
                while(it.hasNext()){
                    Map.Entry item = (Map.Entry)it.next();
                    JsonValueString jsonString = new JsonValueString();
                    jsonString.setValue((String) item.getValue());
                    newJsonObj.put((String) item.getKey(),jsonString);
                }

                UpkiResult upkiResult = CUPCQPDecryptJson(newJsonObj.toJson(),encryptCertID,symmetricKey);
                deviceId = upkiResult.getStringResult("device_id");
                String jsonString = upkiResult.getStringResult("plain_text");
                if(jsonString == null || jsonString.length() == 0){
                    return createUpkiResultByError(upkiResult.getReturnCode(), "json decrypt failed : " + upkiResult.getReturnContent(), deviceId);
                }
                newJsonObj = jsonParser.parse(jsonString.toCharArray());

                Enumeration keyNames = newJsonObj.getNames();
                while (keyNames.hasMoreElements()) {
                    String key = (String) keyNames.nextElement();
                    PBCAgent2GUtil.putStringToJson(jsonObject,key,PBCAgent2GUtil.getValueByKey(newJsonObj,key));
                }
            }


            //再进行验签
            String signature = PBCAgent2GUtil.getValueByKey(jsonObject,"signature");
                if(!PBCAgent2GUtil.empty(signature)){//无签名字段时不验签
                if(signCertID == null || "".equals(signCertID) ){
                    return createUpkiResultByError(-1026, "exist signature field,signCertID not null", deviceId);
                }
                String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
                    byte[] signByte = null;
                    try {
                        signByte = signString.getBytes(CUPCQPENCODING);
                    } catch (UnsupportedEncodingException ex) {
                        throw new NetSignAgentException(-1050, ex.getMessage());
                    }
                UpkiResult verifyRes = rawVerify(signByte, signature, signCertID, CUPCQPType.getDigestAlg());
                if (verifyRes.getReturnCode() != 0) {
                    return createUpkiResultByError(verifyRes.getReturnCode(), "verify failed : " + verifyRes.getReturnContent(), verifyRes.getStringResult("device_id"));
                }
                deviceId = verifyRes.getStringResult("device_id");
                }
            Map mapRes = new HashMap();
            jsonObject.remove("infosecEncoding");
            mapRes.put("plain_text", jsonObject.toJson());
            mapRes.put("bool_result", Boolean.TRUE);
            mapRes.put("return_code", new Integer(0));
            if (deviceId != null)
                mapRes.put("device_id", deviceId);
            return new UpkiResult(mapRes);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 使用Base64编码的对称密钥解密json报文
     */
    private UpkiResult CUPCQPDecryptJson(String jsonMessage, String encCertID, String key) {
        try {
            NSMessageOpt res = multipleEncryptAndDecrypt(jsonMessage,Base64.decode(key),
                    CUPCQPType.getSymmAlg(),"dec", encCertID, CUPCQPType.iv, CUPCQPType.getModAndPadding(),true);
            if (res == null)
                return createUpkiResultByError(-1004, "CUPCQPDecryptJson{ connect to server failed }");

            int returnCode = res.getResult();
            if (returnCode <= 0)
                return createUpkiResultByError(returnCode, res.getErrMsg(), res.getDeviceId());

            String result;
            try {
                result = new String(res.getPlainText(), CUPCQPENCODING);
                if (result == null || "".equals(result))
                    result = res.getEncCertDN();
            } catch (Exception ex) {
                return createUpkiResultByError(-1050, ex.getMessage(), res.getDeviceId());
            }
            Map map = new HashMap();
            map.put("return_code", new Integer(0));
            map.put("bool_result", Boolean.TRUE);
            map.put("plain_text", result);
            getDeviceIdFromRes(res, map);
            return new UpkiResult(map);
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    public UpkiResult rawVerify(byte[] origBytes, String signedStr, String dn, String digestAlg) {
        logString("rawVerify{origBytes:" + origBytes + ";signedStr:" + signedStr + ";dn:" + dn + "}");
        try {
            paraEmpty(origBytes, -1027, "plain");
            paraEmpty(signedStr, -1022, "cipher");

            NSMessage req = NetSignAgentUtil
                    .createMessage("PBCRAWVerifyProcessor");
            req.setCryptoText(Base64.decode(signedStr));
            req.setPlainText(origBytes);
            req.setSignCertDN(dn);
            req.setDigestAlg(digestAlg);

            NSMessageOpt res = sendMsgAndCheck(req);

            // 返回结果
            UpkiResult result = rawVerifyResult(res);

            // 释放网络资源
            freeObjects(req, res);
            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    public UpkiResult bindCardEncAndSign(String jsonMessage, String encryptCertID, String signCertID) {
        return CUPCQPEncAndSign(jsonMessage,encryptCertID,signCertID,"jewBindCard");
    }

    public UpkiResult bindCardDecAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
        return CUPCQPDecAndVerify(jsonMessage, encryptCertID, signCertID, "jewBindCard");
    }

    /**
     * 将明文签名
     *
     * @param label : 为签名证书的dn
     * @return Base64编码签名
     */
    public UpkiResult rawSign(byte[] plain, String label, String digestAlg, boolean raw, int idType, byte[] userId){

        if(DataUtils.isEmpty(label) || DataUtils.isEmpty(plain))
            return createUpkiResultByError(-1026, "key label or plain is null");

        NSMessage req = NetSignAgentUtil.createMessage("RawSignatureProcessor");
        try {
            plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
            req.setPlainText(plain);
            req.setSignCertDN(label);
            req.setSignCertType(idType + "");
            req.setTransCert(raw);
            req.setKeyHash(userId);

            req.setDigestAlg(digestAlg);

            NSMessageOpt res = sendMsgAndCheck(req);

            UpkiResult result = signatureResult(res);
            freeObjects(req, res);
            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 验证签名，使用服务端证书标识指定的证书
     *
     * @param certId : 为签名证书的dn
     * @return 验签结果
     */
    public UpkiResult rawVerify(byte[] plain, byte[] signed, String certId, String algHash, int idType, byte[] userId) {
        try {
            paraEmpty(plain, -1027, "plain");
            paraEmpty(signed, -1022, "cipher");

            NSMessage req = NetSignAgentUtil.createMessage("RawSignVerifyProcessor");

            plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

            req.setCryptoText(signed);
            req.setPlainText(plain);
            req.setSignCertDN(certId);
            req.setSignCertType(idType + "");
            req.setKeyHash(userId);

            req.setDigestAlg(algHash);

            NSMessageOpt res = sendMsgAndCheck(req);

            // 返回结果
            UpkiResult result = rawVerifyResult(res);

            // 释放网络资源
            freeObjects(req, res);
            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 验证签名，用指定的公钥或者证书(验签外来证书用)
     *
     * @param plain 原文
     * @param signed 签名值
     * @param pubKey 验签公钥
     * @param digestAlg 摘要算法
     * @return 验签结果
     */
    public UpkiResult rawVerify(byte[] plain, byte[] signed, String certId, PublicKey pubKey, X509Certificate cert, String digestAlg, int idType, byte[] userId){

        try {
            paraEmpty(plain, -1027, "plain");
            paraEmpty(signed, -1022, "cipher");

            NSMessage req = NetSignAgentUtil.createMessage("RawSignVerifyProcessor");

            plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

            req.setCryptoText(signed);
            req.setPlainText(plain);
            req.setSignCertDN(certId);
        req.setPublicKey(pubKey);
        req.setCert(cert);
            req.setSignCertType(idType + "");
            req.setKeyHash(userId);

            req.setDigestAlg(digestAlg);

            NSMessageOpt res = sendMsgAndCheck(req);

            // 返回结果
            UpkiResult result = rawVerifyResult(res);

            // 释放网络资源
            freeObjects(req, res);
            return result;
        } catch (NetSignAgentException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e) {
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
        } catch (Exception e) {
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }
}
