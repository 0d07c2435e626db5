/*
 * Wraps an agent result as an int status code plus a key-value map that package code fills through
 * setResult and callers read through typed getters. Some keys are post-processed on read:
 * serial-number keys are reformatted by the mode from NetSignAgentRes.getSNMode, subject keys pass
 * through NetSignAgentUtil.getDN, and byte arrays can be encoded to text. A certificate stored
 * under SIGN_CERT can yield a decoded extension string. Static helpers split a packed byte buffer,
 * whose lengths are 8-digit decimal ASCII fields, into a form section of length-prefixed items and
 * a following file section of named entries.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.asn1.DERInputStream;
import cn.com.brivotia.asn1.DERObject;
import cn.com.brivotia.asn1.DEROctetString;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @class public class NetSignResult
 * @brief 本地代理计算之后的输出，它包含两部分：返回标识及结果值；结果值只包含内部所设置的数据。
 */

public class NetSignResult implements Serializable {

    // 返回数据名称常量值：摘要算法
    public final static String DIGEST_ALG = "DIGEST_ALG";

    // 返回数据名称常量值：加密算法
    public final static String ENC_ALG = "Enc_Alg";

    // 返回数据名称常量值：签名信息（包括签名值和签名数据，PKCS7方式）
    public final static String SIGN_TEXT = "Base64_Signed_Text";

    // 返回数据名称常量值：签名Id（XMLSignature方式）
    public final static String Sign_ID = "Signature_Id";

    // 返回数据名称常量值：Pdf 加密文本
    public final static String PDF_ENCRPT_TEXT = "Pdf_Encrypt_Text";

    // 返回数据名称常量值：明文数据
    public final static String PLAIN_TEXT = "Byte_Array_Plain_Text";

    // 返回数据名称常量值：数字信封
    public final static String ENC_TEXT = "Base64_Enveloped_Text";

    // 返回数据名称常量值：时间戳
    public final static String TSA_TEXT = "Base64_TSA_Text";

    // 返回数据名称常量值：签名证书
    public final static String SIGN_CERT = "X509Certificate_Sign_Cert";

    // 返回数据名称常量值：签名证书类型
    public final static String SIGN_CERT_TYPE = "Sign_Cert_Type";

    // 返回数据名称常量值：TSA签发时间
    public final static String TSA_GEN_TIME = "TSA_Gen_Time";

    // 返回数据名称常量值：签名证书主题
    public final static String SIGN_SUBJECT = "Sign_Subject";

    // 返回数据名称常量值：签名证书序列号
    public final static String SIGN_SER_NUMBER = "Sign_Ser_Number";

    // 返回数据名称常量值：签名证书颁发者
    public final static String SIGN_ISSUER_SUBJECT = "Sign_Issuer_Subject";

    // 返回数据名称常量值：签名证书有效起始日期
    public final static String SIGN_START_TIME = "Sign_Start_Time";

    // 返回数据名称常量值：签名证书有效结束日期
    public final static String SIGN_END_TIME = "Sign_End_Time";

    // 返回数据名称常量值：加密证书主题
    public final static String ENC_SUBJECT = "Enc_Subject";

    // 返回数据名称常量值：加密证书序列号
    public final static String ENC_SER_NUMBER = "Enc_Ser_Number";

    // 返回数据名称常量值：加密证书颁发者
    public final static String ENC_ISSUER_SUBJECT = "Enc_Issuer_Subject";

    // 返回数据名称常量值：加密证书有效起始日期
    public final static String ENC_START_TIME = "Enc_Start_Time";

    // 返回数据名称常量值：加密证书有效结束日期
    public final static String ENC_END_TIME = "Enc_End_Time";

    // 返回数据名称常量值：结果数目
    public final static String RESULT_NUMBER = "Result_Num";

    // 返回数据名称常量值：条码标识
    public final static String BARCODE_SYMBOLOGY = "BarCode_Symbology";

