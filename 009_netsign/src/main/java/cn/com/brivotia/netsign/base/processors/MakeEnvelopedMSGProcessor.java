/*
 * Builds an enveloped message. process unpacks the request's plain text using the channel's crypto
 * settings and finds the recipient certificate. It then envelopes the text with the algorithm
 * chosen from the request and the channel, and stores the zipped result as crypto text. Each
 * helper reports failure through res's result, and later steps read it, so the order of steps
 * matters.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NetSignX509Certificate;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Makes a PKCS#7 enveloped data of the plain text for the recipient certificate (the request's, or
 * the channel's envelope certificate with the request's encryption DN).
 */
public class MakeEnvelopedMSGProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public MakeEnvelopedMSGProcessor() {
	}

	public MakeEnvelopedMSGProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessage res = ProcessUtil.createNSMessage(request);
		byte[] plainText = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		// A negative result from unpacking skips the certificate lookup. A null certificate, from
		// either cause, makes process return early, so no envelope is built without a recipient.
		NetSignX509Certificate enccert = res.getResult() < 0 ? null : ProcessUtil.getEncCert(this.channel, request, res);
		if (enccert == null)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "MakeEnvelopedMSG");
		byte[] enveloped = ProcessUtil.composeEnvelopedMsg(plainText, enccert, ProcessUtil.getSymmetricalAlgorithm(request, this.channel), res);
		// composeEnvelopedMsg may set a negative result; crypto text is set only when it did not.
		if (res.getResult() >= 0)
			res.setCryptoText(ProcessUtil.assembleOnlyZip(enveloped, request, res));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "MakeEnvelopedMSG");
	}
}
