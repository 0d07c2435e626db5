package cn.com.brivotia.netsign.agent.impl.base;

import cn.com.brivotia.netsign.agent.CUPCQPType;
import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.PBCCRCAgentResult;
import cn.com.brivotia.netsign.agent.basic.BaseAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.CertAgentImpl;
import cn.com.brivotia.netsign.agent.impl.ConfigAgentImpl;
import cn.com.brivotia.netsign.agent.impl.DigestAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EncryptionAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EnvelopeAgentImpl;
import cn.com.brivotia.netsign.agent.impl.KeyAgentImpl;
import cn.com.brivotia.netsign.agent.impl.SignAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.BOTSAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.CcfccbAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.ChinaPortAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.CodeAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.HljAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.InsAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.NuccAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.PcacAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.PinAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.ProjectEncryptionImpl;
import cn.com.brivotia.netsign.agent.impl.project.QHDBankAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.SZHBAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.cup.BcpAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.cup.CUPSAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.cup.CqpAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.cup.FacePayAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.cup.NcpAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.cup.StcAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.deprecated.CibcAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.deprecated.CrcAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.deprecated.DeprecatedAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.pbc.KplAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.pbc.PbcAmAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.pbc.PbcCNCCAgentImpl;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.RadomNumber;
import cn.com.brivotia.netsign.pojo.param.SensitiveInformation;
import cn.com.brivotia.netsign.util.FileUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Facade over the per-area and per-project agent implementations. Each public or protected
 * operation sets returnCode to 1, delegates to a lazily created helper, and on
 * NetSignAgentException copies the error code and message into returnCode and errMsg. It then
 * returns null, false or 0 instead of throwing. Callers must check returnCode after every call,
 * because a null or false result alone does not separate a failure from a legitimate empty answer.
 */
public class AgentImpl extends BaseAgent {
	
	/**
	 * Helper agents start null and are built on first use by the matching init method. An instance
	 * only pays for the areas it actually calls. No init method is synchronized, so concurrent
	 * first calls on one AgentImpl can build a helper twice.
	 */
	private ConfigAgentImpl configAgent;
	private DigestAgentImpl digestAgent;
	private SignAgentImpl signAgent;
	private CertAgentImpl certAgent;
	private EnvelopeAgentImpl envelopeAgent;
	private KeyAgentImpl keyAgent;
	private EncryptionAgentImpl encryptionAgent;
	private NuccAgentImpl nuccAgent;
	private NcpAgentImpl ncpAgent;
	private StcAgentImpl stcAgent;
	private CqpAgentImpl cqpAgent;
	private CrcAgentImpl crcAgent;
	private InsAgentImpl insAgent;
	private CibcAgentImpl cibcAgent;
	private PcacAgentImpl pcacAgent;
	private ChinaPortAgentImpl chinaPortAgent;
	private KplAgentImpl kplAgent;
	private HljAgentImpl hljAgent;
	private CodeAgentImpl codeAgent;
	private PinAgentImpl pinAgent;
	private CcfccbAgentImpl ccfccbAgent;
	private DeprecatedAgentImpl deprecatedAgent;
	private FacePayAgentImpl facePayAgent;
	private PbcAmAgentImpl pbcAmAgent;
	private PbcCNCCAgentImpl pbcCNCCAgent;
	private CUPSAgentImpl CUPSAgent;
	private BOTSAgentImpl botsAgent;
	private SZHBAgentImpl szhbAgent;
	private ProjectEncryptionImpl projectAgent;
	private QHDBankAgentImpl qhdBankAgent;
	/**
	 * Maps a project agent class name to the name of the private init method that builds it.
	 * getAgentImpl uses it to create agents for reflect(). A class missing from this map cannot be
	 * reached through reflect.
	 */
	private static Map reflectMethodMap = new HashMap();
	/**
	 * Character encoding passed to every CUPSTC encrypt-and-sign and decrypt-and-verify call. It
	 * can be changed with setCUPSTCEncoding.
	 */
	private String CUPSTCEncoding = "GBK";
	/**
	 * Business type passed to CUPCQPEncAndSign and CUPCQPVerifyAndDec. It can be changed with
	 * setCUPCQPBusiness.
	 */
	private String CUPCQPBusiness = CUPCQPType.CUPCQP_USERSHARE;
	/**
	 * Character encoding passed to the CUPCQP EncAndSign and VerifyAndDec variants. It can be
	 * changed with setCUPCQPENCODING.
	 */
	private String CUPCQPENCODING = "UTF-8";
	
	static {
		// Only FacePayAgentImpl is registered, so reflect() can currently reach only that project
		// agent.
		reflectMethodMap.put(FacePayAgentImpl.class.getName(), "initFacePay");
	}

	/**
	 * Uses a CommunitorManager built with usingSingleServiceList set to true.
	 */
	public AgentImpl() {
		super();
		// Every helper agent is built with this same cm, so they all share one connection manager.
		cm = new CommunitorManager(true);
		// Cache of agents created through reflection, keyed by class name. It is filled by
		// getAgentImpl.
		instanceMap = new HashMap();
	}

	public AgentImpl(boolean usingSingleServiceList) {
		super();
		cm = new CommunitorManager(usingSingleServiceList);
		instanceMap = new HashMap();
	}

	/**
	 * Shares an existing CommunitorManager. Several agents built this way use the same
	 * connections.
	 */
	public AgentImpl(CommunitorManager cm) {
		super();
		this.cm = cm;
		instanceMap = new HashMap();
	}
	private ConfigAgentImpl initConfig() {
		if (configAgent == null) {
			configAgent = new ConfigAgentImpl(cm);
		}
		return configAgent;
	}
	private DigestAgentImpl initDigest() {
		if (digestAgent == null) {
			digestAgent = new DigestAgentImpl(cm);
		}
		return digestAgent;
	}
	private SignAgentImpl initSign() {
		if (signAgent == null) {
			signAgent = new SignAgentImpl(cm);
		}
		return signAgent;
	}
	private CertAgentImpl initCert() {
		if (certAgent == null) {
			certAgent = new CertAgentImpl(cm);
		}
		return certAgent;
	}
	private EnvelopeAgentImpl initEnvelope() {
		if (envelopeAgent == null) {
			envelopeAgent = new EnvelopeAgentImpl(cm);
		}
		return envelopeAgent;
	}
	private KeyAgentImpl initKey() {
		if (keyAgent == null) {
			keyAgent = new KeyAgentImpl(cm);
		}
		return keyAgent;
	}
	/**
	 * The certificate agent is built first because EncryptionAgentImpl takes it as a dependency.
	 * The encryption agent then shares the single certAgent instead of getting its own.
	 */
	private EncryptionAgentImpl initEncryption() {
		if (encryptionAgent == null) {
			initCert();
			encryptionAgent = new EncryptionAgentImpl(cm,certAgent);
		}
		return encryptionAgent;
	}
	private NuccAgentImpl initNucc(){
		if (nuccAgent == null) {
			nuccAgent = new NuccAgentImpl(cm);
		}
		return nuccAgent;
	}
	private NcpAgentImpl initNcp(){
		if (ncpAgent == null) {
			ncpAgent = new NcpAgentImpl(cm);
		}
		return ncpAgent;
	}
	private StcAgentImpl initStc(){
		if ( stcAgent == null) {
			// Dependencies are created before the composite agent so that it receives the same
			// shared sign, encryption, key and certificate instances the facade uses directly.
			// initEncryption already calls initCert, so the last call only returns the existing
			// certificate agent.
			this.initSign();  this.initEncryption(); this.initKey(); this.initCert();
			stcAgent = new StcAgentImpl(cm,signAgent,encryptionAgent,keyAgent,certAgent);
		}
		return stcAgent ;
	}
	private CqpAgentImpl initCqp() {
		if (cqpAgent == null) {
			// Sign and encryption agents must exist before CqpAgentImpl is built, because the
			// constructor receives those fields directly.
			this.initSign(); this.initEncryption();
			cqpAgent = new CqpAgentImpl(cm,signAgent,encryptionAgent);
		}
		return cqpAgent;
	}
	private CrcAgentImpl initCrc(){
		if (crcAgent == null) {
			crcAgent = new CrcAgentImpl(cm);
		}
		return crcAgent;
	}
	private InsAgentImpl initIns(){
		if ( insAgent == null) {
			// initCert runs before initEncryption so that both the encryption agent and
			// InsAgentImpl receive the same certificate agent.
			this.initCert(); this.initEncryption();
			insAgent = new InsAgentImpl(cm,certAgent,encryptionAgent);
		}
		return insAgent;
	}
	private CibcAgentImpl initCibc(){
		if (cibcAgent == null) {
			cibcAgent = new CibcAgentImpl(cm);
		}
		return cibcAgent;
	}
	private PcacAgentImpl initPcac(){
		if (pcacAgent == null) {
			pcacAgent = new PcacAgentImpl(cm);
		}
		return pcacAgent;
	}
	private ChinaPortAgentImpl initChinaPort(){
		if (chinaPortAgent == null) {
			chinaPortAgent = new ChinaPortAgentImpl(cm);
		}
		return chinaPortAgent;
	}
	private KplAgentImpl initKpl(){
		if (kplAgent == null) {
			kplAgent = new KplAgentImpl(cm);
		}
		return kplAgent;
	}
	private HljAgentImpl initHlj(){
		if (hljAgent == null) {
			hljAgent = new HljAgentImpl(cm);
		}
		return hljAgent;
	}
	private CodeAgentImpl initCode(){
		if(null == codeAgent){
			codeAgent = new CodeAgentImpl(cm);
		}
		return codeAgent;
	}
	private PinAgentImpl initPin() {
		if (pinAgent == null) {
			// The PIN agent encrypts through the shared encryption agent, so that agent has to be
			// built first.
			this.initEncryption();
			pinAgent = new PinAgentImpl(cm,encryptionAgent);
		}
		return pinAgent;
	}
	private CcfccbAgentImpl initCcfccb() {
		if (ccfccbAgent == null) {
			ccfccbAgent = new CcfccbAgentImpl(cm);
		}
		return ccfccbAgent;
	}
	private DeprecatedAgentImpl initDeprecated() {
		if (deprecatedAgent == null) {
			deprecatedAgent = new DeprecatedAgentImpl(cm);
		}
		return deprecatedAgent;
	}
	private FacePayAgentImpl initFacePay() {
		if (facePayAgent == null) {
			facePayAgent = new FacePayAgentImpl(cm);
		}
		return facePayAgent;
	}
	private PbcAmAgentImpl initPbcAm(){
		if (pbcAmAgent == null) {
			// Sign, envelope and certificate agents are built first so that PbcAmAgentImpl gets
			// the shared instances rather than null.
			this.initSign() ; this.initEnvelope(); this.initCert();
			pbcAmAgent = new PbcAmAgentImpl(cm,envelopeAgent,signAgent,certAgent);
		}
		return pbcAmAgent;
	}
	private PbcCNCCAgentImpl initPbcCNCC(){
		if (pbcCNCCAgent == null) {
			pbcCNCCAgent = new PbcCNCCAgentImpl(cm);
		}
		return pbcCNCCAgent;
	}
	private CUPSAgentImpl initCUPS(){
		if (CUPSAgent == null){
			CUPSAgent = new CUPSAgentImpl(cm);
		}
	return CUPSAgent;
	}
	private BOTSAgentImpl initBots(){
		if (botsAgent == null){
			botsAgent = new BOTSAgentImpl(cm);
		}
	return botsAgent;
	}
 	
