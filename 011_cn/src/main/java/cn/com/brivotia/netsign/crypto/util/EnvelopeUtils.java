/*
 * Builds DER tag-length headers around byte arrays and prints results in hex for inspection.
 * generateDERCode picks the short or long length form and relies on long2Bytes for the minimal
 * big-endian bytes of the long form. main turns on debug logging and then runs parse on an
 * embedded sample.
 */
package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EnvelopeUtils {
	
	
	public static void main(String[] args) {
		String envHead = "MISAAAEsBgoqgRzPVQYBBAIDoISAAAEaMISAAAEUAgECMYHZMIHWAgECME8wRTERMA8GA1UEAxMIYXBwU00ySUQxIzAhBgNVBAoTGklORk9TRUMgVGVjaG5vbG9naWVzIFNNMklEMQswCQYDVQQGEwJjbgIGAJWY34BgMA0GCSqBHM9VAYItAwUABHEETYKh6WSCojQGFhx+Q8kQDZEMlT22PsP/b7I6itBIawUMGuYYyzIv3QUevRUhWQtY5M1dPlPWu3s0dAHWhS2ADzzCvJMLLvh6dlldPmb0iVidBNRBr3j70zW1xgFPFpV8rOO6paNJ3xAOXg/HDtDCRDCEgAAALwYKKoEcz1UGAQQCATAbBgcqgRzPVQFoBBAJ9/fc8nOWyE+Qg6N4VCMDgISAAAAA";
		byte[] envHeadBs = Base64.decode(envHead);
		ConsoleLogger.isDebug = true;
		parse(envHeadBs);
	}
	
	public static void parse(byte[] p7data){
		int typeSeq = 0x30;
		DERSegment p7 = new DERSegment(p7data);
		printBytes2Hex(p7.getInnerData());
		System.out.println(p7data.length);
		// Wraps the whole input in a SEQUENCE whose declared length is the input length plus
		// 22222.
		byte[] envPart = generateDERCode(typeSeq, p7data, 22222);
		printBytes2Hex(envPart);
	}
	
	private static void printBytes2Hex(byte[] bs){
		System.out.println(Utils.toLowerCaseHex(bs));
	}
	
	public static byte[] generateDERCode(int type,byte[] content,long extraLength){
		int ctLen = content.length;
		long length = ctLen + extraLength;
		byte[] lengthBs = null;
		// The short form covers 0 to 127 in one byte. From 128 on, the first byte is 0x80 plus the
		// count of length bytes; for example, 300 is 0x012C and is written 82 01 2C.
		if(length >= 128){
			byte[] all = long2Bytes(length);
			int longByteLen = all.length;
			lengthBs = new byte[longByteLen + 1];
			lengthBs[0] = (byte) (0x80 + longByteLen);
			System.arraycopy(all, 0, lengthBs, 1, longByteLen);
		}else{
			lengthBs = new byte[]{(byte) length};	
		}
		int lenWith = lengthBs.length;
		// Only the content is copied, so extraLength raises the declared length without adding any
		// bytes. The type is cut to its low byte.
		byte[] all = new byte[1 + lenWith + ctLen];
		all[0] = (byte) type;
		System.arraycopy(lengthBs, 0, all, 1, lenWith);
		System.arraycopy(content, 0, all, 1 + lenWith, ctLen);
		return all;
	}
	
	public static byte[] long2Bytes(long value)
	{
	    ByteBuffer buffer = ByteBuffer.allocate(8);
	    buffer.order(ByteOrder.BIG_ENDIAN);
	    buffer.putLong(value);
	    
	    byte[] arr = buffer.array();
	    // Drops leading zero bytes, so 300 yields 01 2C. For 0 no byte is nonzero, the loop never
	    // breaks, and all 8 zero bytes are returned.
	    for(int i = 0, s = arr.length; i<s; i++){
	    	if(arr[i] == 0){
	    		continue;
	    	}
	    	int len = s - i;
	    	byte[] tmp = new byte[len];
	    	System.arraycopy(arr, i, tmp, 0, len);
	    	arr = tmp;
	    	break;
	    }
	    return arr;
	}

}
