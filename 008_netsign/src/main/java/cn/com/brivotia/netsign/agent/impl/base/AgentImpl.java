/*
 * Gives one facade over many service helpers. Each public method except getCUPBCPPlain picks the
 * helper that owns the operation, builds it on first use through a private init method, and
 * forwards its arguments unchanged. It returns the helper's result and lets NetSignAgentException
 * pass through, since nothing here catches it. Every helper is built with the single
 * CommunitorManager given to the constructor. Once a helper field is set it is never cleared, so
 * each helper lives as long as this object. Several helpers are composed from others: the STC,
 * CQP, INS and PIN helpers receive the same sign, encryption, key or cert instances that the plain
 * methods use. Callers need no set-up call, because each method creates what it needs.
 */
package cn.com.brivotia.netsign.agent.impl.base;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.PBCCRCAgentResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.CertAgentImpl;
import cn.com.brivotia.netsign.agent.impl.ConfigAgentImpl;
import cn.com.brivotia.netsign.agent.impl.DigestAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EncryptionAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EnvelopeAgentImpl;
import cn.com.brivotia.netsign.agent.impl.KeyAgentImpl;
import cn.com.brivotia.netsign.agent.impl.SignAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.CcfccbAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.ChinaPortAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.CibcAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.CodeAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.CrcAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.DeprecatedAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.FacePayAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.HljAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.InsAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.KplAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.NuccAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.PcacAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.PinAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.cup.BcpAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.cup.CqpAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.cup.NcpAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.cup.StcAgentImpl;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.pojo.param.SensitiveInformation;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

/**
 * Holds at most one instance of each helper type. A null field only means that helper has not been
 * needed yet on this object.
 */
public class AgentImpl {

	/**
	 * All helper fields start null and are assigned only inside their matching init method.
	 * certAgent, signAgent, keyAgent and encryptionAgent are also read directly as fields by the
	 * composite init methods, so their init calls must run before those constructors.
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
	
	/**
	 * The shared manager handed to every helper constructor. It is stored as given with no null
	 * check, so whatever was passed, null included, reaches each helper unchanged.
	 */
	private CommunitorManager cm;

	/**
	 * Builds no helper here; construction only records cm, and each helper is created by the first
	 * call that needs it.
	 */
	public AgentImpl(CommunitorManager cm) {
		this.cm = cm;
	}

	/**
	 * Returns the config helper, creating it on the first call. Later calls return the same
	 * instance, which sendMsg, getServerInfo, serverInfo, clientDebug and heartbeat all share.
	 */
	private ConfigAgentImpl initConfig() {
		if (configAgent == null) {
			configAgent = new ConfigAgentImpl(cm);
		}
		return configAgent;
	}

	/**
	 * Same lazy pattern for the digest helper. All digest methods below, including the three
	 * SM3DigestWithId overloads, go through this one instance.
	 */
	private DigestAgentImpl initDigest() {
		if (digestAgent == null) {
			digestAgent = new DigestAgentImpl(cm);
		}
		return digestAgent;
	}

    /**
     * The sign helper built here is also the instance handed to the STC and CQP helpers. So
     * rawSign and the CUPSTC or CUPCQP sign calls run through the same object, whichever is called
     * first.
     */
    private SignAgentImpl initSign() {
		if (signAgent == null) {
			signAgent = new SignAgentImpl(cm);
		}
		return signAgent;
	}

	/**
	 * The cert helper can be created here directly or as a side effect of initEncryption. Either
	 * way only one instance exists, and it is shared by the cert methods, the encryption helper,
	 * the STC helper and the INS helper.
	 */
	private CertAgentImpl initCert() {
		if (certAgent == null) {
			certAgent = new CertAgentImpl(cm);
		}
		return certAgent;
	}

	/**
	 * Envelope helper, built from cm alone; it receives no other helper.
	 */
	private EnvelopeAgentImpl initEnvelope() {
		if (envelopeAgent == null) {
			envelopeAgent = new EnvelopeAgentImpl(cm);
		}
		return envelopeAgent;
	}

	/**
	 * The key helper built here is also passed to the STC helper, so genSymmKey, setWorkingKey and
	 * the CUPSTC key calls share it.
	 */
	private KeyAgentImpl initKey() {
		if (keyAgent == null) {
			keyAgent = new KeyAgentImpl(cm);
		}
		return keyAgent;
	}

	/**
	 * The encryption helper needs the cert helper. Example: on a fresh object, symmEncrypt first
	 * creates certAgent, then encryptionAgent holding that same certAgent, and a later getEncCert
	 * reuses it rather than building a second one.
	 */
	private EncryptionAgentImpl initEncryption() {
		if (encryptionAgent == null) {
			// The constructor below reads the certAgent field, not a return value, so this call
			// must come first or the helper would receive null. If certAgent already exists, the
			// call leaves it in place.
			initCert();
			encryptionAgent = new EncryptionAgentImpl(cm, certAgent);
		}
		return encryptionAgent;
	}

	/**
	 * Helper for the WangLian envelope methods, built from cm alone.
	 */
	private NuccAgentImpl initNucc() {
		if (nuccAgent == null) {
			nuccAgent = new NuccAgentImpl(cm);
		}
		return nuccAgent;
	}

	/**
	 * Helper for the CUPNCP methods, built from cm alone.
	 */
	private NcpAgentImpl initNcp() {
		if (ncpAgent == null) {
			ncpAgent = new NcpAgentImpl(cm);
		}
		return ncpAgent;
	}

	/**
	 * Builds the STC helper from four shared helpers, each made non-null by its init call before
	 * the constructor reads the fields. initEncryption already creates the cert helper, so by the
	 * time initCert runs it finds certAgent set and just returns it. On a fresh object, the first
	 * CUPSTC call therefore creates five helpers: sign, cert, encryption, key and STC.
	 */
	private StcAgentImpl initStc() {
		if (stcAgent == null) {
			initSign();
			initEncryption();
			initKey();
			initCert();
			stcAgent = new StcAgentImpl(cm, signAgent, encryptionAgent, keyAgent, certAgent);
		}
		return stcAgent;
	}

    /**
     * Needs only the sign and encryption helpers. initEncryption also creates the cert helper, so
     * after a first CUPCQP call the cert methods reuse that instance.
     */
    private CqpAgentImpl initCqp() {
        if (cqpAgent == null) {
            initSign();
            initEncryption();
            cqpAgent = new CqpAgentImpl(cm, signAgent, encryptionAgent);
        }
        return cqpAgent;
    }

    /**
     * Helper for the PBCCRC methods, built from cm alone.
     */
    private CrcAgentImpl initCrc() {
        if (crcAgent == null) {
            crcAgent = new CrcAgentImpl(cm);
        }
        return crcAgent;
    }

    /**
     * The encryption helper, and with it the cert helper, is created first so InsAgentImpl
     * receives non-null, shared certAgent and encryptionAgent instances. It keeps those values,
     * because the helper is built only once.
     */
    private InsAgentImpl initIns() {
        if (insAgent == null) {
            initEncryption();
            insAgent = new InsAgentImpl(cm, certAgent, encryptionAgent);
        }
        return insAgent;
    }

    /**
     * Helper for CIBCNCCPinBlock2Pin, built from cm alone.
     */
    private CibcAgentImpl initCibc() {
        if (cibcAgent == null) {
            cibcAgent = new CibcAgentImpl(cm);
        }
        return cibcAgent;
    }

