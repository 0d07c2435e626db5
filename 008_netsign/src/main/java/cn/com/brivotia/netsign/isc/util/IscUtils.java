package cn.com.brivotia.netsign.isc.util;

import cn.com.brivotia.netsign.isc.constant.AlgorithmConst;
import cn.com.brivotia.netsign.isc.constant.ConfigInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * <p>Description: 实用方法.
 * </p>
 */

public class IscUtils {

	/**
	 * 判断是否为空
	 * @param o 对象
	 * @return boolean true for empty
	 */
	public static boolean isEmpty(Object o) {
        // Only null and the zero-length String count as empty; any other object, even an empty
        // collection, is reported as not empty.
        if (o == null){
        	return true;
        }        
        if (o instanceof String) {
            if (((String)o).length() == 0){
            	return true;
        	}
        }		
		return false;
	}
	
	/**
	 * 判断是否为空白的字符串
	 * @param s 字符串
	 * @return boolean 为空白时返回 true
	 */
	public static boolean isBlank(String s) {
		if (isEmpty(s)){
			return true;
		}
		// Catches whitespace-only strings such as "  ", which isEmpty lets through.
		if (s.trim().length() == 0){
			return true;
		}
		return false;
	}
	
	/**
	 * 验证连接使用的参数
	 * @param provider 设备名
	 * @param container 容器名
	 * @param device 设备类型
	 * @return boolean true 为合法输入
	 */
	public static boolean verifyConnectParam(String provider, String container, int device) {
		// Only the exact default provider, container and type pass, so any other value fails; a
		// null name also fails because equals is called on the constant.
		if (!ConfigInfo.DEFAULT_PROVIDER.equals(provider)){
			return false;
		}
		if (!ConfigInfo.DEFAULT_CONTAINER.equals(container)){
			return false;
		}
		if (ConfigInfo.DEFAULT_TYPE != device){
			return false;
		}
		return true;
	}
	
	/**
	 * Flags are tested widest first, because BASE64_LINE (0x00410000) contains every BASE64
	 * (0x00400000) bit. Testing BASE64 first would map 0x00410000 to FORMAT_BASE64.
	 */
	public static int outputFormat(int input){
		if ((AlgorithmConst.PARAM_FORMAT_BASE64_LINE & input) == AlgorithmConst.PARAM_FORMAT_BASE64_LINE){
			return AlgorithmConst.FORMAT_BASE64_LINE;
		}else if ((AlgorithmConst.PARAM_FORMAT_BASE64 & input) == AlgorithmConst.PARAM_FORMAT_BASE64){
			return AlgorithmConst.FORMAT_BASE64;
		}else if ((AlgorithmConst.PARAM_FORMAT_HEX2 & input) == AlgorithmConst.PARAM_FORMAT_HEX2){
			return AlgorithmConst.FORMAT_HEX2;
		}
		return AlgorithmConst.FORMAT_HEX;
	}
	
	/**
	 * ATTACHED is tested before DETACHED, so an input with both bits set (0x3) yields ATTACHED; an
	 * input with neither bit gives RAW.
	 */
	public static int signResult(int input){
		int[] match = new int[]{AlgorithmConst.SIGNED_FORMAT_ATTACHED, AlgorithmConst.SIGNED_FORMAT_DETACHED};
		for (int i = 0; i < match.length; i++){
			if (findMatch(match[i], input)){
				return match[i];
			}
		}
		
		return AlgorithmConst.SIGNED_FORMAT_RAW;
	}
	
	/**
	 * True when every bit of type is set in value. A type of 0 always matches.
	 */
	public static boolean findMatch(int type, int value){
		return (type & value) == type;
	}
	
	/** 转换时间格式. **/
	private static DateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
	
	/**
	 * Expects "yyyyMMdd HH:mm:ss" in the default time zone, e.g. "20000101 00:00:00". The shared
	 * SimpleDateFormat is not thread-safe, so it is used under its own lock.
	 */
	public static long stringDate2long(String date) throws Exception{
		synchronized (df) {
			return df.parse(date).getTime();
		}
	}
}
