/*
 * A log4j appender that sends each event to a socket appender when remote logging is on and the
 * network is ready, and otherwise to a file appender. close and activateOptions forward to both.
 */
package cn.com.brivotia.netsign.logger;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.FileAppender;
import org.apache.log4j.spi.LoggingEvent;

final class NetAndLocaleAppender extends AppenderSkeleton {

	public NetAndLocaleAppender(MySocketAppender netappender,
			FileAppender localappender) {
		this.localeappender = localappender;
		this.netappender = netappender;

	}

	private boolean usedremotelog = true;

	private FileAppender localeappender = null;
	private MySocketAppender netappender = null;

	public void setUsedRemoteLog(boolean fg) {
		this.usedremotelog = fg;
	}

	protected void append(LoggingEvent event) {
		if (usedremotelog) {
			if (netappender.getnetready())
				netappender.append(event);
			// Readiness is checked again after the network attempt, so if it now reads false the
			// same event is also written locally.
			if (!netappender.getnetready())
				localeappender.append(event);

		} else {
			localeappender.append(event);
		}
	}

	public boolean requiresLayout() {
		throw new UnsupportedOperationException(
				"Method requiresLayout() not yet implemented.");
	}

	public void close() {
		localeappender.close();
		netappender.close();
	}

	public void activateOptions() {
		System.out.println("b1 hee");
		localeappender.activateOptions();
		netappender.activateOptions();

	}

}
