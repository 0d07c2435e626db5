/*
 * Runs a loop on its own thread that wakes every delay seconds and compares heap use with the
 * previous check. It calls System.gc when free memory is below 10% of the current heap, or when
 * used memory grew by more than 20%. start launches the thread, and stop sets the flag the loop
 * checks after each sleep.
 */
package cn.com.brivotia.netsign.agent;

public class AutoGC implements Runnable
{

	private Thread thread;

	private boolean stop;

	private long delay;


	public AutoGC(long delay)
	{
		this.delay = delay;
	}

	public void run()
	{
		long freeMem = Runtime.getRuntime().freeMemory();
		// This is the heap currently allocated, not the maximum heap. It is sampled again on each
		// check.
		long totalMem = Runtime.getRuntime().totalMemory();
		long usedMem = totalMem - freeMem;

		while (!stop)
		{
			try
			{
				// delay is in seconds, and an interrupted sleep is ignored.
				Thread.sleep(delay * 1000);
			} catch (Exception e)
			{

			}

			totalMem = Runtime.getRuntime().totalMemory();
			long freeMemNow = Runtime.getRuntime().freeMemory();
            long usedMemNow = totalMem - freeMemNow;
            long addMem = usedMemNow - usedMem;
            if (freeMemNow * 100 / totalMem < 10 || addMem * 100 / usedMem > 20) {
              System.out.println("NetSignAgent calling GC...");
              System.gc();
            }
            freeMem = freeMemNow;
            usedMem = usedMemNow;
		}
	}

	public void start()
	{
		thread = new Thread(this);
		thread.start();
	}

	public void stop()
	{
		this.stop = true;
		thread = null;
	}

}
