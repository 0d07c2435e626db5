/*
 * Runs a timed load test: main reads the thread count, the duration in seconds and a Tester class
 * name from the values bundle. It builds and inits one Tester per thread by reflection, then
 * starts a worker thread for each that calls test() in a loop. All workers share static counters,
 * which are updated under the class lock. main polls once a second, prints statistics at each
 * whole minute, then sets the shared stop flag and prints final figures.
 */
package cn.com.brivotia.netsign.crypto.test;

import java.util.ResourceBundle;

public class TestLoader implements Runnable{
	private static ResourceBundle values = ResourceBundle
			.getBundle("cn.com.brivotia.netsign.crypto.test.values");
	private static long count = 0;
	private static long success = 0;
	private static long error = 0;
	private Thread t = null;
	private Tester tester = null;
	/**
	 * Set only by main; each worker sees it after its current test() call returns and then leaves
	 * its loop.
	 */
	private static volatile boolean timeout = false;
	private static Runtime runtime = null;

	public TestLoader(Tester tester) {
		if (runtime == null) {
			try {
				runtime = Runtime.getRuntime();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.tester = tester;
	}

	public void start() {
		t = new Thread(this);
		t.start();
	}

	public void run() {
		while (!timeout) {
			synchronized (TestLoader.class) {
				// Counted before test() runs, so count minus success minus error gives the calls
				// still in progress.
				count++;
			}
			try {
				tester.test();
				synchronized (TestLoader.class) {
					success++;
				}
			} catch (Exception e) {
				synchronized (TestLoader.class) {
					error++;
				}
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) {
		int threads = Integer.parseInt(values.getString("loder.threads"));
		int testtime = Integer.parseInt(values.getString("loder.testtime"));
		String className = values.getString("loder.classname");
		Tester t = null;
		System.out.println("Test start.");
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < threads; i++) {
			try {
				Class c = Class.forName(className);
				t = (Tester) c.newInstance();
				t.init();
			} catch (Exception e) {
				e.printStackTrace();
			}
			TestLoader tl = new TestLoader(t);
			tl.start();
		}
		while (true) {
			long timecurr = System.currentTimeMillis() / 1000;
			if (timecurr - now >= testtime) {
				timeout = true;
				System.out.println("Stop at " + testtime + " seconds.");
				stat(threads, testtime);
				return;
			}
			// With one-second polling this prints at 60, 120, 180 seconds and so on, and skips
			// second zero.
			if ((timecurr - now != 0) && ((timecurr - now) % 60 == 0)) {
				System.out.println((timecurr - now) + " seconds used.");
				stat(threads, (int) (timecurr - now));
			}
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private static synchronized void stat(int threads, int timeused) {
		System.out.println("Total threads:" + threads);
		System.out.println("Total processed:" + count);
		// Percent with two decimals from integer math: 987 successes of 1000 gives 9870, printed
		// as 98.70.
		int stat = (int) ((success * 10000) / count);
		String statStr = "" + (stat / 100) + "." + (stat - (stat / 100 * 100));
		System.out
				.println("Total successed:" + success + "(" + statStr + "%)");
		stat = (int) ((error * 10000) / count);
		statStr = "" + (stat / 100) + "." + (stat - (stat / 100 * 100));
		System.out.println("Total error:" + error + "(" + statStr + "%)");
		System.out.println((count - success - error)
				+ " processes have not finished");
		// Throughput is successes divided by elapsed whole seconds, using integer division.
		System.out.println("Stat:" + (success / timeused) + " per second");
		try {
			long totalMemory = runtime.totalMemory();
			long freeMemory = runtime.freeMemory();
			long maxMemory = runtime.maxMemory();
			System.out.println("Total memory: " + maxMemory);
			long usedMemory = totalMemory - freeMemory;
			stat = (int) ((usedMemory * 10000) / maxMemory);
			statStr = "" + (stat / 100) + "." + (stat - (stat / 100 * 100));
			System.out.println("Memeory used: " + usedMemory + "(" + statStr
					+ "%)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
