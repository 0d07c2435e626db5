package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.impl.base.SDFAgentImpl;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Public facade over SDFAgentImpl in which every method forwards its arguments unchanged to the
 * superclass and returns its result. This layer adds no checks, no defaults and no exception
 * handling, so behaviour on null, empty or failing input is whatever the superclass does.
 */
public class SDFAgent extends SDFAgentImpl {
	
	
	
	/**
	 * SDF_OpenDevice 打开设备
	 */
	public void SDFOpenDevice(){
		// Forwards straight to the superclass open; nothing here stops a second call or a call
		// after the device is closed.
		super.openDevice();
	}
	
	/**
	 * SDF_CloseDevice 关闭设备
	 */
	public void SDFCloseDevice(){
		// The wrapper tracks no state, so any sessions still open are not closed here first.
		super.closeDevice();
	}

	/**
	 * SDF_OpenSession 创建会话
	 * @param remoteIp 远程IP地址,本地IP地址
	 * @param remotePort 远程端口号,本地端口号
	 * @param password 服务密码
	 * @return sessionId 会话标识
	 */
	public String SDFOpenSession(String remoteIp, int remotePort, String password){
		// The returned String is the sessionId that every later call in this class takes as its
		// first argument.
		return super.openSession(remoteIp, remotePort, password);
	}
	
	/**
	 * SDF_CloseSession 终止会话
	 * @param sessionId 会话标识
	 */
	public void SDFCloseSession(String sessionId){
		// After this call, passing the same sessionId to other methods relies entirely on how the
		// superclass handles a closed session.
		super.closeSession(sessionId);
	}
	
	/**
	 * SDF_GetDeviceInfo 获取版本号
	 * 
	 * @param sessionId 会话标识
	 * @return 版本号
	 */
	public String SDFGetDeviceInfo(String sessionId){
		return super.getDeviceInfo(sessionId);
	}
	
	/**
	 * SDF_GenerateRandom 生成随机数
	 * @param sessionId 会话标识
	 * @param length 随机数长度
	 * @return random 随机数
	 */
	public byte[] SDFGenerateRandom(String sessionId,int length){
		// Passes a null algorithm so the superclass works from the requested length alone. The
		// hash-based overload below uses the opposite combination.
		return super.generateRandom(sessionId, length, null);
	}
	
	/**
	 * SDF_GenerateRandom 根据Hash算法生成随机数
	 * @param sessionId 会话标识
	 * @param algorithm Hash算法
	 * @return random 随机数
	 */
	public byte[] generateRandom(String sessionId,String algorithm){
		// Passes length 0 together with an algorithm name, so the superclass picks the output size
		// from that algorithm rather than from a caller length. For the length-based mode, use
		// SDFGenerateRandom, which passes null here instead.
		return super.generateRandom(sessionId, 0, algorithm);
	}
	
	/**
	 * SDF_GetPrivateKeyAccessRight 密钥使用认证
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 * @param password 密钥使用口令
	 * @return result 结果
	 */
	public boolean SDFGetPrivateKeyAccessRight(String sessionId,String keyIndex,String password){
		// The boolean comes straight from the superclass. This wrapper throws nothing of its own
		// when the password is refused.
		return super.getPrivateKeyAccessRight(sessionId, keyIndex, password);
	}
	
	/**
	 * SDF_ReleasePrivateKeyAccessRight 密钥使用释放
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 */
	public void SDFReleasePrivateKeyAccessRight(String sessionId,String keyIndex){
		// Pairs with SDFGetPrivateKeyAccessRight for the same sessionId and keyIndex.
		super.releasePrivateKeyAccessRight(sessionId, keyIndex);
	}
	
	/**
	 * SDF_ExportSignPublicKey_RSA 导出RSA的签名公钥
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 * @return publicKey 公钥
	 */
	public PublicKey SDFExportSignPublicKeyRsa(String sessionId,String keyIndex){
		return super.exportSignPublicKeyRsa(sessionId, keyIndex);
	}
	
	/**
	 * SDF_ExportEncPublicKey_RSA 导出RSA的加密公钥
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 * @return publicKey 公钥
	 */
	public PublicKey SDFExportEncPublicKeyRsa(String sessionId,String keyIndex){
		return super.exportEncPublicKeyRsa(sessionId, keyIndex);
	}
		