    /**
     * Helper for the PCAC envelope pair, built from cm alone.
     */
    private PcacAgentImpl initPcac() {
        if (pcacAgent == null) {
            pcacAgent = new PcacAgentImpl(cm);
        }
        return pcacAgent;
    }

    /**
     * Helper for the JSON sign and verify pair, built from cm alone.
     */
    private ChinaPortAgentImpl initChinaPort() {
    	if (chinaPortAgent == null) {
    		chinaPortAgent = new ChinaPortAgentImpl(cm);
    	}
    	return chinaPortAgent;
    }

    /**
     * One KPL helper instance serves every KPL method below.
     */
    private KplAgentImpl initKpl() {
		if (kplAgent == null) {
			kplAgent = new KplAgentImpl(cm);
		}
		return kplAgent;
    }

    /**
     * Helper for the HLJCA apply, revoke and update methods, built from cm alone.
     */
    private HljAgentImpl initHlj() {
		if (hljAgent == null) {
			hljAgent = new HljAgentImpl(cm);
		}
		return hljAgent;
	}

	/**
	 * Helper for the draft encryption methods, built from cm alone.
	 */
	private CodeAgentImpl initCode() {
		if (codeAgent == null) {
			codeAgent = new CodeAgentImpl(cm);
		}
		return codeAgent;
	}

	/**
	 * The PIN helper gets the shared encryption helper. Because initEncryption pulls in the cert
	 * helper, the first encPin on a fresh object can create three helpers: cert, encryption and
	 * PIN.
	 */
	private PinAgentImpl initPin() {
		if (pinAgent == null) {
			initEncryption();
			pinAgent = new PinAgentImpl(cm, encryptionAgent);
		}
		return pinAgent;
	}

	/**
	 * Built from cm alone and given none of the shared helpers, so calls through it create no
	 * sign, key, cert or encryption instance here.
	 */
	private CcfccbAgentImpl initCcfccb() {
		if (ccfccbAgent == null) {
			ccfccbAgent = new CcfccbAgentImpl(cm);
		}
		return ccfccbAgent;
	}

	/**
	 * Helper for the special WL and TJBHB envelope methods, built from cm alone.
	 */
	private DeprecatedAgentImpl initDeprecated() {
		if (deprecatedAgent == null) {
			deprecatedAgent = new DeprecatedAgentImpl(cm);
		}
		return deprecatedAgent;
	}

	/**
	 * Helper for the face-pay and multi-envelope methods, built from cm alone.
	 */
	private FacePayAgentImpl initFacePay() {
		if (facePayAgent == null) {
			facePayAgent = new FacePayAgentImpl(cm);
		}
		return facePayAgent;
	}

	/**
	 * Passes req to the config helper and returns its NSMessageOpt as given. The first call on a
	 * new object also builds that helper.
	 */
	public NSMessageOpt sendMsg(NSMessage req) throws NetSignAgentException {
		return initConfig().sendMsg(req);
	}

	/**
	 * getServerInfo and serverInfo are separate helper calls with differently named String
	 * arguments. Both go to the same config instance.
	 */
	public String getServerInfo(String type) throws NetSignAgentException {
		return initConfig().getServerInfo(type);
	}

	public String serverInfo(String flag) throws NetSignAgentException {
		return initConfig().serverInfo(flag);
	}

	/**
	 * Forwards the byte array to the config helper; the array is passed as the same reference.
	 */
	public void clientDebug(byte[] msg) throws NetSignAgentException {
		initConfig().clientDebug(msg);
	}

	/**
	 * The boolean comes straight from the config helper. An exception thrown there reaches the
	 * caller instead of turning into false, because nothing here catches it.
	 */
	public boolean heartbeat() throws NetSignAgentException {
		return initConfig().heartbeat();
	}

	/**
	 * messageDigest returns a String, while digest below takes the same two arguments and returns
	 * bytes. Both use one digest helper.
	 */
	public String messageDigest(byte[] in, String algorithm)
			throws NetSignAgentException {
		return initDigest().messageDigest(in, algorithm);
	}

    public byte[] digest(byte[] in, String algorithm)
            throws NetSignAgentException {
        return initDigest().digest(in, algorithm);
    }

	/**
	 * This method neither reads nor closes the stream. Its position and open state afterwards
	 * depend on the digest helper, and dn travels with it unchanged.
	 */
	public byte[] largeMessageDigest(InputStream in, String dn, String algorithm)
			throws NetSignAgentException {
		return initDigest().largeMessageDigest(in, dn, algorithm);
	}

	/**
	 * Takes only the input bytes, with no algorithm argument, unlike messageDigest and digest.
	 */
	public byte[] SM3Digest(byte[] in) throws NetSignAgentException {
		return initDigest().SM3Digest(in);
	}

	/**
	 * The three SM3DigestWithId overloads differ only in their inputs: id with x and y, a
	 * certificate, or x and y without id. Java selects among them by argument count and type.
	 */
	public byte[] SM3DigestWithId(byte[] in, byte[] id, byte[] x, byte[] y)
			throws NetSignAgentException {
		return initDigest().SM3DigestWithId(in, id, x, y);
	}

	public byte[] SM3DigestWithId(byte[] in, X509Certificate cert)
			throws NetSignAgentException {
		return initDigest().SM3DigestWithId(in, cert);
	}

	public byte[] SM3DigestWithId(byte[] in, byte[] x, byte[] y)
			throws NetSignAgentException {
		return initDigest().SM3DigestWithId(in, x, y);
	}

	/**
	 * The two rawSign overloads differ only by alg. Both reach the same sign helper, which handles
	 * the call without alg.
	 */
	public String rawSign(byte[] plainText, String subject, byte[] pwd)
			throws NetSignAgentException {
		return initSign().rawSign(plainText, subject, pwd);
	}

	public String rawSign(byte[] plainText, String subject, String alg, byte[] pwd)
			throws NetSignAgentException {
		return initSign().rawSign(plainText, subject, alg, pwd);
	}
	
	/**
	 * Takes hash bytes rather than plain text, with the same subject, alg and pwd arguments as
	 * rawSign.
	 */
	public String rawSignHash(byte[] hashText, String subject, String alg, byte[] pwd)
			throws NetSignAgentException {
		return initSign().rawSignHash(hashText, subject, alg, pwd);
	}

	/**
	 * The rawVerify pair mirrors rawSign. The four-argument form adds an algorithm String as its
	 * last argument.
	 */
	public boolean rawVerify(byte[] plainText, String signText, String subject)
			throws NetSignAgentException {
		return initSign().rawVerify(plainText, signText, subject);
	}

	public boolean rawVerify(byte[] plainText, String signText, String subject, String aldorithm)
			throws NetSignAgentException {
		return initSign().rawVerify(plainText, signText, subject, aldorithm);
	}

	/**
	 * Verifies against a key given as a String instead of a subject name; the argument is passed
	 * through unchanged.
	 */
	public boolean rawVerifySimple(byte[] plainText, String signText, String publicKey)
			throws NetSignAgentException {
		return initSign().rawVerifySimple(plainText, signText, publicKey);
	}

	/**
	 * Hash counterpart of rawVerify; the hash algorithm name comes last.
	 */
	public boolean rawVerifyHash(byte[] hashText, String signText, String subject, String hashAlorithm)
			throws NetSignAgentException {
		return initSign().rawVerifyHash(hashText, signText, subject, hashAlorithm);
	}

