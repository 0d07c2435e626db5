/*
 * Builds one-line connection log messages from string pieces and prints them to standard output. A
 * piece equal to $TNAME becomes the current thread's name, a piece equal to $SERVICE becomes the
 * service's string form, and any other piece is appended unchanged.
 */
package cn.com.brivotia.netsign.agent.logger;

import cn.com.brivotia.netsign.agent.NetSignAgentRes;
import cn.com.brivotia.netsign.agent.service.NSService;

public class ConnectionLogger {
	public static final String PROPERTY_TNAME = "$TNAME";
	public static final String PROPERTY_SERVICE = "$SERVICE";
	
	/**
	 * Prints nothing unless connection logging is switched on, whereas logForce prints every time.
	 */
	public static void log(String[] msgs, NSService service) {
		if(!NetSignAgentRes.isLogConnection()) {
			return;
		}
		StringBuffer buf = new StringBuffer();
		for(int i=0; i<msgs.length; i++) {
			if(PROPERTY_TNAME.equals(msgs[i])) {
				buf.append(Thread.currentThread().getName());
			} else if(PROPERTY_SERVICE.equals(msgs[i])) {
				buf.append(service);
			} else {
				buf.append(msgs[i]);
			}
		}
		System.out.println(buf.toString());
	}
	
	public static void logForce(String[] msgs, NSService service) {
		StringBuffer buf = new StringBuffer();
		for(int i=0; i<msgs.length; i++) {
			if(PROPERTY_TNAME.equals(msgs[i])) {
				buf.append(Thread.currentThread().getName());
			} else if(PROPERTY_SERVICE.equals(msgs[i])) {
				buf.append(service);
			} else {
				buf.append(msgs[i]);
			}
		}
		System.out.println(buf.toString());
	}
}
