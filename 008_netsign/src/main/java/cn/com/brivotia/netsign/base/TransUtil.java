/*
 * Defines a flat set of public static final constants, with no methods and no instance state, so
 * no call order or setup applies. Most values are strings ending in Processor, grouped by block
 * comments. The rest are short lower-case or upper-case parameter tokens, two int communication
 * modes and two boolean zip flags. Every field is a compile-time constant, so classes compiled
 * against it carry the literal value itself, and changing a value needs every reading class
 * rebuilt before the new value takes effect there.
 */
package cn.com.brivotia.netsign.base;

/**
 * Declares no constructor, so Java supplies a public no-argument one; no member needs an instance,
 * since every field is static.
 */
public class TransUtil {
	/**
	 * Compared as ints: 0 is the encrypted mode and 1 the plain mode, and any other int equals
	 * neither constant.
	 */
	public static final int COMMUNICATE_ENCRYPT_MODE = 0;
	public static final int COMMUNICATE_PLAIN_MODE = 1;

	/**
	 * Being booleans, the two zip constants cover every value a flag can take: true is the zip
	 * mode and false the unzip mode, so a flag set from one of them has no third state.
	 */
	public static final boolean DATA_ZIP_MODE = true;
	public static final boolean DATA_UNZIP_MODE = false;

	/**
	 * hard, soft, request and response are lower-case literals, and String.equals is
	 * case-sensitive, so Hard or REQUEST equals none of them.
	 */
	public static final String HARD = "hard";
	public static final String SOFT = "soft";
	public static final String REQUEST = "request";
	public static final String RESPONSE = "response";

	/**
	 * The mixed-case field name RAW_Verify below has no effect on its value, which is
	 * RAWVerifyProcessor in the same style as its neighbours.
	 */
	public static final String ATTACHED_VERIFY = "AttachedVerifyProcessor";
	public static final String DETACHED_VERIFY = "DetachedVerifyProcessor";
	public static final String RAW_Verify = "RAWVerifyProcessor";
	public static final String PDF_VERIFY = "PDFVerifyProcessor";

	/**
	 * Attached, detached, RAW and PDF signing each have a plain value and a WithPFX value that
	 * inserts WithPFX just before Processor, for example DetachedSignProcessor against
	 * DetachedSignWithPFXProcessor, or PDFSignatureProcessor against PDFSignatureWithPFXProcessor.
	 */
	public static final String ATTACHED_SIGN = "AttachedSignProcessor";
	public static final String ATTACHED_SIGN_WITH_PFX = "AttachedSignWithPFXProcessor";
	public static final String CMS_ATTACHED_SIGN = "CMSAttachedSignProcessor";
	public static final String DETACHED_SIGN = "DetachedSignProcessor";
	public static final String PBCCRC_DETACHED_SIGN = "PBCCRCDetachedSignProcessor";  //二次卡
	public static final String SD_ABC_TAX_DETACHED_SIGN = "SdAbcTaxDetachedSignProcessor";// HASH分离签名pdf
	/**
	 * The value is SdAbcTaxDetachedSignProcessor from the line above with Hash inserted before
	 * Processor, so the two differ by that one word.
	 */
	public static final String SD_ABC_TAX_DETACHED_SIGNHASH = "SdAbcTaxDetachedSignHashProcessor";// HASH分离签名
	public static final String SD_ABC_TAX_ATTACHED_SIGN = "SdAbcTaxAttachedSignProcessor";// pdf签名下载
	public static final String PBCCRC_ATTACHED_SIGN = "PBCCRCAttachedSignProcessor"; //二次卡
	public static final String DETACHED_SIGN_WITH_PFX = "DetachedSignWithPFXProcessor";
	public static final String CMS_DETACHED_SIGN = "CMSDetachedSignProcessor";
	public static final String RAW_SIGN = "RAWSignProcessor";
	/**
	 * The value JsonRawSignProcessor contains Raw although the field name does not; its verify
	 * counterpart, further down, is VERIFY_JSON_SIG with JsonRawVerifyProcessor.
	 */
	public static final String JSON_SIGN = "JsonRawSignProcessor";
	public static final String RAW_SIGN_WITH_PFX = "RAWSignWithPFXProcessor";
	public static final String PDF_SIGN = "PDFSignatureProcessor";
	public static final String PDF_SIGN_WITH_PFX = "PDFSignatureWithPFXProcessor";
	public static final String PDF_ENCRYPT = "EncryptPDFByCertProcessor";
	/**
	 * Make and decrypt envelope values pair up by inserting MS before Enveloped. The decrypt
	 * values start with Decrypto, not the Decrypt that DECRYPT_ZTC_MESSAGE uses, and exact string
	 * equality treats the two prefixes as different.
	 */
	public static final String MAKE_ENVELOPE = "MakeEnvelopedMSGProcessor";
	public static final String MAKE_MS_ENVELOPE = "MakeMSEnvelopedMSGProcessor";
	public static final String DECRYPT_ENVELOPE = "DecryptoEnvelopedMSGProcessor";
	public static final String DECRYPT_MS_ENVELOPE = "DecryptoMSEnvelopedMSGProcessor";
	public static final String DECRYPT_ZTC_MESSAGE = "DecryptZTCMessageProcessor";

