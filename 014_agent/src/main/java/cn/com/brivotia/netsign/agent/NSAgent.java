package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NSAgentException;
import cn.com.brivotia.netsign.agent.exception.NSServerException;
import cn.com.brivotia.netsign.agent.log.NSLogger;

import java.security.cert.X509Certificate;

/**
 * NSAgent接口定义
 */
public interface NSAgent {

	/**
	 * 支持的版本标志
	 */
	public static final int CCB_NSAGNET_V_10 = 0x1;// NS SDK1.0版本的Agent
	/**
	 * These values are read from "agent.version". V_20 and V_52 both map to CCBNSAgent20.
	 * CCB_NSAGNET_V_10 has no implementation and is rejected by the factory.
	 */
	public static final int CCB_NSAGENT_V_18 = 0x2;
	public static final int CCB_NSAGENT_V_20 = 0x3;
	public static final int CCB_NSAGENT_V_52 = 0x4;

	/**
	 * 验证附加原文的CMS签名串
	 * @param signedText
	 *            CMS签名串
	 * @return 验证结果
	 * @throws NSAgentException
	 * @throws NSServerException
	 */
	public NSResult attachedVerify(String signedText)
			throws NSAgentException, NSServerException ;

	/**
	 * 验证分离原文的CMS签名串
	 * @param plainText
	 *            原文
	 * @param signedText
	 *            CMS签名串
	 * @return 验证结果
	 * @throws NSAgentException
	 * @throws NSServerException
	 */
	public NSResult detachedVerify(byte[] plainText, String signedText)
			throws NSAgentException, NSServerException ;

	/**
	 * 验证原始PKCS#1签名消息
	 * @param plainText
	 *            原文
	 * @param signedText
	 *            原始PKCS#1签名
	 * @param cert
	 *            PKCS#1签名证书
	 * @return 验证结果
	 * @throws NSAgentException
	 * @throws NSServerException
	 */
	public NSResult rawVerify(byte[] plainText, String signedText,
			X509Certificate cert) throws NSAgentException, NSServerException ;
	/**
	 * 设置日志记录器
	 *
	 * @param logger NSLogger
	 */
	public void setLogger(NSLogger logger);

}