	/**
	 * SDF_GenerateKeyPair_RSA 生成RSA密钥
	 * @param sessionId 会话标识
	 * @param keyBits 模长
	 * @return keyPair 密钥对
	 */
	public KeyPair SDFGenerateKeyPairRsa(String sessionId, int keyBits){
		return super.generateKeyPairRsa(sessionId, keyBits);
	}
	
	/**
	 * SDF_GenerateKeyWithIPK_RSA  生成会话密钥并用内部RSA公钥加密输出
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 * @param keyBits 模长
	 * @param keyAlg 密钥加密的算法标识
	 * @return keyCrypto 密钥密文
	 */
	public byte[] SDFGenerateKeyWithIPKRsa(String sessionId, 
			String keyIndex,int keyBits,String keyAlg){
		// keyIndex selects the internal public key that encrypts the new session key. The key
		// ciphertext is returned to the caller.
		return super.generateKeyWithIPKRsa(sessionId, keyIndex, keyBits, keyAlg);
	}
	
	
	/**
	 * SDF_GenerateKeyWithEPK_RSA 生成会话密钥并用外部RSA公钥加密输出
	 * @param sessionId 会话标识
	 * @param pubKey 公钥
	 * @param keyBits 模长
	 * @param keyAlg 密钥加密的算法标识
	 * @return keyCrypto 密钥密文
	 */
	public byte[] SDFGenerateKeyWithEPKRsa(String sessionId, 
			PublicKey pubKey,int keyBits,String keyAlg){
		// Same as the internal-key variant, except that the caller supplies the encrypting public
		// key.
		return super.generateKeyWithEPKRsa(sessionId, pubKey, keyBits, keyAlg);
	}
	
	/**
	 * SDF_ImportKeyWithISK_RSA 导入会话密钥并用内部RSA解密输出
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 * @param keyCrypto 密钥密文
	 * @param keyAlg 密钥算法标识
	 * @return result 结果值
	 */
	public boolean SDFImportKeyWithISKRsa(String sessionId, 
			String keyIndex,byte[] keyCrypto, String keyAlg){
		// Only a success flag comes back. The decrypted session key stays with the superclass and
		// is not returned to the caller.
		return super.importKeyWithISKRsa(sessionId, keyIndex, keyCrypto, keyAlg);
	}
	
	
	/**
	 * SDF_ExchangeDigitEnvelopeBaseOnRSA  基于RSA算法的数字信封转换
	 * @param sessionId 会话标识
	 * @param receiverKeyIndex 接收方密钥索引号
	 * @param publicKey 公钥
	 * @param digitEnvelopeSender  发送方数字信封密文
	 * @return digitEnvelopeReceiver 接收方数字信封密文
	 */
	public byte[] SDFExchangeDigitEnvelopeBaseOnRsa(String sessionId,
			String receiverKeyIndex,PublicKey publicKey,byte[] digitEnvelopeSender){
		// Forwards receiverKeyIndex, publicKey and the sender envelope in the same order they are
		// declared.
		return super.exchangeDigitEnvelopeBaseOnRsa(sessionId, receiverKeyIndex, publicKey, digitEnvelopeSender);
	}
	
	/**
	 * SDF_ExportSignPublicKey_ECC 导出ECC的签名公钥
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 * @return publicKey 公钥
	 */
	public PublicKey SDFExportSignPublicKeyEcc(String sessionId,String keyIndex){
		return super.exportSignPublicKeyEcc(sessionId, keyIndex);
	}
	
	/**
	 * SDF_ExportEncPublicKey_ECC 导出ECC的加密公钥
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 * @return publicKey 公钥
	 */
	public PublicKey SDFExportEncPublicKeyEcc(String sessionId,String keyIndex){
		return super.exportEncPublicKeyEcc(sessionId, keyIndex);
	}
	
