package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.der.util.DERUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.oscca.sm2.SM2Util;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

public class ConvertSM2Cipher {

	public static final String C132 = "C132";
	public static final String C123 = "C123";
	public static final String ASN1 = "ASN1";
	public static final String NOASN1 = "NOASN1";

	public static void main(String[] args) throws Exception {

		String xcoordinate =     "12caf7e524dfdba72e6792acc77b53d74c8f6d534cd6bb87e52bc07cf944e112";
		String ycoordinate =     "19d1bc06979d9ece57b4e3182ce3b207cd13213a752e90c6a97da82b63c96a31";
		String hash =            "d5258f36424948d3ea569dd28171bae956d2ab8a9a3f06726f889d5a60720b17";
		String cipherText =      "8c401c88bdeb836d60bfc0d25fb6aaed";
		
		String noAsn1C132 =      "04"+xcoordinate+ycoordinate+hash+cipherText;
		String asn1C132 =        "3078022012caf7e524dfdba72e6792acc77b53d74c8f6d534cd6bb87e52bc07cf944e112022019d1bc06979d9ece57b4e3182ce3b207cd13213a752e90c6a97da82b63c96a310420d5258f36424948d3ea569dd28171bae956d2ab8a9a3f06726f889d5a60720b1704108c401c88bdeb836d60bfc0d25fb6aaed";

		String noAsn1C123 =      "04"+xcoordinate+ycoordinate+cipherText+hash;
		String asn1C123 =        "3078022012caf7e524dfdba72e6792acc77b53d74c8f6d534cd6bb87e52bc07cf944e112022019d1bc06979d9ece57b4e3182ce3b207cd13213a752e90c6a97da82b63c96a3104108c401c88bdeb836d60bfc0d25fb6aaed0420d5258f36424948d3ea569dd28171bae956d2ab8a9a3f06726f889d5a60720b17";
		byte[] res = null;
		res = convert(Utils.hex2byte(asn1C132),C132,NOASN1,C132);
		if(!Arrays.equals(Utils.hexString2ByteArray(noAsn1C132), res)) throw new Exception("error");
		System.out.println(" asn1 c132 to raw c132 success");
		
		res = convert(Utils.hex2byte(noAsn1C132),C132,ASN1,C132);
		if(!Arrays.equals(Utils.hexString2ByteArray(asn1C132), res)) throw new Exception("error");
		System.out.println(" raw c132 to asn1 c132 success");
		
		res = convert(Utils.hex2byte(noAsn1C123),C123,ASN1,C132);
		if(!Arrays.equals(Utils.hexString2ByteArray(asn1C132), res)) throw new Exception("error");
		System.out.println(" raw c123 to asn1 c132 success");

		res = convert(Utils.hex2byte(asn1C123),C123,ASN1,C132);
		if(!Arrays.equals(Utils.hexString2ByteArray(asn1C132), res)) throw new Exception("error");
		System.out.println(" ans1 c123 to asn1 c132 success");
		
		//test raw data
		asn1C132 = "3081c1022100b7ee1d7cd4cea5c1ad43519400c15bf3e6706c89347bb6f7df3e6a8d52dccefe02200262302d25cd225244701bcab7ad2ed1d4564f3011fc9fb59a00665b5c01047f04209b1582b6eb9028854f05943175eeaad2f62de74ae4c6727ea359cd210ed785830458ae20fa10c970befa687e5a6d01e443dc24e8d140f6f4029f943fd4504f5eef718596f9f0d85bf80dcc977e1dec79388cec1fc04dc53079472130d61fec646d8780727e411ba4bee83de19298bdfa3eb4c88269d1dfed756c";
		xcoordinate =     "b7ee1d7cd4cea5c1ad43519400c15bf3e6706c89347bb6f7df3e6a8d52dccefe";
		ycoordinate =     "0262302d25cd225244701bcab7ad2ed1d4564f3011fc9fb59a00665b5c01047f";
		hash =            "9b1582b6eb9028854f05943175eeaad2f62de74ae4c6727ea359cd210ed78583";
		cipherText =      "ae20fa10c970befa687e5a6d01e443dc24e8d140f6f4029f943fd4504f5eef718596f9f0d85bf80dcc977e1dec79388cec1fc04dc53079472130d61fec646d8780727e411ba4bee83de19298bdfa3eb4c88269d1dfed756c";
		noAsn1C132 =      "04"+xcoordinate+ycoordinate+hash+cipherText;
		res = convert(Utils.hex2byte(noAsn1C132),C132,ASN1,C132);
		if(!Arrays.equals(Utils.hexString2ByteArray(asn1C132), res)) throw new Exception("error");
		System.out.println(" raw c132 to asn1 c132 success");

	}
	
