package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Collects PDF signing and image requests on the client side, and encodes them for transport
 * through the static *2Trans methods.
 */
public class PDFParameters {

	// PDF处理方法时的输入参数
	private byte[] pdf = null;// PDF文件
	/**
	 * Holds the owner password supplied by the caller as bytes; it is returned as is.
	 */
	private byte[] pdfPassword = null;// 密码
	private ArrayList pdfRectangles = null;// PDF的定制矩阵位置
	private ArrayList pdfImages = null;// 要添加的图片列表
	/**
	 * Maps the Base64 SHA1 digest of a stamp to the Base64 of the stamp bytes. Identical stamps
	 * share one key, so each stamp image travels only once.
	 */
	private HashMap pdfStamps = null;
	/**
	 * Keys are taken from pdfSign.getPfx() and values from getPin(). Only the two-argument
	 * addRequest2Sign fills this map, and it can store a null key.
	 */
	private HashMap pdfPfxs = null; //存放Pfx和印章pin码的对应关系
	private boolean adobeVisible = true;  //是否在Adobe Reader中可见

	/**
	 * 取得PDF要定制的矩形列表，此方法可以取得PDF要定制的矩形列表以更进一步设置矩形信息
	 * 
	 * @return 矩形列表
	 */
	public ArrayList getRectangles() {
		return this.pdfRectangles;
	}

	/**
	 * 取得PDF要添加的图片列表，此方法可以取得PDF要添加的图片列表以更进一步设置图片的信息
	 * 
	 * @return 图片列表
	 */
	public ArrayList getImages() {
		return this.pdfImages;
	}

	/**
	 * 清除PDF要定制的矩形列表信息
	 */
	public void clearPdfRectangles() {
		// Clearing replaces the list only if one already exists; a null list stays null.
		if (pdfRectangles != null) {
			pdfRectangles = new ArrayList();
		}
	}

	/**
	 * 清除PDF要添加的图片列表信息
	 */
	public void clearPdfImages() {
		if (pdfImages != null) {
			pdfImages = new ArrayList();
		}
	}

	/**
	 * 设置要处理的PDF文件
	 * 
	 * @param pdf
	 *            要处理的pdf文件
	 */
	public void setPdf(byte[] pdf) {
		this.pdf = pdf;
	}

	/**
	 * 取得要处理的PDF文件
	 * 
	 * @return pdf 要处理的pdf文件
	 */
	public byte[] getPdf() {
		return this.pdf;
	}

	/**
	 * 取得要处理的PDF文件的owner密码,一般来讲，密码用System.in读取，再转化成byte[]形式
	 * 
	 * @return pdf 要处理的pdf文件的owner密码
	 */
	public byte[] getOwnerPassword() {
		return this.pdfPassword;
	}

	/**
	 * 设置要处理的PDF文件的owner密码 一般来讲，密码用System.in读取，再转化成byte[]形式
	 * 
	 * @param passwd
	 *            要处理的pdf文件的owner密码 byte[]形式
	 */
	public void setOwnerPassword(byte[] passwd) {
		this.pdfPassword = passwd;
	}

	/**
	 * 切换添加图片
	 * 
	 * @param image
	 *            要添加的图片文件的字节数组形式(目前仅仅支持gif jpg格式)
	 * @param width
	 *            要添加的图片文件的宽度
	 * @param height
	 *            要添加的图片文件的高度
	 * @param pageNum
	 *            要添加图片的pdf页码编号
	 * @param x
	 *            要添加图片的左下角横轴坐标
	 * @param y
	 *            要添加图片的左下角纵轴坐标
	 * @throws NetSignAgentException
	 */
	public void addImage(byte[] image, int width, int height, int pageNum,
			int x, int y) throws NetSignAgentException {
		// Empty or null image data is rejected up front with error code -1026.
		if (image == null || image.length == 0) {
			throw new NetSignAgentException(-1026, "Image is null");
		}
		PDFImage pImg = new PDFImage();
		PDFPosition pPos = new PDFDirectPos();// 指定坐标位置
		pImg.setImage(image);
		((PDFDirectPos) pPos).setType(1);
		((PDFDirectPos) pPos).setPage(pageNum);// 添加印章page1=1.
		((PDFDirectPos) pPos).setX1(x);
		((PDFDirectPos) pPos).setY1(y);
		((PDFDirectPos) pPos).setX2(x + width);
		((PDFDirectPos) pPos).setY2(y + height);
		addRequest2AddImage(pPos, pImg);
	}

