package cn.com.brivotia.netsign.logger;

/**
 * The access log of the admin side or of one service.
 */
public class AccessLogger extends AbstractLogger {

	public AccessLogger(LoggerRes res) throws LoggerException {
		// This facility is used only when remote logging sends lines to syslog.
		super(res, res.getAccessLogFacility());
	}
}
