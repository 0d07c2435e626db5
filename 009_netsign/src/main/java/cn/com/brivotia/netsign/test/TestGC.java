/*
 * Memory test that fills the heap with many small byte arrays, then keeps allocating so garbage
 * collection has steady work.
 */
package cn.com.brivotia.netsign.test;

import java.util.ArrayList;
import java.util.Vector;

public class TestGC implements Runnable
{
    private static int memSize = 1024 * 1024 * 200;// 应用程序占用的内存必须大于此值。
    private static long freeInterval = 60000;
    private static long reloadInterval = 5000;
    private static long reloadTime = 60000;

    public void run()
    {
        testLoadAllCRL();
    }

    private void testLoadAllCRL()
    {
        ArrayList list = new ArrayList();
        // About 200 MB in 50-byte arrays: 209715200 / 50 = 4194304 arrays, not counting per-object
        // overhead.
        int count = memSize / 50;
        for (int i = 0; i < count; i++)
        {
            list.add(new byte[50]);

        }
        while (true)
        {
            try
            {
                Thread.sleep(freeInterval);
            } catch (Exception ex)
            {
            };
            ArrayList tmp = new ArrayList();
            int newCount = memSize / 50;
            for (int i = 0; i < newCount; i++)
            {
                tmp.add(new byte[50]);

            }
            // Every minute an equal-sized list is built while the old one is still referenced, so
            // peak use briefly doubles before the old list becomes garbage.
            list = tmp;
        }

    }

    private void testIncreaseSlowly()
    {
        Vector v = new Vector();
        int objCount = memSize / 50;
        for (int i = 0; i < objCount; i++)
        {
            v.add(new byte[50]);
        }
        while (true)
        {
            v.add(new byte[50]);
            // Adding one array and dropping the oldest keeps the count constant while objects keep
            // turning over.
            v.remove(0);
            try
            {
                Thread.sleep(1);
            } catch (Exception ex)
            {
            };
        }
    }
}