    /**
     * Status code; starts at 1 and changes only through the package-private setResult(int).
     */
    private int result = 1;

    /**
     * The no-arg constructor leaves this null, so the keyed getters and setResult(String, Object)
     * need an instance built with the Map constructor.
     */
    private Map results = null;

    public NetSignResult() {}

    void setResult(int result) {
        this.result = result;
    }

    /**
     * @fn public int getResult();
     * @brief 本地代理计算的返回结果
     * @return int 返回值
     */
    public int getResult() {
        return this.result;
    }

    /**
     * Reads the file section into a map from file name to content. Names are decoded with the
     * platform default charset, and a repeated name overwrites the earlier entry. Any parse or
     * bounds failure, including a non-digit length field, is rethrown as error -1021 with the
     * cause's message.
     */
    public static Map getFileItems(byte[] byteResults) throws NetSignAgentException{
        try {
            Map items = new HashMap();

            // 跳过表单区后依次解析文件项：长度(8位十进制)、文件名长度(8位十进制)、文件名、文件内容
            int pos = Integer.parseInt(new String(byteResults, 0, 8), 10) + 16;

            int fLen = 0;
            int fNameLen = 0;
            String fName = null;
            byte[] fContent = null;

            // Stops once pos reaches or passes the buffer end; a truncated last entry throws from
            // the String constructor or arraycopy instead.
            while (pos < byteResults.length) {
                fLen = Integer.parseInt(new String(byteResults, pos, 8), 10);
                pos += 8;
                fNameLen = Integer.parseInt(new String(byteResults, pos, 8), 10);
                pos += 8;
                fName = new String(byteResults, pos, fNameLen);
                pos += fNameLen;
                // The length field counts the 8-byte name-length field, the name and the content,
                // but not itself: fLen 20 with fNameLen 5 gives 20-5-8 = 7 content bytes, and pos
                // moves 8+8+5+7 = 28 bytes to the next entry.
                fContent = new byte[fLen - fNameLen - 8];
                System.arraycopy(byteResults, pos, fContent, 0, fLen - fNameLen - 8);
                pos += fLen - fNameLen - 8;
                items.put(fName, fContent);
            }
            return items;
        } catch (Throwable t) {
            throw new NetSignAgentException(-1021, t.getMessage());
        }
    }


    /**
     * Splits the form section into strings, in buffer order and decoded with the platform default
     * charset. Returns null when the section holds no items and wraps any failure as error -1020.
     */
    public static String[] getFormItems(byte[] byteResults) throws NetSignAgentException {
        try {

            List items = new ArrayList();

            int formsLen = 0;
            int pos = 0;
            int iLen;
            byte [] item;

            formsLen = Integer.parseInt(new String(byteResults, pos, 8), 10);
            pos += 8;
            // The first field is the absolute end offset of the form section, header included.
            // Because pos is 8 here, the second test rejects any negative value, e.g. -3 gives 8 >
            // 4.
            if(formsLen == 0|| pos> formsLen+7){
                return null;
            }
            // Each item is an 8-digit length followed by that many bytes: with end offset 19 and a
            // 3-byte item, pos goes 8 → 16 → 19 and the loop stops. An end offset from 1 to 8
            // skips the loop and yields null below.
            while (pos < formsLen) {
                iLen = Integer.parseInt(new String(byteResults, pos, 8), 10);
                pos += 8;
                item = new byte[iLen];
                System.arraycopy(byteResults, pos, item, 0, iLen);
                items.add(new String(item));
                pos += iLen;
            }
            if(items.size()==0){
                return null;
            }
            return (String[]) items.toArray(new String[items.size()]);
        } catch (Throwable t) {
            throw new NetSignAgentException(-1020, t.getMessage());
        }
    }
    /**
     * Walks the buffer the same way as getFormItems but keeps each item as a raw byte copy,
     * without charset decoding; the null and -1020 rules are the same.
     */
    public static byte[][] getFormItemsBytes(byte[] byteResults) throws NetSignAgentException {
        try {

            List items = new ArrayList();

            int formsLen = 0;
            int pos = 0;
            int iLen;
            byte [] item;

            formsLen = Integer.parseInt(new String(byteResults, pos, 8), 10);
            pos += 8;
            if(formsLen == 0|| pos> formsLen+7){
                return null;
            }
            while (pos < formsLen) {
                iLen = Integer.parseInt(new String(byteResults, pos, 8), 10);
                pos += 8;
                item = new byte[iLen];
                System.arraycopy(byteResults, pos, item, 0, iLen);
                items.add(item);
                pos += iLen;
            }
            if(items.size()==0){
                return null;
            }

            byte[][] bytes = new byte[items.size()][];
            int size = items.size();
            for(int i =0; i< size; i++){
                bytes[i] = (byte[]) items.get(i);
            }
            return bytes;
        } catch (Throwable t) {
            throw new NetSignAgentException(-1020, t.getMessage());
        }
    }

