/*
 * Produces random bytes for Random callers: it takes SecureRandom output and XORs each 16-byte
 * block with one byte drawn from a shared 2 MiB buffer of SecureRandom bytes. The buffer, its read
 * position and a refresh flag are static. The first constructor fills the buffer and starts one
 * background thread, which replaces the buffer once reads pass the halfway point.
 */
package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class NSRandom extends Random {

	private static final long serialVersionUID = 3609667680271768782L;

	private static SecureRandom sRan = new SecureRandom();

	private static int bufsize = 1024 * 1024 * 2;
	private static int ranBlockSize = 16;

	private static byte[] ranbuf = new byte[bufsize];

	private static AtomicInteger ranPos = new AtomicInteger(0);

	private static boolean needRestBuff = false;

	private static Thread randomReseter;

	private static synchronized byte nextByteFromBuffer() {
		// The position wraps to 0 at the end of the buffer, and reaching index 1048576 flags the
		// refresh thread.
		int pos = ranPos.getAndAdd(1);
		if (pos >= bufsize) {
			ranPos.set(0);
			pos = 0;
		}
		if (pos == bufsize / 2) {
			needRestBuff = true;
		}
		return ranbuf[pos];
	}

	public void nextBytes(byte[] ran) {
		sRan.nextBytes(ran);
		byte r = nextByteFromBuffer();
		for (int i = 0; i < ran.length; i++) {
			ran[i] = (byte) (ran[i] ^ r);
			// For 32 bytes, bytes 0–15 use the first buffer byte and bytes 16–31 the second; no
			// extra byte is taken after the final block.
			if ((i + 1) % ranBlockSize == 0) {
				if (i + 1 < ran.length) {
					r = nextByteFromBuffer();
				}
			}
		}
	}

	public NSRandom() {
		super();
		startGenerator();
	}

	private void startGenerator() {
		synchronized (sRan) {
			if (randomReseter == null) {
				sRan.nextBytes(ranbuf);
				randomReseter = new Thread(new RandomBufferRester());
				randomReseter.setName("Random Number Generator");
				randomReseter.start();
				System.out.println("Start random generator");
			}
		}
	}

	private class RandomBufferRester implements Runnable {

		@Override
		public void run() {
			for (;;) {
				if (needRestBuff) {
					byte[] tmpr = new byte[bufsize];
					sRan.nextBytes(tmpr);
					// A new array replaces the buffer whole instead of being filled in place.
					ranbuf = tmpr;
					needRestBuff = false;
				}
				try {
					Thread.sleep(200);
				} catch (Exception ex) {
				}
			}
		}

	}

	public static void main(String[] args) {
		ConsoleLogger.binary_log_in_uppercase = true;
		ConsoleLogger.binary_log_with_linefeed = false;
		ConsoleLogger.binary_log_with_space = false;
		ConsoleLogger.binary_log_with_title = false;

		NSRandom nsr = new NSRandom();
		byte[] bs = new byte[32];
		for (int i = 0; i < 100; i++) {
			nsr.nextBytes(bs);
			ConsoleLogger.logBinary("ran", bs);
		}
	}

}
