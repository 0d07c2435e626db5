/*
 * Wraps one DER byte array and reads its elements. The head at offset 0 is parsed on first use and
 * cached. nextDERSegment walks sibling elements with a cursor in indexNow, while subDERSegment and
 * getDERSegment walk from offset 0 by adding up each element's head and value lengths. Returned
 * children get their head already set, so they are not parsed twice.
 */
package cn.com.brivotia.netsign.der.util;

public class DERSegment implements DERObject {
    private byte[] der;
    private int indexNow = 0;
    /**
     * Cached head; whichever of getDERHead, either getInnerData or setDERHead runs first decides
     * how it was parsed.
     */
    private DERHead head;

    public void setIndex(int index)
    {
        this.indexNow = index;
    }

    public byte[] getEncoded() {
        return this.der;
    }

    public DERSegment(byte[] der) {
        this.der = der;
    }

    public byte getType() {
        // The first byte of the encoding is the tag; an empty array throws
        // ArrayIndexOutOfBoundsException.
        return der[0];
    }

    public DERHead getDERHead() {
        if (head != null) {
            return head;
        }

        head = DERUtil.parseDERHead(der, 0);
        return head;
    }

    public void setDERHead(DERHead head) {
        this.head = head;
    }

    public byte[] getInnerData() {
        if (head == null) {
            head = DERUtil.parseDERHead(der, 0);
        }

        if (head == null) {
            return null;
        }

        // Uses the declared length as is, so a value longer than the array makes arraycopy throw
        // IndexOutOfBoundsException.
        byte[] bs = new byte[head.getLengthInt()];

        System.arraycopy(der, head.getLengthOfHead(), bs, 0, bs.length);
        return bs;
    }

    public byte[] getInnerData(boolean check) {
        if (head == null) {
            head = DERUtil.parseDERHead(der, 0, check);
        }

        if (head == null) {
            return null;
        }

        int headLen = head.getLengthOfHead();
        // Always capped at the bytes after the head: a 2-byte head, declared length 500 and a
        // 100-byte array give 98 bytes.
        byte[] bs = new byte[Math.min(head.getLengthInt(), der.length - headLen)];

        System.arraycopy(der, headLen, bs, 0, bs.length);

        return bs;
    }

    public DERSegment getInnerDERSegment() {
        return new DERSegment(getInnerData());
    }

    public DERSegment getInnerDERSegment(boolean check) {
        return new DERSegment(getInnerData(check));
    }

    public boolean hasMoreDERSegment() {
        return indexNow < der.length;
    }

    public DERSegment nextDERSegment() {
        DERHead head = DERUtil.parseDERHead(der, indexNow);

        if (head == null) {
            return null;
        }

        byte[] bs = new byte[head.getLengthInt() + head.getLengthOfHead()];

        System.arraycopy(der, indexNow, bs, 0, bs.length);
        indexNow += bs.length;

        DERSegment dseg = new DERSegment(bs);
        dseg.setDERHead(head);
        return dseg;
    }

    public DERSegment nextDERSegment(boolean check) {
        DERHead head = DERUtil.parseDERHead(der, indexNow);

        if (head == null) {
            return null;
        }

        int segLen = head.getLengthInt() + head.getLengthOfHead();

        if (!(check)) {
            // Only when check is false is the element capped at the bytes left after indexNow;
            // with check true a short array makes arraycopy throw.
            segLen = segLen > der.length - indexNow ? der.length - indexNow : segLen;
        }

        byte[] bs = new byte[segLen];

        System.arraycopy(der, indexNow, bs, 0, bs.length);
        indexNow += bs.length;

        DERSegment dseg = new DERSegment(bs);
        dseg.setDERHead(head);
        return dseg;
    }

    public DERSegment subDERSegment(int index) {
        int i = 0;

        for (int j = 0; j < index; ++j) {
            DERHead head = DERUtil.parseDERHead(der, i);

            if (head == null) {
                return null;
            }
            i += head.getLengthInt() + head.getLengthOfHead();
        }
        // Copies from the start of element index to the array end, so later siblings come too:
        // elements of 3, 5 and 4 bytes with index 1 give 9 bytes from offset 3.
        byte[] bs = new byte[der.length - i];

        System.arraycopy(der, i, bs, 0, bs.length);

        return new DERSegment(bs);
    }

    /**
     * Returns element index alone: with elements of 3, 5 and 4 bytes, index 1 gives the 5 bytes at
     * offset 3; indexNow is neither read nor moved.
     */
    public DERSegment getDERSegment(int index) {
        int i = 0;

        for (int j = 0; j < index; ++j) {
            DERHead head = DERUtil.parseDERHead(der, i);

            if (head == null) {
                return null;
            }
            i += head.getLengthInt() + head.getLengthOfHead();
        }
        DERHead head = DERUtil.parseDERHead(der, i);

        if (head == null) {
            return null;
        }
        byte[] bs = new byte[head.getLengthInt() + head.getLengthOfHead()];

        System.arraycopy(der, i, bs, 0, bs.length);

        DERSegment dseg = new DERSegment(bs);
        dseg.setDERHead(head);
        return dseg;
    }
}
