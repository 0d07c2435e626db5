/*
 * Implements the agent's operations as thin wrappers over lazily built helper objects: config,
 * digest, sign, cert, envelope, key and encryption helpers, plus one helper per project. Nearly
 * every Impl method calls reset(), forwards its arguments to one helper inside try, hands any
 * NetSignAgentException to reset(e), and returns null, false, 0 or an error code instead of
 * throwing. Most of them also copy that helper's getServiceTotalCost() into costTime in a finally
 * block. Callers learn the outcome through returnCode, errMsg and costTime, which later calls
 * overwrite. The private init methods build each helper once, creating the helpers it depends on
 * first, so dependent helpers share the same instances. A reflection path, reflectImpl with
 * getAgentImpl, can reach a few helpers by class name and invoke their public methods directly.
 */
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
import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.base.XMLVerifyResult;
import java.security.PublicKey;
import java.util.ArrayList;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.service.SecurityRandom;
import cn.com.brivotia.netsign.base.BarCodeParameters;
import java.io.OutputStream;
import cn.com.brivotia.netsign.util.FileUtils;
import cn.com.brivotia.netsign.agent.CUPCQPType;
import cn.com.brivotia.netsign.agent.impl.project.cup.BcpAgentImpl;
import cn.com.brivotia.netsign.base.IESParameter;
import java.security.PrivateKey;
import cn.com.brivotia.netsign.agent.PBCCRCAgentResult;
import java.util.List;
import cn.com.brivotia.netsign.pojo.param.SensitiveInformation;
import cn.com.brivotia.netsign.util.DataUtils;
import java.util.Properties;
import cn.com.brivotia.netsign.base.PDFParameters;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import cn.com.brivotia.netsign.agent.VerifyResult;
import cn.com.brivotia.netsign.base.AsymmKeyResult;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import cn.com.brivotia.netsign.base.DerivedParam;
import java.util.Set;

/**
 * Agent implementation that delegates each operation to a lazily created
 * service agent and records the return code and service cost time.
 */
public class AgentImpl extends BaseAgent 
{

	/**
	 * Builds its own CommunicatorManager with both constructor flags true and starts with an empty
	 * instanceMap. No helper exists yet; each one is created on its first use, and every helper
	 * receives this same cm.
	 */
	public AgentImpl(){
		cm = new CommunicatorManager(true, true);
		instanceMap = new HashMap<>();
	}

	/**
	 * Same as the no-argument constructor except that the caller chooses the first
	 * CommunicatorManager flag; the second flag stays true.
	 */
	public AgentImpl(boolean usingSingleServiceList) {
		cm = new CommunicatorManager(usingSingleServiceList, true);
		instanceMap = new HashMap<>();
	}

	/**
	 * Uses the caller's CommunicatorManager as given instead of creating one, so several agents
	 * can be built over one instance. As with the other constructors, no helper is built until
	 * first use.
	 */
	public AgentImpl(CommunicatorManager cm) {
		this.cm = cm;
		instanceMap = new HashMap<>();
	}

	/**
	 * Static pass-through to AgentBasic.logString. decryptEnvelopeImpl uses it to log a null
	 * output stream before it reports the failure.
	 */
	public static void logString(String msg) {
		AgentBasic.logString(msg);
	}

	/**
	 * Static pass-through to AgentBasic.logException, so the logging target is decided in
	 * AgentBasic, not here.
	 */
	public static void logException(Throwable ex) {
		AgentBasic.logException(ex);
	}
	/**
	 * Generates random bytes locally through RadomNumber. No helper is involved, so costTime is
	 * not touched, and unlike the other wrappers reset() is not called first. A length of zero or
	 * less sets returnCode to -1050 and returns null before any bytes are produced; for example,
	 * makeRandomImpl(0) gives null and -1050.
	 */
	protected byte[] makeRandomImpl(int length) {
		
		if(length <= 0){
			returnCode = -1050;
			return null;
		}
		
		return RadomNumber.getRandomBytes(length);
	}

	/**
	 * Sends a ready-made NSMessage through the config helper. It does not call reset(). On failure
	 * it copies e.getErrorCode() straight into returnCode instead of passing the exception to
	 * reset(e). The finally block runs after the return value has been computed, so costTime
	 * covers this send on both the success and the failure path.
	 */
	public NSMessageOpt sendMsg(NSMessage m) 
	{
		try {
			return initConfig().sendMsg(m);
		} catch (NetSignAgentException e) {
			returnCode = e.getErrorCode();
			return null;
		} finally {
			costTime = initConfig().getServiceTotalCost();
		}
	}
	

	/**
	 * Asks the config helper for server information keyed by request. Because finally runs after
	 * the return expression is evaluated, costTime reflects this call even when the helper throws
	 * and null is returned.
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

	/**
	 * Twin of getServerInfoImpl that calls the config helper's serverInfo instead of
	 * getServerInfo. Failure gives null, with the exception handed to reset(e).
	 */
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
	 * Sends request bytes to the config helper's clientDebug. Nothing is returned, so a caller can
	 * see a failure only through the state that reset(e) records.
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
	  * Returns the config helper's heartbeat result. An exception maps to false, which callers can
	  * tell apart from a negative heartbeat only through the state that reset(e) records.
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

	 /**
	  * Digest wrappers from here on use the digest helper. initSign also passes that helper into
	  * the sign helper, so digests and signatures share one DigestAgentImpl. This form returns the
	  * helper's String result, while digestImpl below returns bytes.
	  */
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

	 /**
	  * Byte-array counterpart of messageDigestImpl over the same digest helper. Failure returns
	  * null.
	  */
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

	 /**
	  * Forwards partnerID, localX and localY unchanged to localDigest. Nothing is checked at this
	  * level, so null arrays reach the helper as they are.
	  */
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
	  * Stream overload of localDigestImpl. This method neither reads nor closes the stream; it
	  * hands it straight to the helper.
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

	 /**
	  * Digests a stream through largeMessageDigest. Note the argument order: the dn comes before
	  * digestAlg, both here and in the helper call.
	  */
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
	 
	/**
	 * Stream digest that also passes a UID byte array to messageDigestForSM2. The UID is forwarded
	 * unchecked; failure returns null.
	 */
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

	 /**
	  * SM3 digest of a byte array with no extra parameters. costTime is read from the digest
	  * helper after the call.
	  */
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

	 /**
	  * This SM3DigestWithId overload takes the two partner root arrays without a partnerID; the
	  * four-argument overload below adds one in front.
	  */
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

	 /**
	  * Overload that passes the partner's X509Certificate instead of the two raw root arrays.
	  */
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

	 /**
	  * Overload that adds partnerID ahead of the two root arrays. Otherwise it behaves like the
	  * three-argument form, returning null on failure.
	  */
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
	 * Signs through the sign helper's p1Sign and always passes null as its third argument. On the
	 * first call, initSign also builds the digest helper it depends on.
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

	/**
	 * rawSign with only a mark and no digest algorithm. The helper's String result is returned
	 * unchanged, or null on failure.
	 */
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

	/**
	 * Same as the two-argument rawSignImpl plus an explicit digest algorithm. CUPBCPRawSignImpl
	 * calls this overload after it builds its plain text and upper-cases the algorithm name.
	 */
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
	 * Adds authCode to the three-argument form. This overload has no finally block, so it leaves
	 * costTime unassigned.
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
	 
	/**
	 * Returns raw signature bytes rather than a String. p7Flag, idType, partnerId and authCode go
	 * through unchanged, and with no finally block costTime is left unassigned.
	 */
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
	 * Signs with key material supplied as kekPriKey bytes, together with alg and curve, instead of
	 * naming a server-side dn. There is no finally block, so costTime is left unassigned.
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

	/**
	 * Same as the authCode byte overload but without authCode. Unlike that overload, this one
	 * records costTime.
	 */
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

	/**
	 * Signs a hash the caller has already computed, so no digest is taken at this level; digestAlg
	 * is forwarded to the helper as given.
	 */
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

	/**
	 * Returns the String array from rawSignHash for a CSR-based request. isQuan is passed through
	 * unchanged.
	 */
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

	/**
	 * Returns an Object array from rawSignHash. useTSA is forwarded with the dn.
	 */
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

	/**
	 * Detached signature over a precomputed hash, returned as the helper's String.
	 */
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
	 * This overload receives bytes from the helper and Base64-encodes them. Encoding runs only
	 * when the helper returns normally; on an exception null comes back and nothing is encoded.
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

	/**
	 * Although its name says Signature rather than Sign, this wrapper calls the same
	 * detachedSignHash helper method, using the CSRParameters and createTS overload.
	 */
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
	 * Raw verify with the signature as bytes. false means either a failed check or an exception,
	 * and the two can be told apart only through what reset(e) records.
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

	/**
	 * String-signature variant of rawVerifyImpl. Any decoding is left to the helper; this wrapper
	 * does no blank check.
	 */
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

	/**
	 * Adds a digest algorithm to the String-signature verify. CUPBCPRawVerifyImpl's certificate-ID
	 * path ends up here after it builds its plain text.
	 */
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
	 * Static table shared by all instances, mapping helper class names to the names of the private
	 * init methods that create those helpers; getAgentImpl reads it. The static block further down
	 * fills it, and must stay after this declaration, because static initializers run in textual
	 * order.
	 */
	private static Map reflectMethodMap = new HashMap<>();

	/**
	 * Each helper field below stays null until its init method first runs. From then on it holds
	 * the one instance this agent uses for every later call.
	 */
	private ConfigAgentImpl configAgent;

	/**
	 * Shared with signAgent and CqpAgentImpl, which both receive this same instance.
	 */
	private DigestAgentImpl digestAgent;

	/**
	 * Shared with the Stc, Cqp and PbcAm helpers, which receive this instance instead of building
	 * their own.
	 */
	private SignAgentImpl signAgent;

	/**
	 * Shared with the encryption, Ins, Stc and PbcAm helpers.
	 */
	private CertAgentImpl certAgent;

	/**
	 * Shared with PbcAmAgentImpl.
	 */
	private EnvelopeAgentImpl envelopeAgent;

	/**
	 * Shared with the encryption and Stc helpers.
	 */
	private KeyAgentImpl keyAgent;

	/**
	 * Shared with the Stc, Cqp, Ins, Pin and SZHB helpers.
	 */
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
	 * Creates the config helper on first use and returns the same object on every later call. The
	 * finally blocks of the config wrappers call this again, which only returns the existing
	 * helper.
	 */
	private ConfigAgentImpl initConfig() {
		if (configAgent == null) {
			configAgent = new ConfigAgentImpl(cm);
		}
		return configAgent;
	}
	
	/**
	 * Lazy digest helper. initSign and initCqp also trigger it indirectly, so it may already exist
	 * before any digest wrapper runs.
	 */
	private DigestAgentImpl initDigest() {
		if (digestAgent == null) {
			digestAgent = new DigestAgentImpl(cm);
		}
		return digestAgent;
	}
	
	/**
	 * initDigest() must run before the constructor call, because the sign helper receives the
	 * digestAgent field directly; without that step the first signing call would pass null. pwd is
	 * read here only once, when the helper is built.
	 */
	private SignAgentImpl initSign() {
		if (signAgent == null) {
			initDigest();
			signAgent = new SignAgentImpl(cm, pwd, digestAgent);
		}
		return signAgent;
	}
	
	/**
	 * The cert helper also receives pwd at construction time. initEncryption, initStc and
	 * initPbcAm reach this helper through the certAgent field after calling this method.
	 */
	private CertAgentImpl initCert() 
	{
		if (certAgent == null) {
			certAgent = new CertAgentImpl(cm, pwd);
		}
		return certAgent;
	}
	
	/**
	 * The envelope helper takes no other helper. initPbcAm reuses the instance through the
	 * envelopeAgent field.
	 */
	private EnvelopeAgentImpl initEnvelope() {
		if (envelopeAgent == null) {
			envelopeAgent = new EnvelopeAgentImpl(cm);
		}
		return envelopeAgent;
	}
	
	/**
	 * The key helper takes no other helper. initEncryption passes the instance this method
	 * returns.
	 */
	private KeyAgentImpl initKey() {
		if (keyAgent == null) {
			keyAgent = new KeyAgentImpl(cm);
		}
		return keyAgent;
	}
	
	/**
	 * Builds the cert helper first and then reads the certAgent field, while the key helper comes
	 * from initKey()'s return value. Either way, both are the shared instances.
	 */
	private EncryptionAgentImpl initEncryption() {
		if (encryptionAgent == null) {
			initCert();
			encryptionAgent = new EncryptionAgentImpl(cm, certAgent,
					initKey());
		}
		return encryptionAgent;
	}
	