	public static final String DIGEST_SIGN_VERIFY = "DigestSignVerifyProcessor";

	/**
	 * Add, Modify, Remove, Startup and Stop each come as a server value and a DC server value, the
	 * DC form inserting DC before Server, as in AddNewServerProcessor against
	 * AddNewDCServerProcessor.
	 */
	public static final String ADD_DC_SERVER = "AddNewDCServerProcessor";
	public static final String ADD_SERVER = "AddNewServerProcessor";
	public static final String GEN_P10_REQUEST = "GenerateP10RequestProcessor";
	public static final String GET_SYS_INFO = "GetSystemInfoProcessor";
	public static final String IMPORT_JKS_CERT = "ImportJKSCertProcessor";
	public static final String MODIFY_DC_SERVER = "ModifyDCServerProcessor";
	public static final String MODIFY_SERVER = "ModifyServerProcessor";
	public static final String REMOVE_DC_SERVER = "RemoveDCServerProcessor";
	public static final String REMOVE_SERVER = "RemoveServerProcessor";
	public static final String SHUTDOWN_SYS = "ShutdownSystemProcessor";
	public static final String GET_LICINFO = "GetLicenceInfoProcessor";
	public static final String UPLOAD_LIC = "UploadLicenceProcessor";
	public static final String START_DEBUG = "StartDebugProcessor";
	public static final String STARTUP_DC_SERVER = "StartupDCServerProcessor";
	public static final String STARTUP_SERVER = "StartupServerProcessor";
	public static final String STOP_DC_SERVER = "StopDCServerProcessor";
	public static final String STOP_DEBUG = "StopDebugProcessor";
	public static final String STOP_SERVER = "StopServerProcessor";
	public static final String HEARTBEAT = "HeartbeatProcessor";
	public static final String SET_JCE = "SetJCEProcessor";
	public static final String UPLOAD_RAWCERT = "UploadRAWCertProcessor";
	public static final String GET_RAWCERT_CONF = "GetRAWCertConfProcessor";
	public static final String MODIFY_RAWCERT_CONF = "ModifyRAWCertConfProcessor";
	public static final String VERIFY_QLB_KEY_BUSINESS = "VerifyQLBKeyBusinessProcessor";
	public static final String ADD_IMAGE_TO_PDF = "AddImage2PDFProcessor";

	/**
	 * The six barcode values differ only in the token between GenerateBarCode and Processor: 39,
	 * 128, Inter25, Codabar, PDF417 and QRCode.
	 */
	public static final String GENERATE_BARCODE_39 = "GenerateBarCode39Processor";
	public static final String GENERATE_BARCODE_128 = "GenerateBarCode128Processor";
	public static final String GENERATE_BARCODE_INTER25 = "GenerateBarCodeInter25Processor";
	public static final String GENERATE_BARCODE_CODABAR = "GenerateBarCodeCodabarProcessor";
	public static final String GENERATE_BARCODE_PDF417 = "GenerateBarCodePDF417Processor";
	public static final String GENERATE_BARCODE_QRCODE = "GenerateBarCodeQRCodeProcessor";

