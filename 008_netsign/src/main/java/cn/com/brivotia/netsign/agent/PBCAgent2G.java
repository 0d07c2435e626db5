/*
 * Exposes a public agent class in which the constructors and every operation pass their arguments
 * unchanged to the matching method of BasePbcAgent2G and return its result as is, so all signing,
 * verification, digest, envelope, key and PIN behaviour happens in the parent. Only the
 * configuration setters do their own work. Some assign fields directly: a static IP-check flag
 * shared by all agents, and per-instance timeout, debug and encoding values. Others call static
 * setters on NetSignAgentRes. The operations form groups: connection and server info, digests, raw
 * and detached signatures, certificate management, envelopes, symmetric and asymmetric encryption,
 * working keys, PIN handling, and name-prefixed families such as CUPNCP, CUPSTC, CUPCQP, PBCCRC,
 * INS, KPL and HLJCA.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.pojo.param.SensitiveInformation;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

/**
 * 2G版本Agent
 */
public class PBCAgent2G extends BasePbcAgent2G {

    public PBCAgent2G() {
        // Delegates to the parent's no-argument constructor and adds no state of its own, so every
        // default for this agent comes from BasePbcAgent2G.
        super();
    }

    public PBCAgent2G(boolean useSingleServer) {
        // Hands useSingleServer straight to the parent constructor; this class never reads the
        // flag again, so its effect is decided entirely there.
        super(useSingleServer);
    }

    /**
     * 设置是否检测代理IP
     *
     * @param cip
     */
    public static void setCheckIPAddress(boolean cip) {
        // checkIPAddress is written from a static method, so it must be a static field: one call
        // changes the setting for every agent in the same class loader, including instances
        // already created.
        checkIPAddress = cip;
    }


    /**
     * 设置超时时间
     *
     * @param timeout
     */
    public void setTimeout(int timeout) {
        // Unlike the static setters around it, this stores the value on this instance only, so
        // other agents keep their own timeout. No range check is made, so zero or negative values
        // are stored as given.
        this.timeout = timeout;
    }

    /**
     * 设置是否自动测试服务
     *
     * @param testServicesBoolean
     */
    public static void setIsAutoTestServices(boolean testServicesBoolean) {
        // Calls a static setter on NetSignAgentRes without any reference to this agent, so the
        // auto-test switch cannot be scoped to one instance.
        NetSignAgentRes.setAutoTest(testServicesBoolean);
    }

    /**
     * 设置自动检测使用间隔
     *
     * @param interval
     */
    public static void setServiceTestInterval(long interval) {
        // The long interval is passed on with no validation here; its unit and any limits are
        // fixed by NetSignAgentRes, not by this class.
        NetSignAgentRes.setTestInterval(interval);
    }

    /**
     * 设置连接模式
     *
     * @param connectionMode
     */
    public static void setConnectionMode(int connectionMode) {
        // The int mode is forwarded untouched, and this class defines no constants for it, so the
        // accepted values are whatever NetSignAgentRes recognises.
        NetSignAgentRes.setConnectionMode(connectionMode);
    }

    /**
     * 打开客户端调试信息
     *
     * @param isDebug
     */
    public void isDebug(boolean isDebug) {
        // Despite its question-like name, this is a setter: it assigns the instance debug flag and
        // returns nothing.
        this.isDebug = isDebug;
    }

    /**
     * 设置编码
     *
     * @param encoding
     */
    public void setEncoding(String encoding) {
        // Stores the encoding name on this instance without checking that it names a supported
        // charset, so a misspelt name is kept as given.
        this.encoding = encoding;
    }

    /**
     * DN验证顺序
     *
     * @param orderdn
     */
    public void setOrderdn(int orderdn) {
        // Although this is an instance method, it only calls a static setter on NetSignAgentRes,
        // so a DN order set through one agent is not private to it.
        NetSignAgentRes.setOrderDN(orderdn);
    }

    public boolean openSignServer(String agentIP, int port, String code) {
        // Overloads are chosen by argument type. An int port selects this form, which returns one
        // boolean; passing the port as a String selects the next form, which returns a boolean
        // array.
        return super.openSignServer(agentIP, port, code);
    }

    public boolean[] openSignServer(String proxyIP, String proxyPort, String authCode) {
        // Returns an array rather than a single boolean; the length and the meaning of each
        // element come from the parent's implementation.
        return super.openSignServer(proxyIP, proxyPort, authCode);
    }

    public boolean closeSignServer() {
        // Plain pass-through. It does not reset local settings such as timeout, encoding or the
        // debug flag, so they stay in effect on this instance.
        return super.closeSignServer();
    }

    public String getServerInfo(String infoItem) {
        return super.getServerInfo(infoItem);
    }

    public void clientDebug(byte[] tmpBuffer) {
        super.clientDebug(tmpBuffer);
    }

    public boolean heartbeat() {
        return super.heartbeat();
    }

    public String messageDigest(byte[] orgBytes, String digestAlg) {
        // This form returns a String, while digest(byte[], String) below returns raw bytes. The
        // two differ only in return type as far as this class shows, so choose by the result
        // format you need.
        return super.messageDigest(orgBytes, digestAlg);
    }

    public byte[] digest(byte[] data, String alg) {
        return super.digest(data, alg);
    }

    public byte[] largeMessageDigest(java.io.InputStream plainText, String subject, String digestAlg) {
        // Takes an InputStream instead of a byte array, so the caller need not hold the whole
        // input in memory. This method does not close the stream.
        return super.largeMessageDigest(plainText, subject, digestAlg);
    }

    public byte[] SM3Digest(byte[] data) {
        // One of four SM3 entry points. The three SM3DigestWithId overloads below also take an
        // identity, with the key given as one array, as x and y coordinates, or as a certificate.
        return super.SM3Digest(data);
    }

    public byte[] SM3DigestWithId(byte[] plainText, byte[] EA, byte[] userID) {
        // The compiler tells this overload from the ID, x, y form by arity: two extra arrays here,
        // three there. Note that userID comes last here but ID comes first in the four-array form.
        return super.SM3DigestWithId(plainText, EA, userID);
    }

    public byte[] SM3DigestWithId(byte[] plainText, X509Certificate cert) {
        return super.SM3DigestWithId(plainText, cert);
    }

    public byte[] SM3DigestWithId(byte[] plainText, byte[] ID, byte[] x, byte[] y) {
        return super.SM3DigestWithId(plainText, ID, x, y);
    }

