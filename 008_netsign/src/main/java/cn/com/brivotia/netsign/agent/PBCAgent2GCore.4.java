package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueObject;
import cn.com.brivotia.netsign.pool.Poolable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

public class  PBCAgent2GCore implements Poolable {
	protected static final int TYPE_RSA_1024 = 0;
	protected static final int TYPE_RSA_2048 = 1;
        protected static final int TYPE_SM2 = 2;

        private String CUPSTCEncoding = "GBK";
	private static Date now = null;
	private static SimpleDateFormat format = null;
	protected int returnCode;
	protected String errMsg;
	
	static {
		now = new Date();
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		if (Security.getProvider("INFOSEC") == null) {
                    Security.addProvider(new InfosecProvider());
		}
	}
	
	public byte[] asymmEncrypt(byte[] plain, String modAndPadding, String certID){
		return asymmEncrypt(plain, modAndPadding, certID, false);
	}
	
	public byte[] asymmEncrypt(byte[] plain, String modAndPadding, String certID, boolean isOmitPadding) {
		if (plain == null || plain.length == 0 || "".equals(certID) || modAndPadding == null || "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
		req.setBankID("enc");
		req.setSymmetricalAlg(modAndPadding);
		req.setPlainText(plain);
		req.setEncCertDN(certID);
		req.setUsedTSA(isOmitPadding);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("asymmEncrypt{returnCode:" + returnCode + "}");
			if (returnCode >= 0)
				return res.getCryptoText();
			else{
				errMsg = res.getErrMsg();
				return null;
			}
		} else {
			returnCode = -1004;
			logString("asymmEncrypt{connect to server failed}");
			return null;
		}
	}

	public byte[] asymmDecrypt(byte[] cryptoText, String modAndPadding, String certID) {
		if (cryptoText == null || cryptoText.length == 0 || "".equals(certID) || modAndPadding == null || "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
		req.setBankID("dec");
		req.setSymmetricalAlg(modAndPadding);
		req.setCryptoText(cryptoText);
		req.setEncCertDN(certID);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("asymmDecrypt{returnCode:" + returnCode + "}");
			if (returnCode >= 0)
				return res.getPlainText();
			else{
				errMsg = res.getErrMsg();
				return null;
			}
		} else {
			returnCode = -1004;
			logString("asymmDecrypt{connect to server failed}");
			return null;
		}
	}

	public byte[] symmEncrypt(byte[] plainText, byte[] key, String symmetricalAlg, String modAndPadding) {
		if (plainText == null || plainText.length == 0 || key == null || key.length == 0 || modAndPadding == null
				|| "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("enc");
		req.setHashValue(key);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setBankName(modAndPadding);
		req.setPlainText(plainText);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("symmEncrypt{returnCode:" + returnCode + "}");
			if (returnCode >= 0)
				return res.getCryptoText();
			else{
				errMsg = res.getErrMsg();
				return null;
			}
		} else {
			returnCode = -1004;
			logString("symmEncrypt{connect to server failed}");
			return null;
		}
	}

	public byte[] symmEncrypt(byte[] plainText, String keyLabel, String modAndPadding) {
		if (plainText == null || plainText.length == 0 || keyLabel == null || "".equals(keyLabel) || modAndPadding == null
				|| "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("enc");
		req.setEncCertDN(keyLabel);
		req.setBankName(modAndPadding);
		req.setPlainText(plainText);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("symmEncrypt{returnCode:" + returnCode + "}");
			if (returnCode >= 0)
				return res.getCryptoText();
			else{
				errMsg = res.getErrMsg();
				return null;
			}
		} else {
			returnCode = -1004;
			logString("symmEncrypt{connect to server failed}");
			return null;
		}
	}

	public byte[] symmDecrypt(byte[] cryptoText, String keyLabel, String modAndPadding) {
		if (cryptoText == null || cryptoText.length == 0 || keyLabel == null || "".equals(keyLabel) || modAndPadding == null
				|| "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("dec");
		req.setEncCertDN(keyLabel);
		req.setBankName(modAndPadding);
		req.setCryptoText(cryptoText);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("symmDecrypt{returnCode:" + returnCode + "}");
			if (returnCode >= 0)
				return res.getPlainText();
			else{
				errMsg = res.getErrMsg();
				return null;
			}
		} else {
			returnCode = -1004;
			logString("symmDecrypt{connect to server failed}");
			return null;
		}
	}