	/**
	 * Returns the signature as a String. dettachedVerify below takes that String back with the
	 * same plain text and returns a GenericCertificate.
	 */
	public String dettachedSign(byte[] plainText, String subject, byte[] pwd)
			throws NetSignAgentException {
		return initSign().dettachedSign(plainText, subject, pwd);
	}

	public GenericCertificate dettachedVerify(byte[] plainText, String signature)
			throws NetSignAgentException {
		return initSign().dettachedVerify(plainText, signature);
	}

	/**
	 * Same shape as dettachedVerify, but the second String is named certificate rather than
	 * signature.
	 */
	public GenericCertificate dettachedVerifySimple(byte[] plainText, String certificate)
			throws NetSignAgentException {
		return initSign().dettachedVerifySimple(plainText, certificate);
	}

	/**
	 * The unstandard pair adds a digestAlg argument on both the sign and the verify side.
	 */
	public String unstandardDettachedSign(byte[] plainText, String subject, String digestAlg, byte[] pwd)
			throws NetSignAgentException {
		return initSign().unstandardDettachedSign(plainText, subject, digestAlg, pwd);
	}

	public GenericCertificate unstandardDettachedVerify(byte[] plainText, String signature, String digestAlg)
			throws NetSignAgentException {
		return initSign().unstandardDettachedVerify(plainText, signature, digestAlg);
	}

	/**
	 * rawSignature, detachedSignature and attachedSignature share one argument list. The radix64
	 * flag and the CSRParameters object reach the sign helper unchanged.
	 */
	public String rawSignature(byte[] plainText, String digestAlg, boolean radix64, CSRParameters csrPara)
			throws NetSignAgentException {
		return initSign().rawSignature(plainText, digestAlg, radix64, csrPara);
	}

	public String detachedSignature(byte[] plainText, String digestAlg, boolean radix64, CSRParameters csrPara)
			throws NetSignAgentException {
		return initSign().detachedSignature(plainText, digestAlg, radix64, csrPara);
	}

	public String attachedSignature(byte[] plainText, String digestAlg, boolean radix64, CSRParameters csrPara)
			throws NetSignAgentException {
		return initSign().attachedSignature(plainText, digestAlg, radix64, csrPara);
	}

	/**
	 * signWithSceneCert and detachedSignWithEncCert both identify the signer by subject; the first
	 * also takes CSRParameters, the second a digest algorithm.
	 */
	public String signWithSceneCert(byte[] plainText, String subject, CSRParameters csrPara)
			throws NetSignAgentException {
		return initSign().signWithSceneCert(plainText, subject, csrPara);
	}

	public String detachedSignWithEncCert(byte[] plainText, String subject, String digestAlg)
			throws NetSignAgentException {
		return initSign().detachedSignWithEncCert(plainText, subject, digestAlg);
	}

	/**
	 * Cert methods all use the one cert helper, which may already exist because an encryption,
	 * STC, CQP, INS or PIN call built it.
	 */
	public X509Certificate getEncCert(String name) throws NetSignAgentException {
		return initCert().getEncCert(name);
	}

	/**
	 * The no-argument form returns a raw Map; the overload taking a name returns an array. They
	 * are separate helper calls.
	 */
	public Map getGenericCertificate() throws NetSignAgentException {
		return initCert().getGenericCertificate();
	}

	public GenericCertificate[] getGenericCertificate(String name)
			throws NetSignAgentException {
		return initCert().getGenericCertificate(name);
	}

	/**
	 * uploadCert returns one boolean. uploadCert2AllServices returns an int array as the helper
	 * built it, and this method does not inspect it.
	 */
	public boolean uploadCert(String type, X509Certificate x509, byte[] oldCert)
			throws NetSignAgentException {
		return initCert().uploadCert(type, x509, oldCert);
	}

	public int[] uploadCert2AllServices(String type, X509Certificate cert) throws NetSignAgentException {
		return initCert().uploadCert2AllServices(type, cert);
	}

	public boolean checkCertChain(String subjectName) throws NetSignAgentException {
		return initCert().checkCertChain(subjectName);
	}

	public boolean checkCertCRL(String subjectName) throws NetSignAgentException {
		return initCert().checkCertCRL(subjectName);
	}

	/**
	 * Two deleteCert overloads, with and without an X509Certificate between the subject DN and the
	 * old certificate bytes.
	 */
	public boolean deleteCert(String subjectDN, byte[] oldCert)
			throws NetSignAgentException {
		return initCert().deleteCert(subjectDN, oldCert);
	}

	public boolean deleteCert(String subjectDN, X509Certificate x509, byte[] oldCert)
			throws NetSignAgentException {
		return initCert().deleteCert(subjectDN, x509,oldCert);
	}

	/**
	 * The deleteCertFromAllServices overloads follow the same pattern as deleteCert and return the
	 * helper's int array unchanged.
	 */
	public int[]deleteCertFromAllServices(String subjectDN) throws NetSignAgentException {
		return initCert().deleteCertFromAllServices(subjectDN);
	}

	public int[] deleteCertFromAllServices(String subjectDN, X509Certificate x509) throws NetSignAgentException {
		return initCert().deleteCertFromAllServices(subjectDN, x509);
	}

	/**
	 * The password is a String here, while the sign methods take byte arrays. It is passed on
	 * without conversion.
	 */
	public boolean importCert(String certDn, byte[] signCert, byte[] encExCert,
			byte[] encPrivateKey, String password) throws NetSignAgentException {
		return initCert().importCert(certDn, signCert, encExCert, encPrivateKey,
				password);
	}

	public X509Certificate[] downloadCert(String certDn, String keyType)
			throws NetSignAgentException {
		return initCert().downloadCert(certDn, keyType);
	}

	/**
	 * keySafe and password reach the cert helper unchanged along with csrPara.
	 */
	public X509Certificate applyCFCACert(CSRParameters csrPara, String password,
			boolean keySafe) throws NetSignAgentException {
		return initCert().applyCFCACert(csrPara, password, keySafe);
	}

	/**
	 * Envelope methods share one envelope helper that depends on nothing but cm.
	 */
	public String makeEnvelope(X509Certificate encCert, String alorithm, byte[] plainText)
			throws NetSignAgentException {
		return initEnvelope().makeEnvelope(encCert, alorithm, plainText);
	}

	public String makeMSEnvelope(String signCertDn, X509Certificate encCert,
			String sigAlorithm, String alorithm, byte[] plainText)
			throws NetSignAgentException {
		return initEnvelope().makeMSEnvelope(signCertDn, encCert, sigAlorithm,
				alorithm, plainText);
	}

	/**
	 * Returns the helper's Object array as given. Its element types and order are set by the
	 * envelope helper, not here.
	 */
	public Object[] decryptEnvelope(String envelope, String subject)
			throws NetSignAgentException {
		return initEnvelope().decryptEnvelope(envelope, subject);
	}

	public Object[] decryptMSEnvelope(String envelope, String subject, String plainText)
			throws NetSignAgentException {
		return initEnvelope().decryptMSEnvelope(envelope, subject, plainText);
	}

	/**
	 * Key methods share the key helper, which is also the one inside the STC helper once that
	 * exists.
	 */
	public byte[] genSymmKey(String alorithm) throws NetSignAgentException {
		return initKey().genSymmKey(alorithm);
	}

