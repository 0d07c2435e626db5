package cn.com.brivotia.netsign.crypto.util;

/**
 * Counts calls in cycles of maxSize. next() gives 0 when the position in the cycle is one of
 * points (the cached result is not used and is computed again) and 1 otherwise.
 */
public class Gear {

    protected int[] points;

    protected int maxSize;

    private int position = 0;

    public synchronized int next() {
        // The position moves before the check, so the first call tests 1 and 0 comes on the
        // maxSize-th call. With maxSize 4 and points {0} the calls give 1, 1, 1, 0. A maxSize of 0
        // throws ArithmeticException.
        position = (position + 1) % maxSize;
        for (int i = 0; i < points.length; i++) {
            if (points[i] == position) {
                return 0;
            }
        }
        return 1;
    }
}
