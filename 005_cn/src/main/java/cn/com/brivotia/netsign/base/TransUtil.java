/*
 * Holds only constants: two int communication modes, two boolean zip flags, and a long run of
 * String literals, most of which end in "Processor" and name an operation, plus short tokens for
 * modes, key kinds, key usages and block types. There is no state, no method and no call order.
 * Each member is public static final with a literal initializer, which makes it a constant
 * variable that the compiler copies into any class that reads it. Some names share one value, such
 * as GEN_SYMM_KEY and GENSYMMKEY, so a value cannot be traced back to a single name.
 */
package cn.com.brivotia.netsign.base;

/**
 * Every member is static, so callers read them through the class name. An instance of this class
 * would carry no data of its own, and no constructor is declared, so the compiler supplies a
 * default one.
 */
public class TransUtil {

	/**
	 * The two modes differ only by value, 0 for encrypt and 1 for plain. Because these are
	 * compile-time constants, changing 0 to, say, 2 reaches only the classes that are recompiled
	 * afterwards. A class compiled earlier keeps comparing against 0.
	 */
	public final static int COMMUNICATE_ENCRYPT_MODE = 0;
	public final static int COMMUNICATE_PLAIN_MODE = 1;

	/**
	 * Zip is true and unzip is false, so a single boolean argument carries the choice. Passing
	 * DATA_ZIP_MODE is exactly the same as passing the literal true, and the two flags can never
	 * both apply at once.
	 */
	public final static boolean DATA_ZIP_MODE = true;
	public final static boolean DATA_UNZIP_MODE = false;

	/**
	 * These are lowercase literals. Compared with String.equals, they are case-sensitive, so
	 * "HARD" or "Soft" equals neither constant.
	 */
	public final static String HARD = "hard";
	public final static String SOFT = "soft";

