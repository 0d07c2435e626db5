/*
 * Turns text or bytes into barcode images. Code 39, Code 128, Interleaved 2 of 5 and Codabar each
 * get a barcode4j bean, which setParameters fills from the shared BarCodeParameters before the
 * type's own options are set; generate then draws it at 150 dpi into PNG, JPEG or GIF bytes.
 * PDF417 uses the same generate path but takes only its own arguments, while QR codes are computed
 * by Qrcode and painted by hand into a PNG. All methods are static and keep no state; failures
 * surface as GenerateBarCodeFailedException.
 */
package cn.com.brivotia.netsign.base.processors.util;

import cn.com.brivotia.netsign.base.BarCodeParameters;
import cn.com.brivotia.netsign.exceptions.GenerateBarCodeFailedException;

import com.swetake.util.Qrcode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.krysalis.barcode4j.ChecksumMode;
import org.krysalis.barcode4j.HumanReadablePlacement;
import org.krysalis.barcode4j.impl.AbstractBarcodeBean;
import org.krysalis.barcode4j.impl.codabar.CodabarBean;
import org.krysalis.barcode4j.impl.code128.Code128Bean;
import org.krysalis.barcode4j.impl.code39.Code39Bean;
import org.krysalis.barcode4j.impl.int2of5.Interleaved2Of5Bean;
import org.krysalis.barcode4j.impl.pdf417.PDF417Bean;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;
import org.krysalis.barcode4j.tools.UnitConv;

public class BarCodeUtil {
	/**
	 * MIME type strings for the image formats PNG, JPEG and GIF.
	 */
	public static final String MIME_TYPE_PNG = "image/x-png";
	public static final String MIME_TYPE_JPEG = "image/jpeg";
	public static final String MIME_TYPE_GIF = "image/gif";

	/**
	 * The resolution of the images, in dpi.
	 */
	private static final int DPI = 150;

	public BarCodeUtil() {
	}

	/**
	 * With null parameters the bean gets no human-readable text and keeps its own sizes; zero or
	 * negative sizes likewise leave the bean's defaults. The default module width is 2/150 inch,
	 * about 0.339 mm.
	 */
	private static void setParameters(AbstractBarcodeBean bean, BarCodeParameters bcparams) {
		// Decided before the null check so that a null parameter object still switches the
		// human-readable line off.
		bean.setMsgPosition(bcparams != null && bcparams.isDisplayHumanReadable() ? HumanReadablePlacement.HRP_BOTTOM
				: HumanReadablePlacement.HRP_NONE);
		if (bcparams == null)
			return;
		if (bcparams.getBarHeight() > 0)
			bean.setBarHeight(bcparams.getBarHeight());
		// By default two pixels a module at the default resolution, so that bars, also wide ones (factor 2.5), are whole
		// pixels, as barcode readers need.
		bean.setModuleWidth(bcparams.getModuleWidth() > 0 ? bcparams.getModuleWidth() : UnitConv.in2mm(2.0 / DPI));
		bean.doQuietZone(bcparams.isDoQuietZone());
		if (bcparams.getQuietZoneWidth() > 0)
			bean.setQuietZone(bcparams.getQuietZoneWidth());
	}

