/*
 * Holds an error code and message, plus an optional namespace code set by the three-argument
 * constructor or setNsCode.
 */
package cn.com.zalrovik.sign.agent.pojo;

public class ErrorEntry {
	
	private Integer code;
	private String msg;
	private Integer nsCode;
	
	public ErrorEntry(int code, String msg) {
		this.code = new Integer(code);
		this.msg = msg;
	}
	
	public ErrorEntry(int ns, int code, String msg) {
		this.nsCode = new Integer(ns);
		this.code = new Integer(code);
		this.msg = msg;
	}
	
	public Integer getCode() {
		return code;
	}
	
	public String getMsg() {
		return msg;
	}
	
	/**
	 * Null when the two-argument constructor was used and setNsCode was never called, so unboxing
	 * it would throw.
	 */
	public Integer getNsCode() {
		return nsCode;
	}
	
	public void setNsCode(int nsCode) {
		this.nsCode = new Integer(nsCode);
	}
}
