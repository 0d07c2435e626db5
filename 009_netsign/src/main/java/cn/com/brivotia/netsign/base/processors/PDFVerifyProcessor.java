/*
 * Verifies each signature of a PDF and answers with one result per signature field. The request's
 * plain text is unwrapped by ProcessUtil.disassemble using the channel's crypto settings. The PDF
 * is opened with iText, and for each signature field its Contents blob and the bytes named by its
 * ByteRange go to NetSignImpl.VerifySingleSignedMsg. The signer certificate's details are then
 * copied into that field's result. A failure at document level (unwrapping, reading, no
 * signatures) ends the request with one error result. A failure in one field only sets that
 * field's return code, and the loop goes on.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.PDFVerifyResult;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import unnamed.Request;
import unnamed.Response;

/**
 * Verifies every signature of a PDF (plain text; owner password in the PDF password): the
 * detached PKCS#7 over the signed byte range, and the signer against the channel's trust list.
 * One PDFVerifyResult per signature field is returned (return code 1 = valid, else the error
 * code).
 */
public class PDFVerifyProcessor implements NetSignProcessor {
	/**
	 * Supplies the crypto utility, trust configs and validity flag; it must be set by the
	 * constructor or setChannel before process runs, as process dereferences it at once.
	 */
	private ServerChannel channel;

	public PDFVerifyProcessor() {
	}

	public PDFVerifyProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		// Must come before the loop, because verifyCertificate reads the flag back from res to
		// decide whether to attach the certificate.
		res.setTransCert(request.isTransCert());
		byte[] pdf = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "PDFVerify");
		AcroFields af;
		ArrayList names;
		try {
			// With no password the reader opens the file without one; a wrong password or a
			// malformed file throws and is reported as READ_PDF_FAILED.
			PdfReader reader = request.getPdfpasswd() == null ? new PdfReader(pdf) : new PdfReader(pdf, request.getPdfpasswd());
			af = reader.getAcroFields();
			names = af.getSignatureNames();
		} catch (Exception e) {
			res.setResult(ErrorInfoRes.READ_PDF_FAILED);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.READ_PDF_FAILED) + ": " + e.getMessage());
			return ProcessUtil.reply(this.channel, nsreq, request, res, "PDFVerify");
		}
		if (names == null || names.isEmpty()) {
			res.setResult(ErrorInfoRes.NO_SIGNATURE_FOUND_IN_THE_FILE);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.NO_SIGNATURE_FOUND_IN_THE_FILE));
			return ProcessUtil.reply(this.channel, nsreq, request, res, "PDFVerify");
		}
		ArrayList results = new ArrayList();
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.get(i);
			PDFVerifyResult verifyResult = new PDFVerifyResult();
			verifyResult.setFieldName(name);
			// A fresh instance per field, so that getSignCert in verifyCertificate returns the
			// signer of this field's signature only.
			NetSignImpl netsign = new NetSignImpl();
			try {
				PdfDictionary v = af.getSignatureDictionary(name);
				byte[] contents = v.getAsString(PdfName.CONTENTS).getOriginalBytes();
				PdfArray range = v.getAsArray(PdfName.BYTERANGE);
				ByteArrayOutputStream signed = new ByteArrayOutputStream();
				// ByteRange holds pairs of offset and length into the same bytes the reader
				// parsed, for example [0, 840, 17224, 3000] gives bytes 0..839 then 17224..20223,
				// skipping the Contents hole; a trailing unpaired element is ignored.
				for (int k = 0; k + 1 < range.size(); k += 2)
					signed.write(pdf, range.getAsNumber(k).intValue(), range.getAsNumber(k + 1).intValue());
				netsign.VerifySingleSignedMsg(contents, signed.toByteArray(), this.channel.getTrustConfigs(), null,
						ExtendedConfig.getVerifyProvider(), this.channel.isCheckValidity(), true);
				// Reached only when verification did not throw, so certificate details appear only
				// for fields that passed.
				verifyCertificate(res, verifyResult, netsign);
			} catch (Exception ex) {
				setPDFVerifyError(ex, verifyResult);
			}
			results.add(verifyResult);
		}
		res.setPDFVerifyResults(results);
		return ProcessUtil.reply(this.channel, nsreq, request, res, "PDFVerify");
	}

	/**
	 * Puts the signer certificate's details (and the certificate when the request asks for it)
	 * into the field's result.
	 */
	private void verifyCertificate(NSMessageOpt msgOpt, PDFVerifyResult verifyResult, NetSignImpl netsign) {
		X509Certificate cert = netsign.getSignCert();
		String[] info = getCertInfo(cert);
		verifyResult.setSubject(info[0]);
		verifyResult.setIssuerSubject(info[1]);
		verifyResult.setSn(cert.getSerialNumber());
		verifyResult.setNotBefore(cert.getNotBefore().getTime());
		verifyResult.setNotAfter(cert.getNotAfter().getTime());
		if (msgOpt.isTransCert()) {
			try {
				// If encoding fails the certificate is left out, but the details set above stay.
				verifyResult.setB64cert(Base64.encode(cert.getEncoded()));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Maps the exception onto a scratch message, so the shared res keeps its own result; only the
	 * code is copied and the message is dropped.
	 */
	private void setPDFVerifyError(Exception ex, PDFVerifyResult result) {
		NSMessageOpt tmp = new NSMessageOpt();
		ProcessUtil.throwDetailException(ex, tmp);
		result.setReturnCode(tmp.getResult());
	}

	/**
	 * Subject and issuer DN of the certificate.
	 */
	private String[] getCertInfo(X509Certificate x509) {
		return new String[] { x509.getSubjectDN().getName(), x509.getIssuerDN().getName() };
	}
}
