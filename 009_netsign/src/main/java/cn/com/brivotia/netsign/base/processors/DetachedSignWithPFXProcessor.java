package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

import unnamed.Request;
import unnamed.Response;

/**
 * 离线数字签名-基于PFX文件
 *
 */
public class DetachedSignWithPFXProcessor implements NetSignProcessor {

	/**
	 * Channel this processor works through; it is set through the constructor or setChannel.
	 */
	private ServerChannel channel;
	/**
	 * Certificate list used when signing; it starts as null.
	 */
	private PBCRAWCertResourceList certList = null;
	
	public DetachedSignWithPFXProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type DetachedSignWithPFXProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}
	/**
	 * @param se Netsign的ServerChannel
	 */
	public DetachedSignWithPFXProcessor(ServerChannel se) {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type DetachedSignWithPFXProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	@Override
	public void setChannel(ServerChannel channel) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public Response process(Request request) {
		throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}
}
