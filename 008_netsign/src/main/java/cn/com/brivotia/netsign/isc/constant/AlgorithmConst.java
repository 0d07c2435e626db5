package cn.com.brivotia.netsign.isc.constant;

/**
 * <p>算法类型常量. </p>
 */
public class AlgorithmConst {
	
	/**
	 * These defaults are plain names; nothing in these files reads them, so the names must match
	 * whatever callers compare them against.
	 */
	public final static String DEFAULT_DIGEST_ALG = "SHA1";
	public final static String DEFAULT_SYMETRIC_ALG = "SM4";
	
	/* 输出数据的格式 */
	/** HEX2 格式 */
	public final static int PARAM_FORMAT_HEX2 = 0x00100000;
	/** Base64 格式 */
	public final static int PARAM_FORMAT_BASE64 = 0x00400000;
	/** Base64 格式, 输出为多行*/
	public final static int PARAM_FORMAT_BASE64_LINE = 0x00410000;
	
	/* 证书格式 */
	/** 取得整张证书的 Base64 编码 */
	public final static int PARAM_CERT_FORMAT = 0x00000000;
	/** 取得的证书格式为 HEX2 */
	public final static int PARAM_CERT_FORMAT2 = 0x20000000;
	/** 不返回证书，返回证书的主题 */
	public final static int PARAM_CERT_DN = 0x50000000;
	
	
	/* 输出格式 */
	/** HEX 格式 */
	public final static int FORMAT_HEX = 0;
	/** HEX2 格式 */
	public final static int FORMAT_HEX2 = 1;
	/** Base64 格式 */
	public final static int FORMAT_BASE64 = 2;
	/** Base64 格式, 输出为多行 */
	public final static int FORMAT_BASE64_LINE = 3;
	
	/* 签名类型 */
	/** Raw签名.*/
	public final static int SIGNED_FORMAT_RAW = 0x00000000;
	/** 带原文的 Pkcs7格式签名. */
	public final static int SIGNED_FORMAT_ATTACHED = 0x00000001;
	/** 不带原文的 Pkcs7格式签名. */
	public final static int SIGNED_FORMAT_DETACHED = 0x00000002;
	
	/** 为签名值加上时间戳. */
	public final static int SIGNED_FORMAT_TIME = 0x00000008;
	
	/* 哈希值输出 */
	public final static int RES_FORMAT_HASH = 0x00000010;
	/* 算法分隔 */
    public final static String ALG_SEP = "with";
    /*参数分隔 : */
    public final static String PARAM_SEP = "&";
    
    /* 加时间戳标识 */
    /** 不加时间戳.*/
    public final static int TAG_TIME_NONE = 0;
    /** 使用本地时间戳作为签名的第一个属性项.*/
    public final static int TAG_TIME_NOW = 0x1;
    /** 使用传入时间戳作为签名的第一个属性项.*/
    public final static int TAG_TIME_SELF = 0x2;
    /* 不带签名的数字信封，同样标识需要返回密钥 */
    public final static int NO_SIGNED_ENVELOP = 0x4;
    /*银行标识*/
    public final static String BANK_ID = "SDSW";
}