	/**
	 * SDF_GenerateKeyPair_ECC 生成ECC密钥
	 * @param sessionId 会话标识
	 * @param keyBits 模长
	 * @param keyAlg 密钥算法标识
	 * @return keyPair 密钥对
	 */
	public KeyPair SDFGenerateKeyPairEcc(String sessionId,String keyAlg, int keyBits){
		// The parameter order is keyAlg then keyBits, unlike the RSA generator, which takes
		// keyBits alone. Callers must not swap the two when porting code between them.
		return super.generateKeyPairEcc(sessionId, keyAlg, keyBits);
	}
	
	/**
	 * SDF_GenerateKeyWithIPK_ECC 生成密钥并用内部ECC公钥加密输出
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 * @param keyBits 模长
	 * @param keyAlg 密钥算法标识
	 * @return keyCrypto 密钥密文
	 */
	public byte[] SDFGenerateKeyWithIPKEcc(String sessionId, 
			String keyIndex,int keyBits,String keyAlg){
		// keyBits comes before keyAlg here, which is the reverse of SDFGenerateKeyPairEcc.
		return super.generateKeyWithIPKEcc(sessionId, keyIndex, keyBits, keyAlg);
	}
	
	/**
	 * SDF_GenerateKeyWithEPK_ECC 生成密钥并用外部ECC公钥加密输出
	 * @param sessionId 会话标识
	 * @param keyBits 模长
	 * @param keyAlg 密钥算法标识
	 * @param eccPublicKey 公钥
	 * @param eccCipher ECC加密密钥对象
	 */
	public byte[] SDFGenerateKeyWithEPKEcc(String sessionId,int keyBits, 
			String keyAlg,  PublicKey eccPublicKey,String eccCipher){
		// The argument order differs from the internal-key variant: keyBits comes first and the
		// public key comes after keyAlg. Keep the order identical to the superclass signature.
		return super.generateKeyWithEPKEcc(sessionId, keyBits, keyAlg, eccPublicKey, eccCipher);
	}
	
	/**
	 * SDF_ImportKeyWithISK_ECC 导入密钥并是用内部ECC解密输出
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 * @param KeyCrypto 密钥密文
	 * @param eccCipher ECC加密密钥对象   
	 * @return  result 结果值
	 */
	public boolean SDFImportKeyWithISKEcc(String sessionId,String keyIndex,byte[] KeyCrypto,String eccCipher){
		// Returns only a success flag. eccCipher travels as a String alongside the byte[]
		// ciphertext.
		return super.importKeyWithISKEcc(sessionId,  keyIndex, KeyCrypto, eccCipher);
	}
	
	/**
	 * SDF_ExchangeDigitEnvelopeBaseOnECC 基于ECC算法的数字信封转换
	 * @param sessionId 会话标识
	 * @param receiverKeyIndex 接收方密钥索引号
	 * @param receiverAlg ECC加密密钥对象
	 * @param receiverEccPublicKey 接收方密钥加密密钥
	 * @param digitEnvelopeSender 发送方数字信封密文
	 * @return digitEnvelopeReceiver 加密密钥密文
	 */
	public byte[] SDFExchangeDigitEnvelopeBaseOnEcc(String sessionId, 
			String receiverKeyIndex, String receiverAlg, PublicKey receiverEccPublicKey,
			byte[] digitEnvelopeSender){
		// receiverAlg is a String placed before the receiver public key, matching the superclass
		// order.
		return super.exchangeDigitEnvelopeBaseOnEcc(sessionId, receiverKeyIndex, receiverAlg, receiverEccPublicKey, digitEnvelopeSender);
	}
	
	/**
	 * SDF_GenerateKeyWithKEK 生成会话密钥并用密钥加密密钥加密输出
	 * @param sessionId 会话标识
	 * @param keyBits 密钥长度
	 * @param keyAlg 密钥算法标识
	 * @param keyEncIndex 密钥加密密钥索引号
	 * @return keyCrypto 密钥密文
	 */
	public byte[] SDFGenerateKeyWithKEK(String sessionId, 
			int keyBits, String keyAlg, String keyEncIndex){
		// keyEncIndex comes last here but second-to-last in SDFImportKeyWithKEK. Check the order
		// when pairing the two calls.
		return super.generateKeyWithKEK(sessionId, keyBits, keyAlg, keyEncIndex);
	}
	
