/*
 * Hands out services in turn through an index shared by every instance, removing each pick from
 * this instance's filtered list.
 */
package cn.com.brivotia.netsign.agent.service;

public class PollingServiceSelector extends OrderedServiceSelector {
	
	/**
	 * service index
	 */
	protected static int serviceIndex = 0;
	
	protected static Object lock = new Object();
	
	public PollingServiceSelector(ServiceList slist) {
		super(slist);
		
		init();
	}
	
	public NSService nextService() {
		NSService s = null;
		if (filteredServices == null || filteredServices.size() == 0) return null;
		
		synchronized (lock) {
			// Index 5 with 3 services left removes position 2.
			s = filteredServices.removeService(serviceIndex % filteredServices.size());
			addServiceIndex();
		}
		
		return s;
	}
	
	private static void addServiceIndex() {
		serviceIndex++; 
		// Wraps to 0 after int overflow.
		if (serviceIndex < 0)
			serviceIndex = 0; 
	}

	public void reset() {
		init();
		serviceIndex = 0;
	}
}