	/**
	 * Each afterwards value inserts Afterwards before Verify in the matching verify value, so
	 * RAWVerifyProcessor becomes RAWAfterwardsVerifyProcessor; XML_SIGNATURE_AFTERWARDS_VERIFY
	 * below has the same shape.
	 */
	public static final String RAW_AFTERWARDS_VERIFY = "RAWAfterwardsVerifyProcessor";
	public static final String ATTACHED_AFTERWARDS_VERIFY = "AttachedAfterwardsVerifyProcessor";
	public static final String DETACHED_AFTERWARDS_VERIFY = "DetachedAfterwardsVerifyProcessor";
	
	public static final String XML_ENVELOPED_SIGN = "XMLEnvelopedSignProcessor";
	public static final String XML_ENVELOPING_SIGN = "XMLEnvelopingSignProcessor";
	/**
	 * Equality on this value is exact, so a matching string must carry the spelling Datech as it
	 * appears in the literal, not the Detached of the field name.
	 */
	public static final String XML_DETACHED_SIGN = "XMLDatechedSignProcessor";

	public static final String XML_ALIPAY_SIGN = "XMLAlipaySignProcessor";
	public static final String XML_ALIPAY_VERIFY = "XMLAlipayVerifyProcessor";

	/**
	 * XML_SIGN_VERIFY holds the same string as XML_SIGNATURE_VERIFY and reaches the XML signature
	 * verifying processor.
	 */
	public static final String XML_SIGN_VERIFY = "XMLSignatureVerifyProcessor";
	public static final String XML_TENPAY_SIGN = "XMLTenPaySignProcessor";
	
    public static final String XML_CHINA_PORT_SIGN = "XMLChinaPortSignProcessor";
    public static final String XML_BAI_FU_BAO_SIGN = "XMLBaiFuBaoSignProcessor";

	public static final String XML_SIGNATURE_AFTERWARDS_VERIFY = "XMLSignatureAfterwardsVerifyProcessor";
	/**
	 * Because this value is the same literal as XML_SIGN_VERIFY, both are the same interned
	 * String, so == between them is true. A string switch cannot list both as case labels, because
	 * duplicate case labels are not allowed in Java.
	 */
	public static final String  XML_SIGNATURE_VERIFY = "XMLSignatureVerifyProcessor";
	/**
	 * The value XMLVerifyByCertProcessor drops the word Signature that the field name carries.
	 */
	public static final String  XML_SIGNATURE_VERIFY_BY_CERT = "XMLVerifyByCertProcessor";

	public static final String VERIFY_PBC_RAW_SIG  = "PBCRAWVerifyProcessor";
	public static final String VERIFY_JSON_SIG  = "JsonRawVerifyProcessor";

