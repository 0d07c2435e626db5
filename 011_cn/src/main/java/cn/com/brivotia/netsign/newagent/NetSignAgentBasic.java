/*
 * Acts as a client facade that turns key-management, certificate and cryptographic operations into
 * NSMessage requests for a remote signing server, and maps each reply onto a return value plus a
 * per-agent returnCode and errMsg. Static registries keyed by configuration name hold each
 * ConnectConfig and the NewCommunitorManager built from it. INSMAddConnectConfig fills them, and
 * INSMGetAgent hands out a fresh agent bound to both. Most operations run beginCalling, build a
 * request named after a server processor, pass it through sendMsg, run endCalling and then read
 * the reply's result code, where 1 normally means success. The large-file methods ask the server
 * for a key encrypted under a process-wide SM2 public key, decrypt it locally with the matching
 * private key and then process the stream on the client.
 */
package cn.com.brivotia.netsign.newagent;

import cn.com.brivotia.jcajce.jce.oscca.SM2;
import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.newagent.cypher.algorithm.NSAlgorithm;
import cn.com.brivotia.netsign.newagent.cypher.algorithm.NSAlgorithmCovertor;
import cn.com.brivotia.netsign.newagent.cypher.key.NSAsymmKey;
import cn.com.brivotia.netsign.newagent.cypher.key.NSKey;
import cn.com.brivotia.netsign.newagent.cypher.key.NSKeyConvertor;
import cn.com.brivotia.netsign.newagent.cypher.key.NSSecretKey;
import cn.com.brivotia.netsign.newagent.cypher.utils.GetDataUtil;
import cn.com.brivotia.netsign.newagent.cypher.utils.NSAlgorithmUtil;
import cn.com.brivotia.netsign.newagent.newcommunicator.NewCommunitorManager;
import cn.com.brivotia.netsign.newagent.newservice.NewNSPSService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.Cipher;

/**
 * Instances are light handles: the connection manager may be shared, but returnCode and errMsg
 * belong to the instance and are overwritten by every operation. Read them right after the call,
 * on the same agent that made it, and do not let concurrent callers share one agent.
 */
public class NetSignAgentBasic {
	/**
	 * 连接配置列表
	 */
	private static HashMap configMap = new HashMap();
	/**
	 * CM管理器列表
	 */
	private static HashMap cmManagerMap = new HashMap();

	/*
	 * SM2算法
	 * */
	private static byte[] sm2Pubk = null;// 加密Key的公钥
	/**
	 * Process-wide SM2 key pair, filled once by the static initializer. The public half is sent
	 * with BaseParseKeyProcessor requests, and the private half decrypts the key the server
	 * returns, so the two arrays must stay a matching pair for the life of the class.
	 */
	private static byte[] sm2Prik = null;// 加密Key的私钥

	/**
	 * Set only through the private constructor that INSMGetAgent uses. sendMsg reads it solely
	 * when cm is a NewCommunitorManager, to choose between long and short connections.
	 */
	private ConnectConfig concfg = null;
	/**
	 * 通信模块(长连接)
	 */
	private CommunicatorManager cm = null;
	/**
	 * 返回代码
	 */
	private int returnCode = 1;
	/**
	 * 错误信息
	 */
	private String errMsg = null;
	/**
	 * 日志接口
	 */
	private NetSignAgentBasicCallBack logger;
	/**
	 * 消息发送接口
	 */
	private NetSignAgentBasicCallBack MsgSendingHook;
	/**
	 * 方法调用接口
	 */
	private NetSignAgentBasicCallBack CallingHook;

	/**
	 * 初始化
	 */
	static {
		// Loads a provider class by name through reflection and registers it in the standard
		// java.security list. Any failure, including the class being absent, is swallowed so that
		// class initialization still completes.
		try {
			Class cls = Class
					.forName("cn.com.brivotia.jce.provider.InfosecProvider");
			Security.addProvider((Provider) cls.newInstance());
		} catch (Exception e) {

		}
		// Registers InfosecProvider in the library's own Security registry, and only when no
		// provider named INFOSEC is already there, so a provider registered earlier is not added
		// twice.
		if (cn.com.brivotia.jca.security.Security.getProvider("INFOSEC") == null) {
			cn.com.brivotia.jca.security.Security
					.addProvider(new InfosecProvider());
		}

		// Both arrays start null, so a fresh key pair is generated each time the class is
		// initialized. The 65 bytes hold an uncompressed point (one prefix byte plus two 32-byte
		// coordinates), and the 32 bytes hold the private scalar. genKeyPair writes into the
		// arrays passed to it.
		if (sm2Pubk == null || sm2Prik == null) {
			sm2Pubk = new byte[65];// 04+pubKeyBytes
			sm2Prik = new byte[32];// priKeyBytes
			SM2.getInstance().genKeyPair(sm2Prik, sm2Pubk);
		}

	}

	/**
	 * Prevents building an agent with no communicator, since every server operation goes through
	 * cm.
	 */
	private NetSignAgentBasic() {

	}

	/**
	 * Wraps an existing communicator and leaves concfg null. sendMsg only reads concfg for a
	 * NewCommunitorManager, so any other communicator always goes through
	 * sendMessageUsingLongConnection.
	 */
	public NetSignAgentBasic(CommunicatorManager cm) {
		this.cm = cm;
	}

	/**
	 * Takes its communicator from agent.getCM(). As with the other public constructor, concfg
	 * stays null.
	 */
	public NetSignAgentBasic(PBCAgent2G agent) {
		this.cm = agent.getCM();
	}

	/**
	 * 通过，配置名和新版本的CommunitorManager构造NetSignAgentBasic
	 * */
	private NetSignAgentBasic(ConnectConfig concfg,
			NewCommunitorManager newCm) {
		// Used only by INSMGetAgent. Both arguments are the very objects stored in the static
		// maps, so every agent for one name works with the same config and manager instances.
		this.concfg = concfg;
		this.cm = newCm;
	}

	/**
	 * 添加连接配置
	 * 
	 * @param concfg
	 *            配置对象
	 */
	public synchronized static void INSMAddConnectConfig(ConnectConfig concfg) {
		// A null config, or a config whose name is null or empty, is silently ignored and leaves
		// both registries unchanged.
		if (concfg == null) {
			return;
		}
		String name = concfg.getName();
		if (name == null || "".equals(name)) {
			return;
		}
		// Putting a name that already exists replaces the old config here and the old manager
		// below. Re-adding a name therefore rebuilds its manager from scratch, while agents
		// created earlier keep the old objects.
		configMap.put(name, concfg);

		NewCommunitorManager newCm = new NewCommunitorManager(concfg);
		// Both timeouts are read once from the config and applied to every service created in the
		// loop.
		int connectTimeout = concfg.getConnectionTimeout();
		int readTimeout = concfg.getReadTimeout();

		// Creates one NewNSPSService per server entry, in list order, each with that server's ip
		// and port. An empty server list yields a manager with no services.
		for (int i = 0; i < concfg.getServerList().size(); i++) {
			NewNSPSService s = new NewNSPSService(concfg);
			s.setIp(((ConnectConfig.Server) concfg.getServerList().get(i)).getIp());
			s.setPort(((ConnectConfig.Server) concfg.getServerList().get(i)).getPort());
			byte[] pwd = null;

			try {
				String pwdStr = ((ConnectConfig.Server) concfg.getServerList().get(i)).getPwd();
				// A null password is treated as empty, so a digest is still computed and set.
				if (pwdStr == null) {
					pwdStr = "";
				}
				MessageDigest md = MessageDigest.getInstance("SHA1");
				// The service receives the 20-byte SHA-1 digest of the trimmed password encoded in
				// GBK, never the password text itself. For example, " abc " and "abc" give the
				// same digest. If hashing or encoding throws, the trace goes to System.out and the
				// service is still added without setApiPasswd being called.
				pwd = md.digest(pwdStr.trim().getBytes("GBK"));
				s.setApiPasswd(pwd);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}

			s.setConnectTimeout(connectTimeout);
			s.setReadTimeout(readTimeout);
			newCm.addService(s);
		}

		// The manager is stored only after all its services are added, and under the same class
		// lock that INSMGetAgent takes, so a lookup never sees a partly built manager.
		cmManagerMap.put(name, newCm);
	}

	/**
	 * 删除连接配置
	 * 
	 * @param name
	 *            配置名
	 */
	public synchronized static void INSMDeleteConnectConfig(String name) {
		// Null or empty names are ignored, and removing an unknown name has no effect. Agents
		// handed out earlier keep their references to the removed config and manager.
		if (name == null || "".equals(name)) {
			return;
		}
		configMap.remove(name);
		cmManagerMap.remove(name);
	}