	/**
	 * <pre>
	 * convert asn1 sm2Cipher or raw sm2Cipher to asn1/noasn1 sm2Cipher
	 * in C132 or C123
	 * </pre>
	 * @param cipher sm2Cipher data
	 * @param fromCipherOrder C132/C123
	 * @param toPacking ASN1/NOASN1
	 * @param toCipherOrder C132/C123
	 * @return sm2Cipher by order and with the encoded style
	 * @throws IOException parse or convert sm2Cipher error
	 * @throws CryptoException data error
	 */
	public static byte[] convert(byte[] cipher,String fromCipherOrder,String toPacking,String toCipherOrder) throws IOException,CryptoException{
		// All three order and packing names must match the constants exactly; anything else is
		// rejected before parsing.
		if(cipher == null || cipher.length==0) throw new IOException(" cipher input empty");
		if(!(C132.equals(fromCipherOrder) || C123.equals(fromCipherOrder)) ) throw new IOException(" fromCipherOrder input error : "+fromCipherOrder);
		if(!(C132.equals(toCipherOrder) || C123.equals(toCipherOrder)) ) throw new IOException(" toCipherOrder input error : "+toCipherOrder);
		if(!(ASN1.equals(toPacking) || NOASN1.equals(toPacking)) ) throw new IOException(" toPacking input error : "+toPacking);
        
		ConsoleLogger.logBinary("SM2Cipher", cipher);
        ConsoleLogger.logString("fromCipherOrder ",fromCipherOrder);
        ConsoleLogger.logString("toPacking ",toPacking);
        ConsoleLogger.logString("toCipherOrder ",toCipherOrder);
        
        byte[][] ret = parseAsn1SM2Cipher(cipher, fromCipherOrder) ;
        if(ret == null) ret =  parseRawSM2Cipher(cipher, fromCipherOrder);

        return ASN1.equals(toPacking) ? genAsn1SM2Cipher( ret[0],ret[1],ret[2],ret[3], toCipherOrder)
									 : genRawSM2Cipher( ret[0],ret[1],ret[2],ret[3], toCipherOrder);
	}
	
	
	/**
	 * parse asn1 sm2 encoded data to 4 byte array
	 * @param SM2Cipher sm2Cipher data
	 * @param cipherOrder C132/C123
	 * @return xcoordinate, ycoordinate , hash, cipherText; null if the data can not be parsed as asn1
	 * @throws IOException the coordinates are not a sm2 public key
	 */
	private static byte[][] parseAsn1SM2Cipher(byte[] SM2Cipher, String cipherOrder) throws IOException{
        byte [] xcoordinate = null;
        byte [] ycoordinate = null;
        byte [] hash = null;
        byte [] cipherText = null;
        
        try{
	        // Only a leading 0x30 is tried as DER; any parse failure, including too few segments,
	        // is logged and turned into null so the caller can fall back to the raw layout.
	        if (SM2Cipher[0] != 0x30) throw new IOException("parseAsn1SM2Cipher-Not a der encoded sm2 cipher");
	        DERSegment derCipher = new DERSegment(SM2Cipher);
	        derCipher = derCipher.getInnerDERSegment();
	        xcoordinate = derCipher.nextDERSegment().getInnerData();
	        ycoordinate = derCipher.nextDERSegment().getInnerData();
	        if(C132.equals(cipherOrder)) {
		        hash        = derCipher.nextDERSegment().getInnerData();
		        cipherText  = derCipher.nextDERSegment().getInnerData();
	        }else{
		        cipherText  = derCipher.nextDERSegment().getInnerData();
		        hash        = derCipher.nextDERSegment().getInnerData();
	        }
        }catch(Exception e ){
        	ConsoleLogger.logString("parse asn1 sm2cipher failed ", e.getMessage());
        	return null ;
        }

        // The curve check runs outside the try, so a well-formed DER structure holding an
        // off-curve point is reported as an error instead of falling back to raw parsing.
        if(!checkPublicKey(xcoordinate, ycoordinate)) throw new IOException("parseAsn1SM2Cipher-Not a sm2 public key");
        return new byte[][]{ xcoordinate,ycoordinate,hash,cipherText };
	}
	
