package cn.com.brivotia.netsign.agent.service;

import cn.com.brivotia.netsign.agent.NetSignAgentRes;

import java.util.Arrays;

/**
 * Copy-on-write array of services: add and remove build a new array and swap it in under syncObj.
 * The array from toArray is the live one.
 */
public class ServiceList {

	/**
	 * array list which contains the services
	 */
	private NSService list[] = null;
	
	private Object syncObj = new Object();
	
	public static final int SERVICE_TYPE_AVAILABLE = 0x01;
	
	public static final int SERVICE_TYPE_TOBETEST = 0x02;
	
	public static final int SERVICE_TYPE_DEAD = 0x04;
	
	public ServiceList() {
		
	}
	
	public ServiceList(NSService list[]) {
		this.list = list; 
	}
	
	public NSService get(int i) {
		return list[i];
	}
	
	/**
	 * return the index of service which is same as the s, or -1.
	 * 
	 * @param s the service to check
	 * @return the index of the s
	 */
	public int contains(NSService s) {
		// Entries with a null ip or a port of 0 or less are never matched, added or removed.
		if (s == null || s.getIp() == null || s.getPort() <= 0) return -1;
		if (list == null || list.length == 0 && s != null) return -1;
		for (int i=0; i < list.length; i++) {
			try {
				if (list[i].equals(s)) {
					return i;
				}
			} catch (Throwable t) { }
		}
		return -1;
	}
	
	/**
	 * add a service to list
	 * 
	 * @param s the new service to set
	 */
	public void addService(NSService s) {
		if (s == null || s.getIp() == null || s.getPort() <= 0) return;
		
		synchronized (syncObj) {
			if (list == null) list = new NSService[0];
			
			if (contains(s) >= 0) return;				// service already exists
			NSService tmp[] = new NSService[list.length + 1];
			System.arraycopy(list, 0, tmp, 0, list.length);
			// The id is the position at the time of adding and is not renumbered when an earlier
			// entry is removed.
			s.setId(tmp.length-1);
			tmp[tmp.length-1] = s;
			list = tmp;
		}
	}
	
	/**
	 * remove a service to list
	 * 
	 * @param s the service to remove
	 */
	public void removeService(NSService s) {
		if (s == null || s.getIp() == null || s.getPort() <= 0) return;
		
		synchronized (syncObj) {
			if (list == null || list.length == 0) return;
			
			int i = contains(s);
			if (i < 0) return;
			
			NSService tmp[] = new NSService[list.length - 1];
			System.arraycopy(list, 0, tmp, 0, i);
			System.arraycopy(list, i + 1, tmp, i, list.length - i - 1);
			list = tmp;
		}
	}
	
	/**
	 * Synchronized on syncObj, like the other mutators.
	 */
	public NSService removeService(int index) {
		synchronized (syncObj) {
			if (list == null || list.length == 0) return null;
			if (index < 0 || list.length <= index) return null;
			
			NSService nss = list[index];
			NSService tmp[] = new NSService[list.length - 1];
			for (int i=0, x=0; i < list.length; i++) {
				if (i != index) 
					tmp[x++] = list[i];
			}
			list = tmp;
			return nss;
		}
	}
	
	public void sort() {
		synchronized (syncObj) {
			if (list == null || list.length == 0) return;
			Arrays.sort(list);
		}
	}
	
	/**
	 * get all services in this list
	 * 
	 * @return a copy of all services in list, or null if the list is empty.
	 */
	public ServiceList getAllServices() {
		if (list == null || list.length == 0) return null;
		try {
			NSService tmp[] = new NSService[list.length];
			System.arraycopy(list, 0, tmp, 0, tmp.length);
			return new ServiceList(tmp);
		} catch (Exception e) {
			// Retries when the array was replaced mid-copy, for example when its length changed.
			return getAllServices();
		}
	}
	
	public NSService[] toArray() {
		return list;
	}
	
	public ServiceList filter(int type) {
		// getAllServices returns null for an empty list, so this call throws on an empty list
		// instead of reaching the null check below.
		NSService all[] = getAllServices().toArray();
		if (all == null) return null;
		
		ServiceList l = new ServiceList();
		
		for (int i=0; i < all.length; i++) {
			if ((type & ServiceList.SERVICE_TYPE_AVAILABLE) != 0 && all[i].isAvailable()) {
				l.addService(all[i]);
			}
			
			// A last test time in the future, for example from clock changes, is reset to 0 so the
			// service becomes due for a test.
			if (all[i].getLastTestTime() > System.currentTimeMillis()) {
				all[i].setLastTestTime(0L);
			}
			
			// The type flags can be combined. A service matching several flags is added only once,
			// because addService skips duplicates.
			if ((type & ServiceList.SERVICE_TYPE_TOBETEST) != 0 && !all[i].isAvailable() && 
					System.currentTimeMillis() - all[i].getLastTestTime() >= NetSignAgentRes.getTestInterval()) {
				l.addService(all[i]);
			}
			
			if ((type & ServiceList.SERVICE_TYPE_DEAD) != 0 && !all[i].isAvailable() && 
					System.currentTimeMillis() - all[i].getLastTestTime() < NetSignAgentRes.getTestInterval()) {
				l.addService(all[i]);
			}
		}
		return l;
	}
	
	public int size() {
		if (list == null) return 0;
		return list.length;
	}
	
	public NSService getService(int i) {
		return list[i];
	}

	public String toString() {
		if (list == null || list.length == 0) return "";
		StringBuffer buf = new StringBuffer("ServiceList:");
		int size = list.length;
		for (int i=0; i < size; i++) {
			buf.append("[" + list[i].toString() + "]");
		}
		return buf.toString();
	}
}