	/**
	 * 删除所有连接配置
	 */
	public synchronized static void INSMDeleteAllConnectConfig() {
		// Removing each entry through its iterator empties both maps, the same result as calling
		// clear() on each. Existing agents are not affected.
		Iterator iterator = configMap.entrySet().iterator();

		while (iterator.hasNext()) {
			iterator.next();
			iterator.remove();
		}

		iterator = cmManagerMap.entrySet().iterator();
		while (iterator.hasNext()) {
			iterator.next();
			iterator.remove();
		}
	}

	/**
	 * 获取NetSignAgentBasic
	 * 
	 * @param name
	 *            连接配置名
	 * @return NetSignAgentBasic
	 */
	public synchronized static NetSignAgentBasic INSMGetAgent(String name) {
		// The name must be present in both maps, so a null or unregistered name returns null. Each
		// call builds a new agent: agents for the same name share the config and manager but not
		// returnCode or errMsg.
		if (configMap.containsKey(name) && cmManagerMap.containsKey(name)) {
			NetSignAgentBasic agent = new NetSignAgentBasic(
					(ConnectConfig) configMap.get(name),
					(NewCommunitorManager) cmManagerMap
							.get(name));
			return agent;
		}
		return null;
	}

	/**
	 * 发送请求获取响应
	 * 
	 * @param request
	 *            请求消息
	 * @return 响应对象
	 */
	private NSMessageOpt sendMsg(NSMessage request) {
		try {
			// Clears the previous call's code and message first, so a failure recorded below
			// cannot be mistaken for an earlier one, and a successful send leaves returnCode at 1.
			reset();
			if (cm instanceof NewCommunitorManager) {
				// A pooled configuration sends over a long connection; otherwise the
				// short-connection method is used. For agents from INSMGetAgent, concfg is the
				// registered config, which INSMAddConnectConfig never stores as null. The agent
				// passes itself to the communicator along with the request.
				if (this.concfg.isUsingPool()) {
					return ((NewCommunitorManager) cm).sendMessageUsingLongConnection(request,
							this);
				} else {
					return ((NewCommunitorManager) cm).sendMessageUsingShrotConnection(request,
							this);
				}
			} else {
				// Communicators other than NewCommunitorManager always take the long-connection
				// path.
				return cm.sendMessageUsingLongConnection(request, this);
			}
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			log("sendMsg returnCode : " + returnCode, e);
		} catch (Exception e) {
			returnCode = -9999;
			errMsg = e.getMessage();
			log("sendMsg returnCode : " + returnCode, e);
		}
		// Callers treat null as their "connect to server failed" branch. That branch leaves the
		// code and message recorded here untouched.
		return null;
	}

	/**
	 * 重置
	 */
	private void reset() {
		// 1 is the success value that the operations compare returnCode against.
		this.returnCode = 1;
		this.errMsg = null;
	}

	/**
	 * 测试服务状态
	 * 
	 * @return 服务状态列表
	 */
	public int[] INSMTestNetSignServer() {
		// Sends one heartbeat through sendAll and copies each reply's result code into the array
		// in the same order. It bypasses sendMsg and the calling hooks, so returnCode and errMsg
		// are neither reset nor updated.
		NSMessage msg = NetSignAgentUtil.createMessage("HeartbeatProcessor");
		NSMessageOpt[] resps = cm.sendAll(msg);
		int[] returnCodes = new int[resps.length];
		for (int i = 0; i < resps.length; i++) {
			returnCodes[i] = resps[i].getResult();
		}
		return returnCodes;
	}

	/**
	 * 获取返回代码
	 * 
	 * @return 返回代码
	 */
	public int INSMGetReturnCode() {
		// Holds the value left by the most recent operation on this agent: 1 after success,
		// otherwise the code from the server, from an exception, or from a local parameter check.
		return this.returnCode;
	}

	/**
	 * 获取错误信息
	 * 
	 * @return 错误信息
	 */
	public String INSMGetErrMsg() {
		return this.errMsg;
	}

	/**
	 * 设置日志接口
	 * 
	 * @param logger
	 *            日志接口
	 */
	public void INSMSetLogger(NetSignAgentBasicCallBack logger) {
		this.logger = logger;
	}

	/**
	 * 普通日志
	 */
	private void log(String msg) {
		// Logging is optional: with no logger set, every log call is a no-op.
		if (logger != null) {
			logger.log(msg);
		}
	}

	/**
	 * 异常日志
	 */
	private void log(String msg, Exception e) {
		if (logger != null) {
			logger.log(msg, e);
		}
	}

	/**
	 * Used by the large-file methods to record the SM2 public key sent and the encrypted key bytes
	 * received.
	 */
	private void logBinary(String title, byte[] msg) {
		if (logger != null) {
			logger.logBinary(title, msg);
		}
	}

	/**
	 * 设置发送监听接口
	 * 
	 * @param hook
	 *            发送监听接口
	 */
	public void INSMSetMsgSendingHook(NetSignAgentBasicCallBack hook) {
		this.MsgSendingHook = hook;
	}

	/**
	 * 消息发送前调用
	 * 
	 * @param config
	 *            ConnectConfig
	 * @param connection
	 *            Socket
	 * @param request
	 *            NSMessage
	 */
	public void INSMBeforeSendMsg(ConnectConfig config, Socket connection,
			NSMessage request) {
		// Public because sendMsg hands this agent to the communicator together with the request.
		// It forwards to the sending hook when one is set and otherwise does nothing.
		if (this.MsgSendingHook != null) {
			this.MsgSendingHook.beforeSendMsg(config, connection, request);
		}
	}

	/**
	 * 消息发送后调用
	 * 
	 * @param config
	 *            ConnectConfig
	 * @param connection
	 *            Socket
	 * @param request
	 *            NSMessage
	 * @param response
	 *            NSMessageOpt
	 */
	public void INSMAfterSendMsg(ConnectConfig config, Socket connection,
			NSMessage request, NSMessageOpt response) {
		// Counterpart of INSMBeforeSendMsg; it also receives the response object, and does nothing
		// without a hook.
		if (this.MsgSendingHook != null) {
			this.MsgSendingHook.afterSendMsg(config, connection, request,
					response);
		}
	}

	/**
	 * 设置方法调用监听接口
	 * 
	 * @param hook
	 *            方法调用监听接口
	 */
	public void INSMSetCallingHook(NetSignAgentBasicCallBack hook) {
		this.CallingHook = hook;
	}

	/**
	 * 方法调用开始后调用
	 * 
	 * @param agent
	 *            NetSignAgentBasic
	 */
	private void beginCalling(NetSignAgentBasic agent) {
		// Fired at the start of each operation, before any parameter check.
		if (this.CallingHook != null) {
			this.CallingHook.beginCalling(agent);
		}
	}

	/**
	 * 方法调用完成后调用
	 * 
	 * @param agent
	 *            NetSignAgentBasic
	 */
	private void endCalling(NetSignAgentBasic agent) {
		// Most operations fire this right after sendMsg returns and before copying the reply's
		// result into returnCode. The hook therefore sees the code sendMsg left, which is 1
		// whenever the message went through. The large-file methods fire it only after setting
		// their final code.
		if (this.CallingHook != null) {
			this.CallingHook.endCalling(agent);
		}
	}

