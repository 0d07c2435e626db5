package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.netsign.crypto.exception.CryptoException;

/**
 * JNI binding to the native library. getInstance keeps one instance for the whole process.
 */
public class ICKCryptImpl {
	private static final String configErrMsg = "Can not Found ";
	private static ICKCryptImpl ick = null;
	static {
		// The library loads when the class is initialised. If it cannot be found, the first use
		// throws UnsatisfiedLinkError.
		System.loadLibrary("ICKImpl");
	}

	/**
	 * Manual check that lists labels twice, 30 seconds apart, on the same instance.
	 */
	public static void main(String[] args) throws Exception {
		ICKCryptImpl icki = ICKCryptImpl.getInstance("/opt/infosec/NetSignServer52/NetSignServer/nativelib/libupkcs11.so", "Sansec HSM", "TOKEN_PASSWORD");
		icki.testGetKeylable();
		Thread.sleep(30000);
		icki.testGetKeylable();
	}

	private void testGetKeylable() throws Exception {
		byte[][] ls = this.getKeyLabels();
		for (byte[] l : ls) {
			if (l != null)
				System.out.println(new String(l));
		}
	}

	private ICKCryptImpl(String dllname, String tokenName, String tokenpassword) throws CryptoException {
		System.out.println("tokenname:" + tokenName);
		init(dllname, tokenName, tokenpassword);
	}

	public static ICKCryptImpl getInstance(String dllname, String tokenName, String tokenpassword)
			throws CryptoException {
		// The arguments count only on the first successful call. After that the existing instance
		// is returned and the arguments are ignored.
		if (ick == null) {
			ick = new ICKCryptImpl(dllname, tokenName, tokenpassword);
		}
		return ick;
	}

	/**
	 * Called once from the constructor. If it throws, ick stays null and the next getInstance
	 * tries again.
	 */
	private native void init(String dllName, String tokenName, String tokenPassword) throws CryptoException;

	public native void free() throws CryptoException;

	public native byte[] encryptWithRSAPubkey(byte[] publicKey, byte[] data) throws CryptoException;

	/**
	 * PKCS#1 v1.5 私钥签名
	 * 
	 * @param keyLabelData
	 *            私钥的标签
	 * @param plainData
	 *            待签名的数据
	 * @param signAlg
	 *            签名算法
	 * @return 签名结果
	 */
	public native byte[] signwithalg(byte[] keyLabelData, byte[] plainData, int signAlg);

	public native byte[] sign(byte[] keyLabelData, byte[] plainData) throws CryptoException;

	/**
	 * @param publicKey
	 *            公钥数据
	 * @param plainData
	 *            原文
	 * @param signature
	 *            签名
	 * @param signAlg
	 *            签名算法
	 * @return 验证的结果
	 * @throws CryptoException
	 */
	public native boolean verify(byte[] publicKey, byte[] plainData, byte[] signature, int signAlg)
			throws CryptoException;

	/**
	 * 用公钥解密数据
	 * 
	 * @param publicKey
	 *            公钥数据
	 * @param encData
	 *            解密的数据
	 * @return 解完密的结果
	 * @throws CryptoException
	 */
	public native byte[] DecryptWithRSAPublicKey(byte[] publicKey, byte[] encData) throws CryptoException;

	/**
	 * 生成P10的密钥对
	 * @param keyLabelData 私钥的标签
	 * @param keySize 密钥长度
	 * @throws CryptoException 
	 */
	public native byte[] genKeyPair4P10(byte[] keyLabelData,int keySize) throws CryptoException ;

	/**
	 * 用公钥加密数据
	 * @param publicKey 公钥数据
	 * @param plainData 待加密的数据
	 * @param keyType 秘钥类型
	 * @param keyGenAlg 密钥生成算法
	 * @param keyEncAlg 密钥加密算法
	 * @param ivData 初始向量
	 * @param hasIv 初始向量标识
	 * @return [0]为加密后的数据, [1]为加密后的密钥
	 * @throws CryptoException
	 */
	public native byte[][] EncryptWithRSAPublicKeyWithAlg(byte[] publicKey, byte[] plainData, long keyType,
			long keyGenAlg, long keyEncAlg, byte[] ivData, int hasIv) throws CryptoException;

	/**
	 * 用私钥解密数据
	 * 
	 * @param keyLabelData 私钥的标签
	 * @param encData 待解密的文件数据
	 * @param encKey 待解密的文件密钥
	 * @param keyType  秘钥类型
	 * @param keyDecAlg 密钥解密算法
	 * @param ivData 初始向量
	 * @param hasIv 初始向量标识
	 * @return 解密后的数据
	 * @throws CryptoException
	 */
	public native byte[] DecryptWithRSAPrivateKeyWithAlg(byte[] keyLabelData, byte[] encData, byte[] encKey,
			long keyType, long keyDecAlg, byte[] ivData, int hasIv) throws CryptoException;

	/**
	 * 生成密钥对<br>
	 * 使用该接口生成密钥对，密钥对存放在硬件设备中。<br>
	 * 
	 * @param KeyType
	 *            生成密钥的算法
	 * @param KeyLength
	 *            生成密钥的长度
	 * @return 密钥对信息
	 * @throws CryptoException
	 */
	public native byte[][] genKeyPair(int KeyType, int KeyLength) throws CryptoException;

	/**
	 * 获取密钥标签<br>
	 * 使用该接口获取密钥标签。<br>
	 * 
	 * @return 返回的二维数组，每个元素是一个Key label
	 * @throws CryptoException
	 */
	public native byte[][] getKeyLabels() throws CryptoException;

}
