/*
 * Keeps a bounded set of reusable objects of a class loaded by name, handing them out through
 * getObject and taking them back through freeObject or dropObject. All three share one lock object
 * that guards the idle list and the in-use count. Each time an object is returned or destroyed,
 * notifyAll wakes any borrowers waiting on that lock. New instances are created reflectively and
 * initialised with the parameter given to the constructor. Each object taken out should go back
 * through exactly one freeObject or dropObject call, because both decrement the in-use count.
 */
package cn.com.brivotia.netsign.pool;

import cn.com.brivotia.netsign.agent.NetSignAgentRes;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.util.ArrayList;

public class Pool {

    /**
     * Class.forName resolves the name once. newInstance later needs a public no-argument
     * constructor, and the cast to Poolable fails with ClassCastException if the class does not
     * implement it.
     */
    private Class pooledClass;
    private int maxSize;
    /**
     * Counts objects handed out and not yet freed or dropped; it is compared with maxSize both to
     * decide whether to wait and whether a freed object is kept.
     */
    private int usingSize = 0;
    private Object lock = new Object();
    /**
     * Holds idle objects as a stack: freeObject appends and getObject takes from the end, so the
     * most recently freed object is reused first.
     */
    private ArrayList pooledObjects = new ArrayList();
    private Object initPara;

    public Pool(String className, int maxSize,Object initPara) throws ClassNotFoundException {
        this.pooledClass = Class.forName(className);
        this.maxSize = maxSize;
        this.initPara = initPara;
    }

    public int usingSize(){
        return usingSize;
    }

    public Poolable getObject() throws Exception {

        // A zero or negative maxSize disables the pool, so callers get null rather than an object.
        if(maxSize<=0){
            return null;
        }
        synchronized (lock) {
            // When the pool is exhausted this waits until an object is freed or the maximum wait
            // time passes; afterwards a new instance is created regardless of how many are in use.
            waitMs();
            Poolable obj;
            if (pooledObjects.size() > 0) {
                obj = (Poolable) pooledObjects.remove(pooledObjects.size() - 1);
            } else {
                obj = (Poolable) pooledClass.newInstance();
                obj.init(initPara);
            }
            usingSize++;
            return obj;
        }
    }

    private void waitMs() {
        // Must run while holding lock, since Object.wait otherwise throws
        // IllegalMonitorStateException; getObject ensures this. Exhaustion is checked once on
        // entry, and with a max wait of 1000 ms each slice is 500 ms. An interrupt is caught and
        // printed, and getObject then proceeds anyway.
        boolean poolExhausted = (usingSize >= maxSize);
        int maxMs = NetSignAgentRes.getMaxWaitTime();
        try {
            long s = System.currentTimeMillis();
            if (poolExhausted) {
                long pass;
                do {
                    // Waits in half-interval slices and checks the total elapsed time, so early
                    // wake-ups end the wait only once an object has been freed.
                    lock.wait(maxMs/2);
                    pass = (System.currentTimeMillis() - s);
                } while (pass < maxMs && usingSize >= maxSize);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void freeObject(Poolable obj) {
        if(obj==null){
            return ;
        }
        synchronized (lock) {
            // A freed object is kept for reuse only while the in-use count is below maxSize;
            // otherwise it is destroyed through dropObject, which does the decrement instead.
            if (usingSize < maxSize) {
                pooledObjects.add(obj);
                usingSize--;
            } else {
                dropObject(obj);

            }
            try{
                lock.notifyAll();
            }catch (IllegalMonitorStateException e){
                ConsoleLogger.logException(e);
            }
        }
    }

    /**
     * Java monitors are reentrant, so freeObject can call this while already holding lock. The
     * count is decremented even when destory throws.
     */
    public void dropObject(Poolable obj) {
        synchronized (lock) {
            try {
                obj.destory();
            } catch (Exception e) {
                ConsoleLogger.logException(e);
            }
            usingSize--;
            try{
                lock.notifyAll();
            }catch (IllegalMonitorStateException e){
                ConsoleLogger.logException(e);
            }
        }
    }

}