	/**
	 * 内部产生对称密钥
	 * 
	 * @param listName
	 *            密钥列表名
	 * @param keyLabel
	 *            密钥标签
	 * @param keyAlg
	 *            密钥算法
	 * @param bitLength
	 *            密钥长度
	 * @param isCover
	 *            是否覆盖
	 * @return boolean
	 */
	public boolean INSMGenInnerSecretKey(String listName, String keyLabel,
			String keyAlg, int bitLength, boolean isCover) {
		// Generates the key on the server. Request fields are reused by position rather than by
		// meaning: list name in ResourceName, label in BankID, algorithm in SignCertType,
		// overwrite flag in TransCert and bit length in BcBarSize.
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseGenInnerSecretKeyProcessor");
		req.setResourceName(listName);
		req.setBankID(keyLabel);
		req.setSignCertType(keyAlg);
		req.setTransCert(isCover);
		req.setBcBarSize(bitLength);
		NSMessage res = sendMsg(req);
		endCalling(this);
		// This three-way outcome recurs in the operations below. A reply with result 1 means
		// success; any other result copies the server's message into errMsg; a null reply means
		// sendMsg has already recorded the transport failure.
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("genInnerSecretKey{returnCode:" + returnCode + "}");
				return true;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return false;
			}
		}

		log("genInnerSecretKey{connect to server failed}");
		return false;
	}

	/**
	 * 内部产生非对称密钥
	 * 
	 * @param listName
	 *            密钥列表名
	 * @param keyLabel
	 *            密钥标签
	 * @param keyAlg
	 *            密钥算法
	 * @param bitLength
	 *            密钥长度
	 * @param usage
	 *            密钥用途
	 * @param isCover
	 *            是否覆盖
	 * @return boolean
	 */
	public boolean INSMGenInnerAsymmKey(String listName, String keyLabel,
			String keyAlg, int bitLength, String usage, boolean isCover,
			String defaultType) {
		// Uses the same field layout as the secret-key request, plus usage in SymmetricalAlg and
		// defaultType in DefAsymmkeyType4Service.
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseGenInnerAsymmKeyProcessor");
		req.setResourceName(listName);
		req.setBankID(keyLabel);
		req.setSignCertType(keyAlg);
		req.setBcBarSize(bitLength);
		req.setSymmetricalAlg(usage);
		req.setTransCert(isCover);
		req.setDefAsymmkeyType4Service(defaultType);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("genInnerAsymmKey{returnCode:" + returnCode + "}");
				return true;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return false;
			}
		}

		log("genInnerAsymmKey{connect to server failed}");
		return false;
	}

	/**
	 * Delegates with defaultType null, so DefAsymmkeyType4Service is set to null in the request.
	 */
	public boolean INSMGenInnerAsymmKey(String listName, String keyLabel,
			String keyAlg, int bitLength, String usage, boolean isCover) {
		return INSMGenInnerAsymmKey(listName, keyLabel, keyAlg, bitLength,
				usage, isCover, null);
	}

	/**
	 * 在密钥列表中导入对称密钥
	 * 
	 * @param listName
	 *            密钥列表名
	 * @param keyLabel
	 *            密钥标签
	 * @param key
	 *            对称密钥
	 * @param isCover
	 *            是否覆盖
	 * @return boolean
	 */
	public boolean INSMImportSecretKey(String listName, String keyLabel,
			NSSecretKey key, boolean isCover) {
		beginCalling(this);
		// The key travels as JSON in BankID, with the list name and label moved to SignCertDN and
		// EncCertDN. If conversion yields null, the request is sent without key data and the
		// outcome rests on the server's reply.
		JsonObject jo = NSKeyConvertor.keyToJsonObject(key);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseImportSecretKeyProcessor");
		req.setSignCertDN(listName);
		req.setEncCertDN(keyLabel);
		if (jo != null) {
			req.setBankID(jo.toJson());
		}
		req.setTransCert(isCover);
		NSMessage res = sendMsg(req);

		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("importSecretKey{returnCode:" + returnCode + "}");
				return true;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return false;
			}
		}

		log("importSecretKey{connect to server failed}");
		return false;
	}

	/**
	 * 在密钥列表中导入非对称密钥
	 * 
	 * @param listName
	 *            密钥列表名
	 * @param keyLabel
	 *            密钥标签
	 * @param key
	 *            非对称密钥
	 * @param isCover
	 *            是否覆盖
	 * @return boolean
	 */
	public boolean INSMImportAsymmKey(String listName, String keyLabel,
			NSAsymmKey key, boolean isCover, String defaultType) {
		beginCalling(this);
		// Same layout as INSMImportSecretKey, plus defaultType in DefAsymmkeyType4Service.
		JsonObject jo = NSKeyConvertor.keyToJsonObject(key);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseImportAsymmKeyProcessor");
		req.setSignCertDN(listName);
		req.setEncCertDN(keyLabel);
		req.setDefAsymmkeyType4Service(defaultType);
		if (jo != null) {
			req.setBankID(jo.toJson());
		}
		req.setTransCert(isCover);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("importAsymmKey{returnCode:" + returnCode + "}");
				return true;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return false;
			}
		}

		log("importAsymmKey{connect to server failed}");
		return false;
	}

	public boolean INSMImportAsymmKey(String listName, String keyLabel,
			NSAsymmKey key, boolean isCover) {
		// Delegates with defaultType null.
		return INSMImportAsymmKey(listName, keyLabel, key, isCover, null);
	}

	/**
	 * 从密钥列表中导出对称密钥
	 * 
	 * @param listName
	 *            密钥列表名
	 * @param keyLabel
	 *            密钥标签
	 * @param keyDataTransForm
	 *            密钥传输格式
	 * @param encKey
	 *            加密密钥密文
	 * @param encAlg
	 *            加密密钥算法
	 * @return 密钥明文
	 */
	public NSSecretKey INSMExportSecretKey(String listName, String keyLabel,
			String keyDataTransForm, NSKey encKey, NSAlgorithm encAlg) {
		beginCalling(this);

		JsonObject encKeyJo = null;
		JsonObject encAlgJo = null;

		// The wrapping key and its algorithm are both optional, but each one that is given must
		// convert to JSON. A failed conversion stops with -1050 and "param invalid" before
		// anything is sent.
		if (encKey != null) {
			encKeyJo = NSKeyConvertor.keyToJsonObject(encKey);
			if (encKeyJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}
		if (encAlg != null) {
			encAlgJo = NSAlgorithmCovertor.algorithmToJsonObject(encAlg);
			if (encAlgJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}

		NSMessage req = NetSignAgentUtil
				.createMessage("BaseExportSecretKeyProcessor");
		req.setSignCertDN(listName);
		req.setEncCertDN(keyLabel);
		// The transport form goes in DigestAlg, the wrapping key's JSON in BankName and the
		// algorithm's JSON in BankID. This is the reverse of the BankID/BankName order used by
		// encryption.
		req.setDigestAlg(keyDataTransForm);
		if (encKeyJo != null) {
			req.setBankName(encKeyJo.toJson());
		}

		if (encAlgJo != null) {
			req.setBankID(encAlgJo.toJson());
		}

		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("exportSecretKey{returnCode:" + returnCode + "}");
				// On success, the reply's BankID holds the exported key as JSON text. It is parsed
				// and rebuilt into a key object, and the cast requires the server to have
				// described a secret key.
				return (NSSecretKey) NSKeyConvertor
						.jsonObjectToKey(new JsonParser(null).parse(res
								.getBankID().toCharArray()));
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("exportSecretKey{connect to server failed}");
		return null;
	}

	/**
	 * 从密钥列表中导出非对称密钥
	 * 
	 * @param listName
	 *            密钥列表名
	 * @param keyLabel
	 *            密钥标签
	 * @param keyDataTransForm
	 *            密钥传输格式
	 * @param keyFormat
	 *            密钥格式DER/PEM
	 * @param encKey
	 *            加密密钥密文
	 * @param encAlg
	 *            加密密钥算法
	 * @return 密钥明文
	 */
	public NSAsymmKey INSMExportAsymmKey(String listName, String keyLabel,
			String keyDataTransForm, String keyFormat, NSKey encKey,
			NSAlgorithm encAlg, String defaultType) {
		beginCalling(this);

		JsonObject encKeyJo = null;
		JsonObject encAlgJo = null;

		// Applies the same optional-but-must-convert checks as INSMExportSecretKey, with the same
		// -1050 result.
		if (encKey != null) {
			encKeyJo = NSKeyConvertor.keyToJsonObject(encKey);
			if (encKeyJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}
		if (encAlg != null) {
			encAlgJo = NSAlgorithmCovertor.algorithmToJsonObject(encAlg);
			if (encAlgJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}

		NSMessage req = NetSignAgentUtil
				.createMessage("BaseExportAsymmKeyProcessor");
		req.setSignCertDN(listName);
		req.setEncCertDN(keyLabel);
		req.setDigestAlg(keyDataTransForm);
		// Adds keyFormat in SignCertType and defaultType in DefAsymmkeyType4Service to the
		// secret-key export layout.
		req.setSignCertType(keyFormat);
		req.setDefAsymmkeyType4Service(defaultType);

		if (encKeyJo != null) {
			req.setBankName(encKeyJo.toJson());
		}

		if (encAlgJo != null) {
			req.setBankID(encAlgJo.toJson());
		}

		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("exportAsymmKey{returnCode:" + returnCode + "}");
				// The reply is parsed from BankID exactly as in the secret-key export, but cast to
				// NSAsymmKey.
				return (NSAsymmKey) NSKeyConvertor
						.jsonObjectToKey(new JsonParser(null).parse(res
								.getBankID().toCharArray()));
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("exportAsymmKey{connect to server failed}");
		return null;
	}

	public NSAsymmKey INSMExportAsymmKey(String listName, String keyLabel,
			String keyDataTransForm, String keyFormat, NSKey encKey,
			NSAlgorithm encAlg) {
		// Delegates with defaultType null.
		return INSMExportAsymmKey(listName, keyLabel, keyDataTransForm,
				keyFormat, encKey, encAlg, null);
	}

	/**
	 * 列出对称密钥列表
	 * 
	 * @param listName
	 *            密钥列表名
	 * @return 密钥列表
	 */
	private HashMap INSMListSecretKey(String listName) {
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseListSecretKeyProcessor");
		req.setResourceName(listName);
		// Sends -1 for both the offset in BcBarSize and the count in BcEncodingMode, the two
		// fields the paged overload fills from its arguments.
		req.setBcBarSize(-1);
		req.setBcEncodingMode(-1);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				HashMap map = null;
				try {
					// The labels come back as text in SignCertDN. If GetDataUtil rejects that
					// text, its error code replaces the success code and null is returned even
					// though the server reported success.
					map = GetDataUtil.getSymmKeyLabels(res.getSignCertDN());
				} catch (NetSignAgentException e) {
					returnCode = e.getErrorCode();
					errMsg = e.getMessage();
				}
				log("listSecretKey{returnCode:" + returnCode + "}");
				return map;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("listSecretKey{connect to server failed}");
		return null;
	}

	/**
	 * 列出对称密钥列表
	 * 
	 * @param listName
	 *            密钥列表名
	 * @param srcOffset
	 *            起始位置
	 * @param outSize
	 *            返回数量
	 * @return 密钥列表
	 */
	private HashMap INSMListSecretKey(String listName, int srcOffset, int outSize) {
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseListSecretKeyProcessor");
		req.setResourceName(listName);
		// srcOffset and outSize are passed through without range checks.
		req.setBcBarSize(srcOffset);
		req.setBcEncodingMode(outSize);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				HashMap map = null;
				try {
					map = GetDataUtil.getSymmKeyLabels(res.getSignCertDN());
				} catch (NetSignAgentException e) {
					returnCode = e.getErrorCode();
					errMsg = e.getMessage();
				}
				log("listSecretKey{returnCode:" + returnCode + "}");
				return map;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("listSecretKey{connect to server failed}");
		return null;
	}

	/**
	 * 列出非对称密钥列表
	 * 
	 * @param listName
	 *            密钥列表名
	 * @return 密钥列表
	 */
	private HashMap INSMListAsymmKey(String listName) {
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseListAsymmKeyProcessor");
		req.setResourceName(listName);
		// Sends -1 for offset and count, as the unpaged secret-key listing does.
		req.setBcBarSize(-1);
		req.setBcEncodingMode(-1);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				HashMap map = null;
				try {
					// Parses the reply with the "keyLabel" selector. INSMListCert reads the same
					// kind of reply with "certDN".
					map = GetDataUtil.getAsymmKeyLabelsOrCertDNs(
							res.getSignCertDN(), "keyLabel");
				} catch (NetSignAgentException e) {
					returnCode = e.getErrorCode();
					errMsg = e.getMessage();
				}
				log("listAsymmKey{returnCode:" + returnCode + "}");
				return map;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("listAsymmKey{connect to server failed}");
		return null;
	}

	/**
	 * 列出非对称密钥列表
	 * 
	 * @param listName
	 *            密钥列表名
	 * @param srcOffset
	 *            起始位置
	 * @param outSize
	 *            返回数量
	 * @return 密钥列表
	 */
	private HashMap INSMListAsymmKey(String listName, int srcOffset, int outSize) {
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseListAsymmKeyProcessor");
		req.setResourceName(listName);
		// Offset and count are passed through unchecked, as in the paged secret-key listing.
		req.setBcBarSize(srcOffset);
		req.setBcEncodingMode(outSize);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				HashMap map = null;
				try {
					map = GetDataUtil.getAsymmKeyLabelsOrCertDNs(
							res.getSignCertDN(), "keyLabel");
				} catch (NetSignAgentException e) {
					returnCode = e.getErrorCode();
					errMsg = e.getMessage();
				}
				log("listAsymmKey{returnCode:" + returnCode + "}");
				return map;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("listAsymmKey{connect to server failed}");
		return null;
	}

	/**
	 * 删除对称密钥
	 * 
	 * @param listName
	 *            密钥列表名
	 * @param keyLabel
	 *            密钥标签
	 * @return boolean
	 */
	public boolean INSMDeleteSecretKey(String listName, String keyLabel) {
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseDeleteSecretKeyProcessor");
		// The list name goes in ResourceName and the label in BankID. Only result 1 counts as a
		// successful delete.
		req.setResourceName(listName);
		req.setBankID(keyLabel);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("deleteSecretKey{returnCode:" + returnCode + "}");
				return true;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return false;
			}
		}

		log("deleteSecretKey{connect to server failed}");
		return false;
	}

	/**
	 * 删除非对称密钥
	 * 
	 * @param listName
	 *            密钥列表名
	 * @param keyLabel
	 *            密钥标签
	 * @return boolean
	 */
	private boolean INSMDeleteAsymmKey(String listName, String keyLabel) {
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseDeleteAsymmKeyProcessor");
		// Uses the same field layout as INSMDeleteSecretKey, sent to the asymmetric-key processor.
		req.setResourceName(listName);
		req.setBankID(keyLabel);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("deleteAsymmKey{returnCode:" + returnCode + "}");
				return true;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return false;
			}
		}

		log("deleteAsymmKey{connect to server failed}");
		return false;
	}

	/**
	 * 产生证书请求
	 * 
	 * @param listName
	 *            密钥列表名
	 * @param keyLabel
	 *            密钥标签
	 * @param certDN
	 *            证书DN
	 * @param p10Type
	 *            密钥用途：signature签名，exchange加密
	 * @return 证书请求
	 */
	public String INSMGenP10(String listName, String keyLabel, String certDN,
			String p10Type, String defaultType) {
		beginCalling(this);
		NSMessage req = NetSignAgentUtil.createMessage("BaseGenP10Processor");
		req.setResourceName(listName);
		req.setBankID(keyLabel);
		req.setSignCertDN(certDN);
		// The DN goes in SignCertDN, p10Type in SymmetricalAlg and defaultType in
		// DefAsymmkeyType4Service.
		req.setSymmetricalAlg(p10Type);
		req.setDefAsymmkeyType4Service(defaultType);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("genP10{returnCode:" + returnCode + "}");
				// The certificate request text comes back in BankID and is returned as is.
				return res.getBankID();
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("genP10{connect to server failed}");
		return null;
	}

	public String INSMGenP10(String listName, String keyLabel, String certDN,
			String p10Type) {
		// Delegates with defaultType null.
		return INSMGenP10(listName, keyLabel, certDN, p10Type, null);
	}

	/**
	 * 导入单证书
	 * 
	 * @param listName
	 *            密钥列表名
	 * @param keyLabel
	 *            密钥标签
	 * @param certOrP7b
	 *            证书或P7b
	 * @return boolean
	 */
	private boolean INSMImportSingleCert(String listName, String keyLabel,
			byte[] certOrP7b, String defaultType) {
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseImportSingleCertProcessor");
		req.setResourceName(listName);
		req.setBankID(keyLabel);
		// The certificate or P7b bytes go in PlainText, next to the list name and label.
		req.setPlainText(certOrP7b);
		req.setDefAsymmkeyType4Service(defaultType);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("importSingleCert{returnCode:" + returnCode + "}");
				return true;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return false;
			}
		}

		log("importSingleCert{connect to server failed}");
		return false;
	}

	/**
	 * 导入双证书
	 * 
	 * @param listName
	 *            密钥列表名
	 * @param signKeyLabel
	 *            签名密钥标签
	 * @param signCertOrP7b
	 *            签名证书P7b
	 * @param encKeyLabel
	 *            加密密钥标签
	 * @param encCertOrP7b
	 *            加密证书P7b
	 * @param encKey
	 *            加密密钥
	 * @param type
	 *            加密密钥加密方式：def，rsa，ecc
	 * @return boolean
	 */
	private boolean INSMImportDoubleCert(String listName, String signKeyLabel,
			byte[] signCertOrP7b, String encKeyLabel, byte[] encCertOrP7b,
			String encKey, String type, String defaultType) {
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseImportDoubleCertProcessor");
		req.setResourceName(listName);
		// The signing label goes in SignCertDN and its certificate bytes in PlainText. The
		// encryption label goes in EncCertDN and its certificate bytes in CryptoText. The wrapped
		// encryption key and its scheme go in BankID and BankName.
		req.setSignCertDN(signKeyLabel);
		req.setPlainText(signCertOrP7b);
		req.setEncCertDN(encKeyLabel);
		req.setCryptoText(encCertOrP7b);
		req.setBankID(encKey);
		req.setBankName(type);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("importDoubleCert{returnCode:" + returnCode + "}");
				return true;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return false;
			}
		}

		log("importDoubleCert{connect to server failed}");
		return false;
	}

	/**
	 * 导入金融CA证书
	 * 
	 * @param bankName
	 *            银行名称
	 * @param bankID
	 *            银行ID
	 * @param certOrP7b
	 *            证书或P7b
	 * @return boolean
	 */
	private boolean INSMImportFICLCert(String bankName, String bankID,
			byte[] certOrP7b) {
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseImportFICLCertProcessor");
		// bankName and bankID go in the fields of the same names, and the certificate bytes go in
		// PlainText.
		req.setBankName(bankName);
		req.setBankID(bankID);
		req.setPlainText(certOrP7b);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("importFICLCert{returnCode:" + returnCode + "}");
				return true;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return false;
			}
		}

		log("importFICLCert{connect to server failed}");
		return false;
	}

	/**
	 * 导出证书
	 * 
	 * @param listName
	 *            密钥列表名
	 * @param certDN
	 *            证书DN
	 * @return 证书信息
	 */
	private HashMap INSMExportCert(String listName, String certDN,
			String defaultType) {
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseExportCertProcessor");
		req.setResourceName(listName);
		req.setSignCertDN(certDN);
		req.setDefAsymmkeyType4Service(defaultType);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				HashMap map = null;
				try {
					// The certificate data comes back as text in SignCertDN and is parsed by
					// getCertInAsymmKeyList with true as its second argument. A parse failure
					// replaces the success code, as in the listings.
					map = GetDataUtil.getCertInAsymmKeyList(
							res.getSignCertDN(), true);
				} catch (NetSignAgentException e) {
					returnCode = e.getErrorCode();
					errMsg = e.getMessage();
				}
				log("exportCert{returnCode:" + returnCode + "}");
				return map;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("exportCert{connect to server failed}");
		return null;
	}

	private HashMap INSMExportCert(String listName, String certDN) {
		// Delegates with defaultType null.
		return INSMExportCert(listName, certDN, null);
	}

	/**
	 * 导出金融CA证书
	 * 
	 * @param certID
	 *            证书ID
	 * @return PEM格式证书
	 */
	private String INSMExportFICLCert(String certID) {
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("DownloadRAWCertProcessor");
		// The certificate ID is sent in SignCertDN to DownloadRAWCertProcessor, and the
		// certificate comes back as an X509Certificate object.
		req.setSignCertDN(certID);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			// Unlike the other operations, any non-negative result counts as success here, so a
			// result of 0 also returns a certificate.
			if (returnCode >= 0) {
				log("exportFICLCert{returnCode:" + returnCode + "}");
				X509Certificate cert = res.getCert();
				try {
					// Builds PEM text by Base64-encoding the DER form and adding the header and
					// trailer through NSABUtil.
					return NSABUtil.addCertHeadAndTail(Base64.encode(cert
							.getEncoded()));
				} catch (CertificateEncodingException e) {
					e.printStackTrace();
					log("exportFICLCert{CertificateEncodingException:"
							+ e.getMessage() + "}");
					// An encoding failure sets -1090 and returns null. errMsg is not updated here.
					returnCode = -1090;

					return null;
				}
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("exportFICLCert{connect to server failed}");
		return null;
	}

	/**
	 * 列出证书
	 * 
	 * @param listName
	 *            密钥列表名
	 * @return 证书列表
	 */
	private HashMap INSMListCert(String listName) {
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseListAsymmKeyProcessor");
		// Uses the same processor as INSMListAsymmKey but sets neither offset nor count. The reply
		// is read for certificate DNs instead of labels.
		req.setResourceName(listName);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				HashMap map = null;
				try {
					map = GetDataUtil.getAsymmKeyLabelsOrCertDNs(
							res.getSignCertDN(), "certDN");
				} catch (NetSignAgentException e) {
					returnCode = e.getErrorCode();
					errMsg = e.getMessage();
				}
				log("listCert{returnCode:" + returnCode + "}");
				return map;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("listCert{connect to server failed}");
		return null;
	}

	/**
	 * 列出金融CA证书
	 * 
	 * @param listName
	 *            密钥列表名
	 * @return 证书列表
	 */
	private HashMap INSMListFICLCert(String listName) {
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseListFICLCertProcessor");
		req.setResourceName(listName);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				HashMap map = null;
				try {
					// The DN list comes back in SignCertDN. A parse failure replaces the success
					// code and yields null.
					map = GetDataUtil.getCertDNsInFICLList(res.getSignCertDN());
				} catch (NetSignAgentException e) {
					returnCode = e.getErrorCode();
					errMsg = e.getMessage();
				}
				log("listFICLCert{returnCode:" + returnCode + "}");
				return map;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("listFICLCert{connect to server failed}");
		return null;
	}

	/**
	 * 删除金融CA证书
	 * 
	 * @param certID
	 *            证书ID
	 * @return boolean
	 */
	private boolean INSMDeleteFICLCert(String certID) {
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseDeleteFICLCertProcessor");
		// The certificate ID goes in SignCertDN, as in INSMExportFICLCert.
		req.setSignCertDN(certID);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("deleteFICLCert{returnCode:" + returnCode + "}");
				return true;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return false;
			}
		}

		log("deleteFICLCert{connect to server failed}");
		return false;
	}

	/**
	 * 验证证书
	 * 
	 * @param cert
	 *            证书
	 * @param certChain
	 *            证书链
	 * @param checkValidity
	 *            是否验证证书有效性
	 * @param checkCertChain
	 *            是否验证证书链
	 * @param checkCRL
	 *            是否验证CRL
	 * @return boolean
	 */
	public boolean INSMVerifyCertificate(X509Certificate cert,
			byte[] certChain, boolean checkValidity, boolean checkCertChain,
			boolean checkCRL) {
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseVerifyCertProcessor");
		// The three checks ride on unrelated flags: checkValidity in UsedTSA, checkCertChain in
		// TransCert and checkCRL in NeedCanonial. The chain bytes go in PlainText. Keep this
		// mapping intact when editing.
		req.setCert(cert);
		req.setUsedTSA(checkValidity);
		req.setTransCert(checkCertChain);
		req.setNeedCanonial(checkCRL);
		req.setPlainText(certChain);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			// Returns true only for result 1. Any failed check surfaces as false, with the
			// server's code in returnCode.
			if (returnCode == 1) {
				log("verifyCertificate{returnCode:" + returnCode + "}");
				return true;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return false;
			}
		}

		log("verifyCertificate{connect to server failed}");
		return false;
	}

	/**
	 * 数据加密
	 * 
	 * @param plainText
	 *            明文
	 * @param key
	 *            加密密钥
	 * @param algorithm
	 *            加密算法
	 * @return 密文
	 */
	public byte[] INSMEncrypt(byte[] plainText, NSKey key, NSAlgorithm algorithm) {
		beginCalling(this);
		JsonObject encKeyJo = NSKeyConvertor.keyToJsonObject(key);
		JsonObject encAlgJo = null;
		// The algorithm is optional but must convert when given; the key's JSON is simply left out
		// if its conversion yields null.
		if (algorithm != null) {
			encAlgJo = NSAlgorithmCovertor.algorithmToJsonObject(algorithm);
			if (encAlgJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseEncryptProcessor");
		req.setPlainText(plainText);
		if (encKeyJo != null) {
			// The key's JSON goes in BankID and the algorithm's JSON in BankName. The ciphertext
			// returns in CryptoText.
			req.setBankID(encKeyJo.toJson());
		}

		if (encAlgJo != null) {
			req.setBankName(encAlgJo.toJson());
		}
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("encrypt{returnCode:" + returnCode + "}");
				return res.getCryptoText();
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("encrypt{connect to server failed}");
		return null;
	}

	/**
	 * 数据解密
	 * 
	 * @param cipherText
	 *            密文
	 * @param key
	 *            解密密钥
	 * @param algorithm
	 *            解密算法
	 * @return 明文
	 */
	public byte[] INSMDecrypt(byte[] cipherText, NSKey key, NSAlgorithm algorithm) {
		beginCalling(this);
		JsonObject decKeyJo = NSKeyConvertor.keyToJsonObject(key);
		JsonObject decAlgJo = null;
		if (algorithm != null) {
			decAlgJo = NSAlgorithmCovertor.algorithmToJsonObject(algorithm);
			if (decAlgJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseDecryptProcessor");
		// Mirrors INSMEncrypt: the ciphertext goes in CryptoText and the plaintext returns in
		// PlainText, with the key and algorithm in the same fields.
		req.setCryptoText(cipherText);
		if (decKeyJo != null) {
			req.setBankID(decKeyJo.toJson());
		}
		if (decAlgJo != null) {
			req.setBankName(decAlgJo.toJson());
		}
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("decrypt{returnCode:" + returnCode + "}");
				return res.getPlainText();
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("decrypt{connect to server failed}");
		return null;
	}

	/**
	 * 求摘要
	 * 
	 * @param plainText
	 *            明文
	 * @param digestAlg
	 *            摘要算法：SHA1，SHA256，SHA384，SHA512，SM3，MD5...
	 * @return 摘要
	 */
	private byte[] INSMMessageDigest(byte[] plainText, String digestAlg) {
		beginCalling(this);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseMessageDigestProcessor");
		// The server computes the digest of the bytes in PlainText using the algorithm named in
		// DigestAlg, and the digest returns in CryptoText.
		req.setPlainText(plainText);
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("messageDigest{returnCode:" + returnCode + "}");
				return res.getCryptoText();
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("messageDigest{connect to server failed}");
		return null;
	}

	/**
	 * 大文件求摘要
	 * 
	 * @param in
	 *            输入流
	 * @param digestAlg
	 *            摘要算法：SHA1，SHA256，SHA384，SHA512，SM3，MD5...
	 * @return 摘要
	 */
	public byte[] INSMLargeFileMessageDigest(InputStream in, String digestAlg) {
		beginCalling(this);
		// Computed locally by NSABUtil with no server round trip. A null stream or an empty
		// algorithm name fails with -1050.
		if (in == null || NSABUtil.emptyString(digestAlg)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		byte[] digest = null;
		try {
			digest = NSABUtil.MessageDigest(in, digestAlg);
		} catch (Exception e) {
			log(e.getMessage());
			errMsg = e.getMessage();
			returnCode = -1023;
			endCalling(this);
			return null;
		}
		endCalling(this);

		// Set explicitly because sendMsg, which normally resets the state, is never called here;
		// without this line, a failure code from a previous call would remain.
		returnCode = 1;
		return digest;
	}

	/**
	 * 求HMAC
	 * 
	 * @param plainText
	 *            明文
	 * @param key
	 *            消息认证密钥
	 * @return HMAC值
	 */
	public byte[] INSMHmac(byte[] plainText, NSKey key) {
		beginCalling(this);
		JsonObject hmackey2Jo = NSKeyConvertor.keyToJsonObject(key);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseHmacOperationProcessor");
		req.setPlainText(plainText);
		if (hmackey2Jo != null) {
			req.setBankID(hmackey2Jo.toJson());
		}
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("hmac{returnCode:" + returnCode + "}");
				return res.getCryptoText();
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("hmac{connect to server failed}");
		return null;
	}

	/**
	 * 大文件HMAC值计算
	 * 
	 * @param in
	 *            输入流
	 * @param key
	 *            消息认证密钥
	 * @return HMAC值
	 */
	public byte[] INSMLargeFileHmac(InputStream in, NSKey key) {
		beginCalling(this);
		// Only the stream is checked before the request is built.
		if (in == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		// 换密钥用公钥
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseParseKeyProcessor");
		// BaseParseKeyProcessor receives the key description in BankID and this process's SM2
		// public key. The reply carries the key encrypted under that public key in CryptoText and
		// its algorithm name in BankName, which is why sm2Prik is needed below.
		JsonObject jo = NSKeyConvertor.keyToJsonObject(key);
		if (jo != null) {
			req.setBankID(jo.toJson());
		}
		// Wraps the 65-byte array created by the static initializer, which must match sm2Prik for
		// the decryption below to succeed.
		req.setPublicKey(new JCESM2PublicKey(sm2Pubk));
		logBinary("pub", sm2Pubk);
		NSMessage res = sendMsg(req);

		try {
			if (res != null) {
				returnCode = res.getResult();
				if (returnCode == 1) {
					String keyAlg = res.getBankName();// hmac
					byte[] hmacKey = res.getCryptoText();// 密钥密文
					log("keyAlg : " + keyAlg);
					logBinary("cipherKey", hmacKey);
					// Recovers the raw key with the static private key. NSABUtil then computes the
					// HMAC over the whole stream, using the algorithm the server named.
					hmacKey = NSABUtil.sm2Decrypt(hmacKey, sm2Prik);// 私钥解密密钥
					byte[] hmac = NSABUtil.HMAC(in, hmacKey, keyAlg);
					returnCode = 1;
					endCalling(this);
					return hmac;
				} else {
					errMsg = res.getErrMsg();
					log(new Date() + " Server process failed, the error code is "
							+ res.getResult() + ", the error is "
							+ res.getErrMsg());
					endCalling(this);
					return null;
				}
			}
			log("largeFileHmac{connect to server failed}");
			endCalling(this);
			return null;
		} catch (NoSuchAlgorithmException e1) {
			log(e1.getMessage());
			errMsg = e1.getMessage();
			returnCode = -1130;
			endCalling(this);
			return null;
		} catch (Exception e) {
			log(e.getMessage());
			errMsg = e.getMessage();
			returnCode = -9999;
			endCalling(this);
			return null;
		}
	}

	/**
	 * 大文件对称加密
	 * 
	 * @param in
	 *            输入流（明文流）
	 * @param out
	 *            输出流（密文流）
	 * @param key
	 *            对称密钥
	 * @param alg
	 *            对称算法
	 * @return boolean
	 */
	public boolean INSMLargeFileSymmEnc(InputStream in, OutputStream out,
			NSSecretKey key, NSAlgorithm alg) {
		// Cipher.ENCRYPT_MODE selects the direction in the shared helper.
		return INSMLargeFileSymmCipher(in, out, key, alg, Cipher.ENCRYPT_MODE);
	}

	/**
	 * 大文件对称解密
	 * 
	 * @param in
	 *            输入流（密文流）
	 * @param out
	 *            输出流（明文流）
	 * @param key
	 *            对称密钥
	 * @param alg
	 *            对称算法
	 * @return boolean
	 */
	public boolean INSMLargeFileSymmDec(InputStream in, OutputStream out,
			NSSecretKey key, NSAlgorithm alg) {
		// Cipher.DECRYPT_MODE selects the direction in the shared helper.
		return INSMLargeFileSymmCipher(in, out, key, alg, Cipher.DECRYPT_MODE);
	}

	/**
	 * 大文件对称加、解密
	 * 
	 * @param in
	 *            输入流
	 * @param out
	 *            输出流
	 * @param key
	 *            对称密钥
	 * @param alg
	 *            对称算法
	 * @param cipherMod
	 *            加密模式
	 * @return boolean
	 */
	private boolean INSMLargeFileSymmCipher(InputStream in, OutputStream out,
			NSSecretKey key, NSAlgorithm alg, int cipherMod) {
		beginCalling(this);
		// alg is required because its IV and algorithm string drive the local cipher. A null
		// stream or algorithm fails with -1050 before any request is sent.
		if (in == null || out == null || alg == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		// 换密钥用公钥

		NSMessage req = NetSignAgentUtil
				.createMessage("BaseParseKeyProcessor");
		// Obtains the symmetric key the same way as INSMLargeFileHmac: the server returns it
		// encrypted under the static SM2 public key.
		JsonObject jo = NSKeyConvertor.keyToJsonObject(key);
		if (jo != null) {
			req.setBankID(jo.toJson());
		}
		req.setPublicKey(new JCESM2PublicKey(sm2Pubk));
		logBinary("pub", sm2Pubk);
		NSMessage res = sendMsg(req);

		try {
			if (res != null) {
				returnCode = res.getResult();
				if (returnCode == 1) {
					byte[] symmKey = res.getCryptoText();
					String keyAlg = res.getBankName();
					log("keyAlg : " + keyAlg);
					logBinary("cipherKey", symmKey);
					symmKey = NSABUtil.sm2Decrypt(symmKey, sm2Prik);
					// The first split of the algorithm string is passed as the cipher name, and
					// the mode-and-padding part is passed separately, together with the IV from
					// alg. The streams, the decrypted key and cipherMod go straight to
					// NetSignAgentUtil.symmCipher.
					NetSignAgentUtil.symmCipher(in, out, symmKey, alg.getIv(),
							NSAlgorithmUtil.getAlgorithmSplits(
									alg.getAlgorithm())[0],
							NSAlgorithmUtil.getModeAndPadding(alg
									.getAlgorithm()), cipherMod);
					returnCode = 1;
					endCalling(this);
					return true;
				} else {
					errMsg = res.getErrMsg();
					log(new Date() + " Server process failed, the error code is "
							+ res.getResult() + ", the error is "
							+ res.getErrMsg());
					endCalling(this);
					return false;
				}
			}
			log("LargeFileSymmCipher{connect to server failed}");
			endCalling(this);
			return false;
		} catch (NoSuchAlgorithmException e1) {
			log(e1.getMessage());
			errMsg = e1.getMessage();
			returnCode = -1130;
			endCalling(this);
			return false;
		} catch (Exception e) {
			log(e.getMessage());
			errMsg = e.getMessage();
			returnCode = -9999;
			endCalling(this);
			return false;
		}
	}

	/**
	 * 生成MAC
	 * 
	 * @param plainText
	 *            明文
	 * @param key
	 *            消息认证密钥
	 * @param alg
	 *            摘要算法
	 * @param macLength
	 *            MAC长度
	 * @return MAC
	 */
	public byte[] INSMMac(byte[] plainText, NSKey key, NSAlgorithm alg,
			int macLength) {
		beginCalling(this);
		// A key or algorithm that does not convert is simply left out of the request.
		JsonObject keyJo = NSKeyConvertor.keyToJsonObject(key);
		JsonObject algJo = NSAlgorithmCovertor.algorithmToJsonObject(alg);
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseMacOperationProcessor");
		req.setPlainText(plainText);
		if (keyJo != null) {
			req.setBankID(keyJo.toJson());
		}
		if (algJo != null) {
			// The algorithm's JSON travels in DigestAlg here, not in BankName as in encryption,
			// and macLength goes in BcBarSize. The MAC returns in CryptoText.
			req.setDigestAlg(algJo.toJson());
		}
		req.setBcBarSize(macLength);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("mac{returnCode:" + returnCode + "}");
				return res.getCryptoText();
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("mac{connect to server failed}");
		return null;
	}

	/**
	 * 密钥解密重新加密
	 * 
	 * @param cipher
	 *            待转换密文
	 * @param decKey
	 *            解密密钥密文
	 * @param decAlg
	 *            解密算法
	 * @param encKey
	 *            加密密钥密文
	 * @param encAlg
	 *            加密算法
	 * @return 待转换密文
	 */
	public byte[] INSMRewrap(byte[] cipher, NSKey decKey, NSAlgorithm decAlg,
			NSKey encKey, NSAlgorithm encAlg) {
		beginCalling(this);
		// 参数判断
		JsonObject decKeyJo = NSKeyConvertor.keyToJsonObject(decKey);
		JsonObject encKeyJo = NSKeyConvertor.keyToJsonObject(encKey);
		JsonObject decAlgJo = null;
		JsonObject encAlgJo = null;
		// Both algorithms are optional but must convert when given. Keys that fail to convert are
		// just omitted from the request.
		if (decAlg != null) {
			decAlgJo = NSAlgorithmCovertor.algorithmToJsonObject(decAlg);
			if (decAlgJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}
		if (encAlg != null) {
			encAlgJo = NSAlgorithmCovertor.algorithmToJsonObject(encAlg);
			if (encAlgJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseRewrapProcessor");
		// Four JSON parts fill four fields: decryption key in SignCertDN, encryption key in
		// EncCertDN, decryption algorithm in BankID and encryption algorithm in BankName. The
		// input and the re-encrypted output both travel in CryptoText.
		req.setCryptoText(cipher);
		if (decKeyJo != null) {
			req.setSignCertDN(decKeyJo.toJson());
		}
		if (encKeyJo != null) {
			req.setEncCertDN(encKeyJo.toJson());
		}
		if (decAlgJo != null) {
			req.setBankID(decAlgJo.toJson());
		}
		if (encAlgJo != null) {
			req.setBankName(encAlgJo.toJson());
		}
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("rewrap{returnCode:" + returnCode + "}");
				return res.getCryptoText();
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("rewrap{connect to server failed}");
		return null;
	}

	/**
	 * PINBlock加密
	 * 
	 * @param PINBlock
	 *            待加密PINBlock
	 * @param encKey
	 *            加密密钥
	 * @param encAlg
	 *            加密算法
	 * @return 待加密PINBlock密文
	 */
	public byte[] INSMPINBlockEncrypt(byte[] PINBlock, NSKey encKey,
			NSAlgorithm encAlg) {
		beginCalling(this);
		JsonObject encKeyJo = NSKeyConvertor.keyToJsonObject(encKey);
		JsonObject encAlgJo = null;
		if (encAlg != null) {
			encAlgJo = NSAlgorithmCovertor.algorithmToJsonObject(encAlg);
			if (encAlgJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}

		NSMessage req = NetSignAgentUtil
				.createMessage("BasePINBlockEncryptProcessor");
		// The PIN block bytes go in PlainText, the key in BankID and the algorithm in BankName.
		// The ciphertext returns in CryptoText.
		req.setPlainText(PINBlock);
		if (encKeyJo != null) {
			req.setBankID(encKeyJo.toJson());
		}

		if (encAlgJo != null) {
			req.setBankName(encAlgJo.toJson());
		}

		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("PINBlockEncrypt{returnCode:" + returnCode + "}");
				return res.getCryptoText();
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("PINBlockEncrypt{connect to server failed}");
		return null;
	}

	/**
	 * PINBlock加密
	 * 
	 * @param PIN
	 *            PIN码明文
	 * @param account
	 *            账户
	 * @param PINBlockLen
	 *            PINBlock数据格式：5、6、7、10、11、12
	 * @param encKey
	 *            加密密钥
	 * @param encAlg
	 *            加密算法
	 * @return PINBlock密文
	 */
	public byte[] INSMPINBlockEncrypt(String PIN, String account,
			int PINBlockLen, NSKey encKey, NSAlgorithm encAlg) {
		beginCalling(this);
		JsonObject encKeyJo = NSKeyConvertor.keyToJsonObject(encKey);
		JsonObject encAlgJo = null;
		if (encAlg != null) {
			encAlgJo = NSAlgorithmCovertor.algorithmToJsonObject(encAlg);
			if (encAlgJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("BasePINBlockEncryptProcessor");
		// Shares the processor with the byte overload but carries the PIN text in DigestAlg, the
		// account in SignCertDN and the block format in BcBarSize. The format value is passed
		// through unchecked.
		req.setDigestAlg(PIN);
		req.setSignCertDN(account);
		req.setBcBarSize(PINBlockLen);
		if (encKeyJo != null) {
			req.setBankID(encKeyJo.toJson());
		}

		if (encAlgJo != null) {
			req.setBankName(encAlgJo.toJson());
		}

		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("PINBlockEncrypt{returnCode:" + returnCode + "}");
				return res.getCryptoText();
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("PINBlockEncrypt{connect to server failed}");
		return null;
	}

	/**
	 * PINBlock密钥解密重新加密
	 * 
	 * @param cipherPINBlock
	 *            待转换PINBlock
	 * @param decKey
	 *            解密密钥密文
	 * @param decAlg
	 *            解密算法
	 * @param encKey
	 *            加密密钥密文
	 * @param encAlg
	 *            加密算法
	 * @return 待转换PINBlock密文
	 */
	public byte[] INSMPINBlockRewrap(byte[] cipherPINBlock, NSKey decKey,
			NSAlgorithm decAlg, NSKey encKey, NSAlgorithm encAlg) {
		beginCalling(this);
		// 参数判断
		JsonObject decKeyJo = NSKeyConvertor.keyToJsonObject(decKey);
		JsonObject encKeyJo = NSKeyConvertor.keyToJsonObject(encKey);
		JsonObject decAlgJo = null;
		JsonObject encAlgJo = null;
		if (decAlg != null) {
			decAlgJo = NSAlgorithmCovertor.algorithmToJsonObject(decAlg);
			if (decAlgJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}
		if (encAlg != null) {
			encAlgJo = NSAlgorithmCovertor.algorithmToJsonObject(encAlg);
			if (encAlgJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("BasePINBlockRewrapProcessor");
		// Uses the same layout as INSMRewrap, with the PIN block ciphertext in CryptoText.
		if (decKeyJo != null) {
			req.setSignCertDN(decKeyJo.toJson());
		}
		if (encKeyJo != null) {
			req.setEncCertDN(encKeyJo.toJson());
		}
		if (decAlgJo != null) {
			req.setBankID(decAlgJo.toJson());
		}
		if (encAlgJo != null) {
			req.setBankName(encAlgJo.toJson());
		}
		req.setCryptoText(cipherPINBlock);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("PINBlockRewrap{returnCode:" + returnCode + "}");
				return res.getCryptoText();
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("PINBlockRewrap{connect to server failed}");
		return null;
	}

	/**
	 * PINBlock解密重新加密
	 * 
	 * @param cipherPINBlock
	 *            待转换PINBlock密文
	 * @param account
	 *            账号
	 * @param PINBlockLen
	 *            输出PINBlock数据格式：5、6、7、10、11、12
	 * @param decKey
	 *            解密密钥密文
	 * @param decAlg
	 *            解密算法
	 * @param encKey
	 *            加密密钥密文
	 * @param encAlg
	 *            加密算法
	 * @return 待转换PINBlock密文
	 */
	public byte[] INSMPINBlockRewrap(byte[] cipherPINBlock, String account,
			int PINBlockLen, NSKey decKey, NSAlgorithm decAlg, NSKey encKey,
			NSAlgorithm encAlg) {
		beginCalling(this);
		// 参数判断
		JsonObject decKeyJo = NSKeyConvertor.keyToJsonObject(decKey);
		JsonObject encKeyJo = NSKeyConvertor.keyToJsonObject(encKey);
		JsonObject decAlgJo = null;
		JsonObject encAlgJo = null;
		if (decAlg != null) {
			decAlgJo = NSAlgorithmCovertor.algorithmToJsonObject(decAlg);
			if (decAlgJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}
		if (encAlg != null) {
			encAlgJo = NSAlgorithmCovertor.algorithmToJsonObject(encAlg);
			if (encAlgJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}
		// An empty or null account is rejected with -1050, after the algorithm checks and before
		// anything is sent.
		if (NSABUtil.emptyString(account)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}

		NSMessage req = NetSignAgentUtil
				.createMessage("BasePINBlockRewrapProcessor");
		if (decKeyJo != null) {
			req.setSignCertDN(decKeyJo.toJson());
		}
		if (encKeyJo != null) {
			req.setEncCertDN(encKeyJo.toJson());
		}
		if (decAlgJo != null) {
			req.setBankID(decAlgJo.toJson());
		}
		if (encAlgJo != null) {
			req.setBankName(encAlgJo.toJson());
		}
		req.setCryptoText(cipherPINBlock);
		// The account rides in SymmetricalAlg and the output block format in BcBarSize. These are
		// the only fields that differ from the five-argument overload.
		req.setSymmetricalAlg(account);
		req.setBcBarSize(PINBlockLen);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("PINBlockRewrap{returnCode:" + returnCode + "}");
				return res.getCryptoText();
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("PINBlockRewrap{connect to server failed}");
		return null;
	}

	/**
	 * 纯签名
	 * 
	 * @param plainText
	 *            明文
	 * @param key
	 *            签名密钥
	 * @param signAlg
	 *            签名算法：SM3WithSM2...
	 * @return 签名值
	 */
	private byte[] INSMRawSign(byte[] plainText, NSKey key, NSAlgorithm signAlg) {
		beginCalling(this);
		JsonObject keyJo = NSKeyConvertor.keyToJsonObject(key);
		JsonObject algJo = null;
		if (signAlg != null) {
			algJo = NSAlgorithmCovertor.algorithmToJsonObject(signAlg);
			if (algJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseRAWSignProcessor");
		// The data goes in PlainText, the key in BankID and the algorithm in BankName. The
		// signature returns in CryptoText.
		req.setPlainText(plainText);
		if (keyJo != null) {
			req.setBankID(keyJo.toJson());
		}
		if (algJo != null) {
			req.setBankName(algJo.toJson());
		}
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("rawSign{returnCode:" + returnCode + "}");
				return res.getCryptoText();
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("rawSign{connect to server failed}");
		return null;
	}

	/**
	 * 纯验签
	 * 
	 * @param plainText
	 *            明文
	 * @param signature
	 *            签名值
	 * @param key
	 *            验签密钥
	 * @param verifyAlg
	 *            验签算法：SM3WithSM2...
	 * @return boolean
	 */
	private boolean INSMRawVerify(byte[] plainText, byte[] signature,
			NSKey key, NSAlgorithm verifyAlg) {
		beginCalling(this);
		JsonObject keyJo = NSKeyConvertor.keyToJsonObject(key);
		JsonObject algJo = null;
		if (verifyAlg != null) {
			algJo = NSAlgorithmCovertor.algorithmToJsonObject(verifyAlg);
			if (algJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return false;
			}
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseRAWVerifyProcessor");
		// The data goes in PlainText and the signature in CryptoText. The key's JSON is written to
		// BankID directly, and only result 1 counts as a valid signature.
		req.setPlainText(plainText);
		req.setCryptoText(signature);
		req.setBankID(keyJo.toJson());
		if (algJo != null) {
			req.setBankName(algJo.toJson());
		}
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("rawVerify{returnCode:" + returnCode + "}");
				return true;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return false;
			}
		}

		log("rawVerify{connect to server failed}");
		return false;
	}

	/**
	 * 对摘要值纯签名
	 * 
	 * @param digest
	 *            摘要值
	 * @param key
	 *            签名密钥
	 * @param signAlg
	 *            签名算法：SM3WithSM2...
	 * @return 签名值
	 */
	private byte[] INSMRawSignHash(byte[] digest, NSKey key, NSAlgorithm signAlg) {
		beginCalling(this);
		JsonObject keyJo = NSKeyConvertor.keyToJsonObject(key);
		JsonObject algJo = null;
		if (signAlg != null) {
			algJo = NSAlgorithmCovertor.algorithmToJsonObject(signAlg);
			if (algJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseRAWSignHashProcessor");
		// Same layout as INSMRawSign, but sent to BaseRAWSignHashProcessor with the digest in
		// PlainText.
		req.setPlainText(digest);
		if (keyJo != null) {
			req.setBankID(keyJo.toJson());
		}
		if (algJo != null) {
			req.setBankName(algJo.toJson());
		}
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("rawSignHash{returnCode:" + returnCode + "}");
				return res.getCryptoText();
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("rawSignHash{connect to server failed}");
		return null;
	}

	/**
	 * 对摘要值纯验签
	 * 
	 * @param digest
	 *            摘要值
	 * @param signature
	 *            签名值
	 * @param key
	 *            验签密钥
	 * @param verifyAlg
	 *            验签算法：SM3WithSM2...
	 * @return boolean
	 */
	private boolean INSMRawVerifyHash(byte[] digest, byte[] signature,
			NSKey key, NSAlgorithm verifyAlg) {
		beginCalling(this);
		JsonObject keyJo = NSKeyConvertor.keyToJsonObject(key);
		JsonObject algJo = null;
		if (verifyAlg != null) {
			algJo = NSAlgorithmCovertor.algorithmToJsonObject(verifyAlg);
			if (algJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return false;
			}
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseRAWVerifyHashProcessor");
		// Same layout as INSMRawVerify, sent to the hash processor, with the digest in PlainText.
		// Here the key's JSON is attached only when conversion succeeds.
		req.setPlainText(digest);
		req.setCryptoText(signature);
		if (keyJo != null) {
			req.setBankID(keyJo.toJson());
		}
		if (algJo != null) {
			req.setBankName(algJo.toJson());
		}
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("rawVerifyHash{returnCode:" + returnCode + "}");
				return true;
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return false;
			}
		}

		log("rawVerifyHash{connect to server failed}");
		return false;
	}

	public byte[] INSMCmac(byte[] plainText, NSKey key) {

		// Sends a null IV and macSize 0, which passes the size check in the full overload.
		return INSMCmac(plainText, key, null, 0);

	}

	/**
	 * CMAC
	 * 
	 * @param plainText
	 *            原文
	 * @param key
	 *            对称密钥
	 * @param iv
	 *            初始向量
	 * @param macSize
	 *            MAC长度
	 * @return CMAC值
	 */
	public byte[] INSMCmac(byte[] plainText, NSKey key, byte[] iv, int macSize) {
		beginCalling(this);

		// The key's JSON goes in BankID when conversion succeeds.
		JsonObject jsonObject = NSKeyConvertor.keyToJsonObject(key);// 将密钥转化为JsonObject
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseCMacOperationProcessor");
		req.setPlainText(plainText);
		if (jsonObject != null) {
			req.setBankID(jsonObject.toJson());
		}

		// The IV rides in KeyHash.
		req.setKeyHash(iv);

		// Sizes above 16 stop with -1050: 16 is accepted and 17 is rejected. The check runs after
		// the request is built but before sending, so nothing is sent on rejection; 0 and negative
		// values pass through.
		if (macSize > 16) {
			returnCode = -1050;
			errMsg = "param macSize invalid macSize should be less than 16 "; 
			return null;
		}
		// The accepted size goes in BcBarSize, and the CMAC returns in CryptoText.
		req.setBcBarSize(macSize);

		NSMessage res = sendMsg(req);

		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode == 1) {
				log("cmac{returnCode:" + returnCode + "}");
				return res.getCryptoText();
			} else {
				errMsg = res.getErrMsg();
				log(new Date() + " Server process failed, the error code is "
						+ res.getResult() + ", the error is " + res.getErrMsg());
				return null;
			}
		}

		log("cmac{connect to server failed}");
		return null;
	}
}
