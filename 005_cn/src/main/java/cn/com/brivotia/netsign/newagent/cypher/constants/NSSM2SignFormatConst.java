/*
 * Defines SM2 signature format options using the same tokens as the cipher formats minus C132 and
 * C123, plus comma-joined combinations of them.
 */
package cn.com.brivotia.netsign.newagent.cypher.constants;

public class NSSM2SignFormatConst {

	public static final String ASN1 = "ASN1";
	
	public static final String FILLED = "FILLED";
	
	public static final String NOFILLED = "NOFILLED";
	
	public static final String INTEGER = "INTEGER";
	
	public static final String NOINTEGER = "NOINTEGER";
	
	public static final String NOASN1 = "NOASN1";
	
	public static final String B = "B";
	
	public static final String L = "L";
	
	/**
	 * NOASN1 pairs with B or L, and the four ASN1 combinations cover each pairing of
	 * FILLED/NOFILLED with INTEGER/NOINTEGER.
	 */
	public static final String NOASN1_B = "NOASN1,B";
	
	public static final String NOASN1_L = "NOASN1,L";
	
	public static final String ASN1_FILLED_INTEGER = "ASN1,FILLED,INTEGER";
	
	public static final String ASN1_NOFILLED_INTEGER = "ASN1,NOFILLED,INTEGER";
	
	public static final String ASN1_FILLED_NOINTEGER = "ASN1,FILLED,NOINTEGER";
	
	public static final String ASN1_NOFILLED_NOINTEGER = "ASN1,NOFILLED,NOINTEGER"; 
}
