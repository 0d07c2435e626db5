package cn.com.brivotia.netsign.agent;

import java.security.cert.X509Certificate;

/**
 * 建行NSAgent接口
 */
public interface CCBNSAgent extends NSAgent {

	/**
	 * Platform codes are passed through to log messages; NSProperties.getPlatform reads the
	 * default from "agent.platform". B2B_B2CVerfiy implementations treat a negative value as "use
	 * the configured platform".
	 */
	public static final int PLATFORM_B2C_NKEY = 0;
	public static final int PLATFORM_B2B_NKEY = 1;
	public static final int PLATFORM_B2C_AKEY = 2;
	public static final int PLATFORM_B2B_AKEY = 3;
	public static final int PLATFORM_WLPT = 4;
	public static final int PLATFORM_DZDZ = 5;
	/**
	 * Informational constant only; both shown implementations answer version() from their SDK
	 * instead of returning this string.
	 */
	static final String VERSION = "NSAgent_CCB_WLPT build20090323";

	/**
	 * 验证附加原文的CMS签名串
	 * 
	 * @param signedText
	 *            CMS签名串
	 * @param platform
	 *            平台编号（见PLATFORM_*常量）
	 * @param transID
	 *            交易流水号
	 * @param certAuth
	 *            证书认证代码
	 * @return 验证结果
	 */
	public NSResult attachedVerify(String signedText, int platform,
			String transID, String certAuth) ;

	/**
	 * 验证附加原文的CMS签名串
	 * 
	 * @param signedText
	 *            CMS签名串
	 * @param transID
	 *            交易流水号
	 * @param certAuth
	 *            证书认证代码
	 * @return 验证结果
	 */
	public NSResult attachedVerify(String signedText, String transID,
			String certAuth) ;

	/**
	 * 验证分离原文的CMS签名串
	 * 
	 * @param plainText
	 *            原文
	 * @param signedText
	 *            CMS签名串
	 * @param platform
	 *            平台编号（见PLATFORM_*常量）
	 * @param transID
	 *            交易流水号
	 * @param certAuth
	 *            证书认证代码
	 * @return 验证结果
	 */
	public NSResult detachedVerify(byte[] plainText, String signedText,
			int platform, String transID, String certAuth) ;

	/**
	 * 验证分离原文的CMS签名串
	 * 
	 * @param plainText
	 *            原文
	 * @param signedText
	 *            CMS签名串
	 * @param transID
	 *            交易流水号
	 * @param certAuth
	 *            证书认证代码
	 * @return 验证结果
	 */
	public NSResult detachedVerify(byte[] plainText, String signedText,
			String transID, String certAuth) ;

	/**
	 * 验证原始PKCS#1签名消息
	 * 
	 * @param plainText
	 *            原文
	 * @param signedText
	 *            原始PKCS#1签名
	 * @param cert
	 *            PKCS#1签名证书
	 * @param platform
	 *            平台编号（见PLATFORM_*常量）
	 * @param transID
	 *            交易流水号
	 * @param certAuth
	 *            证书认证代码
	 * @return 验证结果
	 */
	public NSResult rawVerify(byte[] plainText, String signedText,
			X509Certificate cert, int platform, String transID, String certAuth) ;

	/**
	 * 验证原始PKCS#1签名消息
	 * 
	 * @param plainText
	 *            原文
	 * @param signedText
	 *            原始PKCS#1签名
	 * @param cert
	 *            PKCS#1签名证书
	 * @param transID
	 *            交易流水号
	 * @param certAuth
	 *            证书认证代码
	 * @return 验证结果
	 */
	public NSResult rawVerify(byte[] plainText, String signedText,
			X509Certificate cert, String transID, String certAuth) ;

	/**
	 * 
	 * @param sourceXML
	 *            去掉签名信息的原文 ,简化的XML格式，不带版本，SignedData和Signature，格式如下：
	 *            <B2B>
	 *            <Request>
	 *            <BusinessField type="SF">
	 *            <MerchantInfo/>
	 *            <Field type="F" name="A">
	 *            <FieldVale>0</FieldVale>
	 *            </Field>
	 * <Field type="F" name="B">
	 *          <FieldVale>52</FieldVale>
	 *            </Field>
	 *            </BusinessField>
	 *            <BusinessField type="C" index="1234" occurrence-number="2">
	 *            <MerchantInfo/>
	 *            <Field type="F" name="Z">
	 *            <FieldVale>0</FieldVale>
	 *            </Field>
	 *            </BusinessField>
	 *            </Request>
	 *            <Signer Chars="GBK">
	 *            <Signature Code="CN11111111111">
	 *            <SignedData>****</SignedData>
	 * </Signature>
	 * </Signer>
	 *          </B2B>
	 * @param signedXML
	 *            减身份信息的被签名久的原文
	 * @param platform
	 *            平台编号（见PLATFORM_*常量）
	 * @param transID
	 *            交易流水号
	 * @param certAuth
	 *            证书认证代码
	 * @return 验证结果
	 */
	public NSResult B2B_B2CVerfiy(String sourceXML, String signedXML,
			int platform, String transID, String certAuth) ;

	/**
	 * 取得NSAgent的版本
	 * 
	 * @return NSAgent的版本
	 */
	public String version() ;

}
