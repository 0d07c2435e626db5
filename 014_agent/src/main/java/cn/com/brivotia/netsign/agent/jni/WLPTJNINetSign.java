/*
 * Java front for a native signing library, loaded once when the class initializes. Each public
 * sign method passes the text and its length to its native counterpart, stores the returned Result
 * in the instance and returns its error code. getSignedData and getSignCert read that stored
 * Result, so they must follow a sign call on the same instance.
 */
package cn.com.brivotia.netsign.agent.jni;

import cn.com.brivotia.netsign.agent.NSBase64;

public class WLPTJNINetSign {
	/**
	 * Holds the result of the latest sign call; each call replaces it, and it is null until the
	 * first one.
	 */
	private Result r;


	static {
		try {
			System.loadLibrary("CCBWLPTNetSign");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String base64Encode(byte[] bs){
		return NSBase64.encode(bs);
	}

	public byte[] base64Decode(String b64){
		return NSBase64.decode(b64);
	}


	public native static int getCSPVersion();

	private static native byte[] version();

	private static native byte[] DriverVersion();


	public static String getVersion() {
		return new String(version());
	}

	public static String getDriverVersion() {
		return new String(DriverVersion());
	}

	public int signMsg(byte[] plainText, int cspVersion) {
		r = (Result) signMsg(plainText, plainText.length, cspVersion);
		// A null from native code is reported as -1 and leaves r null, so getSignedData would then
		// throw NullPointerException.
		return r == null ? -1 : r.errorCode;
	}

	public int attachedSign(byte[] plainText) {
		r = (Result) attachedSign(plainText, plainText.length);
		return r == null ? -1 : r.errorCode;
	}

	public int detachedSign(byte[] plainText) {
		r = (Result) detachedSign(plainText, plainText.length);
		return r == null ? -1 : r.errorCode;
	}

	public int rawSign(byte[] plainText) {
		r = (Result) rawSign(plainText, plainText.length);
		return r == null ? -1 : r.errorCode;
	}

	private native Object signMsg(byte[] plainText, int plainLength, int cspVersion);

	private native Object attachedSign(byte[] plainText, int plainLength);

	private native Object detachedSign(byte[] plainText, int plainLength);

	private native Object rawSign(byte[] plainText, int plainLength);

	/**
	 * Decodes the bytes with the platform default charset.
	 */
	public String getSignedData() {
		return new String(r.signedText);
	}

	public String getSignCert() {
		return new String(r.cert);
	}

	public static void main(String[] args) {
		System.out.println("-------");
		System.out.println(new StringBuffer("NetSign(Com) version:").append(getVersion()).toString());
		System.out.println(new StringBuffer("CSP version:").append(getCSPVersion()).toString());
		WLPTJNINetSign netsign = new WLPTJNINetSign();
		int result = netsign.signMsg("SH=\"1\";SN=\"转入账户姓名\";IN=\"0\";SI=\"张三\";|".getBytes(), 0);
		System.out.println(new StringBuffer("Error Code:").append(result).toString());
		System.out.println(new StringBuffer("SignedData:").append(netsign.getSignedData()).toString());
		System.out.println(new StringBuffer("SignCert:").append(netsign.getSignCert().trim()).toString());
	}
}
