package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.base.util.VerifySignatureException;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.isfwimpl.NetSignResponse;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

import unnamed.Request;
import unnamed.Response;

/**
 * Verifies a bare signature (crypto text) over the plain text with the certificate of the
 * request's signer DN (partner list or channel key), and that certificate against the trust list.
 */
public class VerifyRawSignedValueProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public VerifyRawSignedValueProcessor() {
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		String failedMsg = new StringBuffer(String.valueOf(this.channel.getId())).append(" ").append(request.getAddress())
				.append(" VerifyRawSignedValue failed:").toString();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		byte[] signature = request.getCryptoText();
		byte[] plainText = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);
		X509Certificate cert = findCert(request);
		PublicKey pubKey = request.getPublicKey() != null ? request.getPublicKey() : cert == null ? null : cert.getPublicKey();
		if (pubKey == null) {
			setNoCertError(res, String.valueOf(request.getSignCertDN()));
			return reply(nsreq, request, res, failedMsg);
		}
		String digestAlg = ProcessUtil.getDigestAlgoritim(request, this.channel, pubKey);
		NetSignImpl impl = new NetSignImpl();
		try {
			NetSignImpl.verifyCert("RSA".equalsIgnoreCase(pubKey.getAlgorithm()) ? digestAlg.toUpperCase().replace("-", "") + "withRSA" : "SM3withSM2",
					plainText, signature, pubKey, ExtendedConfig.getVerifyProvider());
			if (cert != null)
				impl.verifyCert(cert, null, this.channel.getTrustConfigs(), this.channel.isCheckValidity());
		} catch (SignatureException e) {
			ProcessUtil.throwDetailException(new VerifySignatureException(e), res);
		} catch (Exception e) {
			ProcessUtil.throwDetailException(e, res);
		}
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);
		if (ExtendedConfig.isReturnVerifyResult()) {
			res.setDigestAlg(digestAlg);
			if (cert != null)
				ProcessUtil.addSignCert(request.isTransCert(), cert, res);
		}
		return reply(nsreq, request, res, failedMsg);
	}

	private Response reply(NetSignRequest nsreq, NSMessage request, NSMessage res, String failedMsg) {
		if (res.getResult() < 0) {
			ProcessUtil.log(this.channel.getDebugLogger(), this.channel.getId(), request, res);
			ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(failedMsg).append(res.getResult()).toString(),
					this.channel.getLogLevel(), nsreq, res);
		} else {
			ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(String.valueOf(this.channel.getId())).append(" ")
					.append(request.getAddress()).append(" VerifyRawSignedValue success").toString(), this.channel.getLogLevel(), nsreq, res);
		}
		return NetSignResponse.createNetSignResponse(res, nsreq);
	}

	/**
	 * The signer certificate: the one in the request, else the partner certificate (resource list
	 * named in the request) or the channel sign certificate with the request's signer DN.
	 */
	private X509Certificate findCert(NSMessage request) {
		X509Certificate cert = request.getCert();
		String dn = request.getSignCertDN();
		if (cert != null || dn == null || dn.equals(""))
			return cert;
		PBCRAWCert raw = ProcessUtil.getPBCRAWCert(dn,
				(PBCRAWCertResourceList) ProcessUtil.getResourceList(this.channel, request.getResourceName()));
		if (raw != null)
			return raw.getCert();
		ServerKeyStore sk = this.channel.getSignKeyStore(dn);
		return sk == null ? null : sk.getCert();
	}

	private void setNoCertError(AbstractMessage message, String detail) {
		message.setResult(ErrorInfoRes.CANNOT_FIND_RAW_CERT_BY_DN);
		message.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CANNOT_FIND_RAW_CERT_BY_DN) + ": " + detail);
	}
}
