package cn.com.brivotia.netsign.newagent;

import cn.com.brivotia.jca.crypto.Cipher;
import cn.com.brivotia.jca.crypto.Mac;
import cn.com.brivotia.jca.security.MessageDigest;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.pool.Poolable;

import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Processor name constants, crypto helpers that run on the "INFOSEC" provider, and input
 * validators.
 */
public class NSABUtil{
	
	static{
        try{
                // register the provider by reflection so a missing class is tolerated
                Class providerClass = Class.forName("cn.com.brivotia.jce.provider.InfosecProvider");
                java.security.Security.addProvider((java.security.Provider)providerClass.newInstance());
        }catch (Exception e){
        }
        // The helpers below look up the "INFOSEC" provider through cn.com.brivotia.jca classes, so
        // it must be registered there. This is separate from java.security registration, and it is
        // added only if absent.
        if (cn.com.brivotia.jca.security.Security.getProvider("INFOSEC") == null)
            cn.com.brivotia.jca.security.Security.addProvider(new cn.com.brivotia.jcajce.jce.provider.InfosecProvider());
    }
	public final static String BASE_GEN_INNER_SECRETKEY                         = "BaseGenInnerSecretKeyProcessor";
	
	public final static String BASE_GEN_INNER_ASYMMKEY                           = "BaseGenInnerAsymmKeyProcessor";
	
	public final static String BASE_IMPORT_SECRETKEY                            = "BaseImportSecretKeyProcessor";
	
	public final static String BASE_IMPORT_ASYMMKEY                              = "BaseImportAsymmKeyProcessor";
	
	public final static String BASE_EXPORT_SECRETKEY                            = "BaseExportSecretKeyProcessor";
	
	public final static String BASE_EXPORT_ASYMMKEY                              = "BaseExportAsymmKeyProcessor";
	
	public final static String BASE_LIST_SECRETEY                               = "BaseListSecretKeyProcessor";
	
	public final static String BASE_LIST_ASYMMKEY                                = "BaseListAsymmKeyProcessor";
	
	public final static String BASE_DELETE_SECRETKEY                           = "BaseDeleteSecretKeyProcessor";
	
	public final static String BASE_DELETE_ASYMMKEY                             = "BaseDeleteAsymmKeyProcessor";
	
	/////////////////////////////////////////////////////////////CERT//////////////////////////////////////////////////////
	public final static String BASE_GEN_P10                                     = "BaseGenP10Processor";
	
	public final static String BASE_IMPORT_SINGLE_CERT                          = "BaseImportSingleCertProcessor";
	
	public final static String BASE_IMPORT_DOUBLE_CERT                          = "BaseImportDoubleCertProcessor";
	
	public final static String BASE_IMPORT_FICL_CERT                            = "BaseImportFICLCertProcessor";
	
	public final static String BASE_DELETE_FICL_CERT                            = "BaseDeleteFICLCertProcessor";
	
	public final static String BASE_LIST_FICL_CERT                              = "BaseListFICLCertProcessor";
	
	public final static String BASE_LIST_CERT                                   = "BaseListCertProcessor";
	
	public final static String BASE_EXPORT_FICL_CERT                            = "BaseExportFICLCertProcessor";

	public final static String BASE_EXPORT_CERT                                 = "BaseExportCertProcessor";

	public final static String BASE_VERIFY_CERT                                 = "BaseVerifyCertProcessor";
	
	//////////////////////////////////////////////////////////// P10 TYPE ///////////////////////////////////////////////
	
	public final static String P10TYPE_INFOSEC = "INFOSEC";
	
	public final static String P10TYPE_CFCA = "CFCA";
	
	//////////////////////////////////////////////////////// CERT TYPE ////////////////////////////////////////////////////

	public final static String CERT_TYPE_INFOSEC = "INFOSEC";
	
	public final static String CERT_TYPE_CFCA = "CFCA";
	
	public final static String CERT_TYPE_ECCA = "ECCA";
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/////////////////////////////////////////////////////////////ENC//////////////////////////////////////////////////////
	
	public final static String BASE_ENCRYPT                                      = "BaseEncryptProcessor";
	
	public final static String BASE_DECRYPT                                      = "BaseDecryptProcessor";
	
	public final static String BASE_MESSAGE_DIGEST                           	= "BaseMessageDigestProcessor";
	
	public final static String BASE_HMAC_OPRATION                        = "BaseHmacOperationProcessor";
	
	public final static String BASE_PARSE_KEY                        			= "BaseParseKeyProcessor";

	/////////////////////////////////////////////////////////////SPEC//////////////////////////////////////////////////////
	
	public final static String BASE_MAC_OPRATION                = "BaseMacOperationProcessor";
	
	public final static String BASE_REWRAP                        = "BaseRewrapProcessor";
	
	public final static String BASE_PIN_BLOCK_ENCRYPT           = "BasePINBlockEncryptProcessor";
	
	public final static String BASE_PIN_BLOCK_REWRAP               = "BasePINBlockRewrapProcessor";
	
