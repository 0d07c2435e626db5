package cn.com.brivotia.netsign.crypto.weekalg;

/**
 * Thrown when an algorithm is refused as weak for the use asked.
 */
public class WeekAlgorithmException extends Exception {

	/**
	 * The message is the only detail; no cause is carried.
	 */
	public WeekAlgorithmException(String message) {
		super(message);
	}
}
