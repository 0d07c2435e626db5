/*
 * Produces symmetric key material and translates cipher names to and from short numeric codes. A
 * name-to-byte-length table, filled once at class load, drives generateRandom(String) and
 * generateKey(String, String); generateKey(String, String) hands names missing from the table to a
 * JCE KeyGenerator from the named provider. generateKey(String) ignores that table and picks
 * lengths through its own AES, SM4 and DESEDE branches, drawing bytes from an NSRandom.
 * generateRandom draws instead from a shared SecureRandom. It also pulls the X and Y coordinates
 * out of SM2 public keys.
 */
package cn.com.brivotia.netsign.agent.util;

import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.crypto.util.NSRandom;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;

public class KeyUtils {
    /**
     * Shared by every generateRandom call; generateKey(int) draws from sRan instead.
     */
    private static SecureRandom secureRandom = new SecureRandom();
    /**
     * Maps an algorithm name to a key length in bytes, e.g. "AES192" -> 24. Lookups are exact, so
     * most callers uppercase the name first.
     */
    private static Map keyMap = new HashMap();
    public static final String AES_128BITS = "AES128";
    public static final String AES_192BITS = "AES192";
    public static final String AES_256BITS = "AES256";

    public static final int    AES_16BYTES = 16;
    public static final int    AES_24BYTES = 24;
    public static final int    AES_32BYTES = 32;
    public static final int	   SM4_KEY_SIZE = 16;        
    public static final int	   DEFAULT_3DES_KEY_SIZE = 16;   //default 3des key size (2key-3des)
    public static final int	   DEFAULT_FLOW_KEY_SIZE = 16;   //default flow data encryption key size
    public static final int	   DES_KEY_SIZE = 8;
    
    public static final String AES = "AES";
    public static final String SM4 = "SM4";
    public static final String DESEDE = "DESEDE";
	public static final String DESEDE_ALIAS ="3DES";
	public static final String RC2 ="RC2";
    public static final String RC4 ="RC4";
	public static final String DES ="DES";
    public static final String SM2 ="SM2";
    public static final String RSA="RSA";
    public static final String RSA_MODE ="RSA/ECB/PKCS1Padding";
    public static final String PROVIDER_INFOSEC ="INFOSEC";
    public static final String SM3 ="SM3";
	public static final String  HMAC_SM3 ="HMACSM3";
	
	private static final byte[] SEED = "SEED_PLACEHOLDER".getBytes();
    
    static{
    	keyMap.put(SM4, new Integer(SM4_KEY_SIZE));
    	keyMap.put(AES, new Integer(AES_32BYTES));
        keyMap.put(AES_128BITS, new Integer(AES_16BYTES));
        keyMap.put(AES_192BITS, new Integer(AES_24BYTES));
        keyMap.put(AES_256BITS, new Integer(AES_32BYTES));
        keyMap.put(DESEDE, new Integer(DEFAULT_3DES_KEY_SIZE));
        keyMap.put(DESEDE_ALIAS,new Integer(DEFAULT_3DES_KEY_SIZE));
        keyMap.put(RC2,new Integer(DEFAULT_FLOW_KEY_SIZE));
        keyMap.put(RC4, new Integer(DEFAULT_FLOW_KEY_SIZE));
        keyMap.put(DES, new Integer(DES_KEY_SIZE));
        // sRan is declared further down without an initializer, so this assignment, made during
        // class initialization, stays in effect for generateKey(int).
        sRan =  new NSRandom(); 
    }
    
    /**
     * get key size by algName
     * algName support:
     * SM4,AES,AES128,AES192,AES256,DESEDE,3DES,RC2,RC4,DES
     * 
     * @param alg
     * @return Integer  key size
     */
    public static Integer getAlgorithmBlockSize(String alg){
      // Returns a key length in bytes, not a block size. The name is not uppercased here, so "aes"
      // gives null, as does any unknown name.
      return (Integer)keyMap.get(alg);

    }

    public static byte[] generateRandom(int size){
        byte salt[] = new byte[size];
        secureRandom.nextBytes(salt);
        return salt;
    }
      //codes: 01 aes-ecb (default), 02 sm4-ecb, 03 sm4-cbc
    public static String transferWLAlg2Code(String alg){
      // Anything without SM4 keeps "01", e.g. "AES/ECB" -> "01". "sm4/cbc/pkcs7padding" -> "03"
      // and "SM4" -> "02". CBC is found only past the first character.
      String code="01";
      alg = alg.toUpperCase();
      if(alg.indexOf("SM4") >= 0){
      	if(alg.indexOf("CBC") > 0){
      		code = "03";
      	}else{
      	    code = "02";
      	}
      }
      return code;  
    }

    public static String wlCode2Alg(byte[] codeAlg){
  	  // The bytes are read as a decimal string in the platform charset, so "01" and "1" both give
  	  // 1, and non-digits throw NumberFormatException. Any code other than 1 yields SM4.
  	  int code = Integer.parseInt(new String(codeAlg));
  	  if(code == 1){
  		  return AES;
  	  }else{
  		  return SM4;
  	  }
    }
    public static String code2Alg(byte[] codeAlg){
    	// Parsing works the same way as in wlCode2Alg. Codes 1 and 2 select ECB, and every other
    	// number, including 0 or 99, falls through to SM4/CBC.
    	int code = Integer.parseInt(new String(codeAlg));
    	String ecb ="/ECB/PKCS7Padding";
      if(code == 1){
    	  return  AES+ecb;
      }else if(code == 2){
          return SM4+ecb;
      }else {
        return SM4+"/CBC/PKCS7Padding";
      }
  }
    