    public String rawSign(byte[] origBytes, String digestAlg) {
        return super.rawSign(origBytes, digestAlg);
    }

    public String rawSign(byte[] origBytes, String signalg, String digestAlg) {
        // The middle argument is the signature algorithm and the last is the digest algorithm.
        // Both are plain Strings, so swapping them still compiles and only fails at run time.
        return super.rawSign(origBytes, signalg, digestAlg);
    }

    /**
     * 摘要签名
     *
     * @param origBytes
     * @param signalg
     * @param digestAlg 摘要算法
     * @return
     */
    public String rawSignHash(byte[] origBytes, String signalg, String digestAlg) {
        // Has exactly the same parameter types and order as the three-argument rawSign, so only
        // the method name selects this path when editing a call.
        return super.rawSignHash(origBytes, signalg, digestAlg);
    }

    /**
     * 验签
     *
     * @param origBytes 需要验证的原文
     * @param signature 签名后的串
     * @param dn        证书DN
     * @return 验签结果
     */
    public boolean rawVerify(byte[] origBytes, String signature, String dn) {
        // The third String is a DN here, but in the four-argument form below the third is a digest
        // algorithm and the certificate check comes fourth, so adding an argument changes what the
        // third one means.
        return super.rawVerify(origBytes, signature, dn);
    }

    public boolean rawVerify(byte[] plain, String signature, String digestAlg, String checkCert) {
        return super.rawVerify(plain, signature, digestAlg, checkCert);
    }

    public boolean rawVerifySimple(byte[] origBytes, String signature, String digestAlg) {
        // Same three slot types as rawVerify(byte[], String, String), but here the third String is
        // a digest algorithm rather than a DN.
        return super.rawVerifySimple(origBytes, signature, digestAlg);
    }

    /**
     * 摘要验签
     *
     * @param digest    需要验证的摘要
     * @param signature 签名后的串
     * @param dn        证书DN
     * @param digestAlg 摘要算法
     * @return 验签结果
     */
    public boolean rawVerifyHash(byte[] digest, String signature, String dn, String digestAlg) {
        // Argument order differs from rawVerify: the DN comes third and the digest algorithm last,
        // while in the four-argument rawVerify the digest algorithm is third.
        return super.rawVerifyHash(digest, signature, dn, digestAlg);
    }

    public String dettachedSign(byte[] origBytes, String digestAlg) {
        // Only the data and the digest algorithm are passed, with no DN or key label, so this
        // class does not choose the signing key.
        return super.dettachedSign(origBytes, digestAlg);
    }

    public GenericCertificate dettachedVerify(byte[] plain, String signature) {
        // Returns a GenericCertificate rather than a boolean, so a successful check gives the
        // caller certificate details. What a failed check returns is decided by the parent.
        return super.dettachedVerify(plain, signature);
    }

    public GenericCertificate dettachedVerifySimple(byte[] origBytes, String certStr) {
        // The second argument is a certificate string, not a signature. Because dettachedVerify
        // has the same parameter types, only the name tells the two apart.
        return super.dettachedVerifySimple(origBytes, certStr);
    }

    /**
     * 非标准p7签名
     *
     * @param origBytes 原文
     * @param dn        证书DN
     * @param standard  签名标准
     * @return 签名字符串
     */
    public String unstandardDettachedSign(byte[] origBytes, String dn, String standard) {
        // The standard String is passed through without validation here; the values accepted come
        // from the parent.
        return super.unstandardDettachedSign(origBytes, dn, standard);
    }

    /**
     * 非标准p7验证
     *
     * @param originaData 原文
     * @param base64Sig   签名字符串
     * @param standard    签名标准
     * @return
     */
    public GenericCertificate unstandardDettachedVerify(byte[] originaData, String base64Sig, String standard) {
        return super.unstandardDettachedVerify(originaData, base64Sig, standard);
    }

    public String rawSignature(byte[] origBytes, String signalg, boolean addTimeStamp, CSRParameters param) {
        // One of four methods taking CSRParameters: rawSignature, detachedSignature,
        // attachedSignature and signWithSceneCert. The first three also take an addTimeStamp flag;
        // signWithSceneCert does not.
        return super.rawSignature(origBytes, signalg, addTimeStamp, param);
    }

    /**
     * 分离签名
     *
     * @param origBytes    原文
     * @param digestAlg    摘要算法
     * @param addTimeStamp 是否携带时间戳
     * @return 签名字符串
     */
    public String detachedSignature(byte[] origBytes, String digestAlg, boolean addTimeStamp, CSRParameters param) {
        return super.detachedSignature(origBytes, digestAlg, addTimeStamp, param);
    }

    /**
     * 附原文签名
     *
     * @param origBytes    原文
     * @param digestAlg    摘要算法
     * @param addTimeStamp 是否携带时间戳
     * @return 签名字符串
     */
    public String attachedSignature(byte[] origBytes, String digestAlg, boolean addTimeStamp, CSRParameters param) {
        // Same parameter list as detachedSignature, so a call that compiles against one also
        // compiles against the other; check the name when editing.
        return super.attachedSignature(origBytes, digestAlg, addTimeStamp, param);
    }

    public String signWithSceneCert(byte[] origBytes, String sigalg, CSRParameters param) {
        return super.signWithSceneCert(origBytes, sigalg, param);
    }

    /**
     * 使用加密证书做分离签名
     *
     * @param origBytes 原文
     * @param dn        证书DN
     * @param digestAlg 摘要算法
     * @return 签名字符串
     */
    public String detachedSignWithEncCert(byte[] origBytes, String dn, String digestAlg) {
        return super.detachedSignWithEncCert(origBytes, dn, digestAlg);
    }

    public X509Certificate getEncCert(String keyLabel) {
        // Looks the certificate up by key label, whereas most certificate methods in this class
        // take a DN.
        return super.getEncCert(keyLabel);
    }

    public Map getGenericCertificate() {
        // Returns a raw Map without type parameters, so callers must cast keys and values. The
        // other overload takes a DN and returns an array instead.
        return super.getGenericCertificate();
    }

    public GenericCertificate[] getGenericCertificate(String dn) {
        return super.getGenericCertificate(dn);
    }

    public boolean uploadCert(String dn, X509Certificate cer) {
        return super.uploadCert(dn, cer);
    }