    /**
     * Walks the buffer the same way as getFileItems, but names stay as raw bytes. byte[] keys use
     * identity equality and hashing, so equal names stay separate entries and a lookup with a new
     * array finds nothing; read the map by iterating its entries.
     */
    public static Map getFileItemsBytes(byte[] byteResults) throws NetSignAgentException {
        try {
            Map items = new HashMap();

            // 跳过表单区后依次解析文件项：长度(8位十进制)、文件名长度(8位十进制)、文件名、文件内容
            int pos = Integer.parseInt(new String(byteResults, 0, 8), 10) + 16;

            int fLen = 0;
            int fNameLen = 0;
            byte[] fName = null;
            byte[] fContent = null;

            while (pos < byteResults.length) {
                fLen = Integer.parseInt(new String(byteResults, pos, 8), 10);
                pos += 8;
                fNameLen = Integer.parseInt(new String(byteResults, pos, 8), 10);
                pos += 8;
                fName = new byte[fNameLen];
                System.arraycopy(byteResults, pos, fName, 0, fNameLen);
                pos += fNameLen;
                fContent = new byte[fLen - fNameLen - 8];
                System.arraycopy(byteResults, pos, fContent, 0, fLen - fNameLen - 8);
                pos += fLen - fNameLen - 8;
                items.put(fName, fContent);
            }
            return items;
        } catch (Throwable t) {
            throw new NetSignAgentException(-1021, t.getMessage());
        }
    }

    /**
     * Stores the given map itself, so later setResult calls write into the caller's map.
     */
    public NetSignResult(Map results) {
        this.results = results;
    }

    /**
     * 获取本地代理返回外部值。
     */
    public Object getResult(String key) {
        // Returns the raw mapped value, or null for an absent key. Serial-number keys are the
        // exception: their non-null value must be a String, and it is reformatted by the current
        // SN mode.
        Object o = results.get(key);
        if((key.equals(ENC_SER_NUMBER)||key.equals(SIGN_SER_NUMBER))&&o!=null){
            String sn = (String)o;
            int snmode = NetSignAgentRes.getSNMode();
            // Mode 1 pads to even length with a leading zero, e.g. "ABC" becomes "0ABC". Mode 2
            // reads the value as hex and returns decimal, e.g. "1F" becomes "31". Other modes
            // return it unchanged. A non-hex value in mode 2 throws an uncaught
            // NumberFormatException.
            switch(snmode) {
                case 1:
                    sn = sn.length()%2 == 0?sn:"0"+sn;
                    return sn;
                case 2:
                    BigInteger snbi = new BigInteger(sn,16);
                    return snbi.toString(10);
                default:
                    return sn;
            }
        }else{
            return o;
        }
    }

    /**
     * 获取本地代理以二进制的形式返回外部值。
     */
    public byte[] getByteArrayResult(String key) throws NetSignAgentException {
        // Null covers both an absent key and a key mapped to null; any non-byte[] value raises
        // error -1019 and is not converted.
        Object o = results.get(key);
        if (o == null) {
            return null;
        }
        if (o instanceof byte[]) {
            return (byte[]) o;
        } else {
            throw new NetSignAgentException(-1019, "The result is not a byte array");
        }
    }

