/*
 * A checked exception for failures in external calls, with four constructors that pass an optional
 * message and cause straight to Exception.
 */
package cn.com.brivotia.netsign.base;

/**
 * <P>Title: 签名服务器</P>
 * <P>Description: 外部调用Exception</P>
 */

public class ExternServerException
	extends Exception {
	public ExternServerException() {
		super();
	}

	public ExternServerException(String message) {
		super(message);
	}

	public ExternServerException(String message, Throwable cause) {
		super(message, cause);
	}

	public ExternServerException(Throwable cause) {
		super(cause);
	}

	public static void main(String[] args) {
	}

}
