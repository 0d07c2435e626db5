/*
 * Base type for PDF placement: a type code chooses between direct coordinates, a bookmark or a
 * text anchor. Every accessor here is a no-op setter or a getter returning 0 or null. Subclasses
 * override only the accessors their kind uses, so calling a setter that does not apply is silently
 * ignored.
 */
package cn.com.brivotia.netsign.base;

public class PDFPosition
{
	
	/**
	 * Values for type; the PDFParameters builders set these to match the subclass they create.
	 */
	public static final int PDF_DIRECT_POS = 1;

	public static final int PDF_BOOKMARK_POS = 2;

	public static final int PDF_TEXT_POS = 3;

	private int type;

	public void setType(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return this.type;
	}

	/**
	 * Ignored here; page and coordinates take effect only in a subclass that overrides them, such
	 * as PDFDirectPos.
	 */
	public void setPage(int page)
	{
	}

	public int getPage()
	{
		return 0;
	}

	public void setX1(int X1)
	{
	}

	public int getX1()
	{
		return 0;
	}

	public void setY1(int Y1)
	{
	}

	public int getY1()
	{
		return 0;
	}

	public void setX2(int X2)
	{
	}

	public int getX2()
	{
		return 0;
	}

	public void setY2(int Y2)
	{
	}

	public int getY2()
	{
		return 0;
	}

	public void setBookmark(String bookmark)
	{
	}

	public String getBookmark()
	{
		return null;
	}

	public void setText(String text)
	{
	}

	public String getText()
	{
		return null;
	}

	public void setRelativePos(int relativePos)
	{
	}

	public int getRelativePos()
	{
		return 0;
	}

	public void setWidth(int width)
	{
	}

	public int getWidth()
	{
		return 0;
	}

	public void setHeight(int height)
	{
	}

	public int getHeight()
	{
		return 0;
	}
}
