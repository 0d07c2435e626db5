/*
 * Parses one DER tag-length-value header at a given offset of a byte array, recording the tag,
 * where the content starts, how long the content is and the element's total size. The constructor
 * reads the tag byte and then calls readContentLength on the bytes after it. Only after that does
 * it compute the total length, from the content offset that call set.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.netsign.exceptions.DERDecodeException;

public class DERBytes {

    private int length;
    private int tag;
    private int contentOffset;
    private int contentLength;

    public DERBytes(byte[] data, int offset) throws DERDecodeException {
        // offset1, offset2,但offset2的长度为多字节时，这个检查就不够了
        if (offset + 2 > data.length) {
            throw new DERDecodeException("offset out of range");
        }

        // The tag is stored sign-extended, so a tag byte 0xA0 makes getTag() return -96;
        // isConstructed still works because it tests only bit 0x20.
        this.tag = data[offset];

        // A tag byte of 0xFF reads as -1 and is rejected.
        if (this.tag == -1) {
            throw new DERDecodeException("no data to read");
        }

        this.readContentLength(data, offset + 1);
        if (data.length < contentOffset + contentLength) {
            throw new DERDecodeException("bytes error");
        }
        // The total counts the tag and length bytes plus the content. For 30 82 01 00 at offset 0,
        // contentOffset is 4 and contentLength is 256, so length is 260.
        this.length = contentOffset - offset + contentLength;
    }

    public int getLength() {
        return length;
    }

    public boolean isConstructed() {
        return (this.tag & 0x20) != 0 ? true : false;
    }

    public int getTag() {
        return tag;
    }

    public int getContentOffset() {
        return contentOffset;
    }

    public int getContentLength() {
        return contentLength;
    }

    protected void readContentLength(byte[] data, int offset) throws DERDecodeException {
        int length = data[offset];

        this.contentOffset = offset + 1;

        // The byte is signed here, so 0x80 reads as -128; it marks indefinite length, which DER
        // does not allow.
        if (length == -128) {
            throw new DERDecodeException("indefinite-length encoding");
        }

        if (length < 0) {
            // The low seven bits give how many length bytes follow; the loop below accumulates
            // them big-endian.
            int size = length & 0x7f;

            this.contentOffset += size;

            if (this.contentOffset >= data.length) {
                throw new DERDecodeException("EOF found reading length");
            }

            this.contentLength = 0;
            int i = 0;
            int j = offset + 1;
            while (i < size) {
                int next = data[j] & 0xFF;

                this.contentLength = (this.contentLength << 8) + next;
                i++;
                j++;
            }
        } else {
            this.contentLength = length;
        }
    }

}
