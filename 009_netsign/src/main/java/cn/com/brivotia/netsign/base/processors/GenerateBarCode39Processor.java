/*
 * Hands ProcessUtil.barcode the request, the response and a generator lambda. The lambda turns the
 * barcode parameters, the plain text and three Code 39 options into the image. The channel, set by
 * the constructor or setChannel, is used only for the reply under GenerateBarCode39.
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
 * Draws the plain text as a Code 39 barcode image (PNG, JPEG or GIF as the request's barcode
 * parameters say), returned in the barcode symbology.
 */
public class GenerateBarCode39Processor implements NetSignProcessor {
	/**
	 * Null after the no-argument constructor until setChannel is called.
	 */
	private ServerChannel channel;

	public GenerateBarCode39Processor() {
	}

	public GenerateBarCode39Processor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		// The add-checksum flag, the wide factor and the human-readable start/stop flag all come
		// straight from the request; the text is decoded with the platform default charset.
		ProcessUtil.barcode(request, res, r -> BarCodeUtil.genBarcde39(r.getBarCodeParameters(), new String(r.getPlainText()),
				r.isBcAddCheckSUM(), r.getBcWideFactor(), r.isBcDisplayHumanReadableStartStop()));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "GenerateBarCode39");
	}
}
