/*
 * Contract for a connection to one signing service: open it, send a message and get its reply,
 * then close it.
 */
package cn.com.brivotia.netsign.agent.newcommunitor;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;

public abstract interface AgentCommunitor {
	public abstract NSMessageOpt sendMessage(NSMessage msg)
			throws NetSignAgentException;

	public abstract void close();

	public abstract void openConnection() throws NetSignAgentException;
}
