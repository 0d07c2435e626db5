/*
 * Collects the PDF bytes, an owner password and two lists of requests, one for signature
 * rectangles and one for images. Each add method builds a position (direct, bookmark or text) and
 * an element, and wraps them through addRequest2Sign or addRequest2AddImage. Those two methods
 * create each list on its first use.
 */
package cn.com.brivotia.netsign.base;

import java.util.ArrayList;

/**
 * 封装要求PDF服务器处理的PDF 文档。可以使用此类完成为一个PDF文档添加多个矩形并添加印章； 为一个PDF文档添加多个图片；指定要保护的PDF文档所有者密码
 */
public class PDFParameters
{
	private byte[] pdf = null;

	private byte[] pdfPassword = null;

	/**
	 * Holds PDFRequest objects for signature fields; the getter hands out this live list, or null
	 * before the first add.
	 */
	private ArrayList pdfRectangles = null;

	private ArrayList pdfImages = null;

	public ArrayList getRectangles()
	{
		return pdfRectangles;
	}

	public ArrayList getImages()
	{
		return pdfImages;
	}

	/**
	 * A list that was never created stays null, and only an existing list is replaced by a new
	 * empty one.
	 */
	public void clearPdfRectangles()
	{
		if(pdfRectangles != null)
		{
			pdfRectangles = new ArrayList();
		}

	}

	public void clearPdfImages()
	{
		if(pdfImages != null)
		{
			pdfImages = new ArrayList();
		}

	}

	public void setPdf(byte[] pdf)
	{
		this.pdf = pdf;
	}

	public byte[] getPdf()
	{
		return pdf;
	}

	public byte[] getOwnerPassword()
	{
		return pdfPassword;
	}

	public void setOwnerPassword(byte[] passwd)
	{
		pdfPassword = passwd;
	}

	/**
	 * Converts width and height into a second corner. For example, x=100, y=200, width=50,
	 * height=30 gives the corners (100,200) and (150,230). A null or empty image is ignored, and
	 * no request is added.
	 */
	public void addImage(byte[] image, int width, int height, int pageNum, int x, int y)
	{
		if(image == null || image.length == 0)
		{
			return;
		}
		PDFImage pImg = new PDFImage();
		PDFDirectPos directPos = new PDFDirectPos();

		pImg.setImage(image);

		directPos.setType(PDFPosition.PDF_DIRECT_POS);
		directPos.setPage(pageNum);
		directPos.setX1(x);
		directPos.setY1(y);
		directPos.setX2(x + width);
		directPos.setY2(y + height);

		addRequest2AddImage(directPos, pImg);

	}

	/**
	 * Unlike addImage, this method and the text-based variant add a request even when the image is
	 * null or empty.
	 */
	public void addImageByBookmarkPos(byte[] image, String bookmark)
	{
		PDFImage pImg = new PDFImage();
		PDFBookmarkPos bookmarkPos = new PDFBookmarkPos();

		pImg.setImage(image);

		bookmarkPos.setType(PDFPosition.PDF_BOOKMARK_POS);
		bookmarkPos.setBookmark(bookmark);

		addRequest2AddImage(bookmarkPos, pImg);
	}

	public void addImageByTextpos(byte[] image, String text, int width, int height, int relativePos)
	{
		PDFImage pImg = new PDFImage();
		PDFTextPos textPos = new PDFTextPos();

		pImg.setImage(image);

		textPos.setType(PDFPosition.PDF_TEXT_POS);
		textPos.setText(text);
		textPos.setWidth(width);
		textPos.setHeight(height);
		textPos.setRelativePos(relativePos);

		addRequest2AddImage(textPos, pImg);
	}

	public void addRectangle2Sign(int x1, int y1, int x2, int y2, int page, String fieldName, String stamp,
			String signSubject)
	{
		PDFSignElements pse = new PDFSignElements();
		// The variable is declared as PDFPosition but holds a PDFDirectPos, so these calls reach
		// the subclass overrides. Called on the base class, they would do nothing.
		PDFPosition directPos = new PDFDirectPos();

		directPos.setType(PDFPosition.PDF_DIRECT_POS);
		directPos.setX1(x1);
		directPos.setY1(y1);
		directPos.setX2(x2);
		directPos.setY2(y2);
		directPos.setPage(page);

		pse.setFieldName(fieldName);
		pse.setStamp(stamp);
		pse.setSignSubject(signSubject);
		addRequest2Sign(directPos, pse);

	}

