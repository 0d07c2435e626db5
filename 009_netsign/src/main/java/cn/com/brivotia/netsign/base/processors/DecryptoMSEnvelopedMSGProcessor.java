/*
 * Opens an envelope and then verifies the signed message found inside it. The crypto text is
 * unpacked through ProcessUtil.disassemble, and a negative result replies at once. After
 * decryptEnvelope, the decrypted bytes are treated as a single signed message:
 * ProcessUtil.verifyP7 checks it against the channel's trust configs, and its content data
 * replaces the decrypted bytes. That content is packed into the response only when the shared
 * NSMessageOpt result stays non-negative.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Opens a PKCS#7 envelope (crypto text) with the channel's envelope certificate, then verifies the
 * attached signed data inside it and its signer against the trust list; the content is returned.
 */
public class DecryptoMSEnvelopedMSGProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public DecryptoMSEnvelopedMSGProcessor() {
	}

	public DecryptoMSEnvelopedMSGProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		byte[] cryptoText = ProcessUtil.disassemble(request.getCryptoText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "DecryptoMSEnvelopedMSG");
		NetSignImpl impl = new NetSignImpl();
		byte[] plainText = ProcessUtil.decryptEnvelope(this.channel, request, cryptoText, res, impl);
		// A null decryption result skips verification, and the result check below then decides
		// whether anything is returned.
		if (plainText != null) {
			// The lambda needs an effectively final variable, and plainText is reassigned by the
			// verification step, so the bytes are copied to this local first.
			byte[] signed = plainText;
			// The digest algorithm comes from the request, and the provider comes from
			// ExtendedConfig; the channel's check-validity flag decides whether certificate
			// validity is checked.
			plainText = ProcessUtil.verifyP7(request, res, i -> i.VerifySingleSignedMsg(signed, null, this.channel.getTrustConfigs(),
					request.getDigestAlg(), ExtendedConfig.getVerifyProvider(), this.channel.isCheckValidity(), true)).getContentData();
		}
		if (res.getResult() >= 0)
			res.setPlainText(ProcessUtil.assemble(plainText, this.channel.getCryptoUtil(), request, res));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "DecryptoMSEnvelopedMSG");
	}
}
