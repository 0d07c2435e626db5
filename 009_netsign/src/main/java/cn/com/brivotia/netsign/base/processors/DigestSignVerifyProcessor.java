/*
 * Verifies a signature over a supplied digest, then checks the certificate against the channel's
 * trust settings, and replies with an error if either step fails. The signature is checked first,
 * so a bad signature is reported before any certificate problem. The channel comes from the
 * one-argument constructor or setChannel, and it must be set before verification because process
 * reads the trust configs and the validity flag from it. On success the signer certificate is
 * added to the response. Every path, including the missing-certificate one, replies through
 * ProcessUtil.reply under DigestSignVerify.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.base.util.VerifySignatureException;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import java.security.cert.X509Certificate;

import unnamed.Request;
import unnamed.Response;

/**
 * Verifies a bare PKCS#1 (RSA) signature (crypto text) of a digest (hash value) with the signer
 * certificate of the request, and that certificate against the channel's trust list. The digest
 * algorithm follows from the digest length.
 */
public class DigestSignVerifyProcessor implements NetSignProcessor {
	/**
	 * Null after the no-argument constructor until setChannel is called; process reads it for the
	 * trust settings and the reply.
	 */
	private ServerChannel channel;

	public DigestSignVerifyProcessor() {
	}

	public DigestSignVerifyProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		X509Certificate cert = request.getCert();
		// Without a signer certificate there is no public key to verify with, so the
		// null-certificate error is returned before any crypto work.
		if (cert == null) {
			setNoCertError(res);
			return ProcessUtil.reply(this.channel, nsreq, request, res, "DigestSignVerify");
		}
		NetSignImpl impl = new NetSignImpl();
		try {
			// The signature is checked before the certificate, so a signature that does not match
			// is reported as a verify failure even when the certificate is also untrusted.
			if (!verify(request.getHashValue(), request.getCryptoText(), cert))
				throw new VerifySignatureException("signature verify failed");
			impl.verifyCert(cert, null, this.channel.getTrustConfigs(), this.channel.isCheckValidity());
		} catch (Exception e) {
			ProcessUtil.throwDetailException(e, res);
		}
		// A negative result left in res by the exception handling marks failure, and the signer
		// certificate is then kept out of the response.
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "DigestSignVerify");
		setResponse(res, cert);
		return ProcessUtil.reply(this.channel, nsreq, request, res, "DigestSignVerify");
	}

	private void setResponse(NSMessageOpt msg, X509Certificate cert) {
		ProcessUtil.addSignCert(true, cert, msg);
	}

	private boolean verify(byte[] data, byte[] value, X509Certificate cert) throws Exception {
		// A null digest or signature raises the same verify exception as a failed check, and
		// process catches it like any other error.
		if (data == null || value == null)
			throw new VerifySignatureException("digest or signature is null for verify");
		// The digest length picks the algorithm: 16 bytes gives MD5, 20 gives SHA1, 48 gives
		// SHA384 and 64 gives SHA512; any other length, such as 32 or 28, falls through to SHA256.
		String digestAlg = data.length == 16 ? "MD5" : data.length == 20 ? "SHA1" : data.length == 48 ? "SHA384"
				: data.length == 64 ? "SHA512" : "SHA256";
		return NetSignImpl.RSAVerifyHash(data, cert.getPublicKey(), value, digestAlg, ExtendedConfig.getVerifyProvider());
	}

	private void setNoCertError(AbstractMessage msg) {
		msg.setResult(ErrorInfoRes.NULL_CERTIFICATE_ERROR);
		msg.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.NULL_CERTIFICATE_ERROR));
	}
}