	/**
	 * Draws the barcode into an image of the given format (PNG, JPEG or GIF) at dpi.
	 */
	private static byte[] generate(AbstractBarcodeBean bean, String msg, int imgFormat, int dpi)
			throws GenerateBarCodeFailedException {
		// Checked before any canvas is created, so empty input fails without writing any image
		// bytes.
		if (msg == null || msg.length() == 0)
			throw new GenerateBarCodeFailedException("no content for the barcode");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// One-bit black-and-white image, no anti-aliasing, orientation 0, so bar edges stay
			// sharp for scanners.
			BitmapCanvasProvider canvas = new BitmapCanvasProvider(out, getMIMEType(imgFormat), dpi,
					BufferedImage.TYPE_BYTE_BINARY, false, 0);
			bean.generateBarcode(canvas, msg);
			// finish encodes the drawn image into out; before it the stream holds no image data.
			canvas.finish();
			return out.toByteArray();
		} catch (Exception e) {
			// Any library or encoder error is wrapped, with the format name leading the message,
			// for example "gif barcode failed: ...".
			throw new GenerateBarCodeFailedException(getReturnFormat(imgFormat) + " barcode failed: " + e.getMessage());
		}
	}

	/**
	 *
	 * @param msg
	 *            需要编码的字符串
	 * @param checkSum
	 *            是否启用校验和
	 * @param wideFactor
	 *            宽条与窄条之比（大于1，否则取默认值）
	 * @param displayStartStop
	 *            人读字符串是否显示起止符
	 */
	public static byte[] genBarcde39(BarCodeParameters bcparams, String msg,
			boolean checkSum, float wideFactor, boolean displayStartStop)
			throws GenerateBarCodeFailedException {
		Code39Bean bean = new Code39Bean();
		setParameters(bean, bcparams);
		// true makes the bean append a check character; false leaves the checksum decision to the
		// bean's automatic mode.
		bean.setChecksumMode(checkSum ? ChecksumMode.CP_ADD : ChecksumMode.CP_AUTO);
		// A factor of 1 or less is ignored, so the bean keeps its default ratio of wide to narrow
		// bars.
		if (wideFactor > 1)
			bean.setWideFactor(wideFactor);
		bean.setDisplayStartStop(displayStartStop);
		return generate(bean, msg, bcparams == null ? 0 : bcparams.getImageFormat(), DPI);
	}

	public static byte[] genBarcde128(BarCodeParameters bcparams, String msg)
			throws GenerateBarCodeFailedException {
		Code128Bean bean = new Code128Bean();
		setParameters(bean, bcparams);
		return generate(bean, msg, bcparams == null ? 0 : bcparams.getImageFormat(), DPI);
	}

	/**
	 *
	 * @param content
	 *            ： 待编码字符串
	 * @param ifCheckSum
	 *            ： 是否启用校验和
	 * @param width
	 *            ： 条码宽度
	 */
	public static byte[] genBarcdeInter25(BarCodeParameters bcparams,
			String content, boolean ifCheckSum, float width)
			throws GenerateBarCodeFailedException {
		Interleaved2Of5Bean bean = new Interleaved2Of5Bean();
		setParameters(bean, bcparams);
		bean.setChecksumMode(ifCheckSum ? ChecksumMode.CP_ADD : ChecksumMode.CP_AUTO);
		if (width > 1)
			bean.setWideFactor(width);
		return generate(bean, content, bcparams == null ? 0 : bcparams.getImageFormat(), DPI);
	}

	public static byte[] genBarcdeCodabar(BarCodeParameters bcparams,
			String content, boolean checkSum, float wideFactor, boolean displayStartStop)
			throws GenerateBarCodeFailedException {
		CodabarBean bean = new CodabarBean();
		setParameters(bean, bcparams);
		if (wideFactor > 1)
			bean.setWideFactor(wideFactor);
		bean.setDisplayStartStop(displayStartStop);
		return generate(bean, content, bcparams == null ? 0 : bcparams.getImageFormat(), DPI);
	}

	/**
	 * Takes no BarCodeParameters, so the image format code is always 0 and the bean's sizes come
	 * only from these arguments; out-of-range values are skipped instead of rejected.
	 */
	public static byte[] genBarcdePDF417(byte[] content, boolean ifCut,
			int electronicCounts, float x_modul_Width, float y_modul_Width,
			int safeLevel) throws GenerateBarCodeFailedException {
		if (content == null || content.length == 0)
			throw new GenerateBarCodeFailedException("no content for the PDF417 barcode");
		PDF417Bean bean = new PDF417Bean();
		if (electronicCounts > 0)
			bean.setColumns(electronicCounts);
		if (x_modul_Width > 0)
			bean.setWidthToHeightRatio(x_modul_Width);
		if (y_modul_Width > 0)
			bean.setRowHeight(y_modul_Width);
		// Only levels 0 to 8 are passed on; anything else keeps the bean's default level.
		if (safeLevel >= 0 && safeLevel <= 8)
			bean.setErrorCorrectionLevel(safeLevel);
		try {
			// ISO-8859-1 maps each byte to exactly one char from 0 to 255, so arbitrary binary
			// content reaches the bean byte for byte.
			return generate(bean, new String(content, "ISO-8859-1"), 0, DPI);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new GenerateBarCodeFailedException(e.toString());
		}
	}

	public static byte[] genBarcdeQRCode(byte[] binary, int mode, int level,
			int pixWidth, int version) throws GenerateBarCodeFailedException {
		Qrcode qr = new Qrcode();
		qr.setQrcodeErrorCorrect(qrCodeECLevel(level));
		qr.setQrcodeEncodeMode(qrEncodingMode(mode));
		// A version outside 1 to 40 becomes 0 instead of being passed on.
		qr.setQrcodeVersion(version > 0 && version <= 40 ? version : 0);
		// A null input and data that Qrcode cannot place both end in the same exception.
		boolean[][] modules = binary == null ? null : qr.calculateQrcode(binary);
		if (modules == null)
			throw new GenerateBarCodeFailedException("the data does not fit into a QR code");
		// Each module is px pixels square with a 4-module white border; a 21x21 symbol at the
		// default 3 px gives quiet = 12 and an 87x87 image.
		int px = pixWidth > 0 ? pixWidth : 3;
		int quiet = 4 * px;
		int size = modules.length * px + 2 * quiet;
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, size, size);
		g.setColor(Color.BLACK);
		// The first index is the column: module [x][y] is painted at (quiet + x*px, quiet + y*px).
		for (int x = 0; x < modules.length; x++)
			for (int y = 0; y < modules[x].length; y++)
				if (modules[x][y])
					g.fillRect(quiet + x * px, quiet + y * px, px, px);
		g.dispose();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Always PNG here; QR output has no format choice.
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new GenerateBarCodeFailedException("png QR code failed: " + e.getMessage());
		}
	}

	/**
	 * Unknown mode numbers fall back to binary ('B').
	 */
	private static char qrEncodingMode(int mode) {
		// As for PDF417: 0 binary, 1 text (alphanumeric); 2 numeric.
		if (mode == 1)
			return 'A';
		if (mode == 2)
			return 'N';
		return 'B';
	}

	/**
	 * Any level not matching the L, H or Q constants gives 'M'.
	 */
	private static char qrCodeECLevel(int level) {
		if (level == BarCodeParameters.QRCODE_ERROR_CORRECTING_L)
			return 'L';
		if (level == BarCodeParameters.QRCODE_ERROR_CORRECTING_H)
			return 'H';
		if (level == BarCodeParameters.QRCODE_ERROR_CORRECTING_Q)
			return 'Q';
		return 'M';
	}

	/**
	 * Only used to name the format in error messages; unknown codes read as "png", as in
	 * getMIMEType.
	 */
	private static String getReturnFormat(int imgFormat) {
		if (imgFormat == BarCodeParameters.IMAGE_FORMAT_JPEG)
			return "jpeg";
		if (imgFormat == BarCodeParameters.IMAGE_FORMAT_GIF)
			return "gif";
		return "png";
	}

	private static String getMIMEType(int imgFormat) {
		if (imgFormat == BarCodeParameters.IMAGE_FORMAT_JPEG)
			return MIME_TYPE_JPEG;
		if (imgFormat == BarCodeParameters.IMAGE_FORMAT_GIF)
			return MIME_TYPE_GIF;
		return MIME_TYPE_PNG;
	}

	public static void main(String[] args) throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

}
