package cn.com.brivotia.netsign.base;

/**
 * 
 *This class is the supplementary PDF of class PDFPosition,
 * this class only used in direct mode
 */

public class PDFDirectPos extends PDFPosition{

	/**
	 * 位置类型
	 */
	public final static int TYPE = 1;
	
	/**
	 * Direct position: a page plus two corners. Callers in PDFParameters pass the lower-left
	 * corner as (X1, Y1) and the upper-right corner as (X2, Y2).
	 */
	private int page;
	private int X1;
	private int Y1;
	private int X2;
	private int Y2;	
	
	/**
	 * No-argument form; callers fill in the type, page and corners through setters afterwards.
	 */
	public PDFDirectPos(){
		
	}
	
	/**
	 * 构造函数 由五个参数初始化对象
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param page
	 */
	public PDFDirectPos(int x1,int y1,int x2,int y2,int page){
		// Note the parameter order is x1, y1, x2, y2, page, with the page last.
		this.page = page;
		this.X1 = x1;
		this.Y1 = y1;
		this.X2 = x2;
		this.Y2 = y2;
	}
	
	/**
	 * Set the page of PDF document
	 * @param page ,PDF's page
	 */
	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Get the page of PDF document
	 * @return the page of PDF document set by method setPage
	 */
	public int getPage() {
		return page;
	}

	/**
	 * set Coordinate X1
	 * @param x1
	 */
	public void setX1(int x1) {
		X1 = x1;
	}

	/**
	 * Get coordinate X1
	 * @return the value of coordinate X1 set by method setX1()
	 */
	public int getX1() {
		return X1;
	}

	/**
	 * set Coordinate Y1
	 * @param y1
	 */
	public void setY1(int y1) {
		Y1 = y1;
	}

	/**
	 * Get coordinate Y1
	 * @return the value of coordinate Y1 set by method setY1()
	 */
	public int getY1() {
		return Y1;
	}

	/**
	 * Set coordinate X2
	 * @param x2
	 */
	public void setX2(int x2) {
		X2 = x2;
	}

	/**
	 * Get coordinate X2
	 * @return the value of coordinate X2
	 */
	public int getX2() {
		return X2;
	}

	/**
	 * set coordinate Y2
	 * @param y2
	 */
	public void setY2(int y2) {
		Y2 = y2;
	}

	/**
	 * Get coordinate Y2
	 * @return the value of coordinate Y2
	 */
	public int getY2() {
		return Y2;
	}

	/**
	 * Get the Pdf position type 
	 * @return the type of Pdf position
	 */
	public int getType() {
		// Always returns the constant 1, whatever was passed to setType.
		return TYPE;
	}

	

	
}
