/*
 * Client-side facade for a remote signing server: each public operation builds one request message
 * that names a server-side processor, fills its fields from the arguments, sends it through
 * sendMsgAndCheck and turns the checked response into a NetSignResult, a list or a string through
 * NetSignAgentUtil helpers. Payload bytes usually pass through checkAndZip and then
 * checkAndEncrypt before they are set on the request, and Base64 text arguments are decoded first.
 * An initialize overload must run before any request, because it loads the configuration into
 * netSignAgentRes and copies that object's communicator into cm, which sendMsgAndCheck uses with a
 * pooled or a short connection as configured. Some paths do part of the work locally: stream-based
 * methods hash the data here and send only the digest, the file encrypt/decrypt and APK signing
 * methods write their own file layouts, and the verify methods that take a PKCS#7 package unpack
 * it before calling a raw verifier.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jcajce.jce.PKCS7SignedDataFX;
import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.agent.basic.BasicNetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.SecurityRandom;
import cn.com.brivotia.netsign.agent.util.DataUtil;
import cn.com.brivotia.netsign.agent.util.ExtendInfoUtil;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.BarCodeParameters;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.PDFParameters;
import cn.com.brivotia.netsign.base.apksign.ApkSignUtil;
import cn.com.brivotia.netsign.base.util.TimeStampToken;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.der.util.PKCS7SignedData;
import cn.com.brivotia.netsign.der.util.PKCS7SignedDataParser;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.util.DataUtils;
import cn.com.brivotia.netsign.util.FileUtils;
import cn.com.brivotia.netsign.util.VersionUtilsFrom16;
import cn.com.brivotia.oscca.encryption.SM3Digest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import javax.crypto.Cipher;

/**
 * NetSign 服务的统一对外接口.
 */
public class ObjectNetSignAgent {

    /**
     * 版本号
     */
    public static final String version = "TBRCB1.0_NetSignAgent5.5.40.12_JAVA";

    public static final String PKCS7_STANDARD_PBCSHLC = "PBCSHLC";

    private static final String CHAIN_PORT_DEFAULT_ENCODE = "utf-8";

    /**
     * Debug sink stored by setDebugWriter and handed back by getDebugWriter; clearDebugWriter
     * closes it, so once a writer is set this object closes it when the debug writer is cleared.
     */
    private PrintWriter _writer = null;

    /**
     * Communicator that sendMsgAndCheck sends every request through. It stays null until one of
     * the initialize overloads copies it from netSignAgentRes, so no request can reach the server
     * before initialization.
     */
    protected CommunitorManager cm;

    /**
     * Writes the static cm held by NetSignAgent; the cm field of this instance is not touched by
     * this call.
     */
    static void setCm(CommunitorManager cm) {
        NetSignAgent.cm = cm;
    }

    /**
     * Reads the static cm held by NetSignAgent, which is a different field from the cm that
     * initialize assigns on this instance.
     */
    static CommunitorManager getCm() {
        return NetSignAgent.cm;
    }

    /**
     * Holds the loaded configuration. It is created in the constructor, filled by initialize,
     * supplies the communicator, and is consulted on every send for whether to use the connection
     * pool.
     */
    private ObjectNetSignAgentRes netSignAgentRes;

    /**
     * The only standard value APKExtSign acts on; it is also what APKExtSign substitutes when its
     * standard argument is null.
     */
    public static final String APKSIGN_STANDARD_INFOSEC_NEWLANG = "infosec_newland";

    /**
     * 默认构造函数
     */
    public ObjectNetSignAgent() {
        // Only the configuration holder is created here; no communicator exists until initialize
        // runs, so calling a request method first reaches sendMsgAndCheck with a null cm.
        netSignAgentRes = new ObjectNetSignAgentRes();
    }

    /**
     * init signature agent with the default configuration
     * @throws NetSignAgentException   agent exception
     */
    public void initialize() throws NetSignAgentException {
        // A null bundle is handed to ObjectNetSignAgentRes.initialize, which decides what the
        // default configuration is.
        initialize((ResourceBundle) null);
    }

    /**
     * init signature agent
     * @param res resource entry
     * @throws NetSignAgentException   agent exception
     */
    public void initialize(ResourceBundle res) throws NetSignAgentException {
        netSignAgentRes.initialize(res);
        // The communicator is taken from the holder only after the configuration has been loaded
        // into it; sendMsgAndCheck reads this field, not the holder, when it sends.
        this.cm = netSignAgentRes.getCm();
    }

