/*
 * Static helpers hand out raw random bytes and hex strings built from 16 random bytes, both drawn
 * from one shared NSRandom. main loops forever, printing any value that repeats the one before it.
 */
package cn.com.brivotia.netsign.crypto.util;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RadomNumber
{
  private static Date date = new Date();
  private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
  private static NSRandom random = new NSRandom();
  private static String lastRan = "";

  public static byte[] getRandomBytes(int length)
  {
    byte[] rd = new byte[length];
    random.nextBytes(rd);
    return rd;
  }

  public static synchronized String getRandom() {
    byte[] ran = new byte[16];
    random.nextBytes(ran);
    // BigInteger reads the bytes as signed, so a first byte of 0x80 or more gives a leading '-'.
    // Leading zero bytes are dropped, so the string length varies.
    return new BigInteger(ran).toString(16).toUpperCase();
  }

  public static void main(String[] args)
  {
    String lastran = "";
    int time = 0;
    while (true) {
      String ran = getRandom();
      if (ran.equals(lastran)) System.out.println(time + ":" + ran);
      time++;
      lastran = ran;
    }
  }
}
