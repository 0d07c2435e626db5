/*
 * Serves one admin socket: it reads serialized AdminMessage requests, looks up the named admin
 * processor, runs it and writes back its reply or an error response. At most two messages are read
 * per connection, and a network read error ends the connection at once. Failures are logged and
 * answered rather than thrown, so one bad request does not stop the loop. After the socket closes,
 * a last request naming ShutdownSystemProcessor exits the JVM.
 */
package cn.com.brivotia.netsign.listeners;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.communication.Communicator;
import cn.com.brivotia.netsign.communication.ObjectCommunicator;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.manager.LogManager;
import cn.com.brivotia.netsign.manager.ProcessManager;

import java.io.IOException;
import java.net.Socket;

/**
 * <b>由AdminServerListener创建的连接的处理类</b>
 * <p>
 * 用来处理具体的各种管理请求
 * </p>
 * 
 */
public class AdminConnectionHandler implements Runnable
{
	/**
	 * Set only by the socket constructor; the no-argument constructor leaves it null, which the
	 * close step tolerates.
	 */
	private Communicator comm;

	private String inetAddress;

	private String localAddress;

	public AdminConnectionHandler()
	{
	}

	private AdminMessage checkPolicy(AbstractMessage req)
	{
		return null;
	}

	/**
	 * A send failure is logged and swallowed so the caller can go on to the next request.
	 */
	private void send(AbstractMessage message)
	{
		try
		{
			comm.send(message);
		}
		catch (Throwable ioEx)
		{
			LogManager.getDebugLogger().Log("Admin SendMessage: " + ioEx.getMessage());
			LogManager.getAccessLogger().Log("Admin SendMessage failed");
		}
	}

	public AdminConnectionHandler(Socket socket)
	{
		comm = new ObjectCommunicator(socket);
		inetAddress = socket.getInetAddress().getHostAddress();
		localAddress = socket.getLocalAddress().getHostAddress();
	}

	public void run()
	{
		// Keeps the last request read successfully; after the loop it decides whether the system
		// shuts down, even if a later read failed.
		AbstractMessage message = null;
		// count advances on each successful read and each failed decode, so at most two reads are
		// made.
		for (int count = 0; count < 2;)
		{
			try
			{
				// 外部命令通过通道传输过来的结构就是AdminMessage对象
				message = comm.recv(); // 接收通道数据
				count++;
			}
			catch (IOException ioEx) // 网络异常
			{
				// Only an error before any message arrives is logged; once a request was read, a
				// failed read ends the connection quietly.
				if(count < 1)
				{
					LogManager.getDebugLogger().Log("Admin RecieveMessage: " + ioEx.getMessage());
					LogManager.getAccessLogger().Log("Admin RecieveMessage failed");
				}
				break;
			}
			catch (ClassNotFoundException clsEx) // 对象序列化异常
			{
				ConsoleLogger.logException(clsEx);
				count++;
				AdminMessage res = new AdminMessage();
				res.setType("response");
				res.setResult(ErrorInfoRes.LOST_MSG_TYPE);
				res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.LOST_MSG_TYPE));
				LogManager.getDebugLogger().Log("Admin RecieveMessage: " + clsEx.getMessage());
				LogManager.getAccessLogger().Log("Admin RecieveMessage failed");
				send(res);
				continue;
			}
			catch (Throwable e)
			{
				ConsoleLogger.logException(e);
				count++;
				AdminMessage res = new AdminMessage();
				res.setType("response");
				res.setResult(ErrorInfoRes.UNKNOWN_ERROR_MSG);
				res.setErrMsg(e.getMessage());
				LogManager.getDebugLogger().Log("Admin RecieveMessage: " + e.getMessage());
				LogManager.getAccessLogger().Log("Admin RecieveMessage failed");
				send(res);
				continue;
			}

			// 检查传输的对象的策略
			AbstractMessage errorMsg = checkPolicy(message);
			if(errorMsg != null)
			{
				LogManager.getDebugLogger().Log("Admin CheckPolicy: " + errorMsg.getResult() + ", "
						+ errorMsg.getErrMsg());
				LogManager.getAccessLogger().Log("Admin CheckPolicy failed");
				send(errorMsg);
				continue;
			}

			// 通过消息中的处理程序名称，映射处理程序
			Processor processor = null;
			try // 获取processor
			{
				// The processor name comes from the request; a failing lookup is answered with
				// INVALID_PROCESSOR_NAME instead of ending the connection.
				processor = ProcessManager.getAdminProcessor(message.getProcessor()); //过程管理器，获取相关的处理程序
			}
			catch (Throwable procEx)
			{
				ConsoleLogger.logException(procEx);
				AdminMessage errMsg = new AdminMessage();
				errMsg.setProcessor(message.getProcessor());
				errMsg.setType("response");
				errMsg.setResult(ErrorInfoRes.INVALID_PROCESSOR_NAME);
				errMsg.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_PROCESSOR_NAME));
				LogManager.getDebugLogger().Log("Admin GetProcessor: " + errMsg.getResult() + ", " + procEx.getMessage());
				LogManager.getAccessLogger().Log("Admin GetProcessor failed");
				send(errMsg);
				continue;
			}

			try // 处理消息并发送请求
			{
				AbstractMessage absMsg = processor.process(message);
				send(absMsg);
			}
			catch (Throwable e)
			{
				ConsoleLogger.logException(e);
				AdminMessage errMsg = new AdminMessage();
				errMsg.setProcessor(message.getProcessor());
				errMsg.setType("response");
				errMsg.setResult(ErrorInfoRes.UNKNOWN_ERROR_MSG);
				errMsg.setErrMsg(e.getMessage());
				LogManager.getDebugLogger().Log("Admin Process: " + errMsg.getResult() + ", " + e.getMessage());
				LogManager.getAccessLogger().Log("Admin Process failed");
				send(errMsg);
			}
		}

		try
		{
			// Closing comes before the shutdown check, so the reply to a shutdown request is
			// already sent and the socket released before the JVM exits.
			if(comm != null)
				comm.close();
		}
		catch (Throwable e)
		{
			// ignore close failures
		}
		// shut the system down if the last request asked for it
		if(message != null && message.getProcessor().equals("ShutdownSystemProcessor"))
		{
			// Logged to the access and system logs before exit(0) ends the whole process.
			LogManager.getAccessLogger().Log("Admin ShutdownSystem success");
			LogManager.getSystemLogger().Log("Admin ShutdownSystem success");
			System.out.println("System shutdown.");
			System.exit(0);
		}
	}
}
