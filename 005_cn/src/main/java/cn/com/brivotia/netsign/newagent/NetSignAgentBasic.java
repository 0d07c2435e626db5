/*
 * Client-side agent that checks arguments, packs them into NSMessage requests named after server
 * processors, sends them through a communicator manager, and turns each reply into a return value
 * plus a stored return code and error message. Named connection configurations are registered
 * through static methods. Each registration builds a NewCommunitorManager holding one service per
 * configured server, and INSMGetAgent later pairs the stored config and manager in a fresh agent.
 * Most service calls run in the same order: beginCalling hook, parameter checks, request build,
 * sendMsg, endCalling hook, then reading the result, where a result of zero or more counts as
 * success. The large-file operations keep the data local: they either hash the stream here, or
 * fetch key material from the server encrypted to a per-process SM2 key pair and process the
 * stream on this side. Failures return null, false or -1, so callers read INSMGetReturnCode and
 * INSMGetErrMsg to learn why.
 */
package cn.com.brivotia.netsign.newagent;

import cn.com.brivotia.jcajce.jce.oscca.SM2;
import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.newagent.cypher.algorithm.NSAlgorithm;
import cn.com.brivotia.netsign.newagent.cypher.algorithm.NSAlgorithmCovertor;
import cn.com.brivotia.netsign.newagent.cypher.key.NSAsymmKey;
import cn.com.brivotia.netsign.newagent.cypher.key.NSKey;
import cn.com.brivotia.netsign.newagent.cypher.key.NSKeyConvertor;
import cn.com.brivotia.netsign.newagent.cypher.key.NSSecretKey;
import cn.com.brivotia.netsign.newagent.cypher.utils.NSAlgorithmUtil;
import cn.com.brivotia.netsign.newagent.newcommunicator.NewCommunitorManager;
import cn.com.brivotia.netsign.newagent.newservice.NewNSPSService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The status fields are per instance and are overwritten by every call, so read them right after
 * the call they describe; the two static maps and the SM2 key pair are shared by all instances.
 */
public class NetSignAgentBasic {

	/**
	 * Connection configs by name. Only the synchronized static methods below write it, and each of
	 * them changes cmManagerMap together with it.
	 */
	private static HashMap configMap = new HashMap();

	/**
	 * Communicator managers by config name. One is built per INSMAddConnectConfig call and shared
	 * by every agent that INSMGetAgent returns for that name.
	 */
	private static HashMap cmManagerMap = new HashMap();

	/**
	 * Public half of the process-wide SM2 key pair, generated once when the class loads and
	 * attached to every large-file key request.
	 */
	private static byte[] sm2Pubk;

	/**
	 * Private half matching sm2Pubk. It is used only locally, by sm2Decrypt, to recover key
	 * material that the server returns.
	 */
	private static byte[] sm2Prik;

	/**
	 * Set only through INSMGetAgent. Agents built from a CommunitorManager or a PBCAgent2G leave
	 * it null.
	 */
	private ConnectConfig concfg = null;

	/**
	 * Carries every request. Its runtime type decides in sendMsg whether the pooled or short
	 * connection choice applies.
	 */
	private CommunitorManager cm = null;

	/**
	 * Status of the last call. It starts at 1 and is then set from the server result, from an
	 * exception caught in sendMsg, to -1050 for bad parameters, or to a local error code; zero or
	 * more means success.
	 */
	private int returnCode = 1;

	/**
	 * Message for the last failure. Successful calls never clear it, so it is only meaningful when
	 * returnCode is negative.
	 */
	private String errMsg = null;

	/**
	 * Optional sink for the private log helpers; while it is null, logging does nothing.
	 */
	private NetSignAgentBasicCallBack logger;

	/**
	 * Optional hook that INSMBeforeSendMsg and INSMAfterSendMsg forward to.
	 */
	private NetSignAgentBasicCallBack MsgSendingHook;

	/**
	 * Optional hook told when each service call begins and ends.
	 */
	private NetSignAgentBasicCallBack CallingHook;

	static {
		// Registers the JCE provider by reflection. Any failure is swallowed, so the class still
		// loads, and the second registration below does not depend on this one.
		try {
			Class _provider = Class
					.forName("cn.com.brivotia.jce.provider.InfosecProvider");
			Security.addProvider((Provider) _provider
					.newInstance());
		} catch (Exception e) {
		}

		// Registers the library provider in its own Security registry only when no provider of
		// that name is present, so a registration made elsewhere is kept.
		if (cn.com.brivotia.jca.security.Security.getProvider("INFOSEC") == null) {
			cn.com.brivotia.jca.security.Security
					.addProvider(new InfosecProvider());
		}
		// local SM2 key pair; the server returns keys encrypted under its public part
		if (sm2Pubk == null || sm2Prik == null) {
			// genKeyPair fills these buffers in place, so their sizes must match what it writes:
			// 65 bytes for the public key and 32 bytes for the private key.
			sm2Pubk = new byte[65];
			sm2Prik = new byte[32];
			SM2.getInstance().genKeyPair(sm2Prik, sm2Pubk);
		}
	}

	/**
	 * Unused default form; every usable agent needs a communicator manager.
	 */
	private NetSignAgentBasic() {
	}

	/**
	 * Wraps an existing manager. concfg stays null, so sendMsg takes the long-connection branch
	 * unless cm is a NewCommunitorManager.
	 */
	public NetSignAgentBasic(CommunitorManager cm) {
		this.cm = cm;
	}

	/**
	 * Borrows the communicator manager of an existing PBCAgent2G, so both agents send through the
	 * same manager.
	 */
	public NetSignAgentBasic(PBCAgent2G agent) {
		this.cm = agent.getCM();
	}

	/**
	 * Used only by INSMGetAgent, which passes the config and manager stored under the same name.
	 */
	private NetSignAgentBasic(ConnectConfig concfg, NewCommunitorManager newCm) {
		this.concfg = concfg;
		this.cm = newCm;
	}

	/**
	 * Registers a config, or replaces one with the same name; a null config or an empty name is
	 * silently ignored. After a replacement, agents obtained earlier keep the old manager, while
	 * later INSMGetAgent calls get the new one.
	 */
	public static synchronized void INSMAddConnectConfig(ConnectConfig concfg) {
		if (concfg != null) {
			String name = concfg.getName();
			if (name != null && !"".equals(name)) {
				configMap.put(name, concfg);

				// Services are added to the new manager in server-list order, one NewNSPSService
				// per entry, each with the config's connect and read timeouts.
				NewCommunitorManager newCm = new NewCommunitorManager(concfg);
				int connectTimeout = concfg.getConnectionTimeout();
				int readTimeout = concfg.getReadTimeout();
				for (int i = 0; i < concfg.getServerList().size(); i++) {

					NewNSPSService s = new NewNSPSService(concfg);
					s.setIp(((ConnectConfig.Server) concfg.getServerList()
							.get(i)).getIp());
					s.setPort(((ConnectConfig.Server) concfg.getServerList()
							.get(i)).getPort());
					// The API password is the SHA-1 of the trimmed password encoded as GBK bytes.
					// If hashing or encoding throws, the stack trace goes to standard output and
					// the service is still added without setApiPasswd.
					byte[] pwd = null;
					MessageDigest md;
					try {
						md = MessageDigest.getInstance("SHA1");
						pwd = md.digest(((ConnectConfig.Server) concfg
								.getServerList().get(i)).getPwd().trim()
								.getBytes("GBK"));
						s.setApiPasswd(pwd);
					} catch (Exception e) {
						e.printStackTrace(System.out);
					}
					s.setConnectTimeout(connectTimeout);
					s.setReadTimeout(readTimeout);
					newCm.addService(s);
				}
				// The manager is stored only after the loop. If the loop throws, configMap already
				// holds the name but this map does not, so INSMGetAgent returns null for that
				// name.
				cmManagerMap.put(name, newCm);
			}
		}
	}

	/**
	 * Removes the name from both maps. Agents already returned keep their own references and keep
	 * working; a null or empty name does nothing.
	 */
	public static synchronized void INSMDeleteConnectConfig(String name) {
		if (name != null && !"".equals(name)) {
			configMap.remove(name);
			cmManagerMap.remove(name);
		}
	}