	/**
	 * SDF_ImportKeyWithKEK 导入会话密钥并用密钥加密密钥解密输出
	 * @param sessionId 会话标识
	 * @param keyAlg 密钥算法标识
	 * @param keyEncIndex 密钥加密密钥索引号
	 * @param keyCrypto 密钥密文
	 * @param keyIndex 密钥索引号
	 * @return result 结果
	 */
	public boolean SDFImportKeyWithKEK(String sessionId, 
			String keyAlg, String keyEncIndex, byte[] keyCrypto,String keyIndex){
		// keyIndex comes last and names where the superclass stores the imported key. Only a
		// boolean is returned.
		return super.importKeyWithKEK(sessionId, keyAlg, keyEncIndex, keyCrypto, keyIndex);
	}
	
	
	/**
	 * SDF_ImportKey 导入会话密钥明文明文
	 * @param sessionId 会话标识
	 * @param key 铭文密钥
	 * @param keyIndex 密钥索引号
	 * @return result 结果
	 */
	public boolean SDFImportKey(String sessionId, 
			byte[] key, String keyIndex){
		// The key is passed as plaintext bytes. This wrapper neither copies nor clears the array.
		return super.importKey(sessionId, key, keyIndex);
	}
	
	/**
	 * SDF_DestroyKey 销毁会话或者用户标识
	 * @param sessionId 会话标识
	 * 		    	UK：实用密钥
	 *  		    CK: 会话密钥
	 * @param keyIndex 密钥索引号
	 * @return result 结果
	 */
	public boolean SDFDestroyKey(String sessionId, String keyIndex){
		// The boolean result is passed through unchanged. A false result is not turned into an
		// exception here.
		return super.destroyKey(sessionId, keyIndex);
	}
	
	
	
	/**
	 * SDF_ExternalPublicKeyOperation_RSA 外部公钥加解密运算
	 * @param sessionId 会话标识
	 * @param publicKey 公钥
	 * @param plain 加解密原文(16,1024)
	 * @return encData 加解密密文
	 */
	public byte[] SDFExternalPublicKeyOperationRsa( String sessionId,
			PublicKey publicKey, byte[] plain ){
		// Encrypts with a caller-supplied public key, so no keyIndex or access right is involved.
		return super.externalPublicKeyOperationRsa(sessionId,publicKey,plain);
	}
	
	/**
	 * SDF_ExternalPrivateKeyOperation_RSA 外部私钥加解密运算
	 * @param sessionId 会话标识
	 * @param privateKey 私钥
	 * @param crypto 加解密密文
	 * @return decData 加解密原文
	 */
	public byte[] SDFExternalPrivateKeyOperationRsa(String sessionId,
			PrivateKey privateKey,byte[] crypto){
		// The private key object itself is forwarded to the superclass.
		return super.externalPrivateKeyOperationRsa(sessionId, privateKey, crypto);
	}
	
	/**
	 * SDF_InernalPublicKeyOperation_RSA 内部公钥加解密运算
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 * @param plain 加解密原文(16,1024)
	 * @return encData 加解密密文
	 */
	public byte[] SDFInernalPublicKeyOperationRsa(String sessionId,
			String keyIndex, byte[] plain){
		// The public method name carries the spelling "Inernal", but it calls
		// internalPublicKeyOperationRsa in the superclass.
		return super.internalPublicKeyOperationRsa(sessionId, keyIndex, plain);
	}
	
	/**
	 * SDF_InternalPrivateKeyOperation_RSA 内部私钥加解密运算
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 * @param crypto 加解密密文
	 * @return decData 加解密原文
	 */
	public byte[] SDFInternalPrivateKeyOperationRsa(String sessionId,
			String keyIndex,byte[] crypto){
		// Depending on the superclass, this may need SDFGetPrivateKeyAccessRight called first for
		// this keyIndex.
		return super.internalPrivateKeyOperationRsa(sessionId, keyIndex, crypto);
	}
	
	/**
	 * inernalPublicKeyEncrypt 内部公钥加密运算
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 * @param plain 待加密的原文
	 * @return 密文
	 */
	public byte[] inernalPublicKeyEncrypt(String sessionId,
			String keyIndex,byte[] plain){
		// The public name is "inernalPublicKeyEncrypt", but it forwards to
		// internalPublicKeyEncrypt. Renaming it would change the public API.
		return super.internalPublicKeyEncrypt(sessionId, keyIndex, plain);
	}
	
