package cn.com.brivotia.netsign.base.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ByteUtil {

    /**
     * Returns the char represented by the specified byte array
     * 假定大端模式（JAVA）
     *
     * @param b byte array of length 2
     * @return the char represented by b
     */
    public static char toChar(byte[] b) {
        // The mask stops sign extension when a negative byte is shifted.
        char c = (char) ((b[0] << 8) & 0xff00);
        c |= (char) (b[1] & 0xff);
        return c;
    }

    /**
     * Returns the double represented by the specified byte array
     *
     * @param b byte array of length 8
     * @return the double represented by b
     */
    public static double toDouble(byte[] b) {
        return Double.longBitsToDouble(toLong(b));
    }

    public static double toHighFirsDouble(byte[] bytes, int start) {
        // Reads big-endian from start, and needs bytes start to start+7.
        long l = (long) bytes[start] << 56 & 0xff00000000000000L;
        l |= (long) bytes[1 + start] << 48 & 0x00ff000000000000L;
        l |= (long) bytes[2 + start] << 40 & 0x0000ff0000000000L;
        l |= (long) bytes[3 + start] << 32 & 0x000000ff00000000L;
        l |= (long) bytes[4 + start] << 24 & 0x00000000ff000000L;
        l |= (long) bytes[5 + start] << 16 & 0x0000000000ff0000L;
        l |= (long) bytes[6 + start] << 8 & 0x000000000000ff00L;
        l |= bytes[7 + start] & 0x00000000000000ffL;
        return Double.longBitsToDouble(l);
    }

    /**
     * Returns the float represented by the specified byte array
     *
     * @param b byte array of length 4
     * @return the float represented by b
     */
    public static float toFloat(byte[] b) {

        return Float.intBitsToFloat(toInt(b));
    }

    /**
     * Returns the int represented by the specified byte array
     *
     * @param b byte array of length 4
     * @return the int represented by b
     */
    public static int toInt(byte[] b) {
        int i = (b[0] << 24) & 0xff000000;
        i |= (b[1] << 16) & 0x00ff0000;
        i |= (b[2] << 8) & 0x0000ff00;
        i |= b[3] & 0x000000FF;
        return i;
    }

    /**
     * Returns the long represented by the specified byte array
     *
     * @param b byte array of lenght 8
     * @return the long represented by b
     */
    public static long toLong(byte[] b) {
        long l = (long) b[0] << 56 & 0xff00000000000000L;
        l |= (long) b[1] << 48 & 0x00ff000000000000L;
        l |= (long) b[2] << 40 & 0x0000ff0000000000L;
        l |= (long) b[3] << 32 & 0x000000ff00000000L;
        l |= (long) b[4] << 24 & 0x00000000ff000000L;
        l |= (long) b[5] << 16 & 0x0000000000ff0000L;
        l |= (long) b[6] << 8 & 0x000000000000ff00L;
        l |= b[7] & 0x00000000000000ffL;
        return l;
    }

    public static long toHighFirstLong(byte[] b) {
        long l = (long) b[0] << 56 & 0xff00000000000000L;
        l |= (long) b[1] << 48 & 0x00ff000000000000L;
        l |= (long) b[2] << 40 & 0x0000ff0000000000L;
        l |= (long) b[3] << 32 & 0x000000ff00000000L;
        l |= (long) b[4] << 24 & 0x00000000ff000000L;
        l |= (long) b[5] << 16 & 0x0000000000ff0000L;
        l |= (long) b[6] << 8 & 0x000000000000ff00L;
        l |= b[7] & 0x00000000000000ffL;
        return l;

    }

    /**
     * Returns a byte array containing the two bytes of the specified char
     * 假定大端模式（JAVA）
     *
     * @param c char to be represented by the returned byte array
     * @return a byte array of length 8 whose first two bytes represent c
     */
    public static byte[] genBytes(char c) {
        // The array is 8 bytes long, but only the first two are set and the rest stay zero.
        byte[] b = new byte[8];

        b[0] = (byte) (c >>> 8);
        b[1] = (byte) c;

        return b;
    }

    /**
     * Returns a byte array containing the eigth bytes of the double bits
     *
     * @param d double to be represented by the returned byte array
     * @return a byte array of length 8 representing d
     */
    public static byte[] genBytes(double d) {
        return genBytes(Double.doubleToLongBits(d));
    }

    /**
     * Returns a byte array containing the four bytes of the float bits
     *
     * @param f float to be represented by the returned byte array
     * @return a byte array of length 4 representing f
     */
    public static byte[] genBytes(float f) {

        return genBytes(Float.floatToIntBits(f));
    }

    /**
     * Returns a byte array containing the four bytes of the specified int
     *
     * @param i int to be represented by the returned byte array
     * @return a byte array of length 4 representing i
     */
    public static byte[] genBytes(int i) {
        byte[] b = new byte[4];

        b[0] = (byte) (i >>> 24);
        b[1] = (byte) (i >>> 16);
        b[2] = (byte) (i >>> 8);
        b[3] = (byte) i;

        return b;
    }

    /**
     * Returns a byte array containing the eight bytes of the specified long
     *
     * @param l long to be represented by the returned byte array
     * @return a byte array of length 8 representing l
     */
    public static byte[] genBytes(long l) {
        byte[] b = new byte[8];

        b[0] = (byte) (l >>> 56);
        b[1] = (byte) (l >>> 48);
        b[2] = (byte) (l >>> 40);
        b[3] = (byte) (l >>> 32);
        b[4] = (byte) (l >>> 24);
        b[5] = (byte) (l >>> 16);
        b[6] = (byte) (l >>> 8);
        b[7] = (byte) l;

        return b;
    }

    /**
     * Little-endian read of 4 bytes, so bytes[start] is the lowest byte. genHighFirstBytes is the
     * big-endian version.
     */
    public static int genBytes(byte[] bytes, int start) {
        int num = bytes[start] & 0xFF;
        num |= ((bytes[start + 1] << 8) & 0xFF00);
        num |= ((bytes[start + 2] << 16) & 0xFF0000);
        num |= ((bytes[start + 3] << 24) & 0xFF000000);
        return num;
    }

    public static int genHighFirstBytes(byte[] bytes, int start) {
        int num = bytes[start + 3] & 0xFF;
        num |= ((bytes[start + 2] << 8) & 0xFF00);
        num |= ((bytes[start + 1] << 16) & 0xFF0000);
        num |= ((bytes[start] << 24) & 0xFF000000);
        return num;
    }

    public static char toHighFirstChar(byte[] bytes, int start) {
        return (char) (((bytes[start] & 0xFF) << 8) | (bytes[start + 1] & 0xFF));
    }

    public static float toHighFirstFloat(byte[] bytes, int start) {

        int l = genHighFirstBytes(bytes, start);
        return Float.intBitsToFloat(l);
    }

    /**
     * Writes only the low 16 bits, high byte first. Higher bits of uint are lost.
     */
    public static void writeUnsignedInt(DataOutputStream out, int uint) throws IOException {
        out.writeByte((byte) ((uint >>> 8) & 0xFF));
        out.writeByte((byte) (uint & 0xFF));
    }

    public static byte[][] split(final byte[] source, final byte[] separator) {
        return split(source, separator, -1);
    }

    /**
     * Splits source into byte[]s using separator (which is NOT included in any segment)
     *
     * @param source    source array
     * @param separator byte[] that acts as a separator between segments in source
     * @param limit     Maximum number of segments to split. Acts as in
     *                  {@link String#split(String, int)}
     * @return array of byte[]s from separating source
     */
    public static byte[][] split(final byte[] source,
                                 final byte[] separator,
                                 final int limit) {
        List<Range> segments = splitRanges(source, separator, limit);
        byte[][] splits = new byte[segments.size()][];
        for (int i = 0; i < segments.size(); i++) {
            Range r = segments.get(i);
            byte[] tmp = new byte[r.length()];
            if (tmp.length > 0)
                System.arraycopy(source, r.start(), tmp, 0, r.length());
            splits[i] = tmp;
        }
        return splits;
    }

    /**
     * Splits source into ranges within source that are separated by separator. Results are
     * returned as list of {@link Range} objects rather than byte[]s.
     *
     * @param source    source array
     * @param separator separator
     * @return List of ranges within source, separated by separator. (the content of the
     * ranges will be source (or other array), but all separator sequences will be
     * excluded)
     */
    public static List<Range> splitRanges(final byte[] source, final byte[] separator) {
        return splitRanges(source, separator, -1);
    }

    /**
     * Splits source into ranges within source that are separated by separator. Results are
     * returned as list of {@link Range} objects rather than byte[]s.
     *
     * @param source    source array
     * @param separator separator
     * @param limit     maximum number of splits to perform. Acts like limit in
     *                  {@link String#split(String, int)}
     * @return List of ranges within source, separated by separator. (the content of the
     * ranges will be source (or other array), but all separator sequences will be
     * excluded)
     */
    public static List<Range> splitRanges(final byte[] source,
                                          final byte[] separator,
                                          final int limit) {
        List<Range> segments = new ArrayList<Range>();

        int segmentStart = 0;
        int i = 0;
        outer:
        while (i < source.length && separator.length > 0) {
            // see if we need to stop splitting due to reaching limit
            if (limit > 0 && segments.size() >= (limit - 1))
                break outer;

            // An empty separator is never searched for, so the whole source stays one range.
            for (int j = 0; j < separator.length; j++) {
                if (i + j >= source.length || source[i + j] != separator[j]) {
                    i++;
                    continue outer;
                }
            }

            segments.add(new Range(segmentStart, i));
            // Matches do not overlap. The search goes on right after the separator.
            segmentStart = i + separator.length;

            // -1 to account for the loop increment
            i += (separator.length - 1);

            // increment at bottom as per usual
            i++;
        }

        // copy final split if there's anything left
        if (segmentStart <= source.length)
            segments.add(new Range(segmentStart, source.length));
        return segments;
    }

    public static int indexOf(byte[] array, byte[] target, int index) {
        if (array == null || target == null) {
            return -1;
        }
        // Also rejects a target longer than the array. With an empty target, any index from 0 to
        // array.length is returned as is.
        if (index < 0 || index > (array.length - target.length)) {
            return -1;
        }
        if (target.length == 0) {
            return index;
        }

        outer:
        for (int i = index; i < array.length - target.length + 1; i++) {
            for (int j = 0; j < target.length; j++) {
                if (array[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }


    public static byte[] safeCopy(final byte[] source,
                                  final int offset,
                                  final int length) {
        // Returns null instead of throwing when the range runs past the end. A negative offset is
        // not checked and makes arraycopy throw. offset+length can overflow int.
        if (length < 0 || source.length < offset + length)
            return null;

        byte[] copy = new byte[length];
        System.arraycopy(source, offset, copy, 0, length);
        return copy;
    }

    /**
     * Represents a range within an array.
     */
    public static class Range {
        private final int startIdx;
        private final int endIdx;

        /**
         * Construct range with start of range and end of range as indexes into an array. Start
         * is inclusive, end is exclusive.
         *
         * @param start start
         * @param end   end
         * @throws IllegalArgumentException if start < 0 or start > end
         */
        public Range(int start, int end) {
            // Only 0 <= start <= end is checked here. Whether end fits the array is not checked.
            if (start < 0 || end < start)
                throw new IllegalArgumentException("Invalid range, required that: 0 <= start" +
                        " <= end; start=" + start + ", end=" + end);
            this.startIdx = start;
            this.endIdx = end;
        }

        public int start() {
            return startIdx;
        }

        public int end() {
            return endIdx;
        }

        public int length() {
            return endIdx - startIdx;
        }
    }

    public static byte[] concat(byte[] source, byte[] target) {
        int length = source.length + target.length;
        byte[] result = new byte[length];
        System.arraycopy(source, 0, result, 0, source.length);
        System.arraycopy(target, 0, result, source.length, target.length);
        return result;
    }

    public static byte[] readValue(int off, int size, byte[] source) {
        byte[] value = new byte[size];
        System.arraycopy(source, off, value, 0, size);
        return value;
    }
}
