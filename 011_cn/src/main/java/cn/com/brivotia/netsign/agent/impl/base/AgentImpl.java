package cn.com.brivotia.netsign.agent.impl.base;
import cn.com.brivotia.netsign.agent.basic.BaseAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.CertAgentImpl;
import cn.com.brivotia.netsign.agent.impl.ConfigAgentImpl;
import cn.com.brivotia.netsign.agent.impl.DigestAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EncryptionAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EnvelopeAgentImpl;
import cn.com.brivotia.netsign.agent.impl.KeyAgentImpl;
import cn.com.brivotia.netsign.agent.impl.PdfAgentImpl;
import cn.com.brivotia.netsign.agent.impl.SignAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.BOTSAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.CcfccbAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.ChinaPortAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.CicpaAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.CodeAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.HljAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.InsAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.NuccAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.PcacAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.PinAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.ProjectImpl;
import cn.com.brivotia.netsign.agent.impl.project.QHDBankAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.SZHBAgentImpl;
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
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.RadomNumber;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 * Agent implementation that delegates each operation to a lazily created
 * service agent and records the return code and service cost time.
 */
public class AgentImpl extends BaseAgent 
{

	/**
	 * Uses a single service list. The second flag passed to CommunicatorManager is always true in
	 * the two constructors that build their own manager.
	 */
	public AgentImpl(){
		cm = new CommunicatorManager(true, true);
		instanceMap = new HashMap<>();
	}

	/**
	 * Lets the caller choose between one shared service list and separate lists; the second flag
	 * stays true as in the no-argument constructor.
	 */
	public AgentImpl(boolean usingSingleServiceList) {
		cm = new CommunicatorManager(usingSingleServiceList, true);
		instanceMap = new HashMap<>();
	}

	/**
	 * Shares the given manager with every service agent created later, so all of them talk through
	 * the same connections.
	 */
	public AgentImpl(CommunicatorManager cm) {
		this.cm = cm;
		instanceMap = new HashMap<>();
	}

	public static void logString(String msg) {
		AgentBasic.logString(msg);
	}

	public static void logException(Throwable ex) {
		AgentBasic.logException(ex);
	}
	/**
	 * Generated locally, with no server round trip, so costTime is left unchanged and reset() is
	 * not called. A length of zero or less sets returnCode to -1050 and returns null without
	 * touching the generator. Any positive length, even 1, is passed straight through.
	 */
	protected byte[] makeRandomImpl(int length) {
		
		if(length <= 0){
			returnCode = -1050;
			return null;
		}
		
		return RadomNumber.getRandomBytes(length);
	}

	/**
	 * Unlike the other operations, this does not call reset() first. A failure sets returnCode to
	 * the exception's error code and returns null.
	 */
	public NSMessageOpt sendMsg(NSMessage m) 
	{
		try {
			return initConfig().sendMsg(m);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			return null;
		} finally {
			// Runs on success and on failure, so costTime always reflects the last service call,
			// even one that threw. initConfig() is called again here, but it returns the instance
			// already created in the try block.
			costTime = initConfig().getServiceTotalCost();
		}
	}
	

