/*
 * Exercises the object pool. main registers a Pool built for this class under "pool1" and starts
 * six threads, each looping forever to take an object and free it straight back. A further monitor
 * thread prints usingSize every five seconds.
 */
package cn.com.brivotia.netsign.pool;

public class SamplePoolable implements Runnable, Poolable {

    public static void main(String[] args) throws Exception {



        Pool p = new Pool("cn.com.brivotia.netsign.pool.SamplePoolable",5,null);

        Pools.putPool("pool1",p);

        for(int i =0; i<6;i++){
            SamplePoolable tp = new SamplePoolable();
            Thread t = new Thread(tp);
            t.start();
        }

        Thread t = new Thread(new Runnable() {
            @Override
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

    @Override
    public void run() {
        while (true) {
            Pool p = Pools.getPool("pool1");
            try {
                // The cast assumes the pool hands out SamplePoolable instances, matching the class
                // name given to the Pool; any exception ends only this worker thread.
                SamplePoolable po = (SamplePoolable) p.getObject();
                p.freeObject(po);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    @Override
    public boolean equals(Poolable parameterString) {
        // Always false, so no two pooled objects compare equal.
        return false;
    }

    @Override
    public void init(Object parameter) throws Exception {

    }

    @Override
    public void destory() throws Exception {

    }

    @Override
    public void destroy() throws Exception {

    }
}
