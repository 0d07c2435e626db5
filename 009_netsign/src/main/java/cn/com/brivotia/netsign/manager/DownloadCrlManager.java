/*
 * Collects trust-store names for CRL download in a static list, in registration order and keeping
 * duplicates; only register is synchronized.
 */
package cn.com.brivotia.netsign.manager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DownloadCrl Manager
 */

public class DownloadCrlManager{

    /**
     * 注册下载CRL的名称空间
     *
     */
    private static List trustStoreNames = new ArrayList();

    /**
     * 注册下载CRL的名称空间
     *
     */
    public static synchronized void register(String name){
    	trustStoreNames.add(name);
    }

    /**
     * 获取所有的注册的名称空间
     */
    public static Iterator getTrustStoreNames(){
        // Iterates the live list, not a copy.
        return trustStoreNames.iterator();
    }
}