    public int[] uploadCert2AllServices(String dn, X509Certificate cer) {
        // Returns an int array rather than a boolean as uploadCert does; the meaning of each entry
        // is defined by the parent.
        return super.uploadCert2AllServices(dn, cer);
    }

    public boolean checkCertChain(String dn) {
        return super.checkCertChain(dn);
    }

    public boolean checkCertCRL(String dn) {
        return super.checkCertCRL(dn);
    }

    public boolean deleteCert(String dn) {
        return super.deleteCert(dn);
    }

    public boolean deleteCert(String dn, X509Certificate cert) {
        // Passing null as the certificate still selects this two-argument form, because it is the
        // only deleteCert with two parameters, and the null is forwarded unchanged.
        return super.deleteCert(dn, cert);
    }

    public int[] deleteCertFromAllServices(String dn) {
        return super.deleteCertFromAllServices(dn);
    }

    public int[] deleteCertFromAllServices(String dn, X509Certificate cert) {
        // The all-services variants mirror the two deleteCert overloads but return int arrays; as
        // with uploadCert2AllServices, the meaning of each entry comes from the parent.
        return super.deleteCertFromAllServices(dn, cert);
    }

    /**
     * 导入证书
     *
     * @param keyLabel            密钥标签
     * @param signCert            签名公钥证书
     * @param encCert             加密公钥证书
     * @param encPrivateKeyCrypto 加密私钥密文
     * @param type                类型
     * @return 导入结果
     */
    public boolean importCert(String keyLabel, byte[] signCert, byte[] encCert, byte[] encPrivateKeyCrypto, String type) {
        return super.importCert(keyLabel, signCert, encCert, encPrivateKeyCrypto, type);
    }

    /**
     * 导出证书
     *
     * @param keyLabel 密钥标签
     * @param usage    证书用途
     * @return 证书
     */
    public X509Certificate[] downloadCert(String keyLabel, String usage) {
        return super.downloadCert(keyLabel, usage);
    }

    public X509Certificate applyCFCACert(CSRParameters param, String inputPolicy, boolean useDll) {
        // inputPolicy and useDll are forwarded unchanged, and param is not checked for null before
        // the call.
        return super.applyCFCACert(param, inputPolicy, useDll);
    }

    public String makeEnvelope(byte[] plainText, String certID, String algorithm) {
        // In this overload plainText comes first and the certificate is named by a String ID; in
        // the next one the data moves to the end and an X509Certificate is given.
        return super.makeEnvelope(plainText, certID, algorithm);
    }

    public String makeEnvelope(X509Certificate cert, String algorithm, byte[] plainText) {
        return super.makeEnvelope(cert, algorithm, plainText);
    }

    public String makeMSEnvelope(String sDn, X509Certificate cert, String digestAlg, String encAlg, byte[] plainText) {
        // The two makeMSEnvelope overloads also reverse the position of plainText: last here with
        // a certificate, first in the next one, where two DNs are given instead.
        return super.makeMSEnvelope(sDn, cert, digestAlg, encAlg, plainText);
    }

    public String makeMSEnvelope(byte[] plainText, String sDn, String eDn, String digestAlg, String encAlg) {
        return super.makeMSEnvelope(plainText, sDn, eDn, digestAlg, encAlg);
    }

    public Object[] decryptEnvelope(String cryptoText, String subject) {
        // Returns Object[] rather than typed values, so callers must cast each element; the layout
        // of the array is defined by the parent.
        return super.decryptEnvelope(cryptoText, subject);
    }

    public Object[] decryptMSEnvelope(String cryptoText, String subject) {
        return super.decryptMSEnvelope(cryptoText, subject);
    }

    public Object[] decryptMSEnvelope(String cryptoText, String subject, String aiidno) {
        // Identical to the two-argument form except that aiidno is forwarded as an extra String.
        return super.decryptMSEnvelope(cryptoText, subject, aiidno);
    }

    public byte[] genSymmKey(String alg) {
        return super.genSymmKey(alg);
    }

    public byte[] makeRandom(int len) {
        // len is forwarded without a bounds check here, so zero or negative lengths reach the
        // parent as given.
        return super.makeRandom(len);
    }

    public int checkKeyPair(String s, byte[] pubkey, byte[] prikey, String alg) {
        // Reports the result as an int code rather than a boolean; its values are defined by the
        // parent.
        return super.checkKeyPair(s, pubkey, prikey, alg);
    }

    public boolean setWorkingKey(String alg, byte[] randomText, String dn, boolean encsym) {
        return super.setWorkingKey(alg, randomText, dn, encsym);
    }

    public boolean generateWorkKey(String alg, String dn, boolean encsym) {
        // Unlike setWorkingKey, no key material is supplied by the caller, so only the algorithm,
        // DN and encsym flag are passed on.
        return super.generateWorkKey(alg, dn, encsym);
    }

    public boolean symmDecAndSetSymmkey(byte[] symmetricalText, String symmetricalAlg, String asymmetricalAlg,
                                        String mod, String padding, String dn) {
        return super.symmDecAndSetSymmkey(symmetricalText, symmetricalAlg, asymmetricalAlg, mod, padding, dn);
    }

    public boolean symmDecAndSetSymmkey(byte[] symmetricalText, String symmetricalAlg, String mod, String padding,
                                        String dn) {
        // This overload and the String-first form below both take five arguments that differ only
        // in the first type, byte[] versus String, so a literal null first argument is ambiguous
        // and will not compile.
        return super.symmDecAndSetSymmkey(symmetricalText, symmetricalAlg, mod, padding, dn);
    }

    public boolean decryptAndSetSymmKey(byte[] cryptoText, String decKeyLabel, String modAndPadding,
                                        String destKeyLabel, String certDN, String alg, String iv) {
        // The cipher mode and padding are a single combined String here, but the six-argument
        // overload below takes them separately as the last two arguments.
        return super.decryptAndSetSymmKey(cryptoText, decKeyLabel, modAndPadding, destKeyLabel, certDN, alg, iv);
    }

    public boolean decryptAndSetSymmKey(byte[] symmetricalText, String symmetricalAlg, String asymmetricalAlg,
                                        String dn, String mod, String padding) {
        return super.decryptAndSetSymmKey(symmetricalText, symmetricalAlg, asymmetricalAlg, dn, mod, padding);
    }

    public boolean symmDecAndSetSymmkey(String cryptoText, String cryptoAlg, String cryptoKeyAlg, String mod, String padding) {
        return super.symmDecAndSetSymmkey(cryptoText, cryptoAlg, cryptoKeyAlg, mod, padding);
    }

