/*
 * Encrypts the request's plain text under the current working key in ECB mode, with the algorithm
 * taken from the request, and returns the result as crypto text.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.pbc.bjcp.BJCPUtil;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Encrypts the plain text (ECB) under the BJCP working key; the result is the crypto text.
 */
public class BJCPKeyEncryptProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public BJCPKeyEncryptProcessor() {
	}

	/**
	 * process uses this channel only to build the reply.
	 */
	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessage res = ProcessUtil.createNSMessage(request);
		try {
			byte[] workingKey = ProcessUtil.getBJCPWorkingKey(res);
			// With no working key, the encryption is not attempted and the crypto text stays
			// unset.
			if (workingKey != null)
				res.setCryptoText(BJCPUtil.symmEncryptECB(request.getPlainText(), workingKey, ProcessUtil.getBJCPAlg(request)));
		} catch (Exception e) {
			// Exceptions, such as one thrown by the encryption, are handed to throwDetailException
			// together with res.
			ProcessUtil.throwDetailException(e, res);
		}
		return ProcessUtil.reply(this.channel, nsreq, request, res, "BJCPKeyEncrypt");
	}
}
