/*
 * Defines the application's numeric result codes with their messages and translates raw netsign
 * return codes into them. A reflection pass gathers every ErrorEntry constant into codeMap for
 * message lookup. Three tables map raw codes to result codes: baseMap for connection results,
 * certMap for certificate upload and signMap for signing. The per-operation methods look in their
 * own table first, fall back to baseMap, and otherwise return a fixed failure code for that
 * operation.
 */
package cn.com.zalrovik.sign.agent.constant;

import cn.com.zalrovik.sign.agent.pojo.ErrorEntry;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CfitErrInfo {
	private static final ErrorEntry SUCCESS = new ErrorEntry(1000, "成功");
	// 连接部分1001~1099
	private static final ErrorEntry CONN_ACCESS_DENY = new ErrorEntry(1001, "访问被拒绝");
	private static final ErrorEntry CONN_TOO_MANY_CONNECTION = new ErrorEntry(1002, "连接数超过上限");
	private static final ErrorEntry CONN_INVALID_SERVER_PORT = new ErrorEntry(1003, "连接端口不可用");
	private static final ErrorEntry CONN_INVALID_SERVER_IP = new ErrorEntry(1004, "无效的ip地址");
	private static final ErrorEntry CONN_CONNECT_TIMEOUT = new ErrorEntry(1005, "连接超时");
	private static final ErrorEntry CONN_VERIFY_PASSWORD_FAILED = new ErrorEntry(1006, "连接密码错误");
	private static final ErrorEntry CONN_CONNECT_REFUSED = new ErrorEntry(1007, "连接被拒绝");
	private static final ErrorEntry CONN_UNKNOWN_CONNECT_ERROR = new ErrorEntry(1008, "其他连接异常");

	// 断开连接 1101~1199
	private static final ErrorEntry NOT_CONNECT_SERVER = new ErrorEntry(1101, "签名服务器未连接");
	private static final ErrorEntry CLOSE_SERVER_FAILED = new ErrorEntry(1102, "断开连接失败，其他异常");

	// 上传公钥 2001~2099
	private static final ErrorEntry CERT_DN_NOT_FOUND = new ErrorEntry(2001, "公钥证书DN不存在");
	private static final ErrorEntry CERT__VERIFY_CRL_FAILED = new ErrorEntry(2002, "证书CRL核验非法");
	private static final ErrorEntry CERT_CHECK_CHAIN_FAILED = new ErrorEntry(2003, "核验证书链失败，证书非法");
	private static final ErrorEntry CERT_UPLOAD_FAILED = new ErrorEntry(2004, "公钥证书上传失败");

	// 签名， 3001~3099
	private static final ErrorEntry SIGN_CERT_NOT_FOUND = new ErrorEntry(3001, "签名者DN未找到");
	private static final ErrorEntry SIGN_CERT_VALIDATE = new ErrorEntry(3002, "数字证书已过期");
	private static final ErrorEntry SIGN_CERT_INVALID = new ErrorEntry(3003, "数字证书不合法");
	private static final ErrorEntry SIGN_CHECK_ROOT_FAILED = new ErrorEntry(3004, "数字证书签发机构检查失败");
	private static final ErrorEntry SIGN_RAW_SIGN_FAILED = new ErrorEntry(3005, "编制Raw签名失败");
	private static final ErrorEntry SIGN_VERIFY_RAW_FAILED = new ErrorEntry(3006, "核验Raw签名失败");
	private static final ErrorEntry SIGN_DETACHED_FAILED = new ErrorEntry(3007, "编制Detached失败");
	private static final ErrorEntry SIGN_DETACHED_VERIFY_FAILED = new ErrorEntry(3008, "核验Detached失败");

	/**
	 * Keyed by result code and valued by ErrorEntry. Static initialisers run in source order, and
	 * this map is declared after every constant, so each field read below already holds its entry.
	 */
	private static Map codeMap = new HashMap();
	static {
		try {
			// 读取所有ErrorEntry类型的静态字段
			Field[] fields = CfitErrInfo.class.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				Field f = fields[i];
				// Only fields of type ErrorEntry are taken, so the Map fields of this class are
				// skipped.
				if (ErrorEntry.class.equals(f.getType())) {
					ErrorEntry e = (ErrorEntry) f.get(null);
					codeMap.put(e.getCode(), e);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * These tables map a raw netsign code to the result code of an entry, not to the entry itself.
	 * Several raw codes can share one result: -100001 to -100004 all give 1001.
	 */
	private static Map baseMap = new HashMap();
	private static Map certMap = new HashMap();
	private static Map signMap = new HashMap();

	static {
		// base location
		put2Map(0, SUCCESS, baseMap);
		put2Map(1, SUCCESS, baseMap);
		// 拒绝访问
		put2Map(-100001, CONN_ACCESS_DENY, baseMap);
		put2Map(-100002, CONN_ACCESS_DENY, baseMap);
		put2Map(-100003, CONN_ACCESS_DENY, baseMap);
		put2Map(-100004, CONN_ACCESS_DENY, baseMap);
		// 超过上限
		put2Map(-10062005, CONN_TOO_MANY_CONNECTION, baseMap);
		//端口错误
		put2Map(-10063001, CONN_INVALID_SERVER_PORT, baseMap);
		put2Map(-1008, CONN_INVALID_SERVER_PORT, baseMap);
		//ip地址错误
		put2Map(-1000, CONN_INVALID_SERVER_IP, baseMap);
		//连接超时
		put2Map(-10063003, CONN_CONNECT_TIMEOUT, baseMap);
		//密码错误
		put2Map(-100006, CONN_VERIFY_PASSWORD_FAILED, baseMap);
		//拒绝连接
		put2Map(-10063002, CONN_CONNECT_REFUSED, baseMap);
		//未连接
		put2Map(-1006, NOT_CONNECT_SERVER, baseMap);
		put2Map(-1009, NOT_CONNECT_SERVER, baseMap);
		
		// cert location
		put2Map(-100205, CERT_DN_NOT_FOUND, certMap);
		put2Map(-100108, CERT__VERIFY_CRL_FAILED, certMap);
		put2Map(-100105, CERT_CHECK_CHAIN_FAILED, certMap);
		put2Map(-100124, CERT_CHECK_CHAIN_FAILED, certMap);
		// sign location
		put2Map(-100204, SIGN_CERT_NOT_FOUND, signMap);
		put2Map(-100106, SIGN_CERT_VALIDATE, signMap);
		put2Map(-100108, SIGN_CERT_INVALID, signMap);
		put2Map(-100105, SIGN_CHECK_ROOT_FAILED, signMap);
		put2Map(-100124, SIGN_CHECK_ROOT_FAILED, signMap);
	}

	/**
	 * Expects a result code declared above, which is what every mapping method returns. A raw
	 * netsign code has no entry in codeMap.
	 */
	public static String getErrMsg(int code) {
		ErrorEntry e = (ErrorEntry) codeMap.get(new Integer(code));
		return e.getMsg();
	}

	public static void main(String[] args) {
		System.out.println("start~" + "end");
	}

	/**
	 * Stores the entry's code rather than the entry, which is why the lookups below cast map
	 * values to Integer.
	 */
	private static void put2Map(int code, ErrorEntry e, Map map) {
		map.put(new Integer(code), e.getCode());
	}

	/**
	 * Any raw code missing from baseMap becomes 1008. For example, -1008 gives 1003, while 42
	 * gives 1008.
	 */
	public static int getBaseCode(int nsCode) {
		Integer code = (Integer) baseMap.get(new Integer(nsCode));
		if (code == null) {
			code = CONN_UNKNOWN_CONNECT_ERROR.getCode();
		}
		return code.intValue();
	}

	/**
	 * Looks in certMap, then baseMap, and otherwise returns 2004: -100105 gives 2003, 0 gives
	 * 1000, and an unmapped -5 gives 2004.
	 */
	public static int getCertCode(int nsCode) {
		Integer key = new Integer(nsCode);
		Integer code = (Integer) certMap.get(key);
		if (code != null) {
			return code.intValue();
		}
		code = (Integer) baseMap.get(new Integer(nsCode));
		if (code != null) {
			return code.intValue();
		}
		return CERT_UPLOAD_FAILED.getCode();
	}
	
	/**
	 * Uses the same three-step lookup as getCertCode, with a fallback the caller chooses.
	 * rsCode(-100106) gives 3002, rsCode(-1009) gives 1101 through baseMap, and rsCode(-7) gives
	 * 3005.
	 */
	private static int getSignCode(int nsCode, Integer expect) {
		Integer key = new Integer(nsCode);
		Integer code = (Integer) signMap.get(key);
		if (code != null) {
			return code.intValue();
		}
		code = (Integer) baseMap.get(new Integer(nsCode));
		if (code != null) {
			return code.intValue();
		}
		return expect.intValue();
	}
	
	public static int rsCode(int ns){
		return getSignCode(ns, SIGN_RAW_SIGN_FAILED.getCode());
	}
	
	public static int rvCode(int ns){
		return getSignCode(ns, SIGN_VERIFY_RAW_FAILED.getCode());
	}
	
	public static int dsCode(int ns){
		return getSignCode(ns, SIGN_DETACHED_FAILED.getCode());
	}
	
	public static int dvCode(int ns){
		return getSignCode(ns, SIGN_DETACHED_VERIFY_FAILED.getCode());
	}
}