    public byte[] symmEncrypt(byte[] plainText, String keyLabel, String modAndPadding) {
        return super.symmEncrypt(plainText, keyLabel, modAndPadding);
    }

    public byte[][] symmEncrypt(byte[] plainText, String keyLabel, byte[] iv, String modAndPadding) {
        // When an IV is passed, symmEncrypt returns byte[][]; without one it returns a single
        // byte[]. Calls with null in both the second and third positions are ambiguous with the
        // key-bytes overload and will not compile.
        return super.symmEncrypt(plainText, keyLabel, iv, modAndPadding);
    }

    public byte[][] symmEncryptBatch(byte[][] plainText, String keyLabel, String modeAndPadding, byte[] iv) {
        // The IV comes last here, whereas in the symmEncrypt overloads it comes before the mode
        // and padding string.
        return super.symmEncryptBatch(plainText, keyLabel, modeAndPadding, iv);
    }

    public byte[] symmEncrypt(byte[] plainText, byte[] key, String symmetricalAlg, String modAndPadding) {
        return super.symmEncrypt(plainText, key, symmetricalAlg, modAndPadding);
    }

    public byte[][] symmEncrypt(byte[] plainText, byte[] key, byte[] iv, String symmetricalAlg, String modAndPadding) {
        return super.symmEncrypt(plainText, key, iv, symmetricalAlg, modAndPadding);
    }

    public byte[] symmDecrypt(byte[] cryptoText, String keyLabel, String modAndPadding) {
        // Every symmDecrypt overload returns a single byte[], even when an IV is passed, unlike
        // the symmEncrypt forms that take one.
        return super.symmDecrypt(cryptoText, keyLabel, modAndPadding);
    }

    public byte[] symmDecrypt(byte[] cryptoText, String keyLabel, byte[] iv, String modAndPadding) {
        return super.symmDecrypt(cryptoText, keyLabel, iv, modAndPadding);
    }

    public byte[] symmDecrypt(byte[] cryptoText, byte[] key, String symmetricalAlg, String modAndPadding) {
        return super.symmDecrypt(cryptoText, key, symmetricalAlg, modAndPadding);
    }

    public byte[] symmDecrypt(byte[] cryptoText, byte[] key, byte[] iv, String symmetricalAlg, String modAndPadding) {
        return super.symmDecrypt(cryptoText, key, iv, symmetricalAlg, modAndPadding);
    }

    /**
     * The batch form keeps the same argument order as symmEncryptBatch, with the IV last, and
     * returns one result row per call as a byte[][].
     */
    public byte[][] symmDecryptBatch(byte[][] cryptoText, String keyLabel, String modeAndPadding, byte[] iv) {
        return super.symmDecryptBatch(cryptoText, keyLabel, modeAndPadding, iv);
    }

    public byte[] asymmEncrypt(byte[] plain, String modAndPadding, String certID) {
        return super.asymmEncrypt(plain, modAndPadding, certID);
    }

    /**
     * The extra raw flag is the only difference from the three-argument form with a certificate
     * ID; it is forwarded unchanged.
     */
    public byte[] asymmEncrypt(byte[] plain, String modAndPadding, String certID, boolean raw) {
        return super.asymmEncrypt(plain, modAndPadding, certID, raw);
    }

    /**
     * Same as the previous overload but with the key given as a PublicKey object instead of a
     * certificate ID.
     */
    public byte[] asymmEncrypt(byte[] plain, String modAndPadding, PublicKey publicKey, boolean raw) {
        return super.asymmEncrypt(plain, modAndPadding, publicKey, raw);
    }

    public byte[] asymmDecrypt(byte[] cryptoText, String modAndPadding, String certID) {
        return super.asymmDecrypt(cryptoText, modAndPadding, certID);
    }

    public byte[] encryptWithPublicKey(byte[] plain, String dn) {
        // The three encryptWithPublicKey overloads differ only in the type of the second argument:
        // String DN, PublicKey or X509Certificate. A literal null there is ambiguous and will not
        // compile.
        return super.encryptWithPublicKey(plain, dn);
    }

    public byte[] encryptWithPublicKey(byte[] plain, PublicKey publicKey) {
        return super.encryptWithPublicKey(plain, publicKey);
    }

    public byte[] encryptWithPublicKey(byte[] plain, X509Certificate cert) {
        return super.encryptWithPublicKey(plain, cert);
    }

    public byte[] decryptWithPrivateKey(byte[] cryptoText, String dn) {
        return super.decryptWithPrivateKey(cryptoText, dn);
    }

    public byte[] encryptWithPrivateKey(byte[] plain, String dn) {
        return super.encryptWithPrivateKey(plain, dn);
    }

    /**
     * This four-argument form passes an IV, a p7 string and an int scene instead of a DN; none of
     * them is checked here.
     */
    public byte[] encryptWithPrivateKey(byte[] cryptoText, String iv, String p7, int scene) {
        return super.encryptWithPrivateKey(cryptoText, iv, p7, scene);
    }

    public byte[] decryptWithPublicKey(byte[] plain, String dn) {
        return super.decryptWithPublicKey(plain, dn);
    }

    public byte[] decryptWithPublicKey(byte[] cryptoText, PublicKey publicKey) {
        // Like encryptWithPublicKey, the decryptWithPublicKey overloads are chosen by the type of
        // the second argument, so a bare null there is ambiguous.
        return super.decryptWithPublicKey(cryptoText, publicKey);
    }

    public byte[] decryptWithPublicKey(byte[] cryptoText, X509Certificate cert) {
        return super.decryptWithPublicKey(cryptoText, cert);
    }

    public byte[][] unSymm2SymmEncrypt(byte[] crypto, String dn, String asymmModePadding, String keyLabel,
                                       String modePadding, byte[] iv) {
        // This overload and the next both take six arguments and differ at the fourth, a String
        // key label versus a byte[] key, so a null fourth argument is ambiguous.
        return super.unSymm2SymmEncrypt(crypto, dn, asymmModePadding, keyLabel, modePadding, iv);
    }

    public byte[][] unSymm2SymmEncrypt(byte[] crypto, String dn, String asymmModePadding, byte[] symmKey,
                                       String alg, byte[] iv) {
        return super.unSymm2SymmEncrypt(crypto, dn, asymmModePadding, symmKey, alg, iv);
    }

