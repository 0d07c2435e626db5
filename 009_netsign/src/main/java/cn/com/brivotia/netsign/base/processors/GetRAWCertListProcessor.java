/*
 * Builds a '|'-joined list of bank codes from the selected PBC RAW certificate list and returns it
 * in the response. A missing list gives the no-resource-list error with the requested resource
 * name. A list whose entries have no bank codes still succeeds, with an empty string. The channel
 * comes from the constructor or setChannel and is used for the reply.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

import unnamed.Request;
import unnamed.Response;

/**
 * Lists the bank codes of the PBC RAW certificate list (the one the request names, else the first
 * configured), '|'-separated in the signer DN; each one can be fetched with DownloadRAWCert.
 */
public class GetRAWCertListProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public GetRAWCertListProcessor() {
	}

	public GetRAWCertListProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		// Null means no usable list was found; the request's resource name is echoed in the error
		// text so the caller can see which name failed.
		PBCRAWCertResourceList list = ProcessUtil.getPBCRAWCertList(request);
		if (list == null) {
			res.setResult(ErrorInfoRes.NO_RESOURCE_LIST_FOUND);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.NO_RESOURCE_LIST_FOUND) + ": " + request.getResourceName());
			return ProcessUtil.reply(this.channel, nsreq, request, res, "GetRAWCertList");
		}
		StringBuffer codes = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			// Every list entry is cast to PBCRAWCert, so an entry of another type would throw
			// ClassCastException.
			PBCRAWCert cert = (PBCRAWCert) list.get(i);
			// Entries without a bank code are skipped, so they leave no empty field between
			// separators.
			if (cert.getBankCode() == null)
				continue;
			// The separator goes only between codes: the codes A, B and C give A|B|C, and a single
			// code gives just that code.
			if (codes.length() > 0)
				codes.append('|');
			codes.append(cert.getBankCode());
		}
		// The code list travels back in the signer DN field of the response, not in the plain
		// text.
		res.setSignCertDN(codes.toString());
		return ProcessUtil.reply(this.channel, nsreq, request, res, "GetRAWCertList");
	}
}
