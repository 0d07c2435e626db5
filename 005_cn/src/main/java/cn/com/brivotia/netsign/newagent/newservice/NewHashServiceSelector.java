/*
 * Each call re-sorts the filtered candidates by NewNSService.compareTo and removes the head, so a
 * service comes back at most once until reset refilters the list.
 */
package cn.com.brivotia.netsign.newagent.newservice;

/**
 * 每次取服务前重新排序，返回排在首位的服务并将其移出列表
 *
 *
 */
public class NewHashServiceSelector extends NewOrderedServiceSelector {

    public NewHashServiceSelector(NewServiceList slist) {
        super(slist);
        init();
    }

    @Override
    public synchronized NewNSService nextService() {
        if (l1 == null || l1.size() == 0) {
            return null;
        }
        l1.sort();
        NewNSService s = l1.getService(0);
        l1.removeService(s);
        return s;
    }

    public void reset() {
        init();
    }
}
