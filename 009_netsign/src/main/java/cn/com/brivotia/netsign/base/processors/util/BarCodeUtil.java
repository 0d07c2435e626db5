package cn.com.brivotia.netsign.base.processors.util;

import cn.com.brivotia.netsign.base.BarCodeParameters;
import cn.com.brivotia.netsign.exceptions.GenerateBarCodeFailedException;

public class BarCodeUtil {
	/**
	 * MIME type strings for the image formats; they are only constants here, since getMIMEType
	 * throws before choosing one.
	 */
	public static final String MIME_TYPE_PNG = "image/x-png";
	public static final String MIME_TYPE_JPEG = "image/jpeg";
	public static final String MIME_TYPE_GIF = "image/gif";

	/**
	 * The constructor throws Error, so the class is usable only through its static members, and
	 * every static method below also throws Error.
	 */
	public BarCodeUtil() {
		throw new Error("Unresolved compilation problems: \n\tThe import org.krysalis cannot be resolved\n\tThe import org.krysalis cannot be resolved\n\tThe import org.krysalis cannot be resolved\n\tThe import org.krysalis cannot be resolved\n\tThe import org.krysalis cannot be resolved\n\tThe import org.krysalis cannot be resolved\n\tThe import org.krysalis cannot be resolved\n\tThe import org.krysalis cannot be resolved\n\tThe import com.swetake cannot be resolved\n\tCode39Bean cannot be resolved to a type\n\tCode39Bean cannot be resolved to a type\n\tUnitConv cannot be resolved\n\tChecksumMode cannot be resolved to a variable\n\tChecksumMode cannot be resolved to a variable\n\tHumanReadablePlacement cannot be resolved to a variable\n\tHumanReadablePlacement cannot be resolved to a variable\n\tBitmapCanvasProvider cannot be resolved to a type\n\tBitmapCanvasProvider cannot be resolved to a type\n\tCode128Bean cannot be resolved to a type\n\tCode128Bean cannot be resolved to a type\n\tUnitConv cannot be resolved\n\tHumanReadablePlacement cannot be resolved to a variable\n\tHumanReadablePlacement cannot be resolved to a variable\n\tBitmapCanvasProvider cannot be resolved to a type\n\tBitmapCanvasProvider cannot be resolved to a type\n\tInterleaved2Of5Bean cannot be resolved to a type\n\tInterleaved2Of5Bean cannot be resolved to a type\n\tUnitConv cannot be resolved\n\tChecksumMode cannot be resolved to a variable\n\tChecksumMode cannot be resolved to a variable\n\tHumanReadablePlacement cannot be resolved to a variable\n\tHumanReadablePlacement cannot be resolved to a variable\n\tBitmapCanvasProvider cannot be resolved to a type\n\tBitmapCanvasProvider cannot be resolved to a type\n\tCodabarBean cannot be resolved to a type\n\tCodabarBean cannot be resolved to a type\n\tUnitConv cannot be resolved\n\tHumanReadablePlacement cannot be resolved to a variable\n\tHumanReadablePlacement cannot be resolved to a variable\n\tBitmapCanvasProvider cannot be resolved to a type\n\tBitmapCanvasProvider cannot be resolved to a type\n\tQrcode cannot be resolved to a type\n\tQrcode cannot be resolved to a type\n\tUnitConv cannot be resolved\n");
	}

	/**
	 *
	 * @param msg
	 *            需要编码的字符串
	 * @param checkSum
	 *            是否启用校验和
	 * @param dpi
	 *            条码点密度
	 * @param humanReadable
	 *            条码内容是否可以人类阅读
	 */
	public static byte[] genBarcde39(BarCodeParameters bcparams, String msg,
			boolean checkSum, float dpi, boolean humanReadable)
			throws GenerateBarCodeFailedException {
		// Throws Error for any input, so no barcode bytes are produced and
		// GenerateBarCodeFailedException is never raised; callers must still catch both.
		throw new Error("Unresolved compilation problems: \n\tCode39Bean cannot be resolved to a type\n\tCode39Bean cannot be resolved to a type\n\tUnitConv cannot be resolved\n\tChecksumMode cannot be resolved to a variable\n\tChecksumMode cannot be resolved to a variable\n\tHumanReadablePlacement cannot be resolved to a variable\n\tHumanReadablePlacement cannot be resolved to a variable\n\tBitmapCanvasProvider cannot be resolved to a type\n\tBitmapCanvasProvider cannot be resolved to a type\n");
	}