	public byte[] symmDecrypt(byte[] cryptoText, byte[] key, String symmetricalAlg, String modAndPadding) {
		if (cryptoText == null || cryptoText.length == 0 || key == null || key.length == 0 || modAndPadding == null
				|| "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("dec");
		req.setHashValue(key);
		req.setBankName(modAndPadding);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setCryptoText(cryptoText);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("symmDecrypt{returnCode:" + returnCode + "}");
			if (returnCode >= 0)
				return res.getPlainText();
			else{
				errMsg = res.getErrMsg();
				return null;
			}
		} else {
			returnCode = -1004;
			logString("symmDecrypt{connect to server failed}");
			return null;
		}
	}
	
	public void clientDebug(byte[] msg) {
		if (msg == null) {
			msg = "null".getBytes();
		}
		NSMessage req = NetSignAgentUtil.createMessage("ClientDebugProcessor");
		req.setPlainText(msg);
		
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
		} else {
			returnCode = -1004;
			logString("CUPBCPDecrypt{connect to server failed}");
		}
	}

        static boolean checkIPAddress = true;
        
        @Override
	public void init(Object para) throws  Exception{
	}

        @Override
	public void destory() throws Exception{
		closeSignServer();
	}
	
        @Override
	public boolean equals(Poolable p) {
		return false;
	}
	
        public String messageDigest(byte[] plain, String digestAlg) {
            if (plain == null || digestAlg == null) {
                returnCode = -1026;
                return null;
            }

            NSMessage req = NetSignAgentUtil.createMessage("MessageDigestProcessor");

            req.setPlainText(plain);
            req.setDigestAlg(digestAlg);

            NSMessage res = sendMsg(req);
            if (res != null) {
                returnCode = res.getResult();
                logString("messageDigest{returnCode:" + returnCode + "}");
                if (returnCode >= 0) {
                    return Base64.encode(res.getCryptoText());
                } else {
                    errMsg = res.getErrMsg();
                    return null;
                }
            } else {
                returnCode = -1004;
                logString("messageDigest{connect to server failed}");
                return null;
            }
	}
        public void setCUPSTCEncoding(String encoding) {
            this.CUPSTCEncoding = encoding;
        }
        
        public String CUPSTCEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID) {
            JsonParser jsonParser = new JsonParser(CUPSTCEncoding);
            String encryptResult = null, signString = null, signature = null, cerFile = null;
            GenericCertificate[] certs = null;
            JsonObject jsonObject = null;
            JsonValueObject encryptData = null, riskInfo = null;

            // 原始交易报文和签名证书序列号不允许为空
            if (PBCAgent2GUtil.empty(jsonMessage) || PBCAgent2GUtil.empty(signCertID)) {
                returnCode = -1026;
                return null;
            }
            // 将请求报文字符串加载至消息JSON
            try {
                jsonObject = jsonParser.parse(jsonMessage.toCharArray());
            } catch (Exception e) {
                e.printStackTrace();
                returnCode = -1060;
                return null;
            }
            
            // 请求报文字符串加载至JSON失败
            if (PBCAgent2GUtil.empty(jsonObject)) {
                returnCode = -1062;
                return null;
            }

            String newKey = null, keyTp = null, keyLb = null, txnType = null;

            // 获取交易类型
            txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
            if (PBCAgent2GUtil.empty(txnType)) {
                returnCode = -1061;
                return null;
            }
            // 获取请求报文待加密节点
            try {
                encryptData = (JsonValueObject) jsonObject.getValue("encryptData");
            } catch (Exception e) {
                e.printStackTrace();
                returnCode = -1063;
                return null;
            }
            // 如果该节点为空且交易类型不是SA008则返回参数错误
            if (PBCAgent2GUtil.empty(encryptData) && !txnType.equals("SA008")) {
                returnCode = -1061;
                return null;
            }

            // 交易类型为密钥派生请求
            if ("SA009".equals(txnType)) {
                // 获取待加密节点新密钥标签
                JsonObject encryptJson = (JsonObject) encryptData.getValue();

                newKey = PBCAgent2GUtil.getValueByKey(encryptJson, "newKey");
                keyTp = PBCAgent2GUtil.getValueByKey(encryptJson, "keyTp");
                keyLb = PBCAgent2GUtil.getValueByKey(encryptJson, "keyLabel");

                // 导入密钥时，当keyTp和keyLabel都为空则为参数错误
                if (PBCAgent2GUtil.notEmpty(newKey) && (!PBCAgent2GUtil.empty(keyTp) || !PBCAgent2GUtil.empty(keyLb))) {
                    CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
                    if (getReturnCode() < 0) {
                        return null;
                    }
                }

                // 加密证书序列号不能为空
                if (PBCAgent2GUtil.empty(encryptCertID)) {
                    returnCode = -1026;
                    return null;
                } else {
                    encryptResult = CUPSTCEncryptWorkingKey(encryptData.toJson(), encryptCertID);

                    if (getReturnCode() < 0) {
                        return null;
                    }
                    if (PBCAgent2GUtil.empty(encryptResult)) {
                        returnCode = -1080;
                        return null;
                    } else {
                        PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
                    }
                }
            } else if ("SA008".equals(txnType)) {
                if (PBCAgent2GUtil.notEmpty(encryptData)) {
                    try {
                        encryptResult = CUPSTCEncrypt(encryptData.toJson().getBytes(CUPSTCEncoding), "3");
                        if (getReturnCode() < 0) {
                            return null;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (PBCAgent2GUtil.empty(encryptResult)) {
                        returnCode = -1080;
                        return null;
                    }
                    PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult); 
                }

                certs = getGenericCertificate(signCertID);
                if (getReturnCode() < 0) {
                    return null;
                }
                if (certs == null || certs[0] == null) {
                    returnCode = -1090;
                    return null;
                }
                cerFile = certs[0].getBase64Cert();
                if (!PBCAgent2GUtil.notEmpty(cerFile)) {
                    returnCode = -1091;
                    return null;
                }

                PBCAgent2GUtil.putStringToJson(jsonObject, "cerFile", cerFile);
            } else {
                // 按CUPSTCEncoding编码得到待加密字节数组，对称加密后将Base64编码结果放入相应节点
                try {
                    encryptResult = CUPSTCEncrypt(encryptData.toJson().getBytes(CUPSTCEncoding), "3");
                    if (getReturnCode() < 0) {
                        return null;
                    }
                } catch (java.io.UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (PBCAgent2GUtil.empty(encryptResult)) {
                    returnCode = -1080;
                    return null;
                } else {
                    PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
                }
            }

            riskInfo = (JsonValueObject) jsonObject.getValue("riskInfo");
            if (PBCAgent2GUtil.notEmpty(riskInfo)) {
                // Base64 Encode riskInfo Jsonobject before put back
                PBCAgent2GUtil.putStringToJson(jsonObject, "riskInfo", Base64.encode(riskInfo.toJson().getBytes()));
            }

            // 获取待签名字符串
            signString = PBCAgent2GUtil.getCUPSTCSignString(jsonObject);

            try {
                // 对待签名字符串原始签名
                signature = CUPSTCRawSign(signString.getBytes(CUPSTCEncoding), signCertID, "SHA256");
                if (getReturnCode() < 0) {
                    return null;
                }
            } catch (java.io.UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // 对待签名字符串Hash后原始签名结果不为空继续后续操作，为空则返回异常
            if (PBCAgent2GUtil.notEmpty(signature)) {
                PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
                return jsonObject.toJson();
            } else {
                returnCode = -1100;
                return null;
            }
        }

        public String CUPSTCDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
            JsonParser jsonParser = new JsonParser(CUPSTCEncoding);
            JsonObject jsonObject = null;

            // 原始交易报文和签名证书序列号不允许为空
            if (PBCAgent2GUtil.empty(jsonMessage) || PBCAgent2GUtil.empty(signCertID)) {
                returnCode = -1026;
                return null;
            }

            // 将请求报文字符串加载至消息JSON
            try {
                jsonObject = jsonParser.parse(jsonMessage.toCharArray());
            } catch (Exception e) {
                e.printStackTrace();
                returnCode = -1060;
                return null;
            }
            // 请求报文字符串加载至JSON失败
            if (jsonObject == null) {
                returnCode = -1062;
                return null;
            }

            String signature = null, riskInfo = null, decryptRiskInfo = null, txnType = null, encryptData = null, decryptMessage = null, newKey = null, keyLb = null, keyTp = null, cerFile = null;
            JsonObject decryptJson = null;
            byte[] bMessage = null;

            signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");

            // 签名不为空则校验签名，否则返回参数错误
            if (PBCAgent2GUtil.notEmpty(signature)) {
                String signStr = PBCAgent2GUtil.getCUPSTCSignString(jsonObject);
                CUPSTCRawVerify(signStr.getBytes(), signature, signCertID, "SHA256");
                if (getReturnCode() < 0) {
                    return null;
                }

                riskInfo = PBCAgent2GUtil.getValueByKey(jsonObject, "riskInfo");
                if (PBCAgent2GUtil.notEmpty(riskInfo)) {
                    // 对riskInfo进行Base64解码后放回报文JSON
                    try {
                        decryptRiskInfo = new String(Base64.decode(riskInfo), CUPSTCEncoding);
                        PBCAgent2GUtil.putObjectToJson(jsonObject, "riskInfo", decryptRiskInfo, jsonParser);
                    } catch (java.io.UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                    }
                }

                // 签名校验成功后取出交易类型
                txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
                if (PBCAgent2GUtil.empty(txnType)) {
                    returnCode = -1061;
                    return null;
                }
                // 获取待解密密文
                encryptData = PBCAgent2GUtil.getValueByKey(jsonObject, "encryptData");

                if (PBCAgent2GUtil.empty(encryptData) && !"SA008".equals(txnType)) {
                    returnCode = -1061;
                    return null;
                }

                if ("SA009".equals(txnType)) {
                    // 入参encryptCertID不能为空
                    if (PBCAgent2GUtil.empty(encryptCertID)) {
                        returnCode = -1026;
                        return null;
                    }

                    decryptMessage = CUPSTCDecryptWorkingKey(encryptData, encryptCertID);
                    if (getReturnCode() < 0) {
                        return null;
                    }

                    // 解密后报文字符串加载至JSON
                    if (PBCAgent2GUtil.empty(decryptMessage)) {
                        returnCode = -1110;
                        return null;
                    }

                    try {
                        decryptJson = jsonParser.parse(decryptMessage.toCharArray());
                    } catch (Exception e) {
                        e.printStackTrace();
                        returnCode = -1060;
                        return null;
                    }

                    // 检查JSON中待导入工作密钥是否合法
                    newKey = PBCAgent2GUtil.getValueByKey(decryptJson, "newKey");
                    keyTp = PBCAgent2GUtil.getValueByKey(decryptJson, "keyTp");
                    keyLb = PBCAgent2GUtil.getValueByKey(decryptJson, "keyLabel");

                    // 导入密钥时，当keyTp和keyLabel都为空则为参数错误
                    if (!PBCAgent2GUtil.notEmpty(newKey) || (PBCAgent2GUtil.empty(keyTp) && PBCAgent2GUtil.empty(keyLb))) {
                        returnCode = -1070;
                        return null;
                    }

                    CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
                    if (getReturnCode() < 0) {
                        return null;
                    }
                    PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
                } else if ("SA008".equals(txnType)) {
                    if (PBCAgent2GUtil.notEmpty(encryptData)) {
                        bMessage = CUPSTCDecrypt(encryptData, "3");
                        if (getReturnCode() < 0) {
                            return null;
                        }
                        if (bMessage == null) {
                            returnCode = -1110;
                            return null;
                        }

                        try {
                            decryptMessage = new String(bMessage, CUPSTCEncoding);
                        } catch (java.io.UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }

                        if (PBCAgent2GUtil.empty(decryptMessage)) {
                            returnCode = -1110;
                            return null;
                        }

                        PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
                    }

                    X509Certificate certificate = null;

                    // 签名校验成功后如果是证书上送交易，则取出待上送证书
                    cerFile = PBCAgent2GUtil.getValueByKey(jsonObject, "cerFile");
                    if (PBCAgent2GUtil.notEmpty(cerFile)) {
                        try {
                            certificate = NetSignAgent.generateCertificate(cerFile.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        uploadCert(null, certificate);
                        if (getReturnCode() < 0) {
                            return null;
                        }
                    } else {
                        returnCode = -1061;
                        return null;
                    }
                } else {
                    bMessage = CUPSTCDecrypt(encryptData, "3");

                    if (getReturnCode() < 0) {
                        return null;
                    }

                    // 解密后报文字符串加载至JSON
                    if (bMessage == null) {
                        returnCode = -1110;
                        return null;
                    }

                    try {
                        decryptMessage = new String(bMessage, CUPSTCEncoding);
                    } catch (java.io.UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    if (PBCAgent2GUtil.empty(decryptMessage)) {
                        returnCode = -1110;
                        return null;
                    }

                    PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
                }
                return jsonObject.toJson();
            } else {
                // 签名为空
                returnCode = -1061;
                return null;
            }
        }

        public boolean CUPSTCSetWorkingKey(String key, String keyType, String keyLabel) {
            if (PBCAgent2GUtil.empty(key) || PBCAgent2GUtil.empty(keyType) && PBCAgent2GUtil.empty(keyLabel)) {
                returnCode = -1026;
                return false;
            }

            // 十六进制密钥长度为奇数时在前面补0
            if (key.length() % 2 == 1) {
                key = "0" + key;
            }

            byte[] keyData = new BigInteger(key, 16).toByteArray();

            // toByteArray()可能多出符号位字节，只保留key长度一半的低位字节
            if (keyData.length > key.length() / 2) {
                byte[] tmp = new byte[key.length() / 2];
                System.arraycopy(keyData, keyData.length - tmp.length, tmp, 0, tmp.length);
                keyData = tmp;
            } else if (keyData.length < key.length() / 2) {
                // 前导零字节被省略时在前面补0
                byte[] tmp = new byte[key.length() / 2];
                System.arraycopy(keyData, 0, tmp, tmp.length - keyData.length, keyData.length);
                keyData = tmp;
            }

            String tem = null;
            // 未传入keyLabel时，keyType的取值为1（PIN密钥）或者3（TRANS密钥）

            if (PBCAgent2GUtil.empty(keyLabel)) {
                if (!"1".equals(keyType) && !"3".equals(keyType)) {
                    returnCode = -1050;
                    return false;
                }
                tem = "1".equals(keyType) ? "cupstcpinkey" : "cupstctranskey";
            } else {
                //校验KeyLabel的合法性
                if (keyLabel.matches("^[0-9A-Za-z_]{1,50}$")) {
                    tem = keyLabel;
                } else {
                    returnCode = -1050;
                    return false;
                }
            }

            return setWorkingKey(tem, keyData, "DESEde", true);
        }

        public String CUPSTCEncrypt(byte[] plain, String keyType, String keyLabel) {
            byte[] enced = null;
            String tem = null;

            if ((PBCAgent2GUtil.empty(keyType) && PBCAgent2GUtil.empty(keyLabel)) || PBCAgent2GUtil.empty(plain)) {
                returnCode = -1026;
                return null;
            }
            // 传入的是keyType，keyType的取值为1（PIN密钥）或者3（TRANS密钥）
            if (PBCAgent2GUtil.empty(keyLabel)) {
                if (!"1".equals(keyType) && !"3".equals(keyType)) {
                    returnCode = -1050;
                    return null;
                }
                // 根据keyType设置keyLabel的值，是PIN密钥还是TRANS密钥
                tem = "1".equals(keyType) ? "cupstcpinkey" : "cupstctranskey";
            } else {
                tem = keyLabel;
            }

            enced = this.symmEncrypt(plain, tem, "/ECB/NoPadding");

            if (enced != null) {
                return Base64.encode(enced);
            } else {
                return null;
            }
        }
}