	/**
	 * gen asn1 sm2 encoded data
	 * @param xcoordinate the coordinate x of ecc point
	 * @param ycoordinate the coordinate y of ecc point 
	 * @param hash hash of the cipherText
	 * @param cipherText xor(M,f(k))
	 * @param cipherOrder C132/C123
	 * @return sm2Cipher data in asn1 style by order
	 */
	private static byte[] genAsn1SM2Cipher(byte[] xcoordinate, byte[] ycoordinate, byte[] hash,byte[] cipherText,String cipherOrder){
		// DER INTEGER content must be minimal, so leading zero bytes are stripped; an all-zero
		// coordinate would shrink to empty and then index out of bounds.
		while(xcoordinate[0] == 0){
			byte[] tmp = new byte[xcoordinate.length-1];
			System.arraycopy(xcoordinate, 1, tmp, 0, tmp.length);
			xcoordinate = tmp;
		}
		
		while(ycoordinate[0] == 0){
			byte[] tmp = new byte[ycoordinate.length-1];
			System.arraycopy(ycoordinate, 1, tmp, 0, tmp.length);
			ycoordinate = tmp;
		}
        // A set top bit would make the INTEGER read as negative, so one 0x00 is prepended; for
        // example x starting 0xb7 is encoded as 02 21 00 b7..., 35 bytes in all.
        if((xcoordinate[0]) < 0){
            byte [] tmp = new byte[xcoordinate.length + 1 ];
            tmp[0] = 0;
            System.arraycopy(xcoordinate, 0, tmp, 1, xcoordinate.length);
            xcoordinate = DERUtil.generateDERCode(0x02, tmp);
        }else{
        	xcoordinate = DERUtil.generateDERCode(0x02, xcoordinate);	
        }
        if((ycoordinate[0]) < 0){
            byte [] tmp = new byte[ycoordinate.length + 1 ];
            tmp[0] = 0;
            System.arraycopy(ycoordinate, 0, tmp, 1, ycoordinate.length);
            ycoordinate = DERUtil.generateDERCode(0x02, tmp);
        }else{
        	ycoordinate = DERUtil.generateDERCode(0x02, ycoordinate);	
        }
        hash = DERUtil.generateDERCode(0x04, hash);
        cipherText = DERUtil.generateDERCode(0x04, cipherText);
        
        // The order only moves the two OCTET STRINGs; the coordinates always come first.
        byte[] all = null;
        if(C132.equals(cipherOrder))
        	all = connectByteArray(new byte[][]{ xcoordinate,ycoordinate,hash,cipherText });
        else
        	all = connectByteArray(new byte[][]{ xcoordinate,ycoordinate,cipherText,hash });
         
		return DERUtil.generateDERCode(0x30, all);
	}
	
	/**
	 * parse raw sm2 encoded data to 4 byte array
	 * @param SM2Cipher sm2 encoded by raw style
	 * @param cipherOrder C132/C123
	 * @return xcoordinate,ycoordinate,hash,cipherText
	 */
	private static byte[][] parseRawSM2Cipher(byte[] SM2Cipher, String cipherOrder) throws CryptoException{
		byte [] xcoordinate = new byte[32];
		byte [] ycoordinate = new byte[32];
		byte [] hash = new byte[32];
		byte [] ciphertext = null;

		// Raw layout is x(32) y(32) then hash(32) and cipherText in the given order, with an
		// optional leading 0x04; the cipherText length is whatever remains, so input shorter than
		// 96 or 97 bytes fails with a negative array size.
		if (SM2Cipher[0] != 0x04){
			
			ciphertext = new byte[SM2Cipher.length - 96];
			
			System.arraycopy(SM2Cipher, 0, xcoordinate, 0, 32);
	        System.arraycopy(SM2Cipher, 32, ycoordinate, 0, 32);
	        
	        if(C132.equals(cipherOrder)) {
		        System.arraycopy(SM2Cipher, 64, hash, 0, 32);
		        System.arraycopy(SM2Cipher, 96, ciphertext, 0, ciphertext.length);
	        }
	        else {
        		System.arraycopy(SM2Cipher, 64, ciphertext, 0, ciphertext.length);
		        System.arraycopy(SM2Cipher, 64+ciphertext.length, hash, 0, 32);
	        }
	        if(!checkPublicKey(xcoordinate, ycoordinate)) throw new CryptoException("parseRawSM2Cipher-check xcoordinate and ycoordinate failed ");
		}else{
			ciphertext = new byte[SM2Cipher.length - 97];
			
	        System.arraycopy(SM2Cipher, 1, xcoordinate, 0, 32);
	        System.arraycopy(SM2Cipher, 33, ycoordinate, 0, 32);
	        
	        if(C132.equals(cipherOrder)) {
		        System.arraycopy(SM2Cipher, 65, hash, 0, 32);
		        System.arraycopy(SM2Cipher, 97, ciphertext, 0, ciphertext.length);
	        }
	        else {
        		System.arraycopy(SM2Cipher, 65, ciphertext, 0, ciphertext.length);
		        System.arraycopy(SM2Cipher, 65+ciphertext.length, hash, 0, 32);
	        }
	        // A raw cipher without the 0x04 prefix can still start with byte 0x04 when x does, so
	        // the prefixed reading is checked against the curve first and the unprefixed one is
	        // tried only when it fails.
	        if(!checkPublicKey(xcoordinate, ycoordinate)) {
	        	// leading 0x04 may be part of the x coordinate, retry without prefix
	        	ciphertext = new byte[SM2Cipher.length - 96];
				System.arraycopy(SM2Cipher, 0, xcoordinate, 0, 32);
		        System.arraycopy(SM2Cipher, 32, ycoordinate, 0, 32);
		        if(C132.equals(cipherOrder)) {
			        System.arraycopy(SM2Cipher, 64, hash, 0, 32);
			        System.arraycopy(SM2Cipher, 96, ciphertext, 0, ciphertext.length);
		        }
		        else {
	        		System.arraycopy(SM2Cipher, 64, ciphertext, 0, ciphertext.length);
			        System.arraycopy(SM2Cipher, 64+ciphertext.length, hash, 0, 32);
		        }
		        if(!checkPublicKey(xcoordinate, ycoordinate)) throw new CryptoException("parseRawSM2Cipher-check xcoordinate and ycoordinate failed ");
	        }
	        
		}
		return new byte[][]{xcoordinate,ycoordinate,hash,ciphertext};
		
	}
	
