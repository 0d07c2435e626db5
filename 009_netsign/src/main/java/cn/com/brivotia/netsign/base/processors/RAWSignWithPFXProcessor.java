package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import java.security.PrivateKey;
import java.security.PublicKey;

import unnamed.Request;
import unnamed.Response;

/**
 * 用指定的privateKey 对RAW 内容进行签名
 */
public class RAWSignWithPFXProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public RAWSignWithPFXProcessor() {

	}

	public RAWSignWithPFXProcessor(ServerChannel channel) {
		this.channel = channel;

	}
	@Override
	public void setChannel(ServerChannel channel) {
		this.channel = channel;

	}

	@Override
	public Response process(Request request) {
		// Always returns null without calling generateSignMsg.
		return null;
	}
	/**
	 * Always returns null; reqCert and upID have no effect.
	 */
	private byte[] generateSignMsg(byte[] content, PrivateKey priKey, PublicKey pubKey, String mech,
			AbstractMessage reqMsg, boolean reqCert, String upID) {

		return null;

	}
}