	/**
	 * This is a plain pair of direction labels. They are distinct values, so a test against
	 * REQUEST is false for RESPONSE and the other way round.
	 */
	public final static String REQUEST = "request";
	public final static String RESPONSE = "response";
	// HTTP 请求响应常量 定义开始
	public final static String ATTACHED_VERIFY = "AttachedVerifyProcessor";
	/**
	 * As constant expressions, any of these names can serve as a case label in a switch on a
	 * String. Two constants with the same value cannot both label cases in one switch, because the
	 * compiler rejects duplicate labels. GEN_SYMM_KEY and GENSYMMKEY, for example, both hold
	 * "GenSymmKeyProcessor".
	 */
	public final static String DETACHED_VERIFY = "DetachedVerifyProcessor";
	public final static String RAW_Verify = "RAWVerifyProcessor";
	public final static String PDF_VERIFY = "PDFVerifyProcessor";
	public final static String PDF_EXT_DISASSEMBLE_VERIFY = "PDFExtDisassembleVerifyProcessor";// 截取扩展信息，和电子签名需要组装成一部分才能验签
	public final static String ATTACHED_SIGN = "AttachedSignProcessor";
	public final static String ATTACHED_SIGN_WITH_PFX = "AttachedSignWithPFXProcessor";
	public final static String CMS_ATTACHED_SIGN = "CMSAttachedSignProcessor";
	/**
	 * This value has no "Hash" in it, so it differs from DETACHED_SIGNHASH further down. An
	 * equality test cannot confuse the two.
	 */
	public final static String DETACHED_SIGN = "DetachedSignProcessor";
	public final static String PBCCRC_DETACHED_SIGN = "PBCCRCDetachedSignProcessor";
	public final static String SD_ABC_TAX_DETACHED_SIGN = "SdAbcTaxDetachedSignProcessor";
	public final static String SD_ABC_TAX_DETACHED_SIGNHASH = "SdAbcTaxDetachedSignHashProcessor";
	public final static String SD_ABC_TAX_ATTACHED_SIGN = "SdAbcTaxAttachedSignProcessor";
	public final static String PBCCRC_ATTACHED_SIGN = "PBCCRCAttachedSignProcessor";
	public final static String DETACHED_SIGN_WITH_PFX = "DetachedSignWithPFXProcessor";
	public final static String CMS_DETACHED_SIGN = "CMSDetachedSignProcessor";
	public final static String RAW_SIGN = "RAWSignProcessor";
	public final static String RAW_SIGN_WITH_PFX = "RAWSignWithPFXProcessor";
	public final static String PDF_SIGN = "PDFSignatureProcessor";
	public final static String PDF_EXT_COMBINE_SIGN = "PDFExtCombineSignatureProcessor";
	public final static String PDF_SIGN_WITH_PFX = "PDFSignatureWithPFXProcessor";
	public final static String PDF_ENCRYPT = "EncryptPDFByCertProcessor";
	public final static String MAKE_ENVELOPE = "MakeEnvelopedMSGProcessor";
	public final static String MAKE_ENVELOPE_V2 = "MakeEnvelopeProcessor";
	public final static String DECRYPT_ENVELOPE_V2 = "DecryptEnvelopeProcessor";
	public final static String MAKE_EMPTY_ENVELOPE = "MakeEmptyEnvelopeDataProcessor";
	public final static String DECRYPT_EMPTY_ENVELOPE = "DecryptEmptyEnvelopeDataProcessor";
	public final static String MAKE_EMPTY_ATTACHED_SIGN = "EmptyAttachedSignProcessor";
	public final static String MAKE_MS_ENVELOPE = "MakeMSEnvelopedMSGProcessor";
	public final static String DECRYPT_ENVELOPE = "DecryptoEnvelopedMSGProcessor";
	public final static String DECRYPT_MS_ENVELOPE = "DecryptoMSEnvelopedMSGProcessor";
	public final static String DECRYPT_ZTC_MESSAGE = "DecryptZTCMessageProcessor";
	public final static String DIGEST_SIGN_VERIFY = "DigestSignVerifyProcessor";
	public final static String ADD_DC_SERVER = "AddNewDCServerProcessor";
	public final static String ADD_SERVER = "AddNewServerProcessor";
	public final static String GEN_P10_REQUEST = "GenerateP10RequestProcessor";
	public final static String GET_SYS_INFO = "GetSystemInfoProcessor";
	public final static String IMPORT_JKS_CERT = "ImportJKSCertProcessor";
	public final static String MODIFY_DC_SERVER = "ModifyDCServerProcessor";
	public final static String MODIFY_SERVER = "ModifyServerProcessor";
	public final static String REMOVE_DC_SERVER = "RemoveDCServerProcessor";
	public final static String REMOVE_SERVER = "RemoveServerProcessor";
	public final static String SHUTDOWN_SYS = "ShutdownSystemProcessor";
	public final static String GET_LICINFO = "GetLicenceInfoProcessor";
	public final static String UPLOAD_LIC = "UploadLicenceProcessor";
	public final static String START_DEBUG = "StartDebugProcessor";
	public final static String STARTUP_DC_SERVER = "StartupDCServerProcessor";
	public final static String STARTUP_SERVER = "StartupServerProcessor";
	public final static String STOP_DC_SERVER = "StopDCServerProcessor";
	public final static String STOP_DEBUG = "StopDebugProcessor";
	public final static String STOP_SERVER = "StopServerProcessor";
	public final static String HEARTBEAT = "HeartbeatProcessor";
	public final static String SET_JCE = "SetJCEProcessor";
	public final static String UPLOAD_RAWCERT = "UploadRAWCertProcessor";
	public final static String GET_RAWCERT_CONF = "GetRAWCertConfProcessor";
	public final static String MODIFY_RAWCERT_CONF = "ModifyRAWCertConfProcessor";
	public final static String VERIFY_QLB_KEY_BUSINESS = "VerifyQLBKeyBusinessProcessor";
	public final static String ADD_IMAGE_TO_PDF = "AddImage2PDFProcessor";
	public final static String GENERATE_BARCODE_39 = "GenerateBarCode39Processor";
	public final static String GENERATE_BARCODE_128 = "GenerateBarCode128Processor";
	public final static String GENERATE_BARCODE_INTER25 = "GenerateBarCodeInter25Processor";
	public final static String GENERATE_BARCODE_CODABAR = "GenerateBarCodeCodabarProcessor";
	public final static String GENERATE_BARCODE_PDF417 = "GenerateBarCodePDF417Processor";
	public final static String GENERATE_BARCODE_QRCODE = "GenerateBarCodeQRCodeProcessor";
	public final static String RAW_AFTERWARDS_VERIFY = "RAWAfterwardsVerifyProcessor";
	public final static String ATTACHED_AFTERWARDS_VERIFY = "AttachedAfterwardsVerifyProcessor";
	public final static String DETACHED_AFTERWARDS_VERIFY = "DetachedAfterwardsVerifyProcessor";
	public final static String XML_ENVELOPED_SIGN = "XMLEnvelopedSignProcessor";
	public final static String XML_ENVELOPING_SIGN = "XMLEnvelopingSignProcessor";
	/**
	 * The value is spelled as written here and does not spell out the constant's name letter for
	 * letter. Referring to the constant, rather than retyping the literal, keeps every comparison
	 * on the same text.
	 */
	public final static String XML_DETACHED_SIGN = "XMLDatechedSignProcessor";
	public final static String XML_ALIPAY_SIGN = "XMLAlipaySignProcessor";
	public final static String XML_ALIPAY_VERIFY = "XMLAlipayVerifyProcessor";
	public final static String XML_TENPAY_SIGN = "XMLTenPaySignProcessor";
	public final static String XML_CHINA_PORT_SIGN = "XMLChinaPortSignProcessor";
	public final static String XML_CHINA_PORT_ENVELOPING_SIGN = "XmlChinaPortEnvelopingSignProcessor";
	public final static String XML_BAI_FU_BAO_SIGN = "XMLBaiFuBaoSignProcessor";
	public final static String XML_SIGNATURE_AFTERWARDS_VERIFY = "XMLSignatureAfterwardsVerifyProcessor";
	public final static String XML_SIGNATURE_VERIFY = "XMLSignatureVerifyProcessor";
	public final static String XML_SIGNATURE_VERIFY_X = "XmlSignVerifyProcessor";
	public final static String XML_SIGNATURE_VERIFY_BY_CERT = "XMLVerifyByCertProcessor";
	/**
	 * Like the RAW certificate constants below, the value does not carry the constant name's
	 * prefix. Searching the code by the literal finds other matches than searching by the name.
	 */
	public final static String VERIFY_PBC_RAW_SIG = "PBCRAWVerifyProcessor";
	public final static String GETBANKINFOLISTPROCESSOR = "GetBankInfoListProcessor";
	public final static String ADMINUPLOADCERTPROCESSOR = "AdminUploadCertProcessor";
	public final static String ADMINBATCHUPLOADCERTPROCESSOR = "AdminBatchUploadCertProcessor";
	public final static String ADMINBATCHUPLOADROWPROCESSOR = "AdminBatchUploadRowProcessor";
	public final static String ADMINBATCHUPLOADBANKNAMEPROCESSOR = "AdminBatchUploadBankNameProcessor";
	public final static String DELETEBANKINFOPROCESSOR = "DeleteBankInfoProcessor";
	public final static String UPDATEBANKINFOPROCESSOR = "UpdateBankInfoProcessor";
	public final static String UPDATEEXTENEDCONFIGPROCESSOR = "UpdateExtenedConfigProcessor";
	public final static String SYN_SHAKEHANDSPROCESSOR = "SYNShakeHandsProcessor";
	public final static String SYN_SAYGOODBYEPROCESSOR = "SYNSayGoodbyeProcessor";
	public final static String SYN_DOWNLOADCERTPROCESSOR = "SYNDownloadCertProcessor";
	public final static String SYN_DOWNLOADBANKINFOPROCESSOR = "SYNDownloadBankInfoProcessor";
	public final static String SYN_DELETECERTPROCESSOR = "SYNDeleteCertProcessor";
	public final static String SYN_UPLOADCERTPROCESSOR = "SYNUploadCertProcessor";
	public final static String SYN_UPLOADBANKINFOPROCESSOR = "SYNUploadBankInfoProcessor";
	public final static String SYN_RELOADRESOURCEPROCESSOR = "SYNReloadResourceProcessor";
	public final static String SYN_MODIFYCONFIGPROCESSOR = "SYNModifyConfigProcessor";
	public final static String SYN_FULLWEBINCRESYNPROCESSOR = "SYNFullWebIncreSynProcessor";
	/**
	 * The constants in this group have names that contain PBC, but their values start with "RAW"
	 * or "GetRAW" and carry no such prefix. A lookup that expects a value built from the name
	 * would not match.
	 */
	public final static String DELETE_PBC_RAW_CERT = "DeleteRAWCertProcessor";
	public final static String DOWNLOAD_PBC_RAW_CERT = "DownloadRAWCertProcessor";
	public final static String GET_PBC_RAW_CERT_LIST = "GetRAWCertListProcessor";
	public final static String GET_PBC_RAW_CERT_BANKIDS = "GetRAWCertBankIDProcessor";
	public final static String RELOAD_RAW_CERTS_CONFIG = "ReloadRAWCertsConfigProcessor";
	public final static String GET_PBC_RAW_CERT_DETAIL = "GetRAWCertDetailProcessor";
	public final static String VERIFY_CERT_CHAIN_PROCESSOR = "VerifyCertChainProcessor";
	/**
	 * Here the value, "IsCertRevokedProcessor", is not built from the words of the constant name.
	 * Matching code must use the value as it stands.
	 */
	public final static String VERIFY_CERT_SERIALNUM_CRL_PROCESSOR = "IsCertRevokedProcessor";
	public final static String VERIFY_RAW_SIGNED_VALUE_PROCESSOR = "VerifyRawSignedValueProcessor";
	public final static String VERIFY_DETACHED_SIGNED_VALUE_PROCESSOR = "VerifyDetachedSignedValueProcessor";
	public final static String VERIFY_TSA_SIGNATURE_PROCESSOR = "VerifyTSASignatureProcessor";
	public final static String VERIFY_CERT_PROCESSOR = "VerifyCertProcessor";
	/**
	 * This value is a short token with no "Processor" suffix, unlike its neighbours. A check that
	 * expects that suffix would not accept it.
	 */
	public final static String PBCSHLC_DETACHED_SIGN = "PBCSHLC";
	public final static String GET_SIGNCERT = "GetSignCertProcessor";
	public final static String GET_ENC_CERT = "GetEncyptCertProcessor";
	public final static String GET_CERT = "GetCertProcessor";
	/**
	 * The same literal is assigned to GENSYMMKEY lower in the class. The two constants are
	 * interchangeable by value, and as interned literals they are even the same object under ==.
	 */
	public final static String GEN_SYMM_KEY = "GenSymmKeyProcessor";
	public final static String DETACHED_SIGNHASH = "DetachedSignHashProcessor";
	public final static String DETACHED_VERIFY_HASH = "DetachedVerifyHashProcessor";
	public final static String RAW_SIGN_HASH = "RAWSignHashProcessor";
	public final static String RAW_VERIFYHASH = "RAWVerifyHashProcessor";
	
