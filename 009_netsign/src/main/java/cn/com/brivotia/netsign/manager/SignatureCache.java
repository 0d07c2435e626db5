/*
 * Remembers, per signature byte array, whether it was recorded as valid, in one static map shared
 * by all callers. A background thread started when the class loads swaps in an empty map when heap
 * is short. Lookups return true only for signatures registered with true.
 */
package cn.com.brivotia.netsign.manager;

import cn.com.brivotia.netsign.frame.util.ByteArray;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 签名缓存，内存不足时由后台线程清空。
 * 
 */
public class SignatureCache
{
    private static ConcurrentHashMap cache = new ConcurrentHashMap();

    static
    {
        Thread t = new Thread(new CacheCleaner());
        t.start();
    }

    public static void registerSignature(ByteArray signature, boolean value)
    {
        try
        {
            // Stores "1" or "0" rather than the boolean. A null signature makes the map throw;
            // that is swallowed, so nothing is stored.
            cache.put(signature, value ? "1" : "0");
        } catch (Throwable e)
        {
        
        }
      
    }

    static public void clearCache()
    {
        cache = new ConcurrentHashMap();
    }
    
    static public int getCacheSize(){
        if(cache!=null)return cache.size();
        return 0;
    }

    public static boolean isSignatureCached(ByteArray sinature)
    {
        try
        {
            String value = (String) cache.get(sinature);
            if (value == null)return false;
            return value.equals("1");
        } catch (Throwable ex)
        {
            return false;
        }
    }

    public static class CacheCleaner implements Runnable
    {
        public void run()
        {
            Runtime runtime = Runtime.getRuntime();
            while (true)
            {
                try
                {
                    Thread.sleep(1000 * 600);
                } catch (Exception e)
                {
                }
                long maxmem = runtime.maxMemory();
                long totalmem = runtime.totalMemory();
                long freemem = runtime.freeMemory();
                long remainedmem = maxmem - (totalmem - freemem);
                // Remaining heap is max minus used (total minus free). For example, max 1000 MB,
                // total 950 and free 40 give 90 MB, which is 9%, so the map is replaced if it
                // holds over 200000 entries.
                if ((remainedmem * 100 / maxmem) < 10 && cache.size() > 200000)
                {
                    try
                    {
                        cache = new ConcurrentHashMap();
                    } catch (Exception e)
                    {

                    }
                }
            }
        }
    }
}
