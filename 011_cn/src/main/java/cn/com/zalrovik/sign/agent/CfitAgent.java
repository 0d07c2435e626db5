package cn.com.zalrovik.sign.agent;

import cn.com.zalrovik.sign.agent.constant.CfitErrInfo;
import cn.com.brivotia.netsign.agent.impl.base.AgentImpl;

import java.security.cert.X509Certificate;

/**
 * 封装NS Agent，实现错误码和错误信息自定义
 * 
 * 调用本类方法之前需要先调用openSignServer连接签名服务器
 *
 */
public class CfitAgent extends AgentImpl {
	
	/**
	 * 自定义错误码
	 */
	private int code;
	
	/**
	 * 自定义错误消息
	 */
	private String err;
	
	public CfitAgent() {
		// Passes true to the AgentImpl constructor; what that flag selects is defined by
		// AgentImpl.
		super(true);
	}
	
	/**
	 * @return 底层agent提供的错误码
	 */
	public int getInnerCode(){
		// Calls super explicitly because getReturnCode is overridden below. Every wrapper needs
		// the raw agent code before it maps it.
		return super.getReturnCode();
	}
	
	/**
	 * @return 封装error code之后的错误码
	 */
	public int getReturnCode() {
		// Holds 0 until a wrapped call sets it. Each wrapper overwrites it, so it only reflects
		// the most recent call.
		return code;
	}

	/**
	 * @return 错误消息
	 */
	public String getErrMsg() {
		// The lookup uses the mapped code, not the raw one. The result is the mapped message, then
		// the agent's own message, then the mapped code.
		err = CfitErrInfo.getErrMsg(code);
		return err + ": " + super.getErrorMsg() + "(" + code + ")";
	}
	
	/**
	 * 建立与服务器的连接
	 * @param serverIp ip
	 * @param serverPort port
	 * @param password 连接密码
	 * @return true 表示连接成功；否则表示连接失败，通过#getErrMsg获取错误信息
	 */
	public boolean openSignServer(String serverIp, int serverPort, String password){
		boolean result = super.openSignServer(serverIp, serverPort, password); 
		if(result){
			code = 1000;
			// On success errMsg is set to "OK". The inherited errMsg is what super.getErrorMsg
			// reports in getErrMsg.
			errMsg = "OK";
		}else{
			errMsg = "ERROR";
			code = CfitErrInfo.getBaseCode(getInnerCode());
		}
		return result;
	}
	
    /**
     * 建立与服务器的连接
     * 
     * @param serverIp
     *            服务器地址
     * @param serverPort
     *            服务器端口
     * @param connectPassword
     *            连接密码
     * @param tenantId
     *            暂时不用
     * @return 是否连接成功
     */
    public boolean openSignServer(String serverIp, int serverPort, String connectPassword, String tenantId) {
        // tenantId is accepted but never passed on.
        return openSignServer(serverIp, serverPort, connectPassword);
    }
	
	/**
	 * 将数据加密为CFIT Digital Envelope
	 * 
	 * @param content 待保护数据
     * @param dn_iss
     *            接收者证书DN
     * @param sAlg
     *            加密算法
     * @return 返回生成的信封
     */
	public String makeEnvelope(byte[] content, String dn_iss, String sAlg) {
		String envelope = super.makeEnvelopeV1Impl(content, dn_iss, sAlg);
		code = CfitErrInfo.getEnvelopeCode(getInnerCode());
		return envelope;
	}

	/**
	 * 解密CFIT Digital Envelope
	 * 
	 * @param envelope 要解开的信封
	 * @param dn_recv 指定收信方的证书DN
	 * @return 解密结果；信封为空时返回null
	 */
	public Object[] decryptEnvelope(String envelope, String dn_recv) {

		// Rejects empty input before any server call. The mapped code is set directly because the
		// agent's inner code is stale at this point.
		if (envelope == null || envelope.length() == 0) {
			code = CfitErrInfo.ENVELOPE_DECRYPT_FAILED.getCode();
			// getErrMsg recomputes err from code, so this value is replaced on the next getErrMsg
			// call.
			err = CfitErrInfo.ENVELOPE_DECRYPT_FAILED.getMsg();
			return null;
		}

		Object[] decrypt = super.decryptEnvelopeImpl(envelope, dn_recv);
		code = CfitErrInfo.getEnvelopeCode(getInnerCode());
		return decrypt;
	}
	
	/**
	 * 设置与服务器通讯超时时间
	 * @param timeout 超时时间(ms)
	 */
	public void setTimeout(int timeout) {
	    super.timeout = timeout;
	}
	
	/**
	 * 关闭签名服务器
	 * @return true 表示成功关闭与服务器的连接；否则失败，通过#getErrMsg获取错误信息 
	 */
	public boolean closeSignServer() {
		// Clears the inherited state before closing so that a previous call's code cannot leak
		// into the mapping below.
		returnCode = 0;
		errMsg = "OK";
		boolean result = super.closeSignServer();
		code = CfitErrInfo.getBaseCode(getInnerCode());
		return result;
	}
	
	/**
	 * Raw签名
	 * @param data 待签数据
	 * @param dn_iss 签名证书DN
	 * @return 签名串 
	 */
	public String rawSign(byte[] data, String dn_iss) {
		String rs = super.rawSignImpl(data, dn_iss);
		code = CfitErrInfo.rsCode(getInnerCode());
		return rs;
	}
	
	/**
	 * RAW签名验证
	 * @param data 原文数据
	 * @param b64_signed 签名串
	 * @param dn 证书DN
	 * @return true 签名验证通过 
	 */
	public boolean rawVerify(byte[] data, String b64_signed, String dn) {
		boolean flag = super.rawVerifyImpl(data, b64_signed, dn);
		code = CfitErrInfo.rvCode(getInnerCode());
		return flag;
	}
	
	/**
	 * 符合CMS规范的Detached签名
	 * @param data 原文
	 * @param dn_iss 签名证书DN
	 * @return 符合CMS规范的Detached，不包含原文
	 */
	public String detachedSign(byte[] data, String dn_iss){
		String detach = super.detachedSignImpl(data, dn_iss , null);
		code = CfitErrInfo.dsCode(getInnerCode());
		return detach;
	}

	/**
	 * 符合CMS规范的Detached验证
	 * @param data 原文
	 * @param detached detached串，不含原文
	 * @return 签名证书
	 */
	public GenericCertificate detachedVerify(byte[] data, String detached) {
		// The verify result is wrapped directly. The mapped code should be checked along with the
		// certificate.
		GenericCertificate cert = GenericCertificate.getInstance(super.detachedVerifyImpl(data, detached));
		code = CfitErrInfo.dvCode(getInnerCode());
		return cert;
	}
	
	/**
	 * 上传证书
	 * @param config 机构;cert:待上传证书;
	 * @return true:上传成功;上传失败，通过#getReturnCode获取错误码
	 */
	public boolean uploadCert(String config, X509Certificate cert){
		boolean b= super.uploadCertImpl(config, cert);
		code = CfitErrInfo.getCertCode(getInnerCode());
		return b;
	}
}
