/*
 * Holds one image's bytes with its size, page number and x/y position, and packs them into one
 * byte array and back. decode reads the layout that encode writes: a four-byte length, then the
 * image bytes, then a semicolon-separated text trailer.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.base.util.Utils;

public class PDFImage implements PDFObject {
    private byte[] image;
    private int width;
    private int height;
    private int x;
    private int y;
    private int pageNum;
    
    public byte[] getImage() {
        return image;
    }
    public void setImage(byte[] image) {
        this.image = image;
    }
    public int getWidth() {
        return width;
    }
    public void setWidth(int width) {
        this.width = width;
    }
    public int getHeight() {
        return height;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public int getX() {
        return x;
    }
    public void setX(int x) {
        this.x = x;
    }
    public int getY() {
        return y;
    }
    public void setY(int y) {
        this.y = y;
    }
    public int getPageNum() {
        return pageNum;
    }
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
    /**
     * Layout is four length bytes from Utils.generateBytes, then the image, then
     * width;height;pageNum;x;y as text. Example: a 10-byte image with width 100, height 50, page
     * 1, x 20 and y 30 gives the 14-byte trailer "100;50;1;20;30", so the result is 4 + 10 + 14 =
     * 28 bytes.
     */
    public byte[] encode(){
        if(image == null || image.length==0){
            return null;
        }
        StringBuilder str = new StringBuilder();
        str.append(width).append(";");
        str.append(height).append(";");
        str.append(pageNum).append(";");
        str.append(x).append(";");
        str.append(y);
        byte[] strB = str.toString().getBytes();
        byte[] length = Utils.generateBytes(image.length);
        
        // Only the first four bytes of the length array are copied. The trailer carries no length
        // of its own and runs to the end of the array.
        byte[] tr = new byte[4 + image.length+strB.length];
        System.arraycopy(length,0,tr,0,4);
        System.arraycopy(image,0,tr,4,image.length);
        System.arraycopy(strB,0,tr,4+image.length,strB.length);
        return tr;
    }
    
    /**
     * Returns null for null or empty input, or when the stored length is not positive. Otherwise
     * the image is the length bytes after the header, and everything after those is the text
     * trailer.
     */
    public static PDFImage decode(byte[] bs){
        if(bs==null||bs.length==0){
            return null;
        }
        PDFImage pImg = new PDFImage();
        byte[] lengthB = new byte[4];
        System.arraycopy(bs,0,lengthB,0,4);
        int length = Utils.generateInt(lengthB);
        if(length<=0){
            return null;
        }
        byte[] img = new byte[length];
        System.arraycopy(bs,4,img,0,length);
        pImg.setImage(img);
        byte[] strB = new byte[bs.length-4-length];
        System.arraycopy(bs,4+length,strB,0,strB.length);
        String str = new String(strB);
        // Pieces are read in the order encode wrote them: width, height, pageNum, x, y.
        String[] pieces = str.split(";");
        pImg.setWidth(Integer.parseInt(pieces[0]));
        pImg.setHeight(Integer.parseInt(pieces[1]));
        pImg.setPageNum(Integer.parseInt(pieces[2]));
        pImg.setX(Integer.parseInt(pieces[3]));
        pImg.setY(Integer.parseInt(pieces[4]));
        return pImg;
        
    }    
    
}
