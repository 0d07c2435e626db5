/*
 * Collects finished tasks for monitoring. addTask counts every task per channel and keeps only
 * failed ones (error number below 0) in a list; a watcher thread periodically, or when the list
 * nears capacity, notifies the ServiceInfoCollector observer, whose update takes the list through
 * getTasks and reads the counters. Building the queue starts both threads.
 */
package cn.com.brivotia.netsign.jmx;

import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

public class TaskQueue extends Observable {
	private ArrayList tasksOnLine;
	private ArrayList tasksOffLine;
	/**
	 * Initial list capacity and the basis for the watcher's early trigger above 800 queued tasks.
	 */
	private int queueMax = 1000;
	private QueueWatcher watcher;
	private ServiceInfoCollector coll;
	private HashMap taskCounts;
	private static TaskQueue instance;

	/**
	 * The server's one task queue, built (and its collector and watcher threads started) on first use.
	 */
	public static synchronized TaskQueue getInstance() {
		if (instance == null) {
			instance = new TaskQueue();
		}
		return instance;
	}

	TaskQueue() {
		tasksOnLine = new ArrayList(queueMax);
		tasksOffLine = new ArrayList(queueMax);
		taskCounts = new HashMap();
		coll = new ServiceInfoCollector();
		coll.start();
		this.addObserver(coll);
		watcher = new QueueWatcher();
		watcher.start();
	}

	public HashMap getTaskCount(){
		return taskCounts;
	}
	/**
	 * Stops both threads, each leaving after its current sleep, and replaces the observers so only
	 * the new collector gets updates.
	 */
	public void renewCollector(){
		watcher.stop();
		coll.stop();
		coll = new ServiceInfoCollector();
		coll.start();
		this.deleteObservers();
		this.addObserver(coll);
		watcher = new QueueWatcher();
		watcher.start();
	}
	public synchronized void addTask(Task t) {
		TaskCount tc = (TaskCount)taskCounts.get(t.getChannelID());
		if (tc == null) {
			tc = new TaskCount();
			taskCounts.put(t.getChannelID(), tc);
		}
		// An error number of 0 or more counts as success and is not queued; failed tasks are
		// queued for per-error counting.
		if (t.getErrorNum() > -1) {
			tc.addSuccess();
		}
		else {
			tc.addFailed();
			tasksOnLine.add(t);
		}
	}

	public synchronized ArrayList getTasks() {
		// Swaps in the spare list and creates a new spare, so the caller owns the returned list
		// while addTask writes to a different one.
		ArrayList tmp = tasksOnLine;
		tasksOnLine = tasksOffLine;
		tasksOffLine = new ArrayList(queueMax);
		return tmp;
	}

	public int size() {
		return tasksOnLine.size();
	}

	class QueueWatcher implements Runnable {
		private Thread t = null;
		private boolean isStop = false;

		public void run() {
			ConsoleLogger.logString("QueueWatcher started");
			long last = 0;
			while (!isStop) {
				long now = System.currentTimeMillis();
				// With queueMax 1000 this fires once more than 800 tasks wait, regardless of the
				// interval, and does not reset last; setChanged is needed because notifyObservers
				// does nothing unless the changed flag is set.
				if (size() > queueMax * 8 / 10) {
					TaskQueue.this.setChanged();
					TaskQueue.this.notifyObservers();
					TaskQueue.this.clearChanged();
				}
				else if ( (now - last) >= ExtendedConfig.getTaskQueueWatchInterval()) {
					TaskQueue.this.setChanged();
					TaskQueue.this.notifyObservers();
					last = now;
					TaskQueue.this.clearChanged();
				}
				try {
					// Both triggers are checked every 10 s, so either can act up to 10 s late.
					Thread.sleep(10 * 1000);
				} catch (Exception e) {
					ConsoleLogger.logException(e);
				}
			}
		}

		public void stop() {
			isStop = true;
			t = null;
		}

		public void start() {
			t = new Thread(this);
			t.setName("TaskQueue Watcher Thread");
			t.start();
		}
	}

	public static void main(String[] args) {
		TaskQueue tq = new TaskQueue();
		Task t = Task.getInstance("1", 1);
		tq.addTask(t);
		tq.addTask(t);
		System.out.println(tq.size());
		ArrayList list = tq.getTasks();
		System.out.println(list.size());
		System.out.println(tq.size());
		tq.addTask(t);
		tq.addTask(t);
		System.out.println(tq.size());
	}
}
