/*
 * Supplies random values by XORing each byte that java.util.Random produces with the next byte of
 * a shared static 2 MiB buffer filled from SecureRandom. All instances share the buffer, the read
 * position and the refill flag. The first constructor call fills the buffer and starts a daemon
 * thread, which swaps in a fresh buffer once reads reach the midpoint.
 */
package cn.com.brivotia.netsign.crypto.util;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * 随机数产生器
 * 
 */
public class NSRandom extends Random {

	private static final long serialVersionUID = 3609667680271768782L;

	private static SecureRandom sRan = new SecureRandom();

	private static int bufsize = 1024 * 1024 * 2;	// 缓存大小

	private static int ranBlockSize = 16;		// RANDOM数据块大小,缺省16字节

	// 随机数缓存
	private static byte[] ranbuf = new byte[bufsize];

	private static AtomicInteger ranPos = new AtomicInteger(0); // 读取位置

	private static boolean needRestBuff = false;

	private static Thread randomReseter; // 处理线程

	/**
	 * Hands out buffer bytes in order. Past the end the position wraps to 0, and reading index
	 * 1,048,576 (half of bufsize) raises the refill flag for the background thread.
	 */
	private static synchronized byte nextByteFromBuffer() {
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

	/**
	 * 获取随机字节流
	 */
	public void nextBytes(byte[] ran) {
		super.nextBytes(ran);
		byte r = nextByteFromBuffer();
		for (int i = 0; i < ran.length; i++) {
			ran[i] ^= r;
			// Skips a draw after the last byte, so each call consumes exactly ran.length buffer
			// bytes.
			if (i + 1 < ran.length) {
				r = nextByteFromBuffer();
			}
		}
	}

	/**
	 * 获取随机整型
	 */
	public int nextInt() {
		int i = super.nextInt();
		byte[] bs = CryptoUtil.int2Bytes(i);
		byte r;
		for (int j = 0; j < bs.length; j++) {
			r = nextByteFromBuffer();
			bs[j] ^= r;
		}
		return CryptoUtil.generateInt(bs);
	}

	public NSRandom() {
		this.startGenerator();
	}

	private void startGenerator() {
		// Locking on the shared SecureRandom lets only the first constructor fill the buffer and
		// start the thread.
		synchronized (sRan) {
			if (randomReseter == null) {
				sRan.nextBytes(ranbuf);
				randomReseter = new Thread(new RandomBufferRester());
				randomReseter.setName("Random Number Generator");
				randomReseter.setDaemon(true);
				randomReseter.start();
				System.out.println("Start random generator");
			}
		}
	}

	/**
	 * 处理线程，负责同步数据
	 */
	private class RandomBufferRester implements Runnable {
		public void run() {
			while (true) {
				if (NSRandom.needRestBuff) {
					byte[] tmpr = new byte[bufsize];
					sRan.nextBytes(tmpr);
					ranbuf = tmpr;
					NSRandom.needRestBuff = false;
				}
				try {
					Thread.sleep(200);
				} catch (Exception e) {
				}
			}

		}
	}
	
	
	
	public static void main(String[] args){
		byte[] key = new byte[16];
		new NSRandom().nextBytes(key);
		System.out.println(Arrays.toString(key));
		String DESKey = Base64.encode(key);
		System.out.println("base64后结果："+DESKey);
		byte[] s = new byte[24];
		System.arraycopy(key, 0, s, 0, 16);
		System.arraycopy(key, 0, s, 16, 8);
		System.out.println(Arrays.toString(s));
	}
}
