package cn.com.brivotia.netsign.agent.service;

import cn.com.brivotia.netsign.agent.NetSignAgentRes;

/**
 * Hands out the filtered services in list order, one per call, and returns null when none are left
 * until reset is called.
 */
public class OrderedServiceSelector implements ServiceSelector {

	protected ServiceList slist;
	
	protected int serviceIndex = 0;
	
	protected ServiceList filteredServices;
	
	public OrderedServiceSelector(ServiceList slist) {
		this.slist = slist;
		
		init();
	}

	public NSService nextService() {
		NSService s = null;
		if (filteredServices == null || filteredServices.size() == 0) return null;
		
		if (serviceIndex >= filteredServices.size()) return null;
		serviceIndex++;
		s = filteredServices.getService(serviceIndex-1);
		
		return s;
	}

	public void reset() {
		init();
		serviceIndex = 0;
	}

	/**
	 * With background testing on, only available services are kept. Otherwise dead services whose
	 * test interval has passed are kept too, so a request can retry them. An empty or null list
	 * leaves filteredServices as it was.
	 */
	protected void init() {
		if (slist == null || slist.size() <= 0) return;
		
		// 如果启动后台测试，  过滤可用状态的 服务
		if (NetSignAgentRes.isAutoTest()) {
			filteredServices = slist.filter(ServiceList.SERVICE_TYPE_AVAILABLE);
		} else {
			filteredServices = slist.filter(ServiceList.SERVICE_TYPE_AVAILABLE | ServiceList.SERVICE_TYPE_TOBETEST);
		}
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer("OrderedServiceSeclector:");
		if (filteredServices != null) {
			for (int i=0; i < filteredServices.size(); i++) {
				buf.append("[").append(filteredServices.get(i)).append("]");
			}
		}
		return buf.toString();
	}
}
