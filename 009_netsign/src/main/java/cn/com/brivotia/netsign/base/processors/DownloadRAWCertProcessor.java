package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;

import unnamed.Request;
import unnamed.Response;

/**
 * Returns the partner certificate of a bank (the request's signer DN: a bank code or a certificate
 * DN) from the PBC RAW certificate list (the one the request names, else the first configured).
 */
public class DownloadRAWCertProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public DownloadRAWCertProcessor() {
	}

	public DownloadRAWCertProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		PBCRAWCert cert = request.getSignCertDN() == null ? null
				: ProcessUtil.getPBCRAWCert(request.getSignCertDN(), ProcessUtil.getPBCRAWCertList(request));
		if (cert == null || cert.getCert() == null) {
			ProcessUtil.setNoCertError(res, request.getSignCertDN());
			return ProcessUtil.reply(this.channel, nsreq, request, res, "DownloadRAWCert");
		}
		res.setTransCert(true);
		res.setCert(cert.getCert());
		return ProcessUtil.reply(this.channel, nsreq, request, res, "DownloadRAWCert");
	}
}
