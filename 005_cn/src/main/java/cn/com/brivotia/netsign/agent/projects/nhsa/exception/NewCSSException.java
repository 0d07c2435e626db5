/*
 * Agent exception for this module that carries an optional integer error code; getErrorCode simply
 * returns the value held by the superclass.
 */
package cn.com.brivotia.netsign.agent.projects.nhsa.exception;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;

public class NewCSSException extends NetSignAgentException {

	public NewCSSException(String message) {
		super(message);
	}
	
	public NewCSSException(int errorCode, String message) {
		super(errorCode, message);
	}

	public int getErrorCode() {
		return super.getErrorCode();
	}
}
