/*
 * Exposes the agent's public API as a thin subclass of AgentImpl, and nearly every method passes
 * its arguments straight to the superclass, so behaviour, errors and return values are set there.
 * Where an overload differs from its superclass call, it fills in fixed defaults (null, an empty
 * string, false or true), reorders arguments, decodes a hex string into bytes, or sends an
 * alternate spelling to one shared superclass method. The setters that go through NetSignAgentRes,
 * or that write the inherited static checkIPAddress, change settings beyond this instance.
 * setTimeout, isDebug and setEncoding write inherited fields directly.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.impl.base.AgentImpl;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.pojo.param.SensitiveInformation;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own. The cm, timeout, isDebug, encoding and checkIPAddress names used
 * below are inherited, so any state this facade touches is owned and initialised by the
 * superclass.
 */
public class PBCAgent2G extends AgentImpl {

    /**
     * Leaves all setup to the superclass no-argument constructor, which Java calls implicitly
     * before this empty body runs.
     */
    public PBCAgent2G() {
    }

    /**
     * Hands the multi flag to the matching superclass constructor; what the flag switches on is
     * decided there, not here.
     */
    public PBCAgent2G(boolean multi) {
        super(multi);
    }

    /**
     * Returns the inherited manager reference itself, not a copy, so the caller and this agent
     * share whatever state the manager holds.
     */
    public CommunitorManager getCM() {
        return cm;
    }

    /**
     * Static, and it assigns an inherited field without an instance, so that field must be static:
     * the setting changes for every agent loaded by the same class loader, including agents
     * already created.
     */
    public static void setCheckIPAddress(boolean checkIPAddress1) {
        checkIPAddress = checkIPAddress1;
    }

    /**
     * Assigns the inherited timeout field with no range check, so zero or negative values reach
     * whatever code reads the field unchanged.
     */
    public void setTimeout(int timeout1) {
        timeout = timeout1;
    }

    /**
     * Changes a NetSignAgentRes setting through a static call rather than touching this object, so
     * the choice is shared by all agents; the interval and connection-mode setters below work the
     * same way.
     */
    public static void setIsAutoTestServices(boolean autotest) {
        NetSignAgentRes.setAutoTest(autotest);
    }

    /**
     * The interval is stored exactly as given; no unit conversion or lower bound is applied in
     * this wrapper.
     */
    public static void setServiceTestInterval(long interval) {
        NetSignAgentRes.setTestInterval(interval);
    }

    /**
     * The int mode is not validated here; any value, including unlisted ones, reaches
     * NetSignAgentRes as given.
     */
    public static void setConnectionMode(int connectionMode) {
        NetSignAgentRes.setConnectionMode(connectionMode);
    }

    /**
     * Named like a query but acts as a setter: it stores the flag in the inherited isDebug field
     * and returns nothing.
     */
    public void isDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * Stores the encoding name as given, so a null or unknown charset name is not rejected at this
     * point.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Although this is an instance method, it writes a NetSignAgentRes setting through a static
     * call, so the DN ordering changes for all agents, not only for this one.
     */
    public void setOrderdn(int orderdn) {
        NetSignAgentRes.setOrderDN(orderdn);
    }

    /**
     * Host-and-port form returning one boolean; the overload below takes a single address string
     * plus a description and returns a boolean array instead.
     */
    public boolean openSignServer(String ip, int port, String password) {
        return super.openSignServer(ip, port, password);
    }

    public boolean[] openSignServer(String withIPString, String password, String description) {
        return super.openSignServer(withIPString, password, description);
    }

    public boolean closeSignServer() {
        return super.closeSignServer();
    }

    /**
     * Passes a null info type, so calling this is the same as calling getServerInfo(null) with the
     * superclass's handling of null.
     */
    public String getServerInfo() {
        return super.getServerInfo(null);
    }

    public String getServerInfo(String infotype) {
        return super.getServerInfo(infotype);
    }

    public String serverInfo(String infotype) {
        return super.serverInfo(infotype);
    }

    /**
     * Calls this class's serverInfo with the fixed type "all" through normal dispatch, so a
     * subclass that overrides serverInfo also changes what this method returns.
     */
    public String getServerSupportedProcessors() {
        return serverInfo("all");
    }

    public void clientDebug(byte[] inbuf) {
        super.clientDebug(inbuf);
    }

    public boolean heartbeat() {
        return super.heartbeat();
    }

    /**
     * Returns the digest as a String; digest below takes the same two parameters but returns raw
     * bytes, and each calls its own superclass method.
     */
    public String messageDigest(byte[] plainData, String algoName) {
        return super.messageDigest(plainData, algoName);
    }

    public byte[] digest(byte plainData[], String algoName) {
        return super.digest(plainData, algoName);
    }

    /**
     * Passes null for id, x and y, leaving their treatment to the five-argument superclass form;
     * the InputStream form below supplies the same nulls for streamed input.
     */
    public byte[] localDigest(byte[] plain, String mode) {
        return super.localDigest(plain, mode, null, null, null);
    }

    public byte[] localDigest(InputStream is, String mode) {
        return super.localDigest(is, mode, null, null, null);
    }

    /**
     * Full forms that pass id, x and y through. The shorter overloads above call the superclass
     * directly, not these methods, so overriding these in a subclass does not change the shorter
     * ones.
     */
    public byte[] localDigest(byte[] plain, String mode, byte[] id, byte[] x, byte[] y) {
        return super.localDigest(plain, mode, id, x, y);
    }

    public byte[] localDigest(InputStream plain, String mode, byte[] id, byte[] x, byte[] y) {
        return super.localDigest(plain, mode, id, x, y);
    }

    /**
     * Takes only the plain bytes; the identity-aware variants follow a few methods below.
     */
    public byte[] SM3Digest(byte[] plain) {
        return super.SM3Digest(plain);
    }

    /**
     * The stream is handed over untouched; how far it is read and whether it is closed are decided
     * by the superclass, so callers should not assume either.
     */
    public byte[] largeMessageDigest(InputStream src, String inputFlag, String inputFlagType) {
        return super.largeMessageDigest(src, inputFlag, inputFlagType);
    }

    /**
     * Three overloads choose the key material differently: from a certificate, from raw x and y,
     * or from an explicit id with x and y. Each forwards its arguments unchanged.
     */
    public byte[] SM3DigestWithId(byte[] plain, X509Certificate cert2) {
        return super.SM3DigestWithId(plain, cert2);
    }

    public byte[] SM3DigestWithId(byte[] plain, byte[] x, byte[] y) {
        return super.SM3DigestWithId(plain, x, y);
    }

    public byte[] SM3DigestWithId(byte[] plain, byte[] id, byte[] x, byte[] y) {
        return super.SM3DigestWithId(plain, id, x, y);
    }

    /**
     * Two-argument form calls the superclass overload without an algorithm; the form below names
     * the algorithm explicitly.
     */
    public String rawSign(byte[] plainData, String dn) {
        return super.rawSign(plainData, dn);
    }

    public String rawSign(byte[] plainData, String dn, String alg) {
        return super.rawSign(plainData, dn, alg);
    }

    /**
     * Verification overloads mirror rawSign: DN only, or DN plus algorithm, with the signed value
     * passed as a String.
     */
    public boolean rawVerify(byte[] plainData, String validatedData, String dn) {
        return super.rawVerify(plainData, validatedData, dn);
    }

    public boolean rawVerify(byte[] plainData, String validatedData, String dn, String alg) {
        return super.rawVerify(plainData, validatedData, dn, alg);
    }

    /**
     * Takes the same inputs as rawVerify but calls a separate superclass method, so the two can
     * behave differently even with identical arguments.
     */
    public boolean rawVerifySimple(byte[] plainData, String validatedData, String dn) {
        return super.rawVerifySimple(plainData, validatedData, dn);
    }

    public boolean rawVerifySimple(byte[] plainData, String validatedData, String dn, String alg) {
        return super.rawVerifySimple(plainData, validatedData, dn, alg);
    }

    /**
     * Passes a null algorithm, so this is exactly detachedSign(plainData, dn, null); dettachedSign
     * further down makes the same call.
     */
    public String detachedSign(byte[] plainData, String dn) {
        return super.detachedSign(plainData, dn, null);
    }

    public String detachedSign(byte[] plainData, String dn, String alg) {
        return super.detachedSign(plainData, dn, alg);
    }

    /**
     * Returns a GenericCertificate instead of a boolean; how a failed check is reported is defined
     * by the superclass.
     */
    public GenericCertificate detachedVerify(byte[] plainData, String validateSignData) {
        return super.detachedVerify(plainData, validateSignData);
    }

    public GenericCertificate detachedVerifySimple(byte[] plainData, String validateSignData) {
        return super.detachedVerifySimple(plainData, validateSignData);
    }

    /**
     * Verifies against streamed data; the stream and the signature string are forwarded as
     * received.
     */
    public GenericCertificate detachedAfterwardsVerify(InputStream is, String signedData) {
        return super.detachedAfterwardsVerify(is, signedData);
    }

    /**
     * Calls attachedSignature with a null algorithm and getTsa fixed to false, and moves dn to the
     * last position the superclass expects.
     */
    public String attachedSign(byte[] plainData, String dn) {
        return super.attachedSignature(plainData, null, false, dn);
    }

    /**
     * Same mapping with an explicit algorithm, and getTsa still fixed to false. attachedSignature
     * further down lets the caller set that flag.
     */
    public String attachedSign(byte[] plainData, String dn, String alg) {
        return super.attachedSignature(plainData, alg, false, dn);
    }

    /**
     * Returns a two-dimensional byte array whose layout is defined by the superclass.
     */
    public byte[][] attachedVerify(String signedData) {
        return super.attachedVerify(signedData);
    }