	/**
	 * Every operation below follows the same pattern. reset() clears the previous result, the
	 * lazily created service agent does the work, and reset(e) records the failure. The method
	 * then returns null or false, and the finally block copies that agent's total service cost
	 * into costTime.
	 */
	protected String getServerInfoImpl(String request)
	{
		reset();
		try {
			return initConfig().getServerInfo(request);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally {
			costTime = initConfig().getServiceTotalCost();
		}
	}

	protected String serverInfoImpl(String request)
	{
		reset();
		try{
			return initConfig().serverInfo(request);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initConfig().getServiceTotalCost();
		}
	}

	/**
	 * Returns nothing, so a failure shows only through the state that reset(e) leaves.
	 */
	protected void clientDebugImpl(byte[] request){
		reset();
		try {
			initConfig().clientDebug(request);
		} catch (NetSignAgentException e) {
			reset(e);
		} finally {
			costTime = initConfig().getServiceTotalCost();
		}
	}

	 /**
	  * False means either that the server answered negatively or that the call threw; the recorded
	  * return code tells the two apart.
	  */
	 protected boolean heartbeatImpl() {
		reset();
		try {
			return initConfig().heartbeat();
		} catch (NetSignAgentException e) {
			reset(e);
			return false;
		} finally {
			costTime = initConfig().getServiceTotalCost();
		}
	}

	 protected String messageDigestImpl(byte[] origData, String digestAlg){
		 reset();
		 try {
			return initDigest().messageDigest(origData, digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally {
			costTime = initDigest().getServiceTotalCost();
		}
	 }

	 protected byte[] digestImpl(byte[] origData, String digestAlg)
	 {
		reset();
		try {
			return initDigest().digest(origData, digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally {
			costTime = initDigest().getServiceTotalCost();
		}
	 }

	 protected byte[] localDigestImpl(byte[] origData, String digestAlg, byte[] partnerID, byte[] localX, byte[] localY)
	 {
		reset();
		try {
			return initDigest().localDigest(origData, digestAlg, partnerID, localX, localY);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally {
			costTime = initDigest().getServiceTotalCost();
		}
	 }

	 /**
	  * Stream overload. The stream is handed on as is and is not closed here.
	  */
	 protected byte[] localDigestImpl(InputStream origData, String digestAlg, byte[] partnerID, byte[] localX, byte[] localY)
	 {
		 reset();
		 try {
			return initDigest().localDigest(origData, digestAlg, partnerID, localX, localY);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally {
			costTime = initDigest().getServiceTotalCost();
		}
	 }

	 protected byte[] largeMessageDigestImpl(InputStream origData, String dn, String digestAlg)
	 {
		reset();
		try {
			return initDigest().largeMessageDigest(origData, dn, digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally {
			costTime = initDigest().getServiceTotalCost();
		}
	 }
	 
	protected byte[] messageDigestForSM2Impl(InputStream origData, String dn, String digestAlg, byte[] UID){
		reset();
		try{
			return initDigest().messageDigestForSM2(origData, dn, digestAlg, UID);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally{
			costTime = initDigest().getServiceTotalCost();
		}
	}

	 protected byte[] SM3DigestImpl(byte[] origData)
	 {
		reset();
		try {
			return initDigest().SM3Digest(origData);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally {
			costTime = initDigest().getServiceTotalCost();
		}
	 }

	 protected byte[] SM3DigestWithIdImpl(byte[] origData, byte[] partnerRootModulus, byte[] partnerRootPuKeyPrime192)
	 {
		 reset();
		 try {
			return initDigest().SM3DigestWithId(origData, partnerRootModulus, partnerRootPuKeyPrime192);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally {
			costTime = initDigest().getServiceTotalCost();
		}
	 }

	 protected byte[] SM3DigestWithIdImpl(byte[] origData, X509Certificate partnerCertificate)
	 {
		reset();
		try {
			return initDigest().SM3DigestWithId(origData, partnerCertificate);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally {
			costTime = initDigest().getServiceTotalCost();
		}
	 }

	 protected byte[] SM3DigestWithIdImpl(byte[] origData, byte[] partnerID, byte[] partnerRootModulus, byte[] partnerRootPuKeyPrime192)
	 {
		reset();
		try {
			return initDigest().SM3DigestWithId(origData, partnerID, partnerRootModulus, partnerRootPuKeyPrime192);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally {
			costTime = initDigest().getServiceTotalCost();
		}
	 }

	/**
	 * The third argument of p1Sign is always null on this path.
	 */
	protected byte[] p1SignImpl(byte[] message, String dn)
	{
		reset();
		try {
			return initSign().p1Sign(message, dn,null);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected String rawSignImpl(byte[] origBytes, String mark) {
		reset();
		try{
			return initSign().rawSign(origBytes, mark);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected String rawSignImpl(byte[] origBytes, String mark, String digestAlg) {
		reset();
		try{
			return initSign().rawSign(origBytes, mark, digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Has no finally block, so costTime keeps the value from the previous operation. The same
	 * holds for the next two overloads.
	 */
	protected String rawSignImpl(byte[] origBytes, String mark,String digestAlg, String authCode) {
		
		reset();
		try{
			return initSign().rawSign(origBytes, mark, digestAlg,authCode);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}
	 
	protected byte[] rawSignImpl(byte[] origBytes, String dn, String digestAlg, boolean p7Flag, int idType, byte[] partnerId, String authCode){
		
		reset();
		try{
			return initSign().rawSign(origBytes, dn, digestAlg,p7Flag,idType,partnerId,authCode);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}
	
	/**
	 * Signs with a private key passed in by the caller rather than with one named by a DN.
	 */
	protected byte[] rawSignImpl(byte[] origBytes,byte[] kekPriKey,String alg,String curve, String digestAlg, boolean p7Flag, int idType, byte[] partnerId){
		
		reset();
		try{
			return initSign().rawSign(origBytes, kekPriKey, alg,curve, digestAlg,p7Flag,idType,partnerId);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected byte[] rawSignImpl(byte[] origBytes, String dn, String digestAlg, boolean p7Flag, int idType, byte[] partnerId){
		
		reset();
		try{
			return initSign().rawSign(origBytes, dn, digestAlg,p7Flag,idType,partnerId);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected String rawSignHashImpl(byte[] hashData, String mark, String digestAlg) {
		reset();
		try {
			return initSign().rawSignHash(hashData, mark, digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}

	}

	protected String[] rawSignHashImpl(byte[] hashData, String digestAlg,boolean isQuan, CSRParameters csr)
	{
		reset();
		try {
			return initSign().rawSignHash(hashData, digestAlg,isQuan, csr);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected Object[] rawSignHashImpl(byte[] hashData, String digestAlg, String dn, boolean useTSA)
	{
		reset();
		try{
			return initSign().rawSignHash(hashData, digestAlg, dn,useTSA);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected String detachedSignHashImpl(byte[] hashData, String mark,String digestAlg) {
		
		reset();
		try {
			return initSign().detachedSignHash(hashData, mark,digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * The service returns raw bytes, which are Base64-encoded here so this overload returns a
	 * String like the other detached variant.
	 */
	protected String detachedSignHashImpl(byte[] hashData, String digestAlg, String dn, boolean useTSA){
		
		reset();
		try{
			return Base64.encode(initSign().detachedSignHash(hashData, digestAlg,dn,useTSA));
		}catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected String detachedSignatureHashImpl(byte[] hashData, String digestAlg, CSRParameters csr, boolean createTS) {
		reset();
		try {
			return initSign().detachedSignHash(hashData, digestAlg, csr, createTS);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * A failed call and a signature that does not verify both return false; only returnCode
	 * distinguishes them.
	 */
	protected boolean rawVerifyImpl(byte[] origBytes, byte[] signature, String dn) 
	{
		reset();
		try {
			return initSign().rawVerify(origBytes, signature, dn);
		} catch (NetSignAgentException e) {
			reset(e);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected boolean rawVerifyImpl(byte[] origBytes, String signature, String dn) 
	{
		reset();
		try {
			return initSign().rawVerify(origBytes, signature, dn);
		} catch (NetSignAgentException e) {
			reset(e);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected boolean rawVerifyImpl(byte[] origBytes, String signature, String dn, String digestAlg) 
	{
		reset();
		try {
			return initSign().rawVerify(origBytes, signature, dn,digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	 
	 
	/**
	 * Static, so it is shared by every AgentImpl instance.
	 */
	private static Map reflectMethodMap = new HashMap<>();

	/**
	 * The service agents below start as null and are created on first use by the matching init
	 * method. Each is then reused for the life of this AgentImpl and never replaced.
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

	private ProjectImpl projectAgent;

	private QHDBankAgentImpl qhdBankAgent;

	private PdfAgentImpl pdfAgent;

	private CicpaAgentImpl cicpaAgent;
	
	/**
	 * Every init method creates its agent once and hands it the shared manager cm. Later calls
	 * return the same instance.
	 */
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
	
	/**
	 * The digest agent must exist before the sign agent is built, because the digestAgent field is
	 * passed directly. Signing and digest calls therefore share one DigestAgentImpl. pwd is passed
	 * with the value it has at the first signing call.
	 */
	private SignAgentImpl initSign() {
		if (signAgent == null) {
			initDigest();
			signAgent = new SignAgentImpl(cm, pwd, digestAgent);
		}
		return signAgent;
	}
	
	/**
	 * pwd is passed with the value it has when the cert agent is first created.
	 */
	private CertAgentImpl initCert() 
	{
		if (certAgent == null) {
			certAgent = new CertAgentImpl(cm, pwd);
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
	 * initCert() is called for its side effect, because the certAgent field is read directly on
	 * the next line. The key agent comes from the return value of initKey() instead.
	 */
	private EncryptionAgentImpl initEncryption() {
		if (encryptionAgent == null) {
			initCert();
			encryptionAgent = new EncryptionAgentImpl(cm, certAgent,
					initKey());
		}
		return encryptionAgent;
	}
	
	private NuccAgentImpl initNucc() {
		if (nuccAgent == null) {
			nuccAgent = new NuccAgentImpl(cm);
		}
		return nuccAgent;
	}
	
	private NcpAgentImpl initNcp() {
		if (ncpAgent == null) {
			ncpAgent = new NcpAgentImpl(cm);
		}
		return ncpAgent;
	}
	
	/**
	 * All four dependencies are read from fields, so each init call must come before the
	 * constructor. Otherwise a null would be passed in place of an agent. The calls are cheap when
	 * the agents already exist, and the STC agent shares those same instances.
	 */
	private StcAgentImpl initStc() {
		if (stcAgent == null) {
			initSign();
			initEncryption();
			initKey();
			initCert();
			stcAgent = new StcAgentImpl(cm, pwd, signAgent, encryptionAgent,
					keyAgent, certAgent);
		}
		return stcAgent;
	}
	
	/**
	 * Same ordering rule as initStc(): the sign, encryption and digest fields must be filled
	 * before they are passed in.
	 */
	private CqpAgentImpl initCqp() {
		if (cqpAgent == null) {
			initSign();
			initEncryption();
			initDigest();
			cqpAgent = new CqpAgentImpl(cm, pwd, signAgent, encryptionAgent,digestAgent);
		}
		return cqpAgent;
	}
	
	private CrcAgentImpl initCrc() {
		if (crcAgent == null) {
			crcAgent = new CrcAgentImpl(cm);
		}
		return crcAgent;
	}
	
	/**
	 * Passes the certAgent and encryptionAgent fields as they stand at this moment, without
	 * initialising them first. Each is non-null only if another operation has already created it.
	 */
	private InsAgentImpl initIns() {
		if (insAgent == null) {
			insAgent = new InsAgentImpl(cm, certAgent, encryptionAgent);
		}
		return insAgent;
	}
	
	private CibcAgentImpl initCibc() {
		if (cibcAgent == null) {
			cibcAgent = new CibcAgentImpl(cm);
		}
		return cibcAgent;
	}
	
	private PcacAgentImpl initPcac() {
		if (pcacAgent == null) {
			pcacAgent = new PcacAgentImpl(cm);
		}
		return pcacAgent;
	}
	
	private ChinaPortAgentImpl initChinaPort() {
		if (chinaPortAgent == null) {
			chinaPortAgent = new ChinaPortAgentImpl(cm);
		}
		return chinaPortAgent;
	}
	
	private KplAgentImpl initKpl() {
		if (kplAgent == null) {
			kplAgent = new KplAgentImpl(cm);
		}
		return kplAgent;
	}
	
	private HljAgentImpl initHlj() {
		if (hljAgent == null) {
			hljAgent = new HljAgentImpl(cm);
		}
		return hljAgent;
	}
	
	private CodeAgentImpl initCode() {
		if (codeAgent == null) {
			codeAgent = new CodeAgentImpl(cm);
		}
		return codeAgent;
	}
	
	/**
	 * initEncryption() must run first because the encryptionAgent field is passed directly. That
	 * call also creates the cert and key agents.
	 */
	private PinAgentImpl initPin() {
		if (pinAgent == null) {
			initEncryption();
			pinAgent = new PinAgentImpl(cm, encryptionAgent);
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

	/**
	 * The envelope, sign and cert agents are created first so that the fields passed to the
	 * constructor are set. Because initSign() runs, the digest agent is created as well.
	 */
	private PbcAmAgentImpl initPbcAm() {
		if (pbcAmAgent == null) {
			initSign();
			initEnvelope();
			initCert();
			pbcAmAgent = new PbcAmAgentImpl(cm, envelopeAgent, signAgent,certAgent);
		}
		return pbcAmAgent;
	}

	private PbcCNCCAgentImpl initPbcCNCC() {
		if (pbcCNCCAgent == null) {
			pbcCNCCAgent = new PbcCNCCAgentImpl(cm);
		}
		return pbcCNCCAgent;
	}

	private CUPSAgentImpl initCUPS() {
		if (CUPSAgent == null) {
			CUPSAgent = new CUPSAgentImpl(cm);
		}
		return CUPSAgent;
	}

	private BOTSAgentImpl initBots() {
		if (botsAgent == null) {
			botsAgent = new BOTSAgentImpl(cm);
		}
		return botsAgent;
	}

	/**
	 * Shares the same encryption agent as the other operations, so it must be initialised before
	 * the field is read.
	 */
	private SZHBAgentImpl initSZHB() {
		if (szhbAgent == null) {
			initEncryption();
			szhbAgent = new SZHBAgentImpl(cm,encryptionAgent);
		}
		return szhbAgent;
	}

	private ProjectImpl initProject() {
		if (projectAgent == null) {
			projectAgent = new ProjectImpl(cm);
		}
		return projectAgent;
	}

	private QHDBankAgentImpl initQHDYH() {
		if (qhdBankAgent == null) {
			qhdBankAgent = new QHDBankAgentImpl(cm);
		}
		return qhdBankAgent;
	}

	private CicpaAgentImpl initCicpa() {
		if (cicpaAgent == null) {
			cicpaAgent = new CicpaAgentImpl(cm);
		}
		return cicpaAgent;
	}

	/**
	 * pwd is passed with the value it has at the first PDF operation.
	 */
	private PdfAgentImpl initPdf() {
		if (pdfAgent == null) {
			pdfAgent = new PdfAgentImpl(cm, pwd);
		}
		return pdfAgent;
	}
}