    /**
     * init signature agent
     * @param configName  config file name
     * @throws NetSignAgentException   agent exception
     */
    public void initialize(String configName) throws NetSignAgentException {
        ResourceBundle res = null;
        FileInputStream in = null;
        // configName is tried first as a file-system path and then, if that fails, as a classpath
        // resource with the same name, so one string serves both deployments.
        try {
            in = new FileInputStream(configName);
            res = new PropertyResourceBundle(in);
        } catch (Exception e) {
            // The file failure is only printed to standard output; the method then goes on to the
            // classpath fallback instead of stopping.
            System.out.println("NetSignAgent initialize failed");
            // fall back to the classpath
            InputStream is = NetSignAgent.class.getClassLoader().getResourceAsStream(configName);
            try {
                res = new PropertyResourceBundle(is);
                is.close();
            } catch (IOException e1) {
                e.printStackTrace();
                throw new NetSignAgentException(-1, e.toString()); //$NON-NLS-1$
            }
        } finally {
            try {
                // The file stream is closed on every path, whether or not the fallback ran; errors
                // from close are ignored.
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
        // Reached with the bundle from whichever source succeeded; the same two-step
        // load-then-copy as the bundle overload follows.
        netSignAgentRes.initialize(res);
        this.cm = netSignAgentRes.getCm();
    }

    /**
     * Heart beat processor.
     * @return the returned result.
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public NetSignResult heartbeat()
            throws NetSignAgentException, ServerProcessException {
        // The request carries nothing but the processor name. A successful return means
        // sendMsgAndCheck did not throw, and only the result code of the response is copied into
        // the returned object.
        NSMessage req = NetSignAgentUtil
                .createMessage("HeartbeatProcessor");
        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult rt = new NetSignResult();
        rt.setResult(res.getResult());

        freeObjects(req, res);

        return rt;
    }

    /**
     * add Image To PDF.
     * @param para the para to add in PDF.
     * @return the returned result.
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public NetSignResult addImage2PDF(PDFParameters para)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("AddImage2PDFProcessor");

        // The PDF bytes are zipped and then encrypted; the owner password and the images are set
        // on the request without that processing.
        byte[] srcb = para.getPdf();
        byte[] plainbs = NetSignAgentUtil.checkAndZip(srcb, req);
        plainbs = NetSignAgentUtil.checkAndEncrypt(plainbs, req);
        req.setPlainText(plainbs);

        req.setPdfpasswd(para.getOwnerPassword());
        req.setPdfImages(para.getImages());

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .pdfSignatureResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * Attached afterwards verify processor.
     * @param signedText the signature
     * @param needCert whether need to transfer signer certificate to client
     * @return the returned result
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public NetSignResult attachedAfterwardsVerify(String signedText,
                                                  boolean needCert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("AttachedAfterwardsVerifyProcessor");

        // Signed text arrives as Base64, is decoded, then goes through checkOrZip and
        // checkAndEncrypt in that order before it is placed in the crypto-text field.
        byte[] crypto = NetSignAgentUtil.decode(signedText);
        crypto = NetSignAgentUtil.checkOrZip(crypto, req);
        crypto = NetSignAgentUtil.checkAndEncrypt(crypto, req);
        req.setCryptoText(crypto);
        // needCert travels as the transCert flag; attachedVerifyResult builds the result from the
        // response.
        req.setTransCert(needCert);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .attachedVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    /**
     * Attached signature processor.
     * @param plainText the data to be signed
     * @param subject the dn of cert to sign
     * @param digestAlg the algorithm to sign
     * @param useTSA whether use tsa
     * @return the returned result
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public NetSignResult attachedSignature(byte[] plainText, String subject,
                                           String digestAlg, boolean useTSA) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("AttachedSignProcessor");

        // Zip first, then encrypt; both helpers receive the request as well as the bytes, and
        // their output replaces the plaintext that is sent.
        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setPlainText(plain);
        req.setUsedTSA(useTSA);
        // subject selects the signing certificate by DN; subject, digestAlg and useTSA are sent
        // without any check here, so empty or null values reach the server as given.
        req.setSignCertDN(subject);
        req.setDigestAlg(digestAlg);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * attached signature with PFX.
     *
     * @param plainText the plainText
     * @param digestAlg the digestAlg
     * @param pfx the pfx
     * @param pfxpin the pfxpin
     * @param useTSA the useTSA
     * @return the netSignResult
     * @throws NetSignAgentException the netSignAgentException
     * @throws ServerProcessException the server processException
     */
    public NetSignResult attachedSignWithPFX(byte[] plainText, String digestAlg,
                                             byte[] pfx, String pfxpin, boolean useTSA)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("AttachedSignWithPFXProcessor");

        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        req.setPlainText(plain);

        // The PFX bytes go into both the crypto-text and hash-value fields, and the PIN into the
        // TSA-text field as default-charset bytes; a null pfxpin throws NullPointerException
        // before anything is sent.
        req.setCryptoText(pfx);
        req.setHashValue(pfx);
        req.setTSAText(pfxpin.getBytes());

        req.setDigestAlg(digestAlg);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.signatureResult(res);
        freeObjects(req, res);


        return result;
    }

    /**
     * Detached signature processor.
     * @param plainText the data to be signed
     * @param digestAlg the algorithm to sign
     * @param useTSA whether use tsa
     * @param csr CSR parameters to generate self cert for SM2
     * @return the returned result
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public NetSignResult detachedSignature(byte[] plainText,
                                           String digestAlg, boolean useTSA, CSRParameters csr) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("DetachedSignProcessor");

        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setPlainText(plain);
        req.setUsedTSA(useTSA);
        // A null csr leaves the CSR field of the request unset instead of setting it to null.
        if (csr != null) {
            req.setCSRParameters(csr);
        }
        req.setDigestAlg(digestAlg);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * RAW signature processor.
     * @param plainText the data to be signed
     * @param digestAlg the algorithm to sign
     * @param useTSA whether use tsa
     * @param csr CSR parameters to generate self cert for SM2
     * @return the returned result
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */

    public NetSignResult rawSignature(byte[] plainText, String digestAlg,
                                      boolean useTSA, CSRParameters csr) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("RAWSignProcessor");

        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setPlainText(plain);
        req.setUsedTSA(useTSA);

        // This overload always asks for the certificate back, whatever the caller passes.
        req.setTransCert(true);

        // An empty digestAlg is treated like null: the field is left unset on the request rather
        // than sent as an empty string.
        if (digestAlg != null && !"".equals(digestAlg)) { //$NON-NLS-1$
            req.setDigestAlg(digestAlg);
        }
        if (csr != null) {
            req.setCSRParameters(csr);
        }

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult rawSignHash(byte[] plainText, String digestAlg,
                                     CSRParameters csr, boolean useTSA) throws ServerProcessException, NetSignAgentException {
        // Every input is checked before a request is built and any missing one fails with -1026;
        // plainText is then sent exactly as given, without zip or encryption.
        if (plainText == null || plainText.length == 0) {
            throw new NetSignAgentException(-1026, "Param plainText is null."); //$NON-NLS-1$
        }
        if (csr == null) {
            throw new NetSignAgentException(-1026, "Param csr is null."); //$NON-NLS-1$
        }
        if (digestAlg == null || digestAlg.length() == 0) {
            throw new NetSignAgentException(-1026, "Param digestAlg is null."); //$NON-NLS-1$
        }

        NSMessage req = NetSignAgentUtil
                .createMessage("RAWSignHashProcessor");
        req.setPlainText(plainText);
        req.setDigestAlg(digestAlg);
        req.setCSRParameters(csr);
        req.setUsedTSA(useTSA);
        req.setTransCert(true);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult rawSignHash(byte[] plainText, String digestAlg,
                                     String certId, boolean useTSA) throws ServerProcessException, NetSignAgentException {
        if (plainText == null || plainText.length == 0) {
            throw new NetSignAgentException(-1026, "Param digest is null."); //$NON-NLS-1$
        }
        // Same processor as the CSR overload, but the signer is chosen by certId, sent in the
        // sign-cert DN field; digestAlg is not checked here and may be null.
        if (DataUtils.isEmpty(certId)) {
            throw new NetSignAgentException(-1026, "Param certId is null."); //$NON-NLS-1$
        }

        NSMessage req = NetSignAgentUtil
                .createMessage("RAWSignHashProcessor");
        req.setPlainText(plainText);
        req.setDigestAlg(digestAlg);
        req.setSignCertDN(certId);
        req.setUsedTSA(useTSA);
        req.setTransCert(true);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult rawAfterwardsVerifyHash(byte[] plainText, String signedText,
                                                 X509Certificate cert, String digestAlg) throws ServerProcessException, NetSignAgentException {
        // Four local checks, each failing with -1026 before any request is built, so an empty
        // digest, signature, certificate or algorithm never reaches the server.
        if (plainText == null || plainText.length == 0) {
            throw new NetSignAgentException(-1026, "Param digest is null."); //$NON-NLS-1$
        }
        if (signedText == null || signedText.length() == 0) {
            throw new NetSignAgentException(-1026, "Param signedText is null."); //$NON-NLS-1$
        }
        if (cert == null) {
            throw new NetSignAgentException(-1026, "Param cert is null."); //$NON-NLS-1$
        }
        if (digestAlg == null || digestAlg.length() == 0) {
            throw new NetSignAgentException(-1026, "Param digestAlg is null."); //$NON-NLS-1$
        }

        NSMessage req = NetSignAgentUtil
                .createMessage("RAWAfterwardsVerifyHashProcessor");
        req.setPlainText(plainText);
        // The signature text is decoded with Base64.decode directly, not with
        // NetSignAgentUtil.decode as the non-hash verify methods do, and is not zipped or
        // encrypted.
        req.setCryptoText(Base64.decode(signedText));
        req.setCert(cert);
        req.setDigestAlg(digestAlg);

        NSMessage res = sendMsgAndCheck(req);
        // The result is built by signatureResult, the same builder the signing methods use, not by
        // rawVerifyResult.
        NetSignResult result = NetSignAgentUtil.signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult rawAfterwardsVerifyHash(byte[] plainText, String signedText,
                                                 String certId, String digestAlg) throws ServerProcessException, NetSignAgentException {
        // Unlike the certificate overload, the certificate identifier itself is not checked; a
        // null certId is sent in the sign-cert DN field as is.
        if (plainText == null || plainText.length == 0) {
            throw new NetSignAgentException(-1026, "Param plainText is null."); //$NON-NLS-1$
        }
        if (signedText == null || signedText.length() == 0) {
            throw new NetSignAgentException(-1026, "Param signedText is null."); //$NON-NLS-1$
        }
        if (digestAlg == null || digestAlg.length() == 0) {
            throw new NetSignAgentException(-1026, "Param digestAlg is null."); //$NON-NLS-1$
        }

        NSMessage req = NetSignAgentUtil
                .createMessage("RAWAfterwardsVerifyHashProcessor");
        req.setPlainText(plainText);
        req.setCryptoText(Base64.decode(signedText));
        req.setSignCertDN(certId);
        req.setDigestAlg(digestAlg);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult attachedSignature(byte[] plainText, String digestAlg,
                                           boolean useTSA, CSRParameters csr) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("AttachedSignProcessor");

        // Same request shape as the DN overload except that no subject DN is set and csr, when
        // non-null, is attached instead.
        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setPlainText(plain);
        req.setUsedTSA(useTSA);
        req.setDigestAlg(digestAlg);
        if (csr != null) {
            req.setCSRParameters(csr);
        }

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * Attached verify processor.
     * @param signedText the signature
     * @param tsaText 时间戳信息，用于验证,传null即可
     * @param needCert whether need to transfer signer certificate to client
     * @return the returned result
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public NetSignResult attachedVerify(byte[] signedText, String tsaText,
                                        boolean needCert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("AttachedVerifyProcessor");

        // The signed bytes are passed through checkOrZip and then checkAndEncrypt before being set
        // as crypto text.
        byte[] crypto = signedText;
        crypto = NetSignAgentUtil.checkOrZip(crypto, req);
        crypto = NetSignAgentUtil.checkAndEncrypt(crypto, req);
        req.setCryptoText(crypto);

        // tsaText goes to checkAndSetTSA together with the request rather than being set directly,
        // so its null handling lives in that helper.
        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        // needCert is sent as transCert; the verify result is then assembled by
        // attachedVerifyResult.
        req.setTransCert(needCert);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .attachedVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult attachedVerify(byte[] signedText, String digestAlg, String tsaText,
                                        boolean needCert) throws NetSignAgentException,
            ServerProcessException {
        // Byte-array overload that additionally sends digestAlg unchecked; the rest matches the
        // three-argument form.
        NSMessage req = NetSignAgentUtil
                .createMessage("AttachedVerifyProcessor");

        byte[] crypto = signedText;
        crypto = NetSignAgentUtil.checkOrZip(crypto, req);
        crypto = NetSignAgentUtil.checkAndEncrypt(crypto, req);
        req.setCryptoText(crypto);
        req.setDigestAlg(digestAlg);

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setTransCert(needCert);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .attachedVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult attachedVerify(String signedText, String tsaText,
                                        boolean needCert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("AttachedVerifyProcessor");

        // Base64 overload: signedText is decoded with NetSignAgentUtil.decode before the
        // checkOrZip and checkAndEncrypt steps.
        byte[] crypto = NetSignAgentUtil.decode(signedText);
        crypto = NetSignAgentUtil.checkOrZip(crypto, req);
        crypto = NetSignAgentUtil.checkAndEncrypt(crypto, req);
        req.setCryptoText(crypto);

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setTransCert(needCert);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .attachedVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult attachedVerify(String signedText, String digestAlg, String tsaText,
                                        boolean needCert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("AttachedVerifyProcessor");

        // Base64 overload with an extra digestAlg, sent without validation after the same decode,
        // zip and encrypt steps.
        byte[] crypto = NetSignAgentUtil.decode(signedText);
        crypto = NetSignAgentUtil.checkOrZip(crypto, req);
        crypto = NetSignAgentUtil.checkAndEncrypt(crypto, req);
        req.setCryptoText(crypto);
        req.setDigestAlg(digestAlg);

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setTransCert(needCert);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .attachedVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult attachedVerify4UKey2G(byte[] signedText, String tsaText,
                                               boolean needCert, String standard) throws NetSignAgentException,
            ServerProcessException {
        byte[] plainText, signed;
        X509Certificate cert;
        String digestAlg;

        // The PKCS#7 package is opened locally to pull out the content, the signing certificate,
        // the raw signature value and the algorithm name; the pieces are then checked through
        // RAWVerify4UKey2G, whose processor name is the standard argument.
        try {
            PKCS7SignedDataFX p7 = new PKCS7SignedDataFX(signedText, "INFOSEC"); //$NON-NLS-1$

            plainText = p7.getContentData();
            cert = p7.getSigningCertificate();
            signed = NetSignAgentUtil
                    .getSignatureInPKCS7(signedText, cert);
            digestAlg = p7.getDigestAlgorithm();
            // Reduces a combined name to its digest part, e.g. "SHA256withRSA" becomes "SHA256";
            // when "with" is absent (index -1) or at index 0 the name is kept whole.
            int i = digestAlg.indexOf("with"); //$NON-NLS-1$
            if (i > 0) {
                digestAlg = digestAlg.substring(0, i);
            }
        } catch (Exception e) {
            // Any failure while unpacking, including a null or malformed signedText, becomes
            // ServerProcessException -100004, and no request is sent.
            throw new ServerProcessException(-100004,
                    "Unpackage PKCS7SignedData failed"); //$NON-NLS-1$
        }

        // tsaText is not forwarded; the raw verifier receives the extracted content, signature,
        // certificate and digest name plus the caller's standard.
        NetSignResult result = RAWVerify4UKey2G(plainText, signed,
                cert, digestAlg, standard);
        // The extracted content and certificate are handed to setVerifyResult along with needCert
        // to complete the returned result.
        NetSignAgentUtil.setVerifyResult(plainText, cert, needCert, result);

        return result;
    }

    public NetSignResult attachedVerify4UKey2G(String signedText, String tsaText,
                                               boolean needCert, String standard) throws NetSignAgentException,
            ServerProcessException {
        // Decodes with NetSignAgentUtil.decode and delegates; decoding failures propagate from
        // that helper instead of being turned into -100004.
        return attachedVerify4UKey2G(
                NetSignAgentUtil.decode(signedText), tsaText, needCert,
                standard);
    }

    /**
     * base64decode
     *
     * @param b64   the String to be decoded
     * @return the decoded byte array
     */
    public byte[] base64Decode(String b64) {
        // Null or empty input gives null, and so does any exception from decoding, so a caller
        // cannot tell malformed Base64 from no input.
        if (b64 == null || b64.equals("")) { //$NON-NLS-1$
            return null;
        } else {
            try {
                return NetSignAgentUtil.decode(b64);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * base64encode
     *
     * @param bs   the bytes to be encoded
     * @return the encoded String
     */
    public String base64Encode(byte[] bs) {
        // Null or zero-length input gives null rather than an empty string.
        if (bs == null || bs.length == 0) {
            return null;
        } else {
            return NetSignAgentUtil.encode(bs);
        }
    }

    /**
     * Check the result returned from communicator.
     * If something wrong, throw correspondent exception with a error code to identify
     * the error type occurred, else simply return without any side effect.
     * @param res the result returned from communicator.
     * @throws ServerProcessException if error occurred remotely.
     */
    @SuppressWarnings("static-access")
    void checkResult(AbstractMessage res) throws ServerProcessException {
        // Delegates to the static NetSignAgentUtil.checkResult, which throws
        // ServerProcessException when the response reports an error; sendMsgAndCheck calls it
        // after every successful send.
        NetSignAgentUtil.checkResult(res);
    }

    /**
     * clear debug writer
     */
    public void clearDebugWriter() {
        // The writer is closed before the reference is dropped; a second call finds null and does
        // nothing.
        if (_writer != null) {
            _writer.close();
        }

        _writer = null;
    }

    /**
     *
     * @param plainText  the data to sign
     * @param subject    the DN of the sign cert
     * @param digestAlg  the digest alg
     * @param useTSA     whether use tsa
     * @return  signature of CMS type
     * @throws NetSignAgentException   agent exception
     * @throws ServerProcessException  server exception
     */
    public NetSignResult CMSAttachedSignature(byte[] plainText, String subject,
                                              String digestAlg, boolean useTSA) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("CMSAttachedSignProcessor");

        // Same request shape as attachedSignature with a DN, but it names the CMS attached
        // processor; the processor name selects the output format.
        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setPlainText(plain);

        req.setUsedTSA(useTSA);
        req.setSignCertDN(subject);
        req.setDigestAlg(digestAlg);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     *
     * @param plainText  the data to sign
     * @param subject    the DN of the sign cert
     * @param digestAlg  the digest alg
     * @param useTSA     whether use tsa
     * @return  signature of CMS type
     * @throws NetSignAgentException   agent exception
     * @throws ServerProcessException  server exception
     */
    public NetSignResult CMSDetachedSignature(byte[] plainText, String subject,
                                              String digestAlg, boolean useTSA) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("CMSDetachedSignProcessor");

        // Same inputs as the attached CMS method; only the processor name differs.
        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setPlainText(plain);

        req.setUsedTSA(useTSA);
        req.setSignCertDN(subject);
        req.setDigestAlg(digestAlg);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * decrypt envolope
     *
     * @param encText  the bytes to be decrypt
     * @param subject  DN of the cert used to decrypt
     * @return the decrypted plain as byte array
     * @throws NetSignAgentException   agent exception
     * @throws ServerProcessException  server exception
     */
    public NetSignResult decryptEnvelope(String encText, String subject)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("DecryptoEnvelopedMSGProcessor");

        // The ciphertext is Base64-decoded and passed through checkAndZip only; unlike the signing
        // paths it is not run through checkAndEncrypt.
        byte[] enc = NetSignAgentUtil.decode(encText);
        enc = NetSignAgentUtil.checkAndZip(enc, req);

        req.setCryptoText(enc);
        // subject names the decryption certificate by DN; SHZNFileDecrypt calls the byte-array
        // overload with null here.
        req.setEncCertDN(subject);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .decryptEnvelopeResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult decryptEnvelope(byte[] encText, String subject)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("DecryptoEnvelopedMSGProcessor");

        // Byte-array overload used by SHZNFileDecrypt; the decrypted bytes are read from the
        // result under "Byte_Array_Plain_Text" by that caller.
        byte[] enc = encText;
        enc = NetSignAgentUtil.checkAndZip(enc, req);

        req.setCryptoText(enc);
        req.setEncCertDN(subject);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .decryptEnvelopeResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult decryptMSEnvelope(String encText, String subject) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("DecryptoMSEnvelopedMSGProcessor");

        // Signed-and-enveloped variant; the ciphertext is prepared exactly as in decryptEnvelope.
        byte[] enc = NetSignAgentUtil.decode(encText);
        enc = NetSignAgentUtil.checkAndZip(enc, req);

        req.setCryptoText(enc);
        req.setEncCertDN(subject);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .decryptEnvelopeResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult decryptMSEnvelope(String encText, String subject, String digestAlg) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("DecryptoMSEnvelopedMSGProcessor");

        byte[] enc = NetSignAgentUtil.decode(encText);
        enc = NetSignAgentUtil.checkAndZip(enc, req);

        req.setCryptoText(enc);
        req.setEncCertDN(subject);
        // Same as the two-argument form with digestAlg added unchecked.
        req.setDigestAlg(digestAlg);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .decryptEnvelopeResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * Detached afterwards verify processor.
     * @param plainText the content to be signed
     * @param signedText the signature
     * @param needCert whether need to transfer cert to client
     * @return the returned result
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public NetSignResult detachedAfterwardsVerify(byte[] plainText,
                                                  String signedText, boolean needCert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("DetachedAfterwardsVerifyProcessor");

        // The decoded signature is sent as is; only the plaintext goes through zip and encryption.
        byte[] crypto = NetSignAgentUtil.decode(signedText);
        byte[] plaintext = plainText;
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);

        req.setCryptoText(crypto);
        req.setPlainText(plaintext);
        req.setTransCert(needCert);

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil.detachedVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    /**
     *
     * @param plainText  the data to sign
     * @param subject    the DN of the sign cert
     * @param digestAlg  the digest alg
     * @param useTSA     whether use tsa
     * @return  signature of DETACHED type
     * @throws NetSignAgentException   agent exception
     * @throws ServerProcessException  server exception
     */
    public NetSignResult detachedSignature(byte[] plainText, String subject,
                                           String digestAlg, boolean useTSA) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("DetachedSignProcessor");

        // APKSign calls this overload to sign the generated signature-file bytes with signDN,
        // digestAlg and no timestamp.
        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setPlainText(plain);

        req.setUsedTSA(useTSA);
        req.setSignCertDN(subject);
        req.setDigestAlg(digestAlg);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .signatureResult(res);

        freeObjects(req, res);

        return result;

    }

    public NetSignResult detachedSignWithPFX(byte[] plainText, String digestAlg,
                                             byte[] pfx, String pfxpin, boolean useTSA)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("DetachedSignWithPFXProcessor");

        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setPlainText(plain);

        req.setUsedTSA(useTSA);
        req.setDigestAlg(digestAlg);
        // The PFX goes in the hash-value field and the PIN in the TSA-text field as
        // default-charset bytes; a null pfxpin throws NullPointerException before sending.
        req.setHashValue(pfx);
        req.setTSAText(pfxpin.getBytes());

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * Detached verify processor.
     * @param plainText the content to be signed
     * @param signedText the signature
     * @param tsaText 时间戳信息，用于验证。
     * @param needCert whether need to transfer cert to client
     * @return the returned result
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public NetSignResult detachedVerify(byte[] plainText, byte[] signedText,
                                        String tsaText, boolean needCert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("DetachedVerifyProcessor");

        // The signature bytes are sent as given, while the plaintext is zipped and encrypted
        // first.
        byte[] crypto = signedText;
        byte[] plaintext = plainText;
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);

        req.setCryptoText(crypto);
        req.setPlainText(plaintext);

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setTransCert(needCert);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .detachedVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult detachedVerify(byte[] plainText, byte[] signedText, String digestAlg,
                                        String tsaText, boolean needCert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("DetachedVerifyProcessor");

        byte[] crypto = signedText;
        byte[] plaintext = plainText;
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);
        // In this overload the signature bytes also go through checkAndZip and checkAndEncrypt,
        // after the plaintext and on the same request.
        crypto = NetSignAgentUtil.checkAndZip(crypto, req);
        crypto = NetSignAgentUtil.checkAndEncrypt(crypto, req);

        req.setCryptoText(crypto);
        req.setPlainText(plaintext);

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setTransCert(needCert);
        req.setDigestAlg(digestAlg);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .detachedVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult detachedVerify(byte[] plainText, String signedText,
                                        String tsaText, boolean needCert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("DetachedVerifyProcessor");

        // Base64 overload: the signature is decoded but not zipped or encrypted.
        byte[] crypto = NetSignAgentUtil.decode(signedText);
        byte[] plaintext = plainText;
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);

        req.setCryptoText(crypto);
        req.setPlainText(plaintext);

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setTransCert(needCert);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .detachedVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult detachedVerify(byte[] plainText, String signedText, String digestAlg,
                                        String tsaText, boolean needCert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("DetachedVerifyProcessor");

        // Base64 overload that also sends digestAlg, set after the TSA and transCert fields.
        byte[] crypto = NetSignAgentUtil.decode(signedText);
        byte[] plaintext = plainText;
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);

        req.setCryptoText(crypto);
        req.setPlainText(plaintext);

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setTransCert(needCert);
        req.setDigestAlg(digestAlg);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .detachedVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult verifyTSASignature(byte[] plaintext, byte[] token) throws NetSignAgentException, ServerProcessException {

        // The data is hashed locally with the algorithm named inside the token, and only that
        // digest is sent with the token, not the plaintext itself.
        NSMessage req = NetSignAgentUtil.createMessage("VerifyTSASignatureProcessor");
        TimeStampToken stampToken = null;
        try {
            // A token that cannot be parsed fails here with a message-only NetSignAgentException
            // and never reaches the server.
            stampToken = new TimeStampToken(token);
        } catch (Exception e) {
            throw new NetSignAgentException("Parse stamptoken error.");
        }
        String  alg = stampToken.getMessageHashAlg();
        byte[] digestText = null;
        // The comparison is case-sensitive: exactly "SM3" is hashed with the bundled SM3Digest
        // into a 32-byte buffer, the SM3 output size; any other name, including "sm3", goes
        // through NetSignAgentUtil.digest.
        if (alg.equals("SM3")) {
            digestText = new byte[32];

            SM3Digest sm3 = new SM3Digest();
            sm3.update(plaintext);
            sm3.digest(digestText);

        } else {
            digestText = NetSignAgentUtil.digest(plaintext, alg);
        }

        // The digest, not the token, is the part that gets zipped and encrypted.
        digestText = NetSignAgentUtil.checkAndZip(digestText, req);
        digestText = NetSignAgentUtil.checkAndEncrypt(digestText, req);

        // The raw token travels in crypto text and the processed digest in TSA text.
        req.setCryptoText(token);
        req.setTSAText(digestText);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.TSASigVerifyResult(res);
        // The result is built by TSASigVerifyResult from the checked response.
        return result;
    }

    public NetSignResult detachedVerify4UKey2G(byte[] plainText,
                                               byte[] signedText, String tsaText, boolean needCert, String standard)
            throws NetSignAgentException, ServerProcessException {
        byte[] signed;
        X509Certificate cert;
        String digestAlg;

        try {
            // Same local unpacking as the attached 2G variant, except that the content is not read
            // from the package because the caller supplies it.
            PKCS7SignedDataFX p7 = new PKCS7SignedDataFX(signedText, "INFOSEC"); //$NON-NLS-1$

            cert = p7.getSigningCertificate();
            signed = NetSignAgentUtil
                    .getSignatureInPKCS7(signedText, cert);
            digestAlg = p7.getDigestAlgorithm();
            int i = digestAlg.indexOf("with"); //$NON-NLS-1$
            if (i > 0) {
                digestAlg = digestAlg.substring(0, i);
            }
        } catch (Exception e) {
            // Unlike the attached variant, a parse failure here is a NetSignAgentException, still
            // with code -100004.
            throw new NetSignAgentException(-100004,
                    "Unpackage PKCS7SignedData failed"); //$NON-NLS-1$
        }

        // plainText is the caller's detached content, checked against the raw signature extracted
        // from the package.
        NetSignResult result = RAWVerify4UKey2G(plainText, signed,
                cert, digestAlg, standard);

        // null is passed as the content because the caller already holds it.
        NetSignAgentUtil.setVerifyResult(null, cert, needCert, result);

        return result;
    }

    public NetSignResult detachedVerify4UKey2G(byte[] plainText,
                                               String signedText, String tsaText, boolean needCert, String standard)
            throws NetSignAgentException, ServerProcessException {
        // Uses base64Decode, so empty or malformed Base64 becomes null and reaches the PKCS#7
        // parser, where any resulting exception is reported as -100004.
        return detachedVerify4UKey2G(plainText,
                base64Decode(signedText), tsaText, needCert, standard);
    }

    /**
     * digest Verify Processor
     *
     * @param digest    the digest
     * @param signature the signature
     * @param signerCert the cert of who use private key to sign the digest
     * @throws NetSignAgentException server error
     * @throws ServerProcessException  agent internal error
     */
    public void digestVerify(byte[] digest, byte[] signature, X509Certificate signerCert) throws NetSignAgentException,
            ServerProcessException {
        // Returns nothing: the only signal of failure is an exception from sendMsgAndCheck, thrown
        // when the response reports an error.
        NSMessage req = NetSignAgentUtil.createMessage("DigestSignVerifyProcessor");

        req.setHashValue(digest);
        req.setCert(signerCert);
        req.setCryptoText(signature);

        // The response is checked and then dropped; no field of it is read.
        NSMessageOpt res = sendMsgAndCheck(req);

        freeObjects(req, res);
    }

    /**
     * Release the references to the request message and result message.
     * @param req
     * @param res
     */
    protected void freeObjects(AbstractMessage req, AbstractMessage res) {
        req = null;
        res = null;
    }

    public NetSignResult generateBarCode128(BarCodeParameters para, String msg) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("GenerateBarCode128Processor");

        // msg is encoded with the platform default charset, so non-ASCII text depends on the JVM
        // setting; the bytes are not zipped or encrypted.
        byte[] plainbs = msg.getBytes();
        req.setPlainText(plainbs);
        req.setBarCodeParameters(para);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .barcodeResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult generateBarCode39(BarCodeParameters para, String msg, boolean addCheckSUM, float wideFactor, boolean displayStartStop) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("GenerateBarCode39Processor");

        // Adds the checksum flag, wideFactor and start/stop display option to the common barcode
        // parameters.
        byte[] plainbs = msg.getBytes();
        req.setPlainText(plainbs);
        req.setBarCodeParameters(para);
        req.setBcAddCheckSUM(addCheckSUM);
        req.setBcWideFactor(wideFactor);
        req.setBcDisplayHumanReadableStartStop(displayStartStop);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .barcodeResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult generateBarCode417(byte[] msg, boolean isBinary, int errorCorrectLevel, float aspectRatio, float yheight, int returnFormat) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("GenerateBarCodePDF417Processor");

        req.setPlainText(msg);
        // The boolean is mapped to an encoding mode number: 0 when isBinary is true, 1 otherwise.
        // The other settings are passed as given.
        req.setBcEncodingMode(isBinary ? 0 : 1);
        req.setBcErrorCorrectingLevel(errorCorrectLevel);
        req.setBcAspectRatio(aspectRatio);
        req.setBcYHeight(yheight);
        req.setBcReturnFormat(returnFormat);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .barcodeResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult generateBarCodeCodabar(BarCodeParameters para, String msg, float wideFactor, boolean displayStartStop) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("GenerateBarCodeCodabarProcessor");

        // Codabar request: wideFactor and the start/stop display flag are added; no checksum flag
        // is sent.
        byte[] plainbs = msg.getBytes();
        req.setPlainText(plainbs);
        req.setBarCodeParameters(para);
        req.setBcWideFactor(wideFactor);
        req.setBcDisplayHumanReadableStartStop(displayStartStop);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .barcodeResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult generateBarCodeInter25(BarCodeParameters para, String msg, boolean addCheckSUM, float wideFactor) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("GenerateBarCodeInter25Processor");

        // Interleaved 2-of-5 request: checksum flag and wideFactor are added; no start/stop flag
        // is sent.
        byte[] plainbs = msg.getBytes();
        req.setPlainText(plainbs);
        req.setBarCodeParameters(para);
        req.setBcAddCheckSUM(addCheckSUM);
        req.setBcWideFactor(wideFactor);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .barcodeResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult generateBarCodeQRCode(byte[] msg, int encodeMode, int errorCorrecting, int barSize, int returnFormat) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("GenerateBarCodeQRCodeProcessor");

        // msg is sent as raw bytes and encodeMode is forwarded as a number, unlike the PDF417
        // method, which maps a boolean.
        req.setPlainText(msg);
        req.setBcEncodingMode(encodeMode);
        req.setBcErrorCorrectingLevel(errorCorrecting);
        req.setBcBarSize(barSize);
        req.setBcReturnFormat(returnFormat);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .barcodeResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * message digest processor
     *
     * @param plain  the data content to be digested
     * @param digestAlg  the digest algorithm
     * @return the digest result as String
     * @throws NetSignAgentException   agent exception
     * @throws ServerProcessException  server exception
     */
    public String messageDigest(byte[] plain, String digestAlg) throws NetSignAgentException,
            ServerProcessException {
        // Server-side digest; plain is sent without zip or encryption.
        NSMessage req = NetSignAgentUtil.createMessage("MessageDigestProcessor");

        req.setPlainText(plain);
        req.setDigestAlg(digestAlg);

        NSMessageOpt res = sendMsgAndCheck(req);
        // The digest bytes come from the crypto-text field of the response and are returned
        // Base64-encoded.
        String result = Base64.encode(res.getCryptoText());
        freeObjects(req, res);

        return result;
    }

    public X509Certificate generateCertificate(byte[] cert) throws Exception {
        // Pass-through used by generateX509 for the decoded bytes.
        return NetSignAgentUtil.generateCertificate(cert);
    }

    /**
     * generateX509
     *
     * @param base64Cert the String of the cert to be generated
     * @param cert  object of cert
     * @return   instance of X509Certificate or null
     * @throws Exception    invaild cert
     */
    public X509Certificate generateX509(String base64Cert, X509Certificate cert) throws Exception {
        // A supplied certificate object takes precedence; base64Cert is read only when cert is
        // null.
        if (cert != null) {
            cert = NetSignAgentUtil.transcertificate(cert);
            cert.getSubjectDN();
            return cert;
        } else {
            // Null, empty or whitespace-only text yields null instead of an exception.
            if (base64Cert == null || base64Cert.trim().length() == 0) {
                return null;
            }
            byte[] certBs = NetSignAgentUtil.decode(base64Cert);
            cert = generateCertificate(certBs);
            // Both branches pass the certificate through transcertificate before it is returned.
            cert = NetSignAgentUtil.transcertificate(cert);
            cert.getSubjectDN();
            return cert;
        }
    }

    /**
     * getCertificateDetail
     *
     * @param cert  X509Certificate instance
     * @param type
     * @return CertificateDetail String
     */
    public String getCertificateDetail(X509Certificate cert, int type) {
        // A new ExtendInfoUtil is created per call; type is passed through unchanged.
        ExtendInfoUtil r = new ExtendInfoUtil();
        return r.getCertificateDetail(cert, type);
    }

    /**
     * get debug writer
     *
     * @return the writer set previously
     */
    public PrintWriter getDebugWriter() {
        return _writer;
    }

    /**
     * get user Info by oid
     *
     * @param certificate  the X509Certificate
     * @param Oid   oid
     * @return the String left
     */
    public String GetUserInfoByOid(X509Certificate certificate, String Oid) {
        // A new ExtendInfoUtil per call; the certificate and OID string are passed through
        // unchanged.
        ExtendInfoUtil r = new ExtendInfoUtil();
        return r.GetUserInfoByOid(certificate, Oid);
    }

    /**
     * Get the version of NetSignAgent.
     * @return the version of NetSignAgent.
     */
    public String getVersion() {
        return version;
    }

    /**
     * make envelope
     *
     * @param plainText   the plain text to be enveloped
     * @param subject   the DN of the encryption cert
     * @param sAlg  the algorithm of symmerical enc
     * @return the enveloped data as byte array with a CMS format
     * @throws NetSignAgentException   agent exception
     * @throws ServerProcessException   server exception
     */
    public NetSignResult makeEnvelope(byte[] plainText, String subject,
                                      String sAlg) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("MakeEnvelopedMSGProcessor");

        // Zip, then encrypt, as in the signing methods; subject names the recipient certificate by
        // DN and sAlg the symmetric algorithm.
        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        req.setPlainText(plain);

        req.setEncCertDN(subject);
        req.setSymmetricalAlg(sAlg);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .envelopeResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult makeEnvelope(X509Certificate encCert, String sAlg, byte[] plainText)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("MakeEnvelopedMSGProcessor");

        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        req.setPlainText(plain);

        // transCert is set even when encCert is empty, in which case no certificate is attached to
        // the request.
        req.setTransCert(true);
        // The certificate is attached only if DataUtils.isEmpty reports it non-empty, and is
        // normalised by transcertificate first.
        if (!DataUtils.isEmpty(encCert)) {
            req.setCert(NetSignAgentUtil.transcertificate(encCert));
        }
        req.setSymmetricalAlg(sAlg);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.envelopeResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult makeMSEnvelope(byte[] plainText, String signSubject, String encSubject,
                                        String digestAlg, String sAlg) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("MakeMSEnvelopedMSGProcessor");

        // Both certificates are named by DN: one for signing, one for encryption.
        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        req.setPlainText(plain);

        req.setEncCertDN(encSubject);
        req.setSignCertDN(signSubject);

        req.setSymmetricalAlg(sAlg);
        req.setDigestAlg(digestAlg);
        // transCert is explicitly false because no certificate object travels in this overload.
        req.setTransCert(false);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .envelopeResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult makeMSEnvelope(String signSubject, X509Certificate encCert,
                                        String digestAlg, String sAlg, byte[] plainText)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("MakeMSEnvelopedMSGProcessor");

        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        req.setPlainText(plain);

        // Certificate-object overload: the encryption certificate is attached when present and the
        // signer is still named by DN.
        req.setTransCert(true);
        if (!DataUtils.isEmpty(encCert)) {
            req.setCert(NetSignAgentUtil.transcertificate(encCert));
        }

        req.setSignCertDN(signSubject);

        req.setSymmetricalAlg(sAlg);
        req.setDigestAlg(digestAlg);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.envelopeResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * make plain text with file path and filename
     *
     * @param fileName the fill path and file name
     * @param filecontent  the file content as byte array
     * @return the plain text
     */
    public byte[] makePlainTextWithFile(String fileName, byte[] filecontent) {
        // Builds two nested blocks whose length fields are 8-digit zero-padded ASCII decimals.
        // Inner block: [nameLen+fileLen+8][nameLen][name][content]. Outer block:
        // ["00000000"][inner length][inner]. Example: name "a.txt" (5 bytes) and 10 bytes of
        // content give inner fields "00000023" and "00000005", an inner block of 31 bytes, outer
        // field "00000031", and 47 bytes in total.
        byte[] fileNameBs = null;
        try {
            // The name is encoded as GBK; if that charset is unavailable, the platform default is
            // used instead, which changes nameLen for non-ASCII names.
            fileNameBs = fileName.getBytes("GBK"); //$NON-NLS-1$
        } catch (Exception e) {
            fileNameBs = fileName.getBytes();
        }
        // str1 supplies the padding zeros; str2 first holds the decimal name length and is later
        // reused for the outer length.
        byte[] str1 = "00000000".getBytes(); //$NON-NLS-1$
        byte[] str2 = "0".getBytes(); //$NON-NLS-1$
        byte[] strForm = "00000000".getBytes(); //$NON-NLS-1$
        int fileLen = filecontent.length;
        int nameLen = fileNameBs.length;
        str2 = Integer.toString(nameLen, 10).getBytes();
        // The first inner field counts everything after itself: the 8-byte name-length field, the
        // name and the content.
        byte[] str3 = Integer.toString(fileLen + nameLen + 8, 10)
                .getBytes();
        // Size is 16 header bytes plus name plus content.
        byte[] StrFileSubTotal = new byte[16 + nameLen + filecontent.length];
        // Left-pads by copying 8 minus the digit count of zero characters; a value with more than
        // 8 digits makes that count negative and arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(str1, 0, StrFileSubTotal, 0, 8 - str3.length);
        System.arraycopy(str3, 0, StrFileSubTotal, 8 - str3.length, str3.length);

        System.arraycopy(str1, 0, StrFileSubTotal, 8, 8 - str2.length);
        System.arraycopy(str2, 0, StrFileSubTotal, 16 - str2.length, str2.length);
        // The name starts right after the two 8-byte fields, and the content follows the name.
        System.arraycopy(fileNameBs, 0, StrFileSubTotal, 16, fileNameBs.length);

        System.arraycopy(filecontent, 0, StrFileSubTotal, 16
                + fileNameBs.length, filecontent.length);
        // The outer length is the full size of the inner block.
        str2 = Integer.toString(StrFileSubTotal.length, 10).getBytes();

        // Outer block: 16 header bytes plus the inner block.
        byte[] strFinal = new byte[16 + StrFileSubTotal.length];
        // The outer block starts with eight literal zero characters.
        System.arraycopy(strForm, 0, strFinal, 0, 8);

        System.arraycopy(str1, 0, strFinal, 8, 8 - str2.length);

        System.arraycopy(str2, 0, strFinal, 16 - str2.length, str2.length);
        System.arraycopy(StrFileSubTotal, 0, strFinal, 16,
                StrFileSubTotal.length);

        return strFinal;
    }

    public NetSignResult PBCDetachedSignature(byte[] plainText, String subject, byte[] pwd)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("DetachedSignProcessor");

        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setPlainText(plain);

        req.setUsedTSA(false);
        req.setSignCertDN(subject);
        // The password bytes travel through setApiPasswd; TSA is always off and no digest
        // algorithm is set, unlike detachedSignature.
        req.setApiPasswd(pwd);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult PBCRAWSignature(byte[] plainText, String subject, byte[] pwd)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("RAWSignProcessor");

        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setPlainText(plain);

        req.setUsedTSA(false);
        req.setSignCertDN(subject);
        // RAW counterpart of PBCDetachedSignature: password sent, TSA off, transCert not set.
        req.setApiPasswd(pwd);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult pdfEncrypt(X509Certificate encCert, PDFParameters para)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("EncryptPDFByCertProcessor");

        // The PDF is zipped then encrypted; the certificate is attached only when non-empty and
        // the owner password only when non-null.
        byte[] source = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        source = NetSignAgentUtil.checkAndEncrypt(source, req);
        req.setPlainText(source);

        if (!DataUtils.isEmpty(encCert)) {
            req.setCert(NetSignAgentUtil.transcertificate(encCert));
        }

        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .pdfEncryptResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * Pdf签名
     *
     * @param para    pdf参数
     * @param useTSA   useTSA
     * @return  NetSignResult      返回结果
     *
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public NetSignResult pdfSignature(PDFParameters para, boolean useTSA)
            throws NetSignAgentException, ServerProcessException
    {
        NSMessage req = NetSignAgentUtil
                .createMessage("PDFSignatureProcessor");

        // Zip then encrypt, as for every PDF operation shown.
        byte[] source = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        source = NetSignAgentUtil.checkAndEncrypt(source, req);

        req.setPlainText(source);

        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }

        ArrayList pdfRequests = para.getRectangles();
        // At least one signature rectangle is required; none fails with -1028 before the request
        // is sent.
        if (pdfRequests == null || pdfRequests.size() <= 0) {
            throw new NetSignAgentException(-1028,
                    "Pdf signature rectangle is null"); //$NON-NLS-1$
        }

        req.setPDFSignatureRectangles(pdfRequests);
        req.setUsedTSA(useTSA);

        // Images are always set, even when null, whereas PFXs and stamps are attached only when
        // non-null.
        req.setPdfImages(para.getImages());
        if (para.getPdfPfxs() != null) {
            req.setPdfPfxs(para.getPdfPfxs());
        }
        if (para.getPdfStamps() != null) {
            req.setPdfStamps(para.getPdfStamps());
        }
        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .pdfSignatureResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * pdf签名, 不使用时间戳
     * @param para     参数
     * @return NetSignResult         响应对象
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public NetSignResult pdfSignature(PDFParameters para)
            throws ServerProcessException, NetSignAgentException {

        // Convenience overload: signs without a timestamp.
        return pdfSignature(para, false);
    }

    /**
     * pdf扩展私有拆解验签
     *
     * @param para        参数
     * @param needCert     是否需要证书
     * @return NetSignResult         响应对象
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public NetSignResult pdfExtDisassembleVerify(PDFParameters para, boolean needCert)
            throws ServerProcessException, NetSignAgentException {

        NSMessage req = NetSignAgentUtil.createMessage("PDFExtDisassembleVerifyProcessor");

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult pdfSignWithPFX(PDFParameters para, byte[] pfx, String pfxpin, boolean isuseTSA)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureWithPFXProcessor");

        // Same preparation as pdfSignature; the rectangle rule is repeated because this processor
        // also needs positions.
        byte[] source = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        source = NetSignAgentUtil.checkAndEncrypt(source, req);
        req.setPlainText(source);

        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }

        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests == null || pdfRequests.size() <= 0) {
            throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
        }
        req.setPDFSignatureRectangles(pdfRequests);
        if (para.getPdfStamps() != null) {
            req.setPdfStamps(para.getPdfStamps());
        }

        req.setPdfImages(para.getImages());
        req.setUsedTSA(isuseTSA);
        // The caller's PFX travels in crypto text and its PIN, when non-null, in TSA text; the
        // array overloads of pdfSignWithSceneCert pass the same PFX and PIN for every document.
        req.setCryptoText(pfx);
        if (pfxpin != null) {
            req.setTSAText(pfxpin.getBytes());
        }

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);
        freeObjects(req, res);

        return result;
    }

    public NetSignResult pdfSignWithPFX(PDFParameters para, boolean isuseTSA)
            throws NetSignAgentException, ServerProcessException {
        // This variant takes PFXs from para.getPdfPfxs() instead of separate arguments and
        // attaches them only when non-null.
        NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureWithPFXProcessor");

        byte[] source = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        source = NetSignAgentUtil.checkAndEncrypt(source, req);
        req.setPlainText(source);

        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }

        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests == null || pdfRequests.size() <= 0) {
            throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
        }
        req.setPDFSignatureRectangles(pdfRequests);

        req.setPdfImages(para.getImages());
        req.setUsedTSA(isuseTSA);
        if (para.getPdfPfxs() != null) {
            req.setPdfPfxs(para.getPdfPfxs());
        }
        if (para.getPdfStamps() != null) {
            req.setPdfStamps(para.getPdfStamps());
        }

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);
        freeObjects(req, res);

        return result;
    }

    public NetSignResult pdfSignWithSceneCert(PDFParameters[] para, byte[] pfx, String pin) {

        // Signs each document independently with the same PFX and PIN and without TSA; one failure
        // does not stop the loop, it only fills that entry's returnCode and returnMsg.
        List list = new ArrayList();

        for (int i = 0; i < para.length; i++) {
            Map map = new HashMap();
            try {
                // A null element is reported as -1026 in its own slot and is not sent.
                if (para[i] == null) {
                    map.put("returnCode", new Integer(-1026));
                    map.put("returnMsg", "Param PDFParameters is null");
                } else {
                    NetSignResult nsResult = pdfSignWithPFX(para[i], pfx, pin, false);
                    // The signed PDF is read back under "Base64_Signed_Text" and stored as
                    // "pdfSignature"; the return code is the integer result of the call.
                    byte[] signature = (byte[]) nsResult.getResult("Base64_Signed_Text");
                    map.put("returnCode", new Integer(nsResult.getResult()));
                    map.put("returnMsg", "Success");
                    map.put("pdfSignature", signature);
                }
            } catch (ServerProcessException e) {
                map.put("returnCode", new Integer(e.getErrorCode()));
                map.put("returnMsg", e.getMessage());
            } catch (NetSignAgentException e) {
                map.put("returnCode", new Integer(e.getErrorCode()));
                map.put("returnMsg", e.getMessage());
            }
            // Entries are appended in input order, so list index i always describes para[i].
            list.add(map);
        }
        return NetSignAgentUtil.pdfSignatureResult(list);
    }

    /**
     * Pdf验签
     * @param para
     * @param needCert
     * @return ArrayList
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public ArrayList pdfVerify(PDFParameters para, boolean needCert)
            throws NetSignAgentException, ServerProcessException {
        // Verification returns a list, one element per signature, built by pdfVerifyResult;
        // needCert is sent as transCert.
        NSMessage req = NetSignAgentUtil.createMessage("PDFVerifyProcessor");

        byte[] source = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        source = NetSignAgentUtil.checkAndEncrypt(source, req);

        req.setTransCert(needCert);
        req.setPlainText(source);

        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }

        NSMessageOpt res = sendMsgAndCheck(req);
        ArrayList result = NetSignAgentUtil.pdfVerifyResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * Raw afterwards verify processor.
     * @param plainText the content to be signed
     * @param signedText the signature
     * @param cert the cert of signer
     * @return the returned result
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public NetSignResult rawAfterwardsVerify(byte[] plainText, String signedText,
                                             X509Certificate cert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("RAWAfterwardsVerifyProcessor");

        // signedText is Base64 text; the plainText parameter is reassigned to its zipped and
        // encrypted form, which does not change the caller's array.
        byte[] crypto = NetSignAgentUtil.decode(signedText);
        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
        req.setCryptoText(crypto);
        req.setPlainText(plainText);
        // The signer certificate is attached only when non-empty, after transcertificate.
        if (!DataUtils.isEmpty(cert)) {
            req.setCert(NetSignAgentUtil.transcertificate(cert));
        }

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult rawAfterwardsVerify(byte[] plainText, String signedText,
                                             String digestAlg, X509Certificate cert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("RAWAfterwardsVerifyProcessor");

        // Same as the three-argument form with an optional digest algorithm.
        byte[] crypto = NetSignAgentUtil.decode(signedText);
        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
        req.setCryptoText(crypto);
        req.setPlainText(plainText);
        if (!DataUtils.isEmpty(cert)) {
            req.setCert(NetSignAgentUtil.transcertificate(cert));
        }

        // An empty digestAlg is left unset rather than sent as an empty string.
        if (digestAlg != null && !"".equals(digestAlg)) { //$NON-NLS-1$
            req.setDigestAlg(digestAlg);
        }

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    /**
     * pdfSignature with extended stamp
     *
     * @param para 参数
     * @param isuseTSA  useTSA
     * @return NetSignResult    响应对象
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException
     */
    public NetSignResult pdfSignatureWithExtStamp(PDFParameters para, boolean isuseTSA)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("PDFSignatureProcessor");

        // Same as pdfSignature but sends no TSA flag and no PFXs; stamps are attached when
        // present.
        byte[] source = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        source = NetSignAgentUtil.checkAndEncrypt(source, req);

        req.setPlainText(source);

        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }

        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests == null || pdfRequests.size() <= 0) {
            throw new NetSignAgentException(-1028,
                    "Pdf signature rectangle is null"); //$NON-NLS-1$
        }

        req.setPDFSignatureRectangles(pdfRequests);

        req.setPdfImages(para.getImages());

        if (para.getPdfStamps() != null) {
            req.setPdfStamps(para.getPdfStamps());
        }

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .pdfSignatureResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * Raw signature processor.
     * @param plainText the data to be signed
     * @param subject the dn of cert to sign
     * @param useTSA whether use tsa
     * @return the returned result
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public NetSignResult rawSignature(byte[] plainText, String subject,
                                      boolean useTSA) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("RAWSignProcessor");

        // No digest algorithm is set in this overload; only subject and the TSA flag travel with
        // the plaintext.
        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setPlainText(plain);
        req.setUsedTSA(useTSA);
        req.setSignCertDN(subject);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * Raw signature processor.
     * @param plainText the content to be signed
     * @param subject the dn of cert to sign
     * @param digestAlg the digest algorithm
     * @param useTSA whether use tsa
     * @return the returned result
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public NetSignResult rawSignature(byte[] plainText, String subject,
                                      String digestAlg, boolean useTSA) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("RAWSignProcessor");

        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setPlainText(plain);
        req.setUsedTSA(useTSA);

        // Empty digestAlg is left unset; subject is set afterwards unconditionally.
        if (digestAlg != null && !"".equals(digestAlg)) { //$NON-NLS-1$
            req.setDigestAlg(digestAlg);
        }
        req.setSignCertDN(subject);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * raw Sign With PFX

     * @param plainText  the original data
     * @param digestAlg  digestAlg
     * @param pfx    the pfx contant
     * @param pfxpin  password of the pfx
     * @param useTSA   useTSA
     * @return  NetSignResult the signature with a RAW format
     */
    public NetSignResult rawSignWithPFX(byte[] plainText, String digestAlg,
                                        byte[] pfx, String pfxpin, boolean useTSA)
            throws NetSignAgentException, ServerProcessException {

        NSMessage req = NetSignAgentUtil.createMessage("RAWSignWithPFXProcessor");

        byte[] plain = plainText;

        // Zip then encrypt; the PFX and PIN are placed in the same fields as in
        // detachedSignWithPFX.
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setPlainText(plain);

        req.setUsedTSA(useTSA);

        if (digestAlg != null && !"".equals(digestAlg)) { //$NON-NLS-1$
            req.setDigestAlg(digestAlg);
        }

        // PFX in hash value, PIN in TSA text as default-charset bytes; a null pfxpin throws
        // NullPointerException before sending.
        req.setHashValue(pfx);
        req.setTSAText(pfxpin.getBytes());

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.signatureResult(res);

        freeObjects(req, res);

        return result;

    }

    public NetSignResult rawVerify(byte[] plainText, byte[] signedText,
                                   String tsaText, PublicKey publickey) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("RAWVerifyProcessor");

        // Raw verify by public key: the signature bytes are sent as given, the plaintext zipped
        // and encrypted.
        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
        req.setCryptoText(signedText);
        req.setPlainText(plainText);

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        // The key is normalised by transpublickey before being set.
        req.setPublicKey(NetSignAgentUtil.transpublickey(publickey));

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil.rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult rawVerify(byte[] plainText, byte[] signedText, String tsaText,
                                   PublicKey publickey, String digestAlg) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("RAWVerifyProcessor");

        // Public-key variant with an optional digest algorithm, set only when non-empty.
        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
        req.setCryptoText(signedText);
        req.setPlainText(plainText);

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setPublicKey(NetSignAgentUtil.transpublickey(publickey));
        if (digestAlg != null && !"".equals(digestAlg)) { //$NON-NLS-1$
            req.setDigestAlg(digestAlg);
        }

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult rawVerify(byte[] plainText, byte[] signedText, String tsaText, String certDN) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("RAWVerifyProcessor");

        // Signer named by certDN; signature bytes sent as given.
        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

        byte[] crypto = signedText;
        req.setCryptoText(crypto);
        req.setPlainText(plainText);

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setSignCertDN(certDN);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult rawVerify(byte[] plainText, byte[] signedText, String tsaText, String certDN,
                                   String digestAlg) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("RAWVerifyProcessor");

        // certDN variant with optional digest algorithm.
        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

        byte[] crypto = signedText;
        req.setCryptoText(crypto);
        req.setPlainText(plainText);

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setSignCertDN(certDN);
        if (digestAlg != null && !"".equals(digestAlg)) { //$NON-NLS-1$
            req.setDigestAlg(digestAlg);
        }

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult rawVerify(byte[] plainText, byte[] signedText, String digestAlg,
                                   String tsaText, X509Certificate cert) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("RAWVerifyProcessor");

        // Certificate variant with the digest algorithm argument placed before tsaText; the
        // certificate is attached only when non-empty.
        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
        req.setCryptoText(signedText);
        if (digestAlg != null && !"".equals(digestAlg)) { //$NON-NLS-1$
            req.setDigestAlg(digestAlg);
        }
        req.setPlainText(plainText);

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        if (!DataUtils.isEmpty(cert)) {
            req.setCert(NetSignAgentUtil.transcertificate(cert));
        }

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult rawVerify(byte[] plainText, byte[] signedText, String tsaText,
                                   X509Certificate cert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("RAWVerifyProcessor");

        // Certificate variant without a digest algorithm.
        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
        req.setCryptoText(signedText);
        req.setPlainText(plainText);

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        if (!DataUtils.isEmpty(cert)) {
            req.setCert(NetSignAgentUtil.transcertificate(cert));
        }

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult rawVerify(byte[] plainText, String signedText, String tsaText,
                                   PublicKey publickey) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

        // Base64 overload of the public-key form; decoding uses NetSignAgentUtil.decode.
        byte[] crypto = NetSignAgentUtil.decode(signedText);
        req.setCryptoText(crypto);
        req.setPlainText(plainText);

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setPublicKey(NetSignAgentUtil.transpublickey(publickey));

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil.rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult rawVerify(byte[] plainText, String signedText, String tsaText, String digestAlg,
                                   PublicKey publickey) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

        // Base64, public key and optional digest algorithm.
        byte[] crypto = NetSignAgentUtil.decode(signedText);
        req.setCryptoText(crypto);
        req.setPlainText(plainText);
        if (digestAlg != null && !"".equals(digestAlg)) { //$NON-NLS-1$
            req.setDigestAlg(digestAlg);
        }

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setPublicKey(NetSignAgentUtil.transpublickey(publickey));

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil.rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult rawVerify(byte[] plainText, String signedText, String tsaText,
                                   String certDN) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

        // Base64 signature, signer named by certDN.
        byte[] crypto = NetSignAgentUtil.decode(signedText);
        req.setCryptoText(crypto);
        req.setPlainText(plainText);

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setSignCertDN(certDN);

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil.rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult rawVerify(byte[] plainText, String signedText, String tsaText, String digestAlg,
                                   String certDN) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

        // Base64 signature, optional digest algorithm, signer by certDN.
        byte[] crypto = NetSignAgentUtil.decode(signedText);
        req.setCryptoText(crypto);
        req.setPlainText(plainText);
        if (digestAlg != null && !"".equals(digestAlg)) { //$NON-NLS-1$
            req.setDigestAlg(digestAlg);
        }

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);
        req.setSignCertDN(certDN);

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil.rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult rawVerify(byte[] plainText, String signedText, String digestAlg,
                                   String tsaText, X509Certificate cert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("RAWVerifyProcessor");

        // Base64 signature with optional digest algorithm and certificate object.
        byte[] crypto = NetSignAgentUtil.decode(signedText);
        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
        req.setCryptoText(crypto);
        req.setPlainText(plainText);
        if (digestAlg != null && !"".equals(digestAlg)) { //$NON-NLS-1$
            req.setDigestAlg(digestAlg);
        }

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);
        if (!DataUtils.isEmpty(cert)) {
            req.setCert(NetSignAgentUtil.transcertificate(cert));
        }

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult rawVerify(byte[] plainText, String signedText, String tsaText,
                                   X509Certificate cert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

        // Base64 signature with certificate object and no digest algorithm.
        byte[] crypto = NetSignAgentUtil.decode(signedText);
        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
        req.setCryptoText(crypto);
        req.setPlainText(plainText);

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        if (!DataUtils.isEmpty(cert)) {
            req.setCert(NetSignAgentUtil.transcertificate(cert));
        }

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil
                .rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult rawVerify4QLBKB(byte[] plainText, String signedText, String digestAlg,
                                         X509Certificate cert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("VerifyQLBKeyBusinessProcessor");

        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

        // Decoded with base64Decode, so malformed or empty Base64 becomes a null crypto text
        // rather than an exception.
        req.setCryptoText(base64Decode(signedText));
        req.setDigestAlg(digestAlg);
        req.setPlainText(plainText);
        if (!DataUtils.isEmpty(cert)) {
            req.setCert(NetSignAgentUtil.transcertificate(cert));
        }
        // The certificate is always requested back; digestAlg is sent even if null.
        req.setTransCert(true);

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil.rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult RAWVerify4UKey2G(byte[] plainText, byte[] signed,
                                          X509Certificate cert, String digestAlg, String standard)
            throws NetSignAgentException, ServerProcessException {
        // standard is used directly as the processor name, so the caller decides which server
        // processor performs the check.
        NSMessage req = NetSignAgentUtil
                .createMessage(standard);

        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

        req.setCryptoText(signed);
        req.setDigestAlg(digestAlg);
        req.setPlainText(plainText);
        if (!DataUtils.isEmpty(cert)) {
            req.setCert(NetSignAgentUtil.transcertificate(cert));
        }
        // The certificate is always requested back, and rawVerifyResult builds the result from the
        // response.
        req.setTransCert(true);

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil.rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult RAWVerify4UKey2G(byte[] plainText, String signedText, X509Certificate cert,
                                          String digestAlg, String standard) throws NetSignAgentException, ServerProcessException {
        // base64Decode turns bad input into null rather than throwing.
        return RAWVerify4UKey2G(plainText, base64Decode(signedText),
                cert, digestAlg, standard);
    }

    /**
     * Send message and check result.
     * @param req request message
     * @return response message
     * @throws NetSignAgentException NetSignAgentException; ServerProcessException
     */
    public NSMessageOpt sendMsgAndCheck(NSMessage req)
            throws NetSignAgentException, ServerProcessException {
        NSMessageOpt resp = null;
        try {
            // Pooled long connections or one-shot short connections, chosen on each call from the
            // configuration.
            if (netSignAgentRes.isUseConnectionPool()) {
                resp = cm.sendMessageUsingLongConnection(req);
            } else {
                resp = cm.sendMessageUsingShrotConnection(req);
            }
        } catch (Exception e) {
            ConsoleLogger.logException(e);
            // NetSignAgentException is rethrown unchanged; every other exception, including a
            // NullPointerException from a cm that was never initialised, is logged and wrapped as
            // -1006 carrying its toString text.
            if (e instanceof NetSignAgentException) {
                throw (NetSignAgentException) e;
            } else {
                NetSignAgentException nsae = new NetSignAgentException(-1006, e.toString());
                throw nsae;
            }
        }
        // Transport succeeded; an error reported in the response still becomes a
        // ServerProcessException here, so callers only ever receive responses that passed
        // checkResult.
        checkResult(resp);

        return resp;
    }

    /**
     * set out printer
     *
     * @param writer
     */
    public void setDebugWriter(PrintWriter writer) {
        _writer = writer;
    }

    /**
     * unstandardDetachedSignature
     *
     * @param plainText     	the plain text to be signed
     * @param subject          the DN of the sign cert
     * @param useTSA          whether use time stamp
     * @param standard         the tag String for getting temlate of p7
     * @return the NetSignResult include the p7 signature
     * @throws NetSignAgentException  agent exception
     * @throws ServerProcessException server exception
     */
    public NetSignResult unstandardDetachedSignature(byte[] plainText,
                                                     String subject, boolean useTSA, String standard)
            throws NetSignAgentException, ServerProcessException {
        // The processor name is standard plus "DetachedSignProcessor", e.g. "ABC" gives
        // "ABCDetachedSignProcessor"; a null standard gives "nullDetachedSignProcessor" through
        // string concatenation.
        NSMessage req = NetSignAgentUtil
                .createMessage(standard + "DetachedSignProcessor"); //$NON-NLS-1$

        // No digest algorithm is sent; the signer is named by DN and the plaintext is zipped and
        // encrypted.
        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setPlainText(plain);

        req.setUsedTSA(useTSA);
        req.setSignCertDN(subject);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * unstandardDetachedVerify
     *
     * @param plainText     the main data of the p7bs
     * @param signedText    the data of the p7bs
     * @param needCert      whether to include sign cert
     * @param tsaText       time stamp token
     * @param standard      the tag String for getting temlate of p7
     * @return  NetSignResult   the NetSignResult to include the verify result
     * @throws NetSignAgentException    agent exception
     * @throws ServerProcessException   server exception
     */
    public NetSignResult unstandardDetachedVerify(byte[] plainText,
                                                  String signedText, String tsaText, boolean needCert, String standard)
            throws NetSignAgentException, ServerProcessException {
        // Processor name is standard plus "DetachedVerifyProcessor"; the Base64 signature is
        // decoded but not zipped or encrypted.
        NSMessage req = NetSignAgentUtil
                .createMessage(standard + "DetachedVerifyProcessor"); //$NON-NLS-1$

        byte[] crypto = NetSignAgentUtil.decode(signedText);
        byte[] plaintext = plainText;
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);

        req.setCryptoText(crypto);
        req.setPlainText(plaintext);

        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setTransCert(needCert);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .detachedVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    /**
     * Verify cert chain
     *
     * @param certDN   the DN of the cert to be verified
     * @return   the information of the result
     * @throws NetSignAgentException agent exception
     * @throws ServerProcessException server exception
     */
    public String VerifyCertChainProcessor(String certDN)
            throws NetSignAgentException, ServerProcessException {
        // The signer is named only by DN; nothing else is set on the request.
        NSMessage req = NetSignAgentUtil.createMessage("VerifyCertChainProcessor");

        req.setSignCertDN(certDN);

        NSMessageOpt resp = sendMsgAndCheck(req);

        // Returns six comma-joined values: issuer subject, end time, serial, start time,
        // certificate and result code. A DN with several components contains commas itself, so the
        // string cannot be split back by position.
        StringBuffer sb = new StringBuffer();
        sb.append(resp.getSignIssuerSubject()).append(","); //$NON-NLS-1$
        sb.append(resp.getSignEndtime()).append(","); //$NON-NLS-1$
        sb.append(resp.getSignSerNumber()).append(","); //$NON-NLS-1$
        sb.append(resp.getSignStartTime()).append(","); //$NON-NLS-1$
        // The certificate is appended through its toString text, not an encoded form.
        sb.append(resp.getCert()).append(","); //$NON-NLS-1$
        sb.append(resp.getResult());

        return sb.toString();
    }

    public NetSignResult verifyCertificate(X509Certificate cert)
            throws NetSignAgentException, ServerProcessException {
        // The certificate is sent as given, without transcertificate, and transCert is set.
        NSMessage req = NetSignAgentUtil.createMessage("VerifyCertProcessor");

        req.setTransCert(true);
        req.setCert(cert);

        NSMessageOpt res = sendMsgAndCheck(req);

        // Only five signer fields are copied from the response into the result map; the response's
        // result code is not included.
        HashMap map = new HashMap();
        map.put("Sign_Subject", res.getSignSubject());
        map.put("Sign_Ser_Number", res.getSignSerNumber());
        map.put("Sign_Issuer_Subject", res.getSignIssuerSubject());
        map.put("Sign_Start_Time", res.getSignStartTime());
        map.put("Sign_End_Time", res.getSignEndtime());

        return new NetSignResult(map);
    }

    /**
     * XML ALIPay 格式签名
     *
     * @param xml  	the xmldata to be signed
     * @param subjectDN the DN of the sign cert
     * @return the xmldata with signature
     * @throws NetSignAgentException  agent exception
     * @throws ServerProcessException server exception
     */
    public NetSignResult XMLAlipaySign(byte[] xml, String subjectDN)
            throws NetSignAgentException, ServerProcessException {
        // Format-specific XML signing: the document is zipped and encrypted, and an empty or null
        // subjectDN leaves the signer unset.
        NSMessage req = NetSignAgentUtil.createMessage("XMLAlipaySignProcessor");

        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);

        req.setPlainText(xml);

        if (subjectDN != null && !subjectDN.equals("")) { //$NON-NLS-1$
            req.setSignCertDN(subjectDN);
        }

        NSMessage resp = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil.xmlSignatureResult(resp);

        freeObjects(req, resp);

        xml = null;

        return rt;
    }

    /**
     * XML ALIPay 格式验签
     * @param xml 需要验签的原文
     * @param cert  验签时的证书
     * @return 原文列表:如果原文是xml形式，此处返回的是canonialize过的域中的值
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public ArrayList XMLAlipayVerify(byte[] xml, X509Certificate cert)
            throws NetSignAgentException, ServerProcessException {
        // Format-specific XML verify; cert is set even when null.
        NSMessage req = NetSignAgentUtil
                .createMessage("XMLAlipayVerifyProcessor");

        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);

        req.setPlainText(xml);

        req.setCert(cert);

        NSMessageOpt resp = sendMsgAndCheck(req);
        ArrayList rt = NetSignAgentUtil.xmlVerifyResult(resp);

        freeObjects(req, resp);

        xml = null;

        return rt;
    }

    /**
     * XMLVerifyByCertProcessor
     * @param xml  the data to verify，canonical
     * @param cert  the cert used to verify
     * @return the argreement to return
     * @throws NetSignAgentException agent excpetion
     * @throws ServerProcessException server exception
     */
    public ArrayList XMLVerifyByCert(byte[] xml, X509Certificate cert) throws NetSignAgentException, ServerProcessException {
        // Generic verify by certificate; the same zip/encrypt steps and list result as the
        // format-specific verify.
        NSMessage req = NetSignAgentUtil
                .createMessage("XMLVerifyByCertProcessor");

        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);

        req.setPlainText(xml);

        req.setCert(cert);

        NSMessageOpt resp = sendMsgAndCheck(req);
        ArrayList rt = NetSignAgentUtil.xmlVerifyResult(resp);

        freeObjects(req, resp);

        xml = null;

        return rt;
    }

    /**
     * XML Detached Sign
     *
     * @param xml           the plain text to be signed
     * @param needCanonial  whether needed canonicalize
     * @param tbsID          the ID of the xml node to be signed
     * @param signCertSubject   the DN of the cert used to sign
     * @param sigID             the ID of the signature node to be generated
     * @return   XMLSignatureResult including
     * @throws NetSignAgentException  agent exception
     * @throws ServerProcessException server exception
     */
    public NetSignResult XMLDetachedSign(byte[] xml, boolean needCanonial, String tbsID,
                                         String signCertSubject, String sigID)
            throws NetSignAgentException, ServerProcessException {

        // Optional local canonicalisation happens before zip and encrypt, so the server receives
        // the canonical form.
        if (needCanonial) {
            try {
                xml = NetSignAgentUtil.xmlCanonical(xml);
            } catch (Exception e) {
                e.printStackTrace();
                // Canonicalisation failures become -1029 after the stack trace is printed.
                throw new NetSignAgentException(-1029, e.toString());
            }
        }

        NSMessage req = NetSignAgentUtil.createMessage("XMLDatechedSignProcessor");

        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);

        req.setPlainText(xml);
        // Signer DN and signature ID are only set when non-empty; the reference ID below is set
        // unconditionally.
        if (signCertSubject != null && !signCertSubject.equals("")) { //$NON-NLS-1$
            req.setSignCertDN(signCertSubject);
        }
        if (sigID != null && !sigID.equals("")) { //$NON-NLS-1$
            req.setXmlSigID(sigID);
        }
        // 此处需设置
        req.setXmlReferenceURI(tbsID);
        NSMessage resp = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil
                .xmlSignatureResult(resp);

        freeObjects(req, resp);

        xml = null;

        return rt;
    }

    public NetSignResult XMLDetachedSign(byte[] xml, boolean needCanonial, String tbsID,
                                         String signCertSubject, String sigID, String digestAlg, String canonicalType)
            throws NetSignAgentException, ServerProcessException {

        // Same as the single-reference form, plus digestAlg and canonicalType.
        if (needCanonial) {
            try {
                xml = NetSignAgentUtil.xmlCanonical(xml);
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetSignAgentException(-1029, e.toString());
            }
        }

        NSMessage req = NetSignAgentUtil
                .createMessage("XMLDatechedSignProcessor");

        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);

        req.setPlainText(xml);
        if (signCertSubject != null && !signCertSubject.equals("")) { //$NON-NLS-1$
            req.setSignCertDN(signCertSubject);
        }
        if (sigID != null && !sigID.equals("")) { //$NON-NLS-1$
            req.setXmlSigID(sigID);
        }
        // 此处需设置
        req.setXmlReferenceURI(tbsID);

        req.setDigestAlg(digestAlg);

        // canonicalType travels in the request's bankID field.
        req.setBankID(canonicalType);

        NSMessage resp = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil
                .xmlSignatureResult(resp);

        freeObjects(req, resp);

        xml = null;

        return rt;
    }

    /**
     * XMLDetachedSign processor.
     * @param xml the data to be signed
     * @param needCanonial whether canonialized
     * @param tbsID the refence id(s) the signature includes
     * @param signCertSubject the cert used to sign
     * @param sigID the signature id
     * @return the returned result
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public NetSignResult XMLDetachedSign(byte[] xml, boolean needCanonial, String[] tbsID,
                                         String signCertSubject, String sigID)
            throws NetSignAgentException, ServerProcessException {

        if (needCanonial) {
            try {
                xml = NetSignAgentUtil.xmlCanonical(xml);
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetSignAgentException(-1029, e.toString());
            }
        }

        NSMessage req = NetSignAgentUtil
                .createMessage("XMLDatechedSignProcessor");

        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);

        req.setPlainText(xml);
        if (signCertSubject != null && !signCertSubject.equals("")) { //$NON-NLS-1$
            req.setSignCertDN(signCertSubject);
        }
        if (sigID != null && !sigID.equals("")) { //$NON-NLS-1$
            req.setXmlSigID(sigID);
        }
        // 此处需设置
        StringBuffer sb = new StringBuffer();
        // Reference IDs are joined with commas, e.g. {"a","b"} gives "a,b"; an empty array gives
        // an empty string and a null array throws NullPointerException.
        for (int i = 0; i < tbsID.length; i++) {
            sb.append(tbsID[i]);
            if (i < tbsID.length - 1) {
                sb.append(","); //$NON-NLS-1$
            }
        }
        req.setXmlReferenceURI(sb.toString());

        NSMessage resp = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil
                .xmlSignatureResult(resp);

        freeObjects(req, resp);

        xml = null;

        return rt;
    }


    public NetSignResult XMLDetachedSign(byte[] xml, boolean needCanonial, String[] tbsID,
                                         String signCertSubject, String sigID,
                                         String digestAlg, String canonicalType)
            throws NetSignAgentException, ServerProcessException {

        // Multi-reference form with digestAlg and canonicalType added.
        if (needCanonial) {
            try {
                xml = NetSignAgentUtil.xmlCanonical(xml);
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetSignAgentException(-1029, e.toString());
            }
        }

        NSMessage req = NetSignAgentUtil
                .createMessage("XMLDatechedSignProcessor");

        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);

        req.setPlainText(xml);
        if (signCertSubject != null && !signCertSubject.equals("")) { //$NON-NLS-1$
            req.setSignCertDN(signCertSubject);
        }
        if (sigID != null && !sigID.equals("")) { //$NON-NLS-1$
            req.setXmlSigID(sigID);
        }
        // 此处需设置
        StringBuffer sb = new StringBuffer();
        // Same comma join as the plain multi-reference overload.
        for (int i = 0; i < tbsID.length; i++) {
            sb.append(tbsID[i]);
            if (i < tbsID.length - 1) {
                sb.append(","); //$NON-NLS-1$
            }
        }
        req.setXmlReferenceURI(sb.toString());

        NSMessage resp = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil
                .xmlSignatureResult(resp);

        freeObjects(req, resp);

        xml = null;

        return rt;
    }

    /**
     * XML enveloped sign
     * @param xml
     * @param needCanonial
     * @param signCertSubject
     * @param sigID
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public NetSignResult XMLEnvelopedSign(byte[] xml, boolean needCanonial, String signCertSubject,
                                          String sigID) throws NetSignAgentException, ServerProcessException {

        // Canonicalises locally when requested and fails with -1029 on error.
        if (needCanonial) {
            try {
                xml = NetSignAgentUtil.xmlCanonical(xml);
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetSignAgentException(-1029, e.toString());
            }
        }

        NSMessage req = NetSignAgentUtil.createMessage("XMLEnvelopedSignProcessor");

        // The same flag is also sent on the request in addition to controlling the local step.
        req.setNeedCanonial(needCanonial);

        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);

        req.setPlainText(xml);
        if (signCertSubject != null && !signCertSubject.equals("")) { //$NON-NLS-1$
            req.setSignCertDN(signCertSubject);
        }
        if (sigID != null && !sigID.equals("")) { //$NON-NLS-1$
            req.setXmlSigID(sigID);
        }

        NSMessage resp = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil
                .xmlSignatureResult(resp);

        freeObjects(req, resp);

        xml = null;

        return rt;
    }

    public NetSignResult XMLEnvelopedSign(byte[] xml, boolean needCanonial, String signCertSubject,
                                          String sigID, String digestAlg, String canonicalType)
            throws NetSignAgentException, ServerProcessException {

        if (needCanonial) {
            try {
                xml = NetSignAgentUtil.xmlCanonical(xml);
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetSignAgentException(-1029, e.toString());
            }
        }

        // Enveloped signing with digestAlg and canonicalType; the optional DN and ID are tested
        // with DataUtils.isEmpty.
        NSMessage req = NetSignAgentUtil.createMessage("XMLEnvelopedSignProcessor");

        req.setNeedCanonial(needCanonial);

        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);

        req.setPlainText(xml);
        if (!DataUtils.isEmpty(signCertSubject)) { //$NON-NLS-1$
            req.setSignCertDN(signCertSubject);
        }
        if (!DataUtils.isEmpty(sigID)) { //$NON-NLS-1$
            req.setXmlSigID(sigID);
        }

        req.setDigestAlg(digestAlg);

        // canonicalType travels in bankID, as in the other XML overloads.
        req.setBankID(canonicalType);

        NSMessage resp = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil
                .xmlSignatureResult(resp);

        freeObjects(req, resp);

        xml = null;

        return rt;
    }

    /**
     * XMLEnvelopingSign
     * @param xml
     * @param needCanonial
     * @param signCertSubject
     * @param sigID
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public NetSignResult XMLEnvelopingSign(byte[] xml, boolean needCanonial, String signCertSubject,
                                           String sigID) throws NetSignAgentException, ServerProcessException {
        // Enveloping signing: optional local canonicalisation, then zip and encrypt; the flag
        // itself is not sent.
        if (needCanonial) {
            try {
                xml = NetSignAgentUtil.xmlCanonical(xml);
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetSignAgentException(-1029, e.toString());
            }
        }
        NSMessage req = NetSignAgentUtil.createMessage("XMLEnvelopingSignProcessor");

        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);

        req.setPlainText(xml);
        if (!DataUtils.isEmpty(signCertSubject)) { //$NON-NLS-1$
            req.setSignCertDN(signCertSubject);
        }
        if (!DataUtils.isEmpty(sigID)) { //$NON-NLS-1$
            req.setXmlSigID(sigID);
        }

        NSMessage resp = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .xmlSignatureResult(resp);

        freeObjects(req, resp);
        xml = null;

        return rt;
    }

    public NetSignResult XMLEnvelopingSign(byte[] xml, boolean needCanonial, String signCertSubject,
                                           String sigID, String digestAlg, String canonicalType)
            throws NetSignAgentException, ServerProcessException {

        if (needCanonial) {
            try {
                xml = NetSignAgentUtil.xmlCanonical(xml);
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetSignAgentException(-1029, e.toString());
            }
        }
        // Enveloping form with digestAlg and canonicalType, the latter carried in bankID.
        NSMessage req = NetSignAgentUtil.createMessage("XMLEnvelopingSignProcessor");

        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);

        req.setPlainText(xml);
        if (signCertSubject != null && !signCertSubject.equals("")) { //$NON-NLS-1$
            req.setSignCertDN(signCertSubject);
        }
        if (sigID != null && !sigID.equals("")) { //$NON-NLS-1$
            req.setXmlSigID(sigID);
        }

        req.setDigestAlg(digestAlg);

        req.setBankID(canonicalType);

        NSMessage resp = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil
                .xmlSignatureResult(resp);

        freeObjects(req, resp);

        xml = null;

        return rt;
    }

    /**
     * XML signature afterwardsVerify
     * @param   xml 需要验签的原始xml
     * @return  xml中包括的所有证书链；xml中包括的所有签名，其中如果某个签名未包含在证书链中，则其签名也时无效的。
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public ArrayList XMLSignatureAfterwardsVerify(byte[] xml, boolean needCanonical, boolean needCert)
            throws NetSignAgentException, ServerProcessException {
        // Canonicalises locally when asked; failures become -1029.
        if (needCanonical) {
            try {
                xml = NetSignAgentUtil.xmlCanonical(xml);
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetSignAgentException(-1029, e.toString());
            }
        }
        NSMessage req = NetSignAgentUtil
                .createMessage("XMLSignatureAfterwardsVerifyProcessor");

        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);

        req.setPlainText(xml);

        // needCert is sent as transCert and needCanonical as its own flag.
        req.setTransCert(needCert);

        req.setNeedCanonial(needCanonical);

        NSMessageOpt resp = sendMsgAndCheck(req);
        ArrayList rt = NetSignAgentUtil.xmlVerifyResult(resp);

        freeObjects(req, resp);

        xml = null;

        return rt;
    }

    /**
     * XML signature verify
     * @param xml
     * @param needCert
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public ArrayList XMLSignatureVerify(byte[] xml, boolean needCanonical, boolean needCert)
            throws NetSignAgentException, ServerProcessException {
        // Same preparation as the afterwards-verify method; only the processor name differs.
        if (needCanonical) {
            try {
                xml = NetSignAgentUtil.xmlCanonical(xml);
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetSignAgentException(-1029, e.toString());
            }
        }
        NSMessage req = NetSignAgentUtil
                .createMessage("XMLSignatureVerifyProcessor");

        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);

        req.setPlainText(xml);

        req.setTransCert(needCert);

        req.setNeedCanonial(needCanonical);

        NSMessageOpt resp = sendMsgAndCheck(req);
        ArrayList rt = NetSignAgentUtil.xmlVerifyResult(resp);

        freeObjects(req, resp);

        xml = null;

        return rt;
    }

    /**
     * XML腾讯财富通格式签名
     *
     * @param xml        the data to sign
     * @param tbsID         ID of the xml node to sign
     * @param signCertSubject
     * @param sigID
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public NetSignResult XMLTenPaySign(byte[] xml, String tbsID, String signCertSubject,
                                       String sigID) throws NetSignAgentException, ServerProcessException {
        // Format-specific XML signing; tbsID is set as the reference URI even when null, unlike
        // the DN and signature ID.
        NSMessage req = NetSignAgentUtil
                .createMessage("XMLTenPaySignProcessor");

        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);

        req.setPlainText(xml);
        if (signCertSubject != null && !signCertSubject.equals("")) { //$NON-NLS-1$
            req.setSignCertDN(signCertSubject);
        }
        if (sigID != null && !sigID.equals("")) { //$NON-NLS-1$
            req.setXmlSigID(sigID);
        }
        // 此处需设置为所签名域的ID
        req.setXmlReferenceURI(tbsID);

        NSMessage resp = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil
                .xmlSignatureResult(resp);

        freeObjects(req, resp);

        xml = null;

        return rt;
    }

    /**
     * XML百付保格式签名
     *
     * @param xml the data to sign
     * @param tbsID ID of the xml node to sign
     * @param signCertSubject the DN of the cert used to sign
     * @param sigID the ID of the signature node to generate
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public NetSignResult XMLBaiFuBaoSign(byte[] xml, String tbsID, String signCertSubject,
                                         String sigID) throws NetSignAgentException, ServerProcessException {
        // Same request shape as the previous format-specific signer with a different processor
        // name.
        NSMessage req = NetSignAgentUtil
                .createMessage("XMLBaiFuBaoSignProcessor");

        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);

        req.setPlainText(xml);
        if (signCertSubject != null && !signCertSubject.equals("")) { //$NON-NLS-1$
            req.setSignCertDN(signCertSubject);
        }
        if (sigID != null && !sigID.equals("")) { //$NON-NLS-1$
            req.setXmlSigID(sigID);
        }
        // 此处需设置为所签名域的ID
        req.setXmlReferenceURI(tbsID);

        NSMessage resp = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil
                .xmlSignatureResult(resp);

        freeObjects(req, resp);

        xml = null;

        return rt;
    }

    /**
     * Fields carry format options: keyName goes in bankName, hasPubCert becomes "1" or "0" in
     * encCertDN, and the reference URI is empty.
     */
    public NetSignResult XMLChinaPortSign(byte[] xml, String signCertSubject,
                                          String sigID, String keyName, boolean hasPubCert)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("XMLChinaPortSignProcessor");

        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);

        req.setPlainText(xml);
        if (signCertSubject != null && !signCertSubject.equals("")) { //$NON-NLS-1$
            req.setSignCertDN(signCertSubject);
        }
        if (sigID != null && !sigID.equals("")) { //$NON-NLS-1$
            req.setXmlSigID(sigID);
        }
        req.setXmlReferenceURI("");
        req.setBankName(keyName);
        req.setEncCertDN(hasPubCert ? "1" : "0");

        NSMessage resp = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil
                .xmlSignatureResult(resp);

        freeObjects(req, resp);

        xml = null;

        return rt;
    }

    private NetSignResult xmlChinaPortEnvelopingSign(byte[] xml, boolean needCanonial,
                                                     String signCertSubject, String sigID, String refId, String keyName)
            throws NetSignAgentException, ServerProcessException {
        // Canonicalises when asked, then zips and encrypts.
        if (needCanonial) {
            try {
                xml = NetSignAgentUtil.xmlCanonical(xml);
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetSignAgentException(-1029, e.toString());
            }
        }
        NSMessage req = NetSignAgentUtil.createMessage("XmlChinaPortEnvelopingSignProcessor");

        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);

        req.setPlainText(xml);
        // DN and signature ID are set even when null; refId travels in bankName and keyName in the
        // symmetric-algorithm field.
        req.setSignCertDN(signCertSubject);
        req.setXmlSigID(sigID);
        req.setBankName(refId);
        req.setSymmetricalAlg(keyName);

        NSMessage resp = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil
                .xmlSignatureResult(resp);

        freeObjects(req, resp);
        return rt;
    }

    public NetSignResult XMLChinaPortEnvelopingSign(byte[] xml, boolean needCanonial,
                                                    String keyName, String signCertSubject, String sigID)
            throws NetSignAgentException, ServerProcessException {
        // At least one of keyName and signCertSubject is required, otherwise a message-only
        // exception is thrown.
        if (DataUtils.isEmpty(keyName) && DataUtils.isEmpty(signCertSubject)) {
            throw new NetSignAgentException("Must offer keyName or signCertSubject");
        }

        // Empty XML fails with -1026 before any request.
        if (DataUtils.isEmpty(xml)) {
            throw new NetSignAgentException(-1026, "Param xml is null."); //$NON-NLS-1$
        }

        // A missing keyName falls back to the signer DN.
        if (DataUtils.isEmpty(keyName)) {
            keyName = signCertSubject;
        }
        // Fixed reference ID passed to the private helper.
        String refId = "dat";
        NetSignResult result = xmlChinaPortEnvelopingSign(xml, needCanonial,
                signCertSubject, sigID, refId, keyName);

        // The result is rebuilt to expose only the signed text and the signature ID.
        byte[] signed = result.getByteArrayResult("Base64_Signed_Text");
        Map map = new HashMap(4, 1f);

        map.put("Base64_Signed_Text", signed);
        map.put("Signature_Id", result.getResult("Signature_Id"));

        return new NetSignResult(map);
    }

    /**
     * XMLSignVerify
     * @param xml
     * @param cert
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public ArrayList xmlSignatureVerify(byte[] xml, boolean needCanonical, X509Certificate cert)
            throws NetSignAgentException, ServerProcessException {

        // Unlike the other XML verifiers, empty input is rejected locally with -1026.
        if (xml == null || xml.length == 0) {
            throw new NetSignAgentException(-1026, "Param xml is null."); //$NON-NLS-1$
        }
        if (needCanonical) {
            try {
                xml = NetSignAgentUtil.xmlCanonical(xml);
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetSignAgentException(-1029, e.toString());
            }
        }
        NSMessage req = NetSignAgentUtil.createMessage("XmlSignVerifyProcessor");
        xml = NetSignAgentUtil.checkAndZip(xml, req);
        xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
        req.setPlainText(xml);
        req.setCert(cert);
        req.setNeedCanonial(needCanonical);

        NSMessageOpt resp = sendMsgAndCheck(req);
        ArrayList rt = NetSignAgentUtil.xmlVerifyResult(resp);

        freeObjects(req, resp);

        return rt;
    }


    /**
     * detachedSignHash
     *
     * @param digest   the digest of the data to sign
     * @param digestAlg   algorithm of digest
     * @param csr    the CSRParameters instance
     * @param useTSA  whether use time stamp
     * @return the NetSignResult include the signature
     * @throws NetSignAgentException  agent exception
     * @throws ServerProcessException   server exception
     */
    public NetSignResult detachedSignHash(byte[] digest,
                                          String digestAlg, CSRParameters csr, boolean useTSA)
            throws ServerProcessException, NetSignAgentException {
        // All three inputs are checked locally, each failing with -1026.
        if (csr == null) {
            throw new NetSignAgentException(-1026, "Param csr is null."); //$NON-NLS-1$
        }
        if (digest == null || digest.length == 0) {
            throw new NetSignAgentException(-1026, "Param plainText is null."); //$NON-NLS-1$
        }
        if (digestAlg == null || digestAlg.length() == 0) {
            throw new NetSignAgentException(-1026, "Param digestAlg is null."); //$NON-NLS-1$
        }

        NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");
        // The digest is sent as is, without zip or encryption, and csr selects the signer.
        req.setPlainText(digest);
        req.setDigestAlg(digestAlg);

        req.setCSRParameters(csr);
        req.setUsedTSA(useTSA);

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.signatureResult(res);

        freeObjects(req, res);

        return result;

    }

    /**
     *detachedSignHash
     *
     * @param digest   the digest of the data to sign
     * @param digestAlg   algorithm of digest
     * @param certId    who will sign the data
     * @param useTSA    whether use time stamp
     * @return the netSignResult include the signature
     */
    public NetSignResult detachedSignHash(byte[] digest, String digestAlg, String certId, boolean useTSA)
            throws ServerProcessException, NetSignAgentException {

        // No checks in this overload; null values go to the server unchanged.
        NSMessage req = NetSignAgentUtil
                .createMessage("DetachedSignHashProcessor");
        req.setPlainText(digest);
        req.setDigestAlg(digestAlg);

        req.setSignCertDN(certId);
        req.setUsedTSA(useTSA);

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.signatureResult(res);

        freeObjects(req, res);

        return result;

    }

    /**
     * detachedAfterwardsVerifyHash
     * @param digest      the digest of data to verify
     * @param signedText   signature of the data, or package of p7s
     * @param digestAlg   algorithm of digest
     * @return  NetSignResult   including the verify result
     *
     * @throws ServerProcessException  agent exception
     * @throws NetSignAgentException    server exception
     */
    public NetSignResult detachedAfterwardsVerifyHash(byte[] digest, String signedText, String digestAlg)
            throws ServerProcessException, NetSignAgentException {
        // Checks the digest, algorithm and signature text in that order, each failing with -1026.
        if (digest == null || digest.length == 0) {
            throw new NetSignAgentException(-1026, "Param digest is null."); //$NON-NLS-1$
        }

        if (digestAlg == null || digestAlg.length() == 0) {
            throw new NetSignAgentException(-1026, "Param digestAlg is null."); //$NON-NLS-1$
        }

        if (signedText == null || signedText.length() == 0) {
            throw new NetSignAgentException(-1026, "Param signedText is null."); //$NON-NLS-1$
        }

        NSMessage req = NetSignAgentUtil
                .createMessage("DetachedAfterwardsVerifyHashProcessor");
        req.setPlainText(digest);
        // The Base64 signature is decoded with Base64.decode and sent unprocessed.
        req.setCryptoText(Base64.decode(signedText));

        req.setDigestAlg(digestAlg);

        NSMessageOpt res = sendMsgAndCheck(req);

        // transCert is set on the response after it arrives, so detachedVerifyResult builds the
        // result as if the certificate had been requested.
        res.setTransCert(true);
        NetSignResult rt = NetSignAgentUtil.detachedVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    private NetSignResult detachedSignature(InputStream plainText,
                                            String digestAlg, CSRParameters csr, boolean useTSA)
            throws NetSignAgentException, ServerProcessException {

        // A null csr or stream fails with -1026 before anything is sent.
        if (csr == null) {
            throw new NetSignAgentException(-1026, "Param csr is null."); //$NON-NLS-1$
        }

        if (plainText == null) {
            throw new NetSignAgentException(-1026, "Param plainText is null."); //$NON-NLS-1$
        }

        // The server first resolves the signer from csr and returns a digest algorithm; the data
        // is then hashed locally and only the digest is signed.
        NSMessageOpt resp = getSignCert(csr, digestAlg, null, true);
        // The algorithm from the response replaces the caller's, so the local hash and the signing
        // request use the same name.
        digestAlg = resp.getDigestAlg();

        resp.getCert();

        // The stream is read to its end here.
        byte[] digestValue = computeStreamDigest(resp, plainText);
        NSMessage req = NetSignAgentUtil
                .createMessage("DetachedSignHashProcessor");
        req.setPlainText(digestValue);
        req.setDigestAlg(digestAlg);

        req.setUsedTSA(useTSA);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    public NetSignResult detachedAfterwardsVerify(InputStream plainText, String signedText)
            throws ServerProcessException, NetSignAgentException {

        if (plainText == null) {
            throw new NetSignAgentException(-1026, "Param plainText is null."); //$NON-NLS-1$
        }

        if (signedText == null || signedText.length() == 0) {
            throw new NetSignAgentException(-1026, "Param signedText is null."); //$NON-NLS-1$
        }

        String digestAlg = null;
        X509Certificate cert = null;
        byte[] cryptoBytes = null;
        // The signature is unpacked locally to learn the digest algorithm and signer certificate;
        // an OID missing from digestOIDName gives a null algorithm.
        try {
            cryptoBytes = Base64.decode(signedText);

            PKCS7SignedData p7 = PKCS7SignedDataParser.parse(cryptoBytes, "INFOSEC");

            String digestAlgOID = p7.getDigestAlgOid();
            // digestOIDName maps an algorithm OID to its name.
            digestAlg = (String) NetSignAgentUtil.digestOIDName.get(digestAlgOID);

            cert = p7.getSignCert();

        } catch (Exception e) {
            // Any decode or parse failure is reported as -1026.
            throw new NetSignAgentException(-1026, "Decode signedtext failed:" + e.toString()); //$NON-NLS-1$
        }

        // With an RSA signer and a known algorithm, getSignCert answers locally; otherwise it asks
        // the server to resolve the algorithm.
        NSMessageOpt resp = getSignCert((String) null, digestAlg, cert, false);
        byte[] digestValue = computeStreamDigest(resp, plainText);

        NSMessage req = NetSignAgentUtil
                .createMessage("DetachedAfterwardsVerifyHashProcessor");
        req.setPlainText(digestValue);
        req.setCryptoText(cryptoBytes);
        // Only the locally computed digest and the signature travel; the stream itself is never
        // sent.
        req.setTransCert(true);
        req.setDigestAlg(digestAlg);

        NSMessageOpt res = sendMsgAndCheck(req);

        res.setTransCert(true);
        // The certificate from the signature is put on the response so detachedVerifyResult can
        // report it.
        res.setCert(cert);
        NetSignResult rt = NetSignAgentUtil.detachedVerifyResult(res);

        freeObjects(req, res);

        return rt;

    }

    /**
     * Non-hash verify of a stream: same local unpacking as detachedAfterwardsVerify, but sent to
     * DetachedVerifyHashProcessor.
     */
    public NetSignResult detachedVerify(InputStream plaintext, String signedText, boolean needCert)
            throws NetSignAgentException, ServerProcessException {

        String digestAlg = null;
        X509Certificate cert = null;
        byte[] cryptoBytes = null;
        // Failures print a stack trace to standard output and become -1026.
        try {
            cryptoBytes = Base64.decode(signedText);

            PKCS7SignedData p7 = PKCS7SignedDataParser.parse(cryptoBytes, "INFOSEC");

            String digestAlgOID = p7.getDigestAlgOid();
            digestAlg = (String) NetSignAgentUtil.digestOIDName.get(digestAlgOID);

            cert = p7.getSignCert();

        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new NetSignAgentException(-1026, "Decode signedtext failed:" + e.toString()); //$NON-NLS-1$
        }

        NSMessageOpt resp = getSignCert((String) null, digestAlg, cert, false);
        byte[] digestValue = computeStreamDigest(resp, plaintext);

        NSMessage req = NetSignAgentUtil
                .createMessage("DetachedVerifyHashProcessor");
        req.setPlainText(digestValue);
        req.setCryptoText(cryptoBytes);
        // The server is asked for no certificate.
        req.setTransCert(false);
        req.setDigestAlg(digestAlg);

        NSMessageOpt res = sendMsgAndCheck(req);

        // When needCert is true, the certificate parsed from the signature is added to the
        // response before the result is built.
        if (needCert) {
            res.setTransCert(true);
            res.setCert(cert);
        }
        NetSignResult rt = NetSignAgentUtil.detachedVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    /**
     * Resolve certificate and algorithm by DN, hash the stream locally, then sign only the digest.
     */
    public NetSignResult detachedSignature(InputStream plainText, String signSubject,
                                           String digestAlg) throws NetSignAgentException, ServerProcessException {
        NSMessageOpt resp = getSignCert(signSubject, digestAlg, null, false);
        // The algorithm returned by getSignCert replaces the caller's.
        digestAlg = resp.getDigestAlg();

        // The whole stream is consumed by the digest computation.
        byte[] digestValue = computeStreamDigest(resp, plainText);
        NSMessage req = NetSignAgentUtil
                .createMessage("DetachedSignHashProcessor");
        req.setSignCertDN(signSubject);
        req.setPlainText(digestValue);
        req.setDigestAlg(digestAlg);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.signatureResult(res);

        return result;
    }

    public NetSignResult rawSignature(InputStream plainText,
                                      String signSubject, String digestAlg) throws NetSignAgentException,
            ServerProcessException {
        // RAW counterpart of the stream detached signer; the signer is again resolved by DN.
        NSMessageOpt resp = getSignCert(signSubject, digestAlg, null, false);

        digestAlg = resp.getDigestAlg();

        // Only the locally computed digest is sent to RAWSignHashProcessor.
        byte[] digestValue = computeStreamDigest(resp, plainText);
        NSMessage req = NetSignAgentUtil
                .createMessage("RAWSignHashProcessor");

        req.setPlainText(digestValue);
        req.setDigestAlg(digestAlg);
        req.setSignCertDN(signSubject);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.signatureResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * rawVerify processor.
     * @param plainText the data to be verified
     * @param signature the signature
     * @param cert the cert of who use private key to sign
     * @param digestAlg signature algorithm
     * @return the returned result
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public NetSignResult rawVerify(InputStream plainText, String signature, X509Certificate cert, String digestAlg)
            throws NetSignAgentException, ServerProcessException {

        byte[] digestValue = null;
        // The certificate is passed so that an RSA signer with a given algorithm needs no server
        // lookup.
        NSMessageOpt resp = getSignCert((String) null, digestAlg, cert, false);
        digestAlg = resp.getDigestAlg();
        digestValue = computeStreamDigest(resp, plainText);

        NSMessage req = NetSignAgentUtil
                .createMessage("RAWVerifyHashProcessor");

        // The signature is Base64 text decoded with NetSignAgentUtil.decode.
        byte[] signedBytes = NetSignAgentUtil.decode(signature);

        req.setCryptoText(signedBytes);
        req.setPlainText(digestValue);
        req.setDigestAlg(digestAlg);
        // The certificate is set as given, without transcertificate.
        req.setCert(cert);

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil.rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    /**
     * Returns an NSMessageOpt whose digest algorithm and certificate the callers then use. The
     * local answer needs all three conditions: a non-null cert, an RSA public key and a non-null
     * digestAlg; e.g. an SM2 certificate or a null algorithm always goes to GetSignCertProcessor,
     * where subject or cert identifies the signer and needCert asks for the certificate back.
     */
    private NSMessageOpt getSignCert(String subject, String digestAlg,
                                     X509Certificate cert, boolean needCert)
            throws NetSignAgentException, ServerProcessException {
        // an RSA cert with a known digest algorithm needs no server lookup
        if (cert != null && cert.getPublicKey() instanceof RSAPublicKey && digestAlg != null) {
            // The local response holds only the algorithm and certificate; no other response field
            // is filled.
            NSMessageOpt resp = new NSMessageOpt();
            resp.setDigestAlg(digestAlg);
            resp.setCert(cert);
            return resp;
        }
        // Server lookup: DN, certificate and algorithm are all sent as given, including nulls.
        NSMessage req = NetSignAgentUtil
                .createMessage("GetSignCertProcessor");
        req.setSignCertDN(subject);
        req.setCert(cert);
        req.setDigestAlg(digestAlg);
        // needCert asks the server to return the certificate, which APKSign and
        // APKInfosecNewlandExtSign read.
        req.setTransCert(needCert);

        NSMessageOpt resp = sendMsgAndCheck(req);

        return resp;
    }

    /**
     * CSR-based twin of the method above; the only caller in this class passes a null cert, so it
     * always asks the server.
     */
    private NSMessageOpt getSignCert(CSRParameters csr, String digestAlg,
                                     X509Certificate cert, boolean needCert)
            throws NetSignAgentException, ServerProcessException {
        // Same local condition as the DN-based form.
        if (cert != null && cert.getPublicKey() instanceof RSAPublicKey && digestAlg != null) {
            NSMessageOpt resp = new NSMessageOpt();
            resp.setDigestAlg(digestAlg);
            resp.setCert(cert);
            return resp;
        }

        // The signer is described by csr instead of a DN or certificate.
        NSMessage req = NetSignAgentUtil.createMessage("GetSignCertProcessor");
        req.setCSRParameters(csr);
        req.setDigestAlg(digestAlg);
        req.setTransCert(needCert);

        NSMessageOpt resp = sendMsgAndCheck(req);

        return resp;

    }

    /**
     * Delegates to BasicNetSignAgent with the response from getSignCert and the stream.
     */
    private byte[] computeStreamDigest(NSMessageOpt resp, InputStream plainText)
            throws NetSignAgentException {
        return BasicNetSignAgent.computeStreamDigest(resp, plainText);
    }

    public NetSignResult unsymmEncrypt(byte[] plainText, String encCertDN)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("UnSymmEncryptionProcessor");

        req.setPlainText(plainText);

        req.setEncCertDN(encCertDN);
        // bankID carries the fixed value "enc"; plainText is sent without zip or encryption.
        req.setBankID("enc");

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .envelopeResult(res);

        freeObjects(req, res);

        return result;

    }

    /**
     * pdf签名--使用场景证书参数进行签名.<br/>
     * @param para     参数
     * @param csr     生成场景证书的参数
     * @return NetSignResult         响应对象
     * @throws NetSignAgentException the NetSignAgentException to finish.
     * @throws ServerProcessException .
     */
    public NetSignResult pdfSignWithSceneCert(PDFParameters para,
                                              CSRParameters csr) throws NetSignAgentException,
            ServerProcessException {
        // Single-document signing with a scene certificate: csr, when present, is attached; no TSA
        // flag is set.
        NSMessage req = NetSignAgentUtil
                .createMessage("PDFSignatureProcessor");

        byte[] source = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        source = NetSignAgentUtil.checkAndEncrypt(source, req);

        req.setPlainText(source);

        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }

        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests == null || pdfRequests.size() <= 0) {
            throw new NetSignAgentException(-1028,
                    "Pdf signature rectangle is null"); //$NON-NLS-1$
        }

        req.setPDFSignatureRectangles(pdfRequests);

        req.setPdfImages(para.getImages());

        // A null csr leaves the CSR field unset.
        if (csr != null) {
            req.setCSRParameters(csr);
        }

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .pdfSignatureResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * Same as the two-argument form, with a TSA flag.
     */
    public NetSignResult pdfSignWithSceneCert(PDFParameters para, CSRParameters csr,
                                              boolean isuseTSA) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("PDFSignatureProcessor");

        byte[] source = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        source = NetSignAgentUtil.checkAndEncrypt(source, req);

        req.setPlainText(source);

        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }

        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests == null || pdfRequests.size() <= 0) {
            throw new NetSignAgentException(-1028,
                    "Pdf signature rectangle is null");
        }

        req.setPDFSignatureRectangles(pdfRequests);

        req.setPdfImages(para.getImages());

        if (csr != null) {
            req.setCSRParameters(csr);
        }

        req.setUsedTSA(isuseTSA);

        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil
                .pdfSignatureResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * generateRandom
     *
     * @param  ranLength
     * @param  encCertDN
     * @param  encCert
     * @param  encalg
     * @param  noEnc
     * @param  pubk
     * @param  ran
     *
     * @return  the instance of NetSignResult
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public NetSignResult generateRandom(int ranLength, String encCertDN, X509Certificate encCert,
                                        String encalg, boolean noEnc, PublicKey pubk,
                                        SecurityRandom ran) throws NetSignAgentException, ServerProcessException {
        // The length must be positive, else -1027 before any request.
        if (ranLength <= 0) {
            throw new NetSignAgentException(-1027, "illagel random length " + ranLength);
        }

        NSMessage req = NetSignAgentUtil.createMessage("GenerateRandomProcessor");

        // The length travels as decimal text, e.g. 32 becomes the two bytes "32".
        req.setPlainText((ranLength + "").getBytes());
        req.setEncCertDN(encCertDN);
        // noEnc is sent as "yes" or "no" in bankID.
        req.setBankID(noEnc ? "yes" : "no");
        // The key is set as given, without transpublickey.
        req.setPublicKey(pubk);

        req.setSymmetricalAlg(encalg);
        // An explicit certificate is attached only when given, with transCert set.
        if (encCert != null) {
            req.setTransCert(true);
            req.setCert(encCert);
        }

        NSMessage res = sendMsgAndCheck(req);

        // The random material reaches the caller by filling the supplied SecurityRandom from the
        // response's crypto text; a null ran throws NullPointerException after the request has
        // already been served.
        ran.parse(res.getCryptoText());

        // The returned result is built from the same response by envelopeResult.
        NetSignResult result = NetSignAgentUtil.envelopeResult(res);

        freeObjects(req, res);

        return result;
    }


    /**
     * rewarpEnvelope
     *
     * @param envelope
     * @param encCertDN
     * @param encCert
     * @param encalg
     * @param pubk
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public NetSignResult rewarpEnvelope(byte[] envelope, String encCertDN,
                                        X509Certificate encCert, String encalg, PublicKey pubk)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RewarpEnvelopeProcessor");

        // The envelope bytes are sent unprocessed; recipient DN, certificate and key are set as
        // passed.
        req.setCryptoText(envelope);
        req.setEncCertDN(encCertDN);
        if (encCert != null) {
            req.setTransCert(true);
            req.setCert(encCert);
        }

        req.setSymmetricalAlg(encalg);
        req.setPublicKey(pubk);

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.envelopeResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * SHZNFileEncrypt
     *
     * @param plainFile
     * @param cipherFile
     * @param encCertID
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public void SHZNFileEncrypt(String plainFile, String cipherFile, String encCertID)
            throws NetSignAgentException, ServerProcessException {

        // Output layout: a 4-byte envelope length from int2byte, the envelope that protects a
        // fresh random value, then the input encrypted with triple DES in CBC mode with PKCS5
        // padding; SHZNFileDecrypt reads the same layout.
        FileInputStream infile = null;
        FileOutputStream outfile = null;

        try {
            try {
                infile = new FileInputStream(plainFile);
            } catch (Exception e) {
                e.printStackTrace();
                // A missing or unreadable input fails with -1026 before the output file is
                // created.
                throw new NetSignAgentException(-1026, "read resource from " + plainFile + " failed:" + e.toString());
            }
            try {
                File f = new File(cipherFile);
                if (f.getParentFile() != null) {
                    // Missing parent directories of the output are created first.
                    f.getParentFile().mkdirs();
                }

                outfile = new FileOutputStream(cipherFile);
            } catch (Exception e) {
                e.printStackTrace();
                // Open failures use -1022.
                throw new NetSignAgentException(-1022, "open cipher file " + plainFile + " failed:" + e.toString());
            }

            SecurityRandom ran = new SecurityRandom();
            // Requests 32 random bytes with noEnc true and no certificate, algorithm or key;
            // encCertID is sent as the encryption certificate DN.
            generateRandom(32, encCertID, null, null, true, null, ran);

            // ran now holds both the envelope and the random it protects.
            byte[] env = ran.getRandomEnvelope();

            byte[] ranbs = ran.getRandom();
            // The SHA256 output is 32 bytes: bytes 0-23 form the 24-byte key and bytes 24-31 the
            // 8-byte IV, so the two ranges never overlap.
            ranbs = NetSignAgentUtil.digest(ranbs, "SHA256");

            // key and iv are taken from the SHA256 hash of the random
            byte[] key = new byte[24];
            System.arraycopy(ranbs, 0, key, 0, key.length);

            byte[] iv = new byte[8];
            System.arraycopy(ranbs, 24, iv, 0, iv.length);

            try {
                // The length prefix comes first so the decryptor knows how many envelope bytes
                // precede the ciphertext.
                byte[] envl = NetSignAgentUtil.int2byte(env.length);
                outfile.write(envl);
                outfile.write(env);
                outfile.flush();

                // The algorithm and the mode/padding strings are passed to symmCipher separately;
                // it streams infile into outfile.
                NetSignAgentUtil.symmCipher(infile, outfile, key, iv, "DESEde", "/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE);
            } catch (IOException e) {
                e.printStackTrace(System.out);

                // An IOException while writing becomes -1022.
                throw new NetSignAgentException(-1022, "write cipher to " + cipherFile + " failed:" + e.toString());
            } catch (Exception e) {
                e.printStackTrace(System.out);

                // Any other cipher failure becomes ServerProcessException -100116.
                throw new ServerProcessException(-100116, "encrypt failed:" + e.toString());
            }
        } finally {
            // Both streams are closed on every path; close errors are ignored.
            if (infile != null) {
                try {
                    infile.close();
                } catch (Exception e) {
                }
            }

            if (outfile != null) {
                try {
                    outfile.close();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * SHZNFileDecrypt
     *
     * @param cipherFile
     * @param plainFile
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public void SHZNFileDecrypt(String cipherFile, String plainFile)
            throws NetSignAgentException, ServerProcessException {

        FileInputStream infile = null;
        FileOutputStream outfile = null;

        byte[] env = null;

        try {
            try {
                // The cipher file starts with the 4-byte envelope length written by
                // SHZNFileEncrypt.
                infile = new FileInputStream(cipherFile);

                byte[] envlbs = new byte[4];
                infile.read(envlbs);

                // Decoded by bytes2Int with its flag set to false.
                int envl = NetSignAgentUtil.bytes2Int(envlbs, false);

                // The length is bounded by the bytes left in the file, so a corrupt prefix fails
                // here instead of allocating a huge array.
                long remaining = infile.getChannel().size() - infile.getChannel().position();
                if (envl < 0 || envl > remaining) {
                    throw new IOException("invalid envelope length " + envl);
                }

                // The envelope is read into a buffer of exactly the declared size.
                env = new byte[envl];
                infile.read(env);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure reading the header becomes -1027.
                throw new NetSignAgentException(-1027, "read resource from " + cipherFile + " failed:" + e.toString());
            }
            try {
                File f = new File(plainFile);
                if (f.getParentFile() != null) {
                    f.getParentFile().mkdirs();
                }

                outfile = new FileOutputStream(plainFile);
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetSignAgentException(-1022, "write cipher to " + plainFile + " failed:" + e.toString());
            }

            // The envelope is opened on the server with no DN, then the recovered random is hashed
            // into the same key and IV the encryptor derived.
            NetSignResult result = decryptEnvelope(env, null);
            byte[] ran = result.getByteArrayResult("Byte_Array_Plain_Text");

            // Same derivation as the encryptor: SHA256, key from bytes 0-23, IV from bytes 24-31.
            ran = NetSignAgentUtil.digest(ran, "SHA256");

            byte[] key = new byte[24];
            System.arraycopy(ran, 0, key, 0, key.length);

            byte[] iv = new byte[8];
            System.arraycopy(ran, 24, iv, 0, iv.length);

            try {
                // The stream is positioned just after the envelope, so only ciphertext reaches the
                // cipher.
                NetSignAgentUtil.symmCipher(infile, outfile, key, iv, "DESEde", "/CBC/PKCS5Padding", Cipher.DECRYPT_MODE);
            } catch (IOException e) {
                e.printStackTrace(System.out);

                throw new NetSignAgentException(-1022, "write cipher to " + cipherFile + " failed:" + e.toString());
            } catch (Exception e) {
                e.printStackTrace(System.out);

                // Non-IO cipher failures become ServerProcessException -100116.
                throw new ServerProcessException(-100116, "encrypt failed:" + e.toString());
            }
        } finally {
            if (infile != null) {
                try {
                    infile.close();
                } catch (Exception e) {
                }
            }

            if (outfile != null) {
                try {
                    outfile.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * APKSign
     *
     * @param tbsapk
     * @param apkSigned
     * @param signDN
     * @param digestAlg
     * @param certType
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public void APKSign(File tbsapk, OutputStream apkSigned,
                        String signDN, String digestAlg, String certType)
            throws NetSignAgentException, ServerProcessException {
        // Defaults to overwriting existing signatures.
        APKSign(tbsapk, apkSigned, signDN, digestAlg, certType, true);
    }

    /**
     * APKSign
     *
     * @param tbsapk
     * @param apkSigned
     * @param signDN
     * @param digestAlg
     * @param certType
     * @param iscover
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public void APKSign(File tbsapk, OutputStream apkSigned,
                        String signDN, String digestAlg, String certType, boolean iscover)
            throws NetSignAgentException, ServerProcessException {
        // default digest algorithm
        digestAlg = digestAlg == null ? "SHA1" : digestAlg;

        // Without certType the signer's certificate is fetched to name the signature block: an SM2
        // key gives "SM2" and any other key its algorithm, e.g. "RSA" for META-INF/CERT.RSA.
        if (certType == null) {
            NSMessageOpt resp = getSignCert(signDN, digestAlg, null, true);

            X509Certificate signCert = resp.getCert();
            PublicKey pubk = signCert.getPublicKey();

            if (pubk instanceof JCESM2PublicKey) {
                certType = "SM2";
            } else {
                certType = pubk.getAlgorithm();
            }
        }

        JarFile inputJar = null;
        JarOutputStream outputJar = null;
        try {
            try {
                // The second argument false opens the archive without jar verification.
                inputJar = new JarFile(tbsapk, false);
            } catch (Exception e) {
                e.printStackTrace(System.out);

                // Open failures are -1030.
                throw new NetSignAgentException(-1030, e.toString());
            }

            try {
                // already signed and must not be overwritten: copy the apk unchanged
                if (inputJar.getJarEntry("META-INF/CERT.SF") != null && !iscover) {
                    // The input archive is closed before the raw copy.
                    try {
                        inputJar.close();
                    } catch (Exception e) {
                    }
                    InputStream in = null;
                    boolean copied = false;
                    try {
                        in = new FileInputStream(tbsapk);
                        byte[] buf = new byte[1024 * 100];
                        int l = 0;
                        // Copies in 100 KB chunks until read returns zero or less.
                        while ((l = in.read(buf)) > 0) {
                            apkSigned.write(buf, 0, l);
                        }
                        copied = true;
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                    } finally {
                        try {
                            in.close();
                        } catch (Exception e) {
                        }
                        try {
                            apkSigned.close();
                        } catch (Exception e) {
                        }

                    }
                    // Returns early only when the copy completed; apkSigned is closed either way.
                    if (copied) {
                        return;
                    }
                }
            } catch (Exception e) {
            }


            Manifest manifest = null;
            try {
                // The manifest is rebuilt with per-entry digests in digestAlg before anything is
                // written; failures are -1031.
                manifest = ApkSignUtil.addDigestsToManifest(inputJar, digestAlg);
            } catch (Exception e) {
                e.printStackTrace(System.out);
                throw new NetSignAgentException(-1031, e.toString());
            }
            byte[] tbs = null;
            try {
                // apkSigned is wrapped here, so closing outputJar later also closes it.
                outputJar = new JarOutputStream(apkSigned);

                // Maximum deflate compression.
                outputJar.setLevel(9);
                // Entry order is manifest, signature file, signature block, then content entries.
                outputJar.putNextEntry(new JarEntry(JarFile.MANIFEST_NAME));

                // Remove the entries already
                manifest.getEntries().remove("META-INF/CERT.SF");
                // Entries for the old signature files are removed from the rebuilt manifest.
                manifest.getEntries().remove("META-INF/CERT.RSA");

                // The same manifest object is written here and hashed into the signature file
                // next, so the two stay consistent; failures are -1032.
                manifest.write(outputJar);
                tbs = null;
            } catch (Exception e) {
                e.printStackTrace(System.out);

                throw new NetSignAgentException(-1032, e.toString());
            }
            try {
                outputJar.putNextEntry(new JarEntry("META-INF/CERT.SF"));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The signature-file bytes are kept in tbs because they are what the server signs.
                ApkSignUtil.writeSignatureFile(manifest, out, digestAlg);
                tbs = out.toByteArray();
                outputJar.write(tbs, 0, tbs.length);
            } catch (Exception e) {
                e.printStackTrace(System.out);

                throw new NetSignAgentException(-1033, e.toString());
            }

            // Detached PKCS#7 over the signature file, without TSA.
            NetSignResult res = detachedSignature(tbs, signDN, digestAlg,
                    false);

            // The signature block is read back under "Base64_Signed_Text".
            byte[] p7 = res.getByteArrayResult("Base64_Signed_Text");

            try {
                // The block name follows certType, e.g. META-INF/CERT.SM2.
                if (certType.equals("SM2")) {
                    outputJar.putNextEntry(new JarEntry("META-INF/CERT.SM2"));
                } else {
                    outputJar.putNextEntry(new JarEntry(
                            "META-INF/CERT." + certType));
                }
                outputJar.write(p7, 0, p7.length);
            } catch (Exception e) {
                e.printStackTrace(System.out);

                throw new NetSignAgentException(-1034, e.toString());
            }
            try {
                // Remaining entries are copied after the signature files using the rebuilt
                // manifest; failures are -1035.
                ApkSignUtil.copyFiles(manifest, inputJar, outputJar);
                outputJar.flush();
            } catch (Exception e) {
                e.printStackTrace(System.out);
                throw new NetSignAgentException(-1035, e.toString());
            }
        } finally {
            try {
                // Both archives are closed on every path; close errors are ignored.
                if (inputJar != null) {
                    inputJar.close();
                }
            } catch (Exception e) {
            }
            try {
                if (outputJar != null) {
                    outputJar.close();
                }
            } catch (Exception e) {
            }
        }

    }

    public void APKExtSign(File tbsapk, OutputStream apkSigned,
                           String signDN, String digestAlg, String standard)
            throws NetSignAgentException, ServerProcessException {
        // default digest algorithm and standard
        digestAlg = digestAlg == null ? "SHA1" : digestAlg;
        // A null standard falls back to the one value handled below.
        standard = standard == null ? APKSIGN_STANDARD_INFOSEC_NEWLANG : standard;

        // Any other standard returns without writing to or closing apkSigned.
        if (standard.equals(APKSIGN_STANDARD_INFOSEC_NEWLANG)) {
            APKInfosecNewlandExtSign(tbsapk, apkSigned, signDN, digestAlg);
        }
    }

    public void APKInfosecNewlandExtSign(File tbsapk, OutputStream apkSigned,
                                         String signDN, String digestAlg)
            throws NetSignAgentException, ServerProcessException {

        InputStream in = null;
        try {
            // Open failures are -1030.
            try {
                in = new FileInputStream(tbsapk);
            } catch (Exception e) {
                e.printStackTrace(System.out);

                throw new NetSignAgentException(-1030, e.toString());
            }

            // The signer certificate and any issuer bytes come back from getSignCert with needCert
            // true.
            NSMessageOpt resp = getSignCert(signDN, digestAlg, null, true);

            X509Certificate signCert = resp.getCert();
            PublicKey pubk = signCert.getPublicKey();

            String certType = null;
            if (pubk instanceof JCESM2PublicKey) {
                certType = "SM2";
            } else {
                certType = pubk.getAlgorithm();
            }

            // Issuer bytes are read from the response's plain-text field and may be null.
            byte[] issuerbs = resp.getPlainText();


            // The APK is hashed from the open stream and raw-signed through
            // NetSignAgent.rawSignature.
            NetSignResult res = NetSignAgent.rawSignature(in, signDN, digestAlg);

            // The signature bytes are read back under "Base64_Signed_Text" and Base64-encoded into
            // the trailer.
            byte[] signature = res.getByteArrayResult("Base64_Signed_Text");

            // Builds an XML trailer; e.g. SHA1 with an RSA key gives
            // <signalg>SHA1withRSA</signalg>.
            StringBuffer buf = new StringBuffer();
            buf.append("<insinfo>");
            buf.append("<version>insinfo1.0</version>");
            buf.append("<signalg>").append(digestAlg).append("with").append(certType).append("</signalg>");
            buf.append("<signature>").append(Base64.encode(signature)).append("</signature>");
            buf.append("<certchain>");
            try {
                // An encoding failure only skips the signer certificate element.
                buf.append("<certificate>").append(Base64.encode(signCert.getEncoded())).append("</certificate>");
            } catch (CertificateEncodingException e1) {
                e1.printStackTrace();
            }
            // The issuer element is added only when the response carried issuer bytes.
            if (issuerbs != null) {
                buf.append("<certificate>").append(Base64.encode(issuerbs)).append("</certificate>");
            }
            buf.append("</certchain>");
            buf.append("</insinfo>");

            FileInputStream apkin = null;
            try {
                // Output layout: the 8-byte marker, APK length, APK bytes, trailer length, then
                // trailer XML; both lengths come from Utils.generateBytes.
                apkSigned.write("INSAPK01".getBytes());
                // The file length is cast to int before encoding.
                byte[] length = Utils.generateBytes((int) tbsapk.length());
                apkSigned.write(length);
                apkin = new FileInputStream(tbsapk);
                byte[] readbuf = new byte[1024 * 100];
                int readed = 0;
                while ((readed = apkin.read(readbuf)) > 0) {
                    apkSigned.write(readbuf, 0, readed);
                    apkSigned.flush();
                }

                // Trailer bytes use the platform default charset.
                byte[] ext = buf.toString().getBytes();
                length = Utils.generateBytes(ext.length);
                apkSigned.write(length);
                apkSigned.write(ext);
                apkSigned.flush();
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetSignAgentException(-1036, e.toString());
            } finally {
                try {
                    // The copy stream is closed on every path.
                    if (apkin != null) {
                        apkin.close();
                    }
                } catch (Exception e1) {
                }
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }

            try {
                // apkSigned is always closed here, so the caller cannot write more to it after
                // this call.
                if (apkSigned != null) {
                    apkSigned.close();
                }
            } catch (Exception e) {
            }
        }
    }

    // 双固定分隔符
    private final String GROUP_ENVELOPE_SPLITER = "<>";

    static {
        // Runs once when the class loads: a provider is added by reflective class name with any
        // failure ignored.
        try {
            Class providerClass = Class.forName("cn.com.brivotia.jce.provider.InfosecProvider");
            Security.addProvider((Provider) providerClass.newInstance());
        } catch (Exception e) {
        }
        // The imported provider is then inserted at position 100 in the other Security registry.
        cn.com.brivotia.jca.security.Security.insertProviderAt(new InfosecProvider(), 100);
    }

    public NetSignResult makeGroupEnvelope(X509Certificate[] encCert, String sAlg, byte[] plainText)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("MakeGroupEnvelopedMsgProcessor");

        // Zip then encrypt the plaintext.
        byte[] plain = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        req.setPlainText(plain);

        req.setTransCert(true);

        try {

            // Certificates are joined as Base64 text separated by "<>", e.g. two certificates give
            // "B64a<>B64b"; the Base64 alphabet has no '<' or '>', so the separator cannot clash.
            // A null or empty array leaves crypto text unset.
            if (encCert != null && encCert.length > 0) {
                StringBuffer buf = new StringBuffer();
                buf.append(Base64.encode(encCert[0].getEncoded()));
                for (int i = 1; i < encCert.length; i++) {
                    buf.append(GROUP_ENVELOPE_SPLITER).append(Base64.encode(encCert[i].getEncoded()));
                }
                req.setCryptoText(buf.toString().getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);

            // Certificate encoding failures are -1090.
            throw new NetSignAgentException(-1090, e.toString());
        }

        // sAlg names the symmetric algorithm.
        req.setSymmetricalAlg(sAlg);

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil
                .envelopeResult(res);

        freeObjects(req, res);
        return result;
    }


    public NetSignResult makeGroupEnvelope(String[] encDN, String sAlg, byte[] plainText)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("MakeGroupEnvelopedMsgProcessor");

        // The plaintext is sent as is here, unlike the certificate overload, which zips and
        // encrypts it.
        byte[] plain = plainText;

        req.setPlainText(plain);

        req.setTransCert(true);

        try {
            // DNs are joined with the same "<>" separator into encCertDN, so a DN that itself
            // contains "<>" would be split at that point.
            if (encDN != null && encDN.length > 0) {
                StringBuffer buf = new StringBuffer();
                buf.append(encDN[0]);
                for (int i = 1; i < encDN.length; i++) {
                    buf.append(GROUP_ENVELOPE_SPLITER).append(encDN[i]);
                }
                req.setEncCertDN(buf.toString());
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);

            throw new NetSignAgentException(-1090, e.toString());
        }

        req.setSymmetricalAlg(sAlg);

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil
                .envelopeResult(res);

        freeObjects(req, res);
        return result;
    }

    public NetSignResult decryptGroupEnvelope(byte[] env, String subject)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("DecryptoGroupEnvelopedMSGProcessor");

        // Byte-array envelope, sent unprocessed with the DN of the decryption certificate.
        req.setCryptoText(env);

        req.setEncCertDN(subject);

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.decryptEnvelopeResult(res);

        freeObjects(req, res);
        return result;
    }

    public NetSignResult decryptGroupEnvelope(String env, String subject)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil
                .createMessage("DecryptoGroupEnvelopedMSGProcessor");

        // Base64 envelope decoded with Base64.decode before sending.
        byte[] envBs = Base64.decode(env);

        req.setCryptoText(envBs);

        req.setEncCertDN(subject);

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.decryptEnvelopeResult(res);

        freeObjects(req, res);
        return result;
    }

    /**
     * chinaPortJsonRawSign
     *
     * @param  json
     * @param  dn
     * @param  digestAlg
     * @param  certNo
     * @return  return the instance of NetSignResult
     * @throws NetSignAgentException agent exception
     * @throws ServerProcessException  server exception
     */
    public NetSignResult chinaPortJsonRawSign(String json, String dn, String digestAlg, String certNo)
            throws NetSignAgentException, ServerProcessException {
        // All four inputs must be non-empty, otherwise -1026 before any request.
        if (json == null || "".equals(json)
                || digestAlg == null || "".equals(digestAlg)
                || dn == null || "".equals(dn)
                || certNo == null || "".equals(certNo)) { //$NON-NLS-1$
            throw new NetSignAgentException(-1026, "data to sign must not null"); //$NON-NLS-1$
        }
        byte[] plainBytes = null;

        NetSignResult result = null;
        try {
            // The JSON is encoded as UTF-8.
            plainBytes = json.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new NetSignAgentException(-1050, "param json error," + e.getMessage());
        }
        NSMessage req = NetSignAgentUtil.createMessage("ChinaPortJsonRawSignProcessor"); //$NON-NLS-1$

        req.setPlainText(plainBytes);
        req.setSignCertDN(dn);
        req.setDigestAlg(digestAlg);
        // certNo travels in the sign-cert-type field.
        req.setSignCertType(certNo);

        NSMessage res = sendMsgAndCheck(req);
        result = NetSignAgentUtil.signatureResult(res);
        freeObjects(req, res);

        return result;

    }

    /**
     * chinaPortJsonRawVerify
     *
     * @param signedJson
     * @param dn      DN of the sign cert
     * @param digestAlg  algorthim of digest used to sign
     * @return  the NetSignResult to contain the value
     * @throws NetSignAgentException   agent exception
     * @throws ServerProcessException   server exception
     */
    public NetSignResult chinaPortJsonRawVerify(String signedJson, String dn, String digestAlg)
            throws NetSignAgentException, ServerProcessException {

        // Signed JSON, DN and algorithm are all required, otherwise -1026.
        if (signedJson == null || "".equals(signedJson)
                || digestAlg == null || "".equals(digestAlg)
                || dn == null || "".equals(dn)) { //$NON-NLS-1$
            throw new NetSignAgentException(-1026, "data to verify must not null"); //$NON-NLS-1$
        }
        NSMessage req = NetSignAgentUtil.createMessage("ChinaPortJsonRawVerifyProcessor"); //$NON-NLS-1$

        byte[] cryptoJsonBytes = new byte[0];

        try {
            // UTF-8 bytes of the signed JSON go in crypto text; no separate plaintext is sent.
            cryptoJsonBytes = signedJson.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new NetSignAgentException(-1050, "param json error," + e.getMessage());
        }

        req.setCryptoText(cryptoJsonBytes);

        req.setSignCertDN(dn);
        req.setDigestAlg(digestAlg);

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil
                .rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    public NetSignResult chinaPortJsonRawVerify(String signedJson, X509Certificate cert, String digestAlg)
            throws NetSignAgentException, ServerProcessException {

        // Certificate variant: the certificate replaces the DN and must be non-null.
        if (signedJson == null || "".equals(signedJson)
                || digestAlg == null || "".equals(digestAlg)
                || cert == null) { //$NON-NLS-1$
            throw new NetSignAgentException(-1026, "data to verify must not null"); //$NON-NLS-1$
        }
        NSMessage req = NetSignAgentUtil.createMessage("ChinaPortJsonRawVerifyProcessor"); //$NON-NLS-1$

        byte[] cryptoJsonBytes = null;
        try {
            cryptoJsonBytes = signedJson.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new NetSignAgentException(-1050, "param json error," + e.getMessage());
        }

        req.setCryptoText(cryptoJsonBytes);

        // The certificate is set as given, without transcertificate.
        req.setCert(cert);
        req.setDigestAlg(digestAlg);

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult rt = NetSignAgentUtil.rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    /**
     * pdfSignWithSceneCert
     * @param para   PDFParameters for caller
     * @param csr  CSR
     * @return  NetSignResult    the NetSignResult including the signature
     * @throws NetSignAgentException agent exception
     * @throws ServerProcessException  server exception
     */
    public NetSignResult pdfSignWithSceneCert(PDFParameters[] para, CSRParameters csr)
            throws NetSignAgentException, ServerProcessException {
        // Null or empty input fails with -1026.
        if (para == null || para.length == 0) {
            throw new NetSignAgentException(-1026, "Param PDFParameters is null");
        }

        // One PFX is generated per call with a fresh random PIN, then reused for every document
        // through pdfSignWithPFX.
        String pin = NetSignAgentUtil.generatePFXPin();
        NetSignResult netSignResult = generateScenePFX(csr, pin);
        // The PFX bytes are read back under "pfx".
        byte[] pfx = (byte[]) netSignResult.getResult("pfx");

        List list = new ArrayList();

        for (int i = 0; i < para.length; i++) {
            Map map = new HashMap();
            try {
                // Null elements become -1026 entries in their own slots.
                if (para[i] == null) {
                    map.put("returnCode", new Integer(-1026));
                    map.put("returnMsg", "Param PDFParameters is null");
                } else {
                    // Each document is signed without TSA; an exception only fills that document's
                    // code and message.
                    NetSignResult nsResult = pdfSignWithPFX(para[i], pfx, pin, false);
                    byte[] signature = (byte[]) nsResult.getResult("Base64_Signed_Text");
                    map.put("returnCode", new Integer(nsResult.getResult()));
                    map.put("returnMsg", "Success");
                    map.put("pdfSignature", signature);
                }
            } catch (ServerProcessException e) {
                map.put("returnCode", new Integer(e.getErrorCode()));
                map.put("returnMsg", e.getMessage());
            } catch (NetSignAgentException e) {
                map.put("returnCode", new Integer(e.getErrorCode()));
                map.put("returnMsg", e.getMessage());
            }

            // List order always matches the input order.
            list.add(map);
        }
        return NetSignAgentUtil.pdfSignatureResult(list);
    }

    public NetSignResult pdfSignWithSceneCert(PDFParameters[] para, CSRParameters csr, boolean batch)
            throws NetSignAgentException, ServerProcessException {
        // A null DN delegates to the four-argument form.
        return pdfSignWithSceneCert(para, csr, batch, null);
    }

    public NetSignResult pdfSignWithSceneCert(PDFParameters[] para, CSRParameters csr,
                                              boolean batch, String dn)
            throws NetSignAgentException, ServerProcessException {
        if (para == null || para.length == 0) {
            throw new NetSignAgentException(-1026, "Param PDFParameters is null");
        }

        int j = 0;
        for (int i = 0; i < para.length; i++) {
            if (para[i] == null) {
                j++;
            }
        }

        // Either csr or a non-empty dn is required.
        if (csr == null && DataUtils.isEmpty(dn)) {
            throw new NetSignAgentException(-1026, "Must offer CSR or DN.");
        }

        // Non-batch mode signs per document with a generated PFX, which needs csr: with only a dn,
        // generateScenePFX fails with -1026.
        if (!batch) {
            return pdfSignWithSceneCert(para, csr);
        } else {
            int size = para.length;
            int primarySize = size;
            List list = new ArrayList(size);
            Map errorMap = new HashMap();
            List paraList = new ArrayList(size);
            for (int i = 0, s = size; i < s; i++) {
                // Null entries and entries with empty PDF bytes are set aside in errorMap under
                // their original index; only the rest are sent.
                if (para[i] == null || DataUtils.isEmpty(para[i].getPdf())) {
                    Map one = new HashMap(4);
                    one.put("returnCode", new Integer(-1026));
                    one.put("returnMsg", "PDFParameters is null or pdf is null:" + (i + 1));
                    one.put("pdfSignature", null);
                    errorMap.put(new Integer(i), one);
                } else {
                    paraList.add(para[i]);
                }
            }

            ((ArrayList) paraList).trimToSize();
            // size now counts only the documents that are sent.
            size = paraList.size();

            // para is rebuilt to hold only the valid entries, in their original order.
            para = new PDFParameters[size];
            for (int i = 0; i < size; i++) {
                para[i] = (PDFParameters) paraList.get(i);
            }
            // Each document contributes one entry per array, so index i in every array refers to
            // the same document.
            byte[][] all = new byte[size][];
            byte[][] pwd = new byte[size][];
            byte[][] tangle = new byte[size][];
            byte[][] image = new byte[size][];
            for (int i = 0; i < size; i++) {
                PDFParameters p = para[i];
                all[i] = p.getPdf();
                // Passwords, rectangles and images are each wrapped by makeBlockByte before
                // concatenation.
                pwd[i] = NetSignAgentUtil.makeBlockByte(p.getOwnerPassword());

                tangle[i] = PDFParameters.getPdfSignatureRectangles2Trans(p.getRectangles());
                tangle[i] = NetSignAgentUtil.makeBlockByte(tangle[i]);

                image[i] = PDFParameters.getPdfImages2Trans(p.getImages());
                image[i] = NetSignAgentUtil.makeBlockByte(image[i]);
            }

            NSMessage req = NetSignAgentUtil
                    .createMessage("BatchSignPdfWithSceneProcessor");

            // Only the concatenated PDFs are zipped and encrypted; the other three go as is.
            byte[] allPdf = NetSignAgentUtil.catText4TransValue(all);
            allPdf = NetSignAgentUtil.checkAndZip(allPdf, req);
            allPdf = NetSignAgentUtil.checkAndEncrypt(allPdf, req);

            byte[] allPwd = NetSignAgentUtil.catText4TransValue(pwd);
            byte[] allTangle = NetSignAgentUtil.catText4TransValue(tangle);
            byte[] allImage = NetSignAgentUtil.catText4TransValue(image);

            req.setSignCertDN(dn);

            req.setCSRParameters(csr);
            req.setPlainText(allPdf);
            req.setPdfpasswd(allPwd);
            // Rectangles travel in hashValue and images in keyHash.
            req.setHashValue(allTangle);
            req.setKeyHash(allImage);

            NSMessage res = sendMsgAndCheck(req);
            if (res == null) {
                throw new ServerProcessException("Receive Data Failed");
            }
            byte[] signed = res.getCryptoText();
            // An empty signature payload is an error even though checkResult passed.
            if (signed == null || signed.length == 0) {
                throw new ServerProcessException("Receive Data Failed, signed is null.");
            }
            // The status text holds one line per sent document; each line is split on ':' and
            // fields 1 and 2 become code and message, so anything after a further ':' is dropped.
            String status = new String(res.getPlainText());

            byte[][] signedArray = NetSignAgentUtil.splitTextFromTransValue(signed);
            String[] statusArray = status.split("\n");

            freeObjects(req, res);

            int k = 0;
            // Merges results back in the caller's order: e.g. [A, null, B] gives errorMap{1},
            // sends A and B, and yields A's status, the -1026 entry, then B's status.
            for (int i = 0; i < primarySize; i++) {
                Map one = new HashMap(4);
                Integer key = new Integer(i);
                if (errorMap.get(key) != null) {
                    list.add(errorMap.get(key));
                } else if (k < size) {
                    String codeMsg = statusArray[k];
                    String[] cm = codeMsg.split(":");
                    // Here returnCode is a String taken from the status line, whereas set-aside
                    // entries hold an Integer.
                    one.put("returnCode", cm[1]);
                    one.put("returnMsg", cm[2]);
                    one.put("pdfSignature", signedArray[k]);
                    k++;

                    list.add(one);
                }
            }

            NetSignResult result = NetSignAgentUtil.pdfSignatureResult(list);

            return result;
        }
    }

    /**
     * pdfSignWithSceneCert
     *
     * @param para
     * @param csr
     * @param dn
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public NetSignResult pdfSignWithSceneCert(PDFParameters[] para, CSRParameters csr, String dn)
            throws NetSignAgentException, ServerProcessException {
        // Always batch mode; same flow as the batch branch above, without the check for an empty
        // signed payload.
        if (para == null || para.length == 0) {
            throw new NetSignAgentException(-1026, "Param PDFParameters is null");
        }

        if (csr == null && DataUtils.isEmpty(dn)) {
            throw new NetSignAgentException(-1026, "Must offer CSR or DN.");
        }

        int size = para.length;
        int primarySize = size;
        List list = new ArrayList(size);
        Map errorMap = new HashMap();
        List paraList = new ArrayList(size);
        for (int i = 0, s = size; i < s; i++) {
            if (para[i] == null || DataUtils.isEmpty(para[i].getPdf())) {
                Map one = new HashMap(4);
                one.put("returnCode", new Integer(-1026));
                one.put("returnMsg", "PDFParameters is null or pdf is null:" + (i + 1));
                one.put("pdfSignature", null);
                errorMap.put(new Integer(i), one);
            } else {
                paraList.add(para[i]);
            }
        }

        ((ArrayList) paraList).trimToSize();
        size = paraList.size();

        para = new PDFParameters[size];
        for (int i = 0; i < size; i++) {
            para[i] = (PDFParameters) paraList.get(i);
        }
        byte[][] all = new byte[size][];
        byte[][] pwd = new byte[size][];
        byte[][] tangle = new byte[size][];
        byte[][] image = new byte[size][];
        for (int i = 0; i < size; i++) {
            PDFParameters p = para[i];
            all[i] = p.getPdf();
            pwd[i] = NetSignAgentUtil.makeBlockByte(p.getOwnerPassword());

            tangle[i] = PDFParameters.getPdfSignatureRectangles2Trans(p.getRectangles());
            tangle[i] = NetSignAgentUtil.makeBlockByte(tangle[i]);

            image[i] = PDFParameters.getPdfImages2Trans(p.getImages());
            image[i] = NetSignAgentUtil.makeBlockByte(image[i]);
        }

        NSMessage req = NetSignAgentUtil
                .createMessage("BatchSignPdfWithSceneProcessor");

        byte[] allPdf = NetSignAgentUtil.catText4TransValue(all);
        allPdf = NetSignAgentUtil.checkAndZip(allPdf, req);
        allPdf = NetSignAgentUtil.checkAndEncrypt(allPdf, req);

        byte[] allPwd = NetSignAgentUtil.catText4TransValue(pwd);
        byte[] allTangle = NetSignAgentUtil.catText4TransValue(tangle);
        byte[] allImage = NetSignAgentUtil.catText4TransValue(image);

        req.setSignCertDN(dn);

        req.setCSRParameters(csr);
        req.setPlainText(allPdf);
        req.setPdfpasswd(allPwd);
        req.setHashValue(allTangle);
        req.setKeyHash(allImage);

        NSMessage res = sendMsgAndCheck(req);
        if (res == null) {
            throw new ServerProcessException("Receive Data Failed");
        }
        // Signatures and status lines are split the same way as in the batch branch.
        byte[] signed = res.getCryptoText();
        String status = new String(res.getPlainText());

        byte[][] signedArray = NetSignAgentUtil.splitTextFromTransValue(signed);
        String[] statusArray = status.split("\n");

        freeObjects(req, res);

        int k = 0;
        for (int i = 0; i < primarySize; i++) {
            Map one = new HashMap(4);
            Integer key = new Integer(i);
            if (errorMap.get(key) != null) {
                list.add(errorMap.get(key));
            } else if (k < size) {
                String codeMsg = statusArray[k];
                String[] cm = codeMsg.split(":");
                one.put("returnCode", cm[1]);
                one.put("returnMsg", cm[2]);
                one.put("pdfSignature", signedArray[k]);
                k++;

                list.add(one);
            }
        }

        NetSignResult result = NetSignAgentUtil.pdfSignatureResult(list);

        return result;
    }

    /**
     * generateScenePFX
     *
     * @param csr
     * @param pin
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public NetSignResult generateScenePFX(CSRParameters csr, String pin)
            throws NetSignAgentException, ServerProcessException {
        // A null csr fails with -1026.
        if (csr == null) {
            throw new NetSignAgentException(-1026, " Param csr is null.");
        }

        // A null or empty pin is replaced by a generated one, so callers that need the PIN later
        // must supply their own, as pdfSignWithSceneCert does.
        if (pin == null || "".equals(pin)) {
            pin = NetSignAgentUtil.generatePFXPin();
        }

        NSMessage req = NetSignAgentUtil.createMessage("GenerateScenePFXProcessor");
        req.setCSRParameters(csr);
        // The PIN travels in TSA text as default-charset bytes.
        req.setTSAText(pin.getBytes());

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.generateScenePFXResult(res);

        freeObjects(req, res);

        return result;
    }

    /**
     * rawSignVideoFile
     *
     * @param file
     * @param certId
     * @param digestAlg
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public NetSignResult rawSignVideoFile(String file, String certId, String digestAlg)
            throws NetSignAgentException, ServerProcessException {
        // An empty file path or certId fails with -1026.
        if (DataUtils.isEmpty(file)
                || DataUtils.isEmpty(certId)) {
            throw new NetSignAgentException(-1026, "param invalid");
        }
        // The algorithm is normalised, e.g. " sm3 " becomes "SM3"; null stays null for getSignCert
        // to resolve.
        digestAlg = digestAlg == null ? null : digestAlg.trim().toUpperCase();

        byte[] digestValue;
        // Written as the last byte of the appended trailer.
        byte version = 0;
        // certId goes to getSignCert as the subject and later as the sign-cert DN.
        NSMessageOpt resp = getSignCert(certId, digestAlg, null, false);
        digestAlg = resp.getDigestAlg();
        FileInputStream is = null;
        try {
            is = new FileInputStream(new File(file));
            digestValue = computeStreamDigest(resp, is);
        } catch (FileNotFoundException e) {
            // A missing file is -1038.
            throw new NetSignAgentException(-1038, e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        NSMessage req = NetSignAgentUtil
                .createMessage("RAWSignHashProcessor");
        req.setPlainText(digestValue);
        req.setDigestAlg(digestAlg);
        // The certificate must come back, because its serial number is written into the file.
        req.setTransCert(true);
        req.setSignCertDN(certId);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.signatureResult(res);

        // append signature, its length, "serial;digestAlg" and a version byte to the file
        byte[] len = Utils.generateBytes(res.getCryptoText().length);
        String sn = DataUtil.biginter2HexString(res.getCert().getSerialNumber());
        // Serial plus ';' plus algorithm is fitted to a fixed 64-byte field by fillBytes.
        byte[] snAndDigestAlg = DataUtil.fillBytes((sn + ";" + digestAlg).getBytes(), 64);
        try {
            FileUtils.appendFile(Utils.connectByteArray(new byte[][]{res.getCryptoText(), len, snAndDigestAlg,
                    new byte[]{version}}), file);
        } catch (IOException e) {
            // If appending fails the call ends with -1037 and the already computed result is not
            // returned.
            throw new NetSignAgentException(-1037, e.getMessage());
        }
        freeObjects(req, res);
        return result;
    }

    /**
     * rawVerifyVideoSignFile
     *
     * @param file
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public NetSignResult rawVerifyVideoSignFile(String file)
            throws NetSignAgentException, ServerProcessException {
        // An empty path fails with -1026.
        if (DataUtils.isEmpty(file)) {
            throw new NetSignAgentException(-1026, "param invalid");
        }
        byte[][] data;
        try {
            // parseVideoFile splits the file back into parts read here by index: 0 is the signed
            // content, 1 the signature and 3 the serial-and-algorithm field; a read failure is
            // -1038.
            data = DataUtil.parseVideoFile(file);
        } catch (IOException e) {
            throw new NetSignAgentException(-1038, e.getMessage());
        }
        // trim removes characters up to U+0020 around the fixed-width field; split on ';' gives
        // serial then algorithm, and a field without ';' makes index 1 throw
        // ArrayIndexOutOfBoundsException.
        String[] snAndDigestAlg = new String(data[3]).trim().split(";");
        // The serial is passed where a subject DN is expected, both here and on the request.
        NSMessageOpt resp = getSignCert(snAndDigestAlg[0], snAndDigestAlg[1], null, false);
        byte[] digestValue = computeStreamDigest(resp, new ByteArrayInputStream(data[0]));
        NSMessage req = NetSignAgentUtil
                .createMessage("RAWVerifyHashProcessor");
        req.setCryptoText(data[1]);
        req.setPlainText(digestValue);
        // The stored algorithm is sent as is, not the one getSignCert may have resolved.
        req.setSignCertDN(snAndDigestAlg[0]);
        req.setDigestAlg(snAndDigestAlg[1]);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult rt = NetSignAgentUtil.rawVerifyResult(res);

        freeObjects(req, res);

        return rt;
    }

    /**
     * 获取实体机的内部版本信息
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public String innerVersion() throws NetSignAgentException, ServerProcessException {
        // The request carries only the processor name.
        NSMessage req = NetSignAgentUtil.createMessage("GetInnerVersionProcessor");
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.getInnerVersion(res);

        freeObjects(req, res);
        // The version string is read under "INNERVERSION".
        return result.getStringResult("INNERVERSION");

    }

    /**
     * 判断实体机的版本包含了对应版本
     * @param destID 实体机进行比较的版本标识
     * @param srcVersion 实体机具体版本  为空时，内部重新获取版本
     * @return true 实体机版本包含目标版本，否则不包含
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public boolean isInclude(int destID, String srcVersion)
            throws NetSignAgentException, ServerProcessException {
        // A negative destID is rejected with -1026.
        if (destID < 0) {
            throw new NetSignAgentException(-1026, " Param csr is null.");
        }

        // An empty srcVersion costs one request to fetch it through innerVersion.
        if (DataUtils.isEmpty(srcVersion)) {
            srcVersion = innerVersion();
        }
        // VersionUtilsFrom16.contains decides whether the version string includes destID.
        return VersionUtilsFrom16.contains(srcVersion, destID);
    }

    /**
     * 判断实体机的版本包含了对应版本,同isInclude(int destID, String srcVersion)
     * @param destID 实体机进行比较的版本标识
     * @return true 实体机版本包含目标版本，否则不包含
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public boolean isInclude(int destID) throws NetSignAgentException, ServerProcessException {
        return isInclude(destID, null);
    }

}
