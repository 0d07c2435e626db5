/*
 * Converts SM2 ciphertexts between DER-encoded and raw form, and between two orders of the hash
 * and ciphertext parts. convert checks its option strings and first tries parseAsn1SM2Cipher. If
 * that returns null it parses the input as raw bytes instead. It then rebuilds the output with
 * genAsn1SM2Cipher or genRawSM2Cipher. Both parsers check that the recovered X and Y lie on the
 * curve in checkPublicKey, and main runs round-trip checks against fixed hex vectors.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.der.util.DERUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.oscca.sm2.SM2Util;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

public class ConvertSM2Cipher {
	
	/**
	 * C132 places the parts as X, Y, hash, ciphertext; C123 as X, Y, ciphertext, hash. Parsers and
	 * generators both branch on these constants.
	 */
	public final static String C132 = "C132";
	public final static String C123 = "C123";
	
	/**
	 * Choose only the output packing; the input packing is detected from the bytes.
	 */
	public final static String ASN1 = "ASN1";
	public final static String NOASN1 = "NOASN1";
	
	
	
	/**
	 * Each check converts a vector and compares it with the expected bytes, throwing on the first
	 * mismatch. The cases cover removing DER, adding DER, and reordering from C123 to C132.
	 */
	public static void main(String args[]) throws Exception{
		
		String xcoordinate = "12caf7e524dfdba72e6792acc77b53d74c8f6d534cd6bb87e52bc07cf944e112";
		String ycoordinate = "19d1bc06979d9ece57b4e3182ce3b207cd13213a752e90c6a97da82b63c96a31";
		String hash = "d5258f36424948d3ea569dd28171bae956d2ab8a9a3f06726f889d5a60720b17";
		String cipherText = "8c401c88bdeb836d60bfc0d25fb6aaed";
		
		String noAsn1C132 = new StringBuffer().append("04").
		append(xcoordinate).
		append(ycoordinate).
		append(hash).
		append(cipherText).
		toString();
		
		String asn1C132 = "3078022012caf7e524dfdba72e6792acc77b53d74c8f6d534cd6bb87e52bc07cf944e112022019d1bc06979d9ece57b4e3182ce3b207cd13213a752e90c6a97da82b63c96a310420d5258f36424948d3ea569dd28171bae956d2ab8a9a3f06726f889d5a60720b1704108c401c88bdeb836d60bfc0d25fb6aaed";
		
		String noAsn1C123 = new StringBuffer().append("04").
		append(xcoordinate).
		append(ycoordinate).
		append(cipherText).
		append(hash).
		toString();
		String asn1C123 = "3078022012caf7e524dfdba72e6792acc77b53d74c8f6d534cd6bb87e52bc07cf944e112022019d1bc06979d9ece57b4e3182ce3b207cd13213a752e90c6a97da82b63c96a3104108c401c88bdeb836d60bfc0d25fb6aaed0420d5258f36424948d3ea569dd28171bae956d2ab8a9a3f06726f889d5a60720b17";
		
		byte[] res = null;
		
	 	res =convert(Utils.hex2byte(asn1C132),C132,NOASN1,C132);
	 	if(!Arrays.equals(Utils.hexString2ByteArray(noAsn1C132), res)){
	 		throw new Exception("error");
	 	}
		System.out.println(" asn1 c132 to raw c132 success" );
	 	
	 	res = convert(Utils.hex2byte(noAsn1C132),C132,ASN1,C132);
	 	if(!Arrays.equals(Utils.hexString2ByteArray(asn1C132), res)){
	 		throw new Exception("error");
	 	}
		System.out.println(" raw c132 to asn1 c132 success" );
		

	 	// Raw C123 in and DER C132 out, so this case checks unpacking, reordering and DER encoding
	 	// in one call.
	 	res = convert(Utils.hex2byte(noAsn1C123),C123,ASN1,C132);
	 	if(!Arrays.equals(Utils.hexString2ByteArray(asn1C132), res)){
	 		throw new Exception("error");
	 	}
		System.out.println(" raw c123 to asn1 c132 success" );
		
		
		
	 	res = convert(Utils.hex2byte(asn1C123),C123,ASN1,C132);
	 	if(!Arrays.equals(Utils.hexString2ByteArray(asn1C132), res)){
	 		throw new Exception("error");
	 	}
		System.out.println(" ans1 c123 to asn1 c132 success" );
		
		
		// Second vector with a longer ciphertext, checked only from raw C132 to DER C132.
		asn1C132 = "3081c1022100b7ee1d7cd4cea5c1ad43519400c15bf3e6706c89347bb6f7df3e6a8d52dccefe02200262302d25cd225244701bcab7ad2ed1d4564f3011fc9fb59a00665b5c01047f04209b1582b6eb9028854f05943175eeaad2f62de74ae4c6727ea359cd210ed785830458ae20fa10c970befa687e5a6d01e443dc24e8d140f6f4029f943fd4504f5eef718596f9f0d85bf80dcc977e1dec79388cec1fc04dc53079472130d61fec646d8780727e411ba4bee83de19298bdfa3eb4c88269d1dfed756c";
		xcoordinate = "b7ee1d7cd4cea5c1ad43519400c15bf3e6706c89347bb6f7df3e6a8d52dccefe";
		ycoordinate = "0262302d25cd225244701bcab7ad2ed1d4564f3011fc9fb59a00665b5c01047f";
		hash = "9b1582b6eb9028854f05943175eeaad2f62de74ae4c6727ea359cd210ed78583";
		cipherText = "ae20fa10c970befa687e5a6d01e443dc24e8d140f6f4029f943fd4504f5eef718596f9f0d85bf80dcc977e1dec79388cec1fc04dc53079472130d61fec646d8780727e411ba4bee83de19298bdfa3eb4c88269d1dfed756c";
		
		
		noAsn1C132 = new StringBuffer().append("04").
		append(xcoordinate).
		append(ycoordinate).
		append(hash).
		append(cipherText).
		toString();
		
		
		 res = convert(Utils.hex2byte(noAsn1C132),C132,ASN1,C132);
	 	if(!Arrays.equals(Utils.hexString2ByteArray(asn1C132), res)){
	 		throw new Exception("error");
	 	}
		System.out.println(" raw c132 to asn1 c132 success" );
		
	}
	
	
	/**
	 * fromCipherOrder toCipherOrder 只能为C132或C123两者选其一
	 * toPacking 只能为 ASN1或NOASN1;
	 * */
	public static byte[] convert(byte[] cipher,String fromCipherOrder,String toPacking ,String toCipherOrder) throws IOException, CryptoException{
		
		// Null and empty input are rejected before any option is checked.
		if(cipher==null||cipher.length==0){
			throw new IOException(" cipher input empty");
		}
		
		if(!C132.equals(fromCipherOrder)&&!C123.equals(fromCipherOrder)){
			throw new IOException(" fromCipherOrder input error : "+fromCipherOrder);
		}
		
		if(!C132.equals(toCipherOrder)&&!C123.equals(toCipherOrder)){
			throw new IOException(" toCipherOrder input error : "+toCipherOrder);
		}
		
		if(!ASN1.equals(toPacking)&&!NOASN1.equals(toPacking)){
			throw new IOException(" toPacking input error : "+toPacking);
		}
		
		ConsoleLogger.logBinary("SM2Cipher",cipher);
		ConsoleLogger.logString("fromCipherOrder ", fromCipherOrder);
		ConsoleLogger.logString("toPacking ", toPacking);
		ConsoleLogger.logString("toCipherOrder ", toCipherOrder);
		
		byte[][] ret = null;
		//1.解析成4部分数据
		ret = parseAsn1SM2Cipher(cipher,fromCipherOrder);
		// The DER parser returns null when the first byte is not 0x30 or the DER walk throws; raw
		// parsing is then tried. A curve-check failure in the DER parser throws instead, so it
		// never falls through to raw parsing.
		if(ret == null){//无法按asn1解析时按裸数据解析
			ret = parseRawSM2Cipher(cipher,fromCipherOrder);
		}
		
		// ret is always in X, Y, hash, ciphertext order whatever the input order, which is why the
		// generators take the target order separately.
		if(ASN1.equals(toPacking)){
			return genAsn1SM2Cipher(ret[0],ret[1],ret[2],ret[3],toCipherOrder);
		}else{
			return genRawSM2Cipher(ret[0],ret[1],ret[2],ret[3],toCipherOrder);
		}
		
	}
	
	
	/**
	 * Expects a SEQUENCE of four elements and returns their contents. The coordinates can still
	 * carry a leading 0x00 from INTEGER encoding; genRawSM2Cipher later resizes them to 32 bytes.
	 */
	private static byte[][] parseAsn1SM2Cipher(byte[] SM2Cipher,String cipherOrder) throws IOException{
		byte[] xcoordinate = null;
		byte[] ycoordinate = null;
		byte[] hash = null;
		byte[] cipherText = null;
		
		try{
			  
			
			// Thrown inside the try, so it is caught below and becomes null, which sends convert
			// to raw parsing.
			if(SM2Cipher[0]!=0x30){
				throw new IOException("parseAsn1SM2Cipher-Not a der encoded sm2 cipher");
			}
			
			DERSegment derCipher = new DERSegment(SM2Cipher);

			derCipher = derCipher.getInnerDERSegment();

			xcoordinate = derCipher.nextDERSegment().getInnerData();
			ycoordinate = derCipher.nextDERSegment().getInnerData();
			if (C132.equals(cipherOrder)) {
			    hash = derCipher.nextDERSegment().getInnerData();
			    cipherText = derCipher.nextDERSegment().getInnerData();

			} else {
			    cipherText = derCipher.nextDERSegment().getInnerData();
			    hash = derCipher.nextDERSegment().getInnerData();
			}
			
		
		}catch(Exception e){
			ConsoleLogger.logString("parse asn1 sm2cipher failed ", e.getMessage());
			return null;
		}
		
		// Outside the try on purpose: a DER layout that parses but fails the curve check is
		// reported instead of being parsed again as raw bytes.
		if(!checkPublicKey(xcoordinate,ycoordinate)){
			throw new IOException("parseAsn1SM2Cipher-Not a sm2 public key");
		}
		
		return new byte[][]{xcoordinate,ycoordinate,hash,cipherText};
	}
	
	//先将4部分数据整理成无负号整数，然后再der编码
	private static byte[] genAsn1SM2Cipher(byte[] xcoordinate,byte[] ycoordinate,byte[] hash,byte[] cipherText,String cipherOrder ){
		
		// The coordinates are first stripped of all leading zero bytes, then given a single sign
		// byte only where DER INTEGER needs one.
		byte[] tmp = null;
		
		while(xcoordinate[0]==0){	
			tmp = new byte[xcoordinate.length-1];
			System.arraycopy(xcoordinate, 1, tmp, 0, tmp.length);
			xcoordinate = tmp;
		}
		
		while(ycoordinate[0]==0){
			tmp = new byte[ycoordinate.length-1];
			System.arraycopy(ycoordinate, 1, tmp, 0, tmp.length);
			ycoordinate = tmp;
		}
		
		// 0x02 INTEGER, 0x04 OCTET STRING, 0x30 SEQUENCE
		if (xcoordinate[0] < 0) {
		    tmp = new byte[xcoordinate.length + 1];
		    tmp[0] = 0x00;
		    System.arraycopy(xcoordinate, 0, tmp, 1, xcoordinate.length);
		    xcoordinate = DERUtil.generateDERCode(0x02, tmp);
		} else {
		    xcoordinate = DERUtil.generateDERCode(0x02, xcoordinate);
		}

		if (ycoordinate[0] < 0) {
		    tmp = new byte[ycoordinate.length + 1];
		    tmp[0] = 0x00;
		    System.arraycopy(ycoordinate, 0, tmp, 1, ycoordinate.length);
		    ycoordinate = DERUtil.generateDERCode(0x02, tmp);
		} else {
		    ycoordinate = DERUtil.generateDERCode(0x02, ycoordinate);
		}
		
		// Hash and ciphertext are wrapped as OCTET STRINGs without change.
		hash = DERUtil.generateDERCode(0x04, hash);
		cipherText = DERUtil.generateDERCode(0x04, cipherText);

		byte[] all = null;

		if (C132.equals(cipherOrder)) {
		    all = connectByteArray(new byte[][]{xcoordinate, ycoordinate, hash, cipherText});
		} else {
		    all = connectByteArray(new byte[][]{xcoordinate, ycoordinate, cipherText, hash});
		}

		return DERUtil.generateDERCode(0x30, all);
		
	}

	/**
	 * The hash is fixed at 32 bytes, and the ciphertext takes whatever remains after 96 bytes, or
	 * 97 when a leading 0x04 is consumed.
	 */
	private static byte[][] parseRawSM2Cipher(byte[] SM2Cipher,String cipherOrder) throws CryptoException{
		byte[] xcoordinate = new byte[32];
		byte[] ycoordinate = new byte[32];
		byte[] hash = new byte[32];
		byte[] ciphertext = null;
		
		// No prefix: X is at offset 0 and Y at 32. A 112-byte input gives a 16-byte ciphertext,
		// found at offset 96 for C132 or 64 for C123.
		if(SM2Cipher[0]!=0x04){
			ciphertext = new byte[SM2Cipher.length-96];
			
			System.arraycopy(SM2Cipher, 0, xcoordinate, 0, 32);
			System.arraycopy(SM2Cipher, 32, ycoordinate, 0, 32);
			if (C132.equals(cipherOrder)) {
				System.arraycopy(SM2Cipher, 64, hash, 0, 32);
				System.arraycopy(SM2Cipher, 96, ciphertext, 0, ciphertext.length);
			} else {
				System.arraycopy(SM2Cipher, 64, ciphertext, 0, ciphertext.length);
				System.arraycopy(SM2Cipher, 64+ciphertext.length, hash, 0, 32);
			}
			
			if(!checkPublicKey(xcoordinate,ycoordinate)){
				throw new CryptoException("parseRawSM2Cipher-check xcoordinate and ycoordinate failed ");
			}
		}else{
			// With the 0x04 prefix every offset moves by one. A 113-byte input gives a 16-byte
			// ciphertext.
			ciphertext = new byte[SM2Cipher.length-97];
			
			System.arraycopy(SM2Cipher, 1, xcoordinate, 0, 32);
			System.arraycopy(SM2Cipher, 33, ycoordinate, 0, 32);
			if (C132.equals(cipherOrder)) {
				System.arraycopy(SM2Cipher, 65, hash, 0, 32);
				System.arraycopy(SM2Cipher, 97, ciphertext, 0, ciphertext.length);
			} else {
				System.arraycopy(SM2Cipher, 65, ciphertext, 0, ciphertext.length);
				System.arraycopy(SM2Cipher, 65+ciphertext.length, hash, 0, 32);
			}
			
			if(!checkPublicKey(xcoordinate,ycoordinate)){
				// 裸数据本身也可能以0x04开头，被判断成无效公钥时，再按不去除 sm2cipher 的0x04字节解析
				ciphertext = new byte[SM2Cipher.length-96];
				
				System.arraycopy(SM2Cipher, 0, xcoordinate, 0, 32);
				System.arraycopy(SM2Cipher, 32, ycoordinate, 0, 32);
				if (C132.equals(cipherOrder)) {
					System.arraycopy(SM2Cipher, 64, hash, 0, 32);
					System.arraycopy(SM2Cipher, 96, ciphertext, 0, ciphertext.length);
				} else {
					System.arraycopy(SM2Cipher, 64, ciphertext, 0, ciphertext.length);
					System.arraycopy(SM2Cipher, 64+ciphertext.length, hash, 0, 32);
				}
				// Both readings failed the curve check, so the input is rejected.
				if(!checkPublicKey(xcoordinate,ycoordinate)){
					throw new CryptoException("parseRawSM2Cipher-check xcoordinate and ycoordinate failed ");
				}
			
			}
			
		}
		
		return new byte[][]{xcoordinate,ycoordinate,hash,ciphertext};
	}
	
	/**
	 * X and Y are forced to 32 bytes each, so the output is always 97 bytes plus the ciphertext
	 * length, starting with 0x04. The hash is copied as given.
	 */
	private static byte[] genRawSM2Cipher(byte[] xcoordinate,byte[] ycoordinate,byte[] hash,byte[] cipherText,String cipherOrder){
		
		 byte[] x32 = new byte[32];
		 byte[] y32 = new byte[32];
		 
		 dataCopy(xcoordinate,x32);		 
		 xcoordinate = x32;
		 
		 dataCopy(ycoordinate,y32);
		 ycoordinate = y32;
		 
		 // cipherOrder must be non-null here; convert has already limited it to C132 or C123.
		 if(cipherOrder.equals(C132)){
			 return connectByteArray(new byte[][]{ {0x04}, xcoordinate, ycoordinate,hash, cipherText});
		 }else{
			 return connectByteArray(new byte[][]{ {0x04}, xcoordinate, ycoordinate, cipherText,hash});
		 }
	}
	
	/**
	 * 按尾部对齐copy数据
	 * 
	 * @param from 源数据
	 * @param to 目的空间
	 */
	private static void dataCopy(byte[] from,byte[] to){
		// Same tail-aligned copy as AsymmKeyConvertor.dataCopy: it drops the head of a longer
		// source and pads a shorter one on the left.
		if(from.length >= to.length){
			System.arraycopy(from, from.length-to.length, to, 0, to.length);
		}else{
			System.arraycopy(from, 0, to, to.length-from.length, from.length);
		}
	}
	
	
	public static byte[] connectByteArray(byte[][] data){
		// Total length first, then the parts are copied one after another in array order.
		int len = 0;
		for(int i=0;i<data.length;i++){
			len += data[i].length;
		}
		byte[] tmp = new byte[len];
		int off =0;
		for(int i=0;i<data.length;i++){
			System.arraycopy(data[i],0,tmp,off,data[i].length);
			off +=data[i].length;
		}
		return tmp;
	}


	/**
	 * Subtracted from x squared in checkPublicKey, so the tested equation is y² ≡ x³ − 3x + b (mod
	 * p), with b and p taken from SM2Util.gmb and SM2Util.gmp.
	 */
	private static BigInteger curveA=new BigInteger("3");
	
	public static boolean checkPublicKey(byte[] x,byte[] y){
		// A zero byte in front makes BigInteger read the coordinate as unsigned, even when its top
		// bit is set.
		byte[] tmp = new byte[x.length + 1];
		System.arraycopy(x, 0, tmp, 1, x.length);
		BigInteger px = new BigInteger(tmp);
		
		tmp = new byte[y.length + 1];
		System.arraycopy(y, 0, tmp, 1, y.length);
		BigInteger py = new BigInteger(tmp);
		
		// Left side of the curve equation: y squared reduced mod p.
		py = py.multiply(py).mod(SM2Util.gmp);	
		
		// Computed as (x² − 3)·x + b, which equals x³ − 3x + b, reduced mod p so it can be
		// compared with the reduced y².
		BigInteger s = px.multiply(px).subtract(curveA).multiply(px).add(SM2Util.gmb).mod(SM2Util.gmp);
		
		if(py.equals(s)){
			return true;
		}
		
		return false;
	}
	
}
