package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.PDFVerifyResult;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import com.itextpdf.text.pdf.PdfPKCS7;

import java.security.cert.X509Certificate;

import unnamed.Request;
import unnamed.Response;

/**
 * Handles PDF signature verification; the channel may be set at construction or later through
 * setChannel.
 */
public class PDFVerifyProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public PDFVerifyProcessor() {

	}

	public PDFVerifyProcessor(ServerChannel channel) {
		this.channel = channel;

	}
	@Override
	public void setChannel(ServerChannel channel) {
		this.channel = channel;

	}

	@Override
	public Response process(Request request) {
		// Always returns null here, and none of the private helpers below is called.
		return null;
		
	}
	/**
	 * Has an empty body, so it leaves verifyResult unchanged.
	 */
	private void verifyCertificate(PdfPKCS7 pdf, NSMessageOpt msgOpt, PDFVerifyResult verifyResult,NetSignImpl netsign) {
		
    }
	private void setPDFVerifyError(Exception ex, PDFVerifyResult result) {
		
	}
	/**
	 * Always returns null.
	 */
	private String[] getCertInfo(X509Certificate x509) {
		
		return null;
	}
}