	/**
	 * 切换添加图片
	 * 
	 * @param image
	 *            要添加的图片文件的字节数组形式(目前仅仅支持gif jpg格式)，这种方式添加图片不能设置宽、高和坐标
	 * @param bookmark
	 *            要添加的书签名
	 * @throws NetSignAgentException
	 */
	public void addImageByBookmarkPos(byte[] image, String bookmark)
			throws NetSignAgentException {
		if (image == null || image.length == 0) {
			throw new NetSignAgentException(-1026, "Image is null");
		}
		PDFImage pImg = new PDFImage();
		PDFPosition bookmarkPos = new PDFBookmarkPos();// 指定坐标位置
		pImg.setImage(image);
		((PDFBookmarkPos) bookmarkPos).setType(2);
		((PDFBookmarkPos) bookmarkPos).setBookmark(bookmark);
		addRequest2AddImage(bookmarkPos, pImg);
	}

	/**
	 * 切换添加图片
	 * 
	 * @param image
	 *            要添加的图片文件的字节数组形式(目前仅仅支持gif jpg格式)
	 * @param text
	 *            文本字符串
	 * @param width
	 *            要添加的图片文件的宽度
	 * @param height
	 *            要添加的图片文件的高度
	 * @param relativePos
	 *            要添加的图片相对文字位置,可取SealPDFClient.POS_LEFT、SealPDFClient.POS_RIGHT、
	 *            SealPDFClient.POS_TOP、SealPDFClient.POS_BOTTOM
	 * @throws NetSignAgentException
	 */
	public void addImageByTextpos(byte[] image, String text, int width,
			int height, int relativePos) throws NetSignAgentException {
		if (image == null || image.length == 0) {
			throw new NetSignAgentException(-1026, "Image is null");
		}
		PDFImage pImg = new PDFImage();
		PDFPosition pPos = new PDFTextPos();// 指定坐标位置
		pImg.setImage(image);
		((PDFTextPos) pPos).setType(3);
		((PDFTextPos) pPos).setText(text);
		((PDFTextPos) pPos).setWidth(width);
		((PDFTextPos) pPos).setHeight(height);
		((PDFTextPos) pPos).setRelativePos(relativePos);
		addRequest2AddImage(pPos, pImg);

	}

