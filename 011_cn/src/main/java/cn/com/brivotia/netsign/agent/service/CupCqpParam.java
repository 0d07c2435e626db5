/*
 * Static read-only lookups over the configuration map that CUPCQPType.getConf() returns when the
 * class loads. Each boolean method returns true only when its key holds one exact string, and
 * false when the key is absent or holds anything else.
 */
package cn.com.brivotia.netsign.agent.service;

import cn.com.brivotia.netsign.agent.CUPCQPType;

import java.util.Map;

public class CupCqpParam {
    private static Map confMap = CUPCQPType.getConf();

    //sm2密文结构，raw：原始数据
    public static boolean isSm2CipherRaw() {
        // Values are cast to String, so a key holding a non-string value throws
        // ClassCastException.
        String v = (String) confMap.get("sm2CipherStructure");
        // The comparison is exact and case-sensitive, so "RAW" or " raw" gives false.
        if(v != null && "raw".equals(v)) {
            return true;
        }

        return false;
    }

    //sm2密文编码，true：hex编码数据
    public static boolean isSm2CipherHex(){
        String v = (String) confMap.get("sm2CipherFormat");
        if(v != null && "hex".equals(v)) {
            return true;
        }

        return false;
    }

    //sm2密文顺序，true：c123
    public static boolean isSm2CipherC123(){
        String v = (String) confMap.get("sm2CipherOrder");
        if(v != null && "c123".equals(v)) {
            return true;
        }

        return false;
    }

    //sm2签名是否为原始数据，true：rawSign
    public static boolean isSm2SignRaw(){
        String v = (String) confMap.get("sign");
        if(v != null && "rawSign".equals(v)) {
            return true;
        }

        return false;
    }

    //签名uid，未配置时为null
    public static byte[] getSm2SignUid(){
        // The value is cast directly to byte[], so it must be stored as bytes; a String there
        // throws ClassCastException.
        return (byte[]) confMap.get("cupSignUid");
    }
}
