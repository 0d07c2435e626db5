package cn.com.brivotia.netsign.base;

/**
 * PDF position given by a text found in the document (type 3), with the size of the box and its
 * place relative to the text. The server finds the text and returns its page and corners in a new
 * object of this class.
 */
public class PDFTextPos extends PDFPosition {

	/**
	 * The text, relativePos, width and height describe the request.
	 */
	private String text;
	private int relativePos;
	private int width;
	private int height;
	/**
	 * The page and the corners X1, Y1, X2, Y2 are filled in the object the server returns, not in
	 * the caller's.
	 */
	private int page;
	private int X1;
	private int Y1;
	private int X2;
	private int Y2;

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setRelativePos(int relativePos) {
		this.relativePos = relativePos;
	}

	public int getRelativePos() {
		return relativePos;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	public void setX1(int x1) {
		X1 = x1;
	}

	public int getX1() {
		return X1;
	}

	public void setY1(int y1) {
		Y1 = y1;
	}

	public int getY1() {
		return Y1;
	}

	public void setX2(int x2) {
		X2 = x2;
	}

	public int getX2() {
		return X2;
	}

	public void setY2(int y2) {
		Y2 = y2;
	}

	public int getY2() {
		return Y2;
	}
}
