/*
 * Exposes signing, verification, digest, certificate, envelope, key management, symmetric and
 * asymmetric encryption and many project-specific operations as methods on one object, each of
 * which hands the work to a helper agent. Each helper is created on first use by a private init
 * method, stored in a field and reused, and all of them are built around the same
 * CommunitorManager cm chosen by the constructor. Helpers that depend on other helpers receive
 * them from those fields after the matching init methods have run. Nearly every operation sets
 * returnCode to 1, calls its helper, and on NetSignAgentException copies the exception's code and
 * message into returnCode and errMsg before returning null, false or 0, so callers learn of
 * failures only by reading those fields afterwards. Several calls also pass the stored pwd and the
 * encoding or business settings kept on the instance, and reflect offers a name-based route to a
 * helper through reflectMethodMap and instanceMap.
 */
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
 * The inherited fields cm, instanceMap, returnCode, errMsg, pwd and iv hold the state that every
 * wrapper below reads or writes. Each call overwrites returnCode, so a result must be checked
 * before the next call on the same instance.
 */
public class AgentImpl extends BaseAgent {
	
	/**
	 * Every helper field is null after construction and is set once, by its init method; none is
	 * reassigned later, so any state a helper keeps lives as long as this object.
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
	 * Maps a helper class name to the name of the private init method that creates it;
	 * getAgentImpl reads it so reflect can reach a helper by class name. It is static, so the
	 * mapping is shared by all instances while the created helpers are not.
	 */
	private static Map reflectMethodMap = new HashMap();
	/**
	 * Charset handed to the STC encrypt-and-sign and decrypt-and-verify calls; it starts as "GBK"
	 * and setCUPSTCEncoding replaces it for later calls on this instance.
	 */
	private String CUPSTCEncoding = "GBK";
	/**
	 * Business type passed to CUPCQPEncAndSign and CUPCQPVerifyAndDec; the other CQP wrappers
	 * ignore it.
	 */
	private String CUPCQPBusiness = CUPCQPType.CUPCQP_USERSHARE;
	/**
	 * Charset passed to CUPCQPEncAndSign, CUPCQPEncAndSignN, CUPCQPVerifyAndDec and
	 * CUPCQPVerifyAndDecN; CUPCQPEncryptAndSign and CUPCQPDecryptAndVerify do not use it.
	 */
	private String CUPCQPENCODING = "UTF-8";
	
	static {
		// The map holds a single entry, so reflect can resolve only this class name. The value
		// must match the init method's name exactly, because getAgentImpl looks the method up by
		// this string.
		reflectMethodMap.put(FacePayAgentImpl.class.getName(), "initFacePay");
	}

	/**
	 * Builds its own CommunitorManager with true, the same value the boolean constructor would
	 * receive. A fresh instanceMap keeps the reflection cache separate for each instance.
	 */
	public AgentImpl() {
		super();
		cm = new CommunitorManager(true);
		instanceMap = new HashMap();
	}

	/**
	 * The flag goes straight to the new CommunitorManager, and every helper created later on this
	 * object talks through that manager.
	 */
	public AgentImpl(boolean usingSingleServiceList) {
		super();
		cm = new CommunitorManager(usingSingleServiceList);
		instanceMap = new HashMap();
	}

