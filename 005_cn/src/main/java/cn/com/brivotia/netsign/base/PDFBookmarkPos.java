package cn.com.brivotia.netsign.base;

/**
 * PDF position given by a bookmark name (type 2). The server resolves the bookmark into a page and
 * a rectangle (X1, Y1)-(X2, Y2) and returns them in a new object of this class.
 */
public class PDFBookmarkPos extends PDFPosition {

	/**
	 * Set by the caller. The page and the four corners below hold the server's result.
	 */
	private String bookmark;
	/**
	 * Together with X1 to Y2, these are read from the object the server returns.
	 */
	private int page;
	private int X1;
	private int Y1;
	private int X2;
	private int Y2;

	public void setBookmark(String bookmark) {
		this.bookmark = bookmark;
	}

	public String getBookmark() {
		return bookmark;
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