	/**
	 * "enc" and "dec" are reused by SYMM_ENCRYPT_MODE and SYMM_DECRYPT_MODE.
	 * UNSYMM_ENCRYPT_MODE.equals(SYMM_ENCRYPT_MODE) is true, so a received mode string cannot show
	 * which of the two pairs was meant.
	 */
	public final static String UNSYMM_ENCRYPT_MODE = "enc";
	public final static String UNSYMM_DECRYPT_MODE = "dec";
	/**
	 * This operation name is separate from the "enc" and "dec" mode tokens above. A request would
	 * carry one value of each kind rather than a combined string.
	 */
	public final static String UNSYMM_ENCRYPTION = "UnSymmEncryptionProcessor";
	
	public final static String WANGLIAN_MAKE_ENVELOPE = "MakeWangLianEnvelopedProcessor";
	public final static String WANGLIAN_DECRYPT_ENVELOPE = "DecryptWangLianEnvelopeProcessor";
	/**
	 * This value, "GetServerInfoProcessor", differs from SERVER_INFO's "ServerInfoProcessor"
	 * further down. The two are separate values, not aliases.
	 */
	public final static String GET_SERVER_INFO = "GetServerInfoProcessor";
	public final static String PCAC_MAKE_ENVELOPE = "MakePCACTYSHEnvelopeProcessor";
	public final static String PCAC_DECRYPT_ENVELOPE = "DecryptPCACTYSHEnvelopeProcessor";
	public final static String CUPNCP_ENCRYPT = "CUPNCPEncryptProcessor";
	public final static String CUPNCP_DECRYPT = "CUPNCPDecryptProcessor";
	public final static String CUPNCP_RAWSIGN = "CUPNCPRawSignProcessor";
	public final static String CUPNCP_RAWVERIFY = "CUPNCPRawVerifyProcessor";
	
	
	public final static String GENERATE_RANDOM = "GenerateRandomProcessor";
	public final static String REWARP_ENVELOPE = "RewarpEnvelopeProcessor";
	
