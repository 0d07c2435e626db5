/*
 * Checked exception for DER decoding failures, with an optional message.
 */
package cn.com.brivotia.netsign.exceptions;

public class DERDecodeException extends Exception{
	public DERDecodeException(){
	}
	public DERDecodeException(String s){
		super(s);
	}
}
