/*
 * Turns one position request into zero or more rectangles on PDF pages, added to a returned list.
 * parse picks the strategy from the request type: type 1 passes the request through unchanged,
 * type 2 finds a bookmark in the outline tree and turns its destination into a rectangle, and type
 * 3 finds the first content-stream string matching some text and builds a box of a given size
 * around that point. Each strategy appends to the same list. When a lookup fails, the failure is
 * printed or logged and nothing is added. Hex helpers let search text be compared with the raw
 * string tokens of page content.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.base.util.MyTextRenderListener;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import com.itextpdf.text.pdf.IntHashtable;
import com.itextpdf.text.pdf.PRTokeniser;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.SimpleBookmark;
import com.itextpdf.text.pdf.parser.PdfContentStreamProcessor;

import java.awt.Point;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PDFPositionParser{
	
	/**
	 * Returns a fresh list; an unknown type falls to the empty default, so the caller gets an
	 * empty list rather than an error.
	 */
	public static ArrayList parse(PDFPosition pos,PdfReader reader) {
		ArrayList list = new ArrayList();
		
		switch(pos.getType()){
			case 1:
			{
				list.add(pos);
				break;
			}
			case 2:
			{
			    // 从书签中找到位置
				parseBookMark(list,reader,pos.getBookmark(),0,0,0);
				break;
			}
			case 3:
			{
				parseText(list,reader,pos.getText(),pos.getWidth(),pos.getHeight(),pos.getRelativePos());
				break;
			}
			default:
		}
		return list;
	}
	
	
	
	/**
	 * Adds at most one PDFTextPos, built from the first match found scanning pages from 1 upward.
	 * The box is then sized from width and height and placed by relativePos.
	 */
	private static void parseText(ArrayList textPosList, PdfReader reader,
			String text, int width, int height, int relativePos) {

		PDFTextPos textPos = new PDFTextPos();
		// Turns the search text into uppercase hex of its UTF-16BE bytes, the form the
		// content-string tokens are converted to before comparison.
		String encodeText = encodeUCS2(text);
		// 不需要全文搜索，只要搜到了即退出循环
		int numPages = reader.getNumberOfPages();
		boolean found = false;
		for (int i = 1; i <= numPages; i++) {
			found = locateCoordinateOfText(reader, i, encodeText, textPos);
			if (found) {
				break;
		    }
		}
		// The exception is built and caught right here only to print a trace. The method then
		// returns, so a missing text adds nothing to the list and the caller is not told.
		if (!found) {
			try {
				throw new Exception("There is NOT a text with coordinates named  ' "+text+" ' ",
						new Throwable("No found such text with coordinates in.this.pdf.document"));
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return;
		}
		
		// The anchor is the point (X1, Y1) found for the text. Each case first moves X1/Y1 and
		// then derives X2/Y2 from the moved values, so the order of the setters matters. Example
		// for case 1 with anchor (100, 200), width 80, height 40: Y1 = 180, X2 = 180, Y2 = 220,
		// giving a box right of the anchor and centred on it vertically. Halves use integer
		// division.
		switch (relativePos) {
		case 1:
			textPos.setY1(textPos.getY1() - height / 2);
			textPos.setX2(textPos.getX1() + width);
			textPos.setY2(textPos.getY1() + height);
			break;
		case 2:
			textPos.setY1(textPos.getY1() - height);
			textPos.setX2(textPos.getX1() + width);
			textPos.setY2(textPos.getY1() + height);
			break;
		case 3:
			textPos.setX1(textPos.getX1() - width / 2);
			textPos.setY1(textPos.getY1() - height);
			textPos.setX2(textPos.getX1() + width);
			textPos.setY2(textPos.getY1() + height);
			break;
		case 4:
			textPos.setX1(textPos.getX1() - width);
			textPos.setY1(textPos.getY1() - height);
			textPos.setX2(textPos.getX1() + width);
			textPos.setY2(textPos.getY1() + height);
			break;
		case 5:
			textPos.setX1(textPos.getX1() - width);
			textPos.setY1(textPos.getY1() - height / 2);
			textPos.setX2(textPos.getX1() + width);
			textPos.setY2(textPos.getY1() + height);
			break;
		case 6:
			// With anchor (100, 200), width 80 and height 40, X1 becomes 20 and X2 goes back to
			// 100. Y2 is 240, so the box sits left of and above the anchor.
			textPos.setX1(textPos.getX1() - width);
			textPos.setX2(textPos.getX1() + width);
			textPos.setY2(textPos.getY1() + height);
			break;
		case 7:
			textPos.setX1(textPos.getX1() - width / 2);
			textPos.setX2(textPos.getX1() + width);
			textPos.setY2(textPos.getY1() + height);
			break;
		case 8:
			textPos.setX2(textPos.getX1() + width);
			textPos.setY2(textPos.getY1() + height);
			break;
		case 9:
			textPos.setX1(textPos.getX1() - width / 2);
			textPos.setY1(textPos.getY1() - height / 2);
			textPos.setX2(textPos.getX1() + width);
			textPos.setY2(textPos.getY1() + height);
			break;
		// Other values keep only the anchor: X1/Y1 are set, and X2/Y2 stay at whatever PDFTextPos
		// starts with.
		default:

		}

		textPosList.add(textPos);
	}

	/**
	 * Reads the raw content of one page and walks its tokens, counting string tokens in order. On
	 * the first token whose bytes, as hex, equal the encoded text, it runs the full content
	 * processor with MyTextRenderListener. It then takes the point at that same ordinal. A match
	 * must be a single whole string token; text split across several tokens is not found.
	 */
	private static boolean locateCoordinateOfText(PdfReader reader, int page,
			String text, PDFTextPos textPos) {
		byte[] streamBytes = null;
		try {
			streamBytes = reader.getPageContent(page);
		} catch (IOException e) {
			e.printStackTrace();
		}
		PRTokeniser tokenizer = new PRTokeniser(streamBytes);
		ArrayList points = new ArrayList();
		// 用于最终返回的内容，位于第几页中?第几个编码当中?坐标XY
		int w_Order = 0;
		int w_Page = 0;
		int w_X = 0;
		int w_Y = 0;
		boolean found = false;
	
		try {
			while (tokenizer.nextToken() && !found) {
				// 取出TokenType是TokenType.STRING类的值：如果搜索到字符串，则自增index。
				if (tokenizer.getTokenType() == PRTokeniser.TokenType.STRING) {
					// One-based ordinal of this string token within the page, used below as the
					// index into the listener's point list.
					w_Order++;
					String str = tokenizer.getStringValue();
					String str_needToTrans = stringToHex(str);
					// The ignore-case comparison matters: stringToHex yields lowercase digits,
					// while encodeUCS2 yields uppercase.
					if (str_needToTrans.equalsIgnoreCase(text)) {
						MyTextRenderListener listener = new MyTextRenderListener(reader);
						PdfContentStreamProcessor processor = new PdfContentStreamProcessor(listener);
						PdfDictionary pageDic = reader.getPageN(page);
						PdfDictionary resourcesDic = pageDic.getAsDict(PdfName.RESOURCES);
						processor.processContent(streamBytes, resourcesDic);
						points = listener.coordinateOfAllText();
						w_Page = page;
						// The token ordinal and the listener's point list must line up one to one,
						// in the same order, for the right point to be picked.
						w_X = (int) ((Point) points.get(w_Order - 1)).getX();
						w_Y = (int) ((Point) points.get(w_Order - 1)).getY();
						found = true;
						textPos.setPage(page);
						textPos.setX1(w_X);
						textPos.setY1(w_Y);
						return true;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	// 将字符串每个字符的低字节转化为16进制编码
	private static String stringToHex(String str){
		char[] strChar = str.toCharArray();
        StringBuilder str_needtoTrans = new StringBuilder();
        for (int j = 0; j < strChar.length; j++) {
            // Adding 0x100 forces three hex digits so that dropping the first leaves a zero-padded
            // pair. Example: char 0x0A gives 0x10A, "10a", then "0a". Only the low byte of each
            // char is kept.
            str_needtoTrans.append(Integer.toString((strChar[j] & 0xff) + 0x100, 16).substring(1));
        }
        return str_needtoTrans.toString();
	}
	/**
	 * Inverse of encodeUCS2: each pair of hex digits becomes one byte, and the bytes are decoded
	 * as UTF-16BE, so "0041" gives "A". The input must have an even length, or the last substring
	 * call goes out of range.
	 */
	private String decodeUCS2(String src) {
        byte[] bytes = new byte[src.length() / 2];
        for (int i = 0; i < src.length(); i += 2) {
            bytes[i / 2] = (byte) Integer.parseInt(src.substring(i, i + 2), 16);
        }
        String reValue = null;
        try {
            reValue = new String(bytes, "UTF-16BE");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return reValue;
    }
	/**
	 * Example: "A" gives bytes 00 41, written as "0041". Single-digit bytes get a leading '0', so
	 * every byte is exactly two characters.
	 */
	static String encodeUCS2(String src) {
        byte[] bytes = null;
        try {
            bytes = src.getBytes("UTF-16BE");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuffer reValue = new StringBuffer();
        StringBuffer tem = new StringBuffer();
 
        for (int i = 0; i < bytes.length; i++) {
            tem.delete(0,tem.length());
            tem.append(Integer.toHexString(bytes[i] & 0xFF));
            if (tem.length() == 1) {
                tem.insert(0, '0');
            }
            reValue.append(tem);
        }
        return reValue.toString().toUpperCase();
    }

	
	/**
	 * 根据书签坐标解析位置
	 */
	private static void parseBookMark(ArrayList bookmarkPosList, PdfReader reader, String bookmark,
			int width, int height, int relativaPos) {
		// 把所有书签GET到list中，用于递归查找
		List list = SimpleBookmark.getBookmark(reader);
		try {
			// A thrown exception here covers both "not found" and any parse failure in the
			// destination data. It is printed and logged, not passed to the caller.
			findBookmark(reader, list, bookmark, bookmarkPosList);
		} catch (Exception e) {
			e.printStackTrace();
			ConsoleLogger.logException(new Exception("No found such bookmark in.this.pdf.document")
					, "There is NOT a bookmark named  ' "+bookmark+" ' ");
		}
	}
	/**
	 * 根据书签 查找坐标/位置
	 */
	private static void findBookmark(PdfReader reader, List bookmarkList,
			String bookmark, ArrayList bookmarkPosList) throws Exception {
		// Tries each top-level outline entry, and through it its descendants, stopping at the
		// first hit. A plain Exception signals that nothing matched.
		Iterator i = bookmarkList.iterator();
		boolean isFound = false;
		while (i.hasNext()) {
			HashMap outlines = (HashMap) i.next();
			isFound = locateBookmark(reader, outlines, bookmark, bookmarkPosList);
			if (isFound) {
				break;
			}
		}
		if (!isFound) {
			throw new Exception();
		}

	}

	/**
	 * 定位书签位置
	 */
	private static boolean locateBookmark(PdfReader reader,
			HashMap outlines, String bookmark, ArrayList bookmarkPosList)
			throws Exception {
		// Compares titles exactly and searches depth-first. A matching entry is resolved either
		// from its "Page" string or, when that is missing, through the document's named
		// destinations.
		if (outlines.get("Title").equals(bookmark)) {
			// acrobat的书签没有Page属性，如果找不到，要去查新的结构
			if (outlines.get("Page") == null) {
				HashMap map = reader.getNamedDestination();// 得到所有的命名目的地，数据类型是HashMap
				IntHashtable pages = new IntHashtable();
				int numPages = reader.getNumberOfPages();
				for (int k = 1; k <= numPages; k++) {
					// Maps each page's object number to its 1-based page number, so a page
					// reference in a named destination can be turned into a page index.
					pages.put(reader.getPageOrigRef(k).getNumber(), k);
					reader.releasePage(k);
				}
				// 把目的地中的页对象引用替换为页码，按目的地类型取坐标
				String destination = map.get(outlines.get("Named")).toString().replaceAll(",", "").replaceAll("/", "");
				String[] destination_split = destination.split(" ");
				// Drops the leading '[' from the first token, leaving the page object number, 12
				// in the example.
				String dest_temp = destination_split[0].substring(1);
				int page_objnum = Integer.parseInt(dest_temp);
				int page =  pages.get(page_objnum);
                // The anchored match removes the leading "[12 0 R" page reference. With page 3,
                // the example becomes "3 XYZ 50 700 0", so the layout matches the Page form:
                // page, type, x, y.
                String destination_new =  destination.replaceAll("^\\[\\d+ \\d+ R", page+"").replaceAll("]", "");
                String[] split_dest_new = destination_new.split(" ");
                // Named destinations support only Fit and FitR by name; every other type is read
                // with the XYZ layout.
                if (split_dest_new[1].equalsIgnoreCase("Fit")) {
                    getCoordinate(reader, split_dest_new, 1, bookmarkPosList);
                } else if (split_dest_new[1].equalsIgnoreCase("FitR")) {
                    getCoordinate(reader, split_dest_new, 2, bookmarkPosList);
                } else {
                    getCoordinate(reader, split_dest_new, 3, bookmarkPosList);
                }
				return true;
			}
			// Expected layout is "page type values...", for example "3 XYZ 50 700 0", with the
			// page number first.
			String dest = outlines.get("Page").toString();
			String[] dests = dest.split(" ");
			// dests[0] 第几页，dests[1] 目的地类型
			if (dests[1].equalsIgnoreCase("Fit")) {
				getCoordinate(reader, dests, 1, bookmarkPosList);
			} else if (dests[1].equalsIgnoreCase("FitR")) {
				getCoordinate(reader, dests, 2, bookmarkPosList);
			} else if (dests[1].equalsIgnoreCase("XYZ")) {
				getCoordinate(reader, dests, 3, bookmarkPosList);
			} else if (dests[1].equalsIgnoreCase("FitV")) {
				// 定位到孩子
				ArrayList kids = (ArrayList) outlines.get("Kids");
				if (kids == null) {
					return false;
				}
				Iterator i = kids.iterator();
				while (i.hasNext()) {
					outlines = (HashMap) i.next();
					// Each child is looked up by its own title, so it matches itself at once and
					// adds its own position. Return values are ignored.
					locateBookmark(reader, outlines, outlines.get("Title").toString(), bookmarkPosList);
				}
			}else{
				// just support for ABOVE !
				ConsoleLogger.logException(new Throwable("No found such bookmark suit to loacate in.this.pdf.document"), "The bookmark be NOT suitable for position");
			}
			// Returns true for every matched title whose FitV children are present, including
			// unsupported types that only log. This stops the search.
			return true;
		}
		// A non-matching entry hands the search on to its children, depth first, and stops at the
		// first child subtree that reports a match.
		List kidList = (List) outlines.get("Kids");
		if (kidList != null) {
			Iterator k = kidList.iterator();
			while (k.hasNext()) {
				if (locateBookmark(reader, (HashMap) k.next(), bookmark, bookmarkPosList)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Always adds one PDFBookmarkPos. Coordinates come from dests through Integer.parseInt, so a
	 * decimal or "null" value throws NumberFormatException, which ends up in parseBookMark's
	 * catch.
	 */
	private static void getCoordinate(PdfReader reader, String[] dests,
			int bookmarkType, ArrayList bookmarkPosList) {
		PDFBookmarkPos bookmarkPos = new PDFBookmarkPos();
		if (bookmarkType == 2) {
			// FitR类型 => 直接取矩形坐标
			// 页码：一般从1开始
			bookmarkPos.setPage(Integer.parseInt(dests[0]));
			// FitR gives left, bottom, right, top after the page and type, mapped straight to X1,
			// Y1, X2, Y2.
			bookmarkPos.setX1(Integer.parseInt(dests[2]));
			bookmarkPos.setY1(Integer.parseInt(dests[3]));
			bookmarkPos.setX2(Integer.parseInt(dests[4]));
			bookmarkPos.setY2(Integer.parseInt(dests[5]));

		} else if (bookmarkType == 3) {
			// XYZ类型
			// 页码
			bookmarkPos.setPage(Integer.parseInt(dests[0]));
			// XYZ gives only left and top. The box spans from left to the MediaBox's upper-right
			// x, and from the page bottom (0) up to top. Example: MediaBox [0 0 595 842] with left
			// 50 and top 700 gives (50, 0) to (595, 700).
			bookmarkPos.setX1(Integer.parseInt(dests[2]));
			bookmarkPos.setY2(Integer.parseInt(dests[3]));
			// 对应页
			PdfDictionary p = reader.getPageN(bookmarkPos.getPage());
			PdfObject po = p.get(new PdfName("MediaBox"));
			PdfArray pa = (PdfArray) po;
			bookmarkPos.setX2(pa.getAsNumber(pa.size() - 2).intValue());
			bookmarkPos.setY1(0);

		} else if (bookmarkType == 1) {
			// Fit类型 => 拉伸XY为页面大小
			// 页码
			bookmarkPos.setPage(Integer.parseInt(dests[0]));
			// Fit covers the whole page, from (0, 0) to the last two MediaBox entries, for example
			// 595 × 842.
			bookmarkPos.setX1(0);
			bookmarkPos.setY1(0);
			// 对应页
			PdfDictionary p = reader.getPageN(bookmarkPos.getPage());
			PdfObject po = p.get(new PdfName("MediaBox"));
			PdfArray pa = (PdfArray) po;
			bookmarkPos.setX2(pa.getAsNumber(pa.size() - 2).intValue());
			bookmarkPos.setY2(pa.getAsNumber(pa.size() - 1).intValue());
		}
		bookmarkPosList.add(bookmarkPos);
	}
}
