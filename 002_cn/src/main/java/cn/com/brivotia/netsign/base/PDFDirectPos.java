/*
 * Positions a PDF element by page number and two corner points (X1,Y1) and (X2,Y2); it overrides
 * the matching no-op accessors of PDFPosition.
 */
package cn.com.brivotia.netsign.base;

public class PDFDirectPos extends PDFPosition
{

	private int page;

	private int X1;

	private int Y1;

	private int X2;

	private int Y2;

	public void setPage(int page)
	{
		this.page = page;
	}

	public int getPage()
	{
		return this.page;
	}

	public void setX1(int X1)
	{
		this.X1 = X1;
	}

	public int getX1()
	{
		return X1;
	}

	public void setY1(int Y1)
	{
		this.Y1 = Y1;
	}

	public int getY1()
	{
		return Y1;
	}

	public void setX2(int X2)
	{
		this.X2 = X2;
	}

	public int getX2()
	{
		return X2;
	}

	public void setY2(int Y2)
	{
		this.Y2 = Y2;
	}

	public int getY2()
	{
		return Y2;
	}

}
