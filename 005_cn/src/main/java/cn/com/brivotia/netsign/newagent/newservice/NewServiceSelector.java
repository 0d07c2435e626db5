package cn.com.brivotia.netsign.newagent.newservice;

/**
 * 服务选择器，根据ServiceList获取服务
 *
 */
public interface NewServiceSelector {

    /**
     * 获取下一个服务，没有下一个服务则返回null
     */
    NewNSService nextService();

    /**
     * 重置选择器，主要用于轮询和顺序节点选择
     */
    void reset();
}
