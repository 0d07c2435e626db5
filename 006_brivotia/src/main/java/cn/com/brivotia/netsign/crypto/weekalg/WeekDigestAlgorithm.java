/*
 * Rule that rejects one named algorithm for signing or verifying. isWeek throws
 * WeekAlgorithmException only when the names match, the mode is exactly "sign" or "verify", and
 * that flag was set false; both flags start true.
 */
package cn.com.brivotia.netsign.crypto.weekalg;

public class WeekDigestAlgorithm extends WeekAlgorithm {

	private boolean sign = true;
	private boolean verify = true;
	
	public void setSign(boolean sign){
		this.sign = sign;
	}
	
	public void setVerify(boolean verify){
		this.verify = verify;
	}
	
	public void isWeek(AlgorithmParamter ap) throws WeekAlgorithmException {
		if(getName().equals(ap.getName())){
			if(ap.getMode().equals("sign") && !sign){
				throw new WeekAlgorithmException(ap.getName() + " " + "is a week algorithm for sign.");
			}
			
			if(ap.getMode().equals("verify") && !verify){
				throw new WeekAlgorithmException(ap.getName() + " " + "is a week algorithm for verify.");
			}
			
		}
	}

}
