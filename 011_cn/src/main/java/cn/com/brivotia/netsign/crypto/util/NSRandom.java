/*
 * Produces random bytes and ints by XOR-ing output from one shared SecureRandom with bytes read
 * from a static 2 MiB buffer that the same SecureRandom fills. The first constructor call fills
 * the buffer and starts a single daemon thread, and later instances share both. Reads walk the
 * buffer through an atomic position. Once they reach its midpoint, the thread, which polls every
 * 200 ms, swaps in a freshly filled buffer.
 */
package cn.com.brivotia.netsign.crypto.util;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @title 随机类,随机数生成默认采用SUN JDK中SecureRandom类
 */
public class NSRandom extends Random {
	private static final long serialVersionUID =  3609667680271768782L;

	private static SecureRandom sRan = new SecureRandom();
	
	private static int bufsize = 1024*2048;
	private static int ranBlockSize = 16;
	
	private static byte ranbuf[] = new byte[bufsize];
	private static AtomicInteger ranPos = new AtomicInteger(0);
	private static boolean needRestBuff = false;
	
	/**
	 * Synchronized so that the read, the wrap from bufsize back to 0 and the midpoint flag (set at
	 * index 1,048,576) happen as one step for all callers.
	 */
	private static synchronized byte nextByteFromBuffer() {
		int pos = ranPos.getAndAdd(1);
		if (pos >= bufsize) {
			ranPos.set(0);
			pos = 0;
		}
		if (pos == bufsize/2) needRestBuff = true;
		return ranbuf[pos];
	}
	
	@Override
	public void nextBytes(byte[] ran) {
		sRan.nextBytes(ran);
		byte r = nextByteFromBuffer();
		for(int i=0; i<ran.length; i++) {
			ran[i] = (byte) (ran[i]^r);
			// Each 16-byte block shares one buffer byte: for 40 bytes a new one is read after
			// indexes 15 and 31, three in all, and none after the final block.
			if ((i+1)%ranBlockSize == 0 && (i+1 < ran.length)) {
				r = nextByteFromBuffer();
			}
		}
	}
	
	@Override
	public int nextInt() {
		int i = sRan.nextInt();
		byte[] bs = CryptoUtil.int2Bytes(i);
		// One buffer byte masks every byte produced by int2Bytes.
		byte r = nextByteFromBuffer();
		for (int j = 0; j < bs.length; j++) {
			bs[j] = (byte) (bs[j]^r);
		}
		return CryptoUtil.generateInt(bs);
	}
	
	
	private static Thread randomReseter;
	public NSRandom() {
		startGenerator();
	}
	
	private void startGenerator() {
		synchronized (sRan) {
			if (randomReseter != null) return;
			sRan.nextBytes(ranbuf);
			randomReseter = new Thread(new RandomBufferRester());
			randomReseter.setName("Random Number Generator");
			randomReseter.setDaemon(true);
			randomReseter.start();
			System.out.println("Start random generator");
		}
	}
	
	private class RandomBufferRester implements Runnable {
		public void run() {
			while(true) {
				if (needRestBuff) {
					byte[] tmpr = new byte[bufsize];
					sRan.nextBytes(tmpr);
					ranbuf = tmpr;
					needRestBuff = false;
				}
				try {
					Thread.sleep(200L);
				} catch (Exception e) {}
			}
		}
	}
	
	public static void main(String[] args) {
		byte[] key = new byte[16];
		
		new NSRandom().nextBytes(key);
		System.out.println(Arrays.toString(key));
		String DESKey = Base64.encode(key);
		System.out.println("base64后结果：" + DESKey);
		
		byte[] s = new byte[24];
		System.arraycopy(key, 0, s, 0, 16);
		System.arraycopy(key, 0, s, 16, 8);
		System.out.println(Arrays.toString(s));
	}
}
