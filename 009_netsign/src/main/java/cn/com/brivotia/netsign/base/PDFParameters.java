package cn.com.brivotia.netsign.base;

import java.util.ArrayList;

/**
 * Input for a PDF operation: the document, owner password, signature rectangles (PDFSignRectangle)
 * and images (PDFImage). Both lists stay null until the first add.
 */
public class PDFParameters {
    private byte[] pdf = null;
    private byte[] pdfPassword = null;
    private ArrayList rectangles = null;
    private ArrayList images = null;

    public ArrayList getImages() {
        return images;
    }
    public void setPdf(byte[] pdf) {
        this.pdf = pdf;
    }
    public byte[] getPdf(){
        return pdf;
    }
    public byte[] getOwnerPassword() {
        return pdfPassword;
    }

    public void setOwnerPassword(byte[] passwd) {
        pdfPassword = passwd;
    }

    public ArrayList getRectangles() {
        return rectangles;
    }
    /**
     * clear the rectangles, if any have been added
     */
    public void clearRectangles() {
        // Replaces the list only when one exists, so a never-used list stays null. Callers must
        // still handle null from the getter.
        if (rectangles != null) {
            rectangles = new ArrayList();
        }
    }
    /**
     * clear the images, if any have been added
     */
    public void clearImages() {
        // Same rule as rectangles: the list stays null if nothing was ever added.
        if (images != null) {
            images = new ArrayList();
        }
    }

    /**
     * add an image; ignored if the image is null or empty
     * @param image image data
     * @param width image's width
     * @param height image's height
     * @param pageNum page the image is placed on
     * @param x x coordinate
     * @param y y coordinate
     */
    public void addImage(byte[] image, int width, int height, int pageNum, int x,
                         int y) {
        if(image==null||image.length==0){
            return;
        }
        PDFImage pImg = new PDFImage();
        pImg.setImage(image);
        pImg.setWidth(width);
        pImg.setHeight(height);
        pImg.setPageNum(pageNum);
        pImg.setX(x);
        pImg.setY(y);
        if (images == null) {
            images = new ArrayList();
        }
        images.add(pImg);
    }

    /**
     * No bounds or ordering check on the coordinates; they are stored as given.
     */
    public void addRectangle2Sign(int x1, int y1, int x2, int y2, int page,
                                  String fieldName, String stamp,
                                  String signSubject) {
        PDFSignRectangle psr = new PDFSignRectangle();
        psr.setX1(x1);
        psr.setY1(y1);
        psr.setX2(x2);
        psr.setY2(y2);
        psr.setPage(page);
        psr.setFieldName(fieldName);
        psr.setStamp(stamp);
        psr.setSignSubject(signSubject);
        if (rectangles == null) {
            rectangles = new ArrayList();
        }
        rectangles.add(psr);
    }
    /**
     * add a signature for the given field
     * @param fieldName field name
     * @param signSubject the subject to sign
     */
    public void addSignature(String fieldName, String signSubject) {
        // Coordinates and page stay 0, so the entry names only a field and a subject.
        PDFSignRectangle psr = new PDFSignRectangle();
        psr.setFieldName(fieldName);
        psr.setSignSubject(signSubject);
        if (rectangles == null) {
            rectangles = new ArrayList();
        }
        rectangles.add(psr);
    }

}