	/**
	 * Empties both maps through their iterators, one entry at a time. Existing agents are
	 * unaffected because they hold direct references.
	 */
	public static synchronized void INSMDeleteAllConnectConfig() {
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
	 * Builds a new agent on every call, sharing the stored config and manager, so each caller gets
	 * its own returnCode and errMsg. Returns null when the name is missing from either map, for
	 * example after INSMDeleteConnectConfig.
	 */
	public static synchronized NetSignAgentBasic INSMGetAgent(String name) {
		if (configMap.containsKey(name) && cmManagerMap.containsKey(name)) {
			NetSignAgentBasic agent = new NetSignAgentBasic(
					(ConnectConfig) configMap.get(name), (NewCommunitorManager) cmManagerMap
							.get(name));
			return agent;
		}
		return null;
	}

	/**
	 * Sends one request and returns the reply, or returns null after recording the failure. A
	 * NetSignAgentException supplies its own code and message, and any other exception yields
	 * -9999. The callers log a null reply as a connect failure, but returnCode keeps the code set
	 * here.
	 */
	private NSMessageOpt sendMsg(NSMessage request) {
		NSMessageOpt resp;
		try {
			// Only a NewCommunitorManager gets the config-driven choice between pooled long
			// connections and short ones; other managers always use long connections. This agent
			// is passed along with each request.
			if (cm instanceof NewCommunitorManager) {
				if (concfg.isUsingPool()) {
					resp = ((NewCommunitorManager) cm).sendMessageUsingLongConnection(request, this);
					return resp;
				} else {
					resp = ((NewCommunitorManager) cm).sendMessageUsingShrotConnection(request, this);
					return resp;
				}
			} else {
				resp = cm.sendMessageUsingLongConnection(request, this);
				return resp;
			}
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			log(new StringBuffer().append("sendMsg returnCode : ").append(returnCode).toString(),e);
		} catch (Exception e) {
			returnCode = -9999;
			errMsg = e.getMessage();
			log(new StringBuffer().append("sendMsg returnCode : ").append(returnCode).toString(),e);
		}
		return null;
	}

	/**
	 * return an array of test return codes, one for each server
	 */
	public int[] INSMTestNetSignServer() {
		// Sends one heartbeat to every server through sendAll and copies each reply's result in
		// server order. The call does not go through sendMsg, so it leaves returnCode and errMsg
		// unchanged.
		NSMessage msg = NetSignAgentUtil.createMessage("HeartbeatProcessor");
		NSMessageOpt[] resps = cm.sendAll(msg);
		int[] returnCodes = new int[resps.length];
		for (int i = 0; i < resps.length; i++) {
			returnCodes[i] = resps[i].getResult();
		}
		return returnCodes;
	}

	/**
	 * Read after any call: zero or more means success, -1050 means rejected parameters, and other
	 * negatives come from the server or from sendMsg.
	 */
	public int INSMGetReturnCode() {
		return returnCode;
	}

	/**
	 * Stays from the last failure even after later successful calls, so check INSMGetReturnCode
	 * first.
	 */
	public String INSMGetErrMsg() {
		return errMsg;
	}

	/**
	 * Can be replaced at any time; each log helper checks for null on every call.
	 */
	public void INSMSetLogger(NetSignAgentBasicCallBack logger) {
		this.logger = logger;
	}

	/**
	 * Plain-text log line; it is dropped when no logger is set.
	 */
	private void log(String msg) {
		if (logger != null)
			logger.log(msg);
	}

	/**
	 * Log line with the exception that caused it, passed to the logger together.
	 */
	private void log(String msg, Exception e) {
		if (logger != null)
			logger.log(msg, e);
	}

	/**
	 * Titled binary dump, used for the SM2 public key and the encrypted key bytes in the
	 * large-file paths.
	 */
	private void logBinary(String title, byte[] msg) {
		if (logger != null)
			logger.logBinary(title, msg);
	}

	/**
	 * set the hook whose method will be executed before every message be sent
	 * to the server
	 * 
	 * @param hook
	 */
	public void INSMSetMsgSendingHook(NetSignAgentBasicCallBack hook) {
		this.MsgSendingHook = hook;
	}

	/**
	 * Forwards the config, socket and request to the sending hook, if one is set; without a hook
	 * nothing happens.
	 */
	public void INSMBeforeSendMsg(ConnectConfig config, Socket connection,
			NSMessage request) {
		if (MsgSendingHook != null) {
			MsgSendingHook.beforeSendMsg(config, connection, request);
		}
	}

	/**
	 * Same as INSMBeforeSendMsg, but it also forwards the response received on that connection.
	 */
	public void INSMAfterSendMsg(ConnectConfig config, Socket connection,
			NSMessage request, NSMessageOpt response) {
		if (MsgSendingHook != null) {
			MsgSendingHook.afterSendMsg(config, connection, request, response);
		}
	}

	/*------------------Calling Hook--------------------------*/
	/**
	 * <p>
	 * You can measure the performance on the service calling by using Calling
	 * Hook provided by this Agent. The Calling Hook contains the function named
	 * beginCalling(agent) and endCalling(agent). You can know the calling of
	 * a service beginning when the function beginCalling(agent) is called, and
	 * you can know the calling of a service ending when the function
	 * endCalling(agent) is called. So you can count the times or the average
	 * time of calling by adding some code in the two functions.
	 * </p>
	 * 
	 * @param hook
	 */
	public void INSMSetCallingHook(NetSignAgentBasicCallBack hook) {
		this.CallingHook = hook;
	}

	/**
	 * Every service method calls this first, before its parameter checks.
	 */
	private void beginCalling(NetSignAgentBasic agent) {
		if (CallingHook != null) {
			CallingHook.beginCalling(agent);
		}
	}

	/**
	 * Service methods call this once sendMsg has returned and before they inspect the reply, so
	 * the hook's timing covers the server round trip.
	 */
	private void endCalling(NetSignAgentBasic agent) {
		if (CallingHook != null) {
			CallingHook.endCalling(agent);
		}
	}

	/*---------------------Key Mangement -- START------------------------*/
	/**
	 * generate a symmetric key on the server
	 * 
	 * @param keyLabel
	 *            the key label of the symmetric key
	 * @param keyAlg
	 *            the key algorithm
	 * @param bitLength
	 *            the key length
	 * @return true on success, false otherwise
	 */
	private boolean INSMGenInnerSecretKey(String listName, String keyLabel,
			String keyAlg, int bitLength, boolean isCover) {
		beginCalling(this);
		// An empty list name falls back to "default", the only list these key calls accept; any
		// other name fails with -1050.
		if (NSABUtil.emptyString(listName)) {
			listName = "default";
		}
		if (NSABUtil.emptyString(keyLabel)
				|| !NSABUtil.isValidKeyLabel(keyLabel)
				|| !"default".equals(listName)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		// NSMessage fields serve as generic slots here: list name in resourceName, label in
		// bankID, algorithm in signCertType, overwrite flag in transCert, bit length in bcBarSize.
		// Keep each value in its slot when editing, because the slot is what gets sent.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseGenInnerSecretKeyProcessor");
		req.setResourceName(listName);
		req.setBankID(keyLabel);
		req.setSignCertType(keyAlg);
		req.setTransCert(isCover);
		req.setBcBarSize(bitLength);
		NSMessage res = sendMsg(req);
		endCalling(this);
		// A non-null reply with a result of zero or more is success; otherwise the server's
		// message is stored and logged. A null reply means sendMsg has already set returnCode and
		// errMsg.
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("genInnerSecretKey{returnCode:")
						.append(returnCode).append("}").toString());
				return true;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());

			return false;
		}
		log("genInnerSecretKey{connect to server failed}");
		return false;
	}

	/**
	 * generate an asymmetric key pair on the server
	 * 
	 * @param keyLabel
	 *            the key label of the asymmetric key pair
	 * @param keyAlg
	 *            the key algorithm
	 * @param bitLength
	 *            the key length
	 * @return
	 */
	private boolean INSMGenInnerAsymmKey(String listName, String keyLabel,
			String keyAlg, int bitLength, String usage, boolean isCover) {
		beginCalling(this);
		if (NSABUtil.emptyString(listName)) {
			listName = "default";
		}
		if (NSABUtil.emptyString(keyLabel)
				|| !NSABUtil.isValidKeyLabel(keyLabel)
				|| !"default".equals(listName)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		// Usage defaults to "both" and must then be "both", "sign" or "encrypt". For example, null
		// becomes "both" and passes, while "verify" fails with -1050.
		if (NSABUtil.emptyString(usage))
			usage = "both";
		if (!("both".equals(usage) || "sign".equals(usage) || "encrypt"
				.equals(usage))) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		// Same slots as the secret-key generation, plus the usage string in symmetricalAlg.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseGenInnerAsymmKeyProcessor");
		req.setResourceName(listName);
		req.setBankID(keyLabel);
		req.setSignCertType(keyAlg);
		req.setBcBarSize(bitLength);
		req.setSymmetricalAlg(usage);
		req.setTransCert(isCover);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("genInnerAsymmKey{returnCode:")
						.append(returnCode).append("}").toString());
				return true;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return false;
		}
		log("genInnerAsymmKey{connect to server failed}");
		return false;
	}

	/**
	 * import a symmetric key
	 * 
	 * @param key
	 *            the object of NSSecretKey
	 * @return
	 */
	public boolean INSMImportSecretKey(String listName, String keyLabel,
			NSSecretKey key, boolean isCover) {
		beginCalling(this);
		if (NSABUtil.emptyString(listName)) {
			listName = "default";
		}
		if (!"default".equals(listName) || NSABUtil.emptyString(keyLabel)
				|| !NSABUtil.isValidKeyLabel(keyLabel) || key == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		// The key is sent in its JSON form; a null conversion result is treated as an invalid key,
		// with the same -1050 code.
		JsonObject jo = NSKeyConvertor.keyToJsonObject(key);
		if (jo == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		// Unlike the generate calls, import puts the list name in signCertDN, the label in
		// encCertDN and the key JSON in bankID; the overwrite flag stays in transCert.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseImportSecretKeyProcessor");
		req.setSignCertDN(listName);
		req.setEncCertDN(keyLabel);
		req.setBankID(jo.toJson());
		req.setTransCert(isCover);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer()
						.append("importSecretKey{returnCode:")
						.append(returnCode).append("}").toString());
				return true;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return false;
		}
		log("importSecretKey{connect to server failed}");
		return false;
	}

	/**
	 * import a asymmetric key
	 * 
	 * @param key
	 *            the object of NSAsymmKey
	 * @return
	 */
	public boolean INSMImportAsymmKey(String listName, String keyLabel,
			NSAsymmKey key, boolean isCover) {
		beginCalling(this);
		if (NSABUtil.emptyString(listName)) {
			listName = "default";
		}
		if (!"default".equals(listName) || NSABUtil.emptyString(keyLabel)
				|| !NSABUtil.isValidKeyLabel(keyLabel) || key == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		// Same conversion rule as the secret-key import: no JSON means the key is rejected before
		// anything is sent.
		JsonObject jo = NSKeyConvertor.keyToJsonObject(key);
		if (jo == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		// Slot layout matches INSMImportSecretKey; only the processor name differs.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseImportAsymmKeyProcessor");
		req.setSignCertDN(listName);
		req.setEncCertDN(keyLabel);
		req.setBankID(jo.toJson());
		req.setTransCert(isCover);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("importAsymmKey{returnCode:")
						.append(returnCode).append("}").toString());
				return true;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return false;
		}
		log("importAsymmKey{connect to server failed}");
		return false;
	}

	/**
	 * export a symmetric key
	 * 
	 * @param keyLabel
	 *            the key label of key will be exported
	 * @param keyDataTransForm
	 *            one of the keyDataTransForm enum value
	 * @param encKey
	 *            the key used to protect the exported key
	 * @param encAlg
	 *            algorithm
	 * @return the object of NSSecretKey
	 */
	public NSSecretKey INSMExportSecretKey(String listName, String keyLabel,
			String keyDataTransForm, NSKey encKey, NSAlgorithm encAlg) {
		beginCalling(this);

		if (NSABUtil.emptyString(listName)) {
			listName = "default";
		}
		// Here the label is checked only for emptiness, not with isValidKeyLabel as the import
		// calls do.
		if (!"default".equals(listName) || NSABUtil.emptyString(keyLabel)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		JsonObject encKeyJo = null;
		JsonObject encAlgJo = null;
		// The protection key and algorithm are both optional. Each is converted only when given,
		// and a given one that fails conversion rejects the whole call.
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

		// The transform form goes in digestAlg, the protection-key JSON in bankName and the
		// algorithm JSON in bankID; absent optional parts leave their slots unset.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseExportSecretKeyProcessor");
		req.setSignCertDN(listName);
		req.setEncCertDN(keyLabel);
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
			if (returnCode >= 0) {
				log(new StringBuffer()
						.append("exportSecretKey{returnCode:")
						.append(returnCode).append("}").toString());
				// The reply carries the exported key as JSON text in bankID. It is parsed and
				// converted back, and the cast expects the server to return a secret key.
				return (NSSecretKey) NSKeyConvertor.jsonObjectToKey(new JsonParser(
						null).parse(res.getBankID().toCharArray()));
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return null;
		}
		log("exportSecretKey{connect to server failed}");
		return null;
	}

	/**
	 * export a asymmetric key
	 * 
	 * @param keyLabel
	 *            the key label of key will be exported
	 * @param keyDataTransForm
	 *            one of the keyDataTransForm enum value
	 * @param keyFormat
	 *            one of the keyFormat enum value
	 * @param encKey
	 *            the key used to protect the exported key
	 * @param encAlg
	 *            algorithm
	 * @return the object of NSAsymmKey
	 */
	public NSAsymmKey INSMExportAsymmKey(String listName, String keyLabel,
			String keyDataTransForm, String keyFormat, NSKey encKey,
			NSAlgorithm encAlg) {
		beginCalling(this);
		if (NSABUtil.emptyString(listName)) {
			listName = "default";
		}
		if (!"default".equals(listName) || NSABUtil.emptyString(keyLabel)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		JsonObject encKeyJo = null;
		JsonObject encAlgJo = null;
		if (encKey != null) {
			// Same optional-protection rule as the secret-key export: a null argument is skipped,
			// but a failed conversion rejects the call.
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
		// Adds keyFormat in signCertType; the other slots match INSMExportSecretKey.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseExportAsymmKeyProcessor");
		req.setSignCertDN(listName);
		req.setEncCertDN(keyLabel);
		req.setDigestAlg(keyDataTransForm);
		req.setSignCertType(keyFormat);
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
			if (returnCode >= 0) {
				log(new StringBuffer()
						.append("exportAsymmKey{returnCode:").append(
								returnCode).append("}").toString());
				// The exported pair comes back as JSON in bankID and is cast to NSAsymmKey after
				// parsing.
				return (NSAsymmKey) NSKeyConvertor.jsonObjectToKey(new JsonParser(
						null).parse(res.getBankID().toCharArray()));
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());

			return null;
		}
		log("exportAsymmKey{connect to server failed}");
		return null;

	}

	/**
	 * @param listName
	 * @return ArrayList
	 */
	private ArrayList INSMListSecretKey(String listName) {
		beginCalling(this);
		if (NSABUtil.emptyString(listName)) {
			listName = "default";
		}
		// listName is never null at this point because of the defaulting above, so calling equals
		// on it is safe.
		if (!listName.equals("default")) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseListSecretKeyProcessor");
		req.setResourceName(listName);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("listSecretKey{returnCode:")
						.append(returnCode).append("}").toString());
				// Labels arrive as one string joined by "$", escaped because split takes a regex.
				// Pieces are trimmed and blanks are dropped, so "a$ b$$c" gives [a, b, c]. An
				// empty reply gives an empty list, not null.
				String keylabels = res.getSignCertDN();
				ArrayList list = new ArrayList();
				if (!NSABUtil.emptyString(keylabels)) {
					String[] pieces = keylabels.split("\\$");
					for (int i = 0; i < pieces.length; i++) {
						if (!pieces[i].trim().equals("")) {
							list.add(pieces[i].trim());
						}
					}
				}
				return list;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return null;
		}
		log("listSecretKey{connect to server failed}");
		return null;
	}

	/**
	 * @param listName
	 * @param srcOffset
	 * @param outKeylabels
	 * @return
	 */
	private int INSMListSecretKey(String listName, int srcOffset,
			String[] outKeylabels) {
		beginCalling(this);
		if (NSABUtil.emptyString(listName)) {
			listName = "default";
		}
		if (!listName.equals("default")) {
			returnCode = -1050;
			errMsg = "param invalid";
			return -1;
		}
		// outKeylabels must be non-null and non-empty, because its length is sent as the page
		// size.
		if (outKeylabels == null || outKeylabels.length == 0) {
			returnCode = -1050;
			errMsg = "param invalid";
			return -1;
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseListSecretKeyProcessor");
		// The start offset goes in bcBarSize and the caller's capacity in bcEncodingMode.
		req.setResourceName(listName);
		req.setBcBarSize(srcOffset);
		req.setBcEncodingMode(outKeylabels.length);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("listSecretKey{returnCode:")
						.append(returnCode).append("}").toString());
				// Each non-blank piece is stored untrimmed at its own split index and counted. For
				// example, "k1$k2" fills out[0] and out[1] and returns 2.
				String keylabels = res.getSignCertDN();
				int number = 0;
				if (!NSABUtil.emptyString(keylabels)) {
					String[] pieces = keylabels.split("\\$");
					for (int i = 0; i < pieces.length; i++) {
						if (!pieces[i].trim().equals("")) {
							outKeylabels[i] = pieces[i];
							number++;
						}
					}
				}
				return number;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return -1;
		}
		log("listSecretKey{connect to server failed}");
		return -1;
	}

	/**
	 * @param listName
	 * @return arraylist
	 */
	private ArrayList INSMListAsymmKey(String listName) {
		beginCalling(this);
		if (NSABUtil.emptyString(listName)) {
			listName = "default";
		}
		if (!listName.equals("default")) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseListAsymmKeyProcessor");
		req.setResourceName(listName);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("listAsymmKey{returnCode:")
						.append(returnCode).append("}").toString());
				// Parsed like the secret-key list: split on "$", trimmed, and blanks skipped.
				String keylabels = res.getSignCertDN();
				ArrayList list = new ArrayList();
				if (!NSABUtil.emptyString(keylabels)) {
					String[] pieces = keylabels.split("\\$");
					for (int i = 0; i < pieces.length; i++) {
						if (!pieces[i].trim().equals("")) {
							list.add(pieces[i].trim());
						}
					}
				}
				return list;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return null;
		}
		log("listAsymmKey{connect to server failed}");
		return null;
	}

	/**
	 * @param listName
	 * @param srcOffset
	 * @param outKeylabels
	 * @return int number
	 */
	private int INSMListAsymmKey(String listName, int srcOffset,
			String[] outKeylabels) {
		beginCalling(this);
		if (NSABUtil.emptyString(listName)) {
			listName = "default";
		}
		if (!listName.equals("default")) {
			returnCode = -1050;
			errMsg = "param invalid";
			return -1;
		}
		// The output array length doubles as the requested page size, so an empty array is
		// rejected.
		if (outKeylabels == null || outKeylabels.length == 0) {
			returnCode = -1050;
			errMsg = "param invalid";
			return -1;
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseListAsymmKeyProcessor");
		req.setResourceName(listName);
		req.setBcBarSize(srcOffset);
		// Same paging slots as the secret-key variant: offset in bcBarSize, capacity in
		// bcEncodingMode.
		req.setBcEncodingMode(outKeylabels.length);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("listAsymmKey{returnCode:")
						.append(returnCode).append("}").toString());
				// Non-blank pieces are written untrimmed at their split index.
				String keylabels = res.getSignCertDN();
				int number = 0;
				if (!NSABUtil.emptyString(keylabels)) {
					String[] pieces = keylabels.split("\\$");
					for (int i = 0; i < pieces.length; i++) {
						if (!pieces[i].trim().equals("")) {
							outKeylabels[i] = pieces[i];
						}
						number++;
					}
				}
				return number;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return -1;
		}
		log("listAsymmKey{connect to server failed}");
		return -1;
	}

	/**
	 * @param listName
	 * @param keyLabel
	 * @return boolean true or false
	 */
	private boolean INSMDeleteSecretKey(String listName, String keyLabel) {
		beginCalling(this);
		if (NSABUtil.emptyString(listName)) {
			listName = "default";
		}
		// The label only has to be non-empty; no isValidKeyLabel check applies on delete.
		if (!listName.equals("default") || NSABUtil.emptyString(keyLabel)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		// The list name goes in resourceName and the label in bankID, as in the generate calls.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseDeleteSecretKeyProcessor");
		req.setResourceName(listName);
		req.setBankID(keyLabel);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer()
						.append("deleteSecretKey{returnCode:").append(
								returnCode).append("}").toString());
				return true;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return false;
		}
		log("deleteSecretKey{connect to server failed}");
		return false;
	}

	/**
	 * @param listName
	 * @param keyLabel
	 * @return boolean true or false
	 */
	private boolean INSMDeleteAsymmKey(String listName, String keyLabel) {
		beginCalling(this);
		if (NSABUtil.emptyString(listName)) {
			listName = "default";
		}
		if (!listName.equals("default") || NSABUtil.emptyString(keyLabel)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		// Same slots as the secret-key delete; the processor name selects the asymmetric store.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseDeleteAsymmKeyProcessor");
		req.setResourceName(listName);
		req.setBankID(keyLabel);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer()
						.append("deleteAsymmKey{returnCode:").append(
								returnCode).append("}").toString());
				return true;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return false;
		}
		log("deleteAsymmKey{connect to server failed}");
		return false;
	}

	/**
	 * @param listName
	 * @param keyLabel
	 * @param certDN
	 * @param p10Type
	 * @return String
	 */
	private String INSMGenP10(String listName, String keyLabel, String certDN,
			String p10Type) {
		beginCalling(this);
		if (NSABUtil.emptyString(listName)) {
			listName = "default";
		}
		// All four strings are required, and certDN must also pass isValidSubject.
		if (!listName.equals("default") || NSABUtil.emptyString(keyLabel)
				|| NSABUtil.emptyString(certDN)
				|| !NSABUtil.isValidSubject(certDN)
				|| NSABUtil.emptyString(p10Type)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}

		// p10Type is limited to two accepted literal values; anything else fails with -1050.
		if ((!p10Type.equals("INFOSEC")) && (!p10Type.equals("CFCA"))) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		// Key label in bankID, subject in signCertDN, type in symmetricalAlg.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseGenP10Processor");
		req.setResourceName(listName);
		req.setBankID(keyLabel);
		req.setSignCertDN(certDN);
		req.setSymmetricalAlg(p10Type);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("genP10{returnCode:").append(
						returnCode).append("}").toString());
				// The generated request text is returned as the reply's bankID string.
				return res.getBankID();
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());

			return null;
		}
		log("genP10{connect to server failed}");
		return null;
	}

	/**
	 * @param listName
	 * @param keyLabel
	 * @param certOrP7b
	 * @return boolean true or false
	 */
	private boolean INSMImportSingleCert(String listName, String keyLabel,
			byte[] certOrP7b) {
		beginCalling(this);
		if (NSABUtil.emptyString(listName)) {
			listName = "default";
		}
		// Only non-emptiness is checked; the label is not run through isValidKeyLabel here.
		if (!listName.equals("default") || NSABUtil.emptyString(keyLabel)
				|| NSABUtil.emptyByteArray(certOrP7b)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseImportSingleCertProcessor");
		req.setResourceName(listName);
		req.setBankID(keyLabel);
		// The certificate or PKCS#7 bytes travel in plainText.
		req.setPlainText(certOrP7b);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("importSingleCert{returnCode:")
						.append(returnCode).append("}").toString());
				return true;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return false;
		}
		log("importSingleCert{connect to server failed}");
		return false;
	}

	/**
	 * @param listName
	 * @param signKeyLabel
	 * @param signCertOrP7b
	 * @param encKeyLabel
	 * @param encCertOrP7b
	 * @param encKey
	 * @param type
	 * @return boolean true or false
	 */
	private boolean INSMImportDoubleCert(String listName, String signKeyLabel,
			byte[] signCertOrP7b, String encKeyLabel, byte[] encCertOrP7b,
			String encKey, String type) {
		beginCalling(this);
		if (NSABUtil.emptyString(listName)) {
			listName = "default";
		}
		// Every argument is required. Only the encryption label is checked with isValidKeyLabel,
		// and type must be one of three accepted literal values.
		if (!listName.equals("default") || NSABUtil.emptyString(signKeyLabel)
				|| NSABUtil.emptyByteArray(signCertOrP7b)
				|| NSABUtil.emptyString(encKeyLabel)
				|| !NSABUtil.isValidKeyLabel(encKeyLabel)
				|| NSABUtil.emptyByteArray(encCertOrP7b)
				|| NSABUtil.emptyString(encKey) || NSABUtil.emptyString(type)
				|| !("INFOSEC".equals(type) || "CFCA".equals(type) || "ECCA"
						.equals(type))) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		// Signing label and bytes go in signCertDN and plainText, encryption label and bytes in
		// encCertDN and cryptoText, encKey in bankID and type in bankName.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseImportDoubleCertProcessor");
		req.setResourceName(listName);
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
			if (returnCode >= 0) {
				log(new StringBuffer().append("importDoubleCert{returnCode:")
						.append(returnCode).append("}").toString());
				return true;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return false;
		}
		log("importDoubleCert{connect to server failed}");
		return false;
	}

	/**
	 * @param bankName
	 * @param bankID
	 * @param certOrP7b
	 * @return boolean true or false
	 */
	private boolean INSMImportFICLCert(String bankName, String bankID,
			byte[] certOrP7b) {
		beginCalling(this);
		if (NSABUtil.emptyByteArray(certOrP7b)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		// Bank name and ID are each optional: an empty value passes, otherwise it must satisfy its
		// validator. For example, an empty name with a valid ID passes, while a non-empty invalid
		// name fails.
		if (!(NSABUtil.emptyString(bankName) || NSABUtil
				.isValidBankName(bankName))
				|| !(NSABUtil.emptyString(bankID) || NSABUtil
						.isValidBankID(bankID))) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		// No list name is involved; bank name, bank ID and certificate bytes go in their
		// same-named slots.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseImportFICLCertProcessor");
		req.setBankName(bankName);
		req.setBankID(bankID);
		req.setPlainText(certOrP7b);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("importFICLCert{returnCode:")
						.append(returnCode).append("}").toString());
				return true;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return false;
		}
		log("importFICLCert{connect to server failed}");
		return false;
	}

	/**
	 * @param listName
	 * @param certID
	 * @return String[](index 0 containes signature certificate, index 1
	 *         containes encryption certificate)
	 */
	private String[] INSMExportCert(String listName, String certID) {
		beginCalling(this);
		// There is no defaulting here: a null or empty list name fails, and only "default" or
		// "keystore" is accepted.
		if (!("default".equals(listName) || "keystore".equals(listName))
				|| NSABUtil.emptyString(certID)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseExportCertProcessor");
		req.setResourceName(listName);
		req.setSignCertDN(certID);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("exportCert{returnCode:").append(
						returnCode).append("}").toString());
				// Both reply fields pass through addCertHeadAndTail before they are returned.
				String[] certs = new String[2];
				certs[0] = NSABUtil.addCertHeadAndTail(res.getSignCertDN());
				certs[1] = NSABUtil.addCertHeadAndTail(res.getEncCertDN());
				return certs;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return null;
		}
		log("exportCert{connect to server failed}");
		return null;
	}

	/**
	 * @param certID
	 * @return String
	 */
	private String INSMExportFICLCert(String certID) {
		beginCalling(this);
		if (NSABUtil.emptyString(certID)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		// The certificate ID goes in signCertDN, and the certificate comes back in the same field.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseExportFICLCertProcessor");
		req.setSignCertDN(certID);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("exportFICLCert{returnCode:")
						.append(returnCode).append("}").toString());
				return NSABUtil.addCertHeadAndTail(res.getSignCertDN());
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return null;
		}
		log("exportFICLCert{connect to server failed}");
		return null;
	}

	/**
	 * @param listName
	 * @return ArrayList
	 */
	private ArrayList INSMListCert(String listName) {
		beginCalling(this);
		// Same two accepted list names as INSMExportCert, again with no fallback for empty input.
		if (!("default".equals(listName) || "keystore".equals(listName))) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseListCertProcessor");
		req.setResourceName(listName);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("listCert{returnCode:").append(
						returnCode).append("}").toString());
				// DNs are joined by "|" here, not by "$" as for key labels; they are trimmed and
				// blanks are dropped, so "cn=a|cn=b|" gives two entries.
				String dns = res.getSignCertDN();
				ArrayList list = new ArrayList();
				if (!NSABUtil.emptyString(dns)) {
					String[] pieces = dns.split("\\|");
					for (int i = 0; i < pieces.length; i++) {
						if (!pieces[i].trim().equals("")) {
							list.add(pieces[i].trim());
						}
					}
				}

				return list;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return null;
		}
		log("listCert{connect to server failed}");
		return null;
	}

	/**
	 * @return arraylist
	 */
	private ArrayList INSMListFICLCert() {
		beginCalling(this);
		// No parameters, so nothing to validate; the reply is parsed as in INSMListCert.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseListFICLCertProcessor");
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("listFICLCert{returnCode:")
						.append(returnCode).append("}").toString());
				String dns = res.getSignCertDN();
				ArrayList list = new ArrayList();
				if (!NSABUtil.emptyString(dns)) {
					String[] pieces = dns.split("\\|");
					for (int i = 0; i < pieces.length; i++) {
						if (!pieces[i].trim().equals("")) {
							list.add(pieces[i].trim());
						}
					}
				}

				return list;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return null;
		}
		log("listFICLCert{connect to server failed}");
		return null;
	}

	/**
	 * @param certID
	 * @return boolean true or false
	 */
	private boolean INSMDeleteFICLCert(String certID) {
		beginCalling(this);
		if (NSABUtil.emptyString(certID)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		// The ID to delete goes in signCertDN, the same slot the FICL export uses.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseDeleteFICLCertProcessor");
		req.setSignCertDN(certID);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("deleteFICLCert{returnCode:")
						.append(returnCode).append("}").toString());
				return true;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return false;
		}
		log("deleteFICLCert{connect to server failed}");
		return false;
	}

	/**
	 * @param cert
	 * @param certChain
	 * @param checkValidity
	 * @param checkCertChain
	 * @param checkCRL
	 * @return boolean true or false
	 */
	public boolean INSMVerifyCertificate(X509Certificate cert,
			byte[] certChain, boolean checkValidity, boolean checkCertChain,
			boolean checkCRL) {
		beginCalling(this);
		// Only cert is required; certChain may be null and is sent as given.
		if (cert == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseVerifyCertProcessor");
		// The flags go into unrelated slots: validity into usedTSA, chain into transCert, CRL into
		// needCanonial. The chain bytes go in plainText.
		req.setCert(cert);
		req.setUsedTSA(checkValidity);
		req.setTransCert(checkCertChain);
		req.setNeedCanonial(checkCRL);
		req.setPlainText(certChain);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("verifyCertificate{returnCode:")
						.append(returnCode).append("}").toString());
				return true;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return false;
		}
		log("verifyCertificate{connect to server failed}");
		return false;
	}

	/*---------------------Key Mangement -- EDN------------------------*/

	/*---------------------Cryptography services -- START--------------------*/
	/**
	 * @param plainText
	 * @param key
	 * @param algorithm
	 * @return byte[]
	 */
	private byte[] INSMEncryt(byte[] plainText, NSKey key,
			NSAlgorithm algorithm) {
		beginCalling(this);
		// A null key also fails here, because instanceof is false for null.
		if (!(key instanceof NSSecretKey) && !(key instanceof NSAsymmKey)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		JsonObject encKeyJo = NSKeyConvertor.keyToJsonObject(key);
		if (encKeyJo == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		JsonObject encAlgJo = null;
		if (algorithm != null) {
			encAlgJo = NSAlgorithmCovertor.algorithmToJsonObject(algorithm);
			if (encAlgJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}

		// Plaintext is checked after the key and algorithm conversions, so any bad parameter
		// yields the same -1050 regardless of order.
		if (NSABUtil.emptyByteArray(plainText)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		// Plaintext in plainText, key JSON in bankID, optional algorithm JSON in bankName; the
		// ciphertext comes back in cryptoText.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseEncryptProcessor");
		req.setPlainText(plainText);
		req.setBankID(encKeyJo.toJson());
		if (encAlgJo != null){
			req.setBankName(encAlgJo.toJson());
		}

		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("encryt{returnCode:").append(returnCode).append("}").toString());
				return res.getCryptoText();
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date()).append(" Server process failed, the error code is ").append(res.getResult()).append(", the error is ").append(res.getErrMsg()).toString());
			return null;
		}
		log("encryt{connect to server failed}");
		return null;
	}

	/**
	 * @param cipherText
	 * @param key
	 * @param algorithm
	 * @return byte[]
	 */
	private byte[] INSMDecrypt(byte[] cipherText, NSKey key,
			NSAlgorithm algorithm) {
		beginCalling(this);
		// Accepts secret or asymmetric keys, like INSMEncryt; null fails.
		if (!(key instanceof NSSecretKey) && !(key instanceof NSAsymmKey)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		JsonObject decKeyJo = NSKeyConvertor.keyToJsonObject(key);
		if (decKeyJo == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		JsonObject decAlgJo = null;
		if (algorithm != null) {
			decAlgJo = NSAlgorithmCovertor.algorithmToJsonObject(algorithm);
			if (decAlgJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}
		if (NSABUtil.emptyByteArray(cipherText)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		// This mirrors INSMEncryt with the roles swapped: ciphertext in cryptoText, result read
		// from plainText.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseDecryptProcessor");
		req.setCryptoText(cipherText);
		req.setBankID(decKeyJo.toJson());
		if (decAlgJo != null)
			req.setBankName(decAlgJo.toJson());
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("decrypt{returnCode:")
						.append(returnCode).append("}").toString());
				return res.getPlainText();
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return null;
		}
		log("decrypt{connect to server failed}");
		return null;
	}

	/**
	 * @param plainText
	 * @param digestAlg
	 * @return byte[]
	 */
	private byte[] INSMMessageDigest(byte[] plainText, String digestAlg) {
		beginCalling(this);
		// Both the data and the digest algorithm name are required before anything is sent.
		if (NSABUtil.emptyByteArray(plainText)
				|| NSABUtil.emptyString(digestAlg)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		// The digest is computed by the server and returned in cryptoText.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseMessageDigestProcessor");
		req.setPlainText(plainText);
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("messageDigest{returnCode:")
						.append(returnCode).append("}").toString());
				return res.getCryptoText();
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return null;
		}
		log("messageDigest{connect to server failed}");
		return null;
	}
	/**
	 * 对大文件进行摘要,在本地计算
	 * @param in
	 * @param digestAlg
	 * @return
	 */
	public byte[] INSMLargeFileMessageDigest(InputStream in,String digestAlg){
		beginCalling(this);
		//参数检查
		if(in==null||NSABUtil.emptyString(digestAlg)){
			returnCode=-1050;
			errMsg="param invalid";
			return null;
		}
		byte[] digest;
		try{
			// The stream is hashed locally by NSABUtil.MessageDigest; no request is sent, so
			// sendMsg and its connection hooks are not involved.
			digest=NSABUtil.MessageDigest(in,digestAlg);
		}catch(Exception e){				
			log(e.getMessage());
			errMsg=e.getMessage();
			// -1023 marks a local digest failure; endCalling still runs before the return.
			returnCode=-1023;
			endCalling(this);
			return null;
		}
		endCalling(this);
		// Success resets returnCode to 1, since no server result exists to copy.
		returnCode=1;
		return digest;
		
	}
	/**
	 * @param plainText
	 * @param key
	 * @return
	 */
	public byte[] INSMHmac(byte[] plainText, NSKey key) {
		beginCalling(this);
		// Only secret keys are accepted for HMAC; null fails as well.
		if (!(key instanceof NSSecretKey)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		JsonObject hmackey2Jo = NSKeyConvertor.keyToJsonObject(key);
		if (NSABUtil.emptyByteArray(plainText)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		// Data in plainText and key JSON in bankID; the HMAC comes back in cryptoText.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseHmacOperationProcessor");
		req.setPlainText(plainText);
		req.setBankID(hmackey2Jo.toJson());
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("hmac{returnCode:").append(
						returnCode).append("}").toString());
				return res.getCryptoText();
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date()).append(
					" Server process failed, the error code is ").append(
					res.getResult()).append(", the error is ").append(
					res.getErrMsg()).toString());
			return null;
		}
		log("hmac{connect to server failed}");
		return null;
	}

	public byte[] INSMLargeFileHmac(InputStream in, NSKey key) {
		// Unlike INSMHmac, the data never goes to the server. Only the key descriptor is sent, and
		// the stream is processed locally.
		beginCalling(this);
		if (!(key instanceof NSSecretKey)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		if (in == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		// BaseParseKeyProcessor resolves the key descriptor; the reply supplies the algorithm name
		// in bankName and the encrypted key bytes in cryptoText.
		NSMessage req = NetSignAgentUtil
		.createMessage("BaseParseKeyProcessor");
        req.setBankID(NSKeyConvertor.keyToJsonObject(key).toJson());
        // The shared public key is wrapped anew for each request; every agent in the process sends
        // the same one.
        req.setPublicKey(new JCESM2PublicKey(sm2Pubk));
        logBinary("pub", sm2Pubk);
        NSMessage res = sendMsg(req);
        try {
            if (res != null) {

                returnCode = res.getResult();
                if (returnCode >= 0) {
                    String keyAlg = res.getBankName();
                    byte[] hmacKey = res.getCryptoText();
                    log(new StringBuffer().append("keyAlg : ").append(keyAlg).toString());
                    logBinary("cipherKey", hmacKey);
                    // The plain key is recovered with sm2Prik and passed straight to
                    // NSABUtil.HMAC, together with the stream and the algorithm name chosen by the
                    // server.
                    hmacKey = NSABUtil.sm2Decrypt(hmacKey, sm2Prik);
					byte[] hmac = NSABUtil.HMAC(in, hmacKey, keyAlg);
					// Success sets returnCode to 1 instead of keeping the server's parse result.
					returnCode = 1;
					endCalling(this);
					return hmac;
				}
				errMsg = res.getErrMsg();
				log(new StringBuffer().append(new Date()).append(
						" Server process failed, the error code is ").append(
						res.getResult()).append(", the error is ").append(
						res.getErrMsg()).toString());

				endCalling(this);
				return null;
			}
			log("largeFileHmac{connect to server failed}");
			endCalling(this);
			return null;
		} catch (Exception e) {

			// Any exception during decryption or hashing gives -9999 with its message, and
			// endCalling still runs.
			log(e.getMessage());
			errMsg = e.getMessage();
			returnCode = -9999;
			endCalling(this);
			return null;
		}
	}

	public boolean INSMLargeFileSymmEnc(InputStream in, OutputStream out,
			NSSecretKey key, NSAlgorithm alg) {
		// Mode 1 tells the shared helper to encrypt.
		return INSMLargeFileSymmCipher(in, out, key, alg, 1);

	}

	public boolean INSMLargeFileSymmDec(InputStream in, OutputStream out,
			NSSecretKey key, NSAlgorithm alg) {
		// Mode 2 tells the shared helper to decrypt; the key must be the one used for encryption.
		return INSMLargeFileSymmCipher(in, out, key, alg, 2);
	}

	/**
	 * @param cipherMod
	 *            1 to encrypt, 2 to decrypt
	 */
	private boolean INSMLargeFileSymmCipher(InputStream in, OutputStream out,
			NSSecretKey key, NSAlgorithm alg, int cipherMod) {
		beginCalling(this);
		// All four arguments are required; the IV and the transformation come from alg.
		if (key == null || in == null || out == null || alg == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		// Fetches the key the same way INSMLargeFileHmac does: key descriptor plus the local SM2
		// public key.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseParseKeyProcessor");
		req.setBankID(NSKeyConvertor.keyToJsonObject(key).toJson());
		req.setPublicKey(new JCESM2PublicKey(sm2Pubk));
		logBinary("pub", sm2Pubk);
		NSMessage res = sendMsg(req);
		try {
			if (res != null) {
				returnCode = res.getResult();
				if (returnCode >= 0) {
					byte[] symmKey = res.getCryptoText();
					String keyAlg = res.getBankName();
					log(new StringBuffer().append("keyAlg : ").append(keyAlg).toString());
					logBinary("cipherKey", symmKey);
					symmKey = NSABUtil.sm2Decrypt(symmKey, sm2Prik);
					// Cipher name is the first element of getAlgorithmSplits; mode and padding
					// come from getModeAndPadding, both from alg's algorithm string, and the IV is
					// alg's. The stream runs locally from in to out.
					NetSignAgentUtil.symmCipher(in, out, symmKey, alg.getIv(),
							NSAlgorithmUtil.getAlgorithmSplits(alg
									.getAlgorithm())[0], NSAlgorithmUtil
									.getModeAndPadding(alg.getAlgorithm()),
							cipherMod);
					// As in the HMAC path, success reports 1 regardless of the server's result
					// value.
					returnCode = 1;
					endCalling(this);
					return true;
				}
				errMsg = res.getErrMsg();
				log(new StringBuffer().append(new Date()).append(
						" Server process failed, the error code is ").append(
						res.getResult()).append(", the error is ").append(
						res.getErrMsg()).toString());

				endCalling(this);
				return false;
			}
			log("LargeFileSymmCipher{connect to server failed}");
			endCalling(this);
			return false;
		} catch (Exception e) {

			// Failures while decrypting the key or streaming give -9999; the output may already
			// hold partial data.
			log(e.getMessage());
			errMsg = e.getMessage();
			returnCode = -9999;
			endCalling(this);
			return false;
		}
	}

	public byte[] INSMMac(byte[] plainText, NSKey key, NSAlgorithm alg,
			int macLength) {
		beginCalling(this);
		if (!(key instanceof NSSecretKey)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		JsonObject keyJo = NSKeyConvertor.keyToJsonObject(key);
		// alg is converted without a null guard here; the result is checked together with the
		// other inputs below.
		JsonObject algJo = NSAlgorithmCovertor.algorithmToJsonObject(alg);

		// The request is built only when plaintext is non-empty, both JSON forms exist and
		// macLength is positive. For example, macLength 0 skips to the -1050 return at the end.
		if (!(NSABUtil.emptyByteArray(plainText) || keyJo == null
				|| algJo == null || macLength <= 0)) {
			NSMessage req = NetSignAgentUtil
					.createMessage("BaseMacOperationProcessor");
			req.setPlainText(plainText);
			req.setBankID(keyJo.toJson());
			// The algorithm JSON goes in digestAlg here, not in bankName as in the encrypt calls;
			// the requested length goes in bcBarSize.
			req.setDigestAlg(algJo.toJson());
			req.setBcBarSize(macLength);
			NSMessage res = sendMsg(req);
			endCalling(this);
			if (res != null) {
				returnCode = res.getResult();
				if (returnCode >= 0) {
					log(new StringBuffer().append("mac{returnCode:").append(
							returnCode).append("}").toString());
					return res.getCryptoText();
				}
				errMsg = res.getErrMsg();
				log(new StringBuffer().append(new Date()).append(
						" Server process failed, the error code is ").append(
						res.getResult()).append(", the error is ").append(
						res.getErrMsg()).toString());
				return null;
			}
			log("mac{connect to server failed}");
			return null;
		}
		returnCode = -1050;
		errMsg = "param invalid";
		return null;
	}

	/**
	 * @param cipher
	 * @param decKey
	 * @param decAlg
	 * @param encKey
	 * @param encAlg
	 * @return byte[]
	 */
	public byte[] INSMRewrap(byte[] cipher, NSKey decKey, NSAlgorithm decAlg,
			NSKey encKey, NSAlgorithm encAlg) {
		beginCalling(this);
		// Both keys must be secret or asymmetric keys; null fails either check.
		if (!((decKey instanceof NSSecretKey) || (decKey instanceof NSAsymmKey))
				|| !((encKey instanceof NSSecretKey) || (encKey instanceof NSAsymmKey))) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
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
		// The key JSON null checks come after the algorithm conversions, so any invalid input
		// produces the same -1050.
		if (NSABUtil.emptyByteArray(cipher) || decKeyJo == null
				|| encKeyJo == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		// Ciphertext in cryptoText, decryption-key JSON in signCertDN, encryption-key JSON in
		// encCertDN, their algorithms in bankID and bankName. The rewrapped data comes back in
		// cryptoText.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseRewrapProcessor");
		req.setCryptoText(cipher);
		req.setSignCertDN(decKeyJo.toJson());
		req.setEncCertDN(encKeyJo.toJson());
		if (decAlgJo != null)
			req.setBankID(decAlgJo.toJson());
		if (encAlgJo != null)
			req.setBankName(encAlgJo.toJson());
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("rewrap{returnCode:").append(
						returnCode).append("}").toString());
				return res.getCryptoText();
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date()).append(
					" Server process failed, the error code is ").append(
					res.getResult()).append(", the error is ").append(
					res.getErrMsg()).toString());
			return null;
		}
		log("rewrap{connect to server failed}");
		return null;
	}

	/*---------------------Cryptography services -- END--------------------*/
	/*------------------------PIN Block Process--------------------------*/
	/**
	 * @param PINBlock
	 * @param encKey
	 * @param encAlg
	 * @return byte[]
	 */
	public byte[] INSMPINBlockEncrypt(byte[] PINBlock, NSKey encKey,
			NSAlgorithm encAlg) {
		beginCalling(this);
		// The PIN block must be non-empty and the key must be secret or asymmetric.
		if (NSABUtil.emptyByteArray(PINBlock)
				|| !((encKey instanceof NSSecretKey) || (encKey instanceof NSAsymmKey))) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		JsonObject encKeyJo = NSKeyConvertor.keyToJsonObject(encKey);
		if (encKeyJo == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		JsonObject encAlgJo = null;
		if (encAlg != null) {
			encAlgJo = NSAlgorithmCovertor.algorithmToJsonObject(encAlg);
			if (encAlgJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}
		// The ready-made block goes in plainText; the string overload below sends a PIN and
		// account instead.
		NSMessage req = NetSignAgentUtil
				.createMessage("BasePINBlockEncryptProcessor");
		req.setPlainText(PINBlock);
		req.setBankID(encKeyJo.toJson());
		if (encAlgJo != null)
			req.setBankName(encAlgJo.toJson());
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("PINBlockEncrypt{returnCode:")
						.append(returnCode).append("}").toString());
				return res.getCryptoText();
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return null;
		}
		log("PINBlockEncrypt{connect to server failed}");
		return null;
	}

	/**
	 * @param PIN
	 * @param account
	 * @param PINBlockLen
	 * @param encKey
	 * @param encAlg
	 * @return byte[]
	 */
	public byte[] INSMPINBlockEncrypt(String PIN, String account,
			int PINBlockLen, NSKey encKey, NSAlgorithm encAlg) {
		beginCalling(this);
		// The PIN block length must be exactly 8 or 16; for example, 12 fails.
		if (NSABUtil.emptyString(PIN) || NSABUtil.emptyString(account)
				|| !(PINBlockLen == 8 || PINBlockLen == 16)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		// encKey is not type-checked here; a null JSON conversion is the only key check.
		JsonObject encKeyJo = NSKeyConvertor.keyToJsonObject(encKey);
		if (encKeyJo == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}

		JsonObject encAlgJo = null;
		if (encAlg != null) {
			encAlgJo = NSAlgorithmCovertor.algorithmToJsonObject(encAlg);
			if (encAlgJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}
		// The PIN goes in digestAlg, the account in signCertDN and the block length in bcBarSize,
		// with the same processor name as the byte-array overload.
		NSMessage req = NetSignAgentUtil
				.createMessage("BasePINBlockEncryptProcessor");
		req.setDigestAlg(PIN);
		req.setSignCertDN(account);
		req.setBcBarSize(PINBlockLen);
		req.setBankID(encKeyJo.toJson());
		if (encAlgJo != null)
			req.setBankName(encAlgJo.toJson());
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("PINBlockEncrypt{returnCode:")
						.append(returnCode).append("}").toString());
				return res.getCryptoText();
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return null;
		}
		log("PINBlockEncrypt{connect to server failed}");
		return null;
	}

	/**
	 * @param cipherPINBlock
	 * @param decKey
	 * @param decAlg
	 * @param encKey
	 * @param encAlg
	 * @return byte[]
	 */
	public byte[] INSMPINBlockRewrap(byte[] cipherPINBlock, NSKey decKey,
			NSAlgorithm decAlg, NSKey encKey, NSAlgorithm encAlg) {
		beginCalling(this);
		// Same key-type rule as INSMRewrap for both keys.
		if (!((decKey instanceof NSSecretKey) || (decKey instanceof NSAsymmKey))
				|| !((encKey instanceof NSSecretKey) || (encKey instanceof NSAsymmKey))) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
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
		if (NSABUtil.emptyByteArray(cipherPINBlock) || decKeyJo == null
				|| encKeyJo == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		// Same slot layout as INSMRewrap, with the encrypted PIN block in cryptoText.
		NSMessage req = NetSignAgentUtil
				.createMessage("BasePINBlockRewrapProcessor");
		req.setSignCertDN(decKeyJo.toJson());
		req.setEncCertDN(encKeyJo.toJson());
		if (decAlgJo != null)
			req.setBankID(decAlgJo.toJson());
		if (encAlgJo != null)
			req.setBankName(encAlgJo.toJson());
		req.setCryptoText(cipherPINBlock);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("PINBlockRewrap{returnCode:")
						.append(returnCode).append("}").toString());
				return res.getCryptoText();
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());
			return null;
		}
		log("PINBlockRewrap{connect to server failed}");
		return null;
	}

	/**
	 * @param cipherPINBlock
	 * @param account
	 * @param PINBlockLen
	 * @param decKey
	 * @param decAlg
	 * @param encKey
	 * @param encAlg
	 * @return byte[]
	 */
	public byte[] INSMPINBlockRewrap(byte[] cipherPINBlock, String account,
			int PINBlockLen, NSKey decKey, NSAlgorithm decAlg, NSKey encKey,
			NSAlgorithm encAlg) {
		beginCalling(this);
		if (!((decKey instanceof NSSecretKey) || (decKey instanceof NSAsymmKey))
				|| !((encKey instanceof NSSecretKey) || (encKey instanceof NSAsymmKey))) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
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
		// On top of the shared checks, account is required and the block length must be 8 or 16.
		if (NSABUtil.emptyByteArray(cipherPINBlock)
				|| NSABUtil.emptyString(account)
				|| !(PINBlockLen == 8 || PINBlockLen == 16) || decKeyJo == null
				|| encKeyJo == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		// Same layout as the other rewrap overload, plus the account in symmetricalAlg and the
		// block length in bcBarSize.
		NSMessage req = NetSignAgentUtil
				.createMessage("BasePINBlockRewrapProcessor");
		req.setSignCertDN(decKeyJo.toJson());
		req.setEncCertDN(encKeyJo.toJson());
		if (decAlgJo != null)
			req.setBankID(decAlgJo.toJson());
		if (encAlgJo != null)
			req.setBankName(encAlgJo.toJson());
		req.setCryptoText(cipherPINBlock);
		req.setSymmetricalAlg(account);
		req.setBcBarSize(PINBlockLen);
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("PINBlockRewrap{returnCode:")
						.append(returnCode).append("}").toString());
				return res.getCryptoText();
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date())
					.append(" Server process failed, the error code is ")
					.append(res.getResult()).append(", the error is ").append(
							res.getErrMsg()).toString());

			return null;
		}
		log("PINBlockRewrap{connect to server failed}");
		return null;
	}

	/*------------------------eofPIN Block Process--------------------------*/

	/*---------------------Sign/Verify Operation -- START----------------------*/
	/**
	 * @param plainText
	 * @param key
	 * @param signAlg
	 * @return byte[]
	 */
	private byte[] INSMRawSign(byte[] plainText, NSKey key, NSAlgorithm signAlg) {
		beginCalling(this);
		// Signing needs an asymmetric key; secret keys and null fail.
		if (!(key instanceof NSAsymmKey)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		JsonObject keyJo = NSKeyConvertor.keyToJsonObject(key);

		if (NSABUtil.emptyByteArray(plainText) || keyJo == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		JsonObject algJo = null;
		if (signAlg != null) {
			algJo = NSAlgorithmCovertor.algorithmToJsonObject(signAlg);
			if (algJo == null) {
				returnCode = -1050;
				errMsg = "param invalid";
				return null;
			}
		}

		// Data in plainText, key JSON in bankID, optional algorithm JSON in bankName; the
		// signature comes back in cryptoText.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseRAWSignProcessor");
		req.setPlainText(plainText);
		req.setBankID(keyJo.toJson());
		if (algJo != null)
			req.setBankName(algJo.toJson());
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("rawSign{returnCode:").append(
						returnCode).append("}").toString());
				return res.getCryptoText();
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date()).append(
					" Server process failed, the error code is ").append(
					res.getResult()).append(", the error is ").append(
					res.getErrMsg()).toString());
			return null;
		}
		log("rawSign{connect to server failed}");
		return null;
	}

	/**
	 * @param plainText
	 * @param signature
	 * @param key
	 * @param verifyAlg
	 * @return boolean
	 */
	private boolean INSMRawVerify(byte[] plainText, byte[] signature,
			NSKey key, NSAlgorithm verifyAlg) {
		beginCalling(this);
		// Verification also needs an asymmetric key.
		if (!(key instanceof NSAsymmKey)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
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

		if (NSABUtil.emptyByteArray(plainText)
				|| NSABUtil.emptyByteArray(signature) || keyJo == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		// The signature goes in cryptoText next to the data in plainText.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseRAWVerifyProcessor");
		req.setPlainText(plainText);
		req.setCryptoText(signature);
		req.setBankID(keyJo.toJson());
		if (algJo != null)
			req.setBankName(algJo.toJson());
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			// true whenever the result is zero or more. A failed verification shows up as a
			// negative result with errMsg set, not as a separate flag.
			if (returnCode >= 0) {
				log(new StringBuffer().append("rawVerify{returnCode:").append(
						returnCode).append("}").toString());
				return true;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date()).append(
					" Server process failed, the error code is ").append(
					res.getResult()).append(", the error is ").append(
					res.getErrMsg()).toString());
			return false;
		}
		log("rawVerify{connect to server failed}");
		return false;
	}

	/**
	 * @param digest
	 * @param key
	 * @param signAlg
	 * @return byte[]
	 */
	private byte[] INSMRawSignHash(byte[] digest, NSKey key, NSAlgorithm signAlg) {
		beginCalling(this);
		// Same key rule as INSMRawSign; only the processor and the input meaning differ.
		if (!(key instanceof NSAsymmKey)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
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

		if (NSABUtil.emptyByteArray(digest) || keyJo == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return null;
		}
		// The caller's digest goes in plainText; no hashing is done on this side.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseRAWSignHashProcessor");
		req.setPlainText(digest);
		req.setBankID(keyJo.toJson());
		if (algJo != null)
			req.setBankName(algJo.toJson());
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("rawSignHash{returnCode:")
						.append(returnCode).append("}").toString());
				return res.getCryptoText();
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date()).append(
					" Server process failed, the error code is ").append(
					res.getResult()).append(", the error is ").append(
					res.getErrMsg()).toString());
			return null;
		}
		log("rawSignHash{connect to server failed}");
		return null;
	}

	/**
	 * @param digest
	 * @param signature
	 * @param key
	 * @param verifyAlg
	 * @return boolean
	 */
	private boolean INSMRawVerifyHash(byte[] digest, byte[] signature,
			NSKey key, NSAlgorithm verifyAlg) {
		beginCalling(this);
		// Asymmetric key required, as for INSMRawVerify.
		if (!(key instanceof NSAsymmKey)) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}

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
		if (NSABUtil.emptyByteArray(digest)
				|| NSABUtil.emptyByteArray(signature) || keyJo == null) {
			returnCode = -1050;
			errMsg = "param invalid";
			return false;
		}
		// Digest in plainText and signature in cryptoText, mirroring INSMRawVerify under the hash
		// processor.
		NSMessage req = NetSignAgentUtil
				.createMessage("BaseRAWVerifyHashProcessor");
		req.setPlainText(digest);
		req.setCryptoText(signature);
		req.setBankID(keyJo.toJson());
		if (algJo != null)
			req.setBankName(algJo.toJson());
		NSMessage res = sendMsg(req);
		endCalling(this);
		if (res != null) {
			returnCode = res.getResult();
			if (returnCode >= 0) {
				log(new StringBuffer().append("rawVerifyHash{returnCode:")
						.append(returnCode).append("}").toString());
				return true;
			}
			errMsg = res.getErrMsg();
			log(new StringBuffer().append(new Date()).append(
					" Server process failed, the error code is ").append(
					res.getResult()).append(", the error is ").append(
					res.getErrMsg()).toString());
			return false;
		}
		log("rawVerifyHash{connect to server failed}");
		return false;
	}
}