    /**
     * Two overloads take the key either as a String or as a PublicKey, and Java picks one by the
     * static type of the last argument. rawVerifyByPubkey below is an alias for both.
     */
    public boolean rawVerifyByPublicKey(byte[] plainData, String validateSignData, String hashAlg, String publickKey) {
        return super.rawVerifyByPublicKey(plainData, validateSignData, hashAlg, publickKey);
    }

    public boolean rawVerifyByPublicKey(byte[] plainData, String validateSignData, String hashAlg, PublicKey publickKey) {
        return super.rawVerifyByPublicKey(plainData, validateSignData, hashAlg, publickKey);
    }

    /**
     * The superclass takes dn before alg, so the last two arguments swap places. For example,
     * rawSignHash(d, "SHA256", "CN=a") reaches the superclass as (d, "CN=a", "SHA256"). Keep this
     * in mind when changing either signature.
     */
    public String rawSignHash(byte[] digest, String alg, String dn) {
        return super.rawSignHash(digest, dn, alg);
    }

    /**
     * Arguments keep the caller's order here, unlike rawSignHash just above.
     */
    public boolean rawVerifyHash(byte[] digest, String signedData, String digestAlg, String dn) {
        return super.rawVerifyHash(digest, signedData, digestAlg, dn);
    }

    /**
     * Certificate form: null fills the superclass's third position, the certificate goes fourth,
     * and digestAlg moves to the fifth.
     */
    public boolean rawAfterwardsVerifyHash(byte[] digest, String signedData, X509Certificate cert, String digestAlg) {
        return super.rawAfterwardsVerifyHash(digest, signedData, null, cert, digestAlg);
    }

    /**
     * String form: digestAlg stays third, null fills the fourth position, and type goes fifth.
     */
    public boolean rawAfterwardsVerifyHash(byte[] digest, String signedData, String digestAlg, String type) {
        return super.rawAfterwardsVerifyHash(digest, signedData, digestAlg, null, type);
    }

    /**
     * Eight-argument form; id_len travels alongside id exactly as given, and nothing here compares
     * it with the array's length.
     */
    public boolean rawVerify(byte[] txtData, byte[] sDigest, String seq, PublicKey publKey, X509Certificate cert, String sAlg, int id_len, byte[] id) {
        return super.rawVerify(txtData, sDigest, seq, publKey, cert, sAlg, id_len, id);
    }

    /**
     * Returns the detached signature of an already computed digest; arguments keep the caller's
     * order.
     */
    public String detachedSignHash(byte[] digest, String digestAlg, String dn) {
        return super.detachedSignHash(digest, digestAlg, dn);
    }

    /**
     * Counterpart of detachedSignHash; returns the GenericCertificate the superclass produces.
     */
    public GenericCertificate detachedAfterwardsVerifyHash(byte[] digest, String signature, String digestAlg) {
        return super.detachedAfterwardsVerifyHash(digest, signature, digestAlg);
    }

    /**
     * Reorders into the superclass order (is, alg, getTsa, dn), so the flag moves ahead of the DN.
     */
    public String detachedSignature(InputStream is, String alg, String dn, boolean getTsa) {
        return super.detachedSignature(is, alg, getTsa, dn);
    }

    /**
     * Exposes the getTsa flag that attachedSign fixes to false; as there, the flag moves ahead of
     * dn when forwarded.
     */
    public String attachedSignature(byte[] plainData, String alg, String dn, boolean getTsa) {
        return super.attachedSignature(plainData, alg, getTsa, dn);
    }

    /**
     * From here on, several signing overloads take CSRParameters instead of a DN; this one adds an
     * authorisation code string, passed as given.
     */
    public String signWithSceneCert(byte[] txtData, String auth_code, CSRParameters csr_parameter) {
        return super.signWithSceneCert(txtData, auth_code, csr_parameter);
    }

    /**
     * Passes includeTSAtoken and the CSR parameters in the caller's order.
     */
    public String rawSignature(byte[] plainData, String digestAlg, boolean includeTSAtoken, CSRParameters csr) {
        return super.rawSignature(plainData, digestAlg, includeTSAtoken, csr);
    }

    public String detachedSignature(byte[] plainData, String alg, boolean getTsa, CSRParameters sceneCSR) {
        return super.detachedSignature(plainData, alg, getTsa, sceneCSR);
    }

    /**
     * Private, so it can be called only from inside this class; it swaps sceneCSR and the flag
     * into the superclass order (is, alg, tsp, sceneCSR).
     */
    private String detachedSignature(InputStream is, String alg, CSRParameters sceneCSR, boolean tsp) {
        return super.detachedSignature(is, alg, tsp, sceneCSR);
    }

    /**
     * Same superclass method name as the DN-based attachedSignature above; Java tells them apart
     * by the CSRParameters type of the last argument.
     */
    public String attachedSignature(byte[] tbsBuf, String algo, boolean getTsa, CSRParameters csr) {
        return super.attachedSignature(tbsBuf, algo, getTsa, csr);
    }

    /**
     * Returns a String array rather than a String, and moves getTsa ahead of csr to match the
     * superclass order.
     */
    public String[] rawSignHash(byte[] digest, String digestAlg, CSRParameters csr, boolean getTsa) {
        return super.rawSignHash(digest, digestAlg, getTsa, csr);
    }

    /**
     * Calls detachedSignatureHash, a differently named superclass method, with arguments in the
     * caller's order, not the detachedSignHash used by the DN-based overload above.
     */
    public String detachedSignHash(byte[] digest, String digestAlg, CSRParameters csr, boolean getTsa) {
        return super.detachedSignatureHash(digest, digestAlg, csr, getTsa);
    }

    /**
     * The non-standard pair forwards unchanged; unstandardDettachedSign and
     * unstandardDettachedVerify below are aliases for it.
     */
    public String nonstandardDetachedSign(byte[] plainData, String dn, String alg) {
        return super.nonstandardDetachedSign(plainData, dn, alg);
    }

    public GenericCertificate nonstandardDetachedVerify(byte[] plainData, String validateSignData, String digestAlg) {
        return super.nonstandardDetachedVerify(plainData, validateSignData, digestAlg);
    }

    public String detachedSignWithEncCert(byte[] sData, String dn, String sAlg) {
        return super.detachedSignWithEncCert(sData, dn, sAlg);
    }

    /**
     * Alternate spelling: the same call as detachedSign(plainData, dn), including the null
     * algorithm.
     */
    public String dettachedSign(byte[] plainData, String dn) {
        return super.detachedSign(plainData, dn, null);
    }

    /**
     * Alias of detachedVerify with identical arguments.
     */
    public GenericCertificate dettachedVerify(byte[] plainData, String validateSignData) {
        return super.detachedVerify(plainData, validateSignData);
    }

    /**
     * Alias of detachedVerifySimple with identical arguments.
     */
    public GenericCertificate dettachedVerifySimple(byte[] plainData, String validateSignData) {
        return super.detachedVerifySimple(plainData, validateSignData);
    }

    /**
     * Alias of nonstandardDetachedSign with the argument order unchanged.
     */
    public String unstandardDettachedSign(byte[] plainData, String dn, String alg) {
        return super.nonstandardDetachedSign(plainData, dn, alg);
    }

    /**
     * Alias of nonstandardDetachedVerify with the argument order unchanged.
     */
    public GenericCertificate unstandardDettachedVerify(byte[] plainData, String validateSignData, String digestAlg) {
        return super.nonstandardDetachedVerify(plainData, validateSignData, digestAlg);
    }

    /**
     * Alias of rawVerifyByPublicKey; algo fills the hashAlg position and publicKey the key
     * position.
     */
    public boolean rawVerifyByPubkey(byte[] plainData, String validateSignData, String algo, String publicKey) {
        return super.rawVerifyByPublicKey(plainData, validateSignData, algo, publicKey);
    }

    public boolean rawVerifyByPubkey(byte[] plainData, String validateSignData, String algo, PublicKey publicKey) {
        return super.rawVerifyByPublicKey(plainData, validateSignData, algo, publicKey);
    }

    public X509Certificate getEncCert(String subject) {
        return super.getEncCert(subject);
    }

    /**
     * Returns a raw Map with no type parameters, so callers must cast its entries; the subject
     * overload below returns an array instead.
     */
    public Map getGenericCertificate() {
        return super.getGenericCertificate();
    }

    public GenericCertificate[] getGenericCertificate(String subject) {
        return super.getGenericCertificate(subject);
    }

    /**
     * Single-target upload returns one boolean; uploadCert2AllServices returns an int array
     * instead, built by the superclass.
     */
    public boolean uploadCert(String subject, X509Certificate cert) {
        return super.uploadCert(subject, cert);
    }

    public int[] uploadCert2AllServices(String subject, X509Certificate cert) {
        return super.uploadCert2AllServices(subject, cert);
    }

    /**
     * Both checks take only a certificate DN; the certificate is looked up by the superclass.
     */
    public boolean checkCertChain(String certDN) {
        return super.checkCertChain(certDN);
    }

    public boolean checkCertCRL(String certDN) {
        return super.checkCertCRL(certDN);
    }

    public boolean deleteCert(String certDN) {
        return super.deleteCert(certDN);
    }

    /**
     * The certificate argument lets the superclass match a specific certificate as well as the DN;
     * the DN-only form above omits it.
     */
    public boolean deleteCert(String certDN, X509Certificate cert) {
        return super.deleteCert(certDN, cert);
    }

    /**
     * Counterparts to deleteCert that return int arrays, with and without a certificate.
     */
    public int[] deleteCertFromAllServices(String certDN) {
        return super.deleteCertFromAllServices(certDN);
    }

    public int[] deleteCertFromAllServices(String certDN, X509Certificate cert) {
        return super.deleteCertFromAllServices(certDN, cert);
    }

    /**
     * Serial numbers and the encrypted certificate travel as raw byte arrays; the PIN string is
     * forwarded as given.
     */
    public boolean importCert(String sKeyPairID, byte[] certSN, byte[] encCertSN, byte[] sEncCert, String sPin) {
        return super.importCert(sKeyPairID, certSN, encCertSN, sEncCert, sPin);
    }