	public void addRectangleByBookmark2Sign(String bookmark, String fieldName, String stamp, String signSubject)
	{
		PDFSignElements pse = new PDFSignElements();
		PDFPosition bookmarkPos = new PDFBookmarkPos();

		bookmarkPos.setType(PDFPosition.PDF_BOOKMARK_POS);
		bookmarkPos.setBookmark(bookmark);

		pse.setFieldName(fieldName);
		pse.setStamp(stamp);
		pse.setSignSubject(signSubject);
		addRequest2Sign(bookmarkPos, pse);

	}

	public void addRectangleByText2Sign(String text, int width, int height, int relativePos, String fieldName, String stamp,
			String signSubject)
	{
		PDFSignElements pse = new PDFSignElements();
		PDFPosition textPos = new PDFTextPos();

		textPos.setType(PDFPosition.PDF_TEXT_POS);
		textPos.setText(text);
		textPos.setRelativePos(relativePos);
		textPos.setWidth(width);
		textPos.setHeight(height);

		pse.setFieldName(fieldName);
		pse.setStamp(stamp);
		pse.setSignSubject(signSubject);
		addRequest2Sign(textPos, pse);
	}

	/**
	 * Requests a signature on page 1 with no stamp. The coordinates stay at the int default of 0,
	 * giving a zero-size rectangle at the origin.
	 */
	public void addSignature(String fieldName, String signSubject)
	{
		PDFSignElements pse = new PDFSignElements();
		PDFPosition directPos = new PDFDirectPos();

		directPos.setType(PDFPosition.PDF_DIRECT_POS);
		directPos.setPage(1);

		pse.setFieldName(fieldName);
		pse.setSignSubject(signSubject);
		addRequest2Sign(directPos, pse);
	}

	/**
	 * The digest algorithm is left unset here; the three-argument overload below also records it
	 * on the request.
	 */
	public void addRequest2Sign(PDFPosition pdfPos, PDFSignElements pdfSign)
	{
		PDFRequest prq = new PDFRequest();
		prq.setPdfPos(pdfPos);
		prq.setPdfObj(pdfSign);
		if(pdfRectangles == null)
		{
			pdfRectangles = new ArrayList();
		}
		pdfRectangles.add(prq);
	}

	public void addRequest2AddImage(PDFPosition pdfPos, PDFImage pdfImage)
	{
		PDFRequest prq = new PDFRequest();
		prq.setPdfPos(pdfPos);
		prq.setPdfObj(pdfImage);
		if(pdfImages == null)
		{
			pdfImages = new ArrayList();
		}

		pdfImages.add(prq);
	}

	public void addRectangle2Sign(int x1, int y1, int x2, int y2, int page, String fieldName, String stamp, String signSubject,
			String digestAlg)
	{
		PDFSignElements pse = new PDFSignElements();
		PDFPosition directPos = new PDFDirectPos();

		directPos.setType(PDFPosition.PDF_DIRECT_POS);
		directPos.setX1(x1);
		directPos.setY1(y1);
		directPos.setX2(x2);
		directPos.setY2(y2);
		directPos.setPage(page);

		pse.setFieldName(fieldName);
		pse.setStamp(stamp);
		pse.setSignSubject(signSubject);
		addRequest2Sign(directPos, pse, digestAlg);
	}

	public void addRectangleByBookmark2Sign(String bookmark, String fieldName, String stamp, String signSubject,
			String digestAlg)
	{
		PDFSignElements pse = new PDFSignElements();
		PDFPosition bookmarkPos = new PDFBookmarkPos();

		bookmarkPos.setType(PDFPosition.PDF_BOOKMARK_POS);
		bookmarkPos.setBookmark(bookmark);

		pse.setFieldName(fieldName);
		pse.setStamp(stamp);
		pse.setSignSubject(signSubject);
		addRequest2Sign(bookmarkPos, pse, digestAlg);

	}

	public void addRectangleByText2Sign(String text, int width, int height, int relativePos, String fieldName, String stamp,
			String signSubject, String digestAlg)
	{
		PDFSignElements pse = new PDFSignElements();
		PDFPosition textPos = new PDFTextPos();

		textPos.setType(PDFPosition.PDF_TEXT_POS);
		textPos.setText(text);
		textPos.setRelativePos(relativePos);
		textPos.setWidth(width);
		textPos.setHeight(height);

		pse.setFieldName(fieldName);
		pse.setStamp(stamp);
		pse.setSignSubject(signSubject);
		addRequest2Sign(textPos, pse, digestAlg);
	}

	public void addRequest2Sign(PDFPosition pdfPos, PDFSignElements pdfSign, String digestAlg)
	{
		PDFRequest prq = new PDFRequest();
		prq.setPdfPos(pdfPos);
		prq.setPdfObj(pdfSign);
		prq.setPdfDigestAlg(digestAlg);
		if(pdfRectangles == null)
		{
			pdfRectangles = new ArrayList();
		}
		pdfRectangles.add(prq);
	}

}
