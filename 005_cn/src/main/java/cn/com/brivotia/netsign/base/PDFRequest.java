/*
 * Carries one PDF signing request: a position plus either a PDFSignElements or a PDFImage. The
 * position is a page rectangle, a bookmark or a text anchor, marked by type 1, 2 or 3. toString
 * and parse use a semicolon-separated text form: the position fields come first, then seven
 * element fields and the digest algorithm in a fixed order. encodeImage and decodeImage use a
 * binary form that puts the image length before the image bytes and adds only the position after
 * them. toString needs pdfObj to be PDFSignElements and encodeImage needs PDFImage, so the
 * object's type decides which pair of methods can be used.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.base.util.Utils;

public class PDFRequest {
    private PDFPosition pdfPos;
    private PDFObject pdfObj;
    /**
     * Digest algorithm kept on the request itself; parse and toString read and write this value,
     * not PDFSignElements.digestAlg.
     */
    private String pdfDigestAlg;
    
    public void setPdfDigestAlg(String pdfDigestAlg) {
        this.pdfDigestAlg = pdfDigestAlg;
    }

    public String getPdfDigestAlg() {
        return this.pdfDigestAlg;
    }
    
    /**
     * Builds a new request from text in the toString layout and never reads or changes the
     * receiver. Returns null for null or empty input. A first field of b selects a bookmark
     * position and t a text position. Anything else is parsed as a page number, so a non-numeric
     * value there throws NumberFormatException.
     */
    public PDFRequest parse(String str) {
        if(str == null || str.length() == 0)
            return null;

        // String.split drops trailing empty strings, so optional tail fields may be missing; the
        // length checks below guard each of them.
        String[] pieces = str.split(";");
        // toString writes an empty value as a single blank: read it back as empty
        for (int i = 0; i < pieces.length; i++)
            if (pieces[i].equals(" "))
                pieces[i] = "";
        PDFPosition pos = null;
        PDFSignElements objRect = new PDFSignElements();
        PDFRequest prq = new PDFRequest();
        if("b".equals(pieces[0]) || pieces[0].equals("t"))
            ;
        else {
            // Direct layout is page;x1;y1;x2;y2;field;stamp;subject, then optional digest, tsa,
            // pfx, adobeVisible and standard, and at least 8 pieces are needed. For example
            // 1;100;200;250;300;sig1; ;subj gives page 1 with corners (100,200) and (250,300),
            // field sig1 and no stamp.
            pos = new PDFDirectPos();
            pos.setType(1);
            pos.setPage(Integer.parseInt(pieces[0]));
            pos.setX1(Integer.parseInt(pieces[1]));
            pos.setY1(Integer.parseInt(pieces[2]));
            pos.setX2(Integer.parseInt(pieces[3]));
            pos.setY2(Integer.parseInt(pieces[4]));
            // Empty fields are skipped so PDFSignElements keeps its defaults, such as adobeVisible
            // true and standard INFOSEC_STD.
            if(!pieces[5].equals("")) {
                objRect.setFieldName(pieces[5]);
            }
            if(!pieces[6].equals("")) {
                objRect.setStamp(pieces[6]);
            }
            if(!pieces[7].equals("")) {
                objRect.setSignSubject(pieces[7]);
            }

            if(pieces.length >= 9 && !pieces[8].equals(""))
                prq.setPdfDigestAlg(pieces[8]);
            if(pieces.length >= 10 && !"".equals(pieces[9]))
                objRect.setTsaService(pieces[9]);
            if(pieces.length >= 11 && !"".equals(pieces[10]))
                objRect.setPfx(pieces[10]);
            // Any value other than an empty one goes through Boolean.valueOf, so an unknown value
            // becomes false, not the default true.
            if(pieces.length >= 12 && !pieces[11].equals("")) {
                objRect.setAdobeVisible(Boolean.valueOf(pieces[11]));
            }
            if(pieces.length >=13 && !"".equals(pieces[12])) {
                objRect.setStandard(pieces[12]);
            }
        }
        if(pieces[0].equals("b")) {
            // Bookmark layout is b;bookmark;field;stamp;subject;digest, then optional tsa, pfx,
            // adobeVisible and standard; the first 6 pieces are read without a length check.
            pos = new PDFBookmarkPos();
            pos.setType(2);
            pos.setBookmark(pieces[1]);

            if(!pieces[2].equals("")) {
                objRect.setFieldName(pieces[2]);
            }
            if(!pieces[3].equals("")) {
                objRect.setStamp(pieces[3]);
            }
            if(!pieces[4].equals("")) {
                objRect.setSignSubject(pieces[4]);
            }
            if(!pieces[5].equals(""))
                prq.setPdfDigestAlg(pieces[5]);
            if(pieces.length >= 7 && !"".equals(pieces[6]))
                objRect.setTsaService(pieces[6]);
            if(pieces.length >= 8 && !"".equals(pieces[7]))
                objRect.setPfx(pieces[7]);
            if(pieces.length >= 9 && !"".equals(pieces[8]))
                objRect.setAdobeVisible(Boolean.valueOf(pieces[8]));
            if(pieces.length >= 10 && !"".equals(pieces[9]))
                objRect.setStandard(pieces[9]);
        }
        if(pieces[0].equals("t")) {
            // Text layout mirrors the direct one, with text, relative position, width and height
            // in place of page and corners. The digest at index 8 is read without a check, so at
            // least 9 pieces are needed.
            pos = new PDFTextPos();
            pos.setType(3);
            pos.setText(pieces[1]);
            pos.setRelativePos(Integer.parseInt(pieces[2]));
            pos.setWidth(Integer.parseInt(pieces[3]));
            pos.setHeight(Integer.parseInt(pieces[4]));
            if(!pieces[5].equals("")) {
                objRect.setFieldName(pieces[5]);
            }
            if(!pieces[6].equals("")) {
                objRect.setStamp(pieces[6]);
            }
            if(!pieces[7].equals("")) {
                objRect.setSignSubject(pieces[7]);
            }
            if(!pieces[8].equals(""))
                prq.setPdfDigestAlg(pieces[8]);
            if(pieces.length>= 10 && !"".equals(pieces[9]))
                objRect.setTsaService(pieces[9]);
            if(pieces.length >= 11 && !"".equals(pieces[10]))
                objRect.setPfx(pieces[10]);
            if(pieces.length >= 12 && !"".equals(pieces[11]))
                objRect.setAdobeVisible(Boolean.valueOf(pieces[11]));
            if(pieces.length >= 13 && !"".equals(pieces[12]))
                objRect.setStandard(pieces[12]);
        }


        // If pieces[0] is b or t, the direct block is skipped and the matching block sets pos;
        // otherwise only the direct block ran, so pos is set on every path that does not throw.
        prq.setPdfObj(objRect);
        prq.setPdfPos(pos);
        return prq;
    }

    public void setPdfPos(PDFPosition pdfPos) {
        this.pdfPos = pdfPos;
    }

    public PDFPosition getPdfPos() {
        return this.pdfPos;
    }

    public void setPdfObj(PDFObject pdfObj) {
        this.pdfObj = pdfObj;
    }

    public PDFObject getPdfObj() {
        return this.pdfObj;
    }

    public String toString() {

        // pdfPos must be set and pdfObj must be a PDFSignElements, or this throws. An unknown type
        // writes no position prefix, so the output starts with the field name.
        int posType = pdfPos.getType();
        StringBuffer buf = new StringBuffer();
        String s = ";";
        switch(posType) {
        case 1:
            buf.append(directPos2String(pdfPos, pdfObj));
            break;
        case 2:
            buf.append(bookmarkPos2String(pdfPos, pdfObj));
            break;
        case 3:
            buf.append(textPos2String(pdfPos, pdfObj));
            break;
        default:
        }

        // Each optional field is written even when absent, so every later field keeps the fixed
        // index that parse expects.
        if(((PDFSignElements)pdfObj).getFieldName() != null && !"".equals(((PDFSignElements)pdfObj).getFieldName()))
            buf.append(((PDFSignElements)pdfObj).getFieldName());
        else
            buf.append(" ");
        buf.append(s);
        if(((PDFSignElements)pdfObj).getStamp() != null && !"".equals(((PDFSignElements)pdfObj).getStamp()))
            buf.append(((PDFSignElements)pdfObj).getStamp());
        else
            buf.append(" ");
        buf.append(s);
        if(((PDFSignElements)pdfObj).getSignSubject() != null && !"".equals(((PDFSignElements)pdfObj).getSignSubject()))
            buf.append(((PDFSignElements)pdfObj).getSignSubject());
        else
            buf.append(" ");
        buf.append(s);
        if(pdfDigestAlg != null && !"".equals(pdfDigestAlg))
            buf.append(pdfDigestAlg);
        else
            buf.append(" ");
        buf.append(s);
        if(((PDFSignElements)pdfObj).getTsaService() != null && !"".equals(((PDFSignElements)pdfObj).getTsaService()))
            buf.append(((PDFSignElements)pdfObj).getTsaService());
        else
            buf.append(" ");
        buf.append(s);
        if(((PDFSignElements)pdfObj).getPfx() != null && !"".equals(((PDFSignElements)pdfObj).getPfx()))
            buf.append(((PDFSignElements)pdfObj).getPfx());
        else
            buf.append(" ");
        buf.append(s);
        // adobeVisible and standard get no blank fallback; a Boolean prints as true or false,
        // which parse reads back through Boolean.valueOf.
        buf.append(((PDFSignElements)pdfObj).isAdobeVisible());
        buf.append(s);
        buf.append(((PDFSignElements)pdfObj).getStandard());
        return buf.toString();
    }

    /**
     * Each position helper ends with a separator so the field name that toString appends starts a
     * new piece; the pdfObj parameter is not read.
     */
    private String directPos2String(PDFPosition pdfPos, PDFObject pdfObj) {
        String s = ";";
        StringBuffer buf = new StringBuffer();
        buf.append(pdfPos.getPage()).append(s).append(pdfPos.getX1()).append(s).append(pdfPos.getY1()).append(s).append(pdfPos.getX2()).append(s).append(pdfPos.getY2()).append(s);
        return buf.toString();
    }

    /**
     * Writes b;bookmark; to match parse's bookmark branch.
     */
    private String bookmarkPos2String(PDFPosition pdfPos, PDFObject pdfObj) {
        String s = ";";
        StringBuffer buf = new StringBuffer().append("b").append(s);
        buf.append(pdfPos.getBookmark()).append(s);
        return buf.toString();
    }

    /**
     * Writes t;text;relativePos;width;height; so width and height land at indexes 3 and 4 for
     * parse.
     */
    private String textPos2String(PDFPosition pdfPos, PDFObject pdfObj) {
        String s = ";";
        StringBuffer buf = new StringBuffer().append("t").append(s);
        buf.append(pdfPos.getText()).append(s).append(pdfPos.getRelativePos()).append(s).append(pdfPos.getWidth()).append(s).append(pdfPos.getHeight()).append(s);
        return buf.toString();
    }

    /**
     * Returns null when the image is missing or empty, and pdfObj must be a PDFImage. Unlike
     * toString, it writes only the position, with no sign elements and no digest algorithm.
     */
    public byte[] encodeImage() {
        int posType = pdfPos.getType();
        byte[] image = null;

        image = ((PDFImage)pdfObj).getImage();
        if(image == null || image.length == 0)
            return null;

        StringBuffer str = new StringBuffer();
        switch(posType) {
        case 1:
            // The direct case keeps a trailing separator while bookmark and text do not; split
            // drops the trailing empty piece, so decodeImage reads the same fields either way.
            str.append(pdfPos.getPage()).append(";");
            str.append(pdfPos.getX1()).append(";");
            str.append(pdfPos.getY1()).append(";");
            str.append(pdfPos.getX2()).append(";");
            str.append(pdfPos.getY2()).append(";");
            break;
        case 2:
            str.append("b").append(";");
            str.append(pdfPos.getBookmark());
            break;
        case 3:
            str.append("t").append(";");
            str.append(pdfPos.getText()).append(";");
            str.append(pdfPos.getRelativePos()).append(";");
            str.append(pdfPos.getWidth()).append(";");
            str.append(pdfPos.getHeight());
            break;
        default:
        }
        // Uses the platform default charset, the same one the new String in decodeImage uses.
        byte[] strB = str.toString().getBytes();

        // layout: 4-byte image length, image bytes, position string
        byte[] length = Utils.generateBytes(image.length);
        // Example: a 1000-byte image and the 14-byte string 1;10;20;30;40; give 1018 bytes, with
        // the image at offsets 4 to 1003 and the string from 1004.
        byte[] tr = new byte[4+image.length + strB.length];
        System.arraycopy(length, 0,tr,0, 4);
        System.arraycopy(image,0,tr,4,image.length);
        System.arraycopy(strB,0,tr,4+image.length,strB.length);

        return tr;
    }

    /**
     * Reverses encodeImage into a new request holding a PDFImage. Returns null when fewer than 4
     * bytes arrive, or when the stored length is not between 1 and the number of bytes left after
     * the prefix.
     */
    public PDFRequest decodeImage(byte[] bs) {
        if(bs == null || bs.length < 4)
            return null;
        PDFRequest prq = new PDFRequest();
        PDFPosition pos = null;
        PDFImage pImg = new PDFImage();
        byte[] lengthB = new byte[4];
        System.arraycopy(bs, 0,lengthB,0, 4);
        int length = Utils.generateInt(lengthB);
        if(length <= 0 || length > bs.length - 4)
            return null;
        byte[] img = new byte[length];
        System.arraycopy(bs, 4, img, 0, length);

        pImg.setImage(img);

        // Everything after the image is the position text; in the 1018-byte example, a length of
        // 1000 leaves 14 bytes.
        byte[] strB = new byte[bs.length-4-length];
        System.arraycopy(bs, 4+length, strB, 0, strB.length);
        String str = new String(strB);
        String[] pieces = str.split(";");


        if(pieces[0].equals("b") || pieces[0].equals("t"))
            ;
        else {
            pos = new PDFDirectPos();
            pos.setType(1);
            pos.setPage(Integer.parseInt(pieces[0]));
            pos.setX1(Integer.parseInt(pieces[1]));
            pos.setY1(Integer.parseInt(pieces[2]));
            pos.setX2(Integer.parseInt(pieces[3]));
            pos.setY2(Integer.parseInt(pieces[4]));
            // Width and height are derived from the corners here, e.g. x1 100 and x2 250 give
            // width 150; parse does not set them for direct positions.
            pos.setWidth(pos.getX2()-pos.getX1());
            pos.setHeight(pos.getY2() - pos.getY1());
        }


        if(pieces[0].equals("b")) {
            pos = new PDFBookmarkPos();
            pos.setType(2);
            pos.setBookmark(pieces[1]);
        }

        if(pieces[0].equals("t")) {
            pos = new PDFTextPos();
            pos.setType(3);
            pos.setText(pieces[1]);
            pos.setRelativePos(Integer.parseInt(pieces[2]));
            pos.setWidth(Integer.parseInt(pieces[3]));
            pos.setHeight(Integer.parseInt(pieces[4]));
        }

        prq.setPdfPos(pos);
        prq.setPdfObj(pImg);

        return prq;
    }

}
