/*
 * Hands out one shared SM2 key pair per JVM and regenerates it once every 24 hours. expire starts
 * at 0, so the first call always generates a pair. The deadline is checked again inside the class
 * lock, so when several threads arrive together, only one of them regenerates.
 */
package cn.com.brivotia.netsign.agent.impl.project.util;

import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.security.InvalidKeyException;
import java.security.KeyPair;

public class KeyPairCreator {
	
	private static KeyPair keyPair;
	private static long expire;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
	 */
	private static final long LIVE_MILLI = 24 * 60 * 60 * 1000;
	
	public static KeyPair getKeyPair() {
		long nowTime = System.currentTimeMillis();
		if(nowTime>expire) {
			synchronized(KeyPairCreator.class) {
				if(nowTime>expire) {
					// The deadline moves forward before generation, so if generation throws, the
					// locked path does not try again until the next day.
					expire = System.currentTimeMillis()+LIVE_MILLI;
					try {
						long start = System.currentTimeMillis();
						keyPair = CryptoUtil.genSm2KeyPair();
						ConsoleLogger.logString("更新密钥耗时："+(System.currentTimeMillis()-start));
					} catch (InvalidKeyException e) {
						ConsoleLogger.logException(e);
					}
				}
			}
		}
		// If no pair exists, because generation failed, one more attempt is made outside the lock;
		// null is returned if that attempt fails too.
		if(keyPair!=null) {
			return keyPair;
		} else {
			try {
				keyPair = CryptoUtil.genSm2KeyPair();
			} catch (InvalidKeyException e) {
				ConsoleLogger.logException(e);
			}
			return keyPair;
		}
		
	}
	
	
	/**
	 * Starts ten threads; each calls getKeyPair 50 times, 2 s apart, and prints every pair it
	 * gets.
	 */
	public static void main(String[] args) {
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				System.out.println(Thread.currentThread().getName());
				for(int i=0;i<50;i++) {
					KeyPair p = KeyPairCreator.getKeyPair();
					System.out.println(p);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}				
			}
		};
		for(int i=0;i<10;i++) {
			new Thread(r).start();
		}
		
		
	}

}
