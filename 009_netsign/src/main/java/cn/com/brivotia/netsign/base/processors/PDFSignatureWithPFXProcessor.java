package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * Handles PDF signing requests on the channel it is given, either at construction or later through
 * setChannel.
 */
public class PDFSignatureWithPFXProcessor implements NetSignProcessor {

	private ServerChannel channel;
	public PDFSignatureWithPFXProcessor() {
		
	}
	public PDFSignatureWithPFXProcessor(ServerChannel channel) {
		this.channel=channel;

	}
	
	
	
	@Override
	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}
	
	@Override
	public Response process(Request request) {
		// Always returns null as shown; the channel is never read.
		return null;
	}

	
}
