/*
 * Exercises the document operations of NetSignAgent against the in-process server: PDF signing,
 * stamping, image placement and encryption, XML signatures in several forms, barcode images and
 * server info. Inputs are built locally: a one-paragraph PDF, a black 20x20 PNG and small XML
 * orders. The returned bytes are then checked independently of the agent. Bouncy Castle parses the
 * CMS structures inside the PDFs, zxing reads the barcodes back, and xmlVerify asks the server to
 * verify signatures. Most signature tests also change one value and expect verification to fail.
 * Keys come from TestServer.homeJks under the aliases signkey and enckey.
 */
package cn.com.brivotia.netsign.agent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.BarCodeParameters;
import cn.com.brivotia.netsign.base.PDFParameters;
import cn.com.brivotia.netsign.base.PDFVerifyResult;
import cn.com.brivotia.netsign.base.XMLVerifyResult;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.itextpdf.text.Document;
import com.lowagie.text.pdf.PRTokeniser;
import com.lowagie.text.pdf.PdfEncodings;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.util.encoders.Hex;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** PDF signatures and images, XML signatures, barcodes and server info (issues 8, 18) through the agents, against the in-process server. */
class DocumentAgentTest {
	/**
	 * These are the first four bytes of any PNG file; each barcode image must start with them.
	 */
	private static final byte[] PNG_MAGIC = { (byte) 0x89, 'P', 'N', 'G' };

	@BeforeAll
	static void start() throws Exception {
		// Setup is shared with NetSignAgentTest, which starts the server the agent calls reach.
		NetSignAgentTest.start();
	}

	@Test
	void pdfSignatureWithStampVerifiesUntilTheFileChanges() throws Exception {
		byte[] pdf = contractPdf();
		PDFParameters para = new PDFParameters();
		para.setPdf(pdf);
		para.addRectangle2Sign(100, 100, 200, 160, 1, "seal", "stamp.png", null, "SHA512"); // the home's data/pdfstamp/stamp.png
		byte[] signed = NetSignAgent.pdfSignature(para, false).getByteArrayResult("Base64_Signed_Text");
		// The signature's /Contents hex string holds the CMS SignedData. ISO-8859-1 maps each byte
		// to exactly one char, so string indexes equal byte offsets.
		Matcher contents = Pattern.compile("/Contents\\s*<([0-9A-Fa-f]+)>").matcher(new String(signed, StandardCharsets.ISO_8859_1));
		assertTrue(contents.find());
		SignerInformation signer = new CMSSignedData(Hex.decode(contents.group(1))).getSignerInfos().iterator().next();
		assertEquals("2.16.840.1.101.3.4.2.3", signer.getDigestAlgOID()); // the rectangle's SHA512
		assertTrue(new String(signed, StandardCharsets.ISO_8859_1).contains("/Subtype/Image"), "no stamp image in the signature");
		assertEquals(1, pdfVerify(signed));
		byte[] changed = signed.clone();
		// The offset is indexOf plus 2, which is the 'r' of /Producer (0x72), and XOR 1 turns it
		// into 's' (0x73). The length is unchanged, so the signed byte ranges still line up and
		// only the digest breaks.
		changed[new String(changed, StandardCharsets.ISO_8859_1).indexOf("/Producer") + 2] ^= 1;
		assertNotEquals(1, pdfVerify(changed));

		byte[] png = blackPng();
		PDFParameters ext = new PDFParameters(); // the caller's own stamp image, sent with the request
		ext.setPdf(pdf);
		ext.addRectangle2Sign(100, 100, 200, 160, 1, "seal", png, null, null);
		String extSigned = new String(NetSignAgent.pdfSignatureWithExtStamp(ext, false).getByteArrayResult("Base64_Signed_Text"), StandardCharsets.ISO_8859_1);
		assertTrue(extSigned.contains("/Subtype/Image/Height 20/"), "not the caller's stamp"); // the home's stamps are 120x60
		PDFParameters add = new PDFParameters();
		add.setPdf(pdf);
		add.addImage(png, 40, 40, 1, 300, 300);
		byte[] added = NetSignAgent.addImage2PDF(add).getByteArrayResult("Base64_Signed_Text");
		assertTrue(new String(added, StandardCharsets.ISO_8859_1).contains("/Subtype/Image"));

		// encrypted for the server's envelope certificate: its key opens the recipient entry
		byte[] encrypted = NetSignAgent.pdfEncrypt(null, add).getByteArrayResult("Pdf_Encrypt_Text");
		PRTokeniser tk = new PRTokeniser(encrypted);
		// "/Recipients[" is 12 characters long, so the seek lands on the first array entry: a PDF
		// string holding a CMS EnvelopedData.
		tk.seek(new String(encrypted, StandardCharsets.ISO_8859_1).indexOf("/Recipients[") + 12);
		tk.nextToken();
		KeyStore ks = TestServer.homeJks();
		// A null encoding makes convertToBytes return the string's raw bytes.
		RecipientInformation recipient = new CMSEnvelopedData(PdfEncodings.convertToBytes(tk.getStringValue(), null))
				.getRecipientInfos().getRecipients().iterator().next();
		// Opening the recipient entry with the enckey private key yields 24 bytes.
		assertEquals(24, recipient.getContent(new JceKeyTransEnvelopedRecipient((PrivateKey) ks.getKey("enckey", "11111111".toCharArray()))).length);
	}

