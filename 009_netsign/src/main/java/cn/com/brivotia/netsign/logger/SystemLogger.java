package cn.com.brivotia.netsign.logger;

/**
 * The system log of the admin side or of one service.
 */
public class SystemLogger extends AbstractLogger {

	public SystemLogger(LoggerRes res) throws LoggerException {
		// Sends under the access-log facility, the same one AccessLogger uses.
		super(res, res.getAccessLogFacility());
	}
}
