/*
 * Checked exception for timestamp token failures that carries a numeric error code; the code-only
 * constructor looks its message up through ErrorInfoRes.
 */
package cn.com.brivotia.netsign.exceptions;

import cn.com.brivotia.netsign.base.ErrorInfoRes;

public class TsaTokenException extends Exception{
	private int errno;
	private String errorMessage;
	public TsaTokenException(){
		
	}
	public TsaTokenException(String s){
		super(s);
	}
	public TsaTokenException(int error){
		super(ErrorInfoRes.getErrorInfo(error));
		this.errno = error;
	}
	public TsaTokenException(int error,String erroMessage){
		super(erroMessage);
		this.errno = error;		
	}
	/**
	 * Gives 0 when the exception was built without a code.
	 */
	public int getErrorNo(){
		return errno;
	}
	
}