	private SZHBAgentImpl initSZHB(){
		if (szhbAgent == null){
			// The encryption agent is a constructor argument of SZHBAgentImpl, so it must be
			// created first.
			this.initEncryption();
			szhbAgent = new SZHBAgentImpl(cm,encryptionAgent);
		}
	    return szhbAgent;
	 } 
	private ProjectEncryptionImpl initProjectEncryption(){
		if (projectAgent == null){
			projectAgent = new ProjectEncryptionImpl(cm);
		}
	    return projectAgent;
	 } 
	private QHDBankAgentImpl initQHDYH(){
		if (qhdBankAgent == null) {
			qhdBankAgent = new QHDBankAgentImpl(cm);
		}
		return qhdBankAgent;
	}
	public static void logString(String msg) {
		AgentBasic.logString(msg);
	}
	
	public static void logException(Throwable e) {
		AgentBasic.logException(e);
	}
	/**
	 * A size of zero or less sets returnCode to -1050 and returns null without calling the
	 * generator. A positive size returns that many random bytes. Unlike the other methods, success
	 * does not reset returnCode here.
	 */
	protected byte[] makeRandom(int size) {
		if (size <= 0) {
			returnCode = -1050;
			return null;
		}
		return RadomNumber.getRandomBytes(size);
	}
	//send message to server
	public NSMessageOpt sendMsg(NSMessage req) {
		try {
			return this.initConfig().sendMsg(req);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			return null;
		}
	}

