/*
 * Sends status and configuration queries to the NetSign server through the sendMsg inherited from
 * AgentBasic. Each query builds an NSMessage named after a server processor and sends it. A null
 * reply becomes error -1004, the return code is logged, and any result other than 1 is rethrown
 * with the server's code and message. isInclude builds on innerVersion, checking through
 * VersionUtilsFrom16 whether a version string contains an ID and fetching the server's inner
 * version when the caller gives none.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.util.DataUtils;
import cn.com.brivotia.netsign.util.VersionUtilsFrom16;

public class ConfigAgentImpl extends AgentBasic {

	/**
	 * The manager goes to the AgentBasic constructor, and every request in this class leaves
	 * through the inherited sendMsg.
	 */
	public ConfigAgentImpl(CommunitorManager cm) {
		super(cm);
	}

	/**
	 * Returns the reply's plain-text bytes decoded with the platform default charset.
	 */
	public String getServerInfo(String type) throws NetSignAgentException {
		NSMessage req = NetSignAgentUtil.createMessage("GetServerInfoProcessor");

		req.setSignCertDN("cavium");

		NSMessage res = sendMsg(req);
		// A null reply means nothing came back, so it is reported as -1004 instead of a server
		// code.
		if (res == null) {
			logString("getServerInfo{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("getServerInfo{returnCode:" + returnCode + "}");

		// Only 1 counts as success; any other code is passed on unchanged so callers see the
		// server's own code and message.
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}

		return new String(res.getPlainText());
	}

	/**
	 * A null message is replaced by the bytes of "null", so the request always carries plain text.
	 */
	public void clientDebug(byte[] message) throws NetSignAgentException {

		if (message == null) {
			message = "null".getBytes();
		}
		NSMessage req = NetSignAgentUtil.createMessage("ClientDebugProcessor");

		req.setPlainText(message);

		NSMessage res = sendMsg(req);

		if (res == null) {
			logString("clientDebug{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("clientDebug{returnCode:" + returnCode + "}");

		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
	}

	/**
	 * Returns true or throws; it never returns false.
	 */
	public boolean heartbeat() throws NetSignAgentException {
		NSMessage req = NetSignAgentUtil.createMessage("HeartbeatProcessor");

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("heartbeat{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("heartbeat{returnCode:" + returnCode + "}");

		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * The flag travels in the request's bank ID field.
	 */
	public String serverInfo(String flag) throws NetSignAgentException {
		NSMessage req = NetSignAgentUtil.createMessage("ServerInfoProcessor");

		req.setBankID(flag);

		NSMessage res = sendMsg(req);

		if (res == null) {
			logString("serverInfo{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("serverInfo{returnCode:" + returnCode + "}");

		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}

		return new String(res.getPlainText());
	}

	public String innerVersion() throws NetSignAgentException {
		NSMessage req = NetSignAgentUtil.createMessage("GetInnerVersionProcessor");

		NSMessage res = sendMsg(req);

		if (res == null) {
			logString("innerVersion{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();

		logString("innerVersion{returnCode:" + returnCode + "}");

		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}

		// The version is read from the inner-version field, while getServerInfo and serverInfo
		// read the plain text.
		return res.getInnerVersion();
	}

	/**
	 * A negative destID is rejected with -1026 before any network call. An empty srcVersion costs
	 * a server round trip: isInclude(5, "") calls innerVersion() and then checks
	 * contains(serverVersion, 5).
	 */
	public boolean isInclude(int destID, String srcVersion) throws NetSignAgentException {
		if (destID < 0)
			throw new NetSignAgentException(-1026, " Param csr is null.");

		// no version given: ask the server for its own
		if (DataUtils.isEmpty(srcVersion))
			srcVersion = innerVersion();

		return VersionUtilsFrom16.contains(srcVersion, destID);
	}

	/**
	 * Always asks the server for its inner version, because null counts as an empty version.
	 */
	public boolean isInclude(int destID) throws NetSignAgentException {
		return isInclude(destID, null);
	}

}
