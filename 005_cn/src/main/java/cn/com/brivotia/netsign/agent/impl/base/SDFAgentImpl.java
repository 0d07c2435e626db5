package cn.com.brivotia.netsign.agent.impl.base;

import cn.com.brivotia.netsign.agent.basic.BaseAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.ConfigAgentImpl;
import cn.com.brivotia.netsign.agent.impl.SDFImpl;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;

/**
 * Agent facade over SDFImpl. Every operation follows one contract: returnCode is set to 1 before
 * the call; if SDFImpl throws NetSignAgentException, the exception's error code and message are
 * copied into returnCode and errMsg and nothing is rethrown. Callers must read returnCode after
 * each call, because the return value alone cannot tell failure from a legitimate null or false
 * result.
 */
public class SDFAgentImpl extends BaseAgent {

	//密钥配置管理接口实现
	private ConfigAgentImpl configAgent;
	/**
	 * Created lazily by initSDF on the first operation and reused afterwards. It shares the same
	 * CommunitorManager as configAgent, so both talk through one connection set.
	 */
	private SDFImpl impl;

	/**
	 * 构造方法
	 */
	public SDFAgentImpl() {
		// cm and instanceMap are inherited fields; they are assigned here in the constructor so
		// that the lazy initializers below always find cm non-null when they pass it on.
		cm = new CommunitorManager(true);
		instanceMap = new HashMap();
	}

	/**
	 * SDF实现初始化
	 * @return impl SDFImpl
	 */
	private SDFImpl initSDF() {
		if (impl == null) {
			// Ensures configAgent exists before it is passed to SDFImpl below.
			this.initConfig();
			impl = new SDFImpl(cm, this.configAgent);
		}
		return impl;
	}

	/**
	 * 配置文件描述初始化
	 * @return configAgent ConfigAgentImpl
	 */
	private ConfigAgentImpl initConfig() {
		if (this.configAgent == null) {
			configAgent = new ConfigAgentImpl(cm);
		}
		return this.configAgent;
	}

