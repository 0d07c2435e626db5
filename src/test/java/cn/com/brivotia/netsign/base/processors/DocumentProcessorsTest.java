package cn.com.brivotia.netsign.base.processors;

import static cn.com.brivotia.netsign.base.processors.ProcTestSupport.call;
import static cn.com.brivotia.netsign.base.processors.ProcTestSupport.request;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.PDFDirectPos;
import cn.com.brivotia.netsign.base.PDFImage;
import cn.com.brivotia.netsign.base.PDFRequest;
import cn.com.brivotia.netsign.base.PDFSignElements;
import cn.com.brivotia.netsign.base.PDFVerifyResult;
import cn.com.brivotia.netsign.base.XMLVerifyResult;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** PDF signatures and images, XML signatures, barcodes and server info of the server's processors (issue 8), called as the server dispatches them. */
class DocumentProcessorsTest {
	private static final byte[] PNG_MAGIC = { (byte) 0x89, 'P', 'N', 'G' };

	@Test
	void pdfSignatureWithStampVerifiesUntilTheFileChanges() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter.getInstance(doc, pdf);
		doc.open();
		doc.add(new Paragraph("contract text"));
		doc.close();
		PDFRequest rect = new PDFRequest();
		rect.setPdfPos(new PDFDirectPos(100, 100, 200, 160, 1));
		rect.setPdfObj(new PDFSignElements("seal", "stamp.png", null)); // the home's data/pdfstamp/stamp.png
		ArrayList rects = new ArrayList();
		rects.add(rect);
		BufferedImage stamp = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(stamp, "png", png);

		NSMessage req = request("PDFSignatureProcessor");
		req.setPlainText(pdf.toByteArray());
		req.setPDFSignatureRectangles(rects);
		NSMessage signed = call(req);
		assertEquals(1, signed.getResult(), signed.getErrMsg());

		byte[] signedPdf = signed.getCryptoText();
		assertTrue(new String(signedPdf, StandardCharsets.ISO_8859_1).contains("/Subtype/Image"), "no stamp image in the signature");
		assertEquals(1, pdfVerify(signedPdf).getReturnCode());

		// AddImage2PDF puts an image XObject on the page
		PDFImage image = new PDFImage();
		image.setImage(png.toByteArray());
		PDFRequest place = new PDFRequest();
		place.setPdfPos(new PDFDirectPos(300, 300, 340, 340, 1));
		place.setPdfObj(image);
		ArrayList images = new ArrayList();
		images.add(place);
		NSMessage add = request("AddImage2PDFProcessor");
		add.setPlainText(pdf.toByteArray());
		add.setPdfImages(images);
		NSMessage added = call(add);
		assertEquals(1, added.getResult(), added.getErrMsg());
		assertTrue(new String(added.getCryptoText(), StandardCharsets.ISO_8859_1).contains("/Subtype/Image"));
		byte[] changed = signedPdf.clone();
		int i = new String(changed, StandardCharsets.ISO_8859_1).indexOf("/Producer");
		changed[i + 2] ^= 1;
		assertNotEquals(1, pdfVerify(changed).getReturnCode());
	}

	private static PDFVerifyResult pdfVerify(byte[] pdf) throws Exception {
		NSMessage req = request("PDFVerifyProcessor");
		req.setPlainText(pdf);
		NSMessageOpt res = call(req);
		assertEquals(1, res.getResult(), res.getErrMsg());
		return (PDFVerifyResult) res.getPDFVerifyResults().get(0);
	}

	@Test
	void xmlSignaturesVerifyUntilTheDocumentChanges() throws Exception {
		byte[] xml = "<order><body Id=\"o1\"><item>book</item><price>12</price></body></order>".getBytes(StandardCharsets.UTF_8);
		String[][] jobs = { { "XMLEnvelopedSignProcessor", "" }, { "XMLEnvelopingSignProcessor", "obj" }, { "XMLDatechedSignProcessor", "o1" } };
		for (String[] job : jobs) {
			String p = job[0];
			NSMessage req = request(p);
			req.setPlainText(xml);
			req.setXmlReferenceURI(job[1]);
			NSMessage signed = call(req);
			assertEquals(1, signed.getResult(), p + " " + signed.getErrMsg());
			assertEquals(1, xmlVerify(signed.getCryptoText()).getReturnCode(), p);
			String doc = new String(signed.getCryptoText(), StandardCharsets.UTF_8).replace(">12<", ">13<");
			assertNotEquals(1, xmlVerify(doc.getBytes(StandardCharsets.UTF_8)).getReturnCode(), p);
		}
	}

	private static XMLVerifyResult xmlVerify(byte[] xml) throws Exception {
		NSMessage req = request("XMLSignatureVerifyProcessor");
		req.setPlainText(xml);
		NSMessageOpt res = call(req);
		assertEquals(1, res.getResult(), res.getErrMsg());
		return (XMLVerifyResult) res.getXmlVerifyResults().get(0);
	}

	@Test
	void barcodesComeBackAsImages() throws Exception {
		String[][] jobs = { { "GenerateBarCode39Processor", "NETSIGN39" }, { "GenerateBarCode128Processor", "NetSign-128" },
				{ "GenerateBarCodeCodabarProcessor", "a12345b" }, { "GenerateBarCodeInter25Processor", "123456" },
				{ "GenerateBarCodePDF417Processor", "NetSign PDF417" }, { "GenerateBarCodeQRCodeProcessor", "NetSign QR" } };
		for (String[] job : jobs) {
			NSMessage req = request(job[0]);
			req.setPlainText(job[1].getBytes(StandardCharsets.US_ASCII));
			req.setBcReturnFormat(0);
			NSMessageOpt res = call(req);
			assertEquals(1, res.getResult(), job[0] + " " + res.getErrMsg());
			assertArrayEquals(PNG_MAGIC, Arrays.copyOf(res.getBcSymbology(), 4), job[0]);
			assertTrue(ImageIO.read(new java.io.ByteArrayInputStream(res.getBcSymbology())).getWidth() > 0, job[0]);
		}
	}
	@Test
	void serverInfoIsTheScriptsOutput() throws Exception {
		NSMessage res = call(request("GetServerInfoProcessor"));
		assertEquals(1, res.getResult(), res.getErrMsg());
		assertTrue(new String(res.getPlainText(), StandardCharsets.UTF_8).contains("cpu:"));
	}
}
