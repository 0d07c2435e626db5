package cn.com.brivotia.netsign.logger;

/**
 * The error log of the admin side or of one service.
 */
public class DebugLogger extends AbstractLogger {

	public DebugLogger(LoggerRes res) throws LoggerException {
		// This facility is used only when remote logging sends lines to syslog.
		super(res, res.getDebugLogFacility());
	}
}