	public int checkKeyPair(String dn, byte[] publicKey, byte[] privateKey, String alorithm)
			throws NetSignAgentException {
		return initKey().checkKeyPair(dn, publicKey, privateKey, alorithm);
	}

	public boolean setWorkingKey(String keyDn, byte[] keycrypto, String modePadding, boolean setKeyFlag)
			throws NetSignAgentException {
		return initKey().setWorkingKey(keyDn, keycrypto, modePadding, setKeyFlag);
	}

	public boolean generateWorkKey(String keyBit, String encAlg, boolean rengenFlag) throws NetSignAgentException {
		return initKey().generateWorkKey(keyBit, encAlg, rengenFlag);
	}

	/**
	 * Six String and byte arguments are forwarded in declared order; swapping the two modePadding
	 * strings would compile but pass them to the wrong roles.
	 */
	public boolean symmDecAndSetSymmkey(byte[] keyCrypto, String certDn, String keyLabel, String priKeyModPadding,
			String symmKeyModPadding, String subject) throws NetSignAgentException {
		return initKey().symmDecAndSetSymmkey(keyCrypto, certDn, keyLabel, priKeyModPadding, symmKeyModPadding,
				subject);
	}

	/**
	 * isHSM and status are Strings, not booleans, and are forwarded as given.
	 */
	public boolean decryptAndSetSymmKey(byte[] cipherText, String keyLabel, String modePadding, String subject,
			String priKeyDn, String isHSM, String status) throws NetSignAgentException {
		return initKey().decryptAndSetSymmKey(cipherText, keyLabel, modePadding, subject, priKeyDn, isHSM, status);
	}

	/**
	 * Four symmEncrypt overloads: key label or raw key bytes, each with or without an IV. Only the
	 * IV forms return a two-dimensional byte array.
	 */
	public byte[] symmEncrypt(byte[] plainText, String keyLabel, String modePadding)
			throws NetSignAgentException {
		return initEncryption().symmEncrypt(plainText, keyLabel, modePadding);
	}

	public byte[][] symmEncrypt(byte[] plainText, String keyLabel, byte[] initVector, String modePadding)
			throws NetSignAgentException {
		return initEncryption().symmEncrypt(plainText, keyLabel, initVector, modePadding);
	}

	public byte[] symmEncrypt(byte[] plainText, byte[] symmKey, String symmAlg, String modePadding)
			throws NetSignAgentException {
		return initEncryption().symmEncrypt(plainText, symmKey, symmAlg, modePadding);
	}

	public byte[][] symmEncrypt(byte[] plainText, byte[] symmKey, byte[] initVector, String symmAlg,
			String modePadding) throws NetSignAgentException {
		return initEncryption().symmEncrypt(plainText, symmKey, initVector, symmAlg, modePadding);
	}

	/**
	 * Argument order differs from symmEncrypt: modePadding comes before initVector here, so moving
	 * code between the two needs the last two arguments swapped.
	 */
	public byte[][] symmEncryptBatch(byte[][] plainText, String keyLabel, String modePadding, byte[] initVector)
			throws NetSignAgentException {
		return initEncryption().symmEncryptBatch(plainText, keyLabel, modePadding, initVector);
	}

	/**
	 * All four symmDecrypt overloads return a single byte array, including the IV forms, unlike
	 * their encrypt counterparts.
	 */
	public byte[] symmDecrypt(byte[] cipherText, String keyLabel, String modePadding)
			throws NetSignAgentException {
		return initEncryption().symmDecrypt(cipherText, keyLabel, modePadding);
	}

	public byte[] symmDecrypt(byte[] cipherText, String keyLabel, byte[] initVector, String modePadding)
			throws NetSignAgentException {
		return initEncryption().symmDecrypt(cipherText, keyLabel, initVector, modePadding);
	}

	public byte[] symmDecrypt(byte[] cipherText, byte[] key, String symmAlg, String modePadding)
			throws NetSignAgentException {
		return initEncryption().symmDecrypt(cipherText, key, symmAlg, modePadding);
	}

	public byte[] symmDecrypt(byte[] cipherText, byte[] key, byte[] initVector, String symmAlg, String modePadding)
			throws NetSignAgentException {
		return initEncryption().symmDecrypt(cipherText, key, initVector, symmAlg, modePadding);
	}

	/**
	 * Shares the batch argument order of symmEncryptBatch, with modePadding before initVector.
	 */
	public byte[][] symmDecryptBatch(byte[][] cipherText, String keyLabel, String modePadding, byte[] initVector)
			throws NetSignAgentException {
		return initEncryption().symmDecryptBatch(cipherText, keyLabel, modePadding, initVector);
	}

	/**
	 * Three asymmEncrypt overloads: by subject, by subject with a raw flag, or by PublicKey with a
	 * raw flag.
	 */
	public byte[] asymmEncrypt(byte[] source, String modePadding, String subject)
			throws NetSignAgentException {
		return initEncryption().asymmEncrypt(source, modePadding, subject);
	}

	public byte[] asymmEncrypt(byte[] source, String modePadding, String subject, boolean raw)
			throws NetSignAgentException {
		return initEncryption().asymmEncrypt(source, modePadding, subject, raw);
	}

	public byte[] asymmEncrypt(byte[] source, String modePadding, PublicKey publicKey, boolean raw)
			throws NetSignAgentException {
		return initEncryption().asymmEncrypt(source, modePadding, publicKey, raw);
	}

	public byte[] asymmDecrypt(byte[] source, String modePadding, String subject)
			throws NetSignAgentException {
		return initEncryption().asymmDecrypt(source, modePadding, subject);
	}

	/**
	 * encryptWithPublicKey accepts the key as a subject name, a PublicKey or an X509Certificate.
	 * decryptWithPublicKey below offers the same three forms.
	 */
	public byte[] encryptWithPublicKey(byte[] plain, String subject)
			throws NetSignAgentException {
		return initEncryption().encryptWithPublicKey(plain, subject);
	}

	public byte[] encryptWithPublicKey(byte[] plain, PublicKey publicKey)
			throws NetSignAgentException {
		return initEncryption().encryptWithPublicKey(plain, publicKey);
	}

	public byte[] encryptWithPublicKey(byte[] plain, X509Certificate cert)
			throws NetSignAgentException {
		return initEncryption().encryptWithPublicKey(plain, cert);
	}

	public byte[] decryptWithPrivateKey(byte[] source, String subject)
			throws NetSignAgentException {
		return initEncryption().decryptWithPrivateKey(source, subject);
	}

	/**
	 * Two encryptWithPrivateKey overloads. The second names the key by index and bit String and
	 * passes the int modulus unchanged.
	 */
	public byte[] encryptWithPrivateKey(byte[] source, String subject)
			throws NetSignAgentException {
		return initEncryption().encryptWithPrivateKey(source, subject);
	}

	public byte[] encryptWithPrivateKey(byte[] source, String keyIndex, String keyBit, int modulus)
			throws NetSignAgentException {
		return initEncryption().encryptWithPrivateKey(source, keyIndex, keyBit, modulus);
	}

	public byte[] decryptWithPublicKey(byte[] enData, String subject)
			throws NetSignAgentException {
		return initEncryption().decryptWithPublicKey(enData, subject);
	}

