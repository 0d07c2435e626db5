package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NetSignX509Certificate;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.pbc.bjcp.BJCPUtil;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Decrypts a PIN (crypto text, ECB under the BJCP working key) and puts it into a PKCS#7 envelope
 * for the recipient certificate (the request's, or the channel's envelope certificate with the
 * request's encryption DN).
 */
public class BJCPDecPinAndEnvelopeProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public BJCPDecPinAndEnvelopeProcessor() {
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessage res = ProcessUtil.createNSMessage(request);
		try {
			byte[] workingKey = ProcessUtil.getBJCPWorkingKey(res);
			NetSignX509Certificate enc = workingKey == null ? null : ProcessUtil.getEncCert(this.channel, request, res);
			if (enc != null) {
				byte[] pin = BJCPUtil.symmDecryptECB(request.getCryptoText(), workingKey, ProcessUtil.getBJCPAlg(request));
				res.setCryptoText(ProcessUtil.composeEnvelopedMsg(pin, enc, ProcessUtil.getSymmetricalAlgorithm(request, this.channel), res));
			}
		} catch (Exception e) {
			ProcessUtil.throwDetailException(e, res);
		}
		return ProcessUtil.reply(this.channel, nsreq, request, res, "BJCPDecPinAndEnvelope");
	}
}