	/**
	 * 打开设备
	 */
	protected void openDevice() {
		// 1 is the success value for this class. Any exception overwrites it; on success it stays
		// 1, even if a previous call had failed.
		returnCode = 1;
		try {
			this.initSDF().openDevice();
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
	}

	/**
	 * 关闭设备
	 */
	protected void closeDevice() {
		returnCode = 1;
		try {
			this.initSDF().closeDevice();
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
	}

	/**
	 * 建立会话
	 * @param String 主机名 
	 * @param int端口号
	 * @param String口令
	 */
	protected String openSession(String host, int port, String password) {
		returnCode = 1;
		try {
			// Must precede openSession; the SDFImpl session is requested only over an established
			// server connection.
			super.openSignServer(host, port, password);
			return this.initSDF().openSession();
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		// Reached only after an exception, so a null here always pairs with a returnCode other
		// than 1, unless the thrown code itself was 1.
		return null;
	}

	/**
	 * 关闭会话
	 * @param String 会话标识
	 */
	protected void closeSession(String sessionStr) {
		returnCode = 1;
		try {
			this.initSDF().closeSession(sessionStr);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
	}

	/**
	 * 获取设备信息
	 * @param String 会话标识
	 */
	protected String getDeviceInfo(String sessionStr) {
		returnCode = 1;
		try {
			return this.initSDF().getDeviceInfo(sessionStr);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 产生随机数
	 * @param String 会话标识
	 * @param int长度
	 * @param String 算法
	 */
	protected byte[] generateRandom(String sessionStr, int length,
			String algorithmFlag) {
		returnCode = 1;
		try {
			return this.initSDF().generateRandom(sessionStr, length, algorithmFlag);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 获取私钥使用权限
	 * @param String 会话标识
	 * @param String索引
	 * @param String 口令
	 */
	protected boolean getPrivateKeyAccessRight(String sessionStr,
			String keyIndex, String password) {
		returnCode = 1;
		try {
			return this.initSDF().getPrivateKeyAccessRight(sessionStr, keyIndex,
					password);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		// Failure value; check returnCode to tell it apart from a refused right.
		return false;
	}

	/**
	 * 释放私钥使用权限
	 * @param String 会话标识
	 * @param String索引
	 */
	protected void releasePrivateKeyAccessRight(String sessionStr,
			String keyIndex) {
		returnCode = 1;
		try {
			this.initSDF().releasePrivateKeyAccessRight(sessionStr, keyIndex);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
	}

	/**
	 * 导出RSA公钥(签名)
	 * @param String 会话标识
	 * @param String索引
	 */
	protected PublicKey exportSignPublicKeyRsa(String sessionStr, String keyIndex) {
		returnCode = 1;
		try {
			return this.initSDF().exportSignPublicKeyRsa(sessionStr, keyIndex);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 导出RSA公钥(加密)
	 * @param String 会话标识
	 * @param String索引
	 */
	protected PublicKey exportEncPublicKeyRsa(String sessionStr, String keyIndex) {
		returnCode = 1;
		try {
			return this.initSDF().exportEncPublicKeyRsa(sessionStr, keyIndex);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 产生RSA密钥对
	 * @param String 会话标识
	 * @param int长度
	 */
	protected KeyPair generateKeyPairRsa(String sessionStr, int length) {
		returnCode = 1;
		try {
			return this.initSDF().generateKeyPairRsa(sessionStr, length);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 产生会话密钥并使用内部RSA公钥加密输出
	 * @param String 会话标识
	 * @param String索引
	 * @param int长度
	 * @param String 新密钥索引
	 */
	protected byte[] generateKeyWithIPKRsa(String sessionStr,
			String keyIndex, int sessionKeyLength, String newKeyIndex) {
		returnCode = 1;
		try {
			return this.initSDF().generateKeyWithIPKRsa(sessionStr, keyIndex, sessionKeyLength,
					newKeyIndex);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 产生会话密钥并使用外部RSA公钥加密输出
	 * @param String 会话标识
	 * @param PublicKey 公钥
	 * @param int长度
	 * @param String 新密钥索引
	 */
	protected byte[] generateKeyWithEPKRsa(String sessionStr,
			PublicKey publicKey, int sessionKeyLength, String newKeyIndex) {
		returnCode = 1;
		try {
			return this.initSDF().generateKeyWithEPKRsa(sessionStr, publicKey,
					sessionKeyLength, newKeyIndex);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 导入会话密钥并使用内部RSA私钥解密
	 * @param String 会话标识
	 * @param String解密密钥
	 * @param byte【】加密密钥
	 * @param String 新密钥索引
	 */
	protected boolean importKeyWithISKRsa(String sessionStr,
			String decryptKeyIndex, byte[] encryptedKey,String newKeyIndex) {
		returnCode = 1;
		try {
			return this.initSDF().importKeyWithISKRsa(sessionStr,
					decryptKeyIndex, encryptedKey,newKeyIndex);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return false;
	}

	/**
	 * 基于外部RSA密钥对的数字信封转换
	 * @param String 会话标识
	 * @param String解密密钥
	 * @param PublicKey 加密公钥
	 * @param byte【】加密密钥
	 */
	protected byte[] exchangeDigitEnvelopeBaseOnRsa(String sessionStr,
			String decryptKeyIndex, PublicKey encryptKey, byte[] encryptedKey) {
		returnCode = 1;
		try {
			return this.initSDF().exchangeDigitEnvelopeBaseOnRsa(sessionStr, decryptKeyIndex,encryptKey,encryptedKey);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 导出ECC公钥(签名)
	 * @param String 会话标识
	 * @param String索引
	 */
	protected PublicKey exportSignPublicKeyEcc(String sessionStr, String keyIndex) {
		returnCode = 1;
		try {
			return this.initSDF().exportSignPublicKeyEcc(sessionStr, keyIndex);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 导出ECC公钥(加密)
	 * @param String 会话标识
	 * @param String索引
	 */
	protected PublicKey exportEncPublicKeyEcc(String sessionStr, String keyIndex) {
		returnCode = 1;
		try {
			return this.initSDF().exportEncPublicKeyEcc(sessionStr, keyIndex);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 产生ECC密钥对
	 * @param String 会话标识
	 * @param String算法
	 * @param int长度
	 */
	protected KeyPair generateKeyPairEcc(String sessionStr, String algorithmFlag,
			int moduleLength) {
		returnCode = 1;
		try {
			return this.initSDF().generateKeyPairEcc(sessionStr, algorithmFlag,	moduleLength);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 产生会话密钥并使用内部ECC公钥加密输出
	 * @param String 会话标识
	 * @param String密钥标识
	 * @param int长度
	 * @param String 新密钥索引
	 */
	protected byte[] generateKeyWithIPKEcc(String sessionStr,
			String keyIndex, int sessionKeyLength, String newKeyIndex) {
		returnCode = 1;
		try {
			return this.initSDF().generateKeyWithIPKEcc(sessionStr, keyIndex,
					sessionKeyLength, newKeyIndex);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 产生会话密钥并使用外部ECC公钥加密输出
	 * @param String 会话标识
	 * @param int长度
	 * @param String算法
	 * @param PublicKey 公钥
	 * @param String 新密钥索引
	 */
	protected byte[] generateKeyWithEPKEcc(String sessionStr,
			int sessionKeyLength, String algorithmFlag, PublicKey encryptKey,
			String newKeyIndex) {
		returnCode = 1;
		try {
			return this.initSDF().generateKeyWithEPKEcc(sessionStr,
					sessionKeyLength, algorithmFlag, encryptKey, newKeyIndex);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 导入会话密钥并使用内部ECC私钥解密
	 * @param String 会话标识
	 * @param String解密密钥标识
	 * @param byte【】加密的会话密钥
	 * @param String 新密钥索引
	 */
	protected boolean importKeyWithISKEcc(String sessionStr,
			String decryptKeyIndex, byte[] encryptedKey, String newKeyIndex) {
		returnCode = 1;
		try {
			return this.initSDF().importKeyWithISKEcc(sessionStr, decryptKeyIndex,
					encryptedKey, newKeyIndex);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return false;
	}

	/**
	 * 基于外部ECC密钥对的数字信封转换
	 * @param String 会话标识
	 * @param String解密密钥标识
	 * @param String加密算法
	 * @param PublicKey 公钥
	 * @param byte【】加密的会话密钥
	 */
	protected byte[] exchangeDigitEnvelopeBaseOnEcc(String sessionStr,
			String decryptKeyIndex, String algorithmFlag, PublicKey encryptKey,
			byte[] encryptedKey) {
		returnCode = 1;
		try {
			return this.initSDF().exchangeDigitEnvelopeBaseOnEcc(sessionStr,
					decryptKeyIndex, algorithmFlag, encryptKey, encryptedKey);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 产生会话密钥并使用密钥加密密钥加密输出
	 * @param String 会话标识
	 * @param int长度
	 * @param String算法
	 * @param String KEKID
	 */
	protected byte[] generateKeyWithKEK(String sessionStr,
			int sessionKeyLength, String algorithmFlag, String keyEncryptKeyIndex) {
		returnCode = 1;
		try {
			return this.initSDF().generateKeyWithKEK(sessionStr,
					sessionKeyLength, algorithmFlag, keyEncryptKeyIndex);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 导入会话密钥并使用密钥加密密钥解密
	 * @param String 会话标识
	 * @param String算法
	 * @param String KEK
	 * @param byte【】加密的会话密钥
	 * @param String 新密钥索引
	 */
	protected boolean importKeyWithKEK(String sessionStr,
			String algorithmFlag, String keyEncryptKeyIndex,
			byte[] encryptedKey, String newKeyIndex) {
		returnCode = 1;
		try {
			return this.initSDF().importKeyWithKEK(sessionStr, algorithmFlag,
					keyEncryptKeyIndex, encryptedKey, newKeyIndex);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return false;
	}

	/**
	 * 导入明文会话密钥
	 * @param String 会话标识
	 * @param byte【】会话密钥
	 * @param String 新密钥索引
	 */
	protected boolean importKey(String sessionStr, byte[] sessionKey, String newKeyIndex) {
		returnCode = 1;
		try {
			return this.initSDF().importKey(sessionStr, sessionKey,	newKeyIndex);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return false;
	}

	/**
	 * 销毁会话密钥
	 * @param String 会话标识
	 * @param String 密钥索引
	 */
	protected boolean destroyKey(String sessionStr, String keyIndex) {
		returnCode = 1;
		try {
			return this.initSDF().destroyKey(sessionStr, keyIndex);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return false;
	}

	/**
	 * 外部公钥运算RSA
	 * @param String 会话标识
	 * @param PublicKey 公钥
	 * @param byte【】待运算的数据
	 */
	protected byte[] externalPublicKeyOperationRsa(String sessionStr,
			PublicKey publicKey, byte[] encryptedData) {
		returnCode = 1;
		try {
			return this.initSDF().externalPublicKeyOperationRsa(sessionStr, publicKey,encryptedData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 外部私钥运算RSA
	 * @param String 会话标识
	 * @param PrivateKey 私钥
	 * @param byte【】待运算的数据
	 */
	protected byte[] externalPrivateKeyOperationRsa(String sessionStr,
			PrivateKey privateKey, byte[] encryptedData) {
		returnCode = 1;
		try {
			return this.initSDF().externalPrivateKeyOperationRsa(sessionStr, privateKey, encryptedData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 内部公钥运算
	 * @param String 会话标识
	 * @param String索引密钥
	 * @param byte【】待运算的数据
	 */
	protected byte[] internalPublicKeyOperationRsa(String sessionStr,
			String keyIndex, byte[] encryptedData) {
		returnCode = 1;
		try {
			return this.initSDF().internalPublicKeyOperationRsa(sessionStr, keyIndex,encryptedData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 内部私钥运算
	 * @param String 会话标识
	 * @param String索引密钥
	 * @param byte【】待运算的数据
	 */
	protected byte[] internalPrivateKeyOperationRsa(String sessionStr,String keyIndex, byte[] encryptedData) {
		returnCode = 1;
		try {
			return this.initSDF().internalPrivateKeyOperationRsa(sessionStr,	keyIndex, encryptedData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 内部公钥加密
	 * @param String 会话标识
	 * @param String索引密钥
	 * @param byte【】明文数据
	 */
	protected byte[] internalPublicKeyEncrypt(String sessionStr,String keyIndex, byte[] encryptedData) {
		returnCode = 1;
		try {
			return this.initSDF().internalPublicKeyEncrypt(sessionStr, keyIndex, encryptedData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 内部私钥解密
	 * @param String 会话标识
	 * @param String私钥索引
	 * @param byte【】加密值
	 */
	protected byte[] internalPrivateKeyDecrypt(String sessionStr,String keyIndex, byte[] encryptedData) {
		returnCode = 1;
		try {
			return this.initSDF().internalPrivateKeyDecrypt(sessionStr, keyIndex, encryptedData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 外部私钥签名
	 * @param String 会话标识
	 * @param String 算法
	 * @param PrivateKey 私钥
	 * @param byte【】待签名数据
	 */
	protected byte[] externalSignEcc(String sessionStr, String algorithmFlag,
			PrivateKey privateKey, byte[] inputData) {
		returnCode = 1;
		try {
			return this.initSDF().externalSignEcc(sessionStr, algorithmFlag, privateKey, inputData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 外部公钥验证
	 * @param String 会话标识
	 * @param String 算法
	 * @param PublicKey 公钥
	 * @param byte【】摘要值
	 * @param byte【】签名值
	 */
	protected boolean externalVerifyEcc(String sessionStr, String algorithmFlag,
			PublicKey publicKey, byte[] digest, byte[] signature) {
		returnCode = 1;
		try {
			return this.initSDF().externalVerifyEcc(sessionStr,	algorithmFlag, publicKey, digest, signature);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return false;
	}

	/**
	 * 内部私钥签名
	 * @param String 会话标识
	 * @param String密钥索引
	 * @param byte【】inputData
	 */
	protected byte[] internalSignEcc(String sessionStr, String keyIndex,
			byte[] inputData) {
		returnCode = 1;
		try {
			return this.initSDF().internalSignEcc(sessionStr, keyIndex, inputData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 内部公钥验证
	 * @param String 会话标识
	 * @param String密钥索引
	 * @param byte【】inputData
	 * @param byte【】签名值
	 */
	protected boolean internalVerifyEcc(String sessionStr, String keyIndex,
			byte[] indata, byte[] signData) {
		returnCode = 1;
		try {
			return this.initSDF().internalVerifyEcc(sessionStr, keyIndex, indata, signData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return false;
	}

	/**
	 * 外部公钥加密
	 * @param String 会话标识
	 * @param String 算法
	 * @param PublicKey 公钥
	 * @param byte【】inputData
	 */
	protected byte[] externalEncryptEcc(String sessionStr,
			String algorithmFlag, PublicKey publicKey, byte[] inputData) {
		returnCode = 1;
		try {
			return this.initSDF().externalEncryptEcc(sessionStr, algorithmFlag,	publicKey, inputData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 外部私钥解密
	 * @param String 会话标识
	 * @param String 算法
	 * @param PrivateKey 私钥
	 * @param byte【】encryptinputData
	 */
	protected byte[] externalDecryptEcc(String sessionStr,
			String algorithmFlag, PrivateKey privateKey, byte[] encryptData) {
		returnCode = 1;
		try {
			return this.initSDF().externalDecryptEcc(sessionStr,algorithmFlag, privateKey, encryptData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 内部公钥加密
	 * @param String 会话标识
	 * @param String 算法
	 * @param String密钥索引
	 * @param byte【】inputData
	 */
	protected byte[] internalEncryptEcc(String sessionStr,
			String algorithmFlag, String keyIndex, byte[] inputData) {
		returnCode = 1;
		try {
			return this.initSDF().internalEncryptEcc(sessionStr, algorithmFlag,
					keyIndex, inputData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 内部私钥解密
	 * @param String 会话标识
	 * @param String 算法
	 * @param String密钥索引
	 * @param byte【】encryptData
	 */
	protected byte[] internalDecryptEcc(String sessionStr, String algorithmFlag,
			String keyIndex, byte[] encryptData) {
		returnCode = 1;
		try {
			return this.initSDF().internalDecryptEcc(sessionStr,algorithmFlag, keyIndex, encryptData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 加密
	 * @param String 会话标识
	 * @param String密钥索引
	 * @param String加密算法
	 * @param byte【】初始向量
	 * @param byte【】inputData
	 */
	protected byte[] encrypt(String sessionStr, String keyIndex,String algorithmFlag, byte[] iv, byte[] inputData) {
		returnCode = 1;
		try {
			return this.initSDF().encrypt(sessionStr, keyIndex,algorithmFlag , iv,	inputData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 解密
	 * @param String 会话标识
	 * @param String密钥索引
	 * @param String加密算法
	 * @param byte【】初始向量
	 * @param byte【】encryptData
	 */
	protected byte[] decrypt(String sessionStr, String keyIndex,String algorithmFlag, byte[] iv, byte[] encryptData) {
		returnCode = 1;
		try {
			return this.initSDF().decrypt(sessionStr, keyIndex, algorithmFlag, iv,	encryptData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 计算MAC
	 * @param String 会话标识
	 * @param String密钥索引
	 * @param String算法
	 * @param byte【】初始向量
	 * @param byte【】inputData
	 */
	protected byte[] calculateMac(String sessionStr, String keyIndex,String algorithmFlag, byte[] iv, byte[] inputData) {
		returnCode = 1;
		try {
			return this.initSDF().calculateMac(sessionStr, keyIndex,algorithmFlag, iv, inputData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 生成摘要
	 * @param String 会话标识
	 * @param byte【】inputData
	 * @param String算法
	 * @param PublicKey 公钥
	 * @param String 证书标识
	 * @param byte【】PUCID
	 * @param boolean withZ
	 */
	protected byte[] makeDigest(String sessionStr, byte[] inputData,String algorithmFlag, PublicKey publicKey, String certId,byte[] puid, boolean withZ) {
		returnCode = 1;
		try {
			return this.initSDF().makeDigest(sessionStr, inputData, algorithmFlag,publicKey,certId, puid,withZ);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 摘要初始化
	 * @param String 会话标识
	 * @param String算法
	 * @param PublicKey 公钥
	 * @param byte【】PUCID
	 * @param byte【】inputData
	 */
	protected void hashInit(String sessionStr, String algorithmFlag, PublicKey publicKey, byte[] puid, byte[] inputData) {
		returnCode = 1;
		try {
			this.initSDF().hashInit(sessionStr, algorithmFlag, publicKey, puid, inputData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
	}

	/**
	 * 分包摘要
	 * @param String 会话标识
	 * @param byte【】inputData
	 */
	protected byte[] hashUpdate(String sessionStr, byte[] inputData) {
		returnCode = 1;
		try {
			return this.initSDF().hashUpdate(sessionStr, inputData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * HASHFINAL
	 * @param String 会话标识
	 */
	protected byte[] hashFinal(String sessionStr) {
		returnCode = 1;
		try {
			return this.initSDF().hashFinal(sessionStr);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 * 创建文件
	 * @param String 会话标识
	 * @param String 文件名
	 */
	protected boolean createFile(String sessionStr, String fileName) {
		returnCode = 1;
		try {
			return this.initSDF().createFile(sessionStr, fileName);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return false;
	}

	/**
	 * 读取文件
	 * @param String 会话标识
	 * @param String 文件名
	 * @param int偏移量
	 * @param int长度
	 */
	protected byte[] readFile(String sessionStr, String fileName,int offset, int length) {
		returnCode = 1;
		try {
			return this.initSDF().readFile(sessionStr, fileName, offset, length);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return null;
	}

	/**
	 *写文件
	 * @param String 会话标识
	 * @param String 文件名
	 * @param int偏移量
	 * @param int长度
	 * @param byte【】消息
	 */
	protected boolean writeFile(String sessionStr, String fileName,int offset, int length, byte[] message) {
		returnCode = 1;
		try {
			return this.initSDF().writeFile(sessionStr, fileName, offset, length, message);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return false;
	}

	/**
	 * 删除文件
	 * @param String 会话标识
	 * @param String 文件名
	 */
	protected boolean deleteFile(String sessionStr, String fileName) {
		returnCode = 1;
		try {
			return this.initSDF().deleteFile(sessionStr, fileName);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		return false;
	}

}
