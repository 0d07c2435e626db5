/*
 * Static registry of WeekAlgorithm rules keyed by name. addAlg stores a rule and replaces any
 * earlier rule with the same name. isWeek logs the requested name and hands the parameter to that
 * name's rule; a name with no rule passes silently.
 */
package cn.com.brivotia.netsign.crypto.weekalg;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.util.HashMap;

public class WeekAlgorithmList {
	
	private static WeekAlgorithmList wal = new WeekAlgorithmList();
	
	private static HashMap algs = new HashMap();
	
	public static void addAlg(WeekAlgorithm wa){
		algs.put(wa.getName(), wa);
	}
	
	public static void isWeek(AlgorithmParamter ap) throws WeekAlgorithmException{
		ConsoleLogger.logString("Algorithm name:" + ap.getName());
		WeekAlgorithm wa = (WeekAlgorithm) algs.get(ap.getName());
		if(wa != null)
			wa.isWeek(ap);
	}
	
	public static WeekAlgorithmList getWeekAlgorithmList(){
		return wal;
	}
	
}
