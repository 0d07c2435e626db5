/*
 * Fetches the server's system information. It sends a GetSystemInfoProcessor request with no
 * content to the management port, then unwraps the reply.
 */
package cn.com.brivotia.netsign.admin;

import cn.com.brivotia.netsign.admin.communication.APIToServer;
import cn.com.brivotia.netsign.admin.exception.AdminAPIException;
import cn.com.brivotia.netsign.admin.exception.ServerProcessException;
import cn.com.brivotia.netsign.admin.resource.AdminConfigRes;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.config.SystemInfoImpl;

public class SystemInfoAPI {

	public SystemInfoImpl getSystemInfo() throws AdminAPIException,
			ServerProcessException {
		AdminMessage req = AdminUtil
				.createMessage("GetSystemInfoProcessor");
		AdminMessage res = (AdminMessage) APIToServer.sendAndRecv(req,
				AdminConfigRes.getManagementPort());
		// The reply content is cast directly to SystemInfoImpl, so any other content type throws
		// ClassCastException.
		return (SystemInfoImpl) res.getContent();
	}
}