    public static byte[] generateRandom(String alg) throws Exception{
      alg = alg.toUpperCase();
      Integer size =   (Integer)keyMap.get(alg);
      // Unlike generateKey(String, String), an unknown name is an error here rather than being
      // handed to a KeyGenerator.
      if(size==null){
        throw new Exception("Can not recognize alg:"+alg);
      }
      return  generateRandom(size.intValue());

    }
     
    public static byte[] generateKeyByGenerator(String alg,String provider)throws NoSuchAlgorithmException ,NoSuchProviderException {
      // The key length is whatever the provider's generator defaults to, since init is given only
      // a random source.
      KeyGenerator keyGenerator = KeyGenerator.getInstance(alg,provider);
      SecureRandom secureRandom = new SecureRandom();
      keyGenerator.init(secureRandom);
      Key key = keyGenerator.generateKey();
      return  key.getEncoded();
    }
    public static byte[] generateKey(String alg,String provider)throws NoSuchAlgorithmException ,NoSuchProviderException{
       alg = alg.toUpperCase();
       Integer size =   (Integer)keyMap.get(alg);
       // Table names such as "des" (8 bytes) or "rc4" (16) are filled from secureRandom. The
       // provider is consulted only for other names.
       if(size!=null){
         return  generateRandom(size.intValue());
       }
       //by generator
       return generateKeyByGenerator(alg,provider);
   }
 
 
    /**
	 * alg support:
	 * AES ,AES128/192/256,SM4,DESEDE,3DES; other algorithms via KeyGenerator
	 * AES:default 32 bytes key
     * @param alg : algorithm name, an optional "/mode/padding" suffix is ignored
     * @return byte[]
     */
   public static byte[] generateKey(String alg) throws NoSuchAlgorithmException {
     // Only a separator after the first character counts. So "aes128/CBC/PKCS5Padding" becomes
     // "aes128", then "AES128", then 16 bytes, while a leading "/" leaves the name whole.
     int sepIndex    = alg.indexOf("/");
	 alg  = sepIndex > 0 ?alg.substring(0,sepIndex):alg;
	 String algUpperCase  = alg.toUpperCase();
	 // Any name containing AES must match one of the four AES names exactly; "AES512" throws
	 // NoSuchAlgorithmException.
	 if(algUpperCase.indexOf("AES") > -1){
		int keySize;
		if (AES_128BITS.equals(algUpperCase)) {
			keySize = AES_16BYTES;
		}else if (AES_192BITS.equals(algUpperCase)) {
			keySize = AES_24BYTES;
		}else if (AES_256BITS.equals(algUpperCase)) {
	    	keySize = AES_32BYTES;	
	    }else if(AES.equals(algUpperCase)){
	    	keySize = AES_32BYTES;	
	    }else{
	    	throw  new NoSuchAlgorithmException(alg);
	    }
	    return generateKey(keySize);
	 }else if(SM4.equals(algUpperCase)){
		return  generateKey(SM4_KEY_SIZE);
	 }else if(DESEDE.equals(algUpperCase) || DESEDE_ALIAS.equals(algUpperCase)){
	    return generateKey(DEFAULT_3DES_KEY_SIZE);
	 }else{
		// keyMap is not consulted on this path, so RC2, RC4 and DES get the default provider
		// generator's key length rather than the table's.
		return  genKey(algUpperCase);
	 }
		
  }
    private static byte[] genKey(String alg) throws NoSuchAlgorithmException {
    	KeyGenerator keyGenerator  = KeyGenerator.getInstance(alg);
	    SecureRandom secureRandom = new SecureRandom();
	    keyGenerator.init(secureRandom);
	    Key key = keyGenerator.generateKey();
	    return  key.getEncoded();
	}
    
   public static String transFormAlg(String srcAlg){
      // "3des" -> "DESEDE" and "aes256" -> "AES"; other names come back only uppercased.
      srcAlg = srcAlg.toUpperCase();
      if(DESEDE_ALIAS.equals(srcAlg)){
    	  return DESEDE;
      }
      if(AES_128BITS.equals(srcAlg) || AES_192BITS.equals(srcAlg) || AES_256BITS.equals(srcAlg)){
    	  srcAlg =  AES;
      }
      return srcAlg;
   }
 private static NSRandom sRan;	 
 private static byte[] generateKey(int size){
	 byte[] rn = new byte[size];
	 // Bytes come from the NSRandom created in the static block, unlike generateRandom(int).
	 sRan.nextBytes(rn);
	 return rn;
 }

    public static byte[][] extractXy(PublicKey publicKey){
        byte x[] = null;
        byte y[] = null;
        // Index 0 holds X and index 1 holds Y. Both stay null when the key is neither of the two
        // SM2 types.
        if(publicKey instanceof SM2PublicKey){
            x = ((SM2PublicKey) publicKey).getX();
            y = ((SM2PublicKey) publicKey).getY();
        }else if(publicKey instanceof JCESM2PublicKey){
            x = ((JCESM2PublicKey) publicKey).getX();
            y = ((JCESM2PublicKey) publicKey).getY();
        }
        return  new byte[][]{x,y};
    }

}
