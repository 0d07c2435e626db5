/*
 * Declares a constructor, a private generate(oid, subject) and a static main; each of the three
 * throws an Error as soon as it runs, so none of them returns.
 */
package cn.com.brivotia.netsign.base.util;

public class GenDatechP10 {
	
	public GenDatechP10() {
		throw new Error("Unresolved compilation problems: \n\tThe import com.datech cannot be resolved\n\tDatechCrypto cannot be resolved to a type\n");
	}
	
	private static String generate(String oid, String subject){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public static void main(String args[]){
		throw new Error("Unresolved compilation problem: \n\tDatechCrypto cannot be resolved to a type\n");
	}

}
