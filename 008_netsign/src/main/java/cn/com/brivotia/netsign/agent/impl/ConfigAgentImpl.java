/*
 * Server configuration and status calls: server information, client debug text, heartbeat and
 * per-bundle information. Each one sends a single message through the inherited sendMsg and maps a
 * null response to NetSignAgentException -1004. For any result but 1 it throws the server's code
 * and message.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;

public class ConfigAgentImpl extends AgentBasic {
	public ConfigAgentImpl(CommunitorManager communitorManager) {
		super(communitorManager);
	}

	public String getServerInfo(String type)
			throws NetSignAgentException {
		NSMessage req = (NSMessage) NetSignAgentUtil
				.createMessage("GetServerInfoProcessor");
		// The request always carries the same fixed string in the sign cert DN field, whatever
		// type holds.
		req.setSignCertDN("cavium");
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("getServerInfo{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("getServerInfo{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode == 1) {
			// The plain text is decoded with the platform default charset.
			return new String(res.getPlainText());
		}
		throw new NetSignAgentException(returnCode, errMsg);
	}

	public void clientDebug(byte[] bBuf) throws NetSignAgentException {
		// A null buffer is replaced by the bytes of the text "null", so the request always carries
		// plain text.
		if (bBuf == null){
			bBuf = "null".getBytes();
		}
		NSMessage req = (NSMessage) NetSignAgentUtil
				.createMessage("ClientDebugProcessor");
		req.setPlainText(bBuf);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("clientDebug{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("clientDebug{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode == 1) {
			return;
		}
		throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * Returns true on result 1 and throws otherwise, so false never comes back; a normal return
	 * means the round trip completed.
	 */
	public boolean heartbeat() throws NetSignAgentException {
		NSMessage req = (NSMessage) NetSignAgentUtil
				.createMessage("HeartbeatProcessor");
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("heartbeat{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("heartbeat{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode == 1) {
			return true;
		}
		throw new NetSignAgentException(returnCode, errMsg);
	}

	public String serverInfo(String strBundleId) throws NetSignAgentException {
		NSMessage req = (NSMessage) NetSignAgentUtil
				.createMessage("ServerInfoProcessor");
		// The bundle ID travels in the bank ID field; the answer is decoded the same way as in
		// getServerInfo.
		req.setBankID(strBundleId);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("serverInfo{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("serverInfo{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode == 1) {
			return new String(res.getPlainText());
		}
		throw new NetSignAgentException(returnCode, errMsg);
	}
}
