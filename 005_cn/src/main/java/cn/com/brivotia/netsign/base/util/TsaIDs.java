/*
 * Holds the object identifiers used to parse time-stamp tokens and maps between algorithm names
 * and identifiers. getAlgOid and getAlgName are inverse lookups over the same four algorithms
 * (SHA1, RSA, SM3, SM2) and return null for anything else. getHashByteSize gives the digest length
 * that the TimeStampToken constructor checks the message imprint against.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.jcajce.asn1.DERObjectIdentifier;

public class TsaIDs {
    
    public static final DERObjectIdentifier id_ContentType =
            new DERObjectIdentifier("1.2.840.113549.1.9.3");
    
    public static final DERObjectIdentifier id_messageDigest =
            new DERObjectIdentifier("1.2.840.113549.1.9.4");
    
    public static final DERObjectIdentifier id_aa_signingCertificate = 
   		 new DERObjectIdentifier("1.2.840.113549.1.9.16.2.12");

    public static final DERObjectIdentifier id_signingTime =
            new DERObjectIdentifier("1.2.840.113549.1.9.5");
    
    public static final DERObjectIdentifier id_SHA1 =
            new DERObjectIdentifier("1.3.14.3.2.26");
    
    public static final DERObjectIdentifier id_SM3 =
            new DERObjectIdentifier("1.2.156.10197.1.401");
    
    public static final DERObjectIdentifier id_SM2 =
            new DERObjectIdentifier("1.2.156.10197.1.301.1");
    
    public static final String OID_SM3withSM2_N = "1.2.156.10197.1.501";
    
    public static final String OID_SM3withSM2 = "1.2.156.197.1.501";

    public static final DERObjectIdentifier rsa =
            new DERObjectIdentifier("1.2.840.113549.1.1.1");    
        
    public static final DERObjectIdentifier signedData =
            new DERObjectIdentifier("1.2.840.113549.1.7.2");
    
    public static final DERObjectIdentifier OID_signedData =
            new DERObjectIdentifier("1.2.156.10197.6.1.4.2.2");
    
    public static final DERObjectIdentifier id_ct_TSTInfo =
            new DERObjectIdentifier("1.2.840.113549.1.9.16.1.4");
    
    /**
     * The name match ignores case, so "sm3" and "SM3" both return id_SM3; a null name throws
     * NullPointerException.
     */
    public static DERObjectIdentifier getAlgOid(String s){
        if(s.equalsIgnoreCase("SHA1")){
            return id_SHA1;
        }else if(s.equalsIgnoreCase("RSA")){
            return rsa;
        }else if(s.equalsIgnoreCase("SM3")){
        	return id_SM3;
        }else if(s.equalsIgnoreCase("SM2")){
        	return id_SM2;
        }
        return null;
    }
    
    /**
     * Calls equals on the argument, so a null identifier throws NullPointerException.
     * OID_SM3withSM2 and OID_SM3withSM2_N are plain strings, and neither lookup ever returns or
     * matches them.
     */
    public static String getAlgName(DERObjectIdentifier oid){
        if(oid.equals(id_SHA1)){
            return "SHA1";
        }else if(oid.equals(rsa)){
            return "RSA";
        }else if(oid.equals(id_SM3)){
        	return "SM3";
        }else if(oid.equals(id_SM2)){
        	return "SM2";
        }
        return null;
    }

    /**
     * 
     * @param oid : sha-1, sm3
     * @return -1 : error
     */
    public static int getHashByteSize(DERObjectIdentifier oid){
    	// Lengths are in bytes: SHA1 gives 20 and SM3 gives 32. The -1 for any other identifier
    	// can never equal an array length, so a caller comparing lengths rejects it.
    	if(id_SHA1.equals(oid))
    		return 20;
    	else
    		if(id_SM3.equals(oid))
    			return 32;
    	return -1;
    }


}