	public static byte[] genBarcde128(BarCodeParameters bcparams, String msg)
			throws GenerateBarCodeFailedException {
		// Throws Error for any input; the declared GenerateBarCodeFailedException is never
		// reached.
		throw new Error("Unresolved compilation problems: \n\tCode128Bean cannot be resolved to a type\n\tCode128Bean cannot be resolved to a type\n\tUnitConv cannot be resolved\n\tHumanReadablePlacement cannot be resolved to a variable\n\tHumanReadablePlacement cannot be resolved to a variable\n\tBitmapCanvasProvider cannot be resolved to a type\n\tBitmapCanvasProvider cannot be resolved to a type\n");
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
		// Throws Error for any input; width and ifCheckSum are never read.
		throw new Error("Unresolved compilation problems: \n\tInterleaved2Of5Bean cannot be resolved to a type\n\tInterleaved2Of5Bean cannot be resolved to a type\n\tUnitConv cannot be resolved\n\tChecksumMode cannot be resolved to a variable\n\tChecksumMode cannot be resolved to a variable\n\tHumanReadablePlacement cannot be resolved to a variable\n\tHumanReadablePlacement cannot be resolved to a variable\n\tBitmapCanvasProvider cannot be resolved to a type\n\tBitmapCanvasProvider cannot be resolved to a type\n");
	}

	public static byte[] genBarcdeCodabar(BarCodeParameters bcparams,
			String content, boolean checkSum, float dpi, boolean humanReadable)
			throws GenerateBarCodeFailedException {
		// Throws Error for any input; dpi and humanReadable are never read.
		throw new Error("Unresolved compilation problems: \n\tCodabarBean cannot be resolved to a type\n\tCodabarBean cannot be resolved to a type\n\tUnitConv cannot be resolved\n\tHumanReadablePlacement cannot be resolved to a variable\n\tHumanReadablePlacement cannot be resolved to a variable\n\tBitmapCanvasProvider cannot be resolved to a type\n\tBitmapCanvasProvider cannot be resolved to a type\n");
	}

	public static byte[] genBarcdePDF417(byte[] content, boolean ifCut,
			int electronicCounts, float x_modul_Width, float y_modul_Width,
			int safeLevel) throws GenerateBarCodeFailedException {
		// Throws Error for any input, including a null or empty content array.
		throw new Error("Unresolved compilation problem: \n");
	}

	public static byte[] genBarcdeQRCode(byte[] binary, int mode, int level,
			int pixWidth, int version) throws GenerateBarCodeFailedException {
		// Throws Error for any mode, level, pixWidth or version, so no range on them is enforced
		// here.
		throw new Error("Unresolved compilation problems: \n\tQrcode cannot be resolved to a type\n\tQrcode cannot be resolved to a type\n");
	}

	private static char qrEncodingMode(int mode) {
		// Throws Error, so no int mode value maps to a char here.
		throw new Error("Unresolved compilation problem: \n");
	}

	private static char qrCodeECLevel(int level) {
		// Throws Error, so no int level value maps to a char here.
		throw new Error("Unresolved compilation problem: \n");
	}

	private static String getReturnFormat(int imgFormat) {
		// Throws Error for every imgFormat.
		throw new Error("Unresolved compilation problem: \n");
	}

	private static String getMIMEType(int imgFormat) {
		// Throws Error for every imgFormat; none of the MIME constants is returned.
		throw new Error("Unresolved compilation problem: \n");
	}

	private static int getDPI(double orignDPI) {
		// Throws Error, so no DPI conversion happens for any input.
		throw new Error("Unresolved compilation problem: \n\tUnitConv cannot be resolved\n");
	}

	public static void main(String[] args) throws Exception {
		// Throws Error as soon as it is run from the command line.
		throw new Error("Unresolved compilation problem: \n");
	}

}
