/*
 * Records, for each text chunk the iText parser renders, the minimum x and y of its baseline's
 * bounding box as an integer Point in a list. Images and block boundaries are ignored, points
 * build up across calls without being cleared, and callers read the list once parsing ends.
 */
package cn.com.brivotia.netsign.base;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.LineSegment;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

class MyTextRenderListener implements RenderListener {
	// 定义存放坐标对象Point的ArrayList变量, 用于存放每段文本的坐标
	ArrayList points = new ArrayList();
	
	// 定义存放文本坐标值的变量
	private int x_Text;
	private int y_Text;
	
	PdfReader reader;
    
	public MyTextRenderListener(PdfReader reader) {
		this.reader = reader;
	}
    
	
	public void beginTextBlock() {

	}

	public void endTextBlock() {
	}

	public void renderImage(ImageRenderInfo renderInfo) {

	}

	public void renderText(TextRenderInfo renderInfo) {
		LineSegment line_seg = renderInfo.getBaseline();
		Rectangle2D.Float rect_Text = line_seg.getBoundingRectange();
		// The cast truncates toward zero, so an x of 72.9 is stored as 72.
		x_Text =(int) rect_Text.getX();
		y_Text = (int)rect_Text.getY();
		
		// 将提取出来的坐标存储到Point对象, 再将Point存储到ArrayList
		Point p = new Point();
		p.x = x_Text;
		p.y = y_Text;
		points.add(p);
	}

	// 本方法返回存有已解析文本坐标的ArrayList对象
	public ArrayList coordinateOfAllText() {		
		// Returns the live list itself rather than a copy, so later renderText calls still add to
		// what the caller holds.
		return points;
	}
}
