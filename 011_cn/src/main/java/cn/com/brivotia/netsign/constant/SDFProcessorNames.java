/*
 * Maps each SDF device operation to the string name of the processor that handles it. The
 * operations cover sessions, random generation, key access rights, key export and import, hash
 * signing and verifying, symmetric and asymmetric encryption, file access, key-pair generation,
 * MAC and ECC key agreement. Lookups by these names must match the strings exactly.
 */
package cn.com.brivotia.netsign.constant;

public class SDFProcessorNames {
	public static final String OPEN_SESSION = "SDFSessionProcessor";
	public static final String GENERATE_RANDOM = "SDFGenerateRandomProcessor";
	public static final String PRIVATE_KEY_ACCESS_RIGHT = "SDFPrivateKeyAccessRightProcessor";
	public static final String EXPORT_PUBLIC_KEY = "SDFExportPublicKeyProcessor";
	/**
	 * The constant says SESSION_KEY, but the string is SDFImportKeyProcessor, without the word
	 * Session.
	 */
	public static final String IMPORT_SESSION_KEY = "SDFImportKeyProcessor";
	public static final String PUBLIC_KEY_OPERATION = "SDFPublicKeyOperationProcessor";
	public static final String PRIVATE_KEY_OPERATION = "SDFPrivateKeyOperationProcessor";
	public static final String RAW_SIGN_HASH = "SDFRawSignHashProcessor";
	public static final String RAW_VERIFY_HASH = "SDFRawVerifyHashProcessor";
	public static final String SYMM_ENCRYPT = "SDFSymmEncryptProcessor";
	public static final String SYMM_DECRYPT = "SDFSymmDecryptProcessor";
	public static final String ASYM_ENCRYPT = "SDFAsymEncryptProcessor";
	public static final String ASYM_DECRYPT = "SDFAsymDecryptProcessor";
	public static final String FILE_OPERATION = "SDFFileOperationProcessor";
	public static final String GENERATEKEYPAIR_OPERATION = "SDFGenerateKeyPairProcessor";
	public static final String SYMM_CALCULATEMAC = "SDFCalculateMACProcessor";
	/**
	 * There are three ECC agreement entries: agreement data alone, agreement data together with a
	 * key, and key generation.
	 */
	public static final String GENERATEAGREEMENTDATA="SDFGenerateAgreementDataWithECCProcessor";
	public static final String GENERATEAGREEMENTDATAWITHKEY="SDFGenerateAgreementDataAndKeyWithECCProcessor";
	public static final String GENERATEAGREEMENTKEY="SDFGenerateKeyWithECCProcessor";
}
