/*
 * Prints each byte as unsigned lowercase hex without zero padding, space-separated, then ends the
 * line.
 */
package cn.com.brivotia.netsign.crypto.test;

import java.io.PrintStream;

public class Utils {
	public static void printByteArray(byte[] bs, PrintStream out){
		int length = bs.length;
		for(int i = 0; i < length; i++){
			out.print(Integer.toHexString(bs[i] & 0xff)+" ");
		}
		out.println("");
	}
}