    public X509Certificate[] downloadCert(String dn, String pwd) {
        return super.downloadCert(dn, pwd);
    }

    /**
     * needBackup and applyID are passed through unchanged; the returned certificate comes from the
     * superclass.
     */
    public X509Certificate applyCFCACert(CSRParameters csr, String applyID, boolean needBackup) {
        return super.applyCFCACert(csr, applyID, needBackup);
    }

    /**
     * The makeEnvelope overloads differ by how the recipient is named (DN or certificate) and by
     * whether data is in memory or streamed. Java chooses by argument types, so a bare null
     * argument can make a call ambiguous at compile time.
     */
    public String makeEnvelope(byte[] plainData, String sCertDN, String sAlg) {
        return super.makeEnvelope(plainData, sCertDN, sAlg);
    }

    /**
     * Streaming form that writes to os1 and returns nothing; flushing and closing the streams are
     * left to the superclass and caller.
     */
    public void makeEnvelope(InputStream is1, OutputStream os1, String sCertDN, String sAlg) {
        super.makeEnvelope(is1, os1, sCertDN, sAlg);
    }

    public String makeEnvelope(X509Certificate myCert, String symmAlgoName, byte[] passwd) {
        return super.makeEnvelope(myCert, symmAlgoName, passwd);
    }

    /**
     * Certificate-based streaming form; note that the certificate and algorithm come before the
     * streams here, the reverse of the DN-based stream form.
     */
    public void makeEnvelope(X509Certificate recipientCert, String symmAlgoName, InputStream plainTextIn, OutputStream cryptoTextOut) {
        super.makeEnvelope(recipientCert, symmAlgoName, plainTextIn, cryptoTextOut);
    }

    /**
     * The two overloads list similar inputs in different orders, one taking a certificate object
     * and the other a certificate DN; both forward as given.
     */
    public String makeMSEnvelope(String msis_dn, X509Certificate cert, String hashAlgo, String symmAlgo, byte[] buffer) {
        return super.makeMSEnvelope(msis_dn, cert, hashAlgo, symmAlgo, buffer);
    }

    public String makeMSEnvelope(byte[] data, String msis_dn, String cert_dn, String symm_alg, String hash_alg) {
        return super.makeMSEnvelope(data, msis_dn, cert_dn, symm_alg, hash_alg);
    }

    /**
     * Returns an Object array whose element types are defined by the superclass, so callers must
     * cast.
     */
    public Object[] decryptEnvelope(String envelope, String myCertDN) {
        return super.decryptEnvelope(envelope, myCertDN);
    }

    /**
     * Streaming decryption writes plain output to os2 and returns a GenericCertificate rather than
     * an array.
     */
    public GenericCertificate decryptEnvelope(InputStream is2, String id, OutputStream os2) {
        return super.decryptEnvelope(is2, id, os2);
    }

    /**
     * The three-argument form adds a hash algorithm name; both return Object arrays.
     */
    public Object[] decryptMSEnvelope(String envelope, String id) {
        return super.decryptMSEnvelope(envelope, id);
    }

    public Object[] decryptMSEnvelope(String envelope, String id, String has_alg) {
        return super.decryptMSEnvelope(envelope, id, has_alg);
    }

    /**
     * Routes to makeEnvelopeImpl, not makeEnvelope, and takes both a subject and a certificate,
     * which no other overload here does.
     */
    public void makeEnvelope(InputStream in, OutputStream out, String subject, X509Certificate enCertificate, String symmetrySEAlg) {
        super.makeEnvelopeImpl(in, out, subject, enCertificate, symmetrySEAlg);
    }

    public byte[] genSymmKey(String keyType) {
        return super.genSymmKey(keyType);
    }

    /**
     * randomLength is not range-checked here; zero or negative values reach the superclass
     * unchanged.
     */
    public byte[] makeRandom(int randomLength) {
        return super.makeRandom(randomLength);
    }

    /**
     * Returns an int result code from the superclass rather than a boolean.
     */
    public int checkKeyPair(String uid, byte[] pubkey, byte[] privkey, String sAlg) {
        return super.checkKeyPair(uid, pubkey, privkey, sAlg);
    }

    /**
     * isAuthServer and tag are passed through; the working key bytes are not copied or checked
     * here.
     */
    public boolean setWorkingKey(String uid, byte[] sWorkingKey, String tag, boolean isAuthServer) {
        return super.setWorkingKey(uid, sWorkingKey, tag, isAuthServer);
    }

    public boolean generateWorkKey(String uid, String keyType, boolean needBackup) {
        return super.generateWorkKey(uid, keyType, needBackup);
    }

    /**
     * Full form with an explicit iv string. The five-argument byte overload below calls this
     * method, while the hex-string overload calls the superclass directly.
     */
    public boolean symmDecAndSetSymmkey(byte[] encWorkKey, String uid, String workKeyUid, String modAndPadding, String alg, String iv) {
        return super.symmDecAndSetSymmkey(encWorkKey, uid, workKeyUid, modAndPadding, alg, iv);
    }

    /**
     * Calls this class's six-argument overload, not super, with an empty iv string, so a subclass
     * override of that overload also affects this one. The keyType argument fills the workKeyUid
     * position.
     */
    public boolean symmDecAndSetSymmkey(byte[] encWorkKey, String uid, String keyType, String modAndPadding, String alg) {
        return symmDecAndSetSymmkey(encWorkKey, uid, keyType, modAndPadding, alg, "");
    }

    public boolean decryptAndSetSymmKey(byte[] encryptedKey, String decryptKeyID, String decryptKeyType, String newKeyID, String newKeyType, String newKeyAlg, String iv) {
        return super.decryptAndSetSymmKey(encryptedKey, decryptKeyID, decryptKeyType, newKeyID, newKeyType, newKeyAlg, iv);
    }

    /**
     * Supplies an empty iv string rather than null and calls the superclass directly.
     */
    public boolean decryptAndSetSymmKey(byte[] encryptedKey, String decryptKeyID, String decryptKeyType, String newKeyID, String newKeyType, String newKeyAlg) {
        return super.decryptAndSetSymmKey(encryptedKey, decryptKeyID, decryptKeyType, newKeyID, newKeyType, newKeyAlg, "");
    }

    /**
     * The sync flag is forwarded; the returned bytes come straight from the superclass.
     */
    public byte[] generatedKeyPair(String keyType, String keyID, boolean sync) {
        return super.generatedKeyPair(keyType, keyID, sync);
    }

    /**
     * Accepts the wrapped key as hex text and calls the superclass directly with an empty iv, so
     * it bypasses the six-argument overload in this class.
     */
    public boolean symmDecAndSetSymmkey(String encWorkKey, String uid, String workKeyUid, String modAndPadding, String alg) {
        // Decoding happens here, before the superclass is reached, so the superclass receives the
        // decoded bytes and never the hex text.
        byte[] encWorkKey_byte = Utils.hexString2ByteArray(encWorkKey);
        return super.symmDecAndSetSymmkey(encWorkKey_byte, uid, workKeyUid, modAndPadding, alg, "");
    }

    /**
     * There are five symmEncrypt overloads, split by key source: a usage or domain label, a raw
     * key value, or a key ID with a type. Every form that takes an iv returns byte[][], and the
     * others return byte[].
     */
    public byte[] symmEncrypt(byte[] plainData, String usage, String algo) {
        return super.symmEncrypt(plainData, usage, algo);
    }

    public byte[][] symmEncrypt(byte[] buffer, String domain, byte[] iv, String mode) {
        return super.symmEncrypt(buffer, domain, iv, mode);
    }

    /**
     * Encrypts a batch of byte arrays under one key ID, one mode and one iv; how each element is
     * handled is decided by the superclass.
     */
    public byte[][] symmEncryptBatch(byte[][] plainData, String keyID, String modAndPadding, byte[] iv) {
        return super.symmEncryptBatch(plainData, keyID, modAndPadding, iv);
    }

    public byte[] symmEncrypt(byte[] plainData, byte[] keyValue, String algo, String usage) {
        return super.symmEncrypt(plainData, keyValue, algo, usage);
    }

    public byte[][] symmEncrypt(byte[] buffer, byte[] userKey, byte[] iv, String algo, String mode) {
        return super.symmEncrypt(buffer, userKey, iv, algo, mode);
    }

    public byte[][] symmEncrypt(byte[] buffer, String keyID, String keyType, byte[] iv, String mode) {
        return super.symmEncrypt(buffer, keyID, keyType, iv, mode);
    }

    /**
     * There are five symmDecrypt overloads, and unlike the iv-taking encrypt forms, each returns a
     * single byte array.
     */
    public byte[] symmDecrypt(byte[] cb_encrypt, String usage, String algo) {
        return super.symmDecrypt(cb_encrypt, usage, algo);
    }

    public byte[] symmDecrypt(byte[] encryptedData, String keyType, byte[] iv, String modAndPadding) {
        return super.symmDecrypt(encryptedData, keyType, iv, modAndPadding);
    }

    public byte[] symmDecrypt(byte[] cb_encrypt, byte[] keyValue, String algo, String usage) {
        return super.symmDecrypt(cb_encrypt, keyValue, algo, usage);
    }

    public byte[] symmDecrypt(byte[] buffer, byte[] ivkey, byte[] iv, String mode, String usage) {
        return super.symmDecrypt(buffer, ivkey, iv, mode, usage);
    }

    public byte[] symmDecrypt(byte[] buffer, String keyID, String keyType, byte[] iv, String mode) {
        return super.symmDecrypt(buffer, keyID, keyType, iv, mode);
    }

    /**
     * Batch counterpart of symmEncryptBatch with the same key ID, mode and iv layout.
     */
    public byte[][] symmDecryptBatch(byte[][] cryptoData, String keyID, String modAndPadding, byte[] iv) {
        return super.symmDecryptBatch(cryptoData, keyID, modAndPadding, iv);
    }

