/*
 * Contract for handing out client sockets to a server and releasing them normally or forcibly.
 */
package cn.com.brivotia.netsign.agent.basic;

import java.io.IOException;
import java.net.Socket;

public interface SocketHandler {
	public Socket getSocket() throws IOException;

	public Socket newSocket() throws IOException;

	public void close(Socket s);
	
	public void forceClose(Socket s);

}