    public byte[][] unSymm2SymmEncrypt(byte[] crypto, String dn, String asymmModePadding, String keyLabel,
                                       byte[] symmKey, String modePadding, byte[] iv) {
        // The seven-argument form takes both a key label and raw key bytes, placed before the mode
        // and padding and the IV.
        return super.unSymm2SymmEncrypt(crypto, dn, asymmModePadding, keyLabel, symmKey, modePadding, iv);
    }

    public byte[][] encryptRewrap(byte[][] crypto, String[] srcDecryptInfo, String[] desEncryptInfo) {
        // The caller's arrays are passed as the same references, not copied, so changes the caller
        // makes to them before the call returns are visible to the parent.
        return super.encryptRewrap(crypto, srcDecryptInfo, desEncryptInfo);
    }

    public byte[][] symm2asymmEncrypt(byte[][] symmCrypto, String[] srcDecryptInfo, String certId, String alg) {
        // The public name uses a lowercase a (symm2asymmEncrypt), but it delegates to
        // symm2AsymmEncrypt in the parent, so a search for one spelling will not find the other.
        return super.symm2AsymmEncrypt(symmCrypto, srcDecryptInfo, certId, alg);
    }

    public byte[] getSessionKey(String dn, byte[] keyCrypto, String mainKeyLabel) {
        return super.getSessionKey(dn, keyCrypto, mainKeyLabel);
    }

    public byte[][] symmEncryptWithEncKey(byte[] plain, byte[] key, byte[] iv, String alg, String mainKeyLabel) {
        // Encryption returns byte[][] while the matching symmDecryptWithEncKey returns a single
        // byte[]; both pass the IV and mainKeyLabel in the same positions.
        return super.symmEncryptWithEncKey(plain, key, iv, alg, mainKeyLabel);
    }

    public byte[] symmDecryptWithEncKey(byte[] crypto, byte[] key, byte[] iv, String alg, String mainKeyLabel) {
        return super.symmDecryptWithEncKey(crypto, key, iv, alg, mainKeyLabel);
    }

    public String[] makeWangLianEnvelope(byte[][] plain, String dn, String encAlg) {
        return super.makeWangLianEnvelope(plain, dn, encAlg);
    }

    public String[] makeWangLianEnvelope(byte[][] plain, String encAlg, byte[] iv, String dn) {
        // The two array forms differ in argument order: here the algorithm and IV come before the
        // DN, while in the first form the DN comes second and no IV is given.
        return super.makeWangLianEnvelope(plain, encAlg, iv, dn);
    }

    public String makeWangLianEnvelope(java.io.InputStream plain, String sym, String encAlg, OutputStream cryptoText) {
        // The stream form writes its output to cryptoText and also returns a String; neither
        // stream is closed by this method.
        return super.makeWangLianEnvelope(plain, sym, encAlg, cryptoText);
    }

    public byte[][] decryptWangLianEnvelope(String[] cryptoText, String dn) {
        return super.decryptWangLianEnvelope(cryptoText, dn);
    }

    public byte[][] decryptWangLianEnvelope(String[] cryptoText, String algorithm, byte[] iv, String dn) {
        return super.decryptWangLianEnvelope(cryptoText, algorithm, iv, dn);
    }

    public void decryptWangLianEnvelope(String enc, java.io.InputStream cryptoText, String symAlg, OutputStream plain) {
        // Returns nothing; the result is written only to the plain OutputStream, which this method
        // leaves open.
        super.decryptWangLianEnvelope(enc, cryptoText, symAlg, plain);
    }

    public String CUPNCPRawSign(byte[] plain, String password, String dn) {
        // A password is passed alongside the DN and forwarded as a plain String.
        return super.CUPNCPRawSign(plain, password, dn);
    }

    public boolean CUPNCPRawVerify(byte[] plain, String signature, String dn, String checkCert) {
        return super.CUPNCPRawVerify(plain, signature, dn, checkCert);
    }

    public String[] CUPNCPEncrypt(byte[] plain, String version, String secParam) {
        // Encryption returns a String array, and CUPNCPDecrypt takes an array of the same type
        // along with the same version and secParam arguments.
        return super.CUPNCPEncrypt(plain, version, secParam);
    }

    public byte[] CUPNCPDecrypt(String[] cryptoText, String version, String secParam) {
        return super.CUPNCPDecrypt(cryptoText, version, secParam);
    }

    public String CUPBCPRawSign(byte[] plain, String dn, String checkCert) {
        return super.CUPBCPRawSign(plain, dn, checkCert);
    }

    public boolean CUPBCPRawVerify(byte[] plain, String signature, String signCert, String dn) {
        return super.CUPBCPRawVerify(plain, signature, signCert, dn);
    }

    public String CUPBCPEncrypt(byte[] plain, String dn) {
        return super.CUPBCPEncrypt(plain, dn);
    }

    public byte[] CUPBCPDecrypt(String cryptoText, String dn) {
        return super.CUPBCPDecrypt(cryptoText, dn);
    }

    public String CUPSTCRawSign(byte[] plain, String bcDn, String secParam) {
        // bcDn and secParam are forwarded in this order; CUPSTCRawVerify below inserts the
        // signature between the data and these two arguments.
        return super.CUPSTCRawSign(plain, bcDn, secParam);
    }

    public boolean CUPSTCRawVerify(byte[] plain, String signature, String bcDn, String secParam) {
        return super.CUPSTCRawVerify(plain, signature, bcDn, secParam);
    }

    public String CUPSTCEncrypt(byte[] plain, String bcDn) {
        return super.CUPSTCEncrypt(plain, bcDn);
    }

    public byte[] CUPSTCDecrypt(String cryptoText, String bcDn) {
        return super.CUPSTCDecrypt(cryptoText, bcDn);
    }

    public String CUPSTCEncryptWorkingKey(String plain, String dn) {
        return super.CUPSTCEncryptWorkingKey(plain, dn);
    }

    public String CUPSTCDecryptWorkingKey(String cryptoText, String dn) {
        return super.CUPSTCDecryptWorkingKey(cryptoText, dn);
    }

    /**
     * Two CUPSTCSetWorkingKey overloads exist; the three-argument one adds an IV. They are told
     * apart by arity alone.
     */
    public boolean CUPSTCSetWorkingKey(String plain, String dn) {
        return super.CUPSTCSetWorkingKey(plain, dn);
    }

    public String CUPSTCEncryptAndSign(String plain, String encDN, String signDN) {
        return super.CUPSTCEncryptAndSign(plain, encDN, signDN);
    }