	/**
	 * Uses the caller's manager, so several AgentImpl objects built this way share one connection
	 * layer while keeping their own helpers, returnCode and instanceMap.
	 */
	public AgentImpl(CommunitorManager cm) {
		super();
		this.cm = cm;
		instanceMap = new HashMap();
	}
	/**
	 * Each init method has this shape: the first call builds the helper with cm and stores it, and
	 * later calls return the stored object. Because of this, cm must be set before any operation
	 * runs.
	 */
	private ConfigAgentImpl initConfig() {
		if (configAgent == null) {
			configAgent = new ConfigAgentImpl(cm);
		}
		return configAgent;
	}
	/**
	 * Backs messageDigest, digest, both localDigest overloads, largeMessageDigest and the SM3
	 * digest wrappers.
	 */
	private DigestAgentImpl initDigest() {
		if (digestAgent == null) {
			digestAgent = new DigestAgentImpl(cm);
		}
		return digestAgent;
	}
	/**
	 * Backs the sign and verify wrappers. It is also a constructor argument of the Stc, Cqp and
	 * PbcAm helpers, so creating any of those creates this one first.
	 */
	private SignAgentImpl initSign() {
		if (signAgent == null) {
			signAgent = new SignAgentImpl(cm);
		}
		return signAgent;
	}
	/**
	 * Backs the certificate lookup, upload, delete, import, download and chain or CRL checks. The
	 * encryption, Stc, Ins and PbcAm helpers are built with it as well.
	 */
	private CertAgentImpl initCert() {
		if (certAgent == null) {
			certAgent = new CertAgentImpl(cm);
		}
		return certAgent;
	}
	/**
	 * Backs makeEnvelope, makeMSEnvelope, decryptEnvelope, decryptMSEnvelope and the tobacco
	 * envelope wrappers, and is handed to the PbcAm helper.
	 */
	private EnvelopeAgentImpl initEnvelope() {
		if (envelopeAgent == null) {
			envelopeAgent = new EnvelopeAgentImpl(cm);
		}
		return envelopeAgent;
	}
	/**
	 * Backs genSymmKey, checkKeyPair, the working-key and symmetric-key-setting calls and
	 * generatedKeyPair, and is passed to the Stc helper.
	 */
	private KeyAgentImpl initKey() {
		if (keyAgent == null) {
			keyAgent = new KeyAgentImpl(cm);
		}
		return keyAgent;
	}
	/**
	 * initCert must run first because the encryption helper is constructed with certAgent;
	 * skipping it would hand the constructor a null field the first time. Once created, the same
	 * encryption helper is shared with the Stc, Cqp, Ins, Pin and SZHB helpers.
	 */
	private EncryptionAgentImpl initEncryption() {
		if (encryptionAgent == null) {
			initCert();
			encryptionAgent = new EncryptionAgentImpl(cm,certAgent);
		}
		return encryptionAgent;
	}
	/**
	 * Backs the WangLian envelope wrappers and the PSCS envelope wrappers.
	 */
	private NuccAgentImpl initNucc(){
		if (nuccAgent == null) {
			nuccAgent = new NuccAgentImpl(cm);
		}
		return nuccAgent;
	}
	/**
	 * Backs the four CUPNCP wrappers.
	 */
	private NcpAgentImpl initNcp(){
		if (ncpAgent == null) {
			ncpAgent = new NcpAgentImpl(cm);
		}
		return ncpAgent;
	}
	/**
	 * All four dependencies are created before the constructor reads the fields. initEncryption
	 * has already created certAgent, so the later initCert call only returns the existing object.
	 */
	private StcAgentImpl initStc(){
		if ( stcAgent == null) {
			this.initSign();  this.initEncryption(); this.initKey(); this.initCert();
			stcAgent = new StcAgentImpl(cm,signAgent,encryptionAgent,keyAgent,certAgent);
		}
		return stcAgent ;
	}
	/**
	 * The sign and encryption helpers are created first because the CQP helper is constructed with
	 * both.
	 */
	private CqpAgentImpl initCqp() {
		if (cqpAgent == null) {
			this.initSign(); this.initEncryption();
			cqpAgent = new CqpAgentImpl(cm,signAgent,encryptionAgent);
		}
		return cqpAgent;
	}
	/**
	 * Backs the four PBCCRC sign and verify wrappers.
	 */
	private CrcAgentImpl initCrc(){
		if (crcAgent == null) {
			crcAgent = new CrcAgentImpl(cm);
		}
		return crcAgent;
	}
	/**
	 * The cert and encryption helpers must exist before construction; these are the same objects
	 * the plain certificate and encryption wrappers use.
	 */
	private InsAgentImpl initIns(){
		if ( insAgent == null) {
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
	/**
	 * Backs makePCACEnvelope and decryptPCACEnvelope.
	 */
	private PcacAgentImpl initPcac(){
		if (pcacAgent == null) {
			pcacAgent = new PcacAgentImpl(cm);
		}
		return pcacAgent;
	}
	/**
	 * Backs jsonSign and jsonSignedVerify.
	 */
	private ChinaPortAgentImpl initChinaPort(){
		if (chinaPortAgent == null) {
			chinaPortAgent = new ChinaPortAgentImpl(cm);
		}
		return chinaPortAgent;
	}
	/**
	 * Backs every KPL-prefixed wrapper.
	 */
	private KplAgentImpl initKpl(){
		if (kplAgent == null) {
			kplAgent = new KplAgentImpl(cm);
		}
		return kplAgent;
	}
	/**
	 * Backs the HLJCA apply, revoke and update wrappers.
	 */
	private HljAgentImpl initHlj(){
		if (hljAgent == null) {
			hljAgent = new HljAgentImpl(cm);
		}
		return hljAgent;
	}
	/**
	 * Backs encryptDraft and checkDraft, which choose the helper's behaviour with the mode strings
	 * "enc" and "chk".
	 */
	private CodeAgentImpl initCode(){
		if(null == codeAgent){
			codeAgent = new CodeAgentImpl(cm);
		}
		return codeAgent;
	}
	/**
	 * The PIN helper is built on the shared encryption helper, so initEncryption (and through it
	 * initCert) runs first.
	 */
	private PinAgentImpl initPin() {
		if (pinAgent == null) {
			this.initEncryption();
			pinAgent = new PinAgentImpl(cm,encryptionAgent);
		}
		return pinAgent;
	}
	/**
	 * Backs the wrappers that combine WL envelopes with PIN encryption or re-wrapping.
	 */
	private CcfccbAgentImpl initCcfccb() {
		if (ccfccbAgent == null) {
			ccfccbAgent = new CcfccbAgentImpl(cm);
		}
		return ccfccbAgent;
	}
	/**
	 * Backs makeSpecialWLEnvelope, decryptSpecialWLEnvelope and the TJBHB envelope wrappers.
	 */
	private DeprecatedAgentImpl initDeprecated() {
		if (deprecatedAgent == null) {
			deprecatedAgent = new DeprecatedAgentImpl(cm);
		}
		return deprecatedAgent;
	}
	/**
	 * Besides direct callers, this method is invoked by reflection through the name registered in
	 * reflectMethodMap, so renaming it breaks reflect. Both routes end in the same facePayAgent
	 * field, so they share one helper.
	 */
	private FacePayAgentImpl initFacePay() {
		if (facePayAgent == null) {
			facePayAgent = new FacePayAgentImpl(cm);
		}
		return facePayAgent;
	}
	/**
	 * The sign, envelope and cert helpers are created before construction, and the constructor
	 * takes them in the order envelope, sign, cert.
	 */
	private PbcAmAgentImpl initPbcAm(){
		if (pbcAmAgent == null) {
			this.initSign() ; this.initEnvelope(); this.initCert();
			pbcAmAgent = new PbcAmAgentImpl(cm,envelopeAgent,signAgent,certAgent);
		}
		return pbcAmAgent;
	}
	/**
	 * Backs the PBCCNCC wrappers, CIBCNCCPinBlock2Pin, querySymmkeyConsist and the symmEncrypt and
	 * symmDecrypt overloads that take a keyType.
	 */
	private PbcCNCCAgentImpl initPbcCNCC(){
		if (pbcCNCCAgent == null) {
			pbcCNCCAgent = new PbcCNCCAgentImpl(cm);
		}
		return pbcCNCCAgent;
	}
	/**
	 * Backs all HXB-prefixed wrappers.
	 */
	private CUPSAgentImpl initCUPS(){
		if (CUPSAgent == null){
			CUPSAgent = new CUPSAgentImpl(cm);
		}
	return CUPSAgent;
	}
	/**
	 * Backs the BOTS encrypt and decrypt-verify wrappers.
	 */
	private BOTSAgentImpl initBots(){
		if (botsAgent == null){
			botsAgent = new BOTSAgentImpl(cm);
		}
	return botsAgent;
	}
 	
	/**
	 * The SZHB helper is built on the shared encryption helper, so initEncryption runs first.
	 */
	private SZHBAgentImpl initSZHB(){
		if (szhbAgent == null){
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
	/**
	 * Backs both QHDBankKeyboardAsymm2SymmEncrypt overloads.
	 */
	private QHDBankAgentImpl initQHDYH(){
		if (qhdBankAgent == null) {
			qhdBankAgent = new QHDBankAgentImpl(cm);
		}
		return qhdBankAgent;
	}
	/**
	 * Static pass-through to AgentBasic's logger so code working with this class can log without
	 * an instance.
	 */
	public static void logString(String msg) {
		AgentBasic.logString(msg);
	}
	
	/**
	 * Static pass-through that hands a throwable to AgentBasic's exception logging.
	 */
	public static void logException(Throwable e) {
		AgentBasic.logException(e);
	}
	/**
	 * Only a size of zero or less is rejected, with returnCode -1050 and a null result; for
	 * example makeRandom(0) gives null and -1050. On success returnCode is not reset, so it keeps
	 * whatever the previous call left there.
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
		// Unlike the other wrappers, this one does not reset returnCode before the call and does
		// not set errMsg; only the failure path writes returnCode. Callers therefore tell success
		// by a non-null result, not by returnCode.
		try {
			return this.initConfig().sendMsg(req);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			return null;
		}
	}

	/**
	 * Follows the common protocol: returnCode is reset to 1, the config helper answers, and on
	 * NetSignAgentException the code and message go to returnCode and errMsg with a null result.
	 */
	protected String getServerInfo(String flag) {
		returnCode = 1;
		try {
			return this.initConfig().getServerInfo(flag);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Same protocol as getServerInfo, but it calls the config helper's serverInfo instead of
	 * getServerInfo with the same flag.
	 */
	protected String serverInfo(String flag) {
		returnCode = 1;
		try {
			return this.initConfig().serverInfo(flag);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Returns nothing, so the only success signal is returnCode still being 1 after the call.
	 */
	protected void clientDebug(byte[] data) {
		returnCode = 1;
		try {
			this.initConfig().clientDebug(data);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
	}

	/**
	 * A false result can mean either that the helper reported false or that an exception occurred;
	 * returnCode tells them apart, staying 1 in the first case and holding the error code in the
	 * second.
	 */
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


	/**
	 * Returns the digest as the helper's String form; use digest below for raw bytes.
	 */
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

	
	/**
	 * Byte-array counterpart of messageDigest, going to the same digest helper with the same
	 * algorithm name.
	 */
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


	/**
	 * puid, x and y are forwarded unchanged, so any identity-based digest rules are applied by the
	 * helper, not here.
	 */
	protected byte[] localDigest(byte[] plainText, String algorithm, byte[] puid, byte[] x,
			byte[] y) {
		returnCode = 1;
		try{
			return this.initDigest().localDigest(plainText, algorithm, puid, x, y);
		}catch(NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	/**
	 * Stream overload of localDigest; the stream is handed over without being read or closed here.
	 */
	protected byte[] localDigest(InputStream plainText, String algorithm, byte[] puid, byte[] x,
			byte[] y) {
		returnCode = 1;
		try {
			return this.initDigest().localDigest(plainText, algorithm, puid, x, y);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}




	/**
	 * Streams the plaintext to the helper together with a certificate DN and digest algorithm, so
	 * the input need not be loaded into a byte array first.
	 */
	protected byte[] largeMessageDigest(InputStream plainText, String certDn, String digestAlg) {
		returnCode = 1;
		try {
			return this.initDigest().largeMessageDigest(plainText,certDn, digestAlg);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Fixed-algorithm digest with no identity inputs; the algorithm is not chosen by the caller.
	 */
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
	/**
	 * Identity-based SM3 overload that takes only the two coordinates, leaving any user identifier
	 * to the helper.
	 */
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

	/**
	 * Overload that hands the signing certificate to the helper instead of separate coordinates.
	 */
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

	/**
	 * Overload that supplies an explicit puid along with the two coordinates.
	 */
	protected byte[] SM3DigestWithId(byte[] message, byte[] puid, byte[] x, byte[] y) {
		returnCode = 1;
		try {
			return this.initDigest().SM3DigestWithId(message, puid, x, y);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * The helper gets null as its third argument and the stored pwd as its fourth, so only the
	 * data and DN come from the caller.
	 */
	protected byte[] p1Sign(byte[] origBytes, String dn) {
		returnCode = 1;
		try {
			return this.initSign().p1Sign(origBytes, dn, null, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Signs with the key named by signSubject using the stored pwd; the digest algorithm is left
	 * to the helper.
	 */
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


	/**
	 * Same as the two-argument rawSign but with an explicit digest algorithm placed before pwd.
	 */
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


	/**
	 * Signs an already computed hash, so the caller must hash with the algorithm named in
	 * digestAlg.
	 */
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


	/**
	 * Hash-signing variant driven by CSR parameters and a TSA flag; the helper returns an array of
	 * strings, passed back as is.
	 */
	protected String[] rawSignHash(byte[] digest, String digestAlg, boolean useTSA,
			CSRParameters csr) {
		returnCode = 1;
		try {
			return this.initSign().rawSignHash(digest, digestAlg, useTSA, csr,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	/**
	 * Produces a detached signature over a precomputed hash for the certificate DN, with the
	 * stored pwd.
	 */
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


	/**
	 * Despite its name, this calls the helper's detachedSignHash overload, reordering the
	 * arguments to digest, digestAlg, csr, useTSA, pwd.
	 */
	protected String detachedSignatureHash(byte[] digest, String digestAlg, CSRParameters csr,
			boolean useTSA) {
		returnCode = 1;
		try {
			return this.initSign().detachedSignHash(digest,digestAlg, csr, useTSA,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}

	/**
	 * Takes the signature as bytes; false is returned both when verification fails and when an
	 * exception occurs, and returnCode distinguishes the two.
	 */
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


	/**
	 * String-signature form of raw verification, with the digest algorithm left to the helper.
	 */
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


	/**
	 * Adds an explicit digest algorithm after the certificate DN.
	 */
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

	
	/**
	 * Verifies against a public key identified by pubkeyId rather than a certificate DN.
	 */
	protected boolean rawVerifyByPublicKey(byte[] origBytes, String signedStr, String algHash,
			String pubkeyId) {
		returnCode = 1;
		try {
			return this.initSign().rawVerifyByPubkey(origBytes, signedStr, algHash, pubkeyId);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	/**
	 * Overload taking a PublicKey object; the helper's method of the same name picks the variant
	 * by argument type.
	 */
	protected boolean rawVerifyByPublicKey(byte[] origBytes, String signedStr, String algHash,
			PublicKey pubkey) {
		returnCode = 1;
		try {
			return this.initSign().rawVerifyByPubkey(origBytes, signedStr, algHash, pubkey);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	/**
	 * Passes null as the digest algorithm, leaving its choice to the helper.
	 */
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


	/**
	 * Same as the three-argument rawVerifySimple but forwards the caller's digest algorithm.
	 */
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


	/**
	 * Unlike most verify wrappers, this one also passes the stored pwd, after the certificate, DN
	 * and algorithm.
	 */
	protected boolean rawAfterwardsVerifyHash(byte[] digest, String signedText, String dn,
			X509Certificate cert, String digestAlg) {
		returnCode = 1;
		try {
			return this.initSign().rawAfterwardsVerifyHash(digest, signedText, dn, cert, digestAlg, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	/**
	 * The parameters arrive as hash, signedStr, digestAlg, signCertDN, but the helper is called
	 * with signCertDN before digestAlg; keep that swap if either signature changes.
	 */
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


	/**
	 * Full-control verify: key label, public key, certificate, digest algorithm, idType and userId
	 * are all forwarded unchanged.
	 */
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


	/**
	 * The stored pwd is inserted before isContainPBC, which is the last argument the helper
	 * receives.
	 */
	protected String detachedSign(byte[] origBytes, String dn, String digestAlg,
			boolean isContainPBC) {
		returnCode = 1;
		try {
			return this.initSign().detachedSign(origBytes, dn, digestAlg, pwd , isContainPBC);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Builds and sends the request itself instead of going through the sign helper, and it does
	 * not reset returnCode up front; every path below sets returnCode itself.
	 */
	public String dettachedSignByKeyLabel(byte[] plainText, String keyLabel) {
	  // The byte array is concatenated with its default toString, so the log shows the array's
	  // type and hash, not the data.
	  logString("dettachedSignByKeyLabel{origBytes:" + plainText + ";dn:" + keyLabel + "}");

	  if (plainText == null) {
	    returnCode = -1026;
	    errMsg = "data to sign must not null";
	    return null;
	  }
	  // A blank label such as "  " is rejected with the same code, -1026, as null data.
	  if ((keyLabel == null) || (keyLabel.trim().equals(""))) {
	    returnCode = -1026;
	    errMsg = "keyLabel is null";
	    return null;
	  }
	  // Trimming means " key " and "key" reach the server identically.
	  keyLabel = keyLabel.trim();
	  // The string names the request type for NetSignAgentUtil; the plaintext, label and stored
	  // pwd are then set on it.
	  NSMessage req = NetSignAgentUtil.createMessage("DetachedSignByKeyLabelProcessor");

	  req.setPlainText(plainText);
	  req.setSignCertDN(keyLabel);
	  req.setApiPasswd(pwd);

	  // On a transport failure sendMsg writes the exception's code, but the null branch below
	  // replaces it with -1004.
	  NSMessage res = sendMsg(req);

	  if (res != null) {
	    // The server's result becomes returnCode directly, so a result of -5, for example, leaves
	    // returnCode at -5.
	    this.returnCode = res.getResult();
	    logString("dettachedSign{returnCode:" + this.returnCode + "}");
	    // Any non-negative server result counts as success, and the crypto bytes are returned
	    // Base64-encoded.
	    if (this.returnCode >= 0)
	    	return Base64.encode(res.getCryptoText()); 
	  }
	  else {
	    this.returnCode = -1004;
	    logString("dettachedSign{connect to server failed}");
	    return null;
	  }
	  // Reached only with a non-null response whose result was negative, so the server's error
	  // message is copied before returning null.
	  this.errMsg = res.getErrMsg();
	  return null;
	}

	/**
	 * Returns the detached signature as bytes; the String form is the three-argument detachedSign
	 * below.
	 */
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


	/**
	 * String result counterpart of p7detachedSign, also passing the stored pwd.
	 */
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
		// On success returns the signer's certificate as a GenericCertificate; null means failure,
		// with the reason in returnCode and errMsg.
		returnCode = 1;
		try {
			return this.initSign().detachedVerify(origBytes, signed);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Same as detachedVerifyImpl but takes the signature as a String.
	 */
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


	/**
	 * Verifies with a certificate string supplied by the caller.
	 */
	protected GenericCertificate detachedVerifySimple(byte[] origBytes, String certStr) {
		returnCode = 1;
		try {
			return this.initSign().detachedVerifySimple(origBytes, certStr);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}
	}


	/**
	 * Stream form; the helper reads the plaintext stream and also receives the stored pwd.
	 */
	protected GenericCertificate detachedAfterwardsVerify(InputStream plainText, String signedText) {
		returnCode = 1;
		try {
			return this.initSign().detachedAfterwardsVerify(plainText, signedText, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	/**
	 * The helper takes the signature bytes before the stream, the reverse of this method's
	 * parameter order, followed by pwd.
	 */
	protected GenericCertificate detachedVerify(InputStream plain, byte[] signed) {
		returnCode = 1;
		try {
			return this.initSign().detachedVerify(signed, plain, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	/**
	 * Verifies a detached signature against a precomputed digest with the named algorithm and the
	 * stored pwd.
	 */
	protected GenericCertificate detachedAfterwardsVerifyHash(byte[] digest, String signedText,
			String digestAlg) {
		returnCode = 1;
		try {
			return this.initSign().detachedAfterwardsVerifyHash(digest,signedText, digestAlg, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Forwards to the helper's unstandardDettachedSign, where standard selects the signature
	 * layout.
	 */
	protected String nonstandardDetachedSign(byte[] origBytes, String dn,
			String standard) {
		returnCode = 1;
		try {
			return this.initSign().unstandardDettachedSign(origBytes, dn, standard, pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Verifying counterpart of nonstandardDetachedSign; the same standard value must be used for
	 * both.
	 */
	protected GenericCertificate nonstandardDetachedVerify(byte[] origBytes, String signedStr,
			String standard) {
		returnCode = 1;
		try {
			return this.initSign().unstandardDettachedVerify(origBytes, signedStr, standard);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * No pwd is forwarded here; the key comes from the CSR parameters.
	 */
	protected String rawSignature(byte[] plainText, String digestAlg, boolean useTSA,
			CSRParameters csr) {
		returnCode = 1;
		try{
			return this.initSign().rawSignature(plainText, digestAlg, useTSA, csr);
		}catch(NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	/**
	 * Same inputs as rawSignature but asks the helper for a detached signature; pwd is not passed
	 * either.
	 */
	protected String detachedSignature(byte[] plainText, String digestAlg, boolean useTSA,
			CSRParameters csr) {
		returnCode = 1;
		try{
			return this.initSign().detachedSignature(plainText, digestAlg, useTSA, csr);
		}catch(NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	/**
	 * Stream overload that, unlike the byte-array form, also passes the stored pwd.
	 */
	protected String detachedSignature(InputStream plainText, String digestAlg, boolean useTSA, CSRParameters csr) {
		returnCode = 1;
		try{
			return this.initSign().detachedSignature(plainText, digestAlg, useTSA, csr, pwd);
		}catch(NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}
	}


	/**
	 * Signs a stream with the certificate given by certId and returns the signature as bytes.
	 */
	protected byte[] detachedSign(InputStream plainText, String digestAlg, boolean useTSA,
			String certId) {
		returnCode = 1;
		try{
			return this.initSign().detachedSign(plainText, digestAlg, useTSA, certId,pwd);
		}catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	/**
	 * Same inputs as the stream detachedSign above but returns the helper's String form.
	 */
	protected String detachedSignature(InputStream plainText, String digestAlg, boolean useTSA,
			String certId) {
		returnCode = 1;
		try{
			return this.initSign().detachedSignature(plainText, digestAlg, useTSA, certId, pwd);
		}catch(NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Attached signature built from CSR parameters, without pwd.
	 */
	protected String attachedSignature(byte[] plainText, String digestAlg, boolean useTSA,
			CSRParameters csr) {
		returnCode = 1;
		try{
			return this.initSign().attachedSignature(plainText, digestAlg, useTSA, csr);
		}catch (NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}

	/**
	 * Attached signature over bytes with certId, returned as bytes and without pwd.
	 */
	protected byte[] attachedSign(byte[] plainText, String digestAlg, boolean useTSA, String certId) {
		returnCode=1;
		try {
			return this.initSign().attachedSign(plainText, digestAlg, useTSA, certId);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * String form of attachedSign for the same inputs.
	 */
	protected String attachedSignature(byte[] plainText, String digestAlg, boolean useTSA,
			String certId) {
		returnCode=1;
		try {
			return this.initSign().attachedSignature(plainText, digestAlg, useTSA, certId);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Writes the signed output to outCrypto; with no return value, success shows only as
	 * returnCode still being 1.
	 */
	protected void attachedSign(InputStream plain, String plainPath, OutputStream outCrypto, String certId) {
		returnCode=1;
		try {
			this.initSign().attachedSign(plain, plainPath, outCrypto, certId, pwd);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
		}		
	}


	/**
	 * Returns the helper's array of byte arrays; the layout of its elements is fixed by the sign
	 * helper.
	 */
	protected byte[][] attachedVerify(byte[] signed) {
		returnCode=1;
		try {
			return this.initSign().attachedVerify(signed);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * String-input form of attachedVerify with the same result shape.
	 */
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

	/**
	 * Writes the recovered plaintext to outPlain and returns the signer's certificate, or null on
	 * failure.
	 */
	protected GenericCertificate attachedVerify(InputStream inCrypto, OutputStream outPlain, String plainPath) {
		returnCode=1;
		try {
			return this.initSign().attachedVerify(inCrypto, outPlain, plainPath, pwd);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Passes origBytes, dn and the CSR parameters; no pwd is sent.
	 */
	protected String signWithSceneCert(byte[] origBytes, String dn,
			CSRParameters csr) {
		returnCode = 1;
		try{
			return this.initSign().signWithSceneCert(origBytes, dn, csr);
		}catch(NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	/**
	 * Passes the data, subject and digest algorithm to the helper's encryption-certificate signing
	 * method.
	 */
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

	/**
	 * Asks the cert helper for the encryption certificate under the DN; null on failure.
	 */
	protected X509Certificate getEncCert(String dn) {
		returnCode = 1;
		try {
			return this.initCert().getEncCert(dn);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	/**
	 * Returns the helper's raw Map; its keys and values are defined by the cert helper.
	 */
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

	
	/**
	 * Used by makeEnvelope and makeMSEnvelope to turn a certificate name into certificate objects;
	 * a null result already carries returnCode and errMsg.
	 */
	protected GenericCertificate[] getGenericCertificate(String bankCode) {
		returnCode = 1;
		try {
			return this.initCert().getGenericCertificate(bankCode);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	/**
	 * Uploads under bankCode with the stored pwd; false covers both refusal and exceptions.
	 */
	protected boolean uploadCert(String bankCode, X509Certificate cert) {
		returnCode = 1;
		try {
			return this.initCert().uploadCert(bankCode, cert, pwd);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	/**
	 * Returns the helper's int array, which is null on failure; this overload sends no pwd.
	 */
	protected int[] uploadCert2AllServices(String bankCode, X509Certificate cert) {
		returnCode = 1;
		try {
			return this.initCert().uploadCert2AllServices(bankCode, cert);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	/**
	 * true or false from the helper's chain check; a false caused by an exception leaves an error
	 * code in returnCode.
	 */
	protected boolean checkCertChain(String dn) {
		returnCode = 1;
		try {
			return this.initCert().checkCertChain(dn);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}		
	}


	/**
	 * CRL counterpart of checkCertChain with the same result protocol.
	 */
	protected boolean checkCertCRL(String dn) {
		returnCode = 1;
		try {
			return this.initCert().checkCertCRL(dn);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	/**
	 * Deletes by DN, authorised with the stored pwd.
	 */
	protected boolean deleteCert(String dn) {
		returnCode = 1;
		try {
			return this.initCert().deleteCert(dn, pwd);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	/**
	 * Also identifies the certificate by its X509 object, with pwd.
	 */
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


	/**
	 * Counterpart of uploadCert2AllServices for removal; no pwd is passed.
	 */
	protected int[] deleteCertFromAllServices(String dn) {
		returnCode = 1;
		try {
			return this.initCert().deleteCertFromAllServices(dn);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	/**
	 * Adds the certificate object to the all-services delete.
	 */
	protected int[] deleteCertFromAllServices(String dn, X509Certificate x509) {
		returnCode = 1;
		try {
			return this.initCert().deleteCertFromAllServices(dn, x509);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	/**
	 * Forwards the key label, both certificates, the encrypted private key and the type string
	 * unchanged.
	 */
	protected boolean importCert(String keyLabel, byte[] signCertBytes, byte[] encCertBytes,
			byte[] encPrivateKeyCrypto, String type) {
		returnCode = 1;
		try {
			return this.initCert().importCert(keyLabel, signCertBytes, encCertBytes, encPrivateKeyCrypto, type);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	
	/**
	 * Returns the certificates under keyLabel for the given usage.
	 */
	protected X509Certificate[] downloadCert(String keyLabel, String usage) {
		returnCode = 1;
		try {
			return this.initCert().downloadCert(keyLabel, usage);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	/**
	 * isCover is forwarded with the CSR and label; its effect is decided by the cert helper.
	 */
	protected X509Certificate applyCFCACert(CSRParameters csr, String keyLabel,
			boolean isCover) {
		returnCode = 1;
		try {
			return this.initCert().applyCFCACert(csr, keyLabel, isCover);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Resolves encCert by name first; if the lookup fails, its returnCode and errMsg are kept and
	 * null is returned.
	 */
	protected String makeEnvelope(byte[] plainText, String encCert, String algorithm) {
		GenericCertificate[] certs = getGenericCertificate(encCert);
		if (certs != null) {
			// Only the first certificate found is used, even when the lookup returns several.
			return makeEnvelope(certs[0].getCert(), algorithm, plainText);
		}
		return null;
	}

	/**
	 * Nothing is written to crypto when the certificate lookup fails.
	 */
	protected void makeEnvelope(InputStream plain, OutputStream crypto, String encCert,
			String algorithm) {
		GenericCertificate[] certs = getGenericCertificate(encCert);
		if (certs != null) {
			makeEnvelope(certs[0].getCert(), algorithm, plain, crypto);
		}
	}

	/**
	 * The whole input stream is read into memory before enveloping, so memory use grows with input
	 * size.
	 */
	protected void makeEnvelope(X509Certificate encCert, String algorithm, InputStream in,
			OutputStream out) {
		returnCode = 1;
		try{
			byte[] bytes = FileUtils.readFile(in);
			String  res =  this.initEnvelope().makeEnvelope(encCert, algorithm, bytes);
			// The helper returns Base64 text, so it is decoded to write the binary envelope to
			// out.
			FileUtils.saveFile(Base64.decode(res), out);
		}catch(NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
		}
	}

	//returned string is encoded in base64
	protected String makeEnvelope(X509Certificate encCert, String algorithm, byte[] plainText) {
		// The returned envelope is the helper's Base64 String, unchanged.
		returnCode = 1;
		try{
			return this.initEnvelope().makeEnvelope(encCert, algorithm, plainText);
		}catch(NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg  = e.getMessage();
			return null;
		}		
	}

	/**
	 * Byte-array form that returns the envelope as raw bytes.
	 */
	protected byte[] makeEnvelopeImpl(byte[] plainText, X509Certificate encCert,
			String sAlg) {
		returnCode = 1;
		try{
			return this.initEnvelope().makeEnvelope(plainText, encCert, sAlg);
		}catch (NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}		
	}


	/**
	 * Identifies the recipient by certId instead of a certificate object.
	 */
	protected byte[] makeEnvelopeImpl(byte[] plain, String certId, String sAlg) {
		returnCode = 1;
		try{
			return this.initEnvelope().makeEnvelope(plain, certId, sAlg);
		}catch (NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}		
	}

	//V2
	protected byte[] makeEnvelopeImpl(byte[] plainText, X509Certificate encCert, String certId,
			String sAlg) {
		// Calls the helper's makeEnvelopeV2 with both a certificate object and a certId.
		returnCode = 1;
		try{
			return this.initEnvelope().makeEnvelopeV2(plainText, encCert, certId, sAlg);
		}catch (NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}		
	}

	/**
	 * Streams plaintext to outCrypto, passing dn, certificate and symmetric algorithm; the helper
	 * decides which identifiers it needs.
	 */
	protected void makeEnvelopeImpl(InputStream inPlain, OutputStream outCrypto, String dn,
			X509Certificate cert, String symmAlg) {
		returnCode = 1;
		try {
			this.initEnvelope().makeEnvelope(inPlain, outCrypto, dn, cert, symmAlg);
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
		}
	}

	/**
	 * Like the three-argument makeEnvelope, it resolves the encryption certificate by name, takes
	 * the first one, and returns null if the lookup failed.
	 */
	protected String makeMSEnvelope(byte[] plainText, String signCN, String encCert,
			String digestAlg, String encAlg) {
		GenericCertificate[] certs = getGenericCertificate(encCert);
		if (certs != null) {
			return makeMSEnvelope(signCN, certs[0].getCert(), digestAlg, encAlg, plainText);
		}
		return null;
	}


	/**
	 * Argument order changes from this method's signature: signSubject and encCert come first and
	 * plainText last, matching the helper.
	 */
	protected String makeMSEnvelope(String signSubject, X509Certificate encCert, String digestAlg,
			String sAlg, byte[] plainText) {
		returnCode = 1;
		try{
			return this.initEnvelope().makeMSEnvelope(signSubject, encCert, digestAlg, sAlg, plainText);
		}catch (NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}		
	}


	//return env: String,cert: GenericCertificate
	protected Object[] decryptEnvelope(String encText, String subject) {
		// The returned array follows the layout in the comment above; the subject selects the
		// decrypting key.
		returnCode = 1;
		try{
			return this.initEnvelope().decryptEnvelope(encText, subject);
		}catch (NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}

	/**
	 * Binary form; the helper defines the array layout for this overload.
	 */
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

	/**
	 * Writes plaintext to outPlain and returns the certificate reported by the helper.
	 */
	protected X509Certificate decryptEnvelopeImpl(InputStream inCrypto, OutputStream outPlain) {
		returnCode = 1;
		try{
			return this.initEnvelope().decryptEnvelope(inCrypto, outPlain);
		}catch (NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}

	// return cert: GenericCertificate
	protected GenericCertificate decryptEnvelope(InputStream enc, String subject,
			OutputStream plain) {
		// Reads the encrypted stream as Base64 and reuses the String-based decryptEnvelope, so the
		// whole input is held in memory.
		returnCode = 1;
		try {
			String encode = FileUtils.readFileToBase64(enc);
			Object[] objects = this.initEnvelope().decryptEnvelope(encode, subject);
			// Index 1 holds the certificate and index 0 the Base64 plaintext, matching the String
			// overload's layout.
			GenericCertificate genCert = (GenericCertificate)objects[1];
			FileUtils.saveFile(Base64.decode((String)objects[0]), plain);
			// The caller's output stream is closed here, so it cannot be written to after this
			// call.
			plain.close();
			return genCert;
		} catch (NetSignAgentException e) {
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
		} catch (Exception e) {
			// Exceptions other than NetSignAgentException are printed and the method returns null
			// while returnCode stays 1.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null digestAlg is forwarded as is; the two-argument overload relies on this.
	 */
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

	protected Object[] decryptMSEnvelope(String envelope, String encSubject) {
		// Delegates with a null digest algorithm, leaving its choice to the envelope helper.
		return decryptMSEnvelope(envelope, encSubject, null);
	}

	/**
	 * Generates a symmetric key for alg and returns its bytes, or null on failure.
	 */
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

	/**
	 * Returns the helper's int result; on exception it returns 0, so callers must read returnCode
	 * to tell a failure from a genuine 0.
	 */
	protected int checkKeyPair(String dn, byte[] pubKey, byte[] priKey, String signMethod) {
		returnCode = 1;
		try {
			return this.initKey().checkKeyPair(dn, pubKey, priKey, signMethod);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return 0;
		}
	}

	/**
	 * needBackup is forwarded unchanged with the label, key bytes and key type.
	 */
	protected boolean setWorkingKey(String keyLabel, byte[] key,String keyType,boolean needBackup) {
		returnCode = 1;
		try {
			return this.initKey().setWorkingKey(keyLabel, key, keyType,needBackup);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	/**
	 * Same as setWorkingKey but the key is generated by the helper instead of supplied.
	 */
	protected boolean generateWorkKey(String label, String keyType,boolean needBackup) {
		returnCode = 1;
		try {
			return this.initKey().generateWorkKey(label,keyType,needBackup);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	/**
	 * Decrypts cryptoText with the key at decKeyLabel and stores the result under destKeyLabel,
	 * according to the parameter names passed to the helper.
	 */
	protected boolean symmDecAndSetSymmkey(byte[] cryptoText, String decKeyLabel,
			String destKeyLabel, String modAndPadding, String algorithm, String iv) {
		returnCode = 1;
		try {
			return this.initKey().symmDecAndSetSymmkey(cryptoText, decKeyLabel, destKeyLabel, modAndPadding, algorithm, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	/**
	 * Parameters go to the helper in the same order they arrive, including signDN before algorithm
	 * and iv.
	 */
	protected boolean decryptAndSetSymmKey(byte[] cryptoText,String encDN,
			String modAndPadding, String destKey, String signDN, String algorithm, String iv) {
		returnCode = 1;
		try {
			return this.initKey().decryptAndSetSymmKey(cryptoText, encDN, modAndPadding, destKey, signDN, algorithm, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	/**
	 * Returns the helper's bytes for the new key pair; isCover is forwarded unchanged.
	 */
	protected byte[] generatedKeyPair(String keyLabel, String keyType, boolean isCover) {
		returnCode = 1;
		try {
			return this.initKey().generatedKeyPair(keyLabel,keyType,isCover);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Encrypts with a stored key named by keyLabel; the IV is left to the helper.
	 */
	protected byte[] symmEncrypt(byte[] plainText, String keyLabel, String modePadding) {
		returnCode = 1;
		try {
			return this.initEncryption().symmEncrypt(plainText, keyLabel, modePadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Explicit IV version; the result is an array of byte arrays whose layout the encryption
	 * helper defines.
	 */
	protected byte[][] symmEncrypt(byte[] plainText, String keyLabel, byte[] iv, String modAndPadding) {
		returnCode = 1;
		try {
			return this.initEncryption().symmEncrypt(plainText, keyLabel, iv, modAndPadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Uses caller-supplied key bytes and algorithm instead of a stored label.
	 */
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

	/**
	 * Raw-key variant with an explicit IV, again returning the helper's array form.
	 */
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

	/**
	 * Encrypts each element of plainText with one stored key, mode and IV.
	 */
	protected byte[][] symmEncryptBatch(byte[][] plainText, String keyLabel, String modeAndPadding,
			byte[] iv) {
		returnCode = 1;
		try {
			return this.initEncryption().symmEncryptBatch(plainText, keyLabel, modeAndPadding, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Decrypting counterpart of the three-argument symmEncrypt.
	 */
	protected byte[] symmDecrypt(byte[] cryptoText, String keyLabel, String modePadding) {
		returnCode = 1;
		try {
			return this.initEncryption().symmDecrypt(cryptoText, keyLabel, modePadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Stored-key decryption with an explicit IV; the mode string is passed last.
	 */
	protected byte[] symmDecrypt(byte[] cryptoText, String keyLabel, byte[] iv, String modAndPadding) {
		returnCode = 1;
		try {
			return this.initEncryption().symmDecrypt(cryptoText, keyLabel, iv, modAndPadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Raw-key decryption matching the four-argument symmEncrypt.
	 */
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

	/**
	 * Raw-key decryption with explicit IV and algorithm.
	 */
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

	/**
	 * Batch counterpart of symmEncryptBatch; the same key, mode and IV must be used.
	 */
	protected byte[][] symmDecryptBatch(byte[][] cryptoText, String keyLabel, String modeAndPadding,
			byte[] iv) {
		returnCode = 1;
		try {
			return this.initEncryption().symmDecryptBatch(cryptoText, keyLabel, modeAndPadding, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}	
	}

	//asymm
	protected byte[] asymmEncrypt(byte[] plain, String modAndPadding, String certID) {
		// Encrypts with the public key of the certificate certID using the given mode and padding
		// string.
		returnCode = 1;
		try {
			return this.initEncryption().asymmEncrypt(plain, modAndPadding, certID);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] asymmEncrypt(byte[] plain, String modAndPadding, String certID,
			boolean raw) {
		// Adds a raw flag, passed unchanged to the helper.
		returnCode = 1;
		try {
			return this.initEncryption().asymmEncrypt(plain, modAndPadding, certID, raw);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[] asymmEncrypt(byte[] plain, String modAndPadding,
			PublicKey key, boolean raw) {
		// Takes a PublicKey object instead of a certificate ID.
		returnCode = 1;
		try {
			return this.initEncryption().asymmEncrypt(plain, modAndPadding, key, raw);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Decrypts with the private key behind certID.
	 */
	protected byte[] asymmDecrypt(byte[] cryptoText, String modAndPadding, String certID) {
		returnCode = 1;
		try {
			return this.initEncryption().asymmDecrypt(cryptoText, modAndPadding, certID);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Looks the public key up by DN inside the helper.
	 */
	protected byte[] encryptWithPublicKey(byte[] plain, String dn) {
		returnCode = 1;
		try {
			return this.initEncryption().encryptWithPublicKey(plain, dn);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Same operation with a PublicKey object.
	 */
	protected byte[] encryptWithPublicKey(byte[] plain, PublicKey publicKey) {
		returnCode = 1;
		try {
			return this.initEncryption().encryptWithPublicKey(plain, publicKey);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Same operation taking the public key from an X509Certificate.
	 */
	protected byte[] encryptWithPublicKey(byte[] plain, X509Certificate cert) {
		returnCode = 1;
		try {
			return this.initEncryption().encryptWithPublicKey(plain, cert);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Private-key decryption under the DN; pairs with the encryptWithPublicKey overloads.
	 */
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

	/**
	 * Encrypts with the private key of the signing certificate named by signCertDN.
	 */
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

	/**
	 * Adds algorithm and an int group argument, both forwarded unchanged.
	 */
	protected byte[] encryptWithPrivateKey(byte[] plain, String certId,String alg,int group){
		returnCode = 1;
		try{
			return this.initEncryption().encryptWithPrivateKey(plain, certId, alg, group);
		}catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}

	/**
	 * Public-key decryption by DN; pairs with encryptWithPrivateKey.
	 */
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

	
	/**
	 * Same operation with a PublicKey object.
	 */
	protected byte[] decryptWithPublicKey(byte[] crypto, PublicKey publicKey) {
		returnCode = 1;
		try {
			return this.initEncryption().decryptWithPublicKey(crypto, publicKey);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Same operation taking the key from a certificate.
	 */
	protected byte[] decryptWithPublicKey(byte[] crypto, X509Certificate cert) {
		returnCode = 1;
		try {
			return this.initEncryption().decryptWithPublicKey(crypto, cert);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected byte[][] unSymm2SymmEncrypt(byte[] crypto, String dn,
			String asymmModePadding, String keyLabel, String modePadding, byte[] iv) {
		
		// Decrypts asymmetrically under dn, then re-encrypts with the stored key keyLabel and the
		// IV; the helper returns the array result.
		returnCode = 1;
		try {
			return this.initEncryption().unSymm2SymmEncrypt(crypto, dn, asymmModePadding, keyLabel, modePadding, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Variant that re-encrypts with caller-supplied key bytes and algorithm instead of a stored
	 * label.
	 */
	protected byte[][] unSymm2SymmEncrypt(byte[] crypto, String dn,
			String asymmModePadding, byte[] symmKey, String alg, byte[] iv) {
		returnCode = 1;
		try {
			return this.initEncryption().unSymm2SymmEncrypt(crypto, dn, asymmModePadding, symmKey, alg, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Variant that supplies both a key label and key bytes; the helper decides how they combine.
	 */
	protected byte[][] unSymm2SymmEncrypt(byte[] crypto, String dn,
			String asymmModePadding, String keyLabel, byte[] symmKey, String modePadding,byte[] iv) {
		returnCode = 1;
		try {
			return this.initEncryption().unSymm2SymmEncrypt(crypto, dn, asymmModePadding, keyLabel, symmKey, modePadding, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Each string array describes how to decrypt the input and how to re-encrypt it; their format
	 * is defined by the encryption helper.
	 */
	protected byte[][] encryptRewrap(byte[][] crypto, String[] srcDecryptInfo, String[] desEncryptInfo) {
		returnCode = 1;
		try {
			return this.initEncryption().encryptRewrap(crypto, srcDecryptInfo, desEncryptInfo);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	//非标准的对称到非对称加密的接口 
	protected byte[][] symm2AsymmEncrypt(byte[][] symmCrypto, String[] srcDecryptInfo,
			String certId, String alg) {
		// Takes symmetric ciphertexts plus decryption details and re-encrypts for certId with alg.
		returnCode = 1;
		try {
			return this.initEncryption().symm2AsymmEncrypt(symmCrypto, srcDecryptInfo, certId, alg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}



	/**
	 * Returns the session key bytes that the helper derives from keyCrypto, the DN and
	 * mainKeyLabel.
	 */
	protected byte[] getSessionKey(String dn, byte[] keyCrypto, String mainKeyLabel) {
		returnCode = 1;
		try {
			return this.initEncryption().getSessionKey(dn, keyCrypto, mainKeyLabel);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	/**
	 * Key bytes are sent along with mainKeyLabel, so the helper can treat them as protected by
	 * that main key.
	 */
	protected byte[][] symmEncryptWithEncKey(byte[] plain, byte[] key, byte[] iv, String alg, String mainKeyLabel) {
		returnCode = 1;
		try {
			return this.initEncryption().symmEncryptWithEncKey(plain, key, iv, alg, mainKeyLabel);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Decrypting counterpart of symmEncryptWithEncKey; the same key, IV, algorithm and main key
	 * label must be used.
	 */
	protected byte[] symmDecryptWithEncKey(byte[] crypto,byte[] key, byte[] iv, String alg, String mainKeyLabel) {
		returnCode = 1;
		try {
			return this.initEncryption().symmDecryptWithEncKey(crypto, key, iv, alg, mainKeyLabel);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Each element of plain becomes part of the returned String array, built under signCertDN and
	 * symmAlg.
	 */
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

	/**
	 * Reverses the two-argument makeWangLianEnvelope using the key behind encCertDN.
	 */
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


	/**
	 * Overload with explicit algorithm and IV before the DN.
	 */
	protected String[] makeWangLianEnvelope(byte[][] plainText, String encAlg, byte[] iv,
			String dn) {
		returnCode = 1;
		try{
			return this.initNucc().makeWangLianEnvelope(plainText, encAlg, iv, dn);
		}catch(NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Decrypting counterpart with the same algorithm, IV and DN order.
	 */
	protected byte[][] decryptWangLianEnvelope(String[] cryptoText, String algorithm, byte[] iv,
			String dn) {
		returnCode = 1;
		try{
			return this.initNucc().decryptWangLianEnvelope(cryptoText, algorithm, iv, dn);
		}catch(NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}
	}


	/**
	 * Writes the encrypted body to cryptoText and returns the helper's String result, which
	 * decryptWangLianEnvelope takes back as its envelope argument.
	 */
	protected String makeWangLianEnvelope(InputStream plain, String dn, String encAlg,
			OutputStream cryptoText) {
		returnCode = 1;
		try{
			return this.initNucc().makeWangLianEnvelope(plain, dn, encAlg, cryptoText);
		}catch(NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	/**
	 * Writes the recovered plaintext to plainText; success shows only as returnCode staying 1.
	 */
	protected void decryptWangLianEnvelope(String envelope, InputStream cryptoText,
			String dn, OutputStream plainText) {
		returnCode = 1;
		try{
			this.initNucc().decryptWangLianEnvelope(envelope, cryptoText, dn, plainText);
		}catch(NetSignAgentException e){
			returnCode=e.getErrorCode();
			errMsg=e.getMessage();
		}		
	}

	/**
	 * The stored pwd is appended after the digest algorithm.
	 */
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

	/**
	 * Verification does not use pwd.
	 */
	protected boolean CUPNCPRawVerify(byte[] plain, String signature, String dn, String digestAlg) {
		returnCode = 1;
		try {
			return this.initNcp().CUPNCPRawVerify(plain, signature, dn, digestAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	/**
	 * Returns the helper's String array for the plaintext, subject and symmetric algorithm.
	 */
	protected String[] CUPNCPEncrypt(byte[] plaintext, String subject, String symmetricalAlg) {
		returnCode = 1;
		try {
			return this.initNcp().CUPNCPEncrypt(plaintext, subject, symmetricalAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Takes the array produced by CUPNCPEncrypt back to plaintext.
	 */
	protected byte[] CUPNCPDecrypt(String[] cryptoTexts, String subject, String symmetricalAlg) {
		returnCode = 1;
		try {
			return this.initNcp().CUPNCPDecrypt(cryptoTexts, subject, symmetricalAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Does not reset returnCode up front: null plain or an empty signedCert sets -1026 and returns
	 * null; otherwise getCUPBCPPlain resets it.
	 */
	protected String CUPBCPRawSign(byte[] plain, String signedCert, String digestAlg) {
		if (plain == null || "".equals(signedCert)) {
			returnCode = -1026;
			return null;
		}
		// A null algorithm becomes "SHA1" and any other is upper-cased, so "sha256" reaches the
		// signer as "SHA256".
		digestAlg = digestAlg == null ? "SHA1" : digestAlg.toUpperCase();
		byte[] tbs = this.getCUPBCPPlain(plain, digestAlg);
		// getCUPBCPPlain reports failure only through returnCode, so a negative value here stops
		// before signing.
		if (returnCode < 0)
			return null;
		else {
			// The bytes built by getCUPBCPPlain, not the original plain, are signed, using the
			// three-argument rawSign with the stored pwd.
			return this.rawSign(tbs, signedCert, digestAlg);
		}
	}

	protected boolean CUPBCPRawVerify(byte[] plain, String signedData, String certId, String digestAlg) {
		// Rejects null plain, an empty certId, or a null or empty signature with -1026 before any
		// other work.
		if (plain == null || "".equals(certId) || signedData == null || "".equals(signedData)) {
			returnCode = -1026;
			return false;
		}
		// Same algorithm rule as signing, so verify and sign build identical bytes for the same
		// inputs.
		digestAlg = digestAlg == null ? "SHA1" : digestAlg.toUpperCase();
		byte[] tbs = this.getCUPBCPPlain(plain, digestAlg);
		if (returnCode < 0) {
			return false;
		}
		else {
			// Verifies the rebuilt bytes with the four-argument rawVerify.
			return this.rawVerify(tbs, signedData, certId, digestAlg);
		}
	}

	protected String CUPBCPEncrypt(byte[] plain, String certId) {
		// asymmEncrypt sets returnCode itself; on success the cipher bytes are Base64-encoded.
		byte[] cipher = this.asymmEncrypt(plain, "/ECB/PKCS1Padding", certId);
		if(cipher != null) {
			return Base64.encode(cipher);
		}
		return null;
	}

	protected byte[] CUPBCPDecrypt(String cipher, String certId) {
		// Rejects null or empty cipher text and an empty certId with -1026.
		if (cipher == null || cipher.length() == 0 || "".equals(certId)) {
			returnCode = -1026;
			return null;
		}
		// Base64-decodes the input and decrypts with the key behind certId.
		return this.asymmDecrypt(Base64.decode(cipher), "RSA/ECB/PKCS1Padding", certId);

	}

	protected byte[] getCUPBCPPlain(byte[] plain, String digestAlg) {
		returnCode = 1;
		try {
			// Static helper call, so no BCP helper instance is created or kept.
			return BcpAgentImpl.getCUPBCPPlain(plain, digestAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected String CUPSTCRawSign(byte[] plain, String certID, String digestAlg) {
		returnCode = 1;
		try {
			// The stored pwd is added after the caller's arguments.
			return this.initStc().CUPSTCRawSign(plain, certID, digestAlg,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	protected boolean CUPSTCRawVerify(byte[] plain, String signature, String certID, String digestAlg) {
		returnCode = 1;
		try {
			// Verification form; pwd is not passed.
			return this.initStc().CUPSTCRawVerify(plain, signature, certID, digestAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	/**
	 * Encrypts under the key named by keyType and returns the helper's String.
	 */
	protected String CUPSTCEncrypt(byte[] plain, String keyType) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCEncrypt(plain, keyType);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Decrypts the String produced by CUPSTCEncrypt for the same keyType.
	 */
	protected byte[] CUPSTCDecrypt(String cryptoText, String keyType) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCDecrypt(cryptoText, keyType);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Encrypts the working key text for the certificate certID.
	 */
	protected String CUPSTCEncryptWorkingKey(String keyText, String certID) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCEncryptWorkingKey(keyText, certID);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Reverses CUPSTCEncryptWorkingKey with the decryption certificate.
	 */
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

	protected boolean CUPSTCRenewKey(String keyType) {
			returnCode = 1;
			// This wrapper has no catch, so a failure is not turned into returnCode or errMsg
			// here.
			return this.initStc().CUPSTCRenewKey(keyType);
	}

	/**
	 * Sets the working key for keyType; a false return can also come from an exception.
	 */
	protected boolean CUPSTCSetWorkingKey(String key, String keyType) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCSetWorkingKey(key, keyType);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	protected void setCUPSTCEncoding(String encoding) {
         // Affects only later STC encrypt-and-sign and decrypt-and-verify calls on this instance.
         this.CUPSTCEncoding = encoding;
	}
     protected void setCUPCQPBusiness(String CUPCQPBusiness){
    	 // Changes the business value for later CUPCQPEncAndSign and CUPCQPVerifyAndDec calls.
    	 this.CUPCQPBusiness = CUPCQPBusiness;
     }
     protected void setCUPCQPENCODING(String encoding){
    	 // Changes the charset for the CQP wrappers that pass CUPCQPENCODING.
    	 this.CUPCQPENCODING = encoding;
     } 

	protected String CUPSTCEncryptAndSign(String json, String encCertId, String signCertId) {
		returnCode = 1;
		try {
			// Passes the instance's STC encoding and the stored pwd after the certificate IDs.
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
			// Uses the same stored encoding as encrypt-and-sign, so both sides must share one
			// setting.
			return this.initStc().CUPSTCDecryptAndVerify(encAndSign, decCertId, signCertId, CUPSTCEncoding,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}		
	}


	/**
	 * Three-argument form that also names the target key label.
	 */
	protected boolean CUPSTCSetWorkingKey(String key, String keyType, String keyLabel) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCSetWorkingKey(key, keyType, keyLabel);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}



	/**
	 * Variant of CUPSTCEncrypt that names a specific stored key label.
	 */
	protected String CUPSTCEncrypt(byte[] plain, String keyType, String keyLabel) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCEncrypt(plain, keyType, keyLabel);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Decrypting counterpart that takes the same keyType and keyLabel.
	 */
	protected byte[] CUPSTCDecrypt(String cryptoText, String keyType, String keyLabel) {
		returnCode = 1;
		try {
			return this.initStc().CUPSTCDecrypt(cryptoText, keyType, keyLabel);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	/**
	 * Adds the traKeyLabel and pinKeyLabel arguments before the stored encoding and pwd.
	 */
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


	/**
	 * Counterpart of the five-argument encrypt-and-sign, with the same key labels.
	 */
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


	/**
	 * Uses neither the business setting nor the CQP encoding field, only the stored pwd.
	 */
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

	/**
	 * Counterpart of CUPCQPEncryptAndSign; no encoding, business value or pwd is passed.
	 */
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


	/**
	 * Passes the instance's business value, CQP encoding and stored pwd.
	 */
	protected String CUPCQPEncAndSign(String json, String encCertId, String signCertId) {
		returnCode = 1;
		try {
			return this.initCqp().CUPCQPEncAndSign(json,encCertId,signCertId,CUPCQPBusiness,CUPCQPENCODING,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	/**
	 * Variant taking key strings instead of certificate IDs; it passes the encoding and pwd but
	 * not the business value.
	 */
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


	/**
	 * Passes the business value and encoding, but not pwd.
	 */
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


	/**
	 * Counterpart of CUPCQPEncAndSignN that passes only the encoding.
	 */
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

	/**
	 * The stored pwd is added after the subject.
	 */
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


	/**
	 * Returns the helper's PBCCRCAgentResult, or null on failure.
	 */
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


	/**
	 * Attached form of PBCCRCDettachedSign, with the same pwd handling.
	 */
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

	/**
	 * Takes only the signed text, because the attached form carries its own content.
	 */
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



	protected String[] INSDocumentEncrypt(String[] encDN, String symmAlg, InputStream plain,
			OutputStream cipher) {
		returnCode = 1;
		try {
			// The list is an out-parameter: if the helper adds an Integer, it replaces returnCode,
			// so an entry of 3 leaves returnCode at 3 even on success.
			List list = new ArrayList(1);
			String[] ret = this.initIns().INSDocumentEncrypt(encDN, symmAlg, plain, cipher, list);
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


	protected void INSDocumentDecrypt(String encDN, String symmAlg, InputStream cipher,
			OutputStream plain) {
		returnCode = 1;
		try {
			// Stream decryption with nothing returned; success shows as returnCode 1.
			initIns().INSDocumentDecrypt(encDN, symmAlg, cipher, plain);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
	}


	protected String[] INSDocumentReWrap(String decDN, String decSymmAlg, InputStream cipher,
			String[] encDN, String encSymmAlg, OutputStream finalCipher) {
		returnCode = 1;
		try {
			// Same out-parameter rule as INSDocumentEncrypt: the first list element, if present,
			// becomes returnCode.
			List list = new ArrayList(1);
			String[] ret = this.initIns().INSDocumentReWrap(decDN, decSymmAlg, cipher, encDN, encSymmAlg, finalCipher,list);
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


	/**
	 * Returns the helper's String array built from each plaintext element.
	 */
	protected String[] makePCACEnvelope(byte[][] plainText, String dn, String encAlg) {
		returnCode = 1;
		try {
			return this.initPcac().makePCACEnvelope(plainText, dn, encAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}


	/**
	 * Reverses makePCACEnvelope with the same DN and algorithm.
	 */
	protected byte[][] decryptPCACEnvelope(String[] cryptoText, String dn, String encAlg) {
		returnCode = 1;
		try {
			return this.initPcac().decryptPCACEnvelope(cryptoText, dn, encAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	/**
	 * certNo is forwarded after the digest algorithm.
	 */
	protected String jsonSign(String plain, String certDN, String digestAlgorithm,String certNo){
		returnCode = 1;
		try {
			return this.initChinaPort().jsonSign(plain, certDN, digestAlgorithm,certNo);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	/**
	 * Returns the helper's verdict; a false caused by an exception leaves the error code in
	 * returnCode.
	 */
	protected boolean jsonSignedVerify(String signedText, String certDN, String digestAlgorithm){
		returnCode = 1;
		try {
			return this.initChinaPort().jsonSignedVerify(signedText,certDN, digestAlgorithm);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}
	
	/**
	 * Returns the helper's String array for the label, key type and isCover flag.
	 */
	protected String[] KPLGenP10(String certDN, String keyLabel, String keyType,
			boolean isCover){
		returnCode = 1;
		try {
			return this.initKpl().KPLGenP10(certDN, keyLabel, keyType, isCover);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	/**
	 * Imports the certificate string under keyLabel.
	 */
	protected boolean KPLImportCert(String keyLabel,String cert){
		returnCode = 1;
		try {
			return this.initKpl().KPLImportCert(keyLabel, cert);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}
	
	/**
	 * No input; returns the helper's GenericCertificate array.
	 */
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
	
	/**
	 * Returns the helper's String array for trustField.
	 */
	protected String[] KPLCountCRL(String trustField){
		returnCode = 1;
		try {
			return this.initKpl().KPLCountCRL(trustField);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	/**
	 * Returns the helper's int array, or null on failure.
	 */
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
	
	/**
	 * Signs with the key at keyLabel and returns the signature bytes.
	 */
	protected byte[] KPLRawSign(byte[] origBytes,String keyLabel,String digestAlg){
		returnCode = 1;
		try {
			return this.initKpl().KPLRawSign(origBytes, keyLabel, digestAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	/**
	 * Verifies bytes produced by KPLRawSign.
	 */
	protected boolean KPLRawVerify(byte[] origBytes,byte[] signature,String keyLabel,String digestAlg){
		returnCode = 1;
		try {
			return this.initKpl().KPLRawVerify(origBytes, signature, keyLabel, digestAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	/**
	 * Returns the helper's status strings for the symmetric key under keyLabel.
	 */
	protected String[] KPLCheckSymmKeySynStatus(String keyLabel){
		returnCode = 1;
		try {
			return this.initKpl().KPLCheckSymmKeySynStatus(keyLabel);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Asymmetric counterpart of KPLCheckSymmKeySynStatus.
	 */
	protected String[] KPLCheckAsymmKeySynStatus(String keyLabel){
		returnCode = 1;
		try {
			return this.initKpl().KPLCheckAsymmKeySynStatus(keyLabel);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Status lookup keyed by bankCode.
	 */
	protected String[] KPLCheckPBCRawCertSynStatus(String bankCode) {
		returnCode = 1;
		try {
			return this.initKpl().KPLCheckPBCRawCertSynStatus(bankCode);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Generic status lookup for a resource key and an int resource type.
	 */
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

	/**
	 * Returns the helper's certificate array.
	 */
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
	
	/**
	 * Deletes the key pair at keyLabel.
	 */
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

	/**
	 * The verifyCRL flag is forwarded unchanged.
	 */
	protected boolean KPLRawVerifyWithoutCRL(byte[] origBytes, byte[] signature, String keyLabel, String digestAlg, boolean verifyCRL){
		returnCode = 1;
		try {
			return this.initKpl().KPLRawVerifyWithoutCRL(origBytes, signature, keyLabel,digestAlg, verifyCRL);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	/**
	 * Pushes one resource identified by key and type.
	 */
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

	/**
	 * Public with no arguments; returns the helper's result.
	 */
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

	/**
	 * Short form; the lists are forwarded without being copied.
	 */
	protected byte[][] HLJCAApplyCert(String keyLabel, String subject, boolean isCover, String endDate, List certExtend, List userExtend) {
		returnCode = 1;
		try {
			return this.initHlj().HLJCAApplyCert(keyLabel, subject, isCover,endDate,certExtend,userExtend);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Long form with OID, certificate type and the nullable Integer options.
	 */
	protected byte[][] HLJCAApplyCert(String keyLabel, String subject, String subjectOid,
			String certType, boolean isCover, String endDate,
			Integer symmAlg, Integer templateID, Integer operatorId, List certExtend,
			List userExtend) {
		returnCode = 1;
		try {
			return this.initHlj().HLJCAApplyCert(keyLabel, subject, subjectOid, certType, isCover, endDate, symmAlg, templateID, operatorId, certExtend, userExtend);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * revokeReason is an Integer, so null is passed through to the helper as is.
	 */
	protected boolean HLJCARevokeCert(String certId, Integer revokeReason, boolean isDelete) {
		returnCode = 1;
		try {
			return this.initHlj().HLJCARevokeCert(certId, revokeReason, isDelete);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	/**
	 * The updateType Integer comes after endDate in the helper call.
	 */
	protected byte[][] HLJCAUpdateCert(String subject, String certId, String endDate, Integer updateType
			, List certExtend, List userExtend) {
		returnCode = 1;
		try {
			return this.initHlj().HLJCAUpdateCert(subject, certId,endDate,updateType,certExtend,userExtend);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Long update form; the helper takes algorithm before certId.
	 */
	protected byte[][] HLJCAUpdateCert(String subject, String subjectOid, String algorithm,
			String certId, Integer updateType, String endDate, Integer symmAlg,
			Integer templateID, Integer operatorId, List certExtend, List userExtend) {
		returnCode = 1;
		try {
			return this.initHlj().HLJCAUpdateCert(subject, subjectOid, algorithm, certId, updateType, endDate, symmAlg, 
					templateID, operatorId, certExtend, userExtend);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	//编码调用
	protected String encryptDraft(String bankID, Map map){
		// Mode "enc" with a null origin value.
		returnCode = 1;
		try {
			return this.initCode().encryptDraftMap(bankID, "enc", map, null);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}
	}
	
	/**
	 * The "chk" mode reuses encryptDraftMap to verify originValue against map. The result is derived only
	 * from returnCode: any negative value means the check failed.
	 */
	protected boolean checkDraft(String bankID, Map map,String originValue){
		returnCode = 1;
		try {
			this.initCode().encryptDraftMap(bankID, "chk", map,originValue);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg=e.getMessage();
		}
		// Success or failure is read only from returnCode: 1 or any other non-negative value gives
		// true, -1 gives false.
		int code1=getReturnCode();
		if(code1<0){
			return false;
		}
		return true;
		
	}
	
	/**
	 * Field-by-field form of encryptDraft, also in "enc" mode with a null origin value.
	 */
	protected String encryptDraft(String bankID,String businessType,String date,String serialNo,String amount,String sendNode,String receivedNode,String otherInfo ){
		returnCode = 1;
		try {
			return this.initCode().encryptDraft(bankID, "enc", businessType,date,serialNo,amount,sendNode,receivedNode,otherInfo,null);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg=e.getMessage();
			return null;
		}
	}
	/**
	 * Mirrors the map-based checkDraft, with the fields passed separately.
	 */
	protected boolean checkDraft(String bankID,String businessType,String date,String serialNo,String amount,String sendNode,String receivedNode,String otherInfo,String originValue){
		returnCode = 1;
		try {
			// The helper's return value is ignored; only the returnCode it leaves or the exception
			// matters.
			this.initCode().encryptDraft(bankID, "chk", businessType,date,serialNo,amount,sendNode,receivedNode,otherInfo,originValue);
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

	
	/**
	 * Encrypts the PIN bound to the card number with the stored key.
	 */
	protected byte[] encPin(byte[] pin, String cardNum, String keyLabel,
			String modAndPadding) {
		returnCode = 1;
		try {
			return this.initPin().encPin(pin, cardNum, keyLabel, modAndPadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Takes cardNum last, unlike encPin.
	 */
	protected byte[] decPin(byte[] cryptoText, String keyLabel, String modAndPadding,
			String cardNum) {
		returnCode = 1;
		try {
			return this.initPin().decPin(cryptoText, keyLabel, modAndPadding, cardNum);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * The two config arrays are forwarded unchanged, with certId first.
	 */
	protected byte[] pinReWrap(String certId, byte[] crypto, String[] encPinConfig,
			String[] pinBlockConfig) {
		returnCode = 1;
		try {
			return this.initPin().pinReWrap(certId, crypto, encPinConfig, pinBlockConfig);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Holds the IV that the decWLEnvelopeAndEncPin overloads copy from the helper's output list.
	 */
	public String getIv() {
		return iv;
	}

	/**
	 * Public setter, so callers can also seed iv directly.
	 */
	public void setIv(String iv) {
		this.iv = iv;
	}

	protected String[] decWLEnvelopeAndEncPin(String[] cryptoText, String decDN,
			String cardNum, String newCardNum, String keyLabel, String modAndPadding,
			String iv) {
		returnCode = 1;
		try {
			// The list is an out-parameter; if the helper adds an element, its first element is
			// saved as iv for getIv.
			List ret = new ArrayList(2);
			String[] dec = this.initCcfccb().decWLEnvelopeAndEncPin(cryptoText, decDN, cardNum, newCardNum, keyLabel, modAndPadding, iv, ret);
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


	/**
	 * Forwards the envelope, card numbers and encryption target unchanged.
	 */
	protected String[] reWrapWLEnvelope(String[] cryptoText, String decDN, String cardNum,
			String newCardNum, String encDN, String encAlg) {
		returnCode = 1;
		try {
			return this.initCcfccb().reWrapWLEnvelope(cryptoText, decDN, cardNum, newCardNum, encDN, encAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * The helper takes the IV fourth, before the card numbers.
	 */
	protected String[] decPinAndMakeWLEnvelope(String[] cryptoText, String keyLabel,
			String modAndPadding, String iv, String cardNum, String newCardNum,
			String dn, String encAlg) {
		returnCode = 1;
		try {
			return this.initCcfccb().decPinAndMakeWLEnvelope(cryptoText, keyLabel, modAndPadding, iv, cardNum, newCardNum, dn, encAlg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Same as the eight-argument version but with a pinBlockLength.
	 */
	protected String[] decPinAndMakeWLEnvelope(String[] crypto, String keyLabel,
			String modAndPadding, String iv, String fromAccount, String toAccount,
			String dn, String encAlg, int pinBlockLength) {
		returnCode = 1;
		try {
			return initCcfccb().decPinAndMakeWLEnvelope(crypto, keyLabel, modAndPadding, iv, fromAccount, toAccount, dn, encAlg, pinBlockLength);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Same iv capture as the other overload, with pinBlockLength.
	 */
	protected String[] decWLEnvelopeAndEncPin(String[] envelope, String decDN, String fromAccount,
			String toAccount, String keyLabel, String modePadding, String iv,
			int pinBlockLength) {
		returnCode = 1;
		try {
			List ret = new ArrayList(2);
			String[] dec = initCcfccb().decWLEnvelopeAndEncPin(envelope, decDN, fromAccount,
					toAccount, keyLabel, modePadding, iv,
					pinBlockLength, ret);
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

	/**
	 * Forwards every parameter in order to the helper's method of the same name.
	 */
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

	/**
	 * Counterpart of makeSpecialWLEnvelope.
	 */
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

	/**
	 * Returns the helper's array for certId and the PIN inputs.
	 */
	protected String[] TJBHBEncryptEnvelope(String certId, String envelopeAlg, byte[] envelopeIv,
			String pinCrypto, String[] decPinInfo, byte[] tradeTime) {
		returnCode = 1;
		try {
			return initDeprecated().TJBHBEncryptEnvelope(certId, envelopeAlg, envelopeIv, pinCrypto, decPinInfo, tradeTime);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Counterpart of TJBHBEncryptEnvelope, returning one String.
	 */
	protected String TJBHBDecryptEnvelope(String certId, String keyCrypto, String crypto,
			String envelopeAlg, byte[] envelopeIv) {
		returnCode = 1;
		try {
			return initDeprecated().TJBHBDecryptEnvelope(certId, keyCrypto, crypto, envelopeAlg, envelopeIv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Same shape as makeSpecialWLEnvelope but takes an array of PIN ciphertexts.
	 */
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

	/**
	 * Counterpart of makeCUPFacePayWLEnvelope.
	 */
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

	/**
	 * Returns the helper's String array built from all inputs.
	 */
	protected String[] encryptCUPOfflineFacePay(String dn, String envelopeAlg, byte[] envelopeIv,
			byte[][] secret, byte[][] pinBlockCrypto, byte[][] cupPinBlockCrypto, String encCupPinBlockDn,
			String[] decPinBlockConfig) {
		returnCode = 1;
		try {
			return initFacePay().encryptCUPOfflineFacePay(dn, envelopeAlg, envelopeIv, secret, pinBlockCrypto, cupPinBlockCrypto, encCupPinBlockDn, decPinBlockConfig);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Reverses encryptCUPOfflineFacePay using the given configs.
	 */
	protected byte[][] decryptCUPOfflineFacePay(String dn, String envelopeAlg, byte[] envelopeIv,
			String keyCrypto, String[] crypto, String[] pinBlockCrypto, String[] cupPinBlockCrypto,
			String decCupPinBlockDn, String[] encPinBlockConfig) {
		returnCode = 1;
		try {
			return initFacePay().decryptCUPOfflineFacePay(dn, envelopeAlg, envelopeIv, keyCrypto, crypto, pinBlockCrypto, cupPinBlockCrypto, decCupPinBlockDn, encPinBlockConfig);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	//多项加密
	protected String[] CUPMultiEnvelopeEncrypt(String certId,SensitiveInformation[] plains) {
		// Encrypts each SensitiveInformation for certId.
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
	protected byte[][] CUPMultiEnvelopeDecrypt(String certId, String keyCrypto, SensitiveInformation[] siArr) {
		// keyCrypto carries the key produced by the matching encrypt call.
		returnCode = 1;
		try {
			return initFacePay().CUPMultiEnvelopeDecrypt(certId, keyCrypto, siArr);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	/**
	 * The stored pwd is inserted before conf; output goes to the outputDat path.
	 */
	protected void pbcAmEncrypt(String inputZip, String outputDat, String signDn,
			String encDn, Properties conf) {
		returnCode = 1;
		try {
			initPbcAm().pbcAmEncrypt(inputZip, outputDat, signDn, encDn, pwd, conf);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
	}

	/**
	 * Despite the shared name, this three-argument form calls pbcAmDecryptDoc.
	 */
	protected String[] pbcAmDecrypt(String inputDat, String outputZip, String verifyDn) {
		returnCode = 1;
		try {
			return this.initPbcAm().pbcAmDecryptDoc(inputDat, outputZip, verifyDn);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Four-argument form that calls the helper's pbcAmDecrypt with a decryption DN.
	 */
	protected String[] pbcAmDecrypt(String inputDat, String outputZip,
			String verifyDn, String decDn) {
		returnCode = 1;
		try {
			return this.initPbcAm().pbcAmDecrypt(inputDat, outputZip, verifyDn, decDn);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Chosen by the extra keyType argument, this overload goes to the PbcCNCC helper, not the
	 * encryption helper used by other symmDecrypt forms.
	 */
	protected byte[] symmDecrypt(byte[] cryptoText, String keyLabel, String keyType, byte[] iv, String modAndPadding) {
		returnCode = 1;
		try {
			return initPbcCNCC().symmDecrypt(cryptoText, keyLabel, keyType, iv, modAndPadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Same routing as the keyType symmDecrypt overload above.
	 */
	protected byte[][] symmEncrypt(byte[] plainText, String keyLabel, String keyType, byte[] iv, String modAndPadding) {
		returnCode = 1;
		try {
			return initPbcCNCC().symmEncrypt(plainText, keyLabel, keyType, iv, modAndPadding);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Folds the outcome into an int: any non-negative returnCode becomes 0, a negative one is
	 * returned, so -1026 gives -1026.
	 */
	protected int PBC_Encrypt(String inputZip, String outputDat, String signDn,
			String encDn, Properties conf) {
		returnCode = 1;
		try {
			initPbcAm().pbcAmEncrypt(inputZip, outputDat, signDn, encDn, pwd, conf);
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
	 * Public alias of the four-argument pbcAmDecrypt with the same protocol.
	 */
	public String[] PBC_Decrypt(String inputDat, String outputZip, String verifyDn, String decDn) {
		returnCode = 1;
		try {
			return this.initPbcAm().pbcAmDecrypt(inputDat, outputZip, verifyDn, decDn);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Same call as the three-argument pbcAmDecrypt.
	 */
	protected String[] PBC_Decrypt(String inputDat, String outputZip, String verifyDn) {
		returnCode = 1;
		try {
			return this.initPbcAm().pbcAmDecryptDoc(inputDat, outputZip, verifyDn);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Both flags are forwarded; the returned bytes come from the helper.
	 */
	protected byte[] PBCCNCCGenSymmKey(String sAlg, String keyLabel, String keyType, boolean isCover, boolean isRealTimeSync) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCGenSymmKey(sAlg, keyLabel, keyType, isCover, isRealTimeSync);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * isRmBackup is forwarded with the label and type.
	 */
	protected boolean PBCCNCCDeleteSymmKey(String keyLabel, String keyType, boolean isRmBackup) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCDeleteSymmKey(keyLabel, keyType, isRmBackup);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	/**
	 * Separate call that removes only the backup copy.
	 */
	protected boolean PBCCNCCDeleteBackupSymmKey(String keyLabel, String keyType) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCDeleteBackupSymmKey(keyLabel, keyType);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}


	/**
	 * Rolls back the key at keyLabel of keyType.
	 */
	protected boolean PBCCNCCRollBackSymmkey(String keyLabel, String keyType) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCRollBackSymmkey(keyLabel, keyType);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	/**
	 * Passes decryption then encryption settings, each with its own IV.
	 */
	protected String PBCCNCCRewarpPINBlock(String cryptoText, String account, String decKeyLabel, String decModAndPadding, byte[] decIv, 
			String encKeyLabel, String encModAndPadding, byte[] encIv) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCRewarpPINBlock(cryptoText, account, decKeyLabel, decModAndPadding, decIv, encKeyLabel, encModAndPadding, encIv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Array form of the re-wrap, keyed by keyType instead of an account.
	 */
	protected String[] PBCCNCCRewarpCrypto(String[] cryptoText, String keyType, String decKeyLabel, String decModAndPadding, byte[] decIv,  
			String encKeyLabel, String encModAndPadding, byte[] encIv) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCRewarpCrypto(cryptoText, keyType, decKeyLabel, decModAndPadding, decIv, encKeyLabel, encModAndPadding, encIv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * The list is passed through so the helper can fill it; the boolean is its consistency
	 * verdict.
	 */
	protected boolean querySymmkeyConsist(List list, String keyLabel, String keyType) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().querySymmkeyConsist(list, keyLabel, keyType);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	/**
	 * isUseSyncServer is forwarded last.
	 */
	protected byte[] PBCCNCCSymmEncrypt(byte[] plaintext, String keyLabel, String modAndPadding, boolean isUseSyncServer) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCSymmEncrypt(plaintext, keyLabel, modAndPadding, isUseSyncServer);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * All eight arguments are forwarded in order.
	 */
	protected boolean PBCCNCCImportKeyPair(String keyLabel, String pubKey, String priKey,
			boolean isCover, boolean isEncKeyPair, String keyType, String cert, String usage) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCImportKeyPair(keyLabel, pubKey, priKey, isCover, isEncKeyPair, keyType, cert, usage);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	/**
	 * Returns the key pair as the helper's String array.
	 */
	protected String[] PBCCNCCExportKeyPair(String keyLabel, boolean isEncKeyPair) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCExportKeyPair(keyLabel, isEncKeyPair);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Routed to the PbcCNCC helper despite the name's prefix.
	 */
	protected byte[] CIBCNCCPinBlock2Pin(byte[] pinBlockCrypto, String accountNum, String keyLabel, String modeAndPadding, byte[] iv) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().CIBCNCCPinBlock2Pin(pinBlockCrypto, accountNum, keyLabel, modeAndPadding, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Same parameter layout as PBCCNCCRewarpPINBlock.
	 */
	protected String PBCCNCCReWarpPIN2PINBlock(String cryptoText, String account, String decKeyLabel, String decModAndPadding, byte[] decIv, 
			String encKeyLabel, String encModAndPadding, byte[] encIv) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCReWarpPIN2PINBlock(cryptoText, account, decKeyLabel, decModAndPadding, decIv, encKeyLabel, encModAndPadding, encIv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Same layout, calling the block-to-PIN direction.
	 */
	protected String PBCCNCCReWarpPINBlock2PIN(String cryptoText, String account, String decKeyLabel, String decModAndPadding, byte[] decIv,
			String encKeyLabel, String encModAndPadding, byte[] encIv) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCReWarpPINBlock2PIN(cryptoText, account, decKeyLabel, decModAndPadding, decIv, encKeyLabel, encModAndPadding, encIv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Ten arguments forwarded in order; false can also mean an exception.
	 */
	protected boolean PBCCNCCSymmDecAndSetSymmkey(byte[] keyCryptoText, String keyAlg, String keyLabel, String keyType, 
			byte[] cryptoText, byte[] plainText,String modAndPadding,  byte[] iv, boolean isCover, boolean isRealTimeSync) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCSymmDecAndSetSymmkey(keyCryptoText, keyAlg, keyLabel, keyType, cryptoText, plainText, modAndPadding, iv, isCover, isRealTimeSync);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	/**
	 * Returns the helper's String for the block type, key and IV.
	 */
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

	/**
	 * Encrypts the PIN tied to accountNum.
	 */
	protected String HXBPINEncrypt(String pin, String accountNum, String keyLabel, String modAndPadding, byte[] iv) {
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBPINEncrypt(pin, accountNum, keyLabel, modAndPadding, iv);
		} catch (NetSignAgentException e)  {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	/**
	 * Forwards vippan data with the stored key label.
	 */
	protected String HXBVIPPANEncrypt(String vippan, byte[] vippanKey, String vippanType,String keyLabel, String modAndPadding, byte[] iv){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBVIPPANEncrypt(vippan, vippanKey, vippanType, keyLabel, modAndPadding, iv);
		} catch  (NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	/**
	 * Encrypts the payment password with the stored key.
	 */
	protected String HXBPayPwdEncrypt(String password, String keyLabel, String modAndPadding, byte[] iv){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBPayPwdEncrypt(password, keyLabel, modAndPadding, iv);
		} catch  (NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	
	}
	
	/**
	 * Parameters are forwarded in the same order to the helper.
	 */
	protected byte[] HXBBlockDecrypt(String cryptoText, byte[] key, String accountNum, String vipPanType, String blockType,
			String keyLabel, String modAndPadding, byte[] iv){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBBlockDecrypt(cryptoText, key, accountNum, vipPanType, blockType, keyLabel, modAndPadding, iv);
		} catch  (NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	/**
	 * Counterpart of HXBPINEncrypt with the same account number.
	 */
	protected String HXBPINDecrypt(String cryptoText,String accountNum, String keyLabel,	String modAndPadding, byte[] iv){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBPINDecrypt(cryptoText, accountNum, keyLabel, modAndPadding, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	   
	/**
	 * Counterpart of HXBVIPPANEncrypt.
	 */
	protected String HXBVIPPANDecrypt(String cryptoText, byte[] vippanKey ,String vippanType,String keyLabel, String modAndPadding, byte[] iv){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBVIPPANDecrypt(cryptoText, vippanKey, vippanType, keyLabel, modAndPadding, iv);
		} catch  (NetSignAgentException e){
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	/**
	 * Counterpart of HXBPayPwdEncrypt.
	 */
	protected String HXBPayPwdDecrypt(String cryptoText, String keyLabel, String modAndPadding,byte[] iv){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBPayPwdDecrypt(cryptoText, keyLabel, modAndPadding, iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	/**
	 * Computes over mab with the key at keyLabel of keyType.
	 */
	protected String HXBOnlineMessageMACEncrypt(byte[] mab, String keyLabel, String keyType){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBOnlineMessageMACEncrypt(mab, keyLabel, keyType);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	
	}
	
	/**
	 * Takes explicit macKey bytes besides the key label.
	 */
	protected String HXBSequentialFileMACEncrypt(byte[] mab,byte[] macKey, String keyLabel){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBSequentialFileMACEncrypt(mab, macKey, keyLabel);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	
	}
	
	
	/**
	 * rmType is forwarded as an int.
	 */
	protected boolean HXBDeleteSymmKey(String keyLabel, String keyType ,int rmType){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBDeleteSymmKey(keyLabel, keyType, rmType);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}
	
	/**
	 * isCover is forwarded with the algorithm, label and type.
	 */
	protected boolean HXBSymmDecAndSetSymmkey(byte[] cryptoText, String sAlg, String keyLabel, String keyType, boolean isCover){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBSymmDecAndSetSymmkey(cryptoText, sAlg, keyLabel, keyType, isCover);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}
	 
	/**
	 * Returns the generated key bytes.
	 */
	protected byte[] HXBGenSymmKey(String sAlg,String keyLabel, String keyType, boolean isCover){
		
		returnCode = 1;
		try {
			return this.initCUPS().HXBGenSymmKey(sAlg, keyLabel, keyType, isCover);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	
	/**
	 * The parameter pwd shadows the stored pwd field, so the caller's value is the one sent.
	 */
	protected byte[] PBCCNCCSymmkeyBackup(String pwd) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCSymmkeyBackup(pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Also uses the parameter, not the stored pwd, with the backup bytes.
	 */
	protected boolean PBCCNCCRecoverSymmKey(String pwd, byte[] encData) {
		returnCode = 1;
		try {
			return this.initPbcCNCC().PBCCNCCRecoverSymmKey(pwd, encData);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}
	/**
	 * Returns the plaintext bytes, or null on failure.
	 */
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
	
	/**
	 * Returns the helper's String array.
	 */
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
		// Delegates with null alg and iv, leaving both to the helper.
		return this.BOTSDecryptVerify(certID, keyCrypto, crypto, null, null);
	}
	
	protected String[] BOTSEncrypt(String certID, String[] keyCrypto, byte[] plain) {
		// Same null defaults as the three-argument BOTSDecryptVerify.
		return this.BOTSEncrypt(certID, keyCrypto, plain, null, null);
	}

	protected Object reflect(String[] call, Object[] param, Class[] methodType) {
		returnCode = 1;
		try {
			// call[0] is the helper class name and call[1] the method name; a shorter array throws
			// outside these catches.
			String className = call[0], methodName = call[1];
			try {
				Object o = getAgentImpl(className);
				// Only public methods are found, matched exactly by methodType.
				Method m = o.getClass().getMethod(methodName, methodType);
				return m.invoke(o, param);
			} catch (InvocationTargetException e) {
				// Unwraps the exception thrown by the helper so its own error code reaches
				// returnCode.
				throw (NetSignAgentException) e.getTargetException();
			} catch (Exception e) { throw new NetSignAgentException(e.getMessage()); }
		} catch (NetSignAgentException e) {
			// If the class name is unregistered, getAgentImpl returns null, o.getClass() throws,
			// and that exception is wrapped with its message.
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	// creates the project agent once through its private init method, named in reflectMethodMap
	private Object getAgentImpl(String className) {
		// Cached objects in instanceMap are returned before any lookup; since initFacePay also
		// stores its field, reflection and direct calls share one helper.
		String methodName = (String) reflectMethodMap.get(className);
		Object o =  instanceMap.get(className);
		try
		{
			if(o != null)
				return o;
			// getDeclaredMethod sees only methods declared by that exact class, not inherited
			// ones.
			Class clazz = getClass().getSuperclass();
			Method m = clazz.getDeclaredMethod(methodName, (Class[])null);
			// The init methods are private, so access must be opened before invoking.
			m.setAccessible(true);
			o = m.invoke(this, (Object[])null);
			instanceMap.put(className,o);
		}catch(Exception e)
		{
			// Failures are printed, nothing is cached, and null is returned, which reflect then
			// hits.
			e.printStackTrace();
		}
		return o;
	}
	   //FacePay多项加密接口  
     public String[] digitalCurrencyEnvelopeEncrypt(String certId,SensitiveInformation[] plains) {
		// Returns the helper's strings for certId.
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
     public byte[][] digitalCurrencyEnvelopeDecrypt(String certId, String keyCrypto, SensitiveInformation[] siArr) {
		// Counterpart of digitalCurrencyEnvelopeEncrypt.
		returnCode = 1;
		try {
			return initFacePay().digitalCurrencyEnvelopeDecrypt(certId, keyCrypto,siArr);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
      }

	/**
	 * Re-encrypts keyCrypto from decCertId to encCertId with orgInfo.
	 */
	protected byte[] transferEncryptedKey(byte[] keyCrypto, String decCertId, String encCertId, String orgInfo) {
		returnCode = 1;
		try {
			return initSZHB().transferEncryptedKey(keyCrypto, decCertId, encCertId,orgInfo);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	
	}
	
     /**
      * Passes true as the helper's last argument, as do the other SZHB wrappers.
      */
     protected byte[] SZHBGenerateEncryptedKey(String keyType, String certId , String orgInfo) {
    	 returnCode = 1;
 		try {
 			return initSZHB().generateEncryptedKey(keyType,certId,orgInfo,true);
 		} catch (NetSignAgentException e) {
 			returnCode = e.getErrorCode();
 			errMsg = e.getMessage();
 			return null;
 		}
    	
     }
     
     /**
      * Writes encrypted output to outCrypto.
      */
     protected void SZHBBillFileEncrypt(InputStream inPlain, OutputStream outCrypto, byte[] keyCrypto, String modePadding ,byte[] iv,String certId) {
    	 returnCode = 1;
  		try {
  			initSZHB().billFileEncrypt(inPlain,outCrypto,keyCrypto,modePadding,iv,certId,true);
  		} catch (NetSignAgentException e) {
  			returnCode = e.getErrorCode();
  			errMsg = e.getMessage();
  		}
     }
     
     /**
      * Counterpart of SZHBBillFileEncrypt.
      */
     protected void SZHBBillFileDecrypt(InputStream inCrypto, OutputStream outPlain, byte[] keyCrypto, String modePadding ,byte[] iv,String certId) {
    	 returnCode = 1;
  		try {
  			initSZHB().billFileDecrypt(inCrypto,outPlain,keyCrypto,modePadding,iv,certId,true);
  		} catch (NetSignAgentException e) {
  			returnCode = e.getErrorCode();
  			errMsg = e.getMessage();
  		}
     }


    /**
     * Encrypts each element of plain with certId, alg and iv.
     */
    protected byte[][] SZHBEncrypt(byte[][] plain, String certId, String alg, byte[] iv, String orgInfo) {
		returnCode = 1;
		try {
			return initSZHB().SZHBEncrypt(plain,certId,alg,iv,orgInfo,true);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
    }
    /**
     * Takes the key ciphertext and IV from the encrypt call.
     */
    protected byte[][] SZHBDecrypt(byte[] keyCrypto,byte[][] crypto, String certId,byte[] iv) {
		returnCode = 1;
		try {
			return initSZHB().SZHBDecrypt(keyCrypto,crypto,certId,iv,true);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
    }

	/**
	 * Forwarded in order to the helper's keyboard method.
	 */
	protected byte[] QHDBankKeyboardAsymm2SymmEncrypt(byte[] crypto, String decCertId,
													  byte[] cipherBookJson, String keyLabel, String padding, byte[] iv) {
		returnCode = 1;
		try {
			return initQHDYH().keyboardAsymm2SymmEncrypt(crypto, decCertId, cipherBookJson, keyLabel, padding,iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Adds account and pinBlockLength at the end.
	 */
	protected byte[] QHDBankKeyboardAsymm2SymmEncrypt(byte[] crypto, String decCertId, byte[] cipherBookJson,
													  String keyLabel, String padding, byte[] iv, String account,
													  int pinBlockLength) {
		returnCode = 1;
		try {
			return initQHDYH().keyboardAsymm2SymmEncrypt(crypto, decCertId, cipherBookJson, keyLabel, padding,iv, account,
					pinBlockLength);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * The stored pwd is added after attribute.
	 */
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

	/**
	 * Also passes the stored pwd after attribute.
	 */
	protected boolean deleteCert(String certId, String usage, X509Certificate cert, String listName, String attribute) {
		returnCode = 1;
		try {
			return this.initCert().deleteCert( certId,  usage,  cert,  listName,  attribute,pwd);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return false;
		}
	}

	/**
	 * Forwards all seven arguments in order.
	 */
	protected byte[] asymmEncryptConvert(byte[] src, String srcCertId, String decModePadding,
										 String certId, byte[] publicKey, String encModePadding, boolean raw) {
		returnCode = 1;
		try {
			return this.initEncryption().asymmEncryptConvert( src,  srcCertId,  decModePadding,certId,publicKey,encModePadding,raw);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Forwards the TSA certificate string and signing certificate.
	 */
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

	/**
	 * Returns the helper's String array.
	 */
	protected String[] PSCSMakeEnvelope(byte[][] plain, String certId, String alg, byte[] iv) {
		returnCode = 1;
		try {
			return this.initNucc().pscsMakeEnvelope(plain,certId,alg,iv);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}
	/**
	 * Writes ciphertext to crypto and returns the helper's String.
	 */
	protected String PSCSMakeEnvelope(InputStream plain, String certId, String alg, byte[] iv,
									  OutputStream crypto) {
		returnCode = 1;
		try {
			return this.initNucc().pscsMakeEnvelope(plain,certId,alg,iv,crypto);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Counterpart of the array PSCSMakeEnvelope.
	 */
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
	/**
	 * Writes plaintext to outPlain; success shows as returnCode 1.
	 */
	protected void PSCSDecryptEnvelope(String asymmCrypto, InputStream crypto, String certId, byte[] iv,
									   OutputStream outPlain) {
		returnCode = 1;
		try {
			this.initNucc().pscsDecryptEnvelope(asymmCrypto,crypto,certId,iv, outPlain);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
		}
	}

	/**
	 * orgCode and alg are forwarded with certId and certificate.
	 */
	protected byte[] tobaccoMakeEnvelope(byte[] plain ,String certId, X509Certificate cert,
										  byte[] orgCode, String alg)  {
		returnCode = 1;
		try {
			return this.initEnvelope().tobaccoMakeEnvelope(plain, certId, cert,orgCode,alg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

	/**
	 * The same orgCode and alg must be passed as for tobaccoMakeEnvelope.
	 */
	protected byte[] tobaccoDecryptEnvelope(byte[] crypto,byte[] orgCode, String alg){
		returnCode = 1;
		try {
			return this.initEnvelope().tobaccoDecryptEnvelope(crypto,orgCode,alg);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			errMsg = e.getMessage();
			return null;
		}
	}

}
