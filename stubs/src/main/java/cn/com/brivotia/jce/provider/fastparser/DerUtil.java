/*
 * Stand-in for the maker's cn.com.brivotia.jce.provider.fastparser.DerUtil: reads a DER value
 * located by an Item out of the array it was found in.
 */
package cn.com.brivotia.jce.provider.fastparser;

public class DerUtil {

    /** The whole value (tag, length and contents) at the item. */
    public static byte[] getItemDataAndTag(byte[] der, Item item) {
        byte[] out = new byte[item.length];
        System.arraycopy(der, item.offset, out, 0, item.length);
        return out;
    }
}
