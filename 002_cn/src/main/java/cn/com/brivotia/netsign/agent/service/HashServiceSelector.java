/*
 * Hands out services best first: each call sorts the remaining filtered list by
 * NSService.compareTo and removes the head, so no service repeats until reset.
 */
package cn.com.brivotia.netsign.agent.service;

public class HashServiceSelector extends OrderedServiceSelector {

	
	public HashServiceSelector(ServiceList slist) {
		super(slist);
		
		init();
	}
	
	public synchronized NSService nextService() {
		if (filteredServices == null || filteredServices.size() == 0) return null;
		
		filteredServices.sort();
		NSService s = filteredServices.getService(0);
		filteredServices.removeService(s);
		
		return s;
	}
	
	public void reset() {
		init();
	}
}
