package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.impl.base.AgentImpl;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.util.FileUtils;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Properties;

/**
 * 
 * Netsign Java 版本
 * 
 * 客户端加密验签接口类,可以直接被应用系统调用<br>
 * 主要功能:<br>
 * 1. 加解密功能<br>
 * 2. 验签功能<br>
 * 3. 客户端证书管理功能<br>
 * 4. 证书申请和下载功能<br>
 * 
 * 
 */
public class InfosecClient extends AgentImpl {
	
	// 配置文件
	private Properties conf = null;
	
    // Class info
    static Class infosecClientClass; 

	/*
	 * 构造方法
	 */
	public InfosecClient() {
		
	}

	/**
	 * 构建一个新的示例
	 * 
	 * @param is Indicates the type of connectionID store list
	 */
	public InfosecClient(boolean is) {
		super(is);
	}
	
	
	/**
	 * 输入参数为配置文件名,配置文件必须符合标准格式
	 * 
	 * @param ipFile 
	 */
	public InfosecClient(String ipFile) {
		try {
			
			// The Class is resolved lazily and cached in a static field; it is passed so the
			// loader can find ipFile relative to this class. The unsynchronised check may resolve
			// it twice, which gives the same result.
			conf = FileUtils.loadProperties(ipFile, infosecClientClass == null ? (infosecClientClass = classForName("cn.com.brivotia.netsign.agent.InfosecClient")) : infosecClientClass);
		
		} catch (IOException e) {
			// On a load failure the constructor throws, so no unconnected client with a null conf
			// is returned.
			e.printStackTrace();
			throw new IllegalStateException("Cannot load configuration: " + ipFile, e);
		}
		String ip = conf.getProperty("ip");
		String port = conf.getProperty("port");
		String password = conf.getProperty("password");
		// A missing "port" key makes Integer.parseInt throw NumberFormatException from the
		// constructor; a non-numeric value does the same.
		openSignServer(ip, Integer.parseInt(port), password);
	}

	/**
	 * 输入参数为配置文件名，配置文件必须符合标准格式
	 * 
	 * @param ipFile
	 * @param cls
	 */
	public InfosecClient(String ipFile, Class cls) {
		try {
			// Same flow as the single-argument constructor, but properties are resolved through
			// the caller's class.
			conf = FileUtils.loadProperties(ipFile, cls);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException("Cannot load configuration: " + ipFile, e);
		}
		String ip = conf.getProperty("ip");
		String port = conf.getProperty("port");
		String password = conf.getProperty("password");
		openSignServer(ip, Integer.parseInt(port), password);
	}

	// ===================== 加解密接口 ==========================
	/**
	 * PBC 财金报文加密
	 * 
	 * @param inFile String  输入文件路径
	 * @param out  String  加密后的文件路径
	 * @param signSubject String   签名私钥的dn
	 * @param encSubject  String  加密公钥的dn
	 * @return  int 结果
	 */
	public int PBC_Encrypt(String inFile, String out, String signSubject,
			String encSubject) {
		// Unlike the decrypt methods, this passes the loaded configuration, which is null for the
		// no-argument or boolean constructors.
		return super.PBC_Encrypt(inFile, out, signSubject, encSubject, this.conf);
	}

	/**
	 * PBC 财金报文解密(会验签)
	 * 
	 * @param inDatFile String   PBC加密后的文件路径
	 * @param outZipFile  String 解密后的文件路径 
	 * @param verifySubject  String 验签证书的主题
	 * @param decSubject  String 解密私钥的主题
	 * @return   String[]
	 */
	public String[] PBC_Decrypt(String inDatFile, String outZipFile,
			String verifySubject, String decSubject) {
		return super.PBC_Decrypt(inDatFile, outZipFile, verifySubject,
				decSubject);
	}

	/**
	 * PBC 财金报文解密
	 * 
	 * @param inDatFile String   PBC加密后的文件路径
	 * @param outZipFile  String 解密后的文件路径 
	 * @param verifySubject  String 验签证书的主题
	 * @return   String[]
	 */
	public String[] PBC_Decrypt(String inDatFile, String outZipFile,
			String verifySubject) {
		return super.PBC_Decrypt(inDatFile, outZipFile, verifySubject);
	}

