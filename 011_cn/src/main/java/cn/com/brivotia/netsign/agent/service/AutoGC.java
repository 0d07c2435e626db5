/*
 * Background loop that samples heap use every delay seconds and calls System.gc() when memory
 * looks tight. start launches a new thread running run, and stop sets a flag that ends the loop
 * after its current sleep.
 */
package cn.com.brivotia.netsign.agent.service;

public class AutoGC implements Runnable {

    private Thread t;

    private boolean stop;

    private long delay;

    public AutoGC(long delay) {
        this.delay = delay;
    }

    public void run() {
        long freeMem = Runtime.getRuntime().freeMemory();
        // totalMemory is the heap currently allocated, not the JVM maximum, so the percentages are
        // relative to the present heap size.
        long maxMem = Runtime.getRuntime().totalMemory();
        long usedMem = maxMem - freeMem;

        while (!stop) {
            try {
                // delay is in seconds; for example, 30 sleeps 30000 ms.
                Thread.sleep(delay * 1000L);
            } catch (Exception e) {
            }

            maxMem = Runtime.getRuntime().totalMemory();
            long freeMemNow = Runtime.getRuntime().freeMemory();
            long usedMemNow = maxMem - freeMemNow;
            long addMem = usedMemNow - usedMem;

            // Fires when free memory is under 10% of the heap or used memory grew by more than 20%
            // since the last sample. For example, 50 MB used before and 61 MB now gives 11*100/50
            // = 22, which is above 20.
            if (freeMemNow * 100L / maxMem < 10L || addMem * 100L / usedMem > 20L) {
                System.out.println("NetSignAgent calling GC...");

                System.gc();
            }

            freeMem = freeMemNow;
            usedMem = usedMemNow;
        }
    }

    public void start() {
        t = new Thread(this);
        t.start();
    }

    public void stop() {
        this.stop = true;
        t = null;
    }
}
