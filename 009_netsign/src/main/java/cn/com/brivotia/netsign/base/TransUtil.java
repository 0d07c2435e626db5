/*
 * Holds the shared constants: two int communication modes, two boolean zip flags, short lowercase
 * tokens, and a long run of operation names whose values are mostly CamelCase strings ending in
 * "Processor". There are no methods and no mutable state, so call order does not matter. Every
 * field is public static final with a literal initializer, which makes each one a compile-time
 * constant that the compiler copies into any class reading it. Changing a value therefore means
 * recompiling those classes as well.
 */
package cn.com.brivotia.netsign.base;

public class TransUtil {
	/**
	 * The two communication modes differ only by the ints 0 and 1, so any comparison between them
	 * depends on these two numbers staying distinct.
	 */
	public final static int COMMUNICATE_ENCRYPT_MODE = 0;
	public final static int COMMUNICATE_PLAIN_MODE = 1;
	/**
	 * Zip mode is a plain boolean: DATA_ZIP_MODE is true and DATA_UNZIP_MODE is false, so either
	 * constant can be swapped for the matching literal.
	 */
	public final static boolean DATA_ZIP_MODE = true;
	public final static boolean DATA_UNZIP_MODE = false;
	/**
	 * These paired lowercase tokens are constant strings and so are interned, which makes the same
	 * literal written elsewhere the identical object.
	 */
	public final static String HARD = "hard";
	public final static String SOFT = "soft";
	public final static String REQUEST = "request";
	public final static String RESPONSE = "response";
	/**
	 * Signing, verification, envelope and digest names. Every value in this group ends in
	 * "Processor" and no two are equal, so each value can pick out exactly one operation.
	 */
	public final static String ATTACHED_VERIFY = "AttachedVerifyProcessor";
	public final static String DETACHED_VERIFY = "DetachedVerifyProcessor";
	public final static String RAW_Verify = "RAWVerifyProcessor";
	public final static String PDF_VERIFY = "PDFVerifyProcessor";
	public final static String ATTACHED_SIGN = "AttachedSignProcessor";
	public final static String ATTACHED_SIGN_WITH_PFX = "AttachedSignWithPFXProcessor";
	public final static String CMS_ATTACHED_SIGN = "CMSAttachedSignProcessor";
	public final static String DETACHED_SIGN = "DetachedSignProcessor";
	public final static String DETACHED_SIGN_WITH_PFX = "DetachedSignWithPFXProcessor";
	public final static String CMS_DETACHED_SIGN = "CMSDetachedSignProcessor";
	public final static String RAW_SIGN = "RAWSignProcessor";
	public final static String RAW_SIGN_WITH_PFX = "RAWSignWithPFXProcessor";
	public final static String PDF_SIGN = "PDFSignatureProcessor";
	public final static String PDF_SIGN_WITH_PFX = "PDFSignatureWithPFXProcessor";
	public final static String PDF_ENCRYPT = "EncryptPDFByCertProcessor";
	public final static String MAKE_ENVELOPE = "MakeEnvelopedMSGProcessor";
	public final static String MAKE_MS_ENVELOPE = "MakeMSEnvelopedMSGProcessor";
	public final static String DECRYPT_ENVELOPE = "DecryptoEnvelopedMSGProcessor";
	public final static String DECRYPT_MS_ENVELOPE = "DecryptoMSEnvelopedMSGProcessor";
	public final static String DECRYPT_ZTC_MESSAGE = "DecryptZTCMessageProcessor";
	public final static String DIGEST_SIGN_VERIFY = "DigestSignVerifyProcessor";
	
	/**
	 * Administrative names for servers, debugging, certificates and system control. Each DC
	 * variant differs from its plain counterpart only by "DC" inside the value; for example,
	 * "AddNewDCServerProcessor" against "AddNewServerProcessor".
	 */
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
	public final static String START_DEBUG = "StartDebugProcessor";
	public final static String STARTUP_DC_SERVER = "StartupDCServerProcessor";
	public final static String STARTUP_SERVER = "StartupServerProcessor";
	public final static String STOP_DC_SERVER = "StopDCServerProcessor";
	public final static String STOP_DEBUG = "StopDebugProcessor";
	public final static String STOP_SERVER = "StopServerProcessor";
	public final static String HEARTBEAT= "HeartbeatProcessor";
	public final static String SET_JCE= "SetJCEProcessor";
	public final static String UPLOAD_RAWCERT= "UploadRAWCertProcessor";
	public final static String GET_RAWCERT_CONF= "GetRAWCertConfProcessor";
	public final static String MODIFY_RAWCERT_CONF= "ModifyRAWCertConfProcessor";
	public final static String VERIFY_QLB_KEY_BUSINESS = "VerifyQLBKeyBusinessProcessor";
	