    /* NSS 相关Processor Begin */
    public static final String GETBANKINFOLISTPROCESSOR = "GetBankInfoListProcessor";
    public static final String ADMINUPLOADCERTPROCESSOR = "AdminUploadCertProcessor";
    public static final String ADMINBATCHUPLOADCERTPROCESSOR = "AdminBatchUploadCertProcessor";
    public static final String ADMINBATCHUPLOADROWPROCESSOR  = "AdminBatchUploadRowProcessor";
    public static final String ADMINBATCHUPLOADBANKNAMEPROCESSOR = "AdminBatchUploadBankNameProcessor";
    public static final String DELETEBANKINFOPROCESSOR = "DeleteBankInfoProcessor";
    public static final String UPDATEBANKINFOPROCESSOR = "UpdateBankInfoProcessor";
    public static final String UPDATEEXTENEDCONFIGPROCESSOR = "UpdateExtenedConfigProcessor";
    /* NSS 同步相关Processor Begin */
    public static final String SYN_SHAKEHANDSPROCESSOR = "SYNShakeHandsProcessor";
    public static final String SYN_SAYGOODBYEPROCESSOR = "SYNSayGoodbyeProcessor";
    public static final String SYN_DOWNLOADCERTPROCESSOR = "SYNDownloadCertProcessor";
    public static final String SYN_DOWNLOADBANKINFOPROCESSOR = "SYNDownloadBankInfoProcessor";
    public static final String SYN_DELETECERTPROCESSOR = "SYNDeleteCertProcessor";
    public static final String SYN_UPLOADCERTPROCESSOR = "SYNUploadCertProcessor";
    public static final String SYN_UPLOADBANKINFOPROCESSOR = "SYNUploadBankInfoProcessor";
    public static final String SYN_RELOADRESOURCEPROCESSOR = "SYNReloadResourceProcessor";
    public static final String SYN_MODIFYCONFIGPROCESSOR = "SYNModifyConfigProcessor";
    public static final String SYN_FULLWEBINCRESYNPROCESSOR = "SYNFullWebIncreSynProcessor";
    /* NSS 相关Processor End */

    /* PBC CRA DCVServerApi Begin*/
    public static final String DELETE_PBC_RAW_CERT = "DeleteRAWCertProcessor";
    public static final String DOWNLOAD_PBC_RAW_CERT = "DownloadRAWCertProcessor";
    public static final String GET_PBC_RAW_CERT_LIST = "GetRAWCertListProcessor";
    public static final String RELOAD_RAW_CERTS_CONFIG = "ReloadRAWCertsConfigProcessor";
    public static final String GET_PBC_RAW_CERT_DETAIL = "GetRAWCertDetailProcessor";
    public static final String VERIFY_CERT_CHAIN_PROCESSOR = "VerifyCertChainProcessor";
    /**
     * The value IsCertRevokedProcessor shares no words with the field name, so search by the
     * value, not the name, when tracing it.
     */
    public static final String VERIFY_CERT_SERIALNUM_CRL_PROCESSOR = "IsCertRevokedProcessor";
	public static final String VERIFY_RAW_SIGNED_VALUE_PROCESSOR = "VerifyRawSignedValueProcessor";
	public static final String VERIFY_DETACHED_SIGNED_VALUE_PROCESSOR = "VerifyDetachedSignedValueProcessor";
	public static final String VERIFY_TSA_SIGNATURE_PROCESSOR = "VerifyTSASignatureProcessor";
	public static final String VERIFY_CERT_PROCESSOR = "VerifyCertProcessor";
    /* PBC CRA DCVServerApi End */

    public static final String PBCSHLC_DETACHED_SIGN = "PBCSHLC";  //二次卡 detached签名

    /* Weblogic微信请求：   */
    public static final String WCS_GENP10 = "WeChartStockGenerateP10Processor";
    public static final String WCS_GENPFX = "WeChartStockGeneratePFXProcessor";
    public static final String WCS_DELETEKEYPAIR = "WeChartStockDeleteKeyPairProcessor";
    public static final String WCS_ATTACHEDSIGN = "WeChartStockAttachedSignatureProcessor";
    public static final String WCS_DETACHEDSIGN = "WeChartStockDetachedSignatureProcessor";
    /* End */

    /*  外部服务接口 */
    public static final String GET_SIGNCERT = "GetSignCertProcessor";
    /**
     * The value is spelled GetEncyptCertProcessor, and exact String.equals matching means that
     * literal spelling, not the field name, decides what equals it.
     */
    public static final String GET_ENC_CERT = "GetEncyptCertProcessor";
    /**
     * Each hash value inserts Hash before Processor in the matching non-hash value:
     * DetachedSignProcessor becomes DetachedSignHashProcessor, and RAWVerifyProcessor becomes
     * RAWVerifyHashProcessor.
     */
    public static final String DETACHED_SIGNHASH = "DetachedSignHashProcessor";//分离签名Hash
    public static final String DETACHED_VERIFYHASH = "DetachedVerifyHashProcessor";//分离验证Hash
    public static final String RAW_SIGNHASH = "RAWSignHashProcessor";//原文签名Hash
    public static final String RAW_VERIFYHASH = "RAWVerifyHashProcessor";//原文验证Hash
    /*  外部服务接口请求 Processor end */

