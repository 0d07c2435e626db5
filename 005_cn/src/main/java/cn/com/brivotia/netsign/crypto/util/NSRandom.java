/*
 * Hands out random bytes and ints from one shared static SecureRandom, serializing callers by
 * locking on that instance. A static initializer creates the generator and a 2 MiB buffer.
 * startGenerator fills the buffer from sRan and starts one background thread. That thread polls
 * every 200 ms and replaces the buffer whenever needRestBuff is set. main starts 30 threads that
 * each draw 10000 16-byte values.
 */
package cn.com.brivotia.netsign.crypto.util;

import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class NSRandom extends Random
{
  private static final long serialVersionUID = 3609667680271768782L;
  private static SecureRandom sRan = new SecureRandom();
  private static Random innerRan = null;
  private static int bufsize;
  private static int ranBlockSize;
  private static byte[] ranbuf;
  private static AtomicInteger ranPos;
  private static boolean needRestBuff;
  private static Thread randomRegister;

  public void nextBytes(byte[] ran)
  {
    // Every NSRandom object delegates to the same static generator, so this lock makes callers
    // across all instances take turns.
    synchronized (innerRan) {
      innerRan.nextBytes(ran);
    }
  }

  public int nextInt()
  {
    synchronized (innerRan) {
      return innerRan.nextInt();
    }
  }

  private void startGenerator() {
    synchronized (sRan) {
      // The null check runs under the sRan lock, so only one refresher thread can be started even
      // if callers race here.
      if (randomRegister == null) {
        sRan.nextBytes(ranbuf);
        randomRegister = new Thread(new RandomBufferRester());
        randomRegister.setName("Random Number Generator");
        randomRegister.start();
        System.out.println("Start random generator");
      }
    }
  }

  public static void main(String[] args) {
    for (int i = 0; i < 30; i++) {
      Runnable tester = new Runnable() {
        public void run() {
          for (int i = 0; i < 10000; i++) {
            byte[] key = new byte[16];
            new NSRandom().nextBytes(key);
            Base64.encode(key);
          }
        }
      };
      Thread t = new Thread(tester);
      t.start();
    }
  }

  private class RandomBufferRester implements Runnable
  {
    private RandomBufferRester()
    {
    }

    public void run()
    {
      while (true) {
        if (NSRandom.needRestBuff) {
          byte[] tmpr = new byte[NSRandom.bufsize];
          NSRandom.sRan.nextBytes(tmpr);
          // The new bytes are generated into a separate array and then assigned, so the buffer is
          // swapped by reference rather than rewritten in place.
          NSRandom.ranbuf = tmpr;
          NSRandom.needRestBuff = false;
        }
        try {
          Thread.sleep(200L);
        }
        catch (Exception e)
        {
        }
      }
    }
  }
  static {
    innerRan = null;
    innerRan = new SecureRandom();
    // 1048576 * 2 = 2,097,152 bytes, i.e. 2 MiB.
    bufsize = 1048576 * 2;
    ranBlockSize = 16;
    ranbuf = new byte[bufsize];

    ranPos = new AtomicInteger(0);
    needRestBuff = false;
  }
}
