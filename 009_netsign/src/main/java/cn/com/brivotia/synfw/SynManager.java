package cn.com.brivotia.synfw;

/**
 * Carries the changes of this server to its peers; the server's start (initSYN) greets them.
 */
public interface SynManager extends cn.com.brivotia.netsign.SynManager {
	/** Sends the task to every peer; a peer that fails is logged, the others still get it. */
	void addTask(Task task);
}
