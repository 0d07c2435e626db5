package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.PDFUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Signs a PDF (plain text; owner password in the PDF password) with a visible signature at each
 * requested rectangle: images of the request are added first, the stamp image comes from the
 * request, the named stamp or the channel's PDF sign config.
 * The key is the client's PFX (crypto text) with its password (TSA text).
 */
public class PDFSignatureWithPFXProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public PDFSignatureWithPFXProcessor() {
	}

	public PDFSignatureWithPFXProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		return PDFUtil.signPDF(nsreq, request, this.channel, true, "PDFSignatureWithPFX");
	}
}
