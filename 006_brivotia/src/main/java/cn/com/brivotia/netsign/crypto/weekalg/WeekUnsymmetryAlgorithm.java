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
	 * Fails for a key size below the minimum, or for mode "sign", "verify", "encrypt" or "decrypt"
	 * when that flag is off; other modes are checked on key size alone, and other names pass.
	 */
	public void isWeek(AlgorithmParamter ap) throws WeekAlgorithmException {
		if(getName().equals(ap.getName())){
			if(ap.getKeySize() < minKeySize)
			throw new WeekAlgorithmException(ap.getName() + "(" + ap.getKeySize() + ")" + " is a week algorithm.");
			
			if(ap.getMode().equals("sign") && !sign){
				throw new WeekAlgorithmException(ap.getName() + " " + "is a week algorithm for sign.");
			}
			
			if(ap.getMode().equals("verify") && !verify){
				throw new WeekAlgorithmException(ap.getName() + " " + "is a week algorithm for verify.");
			}
			
			if(ap.getMode().equals("encrypt") && !encrypt){
				throw new WeekAlgorithmException(ap.getName() + " " + "is a week algorithm for encrypt.");
			}
			
			if(ap.getMode().equals("decrypt") && !decrypt){
				throw new WeekAlgorithmException(ap.getName() + " " + "is a week algorithm for decrypt.");
			}
		}
	}

}