    /**
     * <p>Description: setCheckIPAddress</p>
     * 设置 是否需要检查数据的来源IP. <br>
     * 
     * 
     * @param check
     */
    public static void setCheckIPAddress(boolean check) {
    	// Static: the setting changes every client in the JVM, not only this instance.
    	checkIPAddress = check;
    }
    
	/**
	 * <p>Description: setTimeout</p>
	 * 设置连接超时时间
	 * 
	 * @param timeout   超时时间
	 */
	public void setTimeout(int timeout){
		this.timeout = timeout;
	}
    
    /**
     * 设置 是否自动检测连接的服务是否可用.<br>
     * 
     * @param isTest 
     */
	public static void setIsAutoTestServices(boolean isTest) {
		// Setters that go through NetSignAgentRes change shared settings, not just this object.
		NetSignAgentRes.setAutoTest(isTest);
	}
	
	/**
	 * 设置每次探测连接的时间间隔
	 * 
	 * @param time  时间间隔
	 */
	public static void setServiceTestInterval(long time) {
		NetSignAgentRes.setTestInterval(time);
	}
	
	
    /** 
     * <br> 
     * <b>【功能描述：】</b> 设置连接的模式(长连接还是短连接).<br>
     * 
     * @param mode    连接模式
     */
	public static void setConnectionMode(int mode) {
		NetSignAgentRes.setConnectionMode(mode);
	}
	 
	/**
	 * 设置是否输出调试信息
	 * 
	 * @param flag  true/false
	 */
	public void isDebug(boolean flag) {
		isDebug = flag;
	}
	 
	 /**
 	 * 设置编码
 	 * 
 	 * @param encoding
 	 */
	 public void setEncoding(String encoding) {
		 this.encoding = encoding;
	 }
	 
	 /**
	  * 设置 DN 顺序参数.<br>
	  * 
	  * @param dnOrder
	  */
	 public void setOrderdn(int dnOrder) {
		// Also goes to NetSignAgentRes despite being an instance method, so it affects all
		// clients.
		NetSignAgentRes.setOrderDN(dnOrder);
	 }
	 
	 /**
	  * 初始化
	  * 
	  * @param ip
	  * @param port
	  * @param syspass
	  * @return boolean
	  */
	 public boolean openSignServer(String ip, int port, String syspass) {
		 return super.openSignServer(ip, port, syspass);
	 }
 
    
    /**
     * 初始化
     * 
     * @param ip
     * @param port
     * @param syspass
     * @return boolean[]
     */
     public boolean[] openSignServer(String ip, String port ,String syspass) {
    	 // The string form takes the port as text and returns one flag per server, so it can open
    	 // several servers at once.
    	 return super.openSignServer(ip, port ,syspass);
     }
     
     
    /**
     * 关闭应用服务器
     * 
     * @return
     */
    public boolean closeSignServer() {
    	return super.closeSignServer();
    }
 
 
	/**
	 * 数字信封(带签名)：根据输入的明文串，产生的的java数字信封
	 * 
	 * @param plainText byte[] 原文
	 * @param signSubject String 签名私钥dn
	 * @return String 数字信封
	 */
	public String makeMSEnvelope(byte[] plainText, String signSubject,String encSubject, String digestAlg,String sAlg){
		return super.makeMSEnvelope(plainText, signSubject, encSubject, digestAlg, sAlg);
	}
	
	/**
	 * 数字信封(带签名)：根据输入的明文串，产生java的数字信封
	 * 
	 * @param signSubject String
	 * @param encCert X509Certificate
	 * @param digestAlg String
	 * @param sAlg String
	 * @param plainText plainText byte[] 原文
	 * @return String 数字信封
	 */
	public String makeMSEnvelope(String signSubject, X509Certificate encCert,String digestAlg, String sAlg, byte[] plainText){
		return super.makeMSEnvelope(signSubject, encCert, digestAlg, sAlg, plainText);
	}
	
	
	/**
	 * 数字信封(不带签名)：根据输入的明文串，产生的的数字信封
	 * 
	 * @param plainText byte[] 原文
	 * @param encSubject String 加密公钥主题
	 * @param sAlg String      算法
	 * @return String 数字信封 数字信封
	 */
	public String makeEnvelope(byte[] plainText, String encSubject, String sAlg) {
		
		return super.makeEnvelope(plainText, encSubject, sAlg);
	}
	