    /**
     * Three asymmEncrypt overloads: by usage and DN, by DN with an algorithm and sign flag, or by
     * a PublicKey with a sign flag.
     */
    public byte[] asymmEncrypt(byte[] plainText, String usage, String certDN) {
        return super.asymmEncrypt(plainText, usage, certDN);
    }

    public byte[] asymmEncrypt(byte[] plainData, String certDN, String sAlg, boolean isSign) {
        return super.asymmEncrypt(plainData, certDN, sAlg, isSign);
    }

    /**
     * The key is supplied directly as a PublicKey, so this wrapper does no certificate lookup by
     * DN.
     */
    public byte[] asymmEncrypt(byte[] plainData, String modAndPadding, PublicKey pubKey, boolean needSign) {
        return super.asymmEncrypt(plainData, modAndPadding, pubKey, needSign);
    }

    public byte[] asymmDecrypt(byte[] cryptoText, String usage, String dn) {
        return super.asymmDecrypt(cryptoText, usage, dn);
    }

    /**
     * Three overloads name the key by DN, by PublicKey or by certificate; Java picks one by the
     * static type of the second argument.
     */
    public byte[] encryptWithPublicKey(byte[] plainText, String certDN) {
        return super.encryptWithPublicKey(plainText, certDN);
    }

    public byte[] encryptWithPublicKey(byte[] data, PublicKey publicKey) {
        return super.encryptWithPublicKey(data, publicKey);
    }

    public byte[] encryptWithPublicKey(byte[] buffer, X509Certificate x509) {
        return super.encryptWithPublicKey(buffer, x509);
    }

    /**
     * Private-key decryption is keyed by a uid string, not by a DN or certificate object.
     */
    public byte[] decryptWithPrivateKey(byte[] encryptedData, String uid) {
        return super.decryptWithPrivateKey(encryptedData, uid);
    }

    public byte[] encryptWithPrivateKey(byte[] plainText, String dn) {
        return super.encryptWithPrivateKey(plainText, dn);
    }

    /**
     * Identifies the key by issuer DN and an int serial, so serial numbers outside the int range
     * cannot be expressed through this overload.
     */
    public byte[] encryptWithPrivateKey(byte[] data, String keyType, String issuerDN, int serial) {
        return super.encryptWithPrivateKey(data, keyType, issuerDN, serial);
    }

    /**
     * Mirror of encryptWithPublicKey: DN, PublicKey and certificate forms, each forwarded
     * unchanged.
     */
    public byte[] decryptWithPublicKey(byte[] cipherText, String certDN) {
        return super.decryptWithPublicKey(cipherText, certDN);
    }

    public byte[] decryptWithPublicKey(byte[] data, PublicKey publicKey) {
        return super.decryptWithPublicKey(data, publicKey);
    }

    public byte[] decryptWithPublicKey(byte[] buffer, X509Certificate x509) {
        return super.decryptWithPublicKey(buffer, x509);
    }

    /**
     * Three overloads pick the target symmetric key differently: by key ID and type, or by key ID
     * with raw key bytes, optionally with a decryption key ID.
     */
    public byte[][] unSymm2SymmEncrypt(byte[] crypto, String decDN, String decPad, String encKeyID, String encKeyType, byte[] iv) {
        return super.unSymm2SymmEncrypt(crypto, decDN, decPad, encKeyID, encKeyType, iv);
    }

    public byte[][] unSymm2SymmEncrypt(byte[] crypto, String decDN, String decPad, byte[] decKey, String encKeyID, byte[] iv) {
        return super.unSymm2SymmEncrypt(crypto, decDN, decPad, decKey, encKeyID, iv);
    }

    public byte[][] unSymm2SymmEncrypt(byte[] crypto, String decDN, String decPad, String decKeyID, byte[] decKey, String encKeyID, byte[] iv) {
        return super.unSymm2SymmEncrypt(crypto, decDN, decPad, decKeyID, decKey, encKeyID, iv);
    }

    /**
     * decryptTag and encryptTag are passed through as parallel arrays; this wrapper does not
     * compare their lengths with crypto.
     */
    public byte[][] encryptRewrap(byte[][] crypto, String[] decryptTag, String[] encryptTag) {
        return super.encryptRewrap(crypto, decryptTag, encryptTag);
    }

    /**
     * The public name uses a lowercase "asymm" but calls the superclass's symm2AsymmEncrypt.
     */
    public byte[][] symm2asymmEncrypt(byte[][] plain, String[] decryptTag, String asymcEncKeyType, String encPad) {
        return super.symm2AsymmEncrypt(plain, decryptTag, asymcEncKeyType, encPad);
    }

    /**
     * Target named by subject: null fills the superclass's fifth position, where the overload
     * below puts the target public key bytes.
     */
    public byte[] asymmEncryptConvert(byte[] cResult, String subject, String decPad, String tgtsubject, String payload, boolean isSign) {
        return super.asymmEncryptConvert(cResult, subject, decPad, tgtsubject, null, payload, isSign);
    }

    /**
     * Target given as public key bytes: null fills the fourth position, where the overload above
     * puts the target subject.
     */
    public byte[] asymmEncryptConvert(byte[] cResult, String subject, String decPad, byte[] tgtPublicKey, String payload, boolean isSign) {
        return super.asymmEncryptConvert(cResult, subject, decPad, null, tgtPublicKey, payload, isSign);
    }

    public byte[] getSessionKey(String subject, byte[] symmKey, String payload) {
        return super.getSessionKey(subject, symmKey, payload);
    }

    /**
     * The encrypt and decrypt pair take raw key bytes plus an iv and the name of the key that
     * protects them.
     */
    public byte[][] symmEncryptWithEncKey(byte[] buffer, byte[] prvkey, byte[] iv, String desEncryptKey, String desEncryptKeyType) {
        return super.symmEncryptWithEncKey(buffer, prvkey, iv, desEncryptKey, desEncryptKeyType);
    }

    public byte[] symmDecryptWithEncKey(byte[] buffer, byte[] pinKey, byte[] iv, String mode, String desEncryptkey) {
        return super.symmDecryptWithEncKey(buffer, pinKey, iv, mode, desEncryptkey);
    }

    /**
     * Three overloads of this envelope maker: an array form with an explicit iv and destination,
     * an array form naming a certificate, and a streaming form writing to cryptoTextOut.
     */
    public String[] makeWangLianEnvelope(byte[][] plain, String algorithm, byte[] iv, String destination) {
        return super.makeWangLianEnvelope(plain, algorithm, iv, destination);
    }

    public String[] makeWangLianEnvelope(byte[][] plain, String cert, String algorithm) {
        return super.makeWangLianEnvelope(plain, cert, algorithm);
    }

    public String makeWangLianEnvelope(InputStream src, String certDN, String symmAlgorithm, OutputStream cryptoTextOut) {
        return super.makeWangLianEnvelope(src, certDN, symmAlgorithm, cryptoTextOut);
    }

    /**
     * Decryption mirrors the makers: array forms with or without explicit algorithm and iv, and a
     * streaming form below.
     */
    public byte[][] decryptWangLianEnvelope(String[] encryptedData, String algorithm, byte[] iv, String subject) {
        return super.decryptWangLianEnvelope(encryptedData, algorithm, iv, subject);
    }

    public byte[][] decryptWangLianEnvelope(String[] encryptedData, String subject) {
        return super.decryptWangLianEnvelope(encryptedData, subject);
    }

    /**
     * The streaming form puts the algorithm first and writes to out, returning nothing.
     */
    public void decryptWangLianEnvelope(String algorithm, InputStream encryptedData, String subject, OutputStream out) {
        super.decryptWangLianEnvelope(algorithm, encryptedData, subject, out);
    }

    /**
     * Each prefixed group that follows pairs a sign with a verify and an encrypt with a decrypt,
     * forwarding their arguments unchanged.
     */
    public String CUPNCPRawSign(byte[] txtData, String txtId, String algId) {
        return super.CUPNCPRawSign(txtData, txtId, algId);
    }

    public boolean CUPNCPRawVerify(byte[] txtData, String signature, String txtId, String algId) {
        return super.CUPNCPRawVerify(txtData, signature, txtId, algId);
    }

    /**
     * Encryption in this group yields a String array, and the matching decrypt takes such an array
     * back.
     */
    public String[] CUPNCPEncrypt(byte[] plain, String certId, String algId) {
        return super.CUPNCPEncrypt(plain, certId, algId);
    }

    public byte[] CUPNCPDecrypt(String[] crypto, String certId, String algId) {
        return super.CUPNCPDecrypt(crypto, certId, algId);
    }

    public String CUPBCPRawSign(byte[] txtData, String txtId, String algId) {
        return super.CUPBCPRawSign(txtData, txtId, algId);
    }

    public boolean CUPBCPRawVerify(byte[] txtData, String signature, String txtId, String algId) {
        return super.CUPBCPRawVerify(txtData, signature, txtId, algId);
    }

    /**
     * This group's encrypt returns a single String, and its decrypt takes one, instead of arrays.
     */
    public String CUPBCPEncrypt(byte[] plain, String certId) {
        return super.CUPBCPEncrypt(plain, certId);
    }

    public byte[] CUPBCPDecrypt(String crypto, String certId) {
        return super.CUPBCPDecrypt(crypto, certId);
    }

    public String CUPSTCRawSign(byte[] txtData, String certId, String algo) {
        return super.CUPSTCRawSign(txtData, certId, algo);
    }

    public boolean CUPSTCRawVerify(byte[] txtData, String signature, String certId, String algo) {
        return super.CUPSTCRawVerify(txtData, signature, certId, algo);
    }

    public String CUPSTCEncrypt(byte[] plain, String certId) {
        return super.CUPSTCEncrypt(plain, certId);
    }