    /* NSS 服务端使用的Processor Begin */
    /* 软证书 非对称加/解密Processor */
    public static final String UNSYMM_ENCRYPT_MODE = "enc";
    public static final String UNSYMM_DECRYPT_MODE = "dec";
    public static final String UNSYMM_ENCRYPTION   = "UnSymmEncryptionProcessor"; //非对称加解密Processor
    /*网联接口请求 */
    public static final String WANGLIAN_MAKE_ENVELOPE = "MakeWangLianEnvelopedProcessor"; //制作网联数字信封Processor
    public static final String WANGLIAN_DECRYPT_ENVELOPE = "DecryptWangLianEnvelopeProcessor"; //网联数字信封解密Processor
    /**
     * GetServerInfoProcessor and SERVER_INFO's ServerInfoProcessor further down are different
     * strings, so the two constants are not interchangeable.
     */
    public static final String GET_SERVER_INFO = "GetServerInfoProcessor";
    /* 制作画像信封--国密通信 */
    public static final String PCAC_MAKE_ENVELOPE = "MakePCACTYSHEnvelopeProcessor";
    /* 解密画像信封--国密通信 */
    public static final String PCAC_DECRYPT_ENVELOPE = "DecryptPCACTYSHEnvelopeProcessor";
    /* 银联非证NCP接口(加密、解密、原文签名和原文验证) begin */
    public static final String  CUPNCP_ENCRYPT = "CUPNCPEncryptProcessor";
    public static final String  CUPNCP_DECRYPT = "CUPNCPDecryptProcessor";
    public static final String  CUPNCP_RAWSIGN = "CUPNCPRawSignProcessor";
    public static final String  CUPNCP_RAWVERIFY = "CUPNCPRawVerifyProcessor";
    /* END */
    public static final String  GENERATE_RANDOM = "GenerateRandomProcessor";
   /*重新封装信封接口请求*/
    public static final String REWARP_ENVELOPE = "RewarpEnvelopeProcessor";
    /*  调试接口 */
    public static final String CLIENT_DEBUG = "ClientDebugProcessor";
    /*  NSS密钥接口 */
    public static final String NSS_GEN_KEYPAIR = "NSSGenKeyPairProcessor";
    public static final String NSS_DELETE_KEYPAIR = "NSSDeleteKeyPairProcessor";
    public static final String NSS_EXPORT_KEYPAIR = "NSSExportKeyPairProcessor";
    public static final String NSS_IMPORT_KEYPAIR = "NSSImportKeyPairProcessor";
    public static final String NSS_RAW_SIGN = "NSSRAWSignProcessor";
    public static final String NSS_RAW_VERIFY = "NSSRAWVerifyProcessor";
    public static final String NSS_GET_KEYPAIR_LIST = "NSSGetKeyPairListProcessor";
    public static final String NSS_JSON_ENC_DEC = "NSSJsonEncryptAndDecryptProcessor";
    /*  对称加/解密接口  */
    public static final String SET_SYMM_KEY = "SetSymmKeyProcessor";
    public static final String SYMM_ENCRYPTION = "SymmEncryptionProcessor";
    /**
     * These are separate fields from the UNSYMM mode pair, so editing one pair leaves the other
     * unchanged even though the values now match.
     */
    public static final String SYMM_ENCRYPT_MODE = "enc";
    public static final String SYMM_DECRYPT_MODE = "dec";
    /*  消息摘要  */
    public static final String MESSAGE_DIGEST = "MessageDigestProcessor";
    /* 制作业务群组信封 */
    public static final String MAKE_GROUP_ENVELOPE = "MakeGroupEnvelopedMsgProcessor";
    /* 解密业务群组信封 */
    public static final String DECRYPT_GROUP_ENVELOPE = "DecryptoGroupEnvelopedMSGProcessor";
    /* 制作新全功能版证书P10请求文件  */
    public static final String NSS_GEN_P10 = "NSSGenP10Processor";
    /* 新全功能版 非对称加解密Processor */
    public static final String NSS_ASYMM_ENCRYPT = "NSSAymmEncryptionProcessor";
    /* 软证书 指定公钥口令和公钥加密Processor */
    public static final String NSS_ASYMM_ENCRYPT_WITH_PUBLICKEY = "NSSAsymmEncryptionWithPublicKeyProcessor";
    /* NSS 服务端使用的Processor End */
    /* NSS 对称加解密方式Processor Begin */
    public static final String PBC_SYMM_ENC_MODE = "SymmEncryptionWithModeProcessor";
    /* NSS 对称加解密方式Processor End */
    /* NSS 对称加解密Batch Processor Begin */
    public static final String SYMM_ENC_BATCH    = "SymmEncryptionBatchProcessor"; // 合并处理二次卡请求
    /* NSS 对称加解密Batch Processor End */
    /* 解密网联信封并且用应用公钥加密PIN Processor Begin */
    public static final String DEC_WL_ENVELOPE_AND_ENC_PIN = "DecWLEnvelopAndEncPinProcessor";
    /* 解密网联信封并且用应用公钥加密PIN Processor End */

