/*
 * Stand-in for the maker's cn.com.brivotia.oscca.sm2.SM2Gear: the step rule of the SM2 result
 * cache. Built from "a/b": a cycle of a+b calls in which call b recomputes instead of using a
 * cached result; next() gives 0 on that call, 1 otherwise.
 */
package cn.com.brivotia.oscca.sm2;

public class SM2Gear {

    private final int point;
    private final int maxSize;
    private int position = 0;

    public SM2Gear(String gearSize) {
        String[] pieces = gearSize.split("/");
        point = Integer.parseInt(pieces[1].trim());
        maxSize = Integer.parseInt(pieces[0].trim()) + point;
    }

    public synchronized int next() {
        position = (position + 1) % maxSize;
        return position == point ? 0 : 1;
    }
}
