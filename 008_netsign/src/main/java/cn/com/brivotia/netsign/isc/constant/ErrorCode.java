/*
 * Gathers the int status codes as public constants, grouped by value range. 0x00 to 0x16 cover
 * general input, file, library and timeout faults. 0x20 to 0x43 cover service, key, encoding and
 * key-file faults. 0x51 to 0x72 cover authentication, communication and certificate status. 0x80
 * to 0x91 cover LDAP and OCSP. 160 to 0xBB cover ports, cards and USB keys, followed by a few much
 * wider values. The class has no methods and maps no code to text, so each code is known only by
 * its constant name.
 */
package cn.com.brivotia.netsign.isc.constant;

/**
 * <p>错误代码. </p>
 */
public class ErrorCode {

	/**
	 * Zero is the only value that names success. LOGIN_OK (0x26) also describes a good state, but
	 * it sits among the error values. Where a comment below gives a number in parentheses, it is
	 * the decimal form of the hex value; for example, 0x2F is 47 and 0x72 is 114. Some values are
	 * skipped, such as 0x14 between TIME_OUT and DB_ERROR and 0x30 to 0x33 before DECODE_ERROR.
	 */
	public final static int SUCCESS = 0x00;
	/** 用户取消 */
	public final static int CANCLE = 0x01;
	/** 内存分配失败 */
	public final static int MEMORY_ERROR = 0x02;
	/** 无效的连接 */
	public final static int INVALID_CONNECTION = 0x03;
	/** 传递的数据结构错误 */
	public final static int DATA_STRUCT_ERROR = 0x04;
	/** 输入的数据错误 */
	public final static int INPUT_DATA_ERROR = 0x05;
	/** 输出的数据错误 */
	public final static int OUTPUT_DATA_ERROR = 0x06;
	/** 输入的数据长度错误 */
	public final static int INPUT_DATA_LEN_ERROR = 0x07;
	/** 输出的数据长度错误 */
	public final static int OUTPUT_DATA_LEN_ERROR = 0x08;
	/** 要处理的数据长度错误 */
	public final static int DATA_LEN_ERROR = 0x09;
	/** 数据格式错误 */
	public final static int DATA_FORMAT_ERROR = 0x0A;
	/** 传递的参数错误 */
	public final static int PARAM_ERROR = 0x0B;
	/** 调用底层函数失败 */
	public final static int CALL_FAILED = 0x0C;
	/** 文件不存在 */
	public final static int FILE_NOT_FOUND = 0x0D;
	/** 打开文件失败 */
	public final static int OPEN_FILE_FAILED = 0x0E;
	/** 读文件失败 */
	public final static int READ_FILE_FAILED = 0x0F;
	/** 写文件失败 */
	public final static int WRITE_FILE_FAILED = 0x10;
	/** 加载动态链接库失败 */
	public final static int LOAD_LIB_FAILED = 0x11;
	/** 未找到指定的对象 */
	public final static int OBJECT_NOT_FOUND = 0x12;
	/** 操作超时 */
	public final static int TIME_OUT = 0x13;
	/** 操作数据库错误 */
	public final static int DB_ERROR = 0x15;
	/** Licence错误 */
	public final static int LICENCE_ERROR = 0x16;

