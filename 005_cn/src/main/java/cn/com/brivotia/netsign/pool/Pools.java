/*
 * A process-wide registry from names to Pool objects; both methods lock the class, so concurrent
 * callers share one map.
 */
package cn.com.brivotia.netsign.pool;

import java.util.HashMap;
import java.util.Map;

/**
 * Pools registered under a name.
 */
public class Pools {
    private static final Map pools = new HashMap();

    public static synchronized void putPool(String name, Pool pool) {
        pools.put(name, pool);
    }

    public static synchronized Pool getPool(String name) {
        return (Pool) pools.get(name);
    }
}