	public final static String CLIENT_DEBUG = "ClientDebugProcessor";
	
	public final static String NSS_GEN_KEYPAIR = "NSSGenKeyPairProcessor";
	public final static String NSS_DELETE_KEYPAIR = "NSSDeleteKeyPairProcessor";
	public final static String NSS_EXPORT_KEYPAIR = "NSSExportKeyPairProcessor";
	public final static String NSS_EXPORT_KEYPAIR_DETAIL = "NSSExportKeyPairDetailProcessor";
	public final static String NSS_IMPORT_KEYPAIR = "NSSImportKeyPairProcessor";
	public final static String NSS_RAW_SIGN = "NSSRAWSignProcessor";
	public final static String NSS_RAW_VERIFY = "NSSRAWVerifyProcessor";
	public final static String NSS_GET_KEYPAIR_LIST = "NSSGetKeyPairListProcessor";
	public final static String NSS_JSON_ENC_DEC = "NSSJsonEncryptAndDecryptProcessor";
	
	public final static String RAW_SIGNATURE = "RawSignatureProcessor";
	public final static String RAW_SIGN_VERIFY = "RawSignVerifyProcessor";
	
	/**
	 * 对称加密接口
	 */
	public final static String SET_SYMM_KEY = "SetSymmKeyProcessor";
	/**
	 * This value is not the same as GEN_SYMM_KEY's "GenSymmKeyProcessor", even though both names
	 * mention generating a symmetric key. They compare unequal.
	 */
	public final static String GEN_SYMM_KEY_AND_SET = "SymmKeyGenerateProcessor";
	public final static String SYMM_ENCRYPTION = "SymmEncryptionProcessor";
	public final static String SYMM_ENCRYPT_MODE = "enc";
	public final static String SYMM_DECRYPT_MODE = "dec";
    public final static String MESSAGE_DIGEST = "MessageDigestProcessor";
    /**
     * Two constants are declared in one statement. Each is still public final static with its own
     * literal, exactly as if written on separate lines.
     */
    public final static String MAKE_GROUP_ENVELOPE = "MakeGroupEnvelopedMsgProcessor", DECRYPT_GROUP_ENVELOPE = "DecryptoGroupEnvelopedMSGProcessor";
    public final static String NSS_GEN_P10 = "NSSGenP10Processor";
	public final static String NSS_ASYMM_ENCRYPT = "NSSAymmEncryptionProcessor";
	public final static String NSS_ASYMM_ENCRYPT_WITH_PUBLICKEY = "NSSAsymmEncryptionWithPublicKeyProcessor";
	