	/**
	 *  internalPrivateKeyDecrypt 内部私钥解密运算
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 * @param crypto 加解密密文
	 * @return decData 加解密原文
	 */
	public byte[] internalPrivateKeyDecrypt(String sessionId,
			String keyIndex,byte[] crypto){
		// Has the same arguments as SDFInternalPrivateKeyOperationRsa but forwards to a different
		// superclass method.
		return super.internalPrivateKeyDecrypt(sessionId, keyIndex, crypto);
	}
	
	/**
	 * SDF_ExternalSign_ECC 外部密钥ECC签名
	 * @param sessionId 会话标识
	 * @param keyAlg 算法标识（SGD_SM2）
	 * @param privateKey ECC私钥
	 * @param digest  待签名的数据(16,1024)
	 * @return eccSignature 签名值结构
	 * 		                结构描述：
	 * 		                    字段名称		字段类型	字段长度
	 * 		                    r		    BYTE[64]
	 * 		                    s		    BYTE[64]
	 */
	public byte[] SDFExternalSignEcc(String sessionId,
			String keyAlg,PrivateKey privateKey,byte[] digest){
		// The digest is passed as given, with nothing hashed here. Callers hash first, for example
		// with makeDigest.
		return super.externalSignEcc(sessionId, keyAlg, privateKey, digest);
	}
	
	/**
	 * SDF_ExternalVerify_ECC 外部密钥ECC验证
	 * @param sessionId 会话标识
	 * @param keyAlg 算法标识（SGD_SM2）
	 * @param publicKey ECC设备外部公钥
	 * @param digest 待验证的杂凑数据
	 * @param sign 签名值
	 * @return result 结果值
	 */
	public boolean SDFExternalVerifyEcc(String sessionId, String keyAlg,PublicKey publicKey,
            byte[] digest,byte[] sign){
		// The sign bytes are forwarded unparsed. The r/s layout described above is the
		// superclass's concern.
		return super.externalVerifyEcc( sessionId,keyAlg,publicKey,digest,sign);
	}
	
	/**
	 * SDF_InternalSign_ECC 内部密钥ECC签名
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 * @param plain  待签名的数据(16,1024)
	 * @return eccSignature 签名值结构
	 * 							结构描述：
	 *		 			                    字段名称	字段类型	字段长度
	 *				                          r	        BYTE[64]
	 *			                            	s	        BYTE[64]
	 */
	public byte[] SDFInternalSignEcc(String sessionId,String keyIndex, byte[] plain){
		// Unlike the external variant, this takes no keyAlg. The key at keyIndex decides it.
		return super.internalSignEcc( sessionId, keyIndex,  plain);
	}

	/**
	 *  SDF_InternalVerify_ECC 内部密钥ECC验证
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 * @param plain 待验证的数据
	 * @param sign 签名值
	 * @return result 结果值
	 */
	public boolean SDFInternalVerifyEcc(String sessionId, String keyIndex,byte[] plain,byte[] sign){
		// The result is passed through as a boolean. A mismatch is not reported as an exception
		// here.
		return super.internalVerifyEcc(sessionId, keyIndex, plain, sign);
	}
	
	/**
	 * SDF_ExternalEncrypt_ECC 外部密钥ECC加密
	 * @param sessionId 会话标识
	 * @param keyAlg 算法标识（SGD_SM2）
	 * @param publicKey  ECC设备外部公钥
	 * @param plain   待加密的明文
	 * @return crypto 密文结构
	 * 		                        struct struct_ECCCipher{
		                                BYTE x[64]        
		                                BYTE y[64]         //椭圆曲线点(x，y)
		                                BYTE M[32]
		                                unsigned int L
		                                BYTE C[L]
                                    }
	 */
	public byte[] SDFExternalEncryptEcc(String sessionId,String keyAlg, PublicKey publicKey, byte[] plain){
		// The returned bytes follow the ECCCipher layout described above. The length of C depends
		// on the plaintext.
		return super.externalEncryptEcc(sessionId, keyAlg, publicKey, plain);
	}
	
