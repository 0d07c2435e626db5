/*
 * Translates return codes from the underlying signing agent into this module's own error codes
 * (1000 to 4004) and maps those codes to Chinese messages. Each ErrorEntry constant pairs one code
 * with its message. At class load, reflection gathers the ErrorEntry fields into codeMap for
 * message lookup, and a second static block fills four tables from agent code to module code. Each
 * translator checks its operation's table, then the shared connection table, then returns a fixed
 * failure code. The translated code is what getErrMsg expects.
 */
package cn.com.zalrovik.sign.agent.constant;

import cn.com.zalrovik.sign.agent.pojo.ErrorEntry;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 封装错误码
 *
 */
public class CfitErrInfo {
	
	/**
	 * Codes group by leading digit: 1xxx connection, 2xxx certificate, 3xxx signing, 4xxx
	 * envelope. Each code must be unique, because codeMap is keyed by code and a duplicate would
	 * overwrite the earlier entry's message.
	 */
	private static final ErrorEntry SUCCESS = new ErrorEntry(1000, "成功");
	//1001 访问被拒绝
	private static final ErrorEntry CONN_ACCESS_DENY = new ErrorEntry(1001, "访问被拒绝");
	private static final ErrorEntry CONN_TOO_MANY_CONNECTION = new ErrorEntry(1002, "连接数超过上限");
	private static final ErrorEntry CONN_INVALID_SERVER_PORT = new ErrorEntry(1003, "连接端口不可用");
	private static final ErrorEntry CONN_INVALID_SERVER_IP = new ErrorEntry(1004, "无效的ip地址");
	private static final ErrorEntry CONN_CONNECT_TIMEOUT = new ErrorEntry(1005, "连接超时");
	private static final ErrorEntry CONN_VERIFY_PASSWORD_FAILED = new ErrorEntry(1006, "连接密码错误");
	//1007 连接被拒绝
	private static final ErrorEntry CONN_CONNECT_REFUSED = new ErrorEntry(1007, "连接被拒绝");
	private static final ErrorEntry CONN_UNKNOWN_CONNECT_ERROR = new ErrorEntry(1008, "其他连接异常");
	
	private static final ErrorEntry NOT_CONNECT_SERVER = new ErrorEntry(1101, "签名服务器未连接");
	private static final ErrorEntry CLOSE_SERVER_FAILED = new ErrorEntry(1102, "断开连接失败，其他异常");
	
	//2001 公钥证书DN不存在
	private static final ErrorEntry CERT_DN_NOT_FOUND = new ErrorEntry(2001, "公钥证书DN不存在");
	//2002 证书CRL核验非法
	private static final ErrorEntry CERT__VERIFY_CRL_FAILED = new ErrorEntry(2002, "证书CRL核验非法");
	//2003 核验证书链失败，证书非法
	private static final ErrorEntry CERT_CHECK_CHAIN_FAILED = new ErrorEntry(2003, "核验证书链失败，证书非法");
	private static final ErrorEntry CERT_UPLOAD_FAILED = new ErrorEntry(2004, "公钥证书上传失败");

	
	//3001 签名者DN未找到
	private static final ErrorEntry SIGN_CERT_NOT_FOUND = new ErrorEntry(3001, "签名者DN未找到");
	//3002 数字证书已过期
	private static final ErrorEntry SIGN_CERT_VALIDATE = new ErrorEntry(3002, "数字证书已过期");
	//3003 数字证书不合法
	private static final ErrorEntry SIGN_CERT_INVALID = new ErrorEntry(3003, "数字证书不合法");
	//3004 数字证书签发机构检查失败
	private static final ErrorEntry SIGN_CHECK_ROOT_FAILED = new ErrorEntry(3004, "数字证书签发机构检查失败");
	//3005 编制Raw签名失败
	private static final ErrorEntry SIGN_RAW_SIGN_FAILED = new ErrorEntry(3005, "编制Raw签名失败");
	//3006 核验Raw签名失败
	private static final ErrorEntry SIGN_VERIFY_RAW_FAILED = new ErrorEntry(3006, "核验Raw签名失败");
	//3007 编制Detached失败
	private static final ErrorEntry SIGN_DETACHED_FAILED = new ErrorEntry(3007, "编制Detached失败");
	//3008 核验Detached失败
	private static final ErrorEntry SIGN_DETACHED_VERIFY_FAILED = new ErrorEntry(3008, "核验Detached失败");
	

