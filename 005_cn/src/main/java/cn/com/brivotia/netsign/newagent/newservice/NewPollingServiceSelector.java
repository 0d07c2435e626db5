/*
 * The constructor picks an offset from a shared Random and rebuilds l1 starting at that node,
 * wrapping around. Each nextService call removes and returns the node at serviceIndex modulo the
 * current size, using a static index shared by all instances.
 */
package cn.com.brivotia.netsign.newagent.newservice;

import java.util.Random;

/**
 * 从随机位置开始按顺序轮询服务节点
 *
 *
 */
public class NewPollingServiceSelector extends NewOrderedServiceSelector {

    protected static int serviceIndex = 0;
    protected static Object lock = new Object();
    protected static Random ran = new Random(System.currentTimeMillis());

    public NewPollingServiceSelector(NewServiceList slist) {
        super(slist);
        init();
        if (l1 != null && l1.size() > 0) {
            NewServiceList tmplist = new NewServiceList();
            int size = l1.size();
            // Masking to 24 bits keeps the value non-negative before the modulo; with size 4 and a
            // draw of 10, selected is 2, giving the order 2, 3, 0, 1.
            int selected = (ran.nextInt() & 0xFFFFFF) % size;
            for (int i = selected; i < size; i++) {
                tmplist.addService(l1.get(i));
            }
            for (int i = 0; i < selected; i++) {
                tmplist.addService(l1.get(i));
            }
            l1 = tmplist;
        }
    }

    @Override
    public NewNSService nextService() {
        NewNSService s = null;
        if (l1 == null || l1.size() == 0) {
            return null;
        }
        s = l1.removeService(serviceIndex % l1.size());
        return s;
    }

    private static void addServiceIndex() {
        serviceIndex++;
        if (serviceIndex < 0) {
            serviceIndex = 0;
        }
    }

    public void reset() {
        init();
        serviceIndex = 0;
    }
}