    public byte[] CUPSTCDecrypt(String crypto, String certId) {
        return super.CUPSTCDecrypt(crypto, certId);
    }

    /**
     * Working-key encryption and decryption use String keys and key IDs, with no byte conversion
     * in this wrapper.
     */
    public String CUPSTCEncryptWorkingKey(String key, String keyID) {
        return super.CUPSTCEncryptWorkingKey(key, keyID);
    }

    public String CUPSTCDecryptWorkingKey(String key, String keyID) {
        return super.CUPSTCDecryptWorkingKey(key, keyID);
    }

    // Always returns false.
    public boolean CUPSTCRenewKey(String trace) {
        // No superclass call is made, so the trace argument is ignored and nothing further
        // happens.
        return false;
    }

    /**
     * Two overloads: trace only, or trace plus tracekey, each forwarded unchanged.
     */
    public boolean CUPSTCSetWorkingKey(String workingkey, String trace) {
        return super.CUPSTCSetWorkingKey(workingkey, trace);
    }

    /**
     * Three-argument form; the five-argument overload below adds a signing certificate and its
     * password.
     */
    public String CUPSTCEncryptAndSign(String message, String certificate, String term_keyid) {
        return super.CUPSTCEncryptAndSign(message, certificate, term_keyid);
    }

    public String CUPSTCDecryptAndVerify(String packed_message, String certificate, String packed_message_signature) {
        return super.CUPSTCDecryptAndVerify(packed_message, certificate, packed_message_signature);
    }

    public boolean CUPSTCSetWorkingKey(String workingkey, String trace, String tracekey) {
        return super.CUPSTCSetWorkingKey(workingkey, trace, tracekey);
    }

    /**
     * Encrypt and decrypt keyed by trace and tracekey rather than by certificate ID.
     */
    public String CUPSTCEncrypt(byte[] buffer, String trace, String tracekey) {
        return super.CUPSTCEncrypt(buffer, trace, tracekey);
    }

    public byte[] CUPSTCDecrypt(String crypto, String trace, String tracekey) {
        return super.CUPSTCDecrypt(crypto, trace, tracekey);
    }

    /**
     * The signing certificate and password are forwarded as plain strings.
     */
    public String CUPSTCEncryptAndSign(String message, String certificate, String term_keyid, String sign_certificate, String sign_password) {
        return super.CUPSTCEncryptAndSign(message, certificate, term_keyid, sign_certificate, sign_password);
    }

    public String CUPSTCDecryptAndVerify(String packed_message, String certificate, String packed_message_signature, String sign_certificate, String pinpwd) {
        return super.CUPSTCDecryptAndVerify(packed_message, certificate, packed_message_signature, sign_certificate, pinpwd);

    }

    /**
     * Same shape as the group above, but decryption takes a signature certificate rather than a
     * separate signature.
     */
    public String CUPCQPEncryptAndSign(String message, String certificate, String term_keyid) {
        return super.CUPCQPEncryptAndSign(message, certificate, term_keyid);
    }

    public String CUPCQPDecryptAndVerify(String packed_message, String certificate, String signature_certificate) {
        return super.CUPCQPDecryptAndVerify(packed_message, certificate, signature_certificate);
    }

    /**
     * The business name and encoding are handed to the superclass; where they are stored and which
     * calls read them is decided there.
     */
    public void setCUPCQPBusiness(String businessName) {
        super.setCUPCQPBusiness(businessName);
    }

    public void setCUPCQPENCODING(String encoding) {
        super.setCUPCQPENCODING(encoding);
    }

    /**
     * The N-suffixed variants take the same arguments as the unsuffixed ones but call separate
     * superclass methods.
     */
    public String CUPCQPEncAndSign(String message, String certificate, String term_keyid) {
        return super.CUPCQPEncAndSign(message, certificate, term_keyid);
    }

    public String CUPCQPEncAndSignN(String message, String certificate, String term_keyid) {
        return super.CUPCQPEncAndSignN(message, certificate, term_keyid);
    }

    public String CUPCQPVerifyAndDec(String packed_message, String certificate, String signature_certificate) {
        return super.CUPCQPVerifyAndDec(packed_message, certificate, signature_certificate);
    }

    public String CUPCQPVerifyAndDecN(String packed_message, String certificate, String signature_certificate) {
        return super.CUPCQPVerifyAndDecN(packed_message, certificate, signature_certificate);
    }


    /**
     * These four return a PBCCRCAgentResult object instead of a String or boolean.
     */
    public PBCCRCAgentResult PBCCRCDettachedSign(byte[] plainData, String dn) {
        return super.PBCCRCDettachedSign(plainData, dn);
    }

    public PBCCRCAgentResult PBCCRCDettachedVerify(byte[] plainData, String validateSignData) {
        return super.PBCCRCDettachedVerify(plainData, validateSignData);
    }

    public PBCCRCAgentResult PBCCRCAttachedSign(byte[] plainData, String dn) {
        return super.PBCCRCAttachedSign(plainData, dn);
    }

    public PBCCRCAgentResult PBCCRCAttachedVerify(String signature) {
        return super.PBCCRCAttachedVerify(signature);
    }

    /**
     * Reads from in and writes to out; rcvList and the returned String array are interpreted by
     * the superclass.
     */
    public String[] INSDocumentEncrypt(String[] rcvList, String encryptWay, InputStream in, OutputStream out) {
        return super.INSDocumentEncrypt(rcvList, encryptWay, in, out);
    }

    public void INSDocumentDecrypt(String sndKey, String decryptWay, InputStream in, OutputStream out) {
        super.INSDocumentDecrypt(sndKey, decryptWay, in, out);
    }

    /**
     * Decrypts with sndKey and re-encrypts for a new receiver list in one call, streaming to out.
     */
    public String[] INSDocumentReWrap(String sndKey, String decryptWay, InputStream in, String[] rcvList, String reEncryptWay, OutputStream out) {
        return super.INSDocumentReWrap(sndKey, decryptWay, in, rcvList, reEncryptWay, out);
    }

    /**
     * Multi-part envelope in byte[][] and String[] form; decryption returns the same shape.
     */
    public String[] makePCACEnvelope(byte[][] plainData, String certDN, String algorithm) {
        return super.makePCACEnvelope(plainData, certDN, algorithm);
    }

    public byte[][] decryptPCACEnvelope(String[] parameter, String certDN, String algorithm) {
        return super.decryptPCACEnvelope(parameter, certDN, algorithm);
    }

    /**
     * The serial number travels as a String; verification takes only the signed data, DN and
     * algorithm.
     */
    public String jsonSign(String jsonData, String dn, String alg, String serialNumber) {
        return super.jsonSign(jsonData, dn, alg, serialNumber);
    }

    public boolean jsonSignedVerify(String signedData, String dn, String alg) {
        return super.jsonSignedVerify(signedData, dn, alg);
    }

    /**
     * The KPL-prefixed group covers key pairs, certificates, CRL counts, synchronisation status
     * and resource pushes, and each method in it forwards unchanged.
     */
    public String[] KPLGenP10(String subject, String algorithm, String keyId, boolean password) {
        return super.KPLGenP10(subject, algorithm, keyId, password);
    }

    public boolean KPLImportCert(String certId, String certificate) {
        return super.KPLImportCert(certId, certificate);
    }

    public GenericCertificate[] KPLExportCertSubjects() {
        return super.KPLExportCertSubjects();
    }

    public String[] KPLCountCRL(String usage) {
        return super.KPLCountCRL(usage);
    }

    public int[] KPLCountKeyPairsAndCerts() {
        return super.KPLCountKeyPairsAndCerts();
    }

    public byte[] KPLRawSign(byte[] plainData, String subject, String algorithm) {
        return super.KPLRawSign(plainData, subject, algorithm);
    }

    public boolean KPLRawVerify(byte[] plainData, byte[] signed, String subject, String algorithm) {
        return super.KPLRawVerify(plainData, signed, subject, algorithm);
    }

    public String[] KPLCheckSymmKeySynStatus(String keyIdentify) {
        return super.KPLCheckSymmKeySynStatus(keyIdentify);
    }

    public String[] KPLCheckAsymmKeySynStatus(String keyIdentify) {
        return super.KPLCheckAsymmKeySynStatus(keyIdentify);
    }

    public String[] KPLCheckPBCRawCertSynStatus(String keyIdentify) {
        return super.KPLCheckPBCRawCertSynStatus(keyIdentify);
    }

    /**
     * Takes an int status besides the identifier, unlike the three typed status checks above.
     */
    public String[] KPLCheckResourceSynStatus(String keyIdentify, int status) {
        return super.KPLCheckResourceSynStatus(keyIdentify, status);
    }

    public GenericCertificate[] KPLExportPBCRawCertSubjects() {
        return super.KPLExportPBCRawCertSubjects();
    }

    public boolean KPLDeleteKeyPair(String subject) {
        return super.KPLDeleteKeyPair(subject);
    }

    /**
     * The verify flag is forwarded as given; how it interacts with revocation data is decided by
     * the superclass.
     */
    public boolean KPLRawVerifyWithoutCRL(byte[] plainData, byte[] signed, String subject, String method, boolean verify) {
        return super.KPLRawVerifyWithoutCRL(plainData, signed, subject, method, verify);
    }

    public boolean KPLPushResource(String resourceIdentify, int resoureType) {
        return super.KPLPushResource(resourceIdentify, resoureType);
    }

    /**
     * Lists are raw types, so element types are not checked at compile time.
     */
    public byte[][] HLJCAApplyCert(String subject, String passport, boolean police, String relateInfo, List others, List phoneInfo) {
        return super.HLJCAApplyCert(subject, passport, police, relateInfo, others, phoneInfo);
    }