	/**
	 * 数字信封(不带签名)：根据输入的明文串，产生java的数字信封
	 * 
	 * @param encCert
	 * @param encAlg
	 * @param plainText  byte[]
	 * @return String 数字信封 数字信封
	 */
	public String makeEnvelope(X509Certificate encCert, String encAlg, byte[] plainText) {
		return super.makeEnvelope(encCert, encAlg, plainText);
	}
	
	
	/**
	 * 数字信封解密
	 * 
	 * @param signedEnvelope  String  数字信封密码串
	 * @param decSubject
	 * @return Object[] 解密结果
	 */
	 public Object[] decryptEnvelope(String signedEnvelope, String decSubject) {
		 return super.decryptEnvelope(signedEnvelope, decSubject);
	 }	
	 
	/**
	 * 数字信封解密(带签名)
	 * 
	 * @param signedEnvelope  String  数字信封密码串
	 * @param decSubject
	 * @return Object[] {byte[]明文，String签名dn，X509Certificate签名证书}
	 */
	 public Object[] decryptMSEnvelope(String signedEnvelope, String decSubject) {
		 return super.decryptMSEnvelope(signedEnvelope, decSubject);
	 }	
		
	/**
	 * 数字信封解密(带签名)
	 * 
	 * @param signedEnvelope String 数字信封密码串
	 * @param decSubject String 解密私钥证书dn
	 * @param digestAlg String 摘要算法
	 * @return Object[] {byte[]明文，String签名dn，X509Certificate签名证书}
	 */
	 public Object[] decryptMSEnvelope(String signedEnvelope, String decSubject, String digestAlg) {
		 return super.decryptMSEnvelope(signedEnvelope, decSubject, digestAlg);
	 }
	 
	 
    // ================= raw 接口 begin ===================
	/**
	 * 本地签名（请保证已下载私钥至集群服务器）
	 * 
	 * @param data   byte[]数据
	 * @param subject   String 签名私钥主题
	 * @return String 签名结果
	 */
	public String rawSign(byte[] data, String subject) {
		return super.rawSign(data, subject);
	}
	
	/**
	 * 本地签名（请保证已下载私钥至集群服务器）
	 * 
	 * @param data 待签名数据
	 * @param subject 签名私钥维度
	 * @param digestAlg 摘要算法
	 * @return String 签名结果
	 */
	public String rawSign(byte[] data, String subject, String digestAlg) {
		return super.rawSign(data, subject, digestAlg);
	}
	
	/**
	 * 本地摘签名（请保证已下载私钥至集群服务器）
	 * 
	 * @param dig 摘要值
	 * @param subject cn
	 * @param digestAlg 摘要算法
	 * @return String
	 */
	public String rawSignHash(byte[] dig, String subject, String digestAlg){
		return super.rawSignHash(dig, subject, digestAlg);
	}
	
	/**
	 * 验证签名
	 * 
	 * @param data  byte[] 验证原文 
	 * @param signed    String 验证签名串
	 * @param subject 签名证书主题
	 * @return boolean 结果
	 */
	public boolean rawVerify(byte[] data, String signed, String subject) {
		return super.rawVerify(data, signed , subject);
	}
	
	
	/**
	 * 验证签名
	 * 
	 * @param data byte[]
	 * @param signed String 
	 * @param certSubject 证书主题
	 * @param digestAlg 摘要算法
	 * @return boolean 结果
	 */
	public boolean rawVerify(byte[] data, String signed, String certSubject, String digestAlg) {
		return super.rawVerify(data, signed , certSubject, digestAlg);
	}
	
