/*
 * Makes random bytes, and IDs built from a 14-digit yyyyMMddHHmmss timestamp plus a five-digit
 * random tail.
 */
package cn.com.brivotia.netsign.crypto.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RadomNumber
{
  private static Date date = new Date();
  private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
  private static NSRandom random = new NSRandom();

  public static byte[] getRandomBytes(int length) {
    byte[] rd = new byte[length];
    random.nextBytes(rd);
    return rd;
  }

  /**
   * Synchronized because every call shares the static date and formatter; SimpleDateFormat is not
   * thread-safe.
   */
  public static synchronized String getRandom() {
    date.setTime(System.currentTimeMillis());

    int tail = random.nextInt();
    // Clearing the sign bit keeps the remainder in 0..99999, and lifting values below 10000 keeps
    // the tail five digits: 3 becomes 10003.
    tail &= 2147483647;
    tail %= 100000;
    if (tail < 10000)
      tail += 10000;
    return sdf.format(date) + tail;
  }

  public static void main(String[] args) {
    while (true)
      System.out.println(getRandom());
  }
}