	@Test
	void aTextThePdfLacksPlacesNoImageAndNoSignature() throws Exception {
		byte[] pdf = contractPdf();
		byte[] png = blackPng();
		PDFParameters add = new PDFParameters();
		add.setPdf(pdf);
		add.addImageByTextpos(png, "no such text", 40, 40, 8);
		// When the anchor text is not in the PDF, both placing an image and signing by text fail
		// with a server error.
		assertThrows(ServerProcessException.class, () -> NetSignAgent.addImage2PDF(add));
		PDFParameters sign = new PDFParameters();
		sign.setPdf(pdf);
		sign.addRectangleByText2Sign("no such text", 100, 60, 8, "seal", "stamp.png", null);
		assertThrows(ServerProcessException.class, () -> NetSignAgent.pdfSignature(sign, false));
	}

	private static byte[] contractPdf() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		Document doc = new Document();
		// The writer must be bound before open; close finishes the PDF in the buffer.
		PdfWriter.getInstance(doc, pdf);
		doc.open();
		doc.add(new Paragraph("contract text"));
		doc.close();
		return pdf.toByteArray();
	}

	private static byte[] blackPng() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A new TYPE_INT_RGB image starts all zero, which is black. Its height of 20 is what the
		// ext-stamp check looks for.
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	private static int pdfVerify(byte[] pdf) throws Exception {
		PDFParameters para = new PDFParameters();
		para.setPdf(pdf);
		// Returns the first result's code; the tests treat 1 as verified.
		return ((PDFVerifyResult) NetSignAgent.pdfVerify(para, false).get(0)).getReturnCode();
	}

	@Test
	void xmlSignaturesVerifyUntilTheDocumentChanges() throws Exception {
		byte[] xml = "<order><body Id=\"o1\"><item>book</item><price>12</price></body><note Id=\"o2\">gift</note></order>".getBytes(StandardCharsets.UTF_8);
		// The later checks depend on the array order: index 3 uses exclusive canonicalization with
		// SHA512, 4 uses SHA1, 5 is detached with SHA512, and 6 references both o1 and o2.
		NetSignResult[] forms = { NetSignAgent.XMLEnvelopedSign(xml, false, null, "sig"),
				NetSignAgent.XMLEnvelopingSign(xml, false, null, "sig"),
				NetSignAgent.XMLDetachedSign(xml, false, "o1", null, "sig"),
				NetSignAgent.XMLEnvelopedSign(xml, false, null, "sig", "SHA512", NetSignAgent.CANONICALTYPE_EXCLUSIVE10),
				NetSignAgent.XMLEnvelopedSign(xml, false, null, "sig", "SHA1", null),
				NetSignAgent.XMLDetachedSign(xml, false, "o1", null, "sig", "SHA512", null),
				NetSignAgent.XMLDetachedSign(xml, false, new String[] { "o1", "o2" }, null, "sig") };
		String chosen = new String(forms[3].getByteArrayResult("Base64_Signed_Text"), StandardCharsets.UTF_8);
		assertTrue(chosen.contains(NetSignAgent.CANONICALTYPE_EXCLUSIVE10) && chosen.contains("sha512"), chosen);
		assertTrue(new String(forms[4].getByteArrayResult("Base64_Signed_Text"), StandardCharsets.UTF_8).contains("xmldsig#rsa-sha1"));
		assertTrue(new String(forms[5].getByteArrayResult("Base64_Signed_Text"), StandardCharsets.UTF_8).contains("xmlenc#sha512"));
		String both = new String(forms[6].getByteArrayResult("Base64_Signed_Text"), StandardCharsets.UTF_8);
		// Editing only o2's text must break the two-reference signature, so o2 is covered as well
		// as o1.
		assertNotEquals(1, xmlVerify(both.replace(">gift<", ">gifts<").getBytes(StandardCharsets.UTF_8)), both);
		for (NetSignResult form : forms) {
			assertEquals("sig", form.getStringResult("Signature_Id"));
			verifiesUntilThePriceChanges(form.getByteArrayResult("Base64_Signed_Text"));
		}
	}

	/** The signed document verifies, and with its price changed from 12 to 13 it does not. */
	private static void verifiesUntilThePriceChanges(byte[] signed) throws Exception {
		assertEquals(1, xmlVerify(signed), new String(signed, StandardCharsets.UTF_8));
		// ">12<" appears only in the price element, so the replacement changes just that value.
		String doc = new String(signed, StandardCharsets.UTF_8).replace(">12<", ">13<");
		assertNotEquals(1, xmlVerify(doc.getBytes(StandardCharsets.UTF_8)), doc);
	}

	/** An rsa-sha1 signature, as the server makes when SHA1 is asked, still meets the JDK's limit of five transforms. */
	@Test
	void rsaSha1SignaturesKeepTheOtherSecureValidationLimits() throws Exception {
		KeyStore ks = TestServer.homeJks();
		var doc = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream("<order><price>12</price></order>".getBytes(StandardCharsets.UTF_8)));
		XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
		Transform enveloped = f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null);
		// Six enveloped transforms are one over the limit. The signature is otherwise valid and
		// made with the home's sign key, so the rejection comes from the transform count.
		List<Transform> six = List.of(enveloped, enveloped, enveloped, enveloped, enveloped, enveloped);
		KeyInfoFactory kif = f.getKeyInfoFactory();
		f.newXMLSignature(f.newSignedInfo(f.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				f.newSignatureMethod(SignatureMethod.RSA_SHA1, null), List.of(f.newReference("", f.newDigestMethod(DigestMethod.SHA1, null), six, null, null))),
				kif.newKeyInfo(List.of(kif.newX509Data(List.of(ks.getCertificate("signkey"))))))
				.sign(new DOMSignContext((PrivateKey) ks.getKey("signkey", "11111111".toCharArray()), doc.getDocumentElement()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The identity transformer serializes the signed DOM to bytes for the server.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		assertNotEquals(1, xmlVerify(out.toByteArray()));
	}

	private static int xmlVerify(byte[] xml) throws Exception {
		return ((XMLVerifyResult) NetSignAgent.XMLSignatureVerify(xml, false, false).get(0)).getReturnCode();
	}

	@Test
	void payAndChinaPortSignaturesVerifyUntilTheDocumentChanges() throws Exception {
		byte[] xml = "<order><body Id=\"o1\"><item>book</item><price>12</price></body></order>".getBytes(StandardCharsets.UTF_8);
		NetSignResult[] forms = { NetSignAgent.XMLTenPaySign(xml, "o1", null, "sig"), NetSignAgent.XMLBaiFuBaoSign(xml, "o1", null, "sig"),
				NetSignAgent.XMLChinaPortSign(xml, null, "sig", "key-1", true), NetSignAgent.XMLAlipaySign(xml, null) };
		for (NetSignResult form : forms) {
			// The Alipay form returns no Signature_Id, so it is skipped by identity.
			if (form != forms[3])
				assertEquals("sig", form.getStringResult("Signature_Id"));
			verifiesUntilThePriceChanges(form.getByteArrayResult("Base64_Signed_Text"));
		}
		byte[] chinaPort = forms[2].getByteArrayResult("Base64_Signed_Text");
		// The key name given to XMLChinaPortSign appears in the output as a KeyName element.
		assertTrue(new String(chinaPort, StandardCharsets.UTF_8).contains("KeyName>key-1</"));
		KeyStore ks = TestServer.homeJks();
		X509Certificate signer = (X509Certificate) ks.getCertificate("signkey");
		// Alipay verification takes the signer certificate as an explicit argument.
		assertEquals(1, ((XMLVerifyResult) NetSignAgent.XMLAlipayVerify(forms[3].getByteArrayResult("Base64_Signed_Text"), signer).get(0)).getReturnCode());
	}

	@Test
	void barcodesComeBackAsImages() throws Exception {
		BarCodeParameters p = new BarCodeParameters();
		p.setImageFormat(BarCodeParameters.IMAGE_FORMAT_PNG);
		NetSignResult[] codes = { NetSignAgent.generateBarCode39(p, "NETSIGN39", false, 2.5f, false),
				NetSignAgent.generateBarCode128(p, "NetSign-128"), NetSignAgent.generateBarCodeCodabar(p, "a12345b", 2.5f, false),
				NetSignAgent.generateBarCodeInter25(p, "123456", false, 2.5f), NetSignAgent.generateBarCode39(p, "NETSIGN39", false, 3f, true),
				NetSignAgent.generateBarCode417("NetSign PDF417".getBytes(), false, 2, 3f, 3f, 0),
				NetSignAgent.generateBarCodeQRCode("NetSign QR".getBytes(), 0, 1, 4, 0) };
		// Only the first five codes are decoded; PDF417 and QR are checked only as PNG images.
		String[] texts = { "NETSIGN39", "NetSign-128", "12345", "123456", "NETSIGN39" }; // zxing gives Codabar without start/stop
		int[] widths = new int[codes.length];
		for (int i = 0; i < codes.length; i++) {
			byte[] image = codes[i].getByteArrayResult("BarCode_Symbology");
			assertArrayEquals(PNG_MAGIC, Arrays.copyOf(image, 4), "code " + i);
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
			widths[i] = img.getWidth();
			if (i < texts.length)
				assertEquals(texts[i], decode(img), "code " + i);
		}
		// Codes 0 and 4 carry the same text and differ in the factor (2.5 against 3) and the last
		// flag, so code 4 must be wider.
		assertTrue(widths[4] > widths[0], "the wide factor 3 gives no wider Code 39");
	}

	/** zxing core's reading of a barcode image laid on a white page (by default the images have no quiet zone). */
	private static String decode(BufferedImage img) throws Exception {
		// A 20-pixel white margin on every side adds 40 to each dimension; for example, a 100x50
		// image becomes a 140x90 page drawn from offset 20*140+20 = 2820.
		int w = img.getWidth() + 40, h = img.getHeight() + 40;
		int[] page = new int[w * h];
		Arrays.fill(page, 0xFFFFFFFF);
		// getRGB copies the image into page from that offset, using the page width w as the row
		// stride.
		img.getRGB(0, 0, img.getWidth(), img.getHeight(), page, 20 * w + 20, w);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, page)))).getText();
	}

	@Test
	void serverInfoIsTheScriptsOutput() throws Exception {
		PBCAgent2GCore agent = new PBCAgent2GCore();
		// Connects to the service port with password "11111111"; a false return fails the test
		// before anything else runs.
		assertTrue(agent.openSignServer("127.0.0.1", TestServer.servicePort(), "11111111"));
		try {
			String info = agent.getServerInfo(null);
			assertNotNull(info, agent.getReturnCode() + " " + agent.getErrorMsg());
			// The info text must contain "cpu:".
			assertTrue(info.contains("cpu:"), info);
		} finally {
			// The connection is closed even when an assertion fails.
			agent.closeSignServer();
		}
	}
}
