/*
 * Runs a background thread that every ten seconds requests garbage collection when the heap has
 * grown within 1 MB of its maximum and under a tenth of it is free. start launches the loop, and
 * stop clears the flag the loop checks.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

public class GCThread
    implements Runnable {
  private Thread t;
  private boolean flag = true;

  public GCThread() {
  }

  public void start() {
    t = new Thread(this);
    t.setName("GCCaller");
    t.start();
  }

  public void stop() {
    flag = false;
    t = null;
  }

  public void run() {
    Runtime r = Runtime.getRuntime();
    while (flag) {
      try {
        long maxMem = r.maxMemory();
        long freeMem = r.freeMemory();
        long totalMem = r.totalMemory();
        // heap is near its limit and less than 10% of it is free
        if ( (totalMem >= maxMem - 1024 * 1024) &&
            (freeMem * 100 / maxMem < 10)) {
          System.out.println("Call GC...");
          System.gc();
        }
        // The sleep sits inside the try, so an interruption is logged and the loop continues.
        Thread.sleep(10000);
      }
      catch (Exception e) {
        ConsoleLogger.logException(e);
      }
    }
  }
}