	public byte[] decryptWithPublicKey(byte[] msg, PublicKey key)
			throws NetSignAgentException {
		return initEncryption().decryptWithPublicKey(msg, key);
	}

	public byte[] decryptWithPublicKey(byte[] msg, X509Certificate cert)
			throws NetSignAgentException {
		return initEncryption().decryptWithPublicKey(msg, cert);
	}

	/**
	 * Three unSymm2SymmEncrypt overloads choose the target key by label String, by raw key bytes,
	 * or by both. The other arguments keep the same order in each.
	 */
	public byte[][] unSymm2SymmEncrypt(byte[] wlInfo, String decKeyInfo, String decAsymmModePadding,
			String encKeyInfo, String encSymmModePadding, byte[] encIv) throws NetSignAgentException {
		return initEncryption().unSymm2SymmEncrypt(wlInfo, decKeyInfo, decAsymmModePadding, encKeyInfo, encSymmModePadding,
				encIv);
	}

	public byte[][] unSymm2SymmEncrypt(byte[] wlInfo, String decKeyInfo, String decAsymmModePadding,
			byte[] symmKey, String encSymmModePadding, byte[] encIv) throws NetSignAgentException {
		return initEncryption().unSymm2SymmEncrypt(wlInfo, decKeyInfo, decAsymmModePadding, symmKey, encSymmModePadding,
				encIv);
	}

	public byte[][] unSymm2SymmEncrypt(byte[] wlInfo, String decKeyInfo, String decAsymmModePadding, String encKeyInfo,
			byte[] symmKey, String encSymmModePadding, byte[] encIv) throws NetSignAgentException {
		return initEncryption().unSymm2SymmEncrypt(wlInfo, decKeyInfo, decAsymmModePadding, encKeyInfo, symmKey,
				encSymmModePadding, encIv);
	}

	/**
	 * encryptRewrap and symm2AsymmEncrypt take parallel arrays and hand them on without checking
	 * that their lengths match.
	 */
	public byte[][] encryptRewrap(byte[][] wlInfo, String[] decKeyInfo, String[] encKeyInfo) throws NetSignAgentException {
		return initEncryption().encryptRewrap(wlInfo, decKeyInfo, encKeyInfo);
	}

	public byte[][] symm2AsymmEncrypt(byte[][] wlInfo, String[] decKeyInfo, String encDn, String modePadding) throws NetSignAgentException {
		return initEncryption().symm2AsymmEncrypt(wlInfo, decKeyInfo, encDn, modePadding);
	}

	/**
	 * getSessionKey and the two WithEncKey methods below all take orderKey bytes and an
	 * orderKeyIndex String, forwarded unchanged.
	 */
	public byte[] getSessionKey(String subject, byte[] orderKey, String orderKeyIndex) throws NetSignAgentException {
		return initEncryption().getSessionKey(subject, orderKey, orderKeyIndex);
	}

	public byte[][] symmEncryptWithEncKey(byte[] byteText, byte[] orderKey, byte[] signValue, String modePadding, String orderKeyIndex) throws NetSignAgentException {
		return initEncryption().symmEncryptWithEncKey(byteText, orderKey, signValue, modePadding, orderKeyIndex);
	}

	public byte[] symmDecryptWithEncKey(byte[] encData, byte[] orderKey, byte[] signValue, String modePadding, String orderKeyIndex) throws NetSignAgentException {
		return initEncryption().symmDecryptWithEncKey(encData, orderKey, signValue, modePadding, orderKeyIndex);
	}

	/**
	 * Two array-based makeWangLianEnvelope overloads order their Strings differently: (encDN,
	 * encAlg) here, but (encAlg, keyInfoEncAlg, encDN) in the next one.
	 */
	public String[] makeWangLianEnvelope(byte[][] ds, String encDN, String encAlg) throws NetSignAgentException {
		return initNucc().makeWangLianEnvelope(ds, encDN, encAlg);
	}
    public String[] makeWangLianEnvelope(byte[][] ds, String encAlg, byte[] keyInfoEncAlg, String encDN) throws NetSignAgentException {
		return initNucc().makeWangLianEnvelope(ds, encAlg, keyInfoEncAlg, encDN);
	}
	/**
	 * Streaming form returns a single String. Neither stream is closed here; their state
	 * afterwards depends on the NUCC helper.
	 */
	public String makeWangLianEnvelope(InputStream is, String encDN, String encAlg, OutputStream os)
			throws NetSignAgentException {
		return initNucc().makeWangLianEnvelope(is, encDN, encAlg, os);
	}

	/**
	 * Two array-based decrypt overloads; the longer one adds a transInformationAlg name and IV
	 * bytes before decDN.
	 */
	public byte[][] decryptWangLianEnvelope(String[] ds, String decDN) throws NetSignAgentException {
		return initNucc().decryptWangLianEnvelope(ds, decDN);
	}

	public byte[][] decryptWangLianEnvelope(String[] ds, String transInformationAlg, byte[] iv, String decDN) throws NetSignAgentException {
		return initNucc().decryptWangLianEnvelope(ds, transInformationAlg, iv, decDN);
	}

    /**
     * Streaming decrypt returns nothing; its output goes only to os.
     */
    public void decryptWangLianEnvelope(String envelope, InputStream is, String decDN, OutputStream os) throws NetSignAgentException {
		initNucc().decryptWangLianEnvelope(envelope, is, decDN, os);
	}

	/**
	 * CUPNCP methods share the NCP helper, which receives no other helper, so they never create
	 * the shared sign or cert instances.
	 */
	public String CUPNCPRawSign(byte[] src, String subject, String sigAlg, byte[] password) throws NetSignAgentException {
		return initNcp().CUPNCPRawSign(src, subject, sigAlg, password);
	}

	public boolean CUPNCPRawVerify(byte[] src, String sig, String subject, String sigAlg) throws NetSignAgentException {
		return initNcp().CUPNCPRawVerify(src, sig, subject, sigAlg);
	}

	public String[] CUPNCPEncrypt(byte[] src, String encDN, String symmAlg) throws NetSignAgentException {
		return initNcp().CUPNCPEncrypt(src, encDN, symmAlg);
	}

	public byte[] CUPNCPDecrypt(String[] src, String decDN, String symmAlg) throws NetSignAgentException {
		return initNcp().CUPNCPDecrypt(src, decDN, symmAlg);
	}

	/**
	 * The only public method that builds no helper and ignores cm. It calls a static method on
	 * BcpAgentImpl directly, so it touches no field of this object.
	 */
	public byte[] getCUPBCPPlain(byte[] plain, String algorithm) throws NetSignAgentException {
		return BcpAgentImpl.getCUPBCPPlain(plain, algorithm);
	}

	/**
	 * On a fresh object, the first CUPSTC call builds every helper the STC helper needs.
	 */
	public String CUPSTCRawSign(byte[] plainText, String subject, String alg, byte[] password) throws NetSignAgentException {
		return initStc().CUPSTCRawSign(plainText, subject, alg, password);
	}

	public boolean CUPSTCRawVerify(byte[] plainText, String signText, String subject, String alg) throws NetSignAgentException {
		return initStc().CUPSTCRawVerify(plainText, signText, subject, alg);
	}

	public String CUPSTCEncrypt(byte[] plainText, String subject) throws NetSignAgentException {
		return initStc().CUPSTCEncrypt(plainText, subject);
	}