    /**
     * Integer parameters are boxed, so validity, orgCode and deptCode may be null; any unboxing
     * happens in the superclass.
     */
    public byte[][] HLJCAApplyCert(String subject, String subjectDN, String idNumber, String phoneNumber, boolean onsite, String idType, Integer validity, Integer orgCode, Integer deptCode, List phoneInfo, List signImage) {
        return super.HLJCAApplyCert(subject, subjectDN, idNumber, phoneNumber, onsite, idType, validity, orgCode, deptCode, phoneInfo, signImage);
    }

    /**
     * reason is a boxed Integer and may be null; reIssue is forwarded as given.
     */
    public boolean HLJCARevokeCert(String certID, Integer reason, boolean reIssue) {
        return super.HLJCARevokeCert(certID, reason, reIssue);
    }

    public byte[][] HLJCAUpdateCert(String subject, String passport, String relateInfo, Integer action, List others, List phoneInfo) {
        return super.HLJCAUpdateCert(subject, passport, relateInfo, action, others, phoneInfo);
    }

    /**
     * Same boxed-parameter rule as the second apply overload; action may also be null.
     */
    public byte[][] HLJCAUpdateCert(String certId, String subjectDN, String idNumber, String phoneNumber, Integer action, String idType, Integer validity, Integer orgCode, Integer deptCode, List serialNumber, List signImage) {
        return super.HLJCAUpdateCert(certId, subjectDN, idNumber, phoneNumber, action, idType, validity, orgCode, deptCode, serialNumber, signImage);
    }

    /**
     * Map form: the draft fields arrive in an untyped Map; the field-by-field forms below take
     * them as separate strings.
     */
    public String encryptDraft(String account, Map draftArray) {
        return super.encryptDraft(account, draftArray);
    }

    public boolean checkDraft(String account, Map draft, String signedText) {
        return super.checkDraft(account, draft, signedText);
    }

    /**
     * Eight strings in a fixed order; swapping two of them still compiles, so keep the order
     * exactly when calling.
     */
    public String encryptDraft(String strategyName, String subject, String recipient, String invoiceNumber, String issueDate, String amountInWords, String amountInFigures, String payeeDuty) {
        return super.encryptDraft(strategyName, subject, recipient, invoiceNumber, issueDate, amountInWords, amountInFigures, payeeDuty);
    }

    /**
     * Same eight fields as encryptDraft, with signedText added last.
     */
    public boolean checkDraft(String strategyName, String subject, String recipient, String invoiceNumber, String issueDate, String amountInWords, String amountInFigures, String payeeDuty, String signedText) {
        return super.checkDraft(strategyName, subject, recipient, invoiceNumber, issueDate, amountInWords, amountInFigures, payeeDuty, signedText);
    }

    /**
     * encPin and decPin take matching argument lists, so a round trip uses the same account, key
     * and padding.
     */
    public byte[] encPin(byte[] pin, String account, String keyIdentify, String padding) {
        return super.encPin(pin, account, keyIdentify, padding);
    }

    public byte[] decPin(byte[] crypto, String account, String keyIdentify, String padding) {
        return super.decPin(crypto, account, keyIdentify, padding);
    }

    /**
     * Two account arrays are passed as given; this wrapper does not compare their lengths.
     */
    public byte[] pinReWrap(String pin, byte[] iv, String[] accountArray1, String[] accountArray2) {
        return super.pinReWrap(pin, iv, accountArray1, accountArray2);
    }

    /**
     * Seven-string form; the eight-argument overload further down adds an int pinBlockLength.
     */
    public String[] decWLEnvelopeAndEncPin(String[] cryptoText, String decDN, String cardNum, String newCardNum, String keyLabel, String modAndPadding, String iv) {
        return super.decWLEnvelopeAndEncPin(cryptoText, decDN, cardNum, newCardNum, keyLabel, modAndPadding, iv);
    }

    public String[] reWrapWLEnvelope(String[] cryptoText, String decDN, String cardNum, String newCardNum, String encDN, String encAlg) {
        return super.reWrapWLEnvelope(cryptoText, decDN, cardNum, newCardNum, encDN, encAlg);
    }

    /**
     * Nine-argument form with an explicit pinBlockLength; the eight-argument overload below omits
     * it.
     */
    public String[] decPinAndMakeWLEnvelope(String[] crypto, String keyLabel, String modePadding, String iv, String fromAccount, String toAccount, String dn, String encAlg, int pinBlockLength) {
        return super.decPinAndMakeWLEnvelope(crypto, keyLabel, modePadding, iv, fromAccount, toAccount, dn, encAlg, pinBlockLength);
    }

    public String[] decPinAndMakeWLEnvelope(String[] cryptoText, String keyLabel, String modAndPadding, String iv, String cardNum, String newCardNum, String dn, String encAlg) {
        return super.decPinAndMakeWLEnvelope(cryptoText, keyLabel, modAndPadding, iv, cardNum, newCardNum, dn, encAlg);
    }

    public String[] decWLEnvelopeAndEncPin(String[] envelope, String decDN, String fromAccount, String toAccount, String keyLabel, String modePadding, String iv, int pinBlockLength) {
        return super.decWLEnvelopeAndEncPin(envelope, decDN, fromAccount, toAccount, keyLabel, modePadding, iv, pinBlockLength);
    }

    /**
     * The returned String[][] is the input shape the matching decryptSpecialWLEnvelope expects.
     */
    public String[][] makeSpecialWLEnvelope(byte[] pinCrypto, String keyLabel, String pinModeAndPadding, byte[] pinIv, byte[][] noPaddingSecret, byte[][] paddingSecret, String modeAndPadding, byte[] iv, String encDn) {
        return super.makeSpecialWLEnvelope(pinCrypto, keyLabel, pinModeAndPadding, pinIv, noPaddingSecret, paddingSecret, modeAndPadding, iv, encDn);
    }

    public byte[][] decryptSpecialWLEnvelope(String[][] crypto, String encPinKeyLabel, String pinModeAndPadding, byte[] pinIv, String modeAndPadding, byte[] iv, String decDn) {
        return super.decryptSpecialWLEnvelope(crypto, encPinKeyLabel, pinModeAndPadding, pinIv, modeAndPadding, iv, decDn);
    }

    /**
     * Envelope pair in which the caller supplies trade time or date bytes; arguments are forwarded
     * as given.
     */
    public String[] TJBHBEncryptEnvelope(String certId, String envelopeAlg, byte[] envelopeIv, String pinCrypto, String[] decPinInfo, byte[] tradeTime) {
        return super.TJBHBEncryptEnvelope(certId, envelopeAlg, envelopeIv, pinCrypto, decPinInfo, tradeTime);
    }

    public String TJBHBDecryptEnvelope(String certID, String cryptoPassword, String cryptoData, String crypto, byte[] date) {
        return super.TJBHBDecryptEnvelope(certID, cryptoPassword, cryptoData, crypto, date);
    }

    /**
     * Same shapes as the special envelope pair above, but it takes a byte[][] of PIN cryptograms
     * and calls separate superclass methods.
     */
    public String[][] makeCUPFacePayWLEnvelope(byte[][] pinCrypto, String keyLabel, String pinModeAndPadding, byte[] pinIv, byte[][] noPaddingSecret, byte[][] paddingSecret, String modeAndPadding, byte[] iv, String encDn) {
        return super.makeCUPFacePayWLEnvelope(pinCrypto, keyLabel, pinModeAndPadding, pinIv, noPaddingSecret, paddingSecret, modeAndPadding, iv, encDn);
    }

    public byte[][] decryptCUPFacePayWLEnvelope(String[][] crypto, String encPinKeyLabel, String pinModeAndPadding, byte[] pinIv, String modeAndPadding, byte[] iv, String decDn) {
        return super.decryptCUPFacePayWLEnvelope(crypto, encPinKeyLabel, pinModeAndPadding, pinIv, modeAndPadding, iv, decDn);
    }

    /**
     * Offline variant taking several parallel byte[][] arrays; their lengths are not checked here.
     */
    public String[] encryptCUPOfflineFacePay(String sessionKey_charArray, String pinblock, byte[] iv_charArray, byte[][] decKeyCrypto, byte[][] tag, byte[][] cValue, String terminalError, String[] algorithm_charArray) {
        return super.encryptCUPOfflineFacePay(sessionKey_charArray, pinblock, iv_charArray, decKeyCrypto, tag, cValue, terminalError, algorithm_charArray);
    }

    public byte[][] decryptCUPOfflineFacePay(String dn, String envelopeAlg, byte[] envelopeIv, String ek, String[] crypto, String[] pinBlockCrypto, String[] cupPinBlockCrypto, String decCupPinBlockDn, String[] encPinBlockConfig) {
        return super.decryptCUPOfflineFacePay(dn, envelopeAlg, envelopeIv, ek, crypto, pinBlockCrypto, cupPinBlockCrypto, decCupPinBlockDn, encPinBlockConfig);
    }

    /**
     * Both directions carry a SensitiveInformation array; encryption also takes the signed text.
     */
    public String[] CUPMultiEnvelopeEncrypt(String signedText, SensitiveInformation[] sensitiveInformation) {
        return super.CUPMultiEnvelopeEncrypt(signedText, sensitiveInformation);
    }

    public byte[][] CUPMultiEnvelopeDecrypt(String subject, String symmAlgorithm, SensitiveInformation[] sensitiveInformation) {
        return super.CUPMultiEnvelopeDecrypt(subject, symmAlgorithm, sensitiveInformation);
    }

    /**
     * The realDelete flag is forwarded unchanged; what a non-real delete does is decided by the
     * superclass.
     */
    public boolean PBCCNCCDeleteSymmKey(String destEncryptKey, String destSignKey, boolean realDelete) {
        return super.PBCCNCCDeleteSymmKey(destEncryptKey, destSignKey, realDelete);
    }

    public byte[] PBCCNCCGenSymmKey(String modAndPadding, String destKeyLable, String keyType, boolean realGen, boolean notBackup) {
        return super.PBCCNCCGenSymmKey(modAndPadding, destKeyLable, keyType, realGen, notBackup);
    }

