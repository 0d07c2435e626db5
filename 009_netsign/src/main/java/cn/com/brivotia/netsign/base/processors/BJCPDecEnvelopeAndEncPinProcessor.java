/*
 * Reads the working key first and opens the envelope only when a key is present. The recovered PIN
 * is then encrypted under that key in ECB mode, with the algorithm taken from the request, and is
 * sent back as crypto text.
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
 * Opens a PKCS#7 envelope (crypto text) holding a PIN with the channel's envelope certificate and
 * returns the PIN encrypted (ECB) under the BJCP working key.
 */
public class BJCPDecEnvelopeAndEncPinProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public BJCPDecEnvelopeAndEncPinProcessor() {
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
			// A null working key skips opening the envelope, and a null PIN leaves the crypto text
			// unset, so in either case the reply has no crypto text.
			byte[] pin = workingKey == null ? null : ProcessUtil.openEnvelope(this.channel, request.getCryptoText(), res);
			if (pin != null)
				res.setCryptoText(BJCPUtil.symmEncryptECB(pin, workingKey, ProcessUtil.getBJCPAlg(request)));
		} catch (Exception e) {
			// Any exception from these steps is passed, together with res, to
			// throwDetailException.
			ProcessUtil.throwDetailException(e, res);
		}
		return ProcessUtil.reply(this.channel, nsreq, request, res, "BJCPDecEnvelopeAndEncPin");
	}
}
