package cn.com.brivotia.netsign.agent.service;

import cn.com.brivotia.netsign.agent.NetSignAgentRes;
import cn.com.brivotia.netsign.agent.NetSignService;

/**
 * The services of one CommunitorManager. Managers made with share = true all use one common list;
 * the others have a list of their own. select() gives the selector of the configured connection mode.
 */
public class ServiceManager {
    /**
     * Static, so every manager made with share = true in this class loader sees the same services,
     * adds and removes alike.
     */
    private static final ServiceList commonList = new ServiceList();

    private ServiceList slist;

    public ServiceManager(boolean share) {
        slist = share ? commonList : new ServiceList();
    }

    public void addService(NSService s) {
        slist.addService(s);
    }

    /** Adds the host, port, timeout and password digest of an old-style service description. */
    public void addService(NetSignService ns) {
        NSPSService s = new NSPSService();
        s.setIp(ns.getHost());
        s.setPort(ns.getPort());
        s.setTimeout(ns.getTimeout());
        s.setApiPasswd(ns.getPwd());
        slist.addService(s);
    }

    public void removeService(NSService s) {
        slist.removeService(s);
    }

    /** A copy of the list, or null when it is empty. */
    public ServiceList getAllService() {
        return slist.getAllServices();
    }

    /** The list itself. */
    public ServiceList getInnerAllService() {
        // Changes made through it reach every manager that shares the list.
        return slist;
    }

    /** 2 hash, 4 polling, any other mode in order. */
    public ServiceSelector select() {
        // Works on a copy, so services added later don't reach this selector; an empty list hands
        // null to the selector.
        ServiceList all = getAllService();
        switch (NetSignAgentRes.getConnectionMode()) {
        case 2:
            return new HashServiceSelector(all);
        case 4:
            return new PollingServiceSelector(all);
        default:
            return new OrderedServiceSelector(all);
        }
    }
}
