/*
 * Processor name strings that NvsAgent passes to NetSignAgentUtil.createMessage, one for each
 * operation it offers. Changing a value changes the name used to build every request for that
 * operation.
 */
package cn.com.brivotia.netsign.agent.nvs;

public class ProcessorNamesConsts {
	//获取设备ID
	public static final String GET_DEVICE_ID_PROCESSOR = "GetDeviceIDProcessor";
	//生成并设置密钥
	public static final String GEN_AND_SET_SYMM_KEY_PROCESSOR = "GenAndSetSymmKeyProcessor";
	//导出密钥
	public static final String PKEK_EXPORT_SYMM_KEY_PROCESSOR = "PKEKExportSymmKeyProcessor";
	//导入密钥
	public static final String PKEK_IMPORT_SYMM_KEY_PROCESSOR = "PKEKImportSymmKeyProcessor";
	//使用密钥加密
	public static final String KEK_SYMM_SESSION_KEY_ENCRYPTION_PROCESSOR = "KEKSymmSessionKeyEncryptionProcessor";
	//使用密钥解密
	public static final String KEK_SYMM_SESSION_KEY_DECRYPTION_PROCESSOR = "KEKSymmSessionKeyDecryptionProcessor";
	//使用密钥和模板计算摘要
	public static final String TEMPLATED_DIGEST_PROCESSOR = "TemplatedDigestProcessor";
}