	public byte[] CUPSTCDecrypt(String info, String subject) throws NetSignAgentException {
		return initStc().CUPSTCDecrypt(info, subject);
	}

	public String CUPSTCEncryptWorkingKey(String info, String subject) throws NetSignAgentException {
		return initStc().CUPSTCEncryptWorkingKey(info, subject);
	}

	public String CUPSTCDecryptWorkingKey(String info, String subject) throws NetSignAgentException {
		return initStc().CUPSTCDecryptWorkingKey(info, subject);
	}

	/**
	 * Declares no checked exception, unlike its neighbours, so callers need no
	 * NetSignAgentException handling here.
	 */
	public boolean CUPSTCRenewKey(String info) {
		return initStc().CUPSTCRenewKey(info);
	}

	/**
	 * The two CUPSTCSetWorkingKey overloads put different values first: cupSetKey here, subject in
	 * the three-argument form.
	 */
	public boolean CUPSTCSetWorkingKey(String cupSetKey, String subject) throws NetSignAgentException {
		return initStc().CUPSTCSetWorkingKey(cupSetKey, subject);
	}

	/**
	 * The two CUPSTCEncryptAndSign overloads differ in plain-text type. This one takes bytes; the
	 * seven-argument form takes a String plus colName and priKey bytes.
	 */
	public String CUPSTCEncryptAndSign(String info, String encSubject, String signSubject, String edodingStatus,
			byte[] plainText) throws NetSignAgentException {
		return initStc().CUPSTCEncryptAndSign(info, encSubject, signSubject, edodingStatus, plainText);
	}

	/**
	 * Same split for CUPSTCDecryptAndVerify: byte plain text here, and String plain text with
	 * colName and time bytes in the longer form.
	 */
	public String CUPSTCDecryptAndVerify(String signedResponse, String subject, String signDn, String edodingStatus,
			byte[] plainText) throws NetSignAgentException {
		return initStc().CUPSTCDecryptAndVerify(signedResponse, subject, signDn, edodingStatus, plainText);
	}

	public boolean CUPSTCSetWorkingKey(String subject, String alg, String keyLabel) throws NetSignAgentException {
		return initStc().CUPSTCSetWorkingKey(subject, alg, keyLabel);
	}

	/**
	 * The keyType overloads of CUPSTCEncrypt and CUPSTCDecrypt add one String after subject.
	 */
	public String CUPSTCEncrypt(byte[] plainText, String subject, String keyType) throws NetSignAgentException {
		return initStc().CUPSTCEncrypt(plainText, subject, keyType);
	}

	public byte[] CUPSTCDecrypt(String info, String subject, String keyType) throws NetSignAgentException {
		return initStc().CUPSTCDecrypt(info, subject, keyType);
	}

	public String CUPSTCEncryptAndSign(String tempXml, String encSubject, String signSubject, String colName,
			String edodingStatus, String plainText, byte[] priKey) throws NetSignAgentException {
		return initStc().CUPSTCEncryptAndSign(tempXml, encSubject, signSubject, colName, edodingStatus, plainText,
				priKey);
	}

	public String CUPSTCDecryptAndVerify(String signedResponse, String subject, String signDn, String colName,
			String edodingStatus, String plainText, byte[] time) throws NetSignAgentException {
		return initStc().CUPSTCDecryptAndVerify(signedResponse, subject, signDn, colName, edodingStatus, plainText,
				time);
	}

	/**
	 * CUPCQP methods use the CQP helper, which shares the sign and encryption helpers with the
	 * plain methods.
	 */
	public String CUPCQPEncryptAndSign(String tempXml, String encryptSubject, String signSubject, byte[] plainText)
			throws NetSignAgentException {
		return initCqp().CUPCQPEncryptAndSign(tempXml, encryptSubject, signSubject, plainText);
	}

	public String CUPCQPDecryptAndVerify(String signedResponse, String encryptSubject, String signSubject)
			throws NetSignAgentException {
		return initCqp().CUPCQPDecryptAndVerify(signedResponse, encryptSubject, signSubject);
	}

	/**
	 * The colName form and the N form below both take an alorithm String, but only the first takes
	 * colName.
	 */
	public String CUPCQPEncAndSign(String tempXml, String encryptSubject, String sigSubject, String colName,
			String alorithm, byte[] plainText) throws NetSignAgentException {
		return initCqp().CUPCQPEncAndSign(tempXml, encryptSubject, sigSubject, colName, alorithm, plainText);
	}

	public String CUPCQPEncAndSignN(String tempXml, String encSubject, String signSubject, String alorithm,
			byte[] plainText) throws NetSignAgentException {
		return initCqp().CUPCQPEncAndSignN(tempXml, encSubject, signSubject, alorithm, plainText);
	}

	public String CUPCQPVerifyAndDec(String signedResponse, String encSubject, String signSubject, String colName,
			String alorithm) throws NetSignAgentException {
		return initCqp().CUPCQPVerifyAndDec(signedResponse, encSubject, signSubject, colName, alorithm);
	}

	public String CUPCQPVerifyAndDecN(String signedResponse, String encSubject, String signSubject, String algorithm)
			throws NetSignAgentException {
		return initCqp().CUPCQPVerifyAndDecN(signedResponse, encSubject, signSubject, algorithm);
	}

    /**
     * PBCCRC methods return the helper's PBCCRCAgentResult unchanged; the CRC helper depends only
     * on cm.
     */
    public PBCCRCAgentResult PBCCRCDettachedSign(byte[] plainText, String subject, byte[] pwd) throws NetSignAgentException {
        return initCrc().PBCCRCDettachedSign(plainText, subject, pwd);
    }

    public PBCCRCAgentResult PBCCRCDettachedVerify(byte[] plainText, String signature) throws NetSignAgentException {
        return initCrc().PBCCRCDettachedVerify(plainText, signature);
    }

    public PBCCRCAgentResult PBCCRCAttachedSign(byte[] plainText, String subject, byte[] pwd) throws NetSignAgentException {
        return initCrc().PBCCRCAttachedSign(plainText, subject, pwd);
    }

    public PBCCRCAgentResult PBCCRCAttachedVerify(String signature) throws NetSignAgentException {
        return initCrc().PBCCRCAttachedVerify(signature);
    }

    /**
     * The raw List and both streams pass through unchanged, and no stream is closed here.
     */
    public String[] INSDocumentEncrypt(String[] encDns, String encAlg, InputStream is, OutputStream os, List encKeyInfo) throws NetSignAgentException {
        return initIns().INSDocumentEncrypt(encDns, encAlg, is, os, encKeyInfo);
    }

    public void INSDocumentDecrypt(String decDn, String decKeyInfo, InputStream is, OutputStream os) throws NetSignAgentException {
        initIns().INSDocumentDecrypt(decDn, decKeyInfo, is, os);
    }

    /**
     * INSDocumentReWrap reads from is and writes to os in one call, with decryption and encryption
     * settings on either side of the input stream.
     */
    public String[] INSDocumentReWrap(String decDn, String decAlg, InputStream is, String[] encDns, String encAlg, OutputStream os, List encInfo) throws NetSignAgentException {
        return initIns().INSDocumentReWrap(decDn, decAlg, is, encDns, encAlg, os, encInfo);
    }

