/*
 * Helpers over DER-encoded bytes. The index readers walk the elements of a constructed value with
 * DERBytes, whose getLength is used here as an element's total size and whose content offset and
 * length locate its value. derDecode and derEncode wrap the library's DER streams, turning
 * IOException into DERDecodeException or DEREncodeException.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.asn1.DERInputStream;
import cn.com.brivotia.asn1.DERObject;
import cn.com.brivotia.asn1.DEROutputStream;
import cn.com.brivotia.netsign.exceptions.DERDecodeException;
import cn.com.brivotia.netsign.exceptions.DEREncodeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * <p>内部DER工具类</p>
 */
public class DERUtil {

    /**
     * 从原始数据类型中读取指定的构造类型，并依据指定的索引返回对应的底层数值
     * @param bytes byte[]
     * @param index int
     * @param useValue boolean true时只返回元素的内容部分，false时返回完整的DER编码
     * @return byte[]
     * @throws DERDecodeException
     */
    public static byte[] readConstructedElementByIndex(byte[] bytes,int index,boolean useValue) throws DERDecodeException {
        DERBytes dbs=new DERBytes(bytes,0);
        dbs.getTag();
        // A primitive outer element has no children to index, so it is rejected before walking.
        if(!dbs.isConstructed())
            throw new DERDecodeException("not constructed ASN1 type");
        // The children are read from the outer element's content. For a SEQUENCE of an INTEGER and
        // an OCTET STRING, index 1 returns the OCTET STRING, or only its value bytes when useValue
        // is true.
        return readOrderedElementByIndex(bytes, dbs.getContentOffset(), dbs.getContentLength(), index, useValue);
    }

    public static byte[] readOrderedElementByIndex(byte[] bytes,int offset,int length,int index,boolean useValue) throws DERDecodeException{
        if(offset>=bytes.length)
            throw new DERDecodeException("bytes error");
        DERBytes dbs=null;
        int pos=offset;
        // The range is clipped to the array: with 10 bytes, offset 4 and length 20, only 6 bytes
        // are walked.
        int remainLen=(offset+length)<=bytes.length?length:(bytes.length-offset);
        int count=0;
        // Skips index whole elements. If the range runs out first, the check below throws; for
        // example, index 2 among two children leaves remainLen at 0.
        while(count<index && remainLen>0){
            dbs=new DERBytes(bytes,pos);
            pos+=dbs.getLength();
            remainLen-=dbs.getLength();
            count++;
        }
        if(remainLen<=0)
            throw new DERDecodeException("bytes error");
        dbs=new DERBytes(bytes,pos);
        byte[] returnObj=null;

        if(!useValue){
            returnObj=new byte[dbs.getLength()];

            for(int i=0; i < dbs.getLength();i++){
            	returnObj[i]=bytes[pos+i];
            }

            return returnObj;
        }

        // Content bytes are copied from getContentOffset, an absolute position within bytes.
        returnObj=new byte[dbs.getContentLength()];

        for (int i = 0; i < dbs.getContentLength(); i++) {
            byte v = bytes[dbs.getContentOffset() + i];
            returnObj[i] = v;
        }

        return returnObj;
    }

    /**
     * DER解码(byte[] -> DERObject)
     * @param encoded byte[] encoded input
     * @return DERObject
     * @throws DERDecodeException
     */
    public static DERObject derDecode(byte[] encoded) throws DERDecodeException {
        try {
            ByteArrayInputStream decodedBytes = new ByteArrayInputStream(encoded);
            DERInputStream in = new DERInputStream(decodedBytes);
            return in.readObject();
        } catch (IOException ex) {
            throw new DERDecodeException(ex.getMessage());
        }
    }

    /**
     * DER编码(DERObject -> byte[])
     * @param obj DERObject DERObject input
     * @return byte[]
     * @throws DEREncodeException
     */
    public static byte[] derEncode(DERObject obj) throws DEREncodeException {
        try {
            ByteArrayOutputStream encodedBytes = new ByteArrayOutputStream();
            DEROutputStream out = new DEROutputStream(encodedBytes);
            out.writeObject(obj);
            return encodedBytes.toByteArray();
        } catch (IOException ex) {
            // The exception message is the class name of obj; the IOException's own message is
            // dropped.
            throw new DEREncodeException(obj.getClass().getName());
        }
    }
}