	/**
	 * Each barcode type has its own value, differing only in the middle word (39, 128, Inter25,
	 * Codabar, PDF417, QRCode), so a value can select a single format.
	 */
	public final static String ADD_IMAGE_TO_PDF = "AddImage2PDFProcessor";
	public final static String GENERATE_BARCODE_39 = "GenerateBarCode39Processor";
	public final static String GENERATE_BARCODE_128 = "GenerateBarCode128Processor";
	public final static String GENERATE_BARCODE_INTER25 = "GenerateBarCodeInter25Processor";
	public final static String GENERATE_BARCODE_CODABAR = "GenerateBarCodeCodabarProcessor";
	public final static String GENERATE_BARCODE_PDF417 = "GenerateBarCodePDF417Processor";
    public final static String GENERATE_BARCODE_QRCODE = "GenerateBarCodeQRCodeProcessor";

	/**
	 * These values are the RAW, attached and detached verify names with "Afterwards" inserted, so
	 * they stay distinct from the plain verify values.
	 */
	public final static String RAW_AFTERWARDS_VERIFY = "RAWAfterwardsVerifyProcessor";
	public final static String ATTACHED_AFTERWARDS_VERIFY = "AttachedAfterwardsVerifyProcessor";
	public final static String DETACHED_AFTERWARDS_VERIFY= "DetachedAfterwardsVerifyProcessor";

	/**
	 * XML signature processor names. XML_SIGN_VERIFY holds the same string as XML_SIGNATURE_VERIFY,
	 * so the two constants are interchangeable wherever the value is compared.
	 */
	public final static String XML_ENVELOPED_SIGN = "XMLEnvelopedSignProcessor";
	public final static String XML_ENVELOPING_SIGN = "XMLEnvelopingSignProcessor";
	public final static String XML_DETACHED_SIGN = "XMLDatechedSignProcessor";
	public final static String XML_SM2_DETACHED_SIGN = "XMLSM2DatechedSignProcessor";
	public final static String XML_ALIPAY_SIGN = "XMLAlipaySignProcessor";
	public final static String XML_ALIPAY_VERIFY = "XMLAlipayVerifyProcessor";
	public final static String XML_SIGN_VERIFY = "XMLSignatureVerifyProcessor";
	public final static String XML_TENPAY_SIGN = "XMLTenPaySignProcessor";
	public final static String XML_CHINA_PORT_SIGN = "XMLChinaPortSignProcessor";
	public final static String XML_BAI_FU_BAO_SIGN = "XMLBaiFuBaoSignProcessor";
	public final static String XML_SIGNATURE_AFTERWARDS_VERIFY = "XMLSignatureAfterwardsVerifyProcessor";
	public final static String XML_SIGNATURE_VERIFY = "XMLSignatureVerifyProcessor";
	public final static String XML_SIGNATURE_VERIFY_BY_CERT = "XMLVerifyByCertProcessor";
	   
	/**
	 * The field name starts with VERIFY_PBC, while the value reads "PBCRAWVerifyProcessor", so a
	 * search by value and a search by field name need different text.
	 */
	public final static String VERIFY_PBC_RAW_SIG = "PBCRAWVerifyProcessor";

	/**
	 * Bank-info and admin upload, import and export names; every value in this run ends in
	 * "Processor" and is distinct from the others.
	 */
	public final static String GETBANKINFOLISTPROCESSOR = "GetBankInfoListProcessor";
	public final static String ADMINUPLOADCERTPROCESSOR = "AdminUploadCertProcessor";
	public final static String ADMINUPLOADWLCERTPROCESSOR = "AdminUploadWlCertProcessor";
	
	public final static String ADMINBATCHUPLOADCERTPROCESSOR = "AdminBatchUploadCertProcessor";
	public final static String ADMINBATCHUPLOADROWPROCESSOR = "AdminBatchUploadRowProcessor";
	public final static String ADMINBATCHUPLOADBANKNAMEPROCESSOR = "AdminBatchUploadBankNameProcessor";
	
