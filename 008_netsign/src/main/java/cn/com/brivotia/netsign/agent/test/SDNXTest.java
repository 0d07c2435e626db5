/*
 * Sets up PBCAgent with a single NetSignService while the class loads, and records success in a
 * shared flag. main then starts five threads that each check the flag once. If it is set, a thread
 * calls signMsg in an endless loop, printing each exception and continuing. initialize offers a
 * lazy alternative that checks the flag twice, once outside and once inside a lock.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignService;
import cn.com.brivotia.netsign.agent.PBCAgent;

public class SDNXTest {

	/**
	 * Becomes true only after PBCAgent.initialize reports success. The threads read it once when
	 * they start.
	 */
	public static boolean initialized = false;

	public static void main(String[] args) {
		/** 多个线程同时签名 **/
		for (int i = 0; i < 5; i++) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (initialized) {// PBC客户端初始化完成后，才可进行数据签名
						while (true) {
							try {
								PBCAgent.signMsg("test".getBytes(), null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						System.out.println("PBCAgent not initialized.");
					}
				}
			}).start();
		}
	}

	static {
		try {
			NetSignService[] nss = new NetSignService[1];
			nss[0] = NetSignService.getInstance("192.168.2.248", 40019, "111");
			int success = PBCAgent.initialize(nss);
			// Any result of 0 or more counts as success here; for example, 0 sets the flag and -1
			// leaves it false.
			if (success > -1)
				initialized = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Object lock = new Object();

	public static void initialize(String host, int port, String password) throws Exception {
		// The outer check skips the lock once the flag is set. The inner check stops a thread that
		// waited on the lock from initializing a second time.
		if (!initialized) {// PBC客户端初始化完成后，才可进行数据签名
			synchronized (lock) {
				if (!initialized) {
					NetSignService[] nss = new NetSignService[1];
					nss[0] = NetSignService.getInstance(host, port, password);
					int success = PBCAgent.initialize(nss);
					// Only exactly -1 throws here, so any other value, including other negatives,
					// marks the agent initialized.
					if (success == -1) {
						throw new Exception("初始化失败");
					} else {
						initialized = true;
						System.out.println(Thread.currentThread().getName() + " initialized");
					}
				}
			}
		}
	}

}
