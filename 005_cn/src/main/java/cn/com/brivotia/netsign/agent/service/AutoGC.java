/*
 * Runs a background loop that samples heap usage every delay seconds and calls System.gc when
 * memory is short or growing fast. start launches the loop on a new thread, and stop sets a flag
 * that the loop reads once per cycle, before it sleeps.
 */
package cn.com.brivotia.netsign.agent.service;

public class AutoGC implements Runnable
{

    public AutoGC(long delay)
    {
        worker = null;
        this.delay = delay;
    }

    @Override
    public void run()
    {
        long freeMem = Runtime.getRuntime().freeMemory();
        // This is the current heap size, not the maximum; it is read again on each check.
        long maxMem = Runtime.getRuntime().totalMemory();
        long usedMem = maxMem - freeMem;
        do
        {
            if(stop)
                break;
            try
            {
                Thread.sleep(delay * 1000L);
            }
            catch(Exception ex) { }
            maxMem = Runtime.getRuntime().totalMemory();
            long freeMem2 = Runtime.getRuntime().freeMemory();
            long usedMem2 = maxMem - freeMem2;
            long addMem = usedMem2 - usedMem;
            // A collection is requested when free memory is below 10% of the current heap, or when
            // used memory rose by more than 20% since the last sample; for example, going from 100
            // MB to 125 MB used is a 25% rise.
            if(freeMem2 * 100L / maxMem < 10L || addMem * 100L / usedMem > 20L)
            {
                System.out.println("NetSignAgent calling GC...");
                System.gc();
            }
            freeMem = freeMem2;
            usedMem = usedMem2;
        } while(true);
    }

    public void start()
    {
        worker = new Thread(this);
        worker.start();
    }

    public void stop()
    {
        stop = true;
        worker = null;
    }

    private Thread worker;
    private boolean stop;
    private long delay;
}
