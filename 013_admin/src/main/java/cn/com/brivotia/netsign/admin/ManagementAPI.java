/*
 * Sends general management requests for services, PDF stamps, the JCE provider list and system
 * shutdown, each as an AdminUtil message sent to the management port from AdminConfigRes. The
 * service methods check their argument first. If it is invalid, they print an error to standard
 * output and return without sending, so the caller gets no exception for that case. Most calls use
 * APIToServer.sendAndRecv, but stopServer and shutdown use APIToServer.send and obtain no reply
 * object. main lets this class act as a command-line stopper after AdminConfigRes has been
 * initialized.
 */
package cn.com.brivotia.netsign.admin;

import cn.com.brivotia.netsign.admin.communication.APIToServer;
import cn.com.brivotia.netsign.admin.exception.AdminAPIException;
import cn.com.brivotia.netsign.admin.exception.ServerProcessException;
import cn.com.brivotia.netsign.admin.resource.AdminConfigRes;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.frame.config.Service;

import java.util.ArrayList;
import java.util.List;

public class ManagementAPI {

	public void deleteStamp(String stampName) throws AdminAPIException,
			ServerProcessException {
		AdminMessage msg = AdminUtil
				.createMessage("DeletePDFStampProcessor");
		msg.setContent(stampName);
		APIToServer.sendAndRecv(msg, AdminConfigRes.getManagementPort());
	}

	public void setJCEList(String[] jceList) throws AdminAPIException,
			ServerProcessException {
		// The array is copied element by element into a List in its original order, and the List
		// is what is sent. An empty array sends an empty list, and a null array throws
		// NullPointerException at jceList.length before anything is sent.
		List list = new ArrayList();
		for (int i = 0; i < jceList.length; i++) {
			list.add(jceList[i]);
		}
		AdminMessage msg = AdminUtil
				.createMessage("SetJCEProcessor");
		msg.setContent(list);
		APIToServer.sendAndRecv(msg, AdminConfigRes.getManagementPort());
	}

	public void modifyServer(Service service) throws AdminAPIException,
			ServerProcessException {
		// A null service is reported on standard output and silently skipped, so the method
		// returns normally without contacting the server.
		if (service == null) {
			System.out.println("Error happened(modifyServer):Service is null.");
			return;
		}
		AdminMessage msg = AdminUtil
				.createMessage("ModifyServerProcessor");
		msg.setContent(service);
		APIToServer.sendAndRecv(msg, AdminConfigRes.getManagementPort());

	}

	public void addServer(Service service) throws AdminAPIException,
			ServerProcessException {
		if (service == null) {
			System.out.println("Error happened(addServer):Service is null.");
			return;
		}
		AdminMessage msg = AdminUtil
				.createMessage("AddNewServerProcessor");
		msg.setContent(service);
		APIToServer.sendAndRecv(msg, AdminConfigRes.getManagementPort());

	}

	public void removeServer(String name) throws AdminAPIException,
			ServerProcessException {
		// Null and "" are rejected, but whitespace-only names such as "  " pass this check and are
		// sent.
		if (name == null || "".equals(name)) {
			System.out
					.println("Error happened(removeServer):the name of service that will be removed is null.");
			return;
		}
		AdminMessage msg = AdminUtil
				.createMessage("RemoveServerProcessor");
		msg.setContent(name);
		APIToServer.sendAndRecv(msg, AdminConfigRes.getManagementPort());

	}

	public void statupServer(String name) throws AdminAPIException,
			ServerProcessException {
		if (name == null || "".equals(name)) {
			System.out
					.println("Error happened(statupServer):the name of service that will be started is null.");
			return;
		}
		AdminMessage msg = AdminUtil
				.createMessage("StartupServerProcessor");
		msg.setContent(name);
		APIToServer.sendAndRecv(msg, AdminConfigRes.getManagementPort());

	}

	public void stopServer(String name) throws AdminAPIException,
			ServerProcessException {
		if (name == null || "".equals(name)) {
			System.out
					.println("Error happened(stopServer):the name of service that will be stopped is null.");
			return;
		}
		AdminMessage msg = AdminUtil
				.createMessage("StopServerProcessor");
		msg.setContent(name);
		// Unlike the other service calls, this one uses send rather than sendAndRecv, so no reply
		// object is obtained here.
		APIToServer.send(msg, AdminConfigRes.getManagementPort());
	}

	/**
	 * No content is set. The message carries only the processor name and client id, and it is sent
	 * with send, so nothing is returned.
	 */
	public void shutdown() throws AdminAPIException, ServerProcessException {
		AdminMessage msg = AdminUtil
				.createMessage("ShutdownSystemProcessor");
		APIToServer.send(msg, AdminConfigRes.getManagementPort());
	}

	public static void main(String[] args) {
		try {
			// The configuration must be loaded before any message is built, because createMessage
			// reads the client id and port from AdminConfigRes.
			AdminConfigRes.initialize();
			// Only "-stop" triggers an action, and any other argument does nothing. With no
			// arguments, args[0] throws an index exception, which the empty catch swallows, just
			// like failures from initialize or shutdown.
			if (args[0].equals("-stop")) {
				ManagementAPI admin = new ManagementAPI();
				admin.shutdown();
			}
		} catch (Exception ex) {

		}

	}
}
