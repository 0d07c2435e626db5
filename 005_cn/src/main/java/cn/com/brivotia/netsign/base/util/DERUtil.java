/*
 * Reads DER elements by position and decodes DER bytes into library objects.
 * readConstructedElementByIndex parses the header at index 0 and requires a constructed type. It
 * then hands the content offset and length to readOrderedElementByIndex, which walks the elements
 * one after another from that offset. derDecode stands apart and turns an IOException into a
 * DERDecodeException carrying the same message.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.jcajce.asn1.DERInputStream;
import cn.com.brivotia.jcajce.asn1.DERObject;
import cn.com.brivotia.netsign.exceptions.DERDecodeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class DERUtil {


	/**
	 * 获取DER编码中Constructed ASN1 Type内的第index个元素内容.
	 * 
	 * @param data  Constructed ASN1 Type的DER编码数据
	 * @param index 0,1,2,3..
	 * @param isexplicit true表示只取元素的内容，false表示取包含标签和长度的完整元素
	 * @return 元素数据
	 * @throws DERDecodeException
	 */
	public static byte[] readConstructedElementByIndex(byte[] data, int index,
			boolean isexplicit) throws DERDecodeException {
		
		DERBytes dbs = new DERBytes(data, 0);
		if (false == dbs.isConstructed()) {
			throw new DERDecodeException("not constructed ASN1 type");                         // ASN1 Type NOT Constructed
		}
		return readOrderedElementByIndex(data, dbs.getContentOffset(),
				dbs.getContentLength(), index, isexplicit);       
	}

	/**
	 * 从offset开始的length字节中读取第index个DER元素.
	 * 
	 * @param data
	 * @param offset
	 * @param length
	 * @param index
	 * @param isexplicit
	 * @return 元素数据
	 * @throws DERDecodeException
	 */
	public static byte[] readOrderedElementByIndex(byte[] data, int offset,
			int length, int index, boolean isexplicit) throws DERDecodeException {

		if (offset >= data.length) {
			throw new DERDecodeException("bytes error");
		}
		
		/*
		 * 计算实际的长度，避免读取时错误
		 */
		DERBytes next = null;
		int n = offset;
		// The range is clamped to the array end: with a data length of 100, offset 90 and length
		// 20, len becomes 10.
		int len = offset + length <= data.length ? length : data.length - offset;  

		/*
		 * 计算偏移
		 */
		for (int i = 0; i < index && len > 0;) {
			next = new DERBytes(data, n);
			n += next.getLength();
			len -= next.getLength();
			i++;
		}    
		
		// 已经读取完毕, 没有需要的DER数据了
		if (len <= 0){
			throw new DERDecodeException("bytes error");
		}

		/*
		 * 读出来
		 */
		next = new DERBytes(data, n);
		byte[] bytes = null;
		// false copies getLength() bytes starting at the element itself; true copies only
		// getContentLength() bytes from its content offset.
		if (false == isexplicit) {
			bytes = new byte[next.getLength()];
			for (int j = 0; j < next.getLength(); j++) {
				bytes[j] = data[n + j];
			}
		} else {
			bytes = new byte[next.getContentLength()];
			for (int j = 0; j < next.getContentLength(); j++) {
				bytes[j] = data[next.getContentOffset() + j];
			}
		}
		return bytes;
	}
	
	
	public static DERObject derDecode(byte[] b) throws DERDecodeException {
            try {
                ByteArrayInputStream decodedBytes = new ByteArrayInputStream(b);            
            	DERInputStream in = new DERInputStream(decodedBytes);
            	return in.readObject();
            } catch (IOException ex) {
            	throw new DERDecodeException(ex.getMessage());
            }
	}
}
