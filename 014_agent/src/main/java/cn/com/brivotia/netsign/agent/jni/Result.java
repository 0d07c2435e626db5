/*
 * Holds what a native signing call returns: the signed bytes, the certificate bytes and an error
 * code.
 */
package cn.com.brivotia.netsign.agent.jni;

public class Result {
	public byte[] signedText;
	public byte[] cert;
	public int errorCode;

	public Result(byte[] signedText, byte[] cert, int errorCode) {
		this.signedText = signedText;
		this.cert = cert;
		this.errorCode = errorCode;
	}
}