	public final static String ADMINIMPORTSINGLEKEYPROCESSOR = "AdminImportSingleKeyProcessor";
	public final static String ADMINEXPORTSINGLEKEYPORCESSOR = "AdminExportSingleKeyProcessor";
	public final static String DELETEBANKINFOPROCESSOR= "DeleteBankInfoProcessor";
	public final static String UPDATEBANKINFOPROCESSOR = "UpdateBankInfoProcessor";
	
	
	/**
	 * In these fields the SYN prefix appears uppercase in both the field name and the value,
	 * followed by a CamelCase operation name.
	 */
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
	 * The fields in this group carry PBC, but the values do not; for example, DELETE_PBC_RAW_CERT
	 * holds "DeleteRAWCertProcessor".
	 */
	public final static String DELETE_PBC_RAW_CERT = "DeleteRAWCertProcessor";
	public final static String DOWNLOAD_PBC_RAW_CERT = "DownloadRAWCertProcessor";
	public final static String GET_PBC_RAW_CERT_LIST = "GetRAWCertListProcessor";
	public final static String RELOAD_RAW_CERTS_CONFIG = "ReloadRAWCertsConfigProcessor";
	public final static String GET_PBC_RAW_CERT_DETAIL = "GetRAWCertDetailProcessor";
	
	/**
	 * Certificate and signed-value check names. VERIFY_CERT_SERIALNUM_CRL_PROCESSOR holds
	 * "IsCertRevokedProcessor", so its field name and value share little wording.
	 */
	public final static String VERIFY_CERT_CHAIN_PROCESSOR = "VerifyCertChainProcessor";
	public final static String VERIFY_CERT_SERIALNUM_CRL_PROCESSOR = "IsCertRevokedProcessor";
	public final static String VERIFY_RAW_SIGNED_VALUE_PROCESSOR = "VerifyRawSignedValueProcessor";
	public final static String VERIFY_DETACHED_SIGNED_VALUE_PROCESSOR = "VerifyDetachedSignedValueProcessor";
	public final static String VERIFY_TSA_SIGNATURE_PROCESSOR = "VerifyTSASignatureProcessor";
	public final static String VERIFY_CERT_PROCESSOR ="VerifyCertProcessor";
	/**
	 * Unlike its neighbours, this value is the bare "PBCSHLC" with no "Processor" suffix.
	 */
	public final static String PBCSHLC_DETACHED_SIGN ="PBCSHLC";
	/**
	 * Every WCS_ field holds a value that begins with "WeChartStock".
	 */
	public final static String WCS_GENP10 ="WeChartStockGenerateP10Processor";
	public final static String WCS_GENPFX ="WeChartStockGeneratePFXProcessor";
	public final static String WCS_DELETEKEYPAIR ="WeChartStockDeleteKeyPairProcessor";
	public final static String WCS_ATTACHEDSIGN ="WeChartStockAttachedSignatureProcessor";
	public final static String WCS_DETACHEDSIGN = "WeChartStockDetachedSignatureProcessor";
	public final static String GET_SIGNCERT = "GetSignCertProcessor";
	
	/**
	 * These hash variants follow the detached and RAW sign and verify values, with "Hash" appended
	 * to the operation word.
	 */
	public final static String DETACHED_SIGNHASH = "DetachedSignHashProcessor";
	public final static String DETACHED_VERIFYHASH = "DetachedVerifyHashProcessor";
	public final static String RAW_SIGNHASH = "RAWSignHashProcessor";
	public final static String RAW_VERIFYHASH = "RAWVerifyHashProcessor";
	
	/**
	 * The mode tokens "enc" and "dec" are short strings, unlike UNSYMM_ENCRYPTION below, which is
	 * the only value in this group ending in "Processor".
	 */
	public final static String UNSYMM_ENCRYPT_MODE = "enc";
	public final static String UNSYMM_DECRYPT_MODE = "dec";
	public final static String UNSYMM_ENCRYPTION = "UnSymmEncryptionProcessor";
	
	/**
	 * These two envelope names carry WANGLIAN in the field and "WangLian" in the value, keeping
	 * them distinct from MAKE_ENVELOPE and DECRYPT_ENVELOPE.
	 */
	public final static String WANGLIAN_MAKE_ENVELOPE = "MakeWangLianEnvelopedProcessor";
	public final static String WANGLIAN_DECRYPT_ENVELOPE = "DecryptWangLianEnvelopeProcessor";
	
}
