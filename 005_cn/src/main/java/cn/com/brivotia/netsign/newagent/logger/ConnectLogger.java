/*
 * Joins message fragments into one line on standard output, replacing each $TNAME or $SERVICE
 * fragment with the current thread's name or the service's string form. log prints only when
 * NetSignAgentRes enables connection logging; logForce always prints.
 */
package cn.com.brivotia.netsign.newagent.logger;

import cn.com.brivotia.netsign.agent.NetSignAgentRes;
import cn.com.brivotia.netsign.newagent.newservice.NewNSService;

public class ConnectLogger {
	public final static String PROPERTY_TNAME = "$TNAME";
	public final static String PROPERTY_SERVICE = "$SERVICE";
	
	public static void log(String[] msgs, NewNSService service) {
		if (NetSignAgentRes.isLogConnection()) {
			StringBuffer buf = new StringBuffer();
			for(int i=0; i < msgs.length; i++) {
				// Placeholders match only as whole fragments; a null service is appended as
				// "null".
				if (PROPERTY_TNAME.equals(msgs[i])) {
					buf.append(Thread.currentThread().getName());
				} else if (PROPERTY_SERVICE.equals(msgs[i])) {
					buf.append(service);					
				} else {
					buf.append(msgs[i]);
				}
			}
			System.out.println(buf.toString());
		}
	}
	
	public static void logForce(String[] msgs, NewNSService service) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < msgs.length; i++) {
				if (PROPERTY_TNAME.equals(msgs[i])) {
					buf.append(Thread.currentThread().getName());
				} else if (PROPERTY_SERVICE.equals(msgs[i])) {
					buf.append(service);
				} else {
					buf.append(msgs[i]);
				}
			}
			System.out.println(buf.toString());
		
	}
}
