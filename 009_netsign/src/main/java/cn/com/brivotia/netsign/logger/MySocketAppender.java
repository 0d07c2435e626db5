package cn.com.brivotia.netsign.logger;

import org.apache.log4j.Layout;
import org.apache.log4j.net.SyslogAppender;
import org.apache.log4j.spi.LoggingEvent;

import java.net.InetAddress;

/**
 * Sends log lines to a syslog host under a facility (e.g. "LOCAL0"); the net is ready while the
 * host's name resolves.
 */
public class MySocketAppender extends SyslogAppender {
	private final String host;

	public MySocketAppender(Layout layout, String host, String facility) {
		// getFacility gives -1 for an unknown name, and then LOG_USER is used.
		super(layout, host, SyslogAppender.getFacility(facility) < 0 ? SyslogAppender.LOG_USER
				: SyslogAppender.getFacility(facility));
		this.host = host;
	}

	public boolean getnetready() {
		try {
			// Only name resolution is checked; a host that resolves but is down still counts as
			// ready.
			InetAddress.getByName(host);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void append(LoggingEvent event) {
		super.append(event);
	}
}
