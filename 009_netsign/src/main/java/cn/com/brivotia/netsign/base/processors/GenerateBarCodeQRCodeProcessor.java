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
 * Draws the plain text as a QR code image (PNG) with the request's encoding mode (0 binary, 1 text,
 * 2 numeric), error correction level and module size in pixels, returned in the barcode symbology.
 */
public class GenerateBarCodeQRCodeProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public GenerateBarCodeQRCodeProcessor() {
	}

	public GenerateBarCodeQRCodeProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		ProcessUtil.barcode(request, res, r -> BarCodeUtil.genBarcdeQRCode(r.getPlainText(), r.getBcEncodingMode(),
				r.getBcErrorCorrectingLevel(), r.getBcBarSize(), 0));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "GenerateBarCodeQRCode");
	}
}