    /*  新卡制 重新制作网联信封Processor Begin  */
    public static final String REWRAPWLENVELOPE = "ReWrapWLEnvelopeProcessor";
    /**
     * REWRAPWLENVELOPE above spells ReWrap with a capital W, while REWARP_ENVELOPE's value spells
     * Rewarp; case-sensitive matching keeps all three of these values distinct.
     */
    public static final String DEC_PIN_AND_MAKE_WL_ENVELOPE = "DecPinAndMakeWLEnvelopeProcessor";
    /*  新卡制 重新制作网联信封Processor End   */

    /* 新二次卡处理 Processor Begin */
    public static final String DECRYPTANDSETSYMMKEY = "DecryptAndSetSymmKeyProcessor";
	/**
	 * The value is PBCCRCDetachedSignProcessor with Hash inserted before Processor.
	 */
	public static final String PBCCRC_DETACHED_SIGNHASH = "PBCCRCDetachedSignHashProcessor";  //二次卡 分离Hash签名接口
    /* 新二次卡处理 Processor End */

    /*银联渠道平台 制作银联渠道平台信封和解密信封Processor Begin */
    public static final String MAKE_SPECIAL_WLENVELOPE = "MakeSpecialWLEnvelopeProcessor";
    public static final String DECRYPT_SPECIAL_WLENVELOPE = "DecryptSpecialWLEnvelopeProcessor";
    /*银联渠道平台 制作银联渠道平台信封和解密信封Processor End */

    /*银联刷脸支付 制作银联刷脸支付信封和解密信封Processor Begin */
    public static final String CUP_FACE_PAYMENT_MAKE_ENVELOPE = "CUPFacePayMakeEnvelopeProcessor";
    public static final String CUP_FACE_PAYMENT_DECRYPT_ENVELOPE = "CUPFacePayDecryptEnvelopeProcessor";
    /*银联刷脸支付 制作银联刷脸支付信封和解密信封Processor End */

    /*多公钥方案 制作网联信封*/
    public static final String MAKE_GENERAL_WLENVELOPE = "MakeGeneralWLEnvelopeProcessor";
    /**
     * The General pair mirrors the Special pair above, the values differing only in the word
     * General in place of Special.
     */
    public static final String DECRYPT_GENERAL_WLENVELOPE = "DecryptGeneralWLEnvelopeProcessor";

    /* 互联网标识解析二级节点密钥和证书处理服务  Processor Begin */
    public static final String ASYMMETRIC_KEY_OPERATION = "AsymmetricKeyOperationProcessor";
    /* 互联网标识解析二级节点密钥和证书处理服务  Processor End */

