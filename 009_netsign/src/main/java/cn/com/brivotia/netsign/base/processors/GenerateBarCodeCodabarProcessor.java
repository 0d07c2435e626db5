/*
 * Hands ProcessUtil.barcode the request, the response and a generator lambda. The lambda turns the
 * barcode parameters and the plain text into a Codabar image. The channel, set by the constructor
 * or setChannel, is used only for the reply under GenerateBarCodeCodabar.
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
 * Draws the plain text as a Codabar barcode image (PNG, JPEG or GIF as the request's barcode
 * parameters say), returned in the barcode symbology.
 */
public class GenerateBarCodeCodabarProcessor implements NetSignProcessor {
	/**
	 * Null after the no-argument constructor until setChannel is called.
	 */
	private ServerChannel channel;

	public GenerateBarCodeCodabarProcessor() {
	}

	public GenerateBarCodeCodabarProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		// The checksum flag is fixed at false, unlike Code 39 and Interleaved 2 of 5, which take
		// it from the request. The wide factor and the start/stop display still come from the
		// request.
		ProcessUtil.barcode(request, res, r -> BarCodeUtil.genBarcdeCodabar(r.getBarCodeParameters(), new String(r.getPlainText()),
				false, r.getBcWideFactor(), r.isBcDisplayHumanReadableStartStop()));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "GenerateBarCodeCodabar");
	}
}