	/**
	 * Although the name ends in MODE, the value is an operation name ending in "Processor". It is
	 * not a short mode token like "enc" or "dec", and it compares unequal to both.
	 */
	public final static String PBC_SYMM_ENC_MODE = "SymmEncryptionWithModeProcessor";
	
	public final static String SYMM_ENC_BATCH ="SymmEncryptionBatchProcessor";

	public final static String DEC_WL_ENVELOPE_AND_ENC_PIN = "DecWLEnvelopAndEncPinProcessor";
	
	public final static String REWRAPWLENVELOPE = "ReWrapWLEnvelopeProcessor";
	public final static String DEC_PIN_AND_MAKE_WL_ENVELOPE = "DecPinAndMakeWLEnvelopeProcessor";

	public final static String DECRYPTANDSETSYMMKEY="DecryptAndSetSymmKeyProcessor";
	public final static String PBCCRC_DETACHED_SIGNHASH = "PBCCRCDetachedSignHashProcessor";
	
	public final static String MAKE_SPECIAL_WLENVELOPE = "MakeSpecialWLEnvelopeProcessor";
	public final static String DECRYPT_SPECIAL_WLENVELOPE = "DecryptSpecialWLEnvelopeProcessor";
	
	public final static String CUP_FACE_PAYMENT_MAKE_ENVELOPE = "CUPFacePayMakeEnvelopeProcessor";
	public final static String CUP_FACE_PAYMENT_DECRYPT_ENVELOPE = "CUPFacePayDecryptEnvelopeProcessor";
	/**
	 * The extra spaces before the equals sign are only layout. The stored value is the quoted text
	 * alone.
	 */
	public final static String CUP_FACE_PAY_ENCRYPT 	  = "CUPFacePayEncryptProcessor";
	public final static String CUP_FACE_PAY_DECRYPT 	  = "CUPFacePayDecryptProcessor";
	public final static String CUP_FACE_PAYMENT_MAKE_ENVELOPE2 = "CUPFacePayMakeMultiEnvelopeProcessor";
	public final static String CUP_FACE_PAYMENT_DECRYPT_ENVELOPE2 = "CUPFacePayDecryptMultiEnvelopeProcessor";

	public final static String PIN_WRAP = "PinRewrapProcessor";
	public final static String MAKE_GENERAL_WLENVELOPE = "MakeGeneralWLEnvelopeProcessor";
	public final static String DECRYPT_GENERAL_WLENVELOPE = "DecryptGeneralWLEnvelopeProcessor";
	
