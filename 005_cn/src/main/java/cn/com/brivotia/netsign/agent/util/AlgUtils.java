/*
 * Trims and upper-cases an algorithm name; null or blank input yields null.
 */
package cn.com.brivotia.netsign.agent.util;

public class AlgUtils
{
	public static String trimDigestAlg(String alg)
	{
		String upper = alg==null?null:alg.trim().toUpperCase();
		if(upper!=null && upper.length()==0) return null;
		return upper;
	}
}
