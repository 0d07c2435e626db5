/*
 * Serves one accepted socket for a server channel. run loops: receive a message, check the client
 * access policy, look up a processor by the message's processor name, process it and send the
 * response. A receive error other than IOException, a policy rejection, a lookup failure or a
 * processing error is answered with an NSMessage of type "response" carrying an error code, and
 * the loop goes on to the next message. An IOException on receive notifies the observer given to
 * the constructor, closes the connection and ends the thread.
 */
package cn.com.brivotia.netsign.listeners;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.ProcessorException;
import cn.com.brivotia.netsign.communication.Communicator;
import cn.com.brivotia.netsign.communication.multiple.MultiCommunicator;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.isfwimpl.NetSignResponse;
import cn.com.brivotia.netsign.manager.ChannelManager;
import cn.com.brivotia.netsign.manager.ProcessManager;

import java.io.IOException;
import java.net.Socket;
import java.util.Observable;
import java.util.Observer;

public class ServerConnectionHandler implements Runnable {

	/**
	 * The channel is looked up by id, and both socket addresses are captured once as text for the
	 * policy check and the log lines.
	 */
	public ServerConnectionHandler(String id, Socket socket, Observer observer) {
		this.channel = ChannelManager.getServerChannel(id);
		this.comm = new MultiCommunicator(socket);
		this.observable = new ConnectionObservable(this);
		this.observable.addObserver(observer);
		inetAddress = socket.getInetAddress().getHostAddress();
		localAddress = socket.getLocalAddress().getHostAddress();
	}

	public void close() throws IOException {
		comm.close();
	}

	public void run() {
		// Thread.interrupted() also clears the flag; the check runs only before each receive, so
		// an interrupt takes effect once the current message is handled.
		while (!Thread.interrupted()) {
			AbstractMessage message = null;
			try {
				message = comm.recv();
			} catch (IOException e) {
				// notifyObservers does nothing unless the changed flag is set first; the observer
				// receives this handler as the argument.
				observable.setChanged();
				observable.notifyObservers(this);
				closeByClient();
				channel.getDebugLogger().Log(channel.getId() + " RecieveMessage: " + e.getMessage());
				e.printStackTrace();
				return;
			} catch (ClassNotFoundException e) {
				NSMessage res = new NSMessage();
				res.setType("response");
				res.setResult(ErrorInfoRes.LOST_MSG_TYPE);
				res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.LOST_MSG_TYPE));
				channel.getDebugLogger().Log(
						channel.getId() + " RecieveMessage: " + res.getResult() + ", " + e.getMessage());
				channel.getAccessLogger().Log(channel.getId() + " " + inetAddress + " RecieveMessage failed");
				send(res);
				continue;
			} catch (Throwable e) {
				e.printStackTrace();
				NSMessage res = new NSMessage();
				res.setType("response");
				res.setResult(ErrorInfoRes.UNKNOWN_ERROR_MSG);
				res.setErrMsg(e.getMessage());
				channel.getDebugLogger().Log(
						channel.getId() + " RecieveMessage: " + res.getResult() + ", " + e.getMessage());
				channel.getAccessLogger().Log(channel.getId() + " " + inetAddress + " RecieveMessage failed");
				send(res);
				continue;
			}

			// check client access policy
			AbstractMessage errorMsg = checkPolicy(message);
			if (errorMsg != null) {
				channel.getDebugLogger().Log(
						channel.getId() + " CheckPolicy: " + errorMsg.getResult() + ", " + errorMsg.getErrMsg());
				channel.getAccessLogger().Log(channel.getId() + " " + inetAddress + " CheckPolicy failed");
				send(errorMsg);
				continue;
			}

			// get the processor
			NetSignProcessor processor = null;
			try {
				// get message processor by ID
				processor = ProcessManager.getServerProcessor(message.getProcessor());
				// A null lookup result is turned into an exception so that it shares the catch
				// below with lookup errors, and both reply INVALID_PROCESSOR_NAME.
				if (processor == null) {
					throw new ProcessorException("No processor " + message.getProcessor());
				}
			} catch (Throwable e) {
				e.printStackTrace();
				NSMessage errMsg = new NSMessage();
				errMsg.setProcessor(message.getProcessor());
				errMsg.setType("response");
				errMsg.setResult(ErrorInfoRes.INVALID_PROCESSOR_NAME);
				errMsg.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_PROCESSOR_NAME));

				channel.getDebugLogger().Log(
						channel.getId() + " GetProcessor: " + errMsg.getResult() + ", " + e.getMessage());
				channel.getAccessLogger().Log(channel.getId() + " " + inetAddress + " GetProcessor failed");
				send(errMsg);
				continue;
			}

			// generate the response
			message.setAddress(inetAddress);
			try {
				// The channel is set on the processor each time before process, so it works with
				// this handler's channel.
				processor.setChannel(channel);
				NetSignResponse res = (NetSignResponse) processor.process(
						NetSignRequest.createNetSignRequest(message, 0, System.nanoTime(), 0));
				send(res.getAbstractMessage());
			} catch (Throwable e) {
				NSMessage errMsg = new NSMessage();
				// Error replies keep the request's processor name so the client can match them.
				errMsg.setProcessor(message.getProcessor());
				errMsg.setType("response");
				errMsg.setResult(ErrorInfoRes.UNKNOWN_ERROR_MSG);
				errMsg.setErrMsg(e.getMessage());

				channel.getDebugLogger().Log(
						channel.getId() + " Process: " + errMsg.getResult() + ", " + e.getMessage());
				channel.getAccessLogger().Log(channel.getId() + " " + inetAddress + " Process failed");
				send(errMsg);
			}
		}
	}

	private NSMessage checkPolicy(AbstractMessage req) {
		if (channel.isCheckAuth()) {
			if (req.getClientId() != null) {
				if (!channel.getAuthList().contains(req.getClientId())) {
					NSMessage res = new NSMessage();
					res.setProcessor(req.getProcessor());
					res.setType("response");
					res.setResult(ErrorInfoRes.INVALID_CLIENT_INENTITY);
					res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_CLIENT_INENTITY));
					return res;
				}
			} else {
				if (!localAddress.equals(inetAddress)) {
					if (!channel.getAuthList().contains(inetAddress)) {
						NSMessage res = new NSMessage();
						res.setProcessor(req.getProcessor());
						res.setType("response");
						res.setResult(ErrorInfoRes.INVALID_CLIENT_INENTITY);
						res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_CLIENT_INENTITY));
						return res;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Close errors are swallowed because the handler is already shutting down after a receive
	 * failure.
	 */
	private void closeByClient() {
		try {
			if (comm != null)
				comm.close();
		} catch (Throwable e) {
		}
	}

	/**
	 * A failed send is only logged, so the receive loop keeps running.
	 */
	private void send(AbstractMessage message) {
		try {
			comm.send(message);
		} catch (Throwable e) {
			channel.getDebugLogger().Log(channel.getId() + " SendMessage: " + e.getMessage());
			channel.getAccessLogger().Log(channel.getId() + " SendMessage failed");
		}
	}

	private ServerChannel channel;
	private Communicator comm;
	private ConnectionObservable observable;
	private String inetAddress;
	private String localAddress;

	private static class ConnectionObservable extends Observable {

		ConnectionObservable(ServerConnectionHandler owner) {
			this.owner = owner;
		}

		public void clearChanged() {
			super.clearChanged();
		}

		/**
		 * Widened to public so the enclosing handler, which is not an Observable subclass, can set
		 * the flag before notifyObservers.
		 */
		public void setChanged() {
			super.setChanged();
		}

		final ServerConnectionHandler owner;

	}
}
