/*
 * Returns candidate nodes one at a time in list order and returns null once all have been handed
 * out. init builds the candidate list l1 from slist by node status, and reset refilters and
 * rewinds the index.
 */
package cn.com.brivotia.netsign.newagent.newservice;

/**
 * 按顺序选择服务节点
 *
 *
 */
public class NewOrderedServiceSelector implements NewServiceSelector {

    protected NewServiceList slist;
    protected int serviceIndex = 0;
    protected NewServiceList l1;

    public NewOrderedServiceSelector(NewServiceList slist) {
        this.slist = slist;
        init();
    }

    @Override
    public NewNSService nextService() {
        NewNSService s = null;
        if (l1 == null || l1.size() == 0) {
            return null;
        }
        // With three candidates, calls return indices 0, 1, 2 and then null until reset.
        if (serviceIndex >= l1.size()) {
            return null;
        } else {
            serviceIndex++;
            s = l1.getService(serviceIndex - 1);
        }
        return s;
    }

    /**
     * reset后索引回到0，并重新筛选服务列表
     */
    public void reset() {
        init();
        serviceIndex = 0;
    }

    /**
     * 按服务状态筛选出候选服务列表
     *
     */
    protected void init() {
        // A null or empty source leaves l1 as it was, so nextService returns null if l1 was never
        // set.
        if (slist == null || slist.size() <= 0) {
            return;
        }
        // With auto test on, only available nodes are candidates; otherwise down nodes whose test
        // interval has passed are included too.
        if (slist.getConnectConfig().isAutoTest()) {
            l1 = slist.filter(NewServiceList.SERVICE_TYPE_AVAILABLE);
        } else {
            l1 = slist.filter(NewServiceList.SERVICE_TYPE_AVAILABLE | NewServiceList.SERVICE_TYPE_TOBETEST);
            if (l1.size() == 0) {
                l1 = slist.filter(NewServiceList.SERVICE_TYPE_AVAILABLE | NewServiceList.SERVICE_TYPE_TOBETEST);
            }
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("NewOrderedServiceSelector:");
        if (l1 != null) {
            for (int i = 0; i < l1.size(); i++) {
                buf.append("[").append(l1.get(i)).append("]");
            }
        }
        return buf.toString();
    }
}