	/**
	 * SDF_ExternalDecrypt_ECC 外部密钥ECC解密
	 * @param sessionId 会话标识
	 * @param keyAlg  算法标识（SGD_SM2）
	 * @param privateKey ECC私钥
	 * @param crypto 待解密的密文
     *                      struct struct_ECCCipher{
		*                               BYTE x[64]        
		*                               BYTE y[64]         //椭圆曲线点(x，y)
		*                               BYTE M[32]
		*                               unsigned int L
		*                               BYTE C[L]
        *                       }
	 * @return plain 明文
	 */
	public byte[] SDFExternalDecryptEcc(String sessionId,String keyAlg,PrivateKey privateKey, byte[] crypto){
		// The crypto bytes must be in the same ECCCipher layout that SDFExternalEncryptEcc
		// produces.
		return super.externalDecryptEcc(sessionId, keyAlg, privateKey, crypto);
	}
	
	
	/**
	 * SDF_InternalEncrypt_ECC 内部密钥ECC加密
	 * @param sessionId 会话标识
	 * @param keyAlg 算法标识（SGD_SM2）
	 * @param keyIndex  密钥索引号
	 * @param plain 待加密的明文
	 * @return crypto 密文结构
	 * 		                            struct struct_ECCCipher{
		*                                       BYTE x[64]        
		*                                       BYTE y[64]         //椭圆曲线点(x，y)
		*                                       BYTE M[32]
		*                                       unsigned int L
		*                                       BYTE C[L]
        *                               }
	 */
	public byte[] SDFInternalEncryptEcc(String sessionId, String keyAlg, String keyIndex, byte[] plain){
		// keyAlg comes before keyIndex, unlike SDFEncrypt, where keyIndex comes first.
		return super.internalEncryptEcc(sessionId, keyAlg, keyIndex, plain);
	}
	
	/**
	 * SDF_InternalDecrypt_ECC 内部密钥ECC解密
	 * @param sessionId 会话标识
	 * @param keyAlg  算法标识（SGD_SM2）
	 * @param keyIndex  密钥索引号
	 * @param crypto 待解密的密文
	 * @return  plain 明文
	 */
	public byte[] SDFInternalDecryptEcc(String sessionId, String keyAlg,
			String keyIndex, byte[] crypto){
		// Pairs with SDFInternalEncryptEcc and uses the same argument order.
		return super.internalDecryptEcc(sessionId, keyAlg,keyIndex, crypto);
	}
	
	
	/**
	 * SDF_Encrypt 对称加密
	 * @param sessionId 会话标识
	 * @param keyIndex  密钥索引号
	 * @param keyAlg 算法标识（SGD_SM1,SGD_AES）
 	 * @param iv IV向量  
 	 * 			            
	 * @param plain 待加密的明文(16,1024)
 	 *                              
	 * @return crypto 密文结构
	 */
	public byte[] SDFEncrypt(String sessionId, String keyIndex,
			String keyAlg, byte[] iv, byte[] plain){
		// The iv array is forwarded as is. Whether the superclass updates it in place is not
		// decided here.
		return super.encrypt(sessionId, keyIndex, keyAlg, iv, plain);
	}
	
	
	/**
	 *  SDF_Decrypt 对称解密
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 * @param keyAlg 算法标识（SGD_SM1,SGD_AES）
 	 * @param iv IV向量              
	 * @param crypto 待解密的密文(16,1024)
 	 *                               
	 * @return plain 明文
	 */
	public byte[] SDFDecrypt(String sessionId,String keyIndex, 
			String keyAlg,byte[]iv,  byte[] crypto){
		// Use the same keyIndex, keyAlg and iv that were used in SDFEncrypt.
		return super.decrypt(sessionId, keyIndex, keyAlg, iv, crypto);
	}
	

	/**
	 * SDF_CalculateMAC 计算MAC
	 * @param sessionId 会话标识
	 * @param keyIndex 密钥索引号
	 * @param keyAlg 算法标识（SGD_SM1,SGD_AES）
 	 * @param iv IV向量           
	 * @param plain 待运算的数据(16,1024)
	 * @return mac mac运算结果
	 */
	public byte[] SDGCalculateMac(String sessionId,String keyIndex,
			String keyAlg,byte[]iv, byte[] plain){
		// The public name starts with "SDG", but it calls calculateMac. Callers depend on the name
		// as spelled.
		return super.calculateMac(sessionId, keyIndex, keyAlg, iv, plain);
	} 
	
