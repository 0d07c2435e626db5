/*
 * Every constructor and method of this NetSignProcessor throws java.lang.Error as soon as it is
 * entered. Neither constructor returns an instance, and process yields no Response. The private
 * helpers listed after process are reached by no path that completes, whatever their Javadoc names
 * them for (message decryption with an integrity check, random-value and session-key decryption,
 * certificate rebuilding and checking, digesting, error handling).
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import unnamed.Request;
import unnamed.Response;

public class DecryptZTCMessageProcessor implements NetSignProcessor {

	private ServerChannel channel;
	private String failedMsg;
	
	public DecryptZTCMessageProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.netsign.cavium cannot be resolved\n\tThe hierarchy of the type DecryptZTCMessageProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n\tDESedeEngine cannot be resolved to a type\n\tDESedeEngine cannot be resolved to a type\n");
	}
	
	public DecryptZTCMessageProcessor(ServerChannel se) {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.netsign.cavium cannot be resolved\n\tThe hierarchy of the type DecryptZTCMessageProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n\tDESedeEngine cannot be resolved to a type\n\tDESedeEngine cannot be resolved to a type\n");
	}
	
	@Override
	public void setChannel(ServerChannel channel) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Throws an Error on entry, like setChannel, so a caller holding this processor gets that
	 * Error instead of a reply.
	 */
	public Response process(Request request) 
	{
		throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}
	
	/**
	 * 解密经过网络编码的数据并验证其完整性
	 */
	private void decryptAndVerifyZTCMessage(byte[] data,
			NSMessage nsmsg, NSMessageOpt opt) 
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * 解密随机数
	 */
	private byte[] deSha1Radom(RSAPublicKey rsaPubKey, byte[] value) 
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * 验证证书信息
	 */
	private int verifyCert(X509Certificate sendercert,
			byte[] signdata, NSMessageOpt opt) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * 重构证书
	 */
	private X509Certificate genCert(byte[] signdata, NSMessageOpt mesgOpt) 
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * 返回数据的摘要
	 */
	private byte[] sha1Radom(byte[] data) 
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private byte[] deE2(byte[] cipherData, byte[] sessionK) 
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private byte[] deE2bak(byte[] cipherData, byte[] sessionK) 
	{
		throw new Error("Unresolved compilation problems: \n\tDESedeEngine cannot be resolved to a type\n\tDESedeEngine cannot be resolved to a type\n");
	}
	/**
	 * 解密会话密钥，加密密钥类型由解密参数给出
	 * @param sessionKey
	 * @param priKey
	 * @param opt
	 * @return
	 */
	private byte[] deSessionKey(byte[] sessionKey, PrivateKey priKey,
			NSMessageOpt opt) 
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * 异常处理
	 *
	 */
	private void handleError(int errorcode, NSMessageOpt opt)
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
}
