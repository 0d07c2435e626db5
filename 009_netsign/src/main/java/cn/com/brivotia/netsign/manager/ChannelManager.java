/*
 * Keeps static registries of admin and server channels keyed by each channel's id, plus a
 * process-wide out-of-memory flag. Server lookups cast the stored value to ServerChannel.
 * removeServerChannels empties the server registry and returns its former contents in a new map.
 */
package cn.com.brivotia.netsign.manager;

import cn.com.brivotia.netsign.base.Channel;
import cn.com.brivotia.netsign.base.channels.ServerChannel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChannelManager {

    /**
     * 注册的Admin通道
     */
    private static Map adminChannels = new HashMap();

    /**
     * 注册的Server通道
     */
    private static Map serverChannels = new HashMap();
    
    /**
     * The flag is false until setOOM changes it.
     */
    private static boolean OUTOFMEMORY = false;
    
    public static boolean isOOM() {
    	return OUTOFMEMORY;
    }
    
    public static void setOOM(boolean OOM ) {
    	OUTOFMEMORY = OOM;
    }

    /**
     * 注册Admin通道
     *
     * @param ch cn.com.brivotia.netsign.base.Channel
     */
    public static void registerAdminChannel(Channel ch) {
    	// Registering a second channel with an existing id replaces the first.
    	adminChannels.put(ch.getId(), ch);
    }

    /**
     * 注册Server通道
     *
     * @param sc cn.com.brivotia.netsign.base.Channel
     */
    public static void registerServerChannel(Channel sc) {
    	serverChannels.put(sc.getId(), sc);
    }

    /**
     * 查找Admin通道
     *
     * @param id java.lang.String
     *
     * @return cn.com.brivotia.netsign.base.Channel
     */
    public static Channel getAdminChannel(String id) {
        return (Channel) adminChannels.get(id);
    }

    /**
     * 查找服务器通道
     *
     * @param id java.lang.String
     *
     * @return cn.com.brivotia.netsign.base.channels.ServerChannel
     */
    public static ServerChannel getServerChannel(String id) {
        // A missing id yields null; a plain Channel registered under this id throws
        // ClassCastException here.
        return ( ServerChannel ) serverChannels.get(id);
    }

    /**
    * 获取所有的Admin通道
    *
    * @return java.util.Map
    */
   public static Map getAdminChannels() {
       return adminChannels;
   }

    /**
     * 获取所有的服务器通道
     *
     * @return java.util.Map
     */
    public static Map getServerChannels() {
    	
        // Returns the registry map itself, so changes made by callers alter the registry.
        return serverChannels;
    }
    
    public static ServerChannel removeServerChannel(String name) {
    	return (ServerChannel)serverChannels.remove(name);
    }
    
    public static Map removeServerChannels() {
    	Map map = new HashMap();
    	Object key;
    	Iterator keys = serverChannels.keySet().iterator();
    	while (keys.hasNext()) {
    		key = keys.next();
    		map.put(key, serverChannels.get(key));
    		// Removing through the iterator lets the loop empty the map while walking it;
    		// serverChannels.remove here would throw ConcurrentModificationException.
    		keys.remove();
    	}
    	return map;
    }
}