	/**
	 * 部分硬件密码机
	 */
	public final static String ABCUSBKEY_RAW_VERIFYHASH="ABCUSBKeyRawVerifyHashProcessor"; //使用硬密对原文做Hash，然后对Hash后的散列值做Hash
	public final static String ABCUSBKEY_DETACHED_VERIFYHASH="ABCUSBKeyDetachedVerifyHashProcessor";//使用硬密对原文做Hash，然后对hash后的散列值做Hash 使用原文
	public final static String ABCUSBKEY_ATTACHED_VERIFYHASH="ABCUSBKeyAttachedVerifyHashProcessor"; //对签名值是hash后的散列值的p7 附加原文验签
	//非对称op
	public final static String ASYMMETRIC_KEY_OPERATION="AsymmetricKeyOperationProcessor";//非对称操作接口
	
	//软密服务
	//证书和密钥操作
	public final static String KPL_IMPORT_CERT="KPLImportCertProcessor";//软密导入证书
	public final static String KPL_EXPORT_CERT_SUBJECTS="KPLExportCertSubjectsProcessor";//软密导出证书主题
	public final static String KPL_COUNT_CRL="KPLCountCRLProcessor";//统计软密吊销列表
	public final static String KPL_COUNT_KEYPAIRS_AND_CERTS="KPLCountKeyPairsAndCertsProcessor";//统计软算密钥对和证书个数
	//resource 同步
		public final static String KPL_RESOURCE_SYN="KPLResourceSynProcessor";//软密资源同步
		public final static String KPL_RESOURCE_SYN_STATUS="KPLResourceSynStatusProcessor";//软密资源同步状态
	//签名验签接口
	public final static String KPL_RAW_SIGN="KPLRawSignProcessor";//软密RAW类型签名
	public final static String KPL_RAW_VERIFY="KPLRawVerifyProcessor";//软密RAW类型验签
	//中间级证书操作
	public final static String KPL_EXPORT_PBC_RAW_CERT_SUBJECTS="KPLExportPBCRawCertSubjectsProcessor";//软密导出中间级证书主题
	
	//文件推送工具
	public final static String KPL_PUSH_RESOURCE="KPLPushResourceProcessor";//软密文件推送工具
	

	public final static String ENCCERT_DETACHED_SIGN="DetachedSignWithEncCertProcessor";//使用加密证书做pkcs7签名
	
	/**
	 * 
	 * 对称加密接口合并
	 */
	public final static String UNSYMM2SYMM_ENCRYPTION = "UnSymm2SymmEncryptionProcessor";
	
	/**
	 * 	客户机支持函数
	 */
	public final static String FILE_OPERATE = "FileOperateProcessor";
	/**
	 * These two values differ from GET_SYS_INFO and GET_SERVER_INFO, which start with "Get". All
	 * four compare unequal to one another.
	 */
	public final static String DEVICE_INFO = "DeviceInfoProcessor";	
	public final static String SERVER_INFO = "ServerInfoProcessor";	

	public final static String IMPORT_DOUBLE_CERT = "ImportDoubleCertProcessor";
	public final static String DOWNLOAD_DOUBLE_CERT = "DownloadDoubleCertProcessor";
	public final static String APPLY_CERT_2_IMPORT = "ApplyCert2ImportProcessor";
	public final static String REVOKE_CERT = "RevokeCertProcessor";
	public final static String UPDATE_CERT = "UpdateCertProcessor";
	
	public final static String SIGN_WITH_SCENE_CERT = "BOBSceneCertSignProcessor";
	public final static String APPLY_CFCA_CERT_AND_IMPORT = "BOBApplyCert2ImportProcessor";
	public final static String ENCRYPT_DRAFT = "EncryptDraftProcessor";
	public final static String GENERATE_SCENE_PFX = "GenerateScenePFXProcessor";
	public final static String BATCH_PDF_SIGN_WITH_SCENE = "BatchSignPdfWithSceneProcessor";
	
	public final static String ATOM_OPERATION = "AtomOperationProcessor";

	public final static String CIB_CNCC_PINBLOCK_2PIN = "CIBCNCCPinBlock2PinProcessor";
	public final static String CHECK_KEY_PAIR = "KeyPairCheckProcessor";
	/**
	 * This holds the same value as GEN_SYMM_KEY. Putting both in one switch would not compile, and
	 * an equality test cannot tell which name produced the string.
	 */
	public final static String GENSYMMKEY = "GenSymmKeyProcessor";
	
