/*
 * Keeps a set of ids numbered from 1 as a bitmap written as a hex string: int2AccumulateHex sets
 * an id's bit and contains tests it. Both methods map an id to a byte through findIndex and to a
 * bit through arr, and pad the decoded bytes with trailing zero bytes when the id lies past the
 * end.
 */
package cn.com.brivotia.netsign.util;

import cn.com.brivotia.netsign.base.util.Utils;

import java.io.File;
import java.io.IOException;

public class VersionUtilsFrom16 {

    private static final int BYTE = 8;
    /**
     * Indexed by id % 8. Ids 1 to 7 in each group of eight use bits 0 to 6, and the eighth id (mod
     * 0) uses the high bit 0x80. For example, id 9 maps to byte 1 with mask 0x01.
     */
    private static final byte[] arr = new byte[]{(byte) 0x80, 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40};


    public static void main(String[] args) {
        // For src "01" and id 2, the byte index is 0 and the mask is 0x02, so 0x01 | 0x02 gives
        // 0x03.
        System.out.println(int2AccumulateHex("01", 2));
        File file = new File("");
        try {
            file.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param src:16进制字符串
     * @param id
     * @return 16进制字符串
     */
    public static String int2AccumulateHex(String src, int id) {
        src = DataUtils.trim(src);
        int index = findIndex(id);
        // The array is grown when needed, so index is always in range for the write that follows.
        byte[] srcBin = srcHex2Bin(src, index);
        srcBin[index] = combineId(srcBin[index], id);
        return Utils.toUpperCaseHex(srcBin);
    }

    public static boolean contains(String hex, int id) {
        hex = DataUtils.trim(hex);

        // Returns 0 when the id's byte lies beyond the decoded hex, so ids past the end count as
        // absent.
        byte shotByte = getIdIndexByte(hex, id);

        int mod = id % BYTE;

        byte b = (byte) (shotByte & arr[mod]);

        return b != 0;
    }

    /**
     * @param hex
     * @param id:从1开始
     * @return
     */
    private static byte getIdIndexByte(String hex, int id) {
        int index = findIndex(id);

        byte[] srcBytes = hex.length() > 0 ? Utils.hex2byte(hex) : new byte[0];

        // When index equals the length, srcHex2Bin still pads one zero byte, so the result is also
        // 0.
        if (index > srcBytes.length)
            return 0;
        byte[] srcBin = srcHex2Bin(hex, index);

        return srcBin[index];
    }

    private static byte combineId(byte b, int id) {
        int mod = id % BYTE;
        // Prints the mask position to standard output on every call.
        System.out.println("mod = " + mod + " from id = " + id);
        return (byte) (b | arr[mod]);
    }

    /**
     * 传入的长度不够，新建一个长度足够的（包含index的数组），在新数组中补0
     *
     * @param srcBytes
     * @param index
     * @return
     */
    private static byte[] srcHex2Bin(byte[] srcBytes, int index) {
        // The index becomes a required length. For example, [0x01] with index 1 becomes [0x01,
        // 0x00], with the existing bytes kept at the front.
        index += 1;
        int srcLen = srcBytes.length;
        if (srcLen < index) {
            byte[] newSrcBytes = new byte[index];
            if (srcLen > 0)
                System.arraycopy(srcBytes, 0, newSrcBytes, 0, srcLen);
            return newSrcBytes;
        }
        return srcBytes;

    }

    private static byte[] srcHex2Bin(String src, int index) {
        byte[] srcBytes = src.length() > 0 ? Utils.hex2byte(src) : new byte[0];
        return srcHex2Bin(srcBytes, index);
    }


    /**
     * id 从1开始，每8个id占一个字节：1-8 -> 0，9-16 -> 1
     *
     * @param id
     * @return
     */
    private static int findIndex(int id) {
        // Id 0 is rejected because ids start at 1; subtracting 1 puts ids 1 to 8 in byte 0 and ids
        // 9 to 16 in byte 1.
        if (id == 0)
            throw new RuntimeException(id + " invalid");
        else
            id -= 1;

        int v = id / BYTE;

        return v;
    }
}