	/**
	 * 验证签名(简单验签)
	 * 
	 * @param data byte[] 验证原文 
	 * @param signed    String 验证签名串
	 * @param certSubject 证书主题
	 * @return boolean 验证结果
	 */
	public boolean rawVerifySimple(byte[] data, String signed, String certSubject) {
		return super.rawVerifySimple(data, signed , certSubject);
	}
	
	
	/**
	 * 验证摘要签名
	 * 
	 * @param data byte[] 签名原文的HASH值
	 * @param signed     String 签名串
	 * @param certSubject 证书dn
	 * @param digestAlg 摘要算法
	 * @return boolean 验证结果
	 */
	public boolean rawVerifyHash(byte[] data, String signed, String certSubject, String digestAlg){
		return super.rawVerifyHash(data, signed, digestAlg, certSubject);
	}

	
	
    // ================= raw 接口 end =====================  
 
	
	
    // ================= CMS 接口 begin ===================

	/**
	 * 客户端实现原文CMS脱离签名
	 * 
	 * @param data  byte[] 原文串
	 * @param subject String 签名私钥证书dn
	 * @return String 签名结果
	 */
	public String dettachedSign(byte[] data, String subject) {
		
		// The last argument true means the second argument is read as a subject DN; false in the
		// key-label variant means it is read as a key label.
		return super.detachedSign(data, subject , null , true);
	}
	
	
	/**
	 * 客户端实现原文CMS脱离签名
	 * 
	 * @param data   byte[] 原文串 
	 * @param keyLabel    String 私钥标识
	 * @return String Base64编码的CMS格式签名
	 */
	public String dettachedSignByKeyLabel(byte[] data, String keyLabel) {
		
		return super.detachedSign(data, keyLabel , null , false);
	}
	
	
	/**
	 * CMS原文脱离验签
	 * 
	 * @param oStr    byte[] 验证原文 
	 * @param signedStr String 验证签名串
	 * @return GenericCertificate 验证证书信息
	 */
	public GenericCertificate dettachedVerify(byte[] oStr, String signedStr) {
		
		return super.detachedVerify(oStr, signedStr);
	}
	
	/**
	 * CMS原文简单脱离验签
	 * 
     * @param oStr 原始数据
     * @param certStr   证书串
	 * @return GenericCertificate 验证证书信息
	 */
	public GenericCertificate dettachedVerifySimple(byte[] oStr, String certStr) {
		return super.detachedVerifySimple(oStr, certStr);
	}
	
	// ================= CMS 接口 end ===================
	
	
	
	
	// ============= CSR 接口 begin =====================
	
	/**
	 * (raw)离线签名 (CSR验证)
	 * 
	 * @param plainText byte[] 原文 
	 * @param digestAlg String 摘要算法
	 * @param useTSA 是否使用时间戳
	 * @param csr csr请求信息
	 * @return String base64编码的签名串
	 */
	public String rawSignature(byte[] plainText, String digestAlg, boolean useTSA, CSRParameters csr){
		return super.rawSignature(plainText, digestAlg, useTSA, csr);
	}
	
	/**
	 * (CMS)离线签名 (CSR验证)
	 * 
	 * @param plainText byte[] 原文
	 * @param digestAlg String 摘要算法
	 * @param useTSA 是否使用时间戳
	 * @param csr csr请求信息
	 * @return String Base64编码的签名串
	 */
	public String detachedSignature(byte[] plainText, String digestAlg, boolean useTSA, CSRParameters csr){
		return super.detachedSignature(plainText, digestAlg, useTSA, csr);
	}
	
	/**
	 * (CMS)签名 (CSR验证)
	 * 
	 * @param plainText byte[] 原文
	 * @param digestAlg String 摘要算法
	 * @param useTSA 是否使用时间戳
	 * @param csr csr请求信息
	 * @return String Base64编码的签名串
	 */
	public String attachedSignature(byte[] plainText, String digestAlg, boolean useTSA, CSRParameters csr){
		return super.attachedSignature(plainText, digestAlg, useTSA, csr);
	}
	
	/**
	 * <p>Description: getEncCert</p>
	 * 获取加密证书
	 * @param dn
	 * @return  X509Certificate
	 */
	public X509Certificate getEncCert(String dn){
		return super.getEncCert(dn);
	}
	
	// ================= CSR 接口 end ===================
	
	
	
	
	
	// ================= 证书管理接口 begin ===============		

	
	/**
	 * 获取已安装的所有客户端证书信息.
	 * 
	 * @return Map 安装证书列表
	 */
	public Map getGenericCertificate() {
		return super.getGenericCertificate();
	}
		
