/*
 * Exposes JSON signing and signature verification as remote calls. Each method checks its inputs,
 * builds an NSMessage for a named server processor, sends it through the inherited sendMsg, and
 * turns a null reply or an unsuccessful result code into NetSignAgentException. The JSON text
 * travels both ways in the message's symmetrical-algorithm field, so the signature is read back
 * from that same field. Communication goes through the CommunitorManager handed to the superclass.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;

/**
 * 中国口岸应用-接口实现类.
 *
 */
public class ChinaPortAgentImpl extends AgentBasic {

	/**
	 * 构造函数.
	 * 
	 * @param cm
	 *            通信管理器
	 */
	public ChinaPortAgentImpl(CommunitorManager cm) {
		super(cm);
	}

	/**
	 * 中国口岸json签名.
	 * 
	 * @param orignText
	 *            原文
	 * @param certDN
	 *            证书DN
	 * @param digestAlgorithm
	 *            摘要算法
	 * @param certNo
	 *            证书类型
	 * @return 签名
	 */
	public String jsonSign(String orignText, String certDN, String digestAlgorithm, String certNo)
			throws NetSignAgentException {
		logString("chinaPortSign{json:" + orignText + ";dn:" + certDN + "}");

		// Only null original text is rejected here, with code -1026; empty text and a null DN,
		// digest algorithm or cert type are sent to the server as they are.
		if (orignText == null) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		NSMessage msg = NetSignAgentUtil.createMessage("ChinaPortJsonRawSignProcessor");

		msg.setSymmetricalAlg(orignText);
		msg.setSignCertDN(certDN);
		msg.setDigestAlg(digestAlgorithm);
		msg.setSignCertType(certNo);
		NSMessage retMsg = sendMsg(msg);

		// A null reply means no response arrived, and it is reported as -1004 rather than as a
		// server code.
		if (retMsg == null) {
			logString("chinaPortSign{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = retMsg.getResult();
		String errMeg = retMsg.getErrMsg();

		logString("chinaPortSign{returnCode:" + returnCode + "}");

		// Any code that isSuccess rejects is rethrown with the server's own code and message.
		if (!isSuccess(returnCode)) {
			throw new NetSignAgentException(returnCode, errMeg);
		}

		String sign = retMsg.getSymmetricalAlg();

		return sign;
	}

	/**
	 * 中国口岸json签名验证.
	 * 
	 * @param signedText
	 *            签名数据
	 * @param certDN
	 *            证书DN
	 * @param digestAlgorithm
	 *            摘要算法
	 * @return 当签名验证通过,返回true;验证失败或出现错误时，抛出异常
	 */
	public boolean jsonSignedVerify(String signedText, String certDN, String digestAlgorithm)
			throws NetSignAgentException {
		logString("jsonSignedVerify{signedJson:" + signedText + ";dn:" + certDN + "}");

		// Verification needs all three inputs non-empty and fails with -1026 before any message is
		// sent.
		if (isEmpty(signedText) || isEmpty(digestAlgorithm) || isEmpty(certDN)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		NSMessage msg = NetSignAgentUtil.createMessage("ChinaPortJsonRawVerifyProcessor");

		msg.setSymmetricalAlg(signedText);
		msg.setSignCertDN(certDN);
		msg.setDigestAlg(digestAlgorithm);

		NSMessageOpt retMsg = sendMsg(msg);
		if (retMsg == null) {
			logString("chinaPortSignVerify{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = retMsg.getResult();
		String errMeg = retMsg.getErrMsg();

		logString("chinaPortSignVerify{returnCode:" + returnCode + "}");
		if (!isSuccess(returnCode)) {
			throw new NetSignAgentException(returnCode, errMeg);
		}

		// Success is signalled only by returning true, because every failure path throws.
		return true;
	}

}
