package cn.com.brivotia.netsign.jmx;

/**
 * One handled request as counted by the TaskQueue: the channel that served it and its result
 * (negative for an error).
 */
public class Task {
	private String channelID;
	/**
	 * Zero or above counts as a success, and a negative value as an error.
	 */
	private int errorNum;

	/**
	 * Built only through getInstance.
	 */
	private Task(String channelID, int errorNum) {
		this.channelID = channelID;
		this.errorNum = errorNum;
	}

	public static Task getInstance(String channelID, int errorNum) {
		return new Task(channelID, errorNum);
	}

	public String getChannelID() {
		return channelID;
	}

	public int getErrorNum() {
		return errorNum;
	}
}
