/*
 * Stand-in for the maker's cn.com.brivotia.jce.provider.fastparser.Item: where one DER value sits
 * inside a byte array (offset of its tag, total length, length of tag and length octets).
 */
package cn.com.brivotia.jce.provider.fastparser;

public class Item {

    public int offset;
    public int length;
    public int tagsize;

    public Item() {
    }

    public Item(int offset, int length, int tagsize) {
        this.offset = offset;
        this.length = length;
        this.tagsize = tagsize;
    }
}
