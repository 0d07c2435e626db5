/*
 * Rule that rejects one named algorithm for encryption or decryption. isWeek throws only when the
 * names match, the mode is exactly "encrypt" or "decrypt" (case-sensitive), and that flag was
 * cleared; both start true, so an unconfigured rule lets everything pass.
 */
package cn.com.brivotia.netsign.crypto.weekalg;

public class WeekSymmetryAlgorithm extends WeekAlgorithm {
	
	private boolean encrypt = true;
	private boolean decrypt = true;
	
	public void setEncrypt(boolean encrypt){
		this.encrypt = encrypt;
	}
	
	public void setDecrypt(boolean decrypt){
		this.decrypt = decrypt;
	}

	public void isWeek(AlgorithmParamter ap) throws WeekAlgorithmException {
		if(getName().equals(ap.getName())){
			if(ap.getMode().equals("encrypt") && !encrypt){
				throw new WeekAlgorithmException(ap.getName() + " " + "is a week algorithm for encrypt.");
			}
			
			if(ap.getMode().equals("decrypt") && !decrypt){
				throw new WeekAlgorithmException(ap.getName() + " " + "is a week algorithm for decrypt.");
			}
			
		}
	}

}
