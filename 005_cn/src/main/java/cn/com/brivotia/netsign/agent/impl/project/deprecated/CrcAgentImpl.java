/*
 * Wraps four remote operations, detached and attached signing and their verification, in
 * PBCCRCAgentResult objects. Each method fills an NSMessage for a named processor and sends it
 * with sendMsg from AgentBasic. Only bad input (-1026) and a missing response (-1004) throw; a
 * failure code from the server is stored in the result. The other result fields are filled only
 * when isSuccess accepts that code, so callers must check the return code before reading data. The
 * verify methods request the signer certificate with setTransCert(true) and copy it into the
 * result, together with the signing time when present, and for the attached form the original
 * data.
 */
package cn.com.brivotia.netsign.agent.impl.project.deprecated;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.PBCCRCAgentResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;

import java.security.cert.X509Certificate;

/**
 * CRC项目专用方法
 */
public class CrcAgentImpl extends AgentBasic {

	public CrcAgentImpl(CommunitorManager cm) {
		super(cm);
	}

	/**
	 * 分离式签名，返回码和签名结果放在返回值里。
	 * 
	 * @param origBytes
	 *            待签名消息原文
	 * @param dn
	 *            签名证书dn
	 * @param pwd
	 *            签名授权密码
	 * @return 返回码及签名结果的Base64编码
	 * @throws NetSignAgentException
	 */
	public PBCCRCAgentResult PBCCRCDettachedSign(byte[] origBytes, String dn,
												 byte[] pwd) throws NetSignAgentException {
		logString(new StringBuffer().append("dettachedSign{").append("origBytes:").append(origBytes).append(
				";").append("dn:").append(dn).append("}").toString());

		// Only the data is checked; dn and pwd go to the server unchecked, null included.
		if (origBytes == null) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		NSMessage req = NetSignAgentUtil.createMessage("PBCCRCDetachedSignProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setApiPasswd(pwd);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("PBCCRCDettachedSign{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		logString(new StringBuffer().append("PBCCRCDettachedSign{").append("returnCode:").append(returnCode)
				.append("}").toString());

		// The code is recorded whether or not it signals success, so a failed signing returns
		// normally with no crypto data.
		PBCCRCAgentResult result = new PBCCRCAgentResult();
		returnCode = res.getResult();
		result.setReturncode(returnCode);
		if (isSuccess(returnCode)) {
			// The signature bytes are Base64-encoded here; PBCCRCDettachedVerify expects this
			// string form back.
			result.setCryptoData(Base64.encode(res.getCryptoText()));
		}
		return result;
	}

	/**
	 * 验证分离式签名，结果以返回码表示，成功时附带签名证书及签名时间
	 * 
	 * @param origBytes
	 *            消息原文
	 * @param signedstr
	 *            签名数据的Base64编码
	 * @return 验证结果
	 * @throws NetSignAgentException
	 */
	public PBCCRCAgentResult PBCCRCDettachedVerify(byte[] origBytes, String signedstr)
			throws NetSignAgentException {
		
		logString(new StringBuffer().append("dettachedVerify{").append("origBytes:").append(origBytes).append(
						";").append("signedStr:").append(signedstr).append("}").toString());
		
		if (origBytes == null || isEmpty(signedstr))
			throw new NetSignAgentException(-1026, "param invalid");

		// Verification uses the generic detached-verify processor, unlike the PBCCRC-specific
		// processor used for signing.
		NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
		// The detached form needs the original data sent alongside the decoded signature.
		req.setCryptoText(Base64.decode(signedstr));
		req.setPlainText(origBytes);
		// Asks for the signer certificate in the response, which res.getCert() reads below.
		req.setTransCert(true);

		NSMessageOpt res = sendMsg(req);

		if (res == null) {
			logString("PBCCRCDettachedVerify{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		logString(new StringBuffer().append("PBCCRCDettachedVerify{").append("returnCode:").append(
						returnCode).append("}").toString());

		PBCCRCAgentResult result = new PBCCRCAgentResult();
		returnCode = res.getResult();
		result.setReturncode(returnCode);
		if (isSuccess(returnCode)) {
			logString(new StringBuffer().append("PBCCRCDettachedVerify{").append("signTime:").append(
							res.getAuthAttrSignTime()).append("}").toString());
			
			X509Certificate cert = res.getCert();
			GenericCertificate certificate = new GenericCertificate(cert);
			result.setCertificate(certificate);
			
			// The sign time is copied only when the response has one; otherwise the result keeps
			// its own value.
			if (res.getAuthAttrSignTime() != null) {
				result.setSignTime(res.getAuthAttrSignTime());
			}
        }
		
		return result;
	}

	/**
	 * 带原文签名，返回码和签名结果放在返回值里。
	 * 
	 * @param origBytes
	 *            待签名消息原文
	 * @param dn
	 *            签名证书dn
	 * @param pwd
	 *            签名授权密码
	 * @return 返回码及签名结果的Base64编码
	 * @throws NetSignAgentException
	 */
	public PBCCRCAgentResult PBCCRCAttachedSign(byte[] origBytes, String dn,
												byte[] pwd) throws NetSignAgentException {
		logString(new StringBuffer().append("PBCCRCAttachedSign{").append("origBytes:")
				.append(origBytes).append(";").append("dn:").append(dn).append("}").toString());

		if (origBytes == null) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		// Same flow as detached signing, but the attached signature embeds the original data, so
		// verifying it later needs only the signature string.
		NSMessage req = NetSignAgentUtil.createMessage("PBCCRCAttachedSignProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setApiPasswd(pwd);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("PBCCRCAttachedSign{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		logString(new StringBuffer().append("PBCCRCAttachedSign{").append("returnCode:").append(
				returnCode).append("}").toString());

		PBCCRCAgentResult result = new PBCCRCAgentResult();
		returnCode = res.getResult();
		result.setReturncode(returnCode);
		if (isSuccess(returnCode)) {
			result.setCryptoData(Base64.encode(res.getCryptoText()));
        }
		return result;
	}

	/**
	 * 验证带原文签名，结果以返回码表示，成功时附带签名证书、签名时间及原文
	 * 
	 * @param signedstr
	 *            签名数据的Base64编码
	 * @return 验证结果
	 * @throws NetSignAgentException
	 */
	public PBCCRCAgentResult PBCCRCAttachedVerify(String signedstr) throws NetSignAgentException {
		logString(new StringBuffer().append("PBCCRCAttachedVerify{").append("signedStr:")
				.append(signedstr).append("}").toString());

		if (isEmpty(signedstr)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
		// Only the decoded signature is sent; the original data it carries comes back in the
		// response's plain-text field.
		req.setCryptoText(Base64.decode(signedstr));
		req.setTransCert(true);
		NSMessageOpt res = sendMsg(req);

		if (res == null) {
			logString("PBCCRCAttachedVerify{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		logString(new StringBuffer().append("PBCCRCAttachedVerify{").append("returnCode:")
				.append(returnCode).append("}").toString());
		
		PBCCRCAgentResult result = new PBCCRCAgentResult();
		returnCode = res.getResult();
		result.setReturncode(returnCode);
		if (isSuccess(returnCode)) {
			logString(new StringBuffer().append("PBCCRCAttachedVerify{").append("signTime:").append(
					res.getAuthAttrSignTime()).append("}").toString());
			
			X509Certificate cert = res.getCert();
			GenericCertificate certificate = new GenericCertificate(cert);
			result.setCertificate(certificate);
			
			if (res.getAuthAttrSignTime() != null) {
				result.setSignTime(res.getAuthAttrSignTime());
			}
			
            //带原文的验签需要返回原文
			result.setPlaintext(res.getPlainText());
        }
		
		return result;
	}

}