	/**
	 * SDF_Hash 摘要运算
	 * @param sessionId 会话标识
	 * @param plain 待做HASH运算的数据(16,1024)
	 * @param keyAlg 算法标识
 	 * @param publicKey ECC公钥结构
 	 * @param userId 用户ID
 	 * @param pucId 用户ID
 	 * @param withZ 是否计算Z值
	 * @return hash hash运算结果
	 */
	public byte[] makeDigest(String sessionId, byte[] plain,
			String keyAlg, PublicKey publicKey, String userId,byte[]pucId,boolean withZ){
		// withZ, publicKey, userId and pucId are all forwarded. Which of them the superclass reads
		// is up to the superclass.
		return super.makeDigest(sessionId, plain, keyAlg, publicKey, userId, pucId, withZ);
	}
	
	/**
	 *  SDF_HashInit 初始化HASH运算
	 * @param sessionId 会话标识
	 * @param keyAlg 算法标识  SGD_SM3
 	 * @param publicKey ECC公钥结构
 	 * @param pucId 用户ID
 	 * @param plain 待做HASH运算的数据(16,1024)
	 */
	public void SDFHashInit(String sessionId, String keyAlg, 
			PublicKey publicKey, byte[]pucId, byte[]plain){
		// Starts a multi-part hash bound to sessionId. Follow it with SDFHashUpdate calls and then
		// SDFHashFinal on the same session.
		super.hashInit(sessionId, keyAlg, publicKey, pucId, plain);
	}
	
	/**
	 * SDF_HashUpdate 多包HASH运算 
	 * @param sessionId 会话标识          
	 * @param plain 待做HASH的数据(16,1024)
	 * @return digest hash运算结果
	 */
	public byte[] SDFHashUpdate(String sessionId, byte[] plain){
		// Must come after SDFHashInit on the same session. The byte[] returned here is passed
		// through from the superclass.
		return super.hashUpdate(sessionId, plain);
	}
	
	/**
	 * SDF_HashFinal 多包HASH结束运算 
	 * @param sessionId 会话标识          
	 * @return digest hash运算结果
	 */
	public byte[] SDFHashFinal(String sessionId){
		// Ends the multi-part hash started by SDFHashInit for this sessionId.
		return super.hashFinal(sessionId);
	}
	
	/**	 * SDF_CreateFile 创建文件
	 * @param sessionId 会话标识	 * @param fileName 文件名称	 * @return result 结果	 */	public boolean SDFCreateFile(String sessionId,String fileName){		return super.createFile(sessionId, fileName);	}	
	/**	 * SDF_ReadFile 读文件
	 * @param sessionId 会话标识	 * @param fileName 文件名称，名称长度要小于128字节	 * @param offset 读文件偏移地址	 * @param length 读到的长度	 * @return buffer 用于存读到的文件内容	 */	public byte[] SDFReadFile(String sessionId,String fileName, int offset,int length){		return super.readFile(sessionId, fileName, offset, length);	}	
	/**	 * SDF_WriteFile 写文件
	 * @param sessionId 会话标识	 * @param fileName 文件名称	 * @param offset 写文件偏移地址	 * @param length 写入的长度	 * @param buffer 用来写文件的内容	 * @return result 结果	 */
	public boolean SDFWriteFile(String sessionId,String fileName, int offset,
			int length, byte[] buffer){
		// The length is forwarded separately from buffer, so the superclass decides how many bytes
		// of buffer are written.
		return super.writeFile(sessionId, fileName, offset, length, buffer);
	}	
	/**	 * SDF_DeleteFile 删除文件
	 * @param sessionId 会话标识	 * @param fileName 文件名称,名称长度要小于128字节	 * @return result 结果	 */	public boolean SDFDeleteFile(String sessionId,String fileName){
		// Only the success flag is returned; no exception is thrown from this layer.
		return super.deleteFile(sessionId, fileName);	}

}
