package cn.com.brivotia.netsign.base.processors.util;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.PDFBookmarkPos;
import cn.com.brivotia.netsign.base.PDFImage;
import cn.com.brivotia.netsign.base.PDFPosition;
import cn.com.brivotia.netsign.base.PDFPositionParser;
import cn.com.brivotia.netsign.base.PDFRequest;
import cn.com.brivotia.netsign.base.PDFSignElements;
import cn.com.brivotia.netsign.base.PDFTextPos;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.PKCS12File;
import cn.com.brivotia.netsign.exceptions.AddImage2PDFException;
import cn.com.brivotia.netsign.exceptions.PDFPageNumberOutofRangeException;
import cn.com.brivotia.netsign.exceptions.ReadImageException;
import cn.com.brivotia.netsign.exceptions.ReadPDFException;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.frame.config.PDFSignConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.isfwimpl.NetSignResponse;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.resources.PDFStamps;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfAction;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfDestination;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfOutline;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignature;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.SimpleBookmark;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PDFUtil {

	/**
	 * Stamps every image request in one stamper pass. With no image requests, the input is
	 * returned unchanged.
	 */
	public static byte[] addImage2PDF(NSMessage request, byte[] passwd, byte[] plainText) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ArrayList pdfImages = request.getPdfImages();
		if (pdfImages != null && pdfImages.size() > 0) {
			PdfStamper stamp = generatePdfStamper(plainText, passwd, out);
			int length = pdfImages.size();
			for (int i = 0; i < length; i++) {
				PDFRequest prq = (PDFRequest) pdfImages.get(i);
				PDFPosition pdfPos = prq.getPdfPos();
				PDFImage pdfImg = (PDFImage) prq.getPdfObj();
				addImg2PDF(stamp, pdfImg, pdfPos);
			}
			plainText = closePdf(stamp, out) == null ? plainText : closePdf(stamp, out);
		}
		return plainText;
	}

	/**
	 * The PDF signing jobs: the request's images are added first, then its visible signatures
	 * (addSign2PDF) with the channel's key store, or with the client's PFX when usepfx.
	 */
	public static NetSignResponse signPDF(NetSignRequest nsreq, NSMessage request, ServerChannel channel, boolean usepfx, String job) {
		NSMessage res = ProcessUtil.createNSMessage(request);
		byte[] pdf = ProcessUtil.disassemble(request.getPlainText(), channel.isCryptoCommunicate(), channel.getCryptoUtil(), request, res);
		// A failure to unpack the request stops before any PDF work.
		if (res.getResult() < 0)
			return ProcessUtil.reply(channel, nsreq, request, res, job);
		try {
			// Images go in before signing, so the signed byte range covers them.
			pdf = addImage2PDF(request, request.getPdfpasswd(), pdf);
		} catch (Exception e) {
			res.setResult(ErrorInfoRes.ADD_IMAGE_TO_PDF_FAILED);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.ADD_IMAGE_TO_PDF_FAILED) + ": " + e.getMessage());
			return ProcessUtil.reply(channel, nsreq, request, res, job);
		}
		// Prefix for every failure message: channel id, client address, job, then " failed:".
		String failedMsg = new StringBuffer(String.valueOf(channel.getId())).append(" ").append(request.getAddress()).append(" ")
				.append(job).append(" failed:").toString();
		return addSign2PDF(request, res, nsreq, failedMsg, request.getPdfpasswd(), pdf, channel, usepfx);
	}

	public static NetSignResponse addSign2PDF(NSMessage request, NSMessage res,
			NetSignRequest nsreq, String failedMsg, byte[] passwd, byte[] plainText, ServerChannel channel, boolean usepfx) {
		PdfReader reader = null;
		ArrayList pdfRectangles = request.getPDFSignatureRectangles();
		ByteArrayOutputStream outs = new ByteArrayOutputStream();
		File tempfile = null;
		PDFSignConfig psc = channel.getService().getPdfSignConfig();
		try {
			if (pdfRectangles != null && pdfRectangles.size() > 0) {
				int size = pdfRectangles.size();
				for (int i = 0; i < size; i++) {
					PDFRequest prq = (PDFRequest) pdfRectangles.get(i);
					PDFPosition pdfPos = prq.getPdfPos();
					PDFSignElements pdfSignE = null;
					pdfSignE = (PDFSignElements) prq.getPdfObj();
					// Positions are parsed against the bytes signed so far, once per rectangle
					// request. An empty result aborts the whole request.
					reader = passwd == null ? new PdfReader(plainText) : new PdfReader(plainText, passwd);
					ArrayList posList = PDFPositionParser.parse(pdfPos, reader);
					if (posList.isEmpty())
						throw new Exception("no position found in the PDF for the signature");
					for (int j = 0; j < posList.size(); j++) {
						PrivateKey prikey = null;
						X509Certificate[] certChain = null;
						String digestAlg = null;
						String desc = null;
						// With a PFX, the PFX comes from the crypto text and its password from the
						// TSA text. Any failure while parsing it or choosing the digest ends the
						// request with the error set by throwDetailException.
						if (usepfx) {
							byte[] pfx = request.getCryptoText();
							byte[] password = request.getTSAText();
							try {
								PKCS12File pfxFile = PKCS12File.parsePFX(pfx, new String(password).getBytes());
								prikey = pfxFile.getPrik();
								Certificate[] certChainraw = pfxFile.getCertChain();
								certChain = new X509Certificate[certChainraw.length];
								for (int k = 0; k < certChainraw.length; k++) {
									certChain[k] = (X509Certificate) certChainraw[k];
								}
								digestAlg = ProcessUtil.getDigestAlgorithm(prq.getPdfDigestAlg(), channel, prikey);
								desc = genDesc(psc, (X509Certificate) pfxFile.getCert());
							} catch (Exception e) {
								ConsoleLogger.logException(e);
								ProcessUtil.throwDetailException(e, res);
								ProcessUtil.log(channel.getDebugLogger(), channel.getId(), request, res);
								ProcessUtil.accessLog(channel.getAccessLogger(), failedMsg + res.getResult(),
										channel.getLogLevel(), nsreq);
								return NetSignResponse.createNetSignResponse(res, nsreq);
							}
						} else {
							String signCert = pdfSignE.getSignSubject();
							ServerKeyStore sks = channel.getSignKeyStore(signCert);
							// An unknown subject ends the request with
							// CANNOT_FOUND_SIGN_CERT_BY_DN. Signatures already made in this call
							// are not returned.
							if (sks == null) {
								res.setResult(ErrorInfoRes.CANNOT_FOUND_SIGN_CERT_BY_DN);
								failedMsg += "Can not find sign cert by subject:" + signCert + " ";
								res.setErrMsg(failedMsg);
								ProcessUtil.log(channel.getDebugLogger(), channel.getId(), request, res);
								ProcessUtil.accessLog(channel.getAccessLogger(), failedMsg + res.getResult(),
										channel.getLogLevel(), nsreq,res);
								return NetSignResponse.createNetSignResponse(res, nsreq);
							}
							prikey = sks.getPrivateKey();
							certChain = sks.getCertChain();
							digestAlg = ProcessUtil.getDigestAlgorithm(prq, channel, sks);
							desc = genDesc(psc, sks);
						}
						// A fresh reader is opened over the current bytes, which already hold
						// every signature made so far in this call.
						reader = passwd == null ? new PdfReader(plainText) : new PdfReader(plainText, passwd);
						// outs is shared by all signatures and signExternally returns its whole
						// content, so it must be emptied before each new stamper.
						outs.reset();
						// Append mode writes each signature as an incremental update, so
						// signatures made in earlier iterations stay valid. '\0' keeps the PDF
						// version, and a null temp file keeps the work in memory.
						PdfStamper stp = PdfStamper.createSignature(reader, outs, '\0', tempfile, true);
						PdfSignatureAppearance sap = stp.getSignatureAppearance();
						// iText 5.1 takes no SM3 user ID, digest or sub-filter here: WINCER_SIGNED makes an
						// adbe.pkcs7.detached signature with SHA1.
						// The signature itself is made by NetSignImpl (signExternally): iText 5.1's PdfPKCS7 is
						// written for BouncyCastle 1.4x.
						sap.setCrypto(null, certChain, null, PdfSignatureAppearance.WINCER_SIGNED);
						pdfPos = (PDFPosition) posList.get(j);
						// Without a field name, the field is named from its page and corners. For
						// example, page 1 at (100,100)-(300,200) gives "1:100:100:300:200", so
						// each position gets its own field.
						boolean flag = (pdfSignE.getFieldName() == null) || ("".equals(pdfSignE.getFieldName().trim()));
						String signName = flag ? pdfPos.getPage() + ":" + pdfPos.getX1() + ":" + pdfPos.getY1() + ":"
								+ pdfPos.getX2() + ":" + pdfPos.getY2() : ((PDFSignElements) prq.getPdfObj())
								.getFieldName();
						sap.setVisibleSignature(new Rectangle(pdfPos.getX1(), pdfPos.getY1(), pdfPos.getX2(), pdfPos
								.getY2()), pdfPos.getPage(), signName);
						// Image precedence is: the request's hash value as an image source, then
						// the request's Base64 stamp stored under the stamp name, then the named
						// stamp from PDFStamps, then the channel's default image.
						Image img = null;
						if ((request.getHashValue() != null) && (!request.getHashValue().equals(""))) {
							img = Image.getInstance(request.getHashValue());
						} else if ((request.getPdfStamps() != null) && (request.getPdfStamps().get(pdfSignE.getStamp()) != null)) {
							img = Image.getInstance(Base64.decode((String) request.getPdfStamps().get(pdfSignE.getStamp())));
						} else if ((pdfSignE.getStamp() != null) && (!pdfSignE.getStamp().equals(""))) {
							img = getPDFImage(pdfSignE.getStamp());
						} else {
							img = channel.getPdfImage();
						}
						sap.setImage(img);
						ConsoleLogger.logString("Desc:"+desc);
						// desc is null only when there is no sign config, and then the text is the
						// signer's subject DN in the default font. An empty desc still gets the
						// configured font but shows no text.
						if (desc != null) {
							BaseFont bf = BaseFont
									.createFont(psc.getFontName(), psc.getFontEncoding(), BaseFont.NOT_EMBEDDED);
							Font f = new Font(bf);
							// A size of zero or below keeps the font's default size.
							if (psc.getFontSize() > 0) {
								f.setSize(psc.getFontSize());
							}
							f.setColor(getBaseColor(psc.getFontColorRGB()));
							sap.setLayer2Font(f);
							sap.setLayer2Text(desc);
						} else {
							sap.setLayer2Text(certChain[0].getSubjectDN().getName());
						}
						// Each signed result is the input of the next signature, so plainText ends
						// as the PDF carrying all of them.
						plainText = signExternally(sap, prikey, certChain, digestAlg, outs);
					}
				}
			}
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			failedMsg = failedMsg + e.toString();
			res.setResult(ErrorInfoRes.PDF_DOCUMENT_EXCEPTION_ERROR);
			res.setErrMsg(failedMsg);
			ProcessUtil.log(channel.getDebugLogger(), channel.getId(), request, res);
			ProcessUtil.accessLog(channel.getAccessLogger(), failedMsg + res.getResult(), channel.getLogLevel(), nsreq, res);
			return NetSignResponse.createNetSignResponse(res, nsreq);
		} finally {
			try {
				if (tempfile != null) {
					tempfile.delete();
				}
			} catch (Exception e) {
			}
			try {
				if (outs != null) {
					outs.close();
				}
			} catch (Exception e) {
			}
		}
		// The signed PDF is returned only when the config asks for it. With no signature
		// rectangles, it is the input with only the images added.
		if (ExtendedConfig.isReturnSignResult()) {
			res.setCryptoText(plainText);
		}
		if (usepfx) {
			ProcessUtil.accessLog(channel.getAccessLogger(), channel.getId() + " " + request.getAddress()
					+ " PDFSignatureWithPFX success", channel.getLogLevel(), nsreq, res);
		} else {
			ProcessUtil.accessLog(channel.getAccessLogger(), channel.getId() + " " + request.getAddress()
					+ " PDFSignature success", channel.getLogLevel(), nsreq, res);
		}
		return NetSignResponse.createNetSignResponse(res, nsreq);
	}

	/**
	 * Closes the signature with a detached PKCS#7 that NetSignImpl makes over the signed byte
	 * range of the document, and returns the signed PDF.
	 */
	private static byte[] signExternally(PdfSignatureAppearance sap, PrivateKey prikey, X509Certificate[] certChain,
			String digestAlg, ByteArrayOutputStream outs) throws Exception {
		// The dictionary must be set before preClose, because preClose writes it into the document
		// together with the placeholder.
		PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
		dic.setDate(new PdfDate(sap.getSignDate()));
		sap.setCryptoDictionary(dic);
		// The PKCS#7 blob must fit in 16384 bytes. The placeholder reserves twice that in hex
		// digits plus the two angle brackets: 16384 * 2 + 2 = 32770 characters.
		int csize = 16384;
		HashMap exc = new HashMap();
		exc.put(PdfName.CONTENTS, new Integer(csize * 2 + 2));
		// preClose fixes the byte ranges around the reserved Contents hole. The range stream read
		// next is every byte of the output except that hole, and that is what gets signed.
		sap.preClose(exc);
		InputStream in = sap.getRangeStream();
		ByteArrayOutputStream range = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			range.write(buf, 0, n);
		byte[] p7 = new NetSignImpl().GenerateSingleSignedMsg(range.toByteArray(), prikey, certChain, null, null, digestAlg,
				true, ExtendedConfig.getSignProvider(), true);
		// Once preClose has run, Contents has a fixed size, so the signature is zero-padded to
		// exactly csize bytes. A longer p7 makes arraycopy throw, and addSign2PDF reports that as
		// PDF_DOCUMENT_EXCEPTION_ERROR.
		byte[] outc = new byte[csize];
		System.arraycopy(p7, 0, outc, 0, p7.length);
		PdfDictionary dic2 = new PdfDictionary();
		dic2.put(PdfName.CONTENTS, new PdfString(outc).setHexWriting(true));
		sap.close(dic2);
		return outs.toByteArray();
	}

	/**
	 * BaseColor.getRGB includes alpha, so the mask compares only the 24 colour bits. An exact
	 * match returns the shared constant; anything else is split into channels, e.g. 0x336699 gives
	 * r=51, g=102, b=153.
	 */
	public static BaseColor getBaseColor(int rgb) {
		if (rgb == (0xFFFFFF & BaseColor.WHITE.getRGB()))
			return BaseColor.WHITE;
		if (rgb == (0xFFFFFF & BaseColor.LIGHT_GRAY.getRGB()))
			return BaseColor.LIGHT_GRAY;
		if (rgb == (0xFFFFFF & BaseColor.GRAY.getRGB())) {
			return BaseColor.GRAY;
		}
		if (rgb == (0xFFFFFF & BaseColor.DARK_GRAY.getRGB())) {
			return BaseColor.DARK_GRAY;
		}
		if (rgb == (0xFFFFFF & BaseColor.BLACK.getRGB())) {
			return BaseColor.BLACK;
		}
		if (rgb == (0xFFFFFF & BaseColor.RED.getRGB())) {
			return BaseColor.RED;
		}
		if (rgb == (0xFFFFFF & BaseColor.PINK.getRGB())) {
			return BaseColor.PINK;
		}
		if (rgb == (0xFFFFFF & BaseColor.ORANGE.getRGB())) {
			return BaseColor.ORANGE;
		}
		if (rgb == (0xFFFFFF & BaseColor.YELLOW.getRGB())) {
			return BaseColor.YELLOW;
		}
		if (rgb == (0xFFFFFF & BaseColor.GREEN.getRGB())) {
			return BaseColor.GREEN;
		}
		if (rgb == (0xFFFFFF & BaseColor.MAGENTA.getRGB())) {
			return BaseColor.MAGENTA;
		}
		if (rgb == (0xFFFFFF & BaseColor.CYAN.getRGB())) {
			return BaseColor.CYAN;
		}
		if (rgb == (0xFFFFFF & BaseColor.BLUE.getRGB())) {
			return BaseColor.BLUE;
		} else {
			int b = rgb & 0xff;
			int g = (rgb >> 8) & 0xff;
			int r = (rgb >> 16) & 0xff;
			return new BaseColor(r, g, b);
		}
	}

	/**
	 * Uses the stamp PDFStamps already holds, and loads it by name only when there is none.
	 */
	public static Image getPDFImage(String stampName) {
		Image img = PDFStamps.get(stampName);
		if (img == null) {
			return (PDFStamps.load(stampName));
		}
		return img;
	}

	/**
	 * Lines are added in the order user text, subject, issuer, serial, validity, each ending in a
	 * newline except the validity line. A config with nothing enabled gives "", and a null config
	 * gives null.
	 */
	public static String genDesc(PDFSignConfig config, ServerKeyStore key) {
		if (config != null) {
			StringBuffer buf = new StringBuffer();
			String userDesc = config.getUserDesc();
			ConsoleLogger.logString("userDesc:"+userDesc);
			if ((userDesc != null) && (!userDesc.equals(""))) {
				buf.append(userDesc).append("\n");
			}
			if (config.isPrintSubject()) {
				buf.append("证书主题:").append(key.getCertDN()).append("\n");
			}
			if (config.isPrintIssuerSubject()) {
				buf.append("证书颁发者主题:").append(key.getIssuerDN()).append("\n");
			}
			if (config.isPrintSerialNumber()) {
				buf.append("证书序列号:").append(key.getSerialNumber()).append("\n");
			}
			if (config.isPrintExpireDate()) {
				buf.append("证书有效期:从").append(key.getNotBefore()).append(" 到 ").append(key.getNotAfter());
			}
			return buf.toString();
		} else {
			return null;
		}
	}

	/**
	 * Same layout for a client certificate, with dates written as yyyy-MM-dd HH:mm:ss.
	 */
	public static String genDesc(PDFSignConfig config, X509Certificate cert) {
		SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (config != null) {
			StringBuffer buf = new StringBuffer();
			String userDesc = config.getUserDesc();
			ConsoleLogger.logString("userDesc:"+userDesc);
			if ((userDesc != null) && (!userDesc.equals(""))) {
				buf.append(userDesc).append("\n");
			}
			if (config.isPrintSubject()) {
				buf.append("证书主题:").append(cert.getSubjectDN().getName()).append("\n");
			}
			if (config.isPrintIssuerSubject()) {
				buf.append("证书颁发者主题:").append(cert.getIssuerDN().getName()).append("\n");
			}
			if (config.isPrintSerialNumber()) {
				buf.append("证书序列号:").append(cert.getSerialNumber().toString()).append("\n");
			}
			if (config.isPrintExpireDate()) {
				buf.append("证书有效期:从").append(dformat.format(cert.getNotBefore())).append(" 到 ")
						.append(dformat.format(cert.getNotAfter()));
			}
			return buf.toString();
		} else {
			return null;
		}
	}

	public static PdfStamper generatePdfStamper(byte[] pdf, byte[] passwd, ByteArrayOutputStream out) throws Exception {
		PdfReader reader = passwd == null ? new PdfReader(pdf) : new PdfReader(pdf, passwd);
		// computeUserPassword gives null when the document has no standard password encryption.
		// The document is then reopened without a password, and the output stays unencrypted.
		if (reader.computeUserPassword() == null) {
			passwd = null;
			reader = new PdfReader(pdf);
		}
		PdfStamper stamp = new PdfStamper(reader, out);
		if (passwd != null) {
			// The output is re-encrypted with the given password as both user and owner password,
			// keeping the source permissions, at 128-bit strength.
			stamp.setEncryption(passwd, passwd, reader.getPermissions(), true);
		}
		return stamp;
	}

	/**
	 * Closing the stamper writes the document, so the bytes are read only afterwards.
	 */
	public static byte[] closePdf(PdfStamper stamp, ByteArrayOutputStream out) throws Exception {

		stamp.close();
		return out.toByteArray();
	}

	/**
	 * Places one image by position type: 1 uses the given corners, 2 the first bookmark hit, and 3
	 * the first text hit with the request's width and height. Other types add nothing. An empty
	 * hit list throws inside the try and surfaces as AddImage2PDFException.
	 */
	public static void addImg2PDF(PdfStamper stamp, PDFImage pdfImg, PDFPosition pdfPos) throws ReadPDFException,
			ReadImageException, AddImage2PDFException, PDFPageNumberOutofRangeException {
		PdfReader reader = stamp.getReader();
		ArrayList posList = PDFPositionParser.parse(pdfPos, reader);
		try {
			if (pdfPos.getType() == 1) {
				addImg2PDFIndictPos(stamp, pdfImg.getImage(), pdfPos.getX2() - pdfPos.getX1(), pdfPos.getY2()
						- pdfPos.getY1(), pdfPos.getPage(), pdfPos.getX1(), pdfPos.getY1());
			} else if (pdfPos.getType() == 2) {
				PDFBookmarkPos bookmark_Pos = (PDFBookmarkPos) posList.get(0);
				addImg2PDFIndictPos(stamp, pdfImg.getImage(), bookmark_Pos.getX2() - bookmark_Pos.getX1(),
						bookmark_Pos.getY2() - bookmark_Pos.getY1(), bookmark_Pos.getPage(), bookmark_Pos.getX1(),
						bookmark_Pos.getY1());
			} else if (pdfPos.getType() == 3) {
				PDFTextPos text_Pos = (PDFTextPos) posList.get(0);
				addImg2PDFIndictPos(stamp, pdfImg.getImage(), pdfPos.getWidth(), pdfPos.getHeight(),
						text_Pos.getPage(), text_Pos.getX1(), text_Pos.getY1());
			}

		} catch (Exception e) {
			ConsoleLogger.logException(e);
			throw new AddImage2PDFException(e.toString());
		}
	}

	public static void addImg2PDFIndictPos(PdfStamper stamp, byte[] image, int w, int h, int pageNumber, int x, int y)
			throws ReadPDFException, ReadImageException, AddImage2PDFException, PDFPageNumberOutofRangeException {
		// Page numbers below 1 are clamped to 1, and getOverContent returns null past the last
		// page.
		pageNumber = pageNumber < 1 ? 1 : pageNumber;
		PdfContentByte over = stamp.getOverContent(pageNumber);
		if (over == null)
			throw new PDFPageNumberOutofRangeException("Page number " + pageNumber + " out of range");
		Image img = null;
		try {
			img = Image.getInstance(image);
			// A width or height of zero or below keeps the image's own size in that direction.
			// Negative coordinates are clamped to 0.
			if (w > 0) {
				img.scaleAbsoluteWidth(w);
			}
			if (h > 0) {
				img.scaleAbsoluteHeight(h);
			}
			x = x > 0 ? x : 0;
			y = y > 0 ? y : 0;
			img.setAbsolutePosition(x, y);
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			throw new ReadImageException(e.toString());
		}
		try {
			over.addImage(img);
		} catch (Exception e) {

			ConsoleLogger.logException(e);
			throw new AddImage2PDFException(e.toString());
		}
	}

	/**
	 * For each "/Sig", the dictionary is taken from the last "<<" before the next ">>", and a
	 * "/Sig" that lies outside it is skipped. A dictionary with /Contents but no "<" after it
	 * makes the result false. A null input gives false, and no "/Sig" at all gives true.
	 */
	public static boolean isValid(byte[] pdf) {
		if (pdf == null)
			return false;
		// The bytes are decoded with the platform default charset before the text search.
		String pdfstr = new String(pdf);
		int typeIndex = 0;
		boolean result = true;
		int sindex = 0;
		while ((typeIndex = pdfstr.indexOf("/Sig", sindex)) != -1) {
			int end = pdfstr.indexOf(">>", typeIndex) + 2;
			String strtmp = pdfstr.substring(0, end);
			int start = strtmp.lastIndexOf("<<");
			sindex = end;
			if (typeIndex < start)
				continue;
			String tmp = pdfstr.substring(start, end);
			int contentIndex = tmp.indexOf("/Contents");
			if (contentIndex == -1)
				continue;
			int cstart = tmp.indexOf("<", contentIndex);
			if (cstart != -1) {
				continue;
			} else {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the raw bytes between "/Recipients[(" and ")]>>>>" after "/DefaultCryptFilter",
	 * without unescaping. Returns null when pdf is null or any marker is missing.
	 */
	public static byte[] getRecipients(byte[] pdf) {
		if (pdf == null)
			return null;
		BinaryUtil butil = new BinaryUtil();
		butil.setXML(pdf);
		byte[] result = null;
		if (butil.moveto("/DefaultCryptFilter".getBytes())) {
			int subs = 0;
			int sube = 0;
			if (butil.moveto("/Recipients[(".getBytes())) {
				subs = butil.getLocation();
				if (butil.moveto(")]>>>>".getBytes())) {
					sube = butil.getLocation();
					// The 13-byte length of "/Recipients[(" is skipped, so only bytes after the
					// opening parenthesis are copied.
					int tmp = "/Recipients[(".getBytes().length;
					result = new byte[sube - subs - tmp];
					System.arraycopy(pdf, subs + tmp, result, 0, sube - subs - tmp);
				}
			}
		}
		return result;
	}
	
	
	/**
	 * @param reader
	 * @param bookmarkList
	 * @return 添加书签后的PDF
	 * @throws DocumentException
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public static byte[] addBookmark2Pdf(PdfReader reader, ArrayList bookmarkList) throws DocumentException, IOException {
		byte[] fileBytes = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			// With existing outlines, the new maps are appended after them and the document is
			// stamped. Without outlines, all pages are copied into a new document and outlines are
			// built from each map's "Page" string.
			List list = SimpleBookmark.getBookmark(reader);
			if (list != null) {
				int size = list.size();
				PdfStamper stamper =  new PdfStamper(reader, os);	
			    for (int i = 0; i < bookmarkList.size(); i++) {
			        HashMap map = (HashMap) bookmarkList.get(i);
			        list.add(i+size, map);
			    }
			    stamper.setOutlines(list);
			    stamper.close();
			}else{
				int n = reader.getNumberOfPages();
				Document document = new Document();
				PdfCopy copy = new PdfCopy(document, os);
				document.open();
				// i is incremented before use because imported pages are numbered from 1.
				for (int i = 0; i < n; ) {
					copy.addPage(copy.getImportedPage(reader, ++i));
				}
				PdfContentByte cb = copy.getDirectContent();
				PdfOutline root = cb.getRootOutline();
				for(int idx=0;idx<bookmarkList.size();idx++){
					HashMap map = (HashMap) bookmarkList.get(idx);
					String temp = (String)map.get("Page");
					// "Page" holds "page type args" as built by the addBookmark*2List methods.
					// Other types add no outline.
					String[] tempStr = temp.split(" ");
					if(tempStr[1].equals("FitR")){
						PdfDestination dest = new PdfDestination(PdfDestination.FITR,Integer.parseInt(tempStr[2]),Integer.parseInt(tempStr[3]),Integer.parseInt(tempStr[4]),Integer.parseInt(tempStr[5]));
		                new PdfOutline(root, PdfAction.gotoLocalPage(Integer.parseInt(tempStr[0]), dest ,copy), (String)map.get("Title"));
					}else if(tempStr[1].equals("XYZ")){
						PdfDestination dest = new PdfDestination(PdfDestination.XYZ,Integer.parseInt(tempStr[2]),Integer.parseInt(tempStr[3]),Integer.parseInt(tempStr[4]));
		                new PdfOutline(root, PdfAction.gotoLocalPage(Integer.parseInt(tempStr[0]), dest ,copy), (String)map.get("Title"));
					}else if(tempStr[1].equals("Fit")){
						PdfDestination dest = new PdfDestination(PdfDestination.FIT);
		                new PdfOutline(root, PdfAction.gotoLocalPage(Integer.parseInt(tempStr[0]), dest ,copy), (String)map.get("Title"));
					}else if(tempStr[1].equals("FitV")){
						// A FitV entry opens a group. Every following entry that is not FitV
						// becomes its child, and the next FitV goes under the root and becomes the
						// new parent. This inner loop consumes the rest of the list, so idx ends
						// past the last entry.
						PdfDestination dest = new PdfDestination(PdfDestination.FITV,Integer.parseInt(tempStr[2]));
		                PdfOutline oline = new PdfOutline(root, PdfAction.gotoLocalPage(Integer.parseInt(tempStr[0]), dest ,copy), (String)map.get("Title"));
		                oline.setOpen(false);
		                idx++;
		                //下面判断是否存在子书签
		                boolean isFitV = false;
		                while(idx<bookmarkList.size()){
		                    PdfOutline olineChild = null;
		                	for(int j=idx ;j<bookmarkList.size();j++){
		                		idx++;
		                		HashMap mapChild = (HashMap) bookmarkList.get(j);
		    					String tempChild = (String)mapChild.get("Page");
		    					String[] tempChildStr = tempChild.split(" ");
		    					if(tempChildStr[1].equals("FitR")){
		    						PdfDestination destChild = new PdfDestination(PdfDestination.FITR,Integer.parseInt(tempChildStr[2]),Integer.parseInt(tempChildStr[3]),Integer.parseInt(tempChildStr[4]),Integer.parseInt(tempChildStr[5]));
		    		                olineChild = new PdfOutline(oline, PdfAction.gotoLocalPage(Integer.parseInt(tempChildStr[0]), destChild ,copy), (String)mapChild.get("Title"));
		    					}else if(tempChildStr[1].equals("XYZ")){
		    						PdfDestination destChild = new PdfDestination(PdfDestination.XYZ,Integer.parseInt(tempChildStr[2]),Integer.parseInt(tempChildStr[3]),Integer.parseInt(tempChildStr[4]));
		    		                olineChild = new PdfOutline(oline, PdfAction.gotoLocalPage(Integer.parseInt(tempChildStr[0]), destChild ,copy), (String)mapChild.get("Title"));
		    					}else if(tempChildStr[1].equals("Fit")){
		    						PdfDestination destChild = new PdfDestination(PdfDestination.FIT);
		    		                olineChild = new PdfOutline(oline, PdfAction.gotoLocalPage(Integer.parseInt(tempChildStr[0]), destChild ,copy), (String)mapChild.get("Title"));
		    					}else if(tempChildStr[1].equals("FitV")){
		    						PdfDestination destChild = new PdfDestination(PdfDestination.FITV,Integer.parseInt(tempChildStr[2]));
		    		                olineChild = new PdfOutline(root, PdfAction.gotoLocalPage(Integer.parseInt(tempChildStr[0]), destChild ,copy), (String)mapChild.get("Title"));
		    		                olineChild.setOpen(false);
		    		                
		    		                isFitV = true;
		    		                break;
		    					}
		                	}
		                	if(isFitV){
		                		isFitV = false;
		                		oline = olineChild;
			                	continue;
		                	}else{
		                		break;
		                	}
		                }
					}
				}
				document.close();
			}
			fileBytes = os.toByteArray();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
 		return fileBytes;
	}
	
	/**
	 * 生成FitR书签并加入列表
	 * @param bookmarkList
	 * @param bookmark
	 * @param page
	 * @param left
	 * @param bottom
	 * @param right
	 * @param top
	 */
	@SuppressWarnings("unchecked")
	public static void addBookmarkFitR2List(ArrayList bookmarkList, String bookmark, int page, int left, int bottom,int right, int top) {
		HashMap map = new HashMap();
		map.put("Title", bookmark);
		map.put("Action", "GoTo");
		// For example, page 2, left 10, bottom 20, right 300, top 400 gives "2 FitR 10 20 300
		// 400".
		String  pageStr = page + " " + "FitR" + " " + left + " " + bottom + " " + right + " " + top;
		map.put("Page", pageStr);
		bookmarkList.add(map);
	}
	
	/**
	 * 生成XYZ书签并加入列表
	 * @param bookmarkList
	 * @param bookmark
	 * @param page
	 * @param left
	 * @param top
	 */
	@SuppressWarnings("unchecked")
	public static void addBookmarkXYZ2List(ArrayList bookmarkList, String bookmark, int page, int left, int top) {
		HashMap map = new HashMap();
		map.put("Title", bookmark);
		map.put("Action", "GoTo");
		// The XYZ zoom is always 1.
		String  pageStr = page + " " + "XYZ" + " " + left + " " + top + " " + 1;
		map.put("Page", pageStr);
		bookmarkList.add(map);
	}
	
	/**
	 * 生成Fit书签并加入列表
	 * @param bookmarkList
	 * @param bookmark
	 * @param page
	 */
	@SuppressWarnings("unchecked")
	public static void addBookmarkFit2List(ArrayList bookmarkList, String bookmark, int page) {
		HashMap map = new HashMap();
		map.put("Title", bookmark);
		map.put("Action", "GoTo");
		String  pageStr = page + " " + "Fit";
		map.put("Page", pageStr);
		bookmarkList.add(map);
	}
	
	/**
	 * 生成FitV书签并加入列表
	 * @param bookmarkList
	 * @param bookmark
	 * @param page
	 * @param left
	 */
	@SuppressWarnings("unchecked")
	public static void addBookmarkFitV2List(ArrayList bookmarkList, String bookmark, int page, int left) {
		HashMap map = new HashMap();
		map.put("Title", bookmark);
		map.put("Action", "GoTo");
		String  pageStr = page + " " + "FitV" + " " + left;
		map.put("Page", pageStr);
		bookmarkList.add(map);
	}

	public static void main(String[] args) throws Exception {
		FileInputStream in = null;
		FileOutputStream fos = null;
		try {
			in = new FileInputStream("D:\\pdfsig-collision\\1.enced.pdf");
			byte[] bs = new byte[in.available()];
			in.read(bs);
			byte[] result = PDFUtil.getRecipients(bs);
			fos = new FileOutputStream("d:\\crypt.txt");
			fos.write(result);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null)
				in.close();
			if (fos != null)
				fos.close();
		}
	}
}
