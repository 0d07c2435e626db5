/*
 * Hands ProcessUtil.barcode the request, the response and a generator lambda that builds a PDF417
 * image from the request's fields. The channel, set by the constructor or setChannel, is used only
 * for the reply under GenerateBarCodePDF417.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.BarCodeUtil;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Draws the plain text as a PDF417 barcode image (PNG) with the request's error correction
 * level, width-to-height ratio and row height, returned in the barcode symbology.
 */
public class GenerateBarCodePDF417Processor implements NetSignProcessor {
	/**
	 * Null after the no-argument constructor until setChannel is called.
	 */
	private ServerChannel channel;

	public GenerateBarCodePDF417Processor() {
	}

	public GenerateBarCodePDF417Processor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		// The plain text goes in as raw bytes, not a String, so no charset decoding happens. The
		// second and third arguments are fixed at false and 0 rather than read from the request.
		ProcessUtil.barcode(request, res, r -> BarCodeUtil.genBarcdePDF417(r.getPlainText(), false, 0, r.getBcAspectRatio(),
				r.getBcYHeight(), r.getBcErrorCorrectingLevel()));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "GenerateBarCodePDF417");
	}
}