	/**
	 * gen raw sm2Cipher data
	 * @param xcoordinate the coordinate x of ecc point
	 * @param ycoordinate the coordinate y of ecc point 
	 * @param hash hash of the cipherText
	 * @param cipherText xor(M,f(k))
	 * @param cipherOrder C132/C123
	 * @return sm2Cipher data in raw style by order
	 */
	private static byte[] genRawSM2Cipher(byte[] xcoordinate, byte[] ycoordinate, byte[] hash,byte[] cipherText,String cipherOrder){
		// Coordinates are fixed at 32 bytes in raw form: shorter values are left-padded with zeros
		// and longer ones, such as a DER value with a sign byte, keep their last 32 bytes.
		byte[] x32 = new byte[32];
		byte[] y32 = new byte[32];
		dataCopy(xcoordinate, x32);
		xcoordinate = x32;
		dataCopy(ycoordinate, y32);
		ycoordinate = y32;
				
		if(cipherOrder.equals(C132))
			return connectByteArray(new byte[][]{{0x04},xcoordinate,ycoordinate,hash,cipherText});
		else
			return connectByteArray(new byte[][]{{0x04},xcoordinate,ycoordinate,cipherText,hash});
	}

	/**
	 * Right-aligns the source in the destination, keeping the low-order bytes when the source is
	 * longer and zero-filling the front when it is shorter.
	 */
	private static void dataCopy(byte[] from, byte[] to) {
		if(from.length >= to.length) System.arraycopy(from, from.length - to.length, to, 0, to.length);
		else System.arraycopy(from, 0, to, to.length - from.length, from.length);
	}

	/**
	 * Concatenates the arrays in order; any null element throws.
	 */
	public static byte[] connectByteArray(byte[][] data){
		int i = 0, len = 0;
		for(i=0;i<data.length;i++){len += data[i].length;}
		byte[] tmp = new byte[len];
		int off = 0;
		for(i=0;i<data.length;i++){
			System.arraycopy(data[i], 0, tmp, off, data[i].length);
			off += data[i].length;
		}
		return tmp;
	}

	private static BigInteger three = new BigInteger("3");
	/**
	 * 
	 * @param x coordinate x of ecc point
	 * @param y coordinate y of ecc point
	 * @return whether the point lies on the sm2 curve
	 */
	public static boolean checkPublicKey(byte[] x,byte[] y) {
		// A zero byte is prepended so the big-endian bytes are always read as a non-negative
		// number.
		byte[] tmp = new byte[x.length+1];
		System.arraycopy(x, 0, tmp, 1, x.length);
		BigInteger px = new BigInteger(tmp);
		tmp = new byte[y.length+1];
		System.arraycopy(y, 0, tmp, 1, y.length);
		BigInteger py = new BigInteger(tmp);
		// Checks y^2 = x^3 - 3x + b (mod p), the SM2 curve equation with a = -3, using the modulus
		// and b from SM2Util; the coordinates are not range-checked against p.
		py = py.multiply(py).mod(SM2Util.gmp);  // y*y mod p
		BigInteger s = px.multiply(px).subtract(three).multiply(px).add(SM2Util.gmb).mod(SM2Util.gmp); // ((x*x-3) * x + b) mod p
		if(py.equals(s)) return true;																	// y*y mod p == (((x*x-3) * x + b) mod p)
		return false;
	}
	
