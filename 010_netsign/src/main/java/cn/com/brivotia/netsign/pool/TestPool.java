/*
 * Exercises a pool by starting six worker threads that endlessly take and return TestPool objects
 * from a pool of size 5 registered as "pool1". That is one worker more than the pool size. A
 * monitor thread prints usingSize every five seconds. The class is also the pooled type itself:
 * its Poolable methods do nothing, and equals(Poolable) always returns false.
 */
package cn.com.brivotia.netsign.pool;

public class TestPool implements Runnable, Poolable {

	public static void main(String[] args) throws Exception {
		Pool p = new Pool("cn.com.brivotia.netsign.pool.TestPool", 5, null);
		Pools.putPool("pool1", p);
		for (int i = 0; i < 6; i++) {
			TestPool tp = new TestPool();
			Thread t = new Thread(tp);
			t.start();
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (true) {
					Pool p = Pools.getPool("pool1");
					System.out.println(p.usingSize());
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		});
		t.start();
	}

	public void run() {
		while (true) {
			Pool p = Pools.getPool("pool1");
			try {
				TestPool po = (TestPool) p.getObject();
				p.freeObject(po);
			} catch (Exception e) {
				e.printStackTrace();
				// A worker stops only when getObject or freeObject throws.
				break;
			}
		}
	}

	public boolean equals(Poolable p) {
		return false;
	}

	public void init(Object p) throws Exception {
	}

	public void destory() throws Exception {
	}

}
