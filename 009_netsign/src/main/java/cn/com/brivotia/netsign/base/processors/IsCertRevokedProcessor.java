/*
 * Checks whether a signer certificate is revoked. process builds a reply that can carry options,
 * and lets the shared signer-certificate check call isRevoked on the certificate it resolves. It
 * then replies under the "IsCertRevoked" name. isRevoked reports only by throwing, so returning
 * normally means no enabled check objected.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.base.util.NotInTrustListException;
import cn.com.brivotia.netsign.base.util.TrustConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import java.security.cert.X509Certificate;

import unnamed.Request;
import unnamed.Response;

/**
 * Checks whether a certificate (the request's, or the one of its signer DN) is revoked, by the CRL
 * (or OCSP) of its trust field.
 */
public class IsCertRevokedProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public IsCertRevokedProcessor() {
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		ProcessUtil.checkSignerCert(this.channel, request, res, cert -> isRevoked(cert));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "IsCertRevoked");
	}

	/**
	 * Looks up the certificate's trust entry among the channel's trust configs and throws if there
	 * is none. When both CRL and OCSP are enabled, both run, CRL first. When neither is enabled,
	 * the method returns without checking.
	 */
	private void isRevoked(X509Certificate cert) throws Exception {
		TrustConfig tc = NetSignImpl.getTrustConfig(this.channel.getTrustConfigs(), cert, null);
		if (tc == null)
			throw new NotInTrustListException("the issuer of " + cert.getSubjectDN().getName() + " is not in the trust list");
		// The CRL check returns its outcome as a value, so checkCrlVerifyResult judges it; the
		// OCSP call below is made only for its effect.
		if (tc.isCrlEnabled())
			NetSignImpl.checkCrlVerifyResult(tc.VerifyCRL(cert));
		if (tc.isOCSPEnabled())
			tc.VerifyOCSP(cert);
	}
}
