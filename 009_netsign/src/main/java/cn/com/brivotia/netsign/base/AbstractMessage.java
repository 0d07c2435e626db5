package cn.com.brivotia.netsign.base;

import java.io.Serializable;

/**
 * Common part of the messages that travel between the clients and the server (NSMessage, NSMessageOpt, AdminMessage):
 * message type, processor name, client id, result code, error message, client address and size on the wire.
 */
public abstract class AbstractMessage implements Serializable {

	/**
	 * Both ends deserialize these messages; changing this value makes older messages unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String type;
	private String processor;
	private String clientId;
	/**
	 * An int field starts at 0, so a result that was never set reads as 0.
	 */
	private int result;
	private String errMsg;
	private String address;
	/**
	 * Also 0 until set; nothing here computes it from the fields.
	 */
	private int size;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProcessor() {
		return processor;
	}

	public void setProcessor(String processor) {
		this.processor = processor;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/** The message as text, for logs. */
	public abstract String getString();
}
