package cn.com.brivotia.netsign.crypto.weekalg;

public class WeekUnsymmetryAlgorithm extends WeekAlgorithm {
	
	private boolean sign = true;
	private boolean verify = true;
	private boolean encrypt = true;
	private boolean decrypt = true;
	
	/**
	 * Defaults to 0, so any non-negative key size passes until a minimum is set.
	 */
	private int minKeySize;
	
	public void setEncrypt(boolean encrypt){
		this.encrypt = encrypt;
	}
	
	public void setDecrypt(boolean decrypt){
		this.decrypt = decrypt;
	}
	
	public void setSign(boolean sign){
		this.sign = sign;
	}
	
	public void setVerify(boolean verify){
		this.verify = verify;
	}
	
	public void setMinKeySize(int minKeySize){
		this.minKeySize = minKeySize;
	}

	/**
	 * Only key size is checked here; the sign, verify, encrypt and decrypt flags are stored but
	 * never read by this method.
	 */
	public void isWeek(AlgorithmParamter ap) throws WeekAlgorithmException {
		if(getName().equals(ap.getName())){
			if(ap.getKeySize() < minKeySize)
			throw new WeekAlgorithmException(ap.getName() + "(" + ap.getKeySize() + ")" + " is a week algorithm.");
		}
	}

}
