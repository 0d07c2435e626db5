/*
 * Mutable holder of barcode rendering settings: total height, element width, a quiet-zone switch
 * and width, a human-readable-text switch and an image format code. Setters store values as given,
 * with no range checks; the numbers start at 0, the switches at false and the format at -1.
 */
package cn.com.brivotia.netsign.base;

public class BarCodeParameters {

	/**
	 * 条形码的高度
	 * 
	 */
	private double totalHeight = 0;

	/**
	 * 宽窄条元素的宽度
	 * 
	 */
	private double elementWidth = 0;

	/**
	 * 是否两边均有空白区 true 有， false为无
	 * 
	 */
	private boolean doQuietZone = false;

	/**
	 * 左右空白区的宽度
	 * 
	 */
	private double quietZoneWidth = 0;

	/**
	 * 下方是否显示人读字符串
	 *  true 显示， false为否
	 */

	private boolean displayHumanReadable = false;


	/**
	 * 图片格式 PNG, JPEG or GIF. 
	 * 详见IMAGE_FORMAT_*.
	 */
	public static final int IMAGE_FORMAT_PNG = 0;
	public static final int IMAGE_FORMAT_JPEG = 1;
	public static final int IMAGE_FORMAT_GIF = 2;
	/**
	 * -1 matches none of the IMAGE_FORMAT_* codes 0 to 2, so it marks a format that was never set.
	 */
	private int imageFormat = -1;


	/**
	 *二维码纠错能力等级
	 */
	public static final int QRCODE_ERROR_CORRECTING_L = 0;
	public static final int QRCODE_ERROR_CORRECTING_M = 1;
	public static final int QRCODE_ERROR_CORRECTING_H = 2;
	public static final int QRCODE_ERROR_CORRECTING_Q = 3;

	/**
	 * Bar height is stored in totalHeight; the accessor names differ from the field names, so
	 * search by field when tracing use.
	 */
	public double getBarHeight() {
		return totalHeight;
	}

	public void setBarHeight(double totalHeight) {
		this.totalHeight = totalHeight;
	}

	/**
	 * Module width is held in elementWidth.
	 */
	public double getModuleWidth() {
		return elementWidth;
	}

	public void setModuleWidth(double elementWidth) {
		this.elementWidth = elementWidth;
	}

	public boolean isDoQuietZone() {
		return doQuietZone;
	}

	public void setDoQuietZone(boolean doQuietZone) {
		this.doQuietZone = doQuietZone;
	}

	public double getQuietZoneWidth() {
		return quietZoneWidth;
	}

	public void setQuietZoneWidth(double quietZoneWidth) {
		this.quietZoneWidth = quietZoneWidth;
	}

	public boolean isDisplayHumanReadable() {
		return displayHumanReadable;
	}

	public void setDisplayHumanReadable(boolean displayHumanReadable) {
		this.displayHumanReadable = displayHumanReadable;
	}

	public int getImageFormat() {
		return imageFormat;
	}

	public void setImageFormat(int imageFormat) {
		this.imageFormat = imageFormat;
	}

}
