package cn.com.brivotia.netsign.agent.util;

import java.math.BigInteger;

/**
 * Byte-array helpers of the block-wise cipher loops, and the hex text of a serial number.
 */
public class ArrayUtils {

    /** The bytes from start (inclusive) to end (exclusive), both clamped to the array. */
    public static byte[] subarray(byte[] array, int start, int end) {
        if (array == null) {
            return null;
        }
        if (start < 0) {
            start = 0;
        }
        if (end > array.length) {
            end = array.length;
        }
        // E.g. length 10, start 8, end 20 gives 2 bytes; a start at or after end gives an empty
        // array.
        int size = end - start;
        if (size <= 0) {
            return new byte[0];
        }
        byte[] sub = new byte[size];
        System.arraycopy(array, start, sub, 0, size);
        return sub;
    }

    /** Both arrays one after the other; a null array counts as empty (null when both are null). */
    public static byte[] addAll(byte[] array1, byte[] array2) {
        if (array1 == null) {
            // The result is never one of the arguments, so changing it leaves them alone.
            return array2 == null ? null : array2.clone();
        }
        if (array2 == null) {
            return array1.clone();
        }
        byte[] joined = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, joined, 0, array1.length);
        System.arraycopy(array2, 0, joined, array1.length, array2.length);
        return joined;
    }

    /** The number as lower-case hex text. */
    public static String bigIntegerHexString(BigInteger value) {
        // No padding, and a leading '-' for negatives, e.g. 255 gives "ff".
        return value.toString(16);
    }
}
