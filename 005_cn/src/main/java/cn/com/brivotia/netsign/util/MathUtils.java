package cn.com.brivotia.netsign.util;

/**
 * Number helpers.
 */
public class MathUtils {

    /** The largest value of the array; Integer.MIN_VALUE for an empty array. */
    public static int max(int[] values) {
        // Any element beats this start value. A null array throws NullPointerException.
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < values.length; i++) {
            if (values[i] > max) {
                max = values[i];
            }
        }
        return max;
    }
}
