/*
 * Builds and reads a DER SEQUENCE holding an algorithm OID, an already encoded SM2Cipher element,
 * and two BIT STRINGs for the public key and the encrypted text. getEncoded inserts sm2cipher
 * verbatim, so it must already be a complete DER element, such as the output of
 * SM2Cipher.getEncoded. parse reads the elements in that order but never sets algid, so a parsed
 * object returns null from getAlgid.
 */
package cn.com.brivotia.oscca.sm2;

import cn.com.brivotia.asn1.DERObjectIdentifier;
import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.der.util.DERUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.ParseException;

/**
 * 数字信封结构：
 *  EnvelopedKey ::= SEQUENCE 
 *  { 
 * 	algid		OBJECT IDENTIFIER,		加密算法oid
 * 	sm2cipher	SM2Cipher,				传输密钥加密值
 * 	sm2pubk		BIT STRING,				SM2Cipher解密公钥
 *  enctext		BIT STRING				数据被加密后的cipher
 *  }
 */
public class SM2EnvelopedKey {
	
	/**
	 * The same OID that main sets as algid.
	 */
	public static final String OID_SM4="1.2.156.10197.1.104";
	
	private String algid;
	
	private byte[] sm2cipher;
	
	private byte[] sm2pubk;
	
	private byte[] enctext;
	
	public byte[] getEncoded() throws IOException,GeneralSecurityException{
		// algid must be set first; DERObjectIdentifier is built from its dotted string form.
		byte[] algID=new DERObjectIdentifier(this.algid).getDEREncoded();
		byte[] sm2Cipher=this.sm2cipher;
		// Tag 3 is BIT STRING. parse reads these two fields back with getInnerData, so they return
		// as content bytes without tag or length.
		byte[] sm2Pubk=DERUtil.generateDERCode(3, sm2pubk);
		byte[] encText=DERUtil.generateDERCode(3, enctext);
		
		byte[] all=DERUtil.connect(new byte[][]{algID,sm2Cipher,sm2Pubk,encText});
		
		// Tag 48 (0x30) wraps the four concatenated elements as the outer SEQUENCE.
		byte[] result=DERUtil.generateDERCode(48, all);
		return result;
	}
	
	public static SM2EnvelopedKey parse(byte[] der)throws ParseException{
		DERSegment ders=new DERSegment(der).getInnerDERSegment();
		// skip the leading algorithm OID
		if(ders.getType()==6){
			ders=ders.subDERSegment(1);
		}
		
		SM2EnvelopedKey key=new SM2EnvelopedKey();
		DERSegment ds=ders.nextDERSegment();
		// Keeps the cipher with its tag and length, mirroring how getEncoded embeds it, so it can
		// be passed straight to SM2Cipher.parse.
		key.setSm2cipher(ds.getEncoded());
		
		ds=ders.nextDERSegment();
		key.setSm2pubk(ds.getInnerData());
		
		ds=ders.nextDERSegment();
		key.setEnctext(ds.getInnerData());
		
		return key;
	}
	
	public String getAlgid() {
		return algid;
	}

	public byte[] getSm2cipher() {
		return sm2cipher;
	}

	public byte[] getSm2pubk() {
		return sm2pubk;
	}

	public byte[] getEnctext() {
		return enctext;
	}

	public void setAlgid(String algid) {
		this.algid = algid;
	}

	public void setSm2cipher(byte[] sm2cipher) {
		this.sm2cipher = sm2cipher;
	}

	public void setSm2pubk(byte[] sm2pubk) {
		this.sm2pubk = sm2pubk;
	}

	public void setEnctext(byte[] enctext) {
		this.enctext = enctext;
	}

	/**
	 * Round-trips a sample envelope that has an empty public key. It prints the length of the
	 * public key bytes read back. The encoding from getEncoded4ex is discarded.
	 */
	public static void main(String[] args) throws Exception{
		
		FileOutputStream out=null;
		try{
			SM2EnvelopedKey enkey = new SM2EnvelopedKey();
			enkey.setAlgid("1.2.156.10197.1.104");
			SM2Cipher cipher = new SM2Cipher() ;
			cipher.setX("1234".getBytes());
			cipher.setY("5678".getBytes());
			cipher.setHash("Uw7nLp7Q6AEl9KnGzi2xBhUCuc52DaV4t5Vm2K4ogW8=".getBytes());
			cipher.setEnct("NDU2Nw==".getBytes());			
			byte[] sm2cipher = cipher.getEncoded();
			enkey.setSm2cipher(sm2cipher);
			
			SM2PublicKey key = new SM2PublicKey();
			key.setX("12345678123456781234567812345678".getBytes());
			key.setY("12345678123456781234567812345678".getBytes());
			key.getEncoded4ex();
			enkey.setSm2pubk("".getBytes());
			enkey.setEnctext("NDU2Nw==".getBytes());
			
		    byte[] encData=enkey.getEncoded();
		    
		    SM2EnvelopedKey dekey=SM2EnvelopedKey.parse(encData);
		    System.out.println("---"+dekey.getSm2pubk().length);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(out!=null) out.close();
		}
		    
	}
}
