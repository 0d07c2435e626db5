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
 * Opens a PKCS#7 envelope (crypto text) with the channel's envelope certificate and wraps its
 * content again for the recipient certificate (the request's, or the channel's envelope certificate
 * with the request's encryption DN).
 */
public class BJCPRewarpEnvelopeProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public BJCPRewarpEnvelopeProcessor() {
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessage res = ProcessUtil.createNSMessage(request);
		try {
			NetSignX509Certificate enc = ProcessUtil.getEncCert(this.channel, request, res);
			byte[] content = enc == null ? null : ProcessUtil.openEnvelope(this.channel, request.getCryptoText(), res);
			if (content != null)
				res.setCryptoText(ProcessUtil.composeEnvelopedMsg(content, enc, ProcessUtil.getSymmetricalAlgorithm(request, this.channel), res));
		} catch (Exception e) {
			ProcessUtil.throwDetailException(e, res);
		}
		return ProcessUtil.reply(this.channel, nsreq, request, res, "BJCPRewarpEnvelope");
	}
}
