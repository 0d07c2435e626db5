package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

import unnamed.Request;
import unnamed.Response;

/**
 * 离线的数字签名（HASH）
 */
public class DetachedSignHashProcessor implements NetSignProcessor {

	/**
	 * Channel this processor works through; it is set through the constructor or setChannel.
	 */
	private ServerChannel channel;
	
	/**
	 * Certificate list used when signing; it starts as null.
	 */
	private PBCRAWCertResourceList certList = null;
	
	@Override
	public void setChannel(ServerChannel channel) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public DetachedSignHashProcessor() {	
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type DetachedSignHashProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}
	
	public DetachedSignHashProcessor(ServerChannel se) {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type DetachedSignHashProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	public Response process(Request request) {
		throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}
}
