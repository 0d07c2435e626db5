/*
 * Locates the n-th child of a DER-encoded structure by walking element headers with DERBytes and
 * copying out raw bytes, without decoding any types. derDecode is the separate path that turns
 * bytes into a parsed object. readConstructedElementByIndex reads the outer header at offset 0 and
 * passes its content range on to readOrderedElementByIndex.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.asn1.DERInputStream;
import cn.com.brivotia.asn1.DERObject;
import cn.com.brivotia.netsign.exceptions.DERDecodeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 通过原始的字节数据，简单地读ASN.1或DER编码数据结构。
 *
 */
public class DERUtil {

    /**
     * 从已编码的DER结构中，顺序读出第index个元素。 不能解码类型，只能提供原始的字节数据。
     * @param data
     * @param index
     * @throws DERDecodeException
     * @return
     */
    public static byte[] readConstructedElementByIndex(byte[] data, int index, boolean isexplicit) throws DERDecodeException {
        DERBytes dbs = new DERBytes(data, 0);
        if (false == dbs.isConstructed()) {
            throw new DERDecodeException("not constructed ASN1 type");
        }
        // index is zero-based and counts children within the outer element's content.
        return readOrderedElementByIndex(data, dbs.getContentOffset(), dbs.getContentLength(), index, isexplicit);
    }

    public static byte[] readOrderedElementByIndex(byte[] data, int offset, int length, int index, boolean isexplicit)
            throws DERDecodeException {
        //  判断参数的合法性
        if (offset >= data.length) {
            throw new DERDecodeException("bytes error");
        }

        //  数据访问越界判断
        DERBytes next = null;
        int n = offset;
        // Clips the range at the array end, so a declared length past it cannot push reads
        // further.
        int len = (offset + length) <= data.length ? length : data.length - offset;
        // Skips index elements by adding each one's full size. For content 02 01 05 04 02 AA BB
        // and index 1, n moves past the three-byte integer to the 04.
        for (int i = 0; (i < index) && (len > 0); i++) {
            next = new DERBytes(data, n);
            n += next.getLength();
            len -= next.getLength();
        }
        // Running out of bytes before the wanted element means index is at or beyond the child
        // count.
        if (len <= 0) {
            throw new DERDecodeException("bytes error");
        }
        //  读相应的数据
        next = new DERBytes(data, n);
        byte[] bytes = null;
        // Non-explicit returns the whole element with its header; explicit returns only its
        // content, e.g. AA BB in the example above.
        if (!isexplicit) {
            bytes = new byte[next.getLength()];
            for (int i = 0; i < next.getLength(); i++) {
                bytes[i] = data[n + i];
            }
        } else {
            bytes = new byte[next.getContentLength()];
            for (int i = 0; i < next.getContentLength(); i++) {
                bytes[i] = data[next.getContentOffset() + i];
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
            // An IOException from the stream is rethrown as a DERDecodeException with the same
            // message.
            throw new DERDecodeException(ex.getMessage());
        }
    }
}
