package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.digest.SHA256Digest;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.base.wanglian.WangLianUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.netsign.pool.Poolable;
import cn.com.brivotia.oscca.encryption.SM4ECB;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.crypto.Cipher;

public class PBCAgent2GCore implements Poolable
{
    /**
     * 发送给服务端的API密码。
     */
    private byte[] pwd;
    /**
     * 最近一次调用的返回码，负数表示失败。
     */
    protected int returnCode;
    
    /**
     * 服务端返回的错误信息。
     */
    protected String errMsg;
    /**
     * 解密通联数字信封。
     * @param envelope 数字信封。
     * @param cryptoText 加密的内容。
     * @param dn 信封加密证书。
     * @param plainText 解密后的内容写入本输出流。
     */
    public void decryptWangLianEnvelope(String envelope, InputStream cryptoText,
                                          String dn, OutputStream plainText)
    {
        NSMessage req = NetSignAgentUtil.createMessage("DecryptWangLianEnvelopeProcessor");
        try {

            if (envelope == null || cryptoText == null || cryptoText.available() ==0 || plainText == null)
            {
                returnCode = -1026;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            returnCode = -1022;
            return;
        }
        req.setEncCertDN(dn);

        // 数字信封为Base64编码，先解码。
        req.setCryptoText(Base64.decode(envelope));
        NSMessage res = sendMsg(req);
        if (res != null)
        {
            returnCode = res.getResult();
            logString("decryptWangLianEnvelope{returnCode:" + returnCode + "}");
            if (returnCode >= 0)
            {
                byte[][] plain = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
                try
                {
                    String encAlg = WangLianUtil.getSymmAlg(plain[0]);
                    byte[] key =WangLianUtil.getKeyInPlainEnv(plain[0], encAlg);
                    
                    if(encAlg.toUpperCase().equals("SM4"))
                    {
                    	 NetSignAgentUtil.symmCipherSM4(cryptoText, plainText, key, null,SM4ECB.DEC_MOD);
                    }else
                    {
                    	NetSignAgentUtil.symmCipher(cryptoText, plainText, key, null, encAlg, "/ECB/PKCS5Padding", Cipher.DECRYPT_MODE);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace(System.out);
                    returnCode = -1027;
                }
                return;
            }
            errMsg = res.getErrMsg();
            return;
        }
        returnCode = -1004;
        logString("decryptWangLianEnvelope {" + "connect to server failed" + "}");
    }
    /**
     * 组建PCAC数字信封。
     * @param plainText 各段明文，拼接后发送，各段长度以逗号分隔另行发送。
     * @param dn 信封加密证书DN。
     * @param encAlg 对称加密算法名。
     * @return 组装好的信封各段的Base64编码，失败返回null。
     */
    public String[] makePCACEnvelope(byte[][] plainText, String dn, String encAlg)
    {
        NSMessage req = NetSignAgentUtil.createMessage("MakePCACTYSHEnvelopeProcessor");
        String plainLength = "";
        byte[] allPlain = null;
        if(plainText.length == 0)
        {
            returnCode = -1027;
            return null;
        }else if(plainText.length != 1)
        {
            for(int i=0;i<plainText.length;i++)
            {
                if(allPlain == null)
                {
                    allPlain = new byte[plainText[0].length];
                    System.arraycopy(plainText[0], 0,allPlain, 0, plainText[0].length);
                }else
                {
                    byte[] tmp = allPlain;
                    allPlain = new byte[tmp.length+plainText[i].length];
                    System.arraycopy(tmp, 0,allPlain, 0, tmp.length);
                    System.arraycopy(plainText[i], 0,allPlain, tmp.length, plainText[i].length);
                }
                plainLength += plainText[i].length + ",";
            }
        }else
        {
            allPlain = plainText[0];
            plainLength += plainText[0].length;
        }
        req.setPlainText(allPlain);

        // BankName中放的是各段明文的长度。
        req.setBankName(plainLength);
        req.setEncCertDN(dn);
        req.setSymmetricalAlg(encAlg);
        NSMessage res = sendMsg(req);
        if (res != null) 
        {
            returnCode = res.getResult();
            logString("makePCACEnvelope{returnCode:" + returnCode + "}");
            if (returnCode >= 0) 
            {
                byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
                String[] ret =  new String[cryptoText.length];
                for(int i=0;i<ret.length;i++)
                {
                    ret[i] = Base64.encode(cryptoText[i]);
                }
                return ret;
            }
            errMsg = res.getErrMsg();
            return null;
        }
        returnCode = -1004;
        logString("makePCACEnvelope{" + "connect to server failed" + "}");
        return null;
    }
    /**
     * 解密PCAC数字信封。
     * @param cryptoText cryptoText[0]为数字信封，其后各项为Base64编码的密文段。
     * @param dn 信封加密证书DN。
     * @param encAlg 对称加密算法名。
     * @return 解密后的各段内容。解密不了返回null。
     */
    public byte[][] decryptPCACEnvelope(String[] cryptoText, String dn, String encAlg)
    {
        NSMessage req = NetSignAgentUtil.createMessage("DecryptPCACTYSHEnvelopeProcessor");
        String cryptoLength = "";
        byte[] allCrypto = null;
        if(cryptoText.length < 2)
        {
            returnCode = -1022;
            return null;
        }else if(cryptoText.length != 2)
        {
            for(int i=1;i<cryptoText.length;i++)
            {
                byte[] cryptbs = Base64.decode(cryptoText[i]);
                if(allCrypto == null)
                {
                    allCrypto= new byte[cryptbs.length];
                    System.arraycopy(cryptbs, 0,allCrypto, 0, cryptbs.length);
                }else
                {
                    byte[] tmp = allCrypto;
                    allCrypto = new byte[tmp.length + cryptbs.length];
                    System.arraycopy(tmp, 0,allCrypto, 0, tmp.length);
                    System.arraycopy(cryptbs, 0,allCrypto, tmp.length, cryptbs.length);
                }
                cryptoLength += cryptbs.length + ",";
            }
        }else
        {
            allCrypto = Base64.decode(cryptoText[1]);
            cryptoLength += allCrypto.length;
        }
        req.setEncCertDN(dn);
        req.setCryptoText(Base64.decode(cryptoText[0]));
        // 其余密文段拼接在一起，每段长度放在cryptoLength里面。
        req.setHashValue(allCrypto);
        req.setSymmetricalAlg(encAlg);
        req.setBankName(cryptoLength);
        NSMessage res = sendMsg(req);
        if (res != null) 
        {
            returnCode = res.getResult();
            logString("decryptPCACEnvelope{returnCode:" + returnCode + "}");
            if (returnCode >= 0) 
            {
                byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
                return plainText;
            }
            errMsg = res.getErrMsg();
            return null;
        }
        returnCode = -1004;
        logString("decryptPCACEnvelope {" + "connect to server failed" + "}");
        return null;
    }
    /**
     * 对摘要签名。
     * @param digest 摘要
     * @param dn 签名证书。
     * @param digestAlg 摘要算法名。
     * @return 签名结果。
     */
    public String rawSignHash(byte[] digest, String dn, String digestAlg)
    {
        logString("rawSignHash{origBytes:" + digest + ";dn:" + dn + "}");
        if (digest == null) 
        {
            returnCode = -1026;
            return null;
        }
        NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
        req.setPlainText(digest);
        req.setSignCertDN(dn);
        req.setDigestAlg(digestAlg);
        req.setApiPasswd(pwd);
        NSMessage res = sendMsg(req);
        if (res != null) 
        {
            returnCode = res.getResult();
            logString("rawSign{returnCode:" + returnCode + "}");
            if (returnCode >= 0) 
            {
                byte[] signed = res.getCryptoText();
                return Base64.encode(signed);
            }
            errMsg = res.getErrMsg();
            return null;
        }
        returnCode = -1004;
        logString("rawSign{" + "connect to server failed" + "}");
        return null;
    }
    /**
     *
     * 验证签名值。
     *
     * @param dn 签名证书DN。
     * @param digestAlg 摘要算法名。
     * @return 是否验证成功，返回真表示验证成功。
     */
    public boolean rawVerifyHash(byte[] digest, String signedStr, String dn, String digestAlg)
    {
        logString("rawVerifyHash{origBytes:" + digest + ";signedStr:" + signedStr
                         + ";dn:" + dn + "}");

        if (digest == null || signedStr == null || "".equals(signedStr) || dn == null
                || "".equals(dn)) 
        {
            returnCode = -1026;
            return false;
        }
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyHashProcessor");
        req.setCryptoText(Base64.decode(signedStr));
        req.setPlainText(digest);
        req.setSignCertDN(dn);
        req.setDigestAlg(digestAlg);

        NSMessageOpt res = sendMsg(req);
        if (res != null) 
        {
            returnCode = res.getResult();
            logString("rawVerifyHash{returnCode:" + returnCode + "}");
            if (returnCode >= 0) 
            {
                return true;
            }
            errMsg = res.getErrMsg();
            return false;
        }
        returnCode = -1004;
        logString("rawVerifyHash{" + "connect to server failed" + "}");
        return false;
    }
    /**
     * 银联无卡支付中的签名。先对原文做摘要（SM3，其余均用SHA256），再将摘要发送到服务端签名。
     * @param plain 明文。不用传递摘要值。
     * @param digestAlg 摘要算法，0表示SHA256，1表示SM3。
     * @param dn 签名证书的DN。
     * @return 明文的签名值，Base64编码。
     * 失败则返回null。
     */
    public String CUPNCPRawSign(byte[] plain, String dn, String digestAlg)
    {
        logString("CUPNCPRawSign{plain:" + plain + ";digestAlg:" + digestAlg
                         + ";dn:" + dn + "}");
        if (plain == null || digestAlg == null || "".equals(digestAlg)) 
        {
            returnCode = -1026;
            return null;
        }

        digestAlg = digestAlg.toUpperCase();
        if(digestAlg.equals("0"))
            digestAlg = "SHA256";
        else if(digestAlg.equals("1"))
            digestAlg = "SM3";
        else if(digestAlg.equals("SHA-256"))
        	digestAlg = "SHA256";
        // 根据传递的摘要算法名，对原文做摘要。
        byte[] digest = null;
        if(digestAlg.equals("SM3"))
        {
            digest = SM3.SM3Digest(plain);
        }else
        {
            try 
            {
                MessageDigest md = MessageDigest.getInstance("SHA256", "INFOSEC");
                digest = md.digest(plain);
            } catch (Exception e) 
            {
                e.printStackTrace();
                returnCode = -100101;
                return null;
            }
        }

        NSMessage req = NetSignAgentUtil.createMessage("CUPNCPRawSignProcessor");
        // 发送到服务端的是根据传递的摘要算法名，得到的摘要。
        req.setPlainText(digest);
        req.setSignCertDN(dn);
        req.setApiPasswd(pwd);
        req.setDigestAlg(digestAlg);
        NSMessage res = sendMsg(req);
        if (res != null) 
        {
            returnCode = res.getResult();
            logString("rawSign{returnCode:" + returnCode + "}");
            if (returnCode >= 0) 
            {
                byte[] signed = res.getCryptoText();
                return Base64.encode(signed);
            }
            errMsg = res.getErrMsg();
            return null;
        }
        returnCode = -1004;
        logString("rawSign{" + "connect to server failed" + "}");
        return null;
    }
    /**
     * 银联无卡支付中的验签。先对原文做摘要（SM3，其余均用SHA256），再将摘要值和签名值发送到服务端进行验证。
     * @param plain 明文。
     * @param signature 签名，Base64编码。
     * @param digestAlg 摘要算法，0表示SHA256，1表示SM3。
     * @param dn 签名证书的DN。
     * @return true验签成功，false验签失败。
     */
    public boolean CUPNCPRawVerify(byte[] plain, String signature, String dn, String digestAlg)
    {
        logString("CUPNCPRawVerify{plain:" + plain + ";digestAlg:" + digestAlg
                         + ";dn:" + dn + "}");

        if (plain == null || digestAlg == null || "".equals(digestAlg) || signature == null || "".equals(signature)) 
        {
            returnCode = -1026;
            return false;
        }
        
        digestAlg = digestAlg.toUpperCase();
        if(digestAlg.equals("0"))
            digestAlg = "SHA256";
        else if(digestAlg.equals("1"))
            digestAlg = "SM3";
        else if(digestAlg.equals("SHA-256"))
        	digestAlg = "SHA256";
        // 根据传递的摘要算法名，对原文做摘要。
        byte[] digest = null;
        if(digestAlg.equals("SM3"))
        {
            digest = SM3.SM3Digest(plain);
        }else
        {
            try 
            {
                MessageDigest md = MessageDigest.getInstance("SHA256", "INFOSEC");
                digest = md.digest(plain);
            } catch (Exception e) 
            {
                e.printStackTrace();
                returnCode = -100101;
                return false;
            }
        }

        NSMessage req = NetSignAgentUtil.createMessage("CUPNCPRawVerifyProcessor");
        req.setCryptoText(Base64.decode(signature));
        req.setPlainText(digest);
        req.setSignCertDN(dn);
        req.setDigestAlg(digestAlg);

        NSMessageOpt res = sendMsg(req);
        if (res != null) 
        {
            returnCode = res.getResult();
            logString("rawVerify{returnCode:" + returnCode + "}");
            if (returnCode >= 0) 
            {
                return true;
            }
            errMsg = res.getErrMsg();
            return false;
        }
        returnCode = -1004;
        logString("rawSign{" + "connect to server failed" + "}");
        return false;
    }
    /**
     * 银联无卡支付中的加密。
     * @param plain 明文。
     * @param subject 证书DN。
     * @param encAlg 0代表DESede加密。1表示SM4加密。
     * @return 服务端返回的各段密文的Base64编码,失败返回null。
     */
    public String[] CUPNCPEncrypt(byte[] plain, String subject, String encAlg)
    {
        if (plain == null || subject == null || "".equals(subject)) 
        {
            returnCode = -1026;
            return null;
        }
        if ("0".equals(encAlg)) {
            encAlg = "DESEde";
        }
        if ("1".equals(encAlg)) {
            encAlg = "SM4";
        }
        NSMessage req = NetSignAgentUtil.createMessage("CUPNCPEncryptProcessor");
        req.setPlainText(plain);
        req.setEncCertDN(subject);
        req.setSymmetricalAlg(encAlg);
        NSMessage res = sendMsg(req);
        if (res == null) 
        {
            returnCode = -1004;
            logString("CUPNCPEncrypt {" + "connect to server failed" + "}");
            return null;
        }

        returnCode = res.getResult();
        logString("CUPNCPEncrypt{returnCode:" + returnCode + "}");
        if (returnCode < 0) 
        {
            errMsg = res.getErrMsg();
            return null;
        } else 
        {
            byte[] retCrypto =  res.getCryptoText();
            if(isEmpty(retCrypto))
            {
                returnCode = -100203;
                return null;
            }
            byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(retCrypto);
            String[] ret = new String[cryptoText.length];
            for(int i=0;i<ret.length;i++)
            {
                ret[i] = Base64.encode(cryptoText[i]);
            }
            return ret;
        }
    }
    /**
     * 银联无卡支付中的解密。
     * @param cryptoText 密文，cryptoText[0]和cryptoText[1]均为Base64编码。
     * @param subject 证书DN。
     * @param encAlg 0代表DESede加密。1表示SM4加密。
     * @return 明文的字节数组，失败返回null。
     */
    public byte[] CUPNCPDecrypt(String[] cryptoText, String subject, String encAlg)
    {
        if (cryptoText == null || subject == null || "".equals(subject) || cryptoText.length<2) 
        {
            returnCode = -1026;
            return null;
        }
        if ("0".equals(encAlg)) {
            encAlg = "DESEde";
        }
        if ("1".equals(encAlg)) {
            encAlg = "SM4";
        }
        NSMessage req = NetSignAgentUtil.createMessage("CUPNCPDecryptProcessor");
        req.setEncCertDN(subject);
        req.setCryptoText(Base64.decode(cryptoText[0]));
        req.setHashValue(Base64.decode(cryptoText[1]));
        req.setSymmetricalAlg(encAlg);
        NSMessage res = sendMsg(req);
        if (res != null) 
        {
            returnCode = res.getResult();
            logString("CUPNCPDecrypt{returnCode:" + returnCode + "}");
            if (returnCode >= 0) 
            {
                return res.getPlainText();
            }
            errMsg = res.getErrMsg();
            return null;
        }
        returnCode = -1004;
        logString("CUPNCPDecrypt {" + "connect to server failed" + "}");
        return null;
    }
    /**
     * 银联电子社保卡磁条卡中的签名。对原文做摘要，以摘要的十六进制字符串作为待签数据。
     * @param plain 明文。
     * @param certID 证书DN。
     * @param digestAlg 摘要算法，默认SHA1，也可为SM3。
     * @return 明文的签名值，Base64编码。
     * 失败则返回null。
     */
    public String CUPBCPRawSign(byte[] plain,String certID,String digestAlg)
    {
        if (plain == null || "".equals(certID)) 
        {
            returnCode = -1026;
            return null;
        }
        digestAlg = digestAlg==null? "SHA1":digestAlg.toUpperCase();
        byte[] tbs = getCUPBCPPlain(plain,digestAlg);
        return rawSign(tbs,certID,digestAlg);

    }
    /**
     * 银联电子社保卡磁条卡中的验签。对原文做摘要，以摘要的十六进制字符串作为原文，连同签名值发送到服务端进行验证。
     * @param plain 明文。
     * @param signature 签名，Base64编码。
     * @param certID 证书DN。
     * @param digestAlg 摘要算法，默认SHA1，也可为SM3。
     * @return true验签成功，false验签失败。
     */
    public boolean CUPBCPRawVerify(byte[] plain,String signature,String certID,String digestAlg)
    {
        if (plain == null || "".equals(certID) || signature == null || "".equals(signature)) 
        {
            returnCode = -1026;
            return false;
        }
        digestAlg = digestAlg==null? "SHA1":digestAlg.toUpperCase();
        byte[] tbs = getCUPBCPPlain(plain,digestAlg);
        return rawVerify(tbs,signature,certID,digestAlg);
    }
    
    private byte[] getCUPBCPPlain(byte[] plain, String digestAlg)
    {
        byte[] digest = null;
        if("SM3".equals(digestAlg))
        {
            digest = SM3.SM3Digest(plain);
        }else
        {
            try 
            {
                MessageDigest md = MessageDigest.getInstance(digestAlg, "INFOSEC");
                digest = md.digest(plain);
            } catch (Exception e) 
            {
                e.printStackTrace();
                returnCode = -100101;
                return null;
            }
        }
        return Utils.toHexString(digest).getBytes();
    }
        
    /**
     * 银联电子社保卡磁条卡中的加密。
     * @param plain 明文。
     * @param certID 证书DN。
     * @return 明文的加密密文, base64格式的。失败返回null。
     */
    public String CUPBCPEncrypt(byte[] plain,String certID)
    {
        byte[] cipher = asymmEncrypt(plain,"/ECB/PKCS1Padding",certID);
        if(cipher != null)
        {
            return Base64.encode(cipher);
        }else
        {
            return null;
        }
    }
    /**
     * 银联电子社保卡磁条卡中的解密。
     * @param cryptoText 密文。base64格式。
     * @param certID 证书DN。
     * @return 明文的字节数组，失败返回null。
     */
    public byte[] CUPBCPDecrypt(String cryptoText,String certID)
    {
        if (cryptoText == null || cryptoText.length() == 0 || "".equals(certID)) 
        {
            returnCode = -1026;
            return null;
        }
        return asymmDecrypt(Base64.decode(cryptoText),"/ECB/PKCS1Padding",certID);
    }
    
    /**
     * 银联电子社保卡IC卡中的签名。对原文做摘要，以摘要的大写十六进制字符串作为待签数据。
     * @param plain 明文。
     * @param certID  证书DN。
     * @param digestAlg 摘要算法，默认SHA256，也可为SM3。
     * @return 明文的签名值，Base64编码。
     * 失败则返回null。
     */
    public String CUPSTCRawSign(byte[] plain,String certID,String digestAlg)
    {
        if (plain == null || "".equals(certID)) 
        {
            returnCode = -1026;
            return null;
        }
        digestAlg = digestAlg==null? "SHA256":digestAlg.toUpperCase();
        byte[] tbs = getCUPSTCPlain(plain,digestAlg);
        if(tbs == null)
        {
            return null;
        }
        return rawSign(tbs,certID,digestAlg);
    }
  
    private byte[] getCUPSTCPlain(byte[] plain, String digestAlg)
    {
        byte[] digest = null;
        if("SM3".equals(digestAlg))
        {
            digest = SM3.SM3Digest(plain);           
        }else if("SHA256".equals(digestAlg))
        {
           
            SHA256Digest sha256Digest = new SHA256Digest();
            digest = new byte[32];
            sha256Digest.update(plain, 0, plain.length);
            sha256Digest.doFinal(digest, 0);
        }else
        {
            returnCode = -1111;
            return null;
        }
        return Utils.toHexString(digest).toUpperCase().getBytes();
    }
    /**
     * 银联电子社保卡IC卡中的验签。对原文做摘要，以摘要的大写十六进制字符串作为原文，连同签名值发送到服务端进行验证。
     * @param plain 明文。
     * @param signature 签名，Base64编码。
     * @param certID  证书DN。
     * @param digestAlg 摘要算法，默认SHA256，也可为SM3。
     * @return true验签成功，false验签失败。
     */
    public boolean CUPSTCRawVerify(byte[] plain,String signature,String certID,String digestAlg)
    {
        if (plain == null || "".equals(certID) || signature == null || "".equals(signature)) 
        {
            returnCode = -1026;
            return false;
        }
        digestAlg = digestAlg==null? "SHA256":digestAlg.toUpperCase();
        byte[] tbs = getCUPSTCPlain(plain,digestAlg);
        if(tbs == null)
        {
            return false;
        }
        return rawVerify(tbs,signature,certID,digestAlg);
    }
    /**
     * 银联电子社保卡IC卡中的加密。
     * @param plain 明文。
     * @param keyType 1表示pin密钥，3表示交易密钥。
     * @return 明文的加密密文，base64格式的。失败返回null。
     */
    public String CUPSTCEncrypt(byte[] plain,String keyType)
    {
        if (keyType != null &&("1".equals(keyType) || "3".equals(keyType)))
        {
            String keylabel = "1".equals(keyType)? "cupstcpinkey":"cupstctranskey";
            byte[] enced = symmEncrypt(plain,keylabel,"/ECB/NoPadding");
            if(enced != null)
            {
                return Base64.encode(enced);
            }else
            {
                return null;
            }
        }
        returnCode = -1050;
        return null;
    }
    /**
     * 银联电子社保卡IC卡中的解密。当前密钥解不出有效数据时改用备份密钥。
     * @param cryptoText 密文。base64格式。
     * @param keyType 1表示pin密钥，3表示交易密钥。
     * @return 明文的字节数组，失败返回null。
     */
    public byte[] CUPSTCDecrypt(String cryptoText,String keyType)
    {
        if (keyType != null &&("1".equals(keyType) || "3".equals(keyType)))
        {
            String keylabel = "1".equals(keyType)? "cupstcpinkey":"cupstctranskey";
            byte[] deced = symmDecrypt(Base64.decode(cryptoText),keylabel,"/ECB/NoPadding");
            if(deced != null && checkCUPSTCDATA(deced))
            {
                return deced;
            }else
            {
                deced = symmDecrypt(Base64.decode(cryptoText),keylabel+".bak","/ECB/NoPadding");
                if(deced != null)
                {
                    if(checkCUPSTCDATA(deced))
                    {
                        return deced;
                    }else
                    {
                        returnCode = -1014;
                        return null;
                    }
                } else
                {
                    return null;
                }
            }
        }
        returnCode = -1050;
        return null;
   }
    
    
    private boolean checkCUPSTCDATA(byte[] decData)
    {
        String str = new String(decData).trim();
        if(str.startsWith("{"))
        {
            return true;
        }else
        {
            return false;
        }
    }
    
    /**
     * 银联电子社保卡IC卡工作密钥的加密。
     * @param keyText 密钥。
     * @param certID 证书dn。
     * @return 加密结果的base64编码。
     */
    public String CUPSTCEncryptWorkingKey(String keyText, String certID)
    {
        byte[] plainText = null;
        plainText= keyText.getBytes();
        byte[] enced = asymmEncrypt(plainText,"/ECB/PKCS1Padding",certID);
        if(enced != null)
        {
            return Base64.encode(enced);
        }else
        {
            return null;
        }
    }
    
    /**
     * 银联电子社保卡IC卡工作密钥的解密。
     * @param cryptoText 加密的密钥。
     * @param certID 证书dn。
     * @return 明文密钥。
     */
    public String CUPSTCDecryptWorkingKey(String cryptoText, String certID)
    {
        byte[] deced = asymmDecrypt(Base64.decode(cryptoText),"/ECB/PKCS1Padding",certID);
        if(deced != null)
        {
            return new String(deced);
        }else
        {
            return null;
        }
    }
    
    /**
     * 银联电子社保卡IC卡工作密钥的更新。未实现，始终返回false。
     */
    public boolean CUPSTCRenewKey(String keytype)
    {
        return false;
    }
    
    /**
     * 银联电子社保卡IC卡工作密钥的设置。
     * @param key 十六进制的密钥。
     * @param keytype 1表示pin密钥，3表示交易密钥。
     * @return 设置失败则返回false。
     */
    public boolean CUPSTCSetWorkingKey(String key, String keytype)
    {
        if(key == null || key.length() == 0 || keytype == null || "".equals(keytype))
        {
            returnCode = -1026;
            return false;
        }
        if(!keytype.equals("1") && !keytype.equals("3"))
        {
            returnCode = -1050;
            return false;
        }
        if(key.length() % 2 == 1)
        {
            key = "0"+key;
        }
        byte[] keyData = new BigInteger(key, 16).toByteArray();
        // 去掉BigInteger为符号位补出的前导字节。
        if(keyData.length > (key.length()/2))
        {
            byte[] tmp = new byte[key.length()/2];
            System.arraycopy(keyData, keyData.length-tmp.length, tmp, 0, tmp.length);
            keyData = tmp;
        }
        if(keytype.equals("1"))
        {
            return setWorkingKey("cupstcpinkey",keyData,"DESEde",true);
        }else
        {
            return setWorkingKey("cupstctranskey",keyData,"DESEde",true);
        }
    }

    /**
     * 在服务端按标签保存对称密钥。
     * @param keyLabel 密钥标签。
     * @param key 密钥。
     * @param keyType 对称算法名。
     * @param needBackup 是否备份原密钥。
     * @return 设置失败则返回false。
     */
    public boolean setWorkingKey(String keyLabel,byte[] key, String keyType,boolean needBackup)
    {      
        if(key == null || key.length==0 || keyType == null || "".equals(keyType))
        {
            returnCode = -1026;
            return false;
        }
        NSMessage req = NetSignAgentUtil.createMessage("SetSymmKeyProcessor");
     
        req.setBankID(keyLabel);
        req.setSymmetricalAlg(keyType);
        req.setPlainText(key);
        req.setTransCert(needBackup);
      
        NSMessage res = sendMsg(req);
        if (res != null) 
        {
            returnCode = res.getResult();
            logString("setWorkingKey{returnCode:" + returnCode + "}");
            if (returnCode >= 0) 
            {
                return true;
            }
            errMsg = res.getErrMsg();
            return false;
        }
        returnCode = -1004;
        logString("setWorkingKey{" + "connect to server failed" + "}");
        return false;
    }
    
}