    /**
     * Passes its four arguments to the first four positions of the five-argument form unchanged
     * and fixes the fifth flag to true; the overload above lets the caller choose that flag.
     */
    public byte[] PBCCNCCGenSymmKey(String keyType, String alg, String decDN, boolean needBackup) {
        return super.PBCCNCCGenSymmKey(keyType, alg, decDN, needBackup, true);
    }

    public boolean PBCCNCCDeleteBackupSymmKey(String keyLable, String keyType) {
        return super.PBCCNCCDeleteBackupSymmKey(keyLable, keyType);
    }

    /**
     * Rolls back using the given string and key type; the deletion and backup methods nearby act
     * on the same keys.
     */
    public boolean PBCCNCCRollBackSymmkey(String symmStr, String keyType) {
        return super.PBCCNCCRollBackSymmkey(symmStr, keyType);
    }

    public String[] PBCCNCCExportKeyPair(String passwd, boolean ra) {
        return super.PBCCNCCExportKeyPair(passwd, ra);
    }

    /**
     * Converts a PIN block under the given labels; import_str travels as raw bytes.
     */
    public byte[] CIBCNCCPinBlock2Pin(byte[] content, String label, String workingKeyLable, String padding, byte[] import_str) {
        return super.CIBCNCCPinBlock2Pin(content, label, workingKeyLable, padding, import_str);
    }

    public String PBCCNCCReWarpPIN2PINBlock(String cryptoText, String account, String decKeylabel, String decModAndPadding, byte[] decIv, String encKeylabel, String encModAndPadding, byte[] encIv) {
        return super.PBCCNCCReWarpPIN2PINBlock(cryptoText, account, decKeylabel, decModAndPadding, decIv, encKeylabel, encModAndPadding, encIv);
    }

    /**
     * Short form that passes null for the mode and padding and for the iv on both the decrypt and
     * encrypt sides, keeping only the two key labels.
     */
    public String PBCCNCCReWarpPIN2PINBlock(String cryptoText, String account, String decKeylabel, String encKeylabel) {
        return super.PBCCNCCReWarpPIN2PINBlock(cryptoText, account, decKeylabel, null, null, encKeylabel, null, null);
    }

    /**
     * Same null filling as the short PIN-to-PIN-block form above, for the reverse direction.
     */
    public String PBCCNCCReWarpPINBlock2PIN(String cryptoText, String account, String decKeylabel, String encKeylabel) {
        return super.PBCCNCCReWarpPINBlock2PIN(cryptoText, account, decKeylabel, null, null, encKeylabel, null, null);
    }

    public String PBCCNCCReWarpPINBlock2PIN(String cryptoText, String account, String decKeylabel, String decModAndPadding, byte[] decIv, String encKeylabel, String encModAndPadding, byte[] encIv) {
        return super.PBCCNCCReWarpPINBlock2PIN(cryptoText, account, decKeylabel, decModAndPadding, decIv, encKeylabel, encModAndPadding, encIv);
    }

    /**
     * Ten-argument form; the shorter overloads below call this same superclass method with several
     * positions set to null.
     */
    public boolean PBCCNCCSymmDecAndSetSymmkey(byte[] keyCryptoText, String keyAlg, String keyLabel, String keyType, byte[] cryptoText, byte[] plainText, String modAndPadding, byte[] iv, boolean isCover, boolean isRealTimeSync) {
        return super.PBCCNCCSymmDecAndSetSymmkey(keyCryptoText, keyAlg, keyLabel, keyType, cryptoText, plainText, modAndPadding, iv, isCover, isRealTimeSync);
    }

    /**
     * Fills positions five to eight with null, places auth_signcert in the isCover position, and
     * fixes the final flag to true.
     */
    public boolean PBCCNCCSymmDecAndSetSymmkey(byte[] content, String label, String auth_credential_challenge, String auth_signature, boolean auth_signcert) {
        return super.PBCCNCCSymmDecAndSetSymmkey(content, label, auth_credential_challenge, auth_signature, null, null, null, null, auth_signcert, true);
    }

    /**
     * Same mapping, except that the caller's needBackup goes into the final position instead of
     * the fixed true.
     */
    public boolean PBCCNCCSymmDecAndSetSymmkey(byte[] content, String label, String auth_credential_challenge, String auth_signature, boolean auth_signcert, boolean needBackup) {
        return super.PBCCNCCSymmDecAndSetSymmkey(content, label, auth_credential_challenge, auth_signature, null, null, null, null, auth_signcert, needBackup);
    }

    /**
     * publicKey and privateKey fill positions five and six; the mode and iv positions stay null.
     */
    public boolean PBCCNCCSymmDecAndSetSymmkey(byte[] content, String label, String auth_credential_challenge, String auth_signature, byte[] publicKey, byte[] privateKey, boolean auth_signcert, boolean needBackup) {
        return super.PBCCNCCSymmDecAndSetSymmkey(content, label, auth_credential_challenge, auth_signature, publicKey, privateKey, null, null, auth_signcert, needBackup);
    }

    public String PBCCNCCRewarpPINBlock(String cryptoText, String account, String decKeylabel, String decModAndPadding, byte[] decIv, String encKeylabel, String encModAndPadding, byte[] encIv) {
        return super.PBCCNCCRewarpPINBlock(cryptoText, account, decKeylabel, decModAndPadding, decIv, encKeylabel, encModAndPadding, encIv);
    }

    /**
     * skey and skey_new take the decrypt and encrypt label positions, and all four mode and iv
     * positions are null.
     */
    public String PBCCNCCRewarpPINBlock(String cryptoText, String account, String skey, String skey_new) {
        return super.PBCCNCCRewarpPINBlock(cryptoText, account, skey, null, null, skey_new, null, null);
    }

    public String[] PBCCNCCRewarpCrypto(String[] crypto, String account, String keyIdentify, String padding, byte[] algorithm, String subject, String account1, byte[] phone) {
        return super.PBCCNCCRewarpCrypto(crypto, account, keyIdentify, padding, algorithm, subject, account1, phone);
    }

    /**
     * Maps phoneNumber, subject and keyIdentify to the second, third and sixth positions of the
     * eight-argument form, and passes null for the padding, algorithm, account1 and phone
     * positions.
     */
    public String[] PBCCNCCRewarpCrypto(String[] crypto, String phoneNumber, String subject, String keyIdentify) {
        return super.PBCCNCCRewarpCrypto(crypto, phoneNumber, subject, null, null, keyIdentify, null, null);
    }

    /**
     * The list is a raw type, so its element type is not checked at compile time.
     */
    public boolean querySymmkeyConsist(List dstSymmkeyInfolist, String destSymmkeyID, String srcSymmkeyID) {
        return super.querySymmkeyConsist(dstSymmkeyInfolist, destSymmkeyID, srcSymmkeyID);
    }

    public byte[] PBCCNCCSymmEncrypt(byte[] plainData, String keyLabel, String algDetail, boolean sync) {
        return super.PBCCNCCSymmEncrypt(plainData, keyLabel, algDetail, sync);
    }

    /**
     * Every key and certificate value is a String here; the cover and sync flags are forwarded
     * unchanged.
     */
    public boolean PBCCNCCImportKeyPair(String subject, String publicKey, String privateKey, boolean cover, boolean sync, String certId, String certificate, String revocationList) {
        return super.PBCCNCCImportKeyPair(subject, publicKey, privateKey, cover, sync, certId, certificate, revocationList);
    }

    /**
     * Several short forms in the prefixed group below forward with trailing nulls for optional
     * key, level or padding arguments.
     */
    public String HXBBlockEncrypt(byte[] rsa_K1, byte[] sm4_iv, String K1, String k1Padding, String cs, byte[] strCiphertextBlock) {
        return super.HXBBlockEncrypt(rsa_K1, sm4_iv, K1, k1Padding, cs, strCiphertextBlock);
    }

    public String HXBPINEncrypt(String pin, String key, String cs, String csPadding, byte[] pinKey) {
        return super.HXBPINEncrypt(pin, key, cs, csPadding, pinKey);
    }

    /**
     * Three-argument form: its arguments fill the first three positions and the last two get null.
     */
    public String HXBPINEncrypt(String keyIdentify, String alg, String keyLabel) {
        return super.HXBPINEncrypt(keyIdentify, alg, keyLabel, null, null);
    }

    public String HXBVIPPANEncrypt(String vipInfo, byte[] privatePassword, String keyAlg, String keyLabel, String keyLevel, byte[] strKey) {
        return super.HXBVIPPANEncrypt(vipInfo, privatePassword, keyAlg, keyLabel, keyLevel, strKey);
    }

    /**
     * Four-argument form passing null for keyLevel and strKey.
     */
    public String HXBVIPPANEncrypt(String vipInfo, byte[] privatePassword, String keyAlg, String keyLabel) {
        return super.HXBVIPPANEncrypt(vipInfo, privatePassword, keyAlg, keyLabel, null, null);
    }

    public String HXBPayPwdEncrypt(String pin, String key, String cs, byte[] pinKey) {
        return super.HXBPayPwdEncrypt(pin, key, cs, pinKey);
    }

    /**
     * Two-argument form: password and keyLabel fill the first two positions, and null fills the
     * rest.
     */
    public String HXBPayPwdEncrypt(String password, String keyLabel) {
        return super.HXBPayPwdEncrypt(password, keyLabel, null, null);
    }

    public byte[] HXBBlockDecrypt(String pin, byte[] rsa_K1, String tag, String strkeyIdentifier, String K1, String keyType, String key, byte[] k1Padding) {
        return super.HXBBlockDecrypt(pin, rsa_K1, tag, strkeyIdentifier, K1, keyType, key, k1Padding);
    }

    public String HXBPINDecrypt(String keyLabel, String alg, String keyLabel2, String keyType, byte[] cipherBlock) {
        return super.HXBPINDecrypt(keyLabel, alg, keyLabel2, keyType, cipherBlock);
    }