	/**
	 * 获取已安装的bankCode所有客户端证书信息
	 * 
	 * @param bankID
	 * @return GenericCertificate[]
	 */
	public GenericCertificate[] getGenericCertificate(String bankID) {
		return super.getGenericCertificate(bankID);
	}
	
	/**
	 * 安装客户端证书
	 * 
	 * @param bankID String bankID 编码
	 * @param cert X509Certificate 客户端证书
	 * @return boolean 结果
	 */
	public boolean uploadCert(String bankID, X509Certificate cert) {
		return super.uploadCert(bankID, cert);
	}
	
	/**
	 * 安装客户端证书到所有服务
	 * 
	 * @param bankID String bankID 编码
	 * @param cert X509Certificate 客户端证书
	 * @return int[] 结果
	 */
	public int[] uploadCert2AllServices(String bankID, X509Certificate cert) {
		return super.uploadCert2AllServices(bankID, cert);
	}
	
	
	/**
	 * 验证dn证书链.
	 * 
	 * @param dn  证书主题
	 * @return boolean 验证结果
	 */
	public boolean checkCertChain(String dn) {
		return super.checkCertChain(dn);
	}
	
	/**
	 * 验证dn证书链,同时查询证书黑名单
	 * 
	 * @param dn String 证书主题
	 * @return boolean  验证结果
	 */
	public boolean checkCertCRL(String dn) {
		return super.checkCertCRL(dn);
	}
	
	/**
	 * 删除证书
	 * 
	 * @param dn String 证书主题
	 * @return boolean 结果
	 */
	public boolean deleteCert(String dn){
		return super.deleteCert(dn);
	}
	
	/**
	 * 删除证书
	 * 
	 * @param dn String 证书主题
	 * @param cert X509Certificate 证书
	 * @return boolean 结果
	 */
	public boolean deleteCert(String dn, X509Certificate cert){
		return super.deleteCert(dn , cert);
	}
	
	/**
	 * 删除证书
	 * 
	 * @param dn String
	 * @return int[]
	 */
	public int[] deleteCertFromAllServices(String dn){
		// Removes from every connected service and returns one code per service.
		return super.deleteCertFromAllServices(dn);
	}
	
	/**
	 * 删除证书
	 * 
	 * @param dn String 证书主题
	 * @param cert X509Certificate 证书
	 * @return int[] 结果
	 */
	public int[] deleteCertFromAllServices(String dn, X509Certificate cert){
		return super.deleteCertFromAllServices(dn, cert);
	}

	
	
	/**
	 * 导入证书到集群服务器
	 * 
	 * @param keyLabel
	 * @param signCertBytes
	 * @param encCertBytes
	 * @param encPrivateKeyCrypto
	 * @param type
	 * @return boolean
	 */
	public boolean importCert(String keyLabel, byte[] signCertBytes, byte[] encCertBytes,	byte[] encPrivateKeyCrypto, String type) {
		return super.importCert(keyLabel, signCertBytes, encCertBytes, encPrivateKeyCrypto, type);
	}
	
    // ================= 证书管理接口 end =================	
	
	
	
	// ============ 申请/下载 证书 接口 begin =============
	
	
	/**
	 * 下载证书
	 * 
	 * @param keyLabel 密钥标识
	 * @param usage 证书用途
	 * @return X509Certificate[]
	 */
	public X509Certificate[] downloadCert(String keyLabel, String usage) {
		return super.downloadCert(keyLabel, usage);
	}
	
	/**
	 * 请求CFCA证书
	 * 
	 * @param csr csr参数信息
	 * @param keyLabel 密钥标识
	 * @param isCover 是否覆盖
	 * @return X509Certificate
	 */
	public X509Certificate applyCFCACert(CSRParameters csr, String keyLabel, boolean isCover) {
		return super.applyCFCACert(csr, keyLabel, isCover);
	}
	
	
	// ============== 申请/下载 证书接口 end =================
	

  
	
	
	
	
    /**
     * 按类名加载类
     * @param className
     * @return
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }catch(ClassNotFoundException e) {
            // Turns a missing class into an unchecked error that keeps the original exception as
            // its cause, so it can be used in a field initialiser expression.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