    /* KPL 密钥和证书插件 begin */
    public static final String KPL_IMPORT_CERT  =  "KPLImportCertProcessor";
    public static final String KPL_EXPORT_CERT_SUBJECTS  =  "KPLExportCertSubjectsProcessor";
    public static final String KPL_COUNT_CRL  =  "KPLCountCRLProcessor";
    public static final String KPL_COUNT_KEYPAIRS_AND_CERTS  =  "KPLCountKeyPairsAndCertsProcessor";
    /**
     * KPL values write Raw in mixed case, so KPLRawSignProcessor differs from NSSRAWSignProcessor
     * by more than its prefix.
     */
    public static final String KPL_RAW_SIGN  =  "KPLRawSignProcessor";
    public static final String KPL_RAW_VERIFY  =  "KPLRawVerifyProcessor";
    public static final String KPL_RESOURCE_SYN  =  "KPLResourceSynProcessor";
    public static final String KPL_RESOURCE_SYN_STATUS  =  "KPLResourceSynStatusProcessor";
    public static final String KPL_EXPORT_PBC_RAW_CERT_SUBJECTS =  "KPLExportPBCRawCertSubjectsProcessor";
    public static final String KPL_PUSH_RESOURCE = "KPLPushResourceProcessor";
    /* KPL 密钥和证书插件 end */

    /* 非二次卡--分离加密证书签名Processor Begin */
    public static final String ENCCERT_DETACHED_SIGN = "DetachedSignWithEncCertProcessor";
    /* 非二次卡--分离加密证书签名Processor End */

    /*非对称加密接口 Start*/
    public static final String UNSYMM2SYMM_ENCRYPTION = "UnSymm2SymmEncryptionProcessor"; // 非对称到对称加密接口
    public static final String FILE_OPERATE = "FileOperateProcessor"; // 文件上传下载接口
    public static final String DEVICE_INFO = "DeviceInfoProcessor"; // 设备信息接口
    public static final String SERVER_INFO = "ServerInfoProcessor"; // 服务器状态信息接口
    /*非对称加密接口 End*/

    /* CCRC 新增interface begin */
    public static final String PBCCN_GEN_SYMMKEY = "PBCCNCCGenSymmKeyProcessor";
    /**
     * Values in this group start with PBCCNCC, longer than the PBCCN field prefix. Both SymmKey
     * and Symmkey appear, as in PBCCNCCGenSymmKeyProcessor against
     * PBCCNCCRollBackSymmkeyProcessor, and matching is case-sensitive.
     */
    public static final String PBCCN_DELETE_SYMMKEY = "PBCCNCCDeleteSymmKeyProcessor";
    public static final String PBCCN_DEC_SET_SYMMKEY = "PBCCNCCSymmDecAndSetSymmkeyProcessor";
    public static final String PBCCN_ROLLBACK_SYMMKEY = "PBCCNCCRollBackSymmkeyProcessor";
    public static final String PBCCN_REWRAP_PINBLOCK = "PBCCNCCRewarpPINBlockProcessor";
    public static final String PBCCN_REWRAP_CRYPT = "PBCCNCCRewarpCryptoProcessor";
    public static final String PBCCN_SYMM_ENCRYPTION = "PBCCNCCSymmEncryptionProcessor";
    public static final String PBCCN_IMPORT_KEYPAIR = "PBCCNCCImportKeyPairProcessor";
    public static final String PBCCN_EXPORT_KEYPAIR = "PBCCNCCExportKeyPairProcessor";

    public static final String CIB_CNCC_PINBLOCK_2PIN = "CIBCNCCPinBlock2PinProcessor";
    /**
     * The two ReWarp values differ only in which of PIN and PINBlock stands before and after the
     * 2, so swapping the constants swaps the order the value names.
     */
    public static final String PBCCN_REWRAP_PIN_PINBLOCK = "PBCCNCCReWarpPIN2PINBlockProcessor";
    public static final String PBCCN_REWRAP_PINBLOCK_PIN = "PBCCNCCReWarpPINBlock2PINProcessor";

