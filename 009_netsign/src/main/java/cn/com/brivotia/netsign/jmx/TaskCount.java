/*
 * Every method locks the instance, so increments from several threads are not lost and getTotal
 * sums both counters at one consistent moment.
 */
package cn.com.brivotia.netsign.jmx;

/**
 * Running totals of one channel's handled requests.
 */
public class TaskCount {
	private long success;
	private long failed;

	public synchronized void addSuccess() {
		success++;
	}

	public synchronized void addFailed() {
		failed++;
	}

	public synchronized long getSuccess() {
		return success;
	}

	public synchronized long getFailed() {
		return failed;
	}

	public synchronized long getTotal() {
		return success + failed;
	}
}