	/**
	 * check input asn1 sm2cipher
	 * @param sm2Cipher the asn1 data to check , sm2cipher must be base64 encoded
	 * @return check success or failed
	 */
	public static boolean checkAsn1SM2Cipher (String sm2Cipher){
		// Only the DER shape and the first two INTEGERs are checked; the hash and cipherText
		// segments are not read, so a truncated tail still passes.
		byte[] SM2Data = Base64.decode(sm2Cipher);
        byte [] xcoordinate = null;
        byte [] ycoordinate = null;
        
        try{
	        if (SM2Data[0] != 0x30) throw new IOException("parseAsn1SM2Cipher-Not a der encoded sm2 cipher");
	        DERSegment decCipher = new DERSegment(SM2Data);
	        decCipher = decCipher.getInnerDERSegment();
	        xcoordinate = decCipher.nextDERSegment().getInnerData();
	        ycoordinate = decCipher.nextDERSegment().getInnerData();
	        if(!checkPublicKey(xcoordinate, ycoordinate)) throw new IOException("parseAsn1SM2Cipher-Not a sm2 public key");
	        return true;
        }catch(Exception e ){
        	ConsoleLogger.logString("parse asn1 sm2cipher failed ", e.getMessage());
        	return false;
        }
	}
	
	/**
	 * <pre>
	 * check and convert sm2 cipher , return a byte [2][]
	 * byte[0][] : the asn1 sm2 cipher in C132 order, or the input data if it is not asn1
	 * byte[1][] : {1}  : asn1 cipher whose hash and cipherText are both 32 bytes
	 *             {2}  : not an asn1 sm2 cipher
	 *             null : otherwise
	 * </pre>
	 * @param sm2Cipher base64 encoded sm2 cipher
	 * @return the checked or converted cipher and its tag
	 * @throws IOException parse sm2Cipher error
	 * @throws CryptoException data error
	 */
	public static byte[][] convertSM2Sequence(String sm2Cipher) throws IOException,CryptoException{
		// The data is decoded twice, once inside the check and once here.
		boolean asn1SM2Cipher = checkAsn1SM2Cipher(sm2Cipher);
		byte[] sm2Data = Base64.decode(sm2Cipher);
		byte[][] checkValue = new byte[2][];
		byte[][] ret = null;
		if(asn1SM2Cipher){
			ret = parseAsn1SM2Cipher(sm2Data, C132);
		    // Under C132 the third segment is read as the hash; if it is not 32 bytes the data is
		    // taken to be C123, and the two OCTET STRINGs are swapped when re-encoding to C132.
		    if(ret[2].length == 32){
		    	checkValue[0] = sm2Data;
		    	// Both OCTET STRINGs are 32 bytes, so the order cannot be told from length alone;
		    	// tag 1 leaves the choice to converSM2CipherByTag.
		    	if(ret[3].length == 32){
		    		checkValue[1] = new byte[]{1};
		    	}
		    	return checkValue;
		    }else{
		    	// ret[3] and ret[2] are passed swapped on purpose so that the segment read as the
		    	// hash lands in the cipherText position.
		    	byte[] sm2ConvertData = genAsn1SM2Cipher(ret[0], ret[1], ret[3], ret[2], C132);
		    	checkValue[0] = sm2ConvertData;
		    	return checkValue;
		    }			
		}else{
	    	// Anything failing the ASN.1 check, including raw data, is returned unchanged with tag
	    	// 2.
	    	checkValue[0] = sm2Data;
	    	checkValue[1] = new byte[]{2};
	    	return checkValue;			
		}
	}
	
	/**
	 * Tag 1 re-reads DER data as C123 and writes C132; tag 2 does the same for raw data. Any other
	 * tag returns null.
	 */
	public static byte[] converSM2CipherByTag(String SM2Cipher,byte tag) throws IOException,CryptoException{
		byte[][] ret = null;
		byte[] result = null;
		byte[] SM2Data = Base64.decode(SM2Cipher);
		switch(tag){
			case 1:
				ret = parseAsn1SM2Cipher(SM2Data, C123);
				result = genAsn1SM2Cipher( ret[0],ret[1],ret[2],ret[3], C132);
				break;
			case 2:
				ret = parseRawSM2Cipher(SM2Data,C123);
				result = genRawSM2Cipher(ret[0],ret[1],ret[2],ret[3],C132);
				break;
			default:
				break;
		}
		return result;
	}
}
