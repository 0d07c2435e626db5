package cn.com.brivotia.netsign.crypto.weekalg;

/**
 * A weak-algorithm rule for one algorithm name; subclasses decide which uses are refused.
 */
public abstract class WeekAlgorithm {

	private String name;

	public String getName() {
		return name;
	}

	/**
	 * Until this is called getName returns null.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Throws when the algorithm, used as ap describes, is weak under this rule.
	 */
	public abstract void isWeek(AlgorithmParamter ap) throws WeekAlgorithmException;
}