    /**
     * Handled by the CIBC helper; the decIv bytes are forwarded as given.
     */
    public byte[] CIBCNCCPinBlock2Pin(byte[] keyInfo, String ext2, String decDn, String decModeAndPadding, byte[] decIv) throws NetSignAgentException {
        return initCibc().CIBCNCCPinBlock2Pin(keyInfo, ext2, decDn, decModeAndPadding, decIv);
    }

    /**
     * The PCAC pair: make returns a String array that decrypt takes back with a subject and
     * modePadding.
     */
    public String[] makePCACEnvelope(byte[][] plainText, String encSubject, String modePadding) throws NetSignAgentException {
        return initPcac().makePCACEnvelope(plainText, encSubject, modePadding);
    }

    public byte[][] decryptPCACEnvelope(String[] cygherText, String subject, String modePadding) throws NetSignAgentException {
        return initPcac().decryptPCACEnvelope(cygherText, subject, modePadding);
    }

    /**
     * jsonSign and jsonSignedVerify both go to the ChinaPort helper, built from cm alone.
     */
    public String jsonSign(String json, String signDn, String digestAlg, String certNo) throws NetSignAgentException {
		return initChinaPort().jsonSign(json, signDn, digestAlg, certNo);
	}
	
	public boolean jsonSignedVerify(String signedJson, String signSubject, String signDn) throws NetSignAgentException {
		return initChinaPort().jsonSignedVerify(signedJson, signSubject, signDn);
	}

    /**
     * Every KPL method below uses one KPL helper.
     */
    public String[] KPLGenP10(String keyLabel, String subject, String signAlg, boolean isSingAndEnc) throws NetSignAgentException {
        return initKpl().KPLGenP10(keyLabel, subject, signAlg, isSingAndEnc);
    }

    public boolean KPLImportCert(String subject, String cert) throws NetSignAgentException {
        return initKpl().KPLImportCert(subject, cert);
    }

    public GenericCertificate[] KPLExportCertSubjects() throws NetSignAgentException {
        return initKpl().KPLExportCertSubjects();
    }

    public String[] KPLCountCRL(String subject) throws NetSignAgentException {
        return initKpl().KPLCountCRL(subject);
    }

    public int[] KPLCountKeyPairsAndCerts() throws NetSignAgentException {
        return initKpl().KPLCountKeyPairsAndCerts();
    }

    public byte[] KPLRawSign(byte[] plain, String subject, String alg) throws NetSignAgentException {
        return initKpl().KPLRawSign(plain, subject, alg);
    }

    public boolean KPLRawVerify(byte[] plain, byte[] cipher, String subject, String alg) throws NetSignAgentException {
        return initKpl().KPLRawVerify(plain, cipher, subject, alg);
    }

    public String[] KPLCheckSymmKeySynStatus(String subject) throws NetSignAgentException {
        return initKpl().KPLCheckSymmKeySynStatus(subject);
    }

	public String[] KPLCheckAsymmKeySynStatus(String subject) throws NetSignAgentException {
		return initKpl().KPLCheckAsymmKeySynStatus(subject);
	}

    public String[] KPLCheckPBCRawCertSynStatus(String subject) throws NetSignAgentException {
        return initKpl().KPLCheckPBCRawCertSynStatus(subject);
    }

    /**
     * subjectType is an int forwarded unchanged; KPLPushResource takes the same pair of arguments.
     */
    public String[] KPLCheckResourceSynStatus(String subject, int subjectType) throws NetSignAgentException {
        return initKpl().KPLCheckResourceSynStatus(subject, subjectType);
    }

    public GenericCertificate[] KPLExportPBCRawCertSubjects() throws NetSignAgentException {
        return initKpl().KPLExportPBCRawCertSubjects();
    }

    public boolean KPLDeleteKeyPair(String subject) throws NetSignAgentException {
        return initKpl().KPLDeleteKeyPair(subject);
    }

    /**
     * Adds an isSignCert flag after the arguments of KPLRawVerify.
     */
    public boolean KPLRawVerifyWithoutCRL(byte[] plain, byte[] sign, String subject, String alg, boolean isSignCert) throws NetSignAgentException {
        return initKpl().KPLRawVerifyWithoutCRL(plain, sign, subject, alg, isSignCert);
    }

    public boolean KPLPushResource(String subject, int subjectType) throws NetSignAgentException {
        return initKpl().KPLPushResource(subject, subjectType);
    }

    public boolean KPLResourceSyn() throws NetSignAgentException {
        return initKpl().KPLResourceSyn();
    }

    /**
     * Two HLJCAApplyCert overloads. The longer one adds boxed Integer arguments, which pass
     * through without unboxing, so a null reaches the helper without failing here.
     */
    public byte[][] HLJCAApplyCert(String keyLabel, String subject, boolean isCover, String endDate, List certExtend,
							   List userInfoExtend) throws NetSignAgentException {
		return initHlj().HLJCAApplyCert(keyLabel, subject, isCover, endDate, certExtend, userInfoExtend);
	}

	public byte[][] HLJCAApplyCert(String keyLabel, String subject, String subjectOid, String certType, boolean isCover,
								   String endDate, Integer symmAlg, Integer templateID, Integer operatorId,
								   List certExtend, List userExtend)
			throws NetSignAgentException {
		return initHlj().HLJCAApplyCert(keyLabel, subject, subjectOid, certType, isCover, endDate, symmAlg, templateID,
				operatorId, certExtend, userExtend);
	}

	/**
	 * revokReason is a boxed Integer and is forwarded as given, null included.
	 */
	public boolean HLJCARevokeCert(String certId, Integer revokReason, boolean isDelete) throws NetSignAgentException {
		return initHlj().HLJCARevokeCert(certId, revokReason, isDelete);
	}

	/**
	 * The two HLJCAUpdateCert overloads order their arguments differently: endDate before
	 * updateType here, updateType before endDate in the longer form.
	 */
	public byte[][] HLJCAUpdateCert(String subject, String certId, String endDate, Integer updateType, List newCertExtend, List userInfoExtend) throws NetSignAgentException {
		return initHlj().HLJCAUpdateCert(subject, certId, endDate, updateType, newCertExtend, userInfoExtend);
	}

	/**
	 * 更新证书
	 */
	public byte[][] HLJCAUpdateCert(String subject, String subjectOid, String algorithm, String certId, Integer
			updateType, String endDate, Integer symmAlg, Integer templateID, Integer operatorId, List certExtend, List
			userExtend) throws NetSignAgentException {
		// Forwards all eleven arguments in declared order.
		return initHlj().HLJCAUpdateCert(subject, subjectOid, algorithm, certId, updateType,
				endDate, symmAlg, templateID, operatorId, certExtend, userExtend);
	}

	/**
	 * encryptDraftMap takes a raw Map. encryptDraft below takes the same data as separate Strings
	 * between type and checkCode.
	 */
	public String encryptDraftMap(String strategyId, String type, Map content, String checkCode) throws NetSignAgentException {
		return initCode().encryptDraftMap(strategyId, type, content, checkCode);
	}

	public String encryptDraft(String strategyId, String type, String businessType, String date, String serialNo,
							   String amount, String sendNode, String receivedNode, String otherInfo,
							   String checkCode) throws NetSignAgentException {
		return initCode().encryptDraft(strategyId, type, businessType, date, serialNo, amount, sendNode, receivedNode, otherInfo, checkCode);
	}

