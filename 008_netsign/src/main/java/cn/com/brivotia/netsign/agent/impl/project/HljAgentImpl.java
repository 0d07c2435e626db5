/*
 * Sends certificate apply, update and revoke requests to a server and turns each reply into a
 * return value or a NetSignAgentException. Each operation logs its parameters and checks the
 * required ones, throwing -1026 if a check fails. It then packs the values into generic NSMessage
 * setters whose names do not match their content, and sends the message through the inherited
 * sendMsg over the CommunitorManager given to the constructor. A null reply becomes -1004, and a
 * result code that isSuccess rejects is rethrown with the server's own code and message. The
 * shorter public overloads pass null for the optional parameters.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.util.DataUtil;
import cn.com.brivotia.netsign.base.NSMessage;

import java.util.List;

public class HljAgentImpl extends AgentBasic {
	public HljAgentImpl(CommunitorManager cm) {
		super(cm);
	}

	/**
	 * Convenience overload: subjectOid, certType, symmAlg, templateID and operatorId are all sent
	 * as null.
	 */
	public byte[][] HLJCAApplyCert(String keyLabel, String subject,
			boolean isCover, String endDate, List certExtend, List userExtend)
			throws NetSignAgentException {
		return HLJCAApplyCert(keyLabel, subject, null, null, isCover, endDate,
				null, null, null, certExtend, userExtend);
	}

	public byte[][] HLJCAApplyCert(String keyLabel, String subject,
			String subjectOid, String certType, boolean isCover,
			String endDate, Integer symmAlg, Integer templateID,
			Integer operatorId, List certExtend, List userExtend)
			throws NetSignAgentException {
		// Parameters are logged before validation, so rejected calls still leave a log line;
		// keyLabel is not part of this line.
		logString(new StringBuffer().append("HLJCAApplyCert {subject : ")
				.append(subject).append(";subjectOid : ").append(subjectOid)
				.append(";certType : ").append(certType).append(
						";endDate : ").append(endDate).append(";symmAlg : ")
				.append(symmAlg).append(";templateID : ").append(templateID)
				.append(";operatorId : ").append(operatorId).append(
						";certExtend : ").append(certExtend).append(
						";userExtend : ").append(userExtend).append("}")
				.toString());
		// isEmpty comes from AgentBasic; an empty value or any '&' in keyLabel or subject fails
		// with -1026, the same code every parameter check in this class uses.
		if ((this.isEmpty(keyLabel)) || (keyLabel.indexOf("&") > -1)) {
			int returnCode = -1026;
			String errMsg = "keyLabel must not null or not contains &.";
			throw new NetSignAgentException(returnCode, errMsg);
		}
		if ((this.isEmpty(subject)) || (subject.indexOf("&") > -1)) {
			int returnCode = -1026;
			String errMsg = "subject must not null or not contains &.";
			throw new NetSignAgentException(returnCode, errMsg);
		}
		if (this.isEmpty(endDate)) {
			int returnCode = -1026;
			String errMsg = "endDate must not null";
			throw new NetSignAgentException(returnCode, errMsg);
		}
		// Folds the optional algorithm, template and operator numbers and both extension lists
		// into one string, which travels in the digest-algorithm field below.
		String otherInfo = DataUtil.formatHLJCAExtendData(symmAlg, templateID,
				operatorId, certExtend, userExtend);
		NSMessage req = NetSignAgentUtil.createMessage("ApplyCert2ImportProcessor");

		// the generic message fields carry the request parameters
		req.setSignCertDN(subject);
		// The server reads each value from the slot it is put in here, so swapping two setters
		// sends e.g. keyLabel as the bank ID and endDate as the bank name to the wrong place.
		req.setBankID(keyLabel);
		req.setSymmetricalAlg(subjectOid);
		req.setSignCertType(certType);
		req.setBankName(endDate);
		req.setDigestAlg(otherInfo);
		// isCover travels as the text "true" or "false".
		req.setEncCertDN(String.valueOf(isCover));

		NSMessage res = sendMsg(req);
		// A null reply means nothing came back from the server, reported as -1004 rather than a
		// server code.
		if (res == null) {
			logString("HLJCAApplyCert{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("HLJCAApplyCert{returnCode:")
				.append(returnCode).append("}").toString());
		// isSuccess from AgentBasic decides which result codes pass; any other code is thrown with
		// the server's error text.
		if (!isSuccess(returnCode)) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		// The reply's crypto text is split by NetSignAgentUtil into separate byte arrays, one per
		// returned item.
		return NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
	}

	public boolean HLJCARevokeCert(String certId, Integer revokeReason,
			boolean isDelete) throws NetSignAgentException {
		// The public revoke always uses revoke type 1 and sends no operator or signature.
		return HLJCARevokeCert(new Integer(1), certId, revokeReason, isDelete,
				null, null);
	}

	public byte[][] HLJCAUpdateCert(String subject, String certId,
			String endDate, Integer updateType, List certExtend, List userExtend)
			throws NetSignAgentException {
		// Argument order differs from the full overload: endDate moves after updateType, and
		// subjectOid, algorithm, symmAlg, templateID and operatorId are null.
		return HLJCAUpdateCert(subject, null, null, certId, updateType,
				endDate, null, null, null, certExtend, userExtend);
	}

	public byte[][] HLJCAUpdateCert(String subject, String subjectOid,
			String algorithm, String certId, Integer updateType,
			String endDate, Integer symmAlg, Integer templateID,
			Integer operatorId, List certExtend, List userExtend)
			throws NetSignAgentException {
		logString(new StringBuffer().append("HLJCAUpdateCert {subject : ")
				.append(subject).append(";subjectOid : ").append(subjectOid)
				.append(";algorithm : ").append(algorithm).append(
						";certId : ").append(certId).append(";updateType : ")
				.append(updateType).append(";endDate : ").append(endDate)
				.append(";symmAlg : ").append(symmAlg).append(
						";templateID : ").append(templateID).append(
						";operatorId : ").append(operatorId).append(
						";certExtend : ").append(certExtend).append(
						";userExtend : ").append(userExtend).append("}")
				.toString());
		// Only certId and updateType are required here; subject and endDate may be empty.
		if (this.isEmpty(certId)) {
			int returnCode = -1026;
			String errMsg = "certId must not null";
			throw new NetSignAgentException(returnCode, errMsg);
		}
		if (this.isEmpty(updateType)) {
			int returnCode = -1026;
			String errMsg = "updateType must not null";
			throw new NetSignAgentException(returnCode, errMsg);
		}
		String otherInfo = DataUtil.formatHLJCAExtendData(symmAlg, templateID,
				operatorId, certExtend, userExtend);
		NSMessage req;
		req = NetSignAgentUtil.createMessage("UpdateCertProcessor");

		req.setSignCertDN(subject);
		// The slot mapping differs from apply: subjectOid goes in the digest-algorithm field and
		// the packed extension string in the enc-cert-DN field.
		req.setDigestAlg(subjectOid);
		req.setBankID(certId);
		req.setSymmetricalAlg(algorithm);
		req.setSignCertType(String.valueOf(updateType));
		req.setBankName(endDate);
		req.setEncCertDN(otherInfo);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("HLJCAUpdateCert{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("HLJCAUpdateCert{returnCode:")
				.append(returnCode).append("}").toString());
		if (!isSuccess(returnCode)) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
	}

	private boolean HLJCARevokeCert(Integer revokeType, String certId,
			Integer revokeReason, boolean isDelete, Integer operatorId,
			byte[] signature) throws NetSignAgentException {
		logString(new StringBuffer().append("HLJCARevokeCert {revokeType : ")
				.append(revokeType).append(";certId : ").append(certId)
				.append(";revokeReason : ").append(revokeReason).append(
						";isDelete : ").append(isDelete).append(";operatorId : ")
				.append(operatorId).append(";signature : ").append(signature)
				.append("}").toString());
		// certId is the checked value even though the error text calls it serialNumber.
		if (this.isEmpty(certId)) {
			int returnCode = -1026;
			String errMsg = "serialNumber must not null";
			throw new NetSignAgentException(returnCode, errMsg);
		}
		// Optional numbers become strings only when present; passing a null Integer to
		// String.valueOf would send the four letters "null" instead of leaving the field null.
		String revokeTy = null;
		if (!this.isEmpty(revokeType))
			revokeTy = String.valueOf(revokeType);
		String revokeRea = null;
		if (!this.isEmpty(revokeReason))
			revokeRea = String.valueOf(revokeReason);
		String operator = null;
		if (!this.isEmpty(operatorId)) {
			operator = String.valueOf(operatorId);
		}
		NSMessage req;
		req = NetSignAgentUtil.createMessage("RevokeCertProcessor");

		req.setSignCertType(revokeTy);
		req.setSignCertDN(certId);
		req.setBankID(revokeRea);
		// isDelete travels as "true" or "false"; the signature bytes, possibly null, go in the
		// plain-text field.
		req.setSymmetricalAlg(String.valueOf(isDelete));
		req.setBankName(operator);
		req.setPlainText(signature);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("HLJCARevokeCert{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("HLJCARevokeCert{returnCode:")
				.append(returnCode).append("}").toString());
		if (!isSuccess(returnCode)) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		// Every failure throws, so this method returns true or does not return.
		return true;
	}
}
