package cn.com.brivotia.netsign;

/**
 * The loggers of the server (manager.LogManager) as a manager NetSignServer registers.
 */
public class LogManager extends AbstractManager {
	private static final LogManager instance = new LogManager();

	public static LogManager getInstance() {
		return instance;
	}
}
