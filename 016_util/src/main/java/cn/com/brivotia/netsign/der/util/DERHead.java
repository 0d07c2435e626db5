package cn.com.brivotia.netsign.der.util;

/**
 * Tag and length octets at the start of a DER element.
 */
public class DERHead {

    private byte tag;

    private byte[] length;

    private int lengthInt;

    public DERHead(byte tag, byte[] length, int lengthInt) {
        this.tag = tag;
        this.length = length;
        this.lengthInt = lengthInt;
    }

    /**
     * The length octets as encoded (one byte in the short form, 0x8n and n bytes in the long form).
     */
    public byte[] getLength() {
        return length;
    }

    /**
     * The length of the value.
     */
    public int getLengthInt() {
        return lengthInt;
    }

    /**
     * Bytes taken by the tag and the length octets.
     */
    public int getLengthOfHead() {
        // For example, a length of 300 is encoded as 82 01 2C, so the head takes 4 bytes.
        return 1 + length.length;
    }
}