    /* parameters */
    public static final String PBCCN_ZMK = "mk";
    /**
     * The key-kind tokens mk, pk and ek are two lower-case letters each, distinct from the HXB
     * tokens pik, mak and mmk below.
     */
    public static final String PBCCN_ZPK = "pk";
    public static final String PBCCN_ZEK = "ek";

    /**
     * SM2 and RSA are upper-case; a lower-case sm2 or rsa equals neither under String.equals.
     */
    public static final String PBCCN_KEY_SM2 = "SM2";
    public static final String PBCCN_KEY_RSA = "RSA";

    /**
     * both is a token of its own, not a combination of the other two, so an equality test against
     * sign or encrypt does not match both.
     */
    public static final String PBCCN_USAGE_SIGN = "sign";
    public static final String PBCCN_USAGE_ENCRYPT = "encrypt";
    public static final String PBCCN_USAGE_BOTH = "both";

    /**
     * final static and static final are the same modifiers in a different order, so these fields
     * behave like every other constant here.
     */
    public final static String HXB_BLOCK_ENCRYPT = "HXBBlockEncryptProcessor";
    public final static String HXB_BLOCK_DECRYPT = "HXBBlockDecryptProcessor";
    public final static String HXB_GEN_SYMMKEY = "HXBGenSymmKeyProcessor";
    public final static String HXB_DELETE_SYMMKEY = "HXBDeleteSymmKeyProcessor";
    public final static String HXB_DEC_SET_SYMMKEY = "HXBSymmDecAndSetSymmkeyProcessor";
    public final static String HXB_ONLINE_MSG_MAC = "HXBOnlineMessageMACEncryptProcessor";
    public final static String HXB_SEQ_FILE_MAC = "HXBSequentialFileMACEncryptProcessor";
    /**
     * inner, outer, pin, vippan and paypwd are lower-case parameter tokens rather than Processor
     * names, and like the other tokens they match only with exact case.
     */
    public final static String HXB_VIPPAN_INNER = "inner";
    public final static String HXB_VIPPAN_OUTER = "outer";
    public final static String HXB_BLOCK_PIN = "pin";
    public final static String HXB_BLOCK_VIPPAN = "vippan";
    public final static String HXB_BLOCK_PAYPWD = "paypwd";
    public static final String HXB_PIK = "pik";
    public static final String HXB_MAK = "mak";
    public static final String HXB_MMK = "mmk";
    /* CCRC 新增interface end */

	/* NSS 对外接口
     * 原文签名P7报文
     * 指定私钥进行原文签名
     * */
    public static final String NSS_RAW_SIGN_WITH_PRIK = "NSSRAWSignWithPrikProcessor";
    /**
     * NSS 对外接口
     * 指定公钥进行原文签名验签
     */
    public static final String NSS_RAW_VERIFY_WITH_PUBK = "NSSRAWVerifyWithPubkProcessor";
    /*
     * NSS (不保存私钥版本)
     * 生成P10文件
     * */
    public static final String NSS_GEN_P10_NO_SAVE = "NSSGenP10WithoutSaveProcessor";
    /**
     * NSS (不保存私钥版本)
     * 查询密钥对信息
     */
    public static final String NSS_QUERY_KEYPAIR = "NSSQueryKeyPairProcessor";

    /*二次卡 服务端对称秘钥备份、恢复相关接口*/
    public final static String PBCCN_SYMMKEY_BACKUP = "PBCCNCCSymmkeyBackupProcessor";
    /**
     * The value PBCCNCCSymmkeyRollBackProcessor is not the same string as PBCCN_ROLLBACK_SYMMKEY's
     * PBCCNCCRollBackSymmkeyProcessor, because the word order differs, so the two constants never
     * equal each other.
     */
    public final static String PBCCN_SYMMKEY_RECOVER = "PBCCNCCSymmkeyRollBackProcessor";
}
