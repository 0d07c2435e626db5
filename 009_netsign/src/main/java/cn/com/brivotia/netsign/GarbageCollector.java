package cn.com.brivotia.netsign;

import cn.com.brivotia.netsign.base.util.GCThread;

/**
 * The server's garbage collector thread: base.util.GCThread, which calls System.gc() when the heap
 * is nearly full.
 */
public class GarbageCollector extends GCThread {
}
