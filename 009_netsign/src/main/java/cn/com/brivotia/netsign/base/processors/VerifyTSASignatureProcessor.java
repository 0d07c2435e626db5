package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.base.util.TimeStampToken;
import cn.com.brivotia.netsign.base.util.VerifySignatureException;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import java.util.Arrays;

import unnamed.Request;
import unnamed.Response;

/**
 * Verifies a time-stamp token (crypto text) over the plain text (or the digest in the TSA text):
 * the message imprint, the token's signature and the time-stamp authority's certificate against
 * the channel's trust list; the time-stamp time is returned.
 */
public class VerifyTSASignatureProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public VerifyTSASignatureProcessor() {
	}

	public VerifyTSASignatureProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		byte[] plainText = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		byte[] digest = ProcessUtil.disassemble(request.getTSAText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "VerifyTSASignature");
		NetSignImpl impl = verifyTSASignedMsg(request.getCryptoText(), res, plainText, digest);
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "VerifyTSASignature");
		res.setTSAGenerateTime(impl.getTSAGenTime());
		if (ExtendedConfig.isReturnVerifyResult()) {
			res.setDigestAlg(impl.getDigestAlg());
			ProcessUtil.addSignCertInfo(impl.getSignCertInfo(), res);
			ProcessUtil.addSignCert(request.isTransCert(), impl.getSignCert(), res);
		}
		return ProcessUtil.reply(this.channel, nsreq, request, res, "VerifyTSASignature");
	}

	/**
	 * Any exception is mapped onto res; the caller reads the result. The agents send the digest of
	 * the data (TSA text) instead of the data: it must be the token's message imprint.
	 */
	private NetSignImpl verifyTSASignedMsg(byte[] detachedSignedData, AbstractMessage res, byte[] remains, byte[] digest) {
		NetSignImpl impl = new NetSignImpl();
		try {
			if (digest != null && !Arrays.equals(digest, new TimeStampToken(detachedSignedData).getHashedMessage()))
				throw new VerifySignatureException("the time stamp is not over this data");
			impl.VerifyTSASingleSignedMsg(detachedSignedData, remains, this.channel.getTrustConfigs(),
					ExtendedConfig.getVerifyProvider(), this.channel.isCheckValidity(), true);
		} catch (Exception ex) {
			ProcessUtil.throwDetailException(ex, res);
		}
		return impl;
	}
}