	/////////////////////////////////////////////////////////////////RAW//////////////////////////////////////////////////
	public final static String BASE_RAW_SIGN												= "BaseRAWSignProcessor";
	public final static String BASE_RAW_SIGN_HASH												= "BaseRAWSignHashProcessor";
	public final static String BASE_RAW_VERIFY												= "BaseRAWVerifyProcessor";
	public final static String BASE_RAW_VERIFY_HASH										= "BaseRAWVerifyHashProcessor";
	
	/**
	 * Checks whether the string is null or empty.
	 * @param str
	 * @return
	 */
	public static boolean emptyString(String str) {
		// A whitespace-only string counts as non-empty.
		if (null == str || "".equals(str))
		{
			return true;
		}
		return false;
	}

	/**
	 * Checks whether the byte array is null or empty.
	 * @param bytes
	 * @return
	 */
	public static boolean emptyByteArray(byte[] bytes) {
		if (null == bytes || bytes.length == 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Message digest.
	 * @param plain
	 * @param digestAlg
	 * @return
	 * @throws NoSuchProviderException 
	 * @throws NoSuchAlgorithmException 
	 */
	public static byte[] MessageDigest(byte[] plain,String digestAlg) throws NoSuchProviderException, NoSuchAlgorithmException{
		// Throws NoSuchProviderException if the "INFOSEC" provider is not registered.
		MessageDigest dig = MessageDigest.getInstance(digestAlg, "INFOSEC");
		
		byte[] hash = dig.digest(plain);
		return hash;
	}
	
	/**
	 * Message digest over a stream, for large plaintexts.
	 * @param in
	 * @param digestAlg
	 * @return
	 * @throws Exception
	 */
	public static byte[] MessageDigest(InputStream in,String digestAlg) throws Exception{
		MessageDigest dig = MessageDigest.getInstance(digestAlg, "INFOSEC");
		// The pool object is taken only after getInstance succeeds, and it is freed in finally
		// even when a read fails. Each call allocates a 10485760-byte (10*1024*1024) buffer.
		Poolable lock = NetSignAgentUtil.encLockPool.getObject();
		try {
			byte[] bs = new byte[10*1024*1024];
			int readed = 0;
			while((readed = in.read(bs)) > 0){
				dig.update(bs, 0, readed);
			}

			return dig.digest();
		}finally{
			NetSignAgentUtil.encLockPool.freeObject(lock);
		}
	}
	
	/**
	 * HMAC over a stream.
	 * @param message
	 * @param key
	 * @param hmacAlg
	 * @return
	 * @throws Exception
	 */
	public static byte[] HMAC(InputStream message, byte[] key,String hmacAlg) throws Exception{
		// Key and Mac are set up before the pool object is taken, so a bad key or algorithm never
		// holds it. The buffer is 102400 bytes (100*1024).
		SecretKeySpec secretKeySpec = new SecretKeySpec(key, hmacAlg);
		
		Mac mac = Mac.getInstance(hmacAlg, "INFOSEC");
		mac.init(secretKeySpec);
		Poolable lock = NetSignAgentUtil.encLockPool.getObject();
		try{
			byte[] bs = new byte[100*1024];
			int readed = 0;
			while((readed = message.read(bs)) > 0){
				mac.update(bs, 0, readed);
			}
			
			return mac.doFinal();
		}finally{
			NetSignAgentUtil.encLockPool.freeObject(lock);
		}
	}
	
	/**
	 *
	 * @param plainText
	 * @param key
	 * @param algorithm
	 * @param iv
	 * @return
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeyException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidAlgorithmParameterException
	 */
	public static byte[] symmEncrypt(byte[] plainText, byte[] key, String algorithm, byte[] iv) throws NoSuchPaddingException,
			NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException,
			InvalidAlgorithmParameterException {

		// The same algorithm string is used as the key spec name and as the cipher transformation.
		// A null or empty iv means init without IV parameters.
		SecretKeySpec secretKey = new SecretKeySpec(key, algorithm);
		Cipher cipher = Cipher.getInstance(algorithm,"INFOSEC");
		// mode 1: encrypt
		if(iv!=null&&iv.length>0){
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(1, secretKey, ivParameterSpec);
		}else{
			cipher.init(1, secretKey);
		}

		return cipher.doFinal(plainText, 0, plainText.length);

	}	
	/**
	 *
	 * @param cipherText
	 * @param key
	 * @param algorithm
	 * @param iv
	 * @return
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeyException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidAlgorithmParameterException
	 */
	public static byte[] symmDecrypt(byte[] cipherText, byte[] key, String algorithm, byte[] iv) throws NoSuchPaddingException,
			NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException,
			InvalidAlgorithmParameterException {

		// Mirrors symmEncrypt. The iv must match the one used to encrypt, or decryption fails or
		// yields wrong bytes.
		SecretKeySpec secretKey = new SecretKeySpec(key, algorithm);
		Cipher cipher = Cipher.getInstance(algorithm,"INFOSEC");
		// mode 2: decrypt
		if(iv!=null&&iv.length>0){
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(2, secretKey, ivParameterSpec);
		}else{
			cipher.init(2, secretKey);
		}

		return cipher.doFinal(cipherText, 0, cipherText.length);

	}
	
	/**
	 * SM2 decryption; the plaintext is 97 bytes shorter than the ciphertext.
	 * @param cipherText
	 * @param prik
	 * @return
	 */
	public static byte[] sm2Decrypt(byte[]  cipherText,byte[] prik) throws Exception
	  {
	    // The plaintext buffer is ciphertext length minus 97. For example, 129 bytes of ciphertext
	    // give 32 bytes of plaintext, so 97 bytes or fewer are rejected.
	    if(cipherText == null || cipherText.length <= 97){
	      throw new Exception("invalid param");
	    }
	    byte[] plainText = new byte[cipherText.length-97];
	    boolean res = cn.com.brivotia.jcajce.jce.oscca.SM2.decrypt(cipherText,prik,plainText);
	    if(!res){
	      throw new Exception("dec failed");
	    }
	return plainText;
	  }

	/**
	 * Checks that the key label uses only letters, digits, '.' and '_'
	 * and does not start or end with '.' or '_'.
	 * @param keyLabel
	 * @return
	 */
	public static boolean isValidKeyLabel(String keyLabel){
		// An empty label throws StringIndexOutOfBoundsException at charAt(0), and null throws
		// NullPointerException. "key_1.a" passes, while "_k", "k." and "." fail.
		String Letters = ".1234567890_";
		String lowercase = "abcdefghijklmnopqrstuvwxyz";
		String upcase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		Letters = Letters+lowercase+upcase;
		if(keyLabel.charAt(0)=='_') return false;
		if(keyLabel.charAt(keyLabel.length()-1)=='_') return false;
		if(keyLabel.charAt(0)=='.') return false;
		if(keyLabel.charAt(keyLabel.length()-1)=='.') return false;
		for(int i = 0; i < keyLabel.length(); i++){
			int c = keyLabel.charAt(i);
			if(Letters.indexOf(c) < 0) return false;
		}
		return true;
	}

	/**
	 * Checks that the certificate subject contains none of the characters in Letters
	 * and no " =", and that it has a CN entry.
	 * @param subject
	 * @return
	 */
	public static boolean isValidSubject(String subject){
		// Any character of Letters anywhere rejects the subject. Null throws NullPointerException.
		String Letters = "'\"\uff0c><!^\u300b\u300a";
		for(int i = 0; i < subject.length(); i++){
			char c = subject.charAt(i);
			if(Letters.indexOf(c) >= 0) return false;
		}
		
		// This rejects "CN =". The CN check matches only "CN=" or "cn=" as a substring, so "Cn=x"
		// fails.
		if(subject.indexOf(" =") > -1 ) return false;
		if(subject.indexOf("CN=") < 0 && subject.indexOf("cn=") < 0) return false;
		return true;
	}
	
	/**
	 * Bank name check: CJK characters, word characters, parentheses and whitespace.
	 * @param bankName
	 * @return
	 */
	public static boolean isValidBankName(String bankName)
	{
		// Compiled on every call. \w is ASCII letters, digits and '_' by default, and \s includes
		// tab. The + rejects an empty string.
		String s = "^[\\u4E00-\\u9FA5\\w\\(\\)\\s]+$"; 
		Pattern pat = Pattern.compile(s);
		Matcher mat=pat.matcher(bankName);
		if(mat.matches()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Bank ID check: letters and digits only.
	 * @param bankID
	 * @return
	 */
	public static boolean isValidBankID(String bankID){
		// The + rejects an empty string. Null throws NullPointerException in matcher.
		String s = "^[A-Za-z0-9]+$"; 
		Pattern pat = Pattern.compile(s);
		Matcher mat=pat.matcher(bankID);
		if(mat.matches()){
			return true;
		}else{
		 return false;
		}
	}
	
	/**
	 * Returns the certificate in PEM form.
	 * @param base64Cert
	 * @return
	 */
	public static String addCertHeadAndTail(String base64Cert){
		String head = "-----BEGIN CERTIFICATE-----";
		String tail = "-----END CERTIFICATE-----";
		// Input is detected only by the head, and anything containing it is returned unchanged.
		if(base64Cert.indexOf(head) > -1){// already has head and tail
			return base64Cert;
		}
		// The platform line separator makes the output differ between operating systems.
		String separator = System.getProperty("line.separator");
		return head + separator + base64Cert + separator + tail;
	}
	
	/**
	 * Removes the PEM head and tail from the certificate.
	 * @param pemCert
	 * @return
	 */
	public static String removeCertHeadAndTail(String pemCert){
		String head = "-----BEGIN CERTIFICATE-----";
		String tail = "-----END CERTIFICATE-----";
		if(pemCert.indexOf(head) > -1){
			// replaceFirst takes a regex, but the head and tail contain no special characters, so
			// they match literally. trim runs only when the head is present.
			pemCert = pemCert.replaceFirst(head, "").replaceFirst(tail, "").trim();
		}
		return pemCert;
	}
	
	/**
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception {
		String s = "dd\u6d4b\u8bd5\u94f6\u884c  \t()adddjf112";
		System.out.println(isValidBankName(s));
		String bankID = "sdfjdfkdfe12234";
		System.out.println(isValidBankID(bankID));
	}	
}