	/** ISC服务未初始化(32). */
	public final static int SERVER_NOT_INITIALIZED = 0x20;
	/** ISC服务内部未知错误(33). */
	public final static int SERVER_INNER_ERROR = 0x21;
	/** ISC服务未启动(34). */
	public final static int SERVER_NOT_FOUND = 0x22;
	/** 应用程序没能连接到ISC服务(35). */
	public final static int SERVER_NOT_CONNECT = 0x23;
	/** 未找到指定密钥(36). */
	public final static int KEY_NOT_FOUND = 0x24;
	/** 没能通过身份认证(37). */
	public final static int NOT_LOGIN = 0x25;
	/** 已经通过认证(38). */
	public final static int LOGIN_OK = 0x26;
	/** 签名值与原文不匹配(39). */
	public final static int SIGN_NOT_MATCH_PLAIN = 0x27;
	/** 验证签名失败(40). */
	public final static int SIGN_VERIFY_FAILED = 0x28;
	/** 传入明文长度大于加密分组大小(41). */
	public final static int BLOCK_LEN_ERROR = 0x29;
	/** 服务端口被占用(42). */
	public final static int SERVER_RUNNING_ERROR = 0x2A;
	/** 无效的密钥(43). */
	public final static int INVALID_KEY = 0x2B;
	/** 算法不匹配(44). */
	public final static int ALG_NOT_MATCHED = 0x2C;
	/** 未找到指定的私钥(45). */
	public final static int PRIVATE_KEY_NOT_FOUND = 0x2D;
	/** 私钥已经存在(46). */
	public final static int PRIVATE_KEY_ALREADY_EXIST = 0x2E;
	/** 没有密钥信息(47). */
	public final static int NO_KEY_ERROR = 0x2F;
	/** Base64编码与解码错误(52). */
	public final static int DECODE_ERROR = 0x34;
	/** Base64解码长度过短(53). */
	public final static int LEN_TOO_SHORT_4_DECODE = 0x35;
	/** 不是数字(54). */
	public final static int NOT_NUMBER = 0x36;
	/** 数据标识错误(55). */
	public final static int DATA_FLAG_ERROR = 0x37;
	/** 格式错误(56). */
	public final static int ERROR_FORMAT_4_DECODE = 0x38;
	/** 算法错误(57). */
	public final static int ERROR_ALG = 0x39;
	/** 证书OID错误(58). */
	public final static int ERROR_OID = 0x3A;
	/** 参数错误(60). */
	public final static int ERROR_PATAM = 0x3C;
	/** 没有证书(62). */
	public final static int NO_CERT = 0x3E;
	/** 无效证书(63). */
	public final static int INVALID_CERT = 0x3F;
	/** 保存密钥文件错误(64). */
	public final static int SAVE_KEY_FILE_ERROR = 0x40;
	/** 读取密钥文件错误(65). */
	public final static int READ_KEY_FILE_ERROR = 0x41;
	/** 密钥文件格式错误(66). */
	public final static int KEY_FILE_ERROR = 0x42;
	/** 密钥文件没有找到(67). */
	public final static int KEY_FILE_NOT_FOUND = 0x43;

	/** 身份认证错误(81). */
	public final static int ERROR_AUTHENTICATE = 0x51;
	/** 无效用户(82). */
	public final static int INVALID_USER = 0x52;
	/** IP地址错误(83). */
	public final static int INVALID_IP = 0x53;
	/** 通讯过程中出现错误(84). */
	public final static int ERROR_DATA_IN_COMMUNICATION = 0x54;
	/** 接收到的数据长度与发送的不一致(85). */
	public final static int ERROR_DATA_LEN_IN_COMMUNICATION = 0x55;
	/** 接收到的数据格式与发送的不一致(86). */
	public final static int ERROR_DATA_FORMAT_IN_COMMUNICATION = 0x56;
	/** 非法指令(87). */
	public final static int INVALID_COMMAND = 0x57;
	/** 非法指令参数(88). */
	public final static int INVALID_COMMAND_PARAM = 0x58;
	/** 服务没有启动(93). */
	public final static int SERVER_RUN_ERROR = 0x5D;
	/** 网络通讯出错(95). */
	public final static int NETWORK_ERROR = 0x5F;

	/** 找不到证书(96). */
	public final static int CERT_NOT_FOUND = 0x60;
	/** 证书已被吊销(97). */
	public final static int CERT_REVOKED = 0x61;
	/** 证书已冻结(98). */
	public final static int CERT_REVOKED_1 = 0x62;
	/** 证书已注销(99). */
	public final static int CERT_REVOKED_2 = 0x63;
	/** 证书没有生效(100). */
	public final static int CERT_NOT_START = 0x64;
	/** 证书已失效(101). */
	public final static int CERT_HAS_END = 0x65;
	/** 证书已停用(102). */
	public final static int CERT_HAS_STOP = 0x66;
	/** 未知的证书状态(103). */
	public final static int UNKNOWN_CERT_STATUS = 0x67;
	/** 证书校验失败(104). */
	public final static int VERIFY_CERT_ERROR = 0x68;
	/** 证书链不能构造完整(105). */
	public final static int CERT_BROKEN = 0x69;
	/** 证书已经存在(106). */
	public final static int CERT_ALREADY_EXIST = 0x6A;
	/** 证书状态不正确(107). */
	public final static int CERT_STATUS_INVALID = 0x6B;
	/** 没有权限、未授权(108). */
	public final static int NO_PERMISSION = 0x6C;
	/** 没有进行身份认证(109). */
	public final static int NO_AUTHENTICATION = 0x6D;
	/** 没有连接(110). */
	public final static int NOT_CONNECT = 0x6E;
	/** 数据错误(111). */
	public final static int DATA_ERROR = 0x6F;
	/** 数据超过允许长度(112). */
	public final static int DATA_EXCEED = 0x70;
	/** 服务器正忙(113). */
	public final static int SERVER_BUSY = 0x71;
	/** 用户证书不是受信任的CA颁发的(114). */
	public final static int CA_NOT_TRUSTED = 0x72;