	/**
	 * encPin ends its arguments with a card number and decPin with an account number. Both run
	 * through the PIN helper, which holds the shared encryption helper.
	 */
	public byte[] encPin(byte[] pin, String cardNum, String keyLabel, String modePadding) throws NetSignAgentException {
		return initPin().encPin(pin, cardNum, keyLabel, modePadding);
	}

	public byte[] decPin(byte[] encPin, String keyLabel, String modePadding, String accountNum) throws NetSignAgentException {
		return initPin().decPin(encPin, keyLabel, modePadding, accountNum);
	}

	/**
	 * Forwards the two config String arrays unchanged to the PIN helper.
	 */
	public byte[] pinReWrap(String certId, byte[] crypto, String[] encPinConfig, String[] pinBlockConfig) throws NetSignAgentException {
		return initPin().pinReWrap(certId, crypto, encPinConfig, pinBlockConfig);
	}

	/**
	 * Two decWLEnvelopeAndEncPin overloads. The later one adds an int pinBlockLength and renames
	 * the trailing List; both go to the same CCFCCB helper.
	 */
	public String[] decWLEnvelopeAndEncPin(String[] envelope, String decDn, String cardNum, String newCardNum, String keyLabel, String modePadding, String iv, List encKeyInfo) throws NetSignAgentException {
		return initCcfccb().decWLEnvelopeAndEncPin(envelope, decDn, cardNum, newCardNum, keyLabel, modePadding, iv, encKeyInfo);
	}

	public String[] reWrapWLEnvelope(String[] envelope, String decDn, String cardNum, String newCardNum, String encDn, String encAlg) throws NetSignAgentException {
		return initCcfccb().reWrapWLEnvelope(envelope, decDn, cardNum, newCardNum, encDn, encAlg);
	}

	/**
	 * Two decPinAndMakeWLEnvelope overloads. This one ends with an int pinBlockLength that the
	 * eight-argument form does not take.
	 */
	public String[] decPinAndMakeWLEnvelope(String[] encPin, String keyLabel, String modAndPadding, String iv, String fromAccount, String toAccount, String encDn, String encAlg, int pinBlockLength) throws NetSignAgentException {
		return initCcfccb().decPinAndMakeWLEnvelope(encPin, keyLabel, modAndPadding, iv, fromAccount, toAccount, encDn, encAlg, pinBlockLength);
	}

	public String[] decPinAndMakeWLEnvelope(String[] encPin, String keyLabel, String modAndPadding, String iv, String cardNum, String newCardNum, String encDn, String encAlg) throws NetSignAgentException {
		return initCcfccb().decPinAndMakeWLEnvelope(encPin, keyLabel, modAndPadding, iv, cardNum, newCardNum, encDn, encAlg);
	}

	public String[] decWLEnvelopeAndEncPin(String[] envelope, String decDn, String fromAccount, String toAccount, String keyLabel, String modePadding, String iv, int pinBlockLength, List encryptKey) throws NetSignAgentException {
		return initCcfccb().decWLEnvelopeAndEncPin(envelope, decDn, fromAccount, toAccount, keyLabel, modePadding, iv, pinBlockLength, encryptKey);
	}

	/**
	 * makeSpecialWLEnvelope and decryptSpecialWLEnvelope both go to the same helper; the decrypt
	 * side takes the returned String matrix back.
	 */
	public String[][] makeSpecialWLEnvelope(byte[] pinCrypto, String keyLabel, String encPinModAndPadding, byte[] encPinIv, byte[][] noPaddingSecret, byte[][] paddingSecret, String modePadding, byte[] iv, String encDn) throws NetSignAgentException {
		return initDeprecated().makeSpecialWLEnvelope(pinCrypto, keyLabel, encPinModAndPadding, encPinIv, noPaddingSecret, paddingSecret, modePadding, iv, encDn);
	}

	public byte[][] decryptSpecialWLEnvelope(String[][] crypto, String encPinKeyLabel, String decPinModePadding, byte[] decPinIv, String decModePadding, byte[] decIv, String decDn) throws NetSignAgentException {
		return initDeprecated().decryptSpecialWLEnvelope(crypto, encPinKeyLabel, decPinModePadding, decPinIv, decModePadding, decIv, decDn);
	}

	/**
	 * The TJBHB pair uses that helper too. Encrypt returns a String array; decrypt takes keyCrypto
	 * and crypto as separate Strings.
	 */
	public String[] TJBHBEncryptEnvelope(String certId, String envelopeAlg, byte[] envelopeIv, String pinCrypto, String[] decPinInfo, byte[] tradeTime) throws NetSignAgentException {
		return initDeprecated().TJBHBEncryptEnvelope(certId, envelopeAlg, envelopeIv, pinCrypto, decPinInfo, tradeTime);
	}

	public String TJBHBDecryptEnvelope(String certId, String keyCrypto, String crypto, String envelopeAlg, byte[] envelopeIv) throws NetSignAgentException {
		return initDeprecated().TJBHBDecryptEnvelope(certId, keyCrypto, crypto, envelopeAlg, envelopeIv);
	}

	/**
	 * Face-pay envelope methods all go to one face-pay helper built from cm alone.
	 */
	public String[][] makeCUPFacePayWLEnvelope(byte[][] ds, String encDN, String encAlg, byte[] random, byte[][] secrets, byte[][] enik, String decAlg, byte[] decAlgIv, String decDN) throws NetSignAgentException {
		return initFacePay().makeCUPFacePayWLEnvelope(ds, encDN, encAlg, random, secrets, enik, decAlg, decAlgIv, decDN);
	}

	public byte[][] decryptCUPFacePayWLEnvelope(String[][] ds, String encDN, String encAlg, byte[] random, String decAlg, byte[] algIv, String decDN) throws NetSignAgentException{
		return initFacePay().decryptCUPFacePayWLEnvelope(ds, encDN, encAlg, random, decAlg, algIv, decDN);
	}

	/**
	 * The offline pair takes several parallel arrays that are handed on without length checks
	 * here.
	 */
	public String[] encryptCUPOfflineFacePay(String dn, String encAlg, byte[] iv, byte[][] random, byte[][] secrets, byte[][] data, String decAlg, String[] decAlgIv) throws NetSignAgentException {
		return initFacePay().encryptCUPOfflineFacePay(dn, encAlg, iv, random, secrets, data, decAlg, decAlgIv);
	}

	public byte[][] decryptCUPOfflineFacePay(String dn, String encAlg, byte[] iv, String random, String[] crypto, String[] secrets, String[] data, String decAlg, String[] decAlgIv) throws NetSignAgentException {
		return initFacePay().decryptCUPOfflineFacePay(dn, encAlg, iv, random, crypto, secrets, data, decAlg, decAlgIv);
	}

	/**
	 * The multi-envelope pair takes the SensitiveInformation array unchanged. The decrypt side
	 * also takes an encryptedKey String alongside info.
	 */
	public String[] CUPMultiEnvelopeEncrypt(String info, SensitiveInformation[] sensitiveInformations) throws NetSignAgentException {
		return initFacePay().CUPMultiEnvelopeEncrypt(info, sensitiveInformations);
	}

	public byte[][] CUPMultiEnvelopeDecrypt(String info, String encryptedKey, SensitiveInformation[] sensitiveInformations) throws NetSignAgentException {
		return initFacePay().CUPMultiEnvelopeDecrypt(info, encryptedKey, sensitiveInformations);
	}
}