	/**
	 * 表明机构有资格在pdf完成定制区功能，时间戳定位项随意填充
	 * 
	 * @param x1
	 *            定制区域的左下角横轴坐标
	 * @param y1
	 *            定制区域的左下角纵轴坐标
	 * @param x2
	 *            定制区域的右上角横轴坐标
	 * @param y2
	 *            定制区域的右上角纵轴坐标
	 * @param page
	 *            定制区域所在的页码（页码由0开始编号）
	 * @param fieldName
	 *            定制的域的名称
	 * @param stamp
	 *            定制区域使用的印章的名称，该名称为需要使用的印章在印章服务器上的编号
	 * @param signSubject
	 *            定制区域显示的签名使用者的名称
	 */
	public void addRectangle2Sign(int x1, int y1, int x2, int y2, int page,
			String fieldName, String stamp, String signSubject) {
		PDFSignElements pse = new PDFSignElements();// 需要定制的各项选项
		PDFPosition directPos = new PDFDirectPos();// 指定坐标位置
		directPos.setType(PDFDirectPos.TYPE);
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

	/**
	 * 直接上传SEAL
	 * 
	 * @param x1
	 *            定制区域的左下角横轴坐标
	 * @param y1
	 *            定制区域的左下角纵轴坐标
	 * @param x2
	 *            定制区域的右上角横轴坐标
	 * @param y2
	 *            定制区域的右上角纵轴坐标
	 * @param page
	 *            定制区域所在的页码（页码由0开始编号）
	 * @param fieldName
	 *            定制的域的名称
	 * @param stamp
	 *            要上载的印章文件
	 * @param signSubject
	 *            定制区域显示的签名使用者的名称
	 * @param digestAlg
	 *            摘要算法，由印章文件.i生成的摘要，<br>
	 *            印章认证服务器会根据摘要算法值重新生成最新印章文件的摘要<br>
	 *            如果与原印章文件摘要值相同则<br>
	 *            表示使用已有印章文件的图形数据，如果不相同则存储新印章文件的图形数据和印章编号
	 */
	public void addRectangle2Sign(int x1, int y1, int x2, int y2, int page,
			String fieldName, byte[] stamp, String signSubject, String digestAlg) {

		PDFSignElements pse = new PDFSignElements();// 需要定制的各项选项
		PDFPosition directPos = new PDFDirectPos();// 指定坐标位置
		directPos.setType(PDFDirectPos.TYPE);
		directPos.setX1(x1);
		directPos.setY1(y1);
		directPos.setX2(x2);
		directPos.setY2(y2);
		directPos.setPage(page);
		pse.setFieldName(fieldName);

		pse.setSignSubject(signSubject);

		String stampkey = "";
		if (stamp != null && stamp.length > 0) {
			// The stamp key is the Base64 SHA1 digest of the stamp bytes. If the stamp is null or
			// empty, the key stays "" and nothing is added to pdfStamps.
			stampkey = Base64.encode(NetSignAgentUtil.digest(stamp, "SHA1"));
			if (pdfStamps == null) {
				pdfStamps = new HashMap();
			}
			pdfStamps.put(stampkey, Base64.encode(stamp));
		}
		pse.setStamp(stampkey);

		// A null or empty digestAlg takes the two-argument path, which also records the pfx/pin
		// entry. A non-empty value takes the private overload, which does not.
		if (digestAlg != null && !"".equals(digestAlg)) {
			addRequest2Sign(directPos, pse, digestAlg);
		} else {
			addRequest2Sign(directPos, pse);
		}
	}

	/**
	 * 表明机构有资格在pdf完成定制区功能，时间戳定位项随意填充
	 * 
	 * @param bookmark
	 *            书签名称
	 * @param fieldName
	 *            定制的域的名称
	 * @param stamp
	 *            定制区域使用的印章的名称，该名称为需要使用的印章在印章服务器上的编号
	 * @param signSubject
	 *            定制区域显示的签名使用者的名称
	 */
	public void addRectangleByBookmark2Sign(String bookmark, String fieldName,
			String stamp, String signSubject) {
		PDFSignElements pse = new PDFSignElements();// 需要定制的各项选项
		PDFPosition bookmarkPos = new PDFBookmarkPos();// 指定坐标位置
		((PDFBookmarkPos) bookmarkPos).setType(2);
		((PDFBookmarkPos) bookmarkPos).setBookmark(bookmark);
		pse.setFieldName(fieldName);
		pse.setStamp(stamp);
		pse.setSignSubject(signSubject);
		addRequest2Sign(bookmarkPos, pse);
	}

	/**
	 * 表明机构有资格在pdf完成定制区功能，时间戳定位项随意填充
	 * 
	 * @param bookmark
	 *            书签名称
	 * @param fieldName
	 *            定制的域的名称
	 * @param stamp
	 *            二进制印章内容
	 * @param signSubject
	 *            定制区域显示的签名使用者的名称
	 */

	public void addRectangleByBookmark2Sign(String bookmark, String fieldName,
			byte[] stamp, String signSubject, String digestAlg) {
		PDFSignElements pse = new PDFSignElements();// 需要定制的各项选项
		PDFPosition bookmarkPos = new PDFBookmarkPos();// 指定坐标位置
		((PDFBookmarkPos) bookmarkPos).setType(2);
		((PDFBookmarkPos) bookmarkPos).setBookmark(bookmark);
		pse.setFieldName(fieldName);

		pse.setSignSubject(signSubject);

		String stampkey = "";
		// Same digest-keyed stamp registration as the direct-position byte[] overload.
		if (stamp != null && stamp.length > 0) {
			stampkey = Base64.encode(NetSignAgentUtil.digest(stamp, "SHA1"));
			if (pdfStamps == null) {
				pdfStamps = new HashMap();
			}
			pdfStamps.put(stampkey, Base64.encode(stamp));
		}
		pse.setStamp(stampkey);

		if (digestAlg != null && !digestAlg.equals("")) {
			addRequest2Sign(bookmarkPos, pse, digestAlg);
		} else {
			addRequest2Sign(bookmarkPos, pse);
		}
	}

	/**
	 * 表明机构有资格在pdf完成定制区功能，时间戳定位项随意填充
	 * 
	 * @param text
	 *            文字信息
	 * @param width
	 *            印章图片的宽度
	 * @param height
	 *            印章图片的高度
	 * @param relativePos
	 *            图片相对文字的位置，取值为PDF.POS_LEFT、PDF.POS_RIGHT、PDF.POS_TOP、PDF.POS_BOTTOM
	 * @param fieldName
	 *            定制的域的名称
	 * @param stamp
	 *            定制区域使用的印章的名称，该名称为需要使用的印章在印章服务器上的编号
	 * @param signSubject
	 *            定制区域显示的签名使用者的名称
	 */
	public void addRectangleByText2Sign(String text, int width, int height,
			int relativePos, String fieldName, String stamp, String signSubject) {
		PDFSignElements pse = new PDFSignElements();// 需要定制的各项选项
		PDFPosition textPos = new PDFTextPos();// 指定坐标位置
		((PDFTextPos) textPos).setType(3);
		((PDFTextPos) textPos).setText(text);
		((PDFTextPos) textPos).setRelativePos(relativePos);
		((PDFTextPos) textPos).setWidth(width);
		((PDFTextPos) textPos).setHeight(height);
		pse.setFieldName(fieldName);
		pse.setStamp(stamp);
		pse.setSignSubject(signSubject);
		addRequest2Sign(textPos, pse);
	}

	/**
	 * 表明机构有资格在pdf完成定制区功能，时间戳定位项随意填充
	 * 
	 * @param text
	 *            文字信息
	 * @param width
	 *            印章图片的宽度
	 * @param height
	 *            印章图片的高度
	 * @param relativePos
	 *            图片相对文字的位置，取值为PDF.POS_LEFT、PDF.POS_RIGHT、PDF.POS_TOP、PDF.POS_BOTTOM
	 * @param fieldName
	 *            定制的域的名称
	 * @param stamp
	 *            二进制印章
	 * @param signSubject
	 *            定制区域显示的签名使用者的名称
	 */
	public void addRectangleByText2Sign(String text, int width, int height,
			int relativePos, String fieldName, byte[] stamp,
			String signSubject, String digestAlg) {
		PDFSignElements pse = new PDFSignElements();// 需要定制的各项选项
		PDFPosition textPos = new PDFTextPos();// 指定坐标位置
		((PDFTextPos) textPos).setType(3);
		((PDFTextPos) textPos).setText(text);
		((PDFTextPos) textPos).setRelativePos(relativePos);
		((PDFTextPos) textPos).setWidth(width);
		((PDFTextPos) textPos).setHeight(height);

		pse.setFieldName(fieldName);
		pse.setSignSubject(signSubject);

		String stampkey = "";
		// Same digest-keyed stamp registration as the direct-position byte[] overload.
		if (stamp != null && stamp.length > 0) {
			stampkey = Base64.encode(NetSignAgentUtil.digest(stamp, "SHA1"));
			if (pdfStamps == null) {
				pdfStamps = new HashMap();
			}
			pdfStamps.put(stampkey, Base64.encode(stamp));
		}
		pse.setStamp(stampkey);

		if (digestAlg != null && !"".equals(digestAlg)) {
			addRequest2Sign(textPos, pse, digestAlg);
		} else {
			addRequest2Sign(textPos, pse);
		}
	}

	/**
	 * 表明机构有资格在pdf完成定制区功能，时间戳定位项随意填充 运行此函数，用户可以将只定制一个引用位置，而是不添印章或图片。 例如，第三方机构的时间戳就只是运行add
	 * 而并不给定印章或图片。
	 * 
	 * @param fieldName
	 *            定制的域的名称
	 * @param signSubject
	 *            定制区域显示的签名使用者的名称
	 */
	public void addSignature(String fieldName, String signSubject) {
		PDFSignElements pse = new PDFSignElements();// 需要定制的各项选项
		PDFPosition directPos = new PDFDirectPos();// 指定坐标位置
		((PDFDirectPos) directPos).setType(PDFDirectPos.TYPE);
		((PDFDirectPos) directPos).setPage(1);
		pse.setFieldName(fieldName);
		pse.setSignSubject(signSubject);
		addRequest2Sign(directPos, pse);
	}

	/**
	 * 表明机构有资格在pdf完成定制区功能，时间戳定位项随意填充，这个方法用来规范PDFSignEntry对象的参数值输入
	 * 
	 * @param pdfPos
	 *            定制位置
	 * @param pdfSign
	 *            定制项
	 */
	public void addRequest2Sign(PDFPosition pdfPos, PDFSignElements pdfSign) {
		PDFRequest prq = new PDFRequest();

		prq.setPdfPos(pdfPos);
		
		// Adds the stamp to pdfStamps when the elements object carries binary stamp data
		// (getStamp2). It is keyed by getStamp(), which callers must set to match.
		if (pdfSign.getStamp2() != null && pdfSign.getStamp2().length > 0) {
			if (pdfStamps == null) {
				pdfStamps = new HashMap();
			}
			pdfStamps.put(pdfSign.getStamp(),
					Base64.encode(pdfSign.getStamp2()));
		}

		prq.setPdfObj(pdfSign);

		// A digest algorithm already set on the elements object is copied to the request. An empty
		// string counts as absent.
		if (pdfSign.getDigestAlg() != null && !"".equals(pdfSign.getDigestAlg())) {
			prq.setPdfDigestAlg(pdfSign.getDigestAlg());
		}
		// This map is created and written on every call, even when the element has no pfx.
		if (pdfPfxs == null) {
			pdfPfxs = new HashMap();
		}
		pdfPfxs.put(pdfSign.getPfx(), pdfSign.getPin());
				
		if (pdfRectangles == null) {
			pdfRectangles = new ArrayList();
		}
		// Requests are appended in call order, and that order is the order used when encoding them
		// for transport.
		pdfRectangles.add(prq);
	}

	/**
	 * 
	 * @param pdfPos
	 *            图片的位置信息
	 * @param pdfImage
	 *            要添加的图片
	 */
	public void addRequest2AddImage(PDFPosition pdfPos, PDFImage pdfImage) {
		PDFRequest prq = new PDFRequest();
		prq.setPdfPos(pdfPos);
		prq.setPdfObj(pdfImage);
		if (pdfImages == null) {
			pdfImages = new ArrayList();
		}
		pdfImages.add(prq);
	}

	/**
	 * 表明机构有资格在pdf完成定制区功能，时间戳定位项随意填充
	 * 
	 * @param x1
	 *            定制区域的左下角横轴坐标
	 * @param y1
	 *            定制区域的左下角纵轴坐标
	 * @param x2
	 *            定制区域的右上角横轴坐标
	 * @param y2
	 *            定制区域的右上角纵轴坐标
	 * @param page
	 *            定制区域所在的页码（页码由0开始编号）
	 * @param fieldName
	 *            定制的域的名称
	 * @param stamp
	 *            定制区域使用的印章的名称，该名称为需要使用的印章在印章服务器上的编号
	 * @param signSubject
	 *            定制区域显示的签名使用者的名称
	 * @param digestAlg
	 *            由外部系统生成的印章文件摘要算法
	 */
	public void addRectangle2Sign(int x1, int y1, int x2, int y2, int page,
			String fieldName, String stamp, String signSubject, String digestAlg) {
		PDFSignElements pse = new PDFSignElements();// 需要定制的各项选项
		PDFPosition directPos = new PDFDirectPos();// 指定坐标位置
		((PDFDirectPos) directPos).setType(PDFDirectPos.TYPE);
		((PDFDirectPos) directPos).setX1(x1);
		((PDFDirectPos) directPos).setY1(y1);
		((PDFDirectPos) directPos).setX2(x2);
		((PDFDirectPos) directPos).setY2(y2);
		((PDFDirectPos) directPos).setPage(page);
		pse.setFieldName(fieldName);
		pse.setStamp(stamp);
		pse.setSignSubject(signSubject);
		addRequest2Sign(directPos, pse, digestAlg);

	}

	/**
	 * 表明机构有资格在pdf完成定制区功能，时间戳定位项随意填充
	 * 
	 * @param bookmark
	 *            坐标信息，由这个字符串书签定位
	 * @param fieldName
	 *            定制的域的名称
	 * @param stamp
	 *            定制区域使用的印章的名称，该名称为需要使用的印章在印章服务器上的编号
	 * @param signSubject
	 *            定制区域显示的签名使用者的名称
	 * @param digestAlg
	 *            由外部系统生成的印章文件摘要算法
	 */
	public void addRectangleByBookmark2Sign(String bookmark, String fieldName,
			String stamp, String signSubject, String digestAlg) {
		PDFSignElements pse = new PDFSignElements();// 需要定制的各项选项
		PDFPosition bookmarkPos = new PDFBookmarkPos();// 指定坐标位置
		((PDFBookmarkPos) bookmarkPos).setType(2);
		((PDFBookmarkPos) bookmarkPos).setBookmark(bookmark);
		pse.setFieldName(fieldName);
		pse.setStamp(stamp);
		pse.setSignSubject(signSubject);
		addRequest2Sign(bookmarkPos, pse, digestAlg);
	}

	/**
	 * 表明机构有资格在pdf完成定制区功能，时间戳定位项随意填充
	 * 
	 * @param text
	 *            坐标信息，由这个字符串文字位置定位
	 * @param width
	 *            印章图片的宽度
	 * @param height
	 *            印章图片的高度
	 * @param relativePos
	 *            图片相对文字的位置，取值为PDF.POS_LEFT、PDF.POS_RIGHT、PDF.POS_TOP、PDF.POS_BOTTOM
	 * @param fieldName
	 *            定制的域的名称
	 * @param stamp
	 *            定制区域使用的印章的名称，该名称为需要使用的印章在印章服务器上的编号
	 * @param signSubject
	 *            定制区域显示的签名使用者的名称
	 * @param digestAlg
	 *            由外部系统生成的印章文件摘要算法
	 */
	public void addRectangleByText2Sign(String text, int width, int height,
			int relativePos, String fieldName, String stamp,
			String signSubject, String digestAlg) {
		PDFSignElements pse = new PDFSignElements();// 需要定制的各项选项
		PDFPosition textPos = new PDFTextPos();// 指定坐标位置
		((PDFTextPos) textPos).setType(3);
		((PDFTextPos) textPos).setText(text);
		((PDFTextPos) textPos).setRelativePos(relativePos);
		((PDFTextPos) textPos).setWidth(width);
		((PDFTextPos) textPos).setHeight(height);
		pse.setFieldName(fieldName);
		pse.setStamp(stamp);
		pse.setSignSubject(signSubject);
		addRequest2Sign(textPos, pse, digestAlg);
	}

	/**
	 * 表明机构有资格在pdf完成定制区功能，时间戳定位项随意填充
	 * 
	 * @param x1
	 *            定制区域的左下角横轴坐标
	 * @param y1
	 *            定制区域的左下角纵轴坐标
	 * @param x2
	 *            定制区域的右上角横轴坐标
	 * @param y2
	 *            定制区域的右上角纵轴坐标
	 * @param page
	 *            定制区域所在的页码（页码由0开始编号）
	 * @param fieldName
	 *            定制的域的名称
	 * @param stamp
	 *            定制区域使用的印章的名称，该名称为需要使用的印章在印章服务器上的编号
	 * @param signSubject
	 *            定制区域显示的签名使用者的名称
	 */
	public void addRectangle2Sign(int x1, int y1, int x2, int y2, int page,
			String fieldName, String stamp, String signSubject,
			boolean adobeVisible) {
		PDFSignElements pse = new PDFSignElements();// 需要定制的各项选项
		PDFPosition directPos = new PDFDirectPos();// 指定坐标位置
		((PDFDirectPos) directPos).setType(PDFDirectPos.TYPE);
		((PDFDirectPos) directPos).setX1(x1);
		((PDFDirectPos) directPos).setY1(y1);
		((PDFDirectPos) directPos).setX2(x2);
		((PDFDirectPos) directPos).setY2(y2);
		((PDFDirectPos) directPos).setPage(page);
		pse.setFieldName(fieldName);
		pse.setStamp(stamp);
		pse.setSignSubject(signSubject);
		pse.setAdobeVisible(adobeVisible);
		addRequest2Sign(directPos, pse);
	}
	
	/**
	 * 表明机构有资格在pdf完成定制区功能，时间戳定位项随意填充
	 * 
	 * @param x1
	 *            定制区域的左下角横轴坐标
	 * @param y1
	 *            定制区域的左下角纵轴坐标
	 * @param x2
	 *            定制区域的右上角横轴坐标
	 * @param y2
	 *            定制区域的右上角纵轴坐标
	 * @param page
	 *            定制区域所在的页码（页码由0开始编号）
	 * @param fieldName
	 *            定制的域的名称
	 * @param stamp
	 *            定制区域使用的印章的名称，该名称为需要使用的印章在印章服务器上的编号
	 * @param signSubject
	 *            定制区域显示的签名使用者的名称
	 * @param digestAlg
	 *            由外部系统生成的印章文件摘要算法
	 * @param standard
	 * 			  指定PDF可靠性的标准，有SDOC、ETSI或者缺省（SDOC）
	 */
	public void addRectangle2Sign(int x1, int y1, int x2, int y2, int page,
			String fieldName, String stamp, String signSubject, String digestAlg, String standard) {
		PDFSignElements pse = new PDFSignElements();// 需要定制的各项选项
		PDFPosition directPos = new PDFDirectPos();// 指定坐标位置
		((PDFDirectPos) directPos).setType(PDFDirectPos.TYPE);
		((PDFDirectPos) directPos).setX1(x1);
		((PDFDirectPos) directPos).setY1(y1);
		((PDFDirectPos) directPos).setX2(x2);
		((PDFDirectPos) directPos).setY2(y2);
		((PDFDirectPos) directPos).setPage(page);
		pse.setFieldName(fieldName);
		pse.setStamp(stamp);
		pse.setSignSubject(signSubject);
		pse.setStandard(standard);
		addRequest2Sign(directPos, pse, digestAlg);

	}
	
	/**
	 * 表明机构有资格在pdf完成定制区功能，时间戳定位项随意填充，这个方法用来规范PDFSignEntry对象的参数值输入
	 * 
	 * @param pdfPos
	 *            定制位置
	 * @param pdfSign
	 *            定制项
	 * @param digestAlg
	 *            由外部系统生成的印章文件摘要算法
	 */
	private void addRequest2Sign(PDFPosition pdfPos, PDFSignElements pdfSign,
			String digestAlg) {
		// Unlike the public overload, this one skips the stamp2 and pfx/pin registration and
		// stores digestAlg even when it is null or empty.
		PDFRequest prq = new PDFRequest();
		prq.setPdfPos(pdfPos);
		prq.setPdfObj(pdfSign);
		prq.setPdfDigestAlg(digestAlg);
		if (pdfRectangles == null) {
			pdfRectangles = new ArrayList();
		}
		pdfRectangles.add(prq);
	}

	/**
	 * 取得要添加到PDF中的签名和印章信息，用来写入到需要传输的数据包(AgentRequest) 印章二进制数据单独传输
	 * 
	 * @param rectangle
	 *            PDF要添加的签名和印章信息
	 * @return 签名和印章信息，PDFRequest对象的值,写入到AgentRequest
	 */
	public static byte[] getPdfSignatureRectangles2Trans(List rectangle) {
		// Null and empty lists both return null. Otherwise each request's toString() is joined
		// with "<psr>", and the result is encoded with the platform default charset.
		if (rectangle == null)
			return null;
		int size = rectangle.size();
		if (size == 0)
			return null;
		StringBuffer str = new StringBuffer();
		PDFRequest prq = null;
		for (int i = 0; i < size; i++) {
			prq = (PDFRequest) rectangle.get(i);
			str.append(prq.toString());
			if (i + 1 != size) {// 如果不是最后一个
				str.append("<psr>");// 添加一个分隔符
			}
		}
		return str.toString().getBytes();
	}

	/**
	 * 取得要添加到PDF中的图片，用来写入到需要传输的数据包(AgentRequest) 字段为4字节的图片大小加图片的字节数组
	 * 
	 * @param pdfImages
	 * @return 图片信息，写入到AgentRequest
	 */
	public static byte[] getPdfImages2Trans(List pdfImages) {
		// Builds a sequence of [4-byte length][encoded image] records. For example, images of 10
		// and 20 bytes produce 38 bytes. The array is reallocated on each step, so the cost grows
		// quadratically with the number of images.
		if (pdfImages == null)
			return null;
		int length = pdfImages.size();
		if (length == 0)
			return null;
		byte[] tr = new byte[0];
		for (int i = 0; i < length; i++) {
			PDFRequest prq = (PDFRequest) pdfImages.get(i);
			byte[] bs = prq.encodeImage();
			byte[] lengthB = Utils.generateBytes(bs.length);
			byte[] tmp = new byte[tr.length + 4 + bs.length];
			System.arraycopy(tr, 0, tmp, 0, tr.length);
			// Exactly 4 bytes are copied, so Utils.generateBytes must return at least 4 bytes.
			System.arraycopy(lengthB, 0, tmp, tr.length, 4);
			System.arraycopy(bs, 0, tmp, tr.length + 4, bs.length);
			tr = tmp;
		}
		return tr;
	}

	public void setPdfStamps(HashMap pdfStamps) {
		this.pdfStamps = pdfStamps;
	}

	public HashMap getPdfStamps() {
		return pdfStamps;
	}

	public HashMap getPdfPfxs() {
		return pdfPfxs;
	}

	public void setPdfPfxs(HashMap pdfPfxs) {
		this.pdfPfxs = pdfPfxs;
	}

	public boolean isAdobeVisible() {
		return adobeVisible;
	}

	public void setAdobeVisible(boolean adobeVisible) {
		this.adobeVisible = adobeVisible;
	}
		
}
