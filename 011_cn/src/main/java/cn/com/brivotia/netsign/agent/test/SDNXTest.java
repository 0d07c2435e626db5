/*
 * Stress-tests message signing from several threads against one signing service that is set up
 * once, either in the static initializer or on demand through initialize. Five threads each sign a
 * fixed message in an endless loop, printing and continuing past any exception. A thread exits at
 * once if setup did not succeed.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignService;
import cn.com.brivotia.netsign.agent.PBCAgent;

public class SDNXTest {
	public static boolean initialized = false;
	public static Object lock;
	static {
		NetSignService[] signServices = new NetSignService[1];
		try {
			signServices[0] = NetSignService.getInstance("192.168.2.248", 40019, "111");
			int result = PBCAgent.initialize(signServices);
			// A result of -1 or lower leaves initialized false, while initialize treats only
			// exactly -1 as a failure.
			if (result > -1)
				initialized = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		lock = new Object();
	}

	public static void main(String[] args) {
		for (int i = 0; i < 5; i++) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					if(!initialized) {
						System.out.println("PBCAgent not initialized.");
						return;
					}
					while(true)
					{
						try {
						byte[] text = "test".getBytes();
							PBCAgent.signMsg(text, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			}).start();

		}
	}

	public static void initialize(String ip, int port, String pwd) throws Exception {

		// The unsynchronized check skips locking once setup is done, and the second check inside
		// the lock stops two threads from both initializing.
		if (initialized)
			return;
		synchronized (lock) {
			if (initialized)
				return;
			NetSignService[] signServices = new NetSignService[1];
			signServices[0] = NetSignService.getInstance(ip, port, pwd);
			int result = PBCAgent.initialize(signServices);
			if (result == -1) {
				throw new Exception("初始化失败");
			} else {
				initialized = true;
				System.out.println(Thread.currentThread().getName() + " initialized");
			}
		}

	}

}