	/** LDAPActor对象未初始化(128). */
	public final static int LADP_NOT_INIT = 0x80;
	/** 对象已存在(129). */
	public final static int OBJECT_EXIST = 0x81;
	/** 对象没有找到(130). */
	public final static int OBJECT_NOT_FOUND_IN_LADP = 0x82;
	/** LDAP初始化错误(131). */
	public final static int LDAP_INIT_FAILED = 0x83;
	/** 无法在短时间内获取到该证书状态信息(138). */
	public final static int CAN_NOT_FIND_CERT = 0x8A;
	/** 查找黑名单失败(139). */
	public final static int FIND_BLACK_FAILED = 0x8B;
	/** 无法连接到LDAP服务器(140). */
	public final static int LDAP_CONNECT_FAILED = 0x8C;
	/** 无法连接到OCSP服务器(141). */
	public final static int OCSP_CONNIECT_FAILED = 0x8D;
	/** OCSP服务未初始化(142). */
	public final static int OCSP_NOT_INIT = 0x8E;
	/** 发送OCSP请求失败(143). */
	public final static int SEND_OCSP_FAILED = 0x8F;
	/** 无法读取到指定证书的OCSP应答(144). */
	public final static int READ_OCSP_FAILED = 0x90;
	/** OCSP服务器返回数据格式错误(145). */
	public final static int READ_OCSP_ERROR = 0x91;

	/**
	 * 端口错误
	 */
	public final static int PORT_ERROR = 160;
	/**
	 * 操作失败
	 */
	public final static int OPERATION_FAILED = 161;
	/**
	 * 硬件错误
	 */
	public final static int HARD_ERROR = 163;
	/**
	 * 不支持的请求(COS上送一个不支持的命令)
	 */
	public final static int CARD_RESPONSE_ERROR = 164;
	/**
	 * 智能IC卡错误
	 */
	public final static int CARD_ERROR = 165;
	/**
	 * PIN码被锁住
	 */
	public final static int CARD_LOCKED = 166;
	/** 没有usb key(167). */
	public final static int NO_USB_KEY = 0xA7;
	/** 密码错误(168). */
	public final static int WRONG_PASSWORD = 0xA8;
	/** 操作不安全 */
	public final static int NOT_SAFE_OPERATION = 0xA9;
	/**
	 * buffer 错误
	 */
	public final static int WRONG_BUF = 0xAA;
	/**
	 * Catd没有起动
	 */
	public final static int CATD_TIMEOUT = 0xAB;
	/**
	 * 非法智能卡
	 */
	public final static int INVALID_CARD = 0xB0;
	/**
	 * 0xB5 is 181. The card group mixes decimal literals (160 to 166) with hex literals (0xA7
	 * onward), so the literal style says nothing about grouping. INVALID_NEW_PASSWORD,
	 * WRONG_PASSWORD (0xA8) and INVALID_PASSWORD (0xB6) are three separate codes, and 0xB1 to 0xB4
	 * have no constant.
	 */
	public final static int INVALID_NEW_PASSWORD = 0xB5;
	/**
	 * 密码错误
	 */
	public final static int INVALID_PASSWORD = 0xB6;

	/** card没有初始化 */
	public final static int CARD_NOT_INIT = 0xB7;
	/**
	 * 0xBB is 187, the highest of the single-byte card codes, and 0xB8 to 0xBA have no constant.
	 * Every constant from here back to SUCCESS fits in one byte. The PIN and USB key values that
	 * follow do not.
	 */
	public final static int NOT_USBKEY_DRIVER = 0xBB;
	/**
	 * 校验口令错误，次数用完被锁定
	 */
	public final static int PIN_VERIFY_ERROR_TIME = 0x0381063C;
	/**
	 * USBKEY被锁住，需要修改口令
	 */
	public final static int USBKEY_LOKCED = 0x381063C0;
	/**
	 * 校验口令错误
	 */
	public final static int PIN_VERIFY_ERROR = 0x3810006B;
	
	/**
	 * 0x3810006C is PIN_VERIFY_ERROR plus one. Together with PIN_VERIFY_ERROR_TIME and
	 * USBKEY_LOKCED, these four values are far larger than every other code, and each is a
	 * distinct int, so only an exact match tells them apart.
	 */
	public final static int USBKEY_DEAD_LOCK = 0x3810006C;
	
	/**
	 * 896 written in decimal is 0x380. It is larger than every single-byte code yet far below the
	 * four wide PIN and USB key values.
	 */
	public final static int OTHER_ERROR = 896;

}
