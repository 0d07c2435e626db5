/*
 * Keeps one static map, shared across the process, from caller-chosen keys to NSService objects.
 * addService stores a service under a key and replaces any earlier entry; getSocketService(k)
 * looks it up.
 */
package cn.com.brivotia.netsign.agent.basic;

import cn.com.brivotia.netsign.agent.service.NSService;

import java.util.HashMap;
import java.util.Map;

public class ShareSocketService {

    private static Map serviceMap = new HashMap();

    public static void addService(Object key, NSService s) {
        serviceMap.put(key, s);
    }

    public static NSService getSocketService() {
        return null;
    }

    public static NSService getSocketService(Object k) {
        return (NSService) serviceMap.get(k);
    }

}
