/*
 * Describes a signature area by two corner points, a page and an optional field name, stamp and
 * subject, and converts it to and from a semicolon-separated line. toString writes the format that
 * parse reads.
 */
package cn.com.brivotia.netsign.base;

public class PDFSignRectangle {
    private int x1;
    private int y1;
    private int x2;
    private int y2;
    private int page;
    private String fieldName;
    private String stamp;    
    private String signSubject; 
    
    /**
     * Needs exactly eight pieces, or it returns null. The five numbers go through
     * Integer.parseInt, so non-numeric text throws NumberFormatException.
     */
    public static PDFSignRectangle parse(String str){
        String[] pieces = str.split(";");
        if(pieces.length==8){
            PDFSignRectangle psr = new PDFSignRectangle();
            psr.setX1(Integer.parseInt(pieces[0]));
            psr.setY1(Integer.parseInt(pieces[1]));
            psr.setX2(Integer.parseInt(pieces[2]));
            psr.setY2(Integer.parseInt(pieces[3]));
            psr.setPage(Integer.parseInt(pieces[4]));
            // A single space is the placeholder toString writes for an absent string, so such a
            // piece leaves the field null. An empty string therefore comes back as null after a
            // round trip.
            if(!pieces[5].equals(" ")){
                psr.setFieldName(pieces[5]);
            }
            if(!pieces[6].equals(" ")){
                psr.setStamp(pieces[6]);
            }
            if(!pieces[7].equals(" ")){
                psr.setSignSubject(pieces[7]);
            }
            return psr;
        }
        return null;
    }
    public int getX1() {
        return x1;
    }
    public void setX1(int x1) {
        this.x1 = x1;
    }
    public int getY1() {
        return y1;
    }
    public void setY1(int y1) {
        this.y1 = y1;
    }
    public int getX2() {
        return x2;
    }
    public void setX2(int x2) {
        this.x2 = x2;
    }
    public int getY2() {
        return y2;
    }
    public void setY2(int y2) {
        this.y2 = y2;
    }
    public int getPage() {
        return page;
    }
    public void setPage(int page) {
        this.page = page;
    }
    

    public String getFieldName() {
        return fieldName;
    }
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
    public String getStamp() {
        return stamp;
    }
    public void setStamp(String stamp) {
        this.stamp = stamp;
    }
    public String getSignSubject() {
        return signSubject;
    }
    public void setSignSubject(String signSubject) {
        this.signSubject = signSubject;
    }
    /**
     * Example: corners (10,20) and (110,70) on page 1, field "sig1", with no stamp or subject,
     * give "10;20;110;70;1;sig1; ; ", which parse splits into eight pieces.
     */
    public String toString(){
        String s = ";";
        StringBuffer buf = new StringBuffer().append(this.x1).append(s).append(
                this.y1).append(s).append(this.x2).append(s).append(this.y2)
                .append(s).append(this.page).append(s);
        // Writing a space instead of nothing matters because String.split drops trailing empty
        // strings. An empty subject would leave only seven pieces, and parse would then return
        // null. Text that contains a semicolon also changes the piece count.
        if (this.fieldName != null && !this.fieldName.equals("")) {
            buf.append(this.fieldName);
        } else {
            buf.append(" ");
        }
        buf.append(s);
        if (this.stamp != null && !this.stamp.equals("")) {
            buf.append(this.stamp);
        } else {
            buf.append(" ");
        }
        buf.append(s);
        if (this.signSubject != null && !this.signSubject.equals("")) {
            buf.append(this.signSubject).toString();
        } else {
            buf.append(" ");
        }
        return buf.toString();
    }
    
}
