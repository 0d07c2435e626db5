/*
 * Carries the reply message for a request together with that request's receive time and protocol
 * code; NetSignIOFilter encodes it through NetSignProtocolHandler.
 */
package cn.com.brivotia.netsign.isfwimpl;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;

import java.util.HashMap;

import unnamed.Response;

public class NetSignResponse implements Response {
	private AbstractMessage msg = null;
	private long recvTimeNano = 0;
	private int protocol = 0;
	


	/**
	 * Copies the receive time and protocol from req, so req must be non-null. The message may be a
	 * policy rejection or an error message rather than a processor result.
	 */
	public static NetSignResponse createNetSignResponse(AbstractMessage msg,NetSignRequest req){
		NetSignResponse resp = new NetSignResponse();
		resp.msg = msg;
		resp.recvTimeNano = req.getRecvTimeNano();
		resp.protocol = req.getProtocol();
		return resp;
	}
	public long getRecvTimeNano() {
		return recvTimeNano;
	}
	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}
	public int getProtocol() {
		
		return protocol;
	}
	/**
	 * Returns null unless the message is an NSMessageOpt.
	 */
	public NSMessageOpt getNSMessageOpt(){
		
		return msg instanceof NSMessageOpt ? (NSMessageOpt) msg : null;
	}
	public NSMessage getNSMessage(){
		
		return msg instanceof NSMessage ? (NSMessage) msg : null;
	}
	public AbstractMessage getAbstractMessage(){
		
		return msg;
	}
	public int getReturnCode(){
		
		return 0;
	}
	public String getMsg(){
		
		return null;
	}
	public void addItem(String key,byte[] value){
		
	}
	public void addItem(String key,String value){
		
	}
	public byte[] getItem(String key){
		
		return null;
	}
	public String getItemStr(String key){
		
		return null;
	}
	public void clear(){
		
	}
	
	public HashMap getData(){
		
		return null;
	}
}
