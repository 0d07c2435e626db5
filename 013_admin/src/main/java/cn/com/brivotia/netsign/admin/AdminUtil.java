/*
 * Builds the request envelope that the API classes beside it start from: the type is fixed to
 * "request", the processor is the caller's string, and the client id is read from AdminConfigRes.
 */
package cn.com.brivotia.netsign.admin;

import cn.com.brivotia.netsign.admin.resource.AdminConfigRes;
import cn.com.brivotia.netsign.base.AdminMessage;

class AdminUtil {

	static AdminMessage createMessage(String processor) {
		AdminMessage msg = new AdminMessage();
		msg.setType("request");
		msg.setProcessor(processor);
		msg.setClientId(AdminConfigRes.getClientId());
		return msg;
	}
}
