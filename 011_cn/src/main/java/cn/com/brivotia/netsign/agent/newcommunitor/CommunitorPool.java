/*
 * Blocking pool of communitors, filled at construction with the configured maximum number of
 * unconnected ones and handed out last-in first-out.
 */
package cn.com.brivotia.netsign.agent.newcommunitor;

import cn.com.brivotia.netsign.agent.NetSignAgentRes;

import java.util.ArrayList;

public class CommunitorPool {
	private ArrayList connections = new ArrayList();

	public CommunitorPool() {
		int size = NetSignAgentRes.getMaxPoolSize();
		for (int i = 0; i < size; i++)
			this.connections.add(new ThinCommunitor());
	}

	/**
	 * Closes the returned communitor only when the idle list already exceeds the maximum;
	 * otherwise it keeps it and wakes waiting borrowers.
	 */
	public synchronized void freeCommunitor(AgentCommunitor comm) {
		if (this.connections.size() > NetSignAgentRes.getMaxPoolSize()) {
			comm.close();
		} else {
			this.connections.add(comm);
			notifyAll();
		}
	}

	/**
	 * Waits while the list is empty, and returns null if the wait is interrupted.
	 */
	public synchronized ThinCommunitor getCommunitor() {
		try {
			while (this.connections.size() == 0) {
				wait();
			}
			return (ThinCommunitor) this.connections
					.remove(this.connections.size() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String toString() {
		if ((this.connections == null) || (this.connections.size() == 0))
			return "";
		StringBuffer buf = new StringBuffer();
		int size = this.connections.size();
		for (int i = 0; i < size; i++)
			buf.append(new StringBuffer(this.connections
					.get(i).toString()).append("\n").toString());
		return buf.toString();
	}
}
