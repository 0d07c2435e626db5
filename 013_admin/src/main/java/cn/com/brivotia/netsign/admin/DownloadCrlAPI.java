/*
 * Sends requests that manage download-CRL services. Each method builds a message with
 * AdminUtil.createMessage and a fixed processor name. Add and modify attach the whole
 * DownloadCRLService object as content, while remove, start and stop attach only the service name.
 * Every call goes through APIToServer.sendAndRecv on the management port from AdminConfigRes, and
 * the reply is discarded.
 */
package cn.com.brivotia.netsign.admin;

import cn.com.brivotia.netsign.admin.communication.APIToServer;
import cn.com.brivotia.netsign.admin.exception.AdminAPIException;
import cn.com.brivotia.netsign.admin.exception.ServerProcessException;
import cn.com.brivotia.netsign.admin.resource.AdminConfigRes;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.frame.config.DownloadCRLService;

public class DownloadCrlAPI {

	/**
	 * There is no null guard here, so a null service reaches setContent unchecked, unlike
	 * ManagementAPI, which returns early for null.
	 */
	public void modifyServer(DownloadCRLService service)
			throws AdminAPIException, ServerProcessException {
		AdminMessage msg = AdminUtil
				.createMessage("ModifyDCServerProcessor");
		msg.setContent(service);
		APIToServer.sendAndRecv(msg, AdminConfigRes.getManagementPort());
	}

	public void addServer(DownloadCRLService service) throws AdminAPIException,
			ServerProcessException {
		AdminMessage msg = AdminUtil
				.createMessage("AddNewDCServerProcessor");
		msg.setContent(service);
		APIToServer.sendAndRecv(msg, AdminConfigRes.getManagementPort());
	}

	/**
	 * The name is passed as given, with no null, empty or trim handling, so validation is left to
	 * whatever processes the request.
	 */
	public void removeServer(String name) throws AdminAPIException,
			ServerProcessException {
		AdminMessage msg = AdminUtil
				.createMessage("RemoveDCServerProcessor");
		msg.setContent(name);
		APIToServer.sendAndRecv(msg, AdminConfigRes.getManagementPort());

	}

	public void startupServer(String name) throws AdminAPIException,
			ServerProcessException {
		AdminMessage msg = AdminUtil
				.createMessage("StartupDCServerProcessor");
		msg.setContent(name);
		APIToServer.sendAndRecv(msg, AdminConfigRes.getManagementPort());
	}

	public void stopServer(String name) throws AdminAPIException,
			ServerProcessException {
		AdminMessage msg = AdminUtil
				.createMessage("StopDCServerProcessor");
		msg.setContent(name);
		APIToServer.sendAndRecv(msg, AdminConfigRes.getManagementPort());
	}
}
