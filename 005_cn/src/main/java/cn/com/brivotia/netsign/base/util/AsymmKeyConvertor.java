/*
 * Converts asymmetric public keys from DER structures into raw byte layouts, using small
 * byte-array helpers. Coordinates are resized with tail-aligned copies, a leading sign byte can be
 * removed, and the parts are joined in order.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.jcajce.asn1.ASN1Object;
import cn.com.brivotia.jcajce.asn1.ASN1Sequence;
import cn.com.brivotia.jcajce.asn1.DERBitString;
import cn.com.brivotia.jcajce.asn1.DERSequence;
import cn.com.brivotia.jcajce.asn1.x509.RSAPublicKeyStructure;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;

import java.io.IOException;
import java.math.BigInteger;

public class AsymmKeyConvertor {
	
	/**
	 * Returns 65 bytes: 0x04, then X, then Y, each forced to 32 bytes by dataCopy. A 33-byte
	 * coordinate loses its first byte, and a 31-byte one gets one leading zero.
	 */
	public static byte[] SM2PublicKeyAsn12Raw(byte[] SM2PublicKey){
		byte[] x = new byte[32];
		byte[] y = new byte[32];
		
		JCESM2PublicKey jcesm2PublicKey = new JCESM2PublicKey(SM2PublicKey);
		byte[] xtmp = jcesm2PublicKey.getX();
		byte[] ytmp = jcesm2PublicKey.getY();
		dataCopy(xtmp,x);
		dataCopy(ytmp,y);
		
		//x y合并，前面加一字节4，表示不压缩
		byte[] raw = connectByteArray(new byte[][]{{4},x,y});
		 
		return raw;
	}
	
	public static void RSAPublicKeyAsn12Raw(byte[] RSAPublicKey) throws IOException {
		
		// Decodes the input as a DER sequence whose element at index 1 must be a bit string; its
		// bytes are then decoded again as an RSA key structure holding the modulus and exponent.
		DERSequence derPrikInfoEcparms = (DERSequence)ASN1Object.fromByteArray(RSAPublicKey);
		
		byte[] data = ((DERBitString)derPrikInfoEcparms.getObjectAt(1)).getBytes();
		
		RSAPublicKeyStructure rsaPublicKeyStructure = new RSAPublicKeyStructure((ASN1Sequence)ASN1Object.fromByteArray(data));
		
		BigInteger module = rsaPublicKeyStructure.getModulus();

		BigInteger exponent = rsaPublicKeyStructure.getPublicExponent();
		
	    //将模数用一块长度为 模数长度的空间接收
	    byte[] n = new byte[module.bitLength()>>3];
	    
	    //模数直接copy后面的字节
	    dataCopy(module.toByteArray(),n);
	    
	    //指数需要去除可能存在的0x00
	    asUnsignedByteArray(exponent);
	    
	    
	}
	
	/**
	 * 按尾部对齐copy数据
	 * 
	 * @param from 源数据
	 * @param to 目的空间
	 */
	public static void dataCopy(byte[] from,byte[] to){
		// The copy aligns on the right. A longer source loses its leading bytes; a shorter source
		// leaves the head of the destination untouched, which is zero in a freshly allocated
		// array.
		if(from.length >= to.length){
			System.arraycopy(from, from.length-to.length, to, 0, to.length);
		}else{
			System.arraycopy(from, 0, to, to.length-from.length, from.length);
		}
	}
	
	
	/**
	 * Removes only one leading zero byte, the sign byte Java adds when the top bit is set. 128
	 * gives {00,80} from toByteArray and returns {80}; 65537 stays {01,00,01}. Zero returns an
	 * empty array.
	 */
	public static byte[] asUnsignedByteArray(BigInteger value)
    {
        byte[] bytes = value.toByteArray();
        if (bytes[0] == 0)
        {
            byte[] tmp = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, tmp, 0, tmp.length);
            return tmp;
        }
        return bytes;
    }
	
	public static byte[] connectByteArray(byte[][] data){
		// First pass sums the lengths so the result is allocated once; the second pass copies each
		// part in array order.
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


}
