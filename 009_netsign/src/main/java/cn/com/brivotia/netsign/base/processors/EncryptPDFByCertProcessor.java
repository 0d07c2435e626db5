/*
 * Passes the incoming PDF through ProcessUtil.disassemble using the channel's crypto-communication
 * flag and crypto util, then picks a recipient certificate and rewrites the PDF with
 * certificate-based AES-128 encryption. A negative result from disassemble ends the request at
 * once. A certificate carried in the request takes precedence. Otherwise the channel's envelope
 * certificate for the encryption DN is used, and if neither exists the reply is an error naming
 * that DN. Every path replies through ProcessUtil.reply under EncryptPDFByCert.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NetSignX509Certificate;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import java.io.ByteArrayOutputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

// OpenPDF: iText 5.1.3's certificate encryption needs classes of an old BouncyCastle
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import unnamed.Request;
import unnamed.Response;

/**
 * Encrypts a PDF (plain text; owner password in the PDF password) for a certificate (the
 * request's, or the channel's envelope certificate with the request's encryption DN); the
 * encrypted PDF is returned in the crypto text.
 */
public class EncryptPDFByCertProcessor implements NetSignProcessor {
	/**
	 * Only setChannel assigns this field, and process dereferences it on its first step, so it
	 * must be set before the first request.
	 */
	private ServerChannel channel;

	public EncryptPDFByCertProcessor() {
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessage res = ProcessUtil.createNSMessage(request);
		byte[] pdf = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "EncryptPDFByCert");
		X509Certificate cert = request.getCert();
		// Fallback lookup by the encryption DN; an unknown DN or an entry without a certificate
		// leaves cert null.
		if (cert == null) {
			NetSignX509Certificate enc = this.channel.getEnvelopeCert(request.getEncCertDN());
			cert = enc == null ? null : enc.getCert();
		}
		if (cert == null) {
			res.setResult(ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN) + ": " + request.getEncCertDN());
			return ProcessUtil.reply(this.channel, nsreq, request, res, "EncryptPDFByCert");
		}
		try {
			// A supplied password opens a protected source PDF; without one the PDF is read
			// directly.
			PdfReader reader = request.getPdfpasswd() == null ? new PdfReader(pdf) : new PdfReader(pdf, request.getPdfpasswd());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PdfStamper stamper = new PdfStamper(reader, out);
			// There is a single recipient, so only the holder of this certificate's key can open
			// the result; printing and copying stay allowed.
			stamper.setEncryption(new Certificate[] { cert }, new int[] { PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY },
					PdfWriter.ENCRYPTION_AES_128);
			// close writes the finished encrypted PDF into out, so toByteArray must come after it.
			stamper.close();
			res.setCryptoText(out.toByteArray());
		} catch (Throwable e) {
			res.setResult(ErrorInfoRes.ENCRYPT_PDF_BY_CERT_FAILED);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.ENCRYPT_PDF_BY_CERT_FAILED) + ": " + e);
		}
		return ProcessUtil.reply(this.channel, nsreq, request, res, "EncryptPDFByCert");
	}
}
