/*
 * Owns the master node list built from a ConnectConfig and passes adds, removes and lookups to it.
 * select hands a shallow copy of that list to the factory, so a selector works on a snapshot while
 * the node objects stay shared.
 */
package cn.com.brivotia.netsign.newagent.newservice;

import cn.com.brivotia.netsign.newagent.ConnectConfig;

/**
 * 服务管理类，管理ServiceList
 *
 *
 */
public class NewServiceManager {

    private NewServiceList slist;

    public NewServiceManager(ConnectConfig scfg) {
        slist = new NewServiceList(scfg);
    }

    public void addService(NewNSService s) {
        slist.addService(s);
    }

    public void removeService(NewNSService s) {
        slist.removeService(s);
    }

    /**
     * 返回提供服务节点列表的浅复制
     */
    public NewServiceList getAllService() {
        return slist.getAllServices();
    }

    /**
     * 返回内部的slist（慎用）
     */
    public NewServiceList getInnerAllService() {
        // Changes made through the returned list affect every later select.
        return slist;
    }

    public int contains(NewNSService s) {
        return slist.contains(s);
    }

    /**
     * 根据服务管理类的ServiceList和部署模式返回合适的ServiceSelector
     * 选择器持有的是服务列表的副本，地址变更后需重新获取
     */
    public NewServiceSelector select() {
        return NewSelectorFactory.newServiceSecector(getAllService());
    }
}
