/*
 * Carries one AbstractMessage together with its transport protocol code, its receive time and its
 * IO cost in nanoseconds through the NetSign processing path.
 */
package cn.com.brivotia.netsign.isfwimpl;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;

import java.util.HashMap;

import unnamed.Request;

public class NetSignRequest implements Request {
	private AbstractMessage msg = null;
	private long ioCostNano = 0;
	private long recvTimeNano = 0;
	/**
	 * Protocol code from ISocket as chosen by NetSignIOFilter; it is 0 until set.
	 */
	private int protocol = 0;
	
	/**
	 * Assigns the fields directly. NetSignIOFilter passes an IO cost of 0 for requests split out
	 * of a combined type.
	 */
	public static NetSignRequest createNetSignRequest(AbstractMessage msg,int protocol,long recvTimeNano,long ioCostNano){
		NetSignRequest req = new NetSignRequest();
		req.msg = msg;
		req.protocol = protocol;
		req.recvTimeNano = recvTimeNano;
		req.ioCostNano = ioCostNano;
		return req;
	}
	
	public long getIoCostNano() {
		return ioCostNano;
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
	public AbstractMessage getAbstractMessage(){
		
		return msg;
	}
	/**
	 * The wrapped message when it is an NSMessage, else null.
	 */
	public NSMessage getNSMessage(){
		
		return msg instanceof NSMessage ? (NSMessage) msg : null;
	}
	public String getType(){
		
		// Returns null instead of throwing when no message is wrapped.
		return msg == null ? null : msg.getType();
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
	public String getString(){
		
		return null;
	}
}
