/*
 * Holds server nodes in an array that is replaced by a new one on each add or remove, rejecting
 * duplicates with the same ip and port. addService, removeService by node and sort lock syncObj,
 * while reads take the current array without locking. filter copies the array and builds a new
 * list of nodes matching a bitmask of status classes, which selectors then order or consume. Node
 * objects are shared between lists, not cloned.
 */
package cn.com.brivotia.netsign.newagent.newservice;

import cn.com.brivotia.netsign.newagent.ConnectConfig;

import java.util.Arrays;

/**
 * 服务器节点列表
 *
 */
public class NewServiceList {

    private NewNSService[] list = null;
    private Object syncObj = new Object();
    private ConnectConfig concfg = null;
    /**
     * Bit flags for filter: AVAILABLE selects up nodes, TOBETEST selects down nodes whose test
     * interval has passed, and DEAD selects down nodes still within it; combine them with |.
     */
    public static final int SERVICE_TYPE_AVAILABLE = 0x0001;
    public static final int SERVICE_TYPE_TOBETEST = 0x0002;
    public static final int SERVICE_TYPE_DEAD = 0x0004;

    public NewServiceList() {
    }

    public NewServiceList(ConnectConfig concfg) {
        this.concfg = concfg;
    }

    public NewServiceList(NewNSService[] list, ConnectConfig concfg) {
        this.list = list;
        this.concfg = concfg;
    }

    public ConnectConfig getConnectConfig() {
        return concfg;
    }

    public NewNSService get(int i) {
        return list[i];
    }

    /**
     * 包含的情况返回下标，否则返回-1
     */
    public int contains(NewNSService s) {
        // Nodes without an ip or with a non-positive port are never stored, so they cannot match.
        if (s == null || s.getIp() == null || s.getPort() <= 0) {
            return -1;
        }
        if (list == null || (list.length == 0 && s != null)) {
            return -1;
        }
        for (int i = 0; i < list.length; i++) {
            // Comparison uses equals, i.e. ip and port; an exception from one slot is ignored and
            // the scan continues.
            try {
                if (list[i].equals(s)) {
                    return i;
                }
            } catch (Throwable tt) {
            }
        }
        return -1;
    }

    public void addService(NewNSService s) {
        if (s == null || s.getIp() == null || s.getPort() <= 0) {
            return;
        }
        synchronized (syncObj) {
            if (list == null) {
                list = new NewNSService[0];
            }
            // A node equal to an existing one is dropped silently; a new node gets an id equal to
            // its index, e.g. the third node added gets 2.
            if (contains(s) < 0) {
                NewNSService[] tmp = new NewNSService[list.length + 1];
                System.arraycopy(list, 0, tmp, 0, list.length);
                s.setId(tmp.length - 1);
                tmp[tmp.length - 1] = s;
                list = tmp;
            }
        }
    }

    public void removeService(NewNSService s) {
        if (s == null || s.getIp() == null || s.getPort() <= 0) {
            return;
        }
        synchronized (syncObj) {
            if (list == null || list.length == 0) {
                return;
            }
            int i = contains(s);
            if (i < 0) {
                return;
            }
            // Copies the slices before and after the match, e.g. removing index 1 of 4 keeps 0
            // followed by 2 and 3.
            NewNSService[] tmp = new NewNSService[list.length - 1];
            System.arraycopy(list, 0, tmp, 0, i);
            System.arraycopy(list, i + 1, tmp, i, list.length - i - 1);
            list = tmp;
        }
    }

    /**
     * An out-of-range index or an empty list returns null and leaves the list as it is.
     */
    public NewNSService removeService(int index) {
        if (list == null || list.length == 0) {
            return null;
        } else if (index < 0 || list.length <= index) {
            return null;
        }
        NewNSService nss = list[index];
        NewNSService[] tmp = new NewNSService[list.length - 1];
        for (int i = 0, x = 0; i < list.length; i++) {
            if (i != index) {
                tmp[x] = list[i];
                x++;
            }
        }
        list = tmp;
        return nss;
    }

    public void sort() {
        synchronized (syncObj) {
            if (list == null || list.length == 0) {
                return;
            }
            // Relies on NewNSService.compareTo, so the order depends on connection counts and the
            // current time.
            Arrays.sort(list);
        }
    }

    /**
     * 返回List的浅复制
     */
    public NewServiceList getAllServices() {
        // Returns null rather than an empty list when there are no nodes, and filter passes that
        // null on.
        if (list == null || list.length == 0) {
            return null;
        }
        try {
            NewNSService[] tmp = new NewNSService[list.length];
            System.arraycopy(list, 0, tmp, 0, tmp.length);

            return new NewServiceList(tmp, concfg);
        } catch (Exception e) {
            return getAllServices();
        }
    }

    public NewNSService[] toArray() {
        return list;
    }

    /**
     * 按服务状态筛选服务，type可按位组合多个SERVICE_TYPE_*
     */
    public NewServiceList filter(int type) {
        NewServiceList copy = getAllServices();
        NewNSService[] all = copy == null ? null : copy.toArray();
        if (all == null) {
            return null;
        }
        NewServiceList l = new NewServiceList(concfg);
        for (int i = 0; i < all.length; i++) {
            // Each flag is checked separately, so a node may match more than one; addService
            // discards the repeat.
            if ((type & SERVICE_TYPE_AVAILABLE) != 0) {
                if (all[i].isAvailable()) {
                    l.addService(all[i]);
                }
            }

            // A last-test time in the future is reset to 0, so the node counts as due for retest.
            if (all[i].getLastTestTime() > System.currentTimeMillis()) {
                all[i].setLastTestTime(0);
            }
            if ((type & SERVICE_TYPE_TOBETEST) != 0) {
                if (!all[i].isAvailable()) {
                    // E.g. with a 60000 ms interval, a node last tested 61000 ms ago is due.
                    if (System.currentTimeMillis() - all[i].getLastTestTime() >= concfg.getTestInterval()) {
                        l.addService(all[i]);
                    }
                }
            }
            if ((type & SERVICE_TYPE_DEAD) != 0) {
                if (!all[i].isAvailable()) {
                    if (System.currentTimeMillis() - all[i].getLastTestTime() < concfg.getTestInterval()) {
                        l.addService(all[i]);
                    }
                }
            }
        }
        return l;
    }

    public int size() {
        if (list == null) {
            return 0;
        }
        return list.length;
    }

    public NewNSService getService(int i) {
        return list[i];
    }

    public String toString() {
        // An empty list prints as an empty string, without the prefix.
        if (list == null || list.length == 0) {
            return "";
        }
        StringBuffer buf = new StringBuffer("NewServiceList:");
        int size = list.length;
        for (int i = 0; i < size; i++) {
            buf.append(new StringBuffer().append("[").append(list[i].toString()).append("]").toString());
        }
        return buf.toString();
    }
}