	/**
	 * 手机密码机
	 */
	public final static String HXB_BLOCK_ENCRYPT = "HXBBlockEncryptProcessor";
	/**
	 * Each constant in this group has a value starting with "HXB", which keeps them distinct from
	 * the ungrouped symmetric-key constants such as GEN_SYMM_KEY.
	 */
	public final static String HXB_BLOCK_DECRYPT = "HXBBlockDecryptProcessor";
	public final static String HXB_GEN_SYMMKEY = "HXBGenSymmKeyProcessor";
	public final static String HXB_DELETE_SYMMKEY = "HXBDeleteSymmKeyProcessor";
	public final static String HXB_DEC_SET_SYMMKEY = "HXBSymmDecAndSetSymmkeyProcessor";
	public final static String HXB_ONLINE_MSG_MAC = "HXBOnlineMessageMACEncryptProcessor";
	public final static String HXB_SEQ_FILE_MAC = "HXBSequentialFileMACEncryptProcessor";
	
	public final static String PBCCN_GEN_SYMMKEY = "PBCCNCCGenSymmKeyProcessor";
	public final static String PBCCN_DELETE_SYMMKEY = "PBCCNCCDeleteSymmKeyProcessor";
	public final static String PBCCN_DEC_SET_SYMMKEY = "PBCCNCCSymmDecAndSetSymmkeyProcessor";
	/**
	 * The rollback value here and the one in PBCCN_SYMMKEY_RECOVER use different word orders,
	 * "RollBackSymmkey" and "SymmkeyRollBack". They are two separate values, not aliases.
	 */
	public final static String PBCCN_ROLLBACK_SYMMKEY = "PBCCNCCRollBackSymmkeyProcessor";
	public final static String PBCCN_REWRAP_PINBLOCK = "PBCCNCCRewarpPINBlockProcessor";
	public final static String PBCCN_REWRAP_CRYPT = "PBCCNCCRewarpCryptoProcessor";
	public final static String PBCCN_SYMM_ENCRYPTION = "PBCCNCCSymmEncryptionProcessor";
	public final static String PBCCN_IMPORT_KEYPAIR = "PBCCNCCImportKeyPairProcessor";
	public final static String PBCCN_EXPORT_KEYPAIR = "PBCCNCCExportKeyPairProcessor";
	public final static String PBCCN_REWRAP_PIN_PINBLOCK = "PBCCNCCReWarpPIN2PINBlockProcessor";
	public final static String PBCCN_REWRAP_PINBLOCK_PIN = "PBCCNCCReWarpPINBlock2PINProcessor";
	public final static String PBCCN_SYMMKEY_BACKUP = "PBCCNCCSymmkeyBackupProcessor";
	public final static String PBCCN_SYMMKEY_RECOVER = "PBCCNCCSymmkeyRollBackProcessor";

	public final static String DETACHED_SIGN_BY_KEYLABEL = "DetachedSignByKeyLabelProcessor";
    
	
	public final static String BOTS_DECRYPT = "BOTSDecryptVerifyProcessor";
	public final static String BOTS_ENCRYPT = "BOTSEncryptProcessor";
	
	public final static String PSCS_MAKE_ENVELOPE = "PscsMakeEnvelopeProcessor";
    public final static String PSCS_DECRYPT_ENVELOPE = "PscsDecryptEnvelopeProcessor";

	
	/**
	 * KEY_BOARD_ASYMM_2_SYMM_ENCRYPT below holds this same literal. Either name yields an equal,
	 * and interned, string.
	 */
	public final static String KEYBOARD_ENCRYPT_REWRAP = "KeyboardAsymm2SymmEncryptProcessor";
	// -----------------------------------------------------------------------------//
	// 以下定义为公用的返回参数，不需要做国际化
	 public final static String PBCCN_ZMK   				= "mk";
	 /**
	  * These are two-letter lowercase tokens rather than operation names. All three differ, so one
	  * string field can carry any one of them and be told apart with equals.
	  */
	 public final static String PBCCN_ZPK   				= "pk";
	 public final static String PBCCN_ZEK   				= "ek";
	 
	 /**
	  * The key-kind tokens are uppercase. Compared with equals, "rsa" in lowercase would match
	  * neither.
	  */
	 public final static String PBCCN_KEY_SM2   		= "SM2";
	 public final static String PBCCN_KEY_RSA   		= "RSA";

