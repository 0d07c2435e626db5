package cn.com.brivotia;

/**
 * Thin Java wrapper over native calls; each call writes its status code into m_error, so one
 * instance shared between threads mixes up error codes.
 */
public class NetSignAPI {
	  
	public NetSignAPI(){
	}
	
	/**
	 * One-element array so native code can write an error code back by reference; read it through
	 * GetLastError after each call.
	 */
	public int[] m_error = new int[1];
	/**
	 * Stays null until SetDefaultDN is called; signing and encryption then pass null to native
	 * code.
	 */
	private byte[] m_defaultdn = null;
	
	static { 
		// A load failure is only logged, so the class still loads and the first native call throws
		// UnsatisfiedLinkError instead.
		try { 
			System.loadLibrary("NetSignAPI"); 
			} catch(UnsatisfiedLinkError e) { 
				System.err.println("Cannot load NetSignAPI library:\n " + e.toString()); 
		} 
	} 
	
    /**
     * 
     * @param plainBuf
     *String to hash
     * @return Hashed and signed string
     */
	public byte[] SignAttachedMsg(byte[] plainBuf) 
	{ 
		return JNISignAttachedMsg(plainBuf, m_defaultdn, m_error);
	} 
	
    /**
     * 
     * @param SignatureBuf
     *Attached signature which to be verified
     * @return
     *    Original data in the attached signature
     */
	public byte[] VerifyAttachedMsg(byte[] SignatureBuf) 
	{ 
		return JNIVerifyAttachedMsg(SignatureBuf,m_error);
	}
	
    /**
     * 
     * @param plainBuf 
     *String to hash
     * @return Hashed and signed string
     */
	public byte[] SignDetachedMsg(byte[] plainBuf)
	{ 
		return JNISignDetachedMsg(plainBuf, m_defaultdn, m_error);
	}

    /**
     * 
     * @param SignatureBuf 
     *Signature to be verified
     * @param OriginalBuf 
     *Original data corresponding to detached signature
     **/ 
	public int VerifyDetachedMsg(byte[] SignatureBuf,byte[] OriginalBuf)
	{
		return JNIVerifyDetachedMsg(SignatureBuf,OriginalBuf,m_error);
	}
	
    /**
     * 
     * @param plainBuf 
     *String to encrypt
     * @return Encrypted binary data
     **/
	public byte[] EncryptMsg(byte[] plainBuf)
	{
		return JNIEncryptMsg(plainBuf,m_defaultdn,m_error);
	}
	
    /**
     * 
     * @param encryptBuf 
     *Binary data to be decrypted
     * @return Decrypted string
     **/
	public byte[] DecryptMsg(byte[] encryptBuf) { 
		return JNIDecryptMsg(encryptBuf,m_error);
	}

	/**
	 * Reports the code left by the most recent native call on this instance, not by any earlier
	 * one.
	 */
	public int GetLastError() { 
		return m_error[0]; 
	} 
	
    /**
     * 
     * @param defaultdn
     *Default user DN name used for signing and encryption
     */
	public void SetDefaultDN(byte[] defaultdn) 
	{ 
		// The array is stored as given, so changing it afterwards changes the DN used by later
		// calls.
		m_defaultdn = defaultdn; 
	}

    /**
     * 
     * @param plainBuf 
     *String to hash and sign
     * @return Hashed and signed string
     **/
	public byte[] NakednessSignMsg(byte[] plainBuf)
	{  
		return JNINakednessSign(plainBuf, m_defaultdn, m_error);
	}
	
    /**
     * 
     * @param certno
     *Certificate number
     * @return
     * Info of the certificate with that number
     */
	public byte[] GetCertInfo(int certno)
	{
		return JNIGetCertInfo(certno,m_error);
	}
	
	public void ClearCertInfo(){
		JNIClearCertInfo(m_error);
	}

	private native byte[] JNISignAttachedMsg(byte[] plainBuf, byte[] defaultdn, int[] error);
	
	private native byte[] JNIVerifyAttachedMsg(byte[] SignatureBuf, int[] error);

	private native byte[] JNISignDetachedMsg(byte[] plainBuf, byte[] defaultdn, int[] error);
	
	private native int JNIVerifyDetachedMsg(byte[] SignatureBuf, byte[] OriginalBuf, int[] error);
	
	private native byte[] JNIEncryptMsg(byte[] plainBuf, byte[] defaultDN, int[] error);
	
	private native byte[] JNIDecryptMsg(byte[] encryptBuf, int[] error);
	
	private native byte[] JNINakednessSign(byte[] plainBuf, byte[] defaultdn, int[] error);
	
	private native byte[] JNIGetCertInfo(int certNo, int[] error);
	
	private native void JNIClearCertInfo(int[] error);
	
	/**
	 * Declared but not called by any method in this class.
	 */
	private native int JNItest();
}