	protected String getServerInfo(String flag) {
		// Reset to success first, so that a value left over from an earlier failed call is not
		// reported for this one.
		returnCode = 1;
		try {
			return this.initConfig().getServerInfo(flag);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String serverInfo(String serverName) {
		returnCode = 1;
		try {
			return this.initConfig().serverInfo(serverName);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected void clientDebug(byte[] data) {
		returnCode = 1;
		try {
			this.initConfig().clientDebug(data);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
	}

	protected boolean heartbeat() {
		returnCode = 1;
		try {
			return this.initConfig().heartbeat();
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	protected String messageDigest(byte[] data, String algorithm) {
		returnCode = 1;
		try {
			return this.initDigest().messageDigest(data, algorithm);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	
	protected byte[] digest(byte[] data, String algorithm) {
		returnCode = 1;
		try {
			return this.initDigest().digest(data, algorithm);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}
	}


	protected byte[] localDigest(byte[] data, String algorithm, byte[] id, byte[] certX,
			byte[] certY) {
		returnCode = 1;
		try{
			return this.initDigest().localDigest(data, algorithm, id, certX, certY);
		}catch(NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected byte[] localDigest(InputStream is, String algorithm, byte[] id, byte[] certX,
			byte[] certY) {
		returnCode = 1;
		try {
			return this.initDigest().localDigest(is, algorithm, id, certX, certY);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}




	protected byte[] largeMessageDigest(InputStream is, String algorithm, String digestMethod) {
		returnCode = 1;
		try {
			return this.initDigest().largeMessageDigest(is,algorithm, digestMethod);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] SM3Digest(byte[] data) {
		returnCode = 1;
		try {
			return this.initDigest().SM3Digest(data);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	protected byte[] SM3DigestWithId(byte[] plain, byte[] x, byte[] y) {
		returnCode = 1;
		try {
			return this.initDigest().SM3DigestWithId(plain, x, y);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] SM3DigestWithId(byte[] plain, X509Certificate signCert) {
		returnCode = 1;
		try {
			return this.initDigest().SM3DigestWithId(plain, signCert);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] SM3DigestWithId(byte[] plain, byte[] userId, byte[] x, byte[] y) {
		returnCode = 1;
		try {
			return this.initDigest().SM3DigestWithId(plain, userId, x, y);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * A null third argument is passed to the sign agent together with the stored password pwd.
	 * Every signing call that needs key access forwards pwd this way.
	 */
	protected byte[] p1Sign(byte[] origBytes, String signCert) {
		returnCode = 1;
		try {
			return this.initSign().p1Sign(origBytes, signCert, null, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String rawSign(byte[] origBytes, String signSubject) {
		returnCode = 1;
		try {
			return this.initSign().rawSign(origBytes, signSubject, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected String rawSign(byte[] origBytes, String signSubject, String digestAlg) {
		returnCode = 1;
		try {
			return this.initSign().rawSign(origBytes, signSubject, digestAlg, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected String rawSignHash(byte[] hash, String signSubject, String digestAlg) {
		returnCode = 1;
		try {
			return this.initSign().rawSignHash(hash, signSubject, digestAlg, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	protected String[] rawSignHash(byte[] hash, String algorithm, boolean time,
			CSRParameters certNumber) {
		returnCode = 1;
		try {
			return this.initSign().rawSignHash(hash, algorithm, time, certNumber,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	protected String detachedSignHash(byte[] hash, String signedCertDN, String digestAlg) {
		returnCode = 1;
		try {
			return this.initSign().detachedSignHash(hash, signedCertDN, digestAlg,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}	
	}


	protected String detachedSignatureHash(byte[] hash, String algorithm, CSRParameters certNumber,
			boolean time) {
		returnCode = 1;
		try {
			return this.initSign().detachedSignHash(hash,algorithm, certNumber, time,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}

	protected boolean rawVerifyImpl(byte[] origBytes, byte[] signed, String signCertDN) {
		returnCode = 1;
		try {
			return this.initSign().rawVerify(origBytes, signed, signCertDN);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	protected boolean rawVerify(byte[] origBytes, String signedStr, String signCertDN) {
		returnCode = 1;
		try {
			return this.initSign().rawVerify(origBytes, signedStr, signCertDN);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	protected boolean rawVerify(byte[] origBytes, String signedStr, String signCertDN,
			String digestAlg) {
		returnCode = 1;
		try {
			return this.initSign().rawVerify(origBytes, signedStr, signCertDN, digestAlg);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}		
	}

	
	protected boolean rawVerifyByPublicKey(byte[] origBytes, String signedStr, String digestAlg,
			String encodePubKey) {
		returnCode = 1;
		try {
			return this.initSign().rawVerifyByPubkey(origBytes, signedStr, digestAlg, encodePubKey);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	protected boolean rawVerifyByPublicKey(byte[] origBytes, String signedStr, String digestAlg,
			PublicKey signedPublicKey) {
		returnCode = 1;
		try {
			return this.initSign().rawVerifyByPubkey(origBytes, signedStr, digestAlg, signedPublicKey);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	protected boolean rawVerifySimple(byte[] origBytes, String signedStr, String signCertDN) {
		returnCode = 1;
		try{
			return this.initSign().rawVerifySimple(origBytes, signedStr, signCertDN, null);
		}catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg=e.getMessage();
			return false;
		}
	}


	protected boolean rawVerifySimple(byte[] origBytes, String signedStr,
			String signCertDN, String digestAlg) {
		returnCode = 1;
		try {
			return this.initSign().rawVerifySimple(origBytes, signedStr, signCertDN, digestAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	protected boolean rawAfterwardsVerifyHash(byte[] hash, String signedStr, String digestAlg,
			X509Certificate signCert, String tsaSignCert) {
		returnCode = 1;
		try {
			return this.initSign().rawAfterwardsVerifyHash(hash, signedStr, digestAlg, signCert, tsaSignCert, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	protected boolean rawVerifyHash(byte[] hash, String signedStr, String digestAlg,
			String signCertDN) {
		returnCode = 1;
		try {
			return this.initSign().rawVerifyHash(hash, signedStr, signCertDN, digestAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	protected boolean rawVerify(byte[] plainText, byte[] signedText, String keyLabel, PublicKey publicKey,
			X509Certificate signCert, String digestAlg, int idType, byte[] userId) {
		returnCode = 1;
		try {
			return this.initSign().rawVerify(plainText, signedText, keyLabel, publicKey, signCert, digestAlg, idType, userId);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	protected String detachedSign(byte[] plainText, String signSubject, String digestAlg,
			boolean needCert) {
		returnCode = 1;
		try {
			return this.initSign().detachedSign(plainText, signSubject, digestAlg, pwd , needCert);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Builds and sends the request itself rather than going through the sign agent. It returns the
	 * Base64-encoded detached signature, or null with returnCode and errMsg set.
	 */
	public String dettachedSignByKeyLabel(byte[] plainText, String keyLabel) {
	  // Concatenating the byte array logs its identity hash, not its content.
	  logString("dettachedSignByKeyLabel{origBytes:" + plainText + ";dn:" + keyLabel + "}");

	  // A null payload and a blank key label both give -1026 before anything is sent.
	  if (plainText == null) {
	    returnCode = -1026;
	    errMsg = "data to sign must not null";
	    return null;
	  }
	  if ((keyLabel == null) || (keyLabel.trim().equals(""))) {
	    returnCode = -1026;
	    errMsg = "keyLabel is null";
	    return null;
	  }
	  // The label is trimmed before it is sent, so surrounding blanks never reach the server.
	  keyLabel = keyLabel.trim();
	  NSMessage req = NetSignAgentUtil.createMessage("DetachedSignByKeyLabelProcessor");

	  req.setPlainText(plainText);
	  req.setSignCertDN(keyLabel);
	  req.setApiPasswd(pwd);

	  // A null response means the server could not be reached. That case is reported as -1004
	  // below.
	  NSMessage res = sendMsg(req);

	  if (res != null) {
	    this.returnCode = res.getResult();
	    logString("dettachedSign{returnCode:" + this.returnCode + "}");
	    // Any non-negative server result counts as success.
	    if (this.returnCode >= 0)
	    	return Base64.encode(res.getCryptoText()); 
	  }
	  else {
	    this.returnCode = -1004;
	    logString("dettachedSign{connect to server failed}");
	    return null;
	  }
	  // Only reached when the server answered with a negative result. The server's error text is
	  // copied into errMsg.
	  this.errMsg = res.getErrMsg();
	  return null;
	}

	protected byte[] p7detachedSign(byte[] plainText, String signSubject, String digestAlg) {
		returnCode = 1;
		try {
			return this.initSign().p7DetachedSign(plainText, signSubject, digestAlg, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected String detachedSign(byte[] plainText, String signSubject, String digestAlg) {
		returnCode = 1;
		try {
			return this.initSign().detachedSign(plainText, signSubject, digestAlg, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	//Verify
	protected GenericCertificate detachedVerifyImpl(byte[] origBytes, byte[] signed) {
		returnCode = 1;
		try {
			return this.initSign().detachedVerify(origBytes, signed);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected GenericCertificate detachedVerify(byte[] origBytes, String signedStr) {
		returnCode = 1;
		try {
			return this.initSign().detachedVerify(origBytes, signedStr);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected GenericCertificate detachedVerifySimple(byte[] origBytes, String extraText) {
		returnCode = 1;
		try {
			return this.initSign().detachedVerifySimple(origBytes, extraText);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}
	}


	protected GenericCertificate detachedAfterwardsVerify(InputStream in, String capsule) {
		returnCode = 1;
		try {
			return this.initSign().detachedAfterwardsVerify(in, capsule, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	protected GenericCertificate detachedVerify(InputStream in, byte[] extraText) {
		returnCode = 1;
		try {
			return this.initSign().detachedVerify(extraText, in, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected GenericCertificate detachedAfterwardsVerifyHash(byte[] hash, String extraText,
			String tsaSignCert) {
		returnCode = 1;
		try {
			return this.initSign().detachedAfterwardsVerifyHash(hash,extraText, tsaSignCert, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String nonstandardDetachedSign(byte[] plainText, String signSubject,
			String digestAlg) {
		returnCode = 1;
		try {
			return this.initSign().unstandardDettachedSign(plainText, signSubject, digestAlg, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected GenericCertificate nonstandardDetachedVerify(byte[] origBytes, String signedStr,
			String digestAlg) {
		returnCode = 1;
		try {
			return this.initSign().unstandardDettachedVerify(origBytes, signedStr, digestAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String rawSignature(byte[] data, String algorithm, boolean label,
			CSRParameters csr) {
		returnCode = 1;
		try{
			return this.initSign().rawSignature(data, algorithm, label, csr);
		}catch(NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	protected String detachedSignature(byte[] data, String algorithm, boolean label,
			CSRParameters csr) {
		returnCode = 1;
		try{
			return this.initSign().detachedSignature(data, algorithm, label, csr);
		}catch(NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	protected String detachedSignature(InputStream in, String algorithm, boolean label, CSRParameters csr) {
		returnCode = 1;
		try{
			return this.initSign().detachedSignature(in, algorithm, label, csr, pwd);
		}catch(NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}
	}


	protected byte[] detachedSign(InputStream in, String algorithm, boolean label,
			String subject) {
		returnCode = 1;
		try{
			return this.initSign().detachedSign(in, algorithm, label, subject,pwd);
		}catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	protected String detachedSignature(InputStream in, String algorithm, boolean label,
			String signSubject) {
		returnCode = 1;
		try{
			return this.initSign().detachedSignature(in, algorithm, label, signSubject, pwd);
		}catch(NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String attachedSignature(byte[] data, String algorithm, boolean label,
			CSRParameters signCertDN) {
		returnCode = 1;
		try{
			return this.initSign().attachedSignature(data, algorithm, label, signCertDN);
		}catch (NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}

	protected byte[] attachedSign(byte[] data, String algorithm, boolean label, String signerCert) {
		returnCode=1;
		try {
			return this.initSign().attachedSign(data, algorithm, label, signerCert);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String attachedSignature(byte[] data, String algorithm, boolean label,
			String signerCert) {
		returnCode=1;
		try {
			return this.initSign().attachedSignature(data, algorithm, label, signerCert);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected void attachedSign(InputStream in, String addition, OutputStream os, String signerCert) {
		returnCode=1;
		try {
			this.initSign().attachedSign(in, addition, os, signerCert, pwd);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
		}		
	}


	protected byte[][] attachedVerify(byte[] data) {
		returnCode=1;
		try {
			return this.initSign().attachedVerify(data);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] attachedVerify(String signedData) {
		returnCode=1;
		try {
			return this.initSign().attachedVerify(signedData);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected GenericCertificate attachedVerify(InputStream in, OutputStream os, String addition) {
		returnCode=1;
		try {
			return this.initSign().attachedVerify(in, os, addition, pwd);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String signWithSceneCert(byte[] data, String signSubject,
			CSRParameters certNumber) {
		returnCode = 1;
		try{
			return this.initSign().signWithSceneCert(data, signSubject, certNumber);
		}catch(NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	protected String detachedSignWithEncCert(byte[] data, String subject, String digestAlg) {
		returnCode=1;
		try {
			return this.initSign().detachedSignWithEncCert(data, subject, digestAlg);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected X509Certificate getEncCert(String certID) {
		returnCode = 1;
		try {
			return this.initCert().getEncCert(certID);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	protected Map getGenericCertificate() {
		returnCode = 1;
		try {
			return this.initCert().getGenericCertificate();
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	
	protected GenericCertificate[] getGenericCertificate(String certID) {
		returnCode = 1;
		try {
			return this.initCert().getGenericCertificate(certID);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	protected boolean uploadCert(String certID, X509Certificate cert) {
		returnCode = 1;
		try {
			return this.initCert().uploadCert(certID, cert, pwd);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	protected int[] uploadCert2AllServices(String certId, X509Certificate x509Cert) {
		returnCode = 1;
		try {
			return this.initCert().uploadCert2AllServices(certId, x509Cert);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected boolean checkCertChain(String certLoc) {
		returnCode = 1;
		try {
			return this.initCert().checkCertChain(certLoc);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}		
	}


	protected boolean checkCertCRL(String certLoc) {
		returnCode = 1;
		try {
			return this.initCert().checkCertCRL(certLoc);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	protected boolean deleteCert(String certID) {
		returnCode = 1;
		try {
			return this.initCert().deleteCert(certID, pwd);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	protected boolean deleteCert(String certDN, X509Certificate x509Cert) {
		returnCode = 1;
		try {
			return this.initCert().deleteCert(certDN, x509Cert, pwd);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	protected int[] deleteCertFromAllServices(String certId) {
		returnCode = 1;
		try {
			return this.initCert().deleteCertFromAllServices(certId);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected int[] deleteCertFromAllServices(String certId, X509Certificate x509Cert) {
		returnCode = 1;
		try {
			return this.initCert().deleteCertFromAllServices(certId, x509Cert);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected boolean importCert(String certID, byte[] signedCert, byte[] encCert,
			byte[] encKey, String label) {
		returnCode = 1;
		try {
			return this.initCert().importCert(certID, signedCert, encCert, encKey, label);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	
	protected X509Certificate[] downloadCert(String certID, String password) {
		returnCode = 1;
		try {
			return this.initCert().downloadCert(certID, password);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected X509Certificate applyCFCACert(CSRParameters apply, String userName,
			boolean ifCover) {
		returnCode = 1;
		try {
			return this.initCert().applyCFCACert(apply, userName, ifCover);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Uses the first certificate the certificate agent returns for the given ID. If the lookup
	 * fails, the failure stays in returnCode and null is returned. A non-null but empty array
	 * would throw ArrayIndexOutOfBoundsException at certs[0].
	 */
	protected String makeEnvelope(byte[] plainText, String encCert, String algorithm) {
		GenericCertificate[] certs = getGenericCertificate(encCert);
		if (certs != null) {
			return makeEnvelope(certs[0].getCert(), algorithm, plainText);
		}
		return null;
	}

	/**
	 * Writes nothing to crypto when the certificate lookup fails. The lookup's returnCode is then
	 * the only sign of failure.
	 */
	protected void makeEnvelope(InputStream plain, OutputStream crypto, String encCert,
			String algorithm) {
		GenericCertificate[] certs = getGenericCertificate(encCert);
		if (certs != null) {
			makeEnvelope(certs[0].getCert(), algorithm, plain, crypto);
		}
	}

	/**
	 * The whole input stream is read into memory, enveloped, and the Base64 result is decoded back
	 * to binary before it is written to out. Memory use therefore grows with the plaintext size.
	 */
	protected void makeEnvelope(X509Certificate encCert, String algorithm, InputStream in,
			OutputStream out) {
		returnCode = 1;
		try{
			byte[] bytes = FileUtils.readFile(in);
			String  res =  this.initEnvelope().makeEnvelope(encCert, algorithm, bytes);
			FileUtils.saveFile(Base64.decode(res), out);
		}catch(NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
		}
	}

	//returned string is encoded in base64
	protected String makeEnvelope(X509Certificate encCert, String algorithm, byte[] plainText) {
		returnCode = 1;
		try{
			return this.initEnvelope().makeEnvelope(encCert, algorithm, plainText);
		}catch(NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg  = e.getMessage();
			return null;
		}		
	}

	protected byte[] makeEnvelopeImpl(byte[] plainText, X509Certificate x509,
			String modAndPadding) {
		returnCode = 1;
		try{
			return this.initEnvelope().makeEnvelope(plainText, x509, modAndPadding);
		}catch (NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}		
	}


	protected byte[] makeEnvelopeImpl(byte[] plainText, String encSubject, String modAndPadding) {
		returnCode = 1;
		try{
			return this.initEnvelope().makeEnvelope(plainText, encSubject, modAndPadding);
		}catch (NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}		
	}

	//V2
	protected byte[] makeEnvelopeImpl(byte[] plainText, X509Certificate x509, String encSubject,
			String modAndPadding) {
		returnCode = 1;
		try{
			return this.initEnvelope().makeEnvelopeV2(plainText, x509, encSubject, modAndPadding);
		}catch (NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}		
	}

	protected void makeEnvelopeImpl(InputStream in, OutputStream out, String algorithm,
			X509Certificate encCert, String encSubject) {
		returnCode = 1;
		try {
			this.initEnvelope().makeEnvelope(in, out, algorithm, encCert, encSubject);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
		}
	}

	/**
	 * Only the first certificate found for encCert is used as the recipient.
	 */
	protected String makeMSEnvelope(byte[] plainText, String signCN, String encCert,
			String digestAlg, String encAlg) {
		GenericCertificate[] certs = getGenericCertificate(encCert);
		if (certs != null) {
			// Argument order follows the five-parameter overload: signCN first, then certificate,
			// digest algorithm, encryption algorithm and plaintext.
			return makeMSEnvelope(signCN, certs[0].getCert(), digestAlg, encAlg, plainText);
		}
		return null;
	}


	protected String makeMSEnvelope(String algorithm, X509Certificate x509, String subject,
			String modAndPadding, byte[] plainText) {
		returnCode = 1;
		try{
			return this.initEnvelope().makeMSEnvelope(algorithm, x509, subject, modAndPadding, plainText);
		}catch (NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}		
	}


	//return env: String,cert: GenericCertificate
	protected Object[] decryptEnvelope(String encode, String subject) {
		returnCode = 1;
		try{
			return this.initEnvelope().decryptEnvelope(encode, subject);
		}catch (NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}

	protected Object[] decryptEnvelopeImpl(byte[] envelope) {
		returnCode = 1;
		try{
			return this.initEnvelope().decryptEnvelope(envelope);
		}catch (NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}		
	}

	protected X509Certificate decryptEnvelopeImpl(InputStream in, OutputStream out) {
		returnCode = 1;
		try{
			return this.initEnvelope().decryptEnvelope(in, out);
		}catch (NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}

	// return cert: GenericCertificate
	protected GenericCertificate decryptEnvelope(InputStream enc, String subject,
			OutputStream plain) {
		returnCode = 1;
		try {
			String encode = FileUtils.readFileToBase64(enc);
			Object[] objects = this.initEnvelope().decryptEnvelope(encode, subject);
			// Element 1 of the decryptEnvelope result is the certificate and element 0 is the
			// Base64 plaintext.
			GenericCertificate genCert = (GenericCertificate)objects[1];
			FileUtils.saveFile(Base64.decode((String)objects[0]), plain);
			// The caller's output stream is closed here on success. It is not closed when
			// decryption throws.
			plain.close();
			return genCert;
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
		} catch (Exception e) {
			// Errors other than NetSignAgentException are only printed. returnCode stays 1 and the
			// method returns null, so such a failure looks like success apart from the null
			// result.
			e.printStackTrace();
		}
		return null;
	}

	protected Object[] decryptMSEnvelope(String envelope, String encSubject, String digestAlg) {
		returnCode = 1;
		try{
			return this.initEnvelope().decryptMSEnvelope(envelope, encSubject, digestAlg);
		}catch (NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}		
	}

	/**
	 * Same as the three-argument form with a null digest algorithm.
	 */
	protected Object[] decryptMSEnvelope(String envelope, String encSubject) {
		return decryptMSEnvelope(envelope, encSubject, null);
	}

	protected byte[] genSymmKey(String alg) {
		returnCode = 1;
		try {
			return this.initKey().genSymmKey(alg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected int checkKeyPair(String alg, byte[] pubKey, byte[] priKey, String plain) {
		returnCode = 1;
		try {
			return this.initKey().checkKeyPair(alg, pubKey, priKey, plain);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			// On failure this returns 0. The real error is only in returnCode.
			return 0;
		}
	}

	protected boolean setWorkingKey(String algorithm, byte[] workingKey,String digestAlg,boolean b) {
		returnCode = 1;
		try {
			return this.initKey().setWorkingKey(algorithm, workingKey, digestAlg,b);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected boolean generateWorkKey(String masterKeyIndex, String symmAlg,boolean b) {
		returnCode = 1;
		try {
			return this.initKey().generateWorkKey(masterKeyIndex,symmAlg,b);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected boolean symmDecAndSetSymmkey(byte[] cryptoText, String modAndPadding,
			String symmAlg, String originalIndex, String aimIndex, String iv) {
		returnCode = 1;
		try {
			return this.initKey().symmDecAndSetSymmkey(cryptoText, modAndPadding, symmAlg, originalIndex, aimIndex, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected boolean decryptAndSetSymmKey(byte[] enenp,String modAndPadding,
			String algorithm, String decSubject, String encSubject, String ind, String blockMode) {
		returnCode = 1;
		try {
			return this.initKey().decryptAndSetSymmKey(enenp, modAndPadding, algorithm, decSubject, encSubject, ind, blockMode);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected byte[] generatedKeyPair(String alg, String subject, boolean encKeyPair) {
		returnCode = 1;
		try {
			return this.initKey().generatedKeyPair(alg,subject,encKeyPair);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] symmEncrypt(byte[] plainText, String alg, String modAndPadding) {
		returnCode = 1;
		try {
			return this.initEncryption().symmEncrypt(plainText, alg, modAndPadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] symmEncrypt(byte[] plain, String algorithm, byte[] iv, String modePadding) {
		returnCode = 1;
		try {
			return this.initEncryption().symmEncrypt(plain, algorithm, iv, modePadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] symmEncrypt(byte[] plain, byte[] encKeyBytes, String algorithm,
			String modePadding) {
		returnCode = 1;
		try {
			return this.initEncryption().symmEncrypt(plain, encKeyBytes, algorithm, modePadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] symmEncrypt(byte[] plainText, byte[] encKeyBytes, byte[] iv,
			String algorithm, String modeAndPadding) {
		returnCode = 1;
		try {
			return this.initEncryption().symmEncrypt(plainText, encKeyBytes, iv, algorithm, modeAndPadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] symmEncryptBatch(byte[][] values, String algorithm, String modePadding,
			byte[] iv) {
		returnCode = 1;
		try {
			return this.initEncryption().symmEncryptBatch(values, algorithm, modePadding, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] symmDecrypt(byte[] cryptoText, String alg, String modeAndPadding) {
		returnCode = 1;
		try {
			return this.initEncryption().symmDecrypt(cryptoText, alg, modeAndPadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] symmDecrypt(byte[] crypto, String algorithm, byte[] iv, String modAndPadding) {
		returnCode = 1;
		try {
			return this.initEncryption().symmDecrypt(crypto, algorithm, iv, modAndPadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] symmDecrypt(byte[] crypto, byte[] encKeyBytes, String algorithm,
			String modePadding) {
		returnCode = 1;
		try {
			return this.initEncryption().symmDecrypt(crypto, encKeyBytes, algorithm, modePadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] symmDecrypt(byte[] cryptoText, byte[] decKeyBytes, byte[] iv,
			String algorithm, String modeAndPadding) {
		returnCode = 1;
		try {
			return this.initEncryption().symmDecrypt(cryptoText, decKeyBytes, iv, algorithm, modeAndPadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] symmDecryptBatch(byte[][] cryptoValues, String algorithm, String modeAndPadding,
			byte[] iv) {
		returnCode = 1;
		try {
			return this.initEncryption().symmDecryptBatch(cryptoValues, algorithm, modeAndPadding, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}	
	}

	//asymm
	protected byte[] asymmEncrypt(byte[] plainText, String modAndPadding, String signCN) {
		returnCode = 1;
		try {
			return this.initEncryption().asymmEncrypt(plainText, modAndPadding, signCN);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] asymmEncrypt(byte[] plain, String modAndPadding, String certUDData,
			boolean isDeltaway) {
		returnCode = 1;
		try {
			return this.initEncryption().asymmEncrypt(plain, modAndPadding, certUDData, isDeltaway);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] asymmEncrypt(byte[] plainText, String modAndPadding,
			PublicKey publicKey, boolean isDeltaWay) {
		returnCode = 1;
		try {
			return this.initEncryption().asymmEncrypt(plainText, modAndPadding, publicKey, isDeltaWay);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] asymmDecrypt(byte[] crypto, String modAndPadding, String subjectCert) {
		returnCode = 1;
		try {
			return this.initEncryption().asymmDecrypt(crypto, modAndPadding, subjectCert);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] encryptWithPublicKey(byte[] publicKeyBytes, String dn) {
		returnCode = 1;
		try {
			return this.initEncryption().encryptWithPublicKey(publicKeyBytes, dn);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] encryptWithPublicKey(byte[] publicKey, PublicKey pKey) {
		returnCode = 1;
		try {
			return this.initEncryption().encryptWithPublicKey(publicKey, pKey);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] encryptWithPublicKey(byte[] publicKey, X509Certificate cert) {
		returnCode = 1;
		try {
			return this.initEncryption().encryptWithPublicKey(publicKey, cert);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] decryptWithPrivateKey(byte[] encryptedBytes, String dn) {
		returnCode = 1;
		try {
			return this.initEncryption().decryptWithPrivateKey(encryptedBytes, dn);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] encryptWithPrivateKey(byte[] plain, String signCertDN) {
		returnCode = 1;
		try {
			return this.initEncryption().encryptWithPrivateKey(plain, signCertDN);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}

	protected byte[] encryptWithPrivateKey(byte[] plainText, String modAndPadding,String alg,int id){
		returnCode = 1;
		try{
			return this.initEncryption().encryptWithPrivateKey(plainText, modAndPadding, alg, id);
		}catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}

	protected byte[] decryptWithPublicKey(byte[] crypto, String dn) {
		returnCode = 1;
		try {
			return this.initEncryption().decryptWithPublicKey(crypto, dn);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	
	protected byte[] decryptWithPublicKey(byte[] publicKey, PublicKey pKey) {
		returnCode = 1;
		try {
			return this.initEncryption().decryptWithPublicKey(publicKey, pKey);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] decryptWithPublicKey(byte[] publicKey, X509Certificate cert) {
		returnCode = 1;
		try {
			return this.initEncryption().decryptWithPublicKey(publicKey, cert);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] unSymm2SymmEncrypt(byte[] plainText, String srcCert,
			String modAndPadding, String destSubject, String algorithm, byte[] iv) {
		
		returnCode = 1;
		try {
			return this.initEncryption().unSymm2SymmEncrypt(plainText, srcCert, modAndPadding, destSubject, algorithm, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] unSymm2SymmEncrypt(byte[] plainText, String srcCert,
			String modAndPadding, byte[] destSymm, String algorithm, byte[] iv) {
		returnCode = 1;
		try {
			return this.initEncryption().unSymm2SymmEncrypt(plainText, srcCert, modAndPadding, destSymm, algorithm, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] unSymm2SymmEncrypt(byte[] plainText, String srcCert,
			String modAndPadding, String srcSubject, byte[] destSymm, String algorithm,byte[] iv) {
		returnCode = 1;
		try {
			return this.initEncryption().unSymm2SymmEncrypt(plainText, srcCert, modAndPadding, srcSubject, destSymm, algorithm, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] encryptRewrap(byte[][] srcKeyCrypto, String[] bankInfo, String[] bankConfig) {
		returnCode = 1;
		try {
			return this.initEncryption().encryptRewrap(srcKeyCrypto, bankInfo, bankConfig);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	//非标准的对称到非对称加密的接口 
	protected byte[][] symm2AsymmEncrypt(byte[][] src, String[] decConf,
			String encEntSubject, String allow) {
		returnCode = 1;
		try {
			return this.initEncryption().symm2AsymmEncrypt(src, decConf, encEntSubject, allow);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}



	protected byte[] getSessionKey(String evpKeyType, byte[] sessionKeyEncoded, String subjectDN) {
		returnCode = 1;
		try {
			return this.initEncryption().getSessionKey(evpKeyType, sessionKeyEncoded, subjectDN);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected byte[][] symmEncryptWithEncKey(byte[] plainText, byte[] cipherKeyBytes, byte[] iv, String alg, String signSubject) {
		returnCode = 1;
		try {
			return this.initEncryption().symmEncryptWithEncKey(plainText, cipherKeyBytes, iv, alg, signSubject);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] symmDecryptWithEncKey(byte[] crypto,byte[] cipherKeyBytes, byte[] iv, String alg, String subject) {
		returnCode = 1;
		try {
			return this.initEncryption().symmDecryptWithEncKey(crypto, cipherKeyBytes, iv, alg, subject);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String[] makeWangLianEnvelope(byte[][] plain, String signCertDN, String symmAlg) {
		returnCode = 1;
		try{
			return this.initNucc().makeWangLianEnvelope(plain, signCertDN, symmAlg);
		}catch(NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}		
	}

	protected byte[][] decryptWangLianEnvelope(String[] envelope, String encCertDN) {
		returnCode = 1;
		try{
			return this.initNucc().decryptWangLianEnvelope(envelope, encCertDN);
		}catch(NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}		
	}


	protected String[] makeWangLianEnvelope(byte[][] plain, String certID, byte[] digestAlg,
			String signCertDN) {
		returnCode = 1;
		try{
			return this.initNucc().makeWangLianEnvelope(plain, certID, digestAlg, signCertDN);
		}catch(NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] decryptWangLianEnvelope(String[] envelope, String certID, byte[] digestAlg,
			String signCertDN) {
		returnCode = 1;
		try{
			return this.initNucc().decryptWangLianEnvelope(envelope, certID, digestAlg, signCertDN);
		}catch(NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}
	}


	protected String makeWangLianEnvelope(InputStream plain, String symmAlg, String encAlg,
			OutputStream os) {
		returnCode = 1;
		try{
			return this.initNucc().makeWangLianEnvelope(plain, symmAlg, encAlg, os);
		}catch(NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected void decryptWangLianEnvelope(String evpCert, InputStream enc,
			String subject, OutputStream os) {
		returnCode = 1;
		try{
			this.initNucc().decryptWangLianEnvelope(evpCert, enc, subject, os);
		}catch(NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
		}		
	}

	protected String CUPNCPRawSign(byte[] plain, String signedCert, String digestAlg) {
		returnCode = 1;
		try {
			return this.initNcp().CUPNCPRawSign(plain, signedCert, digestAlg,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}		
	}

	protected boolean CUPNCPRawVerify(byte[] plain, String signText, String digestAlg, String signCurr) {
		returnCode = 1;
		try {
			return this.initNcp().CUPNCPRawVerify(plain, signText, digestAlg, signCurr);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected String[] CUPNCPEncrypt(byte[] plain, String algorithm, String digestAlg) {
		returnCode = 1;
		try {
			return this.initNcp().CUPNCPEncrypt(plain, algorithm, digestAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] CUPNCPDecrypt(String[] plain, String algorithm, String digestAlg) {
		returnCode = 1;
		try {
			return this.initNcp().CUPNCPDecrypt(plain, algorithm, digestAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String CUPBCPRawSign(byte[] plain, String signedCert, String digestAlg) {
		// Only the empty string is rejected for signedCert. A null signedCert passes this check. A
		// null plain or an empty signedCert gives -1026.
		if (plain == null || "".equals(signedCert)) {
			returnCode = -1026;
			return null;
		}
		// The digest algorithm defaults to SHA1 when null and is otherwise upper-cased. Both the
		// to-be-signed data and the signature use it.
		digestAlg = digestAlg == null ? "SHA1" : digestAlg.toUpperCase();
		// getCUPBCPPlain resets returnCode to 1 and only lowers it on failure. The returnCode
		// check below therefore reflects this step alone.
		byte[] tbs = this.getCUPBCPPlain(plain, digestAlg);
		if (returnCode < 0)
			return null;
		else {
			// Signs the derived data, not the original plain bytes.
			return this.rawSign(tbs, signedCert, digestAlg);
		}
	}

	protected boolean CUPBCPRawVerify(byte[] plain, String signedData, String certId, String digestAlg) {
		// Null or empty signed data, an empty certId, or null plain gives -1026 and false.
		if (plain == null || "".equals(certId) || signedData == null || "".equals(signedData)) {
			returnCode = -1026;
			return false;
		}
		digestAlg = digestAlg == null ? "SHA1" : digestAlg.toUpperCase();
		byte[] tbs = this.getCUPBCPPlain(plain, digestAlg);
		if (returnCode < 0) {
			return false;
		}
		else {
			// Verifies the signature over the same derived data that CUPBCPRawSign signs, with the
			// same SHA1 default, so the two stay symmetric.
			return this.rawVerify(tbs, signedData, certId, digestAlg);
		}
	}

	protected String CUPBCPEncrypt(byte[] plain, String certId) {
		// The result is Base64-encoded. On a failed encryption this returns null and the error
		// stays in returnCode.
		byte[] cipher = this.asymmEncrypt(plain, "/ECB/PKCS1Padding", certId);
		if(cipher != null) {
			return Base64.encode(cipher);
		}
		return null;
	}

	protected byte[] CUPBCPDecrypt(String cipher, String certId) {
		if (cipher == null || cipher.length() == 0 || "".equals(certId)) {
			returnCode = -1026;
			return null;
		}
		// Base64.decode runs before decryption. Null, empty, or empty-certId input is rejected
		// with -1026 first.
		return this.asymmDecrypt(Base64.decode(cipher), "RSA/ECB/PKCS1Padding", certId);

	}

	protected byte[] getCUPBCPPlain(byte[] plain, String digestAlg) {
		returnCode = 1;
		try {
			return BcpAgentImpl.getCUPBCPPlain(plain, digestAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String CUPSTCRawSign(byte[] data, String signCert, String algorithm) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCRawSign(data, signCert, algorithm,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected boolean CUPSTCRawVerify(byte[] data, String signedText, String signCert, String algorithm) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCRawVerify(data, signedText, signCert, algorithm);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected String CUPSTCEncrypt(byte[] data, String encCertID) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCEncrypt(data, encCertID);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] CUPSTCDecrypt(String encrypt, String certId) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCDecrypt(encrypt, certId);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String CUPSTCEncryptWorkingKey(String plain, String encCertID) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCEncryptWorkingKey(plain, encCertID);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String CUPSTCDecryptWorkingKey(String encrypt, String decCertID) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCDecryptWorkingKey(encrypt, decCertID);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * No NetSignAgentException is caught here, unlike the other wrappers. Whatever the STC agent
	 * does on failure is not translated into returnCode.
	 */
	protected boolean CUPSTCRenewKey(String wkCert) {
			returnCode = 1;
			return this.initStc().CUPSTCRenewKey(wkCert);
	}

	protected boolean CUPSTCSetWorkingKey(String workingKey, String wkCert) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCSetWorkingKey(workingKey, wkCert);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	/**
	 * Takes effect on later CUPSTCEncryptAndSign and CUPSTCDecryptAndVerify calls of this
	 * instance.
	 */
	protected void setCUPSTCEncoding(String encoding) {
         this.CUPSTCEncoding = encoding;
	}
     protected void setCUPCQPBusiness(String CUPCQPBusiness){
    	 this.CUPCQPBusiness = CUPCQPBusiness;
     }
     protected void setCUPCQPENCODING(String encoding){
    	 this.CUPCQPENCODING = encoding;
     } 

	protected String CUPSTCEncryptAndSign(String json, String encCertId, String signCertId) {
		returnCode = 1;
		try {
			// Passes the instance encoding and password along with the request.
			return this.initStc().CUPSTCEncryptAndSign(json, encCertId, signCertId, CUPSTCEncoding,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String CUPSTCDecryptAndVerify(String encAndSign, String decCertId, String signCertId) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCDecryptAndVerify(encAndSign, decCertId, signCertId, CUPSTCEncoding,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	protected boolean CUPSTCSetWorkingKey(String workingKey, String wkCert, String exSubject) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCSetWorkingKey(workingKey, wkCert, exSubject);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}



	protected String CUPSTCEncrypt(byte[] data, String encCertID, String exSubject) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCEncrypt(data, encCertID, exSubject);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] CUPSTCDecrypt(String encrypt, String certId, String exSubject) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCDecrypt(encrypt, certId, exSubject);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected String CUPSTCEncryptAndSign(String json, String encCertId, String signCertId,
			String traKeyLabel, String pinKeyLabel) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCEncryptAndSign(json, encCertId, signCertId, traKeyLabel, pinKeyLabel,CUPSTCEncoding,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	protected String CUPSTCDecryptAndVerify(String encAndSign, String decCertId, String signCertId,
			String traKeyLabel, String pinKeyLabel) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCDecryptAndVerify(encAndSign, decCertId, signCertId, traKeyLabel, pinKeyLabel,CUPSTCEncoding,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected String CUPCQPEncryptAndSign(String json, String encCertId, String signCertId) {
		returnCode = 1;
		try {
			return this.initCqp().CUPCQPEncryptAndSign(json, encCertId, signCertId,pwd);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String CUPCQPDecryptAndVerify(String encAndSign, String decCertId, String signCertId) {
		returnCode = 1;
		try {
			return this.initCqp().CUPCQPDecryptAndVerify(encAndSign, decCertId, signCertId);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected String CUPCQPEncAndSign(String json, String encCertId, String signCertId) {
		returnCode = 1;
		try {
			// Business type and encoding come from instance fields that were set earlier, not from
			// the arguments.
			return this.initCqp().CUPCQPEncAndSign(json,encCertId,signCertId,CUPCQPBusiness,CUPCQPENCODING,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected String CUPCQPEncAndSignN(String json, String pubKey, String prikey) {
		returnCode = 1;
		try {
			return this.initCqp().CUPCQPEncAndSignN(json,pubKey,prikey,CUPCQPENCODING,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected String CUPCQPVerifyAndDec(String decAndVerif, String cert, String prikey) {
		returnCode = 1;
		try {
			return this.initCqp().CUPCQPVerifyAndDec(decAndVerif,cert,prikey,CUPCQPBusiness,CUPCQPENCODING);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	protected String CUPCQPVerifyAndDecN(String decAndVerif, String cert, String prikey) {
		returnCode = 1;
		try {
			return this.initCqp().CUPCQPVerifyAndDecN(decAndVerif,cert,prikey,CUPCQPENCODING);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected PBCCRCAgentResult PBCCRCDettachedSign(byte[] origBytes, String pbcCenterSubject) {
		returnCode = 1;
		try{
			return this.initCrc().PBCCRCDettachedSign(origBytes, pbcCenterSubject,pwd);
		}catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected PBCCRCAgentResult PBCCRCDettachedVerify(byte[] plainText, String signedText) {
		returnCode = 1;
		try {
			return this.initCrc().PBCCRCDettachedVerify(plainText, signedText);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}
	}


	protected PBCCRCAgentResult PBCCRCAttachedSign(byte[] origBytes, String pbcCenterSubject) {
		returnCode=1;
		try {
			return this.initCrc().PBCCRCAttachedSign(origBytes, pbcCenterSubject,pwd);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}
	}

	protected PBCCRCAgentResult PBCCRCAttachedVerify(String signedText) {
		returnCode = 1;
		try {
			return this.initCrc().PBCCRCAttachedVerify(signedText);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}



	protected String[] INSDocumentEncrypt(String[] dn, String algorithm, InputStream xml,
			OutputStream os) {
		returnCode = 1;
		try {
			// The INS agent may add an Integer status to this one-element list. If it does, that
			// value replaces the success code 1 in returnCode even though a result is returned.
			List list = new ArrayList(1);
			String[] ret = this.initIns().INSDocumentEncrypt(dn, algorithm, xml, os, list);
			// An empty list leaves returnCode at 1.
			if (list.size() > 0) {
				Integer i = (Integer) list.get(0);
				returnCode = i.intValue();
			}
			return ret;
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected void INSDocumentDecrypt(String evpCert, String algorithm, InputStream xml,
			OutputStream os) {
		returnCode = 1;
		try {
			initIns().INSDocumentDecrypt(evpCert, algorithm, xml, os);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
	}


	protected String[] INSDocumentReWrap(String subject, String algorithm, InputStream xml,
			String[] destX509List, String encAlg, OutputStream os) {
		returnCode = 1;
		try {
			// Same status side channel as INSDocumentEncrypt: a value added to the list overrides
			// returnCode.
			List list = new ArrayList(1);
			String[] ret = this.initIns().INSDocumentReWrap(subject, algorithm, xml, destX509List, encAlg, os,list);
			if (list.size() > 0) {
				Integer i = (Integer) list.get(0);
				returnCode = i.intValue();
			}
			return ret;
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected String[] makePCACEnvelope(byte[][] plain, String signCert, String encCert) {
		returnCode = 1;
		try {
			return this.initPcac().makePCACEnvelope(plain, signCert, encCert);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected byte[][] decryptPCACEnvelope(String[] envelope, String signCert, String encAlg) {
		returnCode = 1;
		try {
			return this.initPcac().decryptPCACEnvelope(envelope, signCert, encAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	protected String jsonSign(String plain, String signedCert, String digestAlg,String timeStr){
		returnCode = 1;
		try {
			return this.initChinaPort().jsonSign(plain, signedCert, digestAlg,timeStr);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	protected boolean jsonSignedVerify(String plainText, String timeStr, String signedText){
		returnCode = 1;
		try {
			return this.initChinaPort().jsonSignedVerify(plainText,timeStr, signedText);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}
	
	protected String[] KPLGenP10(String subject, String endEntLabel, String masterKey,
			boolean isRepeatIgnore){
		returnCode = 1;
		try {
			return this.initKpl().KPLGenP10(subject, endEntLabel, masterKey, isRepeatIgnore);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	protected boolean KPLImportCert(String endEntLabel,String certChain){
		returnCode = 1;
		try {
			return this.initKpl().KPLImportCert(endEntLabel, certChain);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}
	
	protected GenericCertificate[] KPLExportCertSubjects(){
		returnCode = 1;
		try {
			return this.initKpl().KPLExportCertSubjects();
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	protected String[] KPLCountCRL(String subject){
		returnCode = 1;
		try {
			return this.initKpl().KPLCountCRL(subject);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	protected int[] KPLCountKeyPairsAndCerts(){
		returnCode = 1;
		try {
			return this.initKpl().KPLCountKeyPairsAndCerts();
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	protected byte[] KPLRawSign(byte[] plainText,String currency,String subject){
		returnCode = 1;
		try {
			return this.initKpl().KPLRawSign(plainText, currency, subject);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	protected boolean KPLRawVerify(byte[] plainText,byte[] signedData,String currency,String subject){
		returnCode = 1;
		try {
			return this.initKpl().KPLRawVerify(plainText, signedData, currency, subject);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected String[] KPLCheckSymmKeySynStatus(String primaryKey){
		returnCode = 1;
		try {
			return this.initKpl().KPLCheckSymmKeySynStatus(primaryKey);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String[] KPLCheckAsymmKeySynStatus(String subject){
		returnCode = 1;
		try {
			return this.initKpl().KPLCheckAsymmKeySynStatus(subject);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String[] KPLCheckPBCRawCertSynStatus(String subjectDN) {
		returnCode = 1;
		try {
			return this.initKpl().KPLCheckPBCRawCertSynStatus(subjectDN);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String[] KPLCheckResourceSynStatus(String primaryKey, int resType) {
		returnCode = 1;
		try {
			return this.initKpl().KPLCheckResourceSynStatus(primaryKey, resType);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected GenericCertificate[] KPLExportPBCRawCertSubjects(){
		returnCode = 1;
		try {
			return this.initKpl().KPLExportPBCRawCertSubjects();
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	protected boolean KPLDeleteKeyPair(String keyLabel){
		returnCode = 1;
		try {
			return this.initKpl().KPLDeleteKeyPair(keyLabel);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected boolean KPLRawVerifyWithoutCRL(byte[] plainText, byte[] signature, String certID, String digAlg, boolean verifyFlag){
		returnCode = 1;
		try {
			return this.initKpl().KPLRawVerifyWithoutCRL(plainText, signature, certID,digAlg, verifyFlag);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected boolean KPLPushResource(String primaryKey,int resType){
		returnCode = 1;
		try {
			return this.initKpl().KPLPushResource(primaryKey, resType);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	public boolean KPLResourceSyn() {
		returnCode = 1;
		try {
			return this.initKpl().KPLResourceSyn();
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected byte[][] HLJCAApplyCert(String subject, String token, boolean overWrite, String endTime, List array, List reqDN1) {
		returnCode = 1;
		try {
			return this.initHlj().HLJCAApplyCert(subject, token, overWrite,endTime,array,reqDN1);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] HLJCAApplyCert(String alg, String token, String dn,
			String validDate, boolean updateFlg, String userOId,
			Integer certType, Integer appType, Integer reqType, List raAddress1,
			List extendDN) {
		returnCode = 1;
		try {
			return this.initHlj().HLJCAApplyCert(alg, token, dn, validDate, updateFlg, userOId, certType, appType, reqType, raAddress1, extendDN);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected boolean HLJCARevokeCert(String pukReq, Integer reason, boolean sn) {
		returnCode = 1;
		try {
			return this.initHlj().HLJCARevokeCert(pukReq, reason, sn);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected byte[][] HLJCAUpdateCert(String subject, String secondaryPwd, String pinCrypto, Integer imgWidth
			, List extendDN1, List reqDN2) {
		returnCode = 1;
		try {
			return this.initHlj().HLJCAUpdateCert(subject, secondaryPwd,pinCrypto,imgWidth,extendDN1,reqDN2);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] HLJCAUpdateCert(String alg, String token, String applyDN,
			String keyHash, Integer operType, String validDate, Integer certType,
			Integer appType, Integer reqType, List raAddress2, List extendDN2) {
		returnCode = 1;
		try {
			return this.initHlj().HLJCAUpdateCert(alg, token, applyDN, keyHash, operType, validDate, certType, 
					appType, reqType, raAddress2, extendDN2);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	//编码调用
	protected String encryptDraft(String type, Map src){
		returnCode = 1;
		try {
			return this.initCode().encryptDraftMap(type, "enc", src, null);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}
	}
	
	/**
	 * The "chk" mode reuses encryptDraftMap to verify code against src. The result is derived only
	 * from returnCode: any negative value means the check failed.
	 */
	protected boolean checkDraft(String type, Map src,String code){
		returnCode = 1;
		try {
			this.initCode().encryptDraftMap(type, "chk", src,code);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg=e.getMessage();
		}
		// returnCode is still 1 here unless the exception path lowered it, so success depends only
		// on no exception being thrown.
		int code1=getReturnCode();
		if(code1<0){
			return false;
		}
		return true;
		
	}
	
	protected String encryptDraft(String type,String argn,String insert,String inputflag,String parameterId,String proposecomp,String serverId,String orgId ){
		returnCode = 1;
		try {
			return this.initCode().encryptDraft(type, "enc", argn,insert,inputflag,parameterId,proposecomp,serverId,orgId,null);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}
	}
	/**
	 * Same check pattern as the Map form of checkDraft, using the field-by-field encryptDraft in
	 * "chk" mode.
	 */
	protected boolean checkDraft(String type,String argn,String insert,String inputflag,String parameterId,String proposecomp,String serverId,String orgId,String code){
		returnCode = 1;
		try {
			this.initCode().encryptDraft(type, "chk", argn,insert,inputflag,parameterId,proposecomp,serverId,orgId,code);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg=e.getMessage();
		}
		int code1=getReturnCode();
		if(code1<0){
			return false;
		}
		return true;
	}

	
	protected byte[] encPin(byte[] plainText, String cardNum, String keyLabel,
			String modAndPadding) {
		returnCode = 1;
		try {
			return this.initPin().encPin(plainText, cardNum, keyLabel, modAndPadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] decPin(byte[] plainText, String cardNum, String keyLabel,
			String modAndPadding) {
		returnCode = 1;
		try {
			return this.initPin().decPin(plainText, cardNum, keyLabel, modAndPadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] pinReWrap(String certId, byte[] pinBlock, String[] encPinConfig,
			String[] pinBlockConfig) {
		returnCode = 1;
		try {
			return this.initPin().pinReWrap(certId, pinBlock, encPinConfig, pinBlockConfig);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	public String getIv() {
		return iv;
	}

	public void setIv(String iv) {
		this.iv = iv;
	}

	protected String[] decWLEnvelopeAndEncPin(String[] envelope, String decSubject,
			String cardNum, String destCard, String dstKeyLabel, String modAndPadding,
			String dstZoneMK) {
		returnCode = 1;
		try {
			// The Ccfccb agent may place an IV string in ret. When it does, the IV is kept in the
			// iv field and can be read back with getIv after the call.
			List ret = new ArrayList(2);
			String[] dec = this.initCcfccb().decWLEnvelopeAndEncPin(envelope, decSubject, cardNum, destCard, dstKeyLabel, modAndPadding, dstZoneMK, ret);
			if (ret.size() > 0) {
				setIv((String) ret.get(0));
			}
			return dec;
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	protected String[] reWrapWLEnvelope(String[] envelopes, String decSubject, String cardNum,
			String newCardNum, String encKeyLabel, String modAndPadding) {
		returnCode = 1;
		try {
			return this.initCcfccb().reWrapWLEnvelope(envelopes, decSubject, cardNum, newCardNum, encKeyLabel, modAndPadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String[] decPinAndMakeWLEnvelope(String[] envelopes, String decKeyLabel,
			String modAndPadding, String zoneKeyLabel, String cardNum, String newCardNum,
			String encSubject, String symmAlg) {
		returnCode = 1;
		try {
			return this.initCcfccb().decPinAndMakeWLEnvelope(envelopes, decKeyLabel, modAndPadding, zoneKeyLabel, cardNum, newCardNum, encSubject, symmAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String[] decPinAndMakeWLEnvelope(String[] envelopes, String keyLabel,
			String modAndPadding, String iv, String fromAccount, String toAccount,
			String dn, String encAlg, int pinBlockLength) {
		returnCode = 1;
		try {
			return initCcfccb().decPinAndMakeWLEnvelope(envelopes, keyLabel, modAndPadding, iv, fromAccount, toAccount, dn, encAlg, pinBlockLength);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String[] decWLEnvelopeAndEncPin(String[] envelope, String decSubject, String cardNum,
			String destCard, String dstKeyLabel, String modAndPadding, String dstZoneMK,
			int newPinLen) {
		returnCode = 1;
		try {
			// Same IV side channel as the seven-argument form. An IV from an earlier call stays in
			// iv when this call supplies none.
			List ret = new ArrayList(2);
			String[] dec = initCcfccb().decWLEnvelopeAndEncPin(envelope, decSubject, cardNum,
					destCard, dstKeyLabel, modAndPadding, dstZoneMK,
					newPinLen, ret);
			if (ret.size() > 0) {
				setIv((String) ret.get(0));
			}
			return dec;
		} catch(NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String[][] makeSpecialWLEnvelope(byte[] pinCrypto, String keyLabel, String pinModeAndPadding,
			byte[] pinIv, byte[][] noPaddingSecret, byte[][] paddingSecret, String modeAndPadding,
			byte[] iv, String encDn) {
		returnCode = 1;
		try {
			return initDeprecated().makeSpecialWLEnvelope(pinCrypto, keyLabel, pinModeAndPadding, pinIv, noPaddingSecret, paddingSecret, modeAndPadding, iv, encDn);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] decryptSpecialWLEnvelope(String[][] crypto,
			String encPinKeyLabel, String pinModeAndPadding, byte[] pinIv,
			String modeAndPadding, byte[] iv, String decDn) {
		returnCode = 1;
		try {
			return initDeprecated().decryptSpecialWLEnvelope(crypto, encPinKeyLabel, pinModeAndPadding, pinIv, modeAndPadding, iv, decDn);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String[] TJBHBEncryptEnvelope(String b, String mac, byte[] cardno,
			String pineOutOrg, String[] decPinInfo, byte[] mer) {
		returnCode = 1;
		try {
			return initDeprecated().TJBHBEncryptEnvelope(b, mac, cardno, pineOutOrg, decPinInfo, mer);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String TJBHBDecryptEnvelope(String b, String envelope, String crypto,
			String mac, byte[] iv) {
		returnCode = 1;
		try {
			return initDeprecated().TJBHBDecryptEnvelope(b, envelope, crypto, mac, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String[][] makeCUPFacePayWLEnvelope(byte[][] pinCrypto, String keyLabel,
			String pinModeAndPadding, byte[] pinIv, byte[][] noPaddingSecret, byte[][] paddingSecret,
			String modeAndPadding, byte[] iv, String encDn) {
		returnCode = 1;
		try {
			return initFacePay().makeCUPFacePayWLEnvelope(pinCrypto, keyLabel, pinModeAndPadding, pinIv, noPaddingSecret, paddingSecret, modeAndPadding, iv, encDn);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] decryptCUPFacePayWLEnvelope(String[][] crypto, String encPinKeyLabel,
			String pinModeAndPadding, byte[] pinIv, String modeAndPadding,
			byte[] iv, String decDn) {
		returnCode = 1;
		try {
			return initFacePay().decryptCUPFacePayWLEnvelope(crypto, encPinKeyLabel, pinModeAndPadding, pinIv, modeAndPadding, iv, decDn);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String[] encryptCUPOfflineFacePay(String certId, String pinNo, byte[] issNum,
			byte[][] plainText, byte[][] issNum2, byte[][] card2TrkData, String pin,
			String[] pinBlocks) {
		returnCode = 1;
		try {
			return initFacePay().encryptCUPOfflineFacePay(certId, pinNo, issNum, plainText, issNum2, card2TrkData, pin, pinBlocks);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] decryptCUPOfflineFacePay(String certId, String envelopeAlg, byte[] envelopeIv,
			String keyCrypto, String[] cryptoText, String[] pinBlockCrypto, String[] cupPinBlockCrypto,
			String decCupPinBlockDn, String[] pinBlocks) {
		returnCode = 1;
		try {
			return initFacePay().decryptCUPOfflineFacePay(certId, envelopeAlg, envelopeIv, keyCrypto, cryptoText, pinBlockCrypto, cupPinBlockCrypto, decCupPinBlockDn, pinBlocks);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	//多项加密
	protected String[] CUPMultiEnvelopeEncrypt(String certId,SensitiveInformation[] plains) {
		returnCode = 1;
		try {
			return initFacePay().CUPMultiEnvelopeEncrypt(certId, plains);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	//多项解密
	protected byte[][] CUPMultiEnvelopeDecrypt(String certId, String pk, SensitiveInformation[] Items) {
		returnCode = 1;
		try {
			return initFacePay().CUPMultiEnvelopeDecrypt(certId, pk, Items);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	protected void pbcAmEncrypt(String inZip, String outDat, String signCert,
			String encCert, Properties prop) {
		returnCode = 1;
		try {
			initPbcAm().pbcAmEncrypt(inZip, outDat, signCert, encCert, pwd, prop);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
	}

	protected String[] pbcAmDecrypt(String inDat, String decCert, String verified) {
		returnCode = 1;
		try {
			return this.initPbcAm().pbcAmDecryptDoc(inDat, decCert, verified);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String[] pbcAmDecrypt(String inDat, String decCert,
			String verified, String outZip) {
		returnCode = 1;
		try {
			return this.initPbcAm().pbcAmDecrypt(inDat, decCert, verified, outZip);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] symmDecrypt(byte[] plain, String mk, String SCHEME, byte[] wk, String algorithm) {
		returnCode = 1;
		try {
			return initPbcCNCC().symmDecrypt(plain, mk, SCHEME, wk, algorithm);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] symmEncrypt(byte[] plain, String mk, String SCHEME, byte[] wk, String algorithm) {
		returnCode = 1;
		try {
			return initPbcCNCC().symmEncrypt(plain, mk, SCHEME, wk, algorithm);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Returns 0 on success and the negative returnCode on failure. Any non-negative returnCode
	 * collapses to 0.
	 */
	protected int PBC_Encrypt(String signCert, String outputDir, String dataFile,
			String encCert, Properties pro) {
		returnCode = 1;
		try {
			initPbcAm().pbcAmEncrypt(signCert, outputDir, dataFile, encCert, pwd, pro);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
		if (returnCode >= 0) {
			return 0;
		} else {
			return returnCode;
		}
	}

	/**
	 * This pwd parameter shadows the field, so the caller's value is passed instead of the stored
	 * password.
	 */
	public String[] PBC_Decrypt(String inputDir, String outputDir, String verified, String pwd) {
		returnCode = 1;
		try {
			return this.initPbcAm().pbcAmDecrypt(inputDir, outputDir, verified, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String[] PBC_Decrypt(String inputDir, String outputDir, String verified) {
		returnCode = 1;
		try {
			return this.initPbcAm().pbcAmDecryptDoc(inputDir, outputDir, verified);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] PBCCNCCGenSymmKey(String sAlg, String p, String primaryKey, boolean isRepeatIgnore, boolean isCompleted) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCGenSymmKey(sAlg, p, primaryKey, isRepeatIgnore, isCompleted);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected boolean PBCCNCCDeleteSymmKey(String primaryKey, String digAlg, boolean isCompleted) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCDeleteSymmKey(primaryKey, digAlg, isCompleted);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected boolean PBCCNCCDeleteBackupSymmKey(String primaryKey, String digAlg) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCDeleteBackupSymmKey(primaryKey, digAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	protected boolean PBCCNCCRollBackSymmkey(String masterPri, String p) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCRollBackSymmkey(masterPri, p);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected String PBCCNCCRewarpPINBlock(String pinBlock, String accountNumber, String originalIndex, String src, byte[] oIV, 
			String aimIndex, String des, byte[] destIV) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCRewarpPINBlock(pinBlock, accountNumber, originalIndex, src, oIV, aimIndex, des, destIV);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String[] PBCCNCCRewarpCrypto(String[] crypto, String evpKeyType, String modAndPadding, String srcBlockMode, byte[] oIV,  
			String destCipherKeyIndex, String modAndPadding_dest, byte[] destIV) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCRewarpCrypto(crypto, evpKeyType, modAndPadding, srcBlockMode, oIV, destCipherKeyIndex, modAndPadding_dest, destIV);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected boolean querySymmkeyConsist(List errorMsg, String primaryKey, String digAlg) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().querySymmkeyConsist(errorMsg, primaryKey, digAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected byte[] PBCCNCCSymmEncrypt(byte[] plain, String mk, String SCHEME, boolean isUseSyncServer) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCSymmEncrypt(plain, mk, SCHEME, isUseSyncServer);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected boolean PBCCNCCImportKeyPair(String keyPrimaryKey, String symmKeyIndex, String symmKey,
			boolean isEnvelopeKey, boolean synchronous, String encodePubStr, String encodePriStr, String iv) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCImportKeyPair(keyPrimaryKey, symmKeyIndex, symmKey, isEnvelopeKey, synchronous, encodePubStr, encodePriStr, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected String[] PBCCNCCExportKeyPair(String masterKeyIndex, boolean replacement) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCExportKeyPair(masterKeyIndex, replacement);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] CIBCNCCPinBlock2Pin(byte[] pinBlock, String accountNumber, String index, String modAndPadding, byte[] iv) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().CIBCNCCPinBlock2Pin(pinBlock, accountNumber, index, modAndPadding, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String PBCCNCCReWarpPIN2PINBlock(String pinBlock, String accountNumber, String originalIndex, String src, byte[] oIV, 
			String destCipherKeyIndex, String dst, byte[] destIV) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCReWarpPIN2PINBlock(pinBlock, accountNumber, originalIndex, src, oIV, destCipherKeyIndex, dst, destIV);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String PBCCNCCReWarpPINBlock2PIN(String pinBlock, String accountNumber, String originalIndex, String src, byte[] oIV,
			String destCipherKeyIndex, String dst, byte[] destIV) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCReWarpPINBlock2PIN(pinBlock, accountNumber, originalIndex, src, oIV, destCipherKeyIndex, dst, destIV);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected boolean PBCCNCCSymmDecAndSetSymmkey(byte[] decKeyCrypto, String digAlg, String encKeyLabel, String encKeyType, 
			byte[] crypto, byte[] decIv,String decSrc,  byte[] decIv2, boolean isRepeatIgnore, boolean isCompleted) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCSymmDecAndSetSymmkey(decKeyCrypto, digAlg, encKeyLabel, encKeyType, crypto, decIv, decSrc, decIv2, isRepeatIgnore, isCompleted);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected String HXBBlockEncrypt(byte[] plainText, byte[] key, String blockType, String keyLabel, String modAndPadding, byte[] iv){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBBlockEncrypt(plainText, key, blockType, keyLabel, modAndPadding, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String HXBPINEncrypt(String pin, String accountNum, String pinWorkKeyLabel, String modAndPadding, byte[] iv) {
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBPINEncrypt(pin, accountNum, pinWorkKeyLabel, modAndPadding, iv);
		} catch (NetSignAgentException e)  {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	protected String HXBVIPPANEncrypt(String key, byte[] vip, String accountNum,String srcWorkKeyLabel, String encVipWorkKeyLabel, byte[] iv){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBVIPPANEncrypt(key, vip, accountNum, srcWorkKeyLabel, encVipWorkKeyLabel, iv);
		} catch  (NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	protected String HXBPayPwdEncrypt(String key, String srcPayPwdKeyLabel, String payPwdKeyLabel_dest, byte[] iv){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBPayPwdEncrypt(key, srcPayPwdKeyLabel, payPwdKeyLabel_dest, iv);
		} catch  (NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	
	}
	
	protected byte[] HXBBlockDecrypt(String plain, byte[] key, String accountNum, String vipPanType, String blockType,
			String keyLabel, String modAndPadding, byte[] iv){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBBlockDecrypt(plain, key, accountNum, vipPanType, blockType, keyLabel, modAndPadding, iv);
		} catch  (NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	protected String HXBPINDecrypt(String key,String accountNum, String srcPinKeyLabel,	String decPinWorkKeyLabel, byte[] iv){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBPINDecrypt(key, accountNum, srcPinKeyLabel, decPinWorkKeyLabel, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	   
	protected String HXBVIPPANDecrypt(String key, byte[] vip ,String accountNum,String srcVipWorkKeyLabel, String srcVipDataKeyLabel, byte[] iv){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBVIPPANDecrypt(key, vip, accountNum, srcVipWorkKeyLabel, srcVipDataKeyLabel, iv);
		} catch  (NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	protected String HXBPayPwdDecrypt(String key, String payPwdWorkKeyLabel, String payPwdDataKeyLabel,byte[] iv){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBPayPwdDecrypt(key, payPwdWorkKeyLabel, payPwdDataKeyLabel, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	protected String HXBOnlineMessageMACEncrypt(byte[] key, String zoneMacKeyLabel, String encryptMsgKeyLabel){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBOnlineMessageMACEncrypt(key, zoneMacKeyLabel, encryptMsgKeyLabel);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	
	}
	
	protected String HXBSequentialFileMACEncrypt(byte[] key,byte[] zoneMacKeyLabel, String key2){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBSequentialFileMACEncrypt(key, zoneMacKeyLabel, key2);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	
	}
	
	
	protected boolean HXBDeleteSymmKey(String symmKeyIndex, String type ,int mode){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBDeleteSymmKey(symmKeyIndex, type, mode);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}
	
	protected boolean HXBSymmDecAndSetSymmkey(byte[] decKeyCrypto, String alg, String index, String keyType, boolean isover){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBSymmDecAndSetSymmkey(decKeyCrypto, alg, index, keyType, isover);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}
	 
	protected byte[] HXBGenSymmKey(String index,String alg, String algorithm, boolean b){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBGenSymmKey(index, alg, algorithm, b);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	protected byte[] PBCCNCCSymmkeyBackup(String symmKeyIndex) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCSymmkeyBackup(symmKeyIndex);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected boolean PBCCNCCRecoverSymmKey(String symmKeyIndex, byte[] backupData) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCRecoverSymmKey(symmKeyIndex, backupData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}
	protected byte[] BOTSDecryptVerify(String certID, String[] keyCrypto, String[] crypto, String[] alg, byte[][] iv) {
		returnCode = 1;
		try {
			return this.initBots().BOTSDecryptVerify(certID, keyCrypto, crypto, alg, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	protected String[] BOTSEncrypt(String certID, String[] keyCrypto, byte[] plain, String[] alg, byte[][] iv) {
		returnCode = 1;
		try {
			return this.initBots().BOTSEncrypt(certID, keyCrypto, plain, alg, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	protected byte[] BOTSDecryptVerify(String certID, String[] keyCrypto, String[] crypto) {
		return this.BOTSDecryptVerify(certID, keyCrypto, crypto, null, null);
	}
	
	protected String[] BOTSEncrypt(String certID, String[] keyCrypto, byte[] plain) {
		return this.BOTSEncrypt(certID, keyCrypto, plain, null, null);
	}

	/**
	 * call[0] is the class name used as the key into reflectMethodMap, and call[1] is the public
	 * method invoked on that agent. The param and methodType arrays must match that method's
	 * signature. Errors are reported through returnCode and errMsg like everywhere else.
	 */
	protected Object reflect(String[] call, Object[] param, Class[] methodType) {
		returnCode = 1;
		try {
			String className = call[0], methodName = call[1];
			try {
				Object o = getAgentImpl(className);
				Method m = o.getClass().getMethod(methodName, methodType);
				return m.invoke(o, param);
			} catch (InvocationTargetException e) {
				// Unwraps the exception thrown by the invoked method. A target exception that is
				// not a NetSignAgentException causes a ClassCastException here, which is not
				// caught by this method.
				throw (NetSignAgentException) e.getTargetException();
			} catch (Exception e) { throw new NetSignAgentException(e.getMessage()); }
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	// creates the project agent once through its private init method, named in reflectMethodMap
	private Object getAgentImpl(String className) {
		String methodName = (String) reflectMethodMap.get(className);
		// A cached instance is returned before any reflection.
		Object o =  instanceMap.get(className);
		try
		{
			if(o != null)
				return o;
			// The init method is looked up on the superclass of the runtime class. This only finds
			// the private init methods declared in AgentImpl when the object is an instance of a
			// direct subclass of AgentImpl.
			Class clazz = getClass().getSuperclass();
			Method m = clazz.getDeclaredMethod(methodName, (Class[])null);
			// The init methods are private, so access checks must be switched off before invoke.
			m.setAccessible(true);
			o = m.invoke(this, (Object[])null);
			// Cached so that later reflective calls reuse the same agent. The init method also
			// stores it in its own field.
			instanceMap.put(className,o);
		}catch(Exception e)
		{
			// On failure the stack trace is printed and null is returned. reflect then fails with
			// a NullPointerException that becomes a NetSignAgentException.
			e.printStackTrace();
		}
		return o;
	}
	   //FacePay多项加密接口  
     public String[] digitalCurrencyEnvelopeEncrypt(String certId,SensitiveInformation[] plains) {
		returnCode = 1;
		try {
			return initFacePay().digitalCurrencyEnvelopeEncrypt(certId, plains);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
      }
     
	   //FacePay多项解密接口  
     public byte[][] digitalCurrencyEnvelopeDecrypt(String certId, String pk, SensitiveInformation[] Items) {
		returnCode = 1;
		try {
			return initFacePay().digitalCurrencyEnvelopeDecrypt(certId, pk,Items);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
      }

	protected byte[] transferEncryptedKey(byte[] plainText, String keyAlg, String keyType, String index) {
		returnCode = 1;
		try {
			return initSZHB().transferEncryptedKey(plainText, keyAlg, keyType,index);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	
	}
	
     protected byte[] SZHBGenerateEncryptedKey(String index, String alg , String keyType) {
    	 returnCode = 1;
 		try {
 			// The trailing true is passed on every SZHB call made through this facade.
 			return initSZHB().generateEncryptedKey(index,alg,keyType,true);
 		} catch (NetSignAgentException e) {
 			returnCode = e.getErrorCode();
 			errMsg = e.getMessage();
 			return null;
 		}
    	
     }
     
     protected void SZHBBillFileEncrypt(InputStream in, OutputStream out, byte[] encKey, String alg ,byte[] iv,String keyLabel) {
    	 returnCode = 1;
  		try {
  			initSZHB().billFileEncrypt(in,out,encKey,alg,iv,keyLabel,true);
  		} catch (NetSignAgentException e) {
  			returnCode = e.getErrorCode();
  			errMsg = e.getMessage();
  		}
     }
     
     protected void SZHBBillFileDecrypt(InputStream in, OutputStream out, byte[] encKey, String alg ,byte[] iv,String keyLabel) {
    	 returnCode = 1;
  		try {
  			initSZHB().billFileDecrypt(in,out,encKey,alg,iv,keyLabel,true);
  		} catch (NetSignAgentException e) {
  			returnCode = e.getErrorCode();
  			errMsg = e.getMessage();
  		}
     }


    protected byte[][] SZHBEncrypt(byte[][] plain, String encKeyIndex, String alg, byte[] decKey, String decKeyIndex) {
		returnCode = 1;
		try {
			return initSZHB().SZHBEncrypt(plain,encKeyIndex,alg,decKey,decKeyIndex,true);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
    }
    protected byte[][] SZHBDecrypt(byte[] plain,byte[][] encKey, String decKeyIndex,byte[] iv) {
		returnCode = 1;
		try {
			return initSZHB().SZHBDecrypt(plain,encKey,decKeyIndex,iv,true);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
    }

	protected byte[] QHDBankKeyboardAsymm2SymmEncrypt(byte[] cipher, String certNo,
													  byte[] cipherKey, String algorithm, String mode, byte[] iv) {
		returnCode = 1;
		try {
			return initQHDYH().keyboardAsymm2SymmEncrypt(cipher, certNo, cipherKey, algorithm, mode,iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] QHDBankKeyboardAsymm2SymmEncrypt(byte[] cipher, String certNo, byte[] cipherKey,
													  String algorithm, String mode, byte[] iv, String account,
													  int pinBlockLength) {
		returnCode = 1;
		try {
			return initQHDYH().keyboardAsymm2SymmEncrypt(cipher, certNo, cipherKey, algorithm, mode,iv, account,
					pinBlockLength);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected boolean uploadCert(X509Certificate x509Cert, String certId, String certUsage, String listName, String bankName, String attribute) {
		returnCode = 1;
		try {
			return this.initCert().uploadCert( x509Cert,  certId,  certUsage,  listName,  bankName,  attribute,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected boolean deleteCert(String certId, String certType, X509Certificate x509Cert, String certUsage, String priority) {
		returnCode = 1;
		try {
			return this.initCert().deleteCert( certId,  certType,  x509Cert,  certUsage,  priority,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected byte[] asymmEncryptConvert(byte[] plain, String decCertId, String decAlg,
										 String version, byte[] encKey, String encAlg, boolean useKey) {
		returnCode = 1;
		try {
			return this.initEncryption().asymmEncryptConvert( plain,  decCertId,  decAlg,version,encKey,encAlg,useKey);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected boolean rawVerify(byte[] plainText, String signed, String digestAlg, String tsaCert,
								X509Certificate signCert) {
		returnCode = 1;
		try {
			return this.initSign().rawVerify(plainText,signed,digestAlg,tsaCert,signCert);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected String[] PSCSMakeEnvelope(byte[][] plain, String certId, String alg, byte[] mode) {
		returnCode = 1;
		try {
			return this.initNucc().pscsMakeEnvelope(plain,certId,alg,mode);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	protected String PSCSMakeEnvelope(InputStream plain, String certId, String alg, byte[] mode,
									  OutputStream crypto) {
		returnCode = 1;
		try {
			return this.initNucc().pscsMakeEnvelope(plain,certId,alg,mode,crypto);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] PSCSDecryptEnvelope(String[] crypto, String certId, byte[] iv) {
		returnCode = 1;
		try {
			return this.initNucc().pscsDecryptEnvelope(crypto,certId,iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	protected void PSCSDecryptEnvelope(String certId, InputStream crypto, String alg, byte[] mode,
									   OutputStream plain) {
		returnCode = 1;
		try {
			this.initNucc().pscsDecryptEnvelope(certId,crypto,alg,mode, plain);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
	}

	protected byte[] tobaccoMakeEnvelope(byte[] crypto ,String alg, X509Certificate cert,
										  byte[] keyCrypto, String signCert)  {
		returnCode = 1;
		try {
			return this.initEnvelope().tobaccoMakeEnvelope(crypto, alg, cert,keyCrypto,signCert);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] tobaccoDecryptEnvelope(byte[] crypto,byte[] keyCrypto, String signCert){
		returnCode = 1;
		try {
			return this.initEnvelope().tobaccoDecryptEnvelope(crypto,keyCrypto,signCert);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

}