    public String CUPSTCDecryptAndVerify(String cryptoText, String decDN, String checkSignCert) {
        return super.CUPSTCDecryptAndVerify(cryptoText, decDN, checkSignCert);
    }

    public boolean CUPSTCSetWorkingKey(String plainKey, String encDN, String iv) {
        return super.CUPSTCSetWorkingKey(plainKey, encDN, iv);
    }

    public String CUPSTCEncrypt(byte[] plain, String encDN, String iv) {
        // Adding the iv argument selects this overload over the two-argument CUPSTCEncrypt; the
        // same pattern holds for CUPSTCDecrypt.
        return super.CUPSTCEncrypt(plain, encDN, iv);
    }

    public byte[] CUPSTCDecrypt(String cryptoText, String encDN, String iv) {
        return super.CUPSTCDecrypt(cryptoText, encDN, iv);
    }

    public String CUPSTCEncryptAndSign(String plain, String encDN, String signDN, String encDesEvnvelopeCert, String
            signDesCert) {
        // The five-argument form adds two further certificate arguments after the signing DN;
        // every argument is a String, so argument order is the only safeguard.
        return super.CUPSTCEncryptAndSign(plain, encDN, signDN, encDesEvnvelopeCert, signDesCert);
    }

    public String CUPSTCDecryptAndVerify(String plain, String decDN, String checkSignCert, String desCheckSignCert,
                                         String desDecDN) {
        return super.CUPSTCDecryptAndVerify(plain, decDN, checkSignCert, desCheckSignCert, desDecDN);
    }

    public String CUPCQPEncryptAndSign(String crypto, String signDN, String checkDN) {
        return super.CUPCQPEncryptAndSign(crypto, signDN, checkDN);
    }

    public String CUPCQPDecryptAndVerify(String cryptoText, String decDN, String checkDN) {
        return super.CUPCQPDecryptAndVerify(cryptoText, decDN, checkDN);
    }

    public void setCUPCQPBusiness(String business) {
        // This setter and setCUPCQPENCODING go through the parent instead of assigning a field
        // here, unlike setEncoding, which writes the local field.
        super.setCUPCQPBusiness(business);
    }

    public void setCUPCQPENCODING(String encoding) {
        super.setCUPCQPENCODING(encoding);
    }

    public String CUPCQPEncAndSign(String cryptoText, String encDN, String signDN) {
        return super.CUPCQPEncAndSign(cryptoText, encDN, signDN);
    }

    public String CUPCQPEncAndSignN(String cryptoText, String encDN, String signDN) {
        // The N variant has the same parameter list as CUPCQPEncAndSign, so only the name selects
        // between them.
        return super.CUPCQPEncAndSignN(cryptoText, encDN, signDN);
    }

    public String CUPCQPVerifyAndDec(String plain, String decDN, String checkSignCert) {
        return super.CUPCQPVerifyAndDec(plain, decDN, checkSignCert);
    }

    public String CUPCQPVerifyAndDecN(String plain, String decDN, String checkSignCert) {
        return super.CUPCQPVerifyAndDecN(plain, decDN, checkSignCert);
    }

    public PBCCRCAgentResult PBCCRCDettachedSign(byte[] plain, String signDN) {
        // The PBCCRC methods return a PBCCRCAgentResult object instead of a plain String or
        // boolean.
        return super.PBCCRCDettachedSign(plain, signDN);
    }

    public PBCCRCAgentResult PBCCRCDettachedVerify(byte[] plain, String signature) {
        return super.PBCCRCDettachedVerify(plain, signature);
    }

    public PBCCRCAgentResult PBCCRCAttachedSign(byte[] param, String param1) {
        return super.PBCCRCAttachedSign(param, param1);
    }

    public PBCCRCAgentResult PBCCRCAttachedVerify(String param) {
        // Attached verification takes only the signed string, with no separate original data.
        return super.PBCCRCAttachedVerify(param);
    }

    public String[] INSDocumentEncrypt(String[] encDN, String symmAlg, InputStream plain, OutputStream cipher) {
        // Takes an array of encryption DNs and returns a String array, and streams the ciphertext
        // to cipher; neither stream is closed here.
        return super.INSDocumentEncrypt(encDN, symmAlg, plain, cipher);
    }

    public void INSDocumentDecrypt(String decLabel, String secKey, InputStream cipher, OutputStream plain) {
        super.INSDocumentDecrypt(decLabel, secKey, cipher, plain);
    }

    public String[] INSDocumentReWrap(String decDN, String decSymmAlg, InputStream cipher, String[] encDN,
                                      String encSymmAlg, OutputStream finalCipher) {
        // Reads from the cipher stream and writes to finalCipher, with decryption and encryption
        // settings given separately before and after the input stream.
        return super.INSDocumentReWrap(decDN, decSymmAlg, cipher, encDN, encSymmAlg, finalCipher);
    }

    public byte[] CIBCNCCPinBlock2Pin(byte[] pinBlock, String padding, String cipher, String pinCode, byte[] iv) {
        return super.CIBCNCCPinBlock2Pin(pinBlock, padding, cipher, pinCode, iv);
    }

    public String[] makePCACEnvelope(byte[][] plain, String dn, String encAlg) {
        // Both PCAC methods take encAlg, while the two-argument decryptWangLianEnvelope takes
        // none.
        return super.makePCACEnvelope(plain, dn, encAlg);
    }

    public byte[][] decryptPCACEnvelope(String[] cryptoText, String dn, String encAlg) {
        return super.decryptPCACEnvelope(cryptoText, dn, encAlg);
    }

    public String jsonSign(String jsonMessage, String iv, String serialNumber, String dn) {
        return super.jsonSign(jsonMessage, iv, serialNumber, dn);
    }

    public boolean jsonSignedVerify(String checkSignCert, String signatureProperty, String jsonMessage) {
        // The certificate check comes first here, before the signature property and the message,
        // while jsonSign puts the message first.
        return super.jsonSignedVerify(checkSignCert, signatureProperty, jsonMessage);
    }

    public String[] KPLGenP10(String signAlg, String dn, String subject, boolean createCSR) {
        // The createCSR flag is forwarded unchanged; the result is a String array whose layout is
        // defined by the parent.
        return super.KPLGenP10(signAlg, dn, subject, createCSR);
    }

    public boolean KPLImportCert(String dn, String encryptedCert) {
        return super.KPLImportCert(dn, encryptedCert);
    }

