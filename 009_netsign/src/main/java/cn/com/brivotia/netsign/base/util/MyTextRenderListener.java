/*
 * Records the integer position of each text chunk that an iText content parser reports, so callers
 * can read every text location once parsing ends.
 */
package cn.com.brivotia.netsign.base.util;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.LineSegment;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class MyTextRenderListener implements RenderListener
{

	PdfReader reader;
	private int x_Text;
	private int y_Text;
	ArrayList points = new ArrayList();
	public MyTextRenderListener(PdfReader reader)
	{
		this.reader = reader;
	}

	public void beginTextBlock()
	{
	}

	public void endTextBlock()
	{
	}

	public void renderImage(ImageRenderInfo renderInfo)
	{
	}

	public void renderText(TextRenderInfo renderInfo)
	{
		LineSegment line_seg = renderInfo.getBaseline();
		Rectangle2D.Float rect_Text = line_seg.getBoundingRectange();
		// The cast truncates toward zero, so a baseline starting at x=72.9 is stored as 72.
		x_Text = (int) rect_Text.getX();
		y_Text  = (int) rect_Text.getY();
		Point p = new Point();
		p.x = x_Text;
		p.y = y_Text;
		points.add(p);
	}	
	
	/**
	 * Returns the live list itself, which keeps growing if this listener parses more content.
	 */
	public ArrayList coordinateOfAllText()
	{
		return points;
	}
	
}
