/*
 * Prints the current epoch milliseconds with the digits 123213 appended.
 */
package cn.com.brivotia.netsign.agent.test;

public class TestSHLC {
    public static void main(String[] args) {

        System.out.println(System.currentTimeMillis() + "" + 123213);

    }
}