    public GenericCertificate[] KPLExportCertSubjects() {
        return super.KPLExportCertSubjects();
    }

    public String[] KPLCountCRL(String dn) {
        return super.KPLCountCRL(dn);
    }

    public int[] KPLCountKeyPairsAndCerts() {
        // Returns counts as an int array rather than named values; the position of each count is
        // defined by the parent.
        return super.KPLCountKeyPairsAndCerts();
    }

    public byte[] KPLRawSign(byte[] signatureProperty, String checkSignCert, String jsonMessage) {
        return super.KPLRawSign(signatureProperty, checkSignCert, jsonMessage);
    }

    public boolean KPLRawVerify(byte[] property, byte[] checkSignCert, String jsonMessage, String signatureProperty) {
        return super.KPLRawVerify(property, checkSignCert, jsonMessage, signatureProperty);
    }

    public String[] KPLCheckSymmKeySynStatus(String key) {
        return super.KPLCheckSymmKeySynStatus(key);
    }

    public String[] KPLCheckAsymmKeySynStatus(String key) {
        return super.KPLCheckAsymmKeySynStatus(key);
    }

    public String[] KPLCheckPBCRawCertSynStatus(String signatureProperty) {
        return super.KPLCheckPBCRawCertSynStatus(signatureProperty);
    }

    public String[] KPLCheckResourceSynStatus(String inputPolicy, int certificatePublicKey) {
        return super.KPLCheckResourceSynStatus(inputPolicy, certificatePublicKey);
    }

    public GenericCertificate[] KPLExportPBCRawCertSubjects() {
        return super.KPLExportPBCRawCertSubjects();
    }

    public boolean KPLDeleteKeyPair(String signatureProperty) {
        return super.KPLDeleteKeyPair(signatureProperty);
    }

    public boolean KPLRawVerifyWithoutCRL(byte[] signatureProperty, byte[] certificate, String algorithm, String
            keyPairAlgorithm, boolean checkCert) {
        // This overload passes byte arrays for the signature and the certificate plus a checkCert
        // flag, unlike KPLRawVerify.
        return super.KPLRawVerifyWithoutCRL(signatureProperty, certificate, algorithm, keyPairAlgorithm, checkCert);
    }

    public boolean KPLPushResource(String signatureProperty, int certificatePublicKey) {
        return super.KPLPushResource(signatureProperty, certificatePublicKey);
    }

    public byte[][] HLJCAApplyCert(String dn, String v3version, boolean isCover, String serialNumber, List
            pkcs10List, List keyLabelList) {
        // Uses raw List types for the PKCS#10 and key label lists, so element types are not
        // checked at compile time.
        return super.HLJCAApplyCert(dn, v3version, isCover, serialNumber, pkcs10List, keyLabelList);
    }

    public byte[][] HLJCAApplyCert(String dn, String subject, String ref, String symalg, boolean isCover, String iv, Integer enctrans, Integer allencrypt, Integer encsymmalg, List pkcs10List, List keyLabelList) {
        // The eleven-argument overload mixes boxed Integer parameters, so null can be passed for
        // them here and is forwarded unchanged.
        return super.HLJCAApplyCert(dn, subject, ref, symalg, isCover, iv, enctrans, allencrypt, encsymmalg, pkcs10List, keyLabelList);
    }

    public boolean HLJCARevokeCert(String revokeType, Integer revokeReason, boolean isOverAllHRMS) {
        return super.HLJCARevokeCert(revokeType, revokeReason, isOverAllHRMS);
    }

    public byte[][] HLJCAUpdateCert(String subject, String dn, String sn, Integer updateType, List pkcs10List,
                                    List keyLabelList) {
        return super.HLJCAUpdateCert(subject, dn, sn, updateType, pkcs10List, keyLabelList);
    }

    public byte[][] HLJCAUpdateCert(String subject, String subjectOid, String algorithm, String certId,
                                    Integer updateType, String endDate, Integer symmAlg, Integer templateID,
                                    Integer operatorId, List certExtend, List userExtend) {
        // The two HLJCAUpdateCert overloads are told apart by arity, six versus eleven arguments,
        // and take the subject first in both.
        return super.HLJCAUpdateCert(subject, subjectOid, algorithm, certId, updateType, endDate, symmAlg, templateID,
                operatorId, certExtend, userExtend);
    }

    public String encryptDraft(String applicationID, Map param) {
        // The Map form bundles the fields in param, while the eight-String overload below passes
        // each field separately.
        return super.encryptDraft(applicationID, param);
    }

    public boolean checkDraft(String applicationID, Map param, String stamp) {
        return super.checkDraft(applicationID, param, stamp);
    }

    public String encryptDraft(String strategyId, String businessType, String date, String serialNo, String amount,
                               String SendNode, String receivedNode, String otherInfo) {
        return super.encryptDraft(strategyId, businessType, date, serialNo, amount, SendNode, receivedNode, otherInfo);
    }

    public boolean checkDraft(String strategyId, String businessType, String date, String serialNo, String amount,
                              String SendNode, String receivedNode, String otherInfo, String checkCode) {
        // The check form takes the same eight fields as encryptDraft in the same order, followed
        // by checkCode; amount is a String, not a number.
        return super.checkDraft(strategyId, businessType, date, serialNo, amount, SendNode, receivedNode, otherInfo,
                checkCode);
    }

    public byte[] encPin(byte[] pin, String algorithm, String cardNumber, String pinNumberCount) {
        // The card number and PIN digit count are passed as Strings and forwarded unchanged.
        return super.encPin(pin, algorithm, cardNumber, pinNumberCount);
    }

    public byte[] decPin(byte[] text, String keyAlg, String pin, String keyId) {
        return super.decPin(text, keyAlg, pin, keyId);
    }

    public byte[] pinReWrap(String certId, byte[] crypto, String[] encPinConfig, String[] pinBlockConfig) {
        // Both config arguments are String arrays whose expected contents are defined by the
        // parent.
        return super.pinReWrap(certId, crypto, encPinConfig, pinBlockConfig);
    }

    public String[] decWLEnvelopeAndEncPin(String[] crypto, String alg, String ek, String pin, String desEk,
                                           String keyMod, String keyPadding) {
        // Two decWLEnvelopeAndEncPin overloads exist; the other ends with an int padding argument,
        // so overload choice depends on whether the last argument is an int or a String.
        return super.decWLEnvelopeAndEncPin(crypto, alg, ek, pin, desEk, keyMod, keyPadding);
    }