	//4001 无法找到加密数字信封的公钥证书
	private static final ErrorEntry ENVELOPE_CANNOT_FIND_CERT = new ErrorEntry(4001, "无法找到加密数字信封的公钥证书");
	//4002 加密数字信封失败
	private static final ErrorEntry ENVELOPE_MAKE_FAILED = new ErrorEntry(4002, "Server不能加密数字信封");
	//4003 解密数字信封失败
	public static final ErrorEntry ENVELOPE_DECRYPT_FAILED = new ErrorEntry(4003, "Server不能解密数字信封");
	//4004 无法识别的数字信封格式
	private static final ErrorEntry ENVELOPE_INVALID_FORMAT = new ErrorEntry(4004, "无法识别的数字信封格式");
	
	
	
	/**
	 * Filled by the next static block, which runs after the ErrorEntry fields above because static
	 * initializers run in textual order; an ErrorEntry field declared below that block would still
	 * be null when it is read.
	 */
	private static Map codeMap = new HashMap();
	static{
		// Any exception ends the scan and is only printed, leaving codeMap with the entries added
		// so far.
		try {
			Field[] fields = CfitErrInfo.class.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				Field f = fields[i];
				// Only fields whose type is exactly ErrorEntry are taken, so the Map fields are
				// skipped; private fields can be read here without setAccessible because the
				// reflective call comes from the declaring class.
				if(ErrorEntry.class.equals(f.getType())){
					ErrorEntry e = (ErrorEntry)f.get(null);
					codeMap.put(e.getCode(), e);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes a module code, not a raw agent code: getErrMsg(1101) returns "签名服务器未连接", while a raw
	 * agent code such as -1006 has no entry in codeMap.
	 */
	public static String getErrMsg(int code){
		ErrorEntry e = (ErrorEntry)codeMap.get(new Integer(code));
		return e.getMsg();
	}
	
	public static void main(String[] args) {
		System.out.println("start~end");
	}
	
	
	/**
	 * Stores agent code old mapped to the module code of e; a later call with the same agent code
	 * in the same map replaces the earlier value.
	 */
	private static void put2Map(int old, ErrorEntry e, Map map){
		map.put(new Integer(old), e.getCode());
	}
	
	/**
	 * Separate tables are needed because one agent code means different things per operation:
	 * -100108 becomes 2002 in certMap but 3003 in signMap.
	 */
	private static Map baseMap;
	private static Map certMap;
	private static Map signMap;
	private static Map envelopeMap;
	static{
		baseMap = new HashMap();
		certMap = new HashMap();
		signMap = new HashMap();
		envelopeMap = new HashMap();

		// Agent codes 0 and 1 both count as success, so every translator returns 1000 for them by
		// falling back to this table.
		put2Map(0, SUCCESS, baseMap);
		put2Map(1, SUCCESS, baseMap);
		put2Map(-100001, CONN_ACCESS_DENY, baseMap);
		put2Map(-100002, CONN_ACCESS_DENY, baseMap);
		put2Map(-100003, CONN_ACCESS_DENY, baseMap);
		put2Map(-100004, CONN_ACCESS_DENY, baseMap);
		put2Map(-10062005, CONN_TOO_MANY_CONNECTION, baseMap);
		put2Map(-10063001, CONN_INVALID_SERVER_PORT, baseMap);
		put2Map(-1008, CONN_INVALID_SERVER_PORT, baseMap);
		put2Map(-1000, CONN_INVALID_SERVER_IP, baseMap);
		put2Map(-10063003, CONN_CONNECT_TIMEOUT, baseMap);
		put2Map(-100006, CONN_VERIFY_PASSWORD_FAILED, baseMap);
		put2Map(-10063002, CONN_CONNECT_REFUSED, baseMap);
		put2Map(-1006, NOT_CONNECT_SERVER, baseMap);
		put2Map(-1009, NOT_CONNECT_SERVER, baseMap);
		
		put2Map(-100205, CERT_DN_NOT_FOUND, certMap);
		put2Map(-100108, CERT__VERIFY_CRL_FAILED, certMap);
		put2Map(-100105, CERT_CHECK_CHAIN_FAILED, certMap);
		put2Map(-100124, CERT_CHECK_CHAIN_FAILED, certMap);
		
		put2Map(-100204, SIGN_CERT_NOT_FOUND, signMap);
		put2Map(-100106, SIGN_CERT_VALIDATE, signMap);
		put2Map(-100108, SIGN_CERT_INVALID, signMap);
		put2Map(-100105, SIGN_CHECK_ROOT_FAILED, signMap);
		put2Map(-100124, SIGN_CHECK_ROOT_FAILED, signMap);
		
		put2Map(-100112, ENVELOPE_MAKE_FAILED, envelopeMap);
		put2Map(-100208, ENVELOPE_MAKE_FAILED, envelopeMap);
		put2Map(-100103, ENVELOPE_INVALID_FORMAT, envelopeMap);
		put2Map(-100203, ENVELOPE_CANNOT_FIND_CERT, envelopeMap);
		put2Map(-100202, ENVELOPE_DECRYPT_FAILED, envelopeMap);
		put2Map(-100115, ENVELOPE_MAKE_FAILED, envelopeMap);
		put2Map(-100224, ENVELOPE_CANNOT_FIND_CERT, envelopeMap);
		
		put2Map(-100128, ENVELOPE_MAKE_FAILED, envelopeMap);
		put2Map(-100100, ENVELOPE_MAKE_FAILED, envelopeMap);

		
	}
	
	/**
	 * Any agent code not in baseMap becomes 1008; e.g. -1009 gives 1101, while 42 gives 1008.
	 */
	public static int getBaseCode(int nsCode){
		Integer code = (Integer)baseMap.get(new Integer(nsCode));
		//默认都是链接错误
		if(code == null){
			code = CfitErrInfo.CONN_UNKNOWN_CONNECT_ERROR.getCode();
		}
		return code.intValue();
	}
	
	/**
	 * Checks certMap, then baseMap, else returns 2004; e.g. -100205 gives 2001, 0 gives 1000, and
	 * -100112, which appears only in envelopeMap, gives 2004.
	 */
	public static int getCertCode(int nsCode){
		Integer key = new Integer(nsCode);
		Integer code = (Integer)certMap.get(key);
		if(code != null) return code.intValue();
		
		code = (Integer)baseMap.get(new Integer(nsCode));
		if(code != null) return code.intValue();

		//其余错误码归为上传失败
		return CfitErrInfo.CERT_UPLOAD_FAILED.getCode();
	}
	
	
	/**
	 * Same order with 4001 as the default; e.g. -100202 gives 4003, -1006 gives 1101, and an
	 * unmapped code gives 4001.
	 */
	public static int getEnvelopeCode(int nsCode){
		Integer key = new Integer(nsCode);
		Integer code = (Integer)envelopeMap.get(key);
		if(code != null) return code.intValue();
		
		code = (Integer)baseMap.get(new Integer(nsCode));
		if(code != null) return code.intValue();

		return CfitErrInfo.ENVELOPE_CANNOT_FIND_CERT.getCode();
	}
	
	
	/**
	 * expect is the operation's own failure code, returned only when neither signMap nor baseMap
	 * holds nsCode.
	 */
	private static int getSignCode(int nsCode, Integer expect){
		Integer key = new Integer(nsCode);
		Integer code = (Integer)signMap.get(key);
		if(code != null) return code.intValue();
		
		code = (Integer)baseMap.get(new Integer(nsCode));
		if(code != null) return code.intValue();

		return expect.intValue();
	}
	
	
	/**
	 * The four wrappers differ only in their default; e.g. rsCode(-100204) gives 3001, but an
	 * unmapped code such as -99 gives 3005 here and 3006 from rvCode.
	 */
	public static int rsCode(int ns ){
		return getSignCode(ns, SIGN_RAW_SIGN_FAILED.getCode());
	}
	
	public static int rvCode(int ns ){
		return getSignCode(ns, SIGN_VERIFY_RAW_FAILED.getCode());
	}
	
	public static int dsCode(int ns ){
		return getSignCode(ns, SIGN_DETACHED_FAILED.getCode());
	}
	
	public static int dvCode(int ns ){
		return getSignCode(ns, SIGN_DETACHED_VERIFY_FAILED.getCode());
	}
}
