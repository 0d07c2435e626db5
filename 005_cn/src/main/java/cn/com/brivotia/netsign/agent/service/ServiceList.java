/*
 * Holds NSService entries in an array that add and remove replace with a new array, and answers
 * subsets of them by state. Entries are matched by equals, so each service is stored once, and
 * only services with an IP and a positive port are accepted. filter copies the current array and
 * picks entries by availability and by how long ago they were last tested.
 */
package cn.com.brivotia.netsign.agent.service;

import cn.com.brivotia.netsign.agent.NetSignAgentRes;

import java.util.Arrays;

public class ServiceList {
    private NSService[] list = null;

    /**
     * Locks add, both removeService methods and sort.
     */
    private Object syncObj = new Object();

    /**
     * 服务可用状态的选择器
     */
    public static final int SERVICE_TYPE_AVAILABLE = 1;
    /**
     * These values are bit flags combined by filter; for example, 3 selects available services
     * plus those due for retest.
     */
    public static final int SERVICE_TYPE_TOBETEST = 2;
    public static final int SERVICE_TYPE_DEAD = 4;

    public ServiceList(){

    }

    public ServiceList(NSService[] list){
        this.list = list;
    }

    public NSService get(int i){
        return list[i];
    }

    /**
     * Returns the index of the first entry equal to s, or -1 for an invalid or absent service; an
     * entry whose equals throws is skipped.
     */
    public int contains(NSService s) {
        if(s == null || s.getIp() == null || s.getPort() <= 0)
            return -1;
        if(list == null || list.length == 0)
            return -1;
        for(int i = 0; i < list.length; i++)
            try{
                if(list[i].equals(s))
                    return i;
            }catch(Throwable t){

            }
        return -1;
    }

    public void addService(NSService s) {
        if(s == null || s.getIp() == null || s.getPort() <= 0)
            return;
        synchronized(syncObj) {
            if(list == null)
                list = new NSService[0];
            if(contains(s) < 0) {
                NSService tmp[] = new NSService[list.length + 1];
                System.arraycopy(list, 0, tmp, 0, list.length);
                s.setId(tmp.length - 1);
                tmp[tmp.length - 1] = s;
                list = tmp;
            }
        }
    }

    public void removeService(NSService s){
        if(s == null || s.getIp() == null || s.getPort() <= 0)
            return;
        synchronized(syncObj){
            if(list == null || list.length == 0)
                return;
            int i = contains(s);
            if(i < 0)
                return;
            NSService tmp[] = new NSService[list.length - 1];
            // Two copies skip index i; for example, removing index 1 of 4 copies entry 0, then
            // entries 2 and 3 into positions 1 and 2.
            System.arraycopy(list, 0, tmp, 0, i);
            System.arraycopy(list, i + 1, tmp, i, list.length - i - 1);
            list= tmp;
        }
    }

    /**
     * 根据索引删除
     * @return 返回被删除的元素
     */
    public NSService removeService(int index) {
        synchronized(syncObj) {
        if(list == null || list.length == 0)
            return null;
        if(index < 0 || list.length <= index)
            return null;
        NSService nss = list[index];
        NSService tmp[] = new NSService[list.length - 1];
        int x = 0;
        for(int i = 0; i < list.length; i++) 
            if(i != index)
                tmp[x++] = list[i];
        list = tmp;
        return nss;
        }
    }

    public void sort(){
        synchronized(syncObj){
            if(list == null || list.length == 0)
                return;
            // Arrays.sort uses the natural ordering of NSService, which must therefore be
            // Comparable.
            Arrays.sort(list);
        }
    }

    public ServiceList getAllServices() {
        if(list == null || list.length == 0)
            return null;
        try{
            // The new list wraps a copy of the array, so later adds and removes leave it
            // unchanged, but the NSService objects are shared.
            NSService tmp[] = new NSService[list.length];
            System.arraycopy(list, 0, tmp, 0, tmp.length);
            return new ServiceList(tmp);
        }catch(Exception e){
            return getAllServices();
        }
    }

    public NSService[] toArray() {
        return list;
    }

    public ServiceList filter(int type) {
        ServiceList allServices = getAllServices();
        if(allServices == null)
            return null;
        NSService all[] = allServices.toArray();
        if(all == null)
            return null;
        ServiceList l = new ServiceList();
        for(int i = 0; i < all.length; i++){
            if((type & 1) != 0 && all[i].isAvailable()) 
                l.addService(all[i]);
            // A last-test time in the future is reset to 0, so the entry counts as due for retest.
            if(all[i].getLastTestTime() > System.currentTimeMillis()) 
                all[i].setLastTestTime(0L);
            // Flag 2 takes unavailable entries tested at least the interval ago, and flag 4 takes
            // those tested more recently; with a 60000 ms interval, a test 70 s ago goes to 2 and
            // one 30 s ago goes to 4.
            if((type & 2) != 0 && !all[i].isAvailable() && System.currentTimeMillis() - all[i].getLastTestTime() >= NetSignAgentRes.getTestInterval()) 
                l.addService(all[i]);
            if((type & 4) != 0 && !all[i].isAvailable() && System.currentTimeMillis() - all[i].getLastTestTime() < NetSignAgentRes.getTestInterval()) 
                l.addService(all[i]);
        }

        return l;
    }

    public int size(){
        if(list == null) 
            return 0;
        else 
            return list.length;
    }

    public NSService getService(int i){
        return list[i];
    }

    public String toString(){
        if(list == null || list.length == 0)
            return "";
        StringBuffer buf = new StringBuffer("ServiceList:");
        int size = list.length;
        for(int i = 0; i < size; i++) 
            buf.append((new StringBuilder()).append("[").append(list[i].toString()).append("]").toString());
        return buf.toString();
    }
}