    public String[] reWrapWLEnvelope(String[] cryptoFromSrcDN, String alg, String srcDecMode, String srcPadding,
                                     String DesEncMode, String DesPadding) {
        return super.reWrapWLEnvelope(cryptoFromSrcDN, alg, srcDecMode, srcPadding, DesEncMode, DesPadding);
    }

    public String[] decPinAndMakeWLEnvelope(String[] crypto, String keyLabel, String modAndPadding, String iv,
                                            String fromAccount, String toAccount, String dn, String encAlg,
                                            int pinBlockLength) {
        // Ends with an int pinBlockLength, which tells this overload apart from the eight-String
        // form below.
        return super.decPinAndMakeWLEnvelope(crypto, keyLabel, modAndPadding, iv, fromAccount, toAccount, dn, encAlg,
                pinBlockLength);
    }

    public String[] decPinAndMakeWLEnvelope(String[] cryptoText, String iv, String dn, String pin, String key,
                                            String configStr, String modeAndPadding, String encAlg) {
        return super.decPinAndMakeWLEnvelope(cryptoText, iv, dn, pin, key, configStr, modeAndPadding, encAlg);
    }

    public String[] decWLEnvelopeAndEncPin(String[] e, String alg, String dn, String key, String mod, String key2,
                                           String m, int padding) {
        return super.decWLEnvelopeAndEncPin(e, alg, dn, key, mod, key2, m, padding);
    }

    public String[][] makeSpecialWLEnvelope(byte[] pinCrypto, String keyLabel, String pinModeAndPadding, byte[] pinIv,
                                            byte[][] noPaddingSecret, byte[][] paddingSecret, String modeAndPadding,
                                            byte[] iv, String encDn) {
        // Has many adjacent byte arrays and Strings of the same type, so swapped arguments still
        // compile; keep the order noPaddingSecret before paddingSecret.
        return super.makeSpecialWLEnvelope(pinCrypto, keyLabel, pinModeAndPadding, pinIv, noPaddingSecret,
                paddingSecret, modeAndPadding, iv, encDn);
    }

    public byte[][] decryptSpecialWLEnvelope(String[][] crypto, String encPinKeyLabel, String pinModeAndPadding,
                                             byte[] pinIv, String modeAndPadding, byte[] iv, String decDn) {
        // Returns byte[][] and takes the two-level String array layout produced by
        // makeSpecialWLEnvelope.
        return super.decryptSpecialWLEnvelope(crypto, encPinKeyLabel, pinModeAndPadding, pinIv, modeAndPadding, iv,
                decDn);
    }

    public String[] TJBHBEncryptEnvelope(String certId, String envelopeAlg, byte[] envelopeIv, String pinCrypto,
                                         String[] decPinInfo, byte[] tradeTime) {
        // Passes the trade time as raw bytes and the PIN data both as a String and as a String
        // array of settings.
        return super.TJBHBEncryptEnvelope(certId, envelopeAlg, envelopeIv, pinCrypto, decPinInfo, tradeTime);
    }

    public String TJBHBDecryptEnvelope(String certId, String keyCrypto, String crypto, String envelopeAlg,
                                       byte[] envelopeIv) {
        return super.TJBHBDecryptEnvelope(certId, keyCrypto, crypto, envelopeAlg, envelopeIv);
    }

    public String[][] makeCUPFacePayWLEnvelope(byte[][] pinCrypto, String keyLabel, String pinModeAndPadding,
                                               byte[] pinIv, byte[][] noPaddingSecret, byte[][] paddingSecret,
                                               String modeAndPadding, byte[] iv, String encDn) {
        // Same parameter layout as makeSpecialWLEnvelope except that pinCrypto is a byte[][]
        // rather than a single byte[].
        return super.makeCUPFacePayWLEnvelope(pinCrypto, keyLabel, pinModeAndPadding, pinIv,
                noPaddingSecret, paddingSecret, modeAndPadding, iv, encDn);
    }

    public byte[][] decryptCUPFacePayWLEnvelope(String[][] crypto, String encPinKeyLabel, String pinModeAndPadding,
                                                byte[] pinIv, String modeAndPadding, byte[] iv, String decDn) {
        return super.decryptCUPFacePayWLEnvelope(crypto, encPinKeyLabel, pinModeAndPadding, pinIv, modeAndPadding, iv,
                decDn);
    }

    public String[] encryptCUPOfflineFacePay(String dn, String algorithm, byte[] ivs, byte[][] offlineData, byte[][]
            pinEnvelopePlain, byte[][] pinBlockPlain, String encFaceDn, String[] pinBlock) {
        // Three byte[][] arguments in a row (offlineData, pinEnvelopePlain, pinBlockPlain) share a
        // type, so their order must be kept by hand.
        return super.encryptCUPOfflineFacePay(dn, algorithm, ivs, offlineData, pinEnvelopePlain, pinBlockPlain,
                encFaceDn, pinBlock);
    }

    public byte[][] decryptCUPOfflineFacePay(String decTextDn, String envelopeAlgorithm, byte[] envelopeIv, String
            keyInfoCrypto, String[] envelopeCrypto, String[] keyInfoWLEnvelopeCrypto, String[] dataWLEnvelopeCrypto
            , String decPinDn, String[] decPinConfig) {
        // The nine arguments are forwarded in declaration order, and several String arrays sit
        // next to each other, so the compiler will not catch a swapped pair.
        return super.decryptCUPOfflineFacePay(decTextDn, envelopeAlgorithm, envelopeIv, keyInfoCrypto, envelopeCrypto,
                keyInfoWLEnvelopeCrypto, dataWLEnvelopeCrypto, decPinDn, decPinConfig);

    }

    public String[] CUPMultiEnvelopeEncrypt(String dn, SensitiveInformation[] sis) {
        // Encryption takes an array of SensitiveInformation objects and returns one String per
        // result as defined by the parent.
        return super.CUPMultiEnvelopeEncrypt(dn, sis);
    }

    public byte[][] CUPMultiEnvelopeDecrypt(String keyInfoCrypto, String decDn, SensitiveInformation[] sis) {
        // Decryption takes the keyInfoCrypto and the same kind of SensitiveInformation array and
        // returns byte[][].
        return super.CUPMultiEnvelopeDecrypt(keyInfoCrypto, decDn, sis);
    }
}