    /**
     * Calls HXBPINDecrypt with the three arguments first and null in the last two positions.
     */
    public String HXBPINBDecrypt(String keyLabel, String keyType, String uid) {
        return super.HXBPINDecrypt(keyLabel, keyType, uid, null, null);
    }

    public String HXBVIPPANDecrypt(String cryptoText, byte[] vippanKey, String vippanType, String keyLabel, String modAndPadding, byte[] iv) {
        return super.HXBVIPPANDecrypt(cryptoText, vippanKey, vippanType, keyLabel, modAndPadding, iv);
    }

    /**
     * Four-argument form passing null for the mode and padding and for the iv.
     */
    public String HXBVIPPANDecrypt(String cryptoText, byte[] vippanKey, String vippanType, String keyLabel) {
        return super.HXBVIPPANDecrypt(cryptoText, vippanKey, vippanType, keyLabel, null, null);
    }

    public String HXBPayPwdDecrypt(String cryptoText, String keyLabel, String modAndPadding, byte[] iv) {
        return super.HXBPayPwdDecrypt(cryptoText, keyLabel, modAndPadding, iv);
    }

    /**
     * Two-argument form passing null for the mode and padding and for the iv.
     */
    public String HXBPayPwdDecrypt(String cryptoText, String keyLabel) {
        return super.HXBPayPwdDecrypt(cryptoText, keyLabel, null, null);
    }

    /**
     * Online-message form takes the cipher block as a String; the sequential-file form below takes
     * it as bytes.
     */
    public String HXBOnlineMessageMACEncrypt(byte[] message, String cipherBlock, String keyIdentify) {
        return super.HXBOnlineMessageMACEncrypt(message, cipherBlock, keyIdentify);
    }

    public String HXBSequentialFileMACEncrypt(byte[] message, byte[] cipherBlock, String keyIdentify) {
        return super.HXBSequentialFileMACEncrypt(message, cipherBlock, keyIdentify);
    }

    /**
     * The third argument is an int here, although its name matches a boolean used elsewhere in
     * this group.
     */
    public boolean HXBDeleteSymmKey(String keyLabel, String keyType, int destEncryptKey) {
        return super.HXBDeleteSymmKey(keyLabel, keyType, destEncryptKey);
    }

    public boolean HXBSymmDecAndSetSymmkey(byte[] workKeyPackage, String decRpotecteKeyType, String tubeKey, String desSignRpotecteKeyType, boolean destEncryptKey) {
        return super.HXBSymmDecAndSetSymmkey(workKeyPackage, decRpotecteKeyType, tubeKey, desSignRpotecteKeyType, destEncryptKey);
    }

    public byte[] HXBGenSymmKey(String algIdentify, String keyIdentify, String keyLabel, boolean publicKey) {
        return super.HXBGenSymmKey(algIdentify, keyIdentify, keyLabel, publicKey);
    }

    /**
     * Backup and recovery of symmetric keys are keyed by a public key string.
     */
    public byte[] PBCCNCCSymmkeyBackup(String publickey) {
        return super.PBCCNCCSymmkeyBackup(publickey);
    }

    public boolean PBCCNCCRecoverSymmKey(String pubkyStr, byte[] output) {
        return super.PBCCNCCRecoverSymmKey(pubkyStr, output);
    }

    /**
     * Two overloads each for encrypt and decrypt-and-verify; the shorter ones pack several fields
     * into String arrays.
     */
    public byte[] BOTSDecryptVerify(String account, String[] sessionkeyEnc, String[] feadback, String[] authenticator, byte[][] signature) {
        return super.BOTSDecryptVerify(account, sessionkeyEnc, feadback, authenticator, signature);
    }

    public String[] BOTSEncrypt(String encDec_subject, String[] sessionkeyEnc_encDec, byte[] signDec_iv, String[] signSub_subject_digest, byte[][] signEnc) {
        return super.BOTSEncrypt(encDec_subject, sessionkeyEnc_encDec, signDec_iv, signSub_subject_digest, signEnc);
    }

    public byte[] BOTSDecryptVerify(String account, String[] sessionKeyID_sessionKey_type_status_trustChain, String[] cryptoText_rawContent_cert) {
        return super.BOTSDecryptVerify(account, sessionKeyID_sessionKey_type_status_trustChain, cryptoText_rawContent_cert);
    }

    public String[] BOTSEncrypt(String account, String[] certStr_bindDN, byte[] content) {
        return super.BOTSEncrypt(account, certStr_bindDN, content);
    }

    public Object reflect(String[] object, Object[] methodName, Class[] args) {
        return super.reflect(object, methodName, args);

    }

    /**
     * Generates the key, moves it between encryption algorithms, then serves the bill-file and
     * array encryption methods below.
     */
    public byte[] SZHBGenerateEncryptedKey(String keyLabel, String keyType, String pinEncAlg) {
        return super.SZHBGenerateEncryptedKey(keyLabel, keyType, pinEncAlg);
    }

    public byte[] transferEncryptedKey(byte[] encryptedKeyText, String oldEncAlg, String newEncAlg, String orgInfo) {
        return super.transferEncryptedKey(encryptedKeyText, oldEncAlg, newEncAlg, orgInfo);
    }

    /**
     * Streaming file encryption returns nothing; its output goes to the given stream.
     */
    public void SZHBBillFileEncrypt(InputStream data, OutputStream source, byte[] encryptedKey, String padding, byte[] encAlg, String decAlg) {
        super.SZHBBillFileEncrypt(data, source, encryptedKey, padding, encAlg, decAlg);
    }

    public void SZHBBillFileDecrypt(InputStream in, OutputStream out, byte[] keyCrypto, String modePadding, byte[] iv, String certId) {
        super.SZHBBillFileDecrypt(in, out, keyCrypto, modePadding, iv, certId);
    }

    public byte[][] SZHBEncrypt(byte[][] plain, String certId, String alg, byte[] iv, String orgInfo) {
        return super.SZHBEncrypt(plain, certId, alg, iv, orgInfo);
    }

    public byte[][] SZHBDecrypt(byte[] encryptedKey, byte[][] plain, String enAlg, byte[] pwd) {
        return super.SZHBDecrypt(encryptedKey, plain, enAlg, pwd);
    }

    /**
     * The eight-argument overload below adds an account and an int pinBlockLength.
     */
    public byte[] QHDBankKeyboardAsymm2SymmEncrypt(byte[] crypto, String decCertId, byte[] cipherBookJson, String symmKeyLabel, String padding, byte[] iv) {
        return super.QHDBankKeyboardAsymm2SymmEncrypt(crypto, decCertId, cipherBookJson, symmKeyLabel, padding, iv);
    }

    public byte[] QHDBankKeyboardAsymm2SymmEncrypt(byte[] crypto, String decCertId, byte[] cipherBookJson, String symmKeyLabel, String padding, byte[] iv, String account, int pinBlockLength) {
        return super.QHDBankKeyboardAsymm2SymmEncrypt(crypto, decCertId, cipherBookJson, symmKeyLabel, padding, iv, account, pinBlockLength);
    }

    /**
     * Six-argument upload identified by uid, name, description, key identifier and issuer; it
     * returns one boolean.
     */
    public boolean uploadCert(X509Certificate cert, String uid, String uname, String cert_description, String keyIdentify, String issuseCa) {
        return super.uploadCert(cert, uid, uname, cert_description, keyIdentify, issuseCa);
    }

    /**
     * The superclass takes the certificate before the list name, so cert and listName change
     * places when forwarded.
     */
    public boolean deleteCert(String certId, String usage, String listName, X509Certificate cert, String attribute) {
        return super.deleteCert(certId, usage, cert, listName, attribute);
    }

    /**
     * Verifies with padding, key identifier and certificate; the four-argument overload below
     * drops the identifier.
     */
    public boolean rawVerify(byte[] txtData, String cryptoText, String padding, String keyIdentify, X509Certificate cert) {
        return super.rawVerify(txtData, cryptoText, padding, keyIdentify, cert);
    }

    /**
     * Calls this class's five-argument rawVerify, not super, with keyIdentify null, so an override
     * of that overload also changes this one.
     */
    public boolean rawVerify(byte[] txtData, String cryptoText, String padding, X509Certificate cert) {
        return rawVerify(txtData, cryptoText, padding, null, cert);
    }

    /**
     * Array and streaming envelope forms; the streaming one writes to out and also returns a
     * String.
     */
    public String[] PSCSMakeEnvelope(byte[][] parameters, String n, String subject, byte[] originData) {
        return super.PSCSMakeEnvelope(parameters, n, subject, originData);
    }

    public String PSCSMakeEnvelope(InputStream in, String input, String subject, byte[] originData, OutputStream out) {
        return super.PSCSMakeEnvelope(in, input, subject, originData, out);
    }

    /**
     * Decryption mirrors the makers: an array form returning byte[][] and a streaming form
     * returning nothing.
     */
    public byte[][] PSCSDecryptEnvelope(String[] parameters, String n, byte[] originData) {
        return super.PSCSDecryptEnvelope(parameters, n, originData);
    }

    public void PSCSDecryptEnvelope(String in, InputStream out, String input, byte[] subject, OutputStream algorithm) {
        super.PSCSDecryptEnvelope(in, out, input, subject, algorithm);
    }

    /**
     * The make side takes data, a password string, a certificate, orgCode bytes and an algorithm;
     * the decrypt side below needs only the data, orgCode and algorithm.
     */
    public byte[] tobaccoMakeEnvelope(byte[] rawData, String psdData, X509Certificate cert, byte[] orgCode, String alg) {
        return super.tobaccoMakeEnvelope(rawData, psdData, cert, orgCode, alg);
    }

    public byte[] tobaccoDecryptEnvelope(byte[] rawData, byte[] orgCode, String alg) {
        return super.tobaccoDecryptEnvelope(rawData, orgCode, alg);
    }
}