    /**
     * 获取本地代理以字符串的形式返回外部值。
     */
    public String getStringResult(String key) throws NetSignAgentException {
        Object o = results.get(key);
        if (o == null) {
            return null;
        }
        // Byte arrays become text through NetSignAgentUtil.encode; any type other than byte[] or
        // String raises error -1018.
        if (o instanceof byte[]) {
            return NetSignAgentUtil.encode((byte[]) o);
        } else if (o instanceof String) {
            // Uses the same serial-number formatting as getResult(String), so both getters return
            // equal text for these keys.
            if (key.equals(ENC_SER_NUMBER) || key.equals(SIGN_SER_NUMBER)) {
                String sn = (String) o;
                int snmode = NetSignAgentRes.getSNMode();
                switch(snmode) {
                    case 1:
                        sn = sn.length()%2 == 0?sn:"0"+sn;
                        return sn;
                    case 2:
                        BigInteger snbi = new BigInteger(sn,16);
                        return snbi.toString(10);
                    default:
                        return sn;
                }
            }else if (key.equals(SIGN_SUBJECT) ||key.equals(SIGN_ISSUER_SUBJECT)  || key.equals(ENC_SUBJECT) ||
                    key.equals(ENC_ISSUER_SUBJECT)) {
                // Subject and issuer keys are normalised by NetSignAgentUtil.getDN.
                return NetSignAgentUtil.getDN((String) o);
            } else {
                return (String) o;
            }
        } else {
            throw new NetSignAgentException(-1018, "The result is not a String");
        }
    }

    /**
     * 获取签名证书X509格式。
     */
    public X509Certificate getSignCert(){
        // Null when no certificate is stored; a value of another type under SIGN_CERT throws
        // ClassCastException.
        return  (X509Certificate)results.get(SIGN_CERT);
    }

    /**
     * 获取签名证书指定扩展值。
     */
    public String getCertExtensionValue(String OIDValue) throws NetSignAgentException{
        // A missing certificate and any decode failure both report error -1017. For an OID the
        // certificate lacks, getExtensionValue returns null, and getExtern then fails inside its
        // try, which also gives -1017.
        X509Certificate signcert =getSignCert();
        if(signcert==null){
            throw new NetSignAgentException(-1017, "The SignCert is NULl");
        }
        return getExtern(signcert.getExtensionValue(OIDValue));
    }
    /**
     * getExtensionValue wraps the extension in a DER OCTET STRING, so the first read unwraps it
     * and the second parses the inner value.
     */
    private static String getExtern(byte[] extensionValue) throws NetSignAgentException {
        String externvalue = null;
        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(extensionValue);
            DERInputStream derStream = new DERInputStream(byteStream);
            DEROctetString octetString = (DEROctetString) derStream.readObject();
            byte[] octets = octetString.getOctets();
            byteStream = new ByteArrayInputStream(octets);
            derStream = new DERInputStream(byteStream);
            DERObject derObject = derStream.readObject();
            // The inner object's public no-arg getString is called reflectively, so only DER types
            // that declare it succeed; others fail with NoSuchMethodException, reported as -1017.
            Class objClass = derObject.getClass();
            Class cls = Class.forName(objClass.getName());
            Method method = cls.getMethod("getString", null);
            externvalue = (String) method.invoke(derObject, null);
        } catch (Exception ex) {
            throw new NetSignAgentException(-1017, ex.getMessage());
        }
        return externvalue;
    }

    /**
     * @param key
     * @param result
     * @fn void setResult(String key, Object result)
     * @brief 本地代理服务设置返回外部数据
     */
    void setResult(String key, Object result) {
        // A repeated key replaces the earlier value.
        results.put(key, result);
    }
}
