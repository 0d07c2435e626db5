/*
 * Hands out services from a ServiceList one at a time, in list order, after filtering them by
 * state. init builds the filtered list when the selector is constructed. nextService walks that
 * list with serviceIndex and returns null once it is used up, and reset rebuilds the filter and
 * starts again from the first entry.
 */
package cn.com.brivotia.netsign.agent.service;

import cn.com.brivotia.netsign.agent.NetSignAgentRes;

public class OrderedServiceSelector
    implements ServiceSelector
{

    public OrderedServiceSelector(ServiceList slist)
    {
        serviceIndex = 0;
        this.slist = slist;
        init();
    }

    public NSService nextService()
    {
        NSService s = null;
        if(filteredServices == null || filteredServices.size() == 0)
            return null;
        if(serviceIndex >= filteredServices.size())
            return null;
        // The index is advanced first, so the entry at the old index is returned; for example,
        // index 0 returns entry 0 and leaves 1.
        serviceIndex++;
        s = filteredServices.getService(serviceIndex - 1);
        return s;
    }

    public void reset()
    {
        init();
        serviceIndex = 0;
    }

    protected void init()
    {
       if(slist != null && slist.size() > 0){
           if(NetSignAgentRes.isAutoTest())
           {
               // In auto-test mode flag 1 keeps only available services. Otherwise flag 3 also
               // keeps unavailable services whose retest interval has passed.
               filteredServices=slist.filter(1);
           }
           else
           {
               filteredServices = slist.filter(3);
               if(filteredServices.size() == 0)
                   filteredServices = slist.filter(3);
           }
       }
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer("OrderedServiceSeclector:");
        if(filteredServices != null)
        {
            for(int i = 0; i < filteredServices.size(); i++)
                buf.append((new StringBuilder()).append("[").append(filteredServices.get(i)).append("]").toString());

        }
        return buf.toString();
    }

    protected ServiceList slist;
    protected int serviceIndex;
    protected ServiceList filteredServices;
}
