/*
 * Holds shared constants for key handling: key data transform names, key list names and key usage
 * strings.
 */
package cn.com.brivotia.netsign.newagent.cypher.constants;

public class NSCypherConst {
	
	public static final int ENCKEY_MAX_ITRATIONS = 5;
	
	public static final String TRANSFORM_BINARY = "binary";
	public static final String TRANSFORM_BASE64_GETBYTES = "base64GetBytes";
	public static final String TRANSFORM_HEXS_GETBYTES = "hexStringGetBytes";
	
	/**
	 * This is the same string as ASYMMKEY_LISTNAME_DEFAULT, so a list name of "default" matches
	 * both constants.
	 */
	public static final String SECRETKEY_LISTNAME_DEFAULT = "default"; 
	
	public static final String ASYMMKEY_LISTNAME_DEFAULT = "default"; 
	
	public static final String ASYMMKEY_LISTNAME_KEYSTORE = "keystore"; 
	
	public static final String ASYMMKEY_LISTNAME_PBCRAWCERTS = "pbcrawcerts"; 
	
	public static final String ASYMMKEY_LISTNAME_RBCRAWCERTS = "rbcrawcerts"; 
	
	/**
	 * NSAsymmKey stores usage as a plain String, so nothing enforces one of these three values.
	 */
	public static final String USAGE_SIGN = "sign"; 
	
	public static final String USAGE_ENCRYPT = "encrypt"; 
	
	public static final String USAGE_BOTH = "both"; 
}
