package cn.com.brivotia.netsign.agent.newcommunitor;

import cn.com.brivotia.netsign.agent.NetSignAgentRes;

import java.util.ArrayList;

/**
 * Pool of ThinCommunicators for CommunicatorManager, as CommunitorPool is for CommunitorManager.
 * Starts full with getMaxPoolSize unconnected communicators; each connects on its first use.
 */
public class CommunicatorPool {
	private ArrayList connections = new ArrayList();

	public CommunicatorPool() {
		int size = NetSignAgentRes.getMaxPoolSize();
		for (int i = 0; i < size; i++)
			this.connections.add(new ThinCommunicator());
	}

	/**
	 * A communicator is closed instead of stored only when the pool already holds more than the
	 * maximum.
	 */
	public synchronized void freeCommunitor(ThinCommunicator comm) {
		// The test is "more than", so a pool already at the maximum still takes one more and can
		// hold max + 1.
		if (this.connections.size() > NetSignAgentRes.getMaxPoolSize()) {
			comm.close();
		} else {
			this.connections.add(comm);
			// Wakes every thread blocked in getCommunitor; each one rechecks the pool.
			notifyAll();
		}
	}

	/**
	 * Blocks until a communicator is free; if the wait is interrupted, it returns null.
	 */
	public synchronized ThinCommunicator getCommunitor() {
		try {
			// A loop, not an if: another waiter may take the communicator first, and wait can
			// return spuriously.
			while (this.connections.size() == 0) {
				wait();
			}
			// Taken from the end, so the most recently freed communicator is reused first.
			return (ThinCommunicator) this.connections.remove(this.connections.size() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
