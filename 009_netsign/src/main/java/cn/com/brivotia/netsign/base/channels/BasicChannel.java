/*
 * Wraps an AbstractListener as a named Channel. The no-argument constructor names it "admin" and
 * uses the admin listener. The id constructor builds a server listener, passing both the id and
 * this channel. startChannel runs the listener on a new thread, and stopChannel and reload
 * delegate to that same listener.
 */
package cn.com.brivotia.netsign.base.channels;

import cn.com.brivotia.netsign.base.Channel;
import cn.com.brivotia.netsign.listeners.AbstractListener;

public class BasicChannel implements Channel {
	private String name;
	private AbstractListener listener;
	private boolean started = false;

	/**
	 * Returns the same field as isStarted below, so the two accessors always agree.
	 */
	public boolean IsStarted() {
		return started ;
	}
	
	public int getActiveThreads(){
		return listener.countCurrentThreads();
	}
	
	public BasicChannel() throws ChannelException{
		name = "admin";
		listener = AbstractListener.createAdminListener();
	}

	public BasicChannel(String id) throws ChannelException {
		name = id;
		listener = AbstractListener.createServerListener(id,this);
	}

	public String getId() {		
		return name;
	}

	public void startChannel() throws ChannelException {
		new Thread(listener).start();
		// The flag is set only after Thread.start returns, so if Thread.start throws, the channel
		// stays marked as not started.
		started =true;
	}

	public void stopChannel() throws ChannelException {
		// The flag is cleared before shutdown, so a failing shutdown still leaves the channel
		// reported as stopped.
		started = false;
		listener.shutdown();
	}
	public void reload(String id) throws ChannelException {
		listener.reload(id,this);
	}

	public AbstractListener getListener() {
		return listener;
	}

	public void setListener(AbstractListener listener) {
		this.listener = listener;
	}

	public boolean isStarted() {
		return started;
	}

}