	/**
	 * Stand-alone project helpers such as this one need no other helper, so only cm is passed.
	 */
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
	 * Depends on four shared helpers. initEncryption already creates the key and cert helpers, so
	 * the later initKey() and initCert() calls only return existing objects. They still keep all
	 * four fields non-null if the order of these calls changes.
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
	 * Receives the shared sign, encryption and digest helpers plus pwd. initSign already creates
	 * the digest helper, so initDigest() here only returns it.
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
	 * The encryption helper, and with it the cert helper, is created first so InsAgentImpl
	 * receives non-null, shared certAgent and encryptionAgent instances.
	 */
	private InsAgentImpl initIns() {
		if (insAgent == null) {
			initEncryption();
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
	 * initEncryption() runs first because the constructor reads the encryptionAgent field
	 * directly.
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
	 * Needs the shared envelope, sign and cert helpers. All three are created before the
	 * constructor reads their fields.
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
	 * Builds the shared encryption helper first, and with it the cert and key helpers, because the
	 * constructor reads the encryptionAgent field.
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
	 * The PDF helper receives pwd once, at construction.
	 */
	private PdfAgentImpl initPdf() {
		if (pdfAgent == null) {
			pdfAgent = new PdfAgentImpl(cm, pwd);
		}
		return pdfAgent;
	}

	// Protected wrapper methods that verify, sign and check signatures, each delegating to the
	// signing agent and recording the service cost.


	protected boolean rawVerifyByPublicKeyImpl(byte[] origBytes, String signedStr, String algHash, String pubKeyId) {
		// Verifies with a public key named by pubKeyId rather than with a certificate. false on
		// any NetSignAgentException.
		reset();
		try {
			return initSign().rawVerifyByPubkey(origBytes, signedStr, algHash, pubKeyId);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * Overload that takes a PublicKey object instead of an identifier; the helper method keeps the
	 * same name.
	 */
	protected boolean rawVerifyByPublicKeyImpl(byte[] origBytes, String signedStr, String algHash, PublicKey publicKey) {
		reset();
		try {
			return initSign().rawVerifyByPubkey(origBytes, signedStr, algHash, publicKey);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Calls rawVerifySimple with the digest algorithm set to null. The four-argument overload
	 * below supplies one.
	 */
	protected boolean rawVerifySimpleImpl(byte[] origBytes, String signedStr, String dn) {
		reset();
		try {
			return initSign().rawVerifySimple(origBytes, signedStr, dn, null);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * Same as the three-argument form, with an explicit digest algorithm forwarded.
	 */
	protected boolean rawVerifySimpleImpl(byte[] origBytes, String signedStr, String dn, String digestAlg) {
		reset();
		try {
			return initSign().rawVerifySimple(origBytes, signedStr, dn, digestAlg);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Verifies against a certificate the caller supplies. Exceptions become false.
	 */
	protected boolean rawAfterwardsVerifyImpl(byte[] plainText, String signedText, X509Certificate cert) {
		reset();
		try {
			return initSign().rawAfterwardsVerify(plainText, signedText, cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Adds algHash between the signed text and the certificate.
	 */
	protected boolean rawAfterwardsVerifyImpl(byte[] plainText, String signedText, String algHash, X509Certificate cert) {
		reset();
		try {
			return initSign().rawAfterwardsVerify(plainText, signedText, algHash, cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Verifies a precomputed digest. Both dn and certificate are forwarded even when one of them
	 * is null.
	 */
	protected boolean rawAfterwardsVerifyHashImpl(byte[] digest, String signedStr, String dn, X509Certificate certificate,
			String digestAlg) {
		reset();
		try {
			return initSign().rawAfterwardsVerifyHash(digest, signedStr, dn, certificate, digestAlg);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Hash verification with dn and certificate through rawVerifyHash. false on failure.
	 */
	protected boolean rawVerifyHashImpl(byte[] digest, String signedStr, String dn, X509Certificate cert,
			String digestAlg) {
		reset();
		try {
			return initSign().rawVerifyHash(digest, signedStr, dn, cert, digestAlg);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * Adds a PublicKey between dn and cert; the other arguments keep their order.
	 */
	protected boolean rawVerifyHashImpl(byte[] digest, String signedStr, String dn, PublicKey pk, X509Certificate cert,
			String digestAlg) {
		reset();
		try {
			return initSign().rawVerifyHash(digest, signedStr, dn, pk, cert, digestAlg);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Routes to nssRawVerifyHash with label and key both null, so the certificate is the only
	 * verifying material supplied.
	 */
	protected boolean rawVerifyHashImpl(byte[] digest, String signed, String algHash, X509Certificate cert) {
		reset();
		try {
			return initSign().nssRawVerifyHash(digest, signed, algHash, null, null, cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * The most general raw verify: label, key, certificate, digest algorithm, idType and userId
	 * all pass through unchanged.
	 */
	protected boolean rawVerifyImpl(byte[] plain, byte[] signed, String label, PublicKey key,
			X509Certificate cert, String digestAlg, int idType, byte[] userId) {
		reset();
		try {
			return initSign().rawVerify(plain, signed, label, key, cert, digestAlg, idType, userId);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * tsaText is forwarded along with the public key. false on any NetSignAgentException.
	 */
	protected boolean rawVerifyImpl(byte[] plainText, byte[] signedBytes, String tsaText, PublicKey publickey) {
		reset();
		try {
			return initSign().rawVerify(plainText, signedBytes, tsaText, publickey);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * A null or all-whitespace Base64 signature sets errMsg, sets returnCode to -1026 and returns
	 * false before any helper is built; for example, "  " trims to length 0 and stops here.
	 * Otherwise the signature is decoded and passed to the byte overload, which calls reset()
	 * again.
	 */
	protected boolean rawVerifyImpl(byte[] plainText, String signedBytes, String tsaText, PublicKey publickey, String algHash) {
		reset();
		if (signedBytes == null || signedBytes.trim().length() == 0) {
			errMsg = "The signedBytes can't be empty";
			returnCode = -1026;
			return false;
		} else {
			return rawVerifyImpl(plainText, Base64.decode(signedBytes), tsaText, publickey, algHash);
		}
	}

	/**
	 * Byte form reached from the String overload above; it records sign-helper cost in finally.
	 */
	protected boolean rawVerifyImpl(byte[] plainText, byte[] signedBytes, String tsaText, PublicKey publickey, String algHash) {
		reset();
		try {
			return initSign().rawVerify(plainText, signedBytes, tsaText, publickey, algHash);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Names the verifying certificate by DN instead of passing a key.
	 */
	protected boolean rawVerifyImpl(byte[] plainText, byte[] signedText, String tsaText, String certDN) {
		reset();
		try {
			return initSign().rawVerify(plainText, signedText, tsaText, certDN);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * Same blank check and -1026 path as the public-key String overload. It then Base64-decodes
	 * the signature and delegates to the byte overload that takes certDN.
	 */
	protected boolean rawVerifyImpl(byte[] plainText, String signedBytes, String tsaText, String certDN, String algHash) {
		reset();
		if (signedBytes == null || signedBytes.trim().length() == 0) {
			errMsg = "The signedBytes can't be empty";
			returnCode = -1026;
			return false;
		} else {
			return rawVerifyImpl(plainText, Base64.decode(signedBytes), tsaText, certDN, algHash);
		}
	}

	/**
	 * Byte form reached from the String overload above. false on failure.
	 */
	protected boolean rawVerifyImpl(byte[] plainText, byte[] signedText, String tsaText, String certDN, String algHash) {
		reset();
		try {
			return initSign().rawVerify(plainText, signedText, tsaText, certDN, algHash);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Certificate-based verify. Here algHash comes before tsaText, unlike the public-key and DN
	 * overloads where it comes last.
	 */
	protected boolean rawVerifyImpl(byte[] plainText, byte[] signedBytes, String algHash, String tsaText, X509Certificate cert) {
		reset();
		try {
			return initSign().rawVerify(plainText, signedBytes, algHash, tsaText, cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Calls the helper's rawVerify4QLBKB with the certificate and algHash. false on failure.
	 */
	protected boolean rawVerify4QLBKBImpl(byte[] plainText, byte[] signedBytes, String algHash, X509Certificate cert) {
		reset();
		try {
			return initSign().rawVerify4QLBKB(plainText, signedBytes, algHash, cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Returns the GenericCertificate from RAWVerify4UKey2G, or null on failure. The standard
	 * string is forwarded unchanged.
	 */
	protected GenericCertificate RAWVerify4UKey2GImpl(byte[] plainText, byte[] signed, X509Certificate cert, String algHash,
			String standard) {
		reset();
		try {
			return initSign().RAWVerify4UKey2G(plainText, signed, cert, algHash, standard);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Returns the String array from unstandardDetachedSignature. useTSA and standard go through
	 * unchanged.
	 */
	protected String[] unstandardDetachedSignatureImpl(byte[] plainText, String subject, boolean useTSA,
			String standard) {
		reset();
		try {
			return initSign().unstandardDetachedSignature(plainText, subject, useTSA, standard);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * A blank signedText gives -1026 and null. Otherwise the text is decoded from Base64 and the
	 * byte overload is called.
	 */
	protected GenericCertificate unstandardDetachedVerifyImpl(byte[] plainText, String signedText, String tsaText,
			boolean needCert, String standard) {
		reset();
		if (signedText == null || signedText.trim().length() == 0) {
			errMsg = "The signedText can't be empty";
			returnCode = -1026;
			return null;
		} else {
			return unstandardDetachedVerifyImpl(plainText, Base64.decode(signedText), tsaText, needCert, standard);
		}
	}

	/**
	 * Byte form reached from the String overload above. null on failure.
	 */
	protected GenericCertificate unstandardDetachedVerifyImpl(byte[] plainText, byte[] signedText, String tsaText, boolean needCert,
			String standard) {
		reset();
		try {
			return initSign().unstandardDetachedVerify(plainText, signedText, tsaText, needCert, standard);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * Chain check by certificate DN. The helper's String result is returned as is.
	 */
	protected String VerifyCertChainProcessorImpl(String certDN) {
		reset();
		try {
			return initSign().VerifyCertChainProcessor(certDN);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * Returns the GenericCertificate that the helper produces for the given certificate, or null
	 * on failure.
	 */
	protected GenericCertificate verifyCertificateImpl(X509Certificate cert) {
		reset();
		try {
			return initSign().verifyCertificate(cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * Base64-encodes the helper's byte result before returning it. Encoding is skipped when the
	 * helper throws.
	 */
	protected String XMLAlipaySignImpl(byte[] xml, String subjectDN) {
		reset();
		try {
			return Base64.encode(initSign().XMLAlipaySign(xml, subjectDN));
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * Returns the helper's ArrayList without looking at any element, unlike
	 * XMLSignatureVerifyImpl.
	 */
	protected ArrayList XMLAlipayVerifyImpl(byte[] xml, X509Certificate cert) {
		reset();
		try {
			return initSign().XMLAlipayVerify(xml, cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * Returns the helper's list for the given certificate unchanged.
	 */
	protected ArrayList XMLVerifyByCertImpl(byte[] xml, X509Certificate cert) {
		reset();
		try {
			return initSign().XMLVerifyByCert(xml, cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * XML detached signing with a single tbsID. Returns the helper's String array.
	 */
	protected String[] XMLDetachedSignImpl(byte[] xml, boolean needCanonial, String tbsID, String signCertSubject, String sigID) {
		reset();
		try {
			return initSign().XMLDetachedSign(xml, needCanonial, tbsID, signCertSubject, sigID);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Adds algHash and canonicalType to the single-tbsID form.
	 */
	protected String[] XMLDetachedSignImpl(byte[] xml, boolean needCanonial, String tbsID, String signCertSubject, String sigID, String algHash, String canonicalType) {
		reset();
		try {
			return initSign().XMLDetachedSign(xml, needCanonial, tbsID, signCertSubject, sigID, algHash, canonicalType);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * Takes an array of tbsID values; the other overloads take one.
	 */
	protected String[] XMLDetachedSignImpl(byte[] xml, boolean needCanonial, String[] tbsID, String signCertSubject, String sigID) {
		reset();
		try {
			return initSign().XMLDetachedSign(xml, needCanonial, tbsID, signCertSubject, sigID);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Enveloped XML signature with the helper's defaults for hash and canonicalisation.
	 */
	protected String[] XMLEnvelopedSignImpl(byte[] xml, boolean needCanonial, String signCertSubject, String sigID) {
		reset();
		try {
			return initSign().XMLEnvelopedSign(xml, needCanonial, signCertSubject, sigID);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * Adds algHash and canonicalType.
	 */
	protected String[] XMLEnvelopedSignImpl(byte[] xml, boolean needCanonial, String signCertSubject, String sigID, String algHash, String canonicalType) {
		reset();
		try {
			return initSign().XMLEnvelopedSign(xml, needCanonial, signCertSubject, sigID, algHash, canonicalType);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Enveloping XML signature; null on failure.
	 */
	protected String[] XMLEnvelopingSignImpl(byte[] xml, boolean needCanonial, String signCertSubject, String sigID) {
		reset();
		try {
			return initSign().XMLEnvelopingSign(xml, needCanonial, signCertSubject, sigID);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Adds algHash and canonicalType to the enveloping form.
	 */
	protected String[] XMLEnvelopingSignImpl(byte[] xml, boolean needCanonial, String signCertSubject, String sigID, String algHash, String canonicalType) {
		reset();
		try {
			return initSign().XMLEnvelopingSign(xml, needCanonial, signCertSubject, sigID, algHash, canonicalType);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Copies errMsg and returnCode from the first element of the result, an XMLVerifyResult. A
	 * verification failure that the helper reports inside its result, rather than by throwing, is
	 * therefore still visible to callers.
	 */
	protected ArrayList XMLSignatureAfterwardsVerifyImpl(byte[] xml, boolean needCanonical, boolean needCert) {
		reset();
		ArrayList res;
		try {
			res = initSign().XMLSignatureAfterwardsVerify(xml, needCanonical, needCert);
			// The list must be non-empty and must start with an XMLVerifyResult. An empty list
			// throws IndexOutOfBoundsException and another element type throws ClassCastException,
			// and neither is caught here.
			XMLVerifyResult result = (XMLVerifyResult) res.get(0);
			errMsg = result.getErrMsg();
			returnCode = result.getReturnCode();
			return res;
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Same result copying as XMLSignatureAfterwardsVerifyImpl, with the same requirement that
	 * element 0 is an XMLVerifyResult.
	 */
	protected ArrayList XMLSignatureVerifyImpl(byte[] xml, boolean needCanonical, boolean needCert) {
		reset();
		ArrayList res;
		try {
			res = initSign().XMLSignatureVerify(xml, needCanonical, needCert);
			XMLVerifyResult result = (XMLVerifyResult) res.get(0);
			errMsg = result.getErrMsg();
			returnCode = result.getReturnCode();
			return res;
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * Returns the helper's String array for this XML signing variant, which takes tbsID, subject
	 * and sigID.
	 */
	protected String[] XMLTenPaySignImpl(byte[] xml, String tbsID, String signCertSubject, String sigID) {
		reset();
		try {
			return initSign().XMLTenPaySign(xml, tbsID, signCertSubject, sigID);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	//百付宝XML签名接口
	protected String[] XMLBaiFuBaoSignImpl(byte[] xml, String tbsID, String signCertSubject, String sigID) {
		// Same shape as the preceding XML signing wrapper, with its own helper method.
		reset();
		try {
			return initSign().XMLBaiFuBaoSign(xml, tbsID, signCertSubject, sigID);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * keyName and hasPubCert are forwarded unchanged. null on failure.
	 */
	protected String[] XMLChinaPortSignImpl(byte[] xml, String signCertSubject, String sigID, String keyName,
			boolean hasPubCert) {
		reset();
		try {
			return initSign().XMLChinaPortSign(xml, signCertSubject, sigID, keyName, hasPubCert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * Enveloping variant that takes needCanonial and keyName.
	 */
	protected String[] XMLChinaPortEnvelopingSignImpl(byte[] xml, boolean needCanonial, String keyName, String signCertSubject, String sigID) {
		reset();
		try {
			return initSign().XMLChinaPortEnvelopingSign(xml, needCanonial, keyName, signCertSubject, sigID);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * Verifies with a caller certificate and returns the helper's list without inspecting it,
	 * unlike the two upper-case XMLSignature wrappers.
	 */
	protected ArrayList xmlSignatureVerifyImpl(byte[] xml, boolean needCanonical, X509Certificate cert) {
		reset();
		try {
			return initSign().xmlSignatureVerify(xml, needCanonical, cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * isContianPBC is forwarded as the last argument of detachedSign.
	 */
	protected String detachedSignImpl(byte[] origBytes, String dn, String digestAlg, boolean isContianPBC) {
		reset();
		try {
			return initSign().detachedSign(origBytes, dn, digestAlg, isContianPBC);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Public, although the surrounding wrappers are protected. It calls the helper's
	 * detachedSignByKeyLabelImpl with the key label.
	 */
	public String dettachedSignByKeyLabelImpl(byte[] origBytes, String keyLabel) {
		reset();
		try {
			return initSign().detachedSignByKeyLabelImpl(origBytes, keyLabel);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Returns detached signature bytes from p7DetachedSign rather than the String that
	 * detachedSignImpl returns.
	 */
	protected byte[] p7detachedSignImpl(byte[] origBytes, String dn, String digestAlg) {
		reset();
		try {
			return initSign().p7DetachedSign(origBytes, dn, digestAlg);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Three-argument detached signing returning the helper's String.
	 */
	protected String detachedSignImpl(byte[] origBytes, String dn, String digestAlg) {
		reset();
		try {
			return initSign().detachedSign(origBytes, dn, digestAlg);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * userid overload. With no finally block, costTime is left unassigned.
	 */
	protected String detachedSignImpl(byte[] origBytes, String dn, String digestAlg, byte[] userid) {
		reset();
		try {
			return initSign().detachedSign(origBytes, dn, digestAlg, userid);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		}
	}

	/**
	 * Takes a byte signature and returns the signer certificate wrapper, or null.
	 */
	protected GenericCertificate detachedVerifyImpl(byte[] origBytes, byte[] signed) {
		reset();
		try {
			return initSign().detachedVerify(origBytes, signed);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * String-signature form of the two-argument verify.
	 */
	protected GenericCertificate detachedVerifyImpl(byte[] origBytes, String signedStr) {
		reset();
		try {
			return initSign().detachedVerify(origBytes, signedStr);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Adds tsaText and needCert to the byte form.
	 */
	protected GenericCertificate detachedVerifyImpl(byte[] plainText, byte[] signedText, String tsaText,
			boolean needCert) {
		reset();
		try {
			return initSign().detachedVerify(plainText, signedText, tsaText, needCert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Adds algHash before tsaText.
	 */
	protected GenericCertificate detachedVerifyImpl(byte[] plainText, byte[] signedText, String algHash, String tsaText,
			boolean needCert) {
		reset();
		try {
			return initSign().detachedVerify(plainText, signedText, algHash, tsaText, needCert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * String signature with tsaText and needCert.
	 */
	protected GenericCertificate detachedVerifyImpl(byte[] plainText, String signedText, String tsaText, boolean needCert) {
		reset();
		try {
			return initSign().detachedVerify(plainText, signedText, tsaText, needCert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * String signature with algHash, tsaText and needCert.
	 */
	protected GenericCertificate detachedVerifyImpl(byte[] plainText, String signedText, String algHash, String tsaText,
			boolean needCert) {
		reset();
		try {
			return initSign().detachedVerify(plainText, signedText, algHash, tsaText, needCert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * userid overload. With no finally block, costTime is left unassigned.
	 */
	protected GenericCertificate detachedVerifyImpl(byte[] plainText, String signedText, String algHash, String tsaText,
			boolean needCert, byte[] userid) {
		reset();
		try {
			return initSign().detachedVerify(plainText, signedText, algHash, tsaText, needCert, userid);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		}
	}

	/**
	 * Returns the helper's Object array; its contents are not examined here.
	 */
	protected Object[] detachedVerify4UKey2GImpl(byte[] plainText, byte[] signedText, String tsaText, boolean needCert,
			String standard) {
		reset();
		try {
			return initSign().detachedVerify4UKey2G(plainText, signedText, tsaText, needCert, standard);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}



    /**
     * verify the detached signature of the generic message for the UKey 2G mode
     */
    protected Object[] detachedVerify4UKey2GImpl (byte[] plainText, String signedText, String tsaText,
                                                 boolean needCert, String standard) {
        // Base64-decodes signedText inside the try and calls the byte overload's helper method.
        // Unlike the String rawVerifyImpl overloads, there is no blank check before decoding.
        reset();
        try {
            return initSign().detachedVerify4UKey2G(plainText,  Base64.decode(signedText), tsaText, needCert, standard);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }
    
    /**
     * Verify the digest's signedText with agent specified Cert
     * 
     * @param digest
     * @param signedText
     * @param cert
     * @return true if verify success, or else false
     */
    protected boolean digestVerifyImpl(byte[] digest, byte[] signedText,
            X509Certificate cert) {
        // Any NetSignAgentException becomes false, after reset(e).
        reset();
        try {
            return initSign().digestVerify(digest, signedText, cert);
        } catch (NetSignAgentException e) {
            reset(e);
            return false;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Generate the barcode which type is 128.
     * 
     * @param para
     * @param msg
     * @return
     */
    protected byte[] generateBarCode128Impl(BarCodeParameters para, String msg) {
        // Bar-code generation goes through the sign helper, so the first call here also builds the
        // digest helper.
        reset();
        try {
            return initSign().generateBarCode128(para, msg);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected byte[] generateBarCode39Impl(BarCodeParameters para, String msg,
            boolean addCheckSUM, float wideFactor, boolean displayStartStop) {
        // Forwards addCheckSUM, wideFactor and displayStartStop unchanged.
        reset();
        try {
            return initSign().generateBarCode39(para, msg, addCheckSUM,
                    wideFactor, displayStartStop);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected byte[] generateBarCode417Impl(byte[] msg, boolean isBinary,
            int errorCorrectLevel, float aspectRatio, float yheight,
            int returnFormat) {
        // Takes the message as bytes with isBinary, and forwards errorCorrectLevel, aspectRatio,
        // yheight and returnFormat unchanged.
        reset();
        try {
            return initSign().generateBarCode417(msg, isBinary,
                    errorCorrectLevel, aspectRatio, yheight, returnFormat);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected byte[] generateBarCodeCodabarImpl(BarCodeParameters para,
            String msg, float wideFactor, boolean displayStartStop) {
        // Forwards wideFactor and displayStartStop without checks.
        reset();
        try {
            return initSign().generateBarCodeCodabar(para, msg, wideFactor,
                    displayStartStop);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected byte[] generateBarCodeInter25Impl(BarCodeParameters para,
            String msg, boolean addCheckSUM, float wideFactor) {
        // Forwards addCheckSUM and wideFactor.
        reset();
        try {
            return initSign().generateBarCodeInter25(para, msg, addCheckSUM,
                    wideFactor);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected byte[] generateBarCodeQRCodeImpl(byte[] msg, int encodeMode,
            int errorCorrecting, int barSize, int returnFormat) {
        // Message as bytes; encodeMode, errorCorrecting, barSize and returnFormat pass through.
        reset();
        try {
            return initSign().generateBarCodeQRCode(msg, encodeMode,
                    errorCorrecting, barSize, returnFormat);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected String generateRandomImpl(int ranLength, String encCertDN,
            X509Certificate encCert, String encalg, boolean noEnc,
            PublicKey pubk, SecurityRandom ran) {
        // Goes through the encryption helper, so its first use also builds the cert and key
        // helpers. The random bytes come back Base64-encoded, and encoding happens only if the
        // helper returns normally.
        reset();
        try {
            return Base64.encode(initEncryption().generateRandom(ranLength,
                    encCertDN, encCert, encalg, noEnc, pubk, ran));
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    /**
     * generate the X509Certificate with the specified der-encoding certificate
     *
     * @param cert
     * @return java.security.cert.X509Certificate
     */
    protected X509Certificate generateCertificateImpl(byte[] cert) {
        // Any Exception from NetSignAgentUtil.generateCertificate, not only NetSignAgentException,
        // is mapped to error -100050. costTime is not assigned.
        reset();
        try {
            return NetSignAgentUtil.generateCertificate(cert);
        } catch (Exception e) {
            try {
                // The new exception is thrown and caught at once so that reset(ex) receives it.
                // Nothing escapes, and null is returned.
                throw new NetSignAgentException(-100050,
                        "use the base64Cert cann't generate cert");
            } catch (NetSignAgentException ex) {
                reset(ex);
               return null;
            }
        }
    }

    /**
     * generate the X509Certificate,
     *
     * @param base64Cert
     * @param cert
     * @return
     */
    protected X509Certificate generateX509Impl(String base64Cert,
            X509Certificate cert) {
        reset();
        try {
            // A non-null cert takes priority: base64Cert is ignored and the certificate is passed
            // through NetSignAgentUtil.transcertificate.
            if (cert != null) {
                cert = NetSignAgentUtil.transcertificate(cert);
                cert.getSubjectDN();
                return cert;
            }
            // With no cert, a null or blank base64Cert returns null without recording an error.
            if (base64Cert == null || base64Cert.trim().length() == 0)
                return null;
            // The decoded bytes go through generateCertificateImpl, which calls reset() again and
            // returns null on failure.
            byte[] certBs = NetSignAgentUtil.decode(base64Cert);
            cert = generateCertificateImpl(certBs);
            cert = NetSignAgentUtil.transcertificate(cert);
            cert.getSubjectDN();
            return cert;
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        }

    }

    /**
     * generate the plaintext with the fileName and filecontent
     *
     * @param fileName
     *            file name without path
     * @param filecontent
     *            file content
     * @return plaintext which formatted like " flagInfoLEN lenInfo fileNameInfo"
     */
    protected byte[] makePlainTextWithFileImpl(String fileName, byte[] filecontent) {
        reset();
        byte[] fileNameBs = null;
        try {
            // The file name is encoded as GBK. If that throws, the platform default charset is
            // used, which can give a different byte length and so different length fields.
            fileNameBs = fileName.getBytes("GBK");
        } catch (Exception e) {
            fileNameBs = fileName.getBytes();
        }
        // zeros supplies left padding. Each count is written as decimal ASCII digits,
        // right-aligned in an 8-byte field.
        byte[] zeros = "00000000".getBytes();
        byte[] nameLenBytes = "0".getBytes();
        byte[] header = "00000000".getBytes();
        // filecontent and fileName must not be null; their lengths are read without a check.
        int fileLen = filecontent.length;
        int nameLen = fileNameBs.length;
        nameLenBytes = Integer.toString(nameLen, 10).getBytes();
        // The inner count covers the name-length field, the name and the content: 8 + nameLen +
        // fileLen.
        byte[] totalLenBytes = Integer.toString(fileLen + nameLen + 8, 10)
                .getBytes();
        // Inner block = 8-byte inner count + 8-byte name length + name + content. Worked example:
        // name "a.txt" (5 bytes) and 10 content bytes give the count 23, written as "00000023",
        // the name length "00000005", and a block of 16+5+10 = 31 bytes.
        byte[] fileSubTotal = new byte[16 + nameLen + filecontent.length];
        // First come 8 - totalLenBytes.length zero bytes. A count longer than 8 digits makes this
        // length negative and System.arraycopy throws IndexOutOfBoundsException, so the total must
        // stay below 100000000.
        System.arraycopy(zeros, 0, fileSubTotal, 0, 8 - totalLenBytes.length);
        System.arraycopy(totalLenBytes, 0, fileSubTotal,
                8 - totalLenBytes.length, totalLenBytes.length);
        // The name length goes into bytes 8 to 15 with the same right-aligned padding.
        System.arraycopy(zeros, 0, fileSubTotal, 8, 8 - nameLenBytes.length);
        System.arraycopy(nameLenBytes, 0, fileSubTotal,
                16 - nameLenBytes.length, nameLenBytes.length);
        System.arraycopy(fileNameBs, 0, fileSubTotal, 16, fileNameBs.length);
        System.arraycopy(filecontent, 0, fileSubTotal,
                16 + fileNameBs.length, filecontent.length);
        // nameLenBytes is reused to hold the inner block length, 31 in the example.
        nameLenBytes = Integer.toString(fileSubTotal.length, 10).getBytes();
        // Final layout: an 8-byte header of zeros, an 8-byte outer count, then the inner block.
        // The example yields 47 bytes starting "00000000" "00000031" "00000023" "00000005",
        // followed by the name and the content.
        byte[] finalBytes = new byte[16 + fileSubTotal.length];
        System.arraycopy(header, 0, finalBytes, 0, 8);
        System.arraycopy(zeros, 0, finalBytes, 8, 8 - nameLenBytes.length);
        System.arraycopy(nameLenBytes, 0, finalBytes,
                16 - nameLenBytes.length, nameLenBytes.length);
        System.arraycopy(fileSubTotal, 0, finalBytes, 16,
                fileSubTotal.length);
        return finalBytes;
    }

    /**
     * PBC detached signature for the plain text
     *
     * @param plainText
     *            plain text
     * @param subject
     *            the sign subject
     * @param pwd
     *            the password for the key
     * @return the base64-encoded signature
     *
     */
    protected String PBCDetachedSignatureImpl(byte[] plainText, String subject, byte[] pwd) {
        reset();
        try {
            // The sign helper receives the pwd argument, not the agent's inherited pwd field. The
            // signature bytes are Base64-encoded on success.
            return Base64.encode(initSign().PBCDetachedSignature(plainText, subject, pwd));
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }

    }

    /**
     * PBC raw signature for the plain text
     *
     * @param plainText
     *            plain text
     * @param subject
     *            the sign subject
     * @param pwd
     *            the password for the key
     * @return the base64-encoded signature
     *
     */
    protected String PBCRAWSignatureImpl(byte[] plainText, String subject, byte[] pwd) {
        reset();
        try {
            // Raw counterpart of PBCDetachedSignatureImpl: the pwd argument is passed through and
            // the result is Base64-encoded.
            return Base64.encode(initSign().PBCRAWSignature(plainText, subject, pwd));
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }

    }

    /**
     * simple detached verify for the plain text which generate the plaintext
     * with user cert
     *
     * @param origBytes
     *            plain text, format=[user cert der] + [plain text]
     * @param certStr
     *            format=[user cert der]
     * @return the signer's cert
     */
    protected GenericCertificate detachedVerifySimpleImpl(byte[] origBytes, String certStr) {
        reset();
        try {
            // Forwards origBytes and certStr unchanged. null on failure.
            return initSign().detachedVerifySimple(origBytes, certStr);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * detached afterwards verify for the message
     * @param plainText
     * @param signedText
     * @return
     */
    protected GenericCertificate detachedAfterwardsVerifyImpl(InputStream plainText, String signedText) {
        reset();
        try {
            // The stream is passed to the helper unread; this wrapper does not close it.
            return initSign().detachedAfterwardsVerify(plainText, signedText);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * detach verify
     *
     * @param plainText  plain text
     *
     * @param signed  signature cms der
     *
     * @return signer's cert der
     *
     * @see GenericCertificate
     *
     */
    protected GenericCertificate detachedVerifyImpl(InputStream plainText, byte[] signed) {
        reset();
        try {
            // The helper method takes the signature first and the stream second, the reverse of
            // this wrapper's parameter order.
            return initSign().detachedVerify(signed, plainText);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     *
     * @param digest  Hash of plain text
     * @param signedText signature
     * @param digestAlg Hash algorithm
     * @return signer's cert der
     */
    protected GenericCertificate detachedAfterwardsVerifyHashImpl(byte[] digest, String signedText, String digestAlg) {
        reset();
        try {
            // Returns the signer certificate for a precomputed digest, or null.
            return initSign().detachedAfterwardsVerifyHash(digest, signedText, digestAlg);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * generate the detached signature for the nonstandard signing method
     *
     * @param origBytes
     *            the specified plain text
     * @param dn
     *            the sign cert dn
     * @param standard
     *            the nonstandard signing method
     * @return the signature
     */
    protected String nonstandardDetachedSignImpl(byte[] origBytes, String dn,
            String standard) {
        reset();
        try {
            // Maps the nonstandard wrapper name to the helper's unstandardDettachedSign.
            return initSign().unstandardDettachedSign(origBytes, dn, standard);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * verify the detached signature for the nonstandard verify method
     *
     * @return the signed message's signer cert
     */
    protected GenericCertificate nonstandardDetachedVerifyImpl(byte[] origBytes, String signedStr, String standard) {
        reset();
        try {
            // Maps to unstandardDettachedVerify.
            return initSign().unstandardDettachedVerify(origBytes, signedStr, standard);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create raw signature for the plain text with agent specified parameters
     *
     * @param plainText plain text
     * @param digestAlg the digest algorithm.
     *                  If null, then use the default digest algorithm by agent or else use the given digest algorithm.
     * @param useTSA  flag if use TSA timestamp. true or false
     * @param csr     certificate parameter set
     * @return raw signature cms data
     */
    protected String rawSignatureImpl(byte[] plainText, String digestAlg,
            boolean useTSA, CSRParameters csr) {
        reset();
        try {
            // digestAlg is forwarded unchanged, null included. Returns the helper's String.
            return initSign().rawSignature(plainText, digestAlg, useTSA, csr);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create raw signature for the plain text with agent specified parameters
     *
     * @param plainText
     * @param subject
     * @param useTSA
     * @return
     */
    protected String[] rawSignatureImpl(byte[] plainText, String subject,
            boolean useTSA) {
        reset();
        try {
            // Returns the helper's String array for subject-based signing.
            return initSign().rawSignature(plainText, subject, useTSA);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * create a raw signature for the digest of the plaintext,The agent ready for digest the plaintext
     *
     * @param plainText
     *            the specified plaintext
     * @param subject
     *            the domain name
     * @param algHash
     *            digest algorithm
     * @param useTSA
     *            flag if use TSA timestamp
     * @return the signature
     */
    protected String[] rawSignatureImpl(byte[] plainText, String subject,String algHash,boolean useTSA) {
        reset();
        try {
            // Adds algHash to the subject-based form.
            return initSign().rawSignature(plainText, subject, algHash, useTSA);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * create a raw signature for the digest of the plaintext,The agent ready
     * for digest the plaintext
     *
     * @param plainText
     *            the specified plaintext
     * @param signSubject
     *            the sign cert dn
     * @param algHash
     *            digest algorithm
     * @return the base64-encoded signature
     */
    protected String rawSignatureImpl(InputStream plainText, String signSubject,
            String algHash) {
        reset();
        try {
            // Stream signing whose byte result is Base64-encoded before returning.
            return Base64.encode(initSign().rawSignature(plainText, signSubject, algHash));
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create raw signature for the plain text with agent specified parameters
     * 
     * @param plainText
     *            plain text
     * @param algHash
     *            the digest algorithm
     * @param pfx
     *            cert with key der bytes
     * @param pfxpin
     *            cert's pin
     * @return raw signature cms data
     */
    protected String[] rawSignWithPFXImpl(byte[] plainText, String algHash,
            byte[] pfx, String pfxpin, boolean useTSA) {
        reset();
        try {
            // pfx bytes and pfxpin go to the helper as given; nothing is validated here.
            return initSign().rawSignWithPFX(plainText, algHash, pfx, pfxpin,
                    useTSA);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create detach signature for the plain text with agent specified
     * parameters
     * 
     * @param plainText
     *            plain text
     * @param digestAlg
     *            the digest algorithm, if null, then use the default digest
     *            algorithm by agent or else use the given digest algorithm
     * @param useTSA
     *            flag if use TSA timestamp. true or false
     * @param csr
     *            certificate parameter set
     * @return detach signature cms data
     */
    protected String detachedSignatureImpl(byte[] plainText, String digestAlg,
            boolean useTSA, CSRParameters csr) {
        reset();
        try {
            // CSR-based detached signature; null on failure.
            return initSign().detachedSignature(plainText, digestAlg, useTSA, csr);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create detach signature for the plain text with agent specified
     * parameters
     * 
     * @param plainText
     *            plain text
     * @param subject
     *            the sign cert dn
     * @param algHash
     *            the digest algorithm
     * @param useTSA
     *            flag if use TSA timestamp. true or false
     * @return detach signature cms data
     */
    protected String[] detachedSignatureImpl(byte[] plainText, String subject,
            String algHash, boolean useTSA)  {
        reset();
        try {
            // Subject-based detached signature returning a String array.
            return initSign().detachedSignature(plainText, subject, algHash,useTSA);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create detach signature for the plain text with agent specified
     * parameters
     * 
     * @param plainText
     *            plain text
     * @param algHash
     *            the digest algorithm
     * @param useTSA
     *            flag if use TSA timestamp. true or false
     * @return detach signature cms data
     */
    protected String[] detachedSignWithPFXImpl(byte[] plainText,
            String algHash, byte[] pfx, String pfxpin, boolean useTSA) {
        reset();
        try {
            // Detached signing with caller-supplied PFX bytes and pin.
            return initSign().detachedSignWithPFX(plainText, algHash, pfx,
                    pfxpin, useTSA);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * 对PDF、WORD、RTF、MHT、TXT等格式的文件进行不可逆的摘要签名
     * @param plainText 输入数据流
     * @param digestAlg 摘要算法
     * @param useTSA 是否使用时间戳
     * @param signSubject 签章证书主题
     * @return 返回签名pkcs#7 der格式签名值的Base64编码
     */
    protected String detachedSignatureImpl(InputStream plainText, String digestAlg,
            boolean useTSA, String signSubject) {
        reset();
        try {
            // Stream input with a subject; returns the helper's String.
            return initSign().detachedSignature(plainText, digestAlg, useTSA, signSubject);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * 对PDF、WORD、RTF、MHT、TXT等格式的文件进行不可逆的摘要签名
     * @param plainText 输入数据流
     * @param digestAlg 摘要算法
     * @param useTSA 是否使用时间戳
     * @param csr 新申请证书请求的参数
     * @return 返回签名pkcs#7 der格式签名值的Base64编码
     */
    protected String detachedSignatureImpl(InputStream plainText,
            String digestAlg, boolean useTSA, CSRParameters csr) {
        reset();
        try {
            // Stream input with CSR parameters.
            return initSign().detachedSignature(plainText, digestAlg, useTSA, csr);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }
    
    /**
     * 对PDF、WORD、RTF、MHT、TXT等格式的文件进行不可逆的摘要签名
     * @param plainText 输入数据流
     * @param digestAlg 摘要
     * @param useTSA 是否使用时间戳
     * @param signSubject 签章证书主题
     * @return 返回签名pkcs#1 der格式签名值
     */
    protected byte[] detachedSignImpl(InputStream plainText, String digestAlg,
            boolean useTSA, String signSubject)  {
        reset();
        try {
            // Stream input; returns signature bytes rather than a String.
            return initSign().detachedSign(plainText, digestAlg, useTSA, signSubject);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create attach signature for the plain text with agent specified parameters
     *
     * @param plainText
     *            plain text
     * @param digestAlg
     *            the digest algorithm, if null, then use the default digest
     *            algorithm by agent or else use the given digest algorithm
     * @param useTSA
     *            flag if use TSA timestamp. true or false
     * @param csr
     *            certificate parameter set
     * @return attach signature cms data
     */
    protected String attachedSignatureImpl(byte[] plainText, String digestAlg,
            boolean useTSA, CSRParameters csr) {
        reset();
        try {
            // CSR-based attached signature.
            return initSign().attachedSignature(plainText, digestAlg, useTSA, csr);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create attach signature for the plain text with agent specified parameters
     *
     * @param plainText
     *            plain text
     * @param digestAlg
     *            the digest algorithm
     * @param useTSA
     *            flag if use TSA timestamp. true or false
     * @return attach signature cms data
     */
    protected byte[] attachedSignImpl(byte[] plainText, String digestAlg,
            boolean useTSA, String certId)  {
        reset();
        try {
            // Returns attached signature bytes for a certId.
            return initSign().attachedSign(plainText, digestAlg, useTSA, certId);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create attach signature for the plain text with agent specified parameters
     *
     * @param plainText
     *            plain text
     * @param digestAlg
     *            the digest algorithm
     * @param useTSA
     *            flag if use TSA timestamp. true or false
     * @return attach signature cms data
     */
    protected String attachedSignatureImpl(byte[] plainText, String digestAlg,
            boolean useTSA, String certId)  {
        reset();
        try {
            // String form of the certId attached signature.
            return initSign().attachedSignature(plainText, digestAlg, useTSA, certId);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create attach signature for the plain text with agent specified parameters
     *
     * @param plainText
     *            plain text
     * @param digestAlg
     *            the digest algorithm
     * @param useTSA
     *            flag if use TSA timestamp
     * @return attach signature cms data
     */
    protected String attachedSignatureImpl(byte[] plainText, String digestAlg,
            boolean useTSA, String certId, byte[] userid)  {
        reset();
        try {
            // userid overload. With no finally block, costTime is left unassigned.
            return initSign().attachedSignature(plainText, digestAlg, useTSA, certId, userid);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        }
    }

    /**
     * Create attach signature for the plain text with agent specified
     * parameters
     * 
     * @param plain
     *            stream of plain text
     * @param plainPath
     *            plain text file path
     * @param outCrypto
     *            stream of Attached CMS (base64 encoded bytes)
     * @param certId
     *            the sign cert id
     */
    protected void attachedSignImpl(InputStream plain, String plainPath, OutputStream outCrypto, String certId) {
        reset();
        try {
            // Streams the signed output into outCrypto. The return in catch only ends the method;
            // finally still records costTime.
            initSign().attachedSign(plain, plainPath, outCrypto, certId);
        } catch (NetSignAgentException e) {
            reset(e);
            return;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     *
     * @param signed
     */
    protected byte[][] attachedVerifyImpl(byte[] signed) {
        reset();
        try {
            // Calls attachedVerify2. On failure, the catch falls through to the trailing return
            // null.
            return initSign().attachedVerify2(signed);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    /**
     *
     * @param signed
     * @return
     */
    protected byte[][] attachedVerifyImpl(String signed) {
        reset();
        try {
            // String input to attachedVerify2, with the same fall-through to null.
            return initSign().attachedVerify2(signed);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    /**
     * attach verify for stream
     * 
     * @param inCrypto
     *            stream of Attached CMS (base64 encoded bytes)
     * @param outPlain
     *            output stream of plaint text
     * @param plainPath
     *            attached plain text file path
     * @return GenericCertificate object of generic certificate
     * @see GenericCertificate
     */
    protected GenericCertificate attachedVerifyImpl(InputStream inCrypto, OutputStream outPlain, String plainPath) {
        reset();
        try {
            // Writes the recovered plain text to outPlain and returns the signer certificate.
            return initSign().attachedVerify(inCrypto, outPlain, plainPath);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }
    
    /**
     * create the detached signature for the specified plain text with scene cert
     * 
     * @param origBytes
     *            plain text
     * @param dn
     *            the sign cert dn
     * @param csr
     *            certificate parameter set
     * @return detached signature
     */
    protected String signWithSceneCertImpl(byte[] origBytes, String dn, CSRParameters csr) {
        reset();
        try {
            // Signs with a scene certificate described by csr.
            return initSign().signWithSceneCert(origBytes, dn, csr);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }
    
 
    /**
     * create the detached signature for the plain text with the encryption cert
     * and specified message digest algorithm
     * 
     * @param origBytes
     *            plain text
     * @param dn
     *            the cert dn
     * @param digestAlg
     *            the digest algorithm
     * @return detached signature
     */
    protected String detachedSignWithEncCertImpl(byte[] origBytes, String dn, String digestAlg) {
        reset();
        try {
            // Signs with the encryption certificate named by dn.
            return initSign().detachedSignWithEncCert(origBytes, dn, digestAlg);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * 获取加密证书，供客户端进行加密中加密密钥使用
     * 
     * @param dn
     *            证书识别名标志
     * @return X509Certificate
     * @see X509Certificate
     */
    protected X509Certificate getEncCertImpl(String dn) {
        reset();
        try {
            // Certificate wrappers from here use the cert helper, which is built with pwd on first
            // use.
            return initCert().getEncCert(dn);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 获取网关支持的所有证书列表
     * 
     * @return GenericCertificate的Map
     * @see GenericCertificate
     */
    protected Map getGenericCertificateImpl() {
        reset();
        try {
            // Returns the helper's Map of certificates as is.
            return initCert().getGenericCertificate();
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }
    
    /**
     * 获取证书列表的证书
     * 
     * @param listName 证书列表名称
     * @return GenericCertificate的Map
     * @see GenericCertificate
     */
    protected Map getCertFromListNameImpl(String listName) {
        reset();
        try {
            // Looks up certificates by list name.
            return initCert().getCertFromListName(listName);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 获取网关支持的符合条件(bankCode)的证书列表
     * 
     * @param bankCode
     *            银行代码
     * @return GenericCertificate的数组
     * @see GenericCertificate
     */
    protected GenericCertificate[] getGenericCertificateImpl(String bankCode) {

        reset();
        try {
            // Array lookup by bank code. The envelope and double-certificate wrappers below reuse
            // this to resolve a DN.
            return initCert().getGenericCertificate(bankCode);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 更新证书
     * 
     * @param bankCode
     *            银行代码
     * @param cert
     *            要更新的证书
     * @return 成功即为true 否则false
     * @see X509Certificate
     */
    protected boolean uploadCertImpl(String bankCode, X509Certificate cert) {
        reset();
        try {
            // false on failure.
            return initCert().uploadCert(bankCode, cert);
        } catch (NetSignAgentException e) {
            reset(e);
            return false;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 更新证书到网关的所有服务
     * 
     * @param bankCode
     *            银行代码
     * @param cert
     *            要更新的证书
     * @return 各服务的执行结果
     * @see X509Certificate
     */
    protected int[] uploadCert2AllServicesImpl(String bankCode,
            X509Certificate cert) {
        reset();
        try {
            // Returns the helper's per-service results, or null.
            return initCert().uploadCert2AllServices(bankCode, cert);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 校验证书路，用户根据证书识别名称来校验证书路径的有效性
     * 
     * @param dn
     *            证书识别名称
     * @return 成功即为true 否则false
     */
    protected boolean checkCertChainImpl(String dn) {
        reset();
        try {
            // Chain check by DN; false on failure.
            return initCert().checkCertChain(dn);
        } catch (NetSignAgentException e) {
            reset(e);
            return false;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 证书在对应网关CRL列表中校验
     * 
     * @param dn
     *            证书识别名称
     * @return 成功即为true 否则false
     */
    protected boolean checkCertCRLImpl(String dn) {
        reset();
        try {
            // CRL check by DN; false on failure.
            return initCert().checkCertCRL(dn);
        } catch (NetSignAgentException e) {
            reset(e);
            return false;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 删除证书
     * 
     * @param dn
     *            证书识别名称
     * @return 成功即为true 否则false
     */
    protected boolean deleteCertImpl(String dn) {
        reset();
        try {
            // Deletes by DN; false on failure.
            return initCert().deleteCert(dn);
        } catch (NetSignAgentException e) {
            reset(e);
            return false;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 删除证书
     * 
     * @param dn
     *            证书识别名称
     * @param x509
     *            要删除的证书
     * @return 成功即为true 否则false
     * @see X509Certificate
     */
    protected boolean deleteCertImpl(String dn, X509Certificate x509) {
        reset();
        try {
            // Deletes by DN together with a certificate.
            return initCert().deleteCert(dn, x509);
        } catch (NetSignAgentException e) {
            reset(e);
            return false;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 从网关的所有服务中的符合证书识别名（dn）的证书,执行删除证书操作。
     * <p>
     * 递归删除指定证书dn涉及到的所有网关服务,直至服务的配置文件结尾（遍历完成）。
     * 
     * @param dn
     *            以此识别名为条件,删除网关符合识别名称的证书
     * @return 各服务的执行结果
     */
    protected int[] deleteCertFromAllServicesImpl(String dn) {
        reset();
        try {
            // Returns the helper's per-service results, or null.
            return initCert().deleteCertFromAllServices(dn);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 递归删除符合证书识别名（dn）和证书（x509）匹配的网关服务,直至服务的配置文件结尾（遍历完成）
     * 
     * @param dn
     *            证书识别名称
     * @param x509
     *            要删除的证书
     * @return 各服务的执行结果
     * @see X509Certificate
     */
    protected int[] deleteCertFromAllServicesImpl(String dn,
            X509Certificate x509) {
        reset();
        try {
            // Per-service delete matching both DN and certificate.
            return initCert().deleteCertFromAllServices(dn, x509);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 带KEY LABEL的证书导入网关
     * 
     * @param keyLabel
     *            证书名称
     * @param signCertBytes
     *            签名证书
     * @param encCertBytes
     *            加密证书
     * @param encPrivateKeyCrypto
     *            加密私钥(消息格式:Atached CMS)
     * @param type
     *            类型
     * @return Boolean
     */
    protected boolean importCertImpl(String keyLabel, byte[] signCertBytes,
            byte[] encCertBytes, byte[] encPrivateKeyCrypto, String type) {
        reset();
        try {
            // Imports signing and encryption certificates with the encrypted private key; type is
            // forwarded.
            return initCert().importCert(keyLabel, signCertBytes, encCertBytes, encPrivateKeyCrypto, type);
        } catch (NetSignAgentException e) {
            reset(e);
            return false;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * basic api for download cert
     * 
     * @param keyLabel
     *            the cert key label
     * @param usage
     *            the cert usage
     * @return the downloaded certs
     */
    protected X509Certificate[] downloadCertImpl(String keyLabel, String usage) {
        reset();
        try {
            // Returns the downloaded certificates, or null.
            return initCert().downloadCert(keyLabel, usage);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 申请证书
     * 
     * @param csr
     *            证书请求的参数
     * @param keyLabel
     *            申请证书名称，即keylabel
     * @param isCover
     *            false,存在普通证书，那么不申请，true，存在普通证书，则覆盖申请
     * @return The new cerdificate or null.
     * @see X509Certificate
     */
    protected X509Certificate applyCFCACertImpl(CSRParameters csr, String keyLabel, boolean isCover) {
        reset();
        try {
            // isCover is passed through unchanged.
            return initCert().applyCFCACert(csr, keyLabel, isCover);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }



    /**
     * 封装数字信封
     *
     * @param plainText  明文
     * @param encDN      接收方证书DN
     * @param symmetricAlgorithm   对称加密算法
     * @return Base64编码的数字信封
     */
    protected String makeEnvelopeV1Impl(byte[] plainText, String encDN, String symmetricAlgorithm) {

        // Resolves encDN through getGenericCertificateImpl, which calls reset() and records
        // cert-helper cost. A null lookup result is returned as null, leaving that lookup's state
        // in place.
        GenericCertificate[] certs = getGenericCertificateImpl(encDN);
        // Only certs[0] is used; an empty array throws ArrayIndexOutOfBoundsException.
        if (certs != null)
            return makeEnvelopeV1Impl(certs[0].getCert(),symmetricAlgorithm, plainText);
        else
            return null;
    }

    /**
     * 封装数字信封
     *
     * @param plainText  明文
     * @param encDN      接收方证书DN
     * @param symmetricAlgorithm   对称加密算法
     * @return 数字信封DER编码
     */
    protected byte[] makeEnvelopeV2Impl(byte[] plainText, String encDN, String symmetricAlgorithm) {
        reset();
        try {
            // makeEnvelopeV2 is called with null for the certificate, so the recipient is named
            // only by encDN.
            return initEnvelope().makeEnvelopeV2(plainText, null, encDN, symmetricAlgorithm);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 封装数字信封
     *
     * @param plainText  明文
     * @param encDN      接收方证书DN
     * @param symmetricAlgorithm   对称加密算法
     * @param iv         iv
     * @return 数字信封DER编码
     */
    protected byte[] makeEnvelopeV2Impl(byte[] plainText, String encDN, String symmetricAlgorithm, byte[] iv) {
        reset();
        try {
            // Same as above with an iv. With no finally block, costTime is left unassigned.
            return initEnvelope().makeEnvelopeV2(plainText, null, encDN, symmetricAlgorithm, iv);
        } catch (NetSignAgentException e) {
            reset(e);
        }
        return null;
    }


    /**
     * 封装数字信封
     *
     * @param plain  明文
     * @param cryptoStream 加密后的信封输出流
     * @param encDN     接收方证书DN
     * @param symmetricAlgorithm 对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     */
    protected void makeEnvelopeV1Impl(InputStream plain, OutputStream cryptoStream, String encDN,
                                      String symmetricAlgorithm) {
        // Stream form: does nothing if the lookup returns null, and uses only the first
        // certificate.
        GenericCertificate[] certs = getGenericCertificateImpl(encDN);
        if (certs != null)
            makeEnvelopeV1Impl(certs[0].getCert(),symmetricAlgorithm, plain, cryptoStream);
    }

    /**
     * 封装数字信封
     *
     * @param plain  明文
     * @param cryptoStream 数字信封输出流
     * @param encCert 接受方证书
     * @param symmetricAlgorithm 对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     */
    protected void makeEnvelopeV1Impl(X509Certificate encCert, String symmetricAlgorithm, InputStream plain,
                                      OutputStream cryptoStream) {
        reset();
        try {
            // Reads the whole input into memory before building the envelope.
            byte[] content = FileUtils.readFile(plain);
            String env =  initEnvelope().makeEnvelope(encCert, symmetricAlgorithm, content);
            // The helper returns Base64 text; it is decoded here, so cryptoStream receives binary
            // envelope bytes, not Base64.
            FileUtils.saveFile(Base64.decode(env), cryptoStream);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
    }

    /**
     * 封装数字信封
     *
     * @param plainText  明文
     * @param encert      接收方证书
     * @param symmetricAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @return Base64编码的数字信封
     */
    protected String makeEnvelopeV1Impl(X509Certificate encert, String symmetricAlgorithm, byte[] plainText) {
        reset();
        try {
            // Returns the Base64 envelope for one certificate.
            return initEnvelope().makeEnvelope(encert, symmetricAlgorithm, plainText);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 封装数字信封
     *
     * @param encert      接收方证书
     * @param symmetricAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param plainText              明文
     * @return 数字信封DER编码
     */
    protected byte[] makeEnvelopeImpl(byte[] plainText, X509Certificate encert, String symmetricAlgorithm) {
        reset();
        try {
            // Returns envelope bytes. The parameter order is plainText, certificate, algorithm,
            // unlike makeEnvelopeV1Impl.
            return initEnvelope().makeEnvelope(plainText, encert, symmetricAlgorithm);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    protected byte[] makeEnvelopeImpl(byte[] plainText, String encCertlable, String symmetricAlgorithm) {
        reset();
        try {
            // Names the recipient by a certificate label string.
            return initEnvelope().makeEnvelope(plainText, encCertlable, symmetricAlgorithm);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;

    }

    protected byte[] makeEnvelopeImpl(byte[] plainText, X509Certificate encert, String signerLable, String symmetricAlgorithm) {
        reset();
        try {
        	// Calls makeEnvelopeV2 with both a certificate and a signer label.
        	return initEnvelope().makeEnvelopeV2(plainText, encert, signerLable, symmetricAlgorithm);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    protected void makeEnvelopeImpl(InputStream input, OutputStream output, String encCertlable,X509Certificate encCert, String symmetricAlgorithm) {
        reset();
        try {
            // Streams from input to output; the helper receives both the label and the
            // certificate.
            initEnvelope().makeEnvelope(input, output, encCertlable, encCert, symmetricAlgorithm);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
    }


    /**
     * 群组加密
     *
     * @param plainText  明文
     * @param encerts     接收方证书数组
     * @param symmetricAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @return Base64编码的密文
     */
    protected String makeGroupEnvelopeImpl(X509Certificate[] encerts, String symmetricAlgorithm, byte[] plainText) {
        reset();
        try {
            // Group envelope for several certificates. The bytes are Base64-encoded only on
            // success.
            byte[] b=initEnvelope().makeGroupEnvelope(encerts, symmetricAlgorithm, plainText);
            return Base64.encode(b);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 群组加密
     *
     * @param destDNs    接收方证书DN数组
     * @param plainText  明文
     * @param symmetricAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @return Base64编码的密文
     */
    protected String makeGroupEnvelopeImpl(String[] destDNs, String symmetricAlgorithm, byte[] plainText) {
        reset();
        try {
            // Names the recipients by a DN array instead of certificates.
            byte[] b = initEnvelope().makeGroupEnvelope(destDNs, symmetricAlgorithm, plainText);
            return Base64.encode(b);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;

    }


    /**
     * 解封群组数字信封
     *
     * @param envelope  数字信封
     * @param destDN    接收方证书DN 或 私钥标签
     * @return 明文数组增加了证书argument[1],{@link cn.com.brivotia.netsign.agent.GenericCertificate}
     */
    protected Object[] decryptGroupEnvelopeImpl(byte[] envelope, String destDN) {
        reset();
        try {
            // Returns the helper's Object array, or null.
            return initEnvelope().decryptGroupEnvelope(envelope, destDN);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 解封群组数字信封
     *
     * @param envelope  数字信封
     * @param destDN    接收方证书DN 或 私钥标签
     * @return 明文数组增加了证书argument[1],{@link cn.com.brivotia.netsign.agent.GenericCertificate}
     */
    protected Object[] decryptGroupEnvelopeImpl(String envelope, String destDN) {
        reset();
        try {
            // String form of group envelope decryption.
            return initEnvelope().decryptGroupEnvelope(envelope,destDN);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 双证数字信封接口
     * @param plain  明文
     * @param singDN 签名证书DN 或 私钥标签
     * @param encDN  加密证书DN
     * @param digestAlgorithm  摘要算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param symmetricAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param signerid 签名ID
     * @param icv iv
     * @return BASE64数字信封
     */
    protected String makeMSEnvelopeImpl(byte[] plain, String singDN, String encDN,  String digestAlgorithm, String symmetricAlgorithm, byte[] signerid,byte[] icv) {
        // Resolves encDN to certs[0] and calls the certificate overload with the arguments
        // reordered; a null lookup gives null.
        GenericCertificate[] certs = getGenericCertificateImpl(encDN);
        if (certs != null){
			return makeMSEnvelopeImpl(singDN, certs[0].getCert(), digestAlgorithm, symmetricAlgorithm, plain, signerid,icv);
		}else{
			return null;
		}

    }
    protected String makeMSEnvelopeImpl(byte[] plain, String singDN, String encDN,  String digestAlgorithm, String symmetricAlgorithm, String authCode, byte[] signerid,byte[] icv) {
        // authCode variant of the lookup above.
        GenericCertificate[] certs = getGenericCertificateImpl(encDN);
        if (certs != null){
            return makeMSEnvelopeImpl(singDN, certs[0].getCert(), digestAlgorithm, symmetricAlgorithm, plain, authCode,signerid,icv);
        }else{
            return null;
        }

    }

    /**
     * 双证数字信封接口
     * @param plain  明文
     * @param encCert  DER编码的加密证书
     * @param keyEncPrikey  用于加密key的私钥文件
     * @param keyenCert     用于加密key的证书
     * @param digestAlgorithm 摘要算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param symmetricAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param keyEncAlgorithm  keyenc的公钥加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param keyEncSpec 椭圆曲线加密算法时的椭圆算法，保留参数
     * @param userid 签名ID
     * @param icv iv
     * @return BASE64数字信封
     */
    protected String makeMSEnvelopeImpl(byte[] plain, byte[] encCert, byte[] keyEncPrikey, byte[] keyenCert,
                                        String digestAlgorithm, String symmetricAlgorithm, String keyEncAlgorithm,
                                        String keyEncSpec, byte[] userid,byte[] icv) {
        reset();
        try {
            // Byte-certificate double-certificate envelope. With no finally block, costTime is
            // left unassigned.
            return initEnvelope().makeMSEnvelope(plain, encCert, keyEncPrikey, keyenCert, digestAlgorithm, symmetricAlgorithm, keyEncAlgorithm, keyEncSpec, userid,icv);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
		}
	}

    /**
     * 双证数字信封接口
     * @param plain  明文
     * @param encDN  加密证书DN
     * @param keyEncPrikey  用于加密key的私钥文件
     * @param keyenCert     用于加密key的证书
     * @param digestAlgorithm 摘要算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param symmetricAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param keyEncAlgorithm  keyenc的公钥加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param keyEncSpec 椭圆曲线加密算法时的椭圆算法，保留参数
     * @param userid 签名ID
     * @param icv iv
     * @return BASE64数字信封
     */
    protected String makeMSEnvelopeImpl(byte[] plain, String encDN, byte[] keyEncPrikey, byte[] keyenCert,
                                        String digestAlgorithm, String symmetricAlgorithm, String keyEncAlgorithm,
                                        String keyEncSpec, byte[] userid,byte[] icv) {
        // Resolves encDN to certs[0] and calls the X509Certificate overload.
        GenericCertificate[] certs = getGenericCertificateImpl(encDN);
        if (certs != null)
            return makeMSEnvelopeImpl(plain, certs[0].getCert(), keyEncPrikey, keyenCert, digestAlgorithm, symmetricAlgorithm,
                    keyEncAlgorithm, keyEncSpec, userid,icv);
        else
            return null;
    }

    /**
     * 双证数字信封接口，
     *
     * @param plain  明文
     * @param encCert   加密证书
     * @param keyEncPrikey  用于加密key的私钥文件
     * @param keyenCert     用于加密key的证书
     * @param digestAlgorithm 摘要算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param symmetricAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param keyEncAlgorithm  keyenc的公钥加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param keyEncSpec 椭圆曲线加密算法时的椭圆算法，保留参数
     * @param userid 签名ID
     * @param icv iv
     * @return BASE64数字信封
     */
    protected String makeMSEnvelopeImpl(byte[] plain, X509Certificate encCert, byte[] keyEncPrikey, byte[] keyenCert,
                                        String digestAlgorithm, String symmetricAlgorithm, String keyEncAlgorithm,
                                        String keyEncSpec, byte[] userid,byte[] icv) {
        reset();
        try {
            // No finally block, so costTime is left unassigned.
            return initEnvelope().makeMSEnvelope(plain, encCert, keyEncPrikey, keyenCert, digestAlgorithm, symmetricAlgorithm, keyEncAlgorithm, keyEncSpec, userid,icv);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
		}
	}

    /****
     * 双证数字信封接口
     * @param plain 明文
     * @param singlable 签名证书DN或私钥标签
     * @param encCert 加密证书
     * @param digestAlgorithm 摘要算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param symmetricAlgorithm    对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param userid 签名ID
     * @param icv iv
     * @return BASE64数字信封
     */
    protected String makeMSEnvelopeImpl(String singlable, X509Certificate encCert,
                                        String digestAlgorithm, String symmetricAlgorithm, byte[] plain, byte[] userid,byte[] icv) {
        reset();
        try {
            // Signing key named by singlable; costTime is left unassigned.
            return initEnvelope().makeMSEnvelope(singlable, encCert, digestAlgorithm, symmetricAlgorithm, plain, userid, icv);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		}
	}

    protected String makePQCEnvelopeImpl(String listName, String encKeyLabel, String symmAlg, String symmWarpAlg,byte[] plain, byte[] ivs,
    		String authCode) {
        reset();
        try {
        	// The PQC envelope takes a list name and key label; costTime is left unassigned.
        	return initEnvelope().makePQCEnvelope(listName,encKeyLabel,symmAlg,symmWarpAlg,plain,ivs,authCode);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		}
    }
    
    protected byte[] decryptPQCEnvelopeImpl(String listName, String decKeyLabel, String cryptoText, String authCode) {
        reset();
        try {
        	// Inverse wrapper for the PQC envelope above; costTime is left unassigned.
        	return initEnvelope().decryptPQCEnvelope(listName,decKeyLabel,cryptoText,authCode);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		}
    }

    protected String makeMSEnvelopeImpl(String singlable, X509Certificate encCert,
                                        String digestAlgorithm, String symmetricAlgorithm, byte[] plain,
                                        String authCode, byte[] userid,byte[] icv) {
        reset();
        try {
            // authCode form of the label-based double-certificate envelope.
            return initEnvelope().makeMSEnvelope(singlable, encCert, digestAlgorithm, symmetricAlgorithm, plain, authCode, userid, icv);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		}
	}

    /***
     * 解密数字信封接口
     * @param envelopeBase64 BASE64 数字信封
     * @param singerDN  接收方证书DN 或私钥标签
     * @param authCode  授权码
     * @return 明文
     */
    protected Object[] decryptEnvelopeImpl(String envelopeBase64, String singerDN,String authCode) {
        reset();
        try {
            // Decrypts with authCode; costTime is left unassigned.
            return initEnvelope().decryptEnvelope(envelopeBase64, singerDN, authCode);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		}
	}

    /**
     * 解密数字信封接口，转加工用
     * @param envelopeBase64 BASE64 数字信封
     * @param keyEncprikey  用于加密key的私钥文件
     * @param keyEncpricert 用于加密key的证书
     * @param keyEncAlgorithm  keyenc的公钥加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param keyEncSpec 椭圆曲线加密算法时的椭圆算法，保留参数
     * @return 明文
     */
    protected Object[] decryptEnvelopeImpl(String envelopeBase64, byte[] keyEncprikey, byte[] keyEncpricert,
                                           String keyEncAlgorithm, String keyEncSpec) {
        reset();
        try {
            // Decrypts with caller-supplied key and certificate bytes.
            return initEnvelope().decryptEnvelope(envelopeBase64, keyEncprikey, keyEncpricert, keyEncAlgorithm, keyEncSpec);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		}
	}


    /**
     * 解密数字信封
     *
     * @param envelopeBase64 BASE64 的数字信封
     * @param singerDN       接收方证书DN 或 签名私钥标签
     * @return 明文
     */
    protected Object[] decryptEnvelopeImpl(String envelopeBase64, String singerDN) {
        reset();
        try {
            // Records envelope-helper cost.
            return initEnvelope().decryptEnvelope(envelopeBase64, singerDN);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
		}
    }

    /**
     * 解密数字信封
     *
     * @param envelopeData DER编码的 数字信封
     * @param singerDN       接收方证书DN 或 签名私钥标签
     * @return 明文
     */
    protected Object[] decryptEnvelopeImpl(byte[] envelopeData, String singerDN) {
        reset();
        try {
            // DER input named by singerDN.
            return initEnvelope().decryptEnvelope(envelopeData, singerDN);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
		}

    }

    /**
     * 解密数字信封
     *
     * @param envelopeData DER编码的 数字信封
     * @return 明文
     */
    protected Object[] decryptEnvelopeImpl(byte[] envelopeData) {
        reset();
        try {
            // DER input with no recipient name.
            return initEnvelope().decryptEnvelope(envelopeData);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
		}

    }

    /**
     * 解密数字信封
     *
     * @param crypto        数字信封
     * @param plainOutPut   明文的输出流
     * @return 解密私钥对应的证书
     */
    protected X509Certificate decryptEnvelopeImpl(InputStream crypto, OutputStream plainOutPut) {
        reset();
        try {
        	// Returns the certificate from the helper; failure falls through to return null.
        	return initEnvelope().decryptEnvelope(crypto, plainOutPut);
		} catch (NetSignAgentException e) {
            reset(e);
		} finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 解密数字信封
     *
     * @param envelope     数字信封的输入流
     * @param destDN       接收方DN 或 签名私钥标签
     * @param plainStream  解密后的明文输出流
     * @return 用于解密信封的证书
     */
    protected GenericCertificate decryptEnvelopeImpl(InputStream envelope, String destDN, OutputStream plainStream) {
        reset();
        try {

            // A null output stream becomes a -1026 failure. The exception is thrown and caught by
            // the handler below, so it still goes through reset(e).
            if(plainStream == null){
                logString("decryptEnvelopeImpl{plainStream is null}");
                throw new NetSignAgentException(-1026, "plainStream is null");
            }

            // The whole envelope stream is read into a Base64 string so the String decryptEnvelope
            // overload can be reused.
            String b = FileUtils.readFileToBase64(envelope);
            Object[] os =  initEnvelope().decryptEnvelope(b, destDN);
            // The helper's result holds the Base64 plain text at index 0 and the
            // GenericCertificate at index 1.
            GenericCertificate genCert = (GenericCertificate)os[1];
            byte[] env =  Base64.decode((String)os[0]);
            FileUtils.saveFile(env, plainStream);
    		// The caller's plainStream is closed here after writing.
    		plainStream.close();
            return genCert;
        } catch (NetSignAgentException e) {
            reset(e);
		} catch(Exception e){
			try {
				throw new NetSignAgentException(-1026, "decryptEnvelope");
			} catch (NetSignAgentException e1) {
	            reset(e1);
			}
		} finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 解密数字信封(双证)
     *
     * @param envelopeBase64 BASE64 数字信封
     * @param destDN         接收方证书DN 或 签名私钥标签
     * @param digestAlgorithm 摘要算法
     * @return 明文
     */
    protected Object[] decryptMSEnvelopeImpl(String envelopeBase64, String destDN, String digestAlgorithm) {
        reset();
        try {
            // No finally block; failure falls through to return null.
            return initEnvelope().decryptMSEnvelope(envelopeBase64,destDN,digestAlgorithm);
		} catch (NetSignAgentException e) {
            reset(e);
		}

        return null;
    }

    /**
     * 解密数字信封(双证)，转加工用
     *
     * @param envelopeBase64 BASE64 数字信封
     * @param prikey         用于加密key的私钥文件
     * @param digestAlgorithm 摘要算法
     * @param destAlgorithm  keyenc的公钥加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @return 明文
     */
    protected Object[] decryptMSEnvelopeImpl(String envelopeBase64, byte[] prikey, String digestAlgorithm, String destAlgorithm) {
        reset();
        try {
            // Passes null for the certificate argument, so only the private key bytes are
            // supplied.
            return initEnvelope().decryptMSEnvelope(envelopeBase64, null, prikey, digestAlgorithm, destAlgorithm);
		} catch (NetSignAgentException e) {
            reset(e);
		}

        return null;
    }

    /**
     * 解密数字信封(双证)
     *
     * @param envelopeBase64 BASE64 数字信封
     * @param prikey         用于加密key的私钥文件
     * @param digestAlgorithm 摘要算法
     * @param destAlgorithm  keyenc的公钥加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param userid         签名ID
     * @return 明文
     */
    protected Object[] decryptMSEnvelopeImpl(String envelopeBase64, byte[] prikey,
                                             String digestAlgorithm, String destAlgorithm, byte[] userid) {
        reset();
        try {
            // Same as above with userid added.
            return initEnvelope().decryptMSEnvelope(envelopeBase64, null, prikey, digestAlgorithm, destAlgorithm, userid);
		} catch (NetSignAgentException e) {
            reset(e);
		}

        return null;
    }

    /**
     * 解密数字信封(双证)
     *
     * @param envelopeBase64 BASE64 数字信封
     * @param cert           用于加密key的证书
     * @param prikey         用于加密key的私钥文件
     * @param digestAlgorithm 摘要算法
     * @param destAlgorithm  keyenc的公钥加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param userid         签名ID
     * @return 明文
     */
    protected Object[] decryptMSEnvelopeImpl(String envelopeBase64, byte[] cert, byte[] prikey,
                                             String digestAlgorithm, String destAlgorithm, byte[] userid) {
        reset();
        try {
            // Supplies both certificate and private key bytes.
            return initEnvelope().decryptMSEnvelope(envelopeBase64, cert, prikey, digestAlgorithm, destAlgorithm, userid);
		} catch (NetSignAgentException e) {
            reset(e);
		}
		return null;
    }

    /**
     * 解密数字信封(双证)
     *
     * @param envelopeBase64 BASE64 数字信封
     * @param destDN         接收方证书DN 或 签名私钥标签
     * @param digestAlgorithm 摘要算法
     * @param authCode       授权码
     * @param signerID       签名ID
     * @return 明文
     */
    protected Object[] decryptMSEnvelopeImpl(String envelopeBase64, String destDN, String digestAlgorithm,
                                             String authCode, byte[] signerID) {
        reset();
        try {
            // DN form with authCode and signerID.
            return initEnvelope().decryptMSEnvelope(envelopeBase64, destDN, digestAlgorithm, authCode, signerID);
		} catch (NetSignAgentException e) {
            reset(e);
		}

        return null;
    }

    /**
     * 解密数字信封
     *
     * @param envelopeBase64 BASE64 数字信封
     * @param destDN         接收方证书DN 或 签名私钥标签
     * @return 明文
     */

    protected Object[] decryptMSEnvelopeImpl(String envelopeBase64, String destDN) {
        // Forwards null as the digest algorithm to the three-argument overload.
        return decryptMSEnvelopeImpl(envelopeBase64, destDN, null);
    }

    /**
     * 产生对称密钥
     *
     * @param symmetricalAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @return 对称密钥
     */
    protected byte[] genSymmKeyImpl(String symmetricalAlgorithm) {
        reset();
        try {
            // Key wrappers use the key helper. null on failure.
            return initKey().genSymmKey(symmetricalAlgorithm);
		} catch (NetSignAgentException e) {
            reset(e);
		} finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }

    /**
     *
     * @param cn          密钥对对应的证书DN
     * @param encPublic   加密公钥
     * @param encPrivate  加密私钥
     * @param symmkeyalgorithm  算法
     * @return 如果密钥对是匹配的返回1,否则返回0
     */
    protected int checkKeyPairImpl(String cn, byte[] encPublic, byte[] encPrivate, String symmkeyalgorithm) {
        reset();
        try {
            // Returns 0 on failure, the same value as a mismatch, so callers must read the
            // recorded error to tell the two apart.
            return initKey().checkKeyPair(cn, encPublic, encPrivate, symmkeyalgorithm);
		} catch (NetSignAgentException e) {
            reset(e);
		} finally {
            costTime = initKey().getServiceTotalCost();
        }
        return 0;
    }


    /**
     * 设置工作密钥
     *
     * @param labelname      密钥标签
     * @param encKeyValue    密钥值
     * @param keyType        密钥类型
     * @param isNeedToBackup 是否需要备份
     * @return 是否成功
     */
    protected boolean setWorkingKeyImpl(String labelname , byte[] encKeyValue, String keyType ,boolean isNeedToBackup) {
        reset();
        try{
			// false on failure.
			return initKey().setWorkingKey(labelname, encKeyValue, keyType, isNeedToBackup);
		} catch (NetSignAgentException e) {
		    reset(e);
		} finally {
            costTime = initKey().getServiceTotalCost();
        }
        return false;
    }

    /**
     * 根据指定的标签生成工作密钥
     *
     * @param lable          密钥标签
     * @param keyType        密钥类型
     * @param isNeedToBackup 是否需要备份
     * @return 是否成功
     */
    protected boolean generateWorkKeyImpl(String lable,String keyType,boolean isNeedToBackup){
        reset();
        try{
			// false on failure.
			return initKey().generateWorkKey(lable, keyType, isNeedToBackup);
		} catch (NetSignAgentException e) {
		    reset(e);
		} finally {
            costTime = initKey().getServiceTotalCost();
        }
        return false;
    }

    /**
     * 解密密钥密文并设置为对称密钥
     *
     * @param cipherKey        密钥密文
     * @param decryptKeyLables 解密密钥的标签
     * @param mode             模式
     * @param destKeyLable     目标密钥的标签
     * @param derDestCertDn    接收方证书DN
     * @param symmkeyalgorithm 算法
     * @param iv               iv
     * @return 是否成功
     */
    protected boolean decryptAndSetSymmKeyImpl(byte[] cipherKey, String decryptKeyLables, String mode, String destKeyLable, String derDestCertDn, String symmkeyalgorithm, String iv){
        reset();
        try{
			// Here iv is a String, unlike the byte[] iv arguments elsewhere.
			return initKey().decryptAndSetSymmKey(cipherKey, decryptKeyLables, mode, destKeyLable, derDestCertDn, symmkeyalgorithm, iv);
		} catch (NetSignAgentException e) {
		    reset(e);
		} finally {
            costTime = initKey().getServiceTotalCost();
        }
        return false;
    }
  
    protected boolean symmDecAndSetSymmKeyImpl(byte[] cipherKey, String decryptKeyLables, String destKeyLable,
                                               String paddingMode, String decAlgorithm, String ivBase64) {
        reset();
        try {
            // The helper method is spelled symmDecAndSetSymmkey.
            return initKey().symmDecAndSetSymmkey(cipherKey, decryptKeyLables, destKeyLable, paddingMode, decAlgorithm, ivBase64);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKey().getServiceTotalCost();
        }
        return false;

    }

   /**
     * 生成密钥对接口
     * @param keyLabel 密钥标签
     * @param keyType  密钥类型
     * @param isCover  是否覆盖已有密钥
     * @return  DER格式的证书或公钥信息
     */
    protected byte[] generatedKeyPairImpl(String keyLabel, String keyType, boolean isCover) {
        reset();
        try {
            // Returns the helper's bytes, or null.
            return initKey().generatedKeyPair(keyLabel, keyType, isCover);
		} catch (NetSignAgentException e) {
            reset(e);
		} finally {
            costTime = initKey().getServiceTotalCost();
        }

        return null;
    }

    /**
     * 使用密钥标签对数据做对称加密

     * @param plainText   原文
     * @param symKeyID    密钥标签
     * @param modePadding 算法 详见MathEncDec接口
     * @return 密文
     */
    protected byte[] symmEncryptImpl(byte[] plainText, String symKeyID, String modePadding) {
        reset();
        try {
            // Encryption wrappers from here use the encryption helper, whose first build also
            // creates the cert and key helpers.
            return initEncryption().symmEncrypt(plainText, symKeyID, modePadding);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    protected byte[][] symmEncryptImpl(byte[] plainText, String symKeyID, byte[] iv, String modePadding) {
        reset();
        try {
            // Returns a two-dimensional array; failure falls through to null.
            return initEncryption().symmEncrypt(plainText, symKeyID, iv, modePadding);
		} catch (NetSignAgentException e) {
            reset(e);
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 使用系统密钥对数据做对称加密
     * @param plainText          明文
     * @param symKey             密钥
     * @param symkeyalgorithm 算法 详见MathEncDec接口
     * @param modePadding 补码方式
     * @return 密文
     */
    protected byte[] symmEncryptImpl(byte[] plainText, byte[] symKey, String symkeyalgorithm, String modePadding) {
        reset();
        try {
            // Key passed as raw bytes with an algorithm name.
            return initEncryption().symmEncrypt(plainText, symKey, symkeyalgorithm, modePadding);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    protected byte[][] symmEncryptImpl(byte[] plainText, byte[] symKey, byte[] iv, String symkeyalgorithm, String modePadding){
        reset();
        try {
        	// Adds iv; returns a two-dimensional array.
        	return initEncryption().symmEncrypt(plainText, symKey, iv, symkeyalgorithm, modePadding);
		}catch (NetSignAgentException e) {
            reset(e);
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 使用加密证书对数据做非对称加密
     * @param plainText          明文
     * @param encCertDN      加密证书DN
     * @return Base64编码的密文
     */
    protected String unsymmEncryptImpl(byte[] plainText, String encCertDN) {
    	reset();
        try { 
        	// Base64-encodes the helper's ciphertext.
        	return Base64.encode(initEncryption().unsymmEncrypt(plainText,encCertDN));
		}catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 使用密钥标签批量对数据做加密
     *
     * @param plainText 待加密数据数组
     * @param symKeyID 加密密钥标签
     * @param symkeyalgorithm 算法 详见MathEncDec接口
     * @param iv IV结构体，可传空
     * @return 加密后的数据
     */
    protected byte[][] symmEncryptBatchImpl(byte[][] plainText, String symKeyID, String symkeyalgorithm, byte[] iv) {
        reset();
        try {
            // Batch form; null on failure.
            return initEncryption().symmEncryptBatch(plainText, symKeyID, symkeyalgorithm, iv);
		} catch (NetSignAgentException e) {
            reset(e);
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }

   
    /**
     * 使用密钥标签对数据做对称解密
     * @param cryptoText     密文
     * @param symKeyID       密钥标签
     * @param modePadding 算法 详见MathEncDec接口
     * @return 明文
     */
    protected byte[] symmDecryptImpl(byte[] cryptoText, String symKeyID, String modePadding) {
        reset();
        try {
            // Label-based symmetric decryption.
            return initEncryption().symmDecrypt(cryptoText, symKeyID, modePadding);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    protected byte[] symmDecryptImpl(byte[] cryptoText, String symKeyID, byte[] iv, String modePadding) {
        reset();
        try {
            // Adds iv to the label form.
            return initEncryption().symmDecrypt(cryptoText, symKeyID,  iv, modePadding);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    /**
     * 使用系统密钥对数据做对称解密
     * @param cryptoText    密文
     * @param keyvalue       密钥
     * @param algorithm     算法 详见MathEncDec接口
     * @param modePadding 补码方式
     * @return 明文
     */
    protected byte[] symmDecryptImpl(byte[] cryptoText,byte[] keyvalue,String algorithm, String modePadding){
        reset();
        try {
            // Raw key bytes with algorithm and padding.
            return initEncryption().symmDecrypt(cryptoText,keyvalue, algorithm,modePadding);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }
    protected byte[] symmDecryptImpl(byte[] cryptoText,byte[] keyvalue, byte[] iv, String algorithm, String modePadding){
        reset();
        try {
            // Adds iv to the raw-key form.
            return initEncryption().symmDecrypt(cryptoText,keyvalue, iv, algorithm,modePadding);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    /**
     * 使用密钥标签批量对数据做解密
     * @param cryptoText     待解密结构体数组
     * @param symKeyID       密钥标签
     * @param symkeyalgorithm 算法 详见MathEncDec接口
     * @param iv             IV结构体，可传空
     * @return 解密结果数组
     */
    protected byte[][] symmDecryptBatchImpl(byte[][] cryptoText, String symKeyID, String symkeyalgorithm, byte[] iv) {
        reset();
        try {
            // Batch decryption; null on failure.
            return initEncryption().symmDecryptBatch(cryptoText, symKeyID, symkeyalgorithm, iv);
		} catch (NetSignAgentException e) {
            reset(e);
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 使用系统密钥对数据做非对称加密
     * @param plain          明文
     * @param asymAlgorithm  算法 详见MathEncDec接口
     * @param label          证书标识
     * @return 密文
     */
    protected byte[] asymmEncryptImpl(byte[] plain, String asymAlgorithm, String label) {
        reset();
        try {
            // Label-based asymmetric encryption.
            return initEncryption().asymmEncrypt(plain, asymAlgorithm, label);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    /**
     * 使用系统密钥对数据做非对称加密
     * @param plain          明文
     * @param asymAlgorithm  算法 详见MathEncDec接口
     * @param label          证书标识
     * @param isAddzero      是否做裸加密
     * @return 密文
     */
    protected byte[] asymmEncryptImpl(byte[] plain, String asymAlgorithm, String label, boolean isAddzero) {
        reset();
        try {
            // isAddzero is forwarded unchanged.
            return initEncryption().asymmEncrypt(plain, asymAlgorithm, label, isAddzero);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    /**
     * 使用公钥对数据做非对称加密
     * @param plain          明文
     * @param asymAlgorithm  算法 详见MathEncDec接口
     * @param publicKey      公钥
     * @param isAddzero      是否做裸加密
     * @return 密文
     */
    protected byte[] asymmEncryptImpl(byte[] plain, String asymAlgorithm, PublicKey publicKey, boolean isAddzero) {
        reset();
        try {
            // PublicKey form with isAddzero.
            return initEncryption().asymmEncrypt(plain, asymAlgorithm, publicKey, isAddzero);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }



	protected byte[][] asymmEncryptImpl(byte[] text, IESParameter param, String mode) {
		reset();
		byte[][] ret = null;
		try {
			// ret stays null when the helper throws. With no finally block, costTime is left
			// unassigned.
			ret = initEncryption().asymmEncrypt(text, param, mode);
		} catch (NetSignAgentException e) {
			reset(e);
		}
		return ret;
	}
	protected byte[] asymmDecryptImpl(byte[] cryptoText, String algorithm, String mode) {
		reset();
		byte[] ret = null;
		try {
			// ret is returned whether or not the helper threw.
			ret = initEncryption().asymmDecrypt(cryptoText, algorithm, mode);
		} catch (NetSignAgentException e) {
			reset(e);
		} finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] asymmDecryptImpl(byte[] cryptoText, String algorithm, String mode, String dn) {
		reset();
		byte[] ret = null;
		try {
			// No finally block, so costTime is left unassigned.
			ret = initEncryption().asymmDecrypt(cryptoText, algorithm, mode, dn);
		} catch (NetSignAgentException e) {
			reset(e);
		}
		return ret;
	}
	protected byte[] asymmDecryptImpl(byte[] cryptoText,String algorithm,byte[] priKey,String symmAlg,String mode){
		reset();
		byte[] ret = null;
		try {
			// Passes null as the helper's third argument, between algorithm and priKey. No finally
			// block.
			ret = initEncryption().asymmDecrypt(cryptoText, algorithm, null,priKey, symmAlg, mode);
		} catch (NetSignAgentException e) {
			reset(e);
		}
		return ret;
	}

	protected byte[] encryptWithPublicKeyImpl(byte[] plain, String keySubject){
		reset();
		byte[] ret = null;
		try {
			// Public-key encryption by key subject.
			ret = initEncryption().encryptWithPublicKey(plain, keySubject);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}

	protected byte[] asymmDecryptImpl(byte[] cryptText, IESParameter param){
		reset();
		byte[] ret = null;
		try {
			// IES decryption. No finally block.
			ret = initEncryption().asymmDecrypt(cryptText, param);
		} catch (NetSignAgentException e) {
			reset(e);
		}
		return ret;
	}
	protected byte[] encryptWithPublicKeyImpl(byte[] plain, PublicKey pubKey){
		reset();
		byte[] ret = null;
		try {
			// Encryption with a PublicKey object.
			ret = initEncryption().encryptWithPublicKey(plain, pubKey);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] encryptWithPublicKeyImpl(byte[] plain, X509Certificate cert){
		reset();
		byte[] ret = null;
		try {
			// Encryption with a certificate.
			ret = initEncryption().encryptWithPublicKey(plain, cert);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] decryptWithPrivateKeyImpl(byte[] crypto, String keySubject){
		reset();
		byte[] ret = null;
		try {
			// Private-key decryption by subject.
			ret = initEncryption().decryptWithPrivateKey(crypto, keySubject);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] decryptWithPrivateKeyImpl(byte[] crypto, PrivateKey priKey){
		reset();
		byte[] ret = null;
		try {
			// Private-key decryption with a PrivateKey object.
			ret = initEncryption().decryptWithPrivateKey(crypto, priKey);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] encryptWithPrivateKeyImpl(byte[] plain, String keySubject){
		reset();
		byte[] ret = null;
		try {
			// Private-key operation by subject.
			ret = initEncryption().encryptWithPrivateKey(plain, keySubject);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] encryptWithPrivateKeyImpl(byte[] plain, String keyLabel, String algorithm, int bitLength) {
		reset();
		byte[] ret = null;
		try {
			// Adds algorithm and bitLength.
			ret = initEncryption().encryptWithPrivateKey(plain, keyLabel, algorithm, bitLength);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] decryptWithPublicKeyImpl(byte[] crypto, String keySubject){
		reset();
		byte[] ret = null;
		try {
			// Public-key decryption by subject.
			ret = initEncryption().decryptWithPublicKey(crypto, keySubject);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] decryptWithPublicKeyImpl(byte[] crypto, PublicKey pubKey){
		reset();
		byte[] ret = null;
		try {
			// PublicKey object form.
			ret = initEncryption().decryptWithPublicKey(crypto, pubKey);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] decryptWithPublicKeyImpl(byte[] crypto, X509Certificate cert){
		reset();
		byte[] ret = null;
		try {
			// Certificate form.
			ret = initEncryption().decryptWithPublicKey(crypto, cert);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}

	protected byte[][] unSymm2SymmEncryptImpl(byte[] crypto, String srcDn, String srcMode, String desLabel, String desMode, byte[] desIV){
		reset();
		byte[][] ret = null;
		try {
			// Target key named by label.
			ret = initEncryption().unSymm2SymmEncrypt(crypto, srcDn, srcMode, desLabel, desMode, desIV);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[][] unSymm2SymmEncryptImpl(byte[] crypto, String srcDn, String srcMode, byte[] desKey, String desMode, byte[] desIV){
		reset();
		byte[][] ret = null;
		try {
			// Target key passed as raw bytes.
			ret = initEncryption().unSymm2SymmEncrypt(crypto, srcDn, srcMode, desKey, desMode, desIV);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[][] unSymm2SymmEncryptImpl(byte[] crypto, String srcDn, String srcMode, String keyLabel, byte[] keyCrypto, String desMode, byte[] desIV){
		reset();
		byte[][] ret = null;
		try {
			// Target key given as a label plus keyCrypto.
			ret = initEncryption().unSymm2SymmEncrypt(crypto, srcDn, srcMode, keyLabel, keyCrypto, desMode, desIV);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}

	protected byte[][] encryptRewrapImpl(byte[][] crypto,String[] dn,String[] token){
		reset();
		byte[][] ret = null;
		try {
			// dn and token arrays forwarded unchanged.
			ret = initEncryption().encryptRewrap(crypto,dn,token);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}

	protected byte[][] symm2AsymmEncryptImpl(byte[][] crypto,String[] dn,String desDN,String desEncMode){
		reset();
		byte[][] ret = null;
		try {
			// Rewraps to desDN with desEncMode.
			ret = initEncryption().symm2AsymmEncrypt(crypto,dn,desDN,desEncMode);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] getSessionKeyImpl(String dn, byte[] crypto, String mainKeyLabel){
		reset();
		byte[] ret = null;
		try {
			// null on failure.
			ret = initEncryption().getSessionKey(dn, crypto, mainKeyLabel);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[][] symmEncryptWithEncKeyImpl(byte[] plain,byte[] key,byte[] iv,String al,String keyLabel){
		reset();
		byte[][] ret = null;
		try {
			// Returns the helper's two-dimensional result.
			ret = initEncryption().symmEncryptWithEncKey(plain,key,iv,al,keyLabel);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] symmDecryptWithEncKeyImpl(byte[] cryptoText,byte[] key,byte[] iv,String al,String keyLabel){
		reset();
		byte[] ret = null;
		try {
			// Decrypt counterpart of symmEncryptWithEncKeyImpl.
			ret = initEncryption().symmDecryptWithEncKey(cryptoText,key,iv,al,keyLabel);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}

	protected String[] makeWangLianEnvelopeImpl(byte[][]text,String algorithm,String certID){
		reset();
		String[] ret = null;
		try {
			// Envelope wrappers on the Nucc helper.
			ret = initNucc().makeWangLianEnvelope(text,algorithm, certID);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNucc().getServiceTotalCost();
		}
		return ret;
	}

	protected String[] makeWangLianEnvelopeImpl(byte[][]text,String algorithm,byte[] symmKey,String certID){
		reset();
		String[] ret = null;
		try {
			// Adds a caller symmetric key.
			ret = initNucc().makeWangLianEnvelope(text,algorithm, symmKey, certID);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNucc().getServiceTotalCost();
		}
		return ret;
	}
	protected String makeWangLianEnvelopeImpl(InputStream in,String encAlgorithm,String certID,OutputStream out){
		reset();
		String ret = null;
		try {
			// Stream form; returns the helper's String.
			ret = initNucc().makeWangLianEnvelope(in, encAlgorithm,certID,out);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNucc().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[][] decryptWangLianEnvelopeImpl(String[] cryptoText,String algName,String certID){
		reset();
		byte[][] ret = null;
		try {
			// Returns decrypted byte arrays, or null.
			ret = initNucc().decryptWangLianEnvelope(cryptoText,algName,certID);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNucc().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[][] decryptWangLianEnvelopeImpl(String[] cryptoText,String algName,byte[] key,String certID){
		reset();
		byte[][] ret = null;
		try {
			// Adds a key.
			ret = initNucc().decryptWangLianEnvelope(cryptoText,algName,key,certID);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNucc().getServiceTotalCost();
		}
		return ret;
	}
	protected void decryptWangLianEnvelopeImpl(String crypto,InputStream in,String algorithm,OutputStream out){
		reset();
		try {
			// Stream decryption into out.
			initNucc().decryptWangLianEnvelope(crypto,in,algorithm,out);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNucc().getServiceTotalCost();
		}
	}
	protected String CUPNCPRawSignImpl(byte[] plain, String dn, String digestAlg) {
		reset();
		String ret = null;
		try {
			// Passes the agent's pwd field on every call, unlike helpers that receive pwd only at
			// construction.
			ret = initNcp().CUPNCPRawSign(plain, dn, digestAlg, pwd);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNcp().getServiceTotalCost();
		}
		return ret;
	}
	protected boolean CUPNCPRawVerifyImpl(byte[] plain, String signature, String certID, String digestAlg) {
		reset();
		boolean ret = false;
		try {
			// false on failure.
			ret = initNcp().CUPNCPRawVerify(plain, signature, certID, digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNcp().getServiceTotalCost();
		}
		return ret;
	}
	protected String[] CUPNCPEncryptImpl(byte[] plain, String certID, String digestAlg) {
		reset();
		String[] ret = null;
		try {
			// Returns a String array, or null.
			ret = initNcp().CUPNCPEncrypt(plain, certID, digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNcp().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] CUPNCPDecryptImpl(String[] crypto, String certID, String digestAlg) {
		reset();
		byte[] ret = null;
		try {
			// Decrypts a String array.
			ret = initNcp().CUPNCPDecrypt(crypto, certID, digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNcp().getServiceTotalCost();
		}
		return ret;
	}
	protected String CUPBCPRawSignImpl(byte[] plain, String certID, String digestAlg) {
		// A null plain or an empty certID gives -1026 and null. A null certID passes this check,
		// because only the empty string is compared.
		if (plain != null && !"".equals(certID)) {
			// A null digestAlg defaults to "SHA1"; any other value is upper-cased, so "sha256"
			// becomes "SHA256".
			digestAlg = (digestAlg == null) ? "SHA1" : digestAlg
					.toUpperCase();
			// getCUPBCPPlainImpl calls reset(), so the returnCode check that follows sees only the
			// state left by building the plain text.
			byte[] bcpPlain = getCUPBCPPlainImpl(plain,digestAlg);
			if(returnCode < 0){
				return null;
			}
			// Signs the built plain text with the three-argument rawSignImpl, which calls reset()
			// again.
			return rawSignImpl(bcpPlain, certID, digestAlg);
		} else {
			returnCode = -1026;
			return null;
		}
	}
	protected String CUPBCPRawSignImpl(byte[] plain, String keyLabel, String alg, byte[] iv){
		reset();
		String ret = null;
		try {
			// This overload signs through the Cqp helper's bcpRawSign with a key label and iv; no
			// plain text is built here.
			ret = initCqp().bcpRawSign(plain, keyLabel, alg, iv);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initCqp().getServiceTotalCost();
		}
		return ret;
	}
	protected boolean CUPBCPRawVerifyImpl(String signature,byte[] plain, String keyLabel, String alg, byte[] iv){
		reset();
		boolean ret = false;
		try {
			// Cqp verification with key label and iv.
			ret = initCqp().bcpRawVerify(signature,plain, keyLabel, alg, iv);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initCqp().getServiceTotalCost();
		}
		return ret;
	}
	protected boolean CUPBCPRawVerifyImpl(byte[] plain, String signature, String certID, String digestAlg) {
		// Uses the same defaults and plain-text step as CUPBCPRawSignImpl; in addition, the
		// signature must be non-null and non-empty.
		if (plain != null && !"".equals(certID) && signature != null && !"".equals(signature)) {
			digestAlg = (digestAlg == null) ? "SHA1" : digestAlg
					.toUpperCase();
			byte[] bcpPlain = getCUPBCPPlainImpl(plain,digestAlg);
			if(returnCode < 0){
				return false;
			}
			return rawVerifyImpl(bcpPlain, signature, certID, digestAlg);
		} else {
			returnCode = -1026;
			return false;
		}
	}
	protected boolean CUPBCPRawVerifyImpl(byte[] plain, String signature, X509Certificate cert, String digestAlg){
		if (plain != null && signature != null && !"".equals(signature)) {
			digestAlg = (digestAlg == null) ? "SHA1" : digestAlg
					.toUpperCase();
			byte[] bcpPlain = getCUPBCPPlainImpl(plain,digestAlg);
			if(returnCode < 0){
				return false;
			}else{
				// After the plain text is built, it calls reset() and verifies inline with a null
				// TSA argument, recording sign-helper cost.
				reset();
				boolean ret = false;
				try {
					ret = initSign().rawVerify(bcpPlain, signature, digestAlg, null, cert);
				} catch (NetSignAgentException e) {
					reset(e);
				}finally{
					costTime = initSign().getServiceTotalCost();
				}
				return ret;
			}
		} else {
			returnCode = -1026;
			return false;
		}
	}
	protected String CUPBCPEncryptImpl(byte[] plain, String certID) {
		// Goes through the three-argument asymmEncryptImpl and Base64-encodes a non-null result.
		byte[] crypto = asymmEncryptImpl(plain,
				"/ECB/PKCS1Padding", certID);
		if (crypto != null) {
			return Base64.encode(crypto);
		} else {
			return null;
		}
	}
	protected byte[] CUPBCPDecryptImpl(String cryptText, String certID) {
		// Rejects null or empty text and an empty certID with -1026. Otherwise it decodes the
		// Base64 text and decrypts with the fixed algorithm string.
		if (cryptText == null || cryptText.length() == 0 || "".equals(certID)) {
			returnCode = -1026;
			return null;
		} else {
			return asymmDecryptImpl(Base64.decode(cryptText),
					"RSA/ECB/PKCS1Padding",
					certID);
		}
	}
	protected byte[] getCUPBCPPlainImpl(byte[] plain, String digestAlg){
		byte[] bcpPlain = null;
		reset();
		try {
			// Static BcpAgentImpl call with no helper instance, so costTime is not assigned.
			// Returns null on failure.
			bcpPlain = BcpAgentImpl.getCUPBCPPlain(plain, digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
		}
		return bcpPlain;
	}
	protected String CUPSTCRawSignImpl(byte[] plain, String certID, String digestAlg) {
		reset();
		String ret = null;
		try {
			// Stc helper; its first build also creates the sign, encryption, key and cert helpers.
			ret = initStc().CUPSTCRawSign(plain, certID, digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}
	protected boolean CUPSTCRawVerifyImpl(byte[] plain, String signature, String certID, String digestAlg) {
		reset();
		boolean ret = false;
		try {
			// false on failure.
			ret = initStc().CUPSTCRawVerify(plain, signature, certID, digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}
	protected String CUPSTCEncryptImpl(byte[] plain, String keyType) {
		reset();
		String ret = null;
		try {
			// Single-argument keyType form.
			ret = initStc().CUPSTCEncrypt(plain, keyType);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] CUPSTCDecryptImpl(String cryptoText, String keyType) {
		reset();
		byte[] ret = null;
		try {
			// Decrypt counterpart.
			ret = initStc().CUPSTCDecrypt(cryptoText, keyType);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}
	protected String CUPSTCEncryptWorkingKeyImpl(String keyText, String certID) {
		reset();
		String ret = null;
		try {
			// Returns the helper's String, or null.
			ret = initStc().CUPSTCEncryptWorkingKey(keyText, certID);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}	
	protected String CUPSTCDecryptWorkingKeyImpl(String cryptoKeyText, String certID) {
		reset();
		String ret = null;
		try {
			// Decrypt counterpart.
			ret = initStc().CUPSTCDecryptWorkingKey(cryptoKeyText, certID);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}
	protected boolean CUPSTCRenewKeyImpl(String keyType) {
		reset();
		// No try block and no costTime update; the helper's boolean is returned directly.
		return initStc().CUPSTCRenewKey(keyType);
	}

	protected boolean CUPSTCSetWorkingKeyImpl(String cryptoKeyText, String keyType) {
		reset();
		boolean b = false;
		try{
			// false on failure.
			b = initStc().CUPSTCSetWorkingKey(cryptoKeyText, keyType);
		}catch(NetSignAgentException e){
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return b;
	}

	/**
	 * Charset name passed on each Stc encrypt-and-sign and decrypt-and-verify call. It defaults to
	 * GBK, and a change made through setCUPSTCEncodingImpl applies from the next call.
	 */
	private String CUPSTCEncoding = "GBK";
	protected void setCUPSTCEncodingImpl(String cupSTCEncoding) {
		this.CUPSTCEncoding = cupSTCEncoding;		
	}
	/**
	 * Business type passed to CUPCQPEncAndSign and CUPCQPVerifyAndDec; it defaults to
	 * CUPCQPType.CUPCQP_USERSHARE.
	 */
	private String CUPCQPBusiness = CUPCQPType.CUPCQP_USERSHARE;
	protected void setCUPCQPBusinessImpl(String CUPCQPBusiness){
		this.CUPCQPBusiness = CUPCQPBusiness;
	}

	/**
	 * Charset passed to the Cqp EncAndSign and VerifyAndDec calls, both the plain and N variants;
	 * it defaults to UTF-8.
	 */
	private String CUPCQPENCODING = "UTF-8";

	// Maps agent implementation class names to the init method that creates them
	static {
		// Only these three class names resolve through getAgentImpl. Each value must exactly match
		// the name of a private no-argument init method, because it is looked up by name.
		reflectMethodMap.put(FacePayAgentImpl.class.getName(), "initFacePay");
		reflectMethodMap.put(EncryptionAgentImpl.class.getName(), "initEncryption");
		reflectMethodMap.put(SignAgentImpl.class.getName(), "initSign");
	}

	protected void setCUPCQPENCODINGImpl(String CUPCQPENCODING){
		this.CUPCQPENCODING = CUPCQPENCODING;
	}
	protected String CUPSTCEncryptAndSignImpl(String plainJson, String encCertID, String signCertID) {
		reset();
		String ret = null;
		try {
			// Passes the current CUPSTCEncoding as the last argument.
			ret = initStc().CUPSTCEncryptAndSign(plainJson, encCertID, signCertID, CUPSTCEncoding);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}

	protected String CUPSTCDecryptAndVerifyImpl(String cryptoJson, String decCertID, String verifyCertID) {
		reset();
		String ret = null;
		try {
			// Also passes CUPSTCEncoding.
			ret = initStc().CUPSTCDecryptAndVerify(cryptoJson, decCertID, verifyCertID,CUPSTCEncoding);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}
	protected boolean CUPSTCSetWorkingKeyImpl(String cryptoKeyText, String certID, String keyType){
		reset();
		boolean b = false;
		try{
			// Three-argument form that adds certID.
			b = initStc().CUPSTCSetWorkingKey(cryptoKeyText,certID, keyType);
		}catch(NetSignAgentException e){
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return b;
	}
	protected String CUPSTCEncryptImpl(byte[] plain, String certID, String keyType) {
		reset();
		String ret = null;
		try {
			// certID plus keyType.
			ret = initStc().CUPSTCEncrypt(plain, certID, keyType);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] CUPSTCDecryptImpl(String cryptoText, String certID, String keyType) {
		reset();
		byte[] ret = null;
		try {
			// Decrypt counterpart.
			ret = initStc().CUPSTCDecrypt(cryptoText, certID, keyType);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}

	/*
	 * Wrapper methods that forward each call to a service-specific agent, pass any
	 * NetSignAgentException to reset(e) and record the service cost of the call.
	 */



    protected String CUPSTCEncryptAndSignImpl(String jsonMessage, String encryptCertID, String signCertID, String traKeyLabel, String pinKeyLabel) {
        reset();
        try {
            // Adds traKeyLabel and pinKeyLabel; CUPSTCEncoding still goes last.
            return initStc().CUPSTCEncryptAndSign(jsonMessage, encryptCertID, signCertID, traKeyLabel, pinKeyLabel, CUPSTCEncoding);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initStc().getServiceTotalCost();
        }
        return null;
    }

    protected String CUPSTCDecryptAndVerifyImpl(String jsonMessage, String encryptCertID, String signCertID, String traKeyLabel, String pinKeyLabel) {
        reset();
        try {
            // Decrypt counterpart of the five-argument form.
            return initStc().CUPSTCDecryptAndVerify(jsonMessage, encryptCertID, signCertID, traKeyLabel, pinKeyLabel, CUPSTCEncoding);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initStc().getServiceTotalCost();
        }
        return null;
    }

    protected String CUPCQPEncryptAndSignImpl(String jsonMessage, String encryptCertID, String signCertID) {
        reset();
        try {
            // Passes neither CUPCQPBusiness nor CUPCQPENCODING.
            return initCqp().CUPCQPEncryptAndSign(jsonMessage, encryptCertID, signCertID);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCqp().getServiceTotalCost();
        }
        return null;
    }

    protected String CUPCQPDecryptAndVerifyImpl(String jsonMessage, String encryptCertID, String signCertID) {
        reset();
        try {
            // Passes neither field either.
            return initCqp().CUPCQPDecryptAndVerify(jsonMessage, encryptCertID, signCertID);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCqp().getServiceTotalCost();
        }
        return null;
    }

    protected String CUPCQPEncAndSignImpl(String jsonMessage, String encryptCertID, String signCertID) {
        reset();
        try {
            // Passes both CUPCQPBusiness and CUPCQPENCODING.
            return initCqp().CUPCQPEncAndSign(jsonMessage, encryptCertID, signCertID, CUPCQPBusiness, CUPCQPENCODING);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCqp().getServiceTotalCost();
        }
        return null;
    }

    protected String CUPCQPEncAndSignNImpl(String jsonMessage, String encryptCertID, String signCertID) {
        reset();
        try {
            // The N variant passes only the encoding.
            return initCqp().CUPCQPEncAndSignN(jsonMessage, encryptCertID, signCertID, CUPCQPENCODING);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCqp().getServiceTotalCost();
        }
        return null;
    }

    protected String CUPCQPVerifyAndDecImpl(String jsonMessage, String encryptCertID, String signCertID) {
        reset();
        try {
            // Passes both fields.
            return initCqp().CUPCQPVerifyAndDec(jsonMessage, encryptCertID, signCertID, CUPCQPBusiness, CUPCQPENCODING);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCqp().getServiceTotalCost();
        }
        return null;
    }

    protected String CUPCQPVerifyAndDecNImpl(String jsonMessage, String encryptCertID, String signCertID) {
        reset();
        try {
            // Passes only the encoding.
            return initCqp().CUPCQPVerifyAndDecN(jsonMessage, encryptCertID, signCertID, CUPCQPENCODING);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCqp().getServiceTotalCost();
        }
        return null;
    }

    protected PBCCRCAgentResult PBCCRCDettachedSignImpl(byte[] origBytes, String dn) {
        reset();
        try {
            // Crc helper; signing passes the agent's pwd on each call.
            return initCrc().PBCCRCDettachedSign(origBytes, dn, pwd);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCrc().getServiceTotalCost();
        }
        return null;
    }

    protected PBCCRCAgentResult PBCCRCDetachedVerifyImpl(byte[] origBytes, String signedStr) {
        reset();
        try {
            // The helper method is spelled PBCCRCDettachedVerify.
            return initCrc().PBCCRCDettachedVerify(origBytes, signedStr);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCrc().getServiceTotalCost();
        }
        return null;
    }

    protected PBCCRCAgentResult PBCCRCAttachedSignImpl(byte[] origBytes, String dn) {
        reset();
        try {
            // Also passes pwd.
            return initCrc().PBCCRCAttachedSign(origBytes, dn, pwd);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCrc().getServiceTotalCost();
        }
        return null;
    }

    protected PBCCRCAgentResult PBCCRCAttachedVerifyImpl(String signedStr) {
        reset();
        try {
            // null on failure.
            return initCrc().PBCCRCAttachedVerify(signedStr);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCrc().getServiceTotalCost();
        }
        return null;
    }

    protected String[] INSDocumentEncryptImpl(String[] encDN, String symmAlg, InputStream plain, OutputStream cipher) {
        reset();
        try {
            // The helper may fill this one-slot list.
            List list = new ArrayList(1);
            String[] ret = initIns().INSDocumentEncrypt(encDN, symmAlg, plain, cipher, list);
            // If the helper adds an element, its value overwrites returnCode after the call, even
            // on success. A non-Integer element throws ClassCastException, which is not caught.
            if (list.size() > 0) {
                Integer i = (Integer) list.get(0);
                this.returnCode = i.intValue();
            }
            return ret;
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initIns().getServiceTotalCost();
        }
        return null;
    }

    protected void INSDocumentDecryptImpl(String encDN, String symmAlg, InputStream cipher, OutputStream plain) {
        reset();
        try {
            // No return value; failure shows only through reset(e).
            initIns().INSDocumentDecrypt(encDN, symmAlg, cipher, plain);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initIns().getServiceTotalCost();
        }
    }

    protected String[] INSDocumentReWrapImpl(String decDN, String decSymmAlg, InputStream cipher, String[] encDN, String encSymmAlg, OutputStream finalCipher) {
        reset();
        try {
            // Same list side channel as INSDocumentEncryptImpl.
            List list = new ArrayList(1);
            String[] ret = initIns().INSDocumentReWrap(decDN, decSymmAlg, cipher, encDN, encSymmAlg, finalCipher, list);
            if (list.size() > 0) {
                Integer i = (Integer) list.get(0);
                this.returnCode = i.intValue();
            }
            return ret;
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initIns().getServiceTotalCost();
        }
        return null;
    }

    protected String[] makePCACEnvelopeImpl(byte[][] plainText, String dn, String encAlg) {
        reset();
        try {
            // The (String[]) cast on null only selects the type.
            return initPcac().makePCACEnvelope(plainText, dn, encAlg);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPcac().getServiceTotalCost();
        }
        return (String[]) null;
    }

    protected byte[][] decryptPCACEnvelopeImpl(String[] cryptoText, String dn, String encAlg) {
        reset();
        try {
            // Decrypt counterpart.
            return initPcac().decryptPCACEnvelope(cryptoText, dn, encAlg);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPcac().getServiceTotalCost();
        }
        return (byte[][]) null;
    }

    protected String jsonSignImpl(String json, String dn, String digestAlg, String certNo) {
        reset();
        try {
            // JSON signing through its project helper.
            return initChinaPort().jsonSign(json, dn, digestAlg, certNo);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initChinaPort().getServiceTotalCost();
        }
        return null;
    }

    protected boolean jsonSignedVerifyImpl(String signedJson, String dn, String digestAlg) {
        reset();
        try {
            // false on failure.
            return initChinaPort().jsonSignedVerify(signedJson, dn, digestAlg);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initChinaPort().getServiceTotalCost();
        }
        return false;
    }

    protected String[] KPLGenP10Impl(String certDN, String keyLabel, String keyType, boolean isCover) {
        reset();
        try {
            // Kpl helper; null on failure.
            return initKpl().KPLGenP10(certDN, keyLabel, keyType, isCover);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (String[]) null;
    }

    protected String[] KPLGenP10ExtImpl(String certDN, String jsonIndex, String keyType, boolean isCover) {
        reset();
        try {
            // jsonIndex takes the place of keyLabel.
            return initKpl().KPLGenP10Ext(certDN, jsonIndex, keyType, isCover);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (String[]) null;
    }

    protected boolean KPLImportCertImpl(String keyLabel, String cert) {
        reset();
        try {
            // false on failure.
            return initKpl().KPLImportCert(keyLabel, cert);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return false;
    }

    protected GenericCertificate[] KPLExportCertSubjectsImpl() {
        reset();
        try {
            // null on failure.
            return initKpl().KPLExportCertSubjects();
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (GenericCertificate[]) null;
    }

    protected Map KPLExportCertSubjectsImpl(String groupIDIndex) {
        reset();
        try {
            // Map keyed by group index.
            return initKpl().KPLExportCertSubjects(groupIDIndex);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return null;
    }

    protected String[] KPLCountCRLImpl(String trustField) {
        reset();
        try {
            // null on failure.
            return initKpl().KPLCountCRL(trustField);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (String[]) null;
    }

    protected int[] KPLCountKeyPairsAndCertsImpl() {
        reset();
        try {
            // null on failure.
            return initKpl().KPLCountKeyPairsAndCerts();
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (int[]) null;
    }

    protected Map KPLCountKeyPairsAndCertsImpl(String groupIDIndex) {
        reset();
        try {
            // Map overload.
            return initKpl().KPLCountKeyPairsAndCerts(groupIDIndex);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return null;
    }

    protected byte[] KPLRawSignImpl(byte[] origBytes, String keyLabel, String digestAlg) {
        reset();
        try {
            // Returns signature bytes.
            return initKpl().KPLRawSign(origBytes, keyLabel, digestAlg);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return null;
    }


    protected boolean KPLRawVerifyImpl(byte[] origBytes, byte[] signature, String keyLabel, String digestAlg) {
        reset();
        try {
            // false on failure.
            return initKpl().KPLRawVerify(origBytes, signature, keyLabel, digestAlg);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return false;
    }

    protected String[] KPLCheckSymmKeySynStatusImpl(String keyLabel) {
        reset();
        try {
            // Symmetric key status.
            return initKpl().KPLCheckSymmKeySynStatus(keyLabel);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (String[]) null;
    }

    protected String[] KPLCheckAsymmKeySynStatusImpl(String keyLabel) {
        reset();
        try {
            // Asymmetric key status.
            return initKpl().KPLCheckAsymmKeySynStatus(keyLabel);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (String[]) null;
    }

    protected String[] KPLCheckPBCRawCertSynStatusImpl(String bankCode) {
        reset();
        try {
            // Status by bank code.
            return initKpl().KPLCheckPBCRawCertSynStatus(bankCode);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (String[]) null;
    }

    protected String[] KPLCheckResourceSynStatusImpl(String primaryKey, int resourceType) {
        reset();
        try {
            // resourceType passes through as an int.
            return initKpl().KPLCheckResourceSynStatus(primaryKey, resourceType);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (String[]) null;
    }

    protected GenericCertificate[] KPLExportPBCRawCertSubjectsImpl() {
        reset();
        try {
            // null on failure.
            return initKpl().KPLExportPBCRawCertSubjects();
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (GenericCertificate[]) null;
    }

    protected Map KPLExportPBCRawCertSubjectsImpl(String listName) {
        reset();
        try {
            // Map by list name.
            return initKpl().KPLExportPBCRawCertSubjects(listName);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return null;
    }

    protected boolean KPLDeleteKeyPairImpl(String keyLabel) {
        reset();
        try {
            // false on failure.
            return initKpl().KPLDeleteKeyPair(keyLabel);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return false;
    }

    protected boolean KPLRawVerifyWithoutCRLImpl(byte[] origBytes, byte[] signature, String keyLabel, String digestAlg, boolean verifyCRL) {
        reset();
        try {
            // verifyCRL forwarded.
            return initKpl().KPLRawVerifyWithoutCRL(origBytes, signature, keyLabel, digestAlg, verifyCRL);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return false;
    }

    protected boolean KPLPushResourceImpl(String resourcePrimaryKey, int resourceType) {
        reset();
        try {
            // false on failure.
            return initKpl().KPLPushResource(resourcePrimaryKey, resourceType);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return false;
    }

    /**
     * Public, unlike its neighbours.
     */
    public boolean KPLResourceSynImpl() {
        reset();
        try {
            return initKpl().KPLResourceSyn();
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return false;
    }

    protected byte[][] HLJCAApplyCertImpl(String keyLabel, String subject, boolean isCover, String endDate, List certExtend, List userExtend) {
        reset();
        try {
            // Hlj helper.
            return initHlj().HLJCAApplyCert(keyLabel, subject, isCover, endDate, certExtend, userExtend);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initHlj().getServiceTotalCost();
        }
        return (byte[][]) null;
    }

    protected byte[][] HLJCAApplyCertImpl(String keyLabel, String subject, String subjectOid, String certType, boolean isCover, String endDate, Integer symmAlg, Integer templateID, Integer operatorId, List certExtend, List userExtend) {
        reset();
        try {
            // Extended apply.
            return initHlj().HLJCAApplyCert(keyLabel, subject, subjectOid, certType, isCover, endDate, symmAlg, templateID, operatorId, certExtend, userExtend);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initHlj().getServiceTotalCost();
        }
        return (byte[][]) null;
    }

    protected boolean HLJCARevokeCertImpl(String certId, Integer revokeReason, boolean isDelete) {
        reset();
        try {
            // Revoke; false on failure.
            return initHlj().HLJCARevokeCert(certId, revokeReason, isDelete);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initHlj().getServiceTotalCost();
        }
        return false;
    }

    protected byte[][] HLJCAUpdateCertImpl(String subject, String certId, String endDate, Integer updateType, List certExtend, List userExtend) {
        reset();
        try {
            // Update.
            return initHlj().HLJCAUpdateCert(subject, certId, endDate, updateType, certExtend, userExtend);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initHlj().getServiceTotalCost();
        }
        return (byte[][]) null;
    }

    protected byte[][] HLJCAUpdateCertImpl(String subject, String subjectOid, String algorithm, String certId, Integer updateType, String endDate, Integer symmAlg, Integer templateID, Integer operatorId, List certExtend, List userExtend) {
        reset();
        try {
            // Extended update.
            return initHlj().HLJCAUpdateCert(subject, subjectOid, algorithm, certId, updateType, endDate, symmAlg, templateID, operatorId, certExtend, userExtend);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initHlj().getServiceTotalCost();
        }
        return (byte[][]) null;
    }

    protected String encryptDraftImpl(String bankId, Map map) {
        reset();
        try {
            // Encrypts draft data in mode "enc" with a null check code.
            return initCode().encryptDraftMap(bankId, "enc", map, null);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCode().getServiceTotalCost();
        }
        return null;
    }


    protected boolean checkDraftImpl(String bankId, Map map, String checkCode) {
        reset();
        try {
            // Runs the same helper method in mode "chk" with the supplied check code and ignores
            // its return value.
            initCode().encryptDraftMap(bankId, "chk", map, checkCode);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCode().getServiceTotalCost();
        }
        // The result comes only from getReturnCode(): any negative code gives false. For example,
        // -5 gives false and 0 gives true.
        int code = getReturnCode();
        if (code < 0) {
            return false;
        } else {
            return true;
        }

    }

    protected String encryptDraftImpl(String strategyId, String businessType, String date, String serialNo, String amount,
                                      String SendNode, String receivedNode, String otherInfo){
        reset();
        try {
            // Field-by-field form in mode "enc".
            return initCode().encryptDraft(strategyId, "enc",businessType,date,serialNo,amount,SendNode,receivedNode,otherInfo,null);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCode().getServiceTotalCost();
        }
        return null;

    }


    protected boolean checkDraftImpl(String strategyId, String businessType, String date, String serialNo, String amount,
                                      String SendNode, String receivedNode, String otherInfo,String checkCode){
        reset();
        try {
            // Field-by-field check in mode "chk".
            initCode().encryptDraft(strategyId, "chk",businessType,date,serialNo,amount,SendNode,receivedNode,otherInfo, checkCode);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCode().getServiceTotalCost();
        }
        // As in the Map form, the boolean depends only on getReturnCode().
        int code = getReturnCode();
        if (code < 0) {
            return false;
        } else {
            return true;
        }

    }

    protected byte[] encPinImpl(byte[] pin, String cardNum, String keyLabel, String mode) {
        reset();
        try {
            // Pin helper; its first build also creates the encryption helper.
            return initPin().encPin(pin, cardNum, keyLabel, mode);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPin().getServiceTotalCost();
        }
        return (byte[]) null;
    }

    protected byte[] decPinImpl(byte[] cryptoText, String keyLabel, String mode, String cardNum){
        reset();
        try {
            // Decrypt counterpart.
            return initPin().decPin(cryptoText, keyLabel, mode, cardNum);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPin().getServiceTotalCost();
        }
        return (byte[]) null;
    }

    protected byte[] pinReWrapImpl(String certId, byte[] crypto, String[] encPinConfig, String[] pinBlockConfig){
        reset();
        try {
            // null on failure.
            return initPin().pinReWrap(certId, crypto, encPinConfig, pinBlockConfig);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPin().getServiceTotalCost();
        }
        return (byte[]) null;
    }

    protected byte[] pinEncPinBlockImpl(String certId, byte[] crypto, String symmKeyLabel, String modAndPadding, String iv, String cardNum, String size){
        reset();
        try {
            // cardNum and size passed as Strings.
            return initPin().pinEncPinBlock(certId, crypto, symmKeyLabel, modAndPadding, iv, cardNum, size);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPin().getServiceTotalCost();
        }
        return (byte[]) null;
    }


    protected byte[] pinEncPinBlockImplAgent(String certId, byte[] crypto, String symmKeyLabel, String modAndPadding, String iv, String timeStamp, int size){
        reset();
        try {
            // Calls pinEncPinBlock2 with a timeStamp and an int size.
            return initPin().pinEncPinBlock2(certId, crypto, symmKeyLabel, modAndPadding, iv, timeStamp, size);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPin().getServiceTotalCost();
        }
        return (byte[]) null;
    }

    /**
     * Accessor for the inherited iv field. decWLEnvelopeAndEncPinImpl and related wrappers store
     * the helper's extra result here.
     */
    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        // Sets the inherited iv field.
        this.iv = iv;
    }

	/*
	 * Protected wrapper methods that forward envelope, PIN, key and CUP/PBC operations to the
	 * matching service implementations and record the service cost.
	 */


    protected String[] decWLEnvelopeAndEncPinImpl(String[] cryptoText, String decDN, String cardNum, String newCardNum, String keyLabel, String mode, String iv) {
        reset();
        try {
            List ret = new ArrayList(2);
            // The helper may fill ret.
            String[] dec = initCcfccb().decWLEnvelopeAndEncPin(cryptoText, decDN, cardNum, newCardNum, keyLabel, mode, iv, ret);
            // If the helper added an element, the first one is cast to String and stored with
            // setIv.
            if (ret.size() > 0) {
                this.setIv((String)ret.get(0));
            }

            String[] result = dec;
            return result;
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initCcfccb().getServiceTotalCost();
        }
    }

    protected String[] decWLEnvelopeToPinAndEncPinImpl(String[] cryptoText, String decDN, String cardNum, String keyLabel, String mode, String iv) {
        reset();

        try {
            List ret = new ArrayList(2);
            // Same side channel as above.
            String[] dec = initCcfccb().decWLEnvelopeToPinAndEncPin(cryptoText, decDN, cardNum, keyLabel, mode, iv, ret);
            if (ret.size() > 0) {
                this.setIv((String)ret.get(0));
            }

            return dec;
        } catch (NetSignAgentException e) {
            this.reset(e);
            return null;
        } finally {
            this.costTime = initCcfccb().getServiceTotalCost();
        }
    }

    protected String[] reWrapWLEnvelopeImpl(String[] cryptoText, String decDN, String cardNum, String newCardNum, String encDN, String encAlg) {
        reset();

        String[] result;
        try {
            // Ccfccb helper.
            result = initCcfccb().reWrapWLEnvelope(cryptoText, decDN, cardNum, newCardNum, encDN, encAlg);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initCcfccb().getServiceTotalCost();
        }

        return result;
    }

    protected String rewarpEnvelopeImpl(byte[] envelope, String encCertDN, X509Certificate encCert, String encalg, PublicKey pubk) {
        reset();

        String result;
        try {
            // Base64-encodes the rewrapped envelope.
            result = Base64.encode(initEnvelope().rewarpEnvelope(envelope, encCertDN, encCert, encalg, pubk));
        } catch (NetSignAgentException e) {
            this.reset(e);
            String failed = null;
            return failed;
        } finally {
            this.costTime = initEnvelope().getServiceTotalCost();
        }

        return result;
    }

    protected String[] decPinAndMakeWLEnvelopeImpl(String[] crypto, String keyLabel, String mode, String iv, String fromAccount, String toAccount, String dn, String encAlg, int pinBlockLength) {
        reset();

        String[] result;
        try {
            // Takes pinBlockLength.
            result = initCcfccb().decPinAndMakeWLEnvelope(crypto, keyLabel, mode, iv, fromAccount, toAccount, dn, encAlg, pinBlockLength);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initCcfccb().getServiceTotalCost();
        }

        return result;
    }

    protected String[] decPinAndMakeWLEnvelopeImpl(String[] cryptoText, String keyLabel, String mode, String iv, String cardNum, String newCardNum, String dn, String encAlg) {
        reset();

        String[] result;
        try {
            // Takes cardNum and newCardNum.
            result = initCcfccb().decPinAndMakeWLEnvelope(cryptoText, keyLabel, mode, iv, cardNum, newCardNum, dn, encAlg);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initCcfccb().getServiceTotalCost();
        }

        return result;
    }

    protected String[] decToPinAndMakeWLEnvelopeImpl(String[] cryptoText, String keyLabel, String mode, String iv, String cardNum, String dn, String encAlg, int pinBlockLength) {
        reset();

        String[] result;
        try {
            // To-PIN variant.
            result = initCcfccb().decToPinAndMakeWLEnvelope(cryptoText, keyLabel, mode, iv, cardNum, dn, encAlg, pinBlockLength);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initCcfccb().getServiceTotalCost();
        }

        return result;
    }

    protected String[] decWLEnvelopeAndEncPinImpl(String[] envelope, String decDN, String fromAccount, String toAccount, String keyLabel, String modePadding, String iv, int pinBlockLength) {

        reset();
        try {
            List ret = new ArrayList(2);
            // Stores the first side-channel element with setIv, as in the other variants.
            String[] dec = initCcfccb().decWLEnvelopeAndEncPin(envelope, decDN, fromAccount, toAccount, keyLabel, modePadding, iv, pinBlockLength, ret);
            if (ret.size() > 0) {
                this.setIv((String)ret.get(0));
            }

            return dec;
        } catch (NetSignAgentException e) {
            this.reset(e);
            return null;
        } finally {
            this.costTime = initCcfccb().getServiceTotalCost();
        }
    }

    protected String[][] makeSpecialWLEnvelopeImpl(byte[] pinCrypto, String keyLabel, String pinMode, byte[] pinIv, byte[][] noPaddingSecret, byte[][] paddingSecret, String mode, byte[] iv, String encDn) {
        reset();

        String[][] result;
        try {
            // Deprecated helper.
            result = initDeprecated().makeSpecialWLEnvelope(pinCrypto, keyLabel, pinMode, pinIv, noPaddingSecret, paddingSecret, mode, iv, encDn);
        } catch (NetSignAgentException e) {
            this.reset(e);
            return (String[][])null;
        } finally {
            this.costTime = initDeprecated().getServiceTotalCost();
        }

        return result;
    }

    protected byte[][] decryptSpecialWLEnvelopeImpl(String[][] crypto, String encPinLabel, String pinMode, byte[] pinIv, String mode, byte[] iv, String decDn) {
        reset();

        byte[][] result;
        try {
            // Decrypt counterpart.
            result = initDeprecated().decryptSpecialWLEnvelope(crypto, encPinLabel, pinMode, pinIv, mode, iv, decDn);
        } catch (NetSignAgentException e) {
            this.reset(e);
            return (byte[][])null;
        } finally {
            this.costTime = initDeprecated().getServiceTotalCost();
        }

        return result;
    }

    protected String[] TJBHBEncryptEnvelopeImpl(String certId, String envelopeAlg, byte[] envelopeIv, String pinCrypto, String[] decPinInfo, byte[] tradeTime) {
        reset();

        String[] result;
        try {
            // Deprecated helper.
            result = initDeprecated().TJBHBEncryptEnvelope(certId, envelopeAlg, envelopeIv, pinCrypto, decPinInfo, tradeTime);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initDeprecated().getServiceTotalCost();
        }

        return result;
    }

    protected String TJBHBDecryptEnvelopeImpl(String certId, String keyCrypto, String crypto, String envelopeAlg, byte[] envelopeIv) {
        reset();

        String result;
        try {
            // Decrypt counterpart.
            result = initDeprecated().TJBHBDecryptEnvelope(certId, keyCrypto, crypto, envelopeAlg, envelopeIv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String failed = null;
            return failed;
        } finally {
            this.costTime = initDeprecated().getServiceTotalCost();
        }

        return result;
    }

    protected String[][] makeCUPFacePayWLEnvelopeImpl(byte[][] pinCrypto, String keyLabel, String pinMode, byte[] pinIv, byte[][] noPaddingSecret, byte[][] paddingSecret, String mode, byte[] iv, String encDn) {
        reset();

        // Both mode strings are normalised by DataUtils.modeHandle before the call.
        pinMode = DataUtils.modeHandle(pinMode);
        mode = DataUtils.modeHandle(mode);

        String[][] result;
        try {
            result = initFacePay().makeCUPFacePayWLEnvelope(pinCrypto, keyLabel, pinMode, pinIv, noPaddingSecret, paddingSecret, mode, iv, encDn);
        } catch (NetSignAgentException e) {
            this.reset(e);
            return (String[][])null;
        } finally {
            this.costTime = initFacePay().getServiceTotalCost();
        }

        return result;
    }

    protected byte[][] decryptCUPFacePayWLEnvelopeImpl(String[][] crypto, String encPinLabel, String pinMode, byte[] pinIv, String mode, byte[] iv, String decDn) {
        reset();

        byte[][] result;
        try {
            // Decrypt counterpart; no mode normalisation.
            result = initFacePay().decryptCUPFacePayWLEnvelope(crypto, encPinLabel, pinMode, pinIv, mode, iv, decDn);
        } catch (NetSignAgentException e) {
            this.reset(e);
            return (byte[][])null;
        } finally {
            this.costTime = initFacePay().getServiceTotalCost();
        }

        return result;
    }

    protected String[] encryptCUPOfflineFacePayImpl(String dn, String envelopeAlg, byte[] envelopeIv, byte[][] secret, byte[][] pinBlockCrypto, byte[][] cupPinBlockCrypto, String encCupPinBlockDn, String[] decPinBlockConfig) {
        reset();

        String[] result;
        try {
            // FacePay helper.
            result = initFacePay().encryptCUPOfflineFacePay(dn, envelopeAlg, envelopeIv, secret, pinBlockCrypto, cupPinBlockCrypto, encCupPinBlockDn, decPinBlockConfig);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initFacePay().getServiceTotalCost();
        }

        return result;
    }

    protected byte[][] decryptCUPOfflineFacePayImpl(String dn, String envelopeAlg, byte[] envelopeIv, String ek, String[] crypto, String[] pinBlockCrypto, String[] cupPinBlockCrypto, String decCupPinBlockDn, String[] encPinBlockConfig) {
        reset();

        byte[][] result;
        try {
            // Decrypt counterpart.
            result = initFacePay().decryptCUPOfflineFacePay(dn, envelopeAlg, envelopeIv, ek, crypto, pinBlockCrypto, cupPinBlockCrypto, decCupPinBlockDn, encPinBlockConfig);
        } catch (NetSignAgentException e) {
            this.reset(e);
            return (byte[][])null;
        } finally {
            this.costTime = initFacePay().getServiceTotalCost();
        }

        return result;
    }

    protected String[] CUPMultiEnvelopeEncryptImpl(String certId, SensitiveInformation[] siArr) {
        reset();

        String[] result;
        try {
            // Encrypts each SensitiveInformation entry.
            result = initFacePay().CUPMultiEnvelopeEncrypt(certId, siArr);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initFacePay().getServiceTotalCost();
        }

        return result;
    }

    protected byte[][] CUPMultiEnvelopeDecryptImpl(String certId, String keyCrypto, SensitiveInformation[] siArr) {
        reset();

        byte[][] result;
        try {
            // Decrypt counterpart.
            result = initFacePay().CUPMultiEnvelopeDecrypt(certId, keyCrypto, siArr);
        } catch (NetSignAgentException e) {
            this.reset(e);
            return (byte[][])null;
        } finally {
            this.costTime = initFacePay().getServiceTotalCost();
        }

        return result;
    }

    protected String[] pbcAmDecryptImpl(String inputDat, String outputZip, String verifyDn) {
        reset();

        String[] result;
        try {
            // Calls pbcAmDecryptDoc; the four-argument overload calls pbcAmDecrypt.
            result = initPbcAm().pbcAmDecryptDoc(inputDat, outputZip, verifyDn);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcAm().getServiceTotalCost();
        }

        return result;
    }

    protected String[] pbcAmDecryptImpl(String inputDat, String outputZip, String verifyDn, String decDn) {
        reset();

        String[] result;
        try {
            // Calls pbcAmDecrypt with decDn.
            result = initPbcAm().pbcAmDecrypt(inputDat, outputZip, verifyDn, decDn);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcAm().getServiceTotalCost();
        }

        return result;
    }

    protected byte[] symmDecryptImpl(byte[] cryptoText, String keyLabel, String keyType, byte[] iv, String mode) {
        reset();

        byte[] result;
        try {
            // Uses the PbcCNCC helper, not the encryption helper.
            result = initPbcCNCC().symmDecrypt(cryptoText, keyLabel, keyType, iv, mode);
        } catch (NetSignAgentException e) {
            this.reset(e);
            byte[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    protected byte[][] symmEncryptImpl(byte[] plainText, String keyLabel, String keyType, byte[] iv, String mode) {
        reset();

        byte[][] result;
        try {
            // Encrypt counterpart.
            result = initPbcCNCC().symmEncrypt(plainText, keyLabel, keyType, iv, mode);
        } catch (NetSignAgentException e) {
            this.reset(e);
            return (byte[][])null;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    protected int PBC_EncryptImpl(String inputZip, String outputDat, String signDn, String encDn, Properties conf) {
        reset();

        try {
            // The helper's result is ignored.
            initPbcAm().pbcAmEncrypt(inputZip, outputDat, signDn, encDn, conf);
        } catch (NetSignAgentException e) {
            this.reset(e);
        } finally {
            this.costTime = initPbcAm().getServiceTotalCost();
        }

        // Returns 0 when returnCode is zero or positive and the code otherwise. For example, -12
        // gives -12 and 3 gives 0.
        return this.returnCode >= 0?0:this.returnCode;
    }

    protected int PBC_EncryptImpl(String inputZip, String outputDat, String signDn, String encDn, String version, String orgCode, String serverInfo) {
        reset();

        try {
            // String-argument variant.
            initPbcAm().pbcAmEncrypt(inputZip, outputDat, signDn, encDn, version, orgCode, serverInfo);
        } catch (NetSignAgentException e) {
            this.reset(e);
        } finally {
            this.costTime = initPbcAm().getServiceTotalCost();
        }

        // Same mapping as above.
        return this.returnCode >= 0?0:this.returnCode;
    }

    public String[] PBC_DecryptImpl(String inputDat, String outputZip, String verifyDn, String decDn) {
        reset();

        String[] result;
        try {
            // Public; calls pbcAmDecrypt.
            result = initPbcAm().pbcAmDecrypt(inputDat, outputZip, verifyDn, decDn);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcAm().getServiceTotalCost();
        }

        return result;
    }

    protected String[] PBC_DecryptImpl(String inputDat, String outputZip, String verifyDn) {
        reset();

        String[] result;
        try {
            // Calls pbcAmDecryptDoc.
            result = initPbcAm().pbcAmDecryptDoc(inputDat, outputZip, verifyDn);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcAm().getServiceTotalCost();
        }

        return result;
    }

    protected byte[] PBCCNCCGenSymmKeyImpl(String sAlg, String keyLabel, String keyType, boolean isCover, boolean isRealTimeSync) {
        reset();

        byte[] result;
        try {
            // Generates a symmetric key.
            result = initPbcCNCC().PBCCNCCGenSymmKey(sAlg, keyLabel, keyType, isCover, isRealTimeSync);
        } catch (NetSignAgentException e) {
            this.reset(e);
            byte[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    protected boolean PBCCNCCDeleteSymmKeyImpl(String keyLabel, String keyType, boolean isRmBackup) {
        reset();

        boolean result;
        try {
            // false on failure.
            result = initPbcCNCC().PBCCNCCDeleteSymmKey(keyLabel, keyType, isRmBackup);
        } catch (NetSignAgentException e) {
            this.reset(e);
            boolean failed = false;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    protected boolean PBCCNCCDeleteBackupSymmKeyImpl(String keyLabel, String keyType) {
        reset();

        boolean result;
        try {
            // Deletes backups.
            result = initPbcCNCC().PBCCNCCDeleteBackupSymmKey(keyLabel, keyType);
        } catch (NetSignAgentException e) {
            this.reset(e);
            boolean failed = false;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    protected boolean PBCCNCCRollBackSymmKeyImpl(String keyLabel, String keyType) {
        reset();

        boolean result;
        try {
            // Rollback.
            result = initPbcCNCC().PBCCNCCRollBackSymmkey(keyLabel, keyType);
        } catch (NetSignAgentException e) {
            this.reset(e);
            boolean failed = false;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    protected String PBCCNCCRewarpPINBlockImpl(String cryptoText, String account, String decLabel, String decMode, byte[] decIv, String encLabel, String encMode, byte[] encIv) {
        reset();

        String result;
        try {
            // Rewraps a PIN block.
            result = initPbcCNCC().PBCCNCCRewarpPINBlock(cryptoText, account, decLabel, decMode, decIv, encLabel, encMode, encIv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    protected String[] PBCCNCCRewarpCryptoImpl(String[] cryptoText, String keyType, String decLabel, String decMode, byte[] decIv, String encLabel, String encMode, byte[] encIv) {
        reset();

        String[] result;
        try {
            // Rewraps ciphertext arrays.
            result = initPbcCNCC().PBCCNCCRewarpCrypto(cryptoText, keyType, decLabel, decMode, decIv, encLabel, encMode, encIv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    protected boolean querySymmKeyConsistImpl(List list, String keyLabel, String keyType) {
        reset();

        boolean result;
        try {
            // Consistency query.
            result = initPbcCNCC().querySymmkeyConsist(list, keyLabel, keyType);
        } catch (NetSignAgentException e) {
            this.reset(e);
            boolean failed = false;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    protected byte[] PBCCNCCSymmEncryptImpl(byte[] plainText, String keyLabel, String mode, boolean isUseSyncServer) {
        reset();

        byte[] result;
        try {
            // isUseSyncServer forwarded.
            result = initPbcCNCC().PBCCNCCSymmEncrypt(plainText, keyLabel, mode, isUseSyncServer);
        } catch (NetSignAgentException e) {
            this.reset(e);
            byte[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    protected boolean PBCCNCCImportKeyPairImpl(String keyLabel, String pubKey, String priKey, boolean isCover, boolean isEncKeyPair, String keyType, String cert, String usage) {
        reset();

        boolean result;
        try {
            // Imports key pairs.
            result = initPbcCNCC().PBCCNCCImportKeyPair(keyLabel, pubKey, priKey, isCover, isEncKeyPair, keyType, cert, usage);
        } catch (NetSignAgentException e) {
            this.reset(e);
            boolean failed = false;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    protected String[] PBCCNCCExportKeyPairImpl(String keyLabel, boolean isEncKeyPair) {
        reset();

        String[] result;
        try {
            // Exports.
            result = initPbcCNCC().PBCCNCCExportKeyPair(keyLabel, isEncKeyPair);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    protected byte[] CIBCNCCPinBlock2PinImpl(byte[] pinBlockCrypto, String accountNum, String keyLabel, String mode, byte[] iv) {
        reset();

        byte[] result;
        try {
            // Converts a PIN block to a PIN.
            result = initPbcCNCC().CIBCNCCPinBlock2Pin(pinBlockCrypto, accountNum, keyLabel, mode, iv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            byte[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    protected String PBCCNCCReWarpPIN2PINBlockImpl(String cryptoText, String account, String decLabel, String decMode, byte[] decIv, String encLabel, String encMode, byte[] encIv) {
        reset();

        String result;
        try {
            // Rewrap, PIN to PIN block.
            result = initPbcCNCC().PBCCNCCReWarpPIN2PINBlock(cryptoText, account, decLabel, decMode, decIv, encLabel, encMode, encIv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    protected String PBCCNCCReWarpPINBlock2PINImpl(String cryptoText, String account, String decLabel, String decMode, byte[] decIv, String encLabel, String encMode, byte[] encIv) {
        reset();

        String result;
        try {
            // Rewrap, PIN block to PIN.
            result = initPbcCNCC().PBCCNCCReWarpPINBlock2PIN(cryptoText, account, decLabel, decMode, decIv, encLabel, encMode, encIv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    protected boolean PBCCNCCSymmDecAndSetSymmKeyImpl(byte[] cryptoText, String keyAlg, String keyLabel, String keyType, byte[] keyCryptoText, byte[] plainText, String mode, byte[] iv, boolean isCover, boolean isRealTimeSync) {
        reset();

        boolean result;
        try {
            // Decrypts and sets a symmetric key.
            result = initPbcCNCC().PBCCNCCSymmDecAndSetSymmkey(cryptoText, keyAlg, keyLabel, keyType, keyCryptoText, plainText, mode, iv, isCover, isRealTimeSync);
        } catch (NetSignAgentException e) {
            this.reset(e);
            boolean failed = false;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    protected String HXBBlockEncryptImpl(byte[] plainText, byte[] key, String blockType, String keyLabel, String mode, byte[] iv) {
        reset();

        String result;
        try {
            // CUPS helper.
            result = initCUPS().HXBBlockEncrypt(plainText, key, blockType, keyLabel, mode, iv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String failed = null;
            return failed;
        } finally {
            this.costTime = initCUPS().getServiceTotalCost();
        }

        return result;
    }

    protected String HXBPINEncryptImpl(String pin, String pan, String keyLabel, String mode, byte[] iv) {
        reset();

        String result;
        try {
            // Encrypts a PIN.
            result = initCUPS().HXBPINEncrypt(pin, pan, keyLabel, mode, iv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String failed = null;
            return failed;
        } finally {
            this.costTime = initCUPS().getServiceTotalCost();
        }

        return result;
    }

    protected String HXBVIPPANEncryptImpl(String vipPan, byte[] vipPanKey, String vipPanType, String keyLabel, String mode, byte[] iv) {
        reset();

        String result;
        try {
            // Encrypts a VIP PAN.
            result = initCUPS().HXBVIPPANEncrypt(vipPan, vipPanKey, vipPanType, keyLabel, mode, iv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String failed = null;
            return failed;
        } finally {
            this.costTime = initCUPS().getServiceTotalCost();
        }

        return result;
    }

	/*
	 * Wrapper methods that forward calls to the service-specific agents, resetting state before
	 * each call and recording the service cost afterwards.
	 */


    protected String HXBPayPwdEncryptImpl(String pan, String payPwd, String padding, byte[] iv) {
        String ret = null;
        reset();
        try {
            // ret stays null on failure.
            ret = initCUPS().HXBPayPwdEncrypt(pan, payPwd, padding, iv);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return ret;
    }

    protected byte[] HXBBlockDecryptImpl (String check, byte[] RTR1Sign, String rtr1, String Sign, String mes, String keyLabel, String encryAlg, byte[] iv){
        byte[] key = null;
        reset();
        try {
            // Decrypt.
            key = initCUPS().HXBBlockDecrypt(check, RTR1Sign, rtr1, Sign, mes, keyLabel, encryAlg, iv);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return key;
    }

    protected String HXBPINDecryptImpl (String key, String Rtr1, String pinType, String algHash, byte[] iv){
        String retpin = null;
        reset();
        try {
            // PIN decrypt.
            retpin = initCUPS().HXBPINDecrypt(key, Rtr1, pinType, algHash, iv);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return retpin;
    }

    protected String HXBVIPPANDecryptImpl (String key, byte[] vipPANCrypto, String algpad, String rtr2, String algHash, byte[] iv){
        String retvipPan = null;
        reset();
        try {
            // VIP PAN decrypt.
            retvipPan = initCUPS().HXBVIPPANDecrypt(key, vipPANCrypto, algpad, rtr2, algHash, iv);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return retvipPan;
    }

    protected String HXBPayPwdDecryptImpl (String str_paypwd, String passwordKey, String mode, byte[] iv){
        String retpwd = null;
        reset();
        try {
            // Payment password decrypt.
            retpwd = initCUPS().HXBPayPwdDecrypt(str_paypwd, passwordKey, mode, iv);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return retpwd;
    }

    protected String HXBOnlineMessageMACEncryptImpl (byte[] crypto, String passwordKey, String hashMode){
        String macValue = null;
        reset();
        try {
            // MAC encrypt.
            macValue = initCUPS().HXBOnlineMessageMACEncrypt(crypto, passwordKey, hashMode);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return macValue;
    }

    protected String HXBSequentialFileMACEncryptImpl (byte[] FileMACKey, byte[] crypto2, String hashMode){
        String macValue = null;
        reset();
        try {
            // File MAC.
            macValue = initCUPS().HXBSequentialFileMACEncrypt(FileMACKey, crypto2, hashMode);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return macValue;
    }

    protected boolean HXBDeleteSymmKeyImpl (String KEKAlias, String UPlabel, int isSoftDelete){
        boolean ret = false;
        reset();
        try {
            // Deletes a key.
            ret = initCUPS().HXBDeleteSymmKey(KEKAlias, UPlabel, isSoftDelete);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return ret;
    }

    protected boolean HXBSymmDecAndSetSymmKeyImpl (byte[] DecKeyCrypto, String alg, String KEKAlias, String UPLabel, boolean isOneImp){
        boolean ret = false;
        reset();
        try {
            // Sets a key.
            ret = initCUPS().HXBSymmDecAndSetSymmkey(DecKeyCrypto, alg, KEKAlias, UPLabel, isOneImp);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return ret;
    }

    protected byte[] HXBGenSymmKeyImpl (String gMacOrPinKey, String keyAlias, String UPLabel, boolean isOneImp){
        byte[] EncKeyCrypto = null;
        reset();
        try {
            // Generates a key.
            EncKeyCrypto = initCUPS().HXBGenSymmKey(gMacOrPinKey, keyAlias, UPLabel, isOneImp);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return EncKeyCrypto;
    }

    /**
     * 中央银行备份对称密钥
     * @param pwd 口令
     * @return 备份数据，异常时返回null
     */
    protected byte[] PBCCNCCSymmKeyBackupImpl (String pwd){
        byte[] keyBak = null;
        reset();
        try {
            // Here pwd is the argument, which shadows the inherited field.
            keyBak = initPbcCNCC().PBCCNCCSymmkeyBackup(pwd);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPbcCNCC().getServiceTotalCost();
        }
        return keyBak;
    }

    protected boolean PBCCNCCRecoverSymmKeyImpl (String pwd, byte[] encData){
        boolean ret = false;
        reset();
        try {
            // pwd argument.
            ret = initPbcCNCC().PBCCNCCRecoverSymmKey(pwd, encData);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPbcCNCC().getServiceTotalCost();
        }
        return ret;
    }

    protected byte[] BOTSDecryptVerifyImpl(String certId, String[] keyCrypto, String[] crypto, String[] alg, byte[][] iv) {
        reset();
        try {
            return initBots().BOTSDecryptVerify(certId, keyCrypto, crypto, alg, iv);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } catch (Exception e) {
            try {
                throw new NetSignAgentException(-1026, e.getMessage());
            } catch (NetSignAgentException e1) {
                reset(e1);
                return null;
            }
        }finally {
            costTime = initBots().getServiceTotalCost();
        }
    }

    protected String[] BOTSEncryptImpl(String certId, String[] keyCrypto, byte[] plain, String[] alg, byte[][] iv) {
        reset();
        try {
            // Bots helper.
            return initBots().BOTSEncrypt(certId, keyCrypto, plain, alg, iv);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initBots().getServiceTotalCost();
        }
    }

    //不指定算法和向量
    protected byte[] BOTSDecryptVerifyImpl(String certId, String[] keyCrypto, String[] crypto) {
        // Fills alg and iv with null.
        return BOTSDecryptVerifyImpl(certId, keyCrypto, crypto, null, null);
    }

    protected String[] BOTSEncryptImpl(String certId, String[] keyCrypto, byte[] plain) {
        // Same null fill for the encrypt path.
        return BOTSEncryptImpl(certId, keyCrypto, plain, null, null);
    }

    /**
     * 反射实现
     * @param call 第一个值是接口全class名，第二个值是接口名
     * @param param 调用接口的参数值
     * @param methodType 调用接口的参数类型
     * @return 调用接口的返回值
     */
    protected Object reflectImpl(String[] call, Object[] param, Class[] methodType) {
        Object ret = null;

        reset();
        try {
            // call[0] is the class name and call[1] the method name.
            String className = call[0];
            String methodName = call[1];
            try {
                //获取class类的公有方法
                Object o = getAgentImpl(className);
                // getMethod finds only public methods and needs methodType to match the declared
                // parameter types exactly.
                Method m = o.getClass().getMethod(methodName, methodType);
                ret = m.invoke(o, param);
            } catch (InvocationTargetException e) {
                // Unwraps the exception the invoked method threw. A target that is not a
                // NetSignAgentException throws ClassCastException, which is not caught.
                throw (NetSignAgentException) e.getTargetException();
            } catch (Exception e) {
                // Other failures, including a null helper, become a NetSignAgentException.
                throw new NetSignAgentException(e.getMessage());
            }
        } catch (NetSignAgentException e) {
            reset(e);
        }

        return ret;
    }

    private Object getAgentImpl(String className) {
        // Resolves the init method for className; unregistered names give null here.
        String methodName = (String) reflectMethodMap.get(className);
        Object o = instanceMap.get(className);
        try {
            // Returns the cached instance.
            if (null != o) return o;

            // Invokes the private init method on this agent; setAccessible(true) is required
            // because it is private.
            Method m = AgentImpl.class.getDeclaredMethod(methodName);
            m.setAccessible(true);
            o = m.invoke(this);
            // The cached object is the same instance as the helper field.
            instanceMap.put(className, o);
        } catch (Exception e) {
            // Failures are only printed; null is returned.
            e.printStackTrace();
        }
        return o;
    }

    public String[] digitalCurrencyEnvelopeEncryptImpl(String certId, SensitiveInformation[] siArr) {
        String[] ret = null;
        reset();
        try {
            // FacePay helper.
            ret = initFacePay().digitalCurrencyEnvelopeEncrypt(certId, siArr);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initFacePay().getServiceTotalCost();
        }
        return ret;
    }

    public byte[][] digitalCurrencyEnvelopeDecryptImpl(String certId, String keyCrypto, SensitiveInformation[] siArr) {
        byte[][] ret = null;
        reset();
        try {
            // Decrypt counterpart.
            ret = initFacePay().digitalCurrencyEnvelopeDecrypt(certId, keyCrypto, siArr);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initFacePay().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * 使用接收方公钥为对称密钥加密转换，用于真正接收方为HSM，中间为软件的场景
     *
     * @param keyCrypto 源密文密钥数据
     * @param decCertId 源解密证书请求号
     * @param encCertId 目的加密证书请求号
     * @return 目的密文密钥数据
     */
    protected byte[] transferEncryptedKeyImpl(byte[] keyCrypto, String decCertId, String encCertId, String orgInfo) {
        byte[] out = null;
        reset();
        try {
            // SZHB helper.
            out = initSZHB().transferEncryptedKey(keyCrypto, decCertId, encCertId, orgInfo);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return out;
    }

    protected String transferEncryptedKeyImplN(String keyCrypto, String decCertId, String encCertId, String orgInfo) {
        String out = null;
        reset();
        try {
            // String variant.
            out = initSZHB().transferEncryptedKeyN(keyCrypto, decCertId, encCertId, orgInfo);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return out;
    }

    protected byte[] SZHBGenerateEncryptedKeyImpl(String alg, String certId, String orgInfo) {
        byte[] doubleKey = null;
        reset();
        try {
            // Passes true.
            doubleKey = initSZHB().generateEncryptedKey(alg, certId, orgInfo, true);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return doubleKey;
    }

    protected String SZHBGenerateEncryptedKeyImplN(String alg, String certId, String orgInfo) {
        String doubleKey = null;
        reset();
        try {
            // Passes false.
            String[] doubleKeyCrypto = initSZHB().generateEncryptedKeyN(alg, certId, orgInfo, false);
            // Keeps element 1; a shorter array throws ArrayIndexOutOfBoundsException, which is not
            // caught.
            doubleKey = doubleKeyCrypto[1];
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return doubleKey;
    }

    protected void SZHBBillFileEncryptImpl(InputStream inPlain, OutputStream outCrypto, byte[] doubleKey, String algSign, byte[] iv, String certId) {
        reset();
        try {
            // Passes true.
            initSZHB().billFileEncrypt(inPlain, outCrypto, doubleKey, algSign, iv, certId, true);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
    }

    protected void SZHBBillFileEncryptImplN(InputStream inPlain, OutputStream outCrypto, String doubleKey, String algSign, byte[] iv, String certId) {
        reset();
        try {
            // Passes false.
            initSZHB().billFileEncryptN(inPlain, outCrypto, doubleKey, algSign, iv, certId, false);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
    }

    protected void SZHBBillFileDecryptImpl(InputStream inCrypto, OutputStream outPlain, byte[] doubleKey, String algSign, byte[] iv, String certId) {
        reset();
        try {
            // Passes true.
            initSZHB().billFileDecrypt(inCrypto, outPlain, doubleKey, algSign, iv, certId, true);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
    }

    protected void SZHBBillFileDecryptImplN(InputStream inCrypto, OutputStream outPlain, String doubleKey, String algSign, byte[] iv, String certId) {
        reset();
        try {
            // Passes false.
            initSZHB().billFileDecryptN(inCrypto, outPlain, doubleKey, algSign, iv, certId, false);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
    }

    protected byte[][] SZHBEncryptImpl(byte[][] plain, String alg, String certId, byte[] iv, String orgInfo) {
        byte[][] crypto = null;
        reset();
        try {
            // Passes true.
            crypto = initSZHB().SZHBEncrypt(plain, alg, certId, iv, orgInfo, true);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return crypto;
    }

    protected byte[][] SZHBEncryptImplN(byte[][] plain, String alg, String certId, byte[] iv, String orgInfo) {
        byte[][] crypto = null;
        reset();
        try {
            // Passes false.
            crypto = initSZHB().SZHBEncryptN(plain, alg, certId, iv, orgInfo, false);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return crypto;
    }

    protected byte[][] SZHBDecryptImpl(byte[] doubleKey, byte[][] crypto, String alg, byte[] iv, String certId) {
        byte[][] plain = null;
        reset();
        try {
            // Passes true.
            plain = initSZHB().SZHBDecrypt(doubleKey, crypto, alg, iv, true, certId);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return plain;
    }

    protected byte[][] SZHBDecryptImplN(byte[] doubleKey, byte[][] crypto, String alg, byte[] iv, String certId) {
        byte[][] plain = null;
        reset();
        try {
            // Passes false.
            plain = initSZHB().SZHBDecryptN(doubleKey, crypto, alg, iv, false, certId);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return plain;
    }

    /**
     *brief: 非国密到国密的密钥转换
     *param: [nKeyCrypto, decCertId, encCertId]
     *return: byte[]
     **/
    protected byte[] transfer23To19(String nKeyCrypto, String decCertId, String encCertId) {
        byte[] oKeyCrypto = null;
        reset();
        try {
            // String in, bytes out.
            oKeyCrypto = initSZHB().transfer23To19(nKeyCrypto, decCertId, encCertId);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return oKeyCrypto;

    }

    /**
     *brief: 国密到非国密的密钥转换
     *param: [oKeyCrypto, decCertId, encCertId]
     *return: java.lang.String
     **/
    protected String transfer19To23(byte[] oKeyCrypto, String decCertId, String encCertId) {
        String nKeyCrypto = null;
        reset();
        try {
            // Bytes in, String out.
            nKeyCrypto = initSZHB().transfer19To23(oKeyCrypto, decCertId, encCertId);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return nKeyCrypto;

    }

    //brief:无上送安控信息的方法入口
    protected byte[] QHDBankKeyboardAsymm2SymmEncryptImpl(byte[] crypto, String decCertId, byte[] cipherBookJson, String algSign, String mode,
                                                          byte[] addrand) {
        byte[] macValue = null;
        reset();
        try {
            // QHD helper.
            macValue = initQHDYH().keyboardAsymm2SymmEncrypt(crypto, decCertId, cipherBookJson, algSign, mode, addrand);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initQHDYH().getServiceTotalCost();
        }
        return macValue;
    }

    //brief:有上送安控信息的方法入口
    protected byte[] QHDBankKeyboardAsymm2SymmEncryptImpl(byte[] crypto, String decCertId, byte[] cipherBookJson, String algSign, String mode,
                                                          byte[] addrand, String account, int oprType) {
        byte[] macValue = null;
        reset();
        try {
            // Adds account and oprType.
            macValue = initQHDYH().keyboardAsymm2SymmEncrypt(crypto, decCertId, cipherBookJson, algSign, mode, addrand, account, oprType);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initQHDYH().getServiceTotalCost();
        }
        return macValue;
    }

    /**
     * 上传证书
     *
     * @return 上传是否成功，异常时返回false
     */
    protected boolean uploadCertImpl(X509Certificate ssccert, String r1,
                          int status, String caSource, String tid, String certType) {
        boolean ret = false;
        reset();
        try {
            // Six-argument upload.
            ret = initCert().uploadCert(ssccert, r1, status, caSource, tid, certType);
        } catch (NetSignAgentException e) {
            reset(e);
        }  finally {
            costTime = initCert().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * 根据证书的请求号删除证书
     *
     * @param certId      证书请求号
     * @return 删除是否成功，异常时返回false
     */
    protected boolean deleteCertImpl(String certId, int status, X509Certificate ssccert,
                                             String caSource, String tid) {
        boolean ret = false;
        reset();
        try {
            // Deletes by certId.
            ret = initCert().deleteCert(certId, status, ssccert, caSource, tid);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * 非对称密文密钥转换
     *
     * @param AEncryptedKey 等待转换的密文
     * @param KAId   解密源密文使用的证书请求号
     * @param algSign     解密使用的模式与填充
     * @param KBId   加密使用的证书请求号
     * @param KBPublicKey   加密使用的公钥
     * @param algSignB   加密使用的模式与填充
     * @return 转换后的密文，异常时返回null
     */
    protected byte[] asymmEncryptConvertImpl(byte[] AEncryptedKey, String KAId, String algSign, String KBId,
                                            byte[] KBPublicKey, String algSignB, boolean raw) {
        byte[] macValue = null;
        reset();
        try {
            // raw forwarded.
            macValue = initEncryption().asymmEncryptConvert(AEncryptedKey, KAId, algSign, KBId, KBPublicKey, algSignB, raw);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEncryption().getServiceTotalCost();
        }
        return macValue;
    }
   
    /**
     * 验证RAW签名
     *
     * @param plainText - 原文
     * @param signValue -  签名值
     * @param digestAlg - 摘要算法
     * @param timeStampValue - 时间戳
     * @param signCert - 验证签名的证书
     * @return true - 验证成功 false - 验证失败
     */
    protected boolean rawVerifyImpl(byte[] plainText, String signValue, String digestAlg, String timeStampValue, X509Certificate signCert) {
        boolean ret = false;
        reset();
        try {
            // Certificate verify.
            ret = initSign().rawVerify(plainText, signValue, digestAlg, timeStampValue, signCert);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * 验证RAW签名
     *
     * @param plainText - 原文
     * @param signValue -  签名值
     * @param signCert - 验证签名的证书
     * @param algHash - 摘要算法
     * @return true - 验证成功 false - 验证失败
     */
    protected boolean rawVerifyImpl(InputStream plainText, String signValue, X509Certificate signCert, String algHash) {
        boolean ret = false;
        reset();
        try {
            // Stream verify.
            ret = initSign().rawVerify(plainText, signValue, signCert, algHash);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * 批量创建数字信封
     *
     * @param plain 批量待加密数据
     * @param certId    加密证书Id
     * @param padding 加密算法
     * @param iv      加密向量
     * @return 返回数字信封数组  ret[0] 放的是对称密钥(base64编码), ret[1]之后是批量加密后的字符串
     */
    protected String[] PSCSMakeEnvelopeImpl(byte[][] plain, String certId, String padding, byte[] iv) {
        String[] ret = null;
        reset();
        try {
            // Pscs envelope.
            ret = initNucc().pscsMakeEnvelope(plain, certId, padding, iv);

        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initNucc().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * 创建数字信封
     *
     * @param plain 待加密数据
     * @param certId    加密证书Id
     * @param padding 加密算法
     * @param iv      加密向量
     * @return 返回一个对称密钥crypto,并将数字信封输出到OutputStream中
     */
    protected String PSCSMakeEnvelopeImpl(InputStream plain, String certId, String padding, byte[] iv,
                               OutputStream crypto) {
        String ret = null;
        reset();
        try {
            // Stream form.
            ret = initNucc().pscsMakeEnvelope(plain, certId, padding, iv, crypto);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initNucc().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * 批量解密数字信封
     *
     * @param crypto 加密数据   crypto[0] 放的是对称密钥(base64编码), crypto[1]之后是批量加密后的字符串
     * @param certId 密钥Id
     * @param iv 加密向量
     * @return 解密后的字符数组
     */
    protected byte[][] PSCSDecryptEnvelopeImpl(String[] crypto, String certId, byte[] iv) {
        byte[][] ret = null;
        reset();
        try {
            // Decrypt.
            ret = initNucc().pscsDecryptEnvelope(crypto, certId, iv);

        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initNucc().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * 解密数字信封
     *
     * @param asymmCrypto 对称密钥crypto加密数据
     * @param certId 密钥Id
     * @param iv 加密向量
     * @param outPlain 解密数据，并将数字信封输出到OutputStream中
     */
    protected void PSCSDecryptEnvelopeImpl(String asymmCrypto, InputStream crypto, String certId, byte[] iv,
                                OutputStream outPlain) {
        reset();
        try {
            // Stream decrypt.
            initNucc().pscsDecryptEnvelope(asymmCrypto, crypto, certId, iv, outPlain);

        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initNucc().getServiceTotalCost();
        }
    }

    protected byte[] tobaccoMakeEnvelopeImpl(byte[] plain, String userId, X509Certificate cert, byte[] selfId, String alg) {
        byte[] ret = null;
        reset();
        try {
            // Envelope helper.
            ret = initEnvelope().tobaccoMakeEnvelope(plain, userId, cert, selfId, alg);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return ret;
    }

    protected byte[] tobaccoDecryptEnvelopeImpl(byte[] envelope, byte[] selfId) {
        byte[] ret = null;
        reset();
        try {
            // Decrypt.
            ret = initEnvelope().tobaccoDecryptEnvelope(envelope, selfId);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return ret;
    }

    protected boolean isIncludeImpl(int destID, String srcVersion) {
        boolean ret = false;
        reset();
        try {
            // Config helper.
            ret = initConfig().isInclude(destID, srcVersion);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initConfig().getServiceTotalCost();
        }
        return ret;
    }

    //不指定源版本
    protected boolean isIncludeImpl(int destID) {
        // Passes null as the source version.
        return isIncludeImpl(destID, null);
    }

    //获取服务器版本号
    protected String innerVersionImpl() {
        String ret = null;
        reset();
        try {
            // Config helper.
            ret = initConfig().innerVersion();
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initConfig().getServiceTotalCost();
        }
        return ret;
    }

    protected byte[] addImage2PdfImpl(PDFParameters para){
        byte[] ret = null;
        reset();
        try {
            // PDF helper.
            ret = initPdf().addImage2Pdf(para);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return ret;
    }

    /*********************************************************
     * pdf功能接口
     *********************************************************/
    /**
     * pdf加密
     *
     * @param kmcCert 加密证书
     * @param para    PDF相关内容
     * @return 加密后的PDF数据
     */
    protected byte[] pdfEncryptImpl(X509Certificate kmcCert, PDFParameters para) {
        byte[] ret = null;
        reset();
        try {
            // Encrypts the PDF.
            ret = initPdf().pdfEncrypt(kmcCert, para);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * PDF服务端签名
     * pdf盖章服务
     *
     * @param para PDF相关内容
     * @return Base64编码的结果
     */
    protected String pdfSignatureImpl(PDFParameters para, boolean useTSA) {
        String ret = null;
        reset();
        try {
            byte[] bret = initPdf().pdfSignature(para, useTSA);
            // Base64-encodes the result.
            ret = Base64.encode(bret);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * PDF续盖章
     * pdf续盖照服务
     * @param isuseTSA 是否使用时间戳
     * @return Base64编码的结果
     */
    protected String pdfSignatureWithExtStampImpl(PDFParameters para, boolean isuseTSA) {
        String ret = null;
        reset();
        try {
            byte[] bret = initPdf().pdfSignatureWithExtStamp(para, isuseTSA);
            // Base64-encodes the result.
            ret = Base64.encode(bret);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return ret;
    }

	/*
	 * Protected Impl wrappers that call the PDF, signing and key services and record the time
	 * each call costs.
	 */


    protected String pdfSignWithPFXImpl(PDFParameters para, byte[] pfx, String pfxpin, boolean isuseTSA) {
        reset();
        try {
            // Base64-encodes the result.
            return Base64.encode(initPdf().pdfSignWithPFX(para, pfx, pfxpin, isuseTSA));
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }

    protected String pdfSignWithPFXImpl(PDFParameters para, boolean isuseTSA) {
        reset();
        try{
            // Base64-encodes the result.
            return Base64.encode(initPdf().pdfSignWithPFX(para, isuseTSA));
        }catch (NetSignAgentException e){
            reset(e);
        }finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }


    protected List pdfSignWithSceneCertImpl(PDFParameters[] para, byte[] pfx, String pin)
    {
        reset();
        // No try block and no costTime update.
        return initPdf().pdfSignWithSceneCert(para, pfx, pin);
    }

    protected byte[] pdfSignatureImpl(PDFParameters para, CSRParameters csr, boolean useTsa) {
        reset();
        try {
            // Returns bytes.
            return initPdf().pdfSignature(para, csr, useTsa);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }

    protected String pdfSignWithSceneCertImpl(PDFParameters para, CSRParameters csr) {
        reset();
        try {
            // Base64-encodes the result.
            return Base64.encode(initPdf().pdfSignWithSceneCert(para, csr));
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }

    protected List pdfSignWithSceneCertImpl(PDFParameters[] para, CSRParameters csr) {
        reset();
        try {
            // List result.
            return initPdf().pdfSignWithSceneCert(para, csr);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }


    protected String pdfSignWithSceneCertImpl(PDFParameters para, CSRParameters csr, boolean useTsa) {
        reset();
        try {
            // Base64-encodes the result.
            return Base64.encode(initPdf().pdfSignWithSceneCert(para, csr, useTsa));
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }

    protected List pdfSignWithSceneCertImpl(PDFParameters[] para, CSRParameters csr, boolean batch, String dn) {
        reset();
        try {
            // Batch form.
            return initPdf().pdfSignWithSceneCert(para, csr, batch, dn);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }

    protected List pdfSignWithSceneCertImpl(PDFParameters[] para, CSRParameters csr, String dn) {
        reset();
        try {
            // No finally block.
            return initPdf().pdfSignWithSceneCert(para, csr, dn);
        } catch (NetSignAgentException e) {
            reset(e);
        }
        return null;
    }

    protected byte[] pdfSignatureImpl(PDFParameters para, CSRParameters csr, byte[] pfx, String pfxPin, boolean useTsa) {
        reset();
        try {
            // PFX form.
            return initPdf().pdfSignature(para, csr, pfx, pfxPin, useTsa);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }

    protected List pdfSignatureImpl(PDFParameters[] para, CSRParameters csr, boolean share, boolean useTsa) {
        reset();
        try {
            // Batch form.
            return initPdf().pdfSignature(para, csr, share, useTsa);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }


    protected List pdfVerifyImpl(PDFParameters para) {
        reset();
        try {
            // Returns a list.
            return initPdf().pdfVerify(para);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }

    protected ArrayList pdfVerifyImpl(PDFParameters para, boolean needCert) {
        reset();
        try {
            // needCert form.
            return initPdf().pdfVerify(para, needCert);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }

    protected String attachedSignImpl(byte[] plain, String dn, String digestAlg, CSRParameters csr, boolean useTsa) {
        reset();
        try {
            // Attached signing.
            return initSign().attachedSign(plain, dn, digestAlg, csr, useTsa);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected String attachedSignImpl(byte[] plain, String digestAlg, byte[] pfx, String pin, boolean useTsa) {
        reset();
        try{
            // PFX form.
            return initSign().attachedSign(plain, digestAlg, pfx, pin, useTsa);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected VerifyResult attachedVerify2Impl(String signed){
        reset();
        try {
            // Expects elements 0 to 2: the plain bytes, an X509Certificate and the digest name.
            // Other shapes throw.
            List ret = initSign().attachedVerify(signed);
            VerifyResult result = new VerifyResult();
            result.setPlain((byte[]) ret.get(0));
            result.setGenCert(new GenericCertificate((X509Certificate) ret.get(1)));
            result.setDigestAlg((String) ret.get(2));
            return result;
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected Object[] attachedSignVerifyImpl(byte[] signedText, String tsaText, boolean needCert){
        reset();
        try {
            // Returns the helper's Object array.
            return initSign().attachedVerify(signedText, tsaText, needCert);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected Object[] attachedSignVerifyImpl(byte[] signedText, String algHash, String tsaText, boolean needCert){
        reset();
        try {
            // algHash form.
            return initSign().attachedVerify(signedText, algHash, tsaText, needCert);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected Object[] attachedSignVerifyImpl(String signedText, String tsaText, boolean needCert){
        reset();
        try {
            // String form.
            return initSign().attachedVerify(signedText, tsaText, needCert);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected Object[] attachedSignVerifyImpl(String signedText, String algHash, String tsaText, boolean needCert){
        reset();
        try {
            // No finally block.
            return initSign().attachedVerify(signedText, algHash, tsaText, needCert);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }
        return null;
    }

    protected Object[] attachedSignVerifyImpl(String signedText, String algHash, String tsaText, boolean needCert,byte[] userid){
        reset();
        try {
            // No finally block.
            return initSign().attachedVerify(signedText, algHash, tsaText, needCert,userid);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }
        return null;
    }

    protected Object[] attachedSignVerifyImpl(String signedText, String algHash, String tsaText, boolean needCert, boolean checkOSCCAStandards4PBC2G,byte[] userid){
        reset();
        try {
            // No finally block.
            return initSign().attachedVerify(signedText, algHash, tsaText, needCert, checkOSCCAStandards4PBC2G,userid);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }
        return null;
    }

    protected Object[] attachedSignVerifyImpl(String signedText, String algHash, String tsaText, boolean needCert, boolean checkOSCCAStandards4PBC2G){
        reset();
        try {
            // Records cost.
            return initSign().attachedVerify(signedText, algHash, tsaText, needCert, checkOSCCAStandards4PBC2G);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected Object[] attachedSignVerify4UKey2GImpl(byte[] signedText, String tsaText, boolean needCert, String standard){
        reset();
        try {
            // UKey variant.
            return initSign().attachedVerify4UKey2G(signedText, tsaText, needCert,standard);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected Object[] attachedSignVerify4UKey2GImpl(String signedText, String tsaText, boolean needCert, String standard){
        reset();
        try {
            // Decodes the text and delegates.
            return attachedSignVerify4UKey2GImpl(NetSignAgentUtil.decode(signedText), tsaText, needCert, standard);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }
        return null;
    }

    protected String[] CMSAttachedSignatureImpl(byte[] plainText, String subject, String algHash, boolean useTSA){
        reset();
        try {
            // CMS attached signature.
            return initSign().CMSAttachedSignature(plainText,subject,algHash,useTSA);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected String[] CMSCMSDetachedSignatureImpl(byte[] plainText, String subject, String algHash, boolean useTSA){
        reset();
        try {
            // Calls CMSDetachedSignature.
            return initSign().CMSDetachedSignature(plainText,subject,algHash,useTSA);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected VerifyResult attachedAfterwardsVerifyImpl(String signed){
        reset();
        try {
            // VerifyResult.
            return initSign().attachedAfterwardsVerify(signed);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected Object[] attachedAfterwardsVerifyImpl(String signedText, boolean needCert){
        reset();
        try {
            // needCert form.
            return initSign().attachedAfterwardsVerify(signedText, needCert);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected String detachedSignImpl(byte[] plain, String dn, String digestAlg, CSRParameters csr, boolean useTsa) {
        reset();
        try {
            // CSR form.
            return initSign().detachedSign(plain, dn, digestAlg, csr, useTsa);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected String detachedSignImpl(InputStream plain, String dn, String digestAlg, CSRParameters csr, boolean useTsa) {
        reset();
        try {
            // Stream form.
            return initSign().detachedSign(plain, dn, digestAlg, csr, useTsa);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected String detachedSignImpl(byte[] plain, String digestAlg, byte[] pfx, String pin, boolean useTsa) {
        reset();
        try {
            // PFX form.
            return initSign().detachedSign(plain, digestAlg,pfx, pin, useTsa);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected GenericCertificate detachedVerifyImpl(InputStream plain, String signed){
        reset();
        try {
            // Stream verify.
            return initSign().detachedVerify(plain, signed);
        }catch (NetSignAgentException e)
        {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected GenericCertificate detachedVerifyImpl(InputStream plaintext,String signedText,boolean needCert){
        reset();
        try {
            // needCert form.
            return initSign().detachedVerify(plaintext, signedText, needCert);
        }catch (NetSignAgentException e)
        {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected GenericCertificate detachedAfterwardsVerifyImpl(byte[] plain, String signed){
        reset();
        try {
            // Passes null as the third argument.
            return initSign().detachedAfterwardsVerify(plain, signed, null);
        }catch (NetSignAgentException e)
        {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected GenericCertificate detachedAfterwardsVerifyImpl(byte[] plain, String signed, boolean needCert){
        reset();
        try {
            // needCert form.
            return initSign().detachedAfterwardsVerify(plain, signed, needCert);
        }catch (NetSignAgentException e)
        {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected String nssGeneratedKeyPairImpl(String alg, int size) {
        reset();
        try {
            // Key helper.
            return initKey().generatedKeyPair(alg, size);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }

    protected String[] nssGeneratedSessionKeyPairImpl(String label, String keyType){
        reset();
        try {
            // Session key pair.
            return initKey().generatedSessionKeyPair(label, keyType);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }

    protected int nssImportKeyPairImpl(String label, String[] keypair, boolean isCover) {
        reset();
        try {
            // Fixed true and null; failure returns the error code.
            return initKey().importKeyPair(label, keypair, isCover, true, null);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
    }

    protected int nssImportKeyPairImpl(String label, String[] keypair, boolean isCover, boolean isEncKeyPair){
        reset();
        try {
            // Error code on failure.
            return initKey().importKeyPair(label, keypair, isCover, isEncKeyPair, null);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
    }

    protected int nssImportNoStructureKeyPairImpl(String label, String[] keypair, boolean isCover, boolean isEncKeyPair, String type) {
        reset();
        try {
            // type forwarded.
            return initKey().importKeyPair(label, keypair, isCover, isEncKeyPair, type);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
    }

    protected int nssImportKeyPair2AllServiceImpl(String label, String[] keypair, boolean cover, HashMap resultsMap){
        reset();
        try {
            // Passes true.
            return initKey().importKeyPair2AllService(label, keypair, cover, true, resultsMap);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
    }

    protected int nssImportKeyPair2AllServiceImpl(String label, String[] keypair, boolean cover, HashMap resultsMap,
                                              boolean isEncKeyPair){
        reset();
        try {
            // isEncKeyPair forwarded.
            return initKey().importKeyPair2AllService(label, keypair, cover, isEncKeyPair, resultsMap);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
    }

    protected int nssDeleteKeyPairImpl(String label){
        reset();
        try {
            // Error code on failure.
            return initKey().deleteKeyPair(label);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
    }

    protected int nssDeleteKeyPairImpl(String label, String listName, String authCode){
        reset();
        try {
            // No finally block.
            return initKey().deleteKeyPair(label, listName, authCode);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }
    }

    protected int nssDeleteKeyPairFromAllServiceImpl(String label, HashMap resultsMap){
        reset();
        try {
            // Error code on failure.
            return initKey().deleteKeyPairFromAllService(label, resultsMap);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
    }

    protected String[] nssExportKeyPairImpl(String label, String alg, boolean raw) {
        reset();
        try {
            // Passes true and raw.
            return initKey().exportKeyPair(label, true, raw);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }

    protected String[] nssExportKeyPairImpl(String label, boolean isEncKeyPair) {
        reset();
        try {
            // Passes false.
            return initKey().exportKeyPair(label, isEncKeyPair, false);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }

    protected String[] nssExportKeyPairImpl(String label) {
        reset();
        try {
            // Passes true and false.
            return initKey().exportKeyPair(label, true, false);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }

    protected AsymmKeyResult nssExportKeyPairDetailImpl(String label) {
        reset();
        try {
            // Detail result.
            return initKey().exportKeyPairDetail(label);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }

    protected List nssGetKeyLabelListImpl() {
        reset();
        try {
            // Label list.
            return initKey().getKeyLabelList();
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }

    protected List nssGetKeyLabelListImpl(String jsonIndex) {
        reset();
        try {
            // jsonIndex form.
            return initKey().getKeyLabelList(jsonIndex);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }


    protected String nssRawSignImpl(byte[] plain, String label, String algHash){
        reset();
        try {
            // nss sign.
            return initSign().nssRawSign(plain, label, algHash);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected String chinaPortJsonRawSignImpl(String json,String dn, String algHash, String certNo){
        reset();
        try {
            // Converts the bytes with the platform default charset.
            return new String(initSign().chinaPortJsonRawSign(json, dn, algHash,certNo));
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected boolean chinaPortJsonRawVerifyImpl(String signedJson, String dn, String algHash){
        reset();
        try {
            // JSON verify.
            return initSign().chinaPortJsonRawVerify(signedJson, dn, algHash);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return false;
    }

    protected boolean chinaPortJsonRawVerifyImpl(String signedJson, X509Certificate cert, String algHash){
        reset();
        try{
            // Certificate form.
            return initSign().chinaPortJsonRawVerify(signedJson, cert, algHash);
        }catch (NetSignAgentException e){
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return false;
    }

    protected String rawSignVideoFileImpl(String file, String certId, String algHash){
        reset();
        try{
            // Base64-encodes the result.
            return Base64.encode(initSign().rawSignVideoFile(file, certId, algHash));
        }catch (NetSignAgentException e){
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected boolean rawVerifyVideoSignFileImpl(String file){
        reset();
        try {
            // Verifies a video file.
            return initSign().rawVerifyVideoSignFile(file);
        }catch (NetSignAgentException e){
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return false;
    }

    protected int nssRawSignVerifyImpl(byte[] plain, String signed, String algHash, String pubKey){
        reset();
        try {
            // Error code on failure.
            return initSign().nssRawVerify(plain, signed, algHash, pubKey);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected int nssRawSignVerifyImpl(byte[] plain, byte[] signed, String algHash, String pubKey){
        reset();
        try {
            // Byte form.
            return initSign().nssRawVerify(plain, signed, algHash, pubKey);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected String nssRawSignWithSessionKeyImpl(byte[] plain, String label, String[] keyPair, String keyType, String algHash){
        reset();
        try {
            // Session key signing.
            return initSign().rawSignWithSessionKey(plain, label, keyPair, keyType, algHash);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

	/*
	 * Wrapper methods that forward signing, digest, encryption, envelope, key and file calls
	 * to the specialised agent helpers, recording the cost and error state of each call.
	 */


    protected int nssRawSignVerifyWithSessionKeyImpl(byte[] plain, String signed, String[] keyPair, String keyType, String algHash){
        reset();
        try{
            // Error code on failure.
            return initSign().rawVerifyWithSessionKey(plain, signed, keyPair, keyType, algHash);
        }catch(NetSignAgentException e){
            reset(e);
            return e.getErrorCode();
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected int nssRawSignVerifyByKeyLabelImpl(byte[] plain, String signed, String algHash, String label){
        reset();
        try{
            // By label.
            return initSign().rawVerifyByKeyLabel(plain, signed, algHash, label);
        }catch(NetSignAgentException e){
            reset(e);
            return e.getErrorCode();
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected int nssRawSignVerifyByKeyLabelImpl(byte[] plain, byte[] signed, String algHash, String label){
        reset();
        try{
            // Byte form.
            return initSign().rawVerifyByKeyLabel(plain, signed, algHash, label);
        }catch(NetSignAgentException e){
            reset(e);
            return e.getErrorCode();
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected String[] nssGenP10Impl(String dn, String label, String keyType, boolean cover) {
        reset();
        try {
            // Generates a P10 request.
            return initSign().genP10(dn, label, keyType, cover);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected String nssMessageDigestImpl(byte[] plain, String algHash, String label, byte[] id){
        reset();
        try {
            // Label and id.
            return initDigest().messageDigest(plain,algHash,label, id);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
           costTime = initDigest().getServiceTotalCost();
        }
    }
    
    protected String nssMessageDigestImpl(byte[] plain, String algHash, String label){
        reset();
        try {
            // Passes a null id.
            return initDigest().messageDigest(plain,algHash,label,null);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
           costTime = initDigest().getServiceTotalCost();
        }
    }
    
    protected String nssAsymmEncryptByKeyLabelImpl(byte[] plain, String label){
        reset();
        try {
            // Base64-encodes the result.
            byte[] crypto = initEncryption().asymmEncryptByKeyLabel(plain, label);
            return Base64.encode(crypto);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
           costTime = initEncryption().getServiceTotalCost();
        }
    }

    protected String nssAymmDecryptByKeyLabelImpl(byte[] crypto, String label){
        reset();
        try {
            // Calls aymmDecryptByKeyLabel.
            byte[] dec = initEncryption().aymmDecryptByKeyLabel(crypto, label);
            return Base64.encode(dec);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
           costTime = initEncryption().getServiceTotalCost();
        }
    }

    protected String nssAsymmDecryptByKeyLabelImpl(byte[] crypto, String label){
        reset();
        try {
            // Calls asymmDecryptByKeyLabel.
            byte[] dec = initEncryption().asymmDecryptByKeyLabel(crypto, label);
            return Base64.encode(dec);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
           costTime = initEncryption().getServiceTotalCost();
        }
    }


    protected String nssAsymmEncryptWithPublicKeyImpl(byte[] plain, String publicKey){
        reset();
        try{
            // Base64-encodes the result.
            byte[] enc = initEncryption().asymmEncryptWithPublicKey(plain,publicKey);
            return Base64.encode(enc);
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    protected byte[] authSymmEncryptImpl(byte[] plain, String label, byte[] key, 
            String alg, byte[] iv, byte[] auth, int macLen){
        reset();
        try{
            // Authenticated encrypt.
            return initEncryption().authSymmEncrypt(plain,label,key,alg,iv,auth,macLen);
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    protected byte[] authSymmDecryptImpl(byte[] crypto, String label, byte[] key,
                            String alg, byte[] iv, byte[] auth, int macLen){
        reset();
        try{
            // Authenticated decrypt.
            return initEncryption().authSymmDecrypt(crypto,label,key,alg,iv,auth,macLen);
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }
    
    protected boolean YXZWImportSymmKeyImpl(byte[] rowCrypto, String certId, String label,
                    String algKey, int keyFormat, boolean cover){
        reset();
        try{
            // Passes null and "data_key".
            return initProject().YXZWImportSymmKey(rowCrypto, certId, label, algKey, keyFormat, cover,null,"data_key");
        }catch(NetSignAgentException e){
            reset(e);
            return false;
        }finally{
            costTime = initProject().getServiceTotalCost();
        }
    }
    
    protected byte[] YXZWDecryptImpl(byte[] crypto, String certId, String label, byte[] key, String alg, byte[] iv){
        reset();
        try{
            // Passes fixed trailing arguments.
            return initProject().YXZWDecrypt(crypto, certId, label, key, alg, iv, 2, null);
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initProject().getServiceTotalCost();
        }
    }
    
    protected String[] makeSZHBEnvelopeImpl(String keyId, X509Certificate cert, PublicKey key, byte[][] plain, 
                      String alg, byte[] iv, int format, boolean raw){
        reset();
        try{
            // Passes an empty string.
            return initEncryption().makeSZHBEnvelope(keyId, cert, key, plain, alg, iv, format, raw,"");
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }
    
    protected String[] makeSZHBEnvelopeImpl(String keyId, X509Certificate cert, PublicKey key, byte[][] plain, 
                      String alg, byte[] iv, int format, boolean raw, boolean isSimpleSecKey){
        reset();
        try{
            // isSimpleSecKey.
            return initEncryption().makeSZHBEnvelope(keyId, cert, key, plain, alg, iv, format, raw, isSimpleSecKey,"");
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }
    
    protected byte[][] makeUnionPayEnvelopeImpl(byte[] plainText, String certId, X509Certificate cert, 
            PublicKey key, String algMode){
        reset();
        try{
            // Encrypt.
            return initEncryption().makeUnionPayEnvelope(plainText, certId, cert, key, algMode);
        }catch(NetSignAgentException e){
            reset(e);
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }
    
    protected byte[] decryptUnionPayEnvelopeImpl(String certId, byte[] encKey, byte[] encText,
                     String algMode){
        reset();
        try{
            // Decrypt.
            return initEncryption().decryptUnionPayEnvelope(certId, encKey, encText, algMode);
        }catch(NetSignAgentException e){
            reset(e);
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }
    
    protected String[] asymmDecAndMakeSZHBEnvelope(String decKeyId, String keyId, 
                    X509Certificate cert, PublicKey pubKey, byte[][] plain, 
                    String alg, byte[] iv, int format, boolean raw){
        reset();
        try{
            // Passes an empty string.
            return initEncryption().asymmDecAndMakeSZHBEnvelope(decKeyId, keyId, cert, pubKey, plain, alg, 
                    iv, format, raw,"");
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    protected byte[][] decryptSZHBEnvelopeImpl(String[] env, String keyId, String alg, byte[] iv, int format){
        reset();
        try{
            // Passes an empty string.
            return initEncryption().decryptSZHBEnvelope(env, keyId, alg, iv,"", format);
        }catch(NetSignAgentException e){
            reset(e);
        }finally{
           costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }
    
    protected PublicKey exportPubKeyImpl(String label, int usage){
        reset();
        try{
            // Takes element 0 as a PublicKey.
            List ret = initKey().exportPublicKey(label, null, usage, false);
            PublicKey pk = (PublicKey) ret.get(0);
            return pk;
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
           costTime = initKey().getServiceTotalCost();
        }
    }
    
    protected String exportPubKeyImpl(String label, int usage, int format) {
        reset();
        try {
            // Formatted export.
            return initKey().exportPublicKey(label, usage, format);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
           costTime = initKey().getServiceTotalCost();
        }
    }
    
    protected String makeSHCPEEnvelopeImpl(byte[] plain, String label, PublicKey pubKey){
        reset();
        try{
            // Fixed algorithm and a zero iv, matching decryptEnvelopeImpl.
            String alg = "SM4/CBC/PKCS7Padding";
            byte[] iv = new byte[16];
            Arrays.fill(iv, (byte)0);
            String b64Env = initEnvelope().SHCEPMakeEnvelope(plain,label,pubKey, alg, iv);
            return b64Env;
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initEnvelope().getServiceTotalCost();
        }
    }
    
    protected String decryptEnvelopeImpl(String envelope, String label, PrivateKey priKey){
        reset();
        try{
            // The same fixed values.
            String alg = "SM4/CBC/PKCS7Padding";
            byte[] iv = new byte[16];
            Arrays.fill(iv, (byte)0);
            String dec = initEnvelope().SHCEPDecryptEnvelope(envelope, label, priKey, alg, iv);
            return dec;
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initEnvelope().getServiceTotalCost();
        }
    }
    
    protected boolean nssRawVerifyHashImpl(byte[] digest, String signed, String algHash, 
            String label, PublicKey key, X509Certificate cert){
        reset();
        try{
            // nss hash verify.
            return initSign().nssRawVerifyHash(digest, signed, algHash, label, key, cert);
        }catch(NetSignAgentException e){
            reset(e);
            return false;
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }
    
    protected String verifyTSASignatureImpl(byte[] plaintext, byte[] token){
        reset();
        try{
            // TSA verify.
            return initSign().verifyTSASignature(plaintext, token);
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }
    
    protected void SHZNFileEncryptImpl(String plainFile, String cipherFile, String encCertID){
        reset();
        try{
            // File encrypt.
            initEncryption().SHZNFileEncrypt(plainFile, cipherFile, encCertID);
        }catch(NetSignAgentException e){
            reset(e);
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }
    
    protected void SHZNFileDecryptImpl(String cipherFile, String plainFile){
        reset();
        try{
            // File decrypt.
            initEncryption().SHZNFileDecrypt(cipherFile, plainFile);
        }catch(NetSignAgentException e){
            reset(e);
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }
    
    protected void APKSignImpl(File tbsapk,OutputStream apkSigned,String signDN,String algHash,String certType){
        reset();
        try {
            // APK signing.
            initSign().APKSign(tbsapk,apkSigned,signDN,algHash,certType);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }
    
    protected void APKSignImpl(File tbsapk,OutputStream apkSigned,String signDN,String algHash,String certType,boolean iscover){
        reset();
        try {
            // iscover.
            initSign().APKSign(tbsapk,apkSigned,signDN,algHash,certType,iscover);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }
    
    protected void APKExtSignImpl(File tbsapk,OutputStream apkSigned,String signDN,String algHash,String standard){
    	reset();
        try {
            // Extended signing.
            initSign().APKExtSign(tbsapk,apkSigned,signDN,algHash,standard);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }
    protected void APKInfosecNewlandExtSignImpl(File tbsapk,OutputStream apkSigned,String signDN,String algHash){
        reset();
        try {
            // Extended signing.
            initSign().APKInfosecNewlandExtSign(tbsapk,apkSigned,signDN,algHash);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected  String generateScenePFXImpl(CSRParameters csr,String pin){
    	reset();
    	try {
    		// Base64-encodes the result.
    		return Base64.encode(initCert().generateScenePFX(csr, pin));
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
            costTime = initCert().getServiceTotalCost();
        }
		return null;
    }

    protected boolean  generateSymmKeyImpl(String label,String alg,boolean backup){
    	reset();
    	try {
    		// generateWorkKey.
    		return initKey().generateWorkKey(label, alg, backup);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
            costTime = initKey().getServiceTotalCost();
        }
		return false;
    }

    protected String  exportSymmKeyImpl(String label){
    	reset();
    	try {
    		// Base64-encodes the result.
    		return Base64.encode(initKey().exportSymmKey(label));
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
            costTime = initKey().getServiceTotalCost();
        }
		return null;
    }

    protected byte[][] symmEncryptImpl(byte[] plain, String label, String modePadding, byte[] iv){
    	reset();
    	try {
    		// Passes iv before modePadding.
    		return  initEncryption().symmEncrypt(plain, label, iv, modePadding);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
            costTime = initEncryption().getServiceTotalCost();
        }
		return null;
    }

    protected byte[][] symmEncryptImpl(byte[] plain, byte[] key, String alg, byte[] iv){
    	reset();
    	// An empty alg gives -1026.
    	if(DataUtils.isEmpty(alg)){
    		errMsg = "The parameter of alg is empty";
    		returnCode = -1026;
    		return null;
    	}
    	try {
    		// "SM4/CBC/PKCS7Padding" splits into "SM4" and "/CBC/PKCS7Padding".
    		int first = alg.indexOf("/");
    		String algKey = alg.substring(0, first);
    		String modePadding = alg.substring(first);
    		return  initEncryption().symmEncrypt(plain, key, iv, algKey, modePadding);
		} catch (NetSignAgentException e) {
			reset(e);
		}catch(StringIndexOutOfBoundsException e){
			 errMsg = "The parameter of alg is error";
			 returnCode = -100100;
		}finally{
            costTime = initEncryption().getServiceTotalCost();
        }
		return null;
    }

    protected byte[] symmDecryptImpl(byte[] crypto, String label, String modePadding, byte[] iv){
    	reset();
    	try {
    		// Passes iv before modePadding.
    		return  initEncryption().symmDecrypt(crypto, label, iv, modePadding);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
            costTime = initEncryption().getServiceTotalCost();
        }
		return null;
    }

    protected byte[] symmDecryptImpl(byte[] crypto,byte[] key, String alg, byte[] iv){
    	reset();
    	try {
    		// An empty alg gives -1026.
    		if(AgentBasic.isEmpty(alg)){
    			returnCode = -1026;
    			errMsg = "The alg is Empty";
    			return null;
    		}
    		// An alg with no slash throws StringIndexOutOfBoundsException, which is not caught
    		// here.
    		int first = alg.indexOf("/");
    		String algKey = alg.substring(0, first);
    		String modePadding = alg.substring(first);
    		return  initEncryption().symmDecrypt(crypto, key, iv, algKey, modePadding);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
            costTime = initEncryption().getServiceTotalCost();
        }
		return null;
    }

    protected String[] asymmDec2DigestAndSymmEncImpl(byte[] cryptText, String keyId, String digestAlg,
                                            String keyLabel, String algMode, byte[] iv,String encFactor, String encSalt){
    	reset();
    	try {
    		return  initEncryption().asymmDec2DigestAndSymmEnc(cryptText, keyId, digestAlg, keyLabel,
                    algMode, iv, encFactor,encSalt);
		} catch (NetSignAgentException e) {
			reset(e);
		}catch(UnsupportedEncodingException e1){
		    try {
                throw new NetSignAgentException(-100100,"The charset is error");
            } catch (NetSignAgentException e) {
                reset(e);
            }
		}finally{
            costTime = initEncryption().getServiceTotalCost();
        }
		return null;
    }

    public String[] asymmDec2SymmEncImpl(byte[] cryptText, String keyId, String keyLabel,
                                         String algMode, byte[] iv, int plainLen){
        reset();
        try {
            return  initEncryption().asymmDec2SymmEnc(cryptText, keyId, keyLabel, algMode, iv, plainLen);
        } catch (NetSignAgentException e) {
            reset(e);
        }catch(UnsupportedEncodingException e1){
            try {
                throw new NetSignAgentException(-100100,"The charset is error");
            } catch (NetSignAgentException e) {
                reset(e);
            }
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }

    public String symmDec2DigestImpl(byte[] cryptText, String keyLabel, 
                                   String algMode, byte[] iv, String digestAlg, String encFactor,String encSalt){
        reset();
        try {
            return initEncryption().symmDec2Digest(cryptText, keyLabel, algMode, iv, 
                                    digestAlg, encFactor,encSalt);
        } catch (NetSignAgentException e) {
            reset(e);
        }catch(UnsupportedEncodingException e1){
            try {
                throw new NetSignAgentException(-100100,"The charset is error");
            } catch (NetSignAgentException e) {
                reset(e);
            }
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }

	public String[] symmDec2PinBlockImpl(byte[] cryptText, 
			                             String decKeyLabel, String decAlgMode, byte[] decIv, 
			                             String encKeyLabel, String encAlgMode, byte[] encIv, String encFactor){
        reset();
        try {
            return initEncryption().symmDec2PinBlock(cryptText, 
            		decKeyLabel, decAlgMode, decIv, 
            		encKeyLabel, encAlgMode, encIv, encFactor);
        } catch (NetSignAgentException e) {
            reset(e);
        }catch(UnsupportedEncodingException e1){
            try {
                throw new NetSignAgentException(-100100,"The charset is error");
            } catch (NetSignAgentException e) {
                reset(e);
            }
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
	}
	
	public String[] symmDec2SymmEncImpl(byte[] cryptText, 
			String decKeyLabel, String decAlgMode, byte[] decIv, 
			String encKeyLabel, String encAlgMode, byte[] encIv,int plainLen) {
 
        reset();
        try {
            return initEncryption().symmDec2SymmEnc(cryptText, 
            													  decKeyLabel, decAlgMode, decIv, 
            													  encKeyLabel, encAlgMode, encIv, plainLen);
        } catch (NetSignAgentException e) {
            reset(e);
        }catch(UnsupportedEncodingException e1){
            try {
                throw new NetSignAgentException(-100100,"The charset is error");
            } catch (NetSignAgentException e) {
                reset(e);
            }
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
	}

	public String makeEnvelopeDataImpl(byte[] plainText, String subject, String sAlg) {
        reset();
        try {
            // Base64-encodes the result.
            return Base64.encode(initEnvelope().makeEnvelopeData(plainText, subject, sAlg));
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }
	
	protected String[] nsEDSGenP10(String certDN){
		reset();
		try {
			// P10 request.
			return initSign().genP10(certDN);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally {
            costTime = initSign().getServiceTotalCost();
        }
	}
	
	protected String nsEDSRawSign(String keyId , byte[] plainText){
		reset();
		try {
			// Raw signature.
			return initSign().nsEdsRawSign(keyId,plainText);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally {
            costTime = initSign().getServiceTotalCost();
        }
	}
	
	protected String nsEDSAttachedSign(String keyId , X509Certificate x509Certificate , byte[] plainText){
		reset();
		try {
			// Attached signature.
			return initSign().nsEdsAttachedSign(keyId,x509Certificate,plainText);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally {
            costTime = initSign().getServiceTotalCost();
        }
	}
	
	protected String nsEDSDetachedSign(String keyId ,X509Certificate x509Certificate, byte[] plainText){
		reset();
		try {
			// Detached signature.
			return initSign().nsEdsDetachedSign(keyId,x509Certificate,plainText);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally {
            costTime = initSign().getServiceTotalCost();
        }
	}



	protected String makeParamEnvelopeImpl(byte[] plainText, X509Certificate encCert, String keyId, String symmMode, Map extendParam) {
		reset();
		try{
			// Parameter envelope.
			return initEnvelope().makeParamEnvelope(plainText, encCert, keyId, symmMode, extendParam);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initEnvelope().getServiceTotalCost();
		}
	}

	public Object[] decryptParamEnvelope(byte[] cryptoText, String symmMode, Map extendParam) {
		reset();
		try{
			// Public byte form.
			return initEnvelope().decryptParamEnvelope(cryptoText, symmMode, extendParam);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initEnvelope().getServiceTotalCost();
		}
	}
	
	protected Object[] decryptParamEnvelopeImpl(String cryptoText, String symmMode, Map extendParam) {
		reset();
		try{
			// String form.
			return initEnvelope().decryptParamEnvelope(cryptoText, symmMode, extendParam);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initEnvelope().getServiceTotalCost();
		}
	}

	public String transactionDispatch(String content) {
		reset();
		try{
			// Dispatch.
			return initSign().transactionDispatch(content);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	public String templateGatewayImpl(String content) {
		reset();
		try{
			// Template.
			return initSign().templateGateway(content);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected String[] makeCupEnvelopeImpl(byte[] plain, String label, byte[] mac, int rand, String hashLabel, PublicKey encCert, X509Certificate enc,
			String label2, boolean jdcert, String sm2oralg) {
		reset();
		try{
			// Cqp envelope.
			return initCqp().makeCupEnvelope(plain, label, mac, rand, hashLabel, encCert, enc, label2, jdcert, sm2oralg);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initCqp().getServiceTotalCost();
		}
	}

	protected byte[] decryptCupEnvelopeImpl(String[] cqp, String label, byte[] mac, String kekLabel, String kekOrAlgLabel, String sm2oralg) {
		reset();
		try{
			// Decrypt.
			return initCqp().decryptCupEnvelope(cqp, label, mac, kekLabel, kekOrAlgLabel, sm2oralg);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initCqp().getServiceTotalCost();
		}
	}

	protected Map makeCupCqpEnvelopeImpl(Map plain, Set set, String label, byte[] mac, int rand, String hashLabel, PublicKey encCert, X509Certificate enc,
			String label2, boolean jdcert, String sm2oralg, String transName) {
		reset();
		try{
			// Map form.
			return initCqp().makeCupCqpEnvelope(plain, set, label, mac, rand, hashLabel, encCert, enc, label2, jdcert, sm2oralg, transName);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initCqp().getServiceTotalCost();
		}
	}

	protected Map decryptCupCqpEnvelopeImpl(Map cqpdataMap, Set set, String label, byte[] mac, String kekLabel, String kekOrAlgLabel, String sm2oralg, String transName) {
		reset();
		try{
			// Decrypt.
			return initCqp().decryptCupCqpEnvelope(cqpdataMap, set, label, mac, kekLabel, kekOrAlgLabel, sm2oralg, transName);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initCqp().getServiceTotalCost();
		}
	}

	protected byte[] rawSignStreamImpl(InputStream in, String label, String hashLabel, boolean sm2, int idLen, byte[] userid) {
		reset();
		try{
			// Stream signing.
			return initSign().rawSignStream(in, label, hashLabel, sm2, idLen, userid);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected boolean rawVerifyStreamImpl(InputStream in, byte[] sign, String label, PublicKey key, X509Certificate cert, String hashLabel, int idLen, byte[] userid) {
		reset();
		try{
			// Stream verify.
			return initSign().rawVerifyStream(in, sign, label, key, cert, hashLabel, idLen, userid);
		}catch(NetSignAgentException e){
			reset(e);
			return false;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected byte[] detachedSignStreamImpl(InputStream in, String label, String hashLabel) {
		reset();
		try{
			// Detached stream signing.
			return initSign().detachedSignStream(in, label, hashLabel);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected GenericCertificate detachedVerifyStreamImpl(InputStream in, byte[] sign) {
		reset();
		try{
			// Detached stream verify.
			return initSign().detachedVerifyStream(in, sign);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected byte[] symmEncryptStreamImpl(InputStream in, OutputStream out, String alg, byte[] kek, String label, byte[] mac) {
		reset();
		try{
			// Stream encrypt.
			return initEncryption().symmEncryptStreamImpl(in, out, alg, kek, label, mac);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
	}

	protected void symmDecryptStreamImpl(InputStream in, OutputStream out, String alg, byte[] kek, String label, byte[] mac) {
		reset();
		try{
			// Stream decrypt.
			initEncryption().symmDecryptStreamImpl(in, out, alg, kek, label, mac);
		}catch(NetSignAgentException e){
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
	}

    protected void symmEncryptLocalImpl(InputStream inStream, OutputStream outStream, String algorithm, byte[] mac, byte[] key) {
        reset();
        try{
            // Local encrypt.
            initEncryption().symmEncryptLocalImpl(inStream, outStream, algorithm, mac, key);
        }catch(NetSignAgentException e){
            reset(e);
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    protected void symmDecryptLocalImpl(InputStream inStream, OutputStream outStream, String algorithm, byte[] mac, byte[] key) {
		reset();
		try{
			// Local decrypt.
			initEncryption().symmDecryptLocalImpl(inStream, outStream, algorithm, mac, key);
		}catch(NetSignAgentException e){
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
	}

	protected String rawSignPkgImpl(InputStream in, String label, String hashLabel, boolean sm2, byte[] userid) {
		reset();
		try{
			// Package signing.
			return initSign().rawSignPkg(in, label, hashLabel, sm2, userid);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected boolean rawVerifyPkgImpl(InputStream in, String b64, String label, PublicKey key, X509Certificate cert, String hashLabel, byte[] userid) {
		reset();
		try{
			// Package verify.
			return initSign().rawVerifyPkg(in, b64, label, key, cert, hashLabel, userid);
		}catch(NetSignAgentException e){
			reset(e);
			return false;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected byte[] symmEncryptPkgImpl(InputStream in, OutputStream out, String alg, String label, byte[] kek, byte[] mac) {
		reset();
		try{
			// Returns the iv.
			byte[] iv = initEncryption().symmEncryptPkg(in, out, alg, label, kek, mac);
			return iv;
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
	}

	protected void symmDecryptPkgImpl(InputStream in, OutputStream out, String alg, String label, byte[] kek, byte[] mac) {
		reset();
		try{
			// Package decrypt.
			initEncryption().symmDecryptPkg(in, out, alg, label, kek, mac);
		}catch(NetSignAgentException e){
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
	}

	public boolean importAsymmKey(byte[] keyData, String label, String algorithm, String usage, DerivedParam derivedparam, String label2, String algorithm2, byte[] mac,
			boolean isForce) {
		reset();
		try{
			// Import.
			return initKey().importAsymmKey(keyData, label, algorithm, usage, derivedparam, label2, algorithm2, mac, isForce);
		}catch(NetSignAgentException e){
			reset(e);
			return false;
		}finally{
			costTime = initKey().getServiceTotalCost();
		}
	}

	public byte[] exportAsymmKey(String label, DerivedParam derivedParam, String label2, String algorithm2, byte[] mac) {
		reset();
		try{
			// Export.
			return initKey().exportAsymmKey(label, derivedParam, label2, algorithm2, mac);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initKey().getServiceTotalCost();
		}
	}

	public boolean importSymmKey(byte[] keyData, String label, String algorithm, DerivedParam derivedparam, String label2, String algorithm2, byte[] mac,
			boolean isForce) {
		reset();
		try{
			// Import.
			return initKey().importSymmKey(keyData, label, algorithm, derivedparam, label2, algorithm2, mac, isForce);
		}catch(NetSignAgentException e){
			reset(e);
			return false;
		}finally{
			costTime = initKey().getServiceTotalCost();
		}
	}

	public byte[] exportSymmKey(String label, DerivedParam derivedParam, String label2, String algorithm2, byte[] mac) {
		reset();
		try{
			// Export.
			return initKey().exportSymmKey(label, derivedParam, label2, algorithm2, mac);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initKey().getServiceTotalCost();
		}
	}

	protected List<GenericCertificate> getCertUsefulInformation(String subjectDN2, String issuerDN2) {
		reset();
		try {
			// No finally block.
			return initKey().getCertUsefulInformation(subjectDN2, issuerDN2);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected Object[] attachedSignVerifyImpl(byte[] p7, byte[] keydata, byte[] plain, boolean isVerify, String transcationNo, int Operate) {
		reset();
		try {
			// Verify.
			return initSign().attachedVerifyICBC2G(p7, keydata, plain, isVerify, transcationNo, Operate);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected String rawSignLocalStreamImpl(InputStream in, String label, String hashLabel, boolean sm2, byte[] userid) {
		reset();
		try {
			// No finally block.
			return initSign().rawSignLocalStream(in, label, hashLabel, sm2, userid);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected boolean rawVerifyLocalStreamImpl(InputStream in, String b64, String label, PublicKey key, X509Certificate cert, String hashLabel, byte[] userid) {
		reset();
		try {
			// No finally block.
			return initSign().rawVerifyLocalStream(in, b64, label, key, cert, hashLabel, userid);
		} catch (NetSignAgentException e) {
			reset(e);
			return false;
		}
	}

	protected Object[] attachedSignVerifyImpl(InputStream in, int operate) {
		reset();
		try {
			// No finally block.
			return initSign().attachedVerifyICBC2G(in, operate);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected String[] genP10Impl(String subject, String newlabel, String newlabelAlg, String hashAlg, String label, String mac, String sm2oralg, String sm2Label, boolean forceGen) {
		reset();
		try {
			// No finally block.
			return initSign().genP10Impl(subject, newlabel, newlabelAlg, hashAlg, label, mac, sm2oralg, sm2Label, forceGen);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected String[] encExportKeyByProKey(String subjectDN, String mac, String encprojectJDCard) {
		reset();
		try {
			// No finally block.
			return initKey().exportKEKKeyPair(subjectDN, mac, encprojectJDCard);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected int encImportKeyByProKey(String issuerDN, String label, byte[] encPubKey, byte[] priPri, String hashAlg, String sm2oralg, String sm2pubkey, String sm2pri, boolean forcegen) {
		reset();
		try {
			// Returns 0 on failure.
			return initKey().encImportKeyByProKey(issuerDN, label, encPubKey, priPri, hashAlg, sm2oralg, sm2pubkey, sm2pri, forcegen);
		} catch (NetSignAgentException e) {
			reset(e);
			return 0;
		}
	}

	protected int encImportKeyByProKey2AllService(String issuerDN, String label, byte[] encPubKey, byte[] priPri, String hashAlg, String sm2oralg, String sm2pubkey, String sm2pri,
			boolean forcegen, HashMap hashMap) {
		reset();
		try {
			// Returns 0 on failure.
			return initKey().encImportKeyByProKey2AllService(issuerDN, label, encPubKey, priPri, hashAlg, sm2oralg, sm2pubkey, sm2pri, forcegen, hashMap);
		} catch (NetSignAgentException e) {
			reset(e);
			return 0;
		}
	}

	protected boolean importCertImpl(String hashLabel, String encLabel, String issuerDN2, byte[] hashCert, byte[] encCert, byte[] encKey, String hashMac, String encMac,
			String type, boolean useHash) {
		reset();
		try {
			// No finally block.
			return initCert().importCert(hashLabel, encLabel, issuerDN2, hashCert, encCert, encKey, hashMac, encMac, type, useHash);
		} catch (NetSignAgentException e) {
			reset(e);
			return false;
		}
	}

	protected boolean importSingleCert(String subject, byte[] b64, String issuerDN2, String mac) {
		reset();
		try {
			// No finally block.
			return initCert().importSingleCert(subject, b64, issuerDN2, mac);
		} catch (NetSignAgentException e) {
			reset(e);
			return false;
		}
	}

	protected String rawSignImplWithAuthCode(byte[] originText, String subjectDN, String authCode) {
		reset();
		try {
			// No finally block.
			return initSign().rawSignWithAuthCode(originText, subjectDN, authCode);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected String attachedSignatureImpl(byte[] plainBytes, String hashLabel, boolean gen, String cert, byte[] mac, String userid) {
		reset();
		try {
			// No finally block.
			return initSign().attachedSignature(plainBytes, hashLabel, gen, cert, mac, userid);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected String attachedSignatureForCicpaImpl(byte[] plain, String hash, String sign, byte[] mac, String subjectName) {
		reset();
		try {
			// Cicpa signing.
			return initCicpa().attachedSignForCicpa(plain, hash, sign, mac, subjectName);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected byte[][] attachedVerifyForCicpaImpl(String sign) {
		reset();
		try {
			// Cicpa verify.
			return initCicpa().attachedVerifyForCicpa(sign);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
		return null;
	}

	protected String makeSignedAndEnvelopedImpl(byte[] plain, byte[] hashCert, byte[] hashSK, String hashMac, String sm2oralg, byte[] encCert, String encMac, byte[] userid) {
		reset();
		try {
			// Passes null for the label.
			String sae = initEnvelope().makeSignedAndEnveloped(plain, hashCert, hashSK, hashMac, sm2oralg, null, encCert, encMac, null, userid);
			return sae;
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected String makeSignedAndEnvelopedImpl(byte[] plain, byte[] hashCert, byte[] hashSK, String hashMac, String sm2oralg, String encLabel, String encMac, byte[] userid, byte[] mac) {
		reset();
		try {
			// Passes null for the certificate bytes.
			return initEnvelope().makeSignedAndEnveloped(plain, hashCert, hashSK, hashMac, sm2oralg, encLabel, null, encMac, userid, mac);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected String makeSignedAndEnvelopedImpl(byte[] orignData, String hashLabel, String hashMac, String encLabel, String encMac, String sm2oralg, byte[] userid, byte[] mac) {
		reset();
		try {
			// Label form.
			String sae = initEnvelope().makeSignedAndEnveloped(orignData, hashLabel, hashMac, encLabel, encMac, sm2oralg, userid, mac);
			return sae;
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected Object[] decryptSignedAndEnvelopedImpl(String signedAndEnvelopedStr, String decLabel, byte[] mac) {
		reset();
		try {
			// Decrypt.
			return initEnvelope().decryptSignedAndEnveloped(signedAndEnvelopedStr, decLabel, mac);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected Object[] decryptKekSignedAndEnvelopedImpl(String signedEnv, byte[] encCert, byte[] encPri, String sm2oralg, byte[] userid) {
		reset();
		try {
			// Kek decrypt.
			return initEnvelope().decryptKekSignedAndEnveloped(signedEnv, encCert, encPri, sm2oralg, userid);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}
	
	protected String attachedSignatureImpl(byte[] plain, String hashLabel, byte[] hashSign, byte[] scert, String macd, String macs, boolean gen, byte[] userid) {
		reset();
		try {
			// Attached signature.
			return initSign().attachedSignature(plain, hashLabel, hashSign, scert, macd, macs, gen, userid);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected String detachedSignImpl(byte[] plain, String alias, String sm2label, String authCode, byte[] userid) {
		reset();
		try {
			// Detached signature.
			return initSign().detachedSign(plain, alias, sm2label, authCode, userid);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected String detachedSignImpl(byte[] enc, byte[] priA, byte[] cerAkaSKEA, String alg, String encAlgMode, String encMac, byte[] userId) {
		reset();
		try {
			// Detached signature.
			return initSign().detachedSign(enc, priA, cerAkaSKEA, alg, encAlgMode, encMac, userId);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}
	
	protected boolean reloadServerCertResource() {
		reset();
		try {
			// Reload.
			return initCert().reloadServerCertResource();
		} catch (NetSignAgentException e) {
			reset(e);
			return false;
		}
	}

	protected byte[] hmacImpl(byte[] plain, byte[] key, byte[] enc, String label, String alg, int version, String hash) {
		reset();
		try {
			// HMAC.
			return initDigest().hmac(plain, key, enc, label, alg, version, hash);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}
	
	protected boolean uploadCertImpl(byte[] cert, String label, int type, String cacertlist, String bank, String attr) {
		reset();
		try {
			// Upload.
			return initCert().uploadCert(cert, label, type, cacertlist, bank, attr);
		} catch (NetSignAgentException e) {
			reset(e);
			return false;
		}finally{
			costTime = initCert().getServiceTotalCost();
		}
	}

	protected List<String> getBankIdListImpl(String cacertlist) {
		reset();
		try {
			// Bank ids.
			return initCert().getBankIdList(cacertlist);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected void setUserIdImpl(String key, byte[] userId) {
		// No reset() and no try block.
		initConfig().setUserId(key, userId);
	}

	protected String getAllResourceInfoByKeyIdImpl(String keyId, boolean sm2, boolean cfca) {
		reset();
		try {
			// Resource info.
			return initCert().getAllResourceInfoByKeyId(keyId, sm2, cfca);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected void attachedSignImpl(InputStream in, String cerLabel, String hashLabel, OutputStream out) {
		reset();
		try {
			// Stream signing.
			initSign().attachedSign(in, cerLabel, hashLabel, out);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected GenericCertificate attachedVerifyImpl(InputStream in, OutputStream out) {
		reset();
		try {
			// Stream verify.
			return initSign().attachedVerify(in, out);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected Object[] p7ToRawVerifyImpl(String p7, byte[] originText, boolean detach) {
		reset();
		try {
			// P7 verify.
			return initSign().pkcs72rawVerify(p7, originText, detach);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}
}
