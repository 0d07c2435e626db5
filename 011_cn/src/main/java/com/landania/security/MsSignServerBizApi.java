package com.landania.security;

import com.landania.security.pojo.DigestResult;
import com.landania.security.pojo.EnvelopResult;
import com.landania.security.pojo.SignResult;
import com.landania.security.pojo.VerifyResult;

/**
 * Signing, verification, envelope and digest calls; each returns a result object rather than
 * throwing.
 */
public interface MsSignServerBizApi extends MsSignServerBaseApi {


    /**
     * pkcs1签名
     *
     * @param keyName  签名私钥别名
     * @param plainData 原文数据
     * @param dataType 原文格式 value: 0->10进制; 1->16进制; 2->base64
     */
    SignResult p1Sign(String keyName, byte[] plainData, String dataType);

    /**
     * pkcs1验签
     *
     * @param keyName   签名公钥证书名
     * @param dataType  原文格式 value: 0->10进制; 1->16进制; 2->base64
     * @param plainData 原文数据
     * @param signData  签名数据 base64编码之后的字符串
     */
    VerifyResult p1Verify(String keyName, byte[] plainData, String dataType, String signData);
    
    /**
     * [验签]PKCS1验签
     * @param publicKey 签名公钥 base64编码后字符串
     * @param dataType  原文格式 value: 0->10进制; 1->16进制; 2->base64
     * @param plainData 原文数据
     * @param signData  签名数据 base64编码后字符串
     */
    VerifyResult p1VerifySimple(String publicKey, byte[] plainData, String dataType, String signData);
    
    
    /**
     * pkcs7分离式签名
     *
     * @param keyName   签名key名称
     * @param plainData 原文数据
     * @param dataType  原文格式 value: 0->10进制; 1->16进制; 2->base64
     */
    SignResult p7DetachedSign(String keyName, byte[] plainData, String dataType);

    /**
     * pkcs7分离式验签
     *
     * @param signedData pkcs7 sign数据 base64编码
     * @param dataType   原文格式 value: 0->10进制; 1->16进制; 2->base64
     * @param plainData  原文格式 value: base64编码
     */
    VerifyResult p7DetachedVerify(String signedData, byte[] plainData, String dataType);


    /**
     * pkcs7 包含式签名
     *
     * @param keyName   签名key名称
     * @param plainData 签名原文数据
     * @param dataType  原文格式 value: 0->10进制; 1->16进制; 2->base64
     */
    SignResult p7AttachedSign(String keyName, byte[] plainData, String dataType);

    /**
     * pkcs7 包含式验签
     *
     * @param signedData pkcs7 sign数据 base64编码
     * @param dataType   原文格式 value: 0->10进制; 1->16进制; 2->base64
     */
    VerifyResult p7AttachedVerify(String signedData, String dataType);


    /**
     * 数字信封加密
     *
     * @param keyName
     *  签名key名称
     * @param plainData
     *  待加密的明文，16进制字符串
     * @param cpublicKey
     *  加密证书，base64编码
     */
    EnvelopResult encryptEnvelope(String keyName, byte[] plainData, String cpublicKey);

    /**
     * 数字信封解密
     *
     * @param keyName
     *  签名key名称
     * @param envelopData
     *  数字信封原文，base64编码
     */
    EnvelopResult decryptEnvelope(String keyName, String envelopData);

    /**
     * 数字信封包含经过hash计算的签名加密
     *
     * @param keyName
     *  签名key名称
     * @param plainData
     *  待加密的明文，16进制字符串
     * @param publicKey
     *  加密证书，base64编码
     */
    EnvelopResult encryptSignEnvelope(String keyName, byte[] plainData, String publicKey, String plainType);

    /**
     * 数字信封时解密
     *
     * @param keyName
     *  签名key名称
     * @param envelopData
     *  数字信封原文，base64编码
     */
    EnvelopResult decryptSignEnvelope(String keyName, String envelopData);

    /**
     * hash 计算
     *
     * @param hashAlg
     *  hash算法
     * @param plainData
     *  计算原文
     * @param dataType
     *  原文格式 value: 0->10进制; 1->16进制; 2->base64
     */
    DigestResult digest(String hashAlg, byte[] plainData, String dataType);


}
