/*
 * Hooks an agent reports to: log text, exceptions and byte dumps, mark the start and end of each
 * call, and run around sending each message over a socket.
 */
package cn.com.brivotia.netsign.newagent;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;

import java.net.Socket;

public interface NetSignAgentBasicCallBack{
	
	public void log(String msg);
	
	public void log(String msg, Exception e);
	
	public void logBinary(String title, byte[] bs);
	
	public void beginCalling(NetSignAgentBasic agent);
	
	public void endCalling(NetSignAgentBasic agent);
	
	public void beforeSendMsg(ConnectConfig config, Socket socket, NSMessage msg);
	
	public void afterSendMsg(ConnectConfig config, Socket socket, NSMessage msg, NSMessageOpt opt);
}
