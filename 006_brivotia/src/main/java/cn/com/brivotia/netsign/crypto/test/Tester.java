package cn.com.brivotia.netsign.crypto.test;

/**
 * One unit of load for TestLoader: init once, then test repeatedly.
 */
public interface Tester {

	/**
	 * Setup shared by all later test calls belongs here, not in test.
	 */
	void init() throws Exception;

	void test() throws Exception;
}