	 /**
	  * "both" is a third, separate token and not a combination of the other two. A test such as
	  * value.equals(PBCCN_USAGE_SIGN) is false for "both", so that case needs its own branch.
	  */
	 public final static String PBCCN_USAGE_SIGN   	= "sign";
	 public final static String PBCCN_USAGE_ENCRYPT   = "encrypt";
	 public final static String PBCCN_USAGE_BOTH   	= "both";
     
     //手机密码机定义及过程中用到的常量
     public static final String HXB_VIPPAN_INNER 	= "inner";
     /**
      * This is a two-value selector. As with the other tokens, comparison is by exact text, so
      * "Inner" matches neither.
      */
     public static final String HXB_VIPPAN_OUTER 	= "outer";
     /**
      * The three block-type tokens are all lowercase and all different, and none of them collides
      * with the key tokens below.
      */
     public static final String HXB_BLOCK_PIN  			= "pin";
     public static final String HXB_BLOCK_VIPPAN  	= "vippan";
     public static final String HXB_BLOCK_PAYPWD  	= "paypwd";
     /**
      * These tokens are three letters long and do not collide with the two-letter PBCCN tokens.
      * For example, "mak" differs from "mk", so a value from one set never matches the other.
      */
     public static final String HXB_PIK								= "pik";
     public static final String HXB_MAK							= "mak";
     public static final String HXB_MMK							= "mmk";
     
///*******************************散户版不存在 开始**************************************************///
     public static final String WCS_GENP10                            = "WeChartStockGenerateP10Processor";
     /**
      * Every value in this block begins with "WeChartStock", which keeps it apart from the
      * similarly named general operations such as RAW_SIGN and PDF_SIGN.
      */
     public static final String WCS_GENPFX                            = "WeChartStockGeneratePFXProcessor";
     public static final String WCS_DELETEKEYPAIR              = "WeChartStockDeleteKeyPairProcessor";
     public static final String WCS_ATTACHEDSIGN                 = "WeChartStockAttachedSignatureProcessor";
     public static final String WCS_DETACHEDSIGN                 = "WeChartStockDetachedSignatureProcessor";
     public static final String WCS_RAWSIGN                          = "WeChartStockRAWSignatureProcessor";
     public static final String WCS_GET_CERT_FROM_PFX           = "WeChartStockGetCertFromPfxProcessor";
     public static final String WCS_RAW_VERIFY                        = "WeChartStockRAWVerifyProcessor";
     public static final String WCS_PDF_SIGN                       = "WeChartStockPDFSignatureProcessor";    
///*******************************散户版不存在 结束**************************************************///	 
	 
public final static String RAW_AFTERWARDS_VERIFYHASH= "RAWAfterwardsVerifyHashProcessor";
	
	/**
	 * This value contains "Hash", so it differs from DETACHED_AFTERWARDS_VERIFY's
	 * "DetachedAfterwardsVerifyProcessor".
	 */
	public final static String DETACHED_AFTERWARDS_VERIFYHASH="DetachedAfterwardsVerifyHashProcessor";
	
	/**
	 * These names are mixed-case as they stand. Their two values are different from each other.
	 */
	public final static String Get_INNERVERSION="GetInnerVersionProcessor";
	
	public final static String INNERVERSION_Verify="InnerVersionVerifyProcessor";
	
	/**
	 * This sign value and the verify value on the next line form a pair. They differ only in
	 * "Sign" versus "Verify", so each compares unequal to the other.
	 */
	public final static String CHINA_PORT_JSON_RAW_SIGN="ChinaPortJsonRawSignProcessor";
	public final static String CHINA_PORT_JSON_RAW_VERIFY="ChinaPortJsonRawVerifyProcessor";
	/**
	 * This repeats the literal held by KEYBOARD_ENCRYPT_REWRAP. The two names are aliases by
	 * value.
	 */
	public final static String KEY_BOARD_ASYMM_2_SYMM_ENCRYPT="KeyboardAsymm2SymmEncryptProcessor";

	/**
	 * This value has no "NSS" prefix, so it differs from NSS_GEN_KEYPAIR's
	 * "NSSGenKeyPairProcessor".
	 */
	public final static String GEN_KEYPAIR="GenKeyPairProcessor";
	
	
	/**
	 * The group upload value and the group delete value that follows differ only in the verb, and
	 * they are distinct from UPLOAD_RAWCERT and DELETE_PBC_RAW_CERT.
	 */
	public final static String GROUP_UPLOAD_RAW_CERT="GroupUploadRawCertProcessor";

    public final static String GROUP_DELETE_RAW_CERT="GroupDeleteRawCertProcessor";

}
