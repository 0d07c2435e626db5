/*
 * Manual driver for service selection and ordering, built from five NSService objects with chosen
 * statuses, connection counts and last test times. testSelector prints one selected service per
 * second, forever. testCompair sorts the list once and prints it.
 */
package cn.com.brivotia.netsign.agent.service;

import cn.com.brivotia.netsign.agent.NetSignAgentRes;

public class Test {
	
	private static void testSelector() {
		NetSignAgentRes.setTestInterval(1000);
		NetSignAgentRes.setConnectionMode(3);
		// With auto test off, init keeps available services plus down services whose interval has
		// passed, so all five pass the filter.
		NetSignAgentRes.setAutoTest(false);
		
		NSService s1 = new NSService();
		s1.setIp("192.168.0.1");
		s1.setPort(10001);
		s1.setStatus(true);
		s1.setConnCount(5);
		NSService s2 = new NSService();
		s2.setIp("192.168.0.2");
		s2.setPort(10001);
		s2.setStatus(true);
		s2.setLastTestTime(2000);
		s2.setConnCount(1);
		NSService s3 = new NSService();
		s3.setIp("192.168.0.3");
		s3.setPort(10001);
		s3.setStatus(true);
		s3.setLastTestTime(3000);
		s3.setConnCount(1);
		NSService s4 = new NSService();
		s4.setIp("192.168.0.4");
		s4.setPort(10001);
		s4.setStatus(false);
		s4.setLastTestTime(0);
		s4.setConnCount(1);
		NSService s5 = new NSService();
		s5.setIp("192.168.0.5");
		s5.setPort(10001);
		s5.setStatus(false);
		s5.setLastTestTime(1000);
		s5.setConnCount(0);
		
		ServiceList sl = new ServiceList();
		sl.addService(s1);
		sl.addService(s2);
		sl.addService(s3);
		sl.addService(s4);
		sl.addService(s5);
		
		int i = 0;
		
		while (true) {
			// Each pass copies the array but shares the NSService objects, so a status change made
			// here is still there on later passes.
			ServiceList sll = sl.getAllServices();
			ServiceSelector ss = SelectorFactory.newServiceSecector(sll);
			
			NSService s = ss.nextService();
			// On the eleventh pass the picked service is marked down and the next one is printed
			// in its place.
			if (i == 10) {
				s.setStatus(false);
				s = ss.nextService();
			}
			System.out.println(s);
			
			try { Thread.sleep(1000); } catch (Exception e) { }
			
			i++;
		}
	}
	
	/**
	 * Exercises NSService.compareTo through ServiceList.sort.
	 */
	private void testCompair() {
		NetSignAgentRes.setTestInterval(1000);
		
		NSService s1 = new NSService();
		s1.setIp("192.168.0.1");
		s1.setPort(10001);
		s1.setStatus(true);
		s1.setConnCount(5);
		NSService s2 = new NSService();
		s2.setIp("192.168.0.2");
		s2.setPort(10001);
		s2.setStatus(true);
		s2.setLastTestTime(2000);
		s2.setConnCount(1);
		NSService s3 = new NSService();
		s3.setIp("192.168.0.3");
		s3.setPort(10001);
		s3.setStatus(true);
		s3.setLastTestTime(3000);
		s3.setConnCount(1);
		NSService s4 = new NSService();
		s4.setIp("192.168.0.4");
		s4.setPort(10001);
		s4.setStatus(false);
		// Tested 100 ms ago, inside the 1000 ms interval, so s4 compares as Integer.MAX_VALUE
		// against s5 and as Integer.MIN_VALUE from any available service.
		s4.setLastTestTime(System.currentTimeMillis() - 100);
		s4.setConnCount(1);
		NSService s5 = new NSService();
		s5.setIp("192.168.0.5");
		s5.setPort(10001);
		s5.setStatus(false);
		s5.setLastTestTime(1000);
		s5.setConnCount(0);
		
		ServiceList sl = new ServiceList();
		sl.addService(s1);
		sl.addService(s2);
		sl.addService(s3);
		sl.addService(s4);
		sl.addService(s5);
		
		// Expected order: s5 (down but overdue, count 0), then s2 and s3 (count 1, kept in
		// insertion order), then s1 (count 5), then s4.
		sl.sort();
		System.out.println(sl.toString());
	}
}
